package share.applicazione;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import com.sicurit.sicu.R;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class glob extends MultiDexApplication {

    String DeviceID;
    String Api_token;
    String[] CodiceUtenteCloud;
    int num_centrali;    //num_centrali  = numero di centrali, escluoa la 0- centrale speciale
    String risultato;
    int[] num_allarmi_non_letti;
    int[] num_guasti_non_letti;
    int[] num_semplici_non_letti;
    int[] num_Aree;
    int[] num_terminali;
    int[] network_status;
    Api_Cloud api_cloud = new Api_Cloud();
    ArrayList<ItemDatiCentraleCloud> DatiCentrali = new ArrayList<>();
    ArrayList<ItemScenariCloud> Scenari = new ArrayList<>();


    /**
     * Rebuilds the per-panel state from preferences and the cloud. Returns the token error text
     * only when authentication answers Status 19. Every other outcome, failed calls included,
     * returns "".
     */
    public String onStart() throws JSONException {

        risultato = null;
        SharedPreferences pref_generale = getSharedPreferences("Generale", Context.MODE_PRIVATE);
        DeviceID = pref_generale.getString("DeviceID", "");
        Api_token = pref_generale.getString("ApiToken", "");
        Scenari.clear();
        DatiCentrali.clear();
        //prendo il numero di centrali configurate
        if (!"".equals(pref_generale.getString("num", ""))) {
            // When "num" is missing, num_centrali keeps its current value, which is 0 on a first
            // run.
            num_centrali = Integer.parseInt(pref_generale.getString("num", ""));
        }
        // The arrays here are sized num_centrali + 1 because slot 0 is not counted in
        // num_centrali.
        if (CodiceUtenteCloud == null || CodiceUtenteCloud.length < num_centrali) {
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
            // On status 27 the token is renewed. The Api_token field is stored and authentication
            // retried only when RenewToken returned non-null, and the second reply then goes
            // through the checks below.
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

        if (risultato != null) {
            JSONObject json = new JSONObject(risultato);
            String s = json.get("Status").toString();
            if (s.matches("0")) {  //Ok!
                risultato = null;  //Ottengo tutti i dispositivi
                // Devices are fetched only when the Cloud preference is 1. A non-numeric value
                // throws NumberFormatException.
                if (Integer.parseInt(pref_generale.getString("Cloud", "0")) == 1) {
                    risultato = api_cloud.getDevices(DeviceID, Api_token);
                    if (risultato != null) {
                        salva_dati_centrale(risultato);
                        // Reallocated after salva_dati_centrale, which reset num_centrali to the
                        // cloud panel count minus one.
                        network_status = new int[num_centrali + 1];
                        if (CodiceUtenteCloud == null || CodiceUtenteCloud.length < num_centrali) {
                            CodiceUtenteCloud = new String[num_centrali + 1];
                        }
                        num_semplici_non_letti = new int[num_centrali + 1];
                        num_allarmi_non_letti = new int[num_centrali + 1];
                        num_guasti_non_letti = new int[num_centrali + 1];
                        num_Aree = new int[num_centrali + 1];
                        num_terminali = new int[num_centrali + 1];
                        risultato = null;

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
                                    // The capacity is only a hint: the whole ModelNumber is
                                    // appended and parsed. A non-numeric model number throws
                                    // NumberFormatException out of onStart.
                                    buffer = new StringBuilder(l_pos - 1);
                                } else {
                                    buffer = new StringBuilder(nome_centrale.length);
                                }
                                for (byte b : nome_centrale) {
                                    buffer.append((char) b);
                                }
                                // Any model number other than these four gets 30 areas and 240
                                // terminals.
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
                                risultato = DeviceCodeInfo(Integer.parseInt(pref.getString("Id", "")));
                                if (risultato != null) {
                                    // The JSONException is caught inside the loop, so one panel's
                                    // bad reply does not stop the remaining panels.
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
                                // A panel whose status is not 4 still gets an entry in
                                // DatiCentrali and Scenari. The entry is filled with -1 values and
                                // holds a single scenario with code 200.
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
                return getApplicationContext().getString(R.string.ErroreToken);
            }
        } else { //connessione saltata
            // Without a reply, this loop runs over every slot counted by "num", local ones
            // included. Only cloud panels (Type 1) get limits and placeholder entries.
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
                    for (byte b : nome_centrale) {
                        buffer.append((char) b);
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
                    // Id defaults to "0" here, whereas the online branch defaults to "", which
                    // Integer.parseInt rejects.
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
     * Copies the settings of slot old into slot nuovo. Only the listed keys are written, so other
     * keys already in nuovo remain, and old is left unchanged. Slot 0 is named "Dati" but its SMS
     * file is "SMS_SALVA0".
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
        editPrefs.putInt("Secure", (prefs.getInt("Secure", 0)));
        editPrefs.putString("PSsms", prefs.getString("PSsms", ""));
        editPrefs.putBoolean("PassEnableSms", prefs.getBoolean("PassEnableSms", false));
        editPrefs.putString("PSistema", prefs.getString("PSistema", ""));
        editPrefs.putBoolean("PassEnable", prefs.getBoolean("PassEnable", false));
        editPrefs.putInt("sfondo", prefs.getInt("sfondo", 0));
        editPrefs.putInt("Type", prefs.getInt("Type", 0));
        editPrefs.putString("Famiglia", prefs.getString("Famiglia", "0"));
        // Camera entries run from 0 to nt inclusive. Entry 0 uses the bare key names, and entry i
        // adds i as a suffix.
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
        // apply() updates the in-memory preferences at once, so a later getSharedPreferences read
        // in the same process already sees the copy.
        editPrefs.apply();

        SharedPreferences.Editor editSMS = getSharedPreferences("SMS_SALVA" + nuovo, Context.MODE_PRIVATE).edit();
        SharedPreferences prefSMS = getSharedPreferences("SMS_SALVA" + old, Context.MODE_PRIVATE);
        editSMS.putString("num_nexus", prefSMS.getString("num_nexus", "")); //Phone nexus copiato in caso di inversioni
        // Only the first 50 SMS texts are copied, and only non-empty ones. An empty source text
        // leaves the target's entry as it was.
        for (int j = 0; j < 50; j++) {
            if (!prefSMS.getString("Testo" + j, "").equals("")) {
                editSMS.putString("Testo" + j, prefSMS.getString("Testo" + j, ""));
                editSMS.putString("Desc" + j, prefSMS.getString("Desc" + j, ""));
            }
        }
        editSMS.apply();
    }

    /**
     * Empties the slot and its SMS file and blanks its entries in TxtDescrizione and TxtScenario,
     * which scorricentrale does not move.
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
     * Writes a single space instead of removing keys, so contains() still finds them afterwards.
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

    public void salva_dati_centrale(String risultato) throws JSONException {   //salvo in una struttura semplificata tutte le centrali presenti

        Boolean c_iter;
        int conta_centrali = 0, centrali_locali = 0, j = 0, i = 0, c = 0, cancellazioni = 0;
        String nome_centrale = null;
        String host_centrale = null;
        JSONObject jsonObject = new JSONObject(risultato);
        JSONArray jsonArray = jsonObject.getJSONArray("Data");
        SharedPreferences pref_generale = getSharedPreferences("Generale", Context.MODE_PRIVATE);
        if ("".equals(pref_generale.getString("num", ""))) {
            conta_centrali = 0;
        } else {
            conta_centrali = Integer.parseInt(pref_generale.getString("num", ""));
        }
        // Sized for slots 0..conta_centrali, since "num" holds the highest index.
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

            if (pref.contains("Type")) {
                if (pref.getInt("Type", 0) != 1) {
                    // A slot counts as local only when it is not a cloud panel, has a Host and a
                    // Lan entry, and its Nome is not the single space left by
                    // cancella_dat_centrale_C. Slots without a Type key are skipped entirely.
                    if (!(pref.getString("Host", "").equals("")) && pref.getString("Host", "") != null && !(pref.getString("Nome", "").equals(" ")) && pref.getString("Nome", "") != null && pref.contains("Lan")) {
                        host_centrale = pref.getString("Host", null);
                        nome_centrale = pref.getString("Nome", null);
                        trovate_con_id_err = true;
                        // nuovi fills in ascending slot order, which the backward move below
                        // depends on.
                        nuovi[centrali_locali] = i;
                        centrali_locali++;
                    }
                } else if (pref.getInt("Type", 0) == 1) {
                    today[cancellazioni][0] = pref.getString("Id", "");
                    today[cancellazioni][1] = Integer.toString(i);
                    cancellazioni++;
                    // The old cloud fields are overwritten with a single space and Type is reset
                    // to 0, not removed. The user's own settings in the slot survive for the move
                    // below.
                    cancella_dat_centrale_C(pref);
                }
            }
        }
        if (cancellazioni != 0) {
            for (i = 0; i < cancellazioni; i++) {
                c_iter = true;
                for (j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj = jsonArray.getJSONObject(j);
                    // If the panel's Id is still in the cloud list at position j, its slot
                    // settings follow it to slot j. The rewrite below puts that panel's cloud data
                    // at slot j.
                    if (obj.get("Id").toString().equals(today[i][0])) {
                        c_iter = false;
                        if (Integer.parseInt(today[i][1]) != j) {
                            scorricentrale(Integer.parseInt(today[i][1]), j);
                        }
                    }
                }
                // A panel that is no longer in the cloud list loses its whole slot, settings
                // included.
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
        // Walks from the last local panel back to the first so that no slot is overwritten before
        // it has been copied. Example: with local panels in slots 1 and 2 and two cloud panels,
        // slot 2 moves to 3 and is freed, then slot 1 moves to 2. Going forward, slot 1 would
        // overwrite slot 2 first.
        if (trovate_con_id_err) {
            // sposto le centrali locali dopo quelle del cloud
            for (c = centrali_locali - 1; c >= 0; c--) {
                if (nuovi[c] != c + jsonArray.length()) {
                    scorricentrale(nuovi[c], c + jsonArray.length());
                    liberacentrale(nuovi[c]);
                }
            }
        }

        // Cloud panels are written into slots 0 to length-1 only after the local panels have been
        // moved to slots from length upward.
        for (i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            String nome;
            if (i == 0) {
                nome = "Dati";
            } else {
                nome = "Dati" + i;
            }
            SharedPreferences.Editor prefsEditor = getSharedPreferences(nome, Context.MODE_PRIVATE).edit();

            // JSONObject.get throws JSONException on a missing key, so every listed field must be
            // present in each device.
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
            // When Compliant is absent or null, any earlier value in the slot stays, since the
            // editor only overwrites.
            if (!obj.isNull("Compliant")) {
                prefsEditor.putString("Compliant", obj.get("Compliant").toString());
            }
            prefsEditor.putInt("Type", 1);
            String s = obj.get("ModelFamily").toString();
            // matches needs the whole string to match, so only these exact family codes get
            // Famiglia "0".
            if (s.matches("SL") || s.matches("QU") || s.matches("CE")) {
                prefsEditor.putString("Famiglia", "0");
            } else {
                prefsEditor.putString("Famiglia", "1");
            }
            prefsEditor.apply();
        }
        //Salvo il numero di centrali
        SharedPreferences.Editor prefsEditor = pref_generale.edit();
        // After the loop, i equals the number of cloud panels, so "num" holds the highest slot
        // index over cloud and local panels, not a count. Example: 3 cloud and 2 local panels
        // store "4" for slots 0..4. With no panels at all it stores "-1".
        prefsEditor.putString("num", String.valueOf(i - 1 + centrali_locali));
        prefsEditor.apply();
        // Unlike "num", this covers cloud slots only, so the loop in onStart visits the cloud
        // panels and never the local ones moved behind them.
        num_centrali = i - 1;
        setCentrale((byte) 0);
    }
}
