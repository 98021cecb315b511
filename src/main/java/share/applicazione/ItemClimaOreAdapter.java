/*
 * Shows a list of hourly temperature rows, each with an hour label, a seek bar and a text in
 * degrees, and sends a changed value to a control unit over the network. getView fills each
 * recycled row and attaches three handlers: releasing the seek bar sends the chosen value, and the
 * two buttons send the stored value one step up or down, kept within 0..250. Each handler reads
 * connection settings from shared preferences, asks for a user code in a dialog when the stored
 * one is empty, then starts taskComando. The background task opens the connection, checks the
 * firmware revision, writes the value and closes the connection; on success it stores the value in
 * the row and refreshes the list. The handlers and the running task share libero, pos, lann and
 * mycomm, and libero keeps a second send from starting before the first ends.
 */
package share.applicazione;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.ArrayList;

/**
 * Each item's Temp is treated as a signed byte. Its unsigned form 0..250 is the seek bar position,
 * and that form plus 100 is the temperature shown, in tenths of a degree.
 */
public class ItemClimaOreAdapter extends ArrayAdapter<itemClimaOre> {

    /**
     * Inflates a new row from resource when getView gets no recycled view.
     */
    private LayoutInflater inflater;
    /**
     * Loaded once in the constructor and applied to the hour label and both buttons of every row.
     */
    Typeface typeface;
    private int resource;
    /**
     * Replaced by each new send; taskComando uses whichever instance the last handler created and
     * configured.
     */
    Comm mycomm;
    /**
     * Row last acted on. The handlers write it, and taskComando reads it to store the sent value
     * into that item.
     */
    int pos;
    TextView testotemp;
    public String CodiceUtente;
    /**
     * Read from preferences on each send. With 0, taskComando uses open_wiznet and close_wiznet;
     * with any other value it uses net_sl_open and net_sl_close.
     */
    byte lann;
    /**
     * Name of the preferences file holding the connection settings: "Dati", or "Dati" followed by
     * the selected unit number.
     */
    private String daticentrale;
    /**
     * myContext and ctx both hold the constructor's context. myContext builds the dialogs, toasts
     * and progress dialog, and ctx builds each Comm.
     */
    public Context myContext;
    public Context ctx;
    public String titoloCodice;
    public String testoCodice;
    public String ok;
    public String caricamento;
    public String codiceerrato;
    public String executed;
    /**
     * Shared record, filled only on the path that asks for a code. The OK handler sends this same
     * instance, so a dialog opened later overwrites it.
     */
    stComandiCLima commandData= new stComandiCLima();
    String comexe="";
    /**
     * 0 means idle. The seek bar and both buttons set it to 1 before they start.
     * taskComando.onPostExecute, a cancelled dialog and a too-short code set it back to 0.
     */
    int libero=0;
    /**
     * Picks the third argument of Scrivi_stato in taskComando: 2 gives Ore+3, and any other value
     * gives Ore*7+giorno+27.
     */
    int tipo_vedo;
    /**
     * Day offset, used only in the formula chosen when tipo_vedo is not 2.
     */
    int giorno=0;

    /**
     * Loads the font from assets and reads every dialog and message string once, so the handlers
     * built in getView only read fields. tipo_vedo and giorno stay fixed for the adapter's
     * lifetime and shape the argument of every write.
     */
    public ItemClimaOreAdapter(Context context, int resource, ArrayList<itemClimaOre> items,int tipo_vedo,int giorno) {
        super(context, resource, items);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");
        comexe= getContext().getString(R.string.com_exe);
// Inizializzazione stringhe
        titoloCodice = context.getString(R.string.coduten);
        testoCodice = context.getString(R.string.testocod);
        ok = context.getString(R.string.ok);
        caricamento = context.getString(R.string.caricamento);
        codiceerrato = context.getString(R.string.codiceerrato);
        executed=context.getString(R.string.com_exe);
        myContext=context;
        ctx=context;
        this.tipo_vedo = tipo_vedo;
        this.giorno = giorno;
    }



