/*
 * STAND-IN for the native library Spring-lib (libSpring-lib.so), the client of the "Prime" panel
 * family that glob's native methods call. It is not the maker's library nor the real panels'
 * protocol: it is plain C (C99, POSIX sockets, nothing else) exposing exactly glob's natives
 * (Java_share_applicazione_glob_<Name>) and talking to the stand-in panel stubs/panel (its line
 * protocol is described at the top of stubs/panel/PanelStandIn.java).
 * Built by build/prepare.sh: gcc -shared -fPIC -I$JAVA_HOME/include{,/linux} stubs/spring-lib/(all .c)
 *   -o target/native/libSpring-lib.so
 *
 * Connection arguments: the five leading arguments are declared (indirizzo, indirizzoBus, porta,
 * password, username); glob passes (host, TCP port, LAN flag, user code, panel password). Each
 * call taking them opens one TCP connection, sends LOGIN <panel password> and CONF (and
 * CODE <user code> where the code matters), does its reads or its command, and closes. The LAN
 * flag is not needed. The no-argument readers return what the last call fetched (static storage).
 *
 * The panel seen as a Prime panel:
 *  - model (LeggiVersione "FW<fw 3 digits><model> ", chars 5..9 = model): PR060, PR120, PR240 by
 *    the panel's logical terminals (<=60, <=120, more: only the first 240 are seen); SO030/SO060
 *    when the panel's model text starts with "SO". TM = 30/60/120/240 is both GetTerminalMax()
 *    and GetFisicalTerm().
 *  - terminal positions: 0..TM-1 = the panel's logical terminals, TM..TM+fixed-1 = its fixed
 *    outputs (GetOutFixed()); GetTerminali reads them in blocks of GetTermLeg() = 16, positions
 *    of a block past its end are TERM_NULLO. GetZoneTerminal() = 2 zones per terminal; the panel
 *    has single zones only, so the second one is never present.
 *    E_TERMINALS_T: zone -> INPUT_T; unused -> TERM_NULLO; output (logical or fixed) that the
 *    user code may not drive, or logical output with no physical position -> OUT_NOT_ENABLED;
 *    dimmer (kind 5) -> OUT_DIMMING; analog (kind 7) -> OUT_ANALOG; any other output -> OUTPUT_T.
 *    GetTerminaleZona(i, 0) = {1, bypassed, alarm memory, state 0 fault/1 rest/2 alarm/3 tamper}.
 *    GetTerminaliUscite(i, 0) = {position, on (OUTPUT_T) or level 0..127, voltage, power W,
 *    cos-phi*100}.
 *  - zone descriptions: 2*TM 16-char records, record p = terminal p (zones and outputs), records
 *    TM.. blank (second zones); fixed-output descriptions: one record per fixed output. So a
 *    zone's number (SetZonePrime, not-ready masks, logger) is its logical terminal number and an
 *    output's number (SetComandiPrime) is its terminal position.
 *  - description tables (LeggiDescrizioniPrime tipo -> panel NAMES table): 3 codes, 4 proxi,
 *    5 keypads, 6 expanders, 7 keys, 8 phones, 10 timers, 13 sirens, 18 progevents, 23 panic,
 *    24 superkey, 26 periodictest; record idx = the table's entry idx.
 *  - areas: GetAreePrimeValida = the area is in the user code's area mask.
 *  - scenarios: GetScenari(0, _) map = active flags, GetScenari(1, _) map = enabled flags (named
 *    and every area it involves allowed to the user code).
 *  - logger: element k of GetElementLogger = the panel's event (newest - k), newest first. The
 *    event's text is split into an event kind (LeggiDescrizioneEventoPrime(12, event number),
 *    16 chars) and the area/zone/output/scenario/keypad whose name it contains (field 2, or 4 for
 *    an area); the agent goes to field 3 (code, terminal or keypad), or, when there is none, an
 *    area named as the event's location to field 7. Fields 0 number, 1 seconds since 2000,
 *    6 event kind (= the event number).
 *  - GetTensione: tenths of a volt. ReturnTempo: [0],[1] raw supply value, little endian, such
 *    that 419.1*raw/27648 + 0.5 (what gsm.java shows) gives the supply in volts; [2..5] operator,
 *    [6..15] credit (space padded); [16] field 0..255 = signal%; [17] signal 0..31; [18] module fw.
 *  - SMS block b = panel SMS slots 3b..3b+2, 38-char records, text space padded to 16, an empty
 *    slot all zeros; a block past the last slot (or any failure) gives null.
 *  - thermostats: slot n = keypad n-1; TermostatiPrime()[0] bit n-1 = that thermostat's output
 *    is on; GetPrgTermostatoPrime = mode, season, manual setpoint, 24 daily, 168 weekly values;
 *    WritePrgTermostatoPrime(k, field, value) = TSET k field value.
 * Failure codes are those glob's callers test: GetCode [0] -1, GetLoggerRules [0] 255, 9 = zones
 * not ready, 65535 = empty logger field / no thermostat, SetZonePrime 1/0/2, SetComandiPrime 0/1/2.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/types.h>
#include <unistd.h>

#ifndef MSG_NOSIGNAL
#define MSG_NOSIGNAL 0
#endif

#define MAXT 240 /* terminals (PR240) */
#define MAXF 16  /* fixed outputs */
#define MAXA 32  /* areas: the code's area mask has 32 bits */
#define MAXS 128 /* scenarios */
#define MAXK 64  /* keypads */
#define LEG 16   /* terminals per GetTerminali block */
#define NOME 64  /* bytes kept of a name */
#define REC 16   /* chars of a description record */
#define SMSREC 38
#define VUOTO 65535

/* E_TERMINALS_T ordinals */
enum { INPUT_T, OUTPUT_T, IN_OUT, TERM_DOUBLE, TERM_NULLO, OUT_DIMMING, OUT_DAC, OUT_ANALOG, OUT_NOT_ENABLED };
/* OUT_LOGGER_TIPI_T ordinals used here */
enum { L_ZONA = 0, L_AREA = 1, L_CODE = 2, L_TAST = 8, L_TERM = 11, L_SCEN = 12,
       L_TIPO_EVENTO = 21, L_NUMERO = 22, L_DATETIME = 23 };

