/*
 * Shows a list of alarm-panel scenarios, each row with a name and a button whose colour and label
 * say whether that scenario is active, and runs the scenario when the button is tapped. A tap
 * reads the connection settings of the selected panel from SharedPreferences, asks for a user code
 * when none is stored, fills the shared scenarioDetail and starts a background thread:
 * taskComandoSmartLiving or TaskComandoPrime for a direct connection, chosen by Famiglia, or the
 * Authenticateclass, taskComandoCloud and taskComandoCloudInserisci chain for the cloud. Workers
 * post their UI changes to the main looper, update item Stato or re-read the active state, and
 * refresh the list and the title of the hosting scenari screen. When zones are not ready,
 * forzoinserimento or ElencoZoneNotready asks for confirmation, sets esegui_fr and reruns the
 * command. The tasks communicate through adapter fields such as esegui_fr, MaskZone_np,
 * ZoneStruttura, NumeroScenario and the single progress Dialog.
 */
package share.applicazione;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Click handlers and worker threads share one set of mutable fields, so a second tap before a task
 * ends overwrites scenarioDetail, NumeroScenario and the zone lists that the first task still
 * reads.
 */
public class ItemScenariAdapter extends ArrayAdapter<ItemScenari>{


    /**
     * Caches the localized texts so that dialogs and worker threads can use them without further
     * lookups. It builds one ProgressDialog that every row and task shares. Later code casts
     * myContext to scenari, so the context passed here must be that screen for those casts to
     * succeed.
     */
    public ItemScenariAdapter(Context context, int resource, List<ItemScenari> objects, int RevisioneFirmware, int Cloud_is, String Famiglia) {
        super(context, resource, objects);
        this.Scenari = objects;
        this.resource=resource;
        this.inflater=LayoutInflater.from(context);
        myContext=context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");
        titoloCodice = myContext.getString(R.string.coduten);
        testoCodice = myContext.getString(R.string.testocod);
        codiceerrato = myContext.getString(R.string.codiceerrato);
        executed = myContext.getString(R.string.com_exe);
        // onbutton is the label of an inactive row and offbutton the label of an active one.
        onbutton=myContext.getString(R.string.ATTIVARE);
        offbutton=myContext.getString(R.string.Attivo);
        caricamento=myContext.getString(R.string.caricamento);
        ok=myContext.getString(R.string.ok);
        this.RevisioneFirmware=RevisioneFirmware;
        this.Cloud_is=Cloud_is;
        this.Famiglia =Famiglia;
        Dialog = new ProgressDialog(myContext);


    }


    /**
     * Binds one row: it reuses the recycled view's cache, sets the name, chooses colour and label
     * from the active state, and installs a new click listener for each bind.
     */
    @Override