    /**
     * Reuses convertView together with the ClimaOreCache stored in its tag, or inflates a new row
     * and stores one. It then refills every widget and sets all three listeners again, because a
     * recycled row may have shown another hour. viewCache is final so the seek bar listener can
     * reach this row's text view.
     */
    @Override
    public View getView(final int personPosition, View convertView, ViewGroup parent) {

        ClimaOreCache cache;
        itemClimaOre ListItem = getItem(personPosition);
        final ClimaOreCache viewCache;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            cache = new ClimaOreCache(convertView);
            convertView.setTag(cache);
            viewCache = cache;
        } else {
            cache = (ClimaOreCache) convertView.getTag();
            viewCache = cache;
        }

        TextView nome_data = cache.getTextViewName();
        // The label spans one hour; for example, ore 7 gives "H7-8".
        String stringa = "H"+ListItem.ore+"-"+(ListItem.ore+1);
        nome_data.setText(stringa);
        nome_data.setTypeface(typeface);

        testotemp = cache.getTexttemp();
        SeekBar gradi = cache.getSeekbar();
        // The bar's range 0..250 matches the unsigned form of Temp, and 250 is also the top value
        // the plus button allows.
        gradi.setMax(250);

        int investo=0;
        // Temp 0..127 is used as is, and a negative Temp is a byte above 127, so adding 256 gives
        // its unsigned value. For example, Temp -56 gives progress 200 and investo 300, shown as
        // "30,0°C"; Temp 100 gives "20,0°C".
        if(ListItem.Temp>=0 && ListItem.Temp<=127)
        {
            investo=ListItem.Temp+100;
            gradi.setProgress(ListItem.Temp);
        }
        else
        {   investo=ListItem.Temp+256+100;
            gradi.setProgress(ListItem.Temp+256);
        }
        // Splits the value in tenths into the whole part and a single decimal digit, joined with a
        // comma.
        int interi =investo/10;
        int decimali= investo%10;
        testotemp.setText(Integer.toString(interi)+","+Integer.toString(decimali)+"°C");
        gradi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the position read by the last callback; onStopTrackingTouch reads it again
            // before using it.
            int j;
            // Mapping to signed form and back adds 100 to the position overall: 200 becomes -56,
            // then 300, shown as "30,0°C". Calls to setProgress during binding have fromUser
            // false, so they leave the text alone here.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Aggiornamento della temperatura visualizzata durante il trascinamento del dito
                if(fromUser) {
                    j = seekBar.getProgress();
                    if (j < 0 || j > 127) {
                        j -= 256;
                    }
                    if (j >= 0 && j <= 127) {
                        j += 100;
                    } else {
                        j += 256;
                        j += 100;
                    }
                    int interi = j / 10;
                    int decimali = j % 10;
                    viewCache.getTexttemp().setText(Integer.toString(interi) + "," + Integer.toString(decimali) + "°C");
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // Sends the position where the bar was released. If a send is already running, the
            // release is ignored: the bar stays where it was left, and the item keeps its old
            // value until the list is redrawn.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Controllo se non ho un comando in corso con la centrale
                j = seekBar.getProgress();
                // libero lets only one command run at a time across all rows. It goes back to 0
                // in onPostExecute when a send ends, and when this code dialog closes without a
                // valid code.
                if (libero == 0) {
                    libero++;
                    mycomm= new Comm(ctx);
                    // Turns the position back into the signed byte form stored in items; for
                    // example, 200 becomes -56.
                    if(j<0 || j>127)
                    {
                        j-=256;
                    }
                    // Saved for taskComando, which writes the sent value into this item if the
                    // write succeeds.
                    pos=personPosition;
                    itemClimaOre ListItem = getItem(pos);
                    // The default "0" selects the "Dati" file. Any other stored value must parse
                    // as an integer, or parseInt throws.
                    SharedPreferences prefHost = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE);
                    String iniziale = prefHost.getString("centrale", "0");
                    if (("0").equals(iniziale)) {
                        daticentrale = "Dati";
                    } else {
                        int numerino = Integer.parseInt(iniziale);
                        daticentrale = "Dati" + numerino;
                    }


                    SharedPreferences prefData = getContext().getSharedPreferences(daticentrale, 0);
                    String host = prefData.getString("Host", "");
                    // The port is stored as text, with 5004 used when it is absent; a non-numeric
                    // value makes parseInt throw.
                    int port= Integer.parseInt(prefData.getString("Porta","5004"));
                    mycomm.setPorta(port);
                    lann=(byte)prefData.getInt("Lan",0);
                    mycomm.setLan(lann);
                    String user= prefData.getString("Utente","admin");
                    mycomm.setuser(user);
                    String pass = prefData.getString("Password", "pass");

                    mycomm.setpass(pass);
                    String code = prefData.getString("CodUtente", "0001");
                    mycomm.setcodeute(code);

                    // Reads the same port again, so the value does not change.
                    port = Integer.parseInt(prefData.getString("Porta", "5004"));
                    // matches("") is true only when the stored code is an empty string. When no
                    // code is stored at all, the default is used and no dialog appears.
                    if (code.matches("")) {
                        final EditText input = new EditText(myContext);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Toggles the soft keyboard each time the field gains or loses focus.
                        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                           @Override
                                                           public void onFocusChange(View v, boolean b) {
                                                               InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                               inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                                           }
                                                       });