#define NAT(ret, name) JNIEXPORT ret JNICALL Java_share_applicazione_glob_##name
#define CONN JNIEnv *env, jobject self, jstring host, jint port, jint lan, jstring codut, jstring pass

/* ------------------------------------------------------------------ state kept between calls */
static int tmax = 60, nfisse = 3;          /* Prime view of the panel (from its CONF) */
static char sigla[6] = "PR060";
static int conf_sms = 30;

static int blk_tipo[LEG], blk_zona[LEG][2][4], blk_usc[LEG][5];   /* GetTerminali */
static int zone_tot, fisse_tot, aree_tot;                        /* description counts */
static int aree_n, aree_valida[MAXA], aree_stato[MAXA][7];         /* GetAreePrime */
static int scen_n, scen_main = -1, scen_map[MAXS];                 /* GetScenari */
static int np_area[2 * MAXT], np_scen[2 * MAXT];                   /* zones not ready */
static int g_bit[3], g_mv;                                        /* GetGuasti */
static int gsm_tempo[19];                                         /* GetGsm */
static int term_n;                                                /* GetTermostatiPrime */
static jlong term_val[1 + MAXK];
static int log_n, log_ultimo;                                     /* GetLogger */
static jint log_campi[20][2];                                     /* GetElementLogger */

typedef struct { int n; char nome[MAXT][NOME]; int tipo[MAXT]; } Tab;
static Tab t_aree, t_term, t_scen, t_tast, t_cod;                 /* names, for the logger */
static int nomi_letti;

/* ------------------------------------------------------------------ connection */
typedef struct { int fd, len, pos; char buf[4096]; } Conn;
typedef struct { int n; char **r; } Risp;   /* the record lines of an OK reply */
typedef struct { int indice, tipo; unsigned aree; unsigned char usc[2 + MAXT / 8]; } Codice;

static int conn_apri(Conn *c, const char *h, int p)
{
    struct addrinfo hints, *res, *a;
    char sp[16];
    c->fd = -1;
    c->len = c->pos = 0;
    if (!h[0] || p <= 0 || p > 65535) return -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(sp, sizeof sp, "%d", p);
    if (getaddrinfo(h, sp, &hints, &res) != 0) return -1;
    for (a = res; a && c->fd < 0; a = a->ai_next) {
        struct timeval tv = {5, 0};
        int fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) c->fd = fd;
        else close(fd);
    }
    freeaddrinfo(res);
    return c->fd < 0 ? -1 : 0;
}

static void conn_chiudi(Conn *c)
{
    if (c->fd < 0) return;
    send(c->fd, "QUIT\n", 5, MSG_NOSIGNAL);
    close(c->fd);
    c->fd = -1;
}

/* One line without its end, malloc'ed; NULL when the connection breaks. */
static char *conn_riga(Conn *c)
{
    size_t n = 0, cap = 128;
    char *s = malloc(cap), *t;
    while (s) {
        if (c->pos == c->len) {
            ssize_t k = recv(c->fd, c->buf, sizeof c->buf, 0);
            if (k <= 0) break;
            c->len = (int) k;
            c->pos = 0;
        }
        char ch = c->buf[c->pos++];
        if (ch == '\n') { s[n] = 0; return s; }
        if (ch == '\r') continue;
        if (n + 1 >= cap) {
            if (!(t = realloc(s, cap *= 2))) break;
            s = t;
        }
        s[n++] = ch;
    }
    free(s);
    return NULL;
}

static void risp_libera(Risp *r)
{
    for (int i = 0; i < r->n; i++) free(r->r[i]);
    free(r->r);
    r->n = 0;
    r->r = NULL;
}

/* Sends one request. OK: fills r and returns 0; ERR <code>: returns code; broken link: -1. */
static int chiedi(Conn *c, Risp *r, const char *fmt, ...)
{
    char req[256];
    va_list ap;
    int n, len, e;
    r->n = 0;
    r->r = NULL;
    va_start(ap, fmt);
    vsnprintf(req, sizeof req - 1, fmt, ap);
    va_end(ap);
    strcat(req, "\n");
    for (len = (int) strlen(req), n = 0; n < len; n += e)
        if ((e = (int) send(c->fd, req + n, len - n, MSG_NOSIGNAL)) <= 0) return -1;
    char *l = conn_riga(c);
    if (!l) return -1;
    if (strncmp(l, "OK ", 3) == 0) {
        n = atoi(l + 3);
        free(l);
        if (n < 0 || !(r->r = calloc(n + 1, sizeof(char *)))) return -1;
        for (r->n = 0; r->n < n; r->n++)
            if (!(r->r[r->n] = conn_riga(c))) { risp_libera(r); return -1; }
        return 0;
    }
    e = strncmp(l, "ERR ", 4) == 0 ? atoi(l + 4) : -1;
    free(l);
    return e > 0 ? e : -1;
}

/* Splits s in place at '|' into at most max fields; the missing ones point to "". */
static int campi(char *s, char **f, int max)
{
    int n = 1;
    f[0] = s;
    for (; *s && n < max; s++)
        if (*s == '|') { *s = 0; f[n++] = s + 1; }
    for (int i = n; i < max; i++) f[i] = s + strlen(s);
    return n;
}

static void java_str(JNIEnv *env, jstring s, char *out, size_t max)
{
    out[0] = 0;
    if (s) {
        const char *u = (*env)->GetStringUTFChars(env, s, NULL);
        if (u) { snprintf(out, max, "%s", u); (*env)->ReleaseStringUTFChars(env, s, u); }
    }
    for (char *p = out; *p; p++) if (*p == ' ' || *p == '\n' || *p == '\r') *p = '_';
    if (!out[0]) snprintf(out, max, "-");   /* an empty argument would shift the others */
}

