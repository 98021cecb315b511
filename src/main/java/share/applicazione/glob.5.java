package share.applicazione;
import android.support.multidex.MultiDexApplication;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application-wide holder for cached control unit data. Its methods call Api_Cloud and parse JSON
 * replies whose payload is under "Data". The list methods clear and refill shared fields and
 * return those same instances.
 */
public class glob extends MultiDexApplication {
    Api_Cloud api_cloud = new Api_Cloud();

      ArrayList<ItemDatiCentraleCloud> DatiCentrali = new ArrayList<>();
      ArrayList<ItemZoneCentraliCloud> ZoneCentrali = new ArrayList<>();

      ArrayList<ItemLetturaClima> LetturaClima = new ArrayList<>();
      public ArrayList<ItemPresetTermostato> PresetTermostato = new ArrayList<>();

      ArrayList<ItemEventiCentrali> EventiCentrali = new ArrayList<>();
      String risultato;

      ArrayList<ItemListaTermostati> ListaTermostati = new ArrayList<>();


      /**
       * Several methods read these stored values instead of the DeviceId and api_token arguments
       * they receive.
       */
      String Api_token,DeviceID;

      /**
       * When no control unit data is cached, onStart() runs once and the read is retried. Every
       * path returns the shared EventiCentrali list, which may be empty.
       */
      public ArrayList<ItemEventiCentrali> ListaEventi(int ic,String deviceif,String api_token,String Lang) throws Exception {
          if (DatiCentrali.size()!=0)  {
              risultato = null;
              // This branch reads with the stored DeviceID, while the retry branch below uses the
              // deviceif argument.
              risultato = EventiLetturaDB(ic,DeviceID,api_token,Lang);
              if (!risultato.equals("")){
                  elencoEventi(risultato);
              }
              return EventiCentrali;

          } else {
              onStart();
              if (DatiCentrali.size() != 0) {
                  risultato = null;
                  risultato = EventiLetturaDB(ic, deviceif, api_token, Lang);
                  if (!risultato.equals("")) {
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
       * Clears EventiCentrali and refills it from "Data". A missing field throws JSONException and
       * leaves the list partly filled.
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
          // The cutoff is now plus one day. At 10:00, an event at 09:00 the next day is kept and
          // one at 11:00 the next day is skipped.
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
                              // An ISO time such as "yyyy-MM-ddTHH:mm:ssZ" becomes "yyyy-MM-dd
                              // HH:mm:ss " with a trailing space; parse(String) stops after the
                              // seconds and ignores the rest, so the space and any fractional
                              // seconds do no harm.
                              futureDateString = futureDateString.replace("T"," ");
                          }
                        if (futureDateString.contains("Z"))
                          {
                              futureDateString = futureDateString.replace("Z"," ");
                          }
                        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The pattern is the default locale's short date-time pattern, so the
                        // stored EventDate changes from the server format to the device's display
                        // format.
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

                        if (aujourdhui.after(futureDate)) {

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
      * Clears the shared list, then finds the DatiCentrali position whose IndiceCentrale equals
      * Indice. If several match, the last one wins. If none matches, mainc stays -1.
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
                     // Parse errors are only logged, so the returned list may hold just the
                     // thermostats read before the failure.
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
     * The count argument is not used; the thermostat list read always gets null as its last
     * argument.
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
     * Keeps only thermostats whose "Areas" mask shares a bit with the control unit's AreaMask.
     * Each one is read again on its own and added only when that read's Status is "0". Fields then
     * come from the individual read, except Id, which comes from the list.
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
                            // The per-thermostat read uses the stored DeviceID and Api_token, not
                            // the caller's arguments.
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
      * Only the first element of "Data" is used. It replaces every cached entry whose Id equals
      * id. Returns true whenever a response arrived, even if no entry matched.
      */
     public Boolean AggiornaTermostato (int Indice,String DeviceId,String api_token,int id) throws JSONException {
         String  risultato = null;

         risultato= TermostatiLetturaDB(Indice,DeviceId,api_token,id);

         if (risultato!=null){

              JSONObject jObjectt = new JSONObject(risultato);
              JSONObject queryy = null;
              org.json.JSONArray jArray;
              jArray = jObjectt.getJSONArray("Data");

            if (jArray != null) {

                queryy = jArray.getJSONObject(0);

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
          // Only indexes 0 to 14 are checked. The loop returns at the first index where both
          // GetBit calls are true.
          for (int i= 0;i<15;i++ ) {
              if (GetBit(Maschera_Codice_Tastiera, i) && GetBit(Maschera_Configurazione, i))
                  return true;
          }
          return false;
     }


    /**
     * Uses the stored DeviceID and Api_token. Parse errors are logged and the list, possibly
     * partial, is still returned.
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


    public String GetdeviceThermostatPreset(int IndiceC,String DeviceId,String api_token, int Countofthermo)
    {
        String rigaLetta;
        rigaLetta = api_cloud.getDivicethermostatPresets(DeviceId,api_token,IndiceC,null,Countofthermo);
        return rigaLetta;
    }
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

                // Every preset is appended here, but only active ones (Actvie == 1) become
                // LetturaClima entries. This class does not clear PresetTermostato, so repeated
                // calls add to it.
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





    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex characters gives one byte, high nibble first: "0aFF" gives {0x0A,
            // (byte)0xFF = -1}. An odd length throws on the last charAt. A non-hex character gives
            // digit -1 and a wrong byte without any error. An empty string gives an empty array.
            bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return bytes;
    }

    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }



    /**
     * Returns 0 both on a failed read and on a real reading of 0, so callers cannot tell them
     * apart.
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

    /**
     * Returns "Data" as text, or null on no response or bad JSON. Uses the stored DeviceID and
     * Api_token.
     */
    public String ReadTemperatura (int IndiceCentrale,int Sensore)
    {
        String  risultato = null;
        String volt = null;

        risultato= api_cloud.ReadTemperature(DeviceID,Api_token,IndiceCentrale, Sensore);

        if (risultato!=null){
            try {
                JSONObject jObjectt = new JSONObject(risultato);
                volt = jObjectt.get("Data").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return volt;

    }


    public String GetReadVoltage(String DeviceId,String api_token,int IndiceC)
    {
        String rigaLetta = null;
        rigaLetta = api_cloud.ReadStatus(DeviceId,api_token,IndiceC);
        return rigaLetta;
    }



    public float letturatensione (String vDati) throws Exception{
            {
            JSONObject jObjectt = new JSONObject(vDati);

            JSONObject queryy = null;
            queryy = jObjectt.getJSONObject("Data");
            float volt = 0;
            String versionestringa=  "";
              versionestringa= queryy.get("Voltage").toString().toString();
             // A non-numeric "Voltage" throws NumberFormatException, which the caller turns into
             // 0.
             volt = Float.parseFloat(versionestringa);
            return volt;
        }
    }


    /**
     * Returns the response's "Data" as text. Returns null when there is no response or any step
     * throws.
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
     * Same contract as RawRead: "Data" as text, null on no response or any exception.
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

    /**
     * Throws when vDati is not JSON or has no "Data" field.
     */
    public String Readresult (String vDati) throws Exception{
        String prova="";
            JSONObject jObjectt = new JSONObject(vDati);

              prova= jObjectt.get("Data").toString();
            return prova;
                }


    /**
     * Returns the first item of control unit idCH whose Type equals idtype, replaced by its detail
     * read when that read responds. Returns null when the list is unavailable or no item matches.
     */
    public JSONObject GetPeriferica(String DeviceId,String api_token,int idCH, int idtype) throws JSONException {
        JSONArray prova = null;
        JSONObject obj = null;
        // The item list is read with the stored Api_token, while ReadItem below uses the api_token
        // argument.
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
     * Returns null when there is no response. A response without a "Data" array throws
     * JSONException.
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
     * Returns null when the read gives no response or anything throws, and returns an empty list
     * unchanged. Otherwise it returns zone names, or the raw ids if names cannot be found for all
     * of them.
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
                                                  // Names are inserted at index 0, so they come out in
                                                  // reverse ZoneCentrali order. With zones 3 "Door"
                                                  // then 7 "Hall" both unready, the result is ["Hall",
                                                  // "Door"].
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
                    // A partial match returns the raw ids, so the result is always either all
                    // names or all ids, never a mix. Duplicate zone entries can make the counts
                    // differ and also lead to ids.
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
     * Each array element is turned into text, so numeric ids become strings such as "12". The
     * caller parses them back with Integer.parseInt, and a non-numeric id ends in the catch that
     * returns null.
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
     * Returns "Data" as text, or null when there is no response.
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
     * Arguments are passed on by position: idscena becomes position, posiz becomes types and types
     * becomes area. Returns false with no response; getBoolean throws if "Data" is not a boolean.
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
     * idscena is passed as position and posiz as types. Returns false with no response.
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
     * Returns the response's Status string, or null when there is no response. Only Status "0"
     * changes the cache.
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
            // When the cache is not empty, only entries whose IndiceCentrale equals idCT are
            // updated. If none matches, nothing is added and no scenarios are read.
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

                        risultato = null;
                        // The scenario read uses the stored Api_token, not the api_token argument.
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
                        // Index 0 is right here because the list was empty before this add, so the
                        // new entry is the only one.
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
}
