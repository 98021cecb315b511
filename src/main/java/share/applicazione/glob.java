/*
 * Keeps shared state for alarm control units reached in two ways: locally, through native methods
 * from a library loaded when the class is initialized, or through a cloud service wrapped by
 * Api_Cloud. Per-unit settings live in SharedPreferences files "Dati", "Dati1", "Dati2". onStart
 * authenticates, lets salva_dati_centrale reorder slots and store the device list, then fills
 * DatiCentrali and Scenari; the area, zone, command, event and thermostat readers search those by
 * unit id and call onStart again when DatiCentrali is empty. Many local entry points first run
 * GetCodeTypeJava, GetLoggerRulesJava and GetVersioneJava, caching TipoCodice and IndirizzoLettura
 * so later calls skip them.
 */
package share.applicazione;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.sicurit.sicu.R;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Comparator;
import android.util.Base64;
import android.util.Log;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application class holding the shared state for the central unit, scenario,
 * zone and notification data.
 */
public class glob extends MultiDexApplication {

    /**
     * MultiDex.install has to run once the base context is attached and before any class outside
     * the primary dex is loaded, which is why it comes right after super.attachBaseContext.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }
    /**
     * Socket handed in and out through setState and getState; nothing in this class opens or
     * closes it, it only holds the reference.
     */
    public Socket NexusSock = null;

    /**
     * Set to true by lettofirmtrue.
     */
    private boolean letfirm = false;
    /**
     * Code index returned by the native GetCode; GetLoggerRulesJava, GetAreePrimeJava and the
     * description readers pass it back to the native layer, so GetCodeTypeJava has to set it
     * before they run.
     */
    public int indiceCodice;
    /**
     * Code mask from GetCode; assigning it through setMaskCodice also sets let to true.
     */
    public int maskcodice;
    public byte[] maskzone_np;
    public byte[] maskuscite;
    public byte[] masckuscitecomandi;

    /**
     * Whole arrays stored by their setters; getToken indexes token directly, so it throws when
     * token is null or pos is outside it.
     */
    public String[] profili;
    public String[] token;
    public String[] position;
    public int doppio_codice;
    /**
     * Index into ScenariPrime of the active scenario as reported by the native GetScenarioMain; -1
     * means none, and GetScenariPrimeJava then writes "---" as the scenario text.
     */
    public int QualeScenarioAttivo;
    public int RevisioneFirmaware;

    public String pas = "";

    /**
     * Raw-typed lists assigned by the sett* and set* methods below; those keep the caller's
     * reference, so later changes made by the caller show through here.
     */
    ArrayList<ItemAree> use;
    ArrayList terminali;
    ArrayList<Comm.stTFisici> fisici;
    ArrayList<Comm.st_uscitefisse> uscitefisse;
    ArrayList zonastruttura;
    ArrayList<Comm.st_Aree> areest;
    ArrayList<Comm.stZonemask> tempo1;

    /**
     * Per-slot terminal counts, indexed 0..num_centrali and recreated by onStart from the model
     * number; datiComandi derives relay output ids from them.
     */
    int num_terminali[];

    Map mappa;

    /*****************  DATI AGGIUNTI X TASTIERA *********************/

    public int stato;
    /**
     * Keypad state and season from setStatoTastiera; the bytes widen to int with their sign, so
     * 0xFF is stored as -1.
     */
    public int stagione;
    /**
     * Per-slot arrays indexed 0..num_centrali. onStart allocates num_allarmi_non_letti and
     * num_guasti_non_letti on every run, but network_status and num_semplici_non_letti only on its
     * cloud path, so their accessors throw NullPointerException until that path has run.
     */
    int network_status[];
    int num_semplici_non_letti[];
    int num_allarmi_non_letti[];
    int num_guasti_non_letti[];

    /*******************************************************/


    public String uri = "";
    public String uristream = "";

    /*****************  DATI AGGIUNTI X NOTIFICHE *********************/
    String Api_token;
    String DeviceID;
    /**
     * Fixed table of 10000 counters; set_Notifiche and get_num_notifiche catch an out-of-range
     * index instead of throwing.
     */
    int num_notifiche[] = new int[10000];
    /*******************************************************/

    public byte indiceCentrale;
    /**
     * Starts at 255 and changes only through setScenario; it is separate from QualeScenarioAttivo.
     */
    public int ScenarioAttivo = 255;


    public String descrizioneCentrale = "";
    public String descrizioneScenario = "";
    public String cent = "";
    /**
     * Raised by setMaskCodice.
     */
    public boolean let = false;

    int max_nume_terminali_logici = 0;
    int max_nume_terminali_fisici = 0;

    public int num_tastiere;

    boolean fcom = false;

    private String[] lstDescAudio = null;
    /**
     * Parallel to lstResAudio and to the names from GetLstDescAudio: entry n of each describes the
     * same sound, entry 0 being the default, whose resource id here is 0. All three hold 11
     * entries.
     */
    public int[] lstResAndrodiAudio = new int[]{0, R.raw.notifica1, R.raw.notifica2, R.raw.notifica3, R.raw.notifica4, R.raw.notifica5, R.raw.notifica6, R.raw.notifica7, R.raw.notifica8, R.raw.notifica9, R.raw.notifica10};
    public final String[] lstResAudio = new String[]{"default", "notifica1.caf", "notifica2.caf", "notifica3.caf", "notifica4.caf", "notifica5.caf", "notifica6.caf", "notifica7.caf", "notifica8.caf", "notifica9.caf", "notifica10.caf"};

    public boolean flagletto = false;

    String globcodut = "";


    /**
     * Fixed customer identifiers; the values 15 and 16 are not assigned among them.
     */
    public int CLIENTI_ITALIANI = 0;
    public int CLIENTI_GUARDAL = 1;
    public int CLIENTI_NORBAIN = 2;
    public int CLIENTI_VIDICON = 3;
    public int CLIENTI_AGORA = 4;
    public int CLIENTI_SIGMA = 5;
    public int CLIENTI_AUSTRIA = 6;
    public int CLIENTI_AAUTOMATIKA = 7;
    public int CLIENTI_INGLESI = 8;
    public int CLIENTI_BECOCCI = 9;
    public int CLIENTI_SICURIT = 10;
    public int CLIENTI_SUDAMERICA = 11;
    public int CLIENTI_HESA = 12;
    public int CLIENTI_AUSTRALIA = 13;
    public int CLIENTI_SMARTWARES_ENG = 14;
    public int CLIENTI_ALLSYSTEM = 17;

    /**
     * Passed by GetEvents as the ordering argument of getDiviceEvents; Reverse_normale is the
     * other value of that argument.
     */
    int Reverse_inverso = 1;
    int Reverse_normale = 0;

    /**
     * Flag values for events. leggo_eventi_nuovi sends three count requests that differ only in
     * one argument, 0, 1 and 2, and stores the results as semplici, allarmi and guasti counts, the
     * same order as Class_semplici, Class_allarmi and Class_guasti.
     */
    int Archived_status_on = 0;
    int Archived_status__out = 1;
    int Archived_status_delete = 2;

    int Read_Status = 0;
    int Read_Status_off = 1;

    int Class_semplici = 0;
    int Class_allarmi = 1;
    int Class_guasti = 2;

    int Acknowledged = 0;
    int Acknowledged_off = 1;

    int Null_Par = 5;

    /**
     * Per-slot user codes. onStart allocates num_centrali+1 entries filled with "" only when the
     * array is missing or too short, so codes already set survive a repeated onStart.
     */
    String[] CodiceUtenteCloud;
    /**
     * The last ItemDatiCentraleCloud looked at by ActiveScenario or Datiscenario.
     */
    ItemDatiCentraleCloud Scenario;
    int num_Aree[];
    /**
     * Highest slot index rather than a count: loops run i <= num_centrali. salva_dati_centrale
     * sets it to the last cloud slot, while the stored "num" preference also covers the local
     * slots placed after them.
     */
    int num_centrali;
    /**
     * Shared scratch for the latest cloud response. onStart, GetEvents, leggo_eventi_nuovi,
     * ListaEventi, the thermostat readers and AggiornaScenario all overwrite it, so its value only
     * means something right after the call that set it.
     */
    String risultato;

    /**
     * Every cloud request goes through this object; its methods return the raw JSON text, and
     * every caller here treats a null return as failure.
     */
    Api_Cloud api_cloud = new Api_Cloud();
    /**
     * Cloud caches. DatiCentrali and Scenari are rebuilt by onStart in slot order, and
     * ActiveScenario, AggiornaScenario and Datiscenario read both by the same position, so they
     * stay aligned only while one entry of each is added per slot.
     */
    ArrayList<ItemDatiCentraleCloud> DatiCentrali = new ArrayList<>();
    ArrayList<ItemScenariCloud> Scenari = new ArrayList<>();
    ArrayList<ItemAreeCentraliCloud> AreeCentrali = new ArrayList<>();
    ArrayList<ItemZoneCentraliCloud> ZoneCentrali = new ArrayList<>();
    ArrayList<ItemZoneCentraliCloud> ComandiCentrali = new ArrayList<>();
    ArrayList<ItemEventiCentrali> EventiCentrali = new ArrayList<>();
    ArrayList<ItemListaTermostati> ListaTermostati = new ArrayList<>();
    ArrayList<ItemLetturaClima> LetturaClima = new ArrayList<>();
    public ArrayList<ItemPresetTermostato> PresetTermostato = new ArrayList<>();
    ArrayList<ItemEventiCloud> EventiCloud = new ArrayList<>();
    /**
     * Holds the text "NULL" until setCodiceUtente is called.
     */
    String CodiceUtente = "NULL";
    Boolean ConneccioneGoolgePlay = false;

    // Orders rows by their icon name, ignoring case
    public Comparator<RowItem> comparator_ack = new Comparator<RowItem>() {
        @Override
        public int compare(RowItem item, RowItem other) {
            return item.getIcon().compareToIgnoreCase(other.getIcon());
        }
    };

    /**
     * -1 until GetCodeTypeJava stores the code type. The local entry points call GetCodeTypeJava
     * only while it is -1, and nothing in this class sets it back, so the code type is read once
     * per process.
     */
    int TipoCodice = -1;
    /**
     * 255 means the logger rules have not been read yet: the entry points call GetLoggerRulesJava
     * and GetVersioneJava only then, and GetVersioneJava puts 255 back when the model check fails
     * so the next call tries again.
     */
    int IndirizzoLettura = 255;
    /**
     * Local caches. The description lists are filled by LeggiDescrizionePrimeJava,
     * LeggiDescrizioneZonePrimeJava, LeggiDescrizioneAreePrimeJava and
     * LeggiDescrizioneScenariPrimeJava, and GetLoggerJava loads a list on first need by checking
     * whether it is empty.
     */
    ArrayList<Comm.st_Aree> AreeStruttura = new ArrayList<>();
    ArrayList<ItemAree> Aree = new ArrayList<>();
    ArrayList<Comm.st_Zone> ZoneStruttura = new ArrayList<>();
    ArrayList<ItemZone> Zone = new ArrayList<>();
    ArrayList<ItemComandi> Comandi = new ArrayList<>();
    ArrayList<ItemScenari> ScenariPrime = new ArrayList<>();
    ArrayList<ItemScenari> ListaScenari = new ArrayList<>();
    ArrayList<ItemGuasti> ListaGuasti = new ArrayList<>();
    ArrayList<ItemLogger> ListaLogger = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> CodiciArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> ChiaviArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> NumTelArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> ExpanderArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> TastiereArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> ProxiArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> SireneArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> TimerArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> EvProgrammazioneArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> EVPanicoArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> EvPeriodicTestArray = new ArrayList<>();
    ArrayList<Comm.st_Descrizioni> EVSuperKeyArray = new ArrayList<>();
    ArrayList<ItemClima> ListaTermostatiPrime = new ArrayList<>();
    ArrayList<Comm.Clima> ClimaTermostati = new ArrayList<>();
    /**
     * Written by LeggiDescrizioneEventoPrimeJava and read by GetLoggerJava right after that call.
     */
    String DescrizioneEvento = "";
    /**
     * Running counter of SMS texts saved by GetSmsPrimeJava; only that method changes it, so
     * successive calls write Testo and Desc keys with increasing numbers and never start again
     * from 0.
     */
    int NumSmsSincronizzati = 0;

