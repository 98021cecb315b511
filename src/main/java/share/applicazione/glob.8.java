package share.applicazione;
import android.support.multidex.MultiDexApplication;

import com.sicurit.sicu.R;
import java.util.ArrayList;

public class glob extends MultiDexApplication
{


    // Identificatore del segmento
    private enum SEGMENTI_PROT
    {
        /**
         * Order is significant: segmento is used as an ordinal, 0 for zones and 1 for outputs; any
         * other value throws.
         */
        MODE_GET_ZONE,
        MODE_GET_OUT,
    }

    // Definizioni dei terminali
    private enum E_TERMINALS_T
    {
        /**
         * Order is significant: native type codes are used as ordinals, so entries must not be
         * moved or inserted.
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
     * -1 means the code type has not been read yet.
     */
    int 	TipoCodice             = -1;
    /**
     * 255 means logger rules have not been read, or the panel model was rejected.
     */
    int 	IndirizzoLettura       = 255;


    public int 	indiceCodice;

    ArrayList<Comm.st_Aree> AreeStruttura  = new ArrayList<Comm.st_Aree>();
    ArrayList<ItemAree> 	Aree 	     	   = new ArrayList<ItemAree>();
    ArrayList<Comm.st_Zone> ZoneStruttura  = new ArrayList<Comm.st_Zone>();
    ArrayList<ItemZone> 	Zone 	     	   = new ArrayList<ItemZone>();
    ArrayList<ItemComandi> 	Comandi       	   = new ArrayList<ItemComandi>();
    ArrayList<ItemScenari> 	ScenariPrime 	   = new ArrayList<ItemScenari>();
    ArrayList<ItemScenari> 	ListaScenari 	= new ArrayList<ItemScenari>();

