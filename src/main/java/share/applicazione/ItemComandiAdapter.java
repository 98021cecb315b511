/*
 * Shows a list of controllable outputs as rows and sends on, off or level commands for them,
 * either straight to a control unit over the network or through a cloud service. getView binds
 * each row by the item's tipo and attaches three listeners: the on and off buttons and the seek
 * bar. Each listener reads connection settings from the preferences file chosen in the
 * constructor, takes the local path when "Type" is 0 and the cloud path otherwise, and may first
 * ask for a user code in a dialog. Local commands are packed into a stComandiAdapter and run by
 * taskComando or taskComandoPrime, depending on Famiglia. Cloud commands pass their inputs through
 * adapter fields to taskComandoCLoud, which on success starts leggistatoComandi to read the zone
 * back. The tasks write results into the shared list nuovo and then call notifyDataSetChanged.
 */
package share.applicazione;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The listeners hand data to the AsyncTasks through instance fields such as pos, comand, mycomm,
 * lann, CodiceUtente, NumeroZona, value and Mode, not through task parameters. Those fields
 * therefore hold the values of the most recent click, and a later click overwrites them while an
 * earlier task may still be reading them.
 */
public class ItemComandiAdapter extends ArrayAdapter<ItemComandi> {

    /**
     * nuovo starts as the same list object that is passed to super, so until upgradearee runs,
     * getItem(pos) and nuovo.get(pos) return the same item. The tasks change item fields through
     * nuovo and then call notifyDataSetChanged so the rows are drawn again.
     */
    List<ItemComandi> nuovo;
    /**
     * Set to true by upgradearee and when leggistatoComandi copies cloud data into an item.
     */
    Boolean aggiorno = false;
    private LayoutInflater inflater;
    private Context myContext;
    private int resource;
    Typeface typeface;
    private int dimensioni;
    Comm mycomm;
    /**
     * Copied from the "Lan" preference on every local click. taskComando reads this field, not the
     * task's parameter, to choose which open/close pair of Comm to use: 0 selects
     * open_wiznet/close_wiznet, and any other value selects net_sl_open/net_sl_close.
     */
    byte lann;
    /**
     * Assigned again on every getView call. leggistatoComandi reads this outer field.
     */
    glob appState;
    public String CodiceUtente;
    private Context ctx;
    private String Testo;
    TextView Valori;
    /**
     * For the buttons this is the tag, which holds comando.numerocom. For the seek bar it is the
     * row position. getItem(pos) finds the clicked item only if numerocom equals the item's index
     * in the list.
     */
    private int pos;
    SeekBar dimming;
    /**
     * comand is the clicked item. comand1 is the next item, or the previous item when the clicked
     * one is last. comand2 is the previous item, and it is set only when the item has neighbours
     * on both sides. taskComando reads all three after the click.
     */
    ItemComandi comand, comand1, comand2;
    ImageButton infocomandi;
    ItemDatiCentraleCloud DatiCentrale;
    /**
     * centrale and daticentrale are fixed in the constructor. Famiglia picks the local task: "0"
     * runs taskComando, and any other value runs taskComandoPrime. DeviceId and Api_Token are
     * copied from appState just before a cloud command.
     */
    String DeviceId, Api_Token, centrale, daticentrale, Famiglia;
    /**
     * These are the cloud inputs that taskComandoCLoud and leggistatoComandi read. value is set
     * only for tipo 8 items and by the seek bar, and it is never reset. An on or off click on any
     * other type therefore sends whatever value an earlier click left, or 0 if no click has set
     * it.
     */
    private int IndiceCentrale, NumeroZona, value;
    /**
     * true for the on button and false for the off button and the seek bar. taskComandoCLoud turns
     * it into aOutputOn 0 or 3.
     */
    Boolean Mode;
    /**
     * The strings are loaded once here so that the listeners and tasks do not look them up on
     * every click.
     */
    public String titoloCodice, testoCodice, ok, caricamento, codiceerrato, executed;
    /**
     * Stores the per-unit connection settings, such as Type, Host, Porta, Lan, user, password,
     * CodUtente and Id. It is opened once, so any later change to "centrale" is not picked up
     * until a new adapter is built.
     */
    SharedPreferences mypref;


