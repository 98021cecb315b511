package share.applicazione;

import android.content.Context;

import com.sicurit.sicu.R;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Client of the direct panels of the Famiglia "0" (Nexus) family: a TCP connection to the host
 * and port set by the user, speaking the line protocol described at the top of
 * stubs/panel/PanelStandIn.java (requests "VERB args", replies "OK n" + n records of fields
 * separated by '|', or "ERR code text").
 *
 * A session: open_wiznet (LAN module, password only) or net_sl_open (password, user and user
 * code), then leggipersonalizzazione (panel limits), LeggiRevisioneFirmwareNoMsg (checks the user
 * code and stores in glob the firmware revision, the code's area and output masks and the active
 * scenario; glob.doppio_codice is 1 on success, 2 when the panel refuses the code, 0 when it does
 * not answer), then the reads and commands, then close_wiznet / net_sl_close.
 *
 * Data laid out for the callers:
 * - T_Zone_RealTime.Zone2, with L = getLogici() (a multiple of 8): 2 bits per logical terminal
 *   (terminal t at byte t/4, bits 2*(t%4)..+1: 0 fault, 1 rest, 2 alarm, 3 tamper), L*2/8+1
 *   bytes; then L/8+1 bytes with bit t = 1 when terminal t is included (not bypassed); then
 *   L/8+1 bytes with bit t = output t active and bits L..L+2 = fixed outputs 0..2; then L/8+1
 *   bytes with bit t = alarm memory of zone t.
 * - Mask of outputs (glob.setMaskUscite): byte 0 bits 0..2 = fixed outputs, byte 1+k bit b =
 *   logical terminal 8k+b usable by the code.
 * - EseguiComando(code, cmd, quale, n, double): cmd 1 area arming (n = area+1, quale 1 total,
 *   2 partial, 3 instant, 4 disarm), 2 area reset (n = area+1), 3 zone (n = logical terminal,
 *   quale 0 include, 1 bypass), Map.CMD_USCITA_ATTDIS output (n = physical position, 0..2 the
 *   fixed outputs; quale 0/1, or the level for dimmer and analog outputs), 6 scenario
 *   (n = scenario number). Result 0 done, 2 done with a value, otherwise the panel's error code.
 */
public class Comm {

    public static final int MAX_AREE = 16;
    // bytes per scenario in LeggiModiInserimento: one nibble (arming mode) per area
    public static final int MAX_NUM_DATI_MODI_INS = MAX_AREE / 2;

    private static final int TIMEOUT = 5000;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long EPOCH2000 = new GregorianCalendar(2000, 0, 1).getTimeInMillis() / 1000;

    private final glob appState;

    private String host = "";
    private int porta;
    private byte lan;
    private String utente = "";
    private String password = "";
    private String codeute = "";
    private String codiceSessione = "";   // PIN given to net_sl_open: the session's code

    private Socket sock;
    private BufferedReader in;
    private OutputStream out;
    private int errore;            // code of the last "ERR" reply, -1 after an I/O failure

    // from CONF (leggipersonalizzazione)
    private boolean conf;
    private int numAree, logici, fisici, numFisse;
    // from KEYPADS (Tastiere_presenti / Tastiera_cmdhoc)
    private ArrayList<String[]> tastiere = new ArrayList<String[]>();

    public Comm(Context ctx) {
        appState = (glob) ctx.getApplicationContext();
    }

    public static boolean IsBitSet(byte b, byte bit) {
        return ((b >> bit) & 1) == 1;
    }

    public static boolean IsBitSet16(int b, byte bit) {
        return ((b >> bit) & 1) == 1;
    }

    public void setHost(String host) { this.host = host; }

    public void setPorta(int porta) { this.porta = porta; }

    public void setLan(byte lan) { this.lan = lan; }

    public void setuser(String user) { this.utente = user; }

    public void setpass(String pass) { this.password = pass; }

    public void setcodeute(String code) { this.codeute = code; }

    public int getLogici() { return logici; }

    public int getFisici() { return fisici; }

    /*********************************** CONNESSIONE ***********************************/

