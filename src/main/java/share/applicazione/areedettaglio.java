/*
 * Shows one alarm area and sends it a total, partial or instant arm, a disarm or a reset, either
 * straight to the control panel or through a cloud service. onCreate reads the area from the
 * intent, then carico_stringhe, carico_oggetti, carico_funzioni and sfondo set up text,
 * preferences and button listeners, in that order. A button either fills the shared myd and starts
 * taskComando or taskComandoPrime, chosen by the Famiglia preference, or starts taskComandoCLoud
 * with an action index from 0 to 4. When zones are not ready, the tasks collect the zones and a
 * dialog lets the user force the command.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.io.IOException;
import java.util.ArrayList;

public class areedettaglio extends Activity {

    /**
     * Command group used as CMD for the three arm types and for disarm; CMD_QUALE then picks the
     * variant. CMD_QUALE values 1 to 4 are also the stato values that aggiornastato turns into
     * labels, so a successful command can store CMD_QUALE straight into stato.
     */
    private byte CMD_AREA_INSERIMENTI = 1;

    private byte CMD_COMANDO_AREA_INSERIMENTOTOTALE = 1;
    private byte CMD_COMANDO_AREA_INSERIMENTOPARZIALE = 2;
    private byte CMD_COMANDO_AREA_INSERIMENTOISTANTANEO = 3;
    /**
     * Disarm has the highest value in the arm group. Both local tasks run the zone-readiness check
     * only for a CMD_QUALE below it, which means values 1 to 3.
     */
    private byte CMD_COMANDO_AREA_DISINSERIEMNTO = 4;

    /**
     * Reset has its own group: CMD 2 with CMD_QUALE 5. The local task leaves stato unchanged after
     * a reset, and the Prime task sends it through ResetAreaJava instead of SetAreePrime.
     */
    private byte CMD_AREA_RESETAREA = 2;
    private byte CMD_COMANDO_AREA_RESET = 5;

    TextView tvscenario;

    /**
     * area is the zero-based index taken from the intent extra, with a default of -1. iportas is
     * the port parsed in carico_funzioni.
     */
    int area, iportas;
    /**
     * Arm state of the area, read from the intent with a default of 4. The tasks overwrite it
     * after a successful command, and aggiornastato maps it to the label text.
     */
    public byte stato;
    /**
     * LAN flag from the preferences. When it is 0, taskComando uses open_wiznet and close_wiznet;
     * any other value makes it use net_sl_open and net_sl_close.
     */
    byte lann;
    /**
     * codut starts as the stored user code. When it is empty, the button handlers replace it with
     * the global code.
     */
    String nome, ind, user, pass, porta, codut;

    public String caricamento, ok, titoloCodice, testoCodice, codiceerrato, executed = "";
    private Typeface tf;

    SharedPreferences mypref;
    Comm mycomm;
    /**
     * Single command record shared by every button press and by the force dialog. Each press
     * overwrites all of its fields before a task starts, and forzoinserimento resends it exactly
     * as last filled.
     */
    stAreaDettaglio myd = new stAreaDettaglio();


    /**
     * Cloud-side panel index, device id, token and board family. carico_oggetti sets all four, and
     * the cloud tasks and button handlers read them.
     */
    int IndiceCentrale;
    String DeviceId, Api_Token, Famiglia;
    /**
     * Code used for the current command. The cloud insert task reads it from this field rather
     * than from a parameter, so it must be set before taskComandoCLoud is started.
     */
    public String CodiceUtente;
    String daticentrale;
    glob appState;
    ItemDatiCentraleCloud DatiCentrale;
    SharedPreferences Generale;


    /**
     * Parallel lists indexed by zone. An entry of MaskZone_np whose maskzone_np is 1 picks the
     * zone at the same index in ZoneStruttura for the not-ready list. Both lists are cleared at
     * the start of every local or Prime task and are read by forzoinserimento.
     */
    ArrayList<Comm.Mask_Zone_np> MaskZone_np = new ArrayList<Comm.Mask_Zone_np>();
    ArrayList<Comm.st_Zone> ZoneStruttura = new ArrayList<Comm.st_Zone>();
    /**
     * Set to true by the force dialogs. While it is true, the local tasks skip the readiness
     * check, and the tasks clear it themselves once they run.
     */
    boolean esegui_fr = false;

    /**
     * Snapshot of one command: its group, variant and area index, plus the connection data and
     * user code needed to send it.
     */
    private class stAreaDettaglio {
        byte CMD, CMD_QUALE, AREA;
        int PORTA;
        String INDIRIZZO, USER, PASS, CODUTENTE;
    }


    /**
     * Loads the localized strings, the font and the application object. carico_oggetti uses tf and
     * appState, so this method must run first.
     */
    public void carico_stringhe() {
        titoloCodice = getString(R.string.coduten);
        testoCodice = getString(R.string.testocod);
        executed = getString(R.string.com_exe);
        ok = getString(R.string.ok);
        caricamento = getString(R.string.caricamento);
        codiceerrato = getString(R.string.codiceerrato);
        tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
        // The application context is cast to glob, which holds the shared state that the rest of
        // the class reads: the panel index, the codes, and the cached areas and zones.
        appState = ((glob) getApplicationContext());
    }

    /**
     * Fills the header texts, wires the two navigation buttons, creates the Comm instance and
     * opens the per-panel preferences. mycomm and mypref must exist before carico_funzioni and
     * sfondo run.
     */
    public void carico_oggetti() {
        TextView tv_nome = (TextView) findViewById(R.id.centraleareedettaglio);
        tv_nome.setText(appState.getDescrizione());

        tvscenario = (TextView) findViewById(R.id.scenarioarreedettaglio);
        tvscenario.setText(appState.getDescrizioneScenario());
        tvscenario.setTypeface(tf);

        TextView tvArea = (TextView) findViewById(R.id.lbAreaScelta);
        tvArea.setTypeface(tf);
        tvArea.setText(nome);

        TextView tvAreeInse = (TextView) findViewById(R.id.lbAreaTipoins);
        tvAreeInse.setTypeface(tf);

        Button btHome = (Button) findViewById(R.id.homeareedettaglio);
        btHome.setTypeface(tf);
        // Both navigation buttons start the target activity on top of this one without finishing
        // it.
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(areedettaglio.this, Principale.class));
            }
        });

        Button btIndietro = (Button) findViewById(R.id.prevareedettaglio);
        btIndietro.setTypeface(tf);
        btIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(areedettaglio.this, aree.class));
            }
        });

        mycomm = new Comm(getApplicationContext());

        // Each panel has its own preference file. Panel 0 uses "Dati" and, for example, panel 3
        // uses "Dati3".
        if (appState.getCentrale() == 0) daticentrale = "Dati";
        else daticentrale = "Dati" + appState.getCentrale();
        mypref = getSharedPreferences(daticentrale, 0);


        //Recupero il tipo di famiglia della scheda e il suo indice centrale nell'archivio cloud
        Famiglia = mypref.getString("Famiglia", "0");

        // A missing or non-numeric Id leaves the cloud index at 0. Famiglia defaults to "0", which
        // selects taskComando over taskComandoPrime.
        try {
            IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            IndiceCentrale = 0;
        }


        DeviceId = appState.DeviceID;
        Api_Token = appState.Api_token;

        Generale = getSharedPreferences("Generale", 0);

    }

    /**
     * Chooses the background drawable from the panel's sfondo preference, which ranges from 0 to
     * 4. Any other value leaves the background the layout already has.
     */
    public void sfondo() {
        RelativeLayout lay = (RelativeLayout) findViewById(R.id.relativelayoutareedet);
        int s = mypref.getInt("sfondo", 0);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable with
        // Resources.getDrawable instead.
        if (Build.VERSION.SDK_INT < 16) {
            switch (s) {
                case 0:
                    lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
                    break;
                case 1:
                    lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
                    break;
                case 2:
                    lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
                    break;
                case 3:
                    lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
                    break;
                case 4:
                    lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
                    break;
            }
        } else {
            switch (s) {
                case 0:
                    lay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                    break;
                case 1:
                    lay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
                    break;
                case 2:
                    lay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
                    break;
                case 3:
                    lay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
                    break;
                case 4:
                    lay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
                    break;
            }
        }
    }


    /**
     * Copies host, port, LAN flag and credentials from the preferences into mycomm, then attaches
     * listeners to the five command buttons. The handlers share one pattern and differ only in
     * CMD, CMD_QUALE and the cloud action index: 0 total, 1 partial, 2 instant, 3 disarm, 4 reset.
     */
    public void carico_funzioni() {

        ind = mypref.getString("Host", "");
        mycomm.setHost(ind);

        // An empty or non-numeric Porta value also falls back to 5004.
        try {
            iportas = Integer.parseInt(mypref.getString("Porta", "5004"));
        } catch (Exception ne) {
            iportas = 5004;
        }
        mycomm.setPorta(iportas);

        lann = (byte) mypref.getInt("Lan", 0);
        mycomm.setLan(lann);

        user = mypref.getString("Utente", "admin");
        mycomm.setuser(user);

        pass = mypref.getString("Password", "pass");
        mycomm.setpass(pass);

        // An empty stored code is what later triggers the fallback to the global code or the
        // prompt in the handlers.
        codut = mypref.getString("CodUtente", "0001");
        mycomm.setcodeute(codut);

        Button btInsTotale = (Button) findViewById(R.id.btinstotale);
        btInsTotale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Type of 0 sends the command directly to the panel; any other value goes
                // through the cloud tasks.
                if (mypref.getInt("Type", 0) == 0) {
                    // The prompt appears only when both the panel's code and the global code are
                    // empty. Otherwise a stored code is used without asking.
                    if (codut.matches("") && appState.getglobcodut().matches("")) {
                        // Numeric input masked like a password. Its focus listener calls
                        // toggleSoftInput on every focus change.
                        final EditText input = new EditText(areedettaglio.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });


                        // Only a positive button is set, so dismissing the dialog any other way
                        // sends nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);

                        builder.setView(input);
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                input.clearFocus();
                                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                // A code shorter than four characters is rejected with a toast and
                                // no command is sent. The dialog still closes, so the user has to
                                // press the button again.
                                if (input.length() < 4)
                                    Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    myd.CODUTENTE = CodiceUtente;
                                    myd.CMD = CMD_AREA_INSERIMENTI;
                                    myd.CMD_QUALE = CMD_COMANDO_AREA_INSERIMENTOTOTALE;
                                    // The area index is narrowed to a byte. With the intent
                                    // default of -1 this gives -1, which taskComando then sends to
                                    // the firmware as 0.
                                    myd.AREA = (byte) area;
                                    myd.INDIRIZZO = ind;
                                    myd.PORTA = iportas;
                                    myd.USER = user;
                                    myd.PASS = pass;

                                    //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                                    if (Famiglia.matches("0"))
                                        new taskComando().execute(myd);
                                    else
                                        new taskComandoPrime().execute(myd);
                                }
                            }
                        });
                        builder.show();
                    } else {

                        // Falls back to the global code. Because it is stored in codut, later
                        // presses on any button skip this lookup.
                        if (codut.matches("")) codut = appState.getglobcodut();
                        CodiceUtente = codut;

                        myd.CODUTENTE = codut;
                        myd.CMD = CMD_AREA_INSERIMENTI;
                        myd.CMD_QUALE = CMD_COMANDO_AREA_INSERIMENTOTOTALE;
                        myd.AREA = (byte) area;
                        myd.INDIRIZZO = ind;
                        myd.PORTA = iportas;
                        myd.USER = user;
                        myd.PASS = pass;

                        //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                        if (Famiglia.matches("0"))
                            new taskComando().execute(myd);
                        else
                            new taskComandoPrime().execute(myd);
                    }
                } else {
                    // An exception raised while reading or storing the cloud code, or while
                    // starting the task, is logged, and the press otherwise has no effect.
                    try {
                        // Controllo se c'è già il codice utente cloud della centrale
                        if (appState.getCodiceUtenteCloud(appState.getCentrale()) != null && !appState.getCodiceUtenteCloud(appState.getCentrale()).equals("")) {

                            // The cloud code stored for this panel index is reused without a
                            // prompt.
                            CodiceUtente = appState.getCodiceUtenteCloud(appState.getCentrale());

                            // Action index 0 means total arm for the cloud tasks. Reset, index 4,
                            // is the only action that skips the cloud readiness query.
                            new taskComandoCLoud().execute(0);

                        } else {
                            final EditText input = new EditText(areedettaglio.this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                            builder.setTitle(titoloCodice);
                            builder.setMessage(testoCodice);

                            builder.setView(input);

                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    input.clearFocus();
                                    InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    if (input.length() < 4)
                                        Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    else {


                                        // The raw text is stored as the panel's cloud code, while
                                        // the trimmed text is used for this command, so any
                                        // surrounding spaces remain only in the stored copy.
                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());

                                        CodiceUtente = input.getText().toString().trim();


                                        new taskComandoCLoud().execute(0);

                                    }

                                }
                            });

                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Partial arm follows the same flow as total arm, with CMD_QUALE 2 and cloud action 1.
        Button btInsParziale = (Button) findViewById(R.id.btinsparziale);
        btInsParziale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mypref.getInt("Type", 0) == 0) {
                    if (codut.matches("") && appState.getglobcodut().matches("")) {
                        final EditText input = new EditText(areedettaglio.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);

                        builder.setView(input);
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                input.clearFocus();
                                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                if (input.length() < 4)
                                    Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    myd.CODUTENTE = CodiceUtente;
                                    myd.CMD = CMD_AREA_INSERIMENTI;
                                    myd.CMD_QUALE = CMD_COMANDO_AREA_INSERIMENTOPARZIALE;
                                    myd.AREA = (byte) area;
                                    myd.INDIRIZZO = ind;
                                    myd.PORTA = iportas;
                                    myd.USER = user;
                                    myd.PASS = pass;

                                    //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                                    if (Famiglia.matches("0"))
                                        new taskComando().execute(myd);
                                    else
                                        new taskComandoPrime().execute(myd);
                                }
                            }
                        });
                        builder.show();
                    } else {

                        if (codut.matches("")) codut = appState.getglobcodut();
                        CodiceUtente = codut;

                        CodiceUtente = codut;
                        myd.CODUTENTE = codut;
                        myd.CMD = CMD_AREA_INSERIMENTI;
                        myd.CMD_QUALE = CMD_COMANDO_AREA_INSERIMENTOPARZIALE;
                        myd.AREA = (byte) area;
                        myd.INDIRIZZO = ind;
                        myd.PORTA = iportas;
                        myd.USER = user;
                        myd.PASS = pass;

                        //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                        if (Famiglia.matches("0"))
                            new taskComando().execute(myd);
                        else
                            new taskComandoPrime().execute(myd);
                    }
                } else {
                    try {
                        if (appState.getCodiceUtenteCloud(appState.getCentrale()) != null && !appState.getCodiceUtenteCloud(appState.getCentrale()).equals("")) {

                            CodiceUtente = appState.getCodiceUtenteCloud(appState.getCentrale());

                            new taskComandoCLoud().execute(1);
                        } else {
                            final EditText input = new EditText(areedettaglio.this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                            builder.setTitle(titoloCodice);
                            builder.setMessage(testoCodice);

                            builder.setView(input);

                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    input.clearFocus();
                                    InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    if (input.length() < 4)
                                        Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    else {

                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());

                                        CodiceUtente = input.getText().toString().trim();


                                        new taskComandoCLoud().execute(1);

                                    }

                                }
                            });

                            builder.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Instant arm follows the same flow, with CMD_QUALE 3 and cloud action 2. The local
        // readiness check in taskComando treats it as a partial arm.
        Button btInsIstantaneo = (Button) findViewById(R.id.btinsistantaneo);
        btInsIstantaneo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mypref.getInt("Type", 0) == 0) {
                    if (codut.matches("") && appState.getglobcodut().matches("")) {
                        final EditText input = new EditText(areedettaglio.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);

                        builder.setView(input);
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                input.clearFocus();
                                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                if (input.length() < 4)
                                    Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    myd.CODUTENTE = CodiceUtente;
                                    myd.CMD = CMD_AREA_INSERIMENTI;
                                    myd.CMD_QUALE = CMD_COMANDO_AREA_INSERIMENTOISTANTANEO;
                                    myd.AREA = (byte) area;
                                    myd.INDIRIZZO = ind;
                                    myd.PORTA = iportas;
                                    myd.USER = user;
                                    myd.PASS = pass;

                                    //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                                    if (Famiglia.matches("0"))
                                        new taskComando().execute(myd);
                                    else
                                        new taskComandoPrime().execute(myd);
                                }
                            }
                        });
                        builder.show();
                    } else {

                        if (codut.matches("")) codut = appState.getglobcodut();
                        CodiceUtente = codut;

                        myd.CODUTENTE = codut;
                        myd.CMD = CMD_AREA_INSERIMENTI;
                        myd.CMD_QUALE = CMD_COMANDO_AREA_INSERIMENTOISTANTANEO;
                        myd.AREA = (byte) area;
                        myd.INDIRIZZO = ind;
                        myd.PORTA = iportas;
                        myd.USER = user;
                        myd.PASS = pass;

                        //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                        if (Famiglia.matches("0"))
                            new taskComando().execute(myd);
                        else
                            new taskComandoPrime().execute(myd);
                    }
                } else {
                    try {
                        if (appState.getCodiceUtenteCloud(appState.getCentrale()) != null && !appState.getCodiceUtenteCloud(appState.getCentrale()).equals("")) {

                            CodiceUtente = appState.getCodiceUtenteCloud(appState.getCentrale());

                            new taskComandoCLoud().execute(2);

                        } else {
                            final EditText input = new EditText(areedettaglio.this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                            builder.setTitle(titoloCodice);
                            builder.setMessage(testoCodice);

                            builder.setView(input);

                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    input.clearFocus();
                                    InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    if (input.length() < 4)
                                        Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    else {

                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());

                                        CodiceUtente = input.getText().toString().trim();


                                        new taskComandoCLoud().execute(2);

                                    }

                                }
                            });

                            builder.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Disarm uses CMD_QUALE 4 and cloud action 3. Both local tasks skip the zone-readiness
        // check for it, but the cloud pre-check still queries unready zones.
        Button btDisinserimento = (Button) findViewById(R.id.btdisinserimento);
        btDisinserimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mypref.getInt("Type", 0) == 0) {
                    if (codut.matches("") && appState.getglobcodut().matches("")) {
                        final EditText input = new EditText(areedettaglio.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);

                        builder.setView(input);
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                input.clearFocus();
                                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                if (input.length() < 4)
                                    Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    myd.CODUTENTE = CodiceUtente;
                                    myd.CMD = CMD_AREA_INSERIMENTI;
                                    myd.CMD_QUALE = CMD_COMANDO_AREA_DISINSERIEMNTO;
                                    myd.AREA = (byte) area;
                                    myd.INDIRIZZO = ind;
                                    myd.PORTA = iportas;
                                    myd.USER = user;
                                    myd.PASS = pass;

                                    //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                                    if (Famiglia.matches("0"))
                                        new taskComando().execute(myd);
                                    else
                                        new taskComandoPrime().execute(myd);
                                }
                            }
                        });
                        builder.show();
                    } else {

                        if (codut.matches("")) codut = appState.getglobcodut();
                        CodiceUtente = codut;

                        myd.CODUTENTE = codut;
                        myd.CMD = CMD_AREA_INSERIMENTI;
                        myd.CMD_QUALE = CMD_COMANDO_AREA_DISINSERIEMNTO;
                        myd.AREA = (byte) area;
                        myd.INDIRIZZO = ind;
                        myd.PORTA = iportas;
                        myd.USER = user;
                        myd.PASS = pass;




                        //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                        if (Famiglia.matches("0"))
                            new taskComando().execute(myd);
                        else
                            new taskComandoPrime().execute(myd);
                    }
                } else {
                    try {
                        if (appState.getCodiceUtenteCloud(appState.getCentrale()) != null && !appState.getCodiceUtenteCloud(appState.getCentrale()).equals("")) {

                            CodiceUtente = appState.getCodiceUtenteCloud(appState.getCentrale());

                            new taskComandoCLoud().execute(3);

                        } else {
                            final EditText input = new EditText(areedettaglio.this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                            builder.setTitle(titoloCodice);
                            builder.setMessage(testoCodice);

                            builder.setView(input);

                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    input.clearFocus();
                                    InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    if (input.length() < 4)
                                        Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    else {

                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());

                                        CodiceUtente = input.getText().toString().trim();


                                        new taskComandoCLoud().execute(3);

                                    }

                                }
                            });

                            builder.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Reset uses CMD 2 with CMD_QUALE 5 and cloud action 4. It is the one command for which
        // the cloud path skips the readiness query.
        Button btReset = (Button) findViewById(R.id.btreset);
        btReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mypref.getInt("Type", 0) == 0) {
                    if (codut.matches("") && appState.getglobcodut().matches("")) {
                        final EditText input = new EditText(areedettaglio.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);

                        builder.setView(input);
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                input.clearFocus();
                                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                if (input.length() < 4)
                                    Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    myd.CODUTENTE = CodiceUtente;
                                    myd.CMD = CMD_AREA_RESETAREA;
                                    myd.CMD_QUALE = CMD_COMANDO_AREA_RESET;
                                    myd.AREA = (byte) area;
                                    myd.INDIRIZZO = ind;
                                    myd.PORTA = iportas;
                                    myd.USER = user;
                                    myd.PASS = pass;

                                    //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                                    if (Famiglia.matches("0"))
                                        new taskComando().execute(myd);
                                    else
                                        new taskComandoPrime().execute(myd);
                                }
                            }
                        });
                        builder.show();
                    } else {

                        if (codut.matches("")) codut = appState.getglobcodut();
                        CodiceUtente = codut;

                        myd.CODUTENTE = codut;
                        myd.CMD = CMD_AREA_RESETAREA;
                        myd.CMD_QUALE = CMD_COMANDO_AREA_RESET;
                        myd.AREA = (byte) area;
                        myd.INDIRIZZO = ind;
                        myd.PORTA = iportas;
                        myd.USER = user;
                        myd.PASS = pass;

                        //Comando da locale, scelgo il task in base alla famiglia della centrale (famiglia=0 o famiglia!=0)
                        if (Famiglia.matches("0"))
                            new taskComando().execute(myd);
                        else
                            new taskComandoPrime().execute(myd);
                    }
                } else {
                    try {
                        if (appState.getCodiceUtenteCloud(appState.getCentrale()) != null && !appState.getCodiceUtenteCloud(appState.getCentrale()).equals("")) {

                            CodiceUtente = appState.getCodiceUtenteCloud(appState.getCentrale());

                            new taskComandoCLoud().execute(4);
                        } else {
                            final EditText input = new EditText(areedettaglio.this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });

                            AlertDialog.Builder builder = new AlertDialog.Builder(areedettaglio.this);
                            builder.setTitle(titoloCodice);
                            builder.setMessage(testoCodice);

                            builder.setView(input);

                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    input.clearFocus();
                                    InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    if (input.length() < 4)
                                        Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    else {

                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());

                                        CodiceUtente = input.getText().toString().trim();


                                        new taskComandoCLoud().execute(4);

                                    }

                                }
                            });

                            builder.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Sends a command over the direct panel link. It opens the link, checks zone readiness for arm
     * commands, runs the command, refreshes the area list into appState and closes the link,
     * reporting progress in a dialog. onPostExecute updates the label on success, or offers forced
     * arming when zones were not ready.
     */
    private class taskComando extends AsyncTask<stAreaDettaglio, String, Boolean> {

        private ProgressDialog Dialog = new ProgressDialog(areedettaglio.this);
        ArrayList<ItemAree> users = new ArrayList<ItemAree>();
        /**
         * zona_np becomes 1 when the readiness check reports unready zones, and comd_ese becomes 1
         * once a command has been sent. Only the combination zona_np 1 and comd_ese 0 opens the
         * force dialog.
         */
        int zona_np = 0, comd_ese = 0;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Replaces the loading text with the executed message or the error published from
            // doInBackground.
            Dialog.setMessage(values[0]);
        }

        @Override
        protected Boolean doInBackground(stAreaDettaglio... par) {
            byte Errore8003_CAR = 0;
            int ris = -1;
            Boolean Restituisco = false;


            // The zone lists are shared with forzoinserimento, so data left from an earlier run is
            // dropped before anything else happens.
            MaskZone_np.clear();
            ZoneStruttura.clear();

            stAreaDettaglio myparametri = par[0];
            // The force flag is copied and then cleared at once, so a forced run affects only this
            // task and the next press starts with the readiness check again.
            boolean forzato = esegui_fr;
            esegui_fr = false;

            try {
                // ris starts at -1. Only a result of 0 from the open call continues into the
                // command block; any other result skips it and the task returns false.
                if (lann == 0)
                    ris = mycomm.open_wiznet(myparametri.INDIRIZZO, myparametri.PASS.getBytes(), myparametri.PORTA);
                else
                    ris = mycomm.net_sl_open(myparametri.INDIRIZZO, myparametri.PORTA, myparametri.USER, myparametri.PASS, myparametri.CODUTENTE);

                if (ris == 0) {

                    // If the firmware revision read fails, Errore8003_CAR is set to 1 and no
                    // command is sent.
                    if (mycomm.LeggiRevisioneFirmwareNoMsg()) {


                        /*
                         * CONTROLLO SE LE ZONE ASSOCIATE ALL'AREA SONO PRONTE
                         */
                        if (myparametri.CMD_QUALE < CMD_COMANDO_AREA_DISINSERIEMNTO && !forzato) {
                            // Readiness is checked only for arm variants 1 to 3 and never on
                            // forced runs. Instant arm is checked as partial: a CMD_QUALE of 3
                            // becomes a tipoins of 2, while 1 and 2 pass unchanged. The result
                            // replaces ris, and a value of 1 is what later sets zona_np.
                            byte tipoins = myparametri.CMD_QUALE;
                            if (myparametri.CMD_QUALE == CMD_COMANDO_AREA_INSERIMENTOISTANTANEO) tipoins = (byte) (myparametri.CMD_QUALE - 1);
                            ris = mycomm.zone_non_pronte(myparametri.AREA, tipoins, (byte) 0, MaskZone_np);
                        }


                        // A forced run sends the command even when the readiness check was
                        // skipped.
                        if (ris == 0 || forzato) {

                            /*
                             * ESEGUO IL COMANDO SELEZIONATO
                             */
                            Errore8003_CAR = mycomm.EseguiComando(myparametri.CODUTENTE, myparametri.CMD, myparametri.CMD_QUALE, (byte) (myparametri.AREA + 1), (byte) 0);//Devo mandare +1 al firmware
                            esegui_fr = false;
                            comd_ese = 1;

                            // After the command, the area states are read back through mycomm.
                            // Each step runs only if the previous one succeeded, so a failure
                            // leaves users short or empty.
                            if (mycomm.LeggiRevisioneFirmwareNoMsg()) {
                                /*
                                 * CARICO MASK DI AREE ATTIVE
                                 */
                                int aree_attive = appState.getMaskCodice();


                                /*
                                 * CARICO AREE STRUTTURA
                                 */
                                ArrayList<Comm.st_Aree> Aree = new ArrayList<Comm.st_Aree>();
                                if (mycomm.LeggiDescrizioniAree(Aree)) {


                                    // The real-time states are written into the area structures
                                    // cached in appState, not into the Aree list just read.
                                    ArrayList<Comm.st_Aree> areestruttura = appState.getareestru();

                                    /*
                                     * CARICO STATO DELLE AREE
                                     */
                                    if (mycomm.AreeRealTime(areestruttura)) {
                                        // An area is listed only when IsBitSet16 accepts its index
                                        // against the user code's mask from getMaskCodice. Null
                                        // entries are skipped, and descriptions are trimmed in
                                        // place inside the cached structures.
                                        for (byte i = 0; i < areestruttura.size(); i++) {

                                            Comm.st_Aree itemAree = areestruttura.get(i);
                                            if (itemAree == null) continue;

                                            if (Comm.IsBitSet16(aree_attive, i)) {

                                                itemAree.Descrizionearee = itemAree.Descrizionearee.trim();

                                                if (itemAree.inserimentoaree == 4) {


                                                    ItemAree it = new ItemAree(itemAree.numero, itemAree.Descrizionearee, itemAree.inserimentoaree, itemAree.MemAllarme, itemAree.Allarme, itemAree.Sabotaggio);
                                                    users.add(it);
                                                } else {
                                                    ItemAree it = new ItemAree(itemAree.numero, itemAree.Descrizionearee, itemAree.inserimentoaree, itemAree.MemAllarme, itemAree.Allarme, itemAree.Sabotaggio);
                                                    users.add(it);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The list is stored whenever a command was sent, so a failed
                            // read-back replaces the stored list with whatever was collected,
                            // possibly nothing.
                            appState.setusers(users);
                        } else {
                            //Carico la descrizione delle zone
                            mycomm.LeggiDescrizioniZone(ZoneStruttura);
                            // When the zones are not ready, zone names are loaded into
                            // ZoneStruttura so that forzoinserimento can match them against
                            // MaskZone_np. The nonzero error code keeps the command from being
                            // reported as executed.
                            Errore8003_CAR = 1;
                        }
                    } else {
                        Errore8003_CAR = 1;
                    }


                    // Within this block ris is 1 only when the readiness check returned 1 and no
                    // command was sent.
                    if (ris == 1)
                        zona_np = ris;

                    // A readiness result of -1 closes the link and ends the task with false,
                    // skipping the messages below.
                    if (ris == -1) {

                        if (lann == 0)
                            mycomm.close_wiznet();
                        else
                            mycomm.net_sl_close();
                        return false;
                    }

                    if (lann == 0)
                        mycomm.close_wiznet();
                    else
                        mycomm.net_sl_close();

                    // On success the executed text stays visible for 600 ms before onPostExecute
                    // dismisses the dialog. stato takes CMD_QUALE except after a reset, so the
                    // label then shows the new arm state.
                    if (Errore8003_CAR == 0) {


                        publishProgress(executed);
                        Thread.sleep(600);

                        /*
                         *  ELABORAZIONE COMANDO ESEGUITO
                         */
                        if (myparametri.CMD != CMD_AREA_RESETAREA)
                            stato = myparametri.CMD_QUALE;
                        Restituisco = true;
                    } else if (ris == 0) {
                        // Reached when ris is 0 but the command failed or the revision read
                        // failed. The decoded error stays visible for 600 ms, and an empty decoded
                        // message counts as success. When ris is 1, neither branch runs and the
                        // result stays false.
                        String ErroreCom = mycomm.CodificaErroreComando(getApplicationContext(), CMD_AREA_INSERIMENTI, Errore8003_CAR);
                        publishProgress(ErroreCom);
                        Thread.sleep(600);
                        if (ErroreCom.matches(""))
                            if (myparametri.CMD != CMD_AREA_RESETAREA)
                                stato = myparametri.CMD_QUALE;

                        Restituisco = ErroreCom.matches("");
                    }

                }
            } catch (InterruptedException e) {
                // The sleeps happen only after the link is already closed, so an interruption
                // simply returns false.
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                // An I/O error closes whichever link type is in use before returning false.
                e.printStackTrace();
                if (lann == 0)
                    mycomm.close_wiznet();
                else
                    mycomm.net_sl_close();
                return false;
            }

            return Restituisco;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            Dialog.dismiss();
            // On success the arm-state label and the scenario text are refreshed from the updated
            // stato and appState.
            if (result) {
                aggiornastato();
                tvscenario.setText(appState.getDescrizioneScenario());
            }
            // Reached only in the not-ready case with no command sent. The CLIENTI_HESA
            // customization gets a toast instead of the force dialog.
            if (zona_np == 1 && comd_ese == 0) {
                if (Config.Tipo_personalizzazione != appState.CLIENTI_HESA)
                    forzoinserimento();
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.zone_pronte), Toast.LENGTH_SHORT).show();
            }


        }
    }


    /**
     * Shows the loading dialog for five seconds and then opens the area list. It is started after
     * a successful cloud command.
     */
    private class leggistato extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog Dialog = new ProgressDialog(areedettaglio.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            startActivity(new Intent(areedettaglio.this, aree.class));
        }
    }

    /**
     * Cloud pre-check. For every action except reset it asks getReadUnreadyZones for the area's
     * unready zones. An empty list starts taskComandoCloudInserisci and a non-empty list opens
     * ElencoZoneNotready. A null list yields connessione_Errore, which only closes the dialog
     * because the switch has no case for it.
     */
    private class taskComandoCLoud extends AsyncTask<Integer, Void, Integer> {
        private ProgressDialog Dialog = new ProgressDialog(areedettaglio.this);
        ArrayList<String> Zonenotready = new ArrayList<String>();


        /**
         * Result codes returned by doInBackground; onPostExecute handles only the first two.
         */
        final static int connessione_ok = 0;
        final static int connessione_Zoneready = 1;
        final static int connessione_Errore = 2;
        int azione;

        @Override
        protected Integer doInBackground(Integer... params) {


            // params[0] is the action index from the button: 0 total, 1 partial, 2 instant, 3
            // disarm, 4 reset. It is kept in a field so onPostExecute can pass it on.
            azione = params[0];//azione richiesta sull'area


            if (azione != 4) {

                Zonenotready = appState.getReadUnreadyZones(DeviceId, Api_Token, IndiceCentrale, area, 0, azione);

                // For example, a list of two zone names returns connessione_Zoneready, and the
                // names stay in Zonenotready for the dialog.
                if (Zonenotready != null) {
                    int size = Zonenotready.size();

                    if (size == 0) {
                        return connessione_ok;
                    } else if (Zonenotready == null) {
                        return connessione_Errore;
                    }

                    return connessione_Zoneready;
                }

                return connessione_Errore;
            }

            return connessione_ok;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            Dialog.dismiss();

            switch (result) {
                case connessione_ok:

                    // From Honeycomb on, the task runs on the thread pool executor instead of the
                    // default AsyncTask executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new taskComandoCloudInserisci(azione).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new taskComandoCloudInserisci(azione).execute();
                    }
                    break;
                case connessione_Zoneready:

                    ElencoZoneNotready(Zonenotready, azione);
                    break;
            }


        }
    }


    /**
     * Sends the chosen action for the area to the cloud through setActivateArea, using
     * CodiceUtente. A true result starts leggistato; false or an exception shows a
     * connection-error toast. This path does not update stato or the label.
     */
    private class taskComandoCloudInserisci extends AsyncTask<Integer, Void, Boolean> {

        private ProgressDialog Dialog = new ProgressDialog(areedettaglio.this);
        int cmd_Area;

        taskComandoCloudInserisci(int az) {
            cmd_Area = az;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {
                // Any exception from the cloud call counts as failure.
                return appState.setActivateArea(DeviceId, Api_Token, IndiceCentrale, area, cmd_Area, CodiceUtente);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            Dialog.dismiss();
            if (result) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new leggistato().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new leggistato().execute();
                }

            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();


            }

        }
    }


    /**
     * Lists the unready zones and asks whether to send the command anyway. A name is taken from
     * ZoneStruttura at index i when MaskZone_np has an entry at i with maskzone_np equal to 1. The
     * size guard on MaskZone_np keeps a shorter mask list from throwing.
     */
    public void forzoinserimento() {
        try {
            ArrayList<String> listdesc = new ArrayList<String>();
            for (int i = 0; i < ZoneStruttura.size(); i++) {
                if (MaskZone_np.size() > i && MaskZone_np.get(i).maskzone_np == 1)
                    listdesc.add(ZoneStruttura.get(i).Descrizionezone);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getApplicationContext().getString(R.string.zone_pronte));
            // The list is reformatted to one name per line, so [Door, Window] becomes Door and
            // Window on separate lines. A name that itself contains ", " or brackets is split or
            // stripped the same way.
            dialog.setMessage(listdesc.toString().replace("[", "").replace("]", "").replace(", ", "\n") + "\n\n" + getApplicationContext().getString(R.string.esegui));
            dialog.setPositiveButton(getApplicationContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The flag is set before the task starts, so the task skips the readiness
                    // check; the task clears it again when it runs. The retry reuses
                    // myd exactly as the last button press filled it.
                    esegui_fr = true;
                    // The same family test as in the button handlers picks which task resends myd.
                    if (Famiglia.matches("0"))
                        new taskComando().execute(myd);
                    else
                        new taskComandoPrime().execute(myd);
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog al = dialog.create();
            al.show();

        } catch (Exception e) {
            // If building the list throws, a dialog with the same title and the same Yes and No
            // actions, but no zone list, is shown instead.
            e.printStackTrace();
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getApplicationContext().getString(R.string.zone_pronte));
            dialog.setPositiveButton(getApplicationContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    esegui_fr = true;
                    if (Famiglia.matches("0"))
                        new taskComando().execute(myd);
                    else
                        new taskComandoPrime().execute(myd);
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog al = dialog.create();
            al.show();
        }
    }

    /**
     * Command path for panels whose Famiglia is not "0". It calls appState helpers with connection
     * data instead of using mycomm. It checks readiness, sends arm or disarm through SetAreePrime
     * or reset through ResetAreaJava, and flags not-ready zones the way taskComando does.
     */
    private class taskComandoPrime extends AsyncTask<stAreaDettaglio, String, Boolean> {

        ArrayList<ItemAree> users = new ArrayList<ItemAree>();
        private ProgressDialog Dialog = new ProgressDialog(areedettaglio.this);
        int zona_np = 0, comd_ese = 0;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            Dialog.setMessage(values[0]);
        }

        @Override
        protected Boolean doInBackground(stAreaDettaglio... par) {

            int Esito = 1;
            Boolean Restituisco = false;
            stAreaDettaglio myparametri = par[0];


            MaskZone_np.clear();
            ZoneStruttura.clear();

            // Host, port, LAN flag and password are read again from preferences rather than from
            // myparametri. The user code is the command's, which holds a code typed at the prompt.
            String codut = myparametri.CODUTENTE;
            String host = mypref.getString("Host", "");
            String strGlobPort = mypref.getString("Porta", "5004");
            byte lan = (byte) mypref.getInt("Lan", 0);
            int gPort = 5004;
            String pass = mypref.getString("Password", "pass");


            // An empty port ends the task with null, which onPostExecute handles with its null
            // check. A non-numeric port falls back to 6004 here, whereas carico_funzioni falls
            // back to 5004.
            if (strGlobPort.equals("")) return null;
            else try {
                gPort = Integer.parseInt(strGlobPort);
            } catch (Exception e) {
                gPort = 6004;
            }


            // Arm variants 1 to 3 are checked unless the run is forced. Unlike in taskComando,
            // instant arm is passed as 3 without conversion. Disarm, reset and forced runs set
            // Esito to 1 so that the command step below can run.
            if (myparametri.CMD_QUALE < CMD_COMANDO_AREA_DISINSERIEMNTO && !esegui_fr) {

                /*
                 * CONTROLLO SE LE ZONE ASSOCIATE ALL'AREA SONO PRONTE (9 = zone non pronte)
                 */
                Esito = appState.GetZoneNonPronteJava(host, lan, gPort, pass, codut, myparametri.CMD_QUALE, myparametri.AREA, 0);


                if (Esito == 9) {
                    // Zone names are read only when the application's cache is empty. A result of
                    // -1 skips filling the mask.
                    if (appState.ZoneStruttura.size() == 0)
                        Esito = appState.LeggiDescrizioneZonePrimeJava(host, gPort, lan, codut, pass);

                    if (Esito != -1) {
                        // ZoneStruttura now refers to the application's own list, so the clear()
                        // at the start of a later local or Prime run also empties
                        // appState.ZoneStruttura, and the next not-ready case reads the names
                        // again.
                        ZoneStruttura = appState.ZoneStruttura;
                        int[] ZoneIndex = appState.ZoneNonPronteJava();
                        for (int i = 0; i < ZoneIndex.length; i++) {
                            MaskZone_np.add(i, new Comm.Mask_Zone_np(ZoneIndex[i]));
                        }

                    }

                    // Esito is set back to 9 after the description read, so the not-ready outcome
                    // survives that call.
                    Esito = 9;
                }
            } else Esito = 1;

            // && binds tighter than ||, so this reads as (not 9 and not -1 and not reset) or
            // forced. For example, disarm has an Esito of 1 and is sent, reset never goes through
            // SetAreePrime, and a forced run is sent whatever Esito is.
            if ((Esito != 9) && (Esito != -1) && (myparametri.CMD_QUALE != CMD_COMANDO_AREA_RESET) || esegui_fr) {
                esegui_fr = false;
                comd_ese = 1;
                Esito = appState.SetAreePrime(host, gPort, lan, codut, pass, myparametri.CMD_QUALE, myparametri.AREA);
                // A result of zero or more counts as success and stores CMD_QUALE as the new
                // state.
                if (Esito >= 0) {
                    stato = myparametri.CMD_QUALE;
                    Restituisco = true;
                }

            }


            // Reset always goes straight to ResetAreaJava, and stato is left unchanged.
            if (myparametri.CMD_QUALE == CMD_COMANDO_AREA_RESET) {
                Esito = appState.ResetAreaJava(host, lan, gPort, pass, codut, myparametri.AREA);
                if (Esito >= 0) Restituisco = true;
            }

            // A final Esito of 9, whether from the check or from SetAreePrime, marks the not-ready
            // case. comd_ese is cleared so that the force dialog can appear even after a send
            // attempt.
            if (Esito == 9) {
                comd_ese = 0;
                zona_np = 1;
            }

            return Restituisco;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            Dialog.dismiss();
            // result is null when the port preference was empty.
            if (result != null && result) {
                aggiornastato();
                tvscenario.setText(appState.getDescrizioneScenario());
            }
            if (zona_np == 1 && comd_ese == 0) {
                if (Config.Tipo_personalizzazione != appState.CLIENTI_HESA)
                    forzoinserimento();
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.zone_pronte), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Shows the cloud's unready zone names one per line, followed by the not-ready text, in the
     * alertview layout. Yes sends the action cmd straight to taskComandoCloudInserisci without a
     * new readiness query; Cancel only closes the dialog.
     */
    public void ElencoZoneNotready(ArrayList<String> list, int cmd) {
        StringBuilder sb = new StringBuilder();

        LayoutInflater inflater = LayoutInflater.from(this);
        View vista = inflater.inflate(R.layout.alertview, null);
        TextView txt = (TextView) vista.findViewById(R.id.textmsg);

        for (String item : list) {

            sb.append(item + "\n");
        }
        sb.append("\n" + getApplicationContext().getString(R.string.zone_pronte));
        txt.setText(sb);


        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getApplicationContext().getString(R.string.zone_pronte));
        dialog.setView(vista);
        dialog.setPositiveButton(getApplicationContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                esegui_fr = true;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new taskComandoCloudInserisci(cmd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new taskComandoCloudInserisci(cmd).execute();
                }
            }
        });
        dialog.setNegativeButton(getApplicationContext().getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        AlertDialog al = dialog.create();
        al.show();
    }


    /**
     * The setup order matters. Strings and appState come first, then the intent extras, then views
     * and preferences, then listeners and background, because each step reads fields set by the
     * steps before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.areedettaglio);
        carico_stringhe();


        Intent intent = getIntent();
        // When the extras are missing, area is -1 and stato is 4, which shows the disarmed label.
        area = intent.getIntExtra("Area", -1);
        nome = intent.getStringExtra("Nome");
        stato = intent.getByteExtra("Stato", (byte) 4);


        carico_oggetti();
        aggiornastato();

        carico_funzioni();

        sfondo();
    }

    /**
     * Maps stato 1 to 4 to the total, partial, instant and disarmed labels. Any other value clears
     * the label.
     */
    public void aggiornastato() {
        TextView tvStato = (TextView) findViewById(R.id.lbAreaTipoins);

        switch (stato) {
            case 1:
                tvStato.setText(getResources().getString(R.string.InsTotale));
                break;

            case 2:
                tvStato.setText(getResources().getString(R.string.InsParziale));
                break;

            case 3:
                tvStato.setText(getResources().getString(R.string.InsIstantaneo));
                break;

            case 4:
                tvStato.setText(getResources().getString(R.string.InsDisinserito));
                break;

            default:
                tvStato.setText("");
        }

    }

    /**
     * Both orientations rebuild the layout and rerun the full setup, recreating views, listeners,
     * mycomm and the preferences. area, nome and stato keep their current values because the
     * intent is not read again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setContentView(R.layout.areedettaglio);
            carico_stringhe();
            carico_oggetti();

            aggiornastato();

            carico_funzioni();

            sfondo();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            setContentView(R.layout.areedettaglio);
            carico_stringhe();
            carico_oggetti();

            aggiornastato();

            carico_funzioni();

            sfondo();

        }
    }

}
