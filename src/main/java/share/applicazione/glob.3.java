package share.applicazione;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application-wide state for the cloud centrals: per-central data, scenarios, areas, zones and
 * events, together with the token and device identity used for every API call.
 */
public class glob extends MultiDexApplication {

Api_Cloud api_cloud = new Api_Cloud();
String risultato;
String Api_token;

/**
 * Indexed by central position, the same as num_Aree and num_terminali. It stays null until
 * something assigns it.
 */
String[] CodiceUtenteCloud; // codici utente dei dispositivi, uno per centrale
String DeviceID;
/**
 * Passed unchanged as the ordering argument of every event request.
 */
int Reverse_inverso =1;
ArrayList<ItemDatiCentraleCloud> DatiCentrali = new ArrayList<ItemDatiCentraleCloud>();
ArrayList<ItemScenariCloud> Scenari = new ArrayList<ItemScenariCloud>();
ArrayList<ItemAreeCentraliCloud> AreeCentrali = new ArrayList<ItemAreeCentraliCloud>();
ArrayList<ItemZoneCentraliCloud> ZoneCentrali = new ArrayList<ItemZoneCentraliCloud>();

ArrayList<ItemEventiCloud> EventiCloud = new ArrayList<ItemEventiCloud>();
ItemDatiCentraleCloud Scenario;
String CodiceUtente = "NULL";

int num_centrali;
int[] num_Aree;
int[] num_terminali;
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
                        // 'T' and 'Z' become spaces so the text fits "yyyy-MM-dd HH:mm:ss".
                        // SimpleDateFormat.parse(String) stops after the seconds and ignores
                        // trailing characters.
                        if (EventLocalDate.contains("T"))
                            EventLocalDate = EventLocalDate.replace("T", " ");
                        if (EventLocalDate.contains("Z"))
                            EventLocalDate = EventLocalDate.replace("Z", " ");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The output uses the default locale's pattern, so the displayed time
                        // depends on the device locale.
                        String pattern = (new SimpleDateFormat()).toLocalizedPattern();
                        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                        Date testDate = null;
                        try {
                            testDate = sdf.parse(EventLocalDate);
                            Tempo = formatter.format(testDate);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A date that fails to parse still produces an event, with a null
                            // time.
                            Tempo = null;
                        }
                    // With check set, the event whose Id equals pin is left out. Results are
                    // appended to EventiCloud and never cleared here. A null or empty response
                    // adds nothing, and any missing key throws JSONException.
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
public void leggo_eventi_nuovi() throws JSONException {

    // The bound is inclusive, so num_centrali+1 centrals are read: central 0 uses preferences
    // "Dati" and central n uses "Dati"+n. A missing "Id" makes parseInt("") throw
    // NumberFormatException.
    for(int i =0 ; i<=num_centrali ;i++) {
        SharedPreferences Dati;
        if(i==0){
             Dati = getSharedPreferences("Dati", Context.MODE_PRIVATE);
        }
        else{
             Dati = getSharedPreferences("Dati"+i, Context.MODE_PRIVATE);
        }



        risultato = null;
        // The three counts differ only in the type argument (0, 1, 2). Each later request is sent
        // only if the earlier one returned a non-empty body, so one failure leaves the later
        // counters unset for that central.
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

    public int Num(String risultato) throws JSONException{
        JSONObject obj = new JSONObject(risultato);
        // "null" in Data maps to 0, so 0 means both "no events" and "no value". Num_Semplici,
        // Num_Allarmi and Num_Guasti have no such mapping and throw NumberFormatException on
        // "null".
        if(obj.get("Data").toString().equals("null")){
            return 0;
        }
        else{
            return Integer.parseInt(obj.get("Data").toString());
        }
    }
public int GetLastEvent(int Id, int mask, int evfrom, int evtype, int evrows) throws JSONException {
    String ultimo = api_cloud.GetLastEventId(DeviceID, Api_token, Id, mask, evfrom, evtype, evrows);
    // A null response also returns 0, so callers cannot tell a failed request from a zero result.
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
                // The first entry with this IndiceCentrale is replaced in place. The method
                // returns true only when such an entry exists and Data was not "null".
                if(DatiCentrali.get(i).IndiceCentrale == Id) {
                    DatiCentrali.set(i, item);
                    Scenario = DatiCentrali.get(i);
                    // "-1" means no active scenario. It is the same value Daticentrale stores when
                    // Data is "null".
                    if (!Scenario.ActiveScenario.equals("-1")) {
                        // Scenari is indexed with the same position i as DatiCentrali, so the two
                        // lists must stay aligned by position. A shorter Scenari list throws
                        // IndexOutOfBoundsException here.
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
public String RenewToken(){
    String risultato = api_cloud.RenewToken(DeviceID, Api_token);

    if(risultato != null){
        try {
            JSONObject obligho = new JSONObject(risultato);
            JSONObject Objj =  new JSONObject();
            // Only Status "0" replaces the token. Any other status returns the current token
            // unchanged, while malformed JSON returns null.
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
public String DeviceCodeInfo(int i){
    return api_cloud.getDiviceCodeInfo(DeviceID, Api_token, i);
}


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

public void Datiscenario(String getScenari, int ind, int Id) throws JSONException {
        ArrayList<ItemScenarioCloud> ArrayScenari = new ArrayList<>();
        JSONObject obligho = new JSONObject(getScenari);
        JSONArray array;
        array = obligho.getJSONArray("Data");
        if (array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject Obligho = array.getJSONObject(i);
                // Only scenarios sharing at least one area with the central's AreaMask are kept.
                // ind must be a valid position in DatiCentrali.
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
            // An empty Data array stores a single placeholder scenario instead of an empty list.
            ItemScenarioCloud item = new ItemScenarioCloud(200, "", "", "", 0);
            ArrayScenari.add(item);
        }
        ItemScenariCloud item1 = new ItemScenariCloud(Id, ArrayScenari);
        // At most one entry per Id_centrale is kept: an existing entry is replaced and returns
        // early, otherwise the new one is appended.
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
    try {
        char[] aree = areaSet.toCharArray();
        for (int i = 0; i < aree.length; i++) {
            // Character i of areaSet is paired with bit i of the central's AreaMask, and any
            // character other than '0' counts as set. For example, "0100" with AreaMask 0b0010
            // matches at i=1. An empty areaSet gives false, and so does any exception, such as a
            // null argument.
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

public ArrayList<ItemDatiCentraleCloud> getDatiCentrale(){

    return DatiCentrali;
}
public ArrayList<ItemScenariCloud> getScenari(){

    return Scenari;
}
public ArrayList<ItemZoneCentraliCloud> getZone(){
    return ZoneCentrali;
}
    public void setDescrizioneScenarioCloud(String descrizioneScenario, int pos) {
        try {
            SharedPreferences prefteamid = getSharedPreferences("TxtScenario", Context.MODE_PRIVATE);
            SharedPreferences.Editor Editore = prefteamid.edit();
            // The key is the central's position as text, and the name is stored upper-cased.
            // apply() writes asynchronously.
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
    public void setCodiceUtenteCloud(String Codice, int pos) {
        try{
            // Any exception, such as an array that was never allocated or a position out of range,
            // is only printed, so the value is silently dropped.
            CodiceUtenteCloud[pos] = Codice;

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    public String getCodiceUtenteCloud(int pos) {
        try {
            // A null array or an out-of-range position both yield "".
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
 * num_Aree and num_terminali must be allocated before these accessors are used. They are indexed
 * by central position.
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



public ArrayList<ItemAreeCentraliCloud> DatiAree( String device_id, String token,int id_central) throws Exception {
    // The same list instance is cleared and refilled on each call, so earlier returned references
    // see the new contents.
    AreeCentrali.clear();
    if(DatiCentrali.size() != 0) {

        String areecloud = AreeLetturaDB(id_central, device_id, token);
        if (!areecloud.equals("")) {
            int indice_centrale =0;
            // If no entry matches id_central, position 0 is used. If several match, the last one
            // wins.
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
        // With no central data loaded, onStart() is called once and the check is repeated. If the
        // list is still empty, the empty area list is returned.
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
    for(int q=0;q<index.length; q++){
    // One request is sent per index, and a null response skips that zone.
    String zoneprima = ReadZone(api_token, device_id, idCentrale, index[q], 0);
        if(zoneprima != null) {
            JSONObject ObLista = new JSONObject(zoneprima);
            JSONObject Objj =  ObLista.getJSONObject("Data");
                    // A null Tampermemory is stored as -1, and all other fields must be numeric.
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
public String LetturaZone(int idCentrale, String device_token, String device_id, int[] indici){
    String[] Indici;
    // A null index array is passed on as null.
    if(indici != null) {
        Indici = new String[indici.length];
        for (int z = 0; z < Indici.length; z++) {
            Indici[z] = Integer.toString(indici[z]);
        }
    }else{
        Indici = null;
    }


    String get_zone_prima= api_cloud.getDiviceZones(device_token, device_id, idCentrale,Indici);
    // The poll result is ignored. Only the zone response is returned, and it is fetched before the
    // poll is sent.
    api_cloud.RequestPoll(device_token , device_id, Integer.toString(idCentrale), 5, Indici);
    return get_zone_prima;
}

public ArrayList<ItemAreeCloud> SetAreeLettura(int idCentrale, String api_token, String device_id, int[] index) throws JSONException {
    ArrayList<ItemAreeCloud> aree_lettura = new ArrayList<>();
    String areaprima = LetturaAree(idCentrale, api_token, device_id, index);

    if (areaprima != null) {
        JSONObject ObLista = new JSONObject(areaprima);
        JSONArray array = ObLista.getJSONArray("Data");

        for (int i = 0; i < array.length(); i++) {
            JSONObject Obligho = array.getJSONObject(i);
            // A null AlarmMemory is stored as -1.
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
    // index must not be null, because its length is read directly.
    String[] stringaindici = new String[index.length];
    for(int i=0; i<stringaindici.length; i++)
        stringaindici[i] = Integer.toString(index[i]);
    return api_cloud.getDiviceareas(api_token, device_id, idCentrale,stringaindici);
}
public String AreeLetturaDB(int id_central, String api_token, String device_id) throws JSONException {
    // Unlike LetturaAree, this sends no index list.
    return api_cloud.getDiviceareas(api_token, device_id, id_central,null);
}}
