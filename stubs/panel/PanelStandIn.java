/*
 * STAND-IN for the alarm panel (the device the app talks to over the LAN). It is not the
 * product's firmware nor its real protocol: it is a small plain-Java TCP server that keeps the
 * panel state read from a text data file, answers reads from it, changes it on commands and
 * logs every command as an event. Two clients speak to it: the Java class Comm (direct panels,
 * Famiglia "0") and the C library that replaces Spring-lib (glob's natives, the other family).
 *
 * Start:   java -cp target/panel PanelStandIn <port> <data file>
 *          e.g. java -cp target/panel PanelStandIn 5004 stubs/panel/panel.dat
 * Build:   javac -d target/panel stubs/panel/PanelStandIn.java
 * State changes live in memory only; the data file is read once at start (format: see panel.dat).
 *
 * ============================== PROTOCOL ==============================
 * TCP, one request per line, ASCII/UTF-8, ended by '\n' ('\r' ignored). A request is a verb and
 * arguments separated by single spaces (arguments never contain spaces). Every reply is either
 *     OK <n>                 followed by exactly n record lines, or
 *     ERR <code> <text>      (one line, no records).
 * Record fields are separated by '|'; texts never contain '|' or newlines. Lists inside a field
 * are comma separated. Numbers are decimal unless said otherwise. Area numbers are 0-based
 * everywhere except in CMD (see there). The connection stays open until QUIT or close; the
 * server closes an idle connection after 60 s.
 *
 * Session
 *   LOGIN <password> [<user>]   must be the first request. Wrong password (or, when given, a
 *                               user other than the panel's) -> ERR 10. -> OK 0
 *   CODE <pin>                  checks a user code and keeps it as the session code.
 *                               -> OK 1: index|name|type|areamask|outmask      (ERR 1 if wrong)
 *                               type 0 user, 1 installer; areamask: bit a = area a allowed;
 *                               outmask: hex bytes, byte 0 bits 0..2 = fixed outputs 0..2,
 *                               byte 1+k bit b = logical terminal 8k+b allowed as output.
 *   QUIT                        -> OK 0, then the server closes.
 * Reads (need LOGIN)
 *   CONF      -> OK 1: model|areas|logical|physical|fixed|keypads|smsslots
 *             logical = number of logical terminals (a multiple of 8); physical = number of
 *             physical positions; positions 0..fixed-1 are the panel's fixed outputs.
 *   INFO      -> OK 1: fw|model|active|activename       active = scenario number or -1
 *             (the active scenario is the first one whose non-zero area modes all equal the
 *             current area states).
 *   AREAS     -> OK n: num|name|state|alarm|tamper|alarmmem|tampermem
 *             state 1 armed total, 2 partial, 3 instant, 4 disarmed; the others 0/1.
 *   TERMS     -> OK logical: num|name|type|kind|area|phys|state|included|alarmmem|on|level|
 *                            voltage|power|cosphi|internal
 *             one record per logical terminal 0..logical-1 (unused ones: type 0, kind 0, name "").
 *             type: 0 zone/unused, 1 on/off output, 2 output with a value.
 *             kind: 0 plain, 5 dimmer (power W), 6 on/off with power W and cos-phi,
 *                   7 analog output (level = tenths of a volt).
 *             state (zones): 0 fault, 1 rest, 2 alarm, 3 tamper. included 1 = not bypassed.
 *             phys = physical position (-1 none). level 0..255. internal 1 = left out of
 *             partial arming.
 *   PHYS      -> OK physical: pos|logical        logical -1 = not a terminal (fixed outputs).
 *   FIXED     -> OK fixed: num|name|on
 *   SCENARIOS -> OK n: num|name|active|modes
 *             modes: one digit per area 0..areas-1: 0 not involved, 1 total, 2 partial,
 *             3 instant, 4 disarm.
 *   NOTREADY A <area> <tipo>   zones not ready to arm area (0-based) with tipo 1 total or
 *                              2 partial/instant -> OK k: zone numbers (logical terminals)
 *   NOTREADY S <scenario>      the same for all areas a scenario arms -> OK k: zone numbers
 *             A zone is not ready when it is a zone of that area, included, not at rest, and
 *             (tipo 1 or not internal).
 *   KEYPADS   -> OK n: num|name|type|thermo|temp|mode|season|heating
 *             type 0 absent, 1 keypad with thermostat, 2 keypad without; thermo 1 = the
 *             temperature reading is enabled; temp tenths of degC (-1 none); mode 0 off,
 *             1 manual, 2 daily, 3 weekly, 4 antifreeze; season 0 winter, 1 summer;
 *             heating 1 = the thermostat output is on now.
 *   PROG <k>  -> OK 1: mode|season|setpoint|d0,..,d23|w0,..,w167     (keypad k, 0-based)
 *             setpoint and program values are units of 0.1 degC above 10.0 degC (0..250:
 *             125 = 22.5 degC). Weekly index = hour*7 + day, day 0 = Sunday.
 *   FAULTS    -> OK 1: g0|g1|g4|millivolts   fault bits of groups 0, 1 and 4; supply voltage
 *   GSM       -> OK 1: operator|signal|credit|faults|fw
 *             signal 0..100 (%), credit text, faults = GSM fault bits, fw = module revision.
 *   SMS <slot>-> OK 1: text, or OK 0 when the slot (0..smsslots-1) is empty
 *   LOGINFO   -> OK 1: count|newest|oldest     event numbers (-1 when the log is empty)
 *   LOG <from> <count>  -> OK n: num|secs|text|agent|location|remote|areas
 *             events from number <from> going back (newest first), at most <count>;
 *             secs = seconds since 2000-01-01 00:00:00 local time; remote 1 = command
 *             received over this protocol; areas = comma list of 0-based areas (may be empty).
 *   NAMES <table>  -> OK n: idx|text
 *             tables: areas, terms, fixed, scenarios, keypads, codes, plus any table named in
 *             the data file ("name|table|idx|text" lines, e.g. proxi, expanders, keys,
 *             phones, timers, sirens).
 * Commands (need LOGIN; every command, accepted or not, is logged as an event)
 *   CMD <pin> <cmd> <quale> <n> <double>   -> OK 1: esito   (0 done, 2 done with a value)
 *                                          or ERR <esito> <text>
 *     cmd 1 area arming: n = area+1 (1-based here), quale 1 total, 2 partial, 3 instant,
 *           4 disarm. Arming does not check readiness (the client asks NOTREADY first).
 *     cmd 2 area reset: n = area+1; clears alarm/tamper and their memories of the area and
 *           the alarm memory of its zones.
 *     cmd 3 zone: n = logical terminal number, quale 0 include, 1 bypass; double ignored.
 *     cmd 4 output: n = physical position (0..fixed-1 = fixed output); quale 0 off / 1 on for
 *           on/off outputs, the level 0..255 for kind 5 and 7 (esito 2).
 *     cmd 6 scenario: n = scenario number; applies its area modes.
 *   TSET <k> <field> <value>   thermostat write, needs a session CODE -> OK 0
 *     field 0 mode, 1 season, 2 manual setpoint, 3..26 daily hour field-3,
 *     27..194 weekly index field-27; value 0..255.
 * Error codes
 *   1 wrong user code          3 code not allowed for that area/output/zone
 *   4 no such object           8 malformed request / unknown verb
 *   10 wrong password or user  11 LOGIN first          12 CODE first
 * ======================================================================
 */

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class PanelStandIn {

    static class Area { String name; int state = 4, alarm, tamper, alarmMem, tamperMem; }
    static class Term {
        String name = ""; int type, kind, area, phys = -1, state = 1, included = 1, alarmMem, on, level,
                voltage, power, cosphi, internal;
    }
    static class Fixed { String name; int on; }
    static class Scenario { String name; String modes; }
    static class Keypad {
        String name; int type, thermo, temp = -1, mode, season, setpoint;
        int[] daily = new int[24], weekly = new int[168];
    }
    static class Code { String pin, name; int type, areaMask; byte[] outMask; }
    static class Event { int num; long secs; String text, agent, location, areas; int remote; }

    static String model = "NEXUS", password = "", user = "";
    static int fw, numAree, logici = 8, fisici = 3, numFisse = 3, smsSlots = 30;
    static final List<Area> aree = new ArrayList<>();
    static Term[] term;
    static int[] posizioni;          // physical position -> logical terminal (-1 none)
    static final List<Fixed> fisse = new ArrayList<>();
    static final List<Scenario> scenari = new ArrayList<>();
    static final List<Keypad> tastiere = new ArrayList<>();
    static final List<Code> codici = new ArrayList<>();
    static final List<Event> eventi = new ArrayList<>();
    static final java.util.Map<String, java.util.TreeMap<Integer, String>> nomi = new LinkedHashMap<>();
    static int[] guasti = new int[3];
    static int millivolt;
    static String gsmOperatore = "", gsmCredito = "";
    static int gsmSegnale, gsmGuasti, gsmFw;
    static String[] sms;
    static final Object lock = new Object();
    static final long EPOCH2000 = new Calendar.Builder().setDate(2000, 0, 1).build().getTimeInMillis() / 1000;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java -cp target/panel PanelStandIn <port> <data file>");
            System.exit(2);
        }
        carica(args[1]);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("panel stand-in listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            final Socket s = server.accept();
            new Thread(() -> servi(s)).start();
        }
    }

    // ------------------------------------------------------------------ data file
    static int num(String s) { return Integer.parseInt(s.trim()); }

    static int[] lista(String s, int n) {
        int[] r = new int[n];
        String[] p = s.trim().isEmpty() ? new String[0] : s.split(",");
        for (int i = 0; i < n && i < p.length; i++) r[i] = num(p[i]);
        return r;
    }

    static void carica(String file) throws Exception {
        List<String[]> righe = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String l;
            while ((l = in.readLine()) != null) {
                l = l.trim();
                if (l.isEmpty() || l.startsWith("#")) continue;
                righe.add(l.split("\\|", -1));
            }
        }
        // limits first, so the terminal table can be sized
        for (String[] r : righe)
            if (r[0].equals("limits")) { logici = num(r[1]); fisici = num(r[2]); numFisse = num(r[3]); smsSlots = num(r[4]); }
        term = new Term[logici];
        for (int i = 0; i < logici; i++) term[i] = new Term();
        posizioni = new int[fisici];
        java.util.Arrays.fill(posizioni, -1);
        sms = new String[smsSlots];
        for (int i = 0; i < numFisse; i++) { Fixed f = new Fixed(); f.name = "Uscita " + (i + 1); fisse.add(f); }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String[] r : righe) {
            switch (r[0]) {
                case "panel": model = r[1]; fw = num(r[2]); break;
                case "password": password = r[1]; break;
                case "user": user = r[1]; break;
                case "limits": break;
                case "code": {
                    Code c = new Code();
                    c.pin = r[1]; c.name = r[2]; c.type = num(r[3]); c.areaMask = Integer.parseInt(r[4], 16);
                    c.outMask = new byte[1 + (logici + 7) / 8];
                    for (String o : r[5].split(",")) {
                        o = o.trim();
                        if (o.equals("all")) java.util.Arrays.fill(c.outMask, (byte) 0xFF);
                        else if (o.startsWith("F")) c.outMask[0] |= 1 << num(o.substring(1));
                        else if (o.startsWith("T")) { int t = num(o.substring(1)); c.outMask[1 + t / 8] |= 1 << (t % 8); }
                    }
                    c.outMask[0] &= (1 << numFisse) - 1;
                    codici.add(c);
                    break;
                }
                case "area": {
                    int n = num(r[1]);
                    while (aree.size() <= n) { Area a = new Area(); a.name = "Area " + (aree.size() + 1); aree.add(a); }
                    Area a = aree.get(n);
                    a.name = r[2]; a.state = num(r[3]); a.alarm = num(r[4]); a.tamper = num(r[5]);
                    a.alarmMem = num(r[6]); a.tamperMem = num(r[7]);
                    break;
                }
                case "term": {
                    Term t = term[num(r[1])];
                    t.name = r[2];
                    switch (r[3]) {
                        case "zone": t.type = 0; t.kind = 0; break;
                        case "out": t.type = 1; t.kind = 0; break;
                        case "outpower": t.type = 1; t.kind = 6; break;
                        case "dimmer": t.type = 2; t.kind = 5; break;
                        case "analog": t.type = 2; t.kind = 7; break;
                        default: throw new IllegalArgumentException("unknown terminal kind " + r[3]);
                    }
                    t.area = num(r[4]); t.phys = num(r[5]); t.state = num(r[6]); t.included = num(r[7]);
                    t.alarmMem = num(r[8]); t.internal = num(r[9]); t.on = num(r[10]); t.level = num(r[11]);
                    t.voltage = num(r[12]); t.power = num(r[13]); t.cosphi = num(r[14]);
                    if (t.phys >= 0) posizioni[t.phys] = num(r[1]);
                    break;
                }
                case "fixed": { Fixed f = fisse.get(num(r[1])); f.name = r[2]; f.on = num(r[3]); break; }
                case "scenario": {
                    int n = num(r[1]);
                    while (scenari.size() <= n) { Scenario s = new Scenario(); s.name = ""; s.modes = ""; scenari.add(s); }
                    scenari.get(n).name = r[2]; scenari.get(n).modes = r[3];
                    break;
                }
                case "keypad": {
                    int n = num(r[1]);
                    while (tastiere.size() <= n) { Keypad k = new Keypad(); k.name = "Tastiera " + (tastiere.size() + 1); tastiere.add(k); }
                    Keypad k = tastiere.get(n);
                    k.name = r[2]; k.type = num(r[3]); k.thermo = num(r[4]); k.temp = num(r[5]); k.mode = num(r[6]);
                    k.season = num(r[7]); k.setpoint = num(r[8]); k.daily = lista(r[9], 24); k.weekly = lista(r[10], 168);
                    break;
                }
                case "fault": guasti[gruppo(num(r[1]))] |= 1 << num(r[2]); break;
                case "voltage": millivolt = num(r[1]); break;
                case "gsm": gsmOperatore = r[1]; gsmSegnale = num(r[2]); gsmCredito = r[3]; gsmGuasti = num(r[4]); gsmFw = num(r[5]); break;
                case "sms": sms[num(r[1])] = r[2]; break;
                case "event": {
                    Event e = new Event();
                    e.secs = df.parse(r[1]).getTime() / 1000 - EPOCH2000;
                    e.text = r[2]; e.agent = r[3]; e.location = r[4]; e.remote = num(r[5]); e.areas = r[6];
                    e.num = eventi.size();
                    eventi.add(e);
                    break;
                }
                case "name": nomi.computeIfAbsent(r[1], k -> new java.util.TreeMap<>()).put(num(r[2]), r[3]); break;
                default: throw new IllegalArgumentException("unknown line: " + r[0]);
            }
        }
        numAree = aree.size();
    }

    /** Fault groups kept: 0, 1 and 4 (index 0, 1, 2). */
    static int gruppo(int g) {
        if (g == 0 || g == 1) return g;
        if (g == 4) return 2;
        throw new IllegalArgumentException("fault group must be 0, 1 or 4");
    }

    // ------------------------------------------------------------------ connection
    static class Sessione { boolean login; Code codice; }

    static void servi(Socket s) {
        Sessione ses = new Sessione();
        try (Socket sock = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
            sock.setSoTimeout(60000);
            OutputStream out = sock.getOutputStream();
            String riga;
            while ((riga = in.readLine()) != null) {
                riga = riga.replace("\r", "").trim();
                if (riga.isEmpty()) continue;
                String risposta;
                synchronized (lock) {
                    risposta = rispondi(ses, riga.split(" "));
                }
                out.write(risposta.getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (riga.equals("QUIT")) break;
            }
        } catch (Exception e) {
            // connection dropped or idle: nothing to keep
        }
    }

    static String ok(List<String> r) {
        StringBuilder sb = new StringBuilder("OK ").append(r.size()).append('\n');
        for (String x : r) sb.append(x).append('\n');
        return sb.toString();
    }

    static String ok(String... r) { return ok(java.util.Arrays.asList(r)); }

    static String err(int code, String text) { return "ERR " + code + " " + text + "\n"; }

    static String j(Object... f) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < f.length; i++) { if (i > 0) sb.append('|'); sb.append(f[i]); }
        return sb.toString();
    }

    static String rispondi(Sessione ses, String[] a) {
        try {
            String v = a[0];
            if (v.equals("QUIT")) return ok();
            if (v.equals("LOGIN")) {
                if (a.length < 2 || !a[1].equals(password) || (a.length > 2 && !a[2].equals(user)))
                    return err(10, "wrong password or user");
                ses.login = true;
                return ok();
            }
            if (!ses.login) return err(11, "LOGIN first");
            switch (v) {
                case "CODE": {
                    Code c = codice(a.length > 1 ? a[1] : "");
                    if (c == null) { ses.codice = null; return err(1, "wrong code"); }
                    ses.codice = c;
                    return ok(j(codici.indexOf(c), c.name, c.type, c.areaMask, hex(c.outMask)));
                }
                case "CONF": return ok(j(model, numAree, logici, fisici, numFisse, tastiere.size(), smsSlots));
                case "INFO": {
                    int att = scenarioAttivo();
                    return ok(j(fw, model, att, att < 0 ? "" : scenari.get(att).name));
                }
                case "AREAS": {
                    List<String> r = new ArrayList<>();
                    for (int i = 0; i < aree.size(); i++) {
                        Area x = aree.get(i);
                        r.add(j(i, x.name, x.state, x.alarm, x.tamper, x.alarmMem, x.tamperMem));
                    }
                    return ok(r);
                }
                case "TERMS": {
                    List<String> r = new ArrayList<>();
                    for (int i = 0; i < logici; i++) {
                        Term t = term[i];
                        r.add(j(i, t.name, t.type, t.kind, t.area, t.phys, t.state, t.included, t.alarmMem, t.on,
                                t.level, t.voltage, t.power, t.cosphi, t.internal));
                    }
                    return ok(r);
                }
                case "PHYS": {
                    List<String> r = new ArrayList<>();
                    for (int i = 0; i < fisici; i++) r.add(j(i, posizioni[i]));
                    return ok(r);
                }
                case "FIXED": {
                    List<String> r = new ArrayList<>();
                    for (int i = 0; i < fisse.size(); i++) r.add(j(i, fisse.get(i).name, fisse.get(i).on));
                    return ok(r);
                }
                case "SCENARIOS": {
                    List<String> r = new ArrayList<>();
                    int att = scenarioAttivo();
                    for (int i = 0; i < scenari.size(); i++)
                        r.add(j(i, scenari.get(i).name, i == att ? 1 : 0, scenari.get(i).modes));
                    return ok(r);
                }
                case "NOTREADY": {
                    List<String> r = new ArrayList<>();
                    boolean[] np = new boolean[logici];
                    if (a[1].equals("A")) {
                        int area = num(a[2]);
                        if (area < 0 || area >= aree.size()) return err(4, "no such area");
                        nonPronte(area, num(a[3]), np);
                    } else {
                        int sc = num(a[2]);
                        if (sc < 0 || sc >= scenari.size()) return err(4, "no such scenario");
                        String m = scenari.get(sc).modes;
                        for (int i = 0; i < m.length() && i < aree.size(); i++) {
                            int modo = m.charAt(i) - '0';
                            if (modo >= 1 && modo <= 3) nonPronte(i, modo == 1 ? 1 : 2, np);
                        }
                    }
                    for (int i = 0; i < logici; i++) if (np[i]) r.add(String.valueOf(i));
                    return ok(r);
                }
                case "KEYPADS": {
                    List<String> r = new ArrayList<>();
                    for (int i = 0; i < tastiere.size(); i++) {
                        Keypad k = tastiere.get(i);
                        r.add(j(i, k.name, k.type, k.thermo, k.temp, k.mode, k.season, caldaia(k)));
                    }
                    return ok(r);
                }
                case "PROG": {
                    int k = num(a[1]);
                    if (k < 0 || k >= tastiere.size()) return err(4, "no such keypad");
                    Keypad t = tastiere.get(k);
                    return ok(j(t.mode, t.season, t.setpoint, csv(t.daily), csv(t.weekly)));
                }
                case "FAULTS": return ok(j(guasti[0], guasti[1], guasti[2], millivolt));
                case "GSM": return ok(j(gsmOperatore, gsmSegnale, gsmCredito, gsmGuasti, gsmFw));
                case "SMS": {
                    int n = num(a[1]);
                    if (n < 0 || n >= smsSlots) return err(4, "no such slot");
                    return sms[n] == null || sms[n].isEmpty() ? ok() : ok(sms[n]);
                }
                case "LOGINFO":
                    return ok(j(eventi.size(), eventi.isEmpty() ? -1 : eventi.size() - 1, eventi.isEmpty() ? -1 : 0));
                case "LOG": {
                    int da = num(a[1]), quanti = num(a[2]);
                    List<String> r = new ArrayList<>();
                    for (int i = Math.min(da, eventi.size() - 1); i >= 0 && r.size() < quanti; i--) {
                        Event e = eventi.get(i);
                        r.add(j(e.num, e.secs, e.text, e.agent, e.location, e.remote, e.areas));
                    }
                    return ok(r);
                }
                case "NAMES": return ok(nomiTabella(a[1]));
                case "CMD": return comando(a);
                case "TSET": {
                    if (ses.codice == null) return err(12, "CODE first");
                    int k = num(a[1]), campo = num(a[2]), val = num(a[3]) & 0xFF;
                    if (k < 0 || k >= tastiere.size() || tastiere.get(k).type != 1) {
                        evento("Scrittura termostato rifiutata", ses.codice.name, new int[0]);
                        return err(4, "no such thermostat");
                    }
                    Keypad t = tastiere.get(k);
                    String cosa;
                    if (campo == 0) { t.mode = val; cosa = "modo " + val; }
                    else if (campo == 1) { t.season = val; cosa = val == 0 ? "inverno" : "estate"; }
                    else if (campo == 2) { t.setpoint = val; cosa = "manuale " + gradi(val); }
                    else if (campo <= 26) { t.daily[campo - 3] = val; cosa = "giornaliero ore " + (campo - 3) + " " + gradi(val); }
                    else if (campo <= 194) { t.weekly[campo - 27] = val; cosa = "settimanale " + (campo - 27) + " " + gradi(val); }
                    else return err(8, "bad field");
                    evento("Termostato " + t.name + ": " + cosa, ses.codice.name, new int[0]);
                    return ok();
                }
                default: return err(8, "unknown request");
            }
        } catch (RuntimeException e) {
            return err(8, "malformed request");
        }
    }

    static String comando(String[] a) {
        String pin = a[1];
        int cmd = num(a[2]), quale = num(a[3]), n = num(a[4]);
        Code c = codice(pin);
        if (c == null) {
            evento("Codice errato (comando " + cmd + ")", "?", new int[0]);
            return err(1, "wrong code");
        }
        switch (cmd) {
            case 1:
            case 2: {
                int area = n - 1;
                if (area < 0 || area >= aree.size()) return rifiuto(c, 4, "area " + n, new int[0]);
                if ((c.areaMask & (1 << area)) == 0) return rifiuto(c, 3, "area " + n, new int[]{area});
                Area x = aree.get(area);
                if (cmd == 2) {
                    x.alarm = 0; x.tamper = 0; x.alarmMem = 0; x.tamperMem = 0;
                    for (Term t : term) if (t.type == 0 && t.area == area) t.alarmMem = 0;
                    evento("Reset " + x.name, c.name, new int[]{area});
                    return ok("0");
                }
                if (quale < 1 || quale > 4) return rifiuto(c, 8, "area " + n, new int[]{area});
                x.state = quale;
                evento(NOMI_MODO[quale] + " " + x.name, c.name, new int[]{area});
                return ok("0");
            }
            case 3: {
                if (n < 0 || n >= logici || term[n].name.isEmpty() || term[n].type != 0)
                    return rifiuto(c, 4, "zona " + n, new int[0]);
                Term t = term[n];
                if ((c.areaMask & (1 << t.area)) == 0) return rifiuto(c, 3, t.name, new int[]{t.area});
                t.included = quale == 0 ? 1 : 0;
                evento((quale == 0 ? "Inclusione " : "Esclusione ") + t.name, c.name, new int[]{t.area});
                return ok("0");
            }
            case 4: {
                if (n >= 0 && n < numFisse) {
                    if ((c.outMask[0] & (1 << n)) == 0) return rifiuto(c, 3, fisse.get(n).name, new int[0]);
                    fisse.get(n).on = quale == 0 ? 0 : 1;
                    evento((quale == 0 ? "Disattivazione " : "Attivazione ") + fisse.get(n).name, c.name, new int[0]);
                    return ok("0");
                }
                int l = n >= 0 && n < fisici ? posizioni[n] : -1;
                if (l < 0 || term[l].type == 0) return rifiuto(c, 4, "uscita " + n, new int[0]);
                Term t = term[l];
                if ((c.outMask[1 + l / 8] & (1 << (l % 8))) == 0) return rifiuto(c, 3, t.name, new int[0]);
                if (t.kind == 5 || t.kind == 7) {
                    t.level = quale & 0xFF;
                    t.on = t.level > 0 ? 1 : 0;
                    evento("Livello " + t.level + " " + t.name, c.name, new int[0]);
                    return ok("2");
                }
                t.on = quale == 0 ? 0 : 1;
                evento((quale == 0 ? "Disattivazione " : "Attivazione ") + t.name, c.name, new int[0]);
                return ok("0");
            }
            case 6: {
                if (n < 0 || n >= scenari.size()) return rifiuto(c, 4, "scenario " + n, new int[0]);
                Scenario s = scenari.get(n);
                List<Integer> coinvolte = new ArrayList<>();
                for (int i = 0; i < s.modes.length() && i < aree.size(); i++)
                    if (s.modes.charAt(i) != '0') coinvolte.add(i);
                int[] ar = coinvolte.stream().mapToInt(Integer::intValue).toArray();
                for (int i : ar) if ((c.areaMask & (1 << i)) == 0) return rifiuto(c, 3, "scenario " + s.name, ar);
                for (int i : ar) aree.get(i).state = s.modes.charAt(i) - '0';
                evento("Scenario " + s.name, c.name, ar);
                return ok("0");
            }
            default:
                return rifiuto(c, 8, "comando " + cmd, new int[0]);
        }
    }

    static final String[] NOMI_MODO = {"", "Inserimento totale", "Inserimento parziale", "Inserimento istantaneo", "Disinserimento"};

    static String rifiuto(Code c, int codice, String cosa, int[] aree) {
        evento("Comando rifiutato (" + codice + "): " + cosa, c.name, aree);
        return err(codice, "refused");
    }

    static void evento(String testo, String agente, int[] ar) {
        Event e = new Event();
        e.num = eventi.size();
        e.secs = System.currentTimeMillis() / 1000 - EPOCH2000;
        e.text = testo; e.agent = agente; e.location = "App"; e.remote = 1;
        StringBuilder sb = new StringBuilder();
        for (int i : ar) { if (sb.length() > 0) sb.append(','); sb.append(i); }
        e.areas = sb.toString();
        eventi.add(e);
        System.out.println("event " + e.num + ": " + testo + " [" + agente + "]");
    }

    static Code codice(String pin) {
        for (Code c : codici) if (c.pin.equals(pin)) return c;
        return null;
    }

    static int scenarioAttivo() {
        for (int s = 0; s < scenari.size(); s++) {
            String m = scenari.get(s).modes;
            boolean coinvolto = false, uguale = true;
            for (int i = 0; i < m.length() && i < aree.size(); i++) {
                int modo = m.charAt(i) - '0';
                if (modo == 0) continue;
                coinvolto = true;
                if (aree.get(i).state != modo) uguale = false;
            }
            if (coinvolto && uguale) return s;
        }
        return -1;
    }

    static void nonPronte(int area, int tipo, boolean[] np) {
        for (int i = 0; i < logici; i++) {
            Term t = term[i];
            if (t.name.isEmpty() || t.type != 0 || t.area != area || t.included == 0 || t.state == 1) continue;
            if (tipo == 1 || t.internal == 0) np[i] = true;
        }
    }

    /** 1 when the thermostat output is on: winter below the target, summer above it. */
    static int caldaia(Keypad k) {
        if (k.type != 1 || k.mode == 0 || k.temp < 0) return 0;
        Calendar now = Calendar.getInstance();
        int ora = now.get(Calendar.HOUR_OF_DAY), giorno = now.get(Calendar.DAY_OF_WEEK) - 1;
        int obiettivo;
        switch (k.mode) {
            case 1: obiettivo = k.setpoint + 100; break;
            case 2: obiettivo = k.daily[ora] + 100; break;
            case 3: obiettivo = k.weekly[ora * 7 + giorno] + 100; break;
            default: obiettivo = 50; break;   // antifreeze: 5.0 degC
        }
        return k.season == 0 ? (k.temp < obiettivo ? 1 : 0) : (k.temp > obiettivo ? 1 : 0);
    }

    static List<String> nomiTabella(String tab) {
        List<String> r = new ArrayList<>();
        switch (tab) {
            case "areas": for (int i = 0; i < aree.size(); i++) r.add(j(i, aree.get(i).name)); break;
            case "terms": for (int i = 0; i < logici; i++) r.add(j(i, term[i].name)); break;
            case "fixed": for (int i = 0; i < fisse.size(); i++) r.add(j(i, fisse.get(i).name)); break;
            case "scenarios": for (int i = 0; i < scenari.size(); i++) r.add(j(i, scenari.get(i).name)); break;
            case "keypads": for (int i = 0; i < tastiere.size(); i++) r.add(j(i, tastiere.get(i).name)); break;
            case "codes": for (int i = 0; i < codici.size(); i++) r.add(j(i, codici.get(i).name)); break;
            default:
                if (nomi.containsKey(tab))
                    for (java.util.Map.Entry<Integer, String> e : nomi.get(tab).entrySet()) r.add(j(e.getKey(), e.getValue()));
        }
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    static String csv(int[] v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length; i++) { if (i > 0) sb.append(','); sb.append(v[i]); }
        return sb.toString();
    }

    static String gradi(int v) { return ((v + 100) / 10) + "," + ((v + 100) % 10) + " C"; }

}
