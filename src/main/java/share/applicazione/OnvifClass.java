/*
 * Runs every camera request through chiama, which is synchronized, so only one request per
 * instance is in flight at a time. First, servizi asks the device at the entered address for its
 * service paths and keeps them in three fields, so later calls to the same address skip that step.
 * Then soap posts one envelope, with the header built by sicurezza, to the media or PTZ path. The
 * reply is read with the namespace-blind helpers elementi, figlio and testo, and the results go
 * into glob through its setters.
 */
package share.applicazione;

import android.content.Context;
import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * ONVIF client of the camera screens: SOAP 1.2 over http or https to the host and port the user
 * entered, with a WS-Security UsernameToken (password digest) when a user is given. Every call
 * blocks and returns whether the camera answered; what it read goes into glob, where the screens
 * take it. Commands:
 * 0 GetProfiles: setprofili(names), settoken(tokens);
 * 1 GetSnapshotUri of profile number index: seturi ("" when there is none);
 * 2 GetStreamUri (RTSP) of profile number index: seturistream ("" when there is none);
 * 3 PTZ GetConfigurations: true if the camera has PTZ;
 * 4 PTZ GetStatus of profileToken: setposition({pan, tilt, zoom});
 * 5 PTZ GetPresets of profileToken: setprofili(names), settoken(tokens);
 * 6 ContinuousMove of profileToken at the speeds getposition() holds {pan, tilt, zoom}, for
 *   MOVIMENTO_MS, then Stop;
 * 7 GotoPreset: preset token index on profileToken.
 * The media and PTZ service paths come from the device's GetCapabilities.
 */
public class OnvifClass {

    private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String TOKEN_PROFILE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";
    private static final long MOVIMENTO_MS = 1000;

    private final glob appState;
    // Service paths of the last device asked (GetCapabilities).
    private String indirizzoServizi, percorsoMedia, percorsoPtz;

    /**
     * Uses the application context, since glob is the application object that the camera screens
     * read the results from.
     */
    public OnvifClass(Context context) {
        appState = (glob) context.getApplicationContext();
    }

    public boolean Getonvif(String host, String port, String password, String user, int cmd, int index, String profileToken) {
        return chiama("http", host, port, password, user, cmd, index, profileToken);
    }

    public boolean getOnvifhttps(String host, String port, String password, String user, int cmd, int index, String profileToken) {
        return chiama("https", host, port, password, user, cmd, index, profileToken);
    }