                        // Create dialog for entering User code
                        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);
                        builder.setView(input);
                        // Cancelling the dialog clears the busy flag so a later change can be
                        // sent.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                libero = 0;
                            }
                        });
                        // Filled in before the dialog is shown, while the field is still empty;
                        // the OK handler replaces CODUTENTE with the code the user enters.
                        CodiceUtente = input.getText().toString().trim();
                        commandData.CODUTENTE=CodiceUtente;
                        commandData.Ore = ListItem.ore;
                        commandData.Temp=j;
                        commandData.INDIRIZZO=host;
                        commandData.PORTA=port;
                        commandData.USER=user;
                        commandData.PASS=pass;
                        commandData.numerouscita = ListItem.tastiera;
                        // Hides the keyboard, then rejects a code shorter than four characters by
                        // clearing the flag and showing the wrong-code message. Otherwise it sends
                        // the shared commandData.
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                input.clearFocus();
                                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                if (input.length() < 4){
                                    libero = 0;
                                    Toast.makeText(myContext, codiceerrato, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    commandData.CODUTENTE=CodiceUtente;
                                    taskComando cambio = new taskComando();
                                    cambio.execute(commandData);
                                }
                            }
                        });
                        builder.show();
                    } else {
                        // With a stored code, a fresh record is built and sent at once, leaving
                        // the shared commandData untouched.
                        CodiceUtente = code;
                        stComandiCLima datiComando = new stComandiCLima();
                        datiComando.CODUTENTE=CodiceUtente;
                        datiComando.Ore = ListItem.ore;
                        datiComando.Temp=j;
                        datiComando.INDIRIZZO=host;
                        datiComando.PORTA=port;
                        datiComando.USER=user;
                        datiComando.PASS=pass;
                        datiComando.numerouscita = ListItem.tastiera;
                        taskComando cambio = new taskComando();
                        cambio.execute(datiComando);
                    }
                }
            }
        });



        
        // Sends the item's stored value one step higher, through the same settings and code steps
        // as the seek bar.
        Button botAccesa = cache.getButtonOn();
        botAccesa.setTypeface(typeface);
        // The tag holds the item's hour, and the click handler uses it as the list index, so it
        // acts on the item at index ore.
        botAccesa.setTag(ListItem.ore);
        botAccesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (libero == 0) {
                    // Copio i dati relativi ai comandi e cambio stato
                    libero++;
                    mycomm = new Comm(ctx);
                    // Reads the hour back from the tag and uses it as the position passed to
                    // getItem and kept in pos.
                    pos = (int) Integer.valueOf(v.getTag().toString());
                    itemClimaOre ListItem = getItem(pos);

                    SharedPreferences prefHost = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE);
                    String iniziale = prefHost.getString("centrale", "0");
                    if (("0").equals(iniziale)) {
                        daticentrale = "Dati";
                    } else {
                        int numerino = Integer.parseInt(iniziale);
                        daticentrale = "Dati" + numerino;
                    }

                    SharedPreferences prefData = getContext().getSharedPreferences(daticentrale, 0);
                    String host = prefData.getString("Host", "");
                    int port= Integer.parseInt(prefData.getString("Porta","5004"));
                    mycomm.setPorta(port);
                    lann=(byte)prefData.getInt("Lan",0);
                    mycomm.setLan(lann);
                    String user= prefData.getString("Utente","admin");
                    mycomm.setuser(user);
                    String pass = prefData.getString("Password", "pass");
                    mycomm.setpass(pass);
                    String code = prefData.getString("CodUtente", "0001");
                    mycomm.setcodeute(code);
                    port = Integer.parseInt(prefData.getString("Porta", "5004"));
                    // This code field has no numeric input type and its OK handler does not hide
                    // the keyboard, but it still needs at least four characters.
                    if (code.matches("")) {
                        final EditText input = new EditText(myContext);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        // Create dialog for entering User code
                        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);
                        builder.setView(input);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                libero = 0;
                            }
                        });
                        CodiceUtente = input.getText().toString().trim();
                        commandData.CODUTENTE=CodiceUtente;
                        commandData.Ore = ListItem.ore;
                        // One step up in signed byte form; the cast wraps 127+1 to -128, which is
                        // 128 in unsigned form.
                        commandData.Temp=(byte)(ListItem.Temp+1);
                        int comando;
                        if(commandData.Temp>=0 && commandData.Temp<=127)
                            comando=commandData.Temp;
                        else
                            comando=commandData.Temp+256;
                        // Caps the value at the top: from 250 (-6) the step gives 251, so Temp is
                        // set back to -6, which is 250.
                        if(comando>250)
                            commandData.Temp=-6;
                        commandData.INDIRIZZO=host;
                        commandData.PORTA=port;
                        commandData.USER=user;
                        commandData.PASS=pass;
                        commandData.numerouscita = ListItem.tastiera;
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.length() < 4){
                                    libero = 0;
                                    Toast.makeText(myContext, codiceerrato, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    commandData.CODUTENTE=CodiceUtente;
                                    taskComando cambio = new taskComando();
                                    cambio.execute(commandData);
                                }
                            }
                        });
                        builder.show();
                    } else {
                        CodiceUtente = code;
                        stComandiCLima datiComando = new stComandiCLima();
                        datiComando.CODUTENTE=CodiceUtente;
                        datiComando.Ore = ListItem.ore;
                        // Same step and cap as the dialog path, applied to a fresh record.
                        datiComando.Temp=(byte)(ListItem.Temp+1);
                        int comando;
                        if(datiComando.Temp>=0 && datiComando.Temp<=127)
                            comando=datiComando.Temp;
                        else
                            comando=datiComando.Temp+256;
                        if(comando>250)
                            datiComando.Temp=-6;
                        datiComando.INDIRIZZO=host;
                        datiComando.PORTA=port;
                        datiComando.USER=user;
                        datiComando.PASS=pass;
                        datiComando.numerouscita = ListItem.tastiera;
                        taskComando cambio = new taskComando();
                        cambio.execute(datiComando);
                    }

                }
            }
        });

        // Sends the item's stored value one step lower, in the same flow as the plus button.
        Button botSpenta = cache.getButtonOff();
        botSpenta.setTypeface(typeface);
        botSpenta.setTag(ListItem.ore);
        botSpenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (libero == 0) {
                    // Copio i dati relativi ai comandi e cambio stato
                    libero++;
                    mycomm = new Comm(ctx);
                    pos = (int) Integer.valueOf(v.getTag().toString());
                    itemClimaOre ListItem = getItem(pos);

                    SharedPreferences prefHost = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE);
                    String iniziale = prefHost.getString("centrale", "0");
                    if (("0").equals(iniziale)) {
                        daticentrale = "Dati";
                    } else {
                        int numerino = Integer.parseInt(iniziale);
                        daticentrale = "Dati" + numerino;
                    }

                    SharedPreferences prefData = getContext().getSharedPreferences(daticentrale, 0);
                    String host = prefData.getString("Host", "");
                    int port= Integer.parseInt(prefData.getString("Porta","5004"));
                    mycomm.setPorta(port);
                    lann=(byte)prefData.getInt("Lan",0);
                    mycomm.setLan(lann);
                    String user= prefData.getString("Utente","admin");
                    mycomm.setuser(user);
                    String pass = prefData.getString("Password", "pass");
                    mycomm.setpass(pass);
                    String code = prefData.getString("CodUtente", "0001");
                    mycomm.setcodeute(code);

                    port = Integer.parseInt(prefData.getString("Porta", "5004"));
                    if (code.matches("")) {
                        final EditText input = new EditText(myContext);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        // Create dialog for entering User code
                        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                        builder.setTitle(titoloCodice);
                        builder.setMessage(testoCodice);
                        builder.setView(input);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                libero = 0;
                            }
                        });
                        CodiceUtente = input.getText().toString().trim();
                        commandData.CODUTENTE=CodiceUtente;
                        commandData.Ore = ListItem.ore;
                        // One step down, with no byte cast; from 0 it gives -1, which reads as 255
                        // in unsigned form.
                        commandData.Temp=ListItem.Temp-1;
                        int comando;
                        if(commandData.Temp>=0 && commandData.Temp<=127)
                            comando=commandData.Temp;
                        else
                            comando=commandData.Temp+256;
                        // Floors the value at the bottom: stepping down from 0 gives 255, which is
                        // over 250, so Temp is set back to 0.
                        if(comando<0 || comando >250)
                            commandData.Temp=0;
                        commandData.INDIRIZZO=host;
                        commandData.PORTA=port;
                        commandData.USER=user;
                        commandData.PASS=pass;
                        commandData.numerouscita = ListItem.tastiera;
                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (input.length() < 4){
                                    libero = 0;
                                    Toast.makeText(myContext, codiceerrato, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    CodiceUtente = input.getText().toString().trim();
                                    commandData.CODUTENTE=CodiceUtente;
                                    taskComando cambio = new taskComando();
                                    cambio.execute(commandData);
                                }
                            }
                        });
                        builder.show();
                    } else {
                        CodiceUtente = code;
                        stComandiCLima datiComando = new stComandiCLima();
                        datiComando.CODUTENTE=CodiceUtente;
                        datiComando.Ore = ListItem.ore;
                        // Same step and floor as the dialog path, applied to a fresh record.
                        datiComando.Temp=ListItem.Temp-1;
                        int comando;
                        if(datiComando.Temp>=0 && datiComando.Temp<=127)
                            comando=datiComando.Temp;
                        else
                            comando=datiComando.Temp+256;
                        if(comando<0 || comando >250)
                            datiComando.Temp=0;
                        datiComando.INDIRIZZO=host;
                        datiComando.PORTA=port;
                        datiComando.USER=user;
                        datiComando.PASS=pass;
                        datiComando.numerouscita = ListItem.tastiera;
                        taskComando cambio = new taskComando();
                        cambio.execute(datiComando);

                    }
                }
            }
        });


        return convertView;
    }

    /**
     * Copies the record's Temp into the item at pos on a background thread and returns null; its
     * onPostExecute does nothing.
     */
    class taskcambio extends AsyncTask<stComandiCLima,String,Boolean> {
        @Override
        protected Boolean doInBackground(stComandiCLima... param) {
            stComandiCLima datiricevuti;
            datiricevuti=param[0];
            itemClimaOre ListItem = getItem(pos);
            ListItem.Temp=datiricevuti.Temp;
           return null;
        }
        @Override
        protected void onPostExecute(Boolean resultRichieste) {
           }
    }


    /**
     * Runs one send. It shows a progress dialog on the UI thread, talks to the unit in
     * doInBackground, then clears libero and either refreshes the list or reports the failure.
     */
    class taskComando extends AsyncTask<stComandiCLima,String,Boolean> {

        // Instanza del progress dialog
        private ProgressDialog Dialog = new ProgressDialog(myContext);
        /**
         * Shows the loading message before the background work starts.
         */
        @Override
        protected void onPreExecute(){
            Dialog.setMessage(caricamento);
            Dialog.show();
        }
        /**
         * Replaces the dialog text with the message published from doInBackground, which is the
         * executed string after a successful write.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            Dialog.setMessage(values[0]);
        }
        /**
         * Opens the connection in the mode set by lann, where a return of 0 means success. It then
         * reads the firmware revision as a check and calls Scrivi_stato with Temp and
         * numerouscita. For example, Ore 5 with tipo_vedo 2 gives 8 as the third argument;
         * otherwise Ore 5 and giorno 2 give 5*7+2+27 = 64.
         */
        @Override
        protected Boolean doInBackground(stComandiCLima... param) {
            stComandiCLima datiricevuti;
            datiricevuti=param[0];
            int errore=0;
            int apertosock;
            if(lann==0) {
               apertosock = (int) mycomm.open_wiznet(datiricevuti.INDIRIZZO, datiricevuti.PASS.getBytes(), datiricevuti.PORTA);
            }
            else
            {
                apertosock = mycomm.net_sl_open(datiricevuti.INDIRIZZO, datiricevuti.PORTA,
                        datiricevuti.USER, datiricevuti.PASS, datiricevuti.CODUTENTE);
            }
            // The firmware revision read must succeed before any write is tried.
            if(apertosock==0) {
                try {
                    if (!mycomm.LeggiRevisioneFirmwareNoMsg())
                        errore=1;
                    else {
                        if (tipo_vedo == 2) {
                            if (!mycomm.Scrivi_stato(datiricevuti.Temp, datiricevuti.numerouscita, ((datiricevuti.Ore+3)))) {
                                errore = 1;
                            } else {
                                // The new Temp is stored into the item at pos from this background
                                // thread, and onPostExecute redraws the list.
                                itemClimaOre ListItem = getItem(pos);
                                ListItem.Temp=datiricevuti.Temp;
                            }
                        }else{
                            if (!mycomm.Scrivi_stato(datiricevuti.Temp, datiricevuti.numerouscita, (datiricevuti.Ore*7+giorno)+27)) {
                                errore = 1;
                            } else {
                                itemClimaOre ListItem = getItem(pos);
                                ListItem.Temp=datiricevuti.Temp;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interruption counts as a failed send.
                    e.printStackTrace();
                    errore = 1;
                }
            }
            else
                errore = 1;
            // Closes with the call matching the open above, chosen by the same lann value, whether
            // or not the open succeeded.
            if(lann==0)
                mycomm.close_wiznet();
            else
                mycomm.net_sl_close();


            // Only a full success publishes the executed message and returns true.
            if(errore == 1)
                return false;
            else
            {
                publishProgress(executed);
                return true;

            }

        }

        /**
         * Runs on the UI thread. It dismisses the progress dialog and clears the busy flag in both
         * outcomes, so a failed send does not block later ones. On success, notifyDataSetChanged
         * rebinds the rows, moving the seek bar and text to the stored value.
         */
        @Override
        protected void onPostExecute(Boolean resultRichieste) {
            Dialog.dismiss();
            libero=0;
            if(resultRichieste){
                notifyDataSetChanged();
            }
            else
                Toast.makeText(getContext(), getContext().getString(R.string.socker), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds one command, passed as the single AsyncTask parameter: the hour, Temp in signed byte
     * form, the host, port, user, password, user code and numerouscita.
     */
    private class stComandiCLima{
        public int Ore;
        public int Temp;
        public String INDIRIZZO;
        public int PORTA;
        public String USER;
        public String PASS;
        public String CODUTENTE;
        public int numerouscita;

    }

}