    public boolean GetTerminaliPrimeJava (String indirizzo, int porta, int indirizzoBus, String username, String password, int TipoConn, int segmento, boolean SO)
    {
        int 	IndexTermCom=0;
        int 	TermMaxByte,TermStart,iRet,iIndici=0;
        int[] ZoneDmg;
        int[] StatoUscita;

        try {
            // TipoCodice stays -1 until GetCodeTypeJava succeeds, so the code is read again on
            // every call until then.
            if(TipoCodice == -1)
                iRet = GetCodeTypeJava(indirizzo,porta,indirizzoBus,username,password);
            else
                iRet = 0;

            // A failed code read still returns true. False is returned only when an exception
            // reaches the catch.
            if(iRet==-1)
                return true;
            else if(TipoConn == 0)
            {
                // 255 means logger rules and version are not yet known. GetVersioneJava puts it
                // back to 255 when the model is rejected, so the next call retries both steps.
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

                    // Zone descriptions must be added before fixed-output descriptions, which are
                    // appended after them and numbered from ZoneStruttura.size().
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
                    // Both lists are emptied before the terminal loop, so afterwards they hold
                    // only what this call read.
                    Comandi.clear();

                    if(iRet!=-1)
                    {
                        if (TipoConn == 0)
                        {

                            // I terminali vengono letti a blocchi di GetTermLeg() elementi
                            TermMaxByte = GetTermLeg();
                            TermStart = 0;

                            // Terminals are fetched in windows [TermStart, TermMaxByte) of
                            // GetTermLeg() entries, with the upper bound clipped to
                            // GetFisicalTerm()+GetOutFixed(). With a block of 8 and a total of 20
                            // the calls are 0-8, 8-16 and 16-20, then TermStart reaches 24 and the
                            // loop ends. If one block is already larger than the total, nothing is
                            // read.
                            while (TermMaxByte <= (GetFisicalTerm() + GetOutFixed()) && TermStart < TermMaxByte) {

                                // A negative result stops reading; items built from earlier blocks
                                // stay in Zone and Comandi.
                                iRet = GetTerminali(indirizzo, indirizzoBus, porta, password, username, TermStart, TermMaxByte);

                                if (iRet < 0)
                                    break;

                                TermMaxByte += GetTermLeg();

                                if (TermMaxByte > (GetFisicalTerm() + GetOutFixed()))
                                    TermMaxByte = (GetFisicalTerm() + GetOutFixed());

                                // The index passed to GetTerminaleTipo, GetTerminaleZona and
                                // GetTerminaliUscite counts from 0 within the block just
                                // requested. IndexTermCom counts across all blocks.
                                for (int IndexTerm = 0; IndexTerm < GetTermLeg(); IndexTerm++) {
                                    // The native type code is used as an ordinal of E_TERMINALS_T.
                                    // A code outside 0..8 throws, and the method then returns
                                    // false.
                                    if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.TERM_NULLO) {

                                        // IndexTermCom advances exactly once for every terminal
                                        // position, whether it is empty, filtered out or used.
                                        // This keeps it aligned with the ZoneStruttura index
                                        // across blocks.
                                        IndexTermCom++;

                                    } else {

                                        // In zone mode, output-only terminal types are skipped.
                                        // IN_OUT passes both this filter and the next one.
                                        if ((E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUTPUT_T || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_DIMMING || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_DAC || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_ANALOG) && SEGMENTI_PROT.values()[segmento] == SEGMENTI_PROT.MODE_GET_ZONE) {
                                            IndexTermCom++;
                                            continue;
                                        }
                                        // In output mode, inputs and TERM_DOUBLE are skipped.
                                        // OUT_NOT_ENABLED passes but produces no command below.
                                        if ((E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.INPUT_T || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.TERM_DOUBLE) && SEGMENTI_PROT.values()[segmento] == SEGMENTI_PROT.MODE_GET_OUT) {
                                            IndexTermCom++;
                                            continue;
                                        }

                                        if (SEGMENTI_PROT.values()[segmento] == SEGMENTI_PROT.MODE_GET_ZONE) {


                                            // Each terminal carries GetZoneTerminal() zones. Zone
                                            // IndexConv of terminal IndexTermCom is described at
                                            // GetTerminalMax()*IndexConv + IndexTermCom, e.g.
                                            // 100*1 + 5 = 105.
                                            for (int IndexConv = 0; IndexConv < GetZoneTerminal(); IndexConv++) {

                                                ZoneDmg = GetTerminaleZona(IndexTerm, IndexConv);

                                                if(ZoneDmg[0] != 0)
                                                {
                                                    ItemZone item=null;

                                                    // Below 240 the item uses IndexTermCom and flag 0.
                                                    // From 240 on it uses IndexTermCom+1 and flag 1.
                                                    if(GetTerminalMax() * IndexConv + IndexTermCom < 240)
                                                    {
                                                        // The three state fields are passed from ZoneDmg in
                                                        // the order 3, 1, 2, not in array order.
                                                        item = new ItemZone(iIndici, ZoneStruttura.get(GetTerminalMax() * IndexConv + IndexTermCom).Descrizionezone, R.drawable.puntointrusioneins, ((byte) IndexTermCom), (byte) ZoneDmg[3], (byte) ZoneDmg[1], (byte) ZoneDmg[2], (byte) 0, IndexTermCom);
                                                    }
                                                    else
                                                    {
                                                        int IndexTermEsp = IndexTermCom + 1;
                                                        item = new ItemZone(iIndici, ZoneStruttura.get(GetTerminalMax() * IndexConv + IndexTermCom).Descrizionezone, R.drawable.puntointrusioneins, ((byte) IndexTermEsp), (byte) ZoneDmg[3], (byte) ZoneDmg[1], (byte) ZoneDmg[2], (byte) 1, IndexTermEsp);
                                                    }

                                                    // iIndici advances only when an item is added, so
                                                    // indices in Zone and Comandi run consecutively from
                                                    // 0.
                                                    iIndici++;
                                                    Zone.add(item);
                                                }



                                            }
                                        } else {        //	Lettura del comandi


                                            StatoUscita = GetTerminaliUscite(IndexTerm, 0);

                                            String descrizioneUscita;

                                            // Once IndexTermCom reaches GetTerminalMax(), the
                                            // description is taken at
                                            // GetTerminalMax()+IndexTermCom, e.g. 100 + 102 = 202.
                                            // Otherwise it is taken directly at IndexTermCom.
                                            if(IndexTermCom >= GetTerminalMax())
                                                descrizioneUscita = ZoneStruttura.get(GetTerminalMax()+IndexTermCom).Descrizionezone;
                                            else
                                                descrizioneUscita = ZoneStruttura.get(IndexTermCom).Descrizionezone;

                                            if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUTPUT_T || E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.IN_OUT) {

                                                // Plain outputs keep only bit 0 of StatoUscita[1] as
                                                // their state.
                                                ItemComandi item = new  ItemComandi(iIndici, descrizioneUscita, R.drawable.lampadinaoff, IndexTermCom, (byte)(StatoUscita[1] & 0x01), (byte) 0,(byte) 0,(byte) 0,(byte) 0, (byte) GetTerminaleTipo(IndexTerm),IndexTermCom);
                                                iIndici++;
                                                Comandi.add(item);

                                            } else if (E_TERMINALS_T.values()[GetTerminaleTipo(IndexTerm)] == E_TERMINALS_T.OUT_DIMMING) {

                                                int dim1 =  StatoUscita[2];
                                                int dim2 =  StatoUscita[3];
                                                // Integer division drops the remainder, so 250 gives
                                                // 2. Each (byte) cast below keeps only the low 8
                                                // bits, so 300 becomes 44.
                                                int dim3 = (int) (StatoUscita[4]/100);

                                                // Here StatoUscita[1] keeps its low 7 bits, and the
                                                // on/off argument is always 0.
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

                                                // Analog outputs carry no level values; only the low
                                                // 7 bits of StatoUscita[1] are kept.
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

                    // Scenario states are refreshed after the terminals however that reading
                    // ended, and the result is not checked.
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
     * Refreshes scenario states in ScenariPrime and sets the description of the active scenario.
     * Returns -1 on failure, otherwise the result of the last read step.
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

            // The active scenario must be set before getScenarioAttivo() is used to index
            // ScenariPrime below; -1 means none.
            setQualeScenarioAttivo(GetScenarioMain());


            if (ScenariPrime.size() == 0 && ScenariPrime == null || segmento != 0)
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

                // A nonzero map entry sets Stato to 1 and zero sets it to 0. ScenariPrime must
                // hold at least GetScenariNum() entries, or the exception path returns -1.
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
     * Both lists are cleared first, so any failure yields an empty or partial list, never null.
     * Only segmento 0 reads anything.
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
                    // GetVersioneJava may already have filled ScenariPrime. add(index, item)
                    // inserts rather than replaces, so the entries read here take indices 0..n-1
                    // and any older ones move behind them.
                    iRet = LeggiDescrizioneScenariPrimeJava(indirizzo, indirizzoBus, porta, password, username);

                    if (iRet != -1)
                        iRet = GetScenari(indirizzo, indirizzoBus, porta, password, username, TipoConn, segmento);          //update lista numerica scenari

                    if (iRet != -1) {
                        iListaScenariPrime = GetScenariMap();

                        // This runs before the list is built, so the Stato copied into each
                        // ItemScenari is current.
                        iRet = GetScenariPrimeJava(indirizzo, porta, indirizzoBus, username, password, 0, segmento);

                        ScenCnt = 0;

                        for (ScenAttivi = 0; ScenAttivi < GetScenariNum(); ScenAttivi++) {

                            if (iListaScenariPrime[ScenAttivi] != 0) {     //Verifichiamo se lo scenario è abilitato
                                ItemScenari item = new ItemScenari(ScenariPrime.get(ScenAttivi).numeroScenario, ScenariPrime.get(ScenAttivi).scenario, ScenariPrime.get(ScenAttivi).Stato);
                                // ScenCnt always equals the list size, so this appends. Disabled
                                // scenarios are left out and the list stays compact, with each
                                // item keeping its own numeroScenario.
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
     * Aree is cleared first and returned in every case, empty after any failure.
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
                            // The count returned by GetAreePrime bounds the loop, so AreeStruttura
                            // must hold at least that many descriptions.
                            for (indexAree = 0; indexAree < iRet; indexAree++) {
                                int state_mem=1;

                                iValAree = GetAreePrimeValida(indexAree);

                                if(iValAree == 1)        //controllo se sono valide
                                {
                                    intStatoAree = GetAreePrimeStato(indexAree);

                                    AreeStruttura.get(indexAree).numero = (byte) intStatoAree[0];
                                    AreeStruttura.get(indexAree).inserimentoaree = (byte) intStatoAree[1];

                                    // 0 clears both flags, 1 sets alarm and 2 sets tamper. Any
                                    // other value leaves them unchanged, which is -1 when they are
                                    // fresh from LeggiDescrizioneAreePrimeJava.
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
                                    // Tamper memory is 1 when any of elements 4, 5 or 6 equals 1.
                                    AreeStruttura.get(indexAree).MemSabotaggio = (byte) ((((intStatoAree[4]==1)||(intStatoAree[5]==1)||(intStatoAree[6]==1)) ? 1 : 0));

                                    ItemAree item;

                                    // state_mem is 0 only when neither memory is 1.
                                    if((AreeStruttura.get(indexAree).MemAllarme !=1) && (AreeStruttura.get(indexAree).MemSabotaggio !=1))
                                        state_mem = 0;

                                    // The item index is the position in AreeStruttura, so invalid
                                    // areas leave gaps in the numbering of Aree.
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


    public native int GetZoneNonPronte(String indirizzo, int indirizzoBus, int porta, String password, String username, int Ora, int TipoConn, int RefreshStato);
    public native int GetLogger(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native long GetAbsoluteInd(long adr);
    public native int GetGuasti(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native int GetGsm(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native int GetTensione();
    public native int GetTermostatiPrime(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native char[] GetSmsPrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int Language );
    public native char[]  GetPrgTermostatoPrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int Language );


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


    public native int GetOutFixed();
    public native int GetFisicalTerm();
    public native int GetZoneTerminal();
    public native int GetTerminalMax();
    public native int GetTermLeg();
    public native int[] GetTerminaliUscite (int stato, int dac);

    public native int GetElementLogger(String indirizzo, int indirizzoBus, int porta, String password, String username, int maxelementi, int Language);


    public native char[] LeggiVersione(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native char[] LeggiDescrizioniPrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int indice, int tipo);
    public native char[] LeggiDescrizioneEventoPrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int indice, int tipo);
    public native char[] LeggiUsciteFissePrime (String indirizzo, int indirizzoBus, int porta, String password, String username);

    public native int  UsciteFisseTot();

    public native int  ZoneTot();
    public native char[] LeggiDescrizioniZonePrime (String indirizzo, int indirizzoBus, int porta, String password, String username);


    public native int  AreeTot();

    public native int  GetAreePrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int ListIndex, int tipo);
    public native char[] LeggiDescrizioniAreePrime (String indirizzo, int indirizzoBus, int porta, String password, String username);

    public native int GetAreePrimeValida( int index);
    public native int[] GetAreePrimeStato( int index);
    public native char[] LeggiDescrizioniScenariPrime (String indirizzo, int indirizzoBus, int porta, String password, String username, int indice);
    public native long[] TermostatiPrime();

    public native int  GetTerminali (String indirizzo, int indirizzoBus, int porta, String password, String username,int prg_term_start, int prg_term_end);
    public native int[] GetTerminaleZona (int index_term, int index_viz);
    public native int  GetTerminaleTipo (int index_term);
    public native long[] GetCode(String indirizzo, int indirizzoBus, int porta, String password, String username);
    public native long[] GetLoggerRules( String indirizzo, int indirizzoBus, int porta, String password, String username, int indice);

    public native int WritePrgTermostatoPrime(String indirizzo, int indirizzoBus, int porta, String password, String username, int IndiceTerm, int IndiceUscita, int StatoUscita );

    public native int[] GetLoggerRulesApiCloud();


    public native int[] GetElencoGuasti();
    public native int[] GetGuastiCloud();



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
                    // Records are fixed at 16 chars, with record n starting at n*16, e.g. record 3
                    // spans 48..63. A short buffer throws and returns -1, but entries added before
                    // that stay.
                    Buffer[i] = StringaScenario[(iCont*16)+i];
                }

                // String.valueOf copies the chars, so reusing Buffer for every record is harmless.
                // Padding inside the record is kept in the text.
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

                // (size-1)+1 is simply size, so each fixed output is appended and numbered after
                // the zones; with 40 zones the first one gets 40.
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

                // The -1 fields are placeholders until GetAreePrimeJava fills them.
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


    /**
     * Reads the index, type and mask of the code. A -1 in element 0 means failure and leaves
     * TipoCodice at -1. Returns 0 or -1.
     */
    public int GetCodeTypeJava (String indirizzo, int porta, int indirizzoBus, String username, String password)
    {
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

        try
        {

            iRules = GetLoggerRules(indirizzo,indirizzoBus,porta,password,username, getIndiceCodice());

            // 255 is the "not read" marker of IndirizzoLettura, so it is reported as failure and
            // never stored.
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


    public int GetVersioneJava(String indirizzo, int porta, int indirizzoBus, String username, String password, boolean SO)
    {
        int iRet;
        char[] iVer;
        String sMod=null;

        try
        {

            iVer = LeggiVersione( indirizzo, indirizzoBus, porta, password, username);

            String Vers=String.valueOf(iVer);

            // The model sits at chars 5..9, so any text shorter than 10 chars is rejected.
            if(Vers.length() < 10)
            {
                IndirizzoLettura = 255;
                return -1;
            }

            sMod = Vers.substring(5, 10);		//Lettura del modello centrale

            // SO selects which model family is accepted. On rejection IndirizzoLettura returns to
            // 255, so the rules are read again next time.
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

            // Returns the result of the scenario refresh, so a version read can still fail through
            // it.
            iRet = GetScenariPrimeJava(indirizzo,porta,indirizzoBus,username,password, 0, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return iRet;
    }



    /**
     * bit is meant to be 0..7; for 8 to 31 the mask casts to 0 and Valore comes back unchanged.
     * For example, SetBit(5, 1, true) gives 7 and SetBit(7, 0, false) gives 6.
     */
    public static byte SetBit(byte Valore, byte bit, boolean truefalse)
    {
        byte adrBit   = (byte) (1<<bit);

        if(truefalse)
            Valore|=adrBit;
        else
            Valore&=~adrBit;

        return Valore;

    }


    /**
     * Returns 0 or 1 for bitpos 0..30. For 31, the signed shift gives -1 when that bit is set.
     */
    int get_bit(int adr, int bitpos)
    {
        return (adr & (1<< bitpos))>>bitpos;
    }


}
