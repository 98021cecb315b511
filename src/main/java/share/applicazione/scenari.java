/*
 * Activity that lists the scenarios of the currently selected control panel and keeps the list
 * current while it is visible. sfondo picks the panel's preference file, which decides the path:
 * type 0 reads directly from the panel (LeggiScenariSmartLiving or LeggiScenariPrime, chosen by
 * "Famiglia"), and any other type authenticates with Authenticateclass and then loads from cloud
 * data with LeggiScenariCloud. Every load runs on a new thread and posts its result to the UI
 * thread, which fills the ListView and, after a first load, starts a 15-second Timer poll. P2P
 * polls repeat the full read with x true, while cloud polls only refresh the active scenario
 * through LeggiScenariCloudAggiorna. onPause and onStop cancel the poll, and onResume restarts it
 * through refreshAll, using the result flags and pollInAttesa.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class scenari extends Activity {
    /**
     * Shown during a first load or an authentication. Each load's UI callback dismisses it, polls
     * included, even when it is not showing.
     */
    private ProgressDialog Dialog;
    /**
     * P2P result list. Every read replaces it with a new list, and LeggiScenariPrime sets it to
     * null when the read throws.
     */
    private ArrayList<ItemScenari> users;
    private ArrayList<ItemScenariCloud> ScenariCloud;
    private ArrayList<ItemScenarioCloud> ScenariCentrale;
    private glob appState;
    private Comm mComm;
    /**
     * List handed to the cloud adapter. LeggiScenariCloud appends to it and carico_stringhe
     * replaces it with an empty list.
     */
    private ArrayList<ItemScenari> ItemScenari;

    private String ok;
    String codiceerrato;
    String titoloCodice;
    String testoCodice;
    private String loading = "";
    String Caric;

    ListView listView;
    String result;
    String Famiglia;
    String daticentrale;
    String DeviceId;
    String Api_Token;
    String codifica;
    String centrale;
    String codut;
    int IndiceCentrale;
    /**
     * Major firmware version and panel Id, read from the panel's preferences in sfondo. Both
     * become 0 if either value is not a number.
     */
    int firm;
    /**
     * Gates cloud polls. It is false while a user code is being authenticated, and true once the
     * cloud list has been handled or authentication has failed.
     */
    Boolean Semaforo;
    /**
     * Poll timer. It is set to null each time it is cancelled, so callbacks test null to know
     * whether a poll is running.
     */
    Timer timer;
    /**
     * Lets only one P2P read at a time use the connection and the users list.
     */
    private final Object letturaP2P = new Object();
    /**
     * True between onResume and onPause.
     */
    boolean inPrimoPiano;
    /**
     * Set when a first load finished in the background, so onResume starts the poll.
     */
    boolean pollInAttesa;

    Typeface tf;
    TextView tv;
    TextView tvscenario;
    TextView tvscenari;
    Button bthomesce;
    Button btprevsce;

    ItemScenariAdapter scenariadpter;
    ItemDatiCentraleCloud DatiCentrale;
    SharedPreferences generale;
    SharedPreferences mypref;
    SwipeRefreshLayout swipeLayout;
    Boolean risultato;
    Boolean risultatoAuthenticate;
    /**
     * Set true only by a first load that ran without an exception. refreshAll restarts polling on
     * resume only when the flag for the current mode, or pollInAttesa, is true.
     */
    Boolean resultScenariCloud;
    Boolean resultScenariP2P;

    /**
     * Loads localized strings and resets the per-load state. It must run before any load, because
     * the loads use Dialog, mComm and the lists created here.
     */
    public void carico_stringhe(){
        titoloCodice = getString(R.string.coduten);
        testoCodice = getString(R.string.testocod);
        loading = getString(R.string.caricamento);
        codiceerrato = getString(R.string.codiceerrato);
        Caric = getString(R.string.caricamento);
        ok = getString(R.string.ok);
        loading = getString(R.string.caricamento);
        if (Dialog == null) Dialog = new ProgressDialog(this);
        users = new ArrayList<ItemScenari>();
        if (mComm == null) mComm = new Comm(getApplicationContext());
        risultato = false;
        risultatoAuthenticate = false;
        ItemScenari = new ArrayList<ItemScenari>();
        ScenariCloud = new ArrayList<ItemScenariCloud>();
        ScenariCentrale = new ArrayList<ItemScenarioCloud>();
        resultScenariCloud = false;
        resultScenariP2P = false;

    }
    /**
     * Binds views and listeners. It needs setContentView and appState to be set first, so onCreate
     * and onConfigurationChanged call it after both.
     */
    public void carico_oggetti(){
        tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");

        tv = (TextView)findViewById(R.id.centralescenari);
        tv.setText(appState.getDescrizione());


        //Target Scenario
        tvscenario = (TextView)findViewById(R.id.scenarioscenari);
        tvscenario.setText(appState.getDescrizioneScenario());
        tvscenario.setTypeface(tf);
        //Titolo Scenari
        tvscenari = (TextView)findViewById(R.id.tvscenari);
        tvscenari.setTypeface(tf);


        // Bottone HOME //
        bthomesce = (Button) findViewById(R.id.homescenari);
        bthomesce.setTypeface(tf);
        // Home and back both start Principale, and neither calls finish, so this activity stays on
        // the back stack.
        bthomesce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent next = new Intent
                        (scenari.this, Principale.class);
                startActivity(next);         //start the secon Activity
            }
        });

        // Bottone PREV //
        btprevsce = (Button) findViewById(R.id.prevscenari);
        btprevsce.setTypeface(tf);
        btprevsce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent next = new Intent
                        (scenari.this, Principale.class);
                startActivity(next);         //start the secon Activity
            }
        });

        //Lista Scenari
        listView = (ListView) findViewById(R.id.lvscenari);
    }
    /**
     * Chooses the panel's preference file into mypref and reads firmware and Id from it. Every
     * later preference read in this class goes through mypref, so it must run before them.
     */
    public void sfondo(){
        //sfondi
        if(appState.getCentrale() == 0)
            daticentrale = "Dati";
        else
            daticentrale =  "Dati"+(int)appState.getCentrale();
        mypref = getSharedPreferences(daticentrale, MODE_PRIVATE);
        try{
            firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor","0"));
            IndiceCentrale = Integer.parseInt((mypref.getString("Id", "0")));
        }
        catch(Exception e){
            e.printStackTrace();
            firm=0;
            IndiceCentrale=0;
        }
        RelativeLayout laylin = (RelativeLayout) findViewById (R.id.relativelayoutscenari);
        // Index 0 to 4 picks a coloured drawable. Any other value leaves the layout's own
        // background unchanged.
        int sfondo = mypref.getInt("sfondo",0);
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            switch (sfondo) {
                case 0:
                    laylin.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
                    break;
                case 1:
                    laylin.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
                    break;
                case 2:
                    laylin.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
                    break;
                case 3:
                    laylin.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
                    break;
                case 4:
                    laylin.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
                    break;
            }
        } else {
            switch (sfondo) {
                case 0:
                    laylin.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                    break;
                case 1:
                    laylin.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
                    break;
                case 2:
                    laylin.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
                    break;
                case 3:
                    laylin.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
                    break;
                case 4:
                    laylin.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
                    break;
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenari);

        appState = (glob)getApplicationContext();
        generale = getSharedPreferences("Generale",MODE_PRIVATE);

        // The order matters: sfondo sets mypref, firm and IndiceCentrale, and the code below reads
        // all three.
        carico_stringhe();
        carico_oggetti();
        sfondo();

        DeviceId = appState.DeviceID;
        Api_Token = appState.Api_token;

        //Leggi Codice
        Famiglia = mypref.getString("Famiglia","0");
        System.out.println("SCENARIO RICHIESTA CODICE!!!!! Famiglia = "+Famiglia);
        // Type 0 means a direct P2P connection; every other value takes the cloud path.
        if(mypref.getInt("Type",0)==0) {
            //P2P
            codut = mypref.getString("CodUtente", "");
            // No stored code, so ask for one in a masked numeric dialog before loading.
            if (codut.equals("")) {
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Forces the soft keyboard open when focus changes, so the numeric field can be
                // typed into at once.
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(titoloCodice);
                builder.setMessage(testoCodice);
                builder.setView(input);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        input.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        // Fewer than four characters only shows a toast. The AlertDialog button
                        // still closes the dialog, so no load starts and onResume finds no flag to
                        // act on.
                        if (input.length() < 4)
                            Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                        else {
                            Semaforo = false;
                            codut = input.getText().toString().trim();
                            // The typed P2P code goes only into appState; mypref is not written.
                            appState.setglobcodut(codut);
                            if(mypref.getString("Famiglia","0").matches("0")) {
                                Dialog.setMessage(loading);
                                Dialog.show();
                                LeggiScenariSmartLiving(false);
                            }else{
                                Dialog.setMessage(loading);
                                Dialog.show();
                                LeggiScenariPrime(false);
                            }
                        }
                    }
                });
                builder.show();
            } else {
                appState.setglobcodut(codut);
                if(mypref.getString("Famiglia","0").matches("0")) {
                    Dialog.setMessage(loading);
                    Dialog.show();
                    LeggiScenariSmartLiving(false);
                }else {
                    Dialog.setMessage(loading);
                    Dialog.show();
                    LeggiScenariPrime(false);
                }
            }
        } else {
            //CLOUD
            try{
                appState.setRevisioneFirmware(firm);
                DatiCentrale = (ItemDatiCentraleCloud) appState.getDatiCentrale().get(Integer.parseInt(centrale));
            } catch (Exception e){
                Log.i(e.getMessage(),"");
            }
            // A code already stored for this panel is authenticated straight away, without
            // prompting.
            if (appState.getCodiceUtenteCloud(appState.getCentrale()) != null && !appState.getCodiceUtenteCloud(appState.getCentrale()).equals("")) {
                codut = appState.getCodiceUtenteCloud(appState.getCentrale());
                Semaforo = false;
                Dialog.setMessage(loading);
                Dialog.show();
                Authenticateclass();
            } else {
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(titoloCodice);
                builder.setMessage(testoCodice);
                builder.setView(input);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        input.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        if (input.length() < 4)
                            Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                        else {
                            codut = input.getText().toString().trim();
                            // Stored for this panel before checking it; Authenticateclass clears
                            // it again if authentication fails.
                            appState.setCodiceUtenteCloud(codut,appState.getCentrale());
                            Semaforo = false;
                            Dialog.setMessage(loading);
                            Dialog.show();
                            Authenticateclass();
                        }
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        inPrimoPiano = false;
        if(timer!=null){
            // Stops polling while the activity is hidden. inPrimoPiano being false makes loads
            // that finish later set pollInAttesa instead of scheduling a poll.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }
    @Override
    protected void onResume() {
        // Set before refreshAll, so a P2P reload started here schedules its poll when it finishes.
        // Right after onCreate both flags are false and nothing happens.
        inPrimoPiano = true;
        refreshAll(2000);
        super.onResume();
    }

    /**
     * Restarts background refresh after a resume, with x as the first cloud poll delay in
     * milliseconds. Nothing happens until a first load has succeeded or finished in the
     * background.
     */
    private void  refreshAll(final int x) {
        if(mypref.getInt("Type", 0)==0) {
            Log.i("Timer P2P","Resume dopo screnn off");
            if(resultScenariP2P || pollInAttesa){
                pollInAttesa = false;
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
                // P2P does not schedule a timer here. It reruns a first load (x false), whose UI
                // callback reschedules polling and toasts if the read comes back empty.
                if(mypref.getString("Famiglia","0").matches("0")) {
                    LeggiScenariSmartLiving(false);
                }else {
                    LeggiScenariPrime(false);
                }
            }
        } else {
            Log.i("Timer CLOUD","Resume dopo screnn off");
            if(resultScenariCloud || pollInAttesa){
                pollInAttesa = false;
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
                timer=new Timer();
                // Cloud polls only refresh the active scenario. With x at 2000 from onResume, the
                // first poll runs 2 seconds after resume and then every 15 seconds.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LeggiScenariCloudAggiorna();
                            }
                        });
                    }
                },x,15000);
            }
        }
    }
    //CHIAMATA AUTENTICATE
    private void Authenticateclass() {
        // Checks the user code with the cloud service on a worker thread, then continues on the UI
        // thread. Success chains into LeggiScenariCloud, which keeps the progress dialog up until
        // the list arrives.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    risultatoAuthenticate = false;
                    result = appState.getAuthenticode(DeviceId,Api_Token,IndiceCentrale,codut,"1");
                    // The service reports success as "0". Any other value is turned into error
                    // text through the Codici_Errore string array and stored in codifica.
                    if(result.equals("0"))
                        risultatoAuthenticate = true;
                    else{
                        String[] arrayerrori = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
                        codifica = appState.Codifica_Errore(result,arrayerrori);
                        risultatoAuthenticate = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        String[] arrayerrori = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
                        // A thrown call leaves result unchanged from before, so mapping it may
                        // fail too; the inner catch still leaves the flag false.
                        codifica = appState.Codifica_Errore(result,arrayerrori);
                        risultatoAuthenticate = false;
                    }catch (Exception x){
                        x.printStackTrace();
                        risultatoAuthenticate = false;
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(risultatoAuthenticate){
                            LeggiScenariCloud();
                        }
                        else{
                            Dialog.dismiss();
                            Semaforo = true;
                            // Clears the stored cloud code, so the next visit prompts for it
                            // again.
                            appState.setCodiceUtenteCloud("", appState.getCentrale());
                            Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });
            }
        };
        t.start();
    }
    //LEGGI SCENARI PRIME P2P
    private void LeggiScenariPrime(final Boolean x) {
        // x false marks a first load, which may toast and schedule polling; x true marks a poll.
        // resultScenariP2P is set true only by first loads, but a poll that throws clears it, so
        // the next resume will not reload.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    if(!x)
                        resultScenariP2P = false;
                    String host = mypref.getString("Host", "");
                    // The port is parsed from a string. A non-numeric value throws and is handled
                    // like a failed read.
                    int comunicazione = Integer.parseInt(mypref.getString("Porta", "5004"));
                    byte lan = (byte)mypref.getInt("Lan", 0);
                    boolean issol = mypref.getBoolean("IsSol", false);
                    String passw = mypref.getString("Password", "pass");
                    // a copy: glob clears and refills its list on the next refresh's thread
                    users = new ArrayList<ItemScenari>(appState.GetListaScenariPrime(host,lan,comunicazione,passw,codut,1,0,issol));
                    if(!x)
                        resultScenariP2P = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Null sends the UI callback to its empty branch, the same as a read with no
                    // scenarios.
                    users = null;
                    resultScenariP2P = false;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Dialog.dismiss();
                        if (users != null && users.size() > 0) {
                            tv.setText(appState.getDescrizione());
                            tvscenario.setText(appState.getDescrizioneScenario());
                            appState.setglobcodut(codut);
                            // Mode 0 tells the adapter these are P2P items; the firmware revision
                            // and Famiglia are passed through.
                            scenariadpter = new ItemScenariAdapter(scenari.this, R.layout.itemscenario, users, appState.RevisioneFirmaware ,0,Famiglia);
                            listView.setAdapter(scenariadpter);
                        } else {
                            tv.setText(appState.getDescrizione());
                            tvscenario.setText(appState.getDescrizioneScenario());
                            // Clearing the global user code on an empty result applies to polls as
                            // well as first loads.
                            appState.setglobcodut("");
                            if(!x) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        // Only a first load (x false) schedules polling. The 15-second refreshes
                        // pass x true, so they neither toast on an empty result nor schedule
                        // again. Polling starts even after a failed first load, because the timer
                        // was just cancelled and is null.
                        // In the background the first poll is left to onResume.
                        if(!x && !inPrimoPiano) {
                            pollInAttesa = true;
                        } else if(!x) {
                            if (timer == null) {
                                Semaforo = true;
                                timer = new Timer();
                                timer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                LeggiScenariPrime(true);
                                            }
                                        });
                                    }
                                }, 15000, 15000);
                            }
                        }
                    }
                });
            }
        };
        t.start();
    }
    //LEGGI SCENARI SmartLiving P2P
    private void LeggiScenariSmartLiving(final Boolean x) {
        // Reads SmartLiving scenarios over mComm: it opens the link, reads personalisation and
        // firmware, reads descriptions and insertion modes, keeps the scenarios the user code may
        // see, and closes. The lock stops overlapping first-load and poll threads from driving
        // mComm or replacing users at the same time.
        Thread t = new Thread() {
            @Override
            public void run() {
                final ArrayList<ItemScenari> letti;
                synchronized (letturaP2P) {
                // -1 until a connection is opened, then the Lan value used to open it.
                int lanAperto = -1;
                try {
                    if(!x)
                        resultScenariP2P = false;
                    String ip = mypref.getString("Host", "");
                    mComm.setHost(ip);//Inizializzo Ip
                    int comunicazione = Integer.parseInt(mypref.getString("Porta", "5004"));
                    mComm.setPorta(comunicazione);//Inizializzo Porta
                    byte lan = (byte)mypref.getInt("Lan", 0);
                    mComm.setLan(lan);
                    String utente = mypref.getString("Utente", "admin");
                    mComm.setuser(utente);
                    String passw = mypref.getString("Password", "pass");
                    mComm.setpass(passw);
                    mComm.setcodeute(codut);//Inizializzo Codice Utente
                    int comunicazionelan = Integer.parseInt(mypref.getString("Porta", "5004"));
                    users = new ArrayList<ItemScenari>();
                    int visto = 0;

                    // Lan 0 and 1 open different link types. Any other value sets visto to 255, so
                    // no data is read unless lan is 2.
                    if (lan == 0)
                        visto = (int) mComm.open_wiznet(ip, passw.getBytes(), comunicazione);
                    else if (lan == 1)
                        visto = mComm.net_sl_open(ip,comunicazionelan,utente, passw, codut);
                    else
                        visto = 255;
                    // Set only after the open call returns, so an exception thrown by the open
                    // itself skips any close in the catch block.
                    lanAperto = lan;
                    // Lan 2 reads without opening a link here; it is closed with net_sl_close at
                    // the end like every non-zero lan.
                    if (lan == 2)
                        visto = 0;
                    //VISTO ==0
                    if (visto == 0) {
                        //Leggo I dati Della Personalizzazione
                        boolean lettopers = mComm.leggipersonalizzazione();
                        if(lettopers) {
                            //Leggo La revione Firmware
                            boolean lettorevisione = mComm.LeggiRevisioneFirmwareNoMsg();
                            if (lettorevisione) {
                                //Array dove Allocare i dati delle descrizioni degli Scenari
                                ArrayList<Comm.st_Scenari> alb2 = new ArrayList<Comm.st_Scenari>();
                                //Interrogo la centrale per leggere le descrizioni degli scenari
                                boolean lettaliste = mComm.LeggiDescrizioniScenari(alb2);

                                // Each step runs only if the one before succeeded, so any failed
                                // step ends the read with an empty list and no exception.
                                if (lettaliste) {
                                    // A Questo punto devo leggere lo stato degli scenari
                                    // e sovrapporre i dati Dei 2 Array ALB2 e ALB3

                                    // CREO Un Array per i dati di stato/attivazione Scenari
                                    ArrayList<Comm.stareescenari> alb3 = new ArrayList<Comm.stareescenari>();

                                    // Chiamo la funzione passando l’array appena creato
                                    boolean lettostato = mComm.LeggiModiInserimento(alb3);

                                    // Posiziono a 0 l'indice di scorrimento del vettore ALB3
                                    int posizionare3 = 0;

                                    if (lettostato) {
                                        if (alb3.size() != 0) {

                                            // Only the first insertion-mode record is used. It
                                            // holds MAX_NUM_DATI_MODI_INS bytes per scenario, and
                                            // posizionare3 marks where the current scenario's
                                            // bytes start.
                                            byte[] StatoScenarioSmartLIving = alb3.get(0).areescenari;

                                            // Vado a leggere se e attivo oppure no
                                            byte AreaScenarioSmartLIving;
                                            for (byte indiceScenario = 0; indiceScenario < alb2.size(); indiceScenario++) {

                                                // Azzero aree
                                                AreaScenarioSmartLIving = 0;

                                                // Determino l'area
                                                for (int numeroareascenario = 0; numeroareascenario < mComm.MAX_AREE; numeroareascenario++) {
                                                    boolean statointeressato = false;
                                                    // VEDO SE DEVO STAMPARE
                                                    if ((numeroareascenario % 2) != 0) {
                                                        // LA POSIZIONE Dell'area e dispari
                                                        AreaScenarioSmartLIving = (byte) (StatoScenarioSmartLIving[(numeroareascenario / 2) + posizionare3] & 0xFF);
                                                        AreaScenarioSmartLIving = (byte) (AreaScenarioSmartLIving >> 4);
                                                        if (AreaScenarioSmartLIving != 0) statointeressato = true;
                                                    } else {
                                                        // LA POSIZIONE Dell'area e PARI
                                                        AreaScenarioSmartLIving = (byte) (StatoScenarioSmartLIving[(numeroareascenario / 2) + posizionare3] & 0xFF);
                                                        AreaScenarioSmartLIving = (byte) (AreaScenarioSmartLIving & 0x0F);
                                                        if (AreaScenarioSmartLIving != 0) statointeressato = true;
                                                    }
                                                    if (statointeressato == true) {
                                                        statointeressato = false;
                                                        // The area's bit must also be set in the user code's
                                                        // mask. For area 3 the bit is 8, so mask 0x000C
                                                        // allows it and 0x0003 does not.
                                                        if ((appState.getMaskCodice() & (0xFFFF & (int) java.lang.Math.pow(2, numeroareascenario))) != 0) {
                                                            Comm.st_Scenari databosch = alb2.get(indiceScenario);
                                                            if (databosch != null) {
                                                                appState.lettofirmtrue();
                                                                ItemScenari us = new ItemScenari(databosch.numero, databosch.Descrizionescenario, databosch.Stato);
                                                                users.add(us);
                                                                // A scenario is added once, on its first visible
                                                                // area; the remaining areas are not checked.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Advances to the next scenario's block whatever the
                                                // outcome for this one, keeping alb2 and the state
                                                // bytes aligned.
                                                posizionare3 = posizionare3 + mComm.MAX_NUM_DATI_MODI_INS;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // True means the sequence ran without an exception, even if no scenarios
                    // passed the checks.
                    if(!x)
                        resultScenariP2P = true;

                    // Reset before closing, so a close that throws is not tried a second time in
                    // the catch block.
                    lanAperto = -1;
                    if (lan == 0)
                        mComm.close_wiznet();
                    else
                        mComm.net_sl_close();
                } catch (Exception e) {
                    e.printStackTrace();
                    resultScenariP2P = false;
                    try {
                        if (lanAperto == 0)
                            mComm.close_wiznet();
                        else if (lanAperto != -1)
                            mComm.net_sl_close();
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                }
                // Captured inside the lock, so the UI callback shows this thread's list even if a
                // later read replaces users.
                letti = users;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Dialog.dismiss();
                        if (letti.size() > 0) {
                            tv.setText(appState.getDescrizione());
                            tvscenario.setText(appState.getDescrizioneScenario());
                            appState.setglobcodut(codut);
                            // Binds the captured list rather than the field, for the same reason.
                            scenariadpter = new ItemScenariAdapter(scenari.this, R.layout.itemscenario, letti, appState.RevisioneFirmaware,0,Famiglia);
                            listView.setAdapter(scenariadpter);
                        } else {
                            tv.setText(appState.getDescrizione());
                            tvscenario.setText(appState.getDescrizioneScenario());
                            appState.setglobcodut("");
                            if(!x) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        // Only a first load (x false) schedules polling. Refreshes pass x true and
                        // never reschedule. Polling also starts after a failed first load, since
                        // the timer was just set to null.
                        // In the background the first poll is left to onResume.
                        if(!x && !inPrimoPiano) {
                            pollInAttesa = true;
                        } else if(!x) {
                            if (timer == null) {
                                Semaforo = true;
                                timer = new Timer();
                                timer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                LeggiScenariSmartLiving(true);
                                            }
                                        });
                                    }
                                }, 15000, 15000);
                            }
                        }
                    }
                });
            }
        };
        t.start();
    }
    //AGGIORNA SCENARIO CLOUD
    private void LeggiScenariCloudAggiorna() {
        // Cloud poll step. It asks the service which scenario is active only while Semaforo is
        // true, then refreshes the label and redraws the list on the UI thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                risultato =false;
                if(Semaforo) {
                    try {
                        risultato = appState.ActiveScenario(IndiceCentrale);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        risultato = false;
                    }
                }else {
                    risultato =false;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed or skipped poll changes nothing on screen.
                        if(risultato){
                            tvscenario.setText(appState.getDescrizioneScenario());
                            if (scenariadpter != null)
                                scenariadpter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Builds the cloud list from scenario data already held in appState: each entry whose
     * Id_centrale equals IndiceCentrale adds one item per scenario, with its Id, its name and
     * state 0. A null source counts as a failure.
     */
    private void LeggiScenariCloud() {
        Thread t = new Thread() {
            @Override
            public void run() {

                try {
                    resultScenariCloud = false;
                    if (appState.getScenari() != null) {
                        ScenariCloud = appState.getScenari();
                                for (int j = 0; j < appState.getScenari().size(); j++) {
                                    ItemScenariCloud itemscenariCloud = ScenariCloud.get(j);
                                    if (IndiceCentrale==itemscenariCloud.Id_centrale) {
                                        ScenariCentrale = itemscenariCloud.ArrayScenari;
                                        for (int k = 0; k < ScenariCentrale.size(); k++) {
                                            ItemScenari listScenari = new ItemScenari(ScenariCentrale.get(k).Id,
                                                    ScenariCentrale.get(k).Name, 0);
                                            // Items are appended to the existing list, which only
                                            // carico_stringhe empties.
                                            ItemScenari.add(listScenari);
                                        }
                                    }
                                }
                        resultScenariCloud = true;
                    }else {
                        resultScenariCloud = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resultScenariCloud = false;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Dialog.dismiss();
                        if (resultScenariCloud) {
                            // Mode 1 tells the adapter these are cloud items.
                            scenariadpter = new ItemScenariAdapter(scenari.this, R.layout.itemscenario, ItemScenari, appState.RevisioneFirmaware,1,Famiglia);
                            listView.setAdapter(scenariadpter);
                        }
                        // Opens the gate for cloud polls, even when the list failed to load.
                        Semaforo = true;
                        // Polling starts here whether or not the list loaded. In the background it
                        // is left to onResume.
                        if (!inPrimoPiano) {
                            pollInAttesa = true;
                            return;
                        }
                        // The first poll runs 15 seconds after the list is shown, then every 15
                        // seconds.
                        timer = new Timer();
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        LeggiScenariCloudAggiorna();
                                    }
                                });
                            }
                        }, 15000, 15000);
                    }
                });
            }
        };
        t.start();
    }

    //CHANGE CONFIGURATION
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations rebuild the same layout and rebind the views. Other orientation values
        // leave the screen as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.scenari);
            // carico_stringhe also resets the result flags and lists, so refreshAll will not reload
            // until a new load succeeds. The progress dialog and Comm are kept, as a running load
            // still uses them.
            carico_stringhe();
            carico_oggetti();
            sfondo();
            // Reuses the adapter from the last finished load. If no load has finished yet, the
            // adapter is null and the list stays empty.
            listView.setAdapter(scenariadpter);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.scenari);
            carico_stringhe();
            carico_oggetti();
            sfondo();
            listView.setAdapter(scenariadpter);
        }
    }

}