/* The Prime model the panel is seen as, from its CONF record. */
static void modello(char *rec)
{
    char *f[7];
    campi(rec, f, 7);
    int logici = atoi(f[2]), so = strncasecmp(f[0], "SO", 2) == 0;
    tmax = so ? (logici <= 30 ? 30 : 60) : (logici <= 60 ? 60 : logici <= 120 ? 120 : 240);
    snprintf(sigla, sizeof sigla, "%s%03d", so ? "SO" : "PR", tmax);
    nfisse = atoi(f[4]);
    if (nfisse > MAXF) nfisse = MAXF;
    if (nfisse < 0) nfisse = 0;
    conf_sms = atoi(f[6]);
}

static int hexval(char h) { return h >= '0' && h <= '9' ? h - '0' : h >= 'a' && h <= 'f' ? h - 'a' + 10 : h >= 'A' && h <= 'F' ? h - 'A' + 10 : 0; }

/*
 * Opens a session: connection, LOGIN <panel password>, CONF, and CODE <user code> when cod is not
 * NULL. Returns 0, or -1 with the connection closed (no link, wrong password, wrong code).
 */
static int sessione(JNIEnv *env, Conn *c, jstring host, jint port, jstring codut, jstring pass, Codice *cod)
{
    char h[256], s[128];
    Risp r;
    java_str(env, host, h, sizeof h);
    if (strcmp(h, "-") == 0 || conn_apri(c, h, port) < 0) return -1;
    java_str(env, pass, s, sizeof s);
    if (chiedi(c, &r, "LOGIN %s", s) != 0) goto no;
    risp_libera(&r);
    if (chiedi(c, &r, "CONF") != 0) goto no;
    if (r.n > 0) modello(r.r[0]);
    risp_libera(&r);
    if (cod) {
        char *f[5];
        java_str(env, codut, s, sizeof s);
        if (chiedi(c, &r, "CODE %s", s) != 0) goto no;
        if (r.n < 1) { risp_libera(&r); goto no; }
        campi(r.r[0], f, 5);
        memset(cod, 0, sizeof *cod);
        cod->indice = atoi(f[0]);
        cod->tipo = atoi(f[2]);
        cod->aree = (unsigned) strtoul(f[3], NULL, 10);
        for (size_t i = 0; i < sizeof cod->usc && f[4][2 * i] && f[4][2 * i + 1]; i++)
            cod->usc[i] = (unsigned char) (hexval(f[4][2 * i]) * 16 + hexval(f[4][2 * i + 1]));
        risp_libera(&r);
    }
    return 0;
no:
    conn_chiudi(c);
    return -1;
}

