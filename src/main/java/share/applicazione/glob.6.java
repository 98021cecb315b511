package share.applicazione;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class glob extends MultiDexApplication{   //application

    String Api_token;
    String DeviceID;
    String risultato;

    Api_Cloud api_cloud = new Api_Cloud();

    // centrali
    ArrayList<ItemDatiCentraleCloud> DatiCentrali = new ArrayList<>();

    // scenari
    ArrayList<ItemScenariCloud> Scenari = new ArrayList<>();
    /**
     * -1 makes the Get*Java methods read the code type first.
     */
    int TipoCodice = -1;
    /**
     * 255 makes the Get*Java methods read logger rules and version before their own request.
     */
    int IndirizzoLettura = 255;

    //ZONE
    ArrayList<Comm.st_Zone> ZoneStruttura = new ArrayList<>();

    //TASTIERE
    ArrayList<Comm.st_Descrizioni> TastiereArray = new ArrayList<>();

    // CLIMA
    ArrayList<ItemClima> ListaTermostatiPrime = new ArrayList<>();
    ArrayList<Comm.Clima> ClimaTermostati = new ArrayList<>();

    //sms
    String DescrizioneEvento = "";
    /**
     * Next free key index for SMS texts saved in GetSmsPrimeJava.
     */
    int NumSmsSincronizzati = 0;

    /**
     * For each central, reads its code info from the cloud. When an active scenario is reported,
     * passes the matching scenario name and the central's index to setDescrizioneScenarioCloud.
     * The freshly built item is not stored in DatiCentrali.
     */
    @SuppressWarnings("all")
    public void AggiornaScenario() throws JSONException
    {
        if (DatiCentrali.size() != 0)
        {
            for (int i = 0; i < DatiCentrali.size(); i++)
            {
                risultato = DeviceCodeInfo(DatiCentrali.get(i).IndiceCentrale);

                JSONObject jsonObject = new JSONObject(risultato);

                ItemDatiCentraleCloud DatiCentraleCloud;

                // org.json prints JSONObject.NULL as "null", so a null Data (or the string "null")
                // yields a placeholder with -1 values and empty output masks. A missing Data key
                // throws JSONException out of the method.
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

                // Scenari is read at the same index as DatiCentrali, so it must hold at least as
                // many entries, in the same order. The Id_centrale check skips a pair that does
                // not match. A placeholder "-1" ActiveScenario skips the lookup.
                if(Scenari.get(i).Id_centrale == DatiCentrali.get(i).IndiceCentrale && Integer.parseInt(DatiCentraleCloud.ActiveScenario) != -1)
                {
                    // This tests the ActiveScenario already stored in the list, not the one just
                    // read.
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

    public String ReadZone(String deviceID, String Api_token, final int indirizzo, final int indirizzoLettura, final int code_index)
    {
        return api_cloud.ReadZone(deviceID,Api_token, indirizzo, indirizzoLettura, code_index);
    }

    /**
     * Only Data decides the result; Status is not read. A missing or non-boolean Data throws
     * JSONException.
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

    public Boolean SetThermostat(String deviceID, String Api_token,int centrale,int zona,int modo,int temperaturaimpostata,int stato) throws Exception
    {
        String dati = api_cloud.SetThermostat(deviceID,Api_token, centrale,zona,modo,temperaturaimpostata,stato);

        if (dati != null)
        {
            JSONObject jsonObject = new JSONObject(dati);

            //Status 0
            String Status = jsonObject.get("Status").toString();

            // Status is compared as text, so both 0 and "0" are accepted.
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
     * Authenticates with the stored DeviceID and Api_token fields. The deviceId parameter is a
     * separate value sent as the third argument.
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
     * Sends Base64 of "0" ("MA==" plus the newline that flag 0 adds) with the two values from
     * GetGuastiCloud, which must hold at least 2 entries. Returns Data as text when Status is "0",
     * otherwise null.
     */
    public String CommandApiGetStatus(String deviceID, String Api_token, int Indirizzo) throws JSONException {
        String sop=null;
        String dati;
        int[] valori = GetGuastiCloud();
        try {
            // UTF-8 is always supported, so the catch below is not expected to run.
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
     * Same exchange as CommandApiGetStatus, with the values from GetLoggerRulesApiCloud.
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
     * Maps a numeric code to StringheErrori. Codes 1-8 keep their index, 15-21 use 9-15, 32-35 use
     * 16-19 and 48-59 use 20-31. Any other code, and a null or non-numeric IDerrore, gets entry
     * 32. Example: "49" gives StringheErrori[21]. The array needs at least 33 entries, and entry 0
     * is never used.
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
     * Expands four decimal mask strings into 240 flags, one int (0 or 1) per bit. Area1 fills from
     * slot 0, Area2 from 64, Area3 from 128 and Area4 from 192, each starting at its least
     * significant bit. Example: Area1 "5" gives slots 0..7 = 1,0,1,0,0,0,0,0. Slots a short mask
     * does not reach stay 0.
     */
    public int[] controllo_maschera(String Area1, String Area2, String Area3, String Area4)
    {
        int w=0;
        int [] array_area = new int[240];
        BigInteger bigInteger_Area1 = new BigInteger(Area1);
        BigInteger bigInteger_Area2 = new BigInteger(Area2);
        BigInteger bigInteger_Area3 = new BigInteger(Area3);
        BigInteger bigInteger_Area4 = new BigInteger(Area4);

        // toByteArray is big-endian and may add a leading sign byte ("255" gives 0x00,0xFF, so 16
        // slots are written). The loops below walk it from the last byte to keep the least
        // significant bit first. Each array must have at most 8 bytes (Area4 at most 6) to stay
        // inside its block.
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
     * True only when every bit of the SetBit mask is also set in b.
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
        try
        {
            // The call takes centrale before indirizzo and privateCode before pinCode, the reverse
            // of this wrapper's parameters.
            return WritePrgTermostatoPrime(deviceID,centrale,indirizzo,privateCode,pinCode,arg,arg2,arg3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * These wrappers turn any exception into null or -1, so callers cannot tell one failure from
     * another.
     */
    public long[] TermostatiPrimeJava()
    {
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
     * Setup runs in steps, each only while its field still holds the initial value: code type
     * while TipoCodice is -1, then logger rules and version while IndirizzoLettura is 255. When
     * IndirizzoLettura is already set, the version is not re-read here, unlike
     * GetScenarioAttivoRefresh.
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
            // Only -1 stops the steps above; any negative result aborts here.
            if (iRis < 0)
            {
                return -1;
            }

            // Keypad descriptions are read once. The loop below takes thermostat n's name from
            // TastiereArray entry n-1, so the array needs an entry per thermostat slot.
            if (TastiereArray.size() == 0) //se e' la prima volta leggo le tastiere
            {
                iRis = LeggiDescrizionePrimeJava(deviceID, indirizzo, centrale, pinCode, privateCode, 5);
            }

            if (iRis >= 0) // Termostati se c'è almeno 1 termostato allora leggo le rispettive informazioni
            {
                iRis = GetTermostatiPrime(deviceID, centrale, indirizzo, privateCode, pinCode);

                if (iRis >= 0)
                {
                    // Both lists are cleared before refilling, so an exception in the loop leaves
                    // them partly filled.
                    ListaTermostatiPrime.clear();
                    ClimaTermostati.clear();

                    long[] TempTer = TermostatiPrimeJava();
                    int iUpdater = 0;

                    // Entry 0 is not a thermostat: its bits, read by get_bit at n-1, belong to
                    // slots 1 onward. Slots holding 65535 are skipped.
                    for (int n = 1; n < TempTer.length; n++)
                    {
                        if (TempTer[n] != 65535)
                        {
                            // The program index is zero-based: slot n reads program n-1. The reply
                            // holds mode, on/off and zone at 0..2, 24 values at 3..26 and 168 (7 ×
                            // 24) values at 27..194, so it needs at least 195 chars. Each char is
                            // narrowed to its low 8 bits.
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
                            // iUpdater counts only the slots kept, so a list position can differ
                            // from the thermostat number n stored in ItemClima.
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
     * Unlike the other Get*Java methods, this reads the version on every call, even when
     * IndirizzoLettura is already set.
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
     * Up to three 16-char texts are taken from the reply at offsets 0, 38 and 76, so it needs at
     * least 92 chars. A text whose first char is 0 is skipped.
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
                if (a[0] != -1)
                {
                    //salvo gli sms
                    SharedPreferences settings;
                    // The preference file is chosen by the central saved under "Generale", not by
                    // the centrale argument. A non-numeric stored value throws and the method
                    // returns -1.
                    int cent = Integer.parseInt(getSharedPreferences("Generale", 0).getString("centrale", "0"));
                    settings = getSharedPreferences("SMS_SALVA" + cent, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    for (byte jj = 0; jj < 3; jj = (byte) (jj + 1))
                    {
                        for (byte u = 0; u < 16; u = (byte) (u + 1))
                        {
                            arr_sop[u] = a[u + (jj * 38)];
                        }
                        if (arr_sop[0] != 0)
                        {
                            // Keys use NumSmsSincronizzati, which is not reset here, so each call
                            // appends after earlier texts. The description is 1-based ("Sms1" for
                            // key 0).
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
     * Result 9 means an insertion with areas. Zone descriptions are then loaded once, and 9 is
     * returned whenever that load does not fail. Any other non-negative result waits 500 ms on the
     * calling thread and returns the scenario re-read.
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
     * Reads the reply in 16-char chunks. DescrizioneEvento is overwritten by each one, so only the
     * last full chunk remains and a trailing partial chunk is dropped. An empty reply leaves it
     * unchanged and still returns 1.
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
}
