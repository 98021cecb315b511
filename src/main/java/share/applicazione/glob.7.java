package share.applicazione;

import android.support.multidex.MultiDexApplication;

import com.sicurit.sicu.R;
import java.util.ArrayList;

/**
 * Application-wide state. The description caches and the last logger read are held here and shared
 * by every caller of these methods.
 */
public class glob extends MultiDexApplication {

	public int indiceCodice;

	/**
	 * -1 until the code type is known; GetLoggerJava reads the type only while this is -1.
	 */
	int TipoCodice = -1;
	int IndirizzoLettura = 255;

	/**
	 * These lists are filled lazily by GetLoggerJava when empty and then reused on later reads.
	 */
	ArrayList<Comm.st_Aree> AreeStruttura= new ArrayList<Comm.st_Aree>();

	ArrayList<Comm.st_Zone> ZoneStruttura = new ArrayList<Comm.st_Zone>();
    ArrayList<ItemScenari> ScenariPrime = new ArrayList<ItemScenari>();
    ArrayList<ItemLogger> ListaLogger = new ArrayList<ItemLogger>();

    ArrayList<Comm.st_Descrizioni> CodiciArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> ChiaviArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> NumTelArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> ExpanderArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> TastiereArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> ProxiArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> SireneArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> TimerArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> EvProgrammazioneArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> EVPanicoArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> EvPeriodicTestArray= new ArrayList<Comm.st_Descrizioni>();
    ArrayList<Comm.st_Descrizioni> EVSuperKeyArray= new ArrayList<Comm.st_Descrizioni>();