/* ------------------------------------------------------------------ Java values */
static jintArray int_java(JNIEnv *env, const jint *v, int n)
{
    jintArray a = (*env)->NewIntArray(env, n);
    if (a && n > 0) (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

static jlongArray long_java(JNIEnv *env, const jlong *v, int n)
{
    jlongArray a = (*env)->NewLongArray(env, n);
    if (a && n > 0) (*env)->SetLongArrayRegion(env, a, 0, n, v);
    return a;
}

static jcharArray char_java(JNIEnv *env, const jchar *v, int n)
{
    jcharArray a = (*env)->NewCharArray(env, n);
    if (a && n > 0) (*env)->SetCharArrayRegion(env, a, 0, n, v);
    return a;
}

/* Decodes UTF-8 s into at most max UTF-16 units (outside the BMP: '?'); returns the count. */
static int utf16(const char *s, jchar *out, int max)
{
    const unsigned char *p = (const unsigned char *) s;
    int n = 0;
    while (*p && n < max) {
        unsigned v = *p++;
        int extra = v >= 0xF0 ? 3 : v >= 0xE0 ? 2 : v >= 0xC0 ? 1 : 0;
        if (extra) v &= 0x3F >> extra;
        for (; extra && (*p & 0xC0) == 0x80; extra--) v = (v << 6) | (*p++ & 0x3F);
        out[n++] = (jchar) (v > 0xFFFF ? '?' : v);
    }
    return n;
}

/* A fixed-width description record: the name cut or padded with spaces to 16 chars. */
static void rec16(jchar *dst, const char *s)
{
    int n = utf16(s, dst, REC);
    while (n < REC) dst[n++] = ' ';
}

/*
 * NAMES <tab> as 16-char records, record idx = the entry idx. *tot: in, the record count (< 0: the
 * table's highest idx + 1); out, the count made. Returns a malloc'ed buffer, or NULL on failure.
 */
static jchar *nomi_rec(Conn *c, const char *tab, int *tot, int max)
{
    Risp r;
    char *f[2];
    int n = *tot, i;
    if (chiedi(c, &r, "NAMES %s", tab) != 0) return NULL;
    if (n < 0)
        for (n = i = 0; i < r.n; i++) {
            int k = atoi(r.r[i]) + 1;
            if (k > n) n = k;
        }
    if (n > max) n = max;
    jchar *b = malloc(sizeof(jchar) * REC * (n + 1));
    if (b) {
        for (i = 0; i < n; i++) rec16(b + REC * i, "");
        for (i = 0; i < r.n; i++) {
            campi(r.r[i], f, 2);
            int k = atoi(f[0]);
            if (k >= 0 && k < n) rec16(b + REC * k, f[1]);
        }
        *tot = n;
    }
    risp_libera(&r);
    return b;
}

static jcharArray rec_java(JNIEnv *env, jchar *b, int n)
{
    jcharArray a = b ? char_java(env, b, REC * n) : NULL;
    free(b);
    return a;
}

/* ------------------------------------------------------------------ code, rules, version */
NAT(jlongArray, GetCode)(CONN)
{
    Conn c;
    Codice cod;
    jlong v[3] = {-1, 0, 0};
    if (sessione(env, &c, host, port, codut, pass, &cod) == 0) {
        v[0] = cod.indice;
        v[1] = cod.tipo;
        v[2] = cod.aree;
        conn_chiudi(&c);
    }
    return long_java(env, v, 3);
}

/* [0] = where the log starts (its oldest event number), 255 on failure. */
NAT(jlongArray, GetLoggerRules)(CONN, jint indice)
{
    Conn c;
    Risp r;
    jlong v[1] = {255};
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return long_java(env, v, 1);
    if (chiedi(&c, &r, "LOGINFO") == 0 && r.n > 0) {
        char *f[3];
        campi(r.r[0], f, 3);
        v[0] = atoi(f[2]) < 0 ? 0 : atoi(f[2]);
        if (v[0] == 255) v[0] = 0;
    }
    risp_libera(&r);
    conn_chiudi(&c);
    return long_java(env, v, 1);
}

NAT(jcharArray, LeggiVersione)(CONN)
{
    Conn c;
    Risp r;
    char t[32] = "";
    jchar b[32];
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return char_java(env, b, 0);
    if (chiedi(&c, &r, "INFO") == 0 && r.n > 0) snprintf(t, sizeof t, "FW%03d%s ", atoi(r.r[0]) % 1000, sigla);
    risp_libera(&r);
    conn_chiudi(&c);
    return char_java(env, b, utf16(t, b, 32));
}

/* ------------------------------------------------------------------ model constants */
NAT(jint, GetTermLeg)(JNIEnv *env, jobject self) { return LEG; }
NAT(jint, GetFisicalTerm)(JNIEnv *env, jobject self) { return tmax; }
NAT(jint, GetOutFixed)(JNIEnv *env, jobject self) { return nfisse; }
NAT(jint, GetZoneTerminal)(JNIEnv *env, jobject self) { return 2; }
NAT(jint, GetTerminalMax)(JNIEnv *env, jobject self) { return tmax; }

/* ------------------------------------------------------------------ descriptions */
/* 2*TM records: record p = the name of terminal p, the second zones blank. */
NAT(jcharArray, LeggiDescrizioniZonePrime)(CONN)
{
    Conn c;
    int n = 2 * tmax;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    n = 2 * tmax;   /* the CONF just read may change the model */
    jchar *b = nomi_rec(&c, "terms", &n, 2 * MAXT);
    if (b) {
        for (int i = tmax; i < n; i++) rec16(b + REC * i, "");
        zone_tot = n;
    }
    conn_chiudi(&c);
    return rec_java(env, b, n);
}

NAT(jint, ZoneTot)(JNIEnv *env, jobject self) { return zone_tot; }

NAT(jcharArray, LeggiUsciteFissePrime)(CONN)
{
    Conn c;
    int n;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    n = nfisse;
    jchar *b = nomi_rec(&c, "fixed", &n, MAXF);
    if (b) fisse_tot = n;
    conn_chiudi(&c);
    return rec_java(env, b, n);
}

NAT(jint, UsciteFisseTot)(JNIEnv *env, jobject self) { return fisse_tot; }

NAT(jcharArray, LeggiDescrizioniAreePrime)(CONN)
{
    Conn c;
    int n = -1;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    jchar *b = nomi_rec(&c, "areas", &n, MAXA);
    if (b) aree_tot = n;
    conn_chiudi(&c);
    return rec_java(env, b, n);
}

NAT(jint, AreeTot)(JNIEnv *env, jobject self) { return aree_tot; }

NAT(jcharArray, LeggiDescrizioniScenariPrime)(CONN, jint indice)
{
    Conn c;
    int n = -1;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    jchar *b = nomi_rec(&c, "scenarios", &n, MAXS);
    if (b) scen_n = n;
    conn_chiudi(&c);
    return rec_java(env, b, n);
}

/* The other description tables (codes, keypads, ...): see the table at the top. */
NAT(jcharArray, LeggiDescrizioniPrime)(CONN, jint indice, jint tipo)
{
    static const struct { int tipo; const char *tab; } t[] = {
        {3, "codes"}, {4, "proxi"}, {5, "keypads"}, {6, "expanders"}, {7, "keys"}, {8, "phones"},
        {10, "timers"}, {13, "sirens"}, {18, "progevents"}, {23, "panic"}, {24, "superkey"},
        {26, "periodictest"}};
    Conn c;
    int n = -1;
    const char *tab = NULL;
    for (size_t i = 0; i < sizeof t / sizeof t[0]; i++) if (t[i].tipo == tipo) tab = t[i].tab;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    jchar *b = tab ? nomi_rec(&c, tab, &n, 1024) : calloc(1, sizeof(jchar));
    if (!tab) n = 0;
    conn_chiudi(&c);
    return rec_java(env, b, n);
}

/* ------------------------------------------------------------------ terminals */
/* One TERMS record: num|name|type|kind|area|phys|state|included|alarmmem|on|level|voltage|power|cosphi|internal */
static void term_blocco(int i, char *rec, int p, const Codice *cod)
{
    char *f[15];
    campi(rec, f, 15);
    int tipo = atoi(f[2]), kind = atoi(f[3]), phys = atoi(f[5]);
    if (tipo == 0) {
        if (!f[1][0]) return;   /* unused terminal */
        blk_tipo[i] = INPUT_T;
        blk_zona[i][0][0] = 1;
        blk_zona[i][0][1] = atoi(f[7]) ? 0 : 1;
        blk_zona[i][0][2] = atoi(f[8]);
        blk_zona[i][0][3] = atoi(f[6]);
        return;
    }
    if (!((cod->usc[1 + p / 8] >> (p % 8)) & 1) || phys < 0) { blk_tipo[i] = OUT_NOT_ENABLED; return; }
    blk_tipo[i] = kind == 5 ? OUT_DIMMING : kind == 7 ? OUT_ANALOG : OUTPUT_T;
    int livello = atoi(f[10]);
    blk_usc[i][0] = p;
    blk_usc[i][1] = blk_tipo[i] == OUTPUT_T ? (atoi(f[9]) & 1) : (livello > 127 ? 127 : livello);
    blk_usc[i][2] = atoi(f[11]);
    blk_usc[i][3] = atoi(f[12]);
    blk_usc[i][4] = atoi(f[13]) * 100;
}

/* Reads terminal positions [start, end) into the block (position start + i at index i). */
NAT(jint, GetTerminali)(CONN, jint start, jint end)
{
    Conn c;
    Codice cod;
    Risp r;
    int i;
    for (i = 0; i < LEG; i++) blk_tipo[i] = TERM_NULLO;
    memset(blk_zona, 0, sizeof blk_zona);
    memset(blk_usc, 0, sizeof blk_usc);
    if (sessione(env, &c, host, port, codut, pass, &cod) < 0) return -1;
    if (end > start + LEG) end = start + LEG;
    if (chiedi(&c, &r, "TERMS") != 0) { conn_chiudi(&c); return -1; }
    for (i = 0; i < r.n; i++) {
        int p = atoi(r.r[i]);
        if (p >= start && p < end && p < tmax) term_blocco(p - start, r.r[i], p, &cod);
    }
    risp_libera(&r);
    if (end > tmax) {
        if (chiedi(&c, &r, "FIXED") != 0) { conn_chiudi(&c); return -1; }
        for (i = 0; i < r.n && i < nfisse; i++) {
            char *f[3];
            int p = tmax + i;
            if (p < start || p >= end) continue;
            campi(r.r[i], f, 3);
            blk_tipo[p - start] = (cod.usc[0] >> i) & 1 ? OUTPUT_T : OUT_NOT_ENABLED;
            blk_usc[p - start][0] = p;
            blk_usc[p - start][1] = atoi(f[2]) & 1;
        }
        risp_libera(&r);
    }
    conn_chiudi(&c);
    return 0;
}

NAT(jint, GetTerminaleTipo)(JNIEnv *env, jobject self, jint i) { return i >= 0 && i < LEG ? blk_tipo[i] : TERM_NULLO; }

NAT(jintArray, GetTerminaleZona)(JNIEnv *env, jobject self, jint i, jint conv)
{
    static const jint zero[4];
    return int_java(env, i >= 0 && i < LEG && conv >= 0 && conv < 2 ? blk_zona[i][conv] : zero, 4);
}

NAT(jintArray, GetTerminaliUscite)(JNIEnv *env, jobject self, jint i, jint dac)
{
    static const jint zero[5];
    return int_java(env, i >= 0 && i < LEG ? blk_usc[i] : zero, 5);
}

/* ------------------------------------------------------------------ areas */
NAT(jint, GetAreePrime)(CONN, jint indice, jint tipo)
{
    Conn c;
    Codice cod;
    Risp r;
    if (sessione(env, &c, host, port, codut, pass, &cod) < 0) return -1;
    if (chiedi(&c, &r, "AREAS") != 0) { conn_chiudi(&c); return -1; }
    aree_n = r.n < MAXA ? r.n : MAXA;
    for (int i = 0; i < aree_n; i++) {
        char *f[7];
        campi(r.r[i], f, 7);
        int *s = aree_stato[i];
        aree_valida[i] = (cod.aree >> i) & 1;
        s[0] = i;
        s[1] = atoi(f[2]);
        s[2] = atoi(f[3]) ? 1 : atoi(f[4]) ? 2 : 0;
        s[3] = atoi(f[5]);
        s[4] = atoi(f[6]);
        s[5] = s[6] = 0;
    }
    risp_libera(&r);
    conn_chiudi(&c);
    return aree_n;
}

NAT(jint, GetAreePrimeValida)(JNIEnv *env, jobject self, jint i) { return i >= 0 && i < aree_n ? aree_valida[i] : 0; }

NAT(jintArray, GetAreePrimeStato)(JNIEnv *env, jobject self, jint i)
{
    static const jint zero[7];
    return int_java(env, i >= 0 && i < aree_n ? aree_stato[i] : zero, 7);
}

/* ------------------------------------------------------------------ scenarios */
/* tipoConn 0: map = active flags; 1: map = enabled flags for the user code. 0, or -1. */
NAT(jint, GetScenari)(CONN, jint tipoConn, jint segmento)
{
    Conn c;
    Codice cod;
    Risp r;
    if (sessione(env, &c, host, port, codut, pass, tipoConn == 1 ? &cod : NULL) < 0) return -1;
    if (chiedi(&c, &r, "SCENARIOS") != 0) { conn_chiudi(&c); return -1; }
    scen_n = r.n < MAXS ? r.n : MAXS;
    scen_main = -1;
    for (int i = 0; i < scen_n; i++) {
        char *f[4];
        campi(r.r[i], f, 4);
        if (atoi(f[2])) scen_main = i;
        if (tipoConn != 1) { scen_map[i] = atoi(f[2]) ? 1 : 0; continue; }
        scen_map[i] = f[1][0] != 0;
        for (int a = 0; f[3][a]; a++)
            if (f[3][a] != '0' && (a >= 32 || !((cod.aree >> a) & 1))) scen_map[i] = 0;
    }
    risp_libera(&r);
    conn_chiudi(&c);
    return 0;
}

NAT(jint, GetScenariNum)(JNIEnv *env, jobject self) { return scen_n; }
NAT(jintArray, GetScenariMap)(JNIEnv *env, jobject self) { return int_java(env, scen_map, scen_n); }
NAT(jint, GetScenarioMain)(JNIEnv *env, jobject self) { return scen_main; }

/* ------------------------------------------------------------------ commands */
/* CMD for the user code; the panel's esito (0 or 2), or -1 when refused or failed. */
static int comando(JNIEnv *env, Conn *c, jstring codut, int cmd, int quale, int n)
{
    Risp r;
    char p[128];
    int e;
    java_str(env, codut, p, sizeof p);
    if (chiedi(c, &r, "CMD %s %d %d %d 0", p, cmd, quale, n) != 0) return -1;
    e = r.n > 0 ? atoi(r.r[0]) : 0;
    risp_libera(&r);
    return e;
}

/* NOTREADY ... into mask (one entry per zone description); 1 when some zone is not ready, 0 none, -1 failure. */
static int non_pronte(Conn *c, int *mask, const char *req)
{
    Risp r;
    int np = 0;
    memset(mask, 0, sizeof(int) * 2 * MAXT);
    if (chiedi(c, &r, "%s", req) != 0) return -1;
    for (int i = 0; i < r.n; i++) {
        int z = atoi(r.r[i]);
        if (z >= 0 && z < tmax) { mask[z] = 1; np = 1; }
    }
    risp_libera(&r);
    return np;
}

/* (quale 1 total, 2 partial, 3 instant, area): 9 = zones not ready, 0 = ready, -1 = failure. */
NAT(jint, GetZoneNonPronte)(CONN, jint quale, jint area, jint refresh)
{
    Conn c;
    char req[64];
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    snprintf(req, sizeof req, "NOTREADY A %d %d", area, quale == 1 ? 1 : 2);
    int np = non_pronte(&c, np_area, req);
    conn_chiudi(&c);
    return np < 0 ? -1 : np ? 9 : 0;
}

NAT(jintArray, ZoneNonPronte)(JNIEnv *env, jobject self) { return int_java(env, np_area, 2 * tmax); }

/* (force 1/0, scenario): 9 = zones not ready (not sent), 0 = done, -1 = refused or failure. */
NAT(jint, SetScenarioPrime)(CONN, jint forza, jint scenario)
{
    Conn c;
    char req[64];
    int e;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    if (!forza) {
        snprintf(req, sizeof req, "NOTREADY S %d", scenario);
        e = non_pronte(&c, np_scen, req);
        if (e != 0) { conn_chiudi(&c); return e < 0 ? -1 : 9; }
    }
    e = comando(env, &c, codut, 6, 0, scenario);
    conn_chiudi(&c);
    return e < 0 ? -1 : 0;
}

NAT(jintArray, ZoneNonPronteScenario)(JNIEnv *env, jobject self) { return int_java(env, np_scen, 2 * tmax); }

/* (quale 1..4, area 0-based): 0 done, -1 refused or failure. */
NAT(jint, SetAreePrime)(CONN, jint quale, jint area)
{
    Conn c;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    int e = comando(env, &c, codut, 1, quale, area + 1);
    conn_chiudi(&c);
    return e < 0 ? -1 : 0;
}

NAT(jint, ResetArea)(CONN, jint area)
{
    Conn c;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    int e = comando(env, &c, codut, 2, 0, area + 1);
    conn_chiudi(&c);
    return e < 0 ? -1 : 0;
}

/* One TERMS record by logical number into f (15 fields); the line to free, or NULL. */
static char *terminale(Conn *c, int n, char **f)
{
    Risp r;
    char *l = NULL;
    if (chiedi(c, &r, "TERMS") != 0) return NULL;
    for (int i = 0; i < r.n; i++)
        if (atoi(r.r[i]) == n) { l = r.r[i]; r.r[i] = strdup(""); break; }
    risp_libera(&r);
    if (l) campi(l, f, 15);
    return l;
}

/* (quale 0 include / 1 bypass, zone): 1 done, 0 the zone is already so, 2 failure or refused. */
NAT(jint, SetZonePrime)(CONN, jint quale, jint zona)
{
    Conn c;
    char *f[15], *l;
    int e = 2;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return 2;
    /* zone numbers from 240 on are the second zones of double terminals: none on this panel */
    if (zona >= 0 && zona < tmax && zona < 240 && (l = terminale(&c, zona, f))) {
        if (atoi(f[2]) == 0 && f[1][0]) {
            if ((atoi(f[7]) == 0) == (quale != 0)) e = 0;
            else e = comando(env, &c, codut, 3, quale ? 1 : 0, zona) < 0 ? 2 : 1;
        }
        free(l);
    }
    conn_chiudi(&c);
    return e;
}

/* (quale 0 off / 1 on / level, output position): 0 done, 1 done with a value, 2 failure. */
NAT(jint, SetComandiPrime)(CONN, jint quale, jint pos)
{
    Conn c;
    char *f[15], *l;
    int fis = -1, e;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return 2;
    if (pos >= tmax && pos < tmax + nfisse) fis = pos - tmax;   /* fixed output = its position */
    else if (pos >= 0 && pos < tmax && (l = terminale(&c, pos, f))) { fis = atoi(f[5]); free(l); }
    e = fis < 0 ? -1 : comando(env, &c, codut, 4, quale, fis);
    conn_chiudi(&c);
    return e < 0 ? 2 : e == 2 ? 1 : 0;
}

/* ------------------------------------------------------------------ faults, voltage, GSM */
static int guasti(Conn *c)
{
    Risp r;
    char *f[4];
    if (chiedi(c, &r, "FAULTS") != 0 || r.n < 1) { risp_libera(&r); return -1; }
    campi(r.r[0], f, 4);
    for (int i = 0; i < 3; i++) g_bit[i] = atoi(f[i]);
    g_mv = atoi(f[3]);
    risp_libera(&r);
    return 0;
}

NAT(jint, GetGuasti)(CONN)
{
    Conn c;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    int e = guasti(&c);
    conn_chiudi(&c);
    return e;
}

NAT(jint, GetTensione)(JNIEnv *env, jobject self) { return (g_mv + 50) / 100; }

/* 24 flags: 0-7 group 0, 8-15 group 1, 16-23 group 4; none active: an empty array. */
NAT(jintArray, GetElencoGuasti)(JNIEnv *env, jobject self)
{
    jint v[24];
    int any = 0;
    for (int i = 0; i < 24; i++) any |= v[i] = (g_bit[i / 8] >> (i % 8)) & 1;
    return int_java(env, v, any ? 24 : 0);
}

NAT(jint, GetGsm)(CONN)
{
    Conn c;
    Risp r;
    char *f[5];
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    if (chiedi(&c, &r, "GSM") != 0 || r.n < 1 || guasti(&c) < 0) { risp_libera(&r); conn_chiudi(&c); return -1; }
    campi(r.r[0], f, 5);
    int *t = gsm_tempo, segnale = atoi(f[1]), i;
    long raw = ((long) g_mv - 500) * 27648 / 419100;   /* gsm.java adds the 0.5 V back */
    if (raw < 0) raw = 0;
    t[0] = (int) (raw & 0xFF);
    t[1] = (int) ((raw >> 8) & 0xFF);
    for (i = 0; i < 4; i++) t[2 + i] = i < (int) strlen(f[0]) ? (unsigned char) f[0][i] : ' ';
    for (i = 0; i < 10; i++) t[6 + i] = i < (int) strlen(f[2]) ? (unsigned char) f[2][i] : ' ';
    t[16] = segnale * 255 / 100;
    t[17] = segnale * 31 / 100;
    t[18] = atoi(f[4]);
    risp_libera(&r);
    conn_chiudi(&c);
    return 0;
}

NAT(jintArray, ReturnTempo)(JNIEnv *env, jobject self) { return int_java(env, gsm_tempo, 19); }

/* ------------------------------------------------------------------ thermostats */
NAT(jint, GetTermostatiPrime)(CONN)
{
    Conn c;
    Risp r;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    if (chiedi(&c, &r, "KEYPADS") != 0) { conn_chiudi(&c); return -1; }
    term_n = r.n < MAXK ? r.n : MAXK;
    term_val[0] = 0;
    for (int i = 0; i < term_n; i++) {
        char *f[8];
        campi(r.r[i], f, 8);
        int temp = atoi(f[4]);
        term_val[1 + i] = atoi(f[2]) == 1 ? (temp < 0 ? 0 : temp) : VUOTO;
        if (atoi(f[2]) == 1 && atoi(f[7])) term_val[0] |= (jlong) 1 << i;
    }
    risp_libera(&r);
    conn_chiudi(&c);
    return term_n;
}

NAT(jlongArray, TermostatiPrime)(JNIEnv *env, jobject self) { return long_java(env, term_val, 1 + term_n); }

/* Program of keypad k: mode, season, manual setpoint, 24 daily and 168 weekly values (195). */
NAT(jcharArray, GetPrgTermostatoPrime)(CONN, jint k)
{
    Conn c;
    Risp r;
    jchar v[195];
    jcharArray a = NULL;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    if (chiedi(&c, &r, "PROG %d", k) == 0 && r.n > 0) {
        char *f[5], *p;
        campi(r.r[0], f, 5);
        memset(v, 0, sizeof v);
        for (int i = 0; i < 3; i++) v[i] = (jchar) (atoi(f[i]) & 0xFF);
        p = f[3];
        for (int i = 0; i < 24 && *p; i++) { v[3 + i] = (jchar) (strtol(p, &p, 10) & 0xFF); if (*p == ',') p++; }
        p = f[4];
        for (int i = 0; i < 168 && *p; i++) { v[27 + i] = (jchar) (strtol(p, &p, 10) & 0xFF); if (*p == ',') p++; }
        a = char_java(env, v, 195);
    }
    risp_libera(&r);
    conn_chiudi(&c);
    return a;
}

/* (keypad, field, value) -> TSET: 0 written, -1 failure. */
NAT(jint, WritePrgTermostatoPrime)(CONN, jint k, jint campo, jint valore)
{
    Conn c;
    Codice cod;
    Risp r;
    if (sessione(env, &c, host, port, codut, pass, &cod) < 0) return -1;
    int e = chiedi(&c, &r, "TSET %d %d %d", k, campo, valore & 0xFF);
    risp_libera(&r);
    conn_chiudi(&c);
    return e == 0 ? 0 : -1;
}

/* ------------------------------------------------------------------ SMS */
NAT(jcharArray, GetSmsPrime)(CONN, jint blocco)
{
    Conn c;
    Risp r;
    jchar v[3 * SMSREC];
    jcharArray a = NULL;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    if (blocco >= 0 && 3 * blocco < conf_sms) {
        memset(v, 0, sizeof v);
        int i;
        for (i = 0; i < 3 && 3 * blocco + i < conf_sms; i++) {
            if (chiedi(&c, &r, "SMS %d", 3 * blocco + i) != 0) break;
            if (r.n > 0 && r.r[0][0]) rec16(v + SMSREC * i, r.r[0]);
            risp_libera(&r);
        }
        if (i == 3 || 3 * blocco + i == conf_sms) a = char_java(env, v, 3 * SMSREC);
    }
    conn_chiudi(&c);
    return a;
}

/* ------------------------------------------------------------------ logger */
static void tab_nomi(Conn *c, const char *tab, Tab *t)
{
    Risp r;
    char *f[2];
    t->n = 0;
    if (chiedi(c, &r, "NAMES %s", tab) != 0) return;
    for (int i = 0; i < r.n; i++) {
        campi(r.r[i], f, 2);
        int k = atoi(f[0]);
        if (k < 0 || k >= MAXT) continue;
        while (t->n <= k) t->nome[t->n++][0] = 0;
        snprintf(t->nome[k], NOME, "%s", f[1]);
    }
    risp_libera(&r);
}

/* The names the logger's fields point to (terminals with their type, zone or output). */
static void carica_nomi(Conn *c)
{
    Risp r;
    tab_nomi(c, "areas", &t_aree);
    tab_nomi(c, "scenarios", &t_scen);
    tab_nomi(c, "keypads", &t_tast);
    tab_nomi(c, "codes", &t_cod);
    t_term.n = 0;
    if (chiedi(c, &r, "TERMS") == 0)
        for (int i = 0; i < r.n && t_term.n < tmax && t_term.n < MAXT; i++) {
            char *f[4];
            campi(r.r[i], f, 4);
            snprintf(t_term.nome[t_term.n], NOME, "%s", f[1]);
            t_term.tipo[t_term.n++] = atoi(f[2]);
        }
    risp_libera(&r);
    nomi_letti = 1;
}

static int cerca(const Tab *t, const char *nome)
{
    for (int i = 0; nome[0] && i < t->n; i++) if (strcmp(t->nome[i], nome) == 0) return i;
    return -1;
}

static int term_kind(int i) { return t_term.tipo[i] == 0 ? L_ZONA : L_TERM; }

static int parola(unsigned char ch) { return ch >= 0x80 || (ch >= '0' && ch <= '9') || ((ch | 0x20) >= 'a' && (ch | 0x20) <= 'z'); }

/* Longest name of t found in s as whole words: its position (-1 none), *len, *idx. */
static int trova(const char *s, const Tab *t, int *len, int *idx)
{
    int best = -1;
    for (int i = 0; i < t->n; i++) {
        int l = (int) strlen(t->nome[i]);
        if (l == 0 || l <= *len) continue;
        for (const char *p = strstr(s, t->nome[i]); p; p = strstr(p + 1, t->nome[i]))
            if ((p == s || !parola((unsigned char) p[-1])) && !parola((unsigned char) p[l])) {
                best = (int) (p - s); *len = l; *idx = i;
                break;
            }
    }
    return best;
}

/*
 * An event text as "<kind> <object>": finds the longest area, terminal, scenario or keypad name
 * in it; tipo = the text without it. kind, idx = the logger kind and index of the object (-1 none).
 */
static void analizza(const char *testo, char *tipo, size_t max, int *kind, int *idx)
{
    static const struct { Tab *t; int kind; } tabs[] = {{&t_aree, L_AREA}, {&t_term, L_ZONA}, {&t_scen, L_SCEN}, {&t_tast, L_TAST}};
    int len = 0, pos = -1;
    char tmp[512];
    *kind = *idx = -1;
    for (size_t k = 0; k < 4; k++) {
        int p = trova(testo, tabs[k].t, &len, idx);
        if (p >= 0) { pos = p; *kind = tabs[k].kind; }
    }
    if (*kind == L_ZONA) *kind = term_kind(*idx);
    if (pos < 0) snprintf(tmp, sizeof tmp, "%s", testo);
    else snprintf(tmp, sizeof tmp, "%.*s%s", pos, testo, testo + pos + len);
    /* one space between words, none before ':' or ',' or at the ends */
    size_t n = 0;
    for (char *p = tmp; *p && n + 1 < max; p++) {
        if (*p == ' ' && (n == 0 || tipo[n - 1] == ' ')) continue;
        if ((*p == ':' || *p == ',') && n > 0 && tipo[n - 1] == ' ') n--;
        tipo[n++] = *p;
    }
    while (n > 0 && tipo[n - 1] == ' ') n--;
    tipo[n] = 0;
}

/* LOG <num> 1 into f (7 fields: num|secs|text|agent|location|remote|areas); the line to free. */
static char *evento(Conn *c, int num, char **f)
{
    Risp r;
    char *l = NULL;
    if (chiedi(c, &r, "LOG %d 1", num) != 0) return NULL;
    if (r.n > 0 && atoi(r.r[0]) == num) { l = r.r[0]; r.r[0] = strdup(""); }
    risp_libera(&r);
    if (l) campi(l, f, 7);
    return l;
}

NAT(jint, GetLogger)(CONN)
{
    Conn c;
    Risp r;
    char *f[3];
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    if (chiedi(&c, &r, "LOGINFO") != 0 || r.n < 1) { risp_libera(&r); conn_chiudi(&c); return -1; }
    campi(r.r[0], f, 3);
    log_n = atoi(f[0]);
    log_ultimo = atoi(f[1]);
    risp_libera(&r);
    carica_nomi(&c);
    conn_chiudi(&c);
    return log_n;
}

static void campo(int i, int kind, int v) { log_campi[i][0] = kind; log_campi[i][1] = v; }

/* Element k of the log (k = 0 the newest event): fills the 20 fields; 0, or -1 (no such element). */
NAT(jint, GetElementLogger)(CONN, jint k, jint tot)
{
    Conn c;
    char *f[7], *l, tipo[512];
    int ok, oi, ak = -1, ai = -1, li;
    for (int i = 0; i < 20; i++) campo(i, VUOTO, 0);
    if (k < 0 || k >= log_n || log_ultimo - k < 0) return -1;
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return -1;
    if (!nomi_letti) carica_nomi(&c);
    l = evento(&c, log_ultimo - k, f);
    conn_chiudi(&c);
    if (!l) return -1;
    campo(0, L_NUMERO, atoi(f[0]));
    campo(1, L_DATETIME, atoi(f[1]));
    analizza(f[2], tipo, sizeof tipo, &ok, &oi);
    if (ok < 0) {   /* no object named in the text: the event's location, when it is one */
        if ((oi = cerca(&t_aree, f[4])) >= 0) ok = L_AREA;
        else if ((oi = cerca(&t_tast, f[4])) >= 0) ok = L_TAST;
        else if ((oi = cerca(&t_term, f[4])) >= 0) ok = term_kind(oi);
    }
    if (ok >= 0) campo(ok == L_AREA ? 4 : 2, ok, oi);
    if ((ai = cerca(&t_cod, f[3])) >= 0) ak = L_CODE;
    else if ((ai = cerca(&t_term, f[3])) >= 0) ak = term_kind(ai);
    else if ((ai = cerca(&t_tast, f[3])) >= 0) ak = L_TAST;
    if (ak >= 0 && !(ak == ok && ai == oi)) campo(3, ak, ai);
    else if ((li = cerca(&t_aree, f[4])) >= 0 && !(ok == L_AREA && oi == li)) campo(7, L_AREA, li);
    campo(6, L_TIPO_EVENTO, atoi(f[0]));
    free(l);
    return 0;
}

NAT(jintArray, leggielementologger)(JNIEnv *env, jobject self, jint i)
{
    static const jint vuoto[2] = {VUOTO, 0};
    return int_java(env, i >= 0 && i < 20 ? log_campi[i] : vuoto, 2);
}

/* (12, event number): the event's kind, 16 chars; null on failure. */
NAT(jcharArray, LeggiDescrizioneEventoPrime)(CONN, jint indice, jint id)
{
    Conn c;
    char *f[7], *l, tipo[512];
    int kind, idx;
    jchar b[REC];
    if (sessione(env, &c, host, port, codut, pass, NULL) < 0) return NULL;
    if (!nomi_letti) carica_nomi(&c);
    l = evento(&c, id, f);
    conn_chiudi(&c);
    if (!l) return NULL;
    analizza(f[2], tipo, sizeof tipo, &kind, &idx);
    rec16(b, tipo);
    free(l);
    return char_java(env, b, REC);
}

/* ------------------------------------------------------------------ cloud constants */
/* {PrimeCommand code, reply length} of the stand-in cloud's fault and logger-rules reads. */
NAT(jintArray, GetGuastiCloud)(JNIEnv *env, jobject self)
{
    static const jint v[2] = {1, 7};
    return int_java(env, v, 2);
}

NAT(jintArray, GetLoggerRulesApiCloud)(JNIEnv *env, jobject self)
{
    static const jint v[2] = {2, 20};
    return int_java(env, v, 2);
}

/* The cloud stand-in already stores the SMS base as the negated absolute address. */
NAT(jlong, GetAbsoluteInd)(JNIEnv *env, jobject self, jlong adr) { return adr; }