    /**
     * Synchronized because the three service-path fields are shared by every call. A command 6
     * holds the lock for its whole one-second move, so other calls on the same instance wait
     * behind it.
     */
    private synchronized boolean chiama(String schema, String host, String port, String password, String user,
                                        int cmd, int index, String profileToken) {
        // Clears the uri first, so a call that fails at any later step leaves "" in glob and never
        // the previous camera's uri.
        if (cmd == 1) {
            appState.seturi("");
        } else if (cmd == 2) {
            appState.seturistream("");
        }
        if (password == null) {
            password = "";
        }
        try {
            String indirizzo = schema + "://" + host + (port == null || port.equals("") ? "" : ":" + port);
            if (!servizi(indirizzo, user, password)) {
                return false;
            }
            String media = indirizzo + percorsoMedia;
            String ptz = percorsoPtz == null ? null : indirizzo + percorsoPtz;
            // PTZ commands need a PTZ path from GetCapabilities; when the device reported none,
            // they fail here without any request.
            if (cmd >= 3 && ptz == null) {
                return false;
            }
            String profilo = "<trt:ProfileToken>" + xml(profileToken) + "</trt:ProfileToken>";
            String profiloPtz = "<tptz:ProfileToken>" + xml(profileToken) + "</tptz:ProfileToken>";
            Document r;
            switch (cmd) {
                case 0:
                    r = soap(media, user, password, "<trt:GetProfiles/>");
                    return r != null && elenco(r, "Profiles");
                case 1:
                case 2:
                    r = soap(media, user, password, "<trt:GetProfiles/>");
                    // A failed reply gives an empty list, so the index check that follows also
                    // turns it into false.
                    List<Element> profili = r == null ? new ArrayList<Element>() : elementi(r, "Profiles");
                    if (index < 0 || index >= profili.size()) {
                        return false;
                    }
                    // Commands 1 and 2 ignore the profileToken argument: they use the token of
                    // profile number index in a fresh GetProfiles reply.
                    profilo = "<trt:ProfileToken>" + xml(profili.get(index).getAttribute("token")) + "</trt:ProfileToken>";
                    if (cmd == 1) {
                        r = soap(media, user, password, "<trt:GetSnapshotUri>" + profilo + "</trt:GetSnapshotUri>");
                    } else {
                        r = soap(media, user, password, "<trt:GetStreamUri><trt:StreamSetup><tt:Stream>RTP-Unicast</tt:Stream>"
                                + "<tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport></trt:StreamSetup>" + profilo + "</trt:GetStreamUri>");
                    }
                    String uri = r == null ? "" : testo(r, "Uri");
                    if (cmd == 1) {
                        appState.seturi(uri);
                    } else {
                        appState.seturistream(uri);
                    }
                    // False when the reply has no Uri element, with glob already holding "".
                    return !uri.equals("");
                case 3:
                    r = soap(ptz, user, password, "<tptz:GetConfigurations/>");
                    return r != null && !elementi(r, "PTZConfiguration").isEmpty();
                case 4:
                    r = soap(ptz, user, password, "<tptz:GetStatus>" + profiloPtz + "</tptz:GetStatus>");
                    List<Element> posizione = r == null ? new ArrayList<Element>() : elementi(r, "Position");
                    if (posizione.isEmpty()) {
                        return false;
                    }
                    List<Element> panTilt = elementi(posizione.get(0), "PanTilt");
                    List<Element> zoom = elementi(posizione.get(0), "Zoom");
                    // A missing PanTilt or Zoom element is stored as "0". Otherwise the attribute
                    // text is stored exactly as the camera sent it.
                    appState.setposition(new String[]{
                            panTilt.isEmpty() ? "0" : panTilt.get(0).getAttribute("x"),
                            panTilt.isEmpty() ? "0" : panTilt.get(0).getAttribute("y"),
                            zoom.isEmpty() ? "0" : zoom.get(0).getAttribute("x")});
                    return true;
                case 5:
                    r = soap(ptz, user, password, "<tptz:GetPresets>" + profiloPtz + "</tptz:GetPresets>");
                    return r != null && elenco(r, "Preset");
                case 6:
                    String[] v = appState.getposition();
                    // A non-numeric speed in getposition() makes Float.parseFloat throw, which the
                    // catch below turns into false. Numbers are written back in Float form, so "1"
                    // is sent as "1.0".
                    r = soap(ptz, user, password, "<tptz:ContinuousMove>" + profiloPtz + "<tptz:Velocity>"
                            + "<tt:PanTilt x=\"" + Float.parseFloat(v[0]) + "\" y=\"" + Float.parseFloat(v[1]) + "\"/>"
                            + "<tt:Zoom x=\"" + Float.parseFloat(v[2]) + "\"/></tptz:Velocity></tptz:ContinuousMove>");
                    if (r == null) {
                        return false;
                    }
                    // Blocks the calling thread, so the camera moves for about MOVIMENTO_MS before
                    // the Stop request below.
                    Thread.sleep(MOVIMENTO_MS);
                    r = soap(ptz, user, password, "<tptz:Stop>" + profiloPtz
                            + "<tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom></tptz:Stop>");
                    return r != null;
                case 7:
                    // The preset token sent is the decimal text of index, for example "3" for
                    // index 3. It is not looked up among the tokens that command 5 stored.
                    r = soap(ptz, user, password, "<tptz:GotoPreset>" + profiloPtz
                            + "<tptz:PresetToken>" + index + "</tptz:PresetToken></tptz:GotoPreset>");
                    return r != null;
                default:
                    return false;
            }
        } catch (Exception e) {
            // Any exception here, whether network, timeout, parse or number format, becomes false.
            e.printStackTrace();
            return false;
        }
    }

    /** Reads the media and PTZ service paths of the device at indirizzo, once per device. */
    private boolean servizi(String indirizzo, String user, String password) throws Exception {
        // The cache key is the full address with scheme and port. A different user or password on
        // the same address reuses the cached paths.
        if (indirizzo.equals(indirizzoServizi)) {
            return true;
        }
        Document r = soap(indirizzo + "/onvif/device_service", user, password,
                "<tds:GetCapabilities><tds:Category>All</tds:Category></tds:GetCapabilities>");
        if (r == null) {
            return false;
        }
        percorsoMedia = percorso(r, "Media");
        if (percorsoMedia == null) {
            // Without a Media XAddr, media requests go to the device service path itself.
            percorsoMedia = "/onvif/device_service";
        }
        percorsoPtz = percorso(r, "PTZ");
        // Stored only after a successful reply, so a failed GetCapabilities is asked again on the
        // next call.
        indirizzoServizi = indirizzo;
        return true;
    }