    static {
        // Loads the native library behind every native method below; as a static initializer it
        // runs once, when the class is initialized, before any instance can call them.
        try {
            System.loadLibrary("Spring-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value just stored, as several setters in this class do.
     */
    public int setQualeScenarioAttivo(int Q) {
        QualeScenarioAttivo = Q;
        return QualeScenarioAttivo;
    }

    /**
     * Returns QualeScenarioAttivo, the native active index; getScenario reads the separate
     * ScenarioAttivo.
     */
    public int getScenarioAttivo() {
        return QualeScenarioAttivo;
    }


    public int setRevisioneFirmware(int Q) {
        RevisioneFirmaware = Q;
        return RevisioneFirmaware;
    }

    public int getRevisioneFirmaware() {
        return RevisioneFirmaware;
    }



    /**
     * Returns the socket held in NexusSock; setState replaces it without closing the previous one.
     */
    public Socket getState() {
        return NexusSock;
    }

    public void setState(Socket myActivityState) {
        NexusSock = myActivityState;
    }

    /**
     * Reads ScenarioAttivo, which only setScenario changes; the native scenario refresh updates
     * QualeScenarioAttivo instead.
     */
    public int getScenario() {
        return ScenarioAttivo;
    }

    public void setScenario(int s) {
        ScenarioAttivo = s;
    }

    /**
     * Built from string resources on the first call and cached, so later calls return the same
     * array even if the language changes. The order matches lstResAudio and lstResAndrodiAudio.
     */
    public String[] GetLstDescAudio() {
        if (lstDescAudio == null) {
            lstDescAudio = new String[]{getResources().getString(R.string.NotificaDefault),
                    getResources().getString(R.string.Notifica1),
                    getResources().getString(R.string.Notifica2),
                    getResources().getString(R.string.Notifica3),
                    getResources().getString(R.string.Notifica4),
                    getResources().getString(R.string.Notifica5),
                    getResources().getString(R.string.Notifica6),
                    getResources().getString(R.string.Notifica7),
                    getResources().getString(R.string.Notifica8),
                    getResources().getString(R.string.Notifica9),
                    getResources().getString(R.string.Notifica10)

            };


        }

        return lstDescAudio;
    }











    /**
     * Concatenates, with no separator, the text stored under the slot number in TxtDescrizione and
     * the "Nome" of the slot's own file; for slot 2 that is the "2" entry followed by the "Nome"
     * of Dati2. It also reloads cent from resources as a side effect.
     */
    public String getDescrizione() {
        String descrizione = "";
        SharedPreferences prefs = this.getSharedPreferences("TxtDescrizione", Context.MODE_PRIVATE);
        //Recupero i dati
        descrizione = prefs.getString(indiceCentrale + "", descrizione);
        cent = getString(R.string.centrale);
        descrizione = descrizione.concat(this.getSharedPreferences((indiceCentrale == 0) ? "Dati" : "Dati" + indiceCentrale, Context.MODE_PRIVATE).getString("Nome", ""));
        return descrizione;
    }

    public void setindiceCodice(int id) {
        indiceCodice = id;
    }

    /**
     * Read by GetLoggerRulesJava and GetAreePrimeJava; the description readers use the field
     * directly.
     */
    public int getIndiceCodice() {
        return indiceCodice;
    }

    /**
     * Stores desc uppercased under the current slot; apply writes to disk in the background, while
     * later reads through the same SharedPreferences see the new value at once. A null desc throws
     * NullPointerException.
     */
    public void setDescrizione(String desc) {
        //Salvo la descrizione con Shared Preferences
        SharedPreferences.Editor editor = this.getSharedPreferences("TxtDescrizione", Context.MODE_PRIVATE).edit();
        //Inserisco i valori da salvare
        editor.putString(indiceCentrale + "", desc.toUpperCase());
        //Metodo per salvare i dati
        editor.apply();
    }

    /**
     * Empty text when nothing is stored for the current slot.
     */
    public String getDescrizioneScenario() {
        String descrizione = "";
        SharedPreferences prefs = this.getSharedPreferences("TxtScenario", Context.MODE_PRIVATE);
        //Recupero i dati
        descrizione = prefs.getString(indiceCentrale + "", descrizione);
        return descrizione;
    }

    public void setDescrizioneScenario(String desc) {
        //Salvo la descrizione con Shared Preferences
        SharedPreferences.Editor editor = this.getSharedPreferences("TxtScenario", Context.MODE_PRIVATE).edit();
        //Inserisco i valori da salvare
        editor.putString(indiceCentrale + "", desc.toUpperCase());
        //Metodo per salvare i dati
        editor.apply();
    }

    public int getMaskCodice() {
        return maskcodice;
    }

    /**
     * Also sets let, so let records that a code mask has been received.
     */
    public void setMaskCodice(int mask) {
        maskcodice = mask;
        let = true;
    }

    public void setMaskUscite(byte[] mask) {
        maskuscite = mask;
    }

    public byte[] getMaskUscite() {
        return maskuscite;
    }

    public byte getCentrale() {
        return indiceCentrale;  //  a partire da 0
    }

    public void setCentrale(byte ind) {
        indiceCentrale = ind;
    }

    /**
     * Always returns true after setting letfirm.
     */
    public boolean lettofirmtrue() {
        letfirm = true;
        return true;
    }

    /*****************  DATI AGGIUNTI X TASTIERA *********************/

    public void setStatoTastiera(byte stat, byte sta) {

        stato = stat;
        stagione = sta;
    }

    public int getStatoTastiera() {
        return stato;

    }

    public int getStagioneTastiera() {
        return stagione;

    }

    /*******************************************************/

    public ArrayList settfisici(ArrayList fis) {
        // Keeps the list reference it is given and returns it; the getters below hand back the
        // same object typed as the matching Comm element list.
        fisici = fis;
        return fisici;
    }

    public ArrayList setuscitefisse(ArrayList fis) {
        uscitefisse = fis;
        return uscitefisse;
    }


    public ArrayList settterminali(ArrayList terminali) {
        this.terminali = terminali;
        return terminali;
    }

    public ArrayList settzonastruttura(ArrayList zonastruttura) {
        this.zonastruttura = zonastruttura;
        return zonastruttura;
    }

    /**
     * Held in memory only; gettmaxnumterminalilogici and gettmaxnumterminalifisici return them.
     */
    public int settmaxnumterminalilogici(int val) {
        max_nume_terminali_logici = val;
        return max_nume_terminali_logici;
    }

    public int settmaxnumterminalifisici(int val) {
        max_nume_terminali_fisici = val;
        return max_nume_terminali_fisici;
    }

    public byte[] setMasckUsciteComandi(byte[] mask) {
        masckuscitecomandi = mask;
        return masckuscitecomandi;
    }

    public ArrayList<Comm.stTFisici> getsettfisici() {
        return fisici;
    }

    public ArrayList<Comm.st_uscitefisse> getuscitefisse() {
        return uscitefisse;
    }

    public ArrayList<Comm.stTerminali> getsettterminali() {
        return terminali;
    }

    public ArrayList<Comm.st_Zone> getzonastruttura() {
        return zonastruttura;
    }

    public int gettmaxnumterminalilogici() {
        return max_nume_terminali_logici;
    }

    public int gettmaxnumterminalifisici() {
        return max_nume_terminali_fisici;
    }

    public byte[] getMasckUsciteComandi() {
        return masckuscitecomandi;
    }

    public boolean setfcom(boolean fcom1) {
        this.fcom = fcom1;
        return fcom;
    }

    public boolean getfcom() {
        return fcom;
    }

    /**
     * Resets flagletto to false; setflaglettura toggles it instead, so two toggles in a row
     * restore the starting value.
     */
    public boolean setflagapertura() {
        flagletto = false;
        return flagletto;
    }

    public boolean setflaglettura() {
        flagletto = !flagletto;
        return flagletto;
    }

    public boolean getflaglettura() {
        return flagletto;
    }

    public String setglobcodut(String glo) {
        this.globcodut = glo;
        return globcodut;
    }


    public String getglobcodut() {
        return globcodut;

    }

    public Map setmap(Map mappa) {
        this.mappa = mappa;
        return this.mappa;
    }

    public Map getmap() {
        return this.mappa;

    }

    public ArrayList setusers(ArrayList nus) {
        this.use = nus;
        return use;
    }

    public ArrayList<ItemAree> getusers() {
        return this.use;
    }

    public ArrayList setareestru(ArrayList nus) {
        this.areest = nus;
        return areest;
    }

    public ArrayList<Comm.st_Aree> getareestru() {
        return this.areest;
    }

    public ArrayList setttempo(ArrayList tim) {
        this.tempo1 = tim;
        return tempo1;
    }

    public ArrayList<Comm.stZonemask> getsetttempo() {
        return this.tempo1;
    }

    /**
     * Held in memory only; getpwd returns it.
     */
    public String setpwd(String pwd) {
        this.pas = pwd;
        return pwd;
    }

    public String getpwd() {
        return pas;
    }

    public int setNum_tastiere(int nt) {
        this.num_tastiere = nt;
        return nt;
    }

    public int getNum_tastiere() {
        return num_tastiere;
    }

    public byte[] setMAskzone_np(byte[] mask) {
        this.maskzone_np = mask;
        return mask;
    }

    public byte[] getMaskzone_np() {
        return maskzone_np;
    }

    public String seturi(String ur) {

        uri = "";
        uri = ur;
        return uri;

    }

    public String geturi() {
        return uri;

    }

    public String seturistream(String ur) {

        uristream = "";
        uristream = ur;
        return uristream;

    }

    public String geturistream() {
        return uristream;

    }

    public String[] setprofili(String[] prof) {
        this.profili = prof;
        return profili;
    }


    public String[] settoken(String[] tok) {
        this.token = tok;
        return token;
    }

    public String[] getProfili() {
        return this.profili;

    }

    /**
     * No bounds check: a null token array or an index outside it throws.
     */
    public String getToken(int pos) {
        return this.token[pos];

    }


    public String[] setposition(String[] pos) {
        this.position = pos;
        return position;
    }


    public String[] getposition() {
        return this.position;

    }

    public int setdoppiocodice(int dop) {
        this.doppio_codice = dop;
        return doppio_codice;
    }

    /**
     * These return the live arrays, not copies, so a caller's writes change the stored counts.
     */
    public int[] get_sempli_non_letti() {
        return this.num_semplici_non_letti;
    }

    public int[] get_allarmi_non_letti() {
        return this.num_allarmi_non_letti;
    }

    public int[] get_guasti_non_letti() {
        return this.num_guasti_non_letti;
    }


    /**
     * Throws when network_status has not yet been allocated by onStart's cloud path or indice is
     * outside 0..num_centrali.
     */
    public int get_network_status(int indice) {
        return network_status[indice];
    }

    /**
     * set_sempli_non_letti and set_allarmi_non_letti throw on a bad index or a missing array;
     * set_guasti_non_letti catches the same failure and only prints it.
     */
    public void set_sempli_non_letti(int semp, int indice) {
        this.num_semplici_non_letti[indice] = semp;
    }

    public void set_allarmi_non_letti(int all, int indice) {
        this.num_allarmi_non_letti[indice] = all;
    }

    public void set_guasti_non_letti(int guasti, int indice) {
        try {
            this.num_guasti_non_letti[indice] = guasti;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void set_network_status(int all, int indice) {
        this.network_status[indice] = all;
    }


    /**
     * Any indice outside 0..9999 is printed and ignored.
     */
    public void set_Notifiche(int all, int indice) {
        try {
            this.num_notifiche[indice] = all;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An out-of-range index reads as 0.
     */
    public int get_num_notifiche(int indice) {
        try {
            return num_notifiche[indice];
        } catch (Exception e) {
            return 0;
        }
    }



    /**
     * Only sets the field; onStart reloads Api_token from the "ApiToken" preference, replacing
     * whatever was set here.
     */
    public void setApi_token(String token) {
        Api_token = token;
    }
    String IdNotificaAudio;
    public void setIdNotificaAudio(String idNotifica) {
        IdNotificaAudio = idNotifica;
    }
    public String getIdNotificaAudio()
    {
        return IdNotificaAudio;
    }

    /**
     * Same as setApi_token: onStart reloads DeviceID from the "DeviceID" preference.
     */
    public void setDeviceID(String device) {
        DeviceID = device;
    }



    /**
     * Delegates to api_cloud.setAddress.
     */
    public void setAddres() {
        api_cloud.setAddress();
    }


    /**
     * Rebuilds the cloud state and returns "" on success or after any failure it handles, or the
     * ErroreToken text when the service answers Status 19. It reads DeviceID and ApiToken from
     * "Generale", sizes the per-slot arrays and authenticates, renewing the token once on Status
     * 27; on Status 0, and only when "Cloud" is 1, it stores the device list and fills
     * DatiCentrali and Scenari. With no authentication response it builds placeholders for cloud
     * slots from stored data. Malformed JSON throws JSONException; non-numeric stored numbers
     * throw NumberFormatException.
     */
    public String onStart() throws JSONException {

        risultato = null;
        SharedPreferences pref_generale = getSharedPreferences("Generale", Context.MODE_PRIVATE);
        DeviceID = pref_generale.getString("DeviceID", "");
        Api_token = pref_generale.getString("ApiToken", "");
        // Cleared first so a repeated onStart does not add a second entry per slot; the readers
        // that call onStart when DatiCentrali is empty depend on this.
        Scenari.clear();
        DatiCentrali.clear();
        //prendo il numero di centrali configurate
        if (!"".equals(pref_generale.getString("num", ""))) {
            num_centrali = Integer.parseInt(pref_generale.getString("num", ""));
        }
        // This allocation fills new entries with ""; the one made after salva_dati_centrale does
        // not, so entries it adds stay null until setCodiceUtenteCloud fills them.
        if (CodiceUtenteCloud == null || CodiceUtenteCloud.length <= num_centrali) {
            CodiceUtenteCloud = new String[num_centrali + 1];
            Arrays.fill(CodiceUtenteCloud, "");
        }
        //Preparo gli array
        num_allarmi_non_letti = new int[num_centrali + 1];
        num_guasti_non_letti = new int[num_centrali + 1];
        num_Aree = new int[num_centrali + 1];
        num_terminali = new int[num_centrali + 1];
        //Mi autentico al cloud
        risultato = api_cloud.Authenticate(DeviceID, Api_token);
        if (risultato != null) {
            JSONObject json = new JSONObject(risultato);
            String s = json.get("Status").toString();
            // matches compares the whole string, so only a Status of exactly 27 renews. RenewToken
            // returns the token even when the renewal is refused, so any parsable response leads
            // to saving and retrying with whatever Api_token then holds.
            if (s.matches("27")) {
                Boolean b = RenewToken() != null;
                if (b) {
                    SharedPreferences.Editor editPass = getSharedPreferences("Generale", Context.MODE_PRIVATE).edit();
                    editPass.putString(("ApiToken"), Api_token);
                    editPass.apply();
                    risultato = api_cloud.Authenticate(DeviceID, Api_token);
                }
            }
        }

        // Re-parses whichever response is now held: the first one, or the retry after renewal.
        if (risultato != null) {
            JSONObject json = new JSONObject(risultato);
            String s = json.get("Status").toString();
            if (s.matches("0")) {  //Ok!
                risultato = null;  //Ottengo tutti i dispositivi
                // With "Cloud" other than 1 nothing is fetched and DatiCentrali stays empty, yet
                // the method still returns "".
                if (Integer.parseInt(pref_generale.getString("Cloud", "0")) == 1) {
                    risultato = api_cloud.getDevices(DeviceID, Api_token);
                    if (risultato != null) {
                        // salva_dati_centrale moves slots and sets num_centrali to the last cloud
                        // slot, so the arrays below are sized again after it and the loop that
                        // follows covers cloud slots only.
                        salva_dati_centrale(risultato);
                        network_status = new int[num_centrali + 1];
                        if (CodiceUtenteCloud == null || CodiceUtenteCloud.length <= num_centrali) {
                            CodiceUtenteCloud = new String[num_centrali + 1];
                        }
                        num_semplici_non_letti = new int[num_centrali + 1];
                        num_allarmi_non_letti = new int[num_centrali + 1];
                        num_guasti_non_letti = new int[num_centrali + 1];
                        num_Aree = new int[num_centrali + 1];
                        num_terminali = new int[num_centrali + 1];
                        risultato = null;

                        // For each cloud slot: NetworkStatus 4 gets real data (area and terminal
                        // limits from the model, code info, scenarios); any other status,
                        // including a missing one read as "1", gets a placeholder unit and a
                        // single scenario with id 200.
                        for (int i = 0; i <= num_centrali; i++) {
                            SharedPreferences pref;
                            if (i == 0) {
                                pref = getSharedPreferences("Dati", Context.MODE_PRIVATE);
                            } else {
                                pref = getSharedPreferences("Dati" + i, Context.MODE_PRIVATE);
                            }
                            set_network_status(Integer.parseInt(pref.getString("NetworkStatus", "1")), i);
                            if (network_status[i] == 4) {
                                byte[] nome_centrale = pref.getString("ModelNumber", "").getBytes();
                                int l_pos = pref.getString("ModelNumber", "").indexOf("L");
                                StringBuilder buffer;
                                if (l_pos != -1) {
                                    // Only the part before the L is appended and parsed. A
                                    // non-numeric model number throws NumberFormatException out
                                    // of onStart.
                                    buffer = new StringBuilder(l_pos - 1);
                                } else {
                                    buffer = new StringBuilder(nome_centrale.length);
                                }
                                for (int k = 0; k < (l_pos != -1 ? l_pos : nome_centrale.length); k++) {
                                    buffer.append((char) nome_centrale[k]);
                                }
                                // Maps the model number to area and terminal limits: "1050L" gives
                                // 1050, so 10 areas and 50 terminals, and "10100" gives 15 and
                                // 100; any number not listed falls to 30 and 240.
                                switch (Integer.parseInt(String.valueOf(buffer))) {
                                    case 505:
                                        setNumeroAree(5, i);
                                        setNumeroTerminali(10, i);
                                        break;
                                    case 515:
                                        setNumeroAree(5, i);
                                        setNumeroTerminali(20, i);
                                        break;
                                    case 1050:
                                        setNumeroAree(10, i);
                                        setNumeroTerminali(50, i);
                                        break;
                                    case 10100:
                                        setNumeroAree(15, i);
                                        setNumeroTerminali(100, i);
                                        break;
                                    default:
                                        setNumeroAree(30, i);
                                        setNumeroTerminali(240, i);
                                }
                                // Daticentrale adds exactly one DatiCentrali entry, so the entry
                                // for slot i lands at position i as long as every earlier slot
                                // added one; Datiscenario then reads DatiCentrali.get(i). A null
                                // code-info response skips both calls for this slot.
                                risultato = DeviceCodeInfo(Integer.parseInt(pref.getString("Id", "")));
                                if (risultato != null) {
                                    try {
                                        Daticentrale(risultato, Integer.parseInt(pref.getString("Id", "")));
                                        risultato = null;
                                        risultato = api_cloud.getDiviceScenarios(DeviceID, Api_token, Integer.parseInt(pref.getString("Id", "")), null);
                                        if (risultato != null && !risultato.equals("")) {
                                            Datiscenario(risultato, i, Integer.parseInt(pref.getString("Id", "")));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Placeholder with -1 for index, mask and installer flag and "-1"
                                // as active scenario, which the ActiveScenario checks elsewhere
                                // treat as none. Scenario id 200 with empty fields is the same
                                // marker Datiscenario uses for a unit that returned no scenarios.
                                ItemDatiCentraleCloud dativirtuali = new ItemDatiCentraleCloud(Integer.parseInt(pref.getString("Id", "")), -1, -1, -1, "-1", "-1", "", "", "", "", -1);
                                DatiCentrali.add(dativirtuali);
                                ArrayList<ItemScenarioCloud> itemscenario = new ArrayList<>();
                                ItemScenarioCloud item = new ItemScenarioCloud(200, "", "", "", 0);
                                itemscenario.add(item);
                                ItemScenariCloud ele1 = new ItemScenariCloud(Integer.parseInt(pref.getString("Id", "")), itemscenario);
                                Scenari.add(ele1);
                            }
                        }
                    }
                }
            } else if (s.matches("19")) {
                // Status 19 returns the localized token error instead of ""; any other non-zero
                // status falls through and returns "".
                return getApplicationContext().getString(R.string.ErroreToken);
            }
        } else { //connessione saltata
            for (int i = 0; i <= num_centrali; i++) {
                SharedPreferences pref;
                if (i == 0) {
                    pref = getSharedPreferences("Dati", Context.MODE_PRIVATE);
                } else {
                    pref = getSharedPreferences("Dati" + i, Context.MODE_PRIVATE);
                }
                if (pref.getInt("Type", 0) == 1) {
                    byte[] nome_centrale = pref.getString("ModelNumber", "").getBytes();
                    int l_pos = pref.getString("ModelNumber", "").indexOf("L");
                    StringBuilder buffer;
                    if (l_pos != -1) {
                        buffer = new StringBuilder(l_pos - 1);
                    } else {
                        buffer = new StringBuilder(nome_centrale.length);
                    }
                    for (int k = 0; k < (l_pos != -1 ? l_pos : nome_centrale.length); k++) {
                        buffer.append((char) nome_centrale[k]);
                    }
                    switch (Integer.parseInt(String.valueOf(buffer))) {
                        case 505:
                            setNumeroAree(5, i);
                            setNumeroTerminali(10, i);
                            break;
                        case 515:
                            setNumeroAree(5, i);
                            setNumeroTerminali(20, i);
                            break;
                        case 1050:
                            setNumeroAree(10, i);
                            setNumeroTerminali(50, i);
                            break;
                        case 10100:
                            setNumeroAree(15, i);
                            setNumeroTerminali(100, i);
                            break;
                        default:
                            setNumeroAree(30, i);
                            setNumeroTerminali(240, i);
                    }
                    ItemDatiCentraleCloud dativirtuali = new ItemDatiCentraleCloud(Integer.parseInt(pref.getString("Id", "0")), -1, -1, -1, "-1", "-1", "", "", "", "", -1);
                    DatiCentrali.add(dativirtuali);
                    ArrayList<ItemScenarioCloud> itemscenario = new ArrayList<>();
                    ItemScenarioCloud item = new ItemScenarioCloud(200, "", "", "", 0);
                    itemscenario.add(item);
                    ItemScenariCloud ele1 = new ItemScenariCloud(Integer.parseInt(pref.getString("Id", "0")), itemscenario);
                    Scenari.add(ele1);
                }
            }
        }
        return "";
    }


    /**
     * Copies the settings of slot old into slot nuovo without clearing either first: the
     * connection keys listed below, camera entries 0..nt, and from the "SMS_SALVA" file the phone
     * number and up to 50 texts. Cloud keys such as Id or ModelNumber are not copied;
     * salva_dati_centrale writes them afterwards. Keys present in nuovo but not copied keep their
     * old values.
     */
    public void scorricentrale(int old, int nuovo) {
        String nome_nuovo = "Dati";
        String nome_old = "Dati";
        if (nuovo == 0) {
            nome_nuovo = "Dati";
        } else {
            nome_nuovo = "Dati" + nuovo;
        }
        if (old == 0) {
            nome_old = "Dati";
        } else {
            nome_old = "Dati" + old;
        }
        SharedPreferences.Editor editPrefs = getSharedPreferences(nome_nuovo, Context.MODE_PRIVATE).edit();
        SharedPreferences prefs = getSharedPreferences(nome_old, Context.MODE_PRIVATE);
        editPrefs.putString("Nome", prefs.getString("Nome", ""));
        editPrefs.putString("Host", prefs.getString("Host", ""));
        editPrefs.putString("Porta", prefs.getString("Porta", ""));
        editPrefs.putString("Utente", prefs.getString("Utente", ""));
        editPrefs.putString("Password", prefs.getString("Password", ""));
        editPrefs.putString("CodUtente", prefs.getString("CodUtente", ""));
        editPrefs.putInt("Lan", prefs.getInt("Lan", 0));
        editPrefs.putBoolean("IsSol", prefs.getBoolean("IsSol", false));
        editPrefs.putInt("Secure", (prefs.getInt("Secure", 0)));
        editPrefs.putString("PSsms", prefs.getString("PSsms", ""));
        editPrefs.putBoolean("PassEnableSms", prefs.getBoolean("PassEnableSms", false));
        editPrefs.putString("PSistema", prefs.getString("PSistema", ""));
        editPrefs.putBoolean("PassEnable", prefs.getBoolean("PassEnable", false));
        editPrefs.putInt("sfondo", prefs.getInt("sfondo", 0));
        editPrefs.putInt("Type", prefs.getInt("Type", 0));
        editPrefs.putString("Famiglia", prefs.getString("Famiglia", "0"));
        // Camera entry 0 uses the bare key names and entry k the same names with k appended, so nt
        // 2 copies ipcamera, ipcamera1 and ipcamera2; nt itself is copied after the loop.
        for (int i = 0; i <= prefs.getInt("nt", 0); i++) {
            if (i == 0) {
                editPrefs.putString("ipcamera", prefs.getString("ipcamera", ""));
                editPrefs.putString("Name", prefs.getString("Name", ""));
                editPrefs.putString("ProvUser", prefs.getString("ProvUser", ""));
                editPrefs.putString("ProvPw", prefs.getString("ProvPw", ""));
                editPrefs.putString("tipocamera", prefs.getString("tipocamera", "0"));
                editPrefs.putInt("tipovideo", prefs.getInt("tipovideo", 0));
                editPrefs.putString("portaonvif", prefs.getString("portaonvif", ""));
                editPrefs.putString("snapshot", prefs.getString("snapshot", ""));
                editPrefs.putString("stream", prefs.getString("stream", ""));
                editPrefs.putBoolean("https", prefs.getBoolean("https", false));
                editPrefs.putBoolean("ptz", prefs.getBoolean("ptz", false));
                editPrefs.putString("posizionemedia", prefs.getString("posizionemedia", ""));
            } else {
                editPrefs.putString("ipcamera" + i, prefs.getString("ipcamera" + i, ""));
                editPrefs.putString("Name" + i, prefs.getString("Name" + i, ""));
                editPrefs.putString("ProvUser" + i, prefs.getString("ProvUser" + i, ""));
                editPrefs.putString("ProvPw" + i, prefs.getString("ProvPw" + i, ""));
                editPrefs.putString("tipocamera" + i, prefs.getString("tipocamera" + i, "0"));
                editPrefs.putInt("tipovideo" + i, prefs.getInt("tipovideo" + i, 0));
                editPrefs.putString("portaonvif" + i, prefs.getString("portaonvif" + i, ""));
                editPrefs.putString("snapshot" + i, prefs.getString("snapshot" + i, ""));
                editPrefs.putString("stream" + i, prefs.getString("stream" + i, ""));
                editPrefs.putBoolean("https" + i, prefs.getBoolean("https" + i, false));
                editPrefs.putBoolean("ptz" + i, prefs.getBoolean("ptz" + i, false));
                editPrefs.putString("posizionemedia" + i, prefs.getString("posizionemedia" + i, ""));
            }
        }
        editPrefs.putInt("nt", prefs.getInt("nt", 0));
        editPrefs.apply();

        // Unlike the Dati files, the SMS file of slot 0 is named "SMS_SALVA0". Empty texts are
        // skipped, so a target text at that position keeps what it had.
        SharedPreferences.Editor editSMS = getSharedPreferences("SMS_SALVA" + nuovo, Context.MODE_PRIVATE).edit();
        SharedPreferences prefSMS = getSharedPreferences("SMS_SALVA" + old, Context.MODE_PRIVATE);
        editSMS.putString("num_nexus", prefSMS.getString("num_nexus", "")); //Phone nexus copiato in caso di inversioni
        for (int j = 0; j < 50; j++) {
            if (!prefSMS.getString("Testo" + j, "").equals("")) {
                editSMS.putString("Testo" + j, prefSMS.getString("Testo" + j, ""));
                editSMS.putString("Desc" + j, prefSMS.getString("Desc" + j, ""));
            }
        }
        editSMS.apply();
    }

    /**
     * Clears the slot's Dati and SMS files and blanks, rather than removes, its TxtDescrizione and
     * TxtScenario entries; apply makes each change visible to later reads in this process at once.
     */
    public void liberacentrale(int old) {
        String nome_old = "Dati";
        SharedPreferences.Editor editPrefs;
        if (old == 0) {
            nome_old = "Dati";
        } else {
            nome_old = "Dati" + old;
        }
        editPrefs = getSharedPreferences(nome_old, Context.MODE_PRIVATE).edit();
        editPrefs.clear();
        editPrefs.apply();
        editPrefs = getSharedPreferences("SMS_SALVA" + old, Context.MODE_PRIVATE).edit();
        editPrefs.clear();
        editPrefs.apply();
        editPrefs = getSharedPreferences("TxtDescrizione", Context.MODE_PRIVATE).edit();
        editPrefs.putString(old + "", "");
        editPrefs.apply();
        editPrefs = getSharedPreferences("TxtScenario", Context.MODE_PRIVATE).edit();
        editPrefs.putString(old + "", "");
        editPrefs.apply();
    }

    /**
     * Overwrites the cloud fields with a single space and resets Type to 0 and Famiglia to "0",
     * leaving local connection and camera keys in place; a Nome of " " is what
     * salva_dati_centrale's local-unit test excludes.
     */
    public void cancella_dat_centrale_C(SharedPreferences pref) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("Nome", " ");
        edit.putString("Id", " ");
        edit.putString("SerialNumber", " ");
        edit.putString("ModelFamily", " ");
        edit.putString("ModelNumber", " ");
        edit.putString("FirmwareVersionMajor", " ");
        edit.putString("FirmwareVersionMinor", " ");
        edit.putString("Language", " ");
        edit.putString("TZOffset", " ");
        edit.putString("Enabled", " ");
        edit.putString("EnrollDate", " ");
        edit.putString("Address", " ");
        edit.putString("Lat", " ");
        edit.putString("Lng", " ");
        edit.putString("AlarmEventId", " ");
        edit.putString("AlarmEventDate", " ");
        edit.putString("AlarmEventDescription", " ");
        edit.putString("FaultEventId", " ");
        edit.putString("FaultEventDate", " ");
        edit.putString("FaultEventDescription", " ");
        edit.putString("NetworkStatus", " ");
        edit.putString("PrimaryChannel", " ");
        edit.putString("PrimaryIPAddress", " ");
        edit.putString("LastCommunicationDate", " ");
        edit.putInt("Type", 0);
        edit.putString("Famiglia", "0");
        edit.apply();
    }

    /**
     * Rewrites the slot files from the cloud list "Data": its units take slots 0..n-1 in list
     * order and stored local units follow from slot n in their old order, each moving with its
     * camera and SMS settings. Example: slot 0 local, 1 cloud Id 7, 2 cloud Id 9, list [9, 7, 5].
     * Id 7 stays in 1; Id 9 goes through spare slot 6 to 0; the local unit goes through 9 to 3;
     * then 9, 7 and 5 are written to 0..2, "num" becomes 3 and num_centrali 2.
     */
    public void salva_dati_centrale(String risultato) throws JSONException {   //salvo in una struttura semplificata tutte le centrali presenti

        Boolean c_iter;
        int conta_centrali = 0, centrali_locali = 0, j = 0, i = 0, c = 0, cancellazioni = 0;
        String nome_centrale = null;
        String host_centrale = null;
        JSONObject jsonObject = new JSONObject(risultato);
        JSONArray jsonArray = jsonObject.getJSONArray("Data");
        SharedPreferences pref_generale = getSharedPreferences("Generale", Context.MODE_PRIVATE);
        // A missing or empty "num" is read as 0, so slot 0 is still examined.
        if ("".equals(pref_generale.getString("num", ""))) {
            conta_centrali = 0;
        } else {
            conta_centrali = Integer.parseInt(pref_generale.getString("num", ""));
        }
        // One row per stored slot is enough, since each slot is recorded at most once, either as
        // local in nuovi or as cloud in today.
        int nuovi[] = new int[conta_centrali + 1];
        String today[][] = new String[conta_centrali + 1][2];
        Boolean trovate_con_id_err = false;
        j = conta_centrali;
        for (i = 0; i <= j; i++) {
            SharedPreferences pref;
            if (i == 0) {
                pref = getSharedPreferences("Dati", Context.MODE_PRIVATE);
            } else {
                pref = getSharedPreferences("Dati" + i, Context.MODE_PRIVATE);
            }

            // Slots without a Type key are ignored. A local unit (Type not 1) counts only with a
            // non-empty Host, a Nome other than " " and a Lan key; a cloud unit (Type 1) is
            // remembered by Id and slot and blanked at once, so its fields are refilled from the
            // new list.
            if (pref.contains("Type")) {
                if (pref.getInt("Type", 0) != 1) {
                    if (!(pref.getString("Host", "").equals("")) && pref.getString("Host", "") != null && !(pref.getString("Nome", "").equals(" ")) && pref.getString("Nome", "") != null && pref.contains("Lan")) {
                        host_centrale = pref.getString("Host", null);
                        nome_centrale = pref.getString("Nome", null);
                        trovate_con_id_err = true;
                        // nuovi fills in ascending slot order.
                        nuovi[centrali_locali] = i;
                        centrali_locali++;
                    }
                } else if (pref.getInt("Type", 0) == 1) {
                    today[cancellazioni][0] = pref.getString("Id", "");
                    today[cancellazioni][1] = Integer.toString(i);
                    cancellazioni++;
                    cancella_dat_centrale_C(pref);
                }
            }
        }
        // Panels that change slot are first copied to spare slots from base_appoggio upward, above
        // every slot in use or targeted, and put in place once all of them have been copied.
        int base_appoggio = conta_centrali + jsonArray.length() + 1;
        // One flag per destination: index j for cloud position j, index n+c for the c-th local
        // unit, where n is the list length.
        boolean[] spostate = new boolean[jsonArray.length() + centrali_locali];
        if (cancellazioni != 0) {
            for (i = 0; i < cancellazioni; i++) {
                c_iter = true;
                for (j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj = jsonArray.getJSONObject(j);
                    // Ids are compared as strings. A unit already at its list position is not
                    // copied and keeps its local keys; a moved one is copied to a spare slot and
                    // marked for the final pass.
                    if (obj.get("Id").toString().equals(today[i][0])) {
                        c_iter = false;
                        if (Integer.parseInt(today[i][1]) != j) {
                            scorricentrale(Integer.parseInt(today[i][1]), base_appoggio + j);
                            spostate[j] = true;
                        }
                    }
                }
                // A stored cloud unit missing from the new list has its whole Dati file cleared;
                // its SMS file and description texts are left.
                if (c_iter && today[i][1] != null) {
                    String nome;
                    if (Integer.parseInt(today[i][1]) == 0) {
                        nome = "Dati";
                    } else {
                        nome = "Dati" + today[i][1];
                    }
                    SharedPreferences.Editor edit = getSharedPreferences(nome, Context.MODE_PRIVATE).edit();
                    edit.clear();
                    edit.apply();
                }
            }

        }
        // Each local panel that changes slot is copied to a spare slot and freed, and all the
        // copies are put in place afterwards, so no slot is overwritten before it has been copied.
        if (trovate_con_id_err) {
            // sposto le centrali locali dopo quelle del cloud
            for (c = centrali_locali - 1; c >= 0; c--) {
                // A local unit already in its target slot c+n is left where it is.
                if (nuovi[c] != c + jsonArray.length()) {
                    scorricentrale(nuovi[c], base_appoggio + c + jsonArray.length());
                    spostate[c + jsonArray.length()] = true;
                    liberacentrale(nuovi[c]);
                }
            }
        }
        // Copies each marked unit from its spare slot into its destination and frees the spare, so
        // no spare slot keeps data once the method ends.
        for (c = 0; c < spostate.length; c++) {
            if (spostate[c]) {
                scorricentrale(base_appoggio + c, c);
                liberacentrale(base_appoggio + c);
            }
        }

        for (i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            String nome;
            if (i == 0) {
                nome = "Dati";
            } else {
                nome = "Dati" + i;
            }
            SharedPreferences.Editor prefsEditor = getSharedPreferences(nome, Context.MODE_PRIVATE).edit();

            // Writes the fields of list item i into slot i; obj.get throws JSONException for any
            // missing key, after slots have already been moved.
            prefsEditor.putString("Nome", obj.get("Name").toString());
            prefsEditor.putString("Id", obj.get("Id").toString());
            prefsEditor.putString("SerialNumber", obj.get("SerialNumber").toString());
            prefsEditor.putString("ModelFamily", obj.get("ModelFamily").toString());
            prefsEditor.putString("ModelNumber", obj.get("ModelNumber").toString());
            prefsEditor.putString("FirmwareVersionMajor", obj.get("FirmwareVersionMajor").toString());
            prefsEditor.putString("FirmwareVersionMinor", obj.get("FirmwareVersionMinor").toString());
            prefsEditor.putString("Language", obj.get("Language").toString());
            prefsEditor.putString("TZOffset", obj.get("TZOffset").toString());
            prefsEditor.putString("Enabled", obj.get("Enabled").toString());
            prefsEditor.putString("EnrollDate", obj.get("EnrollDate").toString());
            prefsEditor.putString("Address", obj.get("Address").toString());
            prefsEditor.putString("Lat", obj.get("Lat").toString());
            prefsEditor.putString("Lng", obj.get("Lng").toString());
            prefsEditor.putString("AlarmEventId", obj.get("AlarmEventId").toString());
            prefsEditor.putString("AlarmEventDate", obj.get("AlarmEventDate").toString());
            prefsEditor.putString("AlarmEventDescription", obj.get("AlarmEventDescription").toString());
            prefsEditor.putString("FaultEventId", obj.get("FaultEventId").toString());
            prefsEditor.putString("FaultEventDate", obj.get("FaultEventDate").toString());
            prefsEditor.putString("FaultEventDescription", obj.get("FaultEventDescription").toString());
            prefsEditor.putString("NetworkStatus", obj.get("NetworkStatus").toString());
            prefsEditor.putString("PrimaryChannel", obj.get("PrimaryChannel").toString());
            prefsEditor.putString("PrimaryIPAddress", obj.get("PrimaryIPAddress").toString());
            prefsEditor.putString("LastCommunicationDate", obj.get("LastCommunicationDate").toString());
            if (!obj.isNull("Compliant")) {
                prefsEditor.putString("Compliant", obj.get("Compliant").toString());
            }
            // Type 1 marks the slot as cloud for the next run and for onStart's offline path.
            // Famiglia is "0" for ModelFamily SL, QU or CE and "1" otherwise.
            prefsEditor.putInt("Type", 1);
            String s = obj.get("ModelFamily").toString();
            if (s.matches("SL") || s.matches("QU") || s.matches("CE")) {
                prefsEditor.putString("Famiglia", "0");
            } else {
                prefsEditor.putString("Famiglia", "1");
            }
            prefsEditor.apply();
        }
        //Salvo il numero di centrali
        SharedPreferences.Editor prefsEditor = pref_generale.edit();
        // The stored "num" is the highest slot index including local units, while num_centrali
        // keeps only the last cloud slot, so onStart's cloud loop skips local units. An empty list
        // with no local units stores -1.
        prefsEditor.putString("num", String.valueOf(i - 1 + centrali_locali));
        prefsEditor.apply();
        num_centrali = i - 1;
        // Selects slot 0 after the rewrite.
        setCentrale((byte) 0);
    }
/**
 * Appends to EventiCloud one ItemEventiCloud per element of "Data", with EventLocalDate turned
 * into the device's default date format. It never clears the list, so a caller wanting only fresh
 * events clears it first. With check set, the event whose Id equals pin, compared as strings, is
 * left out. No response or an empty one adds nothing.
 */
public void GetEvents(int Id, int mask, String pin, int evfrom, int evtype , int evrows, int evchannel, boolean check) throws JSONException {

    risultato = api_cloud.getDiviceEvents(DeviceID, Api_token, Id, null, null, pin, Reverse_inverso, mask, evfrom, evtype, evrows, evchannel);

        if (risultato!=null){
                if (!risultato.equals("")) {

                    JSONObject ob = new JSONObject(risultato);
                    JSONArray array = ob.getJSONArray("Data");

                    for (int i = 0; i < array.length();i++) {
                        JSONObject Obligho = array.getJSONObject(i);
                        String Tempo;
                        String EventLocalDate = Obligho.get("EventLocalDate").toString();
                        // Turns the T separator and the trailing Z into spaces so the pattern
                        // yyyy-MM-dd HH:mm:ss can parse the text; parse stops at the end of the
                        // pattern, so the trailing space and any fraction of a second are ignored.
                        if (EventLocalDate.contains("T"))
                            EventLocalDate = EventLocalDate.replace("T", " ");
                        if (EventLocalDate.contains("Z"))
                            EventLocalDate = EventLocalDate.replace("Z", " ");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The output pattern is the localized default pattern of a plain
                        // SimpleDateFormat, so the shown text follows the device locale; an
                        // unparsable date leaves the time null but the event is still added.
                        String pattern = (new SimpleDateFormat()).toLocalizedPattern();
                        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                        Date testDate = null;
                        try {
                            testDate = sdf.parse(EventLocalDate);
                            Tempo = formatter.format(testDate);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Tempo = null;
                        }
                    // With check false every event is added, including the one whose Id equals
                    // pin.
                    if (check) {
                        if (!(Obligho.get("Id").toString().equals(pin))) {
                            ItemEventiCloud inc_bo = new ItemEventiCloud(Obligho.get("Id").toString(),
                                    Obligho.get("Channel").toString(),
                                    Tempo,

                                    Obligho.get("Type").toString(),
                                    Obligho.get("Category").toString(),
                                    Obligho.get("Data").toString(),
                                    Obligho.get("IsRestore").toString(), Obligho.get("Info").toString(),
                                    Obligho.get("AreaMask").toString(), Obligho.get("AreaNames").toString(),
                                    Obligho.get("Agent").toString(), Obligho.get("AgentName").toString(),
                                    Obligho.get("Location").toString(), Obligho.get("LocationName").toString(),
                                    Obligho.get("Description").toString(), Obligho.get("Class").toString(),
                                    Obligho.get("ReadStatus").toString(), Obligho.get("ArchivedStatus").toString(),
                                    Obligho.get("HasAlert").toString(), Obligho.get("Acknowledged").toString());
                            EventiCloud.add(inc_bo);
                        }
                    }
                    else {
                        ItemEventiCloud inc_bo = new ItemEventiCloud(Obligho.get("Id").toString(),
                                Obligho.get("Channel").toString(),
                                Tempo,

                                Obligho.get("Type").toString(),
                                Obligho.get("Category").toString(),
                                Obligho.get("Data").toString(),
                                Obligho.get("IsRestore").toString(), Obligho.get("Info").toString(),
                                Obligho.get("AreaMask").toString(), Obligho.get("AreaNames").toString(),
                                Obligho.get("Agent").toString(), Obligho.get("AgentName").toString(),
                                Obligho.get("Location").toString(), Obligho.get("LocationName").toString(),
                                Obligho.get("Description").toString(), Obligho.get("Class").toString(),
                                Obligho.get("ReadStatus").toString(), Obligho.get("ArchivedStatus").toString(),
                                Obligho.get("HasAlert").toString(), Obligho.get("Acknowledged").toString());
                        EventiCloud.add(inc_bo);
                    }
                    }
                }
            }
}
/**
 * For each slot 0..num_centrali reads three counts, stopping at the first request for a slot that
 * returns nothing, and stores them by slot through Num_Semplici, Num_Allarmi and Num_Guasti. Each
 * slot's "Id" must hold a number or Integer.parseInt throws, and onStart's cloud path must have
 * run so num_semplici_non_letti exists.
 */
public void leggo_eventi_nuovi() throws JSONException {

    for(int i =0 ; i<=num_centrali ;i++) {
        SharedPreferences Dati;
        if(i==0){
             Dati = getSharedPreferences("Dati", Context.MODE_PRIVATE);
        }
        else{
             Dati = getSharedPreferences("Dati"+i, Context.MODE_PRIVATE);
        }



        risultato = null;
        risultato = api_cloud.CountDeviceEvents(DeviceID, Api_token, Integer.parseInt(Dati.getString("Id", "")), null, null, null, 0, -1, 0, 0, -1);
        if (risultato != null && !risultato.equals("")) {
            Num_Semplici(risultato, i);
            risultato = null;
            risultato = api_cloud.CountDeviceEvents(DeviceID, Api_token, Integer.parseInt(Dati.getString("Id", "")), null, null, null, 0, -1, 0, 1, -1);
            if (risultato != null && !risultato.equals("")) {
                Num_Allarmi(risultato, i);
                risultato = null;
                risultato = api_cloud.CountDeviceEvents(DeviceID, Api_token, Integer.parseInt(Dati.getString("Id", "")), null, null, null, 0, -1, 0, 2, -1);
                if (risultato != null) {
                    if (!risultato.equals("")) {
                        Num_Guasti(risultato, i);
                    }
                }
            }
        }
    }

}
/**
 * "Data" must be a number: a JSON null turns into the text "null" and makes parseInt throw, unlike
 * Num, which maps it to 0.
 */
public void Num_Semplici (String risultato, int posizione) throws JSONException {

            JSONObject obj = new JSONObject(risultato);
            String valore_semplici= obj.get("Data").toString();
            set_sempli_non_letti(Integer.parseInt(valore_semplici), posizione);

}

    public void Num_Allarmi (String risultato, int posizione) throws JSONException {
        JSONObject obj = new JSONObject(risultato);
        String valore_allarmi= obj.get("Data").toString();
        set_allarmi_non_letti(Integer.parseInt(valore_allarmi), posizione);

    }
    public void Num_Guasti (String risultato, int posizione) throws JSONException {
        JSONObject obj = new JSONObject(risultato);
        String valore_guasti= obj.get("Data").toString();
        set_guasti_non_letti(Integer.parseInt(valore_guasti), posizione);
    }

    /**
     * A JSON null "Data" becomes 0; any other non-numeric value throws NumberFormatException.
     */
    public int Num(String risultato) throws JSONException{
        JSONObject obj = new JSONObject(risultato);
        if(obj.get("Data").toString().equals("null")){
            return 0;
        }
        else{
            return Integer.parseInt(obj.get("Data").toString());
        }
    }
/**
 * 0 both when no response arrives and when the service reports 0, so the two cannot be told apart
 * here.
 */
public int GetLastEvent(int Id, int mask, int evfrom, int evtype, int evrows) throws JSONException {
    String ultimo = api_cloud.GetLastEventId(DeviceID, Api_token, Id, mask, evfrom, evtype, evrows);
    if (ultimo != null){
        return Num(ultimo);
    }
    else
        return 0;
}

public int GetCountEvent(int Id, int mask, int evfrom, int evtype, int evrows) throws JSONException {

    String conteggio = api_cloud.CountDeviceEvents(DeviceID, Api_token, Id, null, null, null, 0, mask, evfrom, evtype, evrows);
    if (conteggio != null){
        return Num(conteggio);
    }
    else
        return 0;

}
/**
 * Refreshes the code info of unit Id and replaces its DatiCentrali entry; when the unit has an
 * active scenario, that scenario's name from Scenari at the same position is saved uppercased in
 * TxtScenario under that position. True only when the unit is found in DatiCentrali; false on no
 * response, a null "Data" or no match.
 */
public Boolean ActiveScenario(int Id) throws JSONException{
    String codeInfo = api_cloud.getDiviceCodeInfo(DeviceID, Api_token, Id);
    if (codeInfo != null) {
        JSONObject obligo = new JSONObject(codeInfo);
        if (!obligo.get("Data").toString().equals("null")) {
            JSONObject Objj =  obligo.getJSONObject("Data");

            ItemDatiCentraleCloud  item = new ItemDatiCentraleCloud(Id,
                    Integer.parseInt(Objj.get("CodeIndex").toString()),
                    Integer.parseInt(Objj.get("AreaMask").toString()),
                    Integer.parseInt(Objj.get("IsInstaller").toString()),
                    Objj.get("ActiveScenario").toString(),
                    Objj.get("ActiveScenarios").toString(),
                    Objj.get("OutputMask0").toString(),
                    Objj.get("OutputMask1").toString(),
                    Objj.get("OutputMask2").toString(),
                    Objj.get("OutputMask3").toString(),
                    Integer.parseInt(Objj.get("ReleMask").toString())
            );
            for(int i=0; i< DatiCentrali.size(); i++){
                if(DatiCentrali.get(i).IndiceCentrale == Id) {
                    DatiCentrali.set(i, item);
                    Scenario = DatiCentrali.get(i);
                    if (!Scenario.ActiveScenario.equals("-1")) {
                        for (int k = 0; k < Scenari.get(i).ArrayScenari.size(); k++) {
                            if (Scenari.get(i).ArrayScenari.get(k).Id == (Integer.parseInt(Scenario.ActiveScenario))) {

                                setDescrizioneScenarioCloud(Scenari.get(i).ArrayScenari.get(k).Name, i);
                            }
                        }
                    }
                    return true;
                }
            }
           return  false;

        } else {
            return  false;

        }
    } else {
        return  false;
    }

}
/**
 * Returns Api_token after any parsable response, updated only when Status is "0", so a refused
 * renewal returns the old token; null when no response arrives or the JSON fails. The local
 * risultato hides the shared field, which stays untouched.
 */
public String RenewToken(){
    String risultato = api_cloud.RenewToken(DeviceID, Api_token);

    if(risultato != null){
        try {
            JSONObject obligho = new JSONObject(risultato);
            JSONObject Objj =  new JSONObject();
            if(obligho.get("Status").toString().equals("0")){
                Objj=obligho.getJSONObject("Data");
                Api_token =  Objj.get("Token").toString();
                setApi_token(Api_token);
            }
            return Api_token;
        } catch (JSONException e) {
            e.printStackTrace();
            return  null;
        }

    }
    return null;

}
/**
 * Uses the stored DeviceID and Api_token; i is a unit Id, not a slot.
 */
public String DeviceCodeInfo(int i){
    return api_cloud.getDiviceCodeInfo(DeviceID, Api_token, i);
}


/**
 * Adds exactly one entry for Id unless parsing throws: the parsed code info, or a placeholder with
 * -1 fields when "Data" is null. onStart relies on this one-per-call behaviour to keep
 * DatiCentrali in slot order.
 */
public void Daticentrale(String codeInfo, int Id) throws JSONException {

    JSONObject obligho = new JSONObject(codeInfo);

    if (!obligho.get("Data").toString().equals("null")) {
        JSONObject Objj =  obligho.getJSONObject("Data");

        ItemDatiCentraleCloud  item = new ItemDatiCentraleCloud(Id,
                Integer.parseInt(Objj.get("CodeIndex").toString()),
                Integer.parseInt(Objj.get("AreaMask").toString()),
                Integer.parseInt(Objj.get("IsInstaller").toString()),
                Objj.get("ActiveScenario").toString(),
                Objj.get("ActiveScenarios").toString(),
                Objj.get("OutputMask0").toString(),
                Objj.get("OutputMask1").toString(),
                Objj.get("OutputMask2").toString(),
                Objj.get("OutputMask3").toString(),
                Integer.parseInt(Objj.get("ReleMask").toString())
        );
        DatiCentrali.add(item);

    } else {
        ItemDatiCentraleCloud  item = new ItemDatiCentraleCloud(Id,
                -1,
                -1,
                -1,
                "-1",
                "-1",
                "",
                "",
                "",
                "",
                -1
        );
        DatiCentrali.add(item);
    }
}

/**
 * Builds unit Id's scenario list, keeping only scenarios whose AreaSet shares an enabled area with
 * the entry at position ind of DatiCentrali, and saves the active scenario's name under ind in
 * TxtScenario. An empty "Data" gives the single id 200 placeholder; a non-empty one where nothing
 * passes the filter gives an empty list. The result replaces the Scenari entry with the same unit
 * Id or is appended.
 */
public void Datiscenario(String getScenari, int ind, int Id) throws JSONException {
        ArrayList<ItemScenarioCloud> ArrayScenari = new ArrayList<>();
        JSONObject obligho = new JSONObject(getScenari);
        JSONArray array;
        array = obligho.getJSONArray("Data");
        if (array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject Obligho = array.getJSONObject(i);
                if (Conf_Mascheree_Aree(Obligho.get("AreaSet").toString(), DatiCentrali.get(ind))){
                    ItemScenarioCloud item = new ItemScenarioCloud(Integer.parseInt(Obligho.get("Id").toString()),
                            Obligho.get("Name").toString(),
                            Obligho.get("AreaSet").toString(),
                            Obligho.get("Icona").toString(),
                            Integer.parseInt(Obligho.get("Uscita").toString())
                    );


                    ArrayScenari.add(item);

                }
            }
            Scenario = DatiCentrali.get(ind);
            if (!Scenario.ActiveScenario.equals("-1")) {
                for (int j = 0; j < ArrayScenari.size(); j++) {
                    if (ArrayScenari.get(j).Id == (Integer.parseInt(Scenario.ActiveScenario))) {
                        setDescrizioneScenarioCloud(ArrayScenari.get(j).Name, ind);

                    }
                }
            }
        } else {
            ItemScenarioCloud item = new ItemScenarioCloud(200, "", "", "", 0);
            ArrayScenari.add(item);
        }
        ItemScenariCloud item1 = new ItemScenariCloud(Id, ArrayScenari);
        if (Scenari.size() != 0) {
            for (int e = 0; e < Scenari.size(); e++) {
                if (Scenari.get(e).Id_centrale == item1.Id_centrale) {
                    Scenari.set(e, item1);
                    return;

                }

            }

            Scenari.add(item1);
        } else Scenari.add(item1);

}//fine metodo Datiscenario

// true se l'insieme di aree dello scenario contiene almeno un'area abilitata nella maschera della centrale
public boolean Conf_Mascheree_Aree(String areaSet, ItemDatiCentraleCloud centrale) {
    // Character i of areaSet is paired with bit i of the unit's AreaMask, and any character other
    // than '0' counts as set: AreaSet "0110" with AreaMask 4 is true at i 2. Any exception yields
    // false.
    try {
        char[] aree = areaSet.toCharArray();
        for (int i = 0; i < aree.length; i++) {
            if (GetBit(centrale.AreaMask, i) && aree[i] != '0') {
                return true;
            }
        }
        return false;
    } catch (Exception e) {
        Log.e(e.getMessage(), "errore confronto Maschere");
        return false;
    }
}

// legge il bit indicato della maschera, byte per byte
boolean GetBit(int maschera, int bit) {
    // The bytes are signed, but sign extension only fills bits above the byte, which the final & 1
    // discards; AreaMask 0x0100 with bit 8 reads bytes[1], which is 1, and returns true.
    byte[] bytes = new byte[4];
    bytes[0] = (byte) (maschera & 0xff);
    bytes[1] = (byte) (maschera >> 8 & 0xff);
    bytes[2] = (byte) (maschera >> 16 & 0xff);
    bytes[3] = (byte) (maschera >> 24 & 0xff);
    if (bit < 8) {
        return 1 == (bytes[0] >> bit & 1);
    }
    if (bit < 16) {
        return 1 == (bytes[1] >> bit - 8 & 1);
    }
    if (bit < 24) {
        return 1 == (bytes[2] >> bit - 16 & 1);
    }
    return 1 == (bytes[3] >> bit - 24 & 1);
}

/**
 * These return the live lists, so a caller's changes reach the cached state.
 */
public ArrayList<ItemDatiCentraleCloud> getDatiCentrale(){

    return DatiCentrali;
}
public ArrayList<ItemScenariCloud> getScenari(){

    return Scenari;
}
public ArrayList<ItemZoneCentraliCloud> getZone(){
    return ZoneCentrali;
}
    /**
     * Stores the name uppercased under pos, a position in DatiCentrali and Scenari;
     * getDescrizioneScenario reads the same file by slot, and onStart adds those entries in slot
     * order. A null name is caught and printed.
     */
    public void setDescrizioneScenarioCloud(String descrizioneScenario, int pos) {
        try {
            SharedPreferences prefteamid = getSharedPreferences("TxtScenario", Context.MODE_PRIVATE);
            SharedPreferences.Editor Editore = prefteamid.edit();
            Editore.putString(pos+"", descrizioneScenario.toUpperCase());
            Editore.apply();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    public void setCodiceUtente(String codiceUtente) {

        this.CodiceUtente = codiceUtente;
    }
    public String getCodiceUtente() {
        return CodiceUtente;
    }
    /**
     * A null array or out-of-range pos is printed and ignored.
     */
    public void setCodiceUtenteCloud(String Codice, int pos) {
        try{
            CodiceUtenteCloud[pos] = Codice;

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * "" when the array is missing or pos is out of range; an entry allocated after
     * salva_dati_centrale and never set comes back as null.
     */
    public String getCodiceUtenteCloud(int pos) {
        try {
            if(CodiceUtenteCloud == null){
                return "";
            }
            else{
                return CodiceUtenteCloud[pos];
            }
        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
    }

/**
 * Both arrays are allocated by onStart with num_centrali+1 entries; any index outside that, or a
 * call before onStart, throws.
 */
public void setNumeroAree(int num, int cent){
    num_Aree[cent] = num;
}
public int getNumeroAree(int cent){
    return num_Aree[cent];
}
    public void setNumeroTerminali(int num, int cent){
        num_terminali[cent] = num;
    }
    public int getNumeroTerminali(int cent){
        return num_terminali[cent];
    }



/**
 * Rebuilds AreeCentrali for unit id_central, running onStart once first if DatiCentrali is empty.
 * The unit's position is the last DatiCentrali entry with that Id, or 0 when none matches;
 * datiaree then receives the Id as its second argument and that position as its third, whatever
 * their parameter names say. An empty response leaves the list empty.
 */
public ArrayList<ItemAreeCentraliCloud> DatiAree( String device_id, String token,int id_central) throws Exception {
    AreeCentrali.clear();
    if(DatiCentrali.size() != 0) {

        String areecloud = AreeLetturaDB(id_central, device_id, token);
        if (!areecloud.equals("")) {
            int indice_centrale =0;
            for(int l = 0; l<DatiCentrali.size(); l++){
                if(DatiCentrali.get(l).IndiceCentrale == id_central){
                    indice_centrale = l;
                }
            }
            datiaree(areecloud, id_central, indice_centrale);
        }

        return AreeCentrali;
    }
    else {
        onStart();
        if (DatiCentrali.size() != 0) {

            String areecloud = AreeLetturaDB(id_central, device_id, token);
            if (!areecloud.equals("")) {
                int indice_centrale =0;
                for(int l = 0; l<DatiCentrali.size(); l++){
                    if(DatiCentrali.get(l).IndiceCentrale == id_central){
                        indice_centrale = l;
                    }
                }
                datiaree(areecloud, id_central, indice_centrale);
            }
            return AreeCentrali;
        } else
            return AreeCentrali;
    }
}
public ArrayList<ItemZoneCloud> SetZoneLettura(int idCentrale, String api_token, String device_id, int[] index) throws JSONException {
    ArrayList<ItemZoneCloud> Zone_lettura = new ArrayList<>();
    // No ids (aree's memory from the zones): every zone of the panel, as LetturaZone reads them.
    if (index == null) {
        JSONArray tutte = new JSONObject(LetturaZone(idCentrale, api_token, device_id, null)).getJSONArray("Data");
        index = new int[tutte.length()];
        for (int q = 0; q < index.length; q++)
            index[q] = tutte.getJSONObject(q).getInt("Id");
    }
    for(int q=0;q<index.length; q++){
    // ReadZone is called with code index 0; a null response skips the zone, while a response
    // without "Data" throws JSONException. A null Tampermemory is stored as -1.
    String zoneprima = ReadZone(api_token, device_id, idCentrale, index[q], 0);
        if(zoneprima != null) {
            JSONObject ObLista = new JSONObject(zoneprima);
            JSONObject Objj =  ObLista.getJSONObject("Data");
                    if(Objj.isNull("Tampermemory") == false){
                        ItemZoneCloud f = new ItemZoneCloud(Integer.parseInt(Objj.get("Id").toString()),
                                Objj.get("Name").toString(),
                                Integer.parseInt(Objj.get("Type").toString()),
                                Integer.parseInt(Objj.get("TerminalId").toString()),
                                Integer.parseInt(Objj.get("Areas").toString()),
                                Integer.parseInt(Objj.get("Status").toString()),
                                Integer.parseInt(Objj.get("AlarmMemory").toString()),
                                Integer.parseInt(Objj.get("Bypassed").toString()),
                                Integer.parseInt(Objj.get("OutputOn").toString()),
                                Integer.parseInt(Objj.get("OutputValue").toString()),
                                Integer.parseInt(Objj.get("Voltage").toString()),
                                Integer.parseInt(Objj.get("Power").toString()),
                                Integer.parseInt(Objj.get("CosPhi").toString()),
                                Integer.parseInt(Objj.get("Tampermemory").toString())
                        );
                        Zone_lettura.add(f);
                    }
                else {
                        ItemZoneCloud f = new ItemZoneCloud(Integer.parseInt(Objj.get("Id").toString()),
                                Objj.get("Name").toString(),
                                Integer.parseInt(Objj.get("Type").toString()),
                                Integer.parseInt(Objj.get("TerminalId").toString()),
                                Integer.parseInt(Objj.get("Areas").toString()),
                                Integer.parseInt(Objj.get("Status").toString()),
                                Integer.parseInt(Objj.get("AlarmMemory").toString()),
                                Integer.parseInt(Objj.get("Bypassed").toString()),
                                Integer.parseInt(Objj.get("OutputOn").toString()),
                                Integer.parseInt(Objj.get("OutputValue").toString()),
                                Integer.parseInt(Objj.get("Voltage").toString()),
                                Integer.parseInt(Objj.get("Power").toString()),
                                Integer.parseInt(Objj.get("CosPhi").toString()),
                                -1
                        );
                        Zone_lettura.add(f);
                    }


        }
    }
    return Zone_lettura;
}
/**
 * A null indici asks for every zone. After the read it also sends RequestPoll with 5 and the same
 * indices and discards that result, so every zone read is followed by a poll request.
 */
public String LetturaZone(int idCentrale, String device_token, String device_id, int[] indici){
    String[] Indici;
    if(indici != null) {
        Indici = new String[indici.length];
        for (int z = 0; z < Indici.length; z++) {
            Indici[z] = Integer.toString(indici[z]);
        }
    }else{
        Indici = null;
    }


    String get_zone_prima= api_cloud.getDiviceZones(device_token, device_id, idCentrale,Indici);
    api_cloud.RequestPoll(device_token , device_id, Integer.toString(idCentrale), 5, Indici);
    return get_zone_prima;
}

/**
 * index must not be null, since LetturaAree reads its length. A null AlarmMemory is stored as -1;
 * no response gives an empty list.
 */
public ArrayList<ItemAreeCloud> SetAreeLettura(int idCentrale, String api_token, String device_id, int[] index) throws JSONException {
    ArrayList<ItemAreeCloud> aree_lettura = new ArrayList<>();
    String areaprima = LetturaAree(idCentrale, api_token, device_id, index);

    if (areaprima != null) {
        JSONObject ObLista = new JSONObject(areaprima);
        JSONArray array = ObLista.getJSONArray("Data");

        for (int i = 0; i < array.length(); i++) {
            JSONObject Obligho = array.getJSONObject(i);
            if(Obligho.isNull("AlarmMemory") == false){
                ItemAreeCloud f = new ItemAreeCloud(Integer.parseInt (Obligho.getString("Id")),
                        Obligho.getString("Name"),
                        Integer.parseInt (Obligho.getString("Armed")),
                        Integer.parseInt (Obligho.getString("Alarm")),
                        Integer.parseInt (Obligho.getString("Tamper")),
                        Integer.parseInt (Obligho.getString("TamperMemory")),
                        Integer.parseInt (Obligho.getString("AutoInsert")),
                        Integer.parseInt (Obligho.getString("AlarmMemory"))
                );
                aree_lettura.add(f);

            }
            else {
                    ItemAreeCloud f = new ItemAreeCloud(Integer.parseInt (Obligho.getString("Id")),
                            Obligho.getString("Name"),
                            Integer.parseInt (Obligho.getString("Armed")),
                            Integer.parseInt (Obligho.getString("Alarm")),
                            Integer.parseInt (Obligho.getString("Tamper")),
                            Integer.parseInt (Obligho.getString("TamperMemory")),
                            Integer.parseInt (Obligho.getString("AutoInsert")),
                            -1
                    );
                    aree_lettura.add(f);
            }
        }
    }
    return aree_lettura;
}

    public String LetturaAree(int idCentrale, String api_token, String device_id, int[] index) throws JSONException {
    String[] stringaindici = new String[index.length];
    for(int i=0; i<stringaindici.length; i++)
        stringaindici[i] = Integer.toString(index[i]);
    return api_cloud.getDiviceareas(api_token, device_id, idCentrale,stringaindici);
}
/**
 * A null selection asks for all areas of the unit.
 */
public String AreeLetturaDB(int id_central, String api_token, String device_id) throws JSONException {
    return api_cloud.getDiviceareas(api_token, device_id, id_central,null);
} //ARRAY STATO COMANDI

    ////////////////////////////////////////////
    ////// FUNZIONI LETTURA STATO AREE PER CENTRALE CLOUD

    public void datiaree(String dativateche, int indice, int id_centrale) throws Exception
    {
        /////////// VARIABILE DI PARSING JSON
        JSONObject obj = new JSONObject(dativateche);
        // Keeps areas whose Id bit is set in the AreaMask of the DatiCentrali entry at
        // id_centrale, a list position: AreaMask 5 lets only areas 0 and 2 through. Each call
        // appends one ItemAreeCentraliCloud tagged with indice, the unit Id.
        JSONArray array_aree = obj.getJSONArray("Data");
        ArrayList<ItemAreeCloud>  Array_Aree= new ArrayList<ItemAreeCloud>();

        ////////// GESTIONE ARRAY AREE
        //AGGIUNGO ALL'ARRAY LE AREE ABILITATE NELLA MASCHERA DELLA CENTRALE; SE LA MEMORY E' NULL USO -1
        for (int i = 0; i < array_aree.length(); i++)
        {
            JSONObject area_dato = array_aree.getJSONObject(i);
            if(GetBit(DatiCentrali.get(id_centrale).AreaMask,Integer.parseInt(area_dato.getString("Id"))))
            {
                ItemAreeCloud dato_area=null;
                if(!area_dato.isNull("AlarmMemory"))
                {
                    dato_area = new ItemAreeCloud(Integer.parseInt(area_dato.getString("Id")),
                            area_dato.getString("Name"),
                            Integer.parseInt(area_dato.getString("Armed")),
                            Integer.parseInt(area_dato.getString("Alarm")),
                            Integer.parseInt(area_dato.getString("Tamper")),
                            Integer.parseInt(area_dato.getString("TamperMemory")),
                            Integer.parseInt(area_dato.getString("AutoInsert")),
                            Integer.parseInt(area_dato.getString("AlarmMemory")));
                }else
                {
                    dato_area = new ItemAreeCloud(Integer.parseInt(area_dato.getString("Id")),
                            area_dato.getString("Name"),
                            Integer.parseInt(area_dato.getString("Armed")),
                            Integer.parseInt(area_dato.getString("Alarm")),
                            Integer.parseInt(area_dato.getString("Tamper")),
                            Integer.parseInt(area_dato.getString("TamperMemory")),
                            Integer.parseInt(area_dato.getString("AutoInsert")),-1);
                }
                Array_Aree.add(dato_area);
            }
        }


        //AGGIUNGO ARRAY AREE ALL'ARRAY CENTRALI
        ItemAreeCentraliCloud dati_aree=new ItemAreeCentraliCloud(indice,Array_Aree);
        AreeCentrali.add(dati_aree);

    }


    ////////////////////////////////////////////
    ////// FUNZIONI DI LETTURA ZONE

    public ArrayList<ItemZoneCentraliCloud> DatiZone(String username, String password,int id_centrale) throws Exception
    {
        //RESET ARRAY ZONE CENTRALI
        ZoneCentrali.clear();
        // Rebuilds ZoneCentrali for unit id_centrale, calling onStart up to twice while
        // DatiCentrali is empty. Each DatiCentrali entry with that Id adds one zone list. username
        // and password are passed straight to getDiviceZones as its first two arguments;
        // getReadUnreadyZones supplies the device id and API token there.
        if(DatiCentrali.size()==0)
        {
            //NON VI SONO LE CENTRALI; LETTURA...
            this.onStart();
            if(DatiCentrali.size()==0)
            {
                //CENTRALI ANCORA ASSENTI; SECONDA LETTURA...
                this.onStart();
                if(DatiCentrali.size()==0)
                {
                    return ZoneCentrali;
                }else
                {
                    ///CENTRALI PRESENTI
                    for(int i=0;i<DatiCentrali.size();i++)
                    {
                        if(DatiCentrali.get(i).IndiceCentrale==id_centrale)
                        {
                            //ID CENTRALE TROVATO; STATO ZONE
                            String dativateche_zone=ZoneLetturaDB(DatiCentrali.get(i).IndiceCentrale,username,password);
                            if (!dativateche_zone.equals("")) {
                                datizone(dativateche_zone,DatiCentrali.get(i).IndiceCentrale,i);
                            }}}return ZoneCentrali;
                }
            }else
            {
                ///CENTRALI PRESENTI
                for(int i=0;i<DatiCentrali.size();i++)
                {
                    if(DatiCentrali.get(i).IndiceCentrale==id_centrale)
                    {
                        //ID CENTRALE TROVATO; STATO ZONE
                        String dativateche_zone=ZoneLetturaDB(DatiCentrali.get(i).IndiceCentrale,username,password);
                        if (!dativateche_zone.equals("")) {
                            datizone(dativateche_zone,DatiCentrali.get(i).IndiceCentrale,i);
                        }}}return ZoneCentrali;
            }
        }else
        {
            //CENTRALI PRESENTI
            for(int i=0;i<DatiCentrali.size();i++)
            {
                if(DatiCentrali.get(i).IndiceCentrale==id_centrale)
                {
                    //ID CENTRALE TROVATO; STATO ZONE
                    String dativateche_zone=ZoneLetturaDB(DatiCentrali.get(i).IndiceCentrale,username,password);
                    if (!dativateche_zone.equals("")) {
                        datizone(dativateche_zone,DatiCentrali.get(i).IndiceCentrale,i);
                    }}

            }return ZoneCentrali;
        }

    }

    /**
     * A null selection returns every zone; DatiComandi reuses it to read outputs.
     */
    public String ZoneLetturaDB(int id_centrale, String username, String password)
    {
        String dati_centrale;
        dati_centrale=api_cloud.getDiviceZones(username,password,id_centrale,null);
        return dati_centrale;
    }

    /**
     * indice is the unit Id stored in the result and id_centrale the DatiCentrali position whose
     * AreaMask filters the zones through Conf_Mask_Zone; a null TamperMemory becomes -1.
     */
    public void datizone(String dativateche, int indice, int id_centrale) throws Exception
    {
        /////////// VARIABILE DI PARSING JSON
        JSONObject obj = new JSONObject(dativateche);
        JSONArray array_zone = obj.getJSONArray("Data");
        ArrayList<ItemZoneCloud> Array_Zone = new ArrayList<ItemZoneCloud>();

        ////////// GESTIONE ARRAY ZONE
        //AGGIUNGO ALL'ARRAY LE ZONE DI TIPO 1, 2 O 8 NELLE AREE DELLA CENTRALE; SE LA MEMORY E' NULL USO -1
        for (int i = 0; i < array_zone.length(); i++)
        {
            JSONObject zone_dato = array_zone.getJSONObject(i);
            if(Conf_Mask_Zone(Integer.parseInt(zone_dato.get("Areas").toString()),DatiCentrali.get(id_centrale).AreaMask)) {
                if (Integer.parseInt(zone_dato.get("Type").toString()) == 1 || Integer.parseInt(zone_dato.get("Type").toString()) == 2 || Integer.parseInt(zone_dato.get("Type").toString()) == 8) {
                    ItemZoneCloud dato_area = null;
                    if (!zone_dato.isNull("TamperMemory")) {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()),
                                Integer.parseInt(zone_dato.get("TamperMemory").toString()));
                    } else {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()), -1);
                    }
                    Array_Zone.add(dato_area);
                }
            }
        }

        //AGGIUNGO ARRAY ZONE ALL'ARRAY CENTRALI
        ItemZoneCentraliCloud dati_zone=new ItemZoneCentraliCloud(indice,Array_Zone);
        ZoneCentrali.add(dati_zone);
    }

    //VERIFICA CONFIGURAZIONE MASCHERE DELLA ZONA
    public boolean Conf_Mask_Zone(int area_zona, int area_centrale)
    {
        // Compares bits 0 to 28 only: zone areas 6 and unit mask 4 share bit 2, so true, while a
        // bit shared only at 29 or above never counts.
        boolean x=false;
        for(int i=0;i<29;i++)
        {
            if(GetBit(area_zona,i)&&GetBit(area_centrale,i))
            {x=true;break;
            }}return x;
    }

    ////////////////////////////////////////////
    ////// FUNZIONI DI LETTURA COMANDI

    public ArrayList<ItemZoneCentraliCloud> DatiComandi(String username, String password,int id_centrale,int pos_centrale) throws Exception
    {

        //RESET ARRAY COMANDI CENTRALI
        ComandiCentrali.clear();
        // Tries onStart once when DatiCentrali is empty and returns the empty list if it stays
        // empty. The read uses id_centrale, the unit Id, and datiComandi gets pos_centrale as the
        // DatiCentrali position for the masks.
        if(DatiCentrali.size()==0)
        {
            //NON VI SONO LE CENTRALI; LETTURA...
            this.onStart();
            if(DatiCentrali.size()==0)
            {
                return ComandiCentrali;
            }else
            {
                //CENTRALI PRESENTI; STATO COMANDI
                    String dativateche_comandi=ZoneLetturaDB(id_centrale,username,password);
                    if (!dativateche_comandi.equals("")) {
                        datiComandi(dativateche_comandi,id_centrale,pos_centrale);
                    }}return ComandiCentrali;
        }else
        {
            //CENTRALI PRESENTI; STATO COMANDI
            String dativateche_comandi=ZoneLetturaDB(id_centrale,username,password);
            if (!dativateche_comandi.equals("")) {
                datiComandi(dativateche_comandi,id_centrale,pos_centrale);
            }return ComandiCentrali;
        }

    }

    /**
     * Expands OutputMask0..3 into a 240-entry table and keeps outputs of types 3, 5, 6, 7 and 8
     * whose Id entry is 1, plus type 4 relay outputs enabled by ReleMask. A listed output of those
     * types with Id 240 or more throws ArrayIndexOutOfBoundsException.
     */
    public void datiComandi(String dativateche, int indice,int id_centrale) throws Exception
    {

        /////////// VARIABILE DI PARSING JSON
        JSONObject obj = new JSONObject(dativateche);
        JSONArray array_zone = obj.getJSONArray("Data");
        ArrayList<ItemZoneCloud> Array_Zone = new ArrayList<ItemZoneCloud>();

        String arg1=DatiCentrali.get(id_centrale).OutputMask0;
        String arg2=DatiCentrali.get(id_centrale).OutputMask1;
        String arg3=DatiCentrali.get(id_centrale).OutputMask2;
        String arg4=DatiCentrali.get(id_centrale).OutputMask3;

        // An empty mask string becomes "0", since the BigInteger constructor rejects "".
        int[] mask_carattere=controllo_maschera((DatiCentrali.get(id_centrale).OutputMask0.equals(""))? "0" : arg1,
                (DatiCentrali.get(id_centrale).OutputMask1.equals(""))? "0" : arg2,
                (DatiCentrali.get(id_centrale).OutputMask2.equals(""))? "0" : arg3,
                (DatiCentrali.get(id_centrale).OutputMask3.equals(""))? "0" : arg4);
        // The cast keeps the low 8 bits; only bits 0 to 4 are tested below.
        byte Relemask=(byte) DatiCentrali.get(id_centrale).ReleMask;
        ////////// GESTIONE ARRAY ZONE
        //AGGIUNGO ALL'ARRAY LE USCITE ABILITATE; SE LA MEMORY E' NULL USO -1
        for (int i = 0; i < array_zone.length(); i++) {
            JSONObject zone_dato = array_zone.getJSONObject(i);
            //SE IL TIPO DELL'OUTPUT E' 3, 5, 6, 7 O 8 ED E' ABILITATO NELLA MASCHERA DELLE USCITE
            if (Integer.parseInt(zone_dato.get("Type").toString()) == 3 || Integer.parseInt(zone_dato.get("Type").toString()) == 5 ||
                    Integer.parseInt(zone_dato.get("Type").toString()) == 6 || Integer.parseInt(zone_dato.get("Type").toString()) == 7 ||
                    Integer.parseInt(zone_dato.get("Type").toString()) == 8)
            {
                if(mask_carattere[Integer.parseInt(zone_dato.get("Id").toString())]==1)
                {
                    ItemZoneCloud dato_area = null;
                    if (!zone_dato.isNull("TamperMemory")) {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()),
                                Integer.parseInt(zone_dato.get("TamperMemory").toString()));
                    } else {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()), -1);
                    }
                    Array_Zone.add(dato_area);
                }
            }
            //USCITE DI TIPO 4: ID DOPO I TERMINALI, ABILITATE DAI BIT 0-4 DELLA MASCHERA RELE'
            if (Integer.parseInt(zone_dato.get("Type").toString()) == 4)
            {
                // With a 505 unit (10 terminals) the candidate relay ids are 20 to 24, and
                // ReleMask 3 keeps 20 and 21. getNumeroTerminali is indexed with the DatiCentrali
                // position, which relies on onStart having added entries in slot order.
                if(Integer.parseInt(zone_dato.get("Id").toString())==getNumeroTerminali(id_centrale)*2 && IsBitSet(Relemask,(byte)0))
                {
                    ItemZoneCloud dato_area = null;
                    if (!zone_dato.isNull("TamperMemory")) {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()),
                                Integer.parseInt(zone_dato.get("TamperMemory").toString()));
                    } else {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()), -1);
                    }
                    Array_Zone.add(dato_area);
                }
                if(Integer.parseInt(zone_dato.get("Id").toString())==getNumeroTerminali(id_centrale)*2+1 && IsBitSet(Relemask,(byte)1))
                {
                    ItemZoneCloud dato_area = null;
                    if (!zone_dato.isNull("TamperMemory")) {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()),
                                Integer.parseInt(zone_dato.get("TamperMemory").toString()));
                    } else {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()), -1);
                    }
                    Array_Zone.add(dato_area);
                }
                if(Integer.parseInt(zone_dato.get("Id").toString())==getNumeroTerminali(id_centrale)*2+2 && IsBitSet(Relemask,(byte)2))
                {
                    ItemZoneCloud dato_area = null;
                    if (!zone_dato.isNull("TamperMemory")) {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()),
                                Integer.parseInt(zone_dato.get("TamperMemory").toString()));
                    } else {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()), -1);
                    }
                    Array_Zone.add(dato_area);
                }
                if(Integer.parseInt(zone_dato.get("Id").toString())==getNumeroTerminali(id_centrale)*2+3 && IsBitSet(Relemask,(byte)3))
                {
                    ItemZoneCloud dato_area = null;
                    if (!zone_dato.isNull("TamperMemory")) {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()),
                                Integer.parseInt(zone_dato.get("TamperMemory").toString()));
                    } else {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()), -1);
                    }
                    Array_Zone.add(dato_area);
                }
                if(Integer.parseInt(zone_dato.get("Id").toString())==getNumeroTerminali(id_centrale)*2+4 && IsBitSet(Relemask,(byte)4))
                {
                    ItemZoneCloud dato_area = null;
                    if (!zone_dato.isNull("TamperMemory")) {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()),
                                Integer.parseInt(zone_dato.get("TamperMemory").toString()));
                    } else {
                        dato_area = new ItemZoneCloud(Integer.parseInt(zone_dato.get("Id").toString()),
                                zone_dato.get("Name").toString(),
                                Integer.parseInt(zone_dato.get("Type").toString()),
                                Integer.parseInt(zone_dato.get("TerminalId").toString()),
                                Integer.parseInt((zone_dato.get("Areas").toString())),
                                Integer.parseInt(zone_dato.get("Status").toString()),
                                Integer.parseInt(zone_dato.get("AlarmMemory").toString()),
                                Integer.parseInt(zone_dato.get("Bypassed").toString()),
                                Integer.parseInt(zone_dato.get("OutputOn").toString()),
                                Integer.parseInt(zone_dato.get("OutputValue").toString()),
                                Integer.parseInt(zone_dato.get("Voltage").toString()),
                                Integer.parseInt(zone_dato.get("Power").toString()),
                                Integer.parseInt(zone_dato.get("CosPhi").toString()), -1);
                    }
                    Array_Zone.add(dato_area);
                }
            }
        }
        //AGGIUNGO ARRAY COMANDI ALL'ARRAY CENTRALI
        ItemZoneCentraliCloud dati_zone=new ItemZoneCentraliCloud(indice,Array_Zone);
        ComandiCentrali.add(dati_zone);
    }

      /**
       * Refills EventiCentrali from the event log of unit ic in language Lang, running onStart
       * once first when DatiCentrali is empty. The first branch sends the DeviceID field, the
       * branch after onStart the deviceif argument. An empty or missing response leaves the list
       * as it was.
       */
      public ArrayList<ItemEventiCentrali> ListaEventi(int ic,String deviceif,String api_token,String Lang) throws Exception {
          if (DatiCentrali.size()!=0)  {
              risultato = null;
              risultato = EventiLetturaDB(ic,DeviceID,api_token,Lang);
              if (risultato != null && !risultato.equals("")){
                  elencoEventi(risultato);
              }
              return EventiCentrali;

          } else {
              onStart();
              if (DatiCentrali.size() != 0) {
                  risultato = null;
                  risultato = EventiLetturaDB(ic, deviceif, api_token, Lang);
                  if (risultato != null && !risultato.equals("")) {
                      elencoEventi(risultato);
                  }
                  return EventiCentrali;
              } else
                  return EventiCentrali;
          }
      }

      public String EventiLetturaDB(int IndiceC,String DeviceId,String api_token, String Lang)
      {
          String rigaLetta;
          rigaLetta = api_cloud.ReadLogEntries(DeviceId,api_token,IndiceC,Lang);
          return rigaLetta;
      }

      /**
       * Clears EventiCentrali and adds each log entry that has a non-null description and a date
       * that parses and is not beyond the limit set below; kept entries get EventDate rewritten in
       * the device's default date format. Entries whose date cannot be parsed are dropped.
       */
      public void    elencoEventi (String vDati)  throws Exception{
          JSONObject jObjectt = new JSONObject(vDati);
          JSONObject queryy = null;
          org.json.JSONArray jArray;
          jArray = jObjectt.getJSONArray("Data");
          if(EventiCentrali != null){EventiCentrali.clear();}

          Date futureDate = null;
          Date aujourdhui = null;

          // events dated more than one day ahead are skipped
          Calendar cal = Calendar.getInstance();
          cal.add(Calendar.DAY_OF_YEAR,1);
          futureDate = cal.getTime();

          if (jArray != null) {


              for (int i = 0; i < jArray.length(); i++) {

                  queryy = jArray.getJSONObject(i);

                  ItemEventiCentrali itemModalita=   new ItemEventiCentrali(
                           queryy.get("StdEventId").toString(),
                           queryy.get("Channel").toString(),
                           queryy.get("EventLocalDate").toString(),
                           queryy.get("Type").toString(),
                           queryy.get("Category").toString(),
                           queryy.get("Data").toString(),
                           queryy.get("IsRestore").toString(),
                           queryy.get("Info").toString(),
                           queryy.get("AreaMask").toString(),
                           queryy.get("AreaNames").toString(),
                           queryy.get("Agent").toString(),
                           queryy.get("AgentName").toString(),
                           queryy.get("Location").toString(),
                           queryy.get("LocationName").toString(),
                           queryy.get("Description").toString()
                                  );


                  if (itemModalita.FormattedDescription!=null)

                  {
                      if (itemModalita.FormattedDescription!="null")
                    {
                        String futureDateString = itemModalita.EventDate;
                        if (futureDateString.contains("T"))
                          {
                              futureDateString = futureDateString.replace("T"," ");
                          }
                        if (futureDateString.contains("Z"))
                          {
                              futureDateString = futureDateString.replace("Z"," ");
                          }
                        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String datepattern = new SimpleDateFormat().toLocalizedPattern();
                        SimpleDateFormat sdfInput = new SimpleDateFormat(datepattern);
                        aujourdhui = null;
                        try {
                            aujourdhui=dfs.parse(futureDateString);
                            futureDateString = sdfInput.format(aujourdhui);
                        } catch (Exception e) {
                            e.printStackTrace();
                            futureDateString = null;
                        }

                        if (aujourdhui == null || aujourdhui.after(futureDate)) {

                        }
                        else
                        {
                            itemModalita.EventDate= futureDateString;
                            EventiCentrali.add(itemModalita);
                        }
                    }
                  }
              }
          }
      }


     /**
      * Refills ListaTermostati for unit Indice, running onStart once when DatiCentrali is empty.
      * mainc is the last DatiCentrali position with that Id; with no match it stays -1,
      * elencoTermostati fails at its first lookup, the exception is printed and the list comes
      * back empty.
      */
     public ArrayList<ItemListaTermostati> ListaTermostati (int Indice,String DeviceId,String api_token) throws JSONException {
         ListaTermostati.clear();

         int mainc = -1;

         if (DatiCentrali.size()!=0)
         {
             for (int ic = 0; ic< DatiCentrali.size();ic++){
                 if (DatiCentrali.get(ic).IndiceCentrale == Indice)
                     mainc = ic;
             }
             risultato = null;

             risultato= TermostatiLetturaDB(Indice,DeviceId,api_token,-1);

             if (risultato!=null){
                 try {
                     elencoTermostati(risultato,mainc);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
              }

             return ListaTermostati;
         } else {
             onStart();
             if (DatiCentrali.size() != 0) {

                 for (int ic = 0; ic < DatiCentrali.size(); ic++) {
                     if (DatiCentrali.get(ic).IndiceCentrale == Indice)
                         mainc = ic;
                 }
                 risultato = null;
                 risultato = TermostatiLetturaDB(Indice, DeviceId, api_token, -1);
                 if (risultato != null) {
                     try {
                         elencoTermostati(risultato, mainc);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
                     return ListaTermostati;
             } else
                 return ListaTermostati;

         }
     }


    /**
     * count is not forwarded: the request passes a null selection, which AggiornaTermostato treats
     * as the full thermostat list.
     */
    public String TermostatiLetturaDB(int IndiceC,String DeviceId,String api_token, int count)
    {
        String rigaLetta;
        rigaLetta = api_cloud.getDivicethermostats(DeviceId,api_token,IndiceC,null);
        return rigaLetta;
    }


     private String TermostatoLetturaCentrale(int IndiceC,String DeviceId,String api_token, int id)
     {
         String rigaLetta;
         rigaLetta = api_cloud.getReadThermostat(DeviceId,api_token,IndiceC, id);
         return rigaLetta;
     }

    /**
     * For each listed thermostat whose Areas share one of the first 15 bits with the unit's
     * AreaMask, reads its current data and adds it when Status is "0", taking the Id from the list
     * and the other fields from that reading. Thermostats whose reading fails or has another
     * status are left out, so the list can be shorter than "Data". The single reads use the
     * DeviceID and Api_token fields.
     */
    public void    elencoTermostati (String vDati, int ind)  throws Exception{
        {
            JSONObject jObjectt = new JSONObject(vDati);
             JSONObject queryy = null;
            JSONObject qryTermo = null;
            org.json.JSONArray jArray;
            jArray = jObjectt.getJSONArray("Data");
            int Indcentrale = DatiCentrali.get(ind).IndiceCentrale;
            if (jArray != null) {
                 for (int i = 0; i < jArray.length(); i++) {

                    queryy = jArray.getJSONObject(i);

                    if (ind!=-1)
                    {
                        if (Conf_Maschere_Cod_Tastiere(DatiCentrali.get(ind).AreaMask, Integer.parseInt(queryy.get("Areas").toString())))
                        {
                              String Risposta =null;
                            Risposta = TermostatoLetturaCentrale(Indcentrale, DeviceID, Api_token, Integer.parseInt(queryy.get("Id").toString()));
                            if (Risposta!=null) {
                                JSONObject jObjectAppoggio = new JSONObject(Risposta);
                                String app = jObjectAppoggio.get("Status").toString();
                                if (app.equals("0")) {
                                    if (Risposta==null)
                                    {
                                        ItemListaTermostati itemter = new ItemListaTermostati(

                                                queryy.get("Id").toString(),
                                                queryy.get("Name").toString(),
                                                queryy.get("Areas").toString(),
                                                queryy.get("Mode").toString(),
                                                queryy.get("ManualTemperature").toString(),
                                                queryy.get("IsOn").toString(),
                                                queryy.get("Temperature").toString(),
                                                queryy.get("Season").toString()
                                        );
                                        ListaTermostati.add(itemter);
                                    }
                                    else {
                                        qryTermo = jObjectAppoggio.getJSONObject("Data");
                                        ItemListaTermostati itemter = new ItemListaTermostati(
                                                queryy.get("Id").toString(),
                                                qryTermo.get("Name").toString(),
                                                qryTermo.get("Areas").toString(),
                                                qryTermo.get("Mode").toString(),
                                                qryTermo.get("ManualTemperature").toString(),
                                                qryTermo.get("IsOn").toString(),
                                                qryTermo.get("Temperature").toString(),
                                                qryTermo.get("Season").toString()
                                        );
                                        ListaTermostati.add(itemter);
                                    }

                                }
                            }
                        }
                    }
                }
            }
          }
    }

     /**
      * The element of "Data" whose Id is id (else the first) replaces every cached entry whose Id
      * equals id. Returns true whenever a response arrived, even if no entry matched.
      */
     public Boolean AggiornaTermostato (int Indice,String DeviceId,String api_token,int id) throws JSONException {
         // The whole list is fetched because TermostatiLetturaDB ignores its count argument; an
         // empty "Data" array makes getJSONObject(0) throw JSONException.
         String  risultato = null;

         risultato= TermostatiLetturaDB(Indice,DeviceId,api_token,id);

         if (risultato!=null){

              JSONObject jObjectt = new JSONObject(risultato);
              JSONObject queryy = null;
              org.json.JSONArray jArray;
              jArray = jObjectt.getJSONArray("Data");

            if (jArray != null) {

                queryy = jArray.getJSONObject(0);
                for (int k = 0; k < jArray.length(); k++)   // the list holds every thermostat: take this id's
                    if (jArray.getJSONObject(k).getInt("Id") == id) queryy = jArray.getJSONObject(k);

                ItemListaTermostati itemter = new ItemListaTermostati(
                         queryy.get("Id").toString(),
                         queryy.get("Name").toString(),
                         queryy.get("Areas").toString(),
                         queryy.get("Mode").toString(),
                         queryy.get("ManualTemperature").toString(),
                         queryy.get("IsOn").toString(),
                         queryy.get("Temperature").toString(),
                         queryy.get("Season").toString()
                );

                for (int ind = 0;ind<ListaTermostati.size();ind++)
                {
                   if (ListaTermostati.get(ind).Id == id)
                       ListaTermostati.set(ind,itemter);
                }

            }
             return true;
        }
         else
          return false;
     }

     // true when both masks share at least one of the first 15 area bits
     public Boolean Conf_Maschere_Cod_Tastiere( int Maschera_Codice_Tastiera,  int Maschera_Configurazione)
     {
          // Masks 3 and 6 share bit 1, so true; 0x8000 with 0x8000 is false because bit 15 is not
          // checked.
          for (int i= 0;i<15;i++ ) {
              if (GetBit(Maschera_Codice_Tastiera, i) && GetBit(Maschera_Configurazione, i))
                  return true;
          }
          return false;
     }


    /**
     * Clears LetturaClima and refills it with the active presets of thermostat id on unit IndiceC,
     * running onStart once when DatiCentrali is empty; TI, TT and Indice are copied into each item
     * as bytes. The request uses the DeviceID and Api_token fields.
     */
    public ArrayList<ItemLetturaClima> letturaClima (int Indice,int IndiceC,int id,int TI,int TT) throws JSONException {
        LetturaClima.clear();

        if (DatiCentrali.size()!=0)
        {
            {
                risultato = null;

                risultato= GetdeviceThermostatPreset(IndiceC,DeviceID,Api_token,id);

                if (risultato!=null){
                    try {
                        elencopresettermostato(risultato,TI,TT,Indice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return LetturaClima;
            }

        } else {
            onStart();
            if (DatiCentrali.size() != 0) {

                {
                    risultato = null;

                    risultato= GetdeviceThermostatPreset(IndiceC,DeviceID,Api_token,id);

                    if (risultato!=null){
                        try {
                            elencopresettermostato(risultato,TI,TT,Indice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return LetturaClima;
                }
            } else
                return LetturaClima;

        }
    }


    /**
     * Countofthermo is forwarded as the last argument; letturaClima passes the thermostat id
     * there.
     */
    public String GetdeviceThermostatPreset(int IndiceC,String DeviceId,String api_token, int Countofthermo)
    {
        String rigaLetta;
        rigaLetta = api_cloud.getDivicethermostatPresets(DeviceId,api_token,IndiceC,null,Countofthermo);
        return rigaLetta;
    }
    /**
     * Appends every preset to PresetTermostato, which nothing in this class clears, so it grows
     * across calls; only presets with Active 1 also become ItemLetturaClima entries, with their
     * daily and weekly settings decoded from hex.
     */
    public void    elencopresettermostato (String vDati,int TI, int TT,int Thennu)  throws Exception{

        JSONObject jObjectt = new JSONObject(vDati);
        JSONObject queryy = null;
        org.json.JSONArray jArray;
        jArray = jObjectt.getJSONArray("Data");

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {

                queryy = jArray.getJSONObject(i);

               ItemPresetTermostato itemter = new ItemPresetTermostato(
                        Integer.parseInt( queryy.get("Id").toString()),
                        queryy.get("Name").toString() ,
                       Integer.parseInt( queryy.get("Active").toString()),
                        queryy.get("DailySettings").toString(),
                        queryy.get("WeeklySettings").toString()
                );

                PresetTermostato.add(itemter);

                if(itemter.Actvie==1)
                {
                       
                    ItemLetturaClima itLet = new ItemLetturaClima(
                              itemter.Id,
                              itemter.Name,
                              itemter.Actvie,
                             (byte)TI,
                             (byte)TT,
                             (byte)Thennu,
                            hexStringToByteArray(itemter.DailySettings),
                            hexStringToByteArray(itemter.WeeklySettings));
                    LetturaClima.add(itLet);
                      
                }
            }
        }
    }





    /**
     * Two hex characters make one byte, high nibble first: "0AFF" gives 0x0A and (byte) 0xFF,
     * which is -1. An odd length makes charAt read past the end and throw; a non-hex character
     * makes Character.digit return -1, which enters the sum.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return bytes;
    }

    /**
     * Lowercase, two characters per byte; & 0xff drops sign extension so (byte) -1 prints as "ff"
     * rather than "ffffffff".
     */
    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }



    /**
     * Returns the "Voltage" field of the status read, or 0 when no response arrives or parsing
     * fails, so a real 0 cannot be told apart from a failure.
     */
    public float Readtensione (String DeviceId,String api_token,int IndiceCentrale)
    {
        String  risultato = null;
        float volt = 0;

        risultato= GetReadVoltage(DeviceId,api_token,IndiceCentrale);

        if (risultato!=null){
            try {
               volt = letturatensione(risultato);
            } catch (Exception e) {
                  e.printStackTrace();
              }
              }
             return volt;

    }

    public String ReadTemperatura (int IndiceCentrale,int Sensore)
    {
        String  risultato = null;
        String volt = null;

        // Null also when no response arrives or the JSON cannot be parsed; otherwise "Data" as
        // text.
        risultato= api_cloud.ReadTemperature(DeviceID,Api_token,IndiceCentrale, Sensore);

        if (risultato!=null){
            try {
                JSONObject jObjectt = new JSONObject(risultato);
                // a refused read has Data null: null, not "null", which the polls would parse
                volt = jObjectt.isNull("Data") ? null : jObjectt.get("Data").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return volt;

    }


    /**
     * The ReadStatus response whose "Data" object carries "Voltage", which letturatensione parses.
     */
    public String GetReadVoltage(String DeviceId,String api_token,int IndiceC)
    {
        String rigaLetta = null;
        rigaLetta = api_cloud.ReadStatus(DeviceId,api_token,IndiceC);
        return rigaLetta;
    }



    /**
     * "Data" must be an object holding a numeric "Voltage", else JSONException or
     * NumberFormatException propagates to the caller.
     */
    public float letturatensione (String vDati) throws Exception{
            {
            JSONObject jObjectt = new JSONObject(vDati);

            JSONObject queryy = null;
            queryy = jObjectt.getJSONObject("Data");
            float volt = 0;
            String versionestringa=  "";
              versionestringa= queryy.get("Voltage").toString().toString();
             volt = Float.parseFloat(versionestringa);
            return volt;
        }
    }


    /**
     * Returns "Data" as text, or null when no response arrives or anything throws; a JSON null
     * "Data" comes back as the text "null".
     */
    public String RawRead (String DeviceId,String api_token,int ic, int address,int area, int zone,int addr_chst, int size)

    {
        String risultato ;
        try {
            risultato = getRawRead(DeviceId,api_token,ic,address,area,zone,addr_chst,size);
            if (risultato!=null)
            {
                risultato=  Readresult(risultato);
            }
            else
                risultato=null;

        } catch (Exception e) {
            e.printStackTrace();
            risultato=null;

        }

        return        risultato;
    }


    /**
     * Same handling as RawRead, applied to a PrimeRead request with a time in milliseconds and a
     * maximum count.
     */
    public String PrimeRead (String DeviceId,String api_token,int ic, long timemili,int max)

    {
        String risultato ;
        try {
            risultato = api_cloud.PrimeRead(DeviceId,api_token,ic,timemili,max);
            if (risultato!=null)
            {
                risultato=  Readresult(risultato);
            }
            else
                risultato=null;

        } catch (Exception e) {
            e.printStackTrace();
            risultato=null;

        }

        return        risultato;
    }


    public String getRawRead (String DeviceId,String api_token,int ic, int address
            ,int area, int zone  ,int addr_chst, int size)
    {
        String rigaLetta = null;
        rigaLetta = api_cloud.RawRead(DeviceId,api_token,ic,address,area,zone,addr_chst,size);
        return rigaLetta;
    }

    public String Readresult (String vDati) throws Exception{
        String prova="";
            JSONObject jObjectt = new JSONObject(vDati);

              prova= jObjectt.get("Data").toString();
            return prova;
                }


    /**
     * Finds the first item of type idtype on unit idCH and returns its detailed "Data". When the
     * detail request gets no response the list entry itself is returned, and null when the list is
     * missing or holds no such type. The list request uses the Api_token field, the detail request
     * the api_token argument.
     */
    public JSONObject GetPeriferica(String DeviceId,String api_token,int idCH, int idtype) throws JSONException {
        JSONArray prova = null;
        JSONObject obj = null;
        prova =GetDeviceItem(DeviceId,Api_token,idCH);
        if (prova==null)
         return obj;

        for (int i=0;i<prova.length();i++)
        {
            obj = prova.getJSONObject(i);
             if (Integer.parseInt(obj.get("Type").toString())==idtype)
             {
                 String risp= api_cloud.ReadItem(DeviceId,api_token,idCH,Integer.parseInt(obj.get("Id").toString()),idtype);

                 if (risp!=null)
                      obj = new JSONObject(risp).getJSONObject("Data");

                 break;
            }
            else
                 obj = null;
        }
        return obj;
    }


    /**
     * null when no response arrives; a response without a "Data" array throws JSONException.
     */
    public JSONArray GetDeviceItem(String DeviceId,String api_token,int IndiceC) throws JSONException {
        String rigaLetta = null;
        JSONArray jArray=null;
        rigaLetta = api_cloud.GetDeviceItem(DeviceId,api_token,IndiceC);
        if (rigaLetta!=null) {
            JSONObject jObjectt = new JSONObject(rigaLetta);
            jArray = jObjectt.getJSONArray("Data");
        }
        return jArray;
    }

    /**
     * Returns the unready zone ids of unit ic as text, replaced by zone names when every id finds
     * a name in ZoneCentrali. ZoneCentrali is reloaded through DatiZone when it is empty or lacks
     * this unit. Returns null when no response arrives or anything throws, and the empty list when
     * no zone is unready.
     */
    public ArrayList<String> getReadUnreadyZones (String DeviceId,String api_token,int ic, int position,int types, int area)

    {
        String risultato ;
        ArrayList<String>  listazone = null;
        ArrayList<String>  lazone_ita = new ArrayList<>();
        try {
            risultato = getArrayList(DeviceId,api_token,ic,position,types,area);
            if (risultato!=null)
            {
                listazone=  ReadNotPronte(risultato);
                if (listazone.size()==0)
                  return listazone;
                else
                {
                    // zone ids are translated to names; the zone list is reloaded when this control unit is missing
                    boolean ricaricare = true;
                    if (ZoneCentrali.size()!= 0)
                    {
                      {
                          for (int ind = 0; ind < ZoneCentrali.size(); ind++) {

                              if (ZoneCentrali.get(ind).Idcentrale == ic) {
                                  ricaricare=false;
                                  for (int ind1 = 0; ind1 < ZoneCentrali.get(ind).ArrayZone.size(); ind1++) {
                                      for (int iterator_fff =0; iterator_fff<listazone.size();iterator_fff++) {
                                          if (ZoneCentrali.get(ind).ArrayZone.get(ind1).Id == Integer.parseInt(listazone.get(iterator_fff)))
                                              {
                                                  // Names are inserted at the front, so they end up in
                                                  // the reverse of the order the zones appear in
                                                  // ZoneCentrali.
                                                  lazone_ita.add(0,ZoneCentrali.get(ind).ArrayZone.get(ind1).Name);
                                              }
                                     }
                                 }
                               }
                          }
                          if (ricaricare)
                          {
                                DatiZone(DeviceId,api_token,ic);
                                  if (ZoneCentrali.size() != 0) {
                                      for (int ind = 0; ind < ZoneCentrali.size(); ind++) {

                                          if (ZoneCentrali.get(ind).Idcentrale == ic) {

                                              for (int ind1 = 0; ind1 < ZoneCentrali.get(ind).ArrayZone.size(); ind1++) {
                                                  for ( int iterator_fff =0; iterator_fff<listazone.size();iterator_fff++) {
                                                      if (ZoneCentrali.get(ind).ArrayZone.get(ind1).Id == Integer.parseInt(listazone.get(iterator_fff)))
                                                       {
                                                           lazone_ita.add(0,ZoneCentrali.get(ind).ArrayZone.get(ind1).Name);
                                                       }
                                                   }
                                               }
                                          }
                                      }
                               }
                          }
                      }
                    }
                    else {
                        DatiZone(DeviceId,api_token,ic);
                        if (ZoneCentrali.size() != 0) {
                            for (int ind = 0; ind < ZoneCentrali.size(); ind++) {

                                if (ZoneCentrali.get(ind).Idcentrale == ic) {

                                    for (int ind1 = 0; ind1 < ZoneCentrali.get(ind).ArrayZone.size(); ind1++) {
                                        for (int iterator_fff =0; iterator_fff<listazone.size();iterator_fff++) {
                                            if (ZoneCentrali.get(ind).ArrayZone.get(ind1).Id == Integer.parseInt(listazone.get(iterator_fff)))
                                             {
                                                 lazone_ita.add(0,ZoneCentrali.get(ind).ArrayZone.get(ind1).Name);
                                             }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Names are used only when their count equals the number of ids; otherwise the
                    // raw id texts are returned.
                    if (lazone_ita.size()==listazone.size())
                      return  lazone_ita;
                    else
                      return listazone;
                }
            }
            else
                risultato=null;

        } catch (Exception e) {
            e.printStackTrace();
            listazone=null;

        }

        return        listazone;
    }


    public String getArrayList (String DeviceId,String api_token,int ic, int position,int types, int area)
    {
        String rigaLetta = null;
        rigaLetta = api_cloud.ReadUnreadyZones(DeviceId,api_token,ic,position,types,area);
        return rigaLetta;
    }


    /**
     * Each element is turned into text, so numeric ids come back as strings such as "12".
     */
    public ArrayList<String> ReadNotPronte (String vDati) throws Exception{
        JSONObject jObjectt = new JSONObject(vDati);

        JSONArray  jArray = jObjectt.getJSONArray("Data");
        ArrayList<String> arrlist = new ArrayList<>();

        for (int ind = 0; ind < jArray.length(); ind++)
        {
             arrlist.add(ind,jArray.get(ind).toString());
         }
 
        return arrlist;
    }



    /**
     * Returns "Data" as text after the activation request for scenario idscena on unit idCT, or
     * null when no response arrives.
     */
    public String setActivaScenario(String DeviceId,String api_token,int idCT,int  idscena ) throws Exception {
        String prova = null;
        String risultato =  activescenario(DeviceId,api_token,idCT,idscena);
        if (risultato!=null) {

            JSONObject jObjectt = new JSONObject(risultato);
             prova = jObjectt.get("Data").toString();
            return prova;
        }
        else
           return prova;


     }


    public String activescenario (String DeviceId,String api_token,int ic, int position)
    {
        String rigaLetta = null;
        rigaLetta = api_cloud.ActivateScenario(DeviceId,api_token,ic,position);
        return rigaLetta;
    }



    /**
     * Arguments pass on in order to attivozona and InsertZone, so idscena, posiz and types arrive
     * there as position, types and area. "Data" must be a boolean, else JSONException; no response
     * gives false.
     */
    public Boolean setActivateZone(String DeviceId,String api_token,int idCT,int  idscena,int posiz, int types, String valore ) throws Exception {
         String risultato =  attivozona(DeviceId,api_token,idCT,idscena,posiz,types,valore);
        if (risultato!=null) {
            JSONObject jObjectt = new JSONObject(risultato);
            boolean prova = jObjectt.getBoolean("Data");
            return prova;
        }
        else
            return false;

    }


    public String attivozona (String DeviceId,String api_token,int ic, int position,int types, int area,String valore)
    {
        String rigaLetta = null;
        rigaLetta = api_cloud.InsertZone(DeviceId,api_token,ic,position,types,area,valore);
        return rigaLetta;
    }


    /**
     * Same pattern for areas: idscena and posiz arrive in InsertArea as position and types.
     */
    public Boolean setActivateArea(String DeviceId,String api_token,int idCT,int  idscena,int posiz, String valore ) throws Exception {
        String risultato =  attivoarea(DeviceId,api_token,idCT,idscena,posiz,valore);
        if (risultato!=null) {
            JSONObject jObjectt = new JSONObject(risultato);
            boolean prova = jObjectt.getBoolean("Data");
            return prova;
        }
        else
            return false;

    }

    public String attivoarea (String DeviceId,String api_token,int ic, int position,int types, String valore)
    {
        String rigaLetta = null;
        rigaLetta = api_cloud.InsertArea(DeviceId,api_token,ic,position,types,valore);
        return rigaLetta;
    }



    /**
     * Authenticates code on unit idCT and returns the response Status as text, or null when no
     * response arrives. On Status "0" the code data overwrites, field by field, every DatiCentrali
     * entry with that Id and scenarios are reloaded for each; with DatiCentrali empty a new entry
     * is appended and scenarios are loaded against position 0, which that entry then occupies.
     */
    public String  getAuthenticode(String DeviceId,String api_token,int idCT,String code,String lang) throws Exception {
        String prova = null;
        String risultato =  AuthenticateCode(DeviceId,api_token,idCT,code,lang);
        if (risultato!=null) {
            JSONObject jObjectt = new JSONObject(risultato);
            String app = jObjectt.get("Status").toString();
            if (app.equals("0"))
            {
            JSONObject queryy = null;
            queryy = jObjectt.getJSONObject("Data");
            if (DatiCentrali.size()!=0)  {
                for (int ind = 0; ind < DatiCentrali.size(); ind++) {
                    if (DatiCentrali.get(ind).IndiceCentrale == idCT) {
                        DatiCentrali.get(ind).CodeIndex = Integer.parseInt(queryy.get("CodeIndex").toString());
                        DatiCentrali.get(ind).AreaMask = Integer.parseInt(queryy.get("AreaMask").toString());
                        DatiCentrali.get(ind).IsInstaller = Integer.parseInt(queryy.get("IsInstaller").toString());
                        DatiCentrali.get(ind).ActiveScenario = queryy.get("ActiveScenario").toString();
                        DatiCentrali.get(ind).ActiveScenarios = queryy.get("ActiveScenarios").toString();
                        DatiCentrali.get(ind).OutputMask0 = queryy.get("OutputMask0").toString();
                        DatiCentrali.get(ind).OutputMask1 = queryy.get("OutputMask1").toString();
                        DatiCentrali.get(ind).OutputMask2 = queryy.get("OutputMask2").toString();
                        DatiCentrali.get(ind).OutputMask3 = queryy.get("OutputMask3").toString();
                        DatiCentrali.get(ind).ReleMask = Integer.parseInt(queryy.get("ReleMask").toString());

                        // Scenarios are reread for each matching entry with its position ind, so
                        // Datiscenario filters with the mask just stored.
                        risultato = null;
                        risultato = api_cloud.getDiviceScenarios(DeviceId, Api_token, idCT,null);
                        if (risultato != null) {
                            if (!risultato.equals("")) {
                                Datiscenario(risultato, ind, idCT);
                            }
                        }
                    }
                }
            }
            else
            {
                ItemDatiCentraleCloud dc;
                dc   = new ItemDatiCentraleCloud(idCT,
                        Integer.parseInt(queryy.get("CodeIndex").toString()),
                        Integer.parseInt(queryy.get("AreaMask").toString()),
                        Integer.parseInt(queryy.get("IsInstaller").toString()),
                        queryy.get("ActiveScenario").toString(),
                        queryy.get("ActiveScenarios").toString(),
                        queryy.get("OutputMask0").toString(),
                        queryy.get("OutputMask1").toString(),
                        queryy.get("OutputMask2").toString(),
                        queryy.get("OutputMask3").toString(),
                        Integer.parseInt(queryy.get("ReleMask").toString()));
                DatiCentrali.add(dc) ;
                 risultato = null;
                risultato = api_cloud.getDiviceScenarios(DeviceId, Api_token,idCT,null);

                if (risultato!=null) {
                    if (!risultato.equals(""))
                    {
                        Datiscenario(risultato,0,idCT);
                     }
                 }
            }
            prova = jObjectt.get("Status").toString();
            return prova;
            }
        else {
                prova = jObjectt.get("Status").toString();
                return prova;
            }
        }
        else
            return prova;

            }

    /**
     * For each unit refreshes the code info and, when Scenari at the same position belongs to that
     * unit and both the new and the stored active scenario are set, saves the new active
     * scenario's name under that position in TxtScenario. The refreshed data is used only for this
     * lookup and is not stored back into DatiCentrali; units with no response are skipped.
     */
    @SuppressWarnings("all")
    public void AggiornaScenario() throws JSONException
    {
        if (DatiCentrali.size() != 0)
        {
            for (int i = 0; i < DatiCentrali.size(); i++)
            {
                risultato = DeviceCodeInfo(DatiCentrali.get(i).IndiceCentrale);
                if (risultato == null)
                    continue;

                JSONObject jsonObject = new JSONObject(risultato);

                ItemDatiCentraleCloud DatiCentraleCloud;

                if (!jsonObject.get("Data").toString().equals("null"))
                {
                    JSONObject Dati = jsonObject.getJSONObject("Data");

                    DatiCentraleCloud = new ItemDatiCentraleCloud(DatiCentrali.get(i).IndiceCentrale, Integer.parseInt(Dati.get("CodeIndex").toString()),
                            Integer.parseInt(Dati.get("AreaMask").toString()), Integer.parseInt(Dati.get("IsInstaller").toString()), Dati.get("ActiveScenario").toString()
                            , Dati.get("ActiveScenarios").toString(), Dati.get("OutputMask0").toString(), Dati.get("OutputMask1").toString()
                            , Dati.get("OutputMask2").toString(), Dati.get("OutputMask3").toString(), Integer.parseInt(Dati.get("ReleMask").toString()));
                }
                else
                {
                    DatiCentraleCloud = new ItemDatiCentraleCloud(DatiCentrali.get(i).IndiceCentrale, -1, -1, -1, "-1"
                            , "-1", "", "", "", "", -1);
                }

                if(Scenari.get(i).Id_centrale == DatiCentrali.get(i).IndiceCentrale && Integer.parseInt(DatiCentraleCloud.ActiveScenario) != -1)
                {
                    if(!DatiCentrali.get(i).ActiveScenario.equals("-1"))
                    {
                        for (int j = 0; j < Scenari.get(i).ArrayScenari.size(); j++) {
                            if (Scenari.get(i).ArrayScenari.get(j).Id == Integer.parseInt(DatiCentraleCloud.ActiveScenario)) {
                                setDescrizioneScenarioCloud(Scenari.get(i).ArrayScenari.get(j).Name, i);
                            }
                        }
                    }
                }
            }
        }

    }

    public String AuthenticateCode(String deviceID, String Api_token, int indirizzo, String id_utente, String Password_Id)
    {
        return api_cloud.AuthenticateCode(deviceID,Api_token,indirizzo,id_utente,Password_Id);
    }

    /**
     * Plain pass-through; SetZoneLettura calls it with code_index 0.
     */
    public String ReadZone(String deviceID, String Api_token, final int indirizzo, final int indirizzoLettura, final int code_index)
    {
        return api_cloud.ReadZone(deviceID,Api_token, indirizzo, indirizzoLettura, code_index);
    }

    /**
     * True only when the response's "Data" is true; no response gives false, and a non-boolean
     * "Data" throws JSONException.
     */
    public Boolean SetPreset(String deviceID, String Api_token, int indirizzo, int PresetID, int State, String UserID,int UserType, String Password, String PasswordId) throws Exception
    {
        String dati = api_cloud.SetPreset(deviceID,Api_token, indirizzo, PresetID, State, UserID, UserType, Password, PasswordId);

        if (dati != null)
        {
            JSONObject jsonObject = new JSONObject(dati);

            Boolean bdati = jsonObject.getBoolean("Data");

            if (bdati)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns "Data" only when Status is "0"; any other status or no response gives false.
     */
    public Boolean SetThermostat(String deviceID, String Api_token,int centrale,int zona,int modo,int temperaturaimpostata,int stato) throws Exception
    {
        String dati = api_cloud.SetThermostat(deviceID,Api_token, centrale,zona,modo,temperaturaimpostata,stato);

        if (dati != null)
        {
            JSONObject jsonObject = new JSONObject(dati);

            //Status 0
            String Status = jsonObject.get("Status").toString();

            if (Status.equals("0"))
            {
                Boolean bdati = jsonObject.getBoolean("Data");
                return bdati;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * True exactly when a response arrives with Status "0"; uses the DeviceID and Api_token
     * fields, with deviceId passed as the unit argument.
     */
    public Boolean SetEventsFlag(int deviceId, int centrale, int eventFlagType, int eventFlagAck, int eventFlagSms) throws JSONException
    {
        String dati = api_cloud.SetEventFlags(DeviceID, Api_token, deviceId, centrale, eventFlagType, eventFlagAck, eventFlagSms);

        if(dati != null)
        {
            JSONObject jsonObject = new JSONObject(dati);

            String Status = jsonObject.get("Status").toString();

            if (Status.equals("0"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Same status test, for acknowledging an alert on unit deviceId.
     */
    public Boolean SetEventsAck(int deviceId) throws JSONException
    {
        String dati = api_cloud.AcknowledgeAlert(DeviceID, Api_token, deviceId);

        if(dati != null)
        {
            JSONObject jsonObject = new JSONObject(dati);

            String Status = jsonObject.get("Status").toString();

            if (Status.equals("0"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }


    /**
     * The two values from the native GetGuastiCloud become the command's parameters with a payload
     * of "0" in Base64; flag 0 is Base64.DEFAULT, which ends the text with a newline. Returns
     * "Data" as text on Status "0", else null.
     */
    public String CommandApiGetStatus(String deviceID, String Api_token, int Indirizzo) throws JSONException {
        String sop=null;
        String dati;
        int[] valori = GetGuastiCloud();
        try {
            String comando = Base64.encodeToString("0".getBytes("UTF-8"), 0);
            dati = api_cloud.PrimeCommand(deviceID,Api_token, Indirizzo, valori[0], valori[1], comando);
            if (dati != null)
            {
                JSONObject jsonObject = new JSONObject(dati);
                String Status;

                //Status 0
                Status = jsonObject.get("Status").toString();

                if (Status.equals("0"))
                {
                    sop = jsonObject.get("Data").toString();
                    return sop;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request as CommandApiGetStatus, with the two values taken from GetLoggerRulesApiCloud.
     */
    public String CommandApiGetLoggerRules(String deviceID, String Api_token,int Indirizzo) throws JSONException
    {
        String dati;
        String sop=null;

        int[] valore = GetLoggerRulesApiCloud();
        try {
            String comando = Base64.encodeToString("0".getBytes("UTF-8"), 0);
            dati = api_cloud.PrimeCommand(deviceID,Api_token, Indirizzo, valore[0], valore[1], comando);

            if (dati != null)
            {
                JSONObject jsonObject = new JSONObject(dati);
                String Status;

                //Status 0
                Status = jsonObject.get("Status").toString();

                if (Status.equals("0"))
                {
                    sop = jsonObject.get("Data").toString();
                    return sop;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * StringheErrori needs at least 33 entries: codes 1 to 8 use the same index, 15 to 21 use 9 to
     * 15, 32 to 35 use 16 to 19, 48 to 59 use 20 to 31, and anything else, including a non-numeric
     * IDerrore, uses 32. Code 50 gives entry 22.
     */
    public String Codifica_Errore(String IDerrore, String StringheErrori[])
    {
        //A seconda del codice di ritorno verico che errore è stato
        String Mess_Errore = null;
        try
        {
            int codiceErrore = Integer.parseInt(IDerrore);

            switch (codiceErrore)
            {
                case 1: Mess_Errore = StringheErrori[1];
                    break;
                case 2: Mess_Errore = StringheErrori[2];
                    break;
                case 3: Mess_Errore = StringheErrori[3];
                    break;
                case 4: Mess_Errore = StringheErrori[4];
                    break;
                case 5: Mess_Errore = StringheErrori[5];
                    break;
                case 6: Mess_Errore = StringheErrori[6];
                    break;
                case 7: Mess_Errore = StringheErrori[7];
                    break;
                case 8: Mess_Errore = StringheErrori[8];
                    break;
                case 15: Mess_Errore = StringheErrori[9];
                    break;
                case 16: Mess_Errore = StringheErrori[10];
                    break;
                case 17: Mess_Errore = StringheErrori[11];
                    break;
                case 18: Mess_Errore = StringheErrori[12];
                    break;
                case 19: Mess_Errore = StringheErrori[13];
                    break;
                case 20: Mess_Errore = StringheErrori[14];
                    break;
                case 21: Mess_Errore = StringheErrori[15];
                    break;
                case 32: Mess_Errore = StringheErrori[16];
                    break;
                case 33: Mess_Errore = StringheErrori[17];
                    break;
                case 34: Mess_Errore = StringheErrori[18];
                    break;
                case 35: Mess_Errore = StringheErrori[19];
                    break;
                case 48: Mess_Errore = StringheErrori[20];
                    break;
                case 49: Mess_Errore = StringheErrori[21];
                    break;
                case 50: Mess_Errore = StringheErrori[22];
                    break;
                case 51: Mess_Errore = StringheErrori[23];
                    break;
                case 52: Mess_Errore = StringheErrori[24];
                    break;
                case 53: Mess_Errore = StringheErrori[25];
                    break;
                case 54: Mess_Errore = StringheErrori[26];
                    break;
                case 55: Mess_Errore = StringheErrori[27];
                    break;
                case 56: Mess_Errore = StringheErrori[28];
                    break;
                case 57: Mess_Errore = StringheErrori[29];
                    break;
                case 58: Mess_Errore = StringheErrori[30];
                    break;
                case 59: Mess_Errore = StringheErrori[31];
                    break;
                default: Mess_Errore = StringheErrori[32];
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Mess_Errore = StringheErrori[32];
        }
        return Mess_Errore;
    }

    /**
     * Each argument is a decimal number whose bit k becomes entry base+k of a 240-entry table,
     * bases 0, 64, 128 and 192; "5" as Area1 sets entries 0 and 2. toByteArray is big-endian, so
     * bytes are read from the end. A leading zero sign byte spills 8 zero entries into the next
     * block, which that block's own loop overwrites; the last block holds 48 bits, so an Area4
     * needing more than 6 bytes throws ArrayIndexOutOfBoundsException.
     */
    public int[] controllo_maschera(String Area1, String Area2, String Area3, String Area4)
    {
        int w=0;
        int [] array_area = new int[240];
        BigInteger bigInteger_Area1 = new BigInteger(Area1);
        BigInteger bigInteger_Area2 = new BigInteger(Area2);
        BigInteger bigInteger_Area3 = new BigInteger(Area3);
        BigInteger bigInteger_Area4 = new BigInteger(Area4);

        byte result1[] = bigInteger_Area1.toByteArray();
        byte result2[] = bigInteger_Area2.toByteArray();
        byte result3[] = bigInteger_Area3.toByteArray();
        byte result4[] = bigInteger_Area4.toByteArray();

        for (int i1 = 0; i1 < result1.length; i1++)
        {
            for (int iter = 0; iter < 8; iter++)
            {
                boolean uu = IsBitSet(result1[result1.length - 1 - i1], (byte) iter);
                if (uu)
                {
                    array_area[w] = 1;
                    w++;
                }
                else
                {
                    array_area[w] = 0;
                    w++;
                }
            }
        }

        w = 64;
        for (int i2 = 0; i2 < bigInteger_Area2.toByteArray().length; i2++)
        {
            for (int iter = 0; iter < 8; iter++)
            {
                boolean uu = IsBitSet(result2[result2.length - 1 - i2], (byte) iter);
                if (uu)
                {
                    array_area[w] = 1;
                    w++;
                }
                else
                {
                    array_area[w] = 0;
                    w++;
                }
            }
        }

        w = 128;
        for (int i3 = 0; i3 < bigInteger_Area3.toByteArray().length; i3++)
        {
            for (int iter = 0; iter < 8; iter++)
            {
                boolean uu = IsBitSet(result3[result3.length - 1 - i3], (byte) iter);
                if (uu)
                {
                    array_area[w] = 1;
                    w++;
                }
                else
                {
                    array_area[w] = 0;
                    w++;
                }
            }
        }

        w = 192;
        for (int i4 = 0; i4 < bigInteger_Area4.toByteArray().length; i4++)
        {
            for (int iter = 0; iter < 8; iter++)
            {
                boolean uu = IsBitSet(result4[result4.length - 1 - i4], (byte) iter);

                if (uu)
                {
                    array_area[w] = 1;
                    w++;
                }
                else
                {
                    array_area[w] = 0;
                    w++;
                }
            }
        }
        return array_area;
    }

    /**
     * Builds the one-bit mask with SetBit and checks that all its bits are set in b. For bit 7 the
     * mask is -128, and a byte with bit 7 set is sign-extended the same way, so (byte) 0x85 tests
     * true at bits 0, 2 and 7.
     */
    public static boolean IsBitSet(byte b, byte bit)
    {
        byte tempo = SetBit((byte) 0, bit, true);
        int u = ((b & tempo) == tempo) ? 1 : 0;
       return u == 1;
    }

    //termostati
    public int WriteDatoTermostatoPrime(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, int arg, int arg2, int arg3)
    {
        // The native methods take (indirizzo, indirizzoBus, porta, password, username); like the
        // other wrappers here this one passes deviceID, centrale, indirizzo, privateCode and
        // pinCode in those places. Returns -1 when the native call throws.
        try
        {
            return WritePrgTermostatoPrime(deviceID,centrale,indirizzo,privateCode,pinCode,arg,arg2,arg3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    public long[] TermostatiPrimeJava()
    {
        // Entry 0 is read as a bit mask by GetTermostatoPrimeJava and entries 1 and up hold one
        // value per thermostat, 65535 for an unused one; null when the native call throws.
        try
        {
            return TermostatiPrime();
        }
        catch (Exception ignored)
        {

        }

        return null;
    }

    /**
     * Makes sure the code type and, while IndirizzoLettura is 255, the logger rules and version
     * are read, loads keypad descriptions once, then reads the thermostats and rebuilds
     * ListaTermostatiPrime and ClimaTermostati together, so entry k of each describes the same
     * thermostat. Returns the native read's result, or -1 on any failure or exception.
     */
    @SuppressWarnings("all")
    public int GetTermostatoPrimeJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, boolean primaVolta)
    {
        try
        {
            int iRis = 0;
            if (TipoCodice == -1)
            {
                iRis = GetCodeTypeJava(deviceID, indirizzo, centrale, pinCode, privateCode);
            }
            // iRis is 0 when the code type was already cached, so the checks continue.
            if (iRis != -1)
            {
                if (IndirizzoLettura == 255)
                {
                    iRis = GetLoggerRulesJava(deviceID, indirizzo, centrale, pinCode, privateCode);
                    if (iRis != -1)
                    {
                        iRis = GetVersioneJava(deviceID,indirizzo,centrale,pinCode,privateCode,primaVolta);
                    }
                }
            }
            if (iRis < 0)
            {
                return -1;
            }

            if (TastiereArray.size() == 0) //se e' la prima volta leggo le tastiere
            {
                iRis = LeggiDescrizionePrimeJava(deviceID, indirizzo, centrale, pinCode, privateCode, 5);
            }

            if (iRis >= 0) // Termostati se c'è almeno 1 termostato allora leggo le rispettive informazioni
            {
                iRis = GetTermostatiPrime(deviceID, centrale, indirizzo, privateCode, pinCode);

                if (iRis >= 0)
                {
                    ListaTermostatiPrime.clear();
                    ClimaTermostati.clear();

                    long[] TempTer = TermostatiPrimeJava();
                    int iUpdater = 0;

                    // Slot n of TempTer pairs with program n-1 and keypad description n-1. The
                    // program buffer holds mode, on/off and zone, then 24 hourly and 168 weekly
                    // values, 195 characters in all; the thermostat counts as on when its on/off
                    // value is 0, and bit n-1 of TempTer[0] is passed along.
                    for (int n = 1; n < TempTer.length; n++)
                    {
                        if (TempTer[n] != 65535)
                        {
                            char[] arrc = GetPrgTermostatoPrime(deviceID, centrale, indirizzo, privateCode, pinCode, n - 1);
                            byte ba = (byte) arrc[0];
                            byte onoff_ter = (byte) arrc[1];
                            byte zona = (byte) arrc[2];
                            byte[] topt = new byte[24];
                            byte[] settimanale = new byte[168];

                            for (int i2 = 0; i2 <= 23; i2++)
                            {
                                topt[i2] = (byte) arrc[i2 + 3];
                            }
                            for (int i2 = 0; i2 <= 167; i2++)
                            {
                                settimanale[i2] = (byte) arrc[i2 + 3 + 24];
                            }
                            //Lista Clima
                            ListaTermostatiPrime.add(iUpdater, new ItemClima(n, onoff_ter == 0, ba, (int) TempTer[n], TastiereArray.get(n - 1).Descrizione, get_bit((int) TempTer[0], n - 1), zona));
                            //Array di valori (Modo, Stato, Zona, Orario, Settimanale)
                            ClimaTermostati.add(iUpdater, new Comm.Clima(ba, onoff_ter, zona, topt, settimanale));
                            iUpdater++;
                        }
                    }
                    return iRis;
                }
            }

        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return -1;
    }

    /**
     * Unlike the other entry points it calls GetVersioneJava even when the logger rules are
     * cached, because that call rereads the scenarios and so refreshes the active scenario and its
     * text. Returns that result, or -1 when it is negative or anything throws.
     */
    public int GetScenarioAttivoRefresh(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, boolean Primavolta)
    {
        try
        {
            int iRis = 0;
            if (TipoCodice == -1)
            {
                iRis = GetCodeTypeJava(deviceID, indirizzo, centrale, pinCode, privateCode);
            }
            if (iRis != -1)
            {
                if (IndirizzoLettura == 255)
                {
                    iRis = GetLoggerRulesJava(deviceID, indirizzo, centrale, pinCode, privateCode);
                    if (iRis != -1)
                    {
                        iRis = GetVersioneJava(deviceID,indirizzo,centrale,pinCode,privateCode,Primavolta);
                    }
                }
                else
                {
                    iRis = GetVersioneJava(deviceID,indirizzo,centrale,pinCode,privateCode,Primavolta);
                }
            }

            if (iRis >= 0)
            {
                return iRis;
            }
        }
        catch (Exception ignored){}
        return -1;
    }

    /**
     * Reads SMS block indiceSms, passed in the native parameter named Language, and saves its
     * non-empty texts to "SMS_SALVA" plus the slot stored as "centrale" in "Generale", not the
     * unit given by indirizzo. A first character of (char) -1 means failure and returns -1.
     */
    public int GetSmsPrimeJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode,final int indiceSms, boolean Primavolta)
    {
        char[] arr_sop = new char[16];
        try
        {
            int iRis = 0;
            if (TipoCodice == -1)
            {
                iRis = GetCodeTypeJava(deviceID, indirizzo, centrale, pinCode, privateCode);
            }
            if (iRis != -1)
            {
                if (IndirizzoLettura == 255)
                {
                    iRis = GetLoggerRulesJava(deviceID, indirizzo, centrale, pinCode, privateCode);
                    if (iRis != -1)
                    {
                        iRis = GetVersioneJava(deviceID,indirizzo,centrale,pinCode,privateCode,Primavolta);
                    }
                }
            }
            if (iRis>=0)
            {
                char[] a = GetSmsPrime(deviceID, centrale, indirizzo, privateCode, pinCode, indiceSms);
                if (a[0] != (char) -1)
                {
                    //salvo gli sms
                    SharedPreferences settings;
                    int cent = Integer.parseInt(getSharedPreferences("Generale", 0).getString("centrale", "0"));
                    settings = getSharedPreferences("SMS_SALVA" + cent, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    // Three records, 38 characters apart, whose first 16 characters are the text;
                    // a record starting with character 0 is empty. With NumSmsSincronizzati at 4
                    // the next text goes to Testo4 with the description "Sms5".
                    for (byte jj = 0; jj < 3; jj = (byte) (jj + 1))
                    {
                        for (byte u = 0; u < 16; u = (byte) (u + 1))
                        {
                            arr_sop[u] = a[u + (jj * 38)];
                        }
                        if (arr_sop[0] != 0)
                        {
                            editor.putString("Testo" + NumSmsSincronizzati, String.valueOf(arr_sop));
                            editor.putString("Desc" + NumSmsSincronizzati, "Sms" + (NumSmsSincronizzati + 1));
                            editor.apply();
                            NumSmsSincronizzati ++;
                        }
                    }
                }
                else
                {
                    return -1;
                }
                return iRis;
            }

        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return -1;
    }

    public int [] ZoneNonPronteScenarioJava()
    {
        try
        {
            return ZoneNonPronteScenario();
        }
        catch (Exception ignored)
        {

        }
        return null;
    }

    /**
     * Sends the scenario command. A result of 9 leads to loading zone descriptions once and
     * returning 9, or -1 if that load fails; any other non-negative result waits 500 ms on the
     * calling thread and returns the result of rereading the scenarios.
     */
    public int SetScenarioPrimeJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, int indexProgramma, int stato)
    {
        try
        {
            int iRis = SetScenarioPrime(deviceID,centrale,indirizzo,privateCode,pinCode,indexProgramma,stato);

            if (iRis < 0)
            {
                return -1;
            }
            else if (iRis == 9) //inserimento scenario con aree
            {
                //se e' la prima volta leggo le descrizioni delle zone
                if (ZoneStruttura.size() == 0)
                {
                    iRis = LeggiDescrizioneZonePrimeJava(deviceID,centrale,indirizzo,privateCode,pinCode);
                }
            }
            else
                {
                //attendo e rileggo gli scenari
                Thread.sleep(500);
                // segmento 0 makes GetScenariPrimeJava refresh each scenario's Stato from the
                // native map when descriptions are already loaded.
                int scenariotemp = GetScenariPrimeJava(deviceID, indirizzo, centrale, pinCode, privateCode, 0 , 0);
                return scenariotemp;
            }

            if (iRis >= 0)
            {
                return 9;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }

    public int[] ZoneNonPronteJava()
    {
        // These thin wrappers print any exception and return null or -1 instead of passing it on.
        try
        {
            return ZoneNonPronte();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public int ResetAreaJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, int ID_area)
    {
        try
        {
            return ResetArea(deviceID,centrale,indirizzo,privateCode,pinCode,ID_area);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }

    public int GetZoneNonPronteJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, int m2, int m1, int process)
    {
        try
        {
           // m2, m1 and process arrive in the native parameters Ora, TipoConn and RefreshStato.
           return GetZoneNonPronte(deviceID,centrale,indirizzo,privateCode,pinCode, m2, m1, process);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }

    public int SetComandiPrimeJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, int IdEvento, int Modifica)
    {
        try
        {
           return SetComandiPrime(deviceID,centrale,indirizzo,privateCode,pinCode,IdEvento,Modifica);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }

    public int SetZonePrimeJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, int indirizzo_scheda, int Modo)
    {
        try
        {
            return SetZonePrime(deviceID,centrale,indirizzo,privateCode,pinCode,indirizzo_scheda,Modo);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads event description IdEvento, passing 12 as the native indice; of the 16-character
     * blocks returned only the last remains in DescrizioneEvento. A buffer shorter than 16
     * characters leaves DescrizioneEvento unchanged yet still returns 1, so GetLoggerJava then
     * shows the previous text.
     */
    public int LeggiDescrizioneEventoPrimeJava(String deviceID, int indirizzo, int centrale, String pinCode, String privateCode, int IdEvento)
    {
        try
        {
            char[] arr_ric = LeggiDescrizioneEventoPrime(deviceID,centrale,indirizzo,privateCode,pinCode,12,IdEvento);

            char[] arr_sop = new char[16];
            //Copio l'array di caretteri in arr_sop
            for (int i = 0; i < arr_ric.length / 16; i = (byte) (i + 1))
            {
                for (int j = 0; j < 16; j = (byte) (j + 1))
                {
                    arr_sop[j] = arr_ric[(i * 16) + j];
                }
                DescrizioneEvento = String.valueOf(arr_sop);
            }
            return 1;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return -1;
    }


/**
 * indice picks the list to refill: 3 CodiciArray, 4 ProxiArray, 5 TastiereArray, 6 ExpanderArray,
 * 7 ChiaviArray, 8 NumTelArray, 10 TimerArray, 13 SireneArray, 18 EvProgrammazioneArray, 23
 * EVPanicoArray, 24 EVSuperKeyArray, 26 EvPeriodicTestArray; any other value is read and
 * discarded. The list is cleared before the native read, so a failed read leaves it empty and
 * returns -1.
 */
public int LeggiDescrizionePrimeJava(String indirizzoip,int porta,int codice,String chiave,String iv,int indice)
    {
        int ris=1;
        try {
            switch (indice)
            {
                case 3:
                    CodiciArray.clear();
                    break;
                case 4:
                    ProxiArray.clear();
                    break;
                case 5:
                    TastiereArray.clear();
                    break;
                case 6:
                    ExpanderArray.clear();
                    break;
                case 7:
                    ChiaviArray.clear();
                    break;
                case 8:
                    NumTelArray.clear();
                    break;
                case 10:
                    TimerArray.clear();
                    break;
                case 13:
                    SireneArray.clear();
                    break;
                case 26:
                    EvPeriodicTestArray.clear();
                    break;

                case 18:
                    EvProgrammazioneArray.clear();
                    break;

                case 23:
                    EVPanicoArray.clear();
                    break;
                case 24:
                    EVSuperKeyArray.clear();
                    break;
                default:
                    break;
            }

        // indiceCodice, set by GetCodeTypeJava, goes in the native indice slot and the list
        // selector in tipo; codice lands in indirizzoBus, iv in password and chiave in username.
        char [] descrizioni=LeggiDescrizioniPrime( indirizzoip, codice, porta, iv, chiave,indiceCodice ,indice);
            char[] parz = null;
        // each description is a fixed block of 16 characters
        for (int k=0;k<descrizioni.length/16; k++) {
            // A trailing part shorter than 16 characters is ignored; k is also the list position,
            // which works because the list was emptied above.
            parz=new char[16];
            for (byte l=0;l<16; l++) {
                parz[l]=descrizioni[k * 16 + l];
            }
            switch (indice)
            {
                case 3:
                    CodiciArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 4:
                    ProxiArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 5:
                    TastiereArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 6:
                    ExpanderArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 7:
                    ChiaviArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 8:
                    NumTelArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 10:
                    TimerArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 13:
                    SireneArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 26:
                    EvPeriodicTestArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;

                case 18:
                    EvProgrammazioneArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;

                case 23:
                    EVPanicoArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                case 24:
                    EVSuperKeyArray.add(k, new Comm.st_Descrizioni(String.valueOf(parz)));
                    break;
                default:
                    break;
            }
        }

        }catch (Exception e)
        {
            e.printStackTrace();
            ris=-1;
        }
        return ris;
    }

	/**
	 * Rebuilds ListaLogger with up to numelementi entries: after the usual code, logger-rule and
	 * version checks and the native GetLogger, each element is fetched with GetElementLogger,
	 * passing its index and the total, and its 20 fields are read as [type, value] pairs. A
	 * failing step returns the entries read so far, and so does an exception, such as a
	 * description index past a list's end or a type code past OUT_LOGGER_TIPI_T, after printing.
	 */
	public ArrayList<ItemLogger> GetLoggerJava(String indirizzoip,int porta,int codice,String chiave,String iv,int numelementi,boolean versioneCore)
    {
        int [] out=null;
        int ret=0;
        Boolean  Ripristino=false;
        ItemLogger Item=null;
        String descrizione1="";
        String descrizione2="";
        String del="";
        String timestamp="";
        int numero=0;
        try {
            ListaLogger.clear();
            if (TipoCodice==-1)
                ret=GetCodeTypeJava(indirizzoip,porta,codice, chiave, iv);
            if (ret==-1)
                return ListaLogger;
            if (IndirizzoLettura==255) {
                ret = GetLoggerRulesJava(indirizzoip,porta,codice, chiave, iv);
                if (ret != -1) {
                    ret = GetVersioneJava( indirizzoip, porta,codice,chiave, iv,  versioneCore);
                }
            }
            if (ret<0)
                return ListaLogger;
            ret=GetLogger( indirizzoip, codice,porta,iv,chiave);
            if (ret<0)
                return ListaLogger;
            for (int cont = 0; cont < numelementi; cont++) {
                ret = GetElementLogger(indirizzoip, codice, porta, iv, chiave,cont,numelementi);
                if (ret < 0)
                    return ListaLogger;
                descrizione1=descrizione2=del=timestamp="";
                numero=0;
                Ripristino=false;

                // Field positions matter: for most description types field 2 fills descrizione1
                // and field 3 descrizione2, while area descriptions use fields 4 and 7. Each
                // description list is loaded on first need, when it is empty.
                for (int cont1 = 0; cont1 < 20; cont1++) {
                    out=leggielementologger(cont1);

                    // 65535 marks an empty field
                    if (out[0]!=65535) {

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_ZONA) {
                            if (ZoneStruttura.size() == 0) 
                                this.LeggiDescrizioneZonePrimeJava( indirizzoip, codice, porta, iv, chiave );
                            if (cont1 == 2)
                                descrizione1 = ZoneStruttura.get(out[1]).Descrizionezone;
                            else if (cont1 == 3)
                                descrizione2 = ZoneStruttura.get(out[1]).Descrizionezone;
                            }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_AREA) {
                            if (AreeStruttura.size() == 0) 
                                this.LeggiDescrizioneAreePrimeJava( indirizzoip, codice, porta, iv, chiave );
                            if (cont1 == 4)
                                descrizione1 = AreeStruttura.get(out[1]).Descrizionearee;
                            else if (cont1 == 7)
                                descrizione2 = AreeStruttura.get(out[1]).Descrizionearee;
                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_CODE) {
                            if (CodiciArray.size() == 0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 3 );
                            if (cont1 == 2)
                                descrizione1 = CodiciArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = CodiciArray.get(out[1]).Descrizione;

                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_KEY) {
                            if (ChiaviArray.size() == 0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 7 );
                            if (cont1 == 2)
                                descrizione1 = ChiaviArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = ChiaviArray.get(out[1]).Descrizione;

                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_TEL) {
                            if (NumTelArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 8 );
                            if (cont1 == 2)
                                descrizione1 = NumTelArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = NumTelArray.get(out[1]).Descrizione;
                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_TIME_T) {
                            if (TimerArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 10);
                            if (cont1 == 2)
                                descrizione1 = TimerArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = TimerArray.get(out[1]).Descrizione;

                        }


                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_SUPT) {
                            if (EVSuperKeyArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 24);
                            if (cont1 == 2)
                                descrizione1 = EVSuperKeyArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = EVSuperKeyArray.get(out[1]).Descrizione;

                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_EXP) {
                            if (ExpanderArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 6);
                            if (cont1 == 2)
                                descrizione1 = ExpanderArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = ExpanderArray.get(out[1]).Descrizione;
                        }
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_TAST) {
                            if (TastiereArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 5);
                            if (cont1 == 2)
                                descrizione1 = TastiereArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = TastiereArray.get(out[1]).Descrizione;

                        }
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_PROX) {
                            if (ProxiArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 4);
                            // For ProxiArray alone a missing entry gives an empty text instead of
                            // ending the read.
                            if (cont1 == 2)
                                try {
                                descrizione1 = ProxiArray.get(out[1]).Descrizione;
                                }catch (Exception e)
                                {
                                descrizione1 = "";
                                }

                            else if (cont1 == 3)
                            {
                                try {
                                    descrizione2 = ProxiArray.get(out[1]).Descrizione;
                                }catch (Exception e)
                                {
                                    descrizione2 = "";
                                }
                            }
                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_SIRE) {
                            if (SireneArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 13);
                            if (cont1 == 2)
                                descrizione1 = SireneArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = SireneArray.get(out[1]).Descrizione;
                         }


                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_TERM) {
                            if (ZoneStruttura.size()==0)
                                this.LeggiDescrizioneZonePrimeJava( indirizzoip, codice, porta, iv, chiave );
                            if (cont1 == 2)
                                descrizione1 = ZoneStruttura.get(out[1]).Descrizionezone;
                            else if (cont1 == 3)
                                descrizione2 = ZoneStruttura.get(out[1]).Descrizionezone;

                        }


                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_SCEN) {
                            if (ScenariPrime.size()==0)
                                this.LeggiDescrizioneScenariPrimeJava( indirizzoip, codice, porta, iv, chiave );
                            if (cont1 == 2)
                                descrizione1 = ScenariPrime.get(out[1]).scenario;
                            else if (cont1 == 3)
                                descrizione2 = ScenariPrime.get(out[1]).scenario;

                        }
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_EVEP) {
                            if (EvProgrammazioneArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 18);
                            if (cont1 == 2)
                                descrizione1 = EvProgrammazioneArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = EvProgrammazioneArray.get(out[1]).Descrizione;

                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_PANI) {
                            if (EVPanicoArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 23);
                            if (cont1 == 2)
                                descrizione1 = EVPanicoArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = EVPanicoArray.get(out[1]).Descrizione;

                        }
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_PERT) {
                            if (EvPeriodicTestArray.size()==0)
                                this.LeggiDescrizionePrimeJava( indirizzoip, porta, codice, chiave, iv, 26);
                            if (cont1 == 2)
                                descrizione1 = EvPeriodicTestArray.get(out[1]).Descrizione;
                            else if (cont1 == 3)
                                descrizione2 = EvPeriodicTestArray.get(out[1]).Descrizione;

                        }
                        // The restore flag only affects the text when its field comes before the
                        // LOG_DESCR_TIPO_EVENTO field, since the text is built when that field is
                        // read; a restore appends the Ripristino string.
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_ATT_RIP) {
                            if (out[1] == 1)
                                Ripristino = true;
                        }

                             if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_TIPO_EVENTO) {
                                if (Ripristino)
                                {
                                    if (this.LeggiDescrizioneEventoPrimeJava( indirizzoip, porta, codice, chiave, iv, out[1]) < 0){
                                        del="";
                                    }else
                                        del=DescrizioneEvento+getString(R.string.Ripristino);


                                }
                                else
                                {
                                    if (this.LeggiDescrizioneEventoPrimeJava( indirizzoip, porta, codice, chiave, iv, out[1]) < 0){
                                        del="";
                                    }else
                                        del=DescrizioneEvento;

                                }
                        }

                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_NUMERO)
                            numero = out[1];
                        // The value is a count of seconds, decoded by gettime.
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_DATETIME)
                            timestamp = gettime(out[1]);
                    }
                }

                // Only number, event text, time and the two descriptions are filled; the remaining
                // ItemLogger fields are empty strings.
                Item = new ItemLogger(numero, del, timestamp, descrizione1, descrizione2, "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "");

                ListaLogger.add(cont, Item);
            }
            return ListaLogger;
        }catch (Exception e) {
            e.printStackTrace();
        }
            return ListaLogger;
	}


    // converts seconds elapsed since 01/01/2000 00:00:00 into "dd/mm/yyyy hh:mm:ss"
    String gettime(long valore)
    {
        // The day count is reduced year by year, then in a leap year past day index 58 the leap
        // day is handled apart; hours, minutes and seconds come from the remainder of one day.
        String resulato="";
        int cont1=0;

        // days elapsed before the first day of each month in a non-leap year
        int mesi_1[] = {
                0,
                31,
                31 + 28,
                31 + 28 + 31,
                31 + 28 + 31 + 30,
                31 + 28 + 31 + 30 + 31,
                31 + 28 + 31 + 30 + 31 + 30,
                31 + 28 + 31 + 30 + 31 + 30 + 31,
                31 + 28 + 31 + 30 + 31 + 30 + 31 + 31,
                31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30,
                31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31,
                31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30
        } ;

        long secondiGiorno=valore%86400;
        long secondi=secondiGiorno%60;
        long minutiTotali=secondiGiorno/60;
        long minuti=minutiTotali%60;
        long ore=minutiTotali/60;
        long giorni=valore/86400;
        long giornoSettimana=(6+giorni)%7;
        long anno=2000;

        while (true)
        {
            long giorniAnno;
            if (isleap(anno))
                giorniAnno=366;
            else
                giorniAnno=365;
            if (giorni<giorniAnno)
                break;
            giorni-=giorniAnno;
            anno++;
        }

        long giorno;
        // in a leap year the 29th of February is handled apart and later days shift back by one
        if (isleap(anno) && giorni>58)
        {
            // Day index 59 sets giorno 2 and leaves 58, which the month search places in month 2
            // (start 31), giving 2 + 27 = 29; index 60 sets giorno 1 and leaves 59, which lands on
            // month 3 day 1.
            giorno=giorni==59 ? 2 : 1;
            giorni-=1;
        }
        else
            giorno=1;

        // Searches down from month 12 for the first month whose start is not after giorni,
        // stopping at 0 for the first month; with giorni 31 it stops at 1, since mesi_1[1] is 31,
        // giving month 2 day 1.
        for (cont1=11;cont1!=0 && mesi_1[cont1]>giorni;cont1--)
        {
        }
        long mesi=cont1+1;
        giorno=giorno+(giorni-mesi_1[cont1]);

        // Each part except the year is zero-padded to two digits.
        resulato=(giorno>9 ? ""+giorno : "0"+giorno)+"/"
                +(mesi>9 ? ""+mesi : "0"+mesi)+"/"+anno
                +" "+(ore>9 ? ""+ore : "0"+ore)+":"
                +(minuti>9 ? ""+minuti : "0"+minuti)+":"
                +(secondi>9 ? ""+secondi : "0"+secondi);
        return resulato;
    }


	public int[] GetGsmJava(String indirizzoip,int porta,int codice,String chiave,String iv)
	{

		// Runs the native GSM read and returns the array ReturnTempo gives afterwards; null when
		// the read fails or throws.
		try {

            if (GetGsm( indirizzoip, codice,porta,iv,chiave) < 0) {
                return null;
            }
            return ReturnTempo();
        }catch (Exception e)
        {
            e.printStackTrace();
            return  null;
        }
	}

    public int GetTensioneJava(String indirizzoip,int porta,int codice,String chiave,String iv)
    {

        // GetGuasti runs first and GetTensione, which takes no connection arguments, is called
        // after it; -1 on failure.
        try {

            if (GetGuasti( indirizzoip, codice,porta,iv,chiave) < 0) {
                return -1;
            }
            return GetTensione();

        }catch (Exception e)
        {
            e.printStackTrace();
            return  -1;
        }
    }

    public int[] GetGuastiJava(String indirizzoip,int porta,int codice,String chiave,String iv) {

        // Same GetGuasti read, followed by GetElencoGuasti; null on failure.
        try {

            if (GetGuasti( indirizzoip, codice,porta,iv,chiave) < 0) {
                return null;
            }
            return GetElencoGuasti();
        }catch (Exception e)
        {
            e.printStackTrace();
            return  null;
        }
    }


    // Identificatore del segmento
    private enum SEGMENTI_PROT
    {
        /**
         * segmento selects a constant by ordinal, 0 zones and 1 outputs; any other value throws
         * ArrayIndexOutOfBoundsException when looked up, which GetTerminaliPrimeJava turns into a
         * false result.
         */
        MODE_GET_ZONE,
        MODE_GET_OUT,
    }

    // Definizioni dei terminali
    private enum E_TERMINALS_T
    {
        /**
         * Looked up by ordinal from GetTerminaleTipo, so the order of these constants has to match
         * the native type codes.
         */
        INPUT_T,		// Input digitale
        OUTPUT_T,		// Output digitale
        IN_OUT,		 	// Input/Output digitale
        TERM_DOUBLE,	// Doppio terminale (vuoto)
        TERM_NULLO,	 	// Posizione vuota
        OUT_DIMMING,	// Output dimming
        OUT_DAC,		// Output Dac
        OUT_ANALOG,		// Output analogico
        OUT_NOT_ENABLED,// Output non abilitato
    }

    /**
     * Rebuilds Zone (segmento 0) or Comandi (segmento 1) from the unit's terminals, then rereads
     * the scenarios; only TipoConn 0 reads anything. Returns false only when an exception escapes:
     * a failed code read or any later failure still returns true, so true does not mean the lists
     * were filled.
     */
    public boolean GetTerminaliPrimeJava (String indirizzo, int porta, int indirizzoBus, String username, String password, int TipoConn, int segmento, boolean SO)
    {
        int 	IndexTermCom=0;
        int 	TermMaxByte,TermStart,iRet,iIndici=0;
        int[] ZoneDmg;
        int[] StatoUscita;

        try {
            if(TipoCodice == -1)
                iRet = GetCodeTypeJava(indirizzo,porta,indirizzoBus,username,password);
            else
                iRet = 0;

            if(iRet==-1)
                return true;
            else if(TipoConn == 0)
            {
                if(IndirizzoLettura==255)
                {
                    iRet = GetLoggerRulesJava(indirizzo,porta,indirizzoBus,username,password);
                    if(iRet!=-1)
                        iRet = GetVersioneJava(indirizzo,porta,indirizzoBus,username,password,SO);

                }

                if(iRet!=-1)
                {
                    /*	********************************************************/
                    /* 					Inizio lettura ZONE		  			*/
                    /*  ********************************************************/
                    ZoneStruttura.clear();		//reset ArrayList delle zone

                    // Zone descriptions are loaded first and fixed-output descriptions appended
                    // after them, so ZoneStruttura holds ZoneTot() zones followed by the fixed
                    // outputs; the description indices computed below rely on that layout.
                    iRet = LeggiDescrizioneZonePrimeJava(indirizzo,indirizzoBus,porta,password,username);
                    if(iRet!=-1)        //Leggo descrizioni delle uscite prima di iniziare
                        iRet = LeggiDescrizioneUsciteFisseJava(indirizzo,indirizzoBus,porta,password,username);


                    /*  ********************************************************/
                    /* 					Termine	lettura ZONE		  			*/
                    /*  ********************************************************/

                    /*  ********************************************************/
                    /* 					Inizio lettura UCS				 	  	*/
                    /*  ********************************************************/
                    Zone.clear();
                    Comandi.clear();

                    if(iRet!=-1)
                    {
                        if (TipoConn == 0)
                        {

                            // I terminali vengono letti a blocchi di GetTermLeg() elementi
                            TermMaxByte = GetTermLeg();
                            TermStart = 0;

                            while (TermMaxByte <= (GetFisicalTerm() + GetOutFixed()) && TermStart < TermMaxByte) {

                                iRet = GetTerminali(indirizzo, indirizzoBus, porta, password, username, TermStart, TermMaxByte);

                                if (iRet < 0)
                                    break;

                                TermMaxByte += GetTermLeg();

                                if (TermMaxByte > (GetFisicalTerm() + GetOutFixed()))
                                    TermMaxByte = (GetFisicalTerm() + GetOutFixed());

                                for (int IndexTerm = 0; IndexTerm < GetTermLeg(); IndexTerm++) {
                                    // IndexTermCom counts every terminal position across blocks,
                                    // including empty and skipped ones, so it stays the unit-wide
                                    // terminal number used for descriptions.
                                    if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.TERM_NULLO) {

                                        IndexTermCom++;

                                    } else {

                                        if ((E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUTPUT_T || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_DIMMING || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_DAC || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_ANALOG) && SEGMENTI_PROT.values()[segmento] == SEGMENTI_PROT.MODE_GET_ZONE) {
                                            IndexTermCom++;
                                            continue;
                                        }
                                        if ((E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.INPUT_T || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.TERM_DOUBLE) && SEGMENTI_PROT.values()[segmento] == SEGMENTI_PROT.MODE_GET_OUT) {
                                            IndexTermCom++;
                                            continue;
                                        }

                                        if (SEGMENTI_PROT.values()[segmento] == SEGMENTI_PROT.MODE_GET_ZONE) {


                                            // Each terminal can carry GetZoneTerminal() zones;
                                            // zone IndexConv of terminal t is described at
                                            // GetTerminalMax() * IndexConv + t, so with a maximum
                                            // of 120 the second zone of terminal 5 is entry 125.
                                            // From position 240 on, the zone is stored with
                                            // terminal number t + 1 and flag 1.
                                            for (int IndexConv = 0; IndexConv < GetZoneTerminal(); IndexConv++) {

                                                ZoneDmg = GetTerminaleZona(IndexTerm, IndexConv);

                                                if(ZoneDmg[0] != 0)
                                                {
                                                    ItemZone item=null;

                                                    if(GetTerminalMax() * IndexConv + IndexTermCom < 240)
                                                    {
                                                        item = new ItemZone(iIndici, ZoneStruttura.get(GetTerminalMax() * IndexConv + IndexTermCom).Descrizionezone, R.drawable.puntointrusioneins, ((byte) IndexTermCom), (byte) ZoneDmg[3], (byte) ZoneDmg[1], (byte) ZoneDmg[2], (byte) 0, IndexTermCom);
                                                    }
                                                    else
                                                    {
                                                        int IndexTermEsp = IndexTermCom + 1;
                                                        item = new ItemZone(iIndici, ZoneStruttura.get(GetTerminalMax() * IndexConv + IndexTermCom).Descrizionezone, R.drawable.puntointrusioneins, ((byte) IndexTermEsp), (byte) ZoneDmg[3], (byte) ZoneDmg[1], (byte) ZoneDmg[2], (byte) 1, IndexTermEsp);
                                                    }

                                                    // iIndici numbers zones and commands consecutively
                                                    // in the order they are added.
                                                    iIndici++;
                                                    Zone.add(item);
                                                }



                                            }
                                        } else {        //	Lettura del comandi


                                            StatoUscita = GetTerminaliUscite(IndexTerm, 0);

                                            String descrizioneUscita;

                                            // Outputs from GetTerminalMax() on are described at
                                            // GetTerminalMax() + IndexTermCom, past the zone
                                            // entries; lower ones use the entry at their own
                                            // position.
                                            if(IndexTermCom >= GetTerminalMax())
                                                descrizioneUscita = ZoneStruttura.get(GetTerminalMax()+IndexTermCom).Descrizionezone;
                                            else
                                                descrizioneUscita = ZoneStruttura.get(IndexTermCom).Descrizionezone;

                                            // Digital outputs keep bit 0 of StatoUscita[1] as
                                            // their state; dimming and DAC outputs take levels
                                            // from StatoUscita[2], StatoUscita[3] and
                                            // StatoUscita[4] / 100 and, like analog outputs, the
                                            // low 7 bits of StatoUscita[1].
                                            if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUTPUT_T || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.IN_OUT) {

                                                ItemComandi item = new  ItemComandi(iIndici, descrizioneUscita, R.drawable.lampadinaoff, IndexTermCom, (byte)(StatoUscita[1] & 0x01), (byte) 0,(byte) 0,(byte) 0,(byte) 0, (byte) GetTerminaleTipo(IndexTerm),IndexTermCom);
                                                iIndici++;
                                                Comandi.add(item);

                                            } else if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_DIMMING) {

                                                int dim1 =  StatoUscita[2];
                                                int dim2 =  StatoUscita[3];
                                                int dim3 = (int) (StatoUscita[4]/100);

                                                ItemComandi item = new  ItemComandi(iIndici, descrizioneUscita, R.drawable.lampadinaoff, IndexTermCom, (byte)0, (byte)dim1,(byte)dim2,(byte)dim3, (byte)(StatoUscita[1] & 0x7F), (byte) GetTerminaleTipo(IndexTerm),IndexTermCom);
                                                iIndici++;
                                                Comandi.add(item);

                                            } else if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_DAC) {


                                                int dim1 =  StatoUscita[2];
                                                int dim2 =  StatoUscita[3];
                                                int dim3 = (int) (StatoUscita[4]/100);

                                                ItemComandi item = new  ItemComandi(iIndici, descrizioneUscita, R.drawable.lampadinaoff, IndexTermCom, (byte)0, (byte)dim1,(byte)dim2,(byte)dim3, (byte)(StatoUscita[1] & 0x7F), (byte) GetTerminaleTipo(IndexTerm),IndexTermCom);
                                                iIndici++;
                                                Comandi.add(item);

                                            } else if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_ANALOG) {

                                                ItemComandi item = new  ItemComandi(iIndici, descrizioneUscita, R.drawable.lampadinaoff, IndexTermCom, (byte)0,(byte)0,(byte)0,(byte)0, (byte)(StatoUscita[1] & 0x7F), (byte) GetTerminaleTipo(IndexTerm),IndexTermCom);
                                                iIndici++;
                                                Comandi.add(item);

                                            }
                                        }
                                        IndexTermCom++;

                                    }
                                }

                                TermStart += GetTermLeg();
                            }


                        }

                    }

                    // Scenarios are reread with segmento 1 whenever the logger and version checks
                    // passed, whatever happened in the terminal reads.
                    GetScenariPrimeJava(indirizzo,porta,indirizzoBus,username,password,0,1);

                }
            }

        }

        catch (Exception Ex)
        {
            Ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Fetches scenarios natively and stores the active index from GetScenarioMain. When
     * ScenariPrime is empty, descriptions are loaded first; when segmento is not 0 the
     * per-scenario states are left as they are; otherwise Stato becomes 1 for each nonzero
     * GetScenariMap entry. Unless the description load fails, the active scenario's name, or
     * "---", becomes the slot's scenario text. Returns the native result or -1.
     */
    public int GetScenariPrimeJava(String indirizzo, int porta, int indirizzoBus, String username, String password, int iTipoConn, int segmento)
    {
        int 	IndexScenari;
        int[]	StatoScenariPrime;
        int		iRet;

        try
        {
            iRet = GetScenari(indirizzo,indirizzoBus,porta,password,username, iTipoConn, segmento);

            if (iRet < 0)
                return -1;

            setQualeScenarioAttivo(GetScenarioMain());


            if (ScenariPrime.size() == 0 || ScenariPrime == null || segmento != 0)
            {
                if (ScenariPrime.size() == 0 || ScenariPrime == null)
                    iRet = LeggiDescrizioneScenariPrimeJava(indirizzo, indirizzoBus, porta, password, username);


                if((iRet!=-1))
                {
                    if(getScenarioAttivo() != -1)
                        setDescrizioneScenario(ScenariPrime.get(getScenarioAttivo()).scenario);
                    else
                        setDescrizioneScenario("---");					//Nessuno scenario attivo
                }

            } else {

                StatoScenariPrime = GetScenariMap();

                for (IndexScenari = 0; IndexScenari < GetScenariNum(); IndexScenari++)
                {
                    if (StatoScenariPrime[IndexScenari] == 0)
                        ScenariPrime.get(IndexScenari).Stato = 0;
                    else
                        ScenariPrime.get(IndexScenari).Stato = 1;
                }

                if(getScenarioAttivo() != -1)
                    setDescrizioneScenario(ScenariPrime.get(getScenarioAttivo()).scenario);
                else
                    setDescrizioneScenario("---");					//Nessuno scenario attivo

            }

        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();

            return -1;
        }

        return iRet;
    }

    /**
     * Clears ListaScenari and ScenariPrime and, for segmento 0, rebuilds them from descriptions
     * and native states, adding one ListaScenari item per scenario whose map entry is nonzero, in
     * scenario order. Any other segmento returns the empty list; failures return whatever was
     * collected.
     */
    public ArrayList<ItemScenari> GetListaScenariPrime(String indirizzo, int porta, int indirizzoBus, String username, String password, int TipoConn, int segmento, boolean SO)
    {
        int 	ScenAttivi,ScenCnt=0;
        int[]	 iListaScenariPrime;
        int iRet;

        try {

            ListaScenari.clear();       //reset lista scenari
            ScenariPrime.clear();

            if (TipoCodice == -1)
                iRet = GetCodeTypeJava(indirizzo, porta, indirizzoBus, username, password);
            else
                iRet = 0;

            if (iRet == -1)
                return ListaScenari;
            else if (segmento == 0)
            {
                if (IndirizzoLettura == 255)
                {
                    iRet = GetLoggerRulesJava(indirizzo, porta, indirizzoBus, username, password);
                    if (iRet != -1)
                        iRet = GetVersioneJava(indirizzo, porta, indirizzoBus, username, password, SO);
                }

                if (iRet != -1) {
                    iRet = LeggiDescrizioneScenariPrimeJava(indirizzo, indirizzoBus, porta, password, username);

                    if (iRet != -1)
                        iRet = GetScenari(indirizzo, indirizzoBus, porta, password, username, TipoConn, segmento);          //update lista numerica scenari

                    if (iRet != -1) {
                        iListaScenariPrime = GetScenariMap();

                        iRet = GetScenariPrimeJava(indirizzo, porta, indirizzoBus, username, password, 0, segmento);

                        ScenCnt = 0;

                        for (ScenAttivi = 0; ScenAttivi < GetScenariNum(); ScenAttivi++) {

                            if (iListaScenariPrime[ScenAttivi] != 0) {     //Verifichiamo se lo scenario è abilitato
                                ItemScenari item = new ItemScenari(ScenariPrime.get(ScenAttivi).numeroScenario, ScenariPrime.get(ScenAttivi).scenario, ScenariPrime.get(ScenAttivi).Stato);
                                ListaScenari.add(ScenCnt, item);
                                ScenCnt++;
                            }
                        }
                    }
                }

            }


        } catch (Exception Ex) {

            Ex.printStackTrace();
        }


        return ListaScenari;
    }





    /**
     * Rebuilds Aree when TipoConn is 0: area descriptions go into AreeStruttura, then GetAreePrime
     * returns the area count and each valid area is updated from its state array and added to
     * Aree. Exceptions are printed and the list built so far is returned.
     */
    public ArrayList<ItemAree> GetAreePrimeJava(String indirizzo, int porta, int indirizzoBus, String username, String password, int TipoConn, boolean SO)
    {
        int iRet,indexAree;
        int iValAree;
        int[] intStatoAree;


        try {

            Aree.clear();//reset ArrayList delle aree


            if (TipoCodice == -1)
                iRet = GetCodeTypeJava(indirizzo, porta, indirizzoBus, username, password);
            else
                iRet = 0;


            if(iRet == -1)
                return Aree;
            else if(TipoConn == 0)
            {
                if(IndirizzoLettura==255)
                {
                    iRet = GetLoggerRulesJava(indirizzo,porta,indirizzoBus,username,password);
                    if(iRet!=-1)
                        iRet = GetVersioneJava(indirizzo,porta,indirizzoBus,username,password,SO);
                }

                if(iRet!=-1)
                {
                    AreeStruttura.clear();		//reset ArrayList delle aree
                    iRet = LeggiDescrizioneAreePrimeJava(indirizzo,indirizzoBus,porta,password,username);

                    if(iRet!=-1)
                    {

                        iRet = GetAreePrime(indirizzo,indirizzoBus,porta,password,username,getIndiceCodice(),TipoConn);//lettura aree prime e relativi stati

                        if (iRet != -1)
                        {
                            // iRet here is the count from GetAreePrime, so AreeStruttura must hold
                            // at least that many entries.
                            for (indexAree = 0; indexAree < iRet; indexAree++) {
                                int state_mem=1;

                                iValAree = GetAreePrimeValida(indexAree);

                                if(iValAree == 1)        //controllo se sono valide
                                {
                                    // State array: [0] numero, [1] inserimentoaree, [2] 0 clears
                                    // Allarme and Sabotaggio, 1 sets Allarme, 2 sets Sabotaggio
                                    // (other values keep the -1 placeholders), [3] MemAllarme, [4]
                                    // to [6] folded into MemSabotaggio. state_mem is 1 when either
                                    // memory is 1: {3, 1, 2, 0, 0, 1, 0} gives Sabotaggio 1,
                                    // MemSabotaggio 1 and state_mem 1.
                                    intStatoAree = GetAreePrimeStato(indexAree);

                                    AreeStruttura.get(indexAree).numero = (byte) intStatoAree[0];
                                    AreeStruttura.get(indexAree).inserimentoaree = (byte) intStatoAree[1];

                                    switch (intStatoAree[2])
                                    {
                                        case 0:
                                            AreeStruttura.get(indexAree).Allarme=0;
                                            AreeStruttura.get(indexAree).Sabotaggio=0;
                                            break;
                                        case 1:
                                            AreeStruttura.get(indexAree).Allarme=1;
                                            AreeStruttura.get(indexAree).Sabotaggio=0;
                                            break;
                                        case 2:
                                            AreeStruttura.get(indexAree).Allarme=0;
                                            AreeStruttura.get(indexAree).Sabotaggio=1;
                                            break;
                                    }
                                    AreeStruttura.get(indexAree).MemAllarme = (byte) intStatoAree[3];
                                    AreeStruttura.get(indexAree).MemSabotaggio = (byte) ((((intStatoAree[4]==1)||(intStatoAree[5]==1)||(intStatoAree[6]==1)) ? 1 : 0));

                                    ItemAree item;

                                    if((AreeStruttura.get(indexAree).MemAllarme !=1) && (AreeStruttura.get(indexAree).MemSabotaggio !=1))
                                        state_mem = 0;

                                    item = new ItemAree(indexAree,AreeStruttura.get(indexAree).Descrizionearee,AreeStruttura.get(indexAree).inserimentoaree, (byte) state_mem, AreeStruttura.get(indexAree).Allarme, AreeStruttura.get(indexAree).Sabotaggio);
                                    Aree.add(item);
                                }

                            }
                        }
                    }
                }




            }

        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();
        }
        return Aree;

    }


    /**
     * Native methods from the library loaded in the static block; the connection ones take
     * (indirizzo, indirizzoBus, porta, password, username), and the wrappers treat a negative
     * result as failure.
     */
    public native int GetZoneNonPronte(String indirizzo, int indirizzoBus, int porta, String password, String username, int Ora, int TipoConn, int RefreshStato);
    public native int GetLogger(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native long GetAbsoluteInd(long adr);
    public native int GetGuasti(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native int GetGsm(String indirizzo, int indirizzoBus, int porta, String password, String username);
    /**
     * Takes no connection arguments; GetTensioneJava calls it right after GetGuasti.
     */
    public native int GetTensione();
    public native int GetTermostatiPrime(String indirizzo, int indirizzoBus, int porta, String password, String username);
    /**
     * Both return character buffers; GetSmsPrimeJava treats (char) -1 in the first position as
     * failure.
     */
    public native char[] GetSmsPrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int Language );
    public native char[]  GetPrgTermostatoPrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int Language );


    /**
     * GetScenari is the fetch; this class calls GetScenariNum, GetScenariMap and GetScenarioMain
     * after it.
     */
    public native int GetScenari(String indirizzo, int indirizzoBus, int porta, String password, String username, int TipoConn, int segmento);
    public native int GetScenariNum();
    public native int[] GetScenariMap();
    public native int GetScenarioMain();


    public native int SetZonePrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int IndexByte, int TypeOfCmd);
    public native int SetAreePrime(String indirizzo, int indirizzoBus, int porta, String password, String username,  int iIndexSelect, int TipoTask);
    public native int SetScenarioPrime(String indirizzo, int indirizzoBus, int porta, String password, String username,  int iIndexSelect, int TipoTask);
    public native int  SetComandiPrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int iIndexUcs,  int StatoUcs);
    public native int  ResetArea(String indirizzo, int indirizzoBus, int porta, String password, String username, int iIndexSelect);


    public native int[] ZoneNonPronte();
    public native int[] ReturnTempo();
    public native int[] ZoneNonPronteScenario();


    /**
     * Terminal layout values for the block loop in GetTerminaliPrimeJava; GetTerminaleZona,
     * GetTerminaleTipo and GetTerminaliUscite are called with positions within the last fetched
     * block.
     */
    public native int GetOutFixed();
    public native int GetFisicalTerm();
    public native int GetZoneTerminal();
    public native int GetTerminalMax();
    public native int GetTermLeg();
    public native int[] GetTerminaliUscite (int stato, int dac);

    public native int GetElementLogger(String indirizzo, int indirizzoBus, int porta, String password, String username, int maxelementi, int Language);


    public native char[] LeggiVersione(String indirizzo, int indirizzoBus, int porta, String password, String username);
    /**
     * These buffers hold 16 characters per entry, which the Java readers split.
     */
    public native char[] LeggiDescrizioniPrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int indice, int tipo);
    public native char[] LeggiDescrizioneEventoPrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int indice, int tipo);
    public native char[] LeggiUsciteFissePrime (String indirizzo, int indirizzoBus, int porta, String password, String username);

    /**
     * Entry counts the description readers use to split their buffers.
     */
    public native int  UsciteFisseTot();

    public native int  ZoneTot();
    public native char[] LeggiDescrizioniZonePrime (String indirizzo, int indirizzoBus, int porta, String password, String username);


    public native int  AreeTot();

    public native int  GetAreePrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int ListIndex, int tipo);
    public native char[] LeggiDescrizioniAreePrime (String indirizzo, int indirizzoBus, int porta, String password, String username);

    /**
     * Called per area index after GetAreePrime.
     */
    public native int GetAreePrimeValida( int index);
    public native int[] GetAreePrimeStato( int index);
    public native char[] LeggiDescrizioniScenariPrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int indice);
    public native long[] TermostatiPrime();

    public native int  GetTerminali (String indirizzo, int indirizzoBus, int porta, String password, String username,int prg_term_start, int prg_term_end);
    public native int[] GetTerminaleZona (int index_term, int index_viz);
    public native int  GetTerminaleTipo (int index_term);
    /**
     * A first element of -1 from GetCode, or of 255 from GetLoggerRules, signals failure to their
     * wrappers.
     */
    public native long[] GetCode(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native long[] GetLoggerRules( String indirizzo, int indirizzoBus, int porta, String password, String username, int indice);

    public native int WritePrgTermostatoPrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int IndiceTerm, int IndiceUscita, int StatoUscita );

    /**
     * Supplies the two command values used by CommandApiGetLoggerRules; GetGuastiCloud does the
     * same for CommandApiGetStatus.
     */
    public native int[] GetLoggerRulesApiCloud();


    public native int[] GetElencoGuasti();
    public native int[] GetGuastiCloud();



    /**
     * Splits the native buffer into GetScenariNum() names of 16 characters and inserts each at its
     * index with Stato 0, so GetScenari must have run before for the count to be current. A buffer
     * that is too short throws inside and returns -1.
     */
    public int LeggiDescrizioneScenariPrimeJava(String indirizzo, int indirizzoBus, int porta, String password, String username)
    {
        byte i,iCont;
        char[] Buffer,StringaScenario;

        try
        {
            StringaScenario = LeggiDescrizioniScenariPrime(indirizzo,indirizzoBus,porta,password,username, indiceCodice);

            Buffer = new char[16];

            for(iCont=0;iCont<GetScenariNum();iCont++)
            {

                for(i=0;i<16;i++)
                {
                    Buffer[i] = StringaScenario[(iCont*16)+i];
                }

                ItemScenari item = new  ItemScenari(iCont, String.valueOf(Buffer),0);    //stato di base 0
                ScenariPrime.add(iCont, item);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }


    /**
     * Appends UsciteFisseTot() fixed-output names at the end of ZoneStruttura, numbering each with
     * its list position, so it has to follow LeggiDescrizioneZonePrimeJava for the entries to
     * start at ZoneTot().
     */
    public int LeggiDescrizioneUsciteFisseJava(String indirizzo, int indirizzoBus, int porta, String password, String username)
    {
        int i,iCont;
        char[] Buffer,StringaUsciteFisse;

        try
        {
            StringaUsciteFisse = LeggiUsciteFissePrime(indirizzo,indirizzoBus,porta,password,username);

            Buffer = new char[16];

            for(iCont=0;iCont<UsciteFisseTot();iCont++)
            {

                for(i=0;i<16;i++)
                {
                    Buffer[i] = StringaUsciteFisse[(iCont*16)+i];
                }

                // (ZoneStruttura.size()-1)+1 is the current size, so each entry goes at the end;
                // the number is cast to byte, so positions past 127 become negative.
                ZoneStruttura.add((ZoneStruttura.size()-1)+1,new Comm.st_Zone((byte) ((ZoneStruttura.size()-1)+1),String.valueOf(Buffer)));           //mi porto la descrizione
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }



    /**
     * Inserts ZoneTot() names of 16 characters at their index; the number is cast to byte, so zone
     * 200 is stored as -56. It does not clear ZoneStruttura; GetTerminaliPrimeJava clears it
     * before calling.
     */
    public int LeggiDescrizioneZonePrimeJava(String indirizzo, int indirizzoBus, int porta, String password, String username)
    {
        int i,iCont;
        char[] Buffer,StringaZone;

        try
        {
            StringaZone = LeggiDescrizioniZonePrime(indirizzo,indirizzoBus,porta,password,username);

            Buffer = new char[16];

            for(iCont=0;iCont<ZoneTot();iCont++)
            {

                for(i=0;i<16;i++)
                {
                    Buffer[i] = StringaZone[(iCont*16)+i];
                }

                ZoneStruttura.add(iCont,new Comm.st_Zone((byte) iCont,String.valueOf(Buffer)));           //mi porto la descrizione

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }


    /**
     * Area names go into AreeStruttura at their index with -1 in the state fields until
     * GetAreePrimeJava fills them.
     */
    public int LeggiDescrizioneAreePrimeJava(String indirizzo, int indirizzoBus, int porta, String password, String username)
    {

        int i,iCont;
        char[] Buffer,StringaArea;

        try
        {

            StringaArea = LeggiDescrizioniAreePrime(indirizzo,indirizzoBus,porta,password,username);

            Buffer = new char[16];

            for(iCont=0;iCont<AreeTot();iCont++)
            {

                for(i=0;i<16;i++)
                {
                    Buffer[i] = StringaArea[(iCont*16)+i];
                }

                AreeStruttura.add(iCont,new Comm.st_Aree((byte) iCont,(byte) iCont,String.valueOf(Buffer),(byte) -1, (byte)-1,(byte)-1,(byte)-1,(byte)-1));           //mi porto la descrizione

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }


    public int GetCodeTypeJava (String indirizzo, int porta, int indirizzoBus, String username, String password)
    {
        // Stores code type, index and mask from GetCode, the mask through setMaskCodice, which
        // also sets let. Returns 0 on success and -1 on failure or exception, leaving TipoCodice
        // at -1 so the next entry point tries again.
        try
        {
            // CodeVal[0] indice codice, CodeVal[1] tipo codice, CodeVal[2] maschera codice
            long CodeVal[] =  GetCode(indirizzo,indirizzoBus,porta,password,username);
            if(CodeVal[0] == -1)
                return -1;

            TipoCodice = (int) CodeVal[1];

            setindiceCodice((int)CodeVal[0]);
            setMaskCodice((int) CodeVal[2]);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public int GetLoggerRulesJava(String indirizzo, int porta, int indirizzoBus, String username, String password)
    {

        int iRet;
        long[] iRules;

        // Needs indiceCodice from GetCodeTypeJava. A first element of 255 fails without touching
        // IndirizzoLettura; otherwise that element becomes IndirizzoLettura, which stops the entry
        // points from calling this again. Returns 1 or -1.
        try
        {

            iRules = GetLoggerRules(indirizzo,indirizzoBus,porta,password,username, getIndiceCodice());

            if(iRules[0] == 255)
                return -1;

            iRet =(int)iRules[0];

            IndirizzoLettura = iRet;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return 1;

    }


    /**
     * Accepts the version text only when characters 5 to 9 name an allowed model, SO030 or SO060
     * when SO is true and PR060, PR120 or PR240 otherwise; a shorter text or any other model
     * resets IndirizzoLettura to 255 and returns -1. On success the full text is stored uppercased
     * as the slot description and the scenarios are reread with segmento 1, whose result is
     * returned.
     */
    public int GetVersioneJava(String indirizzo, int porta, int indirizzoBus, String username, String password, boolean SO)
    {
        int iRet;
        char[] iVer;
        String sMod=null;

        try
        {

            iVer = LeggiVersione( indirizzo, indirizzoBus, porta, password, username);

            String Vers=String.valueOf(iVer);

            if(Vers.length() < 10)
            {
                IndirizzoLettura = 255;
                return -1;
            }

            sMod = Vers.substring(5, 10);		//Lettura del modello centrale

            if(SO == true) {
                if (!sMod.equals("SO030") && !sMod.equals("SO060")) {
                    IndirizzoLettura = 255;
                    return -1;
                }
            }
            else
            {
                if(!sMod.equals("PR060") && !sMod.equals("PR120") && !sMod.equals("PR240")) {
                    IndirizzoLettura = 255;
                    return -1;
                }
            }


            setDescrizione(Vers);

            iRet = GetScenariPrimeJava(indirizzo,porta,indirizzoBus,username,password, 0, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }



    public static byte SetBit(byte Valore, byte bit, boolean truefalse)
    {
        // SetBit(0, 3, true) is 8 and SetBit(0x0F, 0, false) is 0x0E; for bit 8 or more the byte
        // cast of 1 << bit is 0, so the value comes back unchanged.
        byte adrBit   = (byte) (1<<bit);

        if(truefalse)
            Valore|=adrBit;
        else
            Valore&=~adrBit;

        return Valore;

    }


    int get_bit(int adr, int bitpos)
    {
        // Returns 0 or 1 for positions 0 to 30, e.g. get_bit(6, 1) is 1; at 31 the arithmetic
        // shift gives -1 when the bit is set.
        return (adr & (1<< bitpos))>>bitpos;
    }

    boolean isleap(double y)
    {
        // Gregorian rule: divisible by 4, and either not by 100 or by 400.
        return ((y % 4) == 0) && (!((y % 100) == 0) || ((y % 400) == 0));
    }

    /**
     * Returns [type, value] for field i of the element last fetched by GetElementLogger; a type of
     * 65535 marks an empty field.
     */
    public native int [] leggielementologger (int i);

    /**
     * GetLoggerJava maps a native type code to a constant by ordinal, so inserting or moving a
     * constant changes the mapping of every one after it.
     */
    enum OUT_LOGGER_TIPI_T
    {
        LOG_DESCR_ZONA, 			//0
        LOG_DESCR_AREA,				//1
        LOG_DESCR_CODE, 			//2
        LOG_DESCR_KEY, 				//3
        LOG_DESCR_TEL,			    //4
        LOG_DESCR_TIME_T,           //5
        LOG_DESCR_SUPT,             //6
        LOG_DESCR_EXP,              //7
        LOG_DESCR_TAST,             //8
        LOG_DESCR_PROX,             //9
        LOG_DESCR_SIRE,             //10
        LOG_DESCR_TERM,             //11
        LOG_DESCR_SCEN,             //12
        LOG_DESCR_EVEP,             //13
        LOG_DESCR_PANI,             //14
        LOG_DESCR_PERT,             //15
        LOG_DESCR_DISPONIBILE_1,    //16
        LOG_DESCR_DISPONIBILE_2,    //17
        LOG_DESCR_DISPONIBILE_3,    //18
        LOG_DESCR_DISPONIBILE_4,    //19
        LOG_DESCR_ATT_RIP,          //20
        LOG_DESCR_TIPO_EVENTO,      //21
        LOG_DESCR_NUMERO,           //22
        LOG_DESCR_DATETIME,         //23
        LOG_DESCR_NUM_EVENTO,       //24
        LOG_DESCR_NULL,             //25
    }

}
