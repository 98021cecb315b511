package share.applicazione;
import android.support.multidex.MultiDexApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Application-level holder of lists built from the cloud JSON, one entry per centrale. Each entry
 * pairs a centrale key with its parsed items, and the lists live as long as this Application
 * instance.
 */
public class glob extends MultiDexApplication{

    ////////////////////////////////////////////
    ////// STRUTTURA CENTRALI

    Api_Cloud api_cloud = new Api_Cloud();
    /**
     * Read by position in datiaree, datizone and datiComandi, and searched by IndiceCentrale in
     * DatiZone. Entries need AreaMask, OutputMask0 to OutputMask3 and ReleMask filled before those
     * methods run.
     */
    ArrayList<ItemDatiCentraleCloud> DatiCentrali = new ArrayList<>(); //ARRAY DATI CENTRALI
    /**
     * Never cleared in this class; datiaree only appends to it.
     */
    ArrayList<ItemAreeCentraliCloud> AreeCentrali = new ArrayList<>(); //ARRAY STATO AREE
    /**
     * Cleared at the start of every DatiZone call; datizone only appends to it.
     */
    ArrayList<ItemZoneCentraliCloud> ZoneCentrali = new ArrayList<>(); //ARRAY STATO ZONE
    /**
     * Holds outputs using the zone item types. Cleared at the start of every DatiComandi call.
     */
    ArrayList<ItemZoneCentraliCloud> ComandiCentrali = new ArrayList<>(); //ARRAY STATO COMANDI

    ////////////////////////////////////////////
    ////// FUNZIONI LETTURA STATO AREE PER CENTRALE CLOUD

