/*
 * Stand-in for the alarm cloud service and its push server (not the real service): a small HTTPS
 * server on localhost for tests and local runs. It answers the app's cloud API (GET ?req=<URL-encoded
 * JSON envelope>, reply {"Status":n,"Data":...}) and the push endpoints (form POSTs api/subscribe,
 * api/setprefs, api/resetbadge, api/getprefs, reply {"status":0,...}). The account, its devices and
 * each device's areas, zones/outputs, scenarios, user codes, thermostats, presets, events, faults,
 * voltage, GSM module and SMS slots come from a plain data file (see cloud.dat); the state lives in
 * memory and is lost at exit.
 *
 * Start: java -cp target/cloud CloudStub <port> <keystore.p12> <keystore password> <cloud.dat>
 *
 * Status values: 0 ok, 1 error (unknown method, bad parameter, unknown item, wrong user code),
 * 2 wrong username or password, 4 unknown device, 19 invalid token, 27 expired token.
 * Token expiry: with TokenSessions=N in [account], a token answers N Authenticate calls; the next
 * Authenticate, and every later request with that token except RenewToken, gets Status 27.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the data file once at startup into an account map and one record-list-per-kind for each
 * device, typing each field by the layouts table, then serves requests from a four-thread pool,
 * with every push or API call holding the instance lock because all state is shared. A client must
 * call RegisterClient first and then send its ClientId and Token on every call. Thermostat, preset
 * and scenario writes use the code stored for that device by AuthenticateCode, while InsertArea
 * and InsertZone check the Code sent with each call. Every state change appends an event numbered
 * from the device's next-event counter, which was seeded from the largest loaded Id.
 */
public class CloudStub {

    // Record layouts of the data file: fields split on '|'; a '$' marks a text field
    static final Map<String, String[]> TRACCIATI = new HashMap<String, String[]>();
    static {
        TRACCIATI.put("area", "Id Name$ Armed Alarm Tamper TamperMemory AutoInsert AlarmMemory".split(" "));
        TRACCIATI.put("zone", ("Id Name$ Type TerminalId Areas Status AlarmMemory Bypassed OutputOn OutputValue"
                + " Voltage Power CosPhi TamperMemory").split(" "));
        TRACCIATI.put("scenario", "Id Name$ AreaSet$ Icona$ Uscita".split(" "));
        TRACCIATI.put("code", ("Code$ CodeIndex AreaMask IsInstaller OutputMask0$ OutputMask1$ OutputMask2$"
                + " OutputMask3$ ReleMask").split(" "));
        TRACCIATI.put("thermostat", "Id Name$ Areas Mode ManualTemperature IsOn Temperature Season".split(" "));
        TRACCIATI.put("preset", "ThermostatId Id Name$ Active DailySettings$ WeeklySettings$".split(" "));
        TRACCIATI.put("event", ("Id Class EventLocalDate$ Type Category IsRestore AreaMask AreaNames$ Agent AgentName$"
                + " Location LocationName$ Description$ ReadStatus ArchivedStatus HasAlert Acknowledged").split(" "));
        TRACCIATI.put("sms", "Slot Text$".split(" "));
        TRACCIATI.put("gsm", "Firmware$ Voltage PeripheralType Operator$ Faults Field Credit".split(" "));
    }

    static final String[] CAMPI_UTENTE = {"Username", "Firstname", "Lastname", "Email", "Language", "Enabled",
            "Address", "City", "ZipCode", "Province", "Country", "Phone", "Mobile", "Company", "Vat", "Id"};
    static final String[] CAMPI_DISPOSITIVO = {"Name", "Id", "SerialNumber", "ModelFamily", "ModelNumber",
            "FirmwareVersionMajor", "FirmwareVersionMinor", "Language", "TZOffset", "Enabled", "EnrollDate", "Address",
            "Lat", "Lng", "NetworkStatus", "PrimaryChannel", "PrimaryIPAddress", "LastCommunicationDate"};
    static final Set<String> DISPOSITIVO_NUMERICI = new HashSet<String>(Arrays.asList("Id", "NetworkStatus",
            "FirmwareVersionMajor", "FirmwareVersionMinor", "TZOffset", "Enabled", "PrimaryChannel", "Lat", "Lng"));

    static class Dispositivo {
        Map<String, String> valori = new LinkedHashMap<String, String>();
        Map<String, List<Map<String, Object>>> record = new HashMap<String, List<Map<String, Object>>>();
        int scenarioAttivo = -1;
        int prossimoEvento = 1;

        List<Map<String, Object>> lista(String tipo) {
            List<Map<String, Object>> l = record.get(tipo);
            if (l == null) {
                l = new ArrayList<Map<String, Object>>();
                record.put(tipo, l);
            }
            return l;
        }