    /**
     * Read by GetLoggerJava right after LeggiDescrizioneEventoPrimeJava returns a non-negative
     * result.
     */
    String DescrizioneEvento="";


/**
 * Returns 1 on success and -1 when anything throws. On failure the list for indice may be left
 * partly filled.
 */
public int LeggiDescrizionePrimeJava(String indirizzoip,int porta,int codice,String chiave,String iv,int indice)
    {
        int ris=1;
        try {
            switch (indice)
            {
                // Clearing first keeps a reload from appending to the old entries. An indice with
                // no case clears nothing, stores nothing and still returns 1.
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

        // The argument order here differs from this method's own: codice comes before porta and iv
        // before chiave. indiceCodice comes from the field, not from a parameter.
        char [] descrizioni=LeggiDescrizioniPrime( indirizzoip, codice, porta, iv, chiave,indiceCodice ,indice);
            char[] parz = null;
        // each description is a fixed block of 16 characters
        for (byte k=0;k<descrizioni.length/16; k++) {
            // Trailing characters that do not fill a whole 16-character block are dropped, and
            // each block is stored untrimmed.
            parz=new char[16];
            for (byte l=0;l<16; l++) {
                parz[l]=descrizioni[k * 16 + l];
            }
            switch (indice)
            {
                case 3:
                    // Adding at k appends, since the list was cleared above.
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
            // The list is rebuilt on every call. Each early return hands back what has been
            // collected so far, which may be empty.
            ListaLogger.clear();
            // ret stays 0 when the code type is already known, so the checks below only fail on a
            // -1 returned by an actual read.
            if (TipoCodice==-1)
                ret=GetCodeTypeJava(indirizzoip,porta,codice, chiave, iv);
            if (ret==-1)
                return ListaLogger;
            // 255 is the initial value of IndirizzoLettura. While it holds, the logger rules are
            // read first, and the version is read only if the rules succeeded.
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
            // Each element is fetched once and then decoded as 20 fields through
            // leggielementologger.
            for (int cont = 0; cont < numelementi; cont++) {
                ret = GetElementLogger(indirizzoip, codice, porta, iv, chiave,cont,numelementi);
                if (ret < 0)
                    return ListaLogger;
                // Reset per element so no value carries over from the previous one.
                descrizione1=descrizione2=del=timestamp="";
                numero=0;
                Ripristino=false;

                for (int cont1 = 0; cont1 < 20; cont1++) {
                    out=leggielementologger(cont1);

                    // 65535 marks an empty field
                    if (out[0]!=65535) {

                        // out[0] is an ordinal of OUT_LOGGER_TIPI_T and out[1] is its value. An
                        // ordinal outside the enum throws, and the outer catch then ends the whole
                        // read, returning the items built so far.
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_ZONA) {
                            // Each description list is loaded on first need only. If that load
                            // fails the list stays empty, the get below throws, and the read
                            // stops; the next call of this method tries the load again.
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
                            // Areas take their descriptions from fields 4 and 7, while every other
                            // kind uses fields 2 and 3.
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
                            // Only here does an index outside the list give an empty description
                            // instead of ending the whole read.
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


                        // This kind and LOG_DESCR_ZONA both take their names from ZoneStruttura.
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
                        // Fields are read in cont1 order, so the restore flag only affects the
                        // event text when its field comes before the event type field of the same
                        // element. It is reset for every element.
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_ATT_RIP) {
                            if (out[1] == 1)
                                Ripristino = true;
                        }

                             if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_TIPO_EVENTO) {
                                if (Ripristino)
                                {
                                    // On a non-negative result the text is taken from
                                    // DescrizioneEvento; on a negative one del stays empty.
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
                        if (OUT_LOGGER_TIPI_T.values ()[ out[0] ]== OUT_LOGGER_TIPI_T.LOG_DESCR_DATETIME)
                            timestamp = gettime(out[1]);
                    }
                }

                Item = new ItemLogger(numero, del, timestamp, descrizione1, descrizione2, "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "");

                // Index cont always equals the current size, because the list was cleared and one
                // item is added per pass, so this appends in element order.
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

        // For example, valore=31*86400+3661 gives giorni=31 and 3661 seconds into the day, which
        // formats as "01/02/2000 01:01:01".
        long secondiGiorno=valore%86400;
        long secondi=secondiGiorno%60;
        long minutiTotali=secondiGiorno/60;
        long minuti=minutiTotali%60;
        long ore=minutiTotali/60;
        long giorni=valore/86400;
        long giornoSettimana=(6+giorni)%7;
        long anno=2000;

        // Strips whole years starting from 2000 until giorni is a day index inside anno: 0..364,
        // or 0..365 in a leap year.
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
            // In 2000, giorni=59 is the 29th of February: giorno starts at 2 and giorni drops to
            // 58, the search below picks February (start 31), and giorno becomes 2+(58-31)=29. For
            // giorni=60, giorno starts at 1, giorni drops to 59, and the 1st of March results.
            giorno=giorni==59 ? 2 : 1;
            giorni-=1;
        }
        else
            giorno=1;

        // Walks back from December to the last month whose start day is not past giorni. cont1
        // stops at 0, so any giorni below 31 lands in January.
        for (cont1=11;cont1!=0 && mesi_1[cont1]>giorni;cont1--)
        {
        }
        long mesi=cont1+1;
        giorno=giorno+(giorni-mesi_1[cont1]);

        // Each part below 10 gets a leading zero, so day, month, hour, minute and second always
        // have two digits.
        resulato=(giorno>9 ? ""+giorno : "0"+giorno)+"/"
                +(mesi>9 ? ""+mesi : "0"+mesi)+"/"+anno
                +" "+(ore>9 ? ""+ore : "0"+ore)+":"
                +(minuti>9 ? ""+minuti : "0"+minuti)+":"
                +(secondi>9 ? ""+secondi : "0"+secondi);
        return resulato;
    }


	/**
	 * Returns null when the GSM read fails or throws, otherwise the array from ReturnTempo.
	 */
	public int[] GetGsmJava(String indirizzoip,int porta,int codice,String chiave,String iv)
	{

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

    /**
     * GetGuasti is called first; its failure, or any exception, gives -1, otherwise the value of
     * GetTensione is returned.
     */
    public int GetTensioneJava(String indirizzoip,int porta,int codice,String chiave,String iv)
    {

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

    /**
     * Returns null when the fault read fails or throws, otherwise the array from GetElencoGuasti.
     */
    public int[] GetGuastiJava(String indirizzoip,int porta,int codice,String chiave,String iv) {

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

}
