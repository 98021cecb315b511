/*
 * Part of the stand-in cloud service (see CloudStub.java): a tiny JSON reader and writer, since no
 * JSON library is available outside Android. Objects become LinkedHashMap, arrays ArrayList,
 * numbers Long or Double, JSON null becomes Java null.
 */
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recursive descent over one cursor i into s: value dispatches on the next non-space character,
 * each reader moves i past its own text, and parse rejects anything left after the value. Running
 * off the end inside an object, array or string fails from charAt rather than errore. write
 * recurses over maps and lists, and prints any object that is not a number or boolean as an
 * escaped string.
 */
final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.spazi();
        if (p.i != p.s.length()) throw p.errore("testo dopo il valore");
        return v;
    }

    private Object value() {
        spazi();
        if (i >= s.length()) throw errore("fine inattesa");
        char c = s.charAt(i);
        if (c == '{') return oggetto();
        if (c == '[') return lista();
        if (c == '"') return stringa();
        if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
        if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
        if (s.startsWith("null", i)) { i += 4; return null; }
        return numero();
    }

    private Map<String, Object> oggetto() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        i++;
        spazi();
        if (s.charAt(i) == '}') { i++; return m; }
        while (true) {
            spazi();
            String k = stringa();
            spazi();
            if (s.charAt(i++) != ':') throw errore("atteso ':'");
            m.put(k, value());
            spazi();
            char c = s.charAt(i++);
            if (c == '}') return m;
            if (c != ',') throw errore("atteso ',' o '}'");
        }
    }

    private List<Object> lista() {
        List<Object> l = new ArrayList<Object>();
        i++;
        spazi();
        if (s.charAt(i) == ']') { i++; return l; }
        while (true) {
            l.add(value());
            spazi();
            char c = s.charAt(i++);
            if (c == ']') return l;
            if (c != ',') throw errore("atteso ',' o ']'");
        }
    }

    private String stringa() {
        if (s.charAt(i) != '"') throw errore("attesa stringa");
        StringBuilder b = new StringBuilder();
        i++;
        while (true) {
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(i++);
            switch (e) {
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: b.append(e);
            }
        }
    }

    private Object numero() {
        int inizio = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(inizio, i);
        if (n.isEmpty()) throw errore("valore non valido");
        // Only runs of digits with an optional leading minus become Long, so "12" gives 12L while
        // "12.0" or "1e3" give Double.
        if (n.matches("-?\\d+")) return Long.valueOf(n);
        return Double.valueOf(n);
    }

    private void spazi() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private IllegalArgumentException errore(String msg) {
        return new IllegalArgumentException("JSON: " + msg + " a " + i);
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        scrivi(b, v);
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static void scrivi(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean primo = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!primo) b.append(',');
                primo = false;
                scriviStringa(b, e.getKey());
                b.append(':');
                scrivi(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean primo = true;
            for (Object o : (List<Object>) v) {
                if (!primo) b.append(',');
                primo = false;
                scrivi(b, o);
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v.toString());
        } else {
            scriviStringa(b, v.toString());
        }
    }

    private static void scriviStringa(StringBuilder b, String t) {
        b.append('"');
        for (int k = 0; k < t.length(); k++) {
            char c = t.charAt(k);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