    public View getView(int position, View convertView, ViewGroup parent) {

        ItemScenari ItemScenariv = Scenari.get(position);

        final ScenariViewCache viewCache;

        // A fresh view gets a ScenariViewCache stored in its tag, so recycled views skip the child
        // lookups.
        if(convertView==null){
            convertView = inflater.inflate(resource, null);
            viewCache = new ScenariViewCache(convertView);
            convertView.setTag(viewCache);
        }else {
            viewCache = (ScenariViewCache)convertView.getTag();
        }
        // appState is refreshed on each bind, and the click handlers rely on that value.
        appState = (glob) myContext.getApplicationContext();
        TextView tvName = viewCache.getTextViewName();
        tvName.setText(ItemScenariv.scenario);
        tvName.setTypeface(typeface);

        final Button btShowToast = viewCache.getButtonShowToast();
        btShowToast.setTypeface(typeface);

        // In cloud mode the active list is the comma-separated ActiveScenarios string of the
        // selected panel, and each element is compared whole. With "2,5", scenario 5 is active and
        // scenario 52 is not, because "52" is not an element.
        if (Cloud_is == 1) {
            if (Arrays.asList(appState.getDatiCentrale().get(appState.getCentrale()).ActiveScenarios.split(",")).contains(Integer.toString(ItemScenariv.numeroScenario))) {
                btShowToast.setBackgroundColor(myContext.getResources().getColor(R.color.scenariaccesi));
                btShowToast.setText(offbutton);
            } else {
                btShowToast.setBackgroundColor(myContext.getResources().getColor(R.color.scenari));
                btShowToast.setText(onbutton);
            }

        }else{
            // In direct mode the row follows the item's Stato field, which the local tasks set
            // after a command succeeds.
            if (ItemScenariv.Stato==1){
                btShowToast.setBackgroundColor(myContext.getResources().getColor(R.color.scenariaccesi));
                btShowToast.setText(offbutton);
            }else {
                btShowToast.setBackgroundColor(myContext.getResources().getColor(R.color.scenari));
                btShowToast.setText(onbutton);
            }



        }



        // The tag is rewritten on every bind, so a recycled button always carries the number of
        // the scenario it now shows.
        btShowToast.setTag((int)ItemScenariv.numeroScenario);


        btShowToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scenario number is read back from the tag rather than from the bound item.
                int n_sc = Integer.valueOf(btShowToast.getTag().toString());



                // A new Comm is created on each tap and kept in mycomm, and taskComandoSmartLiving
                // uses it later; a newer tap replaces it.
                mycomm = new Comm(ItemScenariAdapter.this.getContext().getApplicationContext());

                // The "centrale" index selects the preferences file: "0" maps to "Dati", and "3"
                // maps to "Dati3". A non-numeric value other than "0" throws NumberFormatException
                // here.
                SharedPreferences mySettingsGen = getContext().getSharedPreferences("Generale", 0);
                centrale = mySettingsGen.getString("centrale", "0");
                if ("0".equals(centrale)) {
                    daticentrale = "Dati";
                } else {
                    int index = Integer.parseInt(centrale);
                    daticentrale = "Dati" + index;
                }
                SharedPreferences mySettings = getContext().getSharedPreferences(daticentrale, 0);

                // Type 0 takes the direct-connection path. Any other value takes the cloud path at
                // the else branch further down.
                if (mySettings.getInt("Type", 0) == 0) {


                    String eth = mySettings.getString("Host", "");
                    mycomm.setHost(eth);

                    // The port is stored as text, with a default of "5004". A non-numeric value
                    // throws here, before anything is sent.
                    int porta = Integer.parseInt(mySettings.getString("Porta", "5004"));


                    mycomm.setPorta(porta);

                    // lann is kept in a field: 0 makes taskComandoSmartLiving call open_wiznet,
                    // any other value makes it call net_sl_open, and TaskComandoPrime passes it
                    // on.
                    lann = (byte) mySettings.getInt("Lan", 0);
                    mycomm.setLan(lann);

                    String utente = mySettings.getString("Utente", "admin");
                    mycomm.setuser(utente);

                    String password = mySettings.getString("Password", "pass");
                    mycomm.setpass(password);

                    String codice = mySettings.getString("CodUtente", "0001");
                    mycomm.setcodeute(codice);

                    porta = Integer.parseInt(mySettings.getString("Porta", "5004"));

                    // Because the stored code defaults to "0001", the code dialog appears only
                    // when the stored code is an explicitly empty string and the global code is
                    // empty as well. An empty stored code falls back to appState.getglobcodut().
                    if (!codice.matches("") || !appState.getglobcodut().matches("")) {


                        if (codice.matches("")) {


                            codice = appState.getglobcodut();
                        }
                        CodiceUtente = codice;

                        // The scenario number is narrowed to a byte, so numbers above 127 wrap:
                        // 200 becomes -56.
                        scenarioDetail.CODUTENTE = CodiceUtente;
                        scenarioDetail.CMD = CMD_SCENARIO;
                        scenarioDetail.CMD_QUALE = 0;
                        scenarioDetail.FISICO = (byte) n_sc;
                        scenarioDetail.INDIRIZZO = eth;
                        scenarioDetail.PORTA = porta;
                        scenarioDetail.USER = utente;
                        scenarioDetail.PASS = password;


                        // Famiglia "0" sends the command through taskComandoSmartLiving, and any
                        // other value through TaskComandoPrime. The progress dialog is shown
                        // first, and the task, or the not-ready dialog it opens, dismisses it.
                        if (Famiglia.matches("0")) {
                            Dialog.setMessage(caricamento);
                            Dialog.show();
                            taskComandoSmartLiving(scenarioDetail);
                        } else {
                            Dialog.setMessage(caricamento);
                            Dialog.show();
                            TaskComandoPrime(scenarioDetail);
                        }

                    } else {

                    // Numeric, masked entry; each focus change toggles the soft keyboard.
                    final EditText edittext = new EditText(ItemScenariAdapter.this.getContext());
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                    edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        });
                    AlertDialog.Builder alert = new AlertDialog.Builder(ItemScenariAdapter.this.getContext());

                    alert.setTitle(titoloCodice);
                    alert.setMessage(testoCodice);

                    alert.setView(edittext);
                    // The dialog has not been shown yet, so this reads an empty field; CODUTENTE
                    // is set again from the entry when OK is pressed.
                    CodiceUtente = edittext.getText().toString().trim();

                    scenarioDetail.CODUTENTE = CodiceUtente;
                    scenarioDetail.CMD = CMD_SCENARIO;
                    scenarioDetail.CMD_QUALE = 0;
                    scenarioDetail.FISICO = (byte) n_sc;
                    scenarioDetail.INDIRIZZO = eth;
                    scenarioDetail.PORTA = porta;
                    scenarioDetail.USER = utente;
                    scenarioDetail.PASS = password;


                    alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        edittext.clearFocus();
                        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                        // Codes shorter than four characters are refused with a toast, and no
                        // command is sent. "123" is refused and "1234" is used. The accepted code
                        // is kept only in CodiceUtente and scenarioDetail, not in preferences.
                        if (edittext.length() < 4) {
                            Toast.makeText(myContext, codiceerrato, Toast.LENGTH_SHORT).show();

                        } else {


                            CodiceUtente = edittext.getText().toString().trim();
                            scenarioDetail.CODUTENTE = CodiceUtente;

                            if (Famiglia.matches("0")) {
                                Dialog.setMessage(caricamento);
                                Dialog.show();
                                taskComandoSmartLiving(scenarioDetail);
                            } else {
                                Dialog.setMessage(caricamento);
                                Dialog.show();
                                TaskComandoPrime(scenarioDetail);
                            }
                        }
                        }
                    });

                    alert.show();



                }}else{
                    // Cloud path: the panel Id comes from the preferences file and the device id
                    // and token from appState. User codes are cached in appState per panel index,
                    // so a cached non-empty code skips authentication and goes straight to
                    // taskComandoCloud.
                    IndiceCentrale = Integer.parseInt(mySettings.getString("Id", "0"));
                    DeviceId = appState.DeviceID;
                    Api_Token = appState.Api_token;


                    if (appState.getCodiceUtenteCloud(Integer.parseInt(centrale)) != null && !appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals("")) {
                        // NumeroScenario is the hand-off to the cloud threads, which read it
                        // instead of taking a parameter.
                        NumeroScenario = Integer.valueOf(btShowToast.getTag().toString());
                        Dialog.setMessage(caricamento);
                        Dialog.show();
                        taskComandoCloud();

                    } else {
                        final EditText edittext = new EditText(ItemScenariAdapter.this.getContext());
                        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                        edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        });

                        AlertDialog.Builder alert = new AlertDialog.Builder(ItemScenariAdapter.this.getContext());

                        alert.setTitle(titoloCodice);
                        alert.setMessage(testoCodice);


                        alert.setView(edittext);

                        alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                edittext.clearFocus();
                                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                                int length = edittext.length();
                                if (length < 4) {
                                    Toast.makeText(ItemScenariAdapter.this.getContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodiceUtente = edittext.getText().toString().trim();
                                    // The code is cached before it is checked. Authenticateclass
                                    // resets it to "" on failure, so the next tap asks again.
                                    appState.setCodiceUtenteCloud(CodiceUtente, Integer.parseInt(centrale));
                                    NumeroScenario = Integer.valueOf(btShowToast.getTag().toString());
                                    Dialog.setMessage(caricamento);
                                    Dialog.show();
                                    Authenticateclass();
                                }
                            }
                        });

                        alert.show();
                    }
                }
            }
        });



        return convertView;


    }


    /**
     * Runs on a worker thread. A getAuthenticode result of "0" starts taskComandoCloud, which
     * opens its own thread. Any other result, or an exception, decodes the error into codifica,
     * clears the cached code for this panel, and then dismisses the progress and shows the socker
     * toast on the main thread. A null result throws at equals and takes the catch path.
     */
    private void Authenticateclass(){
        new Thread(){
            public void run() {

                try{


                    result = appState.getAuthenticode(DeviceId, Api_Token, IndiceCentrale, CodiceUtente,"1");



                if(result.equals("0")) {

                  taskComandoCloud();

                    }
                    else {

                        // Codifica_Errore maps the result through the Codici_Errore array; the
                        // toast below shows only the generic message.
                        String[] Codici_Errore = getContext().getResources().getStringArray(R.array.Codici_Errore);

                        codifica = appState.Codifica_Errore(result, Codici_Errore);
                        appState.setCodiceUtenteCloud ("", Integer.parseInt(centrale));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Dialog.dismiss();
                                Toast.makeText(getContext(), myContext.getString(R.string.socker), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }catch(Exception e){
                    e.printStackTrace();

                    String[] Codici_Errore = getContext().getResources().getStringArray(R.array.Codici_Errore);

                    codifica = appState.Codifica_Errore(result, Codici_Errore);
                    appState.setCodiceUtenteCloud ("", Integer.parseInt(centrale));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Dialog.dismiss();
                            Toast.makeText(getContext(),  myContext.getString(R.string.socker), Toast.LENGTH_SHORT).show();
                        }
                    });}

            }
        }.start();
    }


    /**
     * Asks the cloud for the panel's not-ready zones before activating the scenario. An empty list
     * activates the scenario at once. A non-empty list either shows a zone_pronte toast or opens
     * ElencoZoneNotready, and a null list only dismisses the progress. Exceptions are logged and
     * dismiss the progress.
     */
    private void taskComandoCloud(){
        new Thread(){
            public void run() {

                try{


                    // indiceScenarioCLoud is set only if appState.Scenari holds an entry of this
                    // panel. Otherwise it keeps its previous value, which starts at 0.
                    for (int flag = 0; flag < appState.Scenari.size() ; flag++) {
                        if (appState.Scenari.get(flag).Id_centrale==IndiceCentrale) {

                            indiceScenarioCLoud=NumeroScenario;
                        }
                    }
                   Zonenotready = appState.getReadUnreadyZones(DeviceId, Api_Token, IndiceCentrale, indiceScenarioCLoud, 1, 0);
                    if(Zonenotready != null){
                    if(Zonenotready.size()==0){


                   // Activation runs on yet another thread; the progress dialog stays up until
                   // that thread reports back.
                   taskComandoCloudInserisci();
                    }else{

                        if(Zonenotready == null){
                            Handler uiHandlercbairsw = new Handler(Looper.getMainLooper());
                            uiHandlercbairsw.post(new Runnable() {
                                public void run() {

                                    Dialog.dismiss();



                                }});
                        }else {
                            // When Config.Tipo_personalizzazione equals appState.CLIENTI_HESA, the
                            // user only gets a toast and cannot force the activation.
                            if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
                                Handler uiHandlercbairsw = new Handler(Looper.getMainLooper());
                                uiHandlercbairsw.post(new Runnable() {
                                    public void run() {
                                        Dialog.dismiss();



                                        Toast.makeText(getContext(), getContext().getString(R.string.zone_pronte), Toast.LENGTH_LONG).show();

                                    }
                                });
                            } else {
                                Handler uiHandlercbairsw = new Handler(Looper.getMainLooper());
                                uiHandlercbairsw.post(new Runnable() {
                                    public void run() {
                                        Dialog.dismiss();

                                        // Runs on the main thread because it builds a dialog; it
                                        // receives the zone names just fetched.
                                        ElencoZoneNotready(Zonenotready);


                                    }
                                });
                            }
                        }
                    }

                }
                    else{


                        Dialog.dismiss();
                                }

                }catch(Exception e){
                    e.printStackTrace();

                    Dialog.dismiss();}

            }
        }.start();
    }




    /**
     * Activates the scenario in the cloud and maps the numeric reply to feedback. A reply of 0
     * shows the executed toast and schedules TashLeggiStato. Replies 1 to 3 show the cod_non_abili
     * toast, and 4 only dismisses the progress. Any value outside 0 to 4 matches no case, so the
     * progress dialog stays open.
     */
    private void taskComandoCloudInserisci(){
        new Thread(new Runnable() {
            public void run() {



                for (int flag = 0; flag < appState.Scenari.size() ; flag++) {
                    if (appState.Scenari.get(flag).Id_centrale==IndiceCentrale) {

                        indiceScenarioCLoud=NumeroScenario;
                    }
                }


                // 4 is kept when the call or the parse throws, so a failure lands in the
                // dismiss-only case.
                int result=4;
                try {

                    result=Integer.parseInt(appState.setActivaScenario (DeviceId, Api_Token, IndiceCentrale, indiceScenarioCLoud));

                }catch (Exception e){

                    e.printStackTrace();}

                Handler uiHandlercbairsw = new Handler(Looper.getMainLooper());
                switch ((int) result) {
                    case 0:
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {

                                Dialog.dismiss();
                                Toast.makeText(getContext(), getContext().getString(R.string.com_exe), Toast.LENGTH_SHORT).show();
                                // TashLeggiStato starts its own thread, so calling it here does
                                // not block the main thread.
                                TashLeggiStato();
                            }
                        });

                        break;
                    case 1:
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {
                                Dialog.dismiss();
                                Toast.makeText(getContext(), getContext().getString(R.string.cod_non_abili), Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    case 2:
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {
                                Dialog.dismiss();
                                Toast.makeText(getContext(), getContext().getString(R.string.cod_non_abili), Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    case 3:
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {

                                Dialog.dismiss();
                                Toast.makeText(getContext(), getContext().getString(R.string.cod_non_abili), Toast.LENGTH_SHORT).show();

                            }
                        });


                        break;
                    case 4:
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {
                                Dialog.dismiss();


                            }
                        });
                        break;
                }


            }
        }).start();
    }
    /**
     * Waits four seconds on a worker thread, then asks appState.ActiveScenario for this panel. A
     * true reply posts notifyDataSetChanged, which makes getView re-read ActiveScenarios, and
     * refreshes the title. A false reply changes nothing, and an interruption skips the read.
     */
    private void TashLeggiStato(){
        new Thread(){
            public void run() {

                try{

                    Thread.sleep(4000);

                    try {

                        if(appState.ActiveScenario(IndiceCentrale)) {
                            Handler uiHandlercbairsw = new Handler(Looper.getMainLooper());
                            uiHandlercbairsw.post(new Runnable() {
                                public void run() {
                                    ItemScenariAdapter.this.notifyDataSetChanged();

                                    glob appState = (glob) myContext.getApplicationContext();

                                    ((scenari) myContext).tvscenario.setText(appState.getDescrizioneScenario());
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }







                }catch(InterruptedException e){
                    e.printStackTrace();



                }

            }
        }.start();
    }



    /**
     * Sends the scenario over the Prime call on a worker thread. The flag argument is 1 when
     * esegui_fr is set and 0 otherwise. esegui_fr becomes true only through the Yes buttons of the
     * not-ready dialogs, and it is reset before the call so that only that one retry uses the
     * flag.
     */
    private void TaskComandoPrime(stScenariDettaglio DettScenario){



    new Thread(){
        public void run() {
            int result = -1;

            MaskZone_np.clear();
            ZoneStruttura.clear();

            Handler uiHandlercbairsw = new Handler(Looper.getMainLooper());

            try {

                if(esegui_fr){

                    esegui_fr=false;
                    result = appState.SetScenarioPrimeJava(DettScenario.INDIRIZZO, lann, DettScenario.PORTA, DettScenario.PASS, DettScenario.CODUTENTE, 1, DettScenario.FISICO);

                }else {
                    result = appState.SetScenarioPrimeJava(DettScenario.INDIRIZZO, lann, DettScenario.PORTA, DettScenario.PASS, DettScenario.CODUTENTE, 0, DettScenario.FISICO);
                }

                boolean esegui = false;
                boolean zone_np = false;

                // 9 is the only result that fills the not-ready lists. Any other non-negative
                // result counts as executed. A negative result dismisses the progress and reports an error.
                if (result == 9) {
                    int flag;
                    int[] ZoneNonPronte = appState.ZoneNonPronteScenarioJava();

                    for (flag = 0; flag < ZoneNonPronte.length; flag++) {


                        // Adds one mask per entry of the returned array in the same order, so mask
                        // i pairs with zone i of ZoneStruttura in forzoinserimento.
                        MaskZone_np.add(flag, new Comm.Mask_Zone_np(ZoneNonPronte[flag]));


                    }



                    ZoneStruttura = appState.ZoneStruttura;

                    zone_np = true;


                } else {

                    if (result>=0) {
                        esegui = true;
                    } else {
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {
                                Dialog.dismiss();
                                Toast.makeText(myContext, myContext.getString(R.string.socker), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                if (esegui) {


                    // Marks only the scenario that appState.getScenarioAttivo reports. If it
                    // reports 3, the item numbered 3 gets Stato 1 and every other item gets 0; if
                    // none matches, all items get 0. The list is changed on this thread, and
                    // notifyDataSetChanged is posted afterwards.
                    for (int flag = 0; flag < Scenari.size() ; flag++) {
                        if (appState.getScenarioAttivo() == Scenari.get(flag).numeroScenario) {
                            Scenari.get(flag).Stato = 1;

                        } else {

                            Scenari.get(flag).Stato = 0;
                        }
                    }



                    uiHandlercbairsw.post(new Runnable() {
                            public void run() {
                                Dialog.dismiss();


                                ItemScenariAdapter.this.notifyDataSetChanged();

                                glob appState = (glob) myContext.getApplicationContext();

                                ((scenari) myContext).tvscenario.setText(appState.getDescrizioneScenario());


                            }
                        });


                }

                // A not-ready result either ends with a toast for CLIENTI_HESA or opens
                // forzoinserimento. In the second case the progress stays up until that dialog's
                // buttons act.
                if (zone_np ) {
                        if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
                            uiHandlercbairsw.post(new Runnable() {
                                public void run() {
                                    Dialog.dismiss();

                                    Toast.makeText(myContext, myContext.getString(R.string.zone_pronte), Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                        else{
                            uiHandlercbairsw.post(new Runnable() {
                                public void run() {
                                    forzoinserimento();


                                }
                            });
                        }



                }


            } catch (Exception e) {
                e.printStackTrace();
                uiHandlercbairsw.post(new Runnable() {
                    public void run() {
                        Dialog.dismiss();
                        Toast.makeText(myContext, myContext.getString(R.string.socker), Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }
    }.start();


}
    /**
     * Runs one direct command on a worker thread. It opens the link, checks the firmware, checks
     * for not-ready zones unless esegui_fr is set, sends the command, closes the link, and reports
     * the outcome. An esito of 0 updates Stato and refreshes the list. A zone_non_pronte result of
     * 1 leads to the not-ready dialog, and other failures show a toast.
     */
    private void taskComandoSmartLiving(final stScenariDettaglio DettScenario){

        new Thread(){
            public void run() {




                int result =-1;
                // outcome of the command sent to the panel, 0 means executed
                byte esito = 1;
                boolean eseguito = false;

                MaskZone_np.clear();
                ZoneStruttura.clear();

                Handler uiHandlercbairsw = new Handler(Looper.getMainLooper());


                boolean esegui=false;
                boolean zone_np=false;


                try {
                    // An open result of 0 means connected. A non-zero open skips the whole
                    // exchange, including the close, and ends in the socker toast because esito
                    // stays 1.
                    if (lann == 0) {
                        result = mycomm.open_wiznet(DettScenario.INDIRIZZO,DettScenario.PASS.getBytes() , DettScenario.PORTA);
                    } else {
                        result = mycomm.net_sl_open(DettScenario.INDIRIZZO, DettScenario.PORTA, DettScenario.USER, DettScenario.PASS, DettScenario.CODUTENTE);
                    }

                    if(result==0){

                        // If the firmware read fails, neither the zone check nor the command runs.
                        // result stays 0 and esito stays 1, so the error decoding below runs with
                        // esito 1.
                        boolean firmware_ok=mycomm.LeggiRevisioneFirmwareNoMsg();

                        if(firmware_ok) {

                            if(!esegui_fr) {

                                // Fills MaskZone_np with one entry per zone. A result of 0 lets
                                // the command go ahead.
                                result = mycomm.zone_non_pronte(DettScenario.FISICO, DettScenario.CMD_QUALE, (byte)1, MaskZone_np);

                            }


                            // On a confirmed retry the zone check is skipped and result is still
                            // the 0 from the open, so the command is sent.
                            if (result == 0|| esegui_fr) {
                                esegui_fr=false;

                                try {

                                    // An IOException is turned into esito 1 and goes through the
                                    // same error decoding as a panel rejection.
                                    esito = mycomm.EseguiComando(DettScenario.CODUTENTE, DettScenario.CMD, DettScenario.CMD_QUALE, DettScenario.FISICO, (byte) 0);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    esito=1;
                                }
                                Thread.sleep(300);
                                mycomm.LeggiRevisioneFirmwareNoMsg();
                                eseguito=true;




                            } else {

                                // Zone descriptions are loaded only when the check did not allow
                                // execution, so forzoinserimento can name the zones.
                                mycomm.LeggiDescrizioniZone(ZoneStruttura);


                            }
                        }

                        // Only a result of 1 from the zone check counts as not-ready zones. Any
                        // other non-zero value falls through to the socker toast below.
                        if(result==1){
                            zone_np=true;
                        }

                        // on -1 the connection is closed once more before the regular close
                        if (result==-1){

                            if (lann == 0) {
                                mycomm.close_wiznet();
                            } else {
                                mycomm.net_sl_close();
                            }


                        }

                        if (lann == 0) {
                            mycomm.close_wiznet();
                        } else {
                            mycomm.net_sl_close();
                        }
                    }
                    // The retry flag is reset even when the open failed, so a retry is never
                    // carried over to a later tap.
                    esegui_fr=false;
                    if(esito==0){

                         uiHandlercbairsw.post(new Runnable() {
                             public void run() {
                                 Toast.makeText(getContext(), getContext().getString(R.string.com_exe), Toast.LENGTH_SHORT).show();


                             }
                         });
                        esegui=true;



                    }else {

                        // The error decoding runs only when the connection opened. A failed open
                        // or an unexpected zone check dismisses the progress and reports an error.
                        if (result != 0 && !zone_np) {
                            uiHandlercbairsw.post(new Runnable() {
                                public void run() {
                                    Dialog.dismiss();
                                    Toast.makeText(getContext(), myContext.getString(R.string.socker), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (result == 0) {
                            // CodificaErroreComando runs on this worker thread. An empty text
                            // means there is no message for this esito, and the executed toast is
                            // shown instead.
                            final String risultato=mycomm.CodificaErroreComando( myContext,DettScenario.CMD, esito);
                            uiHandlercbairsw.post(new Runnable() {
                               public void run() {
                                    Dialog.dismiss();
                                    if (!risultato.matches("")) Toast.makeText(getContext(), risultato, Toast.LENGTH_SHORT).show();

                                }
                            });
                            if(risultato.matches("")){
                                uiHandlercbairsw.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getContext(), getContext().getString(R.string.com_exe), Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }

                        }
                    }


                } catch (InterruptedException e) {
                    e.printStackTrace();
                    esegui=false;
                }


                // Same Stato update as in TaskComandoPrime, followed by a posted refresh that also
                // dismisses the progress.
                if (esegui) {


                    for (int flag = 0; flag < Scenari.size() ; flag++) {
                        if (appState.getScenarioAttivo() == Scenari.get(flag).numeroScenario) {
                            Scenari.get(flag).Stato = 1;

                        } else {

                            Scenari.get(flag).Stato = 0;
                        }
                    }



                    uiHandlercbairsw.post(new Runnable() {
                        public void run() {
                            Dialog.dismiss();

                            ItemScenariAdapter.this.notifyDataSetChanged();

                            glob appState = (glob) myContext.getApplicationContext();

                            ((scenari) myContext).tvscenario.setText(appState.getDescrizioneScenario());


                        }
                    });




                }

                // A local appState is read here for the CLIENTI_HESA check; it is the same
                // application object as the field.
                glob appState = (glob) myContext.getApplicationContext();

                // Outside the CLIENTI_HESA configuration, the progress stays up behind
                // forzoinserimento until its Cancel button or the rerun task dismisses it.
                if (zone_np && !eseguito) {


                    if (Config.Tipo_personalizzazione != appState.CLIENTI_HESA) {
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {
                                forzoinserimento();


                            }
                        });
                    }
                        else{
                        uiHandlercbairsw.post(new Runnable() {
                            public void run() {
                                Dialog.dismiss();
                                Toast.makeText(myContext, myContext.getString(R.string.zone_pronte), Toast.LENGTH_LONG).show();

                            }
                        });

                    }


                }

            }
        }.start();
    }

    /**
     * One instance, scenarioDetail, is filled on each tap and reused by forzoinserimento, so a
     * confirmed retry sends the same scenario, host, port, credentials and code. CMD always holds
     * CMD_SCENARIO and CMD_QUALE holds 0.
     */
    private class stScenariDettaglio {
        String CODUTENTE;
        byte CMD_QUALE;
        byte CMD;
        byte FISICO;
        String PASS;
        String USER;
        String INDIRIZZO;
        int PORTA;

    }


/**
 * Lists the not-ready zones by pairing index i of ZoneStruttura with index i of MaskZone_np. A
 * zone is named when its mask is 1, and zones past the end of the mask list are skipped. With
 * zones [A, B, C] and masks [0, 1], only B is listed. Yes sets esegui_fr and reruns the same
 * family's task with scenarioDetail. No dismisses the progress.
 */
private void forzoinserimento() {

    try {
        ArrayList<String> nomezone_np = new ArrayList<>();

        for (int flag = 0; flag < ZoneStruttura.size(); flag++) {





            if ((MaskZone_np.size() > flag) && (MaskZone_np.get(flag).maskzone_np == 1)){

                nomezone_np.add( ZoneStruttura.get(flag).Descrizionezone);

            }
        }


    View alertdialogview = LayoutInflater.from(myContext).inflate (R.layout.alertview, null);
    TextView msg  = (TextView) alertdialogview.findViewById (R.id.textmsg);

    // The list text is joined by removing brackets and turning ", " into line breaks, so ["Door",
    // "Window"] becomes "Door\nWindow". A '[' , ']' or ", " inside a zone name is changed the same
    // way.
    msg.setText(nomezone_np.toString().replace("[","").replace("]","").replace(", ","\n")+"\n\n"+myContext.getString(R.string.esegui_scenario));
    AlertDialog.Builder alert = new AlertDialog.Builder(myContext);


    alert.setTitle(myContext.getString(R.string.zone_pronte));

    alert.setView(alertdialogview);

    alert.setPositiveButton(myContext.getString(R.string.Yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

            esegui_fr = true;

            if (Famiglia.matches("0")) {

                taskComandoSmartLiving(scenarioDetail);
            } else {

                TaskComandoPrime(scenarioDetail);
            }
        }
    });
    alert.setNegativeButton(myContext.getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

            Dialog.dismiss();
            dialog.cancel();
        }
    });
// create the alert dialog and show it
    alert.create().show();

}catch (Exception e) {
    // If the list cannot be built, the catch builds a dialog with the same title and buttons but
    // with no zone names.
    e.printStackTrace();
    AlertDialog.Builder alert = new AlertDialog.Builder(myContext);

    alert.setTitle(myContext.getString(R.string.zone_pronte));

    alert.setPositiveButton(myContext.getString(R.string.Yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

            esegui_fr = true;

            if (Famiglia.matches("0")) {

                taskComandoSmartLiving(scenarioDetail);
            } else {

                TaskComandoPrime(scenarioDetail);
            }
        }
    });
    alert.setNegativeButton(myContext.getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

            Dialog.dismiss();
            dialog.cancel();
        }
    });

  }
}


    /**
     * Cloud counterpart of forzoinserimento. It lists each name on its own line, followed by a
     * blank line and the prompt. Yes shows the progress and goes straight to
     * taskComandoCloudInserisci, skipping the not-ready query. No only closes the dialog, since
     * the progress was already dismissed before this dialog opened.
     */
    public void ElencoZoneNotready(ArrayList<String> nomezone_np){
        View alertdialogview = LayoutInflater.from(myContext).inflate (R.layout.alertview, null);
        TextView msg  = (TextView) alertdialogview.findViewById (R.id.textmsg);

        StringBuilder sb = new StringBuilder();
        for (String value : nomezone_np) {
            sb.append(value+"\n");
        }
        msg.setText(sb+"\n"+myContext.getString(R.string.esegui_scenario));
        AlertDialog.Builder alert = new AlertDialog.Builder(myContext);

        alert.setTitle(myContext.getString(R.string.zone_pronte));

        alert.setView(alertdialogview);

        alert.setPositiveButton(myContext.getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                esegui_fr = true;
                Dialog.setMessage(caricamento);
                Dialog.show();

                taskComandoCloudInserisci();
            }
        });
        alert.setNegativeButton(myContext.getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }
        });
// create the alert dialog and show it
        alert.create().show();

    }




        /**
         * The same list handed to ArrayAdapter; the tasks change each item's Stato in place.
         */
        private List<ItemScenari> Scenari;
        private int resource;
        private LayoutInflater inflater;
    private Context myContext;
        private String onbutton;
      private String offbutton;
    public String codiceerrato;
    public String caricamento;
     public String ok;
    public String executed;

    Typeface typeface;
    ItemDatiCentraleCloud DatiCentrale;
    /**
     * Filled on each tap and read by both local tasks and by the retry buttons.
     */
    private stScenariDettaglio scenarioDetail = new stScenariDettaglio();
    /**
     * Set to true only by the Yes buttons of the not-ready dialogs; the next task reads it and
     * resets it.
     */
    private boolean esegui_fr = false;
    int RevisioneFirmware;
    public String titoloCodice;
    /**
     * Raw reply of getAuthenticode; "0" counts as success.
     */
    String result;
    /**
     * Scenario number chosen by the last cloud tap, read by the cloud threads.
     */
    private int NumeroScenario;
    int IndiceCentrale;
    String Api_Token;
    String DeviceId;
    public String testoCodice;
    Comm mycomm;
    glob appState;

    /**
     * Connection kind from the Lan preference: 0 selects open_wiznet, other values select
     * net_sl_open.
     */
    byte lann;
    String centrale;
    String daticentrale;
    String Famiglia;
    public String CodiceUtente;
    String codifica;
    /**
     * Zone descriptions shown by forzoinserimento. After a Prime not-ready result this points to
     * appState.ZoneStruttura.
     */
    private ArrayList<Comm.st_Zone> ZoneStruttura = new ArrayList<>();
    /**
     * One not-ready flag per zone, in the same order as ZoneStruttura.
     */
    private ArrayList<Comm.Mask_Zone_np> MaskZone_np = new ArrayList<>();
    /**
     * Command code put into scenarioDetail.CMD on every tap.
     */
    private byte CMD_SCENARIO = (byte) 6;
    /**
     * Replaced by each getReadUnreadyZones reply; null or empty decide the cloud path.
     */
    private ArrayList<String> Zonenotready = new ArrayList<>();
    /**
     * Scenario index sent to the cloud calls. It keeps its previous value when no entry of the
     * panel is found.
     */
    private int indiceScenarioCLoud;
    /**
     * The single progress dialog shared by all rows and threads; each path above decides when it
     * is dismissed.
     */
    private ProgressDialog Dialog ;
    /**
     * 1 makes rows read the active state from the panel's ActiveScenarios list; any other value
     * uses item Stato.
     */
    private int Cloud_is;
}