    /** Opens the LAN-module link with the password. 0 = open, 1 = password refused, -1 = no link. */
    public int open_wiznet(String host, byte[] pass, int port) {
        this.host = host;
        this.porta = port;
        this.password = new String(pass, UTF8);
        codiceSessione = "";
        return apri("LOGIN " + password);
    }

    /** Opens the "net_sl" link with password and user; the code is kept for the session. */
    public int net_sl_open(String host, int port, String user, String pass, String code) {
        this.host = host;
        this.porta = port;
        this.utente = user;
        this.password = pass;
        this.codeute = code;
        codiceSessione = code == null ? "" : code;
        return apri("LOGIN " + pass + " " + user);
    }

    public void close_wiznet() {
        chiudi();
    }

    public void net_sl_close() {
        chiudi();
    }

    private int apri(String login) {
        chiudi();
        conf = false;
        try {
            sock = new Socket();
            sock.connect(new InetSocketAddress(host, porta), TIMEOUT);
            sock.setSoTimeout(TIMEOUT);
            in = new BufferedReader(new InputStreamReader(sock.getInputStream(), UTF8));
            out = sock.getOutputStream();
            if (chiedi(login) == null) {
                chiudi();
                return 1;
            }
            return 0;
        } catch (Exception e) {
            chiudi();
            return -1;
        }
    }

    private void chiudi() {
        if (sock == null) return;
        try {
            out.write("QUIT\n".getBytes(UTF8));
            out.flush();
        } catch (Exception e) {
            // the link is being dropped anyway
        }
        try {
            sock.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sock = null;
        in = null;
        out = null;
    }

    /** One request: the reply records, or null on "ERR" (code in errore). */
    private ArrayList<String[]> chiedi(String richiesta) throws IOException {
        if (sock == null) throw new IOException("not connected");
        out.write((richiesta + "\n").getBytes(UTF8));
        out.flush();
        String testa = in.readLine();
        if (testa == null) throw new EOFException("connection closed");
        errore = 0;
        if (testa.startsWith("ERR ")) {
            String[] p = testa.split(" ");
            errore = Integer.parseInt(p[1]);
            return null;
        }
        if (!testa.startsWith("OK ")) throw new IOException("bad reply: " + testa);
        int n = Integer.parseInt(testa.substring(3).trim());
        ArrayList<String[]> righe = new ArrayList<String[]>();
        for (int i = 0; i < n; i++) {
            String r = in.readLine();
            if (r == null) throw new EOFException("connection closed");
            righe.add(r.split("\\|", -1));
        }
        return righe;
    }

    /** Like chiedi for the reads: null on error or on a lost link (errore -1). */
    private ArrayList<String[]> leggi(String richiesta) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        if (sock == null) {
            errore = -1;
            return null;
        }
        try {
            return chiedi(richiesta);
        } catch (Exception e) {
            e.printStackTrace();
            chiudi();
            errore = -1;
            return null;
        }
    }

    private static int n(String s) {
        return Integer.parseInt(s.trim());
    }

    private boolean caricaConf() throws InterruptedException {
        if (conf) return true;
        ArrayList<String[]> r = leggi("CONF");
        if (r == null || r.size() < 1) return false;
        String[] c = r.get(0);
        numAree = n(c[1]);
        logici = n(c[2]);
        fisici = n(c[3]);
        numFisse = n(c[4]);
        conf = true;
        return true;
    }

    /*********************************** LETTURE ***********************************/

    /** Reads the panel customisation: number of areas, terminals and fixed outputs. */
    public boolean leggipersonalizzazione() throws InterruptedException {
        conf = false;
        return caricaConf();
    }