        int id() {
            return Integer.parseInt(valori.get("Id"));
        }

        long numero(String chiave, long predefinito) {
            String v = valori.get(chiave);
            return v == null ? predefinito : Long.decode(v);
        }
    }

    static class Sessione {
        String token;
        String nome;
        int autenticazioni;
        boolean scaduto;
        Map<Integer, Map<String, Object>> codici = new HashMap<Integer, Map<String, Object>>();
    }

    final Map<String, String> account = new LinkedHashMap<String, String>();
    final List<Dispositivo> dispositivi = new ArrayList<Dispositivo>();
    final Map<String, Sessione> sessioni = new HashMap<String, Sessione>();
    final Map<String, Map<String, String>> push = new HashMap<String, Map<String, String>>();
    String suono = "default";
    final SecureRandom caso = new SecureRandom();

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("uso: CloudStub <porta> <keystore.p12> <password> <cloud.dat>");
            System.exit(2);
        }
        final CloudStub stub = new CloudStub();
        stub.carica(args[3]);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(args[1]);
        ks.load(in, args[2].toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> {
            try {
                stub.gestisci(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("CloudStub in ascolto su https://localhost:" + args[0] + "/ con "
                + stub.dispositivi.size() + " centrali");
    }

    // ---------------------------------------------------------------- data file

    void carica(String file) throws Exception {
        Dispositivo corrente = null;
        boolean inAccount = false;
        int n = 0;
        for (String riga : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            n++;
            riga = riga.trim();
            if (riga.isEmpty() || riga.startsWith("#")) continue;
            if (riga.equals("[account]")) {
                inAccount = true;
                continue;
            }
            if (riga.equals("[device]")) {
                inAccount = false;
                corrente = new Dispositivo();
                dispositivi.add(corrente);
                continue;
            }
            int uguale = riga.indexOf('=');
            if (uguale < 0) throw new IllegalArgumentException(file + ":" + n + ": manca '='");
            String chiave = riga.substring(0, uguale).trim();
            String valore = riga.substring(uguale + 1).trim();
            if (inAccount) {
                account.put(chiave, valore);
            } else if (corrente == null) {
                throw new IllegalArgumentException(file + ":" + n + ": riga fuori da [account] o [device]");
            } else if (TRACCIATI.containsKey(chiave)) {
                corrente.lista(chiave).add(leggiRecord(TRACCIATI.get(chiave), valore, file + ":" + n));
            } else {
                corrente.valori.put(chiave, valore);
            }
        }
        for (Dispositivo d : dispositivi) {
            d.scenarioAttivo = (int) d.numero("ActiveScenario", -1);
            for (Map<String, Object> e : d.lista("event")) {
                completaEvento(e);
                d.prossimoEvento = Math.max(d.prossimoEvento, intero(e.get("Id")) + 1);
            }
        }
    }

    static Map<String, Object> leggiRecord(String[] campi, String testo, String dove) {
        String[] parti = testo.split("\\|", -1);
        if (parti.length != campi.length)
            throw new IllegalArgumentException(dove + ": attesi " + campi.length + " campi, trovati " + parti.length);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int k = 0; k < campi.length; k++) {
            String v = parti[k].trim();
            if (campi[k].endsWith("$")) r.put(campi[k].substring(0, campi[k].length() - 1), v);
            else r.put(campi[k], tipizza(v));
        }
        return r;
    }

    static Object tipizza(String v) {
        if (v.equals("null")) return null;
        if (v.matches("-?(0|[1-9]\\d*)")) return Long.valueOf(v);
        if (v.matches("0x[0-9a-fA-F]+")) return Long.valueOf(v.substring(2), 16);
        if (v.matches("-?\\d+\\.\\d+")) return Double.valueOf(v);
        return v;
    }

    static void completaEvento(Map<String, Object> e) {
        e.put("Channel", 0L);
        e.put("Data", 0L);
        e.put("Info", "");
    }

    // ---------------------------------------------------------------- HTTP

    void gestisci(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String risposta;
        if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/api/")) {
            String corpo = new String(leggiTutto(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                risposta = push(path.substring(5), modulo(corpo));
            }
        } else {
            Map<String, String> query = modulo(ex.getRequestURI().getRawQuery());
            String req = query.get("req");
            if (req == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            synchronized (this) {
                risposta = Json.write(api(req));
            }
        }
        byte[] b = risposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    static byte[] leggiTutto(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // form decoding (a '+' is a space); the push bodies are not always encoded, so a bad escape
    // keeps the text as it came
    static Map<String, String> modulo(String testo) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (testo == null) return m;
        for (String coppia : testo.split("&")) {
            int uguale = coppia.indexOf('=');
            String k = uguale < 0 ? coppia : coppia.substring(0, uguale);
            String v = uguale < 0 ? "" : coppia.substring(uguale + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // left as sent
            }
            m.put(k, v);
        }
        return m;
    }

    // the app reads the first member's text, so "status" must come first
    String push(String nome, Map<String, String> campi) {
        String token = campi.get("token");
        System.out.println("push " + nome + " " + campi);
        Map<String, String> registrato = push.get(token);
        if (nome.equals("subscribe")) {
            if (registrato == null) push.put(token, registrato = new HashMap<String, String>());
            registrato.put("data", campi.get("data"));
            registrato.put("class", campi.get("class"));
            return "{\"status\":0}";
        }
        if (nome.equals("setprefs")) {
            if (registrato == null) push.put(token, registrato = new HashMap<String, String>());
            registrato.put("username", campi.get("username"));
            registrato.put("password", campi.get("password"));
            return "{\"status\":0}";
        }
        if (nome.equals("resetbadge")) {
            if (registrato != null) registrato.put("badge", "0");
            return "{\"status\":0}";
        }
        if (nome.equals("getprefs")) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("status", 0L);
            r.put("username", registrato == null ? "" : registrato.get("username"));
            return Json.write(r);
        }
        return "{\"status\":1}";
    }

    // ---------------------------------------------------------------- cloud API

    static Map<String, Object> risposta(int status, Object data) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("Status", (long) status);
        r.put("Data", data);
        return r;
    }

    static Map<String, Object> ok(Object data) {
        return risposta(0, data);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> api(String req) {
        Map<String, Object> env;
        try {
            env = (Map<String, Object>) Json.parse(req);
        } catch (Exception e) {
            return risposta(1, "richiesta non valida");
        }
        String metodo = String.valueOf(env.get("Method"));
        Map<String, Object> p = env.get("Params") instanceof Map ? (Map<String, Object>) env.get("Params")
                : new HashMap<String, Object>();
        System.out.println("api " + metodo + " " + Json.write(p));

        if (metodo.equals("RegisterClient")) {
            if (!account.get("Username").equalsIgnoreCase(String.valueOf(p.get("Username")))
                    || !account.get("Password").equals(String.valueOf(p.get("Password"))))
                return risposta(2, null);
            Sessione s = new Sessione();
            s.token = nuovoToken();
            s.nome = String.valueOf(p.get("ClientName"));
            String clientId = String.valueOf(p.get("ClientId"));
            sessioni.put(clientId, s);
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("Token", s.token);
            d.put("ClientId", clientId);
            return ok(d);
        }

        String clientId = String.valueOf(env.get("ClientId"));
        Sessione s = sessioni.get(clientId);
        if (s == null || !s.token.equals(String.valueOf(env.get("Token")))) return risposta(19, null);
        if (metodo.equals("RenewToken")) {
            s.token = nuovoToken();
            s.autenticazioni = 0;
            s.scaduto = false;
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("Token", s.token);
            return ok(d);
        }
        if (s.scaduto) return risposta(27, null);
        int limite = Integer.parseInt(account.getOrDefault("TokenSessions", "0"));

        switch (metodo) {
            case "Authenticate":
                if (limite > 0 && s.autenticazioni >= limite) {
                    s.scaduto = true;
                    return risposta(27, null);
                }
                s.autenticazioni++;
                return ok(null);
            case "UnregisterClient":
                sessioni.remove(clientId);
                return ok(null);
            case "GetUserInfo": {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                for (String c : CAMPI_UTENTE) d.put(c, tipizza(account.getOrDefault(c, "")));
                d.put("Username", account.get("Username"));
                return ok(d);
            }
            case "GetUserRegisteredClients": {
                List<Object> l = new ArrayList<Object>();
                for (Map.Entry<String, Sessione> e : sessioni.entrySet()) {
                    Map<String, Object> c = new LinkedHashMap<String, Object>();
                    c.put("ClientId", e.getKey());
                    c.put("ClientName", e.getValue().nome);
                    l.add(c);
                }
                return ok(l);
            }
            case "GetDevices": {
                List<Object> l = new ArrayList<Object>();
                for (Dispositivo d : dispositivi) l.add(descriviDispositivo(d));
                return ok(l);
            }
            case "SetSoundPrefs": {
                List<Object> suoni = (List<Object>) p.get("Sounds");
                if (suoni == null || suoni.isEmpty()) return risposta(1, null);
                suono = String.valueOf(((Map<String, Object>) suoni.get(0)).get("Sound"));
                return ok(null);
            }
            case "GetSoundPrefs": {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("Sound", suono);
                return ok(Collections.singletonList(d));
            }
            case "AcknowledgeAlert": {
                int eventId = intero(p.get("EventId"));
                for (Dispositivo d : dispositivi)
                    for (Map<String, Object> e : d.lista("event"))
                        if (intero(e.get("Id")) == eventId) {
                            e.put("Acknowledged", 1L);
                            return ok(true);
                        }
                return risposta(1, null);
            }
            default:
                break;
        }

        Dispositivo d = dispositivo(p.get("DeviceId"));
        if (d == null) return risposta(4, null);
        try {
            return apiDispositivo(metodo, p, env, s, d);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return risposta(1, String.valueOf(e.getMessage()));
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> apiDispositivo(String metodo, Map<String, Object> p, Map<String, Object> env,
                                       Sessione s, Dispositivo d) {
        switch (metodo) {
            case "GetDeviceCodeInfo": {
                Map<String, Object> codice = s.codici.get(d.id());
                return ok(codice == null ? null : infoCodice(d, codice));
            }
            case "AuthenticateCode": {
                Map<String, Object> codice = cercaCodice(d, String.valueOf(p.get("Code")));
                if (codice == null) return risposta(1, null);
                s.codici.put(d.id(), codice);
                return ok(infoCodice(d, codice));
            }
            case "GetDeviceScenarios":
                return ok(d.lista("scenario"));
            case "GetDeviceAreas":
                return ok(filtra(d.lista("area"), (List<Object>) p.get("Ids")));
            case "GetDeviceZones":
                return ok(filtra(d.lista("zone"), (List<Object>) p.get("Ids")));
            case "ReadZone": {
                Map<String, Object> z = cerca(d.lista("zone"), "Id", intero(p.get("ZoneId")));
                if (z == null) return risposta(1, null);
                Map<String, Object> copia = new LinkedHashMap<String, Object>(z);
                copia.put("Tampermemory", z.get("TamperMemory"));
                return ok(copia);
            }
            case "RequestPoll":
                return ok(null);
            case "GetDeviceItems": {
                List<Object> l = new ArrayList<Object>();
                if (!d.lista("gsm").isEmpty()) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("Id", 1L);
                    item.put("Type", 32768L);
                    item.put("Name", "GSM");
                    l.add(item);
                }
                return ok(l);
            }
            case "ReadItem": {
                if (intero(p.get("ItemId")) != 1 || d.lista("gsm").isEmpty()) return risposta(1, null);
                Map<String, Object> g = d.lista("gsm").get(0);
                Map<String, Object> interno = new LinkedHashMap<String, Object>();
                interno.put("Operator", g.get("Operator"));
                interno.put("Faults", g.get("Faults"));
                interno.put("Field", g.get("Field"));
                interno.put("Credit", g.get("Credit"));
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("Firmware", g.get("Firmware"));
                r.put("Voltage", g.get("Voltage"));
                r.put("PeripheralType", g.get("PeripheralType"));
                r.put("Data", interno);
                return ok(r);
            }
            case "GetDeviceThermostats":
                return ok(filtra(d.lista("thermostat"), (List<Object>) p.get("Ids")));
            case "ReadThermostat": {
                Map<String, Object> t = cerca(d.lista("thermostat"), "Id", intero(p.get("ThermostatId")));
                if (t == null) return risposta(1, null);
                Map<String, Object> r = new LinkedHashMap<String, Object>(t);
                r.remove("Id");
                return ok(r);
            }
            case "ReadTemperature": {
                Map<String, Object> t = cerca(d.lista("thermostat"), "Id", intero(p.get("ThermostatId")));
                if (t == null) return risposta(1, null);
                return ok(t.get("Temperature"));
            }
            case "GetDeviceThermostatPresets": {
                List<Object> l = new ArrayList<Object>();
                for (Map<String, Object> r : d.lista("preset"))
                    if (intero(r.get("ThermostatId")) == intero(p.get("ThermostatId"))) l.add(r);
                return ok(l);
            }
            case "SetThermostat": {
                Map<String, Object> codice = s.codici.get(d.id());
                Map<String, Object> t = cerca(d.lista("thermostat"), "Id", intero(p.get("ThermostatId")));
                if (t == null || codice == null) return ok(false);
                t.put("Mode", (long) intero(p.get("Mode")));
                t.put("Season", (long) intero(p.get("Season")));
                t.put("ManualTemperature", (long) intero(p.get("ManualTemperature")));
                if (intero(p.get("Mode")) == 0) t.put("IsOn", 0L);
                evento(d, 0, 7, intero(t.get("Areas")), codice,
                        "Termostato " + t.get("Name") + ": modo " + t.get("Mode") + ", stagione " + t.get("Season"));
                return ok(true);
            }
            case "SetPreset": {
                Map<String, Object> codice = s.codici.get(d.id());
                Map<String, Object> trovato = null;
                for (Map<String, Object> r : d.lista("preset"))
                    if (intero(r.get("ThermostatId")) == intero(p.get("ThermostatId"))
                            && intero(r.get("Id")) == intero(p.get("PresetId"))) trovato = r;
                if (trovato == null || codice == null) return ok(false);
                trovato.put("Name", String.valueOf(p.get("Name")));
                trovato.put("Active", (long) intero(p.get("Active")));
                trovato.put("DailySettings", String.valueOf(p.get("DailySettings")));
                trovato.put("WeeklySettings", String.valueOf(p.get("WeeklySettings")));
                evento(d, 0, 7, 0, codice, "Programma " + trovato.get("Name") + " modificato");
                return ok(true);
            }
            case "GetDeviceEvents":
            case "CountDeviceEvents":
            case "GetLastEventId":
            case "GetDeviceAlerts": {
                List<Map<String, Object>> l = eventi(d, p, metodo.equals("GetDeviceAlerts"));
                if (metodo.equals("CountDeviceEvents")) return ok((long) l.size());
                if (metodo.equals("GetLastEventId")) {
                    Long ultimo = null;
                    for (Map<String, Object> e : l) ultimo = Math.max(ultimo == null ? 0 : ultimo, intero(e.get("Id")));
                    return ok(ultimo);
                }
                return ok(l);
            }
            case "SetEventFlags": {
                int da = intero(p.get("StartId")), a = intero(p.get("EndId"));
                for (Map<String, Object> e : d.lista("event")) {
                    int id = intero(e.get("Id"));
                    if (id < da || id > a) continue;
                    if (p.containsKey("ArchivedStatus")) e.put("ArchivedStatus", (long) intero(p.get("ArchivedStatus")));
                    if (p.containsKey("ReadStatus")) e.put("ReadStatus", (long) intero(p.get("ReadStatus")));
                }
                return ok(true);
            }
            case "ReadLogEntries": {
                List<Object> l = new ArrayList<Object>();
                List<Map<String, Object>> tutti = new ArrayList<Map<String, Object>>(d.lista("event"));
                Collections.reverse(tutti);
                for (Map<String, Object> e : tutti) {
                    if (l.size() >= 250) break;
                    Map<String, Object> r = new LinkedHashMap<String, Object>();
                    r.put("StdEventId", e.get("Type"));
                    for (String c : "Channel EventLocalDate Type Category Data IsRestore Info AreaMask AreaNames Agent AgentName Location LocationName Description".split(" "))
                        r.put(c, e.get(c));
                    r.put("IsRestore", intero(e.get("IsRestore")) != 0);   // the log gives it as a boolean
                    l.add(r);
                }
                return ok(l);
            }
            case "ReadStatus": {
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("Voltage", Double.valueOf(d.valori.getOrDefault("Voltage", "0")));
                r.put("NetworkStatus", d.numero("NetworkStatus", 4));
                return ok(r);
            }
            case "ReadVersion": {
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("ModelNumber", d.valori.get("ModelNumber"));
                r.put("FirmwareVersionMajor", d.numero("FirmwareVersionMajor", 0));
                r.put("FirmwareVersionMinor", d.numero("FirmwareVersionMinor", 0));
                return ok(r);
            }
            case "RawRead":
                return ok(base64(memoria(d, lungo(p.get("Address")), intero(p.get("Num")), false)));
            case "PrimeRead":
                return ok(base64(memoria(d, lungo(p.get("Address")), intero(p.get("Num")), true)));
            case "PrimeCommand": {
                int comando = intero(p.get("Command")), lunghezza = intero(p.get("RespLen"));
                byte[] r;
                if (comando == d.numero("PrimeCmdStatus", 1)) {
                    r = Arrays.copyOf(bloccoGuasti(d), Math.max(lunghezza, 7));
                } else if (comando == d.numero("PrimeCmdRules", 2)) {
                    r = new byte[Math.max(lunghezza, 20)];
                    scriviLE(r, 16, d.numero("PrimeRules", 0x10000));
                } else {
                    return risposta(1, null);
                }
                return ok(base64(r));
            }
            case "ReadUnreadyZones":
                return ok(zoneNonPronte(d, intero(p.get("Element")), intero(p.get("Type")), intero(p.get("Mode"))));
            case "InsertArea":
                return ok(comandoArea(d, intero(p.get("AreaId")), intero(p.get("Mode")), String.valueOf(p.get("Code"))));
            case "InsertZone":
                return ok(comandoZona(d, intero(p.get("ZoneId")), intero(p.get("Mode")), intero(p.get("Value")),
                        String.valueOf(p.get("Code"))));
            case "ActivateScenario":
                return ok((long) attivaScenario(d, s.codici.get(d.id()), intero(p.get("ScenarioId"))));
            default:
                return risposta(1, "metodo sconosciuto: " + metodo);
        }
    }

    // ---------------------------------------------------------------- device state

    Map<String, Object> descriviDispositivo(Dispositivo d) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (String c : CAMPI_DISPOSITIVO) {
            String v = d.valori.getOrDefault(c, "");
            r.put(c, DISPOSITIVO_NUMERICI.contains(c) ? tipizza(v) : v);
        }
        Map<String, Object> allarme = ultimoEvento(d, 1), guasto = ultimoEvento(d, 2);
        r.put("AlarmEventId", allarme == null ? null : allarme.get("Id"));
        r.put("AlarmEventDate", allarme == null ? null : allarme.get("EventLocalDate"));
        r.put("AlarmEventDescription", allarme == null ? null : allarme.get("Description"));
        r.put("FaultEventId", guasto == null ? null : guasto.get("Id"));
        r.put("FaultEventDate", guasto == null ? null : guasto.get("EventLocalDate"));
        r.put("FaultEventDescription", guasto == null ? null : guasto.get("Description"));
        if (d.valori.containsKey("Compliant")) r.put("Compliant", tipizza(d.valori.get("Compliant")));
        return r;
    }

    static Map<String, Object> ultimoEvento(Dispositivo d, int classe) {
        Map<String, Object> ultimo = null;
        for (Map<String, Object> e : d.lista("event"))
            if (intero(e.get("Class")) == classe) ultimo = e;
        return ultimo;
    }

    Dispositivo dispositivo(Object id) {
        if (id == null) return null;
        for (Dispositivo d : dispositivi)
            if (d.valori.get("Id").equals(String.valueOf(id))) return d;
        return null;
    }

    static Map<String, Object> cercaCodice(Dispositivo d, String pin) {
        for (Map<String, Object> c : d.lista("code"))
            if (c.get("Code").equals(pin)) return c;
        return null;
    }

    static Map<String, Object> infoCodice(Dispositivo d, Map<String, Object> codice) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("CodeIndex", codice.get("CodeIndex"));
        r.put("AreaMask", codice.get("AreaMask"));
        r.put("IsInstaller", codice.get("IsInstaller"));
        r.put("ActiveScenario", String.valueOf(d.scenarioAttivo));
        r.put("ActiveScenarios", d.scenarioAttivo < 0 ? "" : String.valueOf(d.scenarioAttivo));
        for (int k = 0; k < 4; k++) r.put("OutputMask" + k, codice.get("OutputMask" + k));
        r.put("ReleMask", codice.get("ReleMask"));
        return r;
    }

    static List<Map<String, Object>> filtra(List<Map<String, Object>> l, List<Object> ids) {
        if (ids == null) return l;
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> x : l)
            for (Object id : ids)
                if (intero(id) == intero(x.get("Id"))) r.add(x);
        return r;
    }

    static Map<String, Object> cerca(List<Map<String, Object>> l, String campo, int valore) {
        for (Map<String, Object> x : l)
            if (intero(x.get(campo)) == valore) return x;
        return null;
    }

    static boolean bit(long maschera, int n) {
        return n >= 0 && n < 63 && ((maschera >> n) & 1) == 1;
    }

    // Event filters: -1 or a missing key means any value; StartId bounds the Id (<= with Reverse 1,
    // >= otherwise); Reverse 1 lists newest first; Limit caps the list
    static List<Map<String, Object>> eventi(Dispositivo d, Map<String, Object> p, boolean soloAllarmi) {
        boolean inverso = p.containsKey("Reverse") && intero(p.get("Reverse")) == 1;
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : d.lista("event")) {
            if (soloAllarmi && intero(e.get("HasAlert")) != 1) continue;
            boolean passa = true;
            for (String c : new String[]{"ArchivedStatus", "ReadStatus", "Class", "Acknowledged"}) {
                Object f = p.get(c);
                if (f != null && intero(f) != -1 && intero(f) != intero(e.get(c))) passa = false;
            }
            Object inizio = p.get("StartId");
            if (inizio != null && !String.valueOf(inizio).isEmpty() && !"null".equals(String.valueOf(inizio))) {
                int id = intero(e.get("Id")), limite = intero(inizio);
                if (inverso ? id > limite : id < limite) passa = false;
            }
            if (passa) r.add(e);
        }
        if (inverso) Collections.reverse(r);
        if (p.get("Limit") != null && intero(p.get("Limit")) > 0 && r.size() > intero(p.get("Limit")))
            r = new ArrayList<Map<String, Object>>(r.subList(0, intero(p.get("Limit"))));
        return r;
    }

    void evento(Dispositivo d, int classe, int tipo, long mascheraAree, Map<String, Object> codice, String descrizione) {
        StringBuilder nomi = new StringBuilder();
        for (Map<String, Object> a : d.lista("area"))
            if (bit(mascheraAree, intero(a.get("Id")))) nomi.append(nomi.length() == 0 ? "" : ", ").append(a.get("Name"));
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("Id", (long) d.prossimoEvento++);
        e.put("Class", (long) classe);
        e.put("EventLocalDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        e.put("Type", (long) tipo);
        e.put("Category", 0L);
        e.put("IsRestore", 0L);
        e.put("AreaMask", mascheraAree);
        e.put("AreaNames", nomi.toString());
        e.put("Agent", codice == null ? 0L : codice.get("CodeIndex"));
        e.put("AgentName", codice == null ? "" : "Codice " + codice.get("CodeIndex"));
        e.put("Location", 0L);
        e.put("LocationName", "");
        e.put("Description", descrizione);
        e.put("ReadStatus", 0L);
        e.put("ArchivedStatus", 0L);
        e.put("HasAlert", 0L);
        e.put("Acknowledged", 0L);
        completaEvento(e);
        d.lista("event").add(e);
    }

    // Mode 0 total, 1 partial, 2 instant, 3 disarm (Armed becomes Mode+1: 1..4 as the app shows
    // it); 4 resets the alarm and tamper memories of the area and of its zones
    boolean comandoArea(Dispositivo d, int areaId, int modo, String pin) {
        Map<String, Object> codice = cercaCodice(d, pin);
        Map<String, Object> area = cerca(d.lista("area"), "Id", areaId);
        if (codice == null || area == null || !bit(intero(codice.get("AreaMask")), areaId) || modo < 0 || modo > 4)
            return false;
        String[] nomi = {"Inserimento totale", "Inserimento parziale", "Inserimento istantaneo", "Disinserimento",
                "Reset memorie"};
        if (modo == 4) {
            area.put("AlarmMemory", 0L);
            area.put("TamperMemory", 0L);
            for (Map<String, Object> z : d.lista("zone"))
                if (bit(intero(z.get("Areas")), areaId)) z.put("AlarmMemory", 0L);
        } else {
            area.put("Armed", (long) (modo + 1));
            d.scenarioAttivo = -1;
        }
        evento(d, 0, modo + 1, 1L << areaId, codice, nomi[modo] + " " + area.get("Name"));
        return true;
    }

    // Mode 0 = on / include, 3 = off / bypass. Types 1 and 2 are zones (Bypassed); types 3-7 are
    // outputs (OutputOn), 5 and 7 dimmers whose Mode 3 sets OutputValue to Value; type 8 is both,
    // and the outputs screen marks its commands with Value 1
    boolean comandoZona(Dispositivo d, int zonaId, int modo, int valore, String pin) {
        Map<String, Object> codice = cercaCodice(d, pin);
        Map<String, Object> z = cerca(d.lista("zone"), "Id", zonaId);
        if (codice == null || z == null || (modo != 0 && modo != 3)) return false;
        int tipo = intero(z.get("Type"));
        boolean uscita = (tipo >= 3 && tipo <= 7) || (tipo == 8 && valore == 1);
        String descrizione;
        if (!uscita) {
            z.put("Bypassed", modo == 3 ? 1L : 0L);
            descrizione = (modo == 3 ? "Esclusione zona " : "Inclusione zona ") + z.get("Name");
        } else if (modo == 3 && (tipo == 5 || tipo == 7)) {
            z.put("OutputValue", (long) valore);
            z.put("OutputOn", valore > 0 ? 1L : 0L);
            descrizione = "Uscita " + z.get("Name") + " al " + valore;
        } else {
            z.put("OutputOn", modo == 0 ? 1L : 0L);
            descrizione = "Uscita " + z.get("Name") + (modo == 0 ? " attivata" : " disattivata");
        }
        evento(d, 0, uscita ? 5 : 4, intero(z.get("Areas")), codice, descrizione);
        return true;
    }

    // AreaSet: character i is for area Id i; '0' leaves it, '1'..'4' set Armed to that value.
    // Data: 0 done, 1 no user code authenticated on this device, 2 unknown scenario
    int attivaScenario(Dispositivo d, Map<String, Object> codice, int scenarioId) {
        if (codice == null) return 1;
        Map<String, Object> sc = cerca(d.lista("scenario"), "Id", scenarioId);
        if (sc == null) return 2;
        String set = String.valueOf(sc.get("AreaSet"));
        long maschera = 0;
        for (int i = 0; i < set.length(); i++) {
            char c = set.charAt(i);
            Map<String, Object> area = cerca(d.lista("area"), "Id", i);
            if (c >= '1' && c <= '4' && area != null) {
                area.put("Armed", (long) (c - '0'));
                maschera |= 1L << i;
            }
        }
        d.scenarioAttivo = scenarioId;
        evento(d, 0, 6, maschera, codice, "Scenario " + sc.get("Name") + " attivato");
        return 0;
    }

    // Type 0: area Element armed with Mode (3 = disarm needs nothing); Type 1: the areas that
    // scenario Element arms. Unready = zone (type 1, 2, 8) of those areas, open (Status 2), not
    // bypassed
    List<Object> zoneNonPronte(Dispositivo d, int elemento, int tipo, int modo) {
        long aree = 0;
        if (tipo == 0) {
            if (modo != 3) aree = 1L << elemento;
        } else {
            Map<String, Object> sc = cerca(d.lista("scenario"), "Id", elemento);
            String set = sc == null ? "" : String.valueOf(sc.get("AreaSet"));
            for (int i = 0; i < set.length(); i++)
                if (set.charAt(i) >= '1' && set.charAt(i) <= '3') aree |= 1L << i;
        }
        List<Object> r = new ArrayList<Object>();
        for (Map<String, Object> z : d.lista("zone")) {
            int t = intero(z.get("Type"));
            if ((t == 1 || t == 2 || t == 8) && (intero(z.get("Areas")) & aree) != 0
                    && intero(z.get("Status")) == 2 && intero(z.get("Bypassed")) == 0)
                r.add(z.get("Id"));
        }
        return r;
    }

    // ---------------------------------------------------------------- raw memory

    // 7-byte fault block: bytes 0, 1, 4 fault bits (groups 0, 1, 4), bytes 2-3 the supply voltage
    // little-endian in steps of 0.01516 V
    static byte[] bloccoGuasti(Dispositivo d) {
        int v = (int) Math.round(Double.parseDouble(d.valori.getOrDefault("Voltage", "0")) / 0.01516);
        return new byte[]{(byte) d.numero("Faults0", 0), (byte) d.numero("Faults1", 0), (byte) v, (byte) (v >> 8),
                (byte) d.numero("Faults4", 0), 0, 0};
    }

    // Nexus image (RawRead): fault block at RawFaults, 30 SMS slots of 38 bytes at RawSms.
    // Prime image (PrimeRead): at PrimeRules+116 the SMS base negated (32-bit little-endian), the
    // 30 SMS slots at PrimeSms
    static byte[] memoria(Dispositivo d, long indirizzo, int num, boolean prime) {
        Map<Long, Byte> img = new HashMap<Long, Byte>();
        long sms = prime ? d.numero("PrimeSms", 0x20000) : d.numero("RawSms", 0x3000);
        if (prime) {
            byte[] puntatore = new byte[4];
            scriviLE(puntatore, 0, -sms);
            for (int k = 0; k < 4; k++) img.put(d.numero("PrimeRules", 0x10000) + 116 + k, puntatore[k]);
        } else {
            byte[] g = bloccoGuasti(d);
            for (int k = 0; k < g.length; k++) img.put(d.numero("RawFaults", 0x2C00) + k, g[k]);
        }
        for (Map<String, Object> r : d.lista("sms")) {
            byte[] testo = String.valueOf(r.get("Text")).getBytes(StandardCharsets.ISO_8859_1);
            long base = sms + (intero(r.get("Slot")) - 1) * 38L;
            for (int k = 0; k < testo.length && k < 38; k++) img.put(base + k, testo[k]);
        }
        byte[] out = new byte[Math.max(num, 0)];
        for (int k = 0; k < out.length; k++) {
            Byte b = img.get(indirizzo + k);
            out[k] = b == null ? 0 : b;
        }
        return out;
    }

    static void scriviLE(byte[] b, int da, long v) {
        for (int k = 0; k < 4; k++) b[da + k] = (byte) (v >> (8 * k));
    }

    // ---------------------------------------------------------------- helpers

    static String base64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static int intero(Object o) {
        return (int) lungo(o);
    }

    static long lungo(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o == null) return 0;
        return Long.parseLong(o.toString().trim());
    }

    String nuovoToken() {
        byte[] b = new byte[16];
        caso.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