    /** Path of the XAddr of a service in a GetCapabilities reply, null when the device has none. */
    private static String percorso(Document r, String servizio) {
        // Takes the first element with this local name, in any namespace and at any depth, that
        // has an XAddr child.
        for (Element e : elementi(r, servizio)) {
            Element xaddr = figlio(e, "XAddr");
            if (xaddr != null) {
                try {
                    // Keeps only the path and query of the XAddr. The host the camera reports is
                    // dropped, so requests keep going to the address the user entered.
                    return new URL(xaddr.getTextContent().trim()).getFile();
                } catch (Exception ex) {
                    // A malformed XAddr counts as no service: for Media this triggers the fallback
                    // path, for PTZ the PTZ commands are refused.
                    return null;
                }
            }
        }
        return null;
    }

    /** Stores names and tokens of the items (profiles or presets) of a reply; false if it has none. */
    private boolean elenco(Document r, String nome) {
        List<Element> voci = elementi(r, nome);
        String[] nomi = new String[voci.size()];
        String[] token = new String[voci.size()];
        for (int i = 0; i < voci.size(); i++) {
            Element n = figlio(voci.get(i), "Name");
            token[i] = voci.get(i).getAttribute("token");
            // An item without a Name child is listed under its token.
            nomi[i] = n == null ? token[i] : n.getTextContent().trim();
        }
        // Arrays are stored even when empty, so an empty reply also clears the previous list in
        // glob.
        appState.setprofili(nomi);
        appState.settoken(token);
        return voci.size() > 0;
    }

    /** Posts one SOAP request; the reply document, or null when the device answered with an error. */
    private static Document soap(String url, String user, String password, String corpo) throws Exception {
        String busta = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\""
                + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\""
                + " xmlns:tt=\"http://www.onvif.org/ver10/schema\">"
                + sicurezza(user, password) + "<s:Body>" + corpo + "</s:Body></s:Envelope>";
        byte[] dati = busta.getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect timeout 10 s, read timeout 15 s. Either one throws to chiama's catch and
            // never returns null.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            // Sends a Content-Length of exactly the UTF-8 byte count of the envelope.
            conn.setFixedLengthStreamingMode(dati.length);
            OutputStream out = conn.getOutputStream();
            out.write(dati);
            out.close();
            // SOAP faults come back with a non-200 status, so they give null here rather than a
            // document.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                // Namespace awareness is needed by elementi's "*" namespace lookups and by
                // figlio's getLocalName; without it the local names would be null and nothing
                // would match.
                f.setNamespaceAware(true);
                return f.newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** WS-Security header: digest = Base64(SHA-1(nonce + created + password)); none without a user. */
    private static String sicurezza(String user, String password) throws Exception {
        if (user == null || user.equals("")) {
            return "";
        }
        // The digest is taken over the 16 raw nonce bytes, and the header carries their Base64
        // form.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Created is UTC with second precision. The camera checks the digest against this same
        // string, so it must be the one that was hashed.
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        String creato = formato.format(new Date());
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(nonce);
        sha1.update(creato.getBytes("UTF-8"));
        // An empty password still gives a digest, since chiama turns null into "" first.
        sha1.update(password.getBytes("UTF-8"));
        return "<s:Header><wsse:Security s:mustUnderstand=\"1\" xmlns:wsse=\"" + WSSE + "\" xmlns:wsu=\"" + WSU + "\">"
                + "<wsse:UsernameToken><wsse:Username>" + xml(user) + "</wsse:Username>"
                + "<wsse:Password Type=\"" + TOKEN_PROFILE + "#PasswordDigest\">"
                + Base64.encodeToString(sha1.digest(), Base64.NO_WRAP) + "</wsse:Password>"
                + "<wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">"
                + Base64.encodeToString(nonce, Base64.NO_WRAP) + "</wsse:Nonce>"
                + "<wsu:Created>" + creato + "</wsu:Created></wsse:UsernameToken></wsse:Security></s:Header>";
    }

    private static List<Element> elementi(Node n, String nome) {
        // Returns every descendant with that local name, in any namespace and in document order,
        // not only direct children.
        NodeList l = n instanceof Document ? ((Document) n).getElementsByTagNameNS("*", nome)
                : ((Element) n).getElementsByTagNameNS("*", nome);
        List<Element> r = new ArrayList<Element>();
        for (int i = 0; i < l.getLength(); i++) {
            r.add((Element) l.item(i));
        }
        return r;
    }

    private static Element figlio(Element e, String nome) {
        // Looks only at direct child elements, matched by local name.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && nome.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String testo(Document r, String nome) {
        List<Element> l = elementi(r, nome);
        // Text of the first match, trimmed, or "" when there is none.
        return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
    }

    private static String xml(String s) {
        // Replaces "&" first, so the ampersands of the later escapes are not escaped again: "a<b"
        // becomes "a&lt;b". Null gives "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