    /**
     * Checks the user code (the one set with setcodeute, or else the PIN the net_sl session was
     * opened with) and reads the firmware revision and the active scenario, storing them in glob
     * together with the code's area and output masks.
     */
    public boolean LeggiRevisioneFirmwareNoMsg() throws InterruptedException {
        String codice = codeute == null || codeute.isEmpty() ? codiceSessione : codeute;
        ArrayList<String[]> r = leggi("CODE " + codice);
        if (r == null || r.size() < 1) {
            appState.setdoppiocodice(errore == -1 ? 0 : 2);
            return false;
        }
        String[] c = r.get(0);
        appState.setMaskCodice(n(c[3]));
        String hex = c[4];
        byte[] mask = new byte[hex.length() / 2];
        for (int i = 0; i < mask.length; i++)
            mask[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        appState.setMaskUscite(mask);

        r = leggi("INFO");
        if (r == null || r.size() < 1) {
            appState.setdoppiocodice(errore == -1 ? 0 : 2);
            return false;
        }
        String[] info = r.get(0);
        appState.setRevisioneFirmware(n(info[0]));
        int attivo = n(info[2]);
        appState.setQualeScenarioAttivo(attivo);
        appState.setDescrizioneScenario(attivo < 0 ? "" : info[3]);
        appState.setdoppiocodice(1);
        return true;
    }

    /**
     * Loads into glob what the outputs screen keeps between reads: fixed outputs, logical and
     * physical terminals, terminal names and their counts.
     */
    public boolean leggi_informaizoni_memoria_uscite() throws InterruptedException {
        if (sock == null || !caricaConf()) return false;
        boolean ok = LeggiUsciteDescr(new ArrayList<st_uscitefisse>()) == 0
                && LeggiTerminaliLogici(new ArrayList<stTerminali>()) == 0
                && LeggiTerminaliFisici(new ArrayList<stTFisici>()) == 0
                && LeggiDescrizioniZone(new ArrayList<st_Zone>());
        if (ok) {
            appState.settmaxnumterminalilogici(logici);
            appState.settmaxnumterminalifisici(fisici);
        }
        return ok;
    }

    public boolean LeggiDescrizioniAree(ArrayList<st_Aree> aree) throws InterruptedException {
        ArrayList<String[]> r = leggi("AREAS");
        if (r == null) return false;
        for (String[] a : r)
            aree.add(new st_Aree((byte) n(a[0]), (byte) n(a[0]), a[1], (byte) n(a[2]), (byte) n(a[3]),
                    (byte) n(a[4]), (byte) (n(a[5]) | n(a[6])), (byte) n(a[6])));
        return true;
    }

    /** Updates the state of the areas in the list (by position), adding the missing ones. */
    public boolean AreeRealTime(ArrayList<st_Aree> aree) throws InterruptedException {
        ArrayList<String[]> r = leggi("AREAS");
        if (r == null) return false;
        for (int i = 0; i < r.size(); i++) {
            String[] a = r.get(i);
            st_Aree x = i < aree.size() ? aree.get(i) : null;
            if (x == null) {
                x = new st_Aree((byte) i, (byte) i, a[1], (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1);
                if (i < aree.size()) aree.set(i, x);
                else aree.add(x);
            }
            x.numero = (byte) n(a[0]);
            x.inserimentoaree = (byte) n(a[2]);
            x.Allarme = (byte) n(a[3]);
            x.Sabotaggio = (byte) n(a[4]);
            x.MemAllarme = (byte) (n(a[5]) | n(a[6])); // the areas' memory ring: alarm or tamper memory
            x.MemSabotaggio = (byte) n(a[6]);
        }
        return true;
    }

    /** One name per logical terminal, in terminal order; also kept in glob. */
    public boolean LeggiDescrizioniZone(ArrayList<st_Zone> zone) throws InterruptedException {
        ArrayList<String[]> r = leggi("TERMS");
        if (r == null) return false;
        for (String[] t : r)
            zone.add(new st_Zone((byte) n(t[0]), t[1]));
        appState.settzonastruttura(zone);
        return true;
    }

    public int LeggiUsciteDescr(ArrayList<st_uscitefisse> uscite) throws InterruptedException {
        ArrayList<String[]> r = leggi("FIXED");
        if (r == null) return -1;
        for (String[] u : r)
            uscite.add(new st_uscitefisse((byte) n(u[0]), u[1], (byte) n(u[2])));
        appState.setuscitefisse(uscite);
        return 0;
    }

    public int LeggiTerminaliLogici(ArrayList<stTerminali> terminali) throws InterruptedException {
        ArrayList<String[]> r = leggi("TERMS");
        if (r == null) return -1;
        for (String[] t : r)
            terminali.add(new stTerminali((byte) n(t[0]), (byte) n(t[2]), (byte) n(t[3]), (byte) n(t[4]), (byte) n(t[5])));
        appState.settterminali(terminali);
        return 0;
    }

    public int LeggiTerminaliFisici(ArrayList<stTFisici> fisici) throws InterruptedException {
        ArrayList<String[]> r = leggi("PHYS");
        if (r == null) return -1;
        for (String[] p : r)
            fisici.add(new stTFisici((byte) n(p[0]), (byte) n(p[1])));
        appState.settfisici(fisici);
        return 0;
    }

    /** Real-time state of terminals and fixed outputs packed in Zone2 (layout in the class comment). */
    public int ZoneRealTime(ArrayList<T_Zone_RealTime> rt) throws InterruptedException {
        if (!caricaConf()) return -1;
        ArrayList<String[]> t = leggi("TERMS");
        if (t == null) return -1;
        ArrayList<String[]> f = leggi("FIXED");
        if (f == null) return -1;
        int stati = logici * 2 / 8 + 1, blocco = logici / 8 + 1;
        int incluse = stati, uscite = stati + blocco, memorie = stati + 2 * blocco;
        byte[] z = new byte[stati + 3 * blocco];
        for (String[] x : t) {
            int i = n(x[0]);
            if (i >= logici) continue;
            z[i / 4] |= (n(x[6]) & 3) << (2 * (i % 4));
            if (n(x[7]) == 1) z[incluse + i / 8] |= 1 << (i % 8);
            if (n(x[9]) == 1) z[uscite + i / 8] |= 1 << (i % 8);
            if (n(x[8]) == 1) z[memorie + i / 8] |= 1 << (i % 8);
        }
        for (String[] x : f) {
            int b = logici + n(x[0]);
            if (n(x[2]) == 1 && b / 8 < blocco) z[uscite + b / 8] |= 1 << (b % 8);
        }
        rt.add(new T_Zone_RealTime(z));
        return 0;
    }

    /**
     * State and values of one output terminal. The entry is put first in the list, so get(0) is
     * always the output just read.
     */
    public boolean LeggiStatoComando(int tipo, int logico, ArrayList<LetturaComando> lettura) throws InterruptedException {
        ArrayList<String[]> r = leggi("TERMS");
        if (r == null) return false;
        for (String[] t : r) {
            if (n(t[0]) != logico) continue;
            lettura.add(0, new LetturaComando(n(t[11]), n(t[12]), n(t[13]), n(t[10]), n(t[3]), n(t[9])));
            return true;
        }
        return false;
    }

    /**
     * Zones not ready to arm an area (scenario 0; tipo 1 total, 2 partial) or to run scenario
     * "quale" (scenario 1). The list gets one entry per logical terminal, 1 = not ready.
     * Returns 0 all ready, 1 some not ready, -1 error.
     */
    public int zone_non_pronte(byte quale, byte tipo, byte scenario, ArrayList<Mask_Zone_np> mask) throws InterruptedException {
        if (!caricaConf()) return -1;
        ArrayList<String[]> r = leggi(scenario == 1 ? "NOTREADY S " + (quale & 0xFF) : "NOTREADY A " + quale + " " + tipo);
        if (r == null) return -1;
        boolean[] np = new boolean[logici];
        for (String[] z : r) {
            int i = n(z[0]);
            if (i >= 0 && i < logici) np[i] = true;
        }
        for (int i = 0; i < logici; i++)
            mask.add(new Mask_Zone_np(np[i] ? 1 : 0));
        return r.isEmpty() ? 0 : 1;
    }

    public boolean LeggiDescrizioniScenari(ArrayList<st_Scenari> scenari) throws InterruptedException {
        ArrayList<String[]> r = leggi("SCENARIOS");
        if (r == null) return false;
        for (String[] s : r)
            scenari.add(new st_Scenari(n(s[0]), s[1], n(s[2])));
        return true;
    }

    /** One element: for each scenario, MAX_NUM_DATI_MODI_INS bytes, one nibble per area (even low, odd high). */
    public boolean LeggiModiInserimento(ArrayList<stareescenari> modi) throws InterruptedException {
        ArrayList<String[]> r = leggi("SCENARIOS");
        if (r == null) return false;
        byte[] b = new byte[r.size() * MAX_NUM_DATI_MODI_INS];
        for (int s = 0; s < r.size(); s++) {
            String m = r.get(s)[3];
            for (int a = 0; a < m.length() && a < MAX_AREE; a++) {
                int v = (m.charAt(a) - '0') & 0x0F;
                b[s * MAX_NUM_DATI_MODI_INS + a / 2] |= (a % 2 == 0) ? v : v << 4;
            }
        }
        modi.add(new stareescenari(b));
        return true;
    }

    /*********************************** COMANDI ***********************************/

    /** Sends a command; returns 0 or 2 when done, otherwise the panel's error code. */
    public byte EseguiComando(String codice, byte cmd, byte quale, byte numero, byte doppio) throws IOException {
        ArrayList<String[]> r = chiedi("CMD " + codice + " " + cmd + " " + (quale & 0xFF) + " " + (numero & 0xFF) + " " + doppio);
        if (r == null) return (byte) errore;
        return (byte) n(r.get(0)[0]);
    }

    /** Text for a command result; "" when the result is not an error. */
    public String CodificaErroreComando(Context context, byte cmd, byte esito) {
        switch (esito) {
            case 0:
            case 2:
                return "";
            case 1:
                return context.getString(R.string.codiceerrato);
            case 3:
                return context.getString(R.string.cod_non_abili);
            case 4:
            case 8:
                return context.getString(R.string.erroreparametri);
            case -1:
                return context.getString(R.string.socker);
            default:
                return context.getString(R.string.genericoerrore);
        }
    }

    /*********************************** CLIMA ***********************************/

    private boolean leggiTastiere() throws InterruptedException {
        ArrayList<String[]> r = leggi("KEYPADS");
        if (r == null) return false;
        tastiere = r;
        return true;
    }

    public boolean Tastiere_presenti(ArrayList<stTastiere> lista) throws InterruptedException {
        if (!leggiTastiere()) return false;
        for (String[] k : tastiere)
            lista.add(new stTastiere((byte) n(k[2])));
        return true;
    }

    /** Per keypad: reading enabled, thermostat output on, season, mode. */
    public boolean Tastiera_cmdhoc(ArrayList<stTastiere_Abi_let_termo> abilitata, ArrayList<stTermostato> termostato,
                                   ArrayList<stStagione_tastiera> stagione, ArrayList<stStato_impostazioni> impostazioni) throws InterruptedException {
        if (!leggiTastiere()) return false;
        for (String[] k : tastiere) {
            abilitata.add(new stTastiere_Abi_let_termo((byte) n(k[3])));
            termostato.add(new stTermostato((byte) n(k[7])));
            stagione.add(new stStagione_tastiera((byte) n(k[6])));
            impostazioni.add(new stStato_impostazioni((byte) n(k[5])));
        }
        return true;
    }

    public String nome_tastiera(int i) {
        return i < tastiere.size() ? tastiere.get(i)[1] : "";
    }

    /** Temperature in tenths of a degree, -1 when the keypad gives no reading. */
    public int temp_tastiera(int i) {
        if (i >= tastiere.size() || n(tastiere.get(i)[3]) != 1) return -1;
        return n(tastiere.get(i)[4]);
    }

    /** Reads mode and season of keypad i into glob (setStatoTastiera). */
    public boolean Stato_clima(int i) throws InterruptedException {
        ArrayList<String[]> r = leggi("PROG " + i);
        if (r == null || r.size() < 1) return false;
        appState.setStatoTastiera((byte) n(r.get(0)[0]), (byte) n(r.get(0)[1]));
        return true;
    }

    /** Program of keypad i, put first in the list. 0 = read, -1 = error. */
    public int LeggiClima(int i, ArrayList<Clima> clima) throws InterruptedException {
        ArrayList<String[]> r = leggi("PROG " + i);
        if (r == null || r.size() < 1) return -1;
        String[] p = r.get(0);
        clima.add(0, new Clima((byte) n(p[0]), (byte) n(p[1]), (byte) n(p[2]), valori(p[3], 24), valori(p[4], 168)));
        return 0;
    }

    private static byte[] valori(String csv, int quanti) {
        byte[] b = new byte[quanti];
        String[] v = csv.split(",");
        for (int i = 0; i < quanti && i < v.length; i++)
            if (!v[i].isEmpty()) b[i] = (byte) n(v[i]);
        return b;
    }

    /** Writes one thermostat field: 0 mode, 1 season, 2 manual setpoint, 3..26 daily, 27..194 weekly. */
    public boolean Scrivi_stato(int valore, int tastiera, int campo) throws InterruptedException {
        return leggi("TSET " + tastiera + " " + campo + " " + (valore & 0xFF)) != null;
    }

    /*********************************** LOGGER ***********************************/

    /** One element with the newest (Testa) and oldest (Coda) event numbers. 0 = read. */
    public int LeggiElementiLogger(ArrayList<valLog> lista) throws InterruptedException {
        ArrayList<String[]> r = leggi("LOGINFO");
        if (r == null || r.size() < 1) return -1;
        lista.add(new valLog(n(r.get(0)[1]), n(r.get(0)[2])));
        return 0;
    }

    /** The last "quanti" events from "testa" back, newest first. 0 = read. */
    public int LeggiLoggerparziale(ArrayList<st_logger> lista, int testa, int quanti, int coda) throws InterruptedException {
        ArrayList<st_Aree> aree = new ArrayList<st_Aree>();
        if (!LeggiDescrizioniAree(aree)) return -1;
        return leggiEventi(lista, testa, quanti, aree, false);
    }

    /**
     * The same events, with Locazione "254" for the commands received over the network; the
     * area names are read into "aree" when it is empty.
     */
    public int LeggiLoggerComandi(ArrayList<st_logger> lista, int testa, int quanti, int coda, ArrayList<st_Aree> aree) throws InterruptedException {
        if (aree.isEmpty() && !LeggiDescrizioniAree(aree)) return -1;
        return leggiEventi(lista, testa, quanti, aree, true);
    }

    private int leggiEventi(ArrayList<st_logger> lista, int testa, int quanti, ArrayList<st_Aree> aree, boolean comandi) throws InterruptedException {
        ArrayList<String[]> r = leggi("LOG " + testa + " " + quanti);
        if (r == null) return -1;
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        for (String[] e : r) {
            st_logger l = new st_logger();
            l.numero = n(e[0]);
            l.Data = df.format(new Date((Long.parseLong(e[1]) + EPOCH2000) * 1000));
            l.Descrizione = e[2];
            l.Agente = e[3];
            l.Locazione = comandi && n(e[5]) == 1 ? "254" : e[4];
            String[] nomi = new String[15];
            for (int i = 0; i < 15; i++) nomi[i] = "";
            if (!e[6].isEmpty())
                for (String a : e[6].split(",")) {
                    int i = n(a);
                    if (i < 15) nomi[i] = i < aree.size() ? aree.get(i).Descrizionearee.trim() : "Area " + (i + 1);
                }
            l.Area1 = nomi[0]; l.Area2 = nomi[1]; l.Area3 = nomi[2]; l.Area4 = nomi[3]; l.Area5 = nomi[4];
            l.Area6 = nomi[5]; l.Area7 = nomi[6]; l.Area8 = nomi[7]; l.Area9 = nomi[8]; l.Area10 = nomi[9];
            l.Area11 = nomi[10]; l.Area12 = nomi[11]; l.Area13 = nomi[12]; l.Area14 = nomi[13]; l.Area15 = nomi[14];
            lista.add(l);
        }
        return 0;
    }

    /*********************************** SISTEMA ***********************************/

    /** Fault bits (buff[0], buff[1], buff[4]) and supply voltage (buff[2..3], 0.01516 V a count). */
    public int LeggiGuasti(ArrayList<buffguasti> lista) throws InterruptedException {
        ArrayList<String[]> r = leggi("FAULTS");
        if (r == null || r.size() < 1) return -1;
        String[] g = r.get(0);
        buffguasti b = new buffguasti();
        int grezzo = (int) Math.round(n(g[3]) / 15.16);
        b.buff[0] = (byte) n(g[0]);
        b.buff[1] = (byte) n(g[1]);
        b.buff[2] = (byte) (grezzo & 0xFF);
        b.buff[3] = (byte) (grezzo >> 8);
        b.buff[4] = (byte) n(g[2]);
        lista.add(b);
        return 0;
    }

    public int LeggiInfoNexus(ArrayList<infogsm> lista) throws InterruptedException {
        ArrayList<String[]> g = leggi("GSM");
        if (g == null || g.size() < 1) return -1;
        ArrayList<String[]> f = leggi("FAULTS");
        if (f == null || f.size() < 1) return -1;
        String[] x = g.get(0);
        String tensione = new DecimalFormat("0.00").format(n(f.get(0)[3]) / 1000.0) + " V";
        lista.add(new infogsm(tensione, x[0], x[2], n(x[1]), x[1], n(x[4]), n(x[3]), true));
        return 0;
    }

    /** SMS text of a slot into "testo" (nothing added for an empty slot); false on error. */
    public boolean leggiSms(int slot, ArrayList<String> testo) throws InterruptedException {
        ArrayList<String[]> r = leggi("SMS " + slot);
        if (r == null) return false;
        if (r.size() > 0) testo.add(r.get(0)[0]);
        return true;
    }

    /** Text of the first "len" non-zero bytes of buf. */
    public String byteToStr(byte[] buf, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length && sb.length() < len; i++)
            if (buf[i] != 0) sb.append((char) (buf[i] & 0xFF));
        return sb.toString();
    }

    /*********************************** STRUTTURE ***********************************/

    public static class st_Aree {
        public byte numero;
        public byte posizione;
        public String Descrizionearee;
        public byte inserimentoaree;   // 1 total, 2 partial, 3 instant, 4 disarmed
        public byte Allarme;
        public byte Sabotaggio;
        public byte MemAllarme;
        public byte MemSabotaggio;

        public st_Aree(byte numero, byte posizione, String Descrizionearee, byte inserimentoaree, byte Allarme,
                       byte Sabotaggio, byte MemAllarme, byte MemSabotaggio) {
            this.numero = numero;
            this.posizione = posizione;
            this.Descrizionearee = Descrizionearee;
            this.inserimentoaree = inserimentoaree;
            this.Allarme = Allarme;
            this.Sabotaggio = Sabotaggio;
            this.MemAllarme = MemAllarme;
            this.MemSabotaggio = MemSabotaggio;
        }
    }

    public static class st_Zone {
        public byte numero;
        public String Descrizionezone;

        public st_Zone(byte numero, String Descrizionezone) {
            this.numero = numero;
            this.Descrizionezone = Descrizionezone;
        }
    }

    public static class st_Descrizioni {
        public String Descrizione;

        public st_Descrizioni(String Descrizione) {
            this.Descrizione = Descrizione;
        }
    }

    public static class Clima {
        public byte tipo_regolazione;   // 0 off, 1 manual, 2 daily, 3 weekly, 4 antifreeze
        public byte estate_inverno;     // 0 winter, 1 summer
        public byte temp_manuale;       // tenths of a degree above 10.0
        public byte[] temp_giornaliera; // 24 values
        public byte[] temp_settimanale; // 168 values, hour*7+day

        public Clima(byte tipo_regolazione, byte estate_inverno, byte temp_manuale, byte[] temp_giornaliera, byte[] temp_settimanale) {
            this.tipo_regolazione = tipo_regolazione;
            this.estate_inverno = estate_inverno;
            this.temp_manuale = temp_manuale;
            this.temp_giornaliera = temp_giornaliera;
            this.temp_settimanale = temp_settimanale;
        }
    }

    /** Physical position and the logical terminal placed there (-1 none). */
    public static class stTFisici {
        public byte numero;
        public byte fisico;

        public stTFisici(byte numero, byte fisico) {
            this.numero = numero;
            this.fisico = fisico;
        }
    }

    public static class st_uscitefisse {
        public byte numero;
        public String Descrizione;
        public byte Stato;

        public st_uscitefisse(byte numero, String Descrizione, byte Stato) {
            this.numero = numero;
            this.Descrizione = Descrizione;
            this.Stato = Stato;
        }
    }

    /** Logical terminal: Tipo 0 zone, 1 on/off output, 2 output with a value. */
    public static class stTerminali {
        public byte numero;
        public byte Tipo;
        public byte Genere;   // 0 plain, 5 dimmer, 6 on/off with power, 7 analog
        public byte Area;
        public byte Fisico;

        public stTerminali(byte numero, byte Tipo, byte Genere, byte Area, byte Fisico) {
            this.numero = numero;
            this.Tipo = Tipo;
            this.Genere = Genere;
            this.Area = Area;
            this.Fisico = Fisico;
        }
    }

    /** Element type of glob's zone-mask list (kept there only). */
    public static class stZonemask {
    }

    public static class Mask_Zone_np {
        public int maskzone_np;   // 1 = zone not ready

        public Mask_Zone_np(int maskzone_np) {
            this.maskzone_np = maskzone_np;
        }
    }

    public static class T_Zone_RealTime {
        public byte[] Zone2;

        public T_Zone_RealTime(byte[] Zone2) {
            this.Zone2 = Zone2;
        }
    }

    public static class LetturaComando {
        public int valore1;   // voltage, tenths of a volt
        public int valore2;   // power, W
        public int valore3;   // cos-phi
        public int valore4;   // level
        public int tipo;      // 0 plain, 5 dimmer, 6 on/off with power, 7 analog
        public int stato;     // 1 on

        public LetturaComando(int valore1, int valore2, int valore3, int valore4, int tipo, int stato) {
            this.valore1 = valore1;
            this.valore2 = valore2;
            this.valore3 = valore3;
            this.valore4 = valore4;
            this.tipo = tipo;
            this.stato = stato;
        }
    }

    public static class st_Scenari {
        public int numero;
        public String Descrizionescenario;
        public int Stato;   // 1 active

        public st_Scenari(int numero, String Descrizionescenario, int Stato) {
            this.numero = numero;
            this.Descrizionescenario = Descrizionescenario;
            this.Stato = Stato;
        }
    }

    public static class stareescenari {
        public byte[] areescenari;

        public stareescenari(byte[] areescenari) {
            this.areescenari = areescenari;
        }
    }

    public static class st_logger {
        public int numero;
        public String Descrizione, Data, Locazione, Agente;
        public String Area1, Area2, Area3, Area4, Area5, Area6, Area7, Area8, Area9, Area10, Area11, Area12, Area13, Area14, Area15;
    }

    public static class valLog {
        public int Testa;
        public int Coda;

        public valLog(int Testa, int Coda) {
            this.Testa = Testa;
            this.Coda = Coda;
        }
    }

    /** Keypad: Tipo 0 absent, 1 with thermostat, 2 without. */
    public static class stTastiere {
        public byte Tipo;

        public stTastiere(byte Tipo) { this.Tipo = Tipo; }
    }

    /** Tipo 1 = temperature reading enabled. */
    public static class stTastiere_Abi_let_termo {
        public byte Tipo;

        public stTastiere_Abi_let_termo(byte Tipo) { this.Tipo = Tipo; }
    }

    /** Tipo 1 = thermostat output on. */
    public static class stTermostato {
        public byte Tipo;

        public stTermostato(byte Tipo) { this.Tipo = Tipo; }
    }

    /** Tipo: 0 winter, 1 summer. */
    public static class stStagione_tastiera {
        public byte Tipo;

        public stStagione_tastiera(byte Tipo) { this.Tipo = Tipo; }
    }

    /** Tipo: mode, 0 off, 1 manual, 2 daily, 3 weekly, 4 antifreeze. */
    public static class stStato_impostazioni {
        public byte Tipo;

        public stStato_impostazioni(byte Tipo) { this.Tipo = Tipo; }
    }

    /** buff[0], [1], [4] fault bits; buff[2..3] supply voltage, low byte first. */
    public static class buffguasti {
        public byte[] buff = new byte[5];
    }

    public static class infogsm {
        public String Voltage;
        public String Operatore;
        public String Credito;
        public int Campo;        // signal 0..100
        public String Intensita;
        public String FW;
        public int Gustigsm;     // GSM fault bits
        public boolean Valido;

        public infogsm(String Voltage, String Operatore, String Credito, int Campo, String Intensita, int FW, int Gustigsm, boolean Valido) {
            this.Voltage = Voltage;
            this.Operatore = Operatore;
            this.Credito = Credito;
            this.Campo = Campo;
            this.Intensita = Intensita;
            this.FW = Integer.toString(FW);
            this.Gustigsm = Gustigsm;
            this.Valido = Valido;
        }
    }
}
