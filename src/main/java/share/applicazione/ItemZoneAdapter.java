/*
 * Binds a list of alarm-panel zones to rows that show a name, a status icon, a memory icon and an
 * inclusion icon, with two buttons per row to include or exclude the zone. Each button handler
 * reads the selected panel's connection settings from shared preferences and fills a command
 * record. It then hands that record to one of three background tasks: a direct Comm command, a
 * command through the application object for other panel families, or a cloud request followed by
 * a cloud read of the zone's state. On success the new inclusion value is written into the shared
 * zone items and the list is redrawn. Many adapter fields are shared between getView, the click
 * handlers and the tasks, and each press overwrites them before its task runs.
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
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the font and strings, adapter state is not kept per row: zona, viewCache and the
 * connection fields hold whatever the last bind or button press set.
 */
public class ItemZoneAdapter extends ArrayAdapter<ItemZone> {

    /**
     * Row layout id, inflated for every new row and wrapped in a ZoneViewCache that getView uses
     * to reach the row's views.
     */
    private int resource;
    private LayoutInflater inflater;
    Context myContext;
    /**
     * Holds the constructor's list at first and the list given to updateZone later; getView reads
     * rows from it, and the tasks write results into it, only once aggiorno is true.
     */
    List<ItemZone> nuovo;
    Comm mycomm;
    String DeviceId,Api_Token;
    int IndiceCentrale;
    /**
     * Scratch item shared by getView and both click handlers; it is reassigned on every bind and
     * every press, so it only describes the zone being handled at that moment.
     */
    ItemZone zona;
    int NumeroZona;
    byte lann;
    public String user, pass;
    public int port;
    public String porta;
    public String codutente;
    public String ind;
    public byte fisico;
    /**
     * Preferences file for the selected panel: "Dati" when the "centrale" index is "0", otherwise
     * "Dati" plus the index, e.g. index "2" gives "Dati2".
     */
    String daticentrale;
    public String CodiceUtente;
    public String titoloCodice, testoCodice, ok, caricamento, codiceerrato;
    public String codut;
    glob appState;
    Boolean Mode;

    ZoneViewCache viewCache;
    Typeface tf;
    SharedPreferences generale;
    /**
     * Panel "Type" read once in the constructor; 0 sends button presses over the direct
     * connection, any other value sends them to the cloud.
     */
    int Cloud;

        /**
         * Switches getView and the tasks from the adapter's own list to nuovo; updateZone or a
         * cloud state read sets it to true, and nothing here sets it back to false.
         */
        private Boolean aggiorno;

    public String executed;