    public ItemComandiAdapter(Context context, int resource, List<ItemComandi> objects) {
        super(context, resource, objects);
        // dimensioni is the list size for the neighbour checks in the listeners; upgradearee
        // updates it.
        dimensioni = objects.size();
        // Keeps the caller's list object itself rather than a copy, so the caller sees the changes
        // the tasks make to its items.
        nuovo = objects;
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        myContext = context;
        ctx = context;
        // The font is loaded from assets once per adapter and applied to the name and to both
        // buttons of every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");

        titoloCodice = myContext.getString(R.string.coduten);
        testoCodice = myContext.getString(R.string.testocod);
        ok = myContext.getString(R.string.ok);
        caricamento = myContext.getString(R.string.caricamento);
        codiceerrato = myContext.getString(R.string.codiceerrato);
        executed = myContext.getString(R.string.com_exe);

        // The "centrale" value in the "Generale" preferences picks which unit's settings file is
        // used.
        SharedPreferences pref = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE);
        centrale = pref.getString("centrale", "0");
        // Worked example: "0" gives "Dati", "2" gives "Dati2", and "02" also gives "Dati2" because
        // parseInt drops the leading zero. A value that is not a number makes parseInt throw out
        // of the constructor.
        if (centrale.equals("0")) daticentrale = "Dati";
        else daticentrale = "Dati" + Integer.parseInt(centrale);
        mypref = getContext().getSharedPreferences(daticentrale, Context.MODE_PRIVATE);
        // The default "0" means the local path uses taskComando unless the unit's settings say
        // otherwise.
        Famiglia = mypref.getString("Famiglia", "0");
    }


    /**
     * A recycled row keeps its ComandiViewCache in its tag, so the views are looked up only when a
     * row is first inflated. The whole binding runs inside the try: on any exception it prints the
     * trace, rebuilds the list with upgradearee and returns row, which is still null if inflation
     * never took place. The listeners created here run later, outside this try.
     */
    @Override
    public View getView(final int personposition, View v, ViewGroup vg) {

        ItemComandi comando;
        ComandiViewCache view;
        View row = v;
        ImageView imageViewLampadina;
        TextView textViewNomeCom;
        Button buttonOn;
        Button buttonOff;

        try {
            // An out-of-range position throws here and is handled by the catch at the end.
            comando = nuovo.get(personposition);
            if (null != row) view = (ComandiViewCache) row.getTag();
            else {
                row = inflater.inflate(resource, null);
                view = new ComandiViewCache(row);
                row.setTag(view);
            }

            imageViewLampadina = view.getImageViewLampadina();
            // An attivo of 0 shows the off lamp, and any other value shows the on lamp. The item's
            // image field is not read here.
            if (comando.attivo == 0) imageViewLampadina.setImageResource(R.drawable.lampadinaoff);
            else imageViewLampadina.setImageResource(R.drawable.lampadinaon);

            textViewNomeCom = view.getTextViewName();
            textViewNomeCom.setText(comando.comando);
            textViewNomeCom.setTypeface(typeface);

            appState = ((glob) myContext.getApplicationContext());

            buttonOn = view.getButtonOn();
            buttonOn.setTypeface(typeface);
            // Both branches set the same colour. ContextCompat.getColor is used from API 23 on,
            // and the older Resources.getColor below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonOn.setBackgroundColor((ContextCompat.getColor(myContext, R.color.comandi)));
            } else {
                buttonOn.setBackgroundColor(myContext.getResources().getColor(R.color.comandi));
            }
            // The click handler reads this tag back with Integer.valueOf(toString()) to get pos.
            // Because rows are recycled, the tag must be set again on every bind.
            buttonOn.setTag(comando.numerocom);

            buttonOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // A new Comm is built for each click and stored in the field that taskComando
                    // later uses.
                    mycomm = new Comm(ctx);

                    int porta, portaUDP = 0;
                    String host, CodUtente, utente, password;
                    // This EditText is never shown. It is only read at the CodiceUtente assignment
                    // below, while it still has no text.
                    final EditText input = new EditText(getContext());
                    pos = Integer.valueOf(v.getTag().toString());


                    // A "Type" of 0 selects the local connection, and any other value selects the
                    // cloud service.
                    if (mypref.getInt("Type", 0) == 0) {
                        /* IMPOSTO I PARAMETRI DI COMUNICAZIONE PRESI DALLE PREFERENCES */
                        host = mypref.getString("Host", "");
                        mycomm.setHost(host);
                        // If the stored port is not a number, parseInt throws inside onClick, and
                        // nothing here catches it.
                        porta = Integer.parseInt(mypref.getString("Porta", "5004"));
                        mycomm.setPorta(porta);
                        lann = (byte) mypref.getInt("Lan", 0);
                        mycomm.setLan(lann);
                        CodUtente = mypref.getString("CodUtente", "");
                        utente = mypref.getString("Utente", "admin");
                        mycomm.setuser(utente);
                        password = mypref.getString("Password", "pass");
                        mycomm.setpass(password);
                        // This second read replaces the first. With the key missing, CodUtente
                        // becomes "0001", not empty, so the code dialog appears only when an empty
                        // string is stored.
                        CodUtente = mypref.getString("CodUtente", "0001");
                        mycomm.setcodeute(CodUtente);
                        // The port sent with the command is the same "Porta" value that was set on
                        // mycomm.
                        portaUDP = Integer.parseInt(mypref.getString("Porta", "5004"));

                        /* CONTROLLO SE LA POSIZIONE E' VALIDA */
                        try {
                            // A pos with no matching item ends the click with nothing sent.
                            comand = getItem(pos);
                        } catch (Exception ex) {
                            return;
                        }

                        // Worked example for five items: pos 0 sets comand1 to item 1; pos 2 sets
                        // comand1 to item 3 and comand2 to item 1; pos 4 sets comand1 to item 3.
                        // With a single item none of the three ifs fires, and comand1 and comand2
                        // keep the values from an earlier click.
                        if (pos == 0) if (pos < dimensioni - 1) comand1 = getItem(pos + 1);

                        if (pos > 0) if (pos < dimensioni - 1) {
                            comand1 = getItem(pos + 1);
                            comand2 = getItem(pos - 1);
                        }

                        if (pos == dimensioni - 1) if (pos != 0) comand1 = getItem(pos - 1);

                        // The physical id comes from the item this row was bound to, not from
                        // comand, which is found through the tag.
                        int id = comando.fisico;

                        Map mappa = new Map();
                        /* SE CODICE UTENTE NON E' SALVATO O E' VUOTO CHIEDO ALL'UTENTE DI INSERIRLO */
                        if ((CodUtente.matches("")) && (appState.getglobcodut().matches(""))) {
                            final EditText codiceutente = new EditText(myContext);
                            codiceutente.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            codiceutente.setInputType(InputType.TYPE_CLASS_NUMBER);
                            codiceutente.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            // The focus listener toggles the soft keyboard on every focus change,
                            // both gaining and losing focus.
                            codiceutente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v1, boolean hasFocus) {
                                    ((InputMethodManager) v1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            });
                            AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
                            alert.setTitle(titoloCodice);
                            alert.setMessage(testoCodice);
                            alert.setView(codiceutente);
                            // input has no text yet, so this stores an empty code. The OK handler
                            // replaces dettaglio.CODUTENTE with the typed code before the task
                            // runs.
                            CodiceUtente = input.getText().toString().trim();

                            // Declared final because the OK handler captures it. The builder fills
                            // it before the dialog is shown and the handler only updates its code.
                            final stComandiAdapter dettaglio = new stComandiAdapter();

                            dettaglio.CODUTENTE = CodiceUtente;
                            dettaglio.CMD = mappa.CMD_USCITA_ATTDIS;
                            dettaglio.CMD_QUALE = mappa.CMD_COMANDO_USCITA_ATTIVAZIONE;
                            dettaglio.FISICO = id;
                            dettaglio.INDIRIZZO = host;
                            dettaglio.PORTA = portaUDP;
                            dettaglio.USER = utente;
                            dettaglio.PASS = password;
                            // The task uses this index to write the new state back into nuovo.
                            dettaglio.numerouscita = pos;

                            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {


                                    codiceutente.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(codiceutente.getWindowToken(), 0);

                                    // A code shorter than four characters, counted before
                                    // trimming, shows the error toast and sends nothing. For
                                    // example "123" is rejected and "1234" is accepted.
                                    if (codiceutente.length() < 4) {
                                        Toast.makeText(myContext, codiceerrato, Toast.LENGTH_SHORT).show();
                                    } else {

                                        CodiceUtente = codiceutente.getText().toString().trim();
                                        dettaglio.CODUTENTE = CodiceUtente;
                                        // "occupata" is set to 1 before the task starts. The
                                        // task's onPostExecute sets it back to 0.
                                        SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = pref.edit();
                                        edit.putInt("occupata", 1);
                                        edit.apply();
                                        // matches("0") needs the whole string to be "0". A value
                                        // like "00" counts as another family and goes to
                                        // taskComandoPrime.
                                        if (Famiglia.matches("0")) new taskComando().execute(dettaglio);
                                        else new taskComandoPrime().execute(dettaglio);
                                    }
                                }
                            });
                            alert.show();
                        } else {
                            // A code stored for the unit is used first. The global code in
                            // appState is used only when the stored one is empty.
                            if (CodUtente.matches("")) CodiceUtente = appState.getglobcodut();
                            else CodiceUtente = CodUtente;
                            final stComandiAdapter dettaglio = new stComandiAdapter();
                            dettaglio.CODUTENTE = CodiceUtente;
                            dettaglio.CMD = mappa.CMD_USCITA_ATTDIS;
                            dettaglio.CMD_QUALE = mappa.CMD_COMANDO_USCITA_ATTIVAZIONE;
                            dettaglio.FISICO = id;
                            dettaglio.INDIRIZZO = host;
                            dettaglio.PORTA = portaUDP;
                            dettaglio.USER = utente;
                            dettaglio.PASS = password;
                            dettaglio.numerouscita = pos;
                            SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("occupata", 1);
                            edit.apply();
                            if (Famiglia.matches("0")) new taskComando().execute(dettaglio);
                            else new taskComandoPrime().execute(dettaglio);
                        }
                    } else {
                        // The cloud path does not use the local host, port or code. It needs the
                        // unit's "Id", the credentials in appState and the item's logico as the
                        // zone number.
                        IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0"));
                        DeviceId = appState.DeviceID;
                        Api_Token = appState.Api_token;
                        Mode = true;
                        NumeroZona = getItem(pos).logico;
                        // The cloud code is looked up per unit index, which is parsed from the
                        // centrale string.
                        CodiceUtente = appState.getCodiceUtenteCloud(Integer.parseInt(centrale));
                        // A tipo 8 item sends value 1. Other types leave value as an earlier click
                        // set it.
                        if (getItem(pos).tipo == 8) value = 1;
                        // A code that is already known sends the command at once. Otherwise the
                        // dialog asks for one, saves it for the unit and then sends.
                        if ((CodiceUtente != null) && (!CodiceUtente.equals("")))
                            new taskComandoCLoud().execute(Mode);
                        else {
                            EditText inserisci = new EditText(getContext());
                            inserisci.setInputType(InputType.TYPE_CLASS_NUMBER);
                            inserisci.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            inserisci.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            });
                            AlertDialog.Builder alerta = new AlertDialog.Builder(getContext());
                            alerta.setTitle(titoloCodice);
                            alerta.setMessage(testoCodice);
                            alerta.setView(inserisci);
                            alerta.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    inserisci.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(inserisci.getWindowToken(), 0);


                                    if (inserisci.length() < 4) {
                                        Toast.makeText(getContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The untrimmed text is stored under
                                        // appState.getCentrale(), while the command uses the
                                        // trimmed copy.
                                        appState.setCodiceUtenteCloud(inserisci.getText().toString(), appState.getCentrale());
                                        CodiceUtente = inserisci.getText().toString().trim();
                                        new taskComandoCLoud().execute(Mode);
                                    }
                                }
                            });
                            alerta.show();
                        }
                    }
                }
            });

            buttonOff = view.getButtonOff();
            buttonOff.setTypeface(typeface);
            buttonOff.setTag(comando.numerocom);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonOff.setBackgroundColor((ContextCompat.getColor(myContext, R.color.comandi)));
            } else {
                buttonOff.setBackgroundColor(myContext.getResources().getColor(R.color.comandi));
            }
            // This handler follows the same local and cloud steps as the on button, but sends the
            // deactivation code locally and Mode false to the cloud.
            buttonOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    mycomm = new Comm(ctx);
                    int porta, portaUDP = 0;
                    String host, CodUtente, utente, password;
                    stComandiAdapter dettaglio;
                    pos = Integer.valueOf(v.getTag().toString());

                    if (mypref.getInt("Type", 0) == 0) {
                        host = mypref.getString("Host", "");
                        mycomm.setHost(host);
                        porta = Integer.parseInt(mypref.getString("Porta", "5004"));
                        mycomm.setPorta(porta);
                        lann = (byte) mypref.getInt("Lan", 0);
                        mycomm.setLan(lann);
                        final int id = comando.fisico;
                        utente = mypref.getString("Utente", "admin");
                        mycomm.setuser(utente);
                        password = mypref.getString("Password", "pass");
                        mycomm.setpass(password);
                        // The code is read once, with default "0001", so as on the on path, a
                        // missing key never opens the dialog.
                        CodUtente = mypref.getString("CodUtente", "0001");
                        mycomm.setcodeute(CodUtente);
                        portaUDP = Integer.parseInt(mypref.getString("Porta", "5004"));

                        try {
                            comand = getItem(pos);
                        } catch (Exception ex) {
                            return;
                        }

                        // Same neighbour selection as the on button. For example, with three
                        // items, pos 1 sets comand1 to item 2 and comand2 to item 0.
                        if (pos == 0) if (pos < dimensioni - 1) comand1 = getItem(pos + 1);   // solo comando in pos = 0, non cancellare

                        if (pos > 0) if (pos < dimensioni - 1) {     // comando in pos>0  e con pos <dimensioni-1 posso leggere comando in pos+1
                            comand1 = getItem(pos + 1);
                            comand2 = getItem(pos - 1);
                        }

                        if (pos == dimensioni - 1) if (pos != 0) comand1 = getItem(pos - 1);   // solo comando in pos = dimensioni-1, non cancellare


                        Map mappa = new Map();

                        /* SE CODICE UTENTE NON E' SALVATO O E' VUOTO CHIEDO ALL'UTENTE DI INSERIRLO */
                        if ((CodUtente.matches("")) && (appState.getglobcodut().matches(""))) {
                            final EditText input = new EditText(myContext);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            });
                            AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
                            alert.setTitle(titoloCodice);
                            alert.setMessage(testoCodice);
                            alert.setView(input);
                            // This reads the new EditText before the dialog is shown, so it stores
                            // an empty string. The OK handler fills in the real code.
                            CodiceUtente = input.getText().toString().trim();

                            dettaglio = new stComandiAdapter();
                            dettaglio.CODUTENTE = CodiceUtente;
                            dettaglio.CMD = mappa.CMD_USCITA_ATTDIS;
                            // The only local difference from the on button is this command code.
                            dettaglio.CMD_QUALE = mappa.CMD_COMANDO_USCITA_DISATTIVAZIONE;
                            dettaglio.FISICO = id;
                            dettaglio.INDIRIZZO = host;
                            dettaglio.PORTA = portaUDP;
                            dettaglio.USER = utente;
                            dettaglio.PASS = password;
                            dettaglio.numerouscita = pos;

                            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    input.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    // The same rule as the on path: at least four characters, or a
                                    // toast and nothing sent.
                                    if (input.length() < 4) {
                                        Toast.makeText(myContext, codiceerrato, Toast.LENGTH_SHORT).show();
                                    } else {
                                        CodiceUtente = input.getText().toString().trim();
                                        dettaglio.CODUTENTE = CodiceUtente;
                                        SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = pref.edit();
                                        edit.putInt("occupata", 1);
                                        edit.apply();
                                        if (Famiglia.matches("0")) new taskComando().execute(dettaglio);
                                        else new taskComandoPrime().execute(dettaglio);
                                    }
                                }
                            });
                            alert.show();
                        } else {

                            if (CodUtente.matches("")) CodiceUtente = appState.getglobcodut();
                            else CodiceUtente = CodUtente;
                            dettaglio = new stComandiAdapter();
                            dettaglio.CODUTENTE = CodiceUtente;
                            dettaglio.CMD = mappa.CMD_USCITA_ATTDIS;
                            dettaglio.CMD_QUALE = mappa.CMD_COMANDO_USCITA_DISATTIVAZIONE;
                            dettaglio.FISICO = id;
                            dettaglio.INDIRIZZO = host;
                            dettaglio.PORTA = portaUDP;
                            dettaglio.USER = utente;
                            dettaglio.PASS = password;
                            dettaglio.numerouscita = pos;
                            SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("occupata", 1);
                            edit.apply();
                            if (Famiglia.matches("0")) new taskComando().execute(dettaglio);
                            else new taskComandoPrime().execute(dettaglio);
                        }
                    } else {
                        IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0"));
                        DeviceId = appState.DeviceID;
                        Api_Token = appState.Api_token;
                        // false makes taskComandoCLoud send aOutputOn 3, the same setting the seek
                        // bar path uses.
                        Mode = false;
                        NumeroZona = getItem(pos).logico;
                        CodiceUtente = appState.getCodiceUtenteCloud(Integer.parseInt(centrale));
                        if (getItem(pos).tipo == 8) value = 1;

                        if ((CodiceUtente != null) && (!CodiceUtente.equals("")))
                            new taskComandoCLoud().execute(Mode);
                        else {
                            EditText input = new EditText(getContext());
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            });
                            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                            alert.setTitle(titoloCodice);
                            alert.setMessage(testoCodice);
                            alert.setView(input);
                            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    input.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    if (input.length() < 4) {
                                        Toast.makeText(getContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    } else {
                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());
                                        CodiceUtente = input.getText().toString().trim();
                                        new taskComandoCLoud().execute(Mode);
                                    }
                                }
                            });
                            alert.show();
                        }
                    }
                }
            });


            // Valori receives the reading text below, but every branch of the switch ends with it
            // invisible.
            Valori = view.getRextValori();
            textViewNomeCom.setTypeface(typeface);

            infocomandi = view.getInfo();
            infocomandi.setTag(comando.numerocom);

            // The info button is hidden first and shown only for tipo 5, 6 and 7, so a recycled
            // row does not keep it visible for an item of another type.
            infocomandi.setVisibility(View.INVISIBLE);


            dimming = view.getSeekbar();

            // tipo 5 and 7 show only the seek bar and the info button. tipo 6 shows the lamp, both
            // buttons and the info button. Any other type shows the lamp and both buttons. Each
            // branch sets every view's visibility, because a recycled row may come from another
            // type.
            switch (comando.tipo) {
                case 5:
                    // Byte.toString prints the signed value, so a stored power of 60 gives "=60W",
                    // and raw values above 127 show as negative numbers.
                    Testo = myContext.getString(R.string.potenza) + "=" + Byte.toString(comando.potenza) + "W";
                    Valori.setText(Testo);
                    dimming.setVisibility(View.VISIBLE);
                    // The seek bar starts at the item's stored level. onStopTrackingTouch writes
                    // the new level back into dimm.
                    dimming.setProgress(comando.dimm);
                    imageViewLampadina.setVisibility(View.INVISIBLE);
                    buttonOff.setVisibility(View.INVISIBLE);
                    buttonOn.setVisibility(View.INVISIBLE);
                    infocomandi.setVisibility(View.VISIBLE);
                    Valori.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    String potenza = Byte.toString(comando.potenza);
                    String cosphi = Byte.toString(comando.cosphi);
                    // The power and cos phi bytes are formatted as signed decimals. The separator
                    // is built with hexToASCII, which takes an even number of hex digits.
                    Testo = myContext.getString(R.string.potenza) + "=" + potenza + "W\n" + myContext.getString(R.string.cosphi) + hexToASCII("66") + "=" + cosphi;
                    Valori.setText(Testo);
                    dimming.setVisibility(View.INVISIBLE);
                    buttonOff.setVisibility(View.VISIBLE);
                    buttonOn.setVisibility(View.VISIBLE);
                    imageViewLampadina.setVisibility(View.VISIBLE);
                    infocomandi.setVisibility(View.VISIBLE);
                    Valori.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    Valori.setVisibility(View.VISIBLE);
                    String tensione = Byte.toString(comando.dimm);
                    // The level is shown in tenths of a volt. For example, a dimm of 123 gives
                    // intero 12 and decimale 3, shown as "12,3V". A negative byte such as -5 gives
                    // 0 and -5, shown as "0,-5V".
                    int intero = Integer.parseInt(tensione) / 10;
                    int decimale = Integer.parseInt(tensione) % 10;
                    Testo = myContext.getString(R.string.tens) + intero + "," + decimale + "V";
                    Valori.setText(Testo);
                    dimming.setVisibility(View.VISIBLE);
                    dimming.setProgress(comando.dimm);
                    imageViewLampadina.setVisibility(View.INVISIBLE);
                    buttonOff.setVisibility(View.INVISIBLE);
                    buttonOn.setVisibility(View.INVISIBLE);
                    infocomandi.setVisibility(View.VISIBLE);
                    Valori.setVisibility(View.INVISIBLE);
                    break;
                default:
                    Valori.setVisibility(View.INVISIBLE);
                    dimming.setVisibility(View.INVISIBLE);
                    buttonOff.setVisibility(View.VISIBLE);
                    buttonOn.setVisibility(View.VISIBLE);
                    imageViewLampadina.setVisibility(View.VISIBLE);
                    infocomandi.setVisibility(View.INVISIBLE);
                    break;
            }

            // The text is built again from comando when the button is clicked, so it shows the
            // item's current fields. For other types Testo keeps whatever was last put in it; the
            // button is hidden for those types.
            infocomandi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    switch (comando.tipo) {
                        case 5:
                            Testo = myContext.getString(R.string.potenza) + "=" + Byte.toString(comando.potenza) + "W";
                            break;
                        case 6:
                            String potenza = Byte.toString(comando.potenza);
                            String cosphi = Byte.toString(comando.cosphi);
                            // The symbol here comes from a fixed code point, while getView builds
                            // its text with hexToASCII.
                            Testo = myContext.getString(R.string.potenza) + "=" + potenza + "W\n" + myContext.getString(R.string.cosphi) + String.valueOf(Character.toChars(0x03A6)) + "=" + cosphi;
                            break;
                        case 7:
                            String tensione = Byte.toString(comando.dimm);
                            int intero = Integer.parseInt(tensione) / 10;
                            int decimale = Integer.parseInt(tensione) % 10;
                            Testo = myContext.getString(R.string.tens) + intero + "," + decimale + "V";
                            break;
                        default:
                            break;
                    }

                    AlertDialog.Builder mess = new AlertDialog.Builder(getContext());
                    mess.setMessage(Testo);
                    mess.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    mess.show();
                }
            });

            // Only the end of a drag sends a command. The progress and start callbacks do nothing,
            // so moving the bar sends nothing until the user lets go.
            dimming.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {

                    int porta, portaUDP = 0;
                    String host, CodUtente, utente, password;
                    stComandiAdapter dettaglio;
                    mycomm = new Comm(ctx);
                    // The seek bar uses the bound row position rather than a tag, unlike the
                    // buttons.
                    pos = personposition;

                    if (mypref.getInt("Type", 0) == 0) {

                        host = mypref.getString("Host", "");
                        mycomm.setHost(host);
                        porta = Integer.parseInt(mypref.getString("Porta", "5004"));
                        mycomm.setPorta(porta);
                        lann = (byte) mypref.getInt("Lan", 0);
                        mycomm.setLan(lann);
                        final int id = comando.fisico;
                        utente = mypref.getString("Utente", "admin");
                        mycomm.setuser(utente);
                        password = mypref.getString("Password", "pass");
                        mycomm.setpass(password);
                        CodUtente = mypref.getString("CodUtente", "0001");
                        mycomm.setcodeute(CodUtente);
                        portaUDP = Integer.parseInt(mypref.getString("Porta", "5004"));

                        // Same neighbour selection as the buttons. Here pos is the list position,
                        // so comand1 and comand2 are the items on either side of the row.
                        if (pos == 0) if (pos < dimensioni - 1) comand1 = getItem(pos + 1);   // solo comando in pos = 0, non cancellare

                        if (pos > 0) if (pos < dimensioni - 1) {     // comando in pos>0  e con pos <dimensioni-1 posso leggere comando in pos+1
                            comand1 = getItem(pos + 1);
                            comand2 = getItem(pos - 1);
                        }

                        if (pos == dimensioni - 1) if (pos != 0) comand1 = getItem(pos - 1);   // solo comando in pos = dimensioni-1, non cancellare


                        comand = getItem(pos);
                        byte dimensione = (byte) seekBar.getProgress();
                        // The new level is written into the list before any command is sent, so
                        // the next redraw shows it whether or not the command succeeds. A progress
                        // above 127 wraps in the byte cast; for example 200 becomes -56.
                        nuovo.get(pos).dimm = dimensione;

                        Map mappa = new Map();

                        /* SE CODICE UTENTE NON E' SALVATO O E' VUOTO CHIEDO ALL'UTENTE DI INSERIRLO */
                        if ((CodUtente.matches("")) && (appState.getglobcodut().matches(""))) {

                            final EditText input = new EditText(myContext);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            });
                            AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
                            alert.setTitle(titoloCodice);
                            alert.setMessage(testoCodice);
                            alert.setView(input);
                            CodiceUtente = input.getText().toString().trim();

                            dettaglio = new stComandiAdapter();
                            dettaglio.CODUTENTE = CodiceUtente;
                            dettaglio.CMD = mappa.CMD_USCITA_ATTDIS;
                            // For the seek bar the command code carries the level itself, so
                            // taskComando treats a level of 0 as off and any other level as on.
                            dettaglio.CMD_QUALE = (byte) seekBar.getProgress();
                            dettaglio.FISICO = id;
                            dettaglio.INDIRIZZO = host;
                            dettaglio.PORTA = portaUDP;
                            dettaglio.USER = utente;
                            dettaglio.PASS = password;
                            dettaglio.numerouscita = pos;


                            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    input.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);


                                    // The same four-character rule as the button dialogs.
                                    if (input.length() < 4) {
                                        Toast.makeText(myContext, codiceerrato, Toast.LENGTH_SHORT).show();
                                    } else {


                                        CodiceUtente = input.getText().toString().trim();
                                        dettaglio.CODUTENTE = CodiceUtente;
                                        SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = pref.edit();
                                        edit.putInt("occupata", 1);
                                        edit.apply();
                                        if (Famiglia.matches("0")) new taskComando().execute(dettaglio);
                                        else new taskComandoPrime().execute(dettaglio);
                                    }
                                }
                            });
                            alert.show();

                        } else {

                            if (CodUtente.matches("")) CodiceUtente = appState.getglobcodut();
                            else CodiceUtente = CodUtente;
                            dettaglio = new stComandiAdapter();
                            dettaglio.CODUTENTE = CodiceUtente;
                            dettaglio.CMD = mappa.CMD_USCITA_ATTDIS;
                            dettaglio.CMD_QUALE = (byte) seekBar.getProgress();
                            dettaglio.FISICO = id;
                            dettaglio.INDIRIZZO = host;
                            dettaglio.PORTA = portaUDP;
                            dettaglio.USER = utente;
                            dettaglio.PASS = password;
                            dettaglio.numerouscita = pos;
                            SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("occupata", 1);
                            edit.apply();
                            if (Famiglia.matches("0")) new taskComando().execute(dettaglio);
                            else new taskComandoPrime().execute(dettaglio);
                        }
                    } else {
                        IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0"));
                        DeviceId = appState.DeviceID;
                        Api_Token = appState.Api_token;
                        // The cloud level command reuses Mode false, which becomes aOutputOn 3,
                        // and sends the progress as value.
                        Mode = false;
                        value = seekBar.getProgress();
                        NumeroZona = getItem(pos).logico;
                        CodiceUtente = appState.getCodiceUtenteCloud(Integer.parseInt(centrale));

                        if ((CodiceUtente != null) && (!CodiceUtente.equals("")))
                            new taskComandoCLoud().execute(Mode);
                        else {
                            // Unlike the button dialogs, this dialog has no focus listener and
                            // does not hide the keyboard on OK.
                            EditText input = new EditText(getContext());
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                            alert.setTitle(titoloCodice);
                            alert.setMessage(testoCodice);
                            alert.setView(input);
                            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    if (input.length() < 4) {
                                        Toast.makeText(getContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The code is saved for the current unit, so the next
                                        // cloud command for it does not ask again.
                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());
                                        CodiceUtente = input.getText().toString().trim();
                                        new taskComandoCLoud().execute(Mode);
                                    }
                                }
                            });
                            alert.show();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // After a binding error the adapter rebuilds itself from nuovo, which triggers another
            // redraw.
            upgradearee(nuovo);
        }
        return row;
    }

    /**
     * A holder of one local command: the code, the command and its variant or level, the physical
     * id, the host, the port, the credentials and the list index. It is filled on the UI thread at
     * click time and then read by the background task.
     */
    private class stComandiAdapter {
        String CODUTENTE;
        byte CMD_QUALE;
        byte CMD;
        int FISICO;
        String INDIRIZZO;
        int PORTA;
        String USER;
        String PASS;
        int numerouscita;
    }


    /**
     * Runs a local command. It opens the connection with up to three tries, sends the command, may
     * read back neighbour states on newer firmware, closes the connection and updates the clicked
     * item in nuovo. It returns true when the list should be redrawn, and false when opening
     * fails, the command reports an error or an exception is thrown.
     */
    private class taskComando extends AsyncTask<stComandiAdapter, String, Boolean> {
        stComandiAdapter mydettaglio;
        /**
         * Built when the task is created, which happens on the UI thread inside the click handler.
         */
        private ProgressDialog Dialog = new ProgressDialog(myContext);
        int results = 0;
        ArrayList<Comm.LetturaComando> letturaComando = new ArrayList<>();

        protected void onPreExecute() {
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        /**
         * Shows text sent by publishProgress from the background, such as the executed message or
         * an error text.
         */
        protected void onProgressUpdate(String... values) {
            Dialog.setMessage(values[0]);

        }


        @Override
        protected Boolean doInBackground(stComandiAdapter... globale) {

            mydettaglio = globale[0];
            byte esito = 0;
            glob applicationContext = (glob) myContext.getApplicationContext();
            try {
                int tentativi = 0;

                // fino a 3 tentativi di apertura della connessione
                do {
                    // The transport is chosen by the lann field, not by the holder. A result of 0
                    // means the connection opened.
                    if (lann == 0) results = mycomm.open_wiznet(mydettaglio.INDIRIZZO, mydettaglio.PASS.getBytes(), mydettaglio.PORTA);
                    else results = mycomm.net_sl_open(mydettaglio.INDIRIZZO, mydettaglio.PORTA, mydettaglio.USER, mydettaglio.PASS, mydettaglio.CODUTENTE);
                    tentativi++;
                } while (((results != 0)) && tentativi < 3);


                if (results == 0) {

                    // FISICO is narrowed to a byte, so an id of 200 is sent as -56.
                    esito = mycomm.EseguiComando(mydettaglio.CODUTENTE, mydettaglio.CMD, mydettaglio.CMD_QUALE, (byte) mydettaglio.FISICO, (byte) 0);

                    // From firmware revision 6, the state of the clicked item is read. When that
                    // item is tipo 6, its neighbours' lamp states are refreshed from
                    // letturaComando.get(0) after each read, and they are found in nuovo by their
                    // numerocom.
                    if (applicationContext.getRevisioneFirmaware() >= 6) {
                        mycomm.LeggiStatoComando(0, comand.logico, letturaComando);
                        if (pos==0) if (comand.tipo==6) if (pos < dimensioni - 1) {
                            mycomm.LeggiStatoComando(0, comand1.logico, letturaComando);
                            if (letturaComando.get(0).stato ==1) {
                                nuovo.get(comand1.numerocom).attivo = 1;
                                nuovo.get(comand1.numerocom).image = R.drawable.lampadinaon;
                            } else {
                                nuovo.get(comand1.numerocom).attivo = 0;
                                nuovo.get(comand1.numerocom).image = R.drawable.lampadinaoff;
                            }
                        }
                        if (pos > 0) if (pos < dimensioni - 1) if (comand.tipo==6){     // comando in pos>0  e con pos <dimensioni-1 posso leggere comando in pos+1
                            mycomm.LeggiStatoComando(0, comand1.logico, letturaComando);
                            if (letturaComando.get(0).stato ==1) {
                                nuovo.get(comand1.numerocom).attivo = 1;
                                nuovo.get(comand1.numerocom).image = R.drawable.lampadinaon;
                            } else {
                                nuovo.get(comand1.numerocom).attivo = 0;
                                nuovo.get(comand1.numerocom).image = R.drawable.lampadinaoff;
                            }
                            mycomm.LeggiStatoComando(0, comand2.logico, letturaComando);
                            if (letturaComando.get(0).stato ==1) {
                                nuovo.get(comand2.numerocom).attivo = 1;
                                nuovo.get(comand2.numerocom).image = R.drawable.lampadinaon;
                            } else {
                                nuovo.get(comand2.numerocom).attivo = 0;
                                nuovo.get(comand2.numerocom).image = R.drawable.lampadinaoff;
                            }
                        }
                        if (pos == dimensioni - 1) if ((comand.tipo==6)) if (pos != 0) {
                            mycomm.LeggiStatoComando(0, comand1.logico, letturaComando);
                            if (letturaComando.get(0).stato ==1) {
                                nuovo.get(comand1.numerocom).attivo = 1;
                                nuovo.get(comand1.numerocom).image = R.drawable.lampadinaon;
                            } else {
                                nuovo.get(comand1.numerocom).attivo = 0;
                                nuovo.get(comand1.numerocom).image = R.drawable.lampadinaoff;
                            }
                        }
                    }

                    // For tipo 5 and 7 the outcome is not checked for errors. An esito of 2 shows
                    // the executed message for one second, and the task returns true for any
                    // esito.
                    byte tipo = comand.tipo;
                    if ((tipo == 5) || (tipo == 7)) {
                        if (esito == 2) {
                            publishProgress(executed);
                            Thread.sleep(1000);
                        }
                        if (lann == 0) mycomm.close_wiznet();
                        else mycomm.net_sl_close();
                        return true;
                    } else {
                        // The connection is closed before the outcome is read, so an error branch
                        // does not leave it open.
                        if (lann == 0) mycomm.close_wiznet();
                        else mycomm.net_sl_close();

                        String temp = "";
                        if (esito == 0) {
                            publishProgress(executed);
                            // A CMD_QUALE of 0 marks the output off, and any other code or level
                            // marks it on.
                            if (mydettaglio.CMD_QUALE == 0) {
                                nuovo.get(mydettaglio.numerouscita).attivo = 0;
                                nuovo.get(mydettaglio.numerouscita).image = R.drawable.lampadinaoff;
                            } else {
                                nuovo.get(mydettaglio.numerouscita).attivo = 1;
                                nuovo.get(mydettaglio.numerouscita).image = R.drawable.lampadinaon;
                            }
                            return true;

                        } else {
                            // A non-zero esito is turned into text. An empty text counts as
                            // success and updates the item. Otherwise the text is shown in the
                            // dialog and the task returns false, which also shows the socker
                            // toast.
                            temp = mycomm.CodificaErroreComando(myContext, mydettaglio.CMD, esito);
                            publishProgress(temp);
                            if (temp.matches("")) {
                                comand = getItem(mydettaglio.numerouscita);
                                if (mydettaglio.CMD_QUALE == 0) {
                                    nuovo.get(mydettaglio.numerouscita).attivo = 0;
                                    nuovo.get(mydettaglio.numerouscita).image = R.drawable.lampadinaoff;
                                } else {
                                    nuovo.get(mydettaglio.numerouscita).attivo = 1;
                                    nuovo.get(mydettaglio.numerouscita).image = R.drawable.lampadinaon;
                                }
                                return true;
                            } else return false;
                        }
                    }

                } else return false;


            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // The connection is closed only if it was opened, that is when results is 0.
                if (results == 0) {
                    if (lann == 0) mycomm.close_wiznet();
                    else mycomm.net_sl_close();
                }
                return false;
            }
        }

        /**
         * This runs on the UI thread. It resets "occupata" whatever the result, redraws on
         * success, and shows the socker toast on failure.
         */
        protected void onPostExecute(Boolean Resultato) {

            Dialog.dismiss();
            SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("occupata", 0);
            edit.apply();
            if (Resultato) notifyDataSetChanged();
            else Toast.makeText(getContext(), getContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Runs a local command for a unit whose Famiglia is not "0". It makes one call to
     * SetComandiPrimeJava in the application object, with no retries.
     */
    private class taskComandoPrime extends AsyncTask<stComandiAdapter, String, Boolean> {
        stComandiAdapter mydettaglio;
        int result;
        private ProgressDialog Dialog = new ProgressDialog(myContext);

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
        protected Boolean doInBackground(stComandiAdapter... globale) {

            mydettaglio = globale[0];
            Boolean ris = false;
            glob applicationContext = (glob) myContext.getApplicationContext();


            result = applicationContext.SetComandiPrimeJava(mydettaglio.INDIRIZZO, lann, mydettaglio.PORTA, mydettaglio.PASS, mydettaglio.CODUTENTE, mydettaglio.CMD_QUALE, mydettaglio.FISICO);
            // 0 updates attivo from the command code; the image field is not set, but getView
            // chooses the lamp from attivo alone. 1 returns true without changing the item. 2, and
            // any other value, return false.
            if (result == 0) {
                if (mydettaglio.CMD_QUALE == 0) nuovo.get(mydettaglio.numerouscita).attivo = 0;
                else nuovo.get(mydettaglio.numerouscita).attivo = 1;
                ris = true;

            } else if (result == 1) ris = true;
            else if (result == 2) ris = false;
            return ris;
        }


        @Override
        protected void onPostExecute(Boolean Resultato) {

            // The same cleanup as taskComando: dismiss the dialog, reset "occupata", then redraw
            // or show the toast.
            Dialog.dismiss();
            SharedPreferences pref = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("occupata", 0);
            edit.apply();
            if (Resultato) notifyDataSetChanged();
            else Toast.makeText(getContext(), getContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Sends a cloud command with the adapter's shared fields. On success it starts
     * leggistatoComandi to read the zone back. This path does not touch the "occupata" flag.
     */
    private class taskComandoCLoud extends AsyncTask<Boolean, Void, Boolean> {

        private ProgressDialog Dialog = new ProgressDialog(myContext);
        /**
         * This field shadows the adapter's appState inside this task.
         */
        glob appState = (glob) myContext.getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }


        @Override
        protected Boolean doInBackground(Boolean... Scelta) {
            int aOutputOn = 0;
            // true, from the on button, gives aOutputOn 0. false, from the off button or the seek
            // bar, gives 3.
            if (Scelta[0]) aOutputOn = 0;
            else aOutputOn = 3;
            try {


                // Any exception from the cloud call counts as failure.
                return appState.setActivateZone(DeviceId, Api_Token, IndiceCentrale, NumeroZona, aOutputOn, value, CodiceUtente);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            if (result) {

                // From API 11 on, the read-back runs on the thread-pool executor instead of the
                // serial default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new leggistatoComandi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else new leggistatoComandi().execute();

            } else
                Toast.makeText(getContext(), getContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Reads back the zone just sent by taskComandoCLoud, using the same shared DeviceId,
     * Api_Token, IndiceCentrale and NumeroZona fields, and copies the returned data into the
     * matching items.
     */
    private class leggistatoComandi extends AsyncTask<Void, Void, Boolean> {

        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... Scelta) {

            try {
                // Waits 300 ms before reading the zone, then treats any non-null response string
                // as success.
                Thread.sleep(300);
                result = appState.ReadZone(DeviceId, Api_Token, IndiceCentrale, NumeroZona, 1);

                if (result != null) return true;

                else return false;


            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {

                    JSONObject objects = null;
                    JSONObject data;
                    // this.result is the response string field. The Boolean parameter of the same
                    // name shadows it in this method.
                    objects = new JSONObject(this.result);
                    data = (JSONObject) objects.getJSONObject("Data");

                    for (int i = 0; i < nuovo.size(); i++) {
                        // Each item whose logico equals the returned Id is updated. The two
                        // branches differ only in the lamp image, which is off when OutputOn is 0
                        // and on otherwise. The numeric fields are narrowed to bytes, so values
                        // above 127 wrap.
                        if (nuovo.get(i).logico == Integer.parseInt(data.get("Id").toString())) {
                            if (Integer.parseInt(data.get("OutputOn").toString()) == 0) {

                                nuovo.get(i).comando = data.get("Name").toString();
                                nuovo.get(i).image = R.drawable.lampadinaoff;
                                nuovo.get(i).fisico = Integer.parseInt(data.get("TerminalId").toString());
                                nuovo.get(i).attivo = (byte) Integer.parseInt(data.get("OutputOn").toString());
                                nuovo.get(i).tensione = (byte) Integer.parseInt(data.get("Voltage").toString());
                                nuovo.get(i).potenza = (byte) Integer.parseInt(data.get("Power").toString());
                                nuovo.get(i).cosphi = (byte) Integer.parseInt(data.get("CosPhi").toString());
                                nuovo.get(i).dimm = (byte) Integer.parseInt(data.get("OutputValue").toString());
                                nuovo.get(i).tipo = (byte) Integer.parseInt(data.get("Type").toString());
                                nuovo.get(i).logico = Integer.parseInt(data.get("Id").toString());
                            } else {
                                nuovo.get(i).comando = data.get("Name").toString();
                                nuovo.get(i).image = R.drawable.lampadinaon;
                                nuovo.get(i).fisico = Integer.parseInt(data.get("TerminalId").toString());
                                nuovo.get(i).attivo = (byte) Integer.parseInt(data.get("OutputOn").toString());
                                nuovo.get(i).tensione = (byte) Integer.parseInt(data.get("Voltage").toString());
                                nuovo.get(i).potenza = (byte) Integer.parseInt(data.get("Power").toString());
                                nuovo.get(i).cosphi = (byte) Integer.parseInt(data.get("CosPhi").toString());
                                nuovo.get(i).dimm = (byte) Integer.parseInt(data.get("OutputValue").toString());
                                nuovo.get(i).tipo = (byte) Integer.parseInt(data.get("Type").toString());
                                nuovo.get(i).logico = Integer.parseInt(data.get("Id").toString());
                            }
                            aggiorno = true;
                        }
                    }
                } catch (Exception e) {
                    // A missing key or a malformed response stops the copy. The list is still
                    // redrawn with whatever was updated before the error.
                    e.printStackTrace();
                }

                notifyDataSetChanged();

            }
        }


    }

    /**
     * Each pair of hex digits becomes one char; for example "41" gives 'A'. An odd-length input
     * makes substring throw on the last pair, and a non-hex pair makes parseInt throw.
     */
    private static String hexToASCII(String hexValue) {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexValue.length(); i += 2) {
            String str = hexValue.substring(i, i + 2);
            int pClasse = Integer.parseInt(str, 16);
            output.append((char) pClasse);
        }
        return output.toString();
    }

    /**
     * Replaces the list, in nuovo and in the ArrayAdapter's own list that getCount and getItem
     * read, and redraws.
     */
    public void upgradearee(List<ItemComandi> newlist) {
        // The copy means later changes to the caller's list structure no longer affect the
        // adapter. The item objects are shared, so changes to their fields still show through both
        // lists.
        nuovo = new ArrayList<>(newlist);
        dimensioni = nuovo.size();
        aggiorno = true;
        // Turning off automatic notify stops clear and addAll from each redrawing. The single
        // notifyDataSetChanged at the end redraws once and turns automatic notify back on.
        setNotifyOnChange(false);
        clear();
        addAll(nuovo);
        notifyDataSetChanged();
    }
}