    public void datiaree(String dativateche, int indice, int id_centrale) throws Exception
    {
        /////////// VARIABILE DI PARSING JSON
        JSONObject obj = new JSONObject(dativateche);
        // "Data" must be an array. Otherwise JSONException is thrown before anything is added to
        // AreeCentrali.
        JSONArray array_aree = obj.getJSONArray("Data");
        ArrayList<ItemAreeCloud>  Array_Aree= new ArrayList<ItemAreeCloud>();

        ////////// GESTIONE ARRAY AREE
        //AGGIUNGO ALL'ARRAY LE AREE ABILITATE NELLA MASCHERA DELLA CENTRALE; SE LA MEMORY E' NULL USO -1
        for (int i = 0; i < array_aree.length(); i++)
        {
            JSONObject area_dato = array_aree.getJSONObject(i);
            // The area Id is passed to GetBit as the position within the centrale's AreaMask.
            // id_centrale is the list position in DatiCentrali, not IndiceCentrale. Any other
            // missing or non-numeric field throws, and the list built so far is discarded.
            if(GetBit(DatiCentrali.get(id_centrale).AreaMask,Integer.parseInt(area_dato.getString("Id"))))
            {
                ItemAreeCloud dato_area=null;
                // For areas the nullable field is AlarmMemory, while for zones and outputs it is
                // TamperMemory. In both cases -1 stands for the missing value.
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
        // Appends without clearing AreeCentrali, so each call adds one more entry keyed by indice.
        // The entry is added even when no area passed the mask. If parsing throws, the list is
        // left unchanged because the add comes last.
        AreeCentrali.add(dati_aree);

    }


    ////////////////////////////////////////////
    ////// FUNZIONI DI LETTURA ZONE

    public ArrayList<ItemZoneCentraliCloud> DatiZone(String username, String password,int id_centrale) throws Exception
    {
        //RESET ARRAY ZONE CENTRALI
        ZoneCentrali.clear();
        // When no centrale is loaded yet, onStart is called and DatiCentrali is checked again, at
        // most twice. If it is still empty, the list just cleared is returned empty.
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
                    // Returns the field itself, not a copy. The list the caller holds is cleared
                    // and refilled by the next DatiZone call.
                    return ZoneCentrali;
                }else
                {
                    ///CENTRALI PRESENTI
                    for(int i=0;i<DatiCentrali.size();i++)
                    {
                        // id_centrale is matched against IndiceCentrale here, while datizone
                        // receives the position i. An id that matches several entries adds one
                        // zone list per match.
                        if(DatiCentrali.get(i).IndiceCentrale==id_centrale)
                        {
                            //ID CENTRALE TROVATO; STATO ZONE
                            String dativateche_zone=ZoneLetturaDB(DatiCentrali.get(i).IndiceCentrale,username,password);
                            // An empty response is skipped, so that centrale gets no entry at all
                            // in ZoneCentrali rather than an empty one.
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
     * Commands are read through this same zones request. DatiZone and DatiComandi differ only in
     * how they filter the Type field.
     */
    public String ZoneLetturaDB(int id_centrale, String username, String password)
    {
        String dati_centrale;
        dati_centrale=api_cloud.getDiviceZones(username,password,id_centrale,null);
        return dati_centrale;
    }

    /**
     * Same parameter rule as datiaree: id_centrale is the position in DatiCentrali, and indice is
     * the key stored with the result.
     */
    public void datizone(String dativateche, int indice, int id_centrale) throws Exception
    {
        /////////// VARIABILE DI PARSING JSON
        JSONObject obj = new JSONObject(dativateche);
        // "Data" must be an array. Otherwise JSONException is thrown before anything is added to
        // ZoneCentrali.
        JSONArray array_zone = obj.getJSONArray("Data");
        ArrayList<ItemZoneCloud> Array_Zone = new ArrayList<ItemZoneCloud>();

        ////////// GESTIONE ARRAY ZONE
        //AGGIUNGO ALL'ARRAY LE ZONE DI TIPO 1, 2 O 8 NELLE AREE DELLA CENTRALE; SE LA MEMORY E' NULL USO -1
        for (int i = 0; i < array_zone.length(); i++)
        {
            JSONObject zone_dato = array_zone.getJSONObject(i);
            // Areas is read as a bitmask. The zone passes when it shares at least one area
            // position with the centrale's AreaMask, and is then filtered by Type. Type 8 also
            // passes the output filter in datiComandi, so such an entry can appear both among
            // zones and among commands.
            if(Conf_Mask_Zone(Integer.parseInt(zone_dato.get("Areas").toString()),DatiCentrali.get(id_centrale).AreaMask)) {
                if (Integer.parseInt(zone_dato.get("Type").toString()) == 1 || Integer.parseInt(zone_dato.get("Type").toString()) == 2 || Integer.parseInt(zone_dato.get("Type").toString()) == 8) {
                    ItemZoneCloud dato_area = null;
                    // Only TamperMemory may be null, and it becomes -1. AlarmMemory and every
                    // other field are parsed unconditionally. A null or non-numeric value there
                    // throws NumberFormatException, and a missing key throws JSONException. In
                    // either case the whole call adds nothing.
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
        // Added even when no zone passed the filters, so a reader can find an entry for this
        // centrale whose list is empty.
        ZoneCentrali.add(dati_zone);
    }

    //VERIFICA CONFIGURAZIONE MASCHERE DELLA ZONA
    public boolean Conf_Mask_Zone(int area_zona, int area_centrale)
    {
        boolean x=false;
        // Only positions 0 to 28 are compared, so area bits from 29 up never make a zone match.
        // The loop stops at the first position that both masks have set.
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
        // Unlike DatiZone, only one onStart attempt is made before giving up with an empty list.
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
     * The third parameter is a position in DatiCentrali, not a centrale id. indice is only the key
     * stored with the result. DatiComandi passes its pos_centrale here with no lookup, so the
     * caller must supply the position whose IndiceCentrale equals the requested id.
     */
    public void datiComandi(String dativateche, int indice,int id_centrale) throws Exception
    {

        /////////// VARIABILE DI PARSING JSON
        JSONObject obj = new JSONObject(dativateche);
        JSONArray array_zone = obj.getJSONArray("Data");
        ArrayList<ItemZoneCloud> Array_Zone = new ArrayList<ItemZoneCloud>();

        // Each OutputMask string must not be null, because equals is called on it below.
        String arg1=DatiCentrali.get(id_centrale).OutputMask0;
        String arg2=DatiCentrali.get(id_centrale).OutputMask1;
        String arg3=DatiCentrali.get(id_centrale).OutputMask2;
        String arg4=DatiCentrali.get(id_centrale).OutputMask3;

        // An empty mask string is replaced by "0" before it reaches controllo_maschera. arg1 to
        // arg4 hold the same strings that the conditions read again.
        int[] mask_carattere=controllo_maschera((DatiCentrali.get(id_centrale).OutputMask0.equals(""))? "0" : arg1,
                (DatiCentrali.get(id_centrale).OutputMask1.equals(""))? "0" : arg2,
                (DatiCentrali.get(id_centrale).OutputMask2.equals(""))? "0" : arg3,
                (DatiCentrali.get(id_centrale).OutputMask3.equals(""))? "0" : arg4);
        // Only the low 8 bits of ReleMask survive the byte cast, and only bits 0 to 4 are tested
        // below.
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
                // The output Id is used directly as an index into the mask array. Every Id of a
                // type 3, 5, 6, 7 or 8 entry must therefore be below the array length. A larger or
                // negative Id throws, and nothing is added to ComandiCentrali for this call.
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
                // Type 4 relay outputs are numbered right after the terminal outputs. The base is
                // getNumeroTerminali(id_centrale)*2, and bit k of Relemask enables Id base+k for k
                // from 0 to 4. For example, with 3 terminals and ReleMask 19 (bits 0, 1 and 4),
                // Ids 6, 7 and 10 are kept while Ids 8 and 9 are dropped. All five tests share the
                // same base, so one entry can match at most one of them and is never added twice.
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
        // Added even when no output passed the filters. ComandiCentrali was cleared by
        // DatiComandi, so after one call it holds at most this entry.
        ComandiCentrali.add(dati_zone);
    }


}