    /**
     * Panel family string read once in the constructor. "0" sends direct commands through
     * taskComando and any other value through taskComandoPrime. "1" also changes how getView maps
     * esclusione to an icon.
     */
    String Famiglia;
    /**
     * Caches the localized strings and the DINRoundPro font once, so rows and tasks don't look
     * them up again. It then resolves the panel's preferences file and reads Type and Famiglia
     * from it. A "centrale" value other than "0" must be numeric, or Integer.parseInt throws here.
     */
    public ItemZoneAdapter(Context context, int textViewResourceId, List<ItemZone> objects) {
        super(context, textViewResourceId, objects);
        nuovo = objects;
        myContext=context;
        resource = textViewResourceId;
        inflater = LayoutInflater.from(context);
        executed=context.getString(R.string.com_exe);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");
        titoloCodice=context.getString(R.string.coduten);
        testoCodice=context.getString(R.string.testocod);
        ok=context.getString(R.string.ok);
        caricamento=context.getString(R.string.caricamento);
        codiceerrato=context.getString(R.string.codiceerrato);

        aggiorno = false; // Per capire in quale modalità mi trovo in base a quale chiamata uso se nel costruttore o l'update del dataset


        generale = context.getSharedPreferences("Generale", Context.MODE_PRIVATE);
        String indcentrale = generale.getString("centrale", "0"); // Lettura dell'indice della centrale
        if("0".equals(indcentrale)){
            daticentrale="Dati";
        }else{
            int centrale = Integer.parseInt(indcentrale);
            daticentrale="Dati"+centrale;
        }
        SharedPreferences datic=context.getSharedPreferences(daticentrale, Context.MODE_PRIVATE);
        Cloud=datic.getInt("Type",0);
        Famiglia=datic.getString("Famiglia","0");

        // The cast requires the application class to be glob; appState supplies the global user
        // code, the cloud credentials, and the Prime and cloud calls.
        appState = ((glob)context.getApplicationContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Until aggiorno is set, rows come from the adapter's own list; after that they come
            // from nuovo at the same position. The row count still comes from ArrayAdapter's own
            // list.
            if(!aggiorno){
                zona = getItem(position);
            }else{
                zona = nuovo.get(position);
            }

            // The ViewHolder will buffer the assess to the individual fields of the row
            // layout


            // Hang onto this holder for future recycling
            if (convertView != null) {
                // A recycled row already carries its ZoneViewCache as tag, so its child views are
                // not looked up again.
                viewCache = (ZoneViewCache) convertView.getTag();
            } else {
                convertView = inflater.inflate(resource, null);
                viewCache = new ZoneViewCache(convertView);
                convertView.setTag(viewCache);
            }

            ImageView immagine = viewCache.getImageViewStato();

            TextView tv = viewCache.getTextViewName();
            tv.setText(zona.zona);
            tv.setTypeface(tf);

            ImageView stato = viewCache.getImageViewEsclusione();
            // The meaning of esclusione depends on the panel. For a direct panel outside family
            // "1", 0 means excluded; for cloud panels or family "1", 1 means excluded. For
            // example, esclusione 1 shows the included icon on a direct family "0" panel but the
            // excluded icon on a cloud panel.
            if(Cloud==0 && !Famiglia.matches("1")){
                if (zona.esclusione == 0) {
                    stato.setImageResource(R.drawable.zonaesclusa);
                } else {
                    stato.setImageResource(R.drawable.zonainclusa);

                }
            }else{
                if (zona.esclusione == 1) {
                    stato.setImageResource(R.drawable.zonaesclusa);
                } else {
                    stato.setImageResource(R.drawable.zonainclusa);
                }
            }

            ImageView memoria = viewCache.getImageViewMemoria();
            // A zero memalla hides the memory icon but keeps its space, since INVISIBLE is used
            // rather than GONE.
            if(zona.memalla==0) {
                memoria.setVisibility(View.INVISIBLE);
            }else{
                memoria.setVisibility(View.VISIBLE);
                memoria.setImageResource(R.drawable.mmzona);
            }
            // Icona dello stato della zona
            switch (zona.stato){
                // Status 0 and 3 share the fault icon. Any other value shows the layout's icon, as a
                // new row does.
                case 0:
                    immagine.setImageResource(R.drawable.zoneguasto);
                    break;
                case 1:
                    immagine.setImageResource(R.drawable.zoneriposo);
                    break;
                case 2:
                    immagine.setImageResource(R.drawable.zoneallarme);

                    break;
                case 3:
                    immagine.setImageResource(R.drawable.zoneguasto);
                    break;
                default:
                    // Unknown status values fall back to the idle icon, the same one status 1
                    // uses.
                    immagine.setImageResource(R.drawable.zoneriposo);
                    break;
            };

            Button botton = viewCache.getButtonOn();
            botton.setBackgroundColor(myContext.getResources().getColor(R.color.intrusione));
            botton.setTypeface(tf);
            //serve a prendere la posizione del viewcache quando ho l'evento clicklistener
            botton.setTag(zona.numeroZona);

            // Runs on the UI thread at each press and rereads the selected panel and its
            // preferences, so a panel change is picked up for the connection data. Cloud and
            // Famiglia still keep the values read in the constructor.
            botton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new Comm is made for each press; taskComando copies this reference when it
                    // is created, so a later press cannot swap the connection under a running
                    // command.
                    mycomm = new Comm(getContext().getApplicationContext());
                    SharedPreferences generale = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE);
                    String indcentrale = generale.getString("centrale", "0"); // Lettura dell'indice della centrale
                    if("0".equals(indcentrale)){
                        daticentrale="Dati";
                    }else{
                        int centrale = Integer.parseInt(indcentrale);
                        daticentrale="Dati"+centrale;
                    }
                    SharedPreferences datic=getContext().getSharedPreferences(daticentrale, Context.MODE_PRIVATE);
                    // The tag holds zona.numeroZona, which is used below both as the zone number
                    // in the command and as the position passed to getItem. This relies on zone
                    // numbers equalling positions, e.g. tag 3 reads the fourth item.
                    int zone=Integer.valueOf(v.getTag().toString());
                    if(Cloud==0){
                        /// Lettura dei parametri di connessione ///
                    ind=datic.getString("Host", "");
                    mycomm.setHost(ind); // Indirizzo IP del server
                    // The port is kept as a string in the preferences and parsed here, defaulting
                    // to 5004 when the key is missing.
                    int porta1=Integer.parseInt(datic.getString("Porta", "5004"));
                    mycomm.setPorta(porta1);
                    // Lan chooses the transport taskComando uses: 0 for the wiznet link, anything
                    // else for the net_sl link.
                    lann = (byte) datic.getInt("Lan", 0);
                    mycomm.setLan(lann);
                    codutente = datic.getString("CodUtente", "");
                    user=datic.getString("Utente","admin");
                    mycomm.setuser(user);
                    pass=datic.getString("Password", "pass");
                    mycomm.setpass(pass);
                    // As with the Off button, a missing CodUtente key defaults to empty, so the
                    // code prompt appears when no code is stored and no global code is set.
                    codut=datic.getString("CodUtente", "");
                    mycomm.setcodeute(codut);
                    porta=datic.getString("Porta", "5004"); //Porta
                    port=Integer.parseInt(porta);
                    zona = getItem(zone);
                    fisico=zona.fisico;

                    // A stored panel code comes first; when it is empty, the application-wide code
                    // is used; only when both are empty is the user asked for a code.
                    // String.matches("") is true only for an empty string.
                    if(!codut.matches("") || !appState.getglobcodut().matches(""))
                    {
                        if (codut.matches("")) {
                            codut=appState.getglobcodut();
                        }
                        zona = getItem(zone);
                        CodiceUtente = codut;
                        //STRUTTURA ZONA
                        final stZoneDettaglio myd = new stZoneDettaglio();
                        myd.CODUTENTE = CodiceUtente;
                        // CMD 0x03 with CMD_QUALE 0 is the On button's command; the Off button
                        // sends the same CMD with CMD_QUALE 1.
                        myd.CMD = 0x03;
                        myd.CMD_QUALE = 0;
                        myd.FISICO = fisico;
                        myd.INDIRIZZO = ind;
                        myd.PORTA = port;
                        myd.USER = user;
                        myd.PASS = pass;
                        myd.ISDOUBLE=zona.isdouble;
                        myd.numerozona=zone;
                        //Memorizzo che ho usato la risorsa radio
                        SharedPreferences.Editor edit = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE).edit();
                        // Marks the radio resource busy before the task starts; both direct tasks
                        // reset the flag to 0 in onPostExecute, whatever the outcome.
                        edit.putInt("occupata", 1);
                        edit.apply();
                        // Family "0" talks to the panel through Comm; every other family goes
                        // through the application's SetZonePrimeJava.
                        if(Famiglia.matches("0"))new taskComando().execute(myd);
                        else new taskComandoPrime().execute(myd);


                    }else{

                    final EditText input = new EditText(myContext);

                    // Numeric keyboard and masked digits for the code entry.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);//SOLO I NUMERI
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance()); //SOLO I PALLINO
                    input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard on every focus change, whether
                            // focus is gained or lost.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    });
                    AlertDialog.Builder alert = new AlertDialog.Builder(myContext);

                    alert.setTitle(titoloCodice);
                    alert.setMessage(testoCodice);

                    // Set an EditText view to get user input
                    alert.setView(input);
                    zona = getItem(zone);
                    // The command record is filled before the dialog is shown, while the field is
                    // still empty; the typed code is only copied into it by the OK handler.
                    CodiceUtente = input.getText().toString().trim();
                    //STRUTTURA ZONA
                    final stZoneDettaglio myd = new stZoneDettaglio();
                    myd.CODUTENTE = CodiceUtente;
                    myd.CMD = 0x03;
                    myd.CMD_QUALE = 0;
                    myd.FISICO = fisico;
                    myd.INDIRIZZO = ind;
                    myd.PORTA = port;
                    myd.USER = user;
                    myd.PASS = pass;
                    myd.ISDOUBLE=zona.isdouble;
                    myd.numerozona=zone;
                    alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            input.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            // Codes shorter than 4 digits are rejected with a toast and no command
                            // is sent; the positive button still closes the dialog.
                            if (input.length() < 4) {
                                Toast.makeText(myContext, codiceerrato, Toast.LENGTH_SHORT).show();
                            } else {
                                CodiceUtente = input.getText().toString().trim();
                                myd.CODUTENTE = CodiceUtente;
                                //Memorizzo che ho usato la risorsa radio
                                SharedPreferences.Editor edit = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE).edit();
                                edit.putInt("occupata", 1);
                                edit.apply();
                                if(Famiglia.matches("0"))new taskComando().execute(myd);
                                else new taskComandoPrime().execute(myd);

                            }
                        }
                    });
                    alert.show();
                    }
                    }else{
                        //Recupero indice centrale
                        IndiceCentrale=Integer.parseInt(datic.getString("Id", "0"));
                        //Recupero Devie id e token origine

                        DeviceId=appState.DeviceID;
                        Api_Token=appState.Api_token;
                        //Recupero parametro zona
                        Mode=true;
                        //Recupero indice zona da escludere
                        NumeroZona=zone;
                        // The cloud path takes the user code per panel from the application
                        // object, keyed by the same "centrale" index that chose the preferences
                        // file, and never prompts for a code.
                        CodiceUtente=appState.getCodiceUtenteCloud(Integer.parseInt(indcentrale));
                        // The cloud task reads DeviceId, Api_Token, IndiceCentrale, NumeroZona and
                        // CodiceUtente from the adapter fields when it runs, so all of them are
                        // set before execute.
                        new taskComandoCLoud().execute(Mode);
                    }
                }
            });
            // The Off button repeats the On flow step by step. Only CMD_QUALE (1 instead of 0 in
            // the direct record) and Mode (false instead of true for the cloud call) differ.
            Button botton1 = viewCache.getButtonOff();
            botton1.setTypeface(tf);
            //serve a prendere la posizione del viewcache quando ho l'evento clicklistener
            botton1.setTag(zona.numeroZona);
            botton1.setBackgroundColor(myContext.getResources().getColor(R.color.intrusione));
            botton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mycomm = new Comm(getContext().getApplicationContext());
                    SharedPreferences generale = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE);
                    String indcentrale = generale.getString("centrale", "0"); // Lettura dell'indice della centrale
                    if("0".equals(indcentrale)){
                        daticentrale="Dati";
                    }else{
                        int centrale = Integer.parseInt(indcentrale);
                        daticentrale="Dati"+centrale;
                    }
                    SharedPreferences datic=getContext().getSharedPreferences(daticentrale, Context.MODE_PRIVATE);
                    int zone=Integer.valueOf(v.getTag().toString());
                    if(Cloud==0){
                    /// Lettura dei parametri di connessione ///
                    ind=datic.getString("Host", "");
                    mycomm.setHost(ind); // Indirizzo IP del server
                    int porta1=Integer.parseInt(datic.getString("Porta", "5004"));
                    mycomm.setPorta(porta1);
                    lann = (byte) datic.getInt("Lan", 0);
                    mycomm.setLan(lann);
                    codutente = datic.getString("CodUtente", "");
                    user=datic.getString("Utente","admin");
                    mycomm.setuser(user);
                    pass=datic.getString("Password", "pass");
                    mycomm.setpass(pass);
                    codut=datic.getString("CodUtente", "");
                    mycomm.setcodeute(codut);
                    porta=datic.getString("Porta", "5004"); //Porta
                    port=Integer.parseInt(porta);

                    zona = getItem(zone);
                    fisico=zona.fisico;
                    if(!codut.matches("") || !appState.getglobcodut().matches(""))
                    {
                        if (codut.matches("")) {
                            codut=appState.getglobcodut();
                        }
                        zona = getItem(zone);
                        CodiceUtente = codut;
                        //STRUTTURA ZONA
                        final stZoneDettaglio myd = new stZoneDettaglio();
                        myd.CODUTENTE = CodiceUtente;
                        myd.CMD = 0x03;
                        // CMD_QUALE 1 marks the Off command; after it, taskComando stores
                        // esclusione 0 and taskComandoPrime stores 1.
                        myd.CMD_QUALE = 1;
                        myd.FISICO = fisico;
                        myd.INDIRIZZO = ind;
                        myd.PORTA = port;
                        myd.USER = user;
                        myd.PASS = pass;
                        myd.ISDOUBLE=zona.isdouble;
                        myd.numerozona=zone;
                        //Memorizzo che ho usato la risorsa radio
                        SharedPreferences.Editor edit = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE).edit();
                        edit.putInt("occupata", 1);
                        edit.apply();
                        if(Famiglia.matches("0"))new taskComando().execute(myd);
                        else new taskComandoPrime().execute(myd);
                    }else{

                    final EditText input = new EditText(myContext);

                    input.setInputType(InputType.TYPE_CLASS_NUMBER);//SOLO I NUMERI
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance()); //SOLO I PALLINO
                    input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    });
                    AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
                    zona = getItem(zone);
                    alert.setTitle(titoloCodice);
                    alert.setMessage(testoCodice);

                    // Set an EditText view to get user input
                    alert.setView(input);
                    CodiceUtente = input.getText().toString().trim();
                    //STRUTTURA ZONA
                    final stZoneDettaglio myd = new stZoneDettaglio();
                    myd.CODUTENTE = CodiceUtente;
                    myd.CMD = 0x03;
                    myd.CMD_QUALE = 1;
                    myd.FISICO = fisico;
                    myd.INDIRIZZO = ind;
                    myd.PORTA = port;
                    myd.USER = user;
                    myd.PASS = pass;
                    myd.ISDOUBLE=zona.isdouble;
                    myd.numerozona=zone;


                    alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            input.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            if (input.length() < 4) {
                                Toast.makeText(myContext, codiceerrato, Toast.LENGTH_SHORT).show();
                            } else {
                                CodiceUtente = input.getText().toString().trim();
                                myd.CODUTENTE = CodiceUtente;
                                //Memorizzo che ho usato la risorsa radio
                                SharedPreferences.Editor edit = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE).edit();
                                edit.putInt("occupata", 1);
                                edit.apply();
                                if(Famiglia.matches("0"))new taskComando().execute(myd);
                                else new taskComandoPrime().execute(myd);
                            }
                        }
                    });

                    alert.show();
                    }
                    }else{
                        //Recupero indice centrale
                        IndiceCentrale=Integer.parseInt(datic.getString("Id", "0"));
                        //Recupero Devie id e token origine
                        DeviceId=appState.DeviceID;
                        Api_Token=appState.Api_token;
                        //Recupero parametro zona
                        Mode=false;
                        //Recupero indice zona
                        NumeroZona=zone;
                        CodiceUtente=appState.getCodiceUtenteCloud(Integer.parseInt(indcentrale));

                        // Mode false reaches the cloud task as its single parameter, and the task
                        // turns it into activate 3.
                        new taskComandoCLoud().execute(Mode);

                    }
                }
            });

        } catch (Exception e){
            // A failure while binding can leave the row partly filled; a row is inflated when none
            // exists, so the list never receives a null view.
            e.printStackTrace();
            if (convertView == null) {
                convertView = inflater.inflate(resource, null);
                convertView.setTag(new ZoneViewCache(convertView));
            }
        }
        return convertView;
    }


    /**
     * Points getView and the tasks at a new list and redraws. getItem and getCount keep using the
     * adapter's own list, so the new list is read by position only up to the old count.
     */
    public void updateZone(List<ItemZone> updateAdapter){

        this.nuovo = updateAdapter;
        aggiorno=true;
        notifyDataSetChanged();
    }

    /**
     * Sends one include or exclude command over a direct Comm connection behind a progress dialog,
     * and updates the zone's esclusione when the panel accepts it.
     */
    private class taskComando extends AsyncTask<stZoneDettaglio,String,Boolean> {
        /**
         * Created with the adapter's context when the task is constructed in the click handler, on
         * the UI thread.
         */
        private ProgressDialog Dialog = new ProgressDialog(myContext);
        /**
         * Copied when the task is created, so the running command keeps the Comm and link type of
         * the press that started it, even if another press replaces the adapter fields.
         */
        private final Comm mycomm = ItemZoneAdapter.this.mycomm;
        private final byte lann = ItemZoneAdapter.this.lann;
        /**
         * Last Comm result, set on the background thread; onPostExecute shows the socket error
         * toast when it is -1.
         */
        int result=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }
        @Override
        protected void onProgressUpdate(String... values) {

            // Replaces the dialog text with the executed message or with the decoded error.
            Dialog.setMessage(values[0]);
        }
        @Override
        protected Boolean doInBackground(stZoneDettaglio... params) {
            stZoneDettaglio datocomando=params[0];
            int j=0;
            try {
                do{
                    // Up to 3 open attempts. lann 0 uses the wiznet link with the password bytes;
                    // any other value uses the net_sl link with user and code. lann and mycomm are
                    // taken from the adapter when the task is created.
                    if(lann==0) result = mycomm.open_wiznet(datocomando.INDIRIZZO, datocomando.PASS.getBytes(), datocomando.PORTA);
                    else result=mycomm.net_sl_open(datocomando.INDIRIZZO,datocomando.PORTA,datocomando.USER,datocomando.PASS,datocomando.CODUTENTE);
                    j++;
                }while(j<3 && result!=0);
                //SE APRO LA CONNESSIONE ESEGUO IL COMANDO
                if(result==0){
                    // The physical zone number and the double flag are passed as bytes; a non-zero
                    // result is a panel error code.
                    result= mycomm.EseguiComando(datocomando.CODUTENTE, datocomando.CMD, datocomando.CMD_QUALE, datocomando.FISICO, (byte) datocomando.ISDOUBLE);
                    // The link is closed on the same transport it was opened with, before the
                    // result is examined.
                    if(lann==0) mycomm.close_wiznet();
                    else mycomm.net_sl_close();
                    if(result==0){
                        //COMANDO ESEGUITO
                        ItemZone zona = getItem(datocomando.numerozona);
                        publishProgress(executed);
                        // Waits 1.1 s so the executed message stays readable before onPostExecute
                        // dismisses the dialog.
                        Thread.sleep(1100);

                        // CMD_QUALE 0 (On) stores esclusione 1 and CMD_QUALE 1 (Off) stores 0.
                        // When aggiorno is set, the item in nuovo is updated as well, since
                        // getView then draws from it.
                        if(datocomando.CMD_QUALE==0){

                            zona.esclusione=1;
                            if(aggiorno)nuovo.get(datocomando.numerozona).esclusione=1;

                        }else{

                            zona.esclusione=0;
                            if(aggiorno)nuovo.get(datocomando.numerozona).esclusione=0;
                        }
                        return true;
                    }else{
                        // The result is narrowed to a byte and decoded into a message for CMD. An
                        // empty message counts as success, and the zone is updated just as after a
                        // command that returned 0, though without the pause.
                        byte numeroerrore=(byte)result;
                        String errore=mycomm.CodificaErroreComando(myContext,datocomando.CMD,numeroerrore);
                        publishProgress(errore);
                        try {
                            if (errore.matches("")) {

                                ItemZone zona = getItem(datocomando.numerozona);
                                if(datocomando.CMD_QUALE==0){

                                    zona.esclusione=1;
                                    if(aggiorno)nuovo.get(datocomando.numerozona).esclusione=1;

                                }else{

                                    zona.esclusione=0;
                                    if(aggiorno)nuovo.get(datocomando.numerozona).esclusione=0;
                                }
                                return true;
                            } else return false;
                        } catch (Exception e) { e.printStackTrace();}
                        return false;
                    }
                }
                else return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                // An I/O failure closes the link on its transport and reports failure; the socket
                // toast still depends on result being -1.
                e.printStackTrace();
                if(lann==0) mycomm.close_wiznet();
                else mycomm.net_sl_close();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Dialog.dismiss();




            // Clears the busy flag the click handler set, on success and failure alike.
            SharedPreferences.Editor edit = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE).edit();
            edit.putInt("occupata", 0);
            edit.apply();
            // Only a successful command redraws the list, so the icons change only when esclusione
            // was written.
            if(aBoolean) notifyDataSetChanged();
            if(result==-1)Toast.makeText(getContext(), getContext().getString(R.string.socker), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sends the command for every family other than "0" through the application's
     * SetZonePrimeJava. It maps the result to 1 for success, 0 and 2 for failures, each with its
     * own toast.
     */
    private class taskComandoPrime extends AsyncTask<stZoneDettaglio,String,Integer> {
        private ProgressDialog Dialog = new ProgressDialog(myContext);
        /**
         * Copied at creation like in taskComando; here it is passed straight to SetZonePrimeJava.
         */
        private final byte lann = ItemZoneAdapter.this.lann;
        int result=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }
        @Override
        protected Integer doInBackground(stZoneDettaglio... params) {
            stZoneDettaglio datocomando=params[0];

            try {
                int esitofunzione=0;
                if(datocomando.ISDOUBLE==1){
                    // FISICO arrives as a signed byte; for negative values, adding 0xFF and then 1
                    // adds 256 and restores the range 0 to 255, e.g. -16 becomes 240.
                    int FISICO=datocomando.FISICO;
                    if(FISICO<0){
                        FISICO=FISICO+0xFF;
                        FISICO++;
                    }
                    // Double zones are shifted by 0xF0 - 1 = 239 after the unsigned conversion,
                    // e.g. physical zone 5 is sent as 244.
                    FISICO=FISICO+0xF0;
                    FISICO--;
                    esitofunzione=appState.SetZonePrimeJava(datocomando.INDIRIZZO, lann, datocomando.PORTA, datocomando.PASS, datocomando.CODUTENTE, datocomando.CMD_QUALE, FISICO);
                }
                else
                {
                    int FISICO=datocomando.FISICO;
                    if(FISICO<0){
                        FISICO=FISICO+0xFF;
                        FISICO++;
                    }
                    esitofunzione=appState.SetZonePrimeJava(datocomando.INDIRIZZO, lann, datocomando.PORTA, datocomando.PASS, datocomando.CODUTENTE, datocomando.CMD_QUALE, FISICO);

                }
                // 0 and 2 are returned unchanged for onPostExecute to report; any other value
                // falls through to the final return 0.
                if(esitofunzione == 0){
                    return esitofunzione;
                }else if(esitofunzione == 1){
                    //COMANDO ESEGUITO
                    ItemZone zona = getItem(datocomando.numerozona);
                    publishProgress(executed);
                    Thread.sleep(1100);
                    // Here CMD_QUALE 1 (Off) stores esclusione 1 and 0 (On) stores 0, the reverse
                    // of taskComando. With getView's mapping for family "1", Off then shows the
                    // excluded icon.
                    if(datocomando.CMD_QUALE==1){

                        zona.esclusione=1;
                        if(aggiorno)nuovo.get(datocomando.numerozona).esclusione=1;

                    }else{

                        zona.esclusione=0;
                        if(aggiorno)nuovo.get(datocomando.numerozona).esclusione=0;
                    }
                    return esitofunzione;
                }else if(esitofunzione == 2){
                    return esitofunzione;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including an interrupted sleep, is reported as 2 and shown as the
                // socket error.
                return 2;
            }

            // Reached only for SetZonePrimeJava results other than 0, 1 and 2, which are then
            // shown as 0.
            return 0;
        }




        @Override
        protected void onPostExecute(Integer aBoolean) {
            super.onPostExecute(aBoolean);
            Dialog.dismiss();




            SharedPreferences.Editor edit = getContext().getSharedPreferences("Risorsa", Context.MODE_PRIVATE).edit();
            edit.putInt("occupata", 0);
            edit.apply();
            if(aBoolean==1) notifyDataSetChanged();
            else if(aBoolean==0)Toast.makeText(getContext(), getContext().getString(R.string.zone_gia), Toast.LENGTH_LONG).show();
            else if(aBoolean==2)Toast.makeText(getContext(), getContext().getString(R.string.socker), Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Sends the cloud include or exclude request and, on success, starts leggistatoComandi to
     * fetch the zone's resulting state; it changes no item itself.
     */
    private class taskComandoCLoud extends AsyncTask<Boolean, Void, Boolean> {
        private ProgressDialog Dialog = new ProgressDialog(myContext);
        /**
         * Taken from the adapter's context; it is the same application object as the adapter's
         * appState.
         */
        glob appState = ((glob)myContext.getApplicationContext());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }
        @Override
        protected Boolean doInBackground(Boolean... params) {
            int activate;
            // true (On button) becomes activate 0 and false (Off button) becomes 3.
            if(params[0]) activate=0;
            else activate=3;

            try {
                return  appState.setActivateZone(DeviceId,Api_Token,IndiceCentrale,NumeroZona, activate,0,CodiceUtente);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }



        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Dialog.dismiss();


            if(aBoolean){
                // From API 11, execute runs tasks one at a time, so the read is put on the thread
                // pool to run alongside other tasks; older versions use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new leggistatoComandi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
                } else  {
                    new leggistatoComandi().execute((Void[])null);
                }

            }
            else {
                // A false result or an exception from setActivateZone only shows the socket toast;
                // no state read follows.
                Toast.makeText(getContext(), getContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Reads one zone from the cloud and copies its Bypassed value into the matching item of nuovo.
     */
    private class leggistatoComandi extends AsyncTask<Void, Void, Boolean> {
        JSONObject jobject;
        String result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                result=appState.ReadZone(DeviceId, Api_Token, IndiceCentrale,NumeroZona,0);
                // Only a null response counts as failure; any string goes on to JSON parsing.
                if(result!=null)return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if(aBoolean){

                try {
                    // Reads a "Data" object with "Id" and "Bypassed". For example,
                    // {"Data":{"Id":"4","Bypassed":"1"}} sets esclusione 1 on the item whose
                    // numeroZona is 4, which a cloud panel shows as excluded.
                    jobject = new JSONObject(result);
                    JSONObject elenco= jobject.getJSONObject("Data");
                    for(int i=0;i<(nuovo.size());i++)
                    {
                        int indegno=Integer.parseInt(elenco.get("Id").toString());

                        if(nuovo.get(i).numeroZona==indegno){
                            nuovo.get(i).esclusione=(byte) Integer.parseInt(elenco.get("Bypassed").toString());

                            // Setting aggiorno makes getView draw from nuovo, where the new value
                            // was written.
                            aggiorno=true;

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is redrawn even when parsing failed, as long as a response arrived.
                notifyDataSetChanged();

            }
        }
    }
    /**
     * Command record built by a click handler and passed as the single parameter of the direct
     * tasks. numerozona is both the zone number and the list position the tasks update.
     */
    private class stZoneDettaglio{
        String INDIRIZZO;
        String USER,PASS,CODUTENTE;
        int PORTA;
        byte CMD;
        /**
         * 0 for the On button and 1 for the Off button; the two direct tasks turn it into opposite
         * esclusione values.
         */
        byte CMD_QUALE;
        byte FISICO;
        /**
         * 1 marks a double zone: taskComandoPrime shifts its physical number, and taskComando
         * passes the flag as the last command byte.
         */
        int ISDOUBLE;
        int numerozona;
    }
}
