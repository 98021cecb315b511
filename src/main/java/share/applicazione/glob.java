package share.applicazione;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.sicurit.sicu.R;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Application class holding the shared state for the central unit, scenario,
 * zone and notification data.
 */
public class glob extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must come after super.attachBaseContext so the base context exists, and before any class
        // that lives in a secondary dex file is touched.
        MultiDex.install(this);

    }
    /**
     * One socket shared by every caller of getState and setState. Replacing it does not close the
     * previous one.
     */
    public Socket NexusSock = null;

    private boolean letfirm = false;
    public int indiceCodice;
    public int maskcodice;
    public byte[] maskzone_np;
    public byte[] maskuscite;
    public byte[] masckuscitecomandi;

    public String[] profili;
    public String[] token;
    public String[] position;
    public int doppio_codice;
    public int QualeScenarioAttivo;
    public int RevisioneFirmaware;

    public String pas;

    ArrayList<ItemAree> use;
    ArrayList terminali;
    ArrayList<Comm.stTFisici> fisici;
    ArrayList<Comm.st_uscitefisse> uscitefisse;
    ArrayList zonastruttura;
    ArrayList<Comm.st_Aree> areest;
    ArrayList<Comm.stZonemask> tempo1;

    int num_terminali[];

    Map mappa;

    /*****************  DATI AGGIUNTI X TASTIERA *********************/

    public int stato;
    public int stagione;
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
    int num_notifiche[] = new int[10000];
    /*******************************************************/

    public byte indiceCentrale;
    /**
     * Starts at 255 and is read by getScenario. getScenarioAttivo returns QualeScenarioAttivo
     * instead, so the two are separate values.
     */
    public int ScenarioAttivo = 255;


    public String descrizioneCentrale = "";
    public String descrizioneScenario = "";
    public String cent = "";
    public boolean let = false;

    int max_nume_terminali_logici = 0;
    int max_nume_terminali_fisici = 0;

    public int num_tastiere;

    boolean fcom = false;

    private String[] lstDescAudio = null;
    /**
     * Parallel to lstResAudio and to GetLstDescAudio: all three have 11 entries, and index 0 is
     * the default sound. Here index 0 holds 0 rather than a raw resource id.
     */
    public int[] lstResAndrodiAudio = new int[]{0, R.raw.notifica1, R.raw.notifica2, R.raw.notifica3, R.raw.notifica4, R.raw.notifica5, R.raw.notifica6, R.raw.notifica7, R.raw.notifica8, R.raw.notifica9, R.raw.notifica10};
    public final String[] lstResAudio = new String[]{"default", "notifica1.caf", "notifica2.caf", "notifica3.caf", "notifica4.caf", "notifica5.caf", "notifica6.caf", "notifica7.caf", "notifica8.caf", "notifica9.caf", "notifica10.caf"};

    public boolean flagletto = false;

    String globcodut = "";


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

    int Reverse_inverso = 1;
    int Reverse_normale = 0;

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

    String[] CodiceUtenteCloud;
    ItemDatiCentraleCloud Scenario;
    int num_Aree[];
    int num_centrali;
    String risultato;

    Api_Cloud api_cloud = new Api_Cloud();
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
    String CodiceUtente = "NULL";
    Boolean ConneccioneGoolgePlay = false;

    // Orders rows by their icon name, ignoring case
    public Comparator<RowItem> comparator_ack = new Comparator<RowItem>() {
        @Override
        public int compare(RowItem item, RowItem other) {
            // A null icon on either row throws NullPointerException during sorting.
            return item.getIcon().compareToIgnoreCase(other.getIcon());
        }
    };

    int TipoCodice = -1;
    int IndirizzoLettura = 255;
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
    String DescrizioneEvento = "";
    int NumSmsSincronizzati = 0;

    static {
        try {
            // Runs once, when the glob class is first loaded, before any instance or
            // attachBaseContext exists. A failure is only printed, so later native calls must not
            // assume the library is present.
            System.loadLibrary("Spring-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int setQualeScenarioAttivo(int Q) {
        QualeScenarioAttivo = Q;
        return QualeScenarioAttivo;
    }

    /**
     * Returns QualeScenarioAttivo, not ScenarioAttivo.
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



    public Socket getState() {
        return NexusSock;
    }

    public void setState(Socket myActivityState) {
        NexusSock = myActivityState;
    }

    public int getScenario() {
        return ScenarioAttivo;
    }

    public void setScenario(int s) {
        ScenarioAttivo = s;
    }

    public String[] GetLstDescAudio() {
        // Built on the first call and cached. The strings are resolved in the locale active at
        // that moment and are not reloaded afterwards.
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











    public String getDescrizione() {
        String descrizione = "";
        SharedPreferences prefs = this.getSharedPreferences("TxtDescrizione", Context.MODE_PRIVATE);
        //Recupero i dati
        descrizione = prefs.getString(indiceCentrale + "", descrizione);
        cent = getString(R.string.centrale);
        // The name file is "Dati" for central 0 and "Dati" plus the index otherwise, e.g. index 2
        // reads "Dati2". The result is the saved description followed by that name, and cent is
        // refreshed as a side effect.
        descrizione = descrizione.concat(this.getSharedPreferences((indiceCentrale == 0) ? "Dati" : "Dati" + indiceCentrale, Context.MODE_PRIVATE).getString("Nome", ""));
        return descrizione;
    }

    public void setindiceCodice(int id) {
        indiceCodice = id;
    }

    public int getIndiceCodice() {
        return indiceCodice;
    }

    public void setDescrizione(String desc) {
        //Salvo la descrizione con Shared Preferences
        SharedPreferences.Editor editor = this.getSharedPreferences("TxtDescrizione", Context.MODE_PRIVATE).edit();
        //Inserisco i valori da salvare
        editor.putString(indiceCentrale + "", desc.toUpperCase());
        //Metodo per salvare i dati
        editor.apply();
    }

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

    public void setMaskCodice(int mask) {
        maskcodice = mask;
        // Setting the mask also marks it as read through let, which is never cleared in this
        // class.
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

    public boolean lettofirmtrue() {
        letfirm = true;
        // Always returns true.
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
        // Stores the caller's list itself. Because the parameter is a raw ArrayList, elements of
        // another type are only detected when read through the typed getter.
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

    public boolean setflagapertura() {
        flagletto = false;
        return flagletto;
    }

    public boolean setflaglettura() {
        // Toggles instead of setting, so two calls restore the previous value. setflagapertura is
        // the only reset to false.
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

        // The result is exactly ur; a null argument leaves uri null, not empty.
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

    public String getToken(int pos) {
        // Throws if token has not been set or pos is outside the array.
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

    public int[] get_sempli_non_letti() {
        return this.num_semplici_non_letti;
    }

    public int[] get_allarmi_non_letti() {
        return this.num_allarmi_non_letti;
    }

    public int[] get_guasti_non_letti() {
        return this.num_guasti_non_letti;
    }


    public int get_network_status(int indice) {
        // An index outside network_status throws here, unlike set_guasti_non_letti, which swallows
        // the error.
        return network_status[indice];
    }

    public void set_sempli_non_letti(int semp, int indice) {
        // The index must lie inside the array, otherwise this throws.
        this.num_semplici_non_letti[indice] = semp;
    }

    public void set_allarmi_non_letti(int all, int indice) {
        this.num_allarmi_non_letti[indice] = all;
    }

    public void set_guasti_non_letti(int guasti, int indice) {
        try {
            // A null array or bad index is only printed, and the value is dropped.
            this.num_guasti_non_letti[indice] = guasti;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void set_network_status(int all, int indice) {
        this.network_status[indice] = all;
    }


    public void set_Notifiche(int all, int indice) {
        try {
            // num_notifiche has 10000 slots, so only indices 0 to 9999 are stored. Anything else
            // is printed and dropped.
            this.num_notifiche[indice] = all;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int get_num_notifiche(int indice) {
        try {
            // An out-of-range index returns 0, the same as a slot that holds zero.
            return num_notifiche[indice];
        } catch (Exception e) {
            return 0;
        }
    }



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

    public void setDeviceID(String device) {
        DeviceID = device;
    }



    public void setAddres() {
        api_cloud.setAddress();
    }

}
