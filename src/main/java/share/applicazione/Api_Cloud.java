/*
 * Talks to two HTTPS services. The push server takes form-encoded POSTs. The cloud API takes GETs
 * whose URL carries a URL-encoded JSON envelope. The push methods (subscribe, setprefs,
 * resetbadge, getprefs) go through httpsconnection and readItpush, then turn the reply into a
 * boolean by splitting its text. The cloud methods fill the envelope's Method, ClientId, Token and
 * Params, call downloadUrl and readIt, and hand back the raw body. Config.Produzione picks test or
 * production, and getAddress and getAddress_Push rewrite the Config address fields on each call.
 * Metodo is per-instance state that cloud methods set before a request and downloadUrl logs.
 */
package share.applicazione;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no connection between calls: each request opens a new connection. The only instance state
 * the methods change is the log name in Metodo and the emulator check cached in isRealDevice.
 */
public class Api_Cloud {
    /**
     * In this class it is read only by the log line in downloadUrl, and most cloud methods
     * overwrite it just before their request.
     */
    String Metodo; //Nome del metodo. utilizzato poi per i log
    private static final String DEBUG_TAG = "HttpRequest";
    public  String Address;
    public  String Address_Push;
    String Node;
    /**
     * Starts false. getPhoneName sets it, and once it is true the model is never checked again.
     */
    private boolean isRealDevice = false;

    /**
     * Copies the test or production push and cloud addresses into Config according to
     * Config.Produzione. getAddress and getAddress_Push make the same choice per field on every
     * call, so requests sent through this class do not depend on this having been called first.
     */
    public void setAddress() {

        //Se Config.Produzione true carico l'indirizzo per la produzione altimenti carico quello del test
        if (Config.Produzione == false) {
            Config.Address = Config.CONST_Address_TEST;
            Config.Address_Push = Config.CONST_Address_Push_TEST;

        } else {
            Config.Address = Config.CONST_Address_PROD;
            Config.Address_Push = Config.CONST_Address_Push_PROD;

        }


    }

    //restituisce l'indirizzo di produzione o di test
    String  getAddress() {
        // Besides returning the address, the assignment writes it back into Config.Address, so a
        // change of Config.Produzione takes effect on the next cloud request.
        if (Config.Produzione == false)
            return Config.Address=Config.CONST_Address_TEST;
        else
            return Config.Address=Config.CONST_Address_PROD;
    }

    String  getAddress_Push() {
        // Same selection for the push server; each push method calls it, so Config.Address_Push
        // follows Config.Produzione at request time.
        if (Config.Produzione == false)
            return Config.Address_Push=Config.CONST_Address_Push_TEST;
        else
            return Config.Address_Push=Config.CONST_Address_Push_PROD;
    }

    /**
     * Registers this device's token with the push server, sending manufacturer, model and device
     * name in the data field. Returns true only when the first number in the first field of the
     * reply is 0. A reply that is not JSON, a TLS setup error or an I/O error gives false.
     */
    public  boolean subscribe(String token) {
        //la mia classe(cioè io il device mobile) col token generato(identificativo sul device)
        byte[] utf8Encoded = token.getBytes();

        // token.getBytes above runs outside the try, so a null token ends the method with a
        // NullPointerException instead of false.
        boolean status = false;
        try {
            // Prints the token's bytes as hex to standard output; getBytes uses the platform
            // default charset.
            System.out.println(byteArrayToHex(utf8Encoded));
            //alcune info sul device
            String manufacture = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            String name = android.os.Build.DEVICE;

            // The data value is brace-wrapped text rather than quoted JSON; for example, Build
            // values A, B and C give data={manufacture:A,model:B,name:C}.
            String query = "appid=" + Config.appid + "&token=" + token + "&class=android&data={manufacture:" + manufacture + ",model:" + model + ",name:" + name + "}";
            String resp = httpsconnection(getAddress_Push() + "api/subscribe", query);
            // Null here means readItpush found no JSON object with a lowercase status key in the
            // reply.
            if (resp == null) return false;

            // Splitting on { and , while keeping the separators puts the text before the first
            // separator at index 0, the separator at 1 and the first field at 2. For example,
            // {"status":0,"x":1} gives "", "{", "status":0, ",", and so on.
            List<String> list = testSplit(resp, "[{,]");
            String status_;
            // A non-null reply has parsed as a JSON object, so it holds a { and index 2 exists.
            // Only the first field is read, though: {"msg":"ok","status":0} puts "msg":"ok" there,
            // which has no digits, and the call returns false.
            String element = list.get(2);
            list.clear();
            // Splitting that field on digit runs puts its first number at index 1 when there is one:
            // "\"status\":0}" gives ["\"status\":", "0", "}"].
            list = testSplit(element, "\\d+");

            // The digit run is compared whole, so status 10 yields "10" and status -1 yields "1",
            // and both give false.
            status_ = list.size() > 1 ? list.get(1) : "";
            if (status_.equals("0")) {
                status = true;
            } else {
                status = false;
            }

            /*Azzero il contenuto della lista*/
            list.clear();

        } catch (IOException ex) {
            // Every failure path prints the stack trace and reports false, so a caller cannot tell
            // a network or TLS error from a non-zero status.
            ex.printStackTrace();
            return false;

        } catch (CertificateException e) {

            e.printStackTrace();
            return false;

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
            return false;

        } catch (KeyStoreException e) {

            e.printStackTrace();
            return false;

        } catch (KeyManagementException e) {

            e.printStackTrace();
            return false;

        }

        // status is still false here unless the first field's first number was exactly 0.
        if (status == true) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * Sends mail and password for this token to the push server's setprefs endpoint. Returns true
     * only when the first number in the first field of the reply is 0, and false on any TLS or I/O
     * failure.
     */
    public  boolean setprefs(String token, String mail, String password) {
        //la mia classe(cioè io il device mobile) col token generato(identificativo sul device)
        byte[] utf8Encoded = token.getBytes();
        // Both the getBytes call and this print run before the try, so a null token throws out of
        // the method rather than returning false.
        System.out.println(byteArrayToHex(utf8Encoded));

        boolean status = false;
        try {
            // mail and password are URL-encoded as UTF-8 so characters such as & or = cannot split
            // the form. A null one is concatenated as the text null, giving username=null. The
            // data field is sent empty.
            String query = "appid=" + Config.appid + "&token=" + token
                    + "&username=" + (mail != null ? URLEncoder.encode(mail, "UTF-8") : null)
                    + "&password=" + (password != null ? URLEncoder.encode(password, "UTF-8") : null)
                    + "&data=";
            String resp = httpsconnection(getAddress_Push() + "api/setprefs", query);
            if (resp == null) return false;
            // Parsed like subscribe: index 2 holds the first field of the reply object, here
            // expected to carry the status.
            List<String> list = testSplit(resp, "[{,]");
            String status_;

            // The reply passed readItpush's JSON check, so it contains a { and list.get(2) exists.
            String element = list.get(2);
            list.clear();

            list = testSplit(element, "\\d+");
            // Splitting on digit runs returns a single entry when the field holds no number. Index 1
            // exists only when the size is above one; otherwise the call counts as failed.
            if (list.size() > 1) {
                status_ = list.get(1);
                if (status_.equals("0")) {
                    status = true;
                } else {
                    status = false;
                }
            } else {
                status = false;
            }

        } catch (IOException ex) {
            // Each exception type is handled the same way, so the caller only sees false, with the
            // cause left on the console.
            ex.printStackTrace();
            return false;

        } catch (CertificateException e) {

            e.printStackTrace();
            return false;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;

        } catch (KeyStoreException e) {

            e.printStackTrace();
            return false;

        } catch (KeyManagementException e) {

            e.printStackTrace();
            return false;

        }

        if (status == true) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Asks the push server to reset the badge for this token. Returns true only when the first
     * field of the reply holds 0, and false otherwise or on any TLS or I/O failure.
     */
    public  boolean resetbadge(String token) {
        //la mia classe(cioè io il device mobile) col token generato(identificativo sul device)
        byte[] utf8Encoded = token.getBytes();

        boolean status = false;
        try {
            // Prints the token as hex. The getBytes call before the try still throws
            // NullPointerException on a null token.
            System.out.println(byteArrayToHex(utf8Encoded));
            //alcune info sul device
            String manufacture = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            String name = android.os.Build.DEVICE;

            // Only appid and token go into this form body.
            String query = "appid=" + Config.appid + "&token=" + token;
            String resp = httpsconnection(getAddress_Push() + "api/resetbadge", query);
            if (resp == null) return false;

            // Same first-field parse as subscribe: with {"status":0} the element at index 2 is
            // "status":0.
            List<String> list = testSplit(resp, "[{,]");
            String status_;
            String element = list.get(2);
            list.clear();
            list = testSplit(element, "\\d+");

            // A field without digits leaves a one-entry list. The empty fallback then makes the
            // comparison false instead of throwing IndexOutOfBoundsException.
            status_ = list.size() > 1 ? list.get(1) : "";
            if (status_.equals("0")) {
                status = true;
            } else {
                status = false;
            }

            /*Azzero il contenuto della lista*/
            list.clear();

        } catch (IOException ex) {
            // Any I/O failure, including an HTTP error status raised by getInputStream in
            // httpsconnection, ends here as false.
            ex.printStackTrace();
            return false;

        } catch (CertificateException e) {

            e.printStackTrace();
            return false;

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
            return false;

        } catch (KeyStoreException e) {

            e.printStackTrace();
            return false;

        } catch (KeyManagementException e) {

            e.printStackTrace();
            return false;

        }

        if (status == true) {
            return true;
        } else {
            return false;
        }


    }




    /**
     * Sends appid and token to the getprefs endpoint and reports only whether the reply's first
     * field holds status 0; the rest of the reply is not returned to the caller.
     */
    public  boolean getprefs(String token) {
        //la mia classe(cioè io il device mobile) col token generato(identificativo sul device)
        byte[] utf8Encoded = token.getBytes();
        boolean status = false;
        try {
            // The hex print is inside the try, but token.getBytes above is not, so a null token
            // still throws.
            System.out.println(byteArrayToHex(utf8Encoded));

            String query = "appid=" + Config.appid + "&token=" + token;
            String resp = httpsconnection(getAddress_Push() + "api/getprefs", query);
            if (resp == null) return false;

            List<String> list = testSplit(resp, "[{,]");
            String status_;
            String element = list.get(2);
            list.clear();
            list = testSplit(element, "\\d+");

            // The same guard as resetbadge: no digit run in the first field means an empty status
            // and a false result.
            status_ = list.size() > 1 ? list.get(1) : "";
            if (status_.equals("0")) {
                status = true;
            } else {
                status = false;
            }

            /*Azzero il contenuto della lista*/
            list.clear();

        } catch (IOException ex) {
            // Network, TLS-setup and HTTP-error failures all collapse to false, like the other
            // push methods.
            ex.printStackTrace();
            return false;

        } catch (CertificateException e) {

            e.printStackTrace();
            return false;

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
            return false;

        } catch (KeyStoreException e) {

            e.printStackTrace();
            return false;

        } catch (KeyManagementException e) {

            e.printStackTrace();
            return false;

        }


        if (status == true) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * Gives two lowercase hex digits per byte: bytes {10, -1} give 0aff, because & 0xff turns -1
     * into 255 before formatting. A null array throws NullPointerException.
     */
    public static String byteArrayToHex(byte[] a) {
        // The capacity is exact, since each byte adds two characters.
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }


    /**
     * Compiles the pattern on every call and keeps the separators, as the Pattern overload below
     * does.
     */
    public static List<String> split(String string, String splitPattern) {
        return split(string, Pattern.compile(splitPattern));
    }

    /**
     * Prints the input and pattern to standard output before splitting. The push methods split
     * through it, so each reply parse shows up on the console.
     */
    private static List<String> testSplit(String str, String pattern) {
        System.out.printf("Splitting '%s' with pattern '%s'%n", str, pattern);
        return split(str, pattern);
    }

    /**
     * Expected results: with z, [abcdefghij]; with f, [abcde, f, ghij]; with j, [abcdefghi, j,
     * ""]; with a, ["", a, bcdefghij].
     */
    public static void main(String[] args) {
        testSplit("abcdefghij", "z");
        testSplit("abcdefghij", "f");
        testSplit("abcdefghij", "j");
        testSplit("abcdefghij", "a");
    }


    // divide la stringa mantenendo anche i separatori trovati
    public static List<String> split(String string, Pattern splitPattern) {
        // Text pieces and matches alternate: even indexes hold text and odd indexes hold
        // separators, and the size is twice the number of matches plus one. Input without a match
        // gives a single-entry list with the whole string, and an empty input gives [""].
        Matcher matcher = splitPattern.matcher(string);
        List<String> strings = new ArrayList<String>();
        int fromIndex = 0;
        while (matcher.find()) {
            // When a match starts right at fromIndex, the piece is empty but is still added, which
            // keeps the even/odd layout intact.
            String sub = string.substring(fromIndex, matcher.start());
            strings.add(sub);
            strings.add(matcher.group());
            fromIndex = matcher.end();
        }
        // The tail is always appended, as an empty string when the last match ends the input.
        strings.add(fromIndex >= string.length() ? "" : string.substring(fromIndex));
        return strings;
    }


    //restituisce il nome del telefono
    public String getPhoneName() {
        // The model test runs on every call while the flag is false, and stops for good once a
        // model outside the three emulator markers has set it true.
        if (!this.isRealDevice) {

            // These are plain substring checks on Build.MODEL, so a model named Android SDK built
            // for x86 counts as an emulator.
            if (Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK")) {
                this.isRealDevice = false;
            } else {
                this.isRealDevice = true;
            }
        }

        // A real device reports its Bluetooth adapter name; an emulator, or a device without
        // Bluetooth, reports Build.MODEL.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return this.isRealDevice && adapter != null ? adapter.getName() : Build.MODEL;
    }

    /**
     * Registers this app client with the cloud using a username and password. Params carries the
     * credentials, the caller's clientId, the device's display name, a ClientInfo text, Role 1 and
     * the Config brand; the envelope's own ClientId and Token stay empty. Returns the raw reply,
     * or null on a network or HTTP error, a non-JSON reply or an encoding failure.
     */
    public String RegisterClient(final String clientId, final String username, final String password) {

        JSONObject ClientInfo = new JSONObject();
        try {
            // The default label stays only when no branch below matches, which happens for
            // versions of 11 and above, e.g. 12 or 13.
            String SO = "Below Jelly bean OR above Q";
            //Separo la versione Android con numero di versione dal resto che finisce dentro Osversion
            double androidVersion = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));
            // The branches are tested in order, so each one after the first only needs its upper
            // bound: 9.0 fails every test before < 10 and becomes Pie.
            if (androidVersion >= 4.1 && androidVersion < 4.4)
                SO = "Jelly Bean";
            else if (androidVersion < 5)
                SO = "Kit Kat";
            else if (androidVersion < 6)
                SO = "Lollipop";
            else if (androidVersion < 7)
                SO = "Marshmallow";
            else if (androidVersion < 8)
                SO = "Nougat";
            else if (androidVersion < 9)
                SO = "Oreo";
            else if (androidVersion < 10)
                SO = "Pie";
            else if (androidVersion < 11)
                SO = "Q";

            // Release 8.1 on API 27 gives Oreo v8.1, API Level: 27.
            String Osversion = SO + " v" + androidVersion + ", API Level: " + Build.VERSION.SDK_INT;
            ClientInfo.put("name", "com.example.alarmapp");//Identificativo univoco App usata
            ClientInfo.put("version", "3.0.10");//Versione dell'App usata
            ClientInfo.put("device", android.os.Build.DEVICE);// Nome del device
            ClientInfo.put("brand", android.os.Build.BRAND);//Marca del device
            ClientInfo.put("platform", "android");// Sistema Operativo (in questo caso android)
            ClientInfo.put("osversion", Osversion);//Versione del sistema operativo.


        } catch (JSONException ex) {

            // On a JSON error the partial object is dropped, and the version-only fallback below
            // is sent instead.
            ClientInfo = null;


        }

        // This is the envelope shape that most cloud calls here share: Node, Name, ClientIP,
        // Method, ClientId, Token and a Params object.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParams = new JSONObject();

        this.Metodo = "RegisterClient";
        try {
            // The top-level ClientId and Token go out empty in this call; the caller's client id
            // travels inside Params instead.
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "RegisterClient");

            jsonObject.put("ClientId", "");
            jsonObject.put("Token", "");

            jsonParams.put("Username", username);
            jsonParams.put("Password", password);

            jsonParams.put("ClientId", clientId);
            // getPhoneName gives the Bluetooth adapter name on a real device and Build.MODEL
            // otherwise.
            String ClientName = getPhoneName();
            jsonParams.put("ClientName", ClientName);
            if (ClientInfo != null) {
                // ClientInfo is stored as a JSON-encoded string, not a nested object, so the
                // server receives a string value holding JSON text.
                jsonParams.put("ClientInfo", ClientInfo.toString());
            } else {

                JSONObject jsonObjectVersion = new JSONObject();
                jsonObjectVersion.put("version", "3.0.10");//Versione dell'App usata
                jsonParams.put("ClientInfo", jsonObjectVersion.toString());
            }

            jsonParams.put("Role", "1");
            // Appending an empty string turns Config.Brand into text whatever its type; a null
            // reference becomes the text null.
            jsonParams.put("Brand", Config.Brand + "");

            jsonObject.put("Params", jsonParams);
        } catch (JSONException e) {
            // A JSON error here is only printed. The request still goes out with the fields added
            // before the failure.
            e.printStackTrace();
        }

        try {
            String json ;
            //la trasformo in una stringa nel formato JSon
            json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                // downloadUrl throws IOException on connection failures and on HTTP statuses of
                // 400 and above, which leave response null. It also returns null itself when the
                // body is not a JSON object with a Status key.
                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;

        } catch (UnsupportedEncodingException ex) {
            // Java requires every platform to support UTF-8, so this branch does not occur in
            // practice.
            return null;


        }
    }

    /**
     * Sends a RenewToken call with the current clientId and token in the envelope and an empty
     * Params object. Returns the raw reply, or null on any failure.
     */
    public String RenewToken(final String clientId, final String token) {

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParams = new JSONObject();


        // Set before downloadUrl so its log line names this call.
        this.Metodo = "RenewToken";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "RenewToken");
            jsonObject.put("ClientId", clientId);
            jsonObject.put("Token", token);


            jsonObject.put("Params", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            // The encoded envelope is the only request data, appended to the address chosen by
            // getAddress at call time.
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;


        }

    }

    /**
     * Checks the clientId and token pair with the cloud. The reply text comes back unparsed, so
     * the caller reads its Status itself.
     */
    public String Authenticate(final String clientId, final String token) {


        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo = "Authenticate";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "Authenticate");
            jsonObject.put("ClientId", clientId);
            jsonObject.put("Token", token);


            jsonObject.put("Params", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {
                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // Unlike most methods around it, both failure paths here log under DEBUG_TAG
                // before null is returned.
                Log.d(DEBUG_TAG, "Errore Authenticate");
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            Log.d(DEBUG_TAG, "Errore Authenticate");
            return null;


        }


    }



    /**
     * Sends an UnregisterClient call for this clientId and token. The reply is read and discarded,
     * and failures are only logged, so the caller learns nothing of the outcome.
     */
    public void UnregisterClient (final String clientId,final String token)
    {




        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="UnregisterClient";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "UnregisterClient");
            jsonObject.put("ClientId", clientId);
            jsonObject.put("Token", token);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try{

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            try {

                // The call still waits for the full reply, because downloadUrl reads the body
                // before returning, under the three-minute timeouts.
                downloadUrl(requestUrl);

            } catch (IOException e) {
                Log.d(DEBUG_TAG, "Errore UnregisterClient");
            }


        }catch (UnsupportedEncodingException ex) {
            Log.d(DEBUG_TAG, "Errore UnregisterClient");


        }


    }

    /**
     * Requests the account details tied to the token. Returns null on failure, unlike
     * GetUserRegisteredClients, which starts from an empty string.
     */
    public String GetuserInfo(final String clientId, final String token)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        // The Method sent and the logged name are GetUserInfo, with a capital U.
        this.Metodo="GetUserInfo";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetUserInfo");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return null;

        }

    }


    /**
     * Lists the clients registered to the user. A network or HTTP error gives an empty string, but
     * a non-JSON reply still yields null from downloadUrl, so callers must handle both.
     */
    public String GetUserRegisteredClients(final String clientId, final String token)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetUserRegisteredClients";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetUserRegisteredClients");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }

    }

    /**
     * Lists the devices for this clientId and token. It uses the same empty-string default as
     * GetUserRegisteredClients, and null is still possible from readIt.
     */
    public String getDevices(final String clientId, final String token)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDevices";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDevices");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }

    /**
     * Fetches code information for one device, with DeviceId as an int inside Params. The encoding
     * failure is logged together with the exception text.
     */
    public String getDiviceCodeInfo(final String clientId, final String token, final int deviceId)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceCodeInfo";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceCodeInfo");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);
            jsonParams.put("DeviceId", deviceId);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            Log.d(DEBUG_TAG, "UnsupportedEncodingException ex: " + ex.toString());
            return null;

        }

    }

    /**
     * Reads the scenarios of one device, sending the int array as a JSON list under Ids.
     */
    public String getDiviceScenarios(final String clientId, final String token, final int deviceId, final int[] Ids)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceScenarios";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceScenarios");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);

            // A null array leaves Ids out of Params, and an empty array sends Ids as [].
            if (Ids != null) jsonParams.put("Ids", new JSONArray(Ids));

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                // The reply is passed back untouched; null covers a network or HTTP error as well
                // as a body without Status.
                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }
            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }

    /**
     * Reads the areas of one device, optionally limited to the string ids in Ids. The declared
     * JSONException never leaves the body, because every put sits inside the try.
     */
    public String getDiviceareas(final String clientId, final String token, final int deviceId, final String [] Ids) throws JSONException
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceAreas";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceAreas");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);

            if(Ids!=null){
                // Arrays.asList lets the Collection constructor of JSONArray be used, so {"1","3"}
                // goes out as ["1","3"]. Ids travel as strings here, unlike the int arrays of
                // getDiviceScenarios.
                JSONArray jsonArray =new JSONArray(Arrays.asList(Ids));
                jsonParams.put("Ids", jsonArray);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }
            return response;
        } catch (UnsupportedEncodingException ex) {
            return "";

        }

    }


    /**
     * Reads the zones of one device; a null Ids sends no filter, otherwise the ids go out as a
     * list of strings. Returns an empty string on a network or HTTP error.
     */
    public String getDiviceZones(final String clientId, final String token, final int deviceId, final String [] Ids)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceZones";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceZones");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);

            if(Ids!=null){
                JSONArray jsonArray =new JSONArray(Arrays.asList(Ids));
                jsonParams.put("Ids", jsonArray);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }
            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }
    }

    /**
     * Reads the items of one device. The Method sent is GetDeviceItems, and only DeviceId goes in
     * Params.
     */
    public String GetDeviceItem(final String clientId, final String token, final int deviceId)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceItems";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceItems");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);


            jsonObject.put("Params", jsonParams);
           } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }
            return response;
        } catch (UnsupportedEncodingException ex) {
            return "";

        }

    }

    /**
     * Reads one item of a device, identified by ItemId together with its Type. All three ints are
     * always sent.
     */
    public String ReadItem(final String clientId, final String token, final int deviceId, final int ItemId, final int Type)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="ReadItem";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadItem");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);

            jsonParams.put("ItemId", ItemId);

            jsonParams.put("Type", Type);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }
            return response;
        } catch (UnsupportedEncodingException ex) {
            return "";

        }


    }

    /**
     * Reads the thermostats of one device, sending the int array as a JSON list under Ids.
     */
    public String getDivicethermostats(final String clientId, final String token, final int deviceId, final int[] Ids)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceThermostats";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceThermostats");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);

            // With Ids null the key is missing from Params; otherwise an int array like {2, 5} is
            // sent as [2,5].
            if (Ids != null) jsonParams.put("Ids", new JSONArray(Ids));

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }
            return response;
        } catch (UnsupportedEncodingException ex) {
            return "";

        }


    }

    /**
     * Reads one thermostat of a device by ThermostatId. Returns an empty string on a network or
     * HTTP error.
     */
    public String getReadThermostat(final String clientId, final String token, final int deviceId, final int ThermostatId)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();

        this.Metodo="ReadThermostat";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadThermostat");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);

            jsonParams.put("ThermostatId", ThermostatId);



            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return "";

        }

    }


    /**
     * Reads the presets of one thermostat. ThermostatId is always sent, and Ids is added as a JSON
     * list only when it is not null.
     */
    public String getDivicethermostatPresets(final String clientId, final String token, final int deviceId, final int[] Ids, final int ThermostatId)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceThermostatPresets";
        try {

            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceThermostatPresets");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);

            jsonParams.put("ThermostatId", ThermostatId);

            if (Ids != null) jsonParams.put("Ids", new JSONArray(Ids));

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }

    }

    /** A date as the cloud writes its own: ISO 8601 in UTC, e.g. 2024-05-10T08:00:00Z. Null stays null. */
    private static String dataCloud(Date data) {
        if (data == null) return null;
        // A new formatter is built on each call, so no SimpleDateFormat, a class that is not
        // thread-safe, is shared. The quoted Z is literal text.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this line the device's time zone would be used, and the literal Z would then
        // label local time as UTC.
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formato.format(data);
    }

    /**
     * Fetches one page of a device's events. Dates and StartId are sent only when they are not
     * null, and each int filter only when it differs from 5, so 5 can never be sent as a real
     * value.
     */
    public String getDiviceEvents (final String clientId, final String token, final int deviceId, final Date StartDate,
                                   final Date EndDate, final String StartId, final int Reverse, final int ArchivedStatus,
                                   final int ReadStatus, final int Class, final int Acknowledged, final int Limit)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceEvents";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceEvents");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);
            // il valore 5 indica un filtro non impostato
            if(StartDate!=null){
                // Dates go out in UTC, so local midnight at UTC+1 is sent as 23:00 of the previous
                // day.
                jsonParams.put("StartDate", dataCloud(StartDate));
            }

            if(EndDate!=null){
                jsonParams.put("EndDate", dataCloud(EndDate));
            }

            if(StartId!=null){
                jsonParams.put("StartId", StartId);
            }

            if(Reverse!=5){
                jsonParams.put("Reverse", Reverse);
            }

            if(ArchivedStatus!=5){
                jsonParams.put("ArchivedStatus", ArchivedStatus);
            }
            if(ReadStatus!=5){
                jsonParams.put("ReadStatus", ReadStatus);
            }
            if(Class!=5){
                jsonParams.put("Class", Class);
            }
            if(Acknowledged!=5){
                jsonParams.put("Acknowledged", Acknowledged);
            }
            // With Reverse 1, Limit 50 and the other ints at 5, Params holds DeviceId, Reverse:1
            // and Limit:50, plus any non-null dates and StartId.
            if(Limit!=5){
                jsonParams.put("Limit", Limit);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }

    /**
     * Counts the events that match the same filters as getDiviceEvents, with no Limit. The reply
     * is returned unparsed, or null on failure.
     */
    public String CountDeviceEvents (final String clientId, final String token, final int deviceId, final Date StartDate,
                                     final Date EndDate, final String StartId, final int Reverse, final int ArchivedStatus,
                                     final int ReadStatus, final int Class, final int Acknowledged)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="CountDeviceEvents";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "CountDeviceEvents");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);
            // il valore 5 indica un filtro non impostato
            if(StartDate!=null){
                jsonParams.put("StartDate", dataCloud(StartDate));
            }

            if(EndDate!=null){
                jsonParams.put("EndDate", dataCloud(EndDate));
            }

            if(StartId!=null){
                jsonParams.put("StartId", StartId);
            }

            if(Reverse!=5){
                jsonParams.put("Reverse", Reverse);
            }

            if(ArchivedStatus!=5){
                jsonParams.put("ArchivedStatus", ArchivedStatus);
            }
            if(ReadStatus!=5){
                jsonParams.put("ReadStatus", ReadStatus);
            }
            if(Class!=5){
                jsonParams.put("Class", Class);
            }
            if(Acknowledged!=5){
                jsonParams.put("Acknowledged", Acknowledged);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return null;

        }

    }


    /**
     * Asks for the id of the newest matching event. ArchivedStatus, ReadStatus and Class are
     * always sent here, so a 5 goes out as a value; only Acknowledged is skipped at 5.
     */
    public String GetLastEventId (final String clientId, final String token, final int deviceId,  final int ArchivedStatus,
                                   final int ReadStatus, final int Class, final int Acknowledged)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetLastEventId";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetLastEventId");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);


            jsonParams.put("ArchivedStatus", ArchivedStatus);
            jsonParams.put("ReadStatus", ReadStatus);
            jsonParams.put("Class", Class);
            if(Acknowledged!=5){
                jsonParams.put("Acknowledged", Acknowledged);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return null;

        }


    }


    /**
     * Sets the archived and read flags on the events from Startid to EndId of one device. Both
     * ends are always sent.
     */
    public String SetEventFlags (final String clientId, final String token, final int deviceId, final int Startid,
                                   final int EndId, final int ArchivedStatus, final int ReadStatus)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="SetEventFlags";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "SetEventFlags");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);


            jsonParams.put("StartId", Startid);
            jsonParams.put("EndId", EndId);

            // il valore -1 indica un flag da non modificare
            if(ArchivedStatus!=-1){
                jsonParams.put("ArchivedStatus", ArchivedStatus);
            }
            // With both flags at -1, Params carries only DeviceId, StartId and EndId.
            if(ReadStatus!=-1){
                jsonParams.put("ReadStatus", ReadStatus);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }


    /**
     * Acknowledges one event. Params holds only EventId, and no DeviceId is sent.
     */
    public String AcknowledgeAlert (final String clientId, final String token, final int EventId)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="AcknowledgeAlert";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "AcknowledgeAlert");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("EventId", EventId);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return null;

        }


    }


    /**
     * Reads a device's alerts. Each field is put every time, but dataCloud turns a null Date into
     * null, and org.json removes a key that is put with null, so a null date leaves its key out.
     * StartId and Reverse are always sent.
     */
    public String getDiviceAlerts (final String clientId, final String token, final int deviceId, final Date StartDate,
                                   final Date EndDate, final int StartId, final int Reverse)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceAlerts";
        try {

            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceAlerts");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", deviceId);
            jsonParams.put("StartDate", dataCloud(StartDate));
            jsonParams.put("EndDate", dataCloud(EndDate));
            jsonParams.put("StartId", StartId);
            jsonParams.put("Reverse", Reverse);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }


    /**
     * Builds a user-profile update in which each null argument leaves its key out, so only the
     * given fields are sent. Email goes under the lowercase key email and Vat under VAT.
     */
    public String setUserInfo (final String clientId, final String token, final String Firstname, final String Lastname,
                               final String Email, final String Language, final String Address ,final String City,final String ZipCode,final  String Province,
                               final String Country, final String Phone, final String Mobile, final String Company,
                               final String Vat)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceAlerts";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceAlerts");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            if(Firstname!=null){
                jsonParams.put("Firstname", Firstname);
            }
            if(Lastname!=null){
                jsonParams.put("Lastname", Lastname);
            }
            if(Email!=null){
                jsonParams.put("email", Email);
            }
            if(Language!=null){
                jsonParams.put("Language", Language);
            }
            if(Address!=null){
                jsonParams.put("Adress", Address);
            }
            if(City!=null){
                jsonParams.put("City", City);
            }
            if(ZipCode!=null){
                jsonParams.put("ZipCode", ZipCode);
            }
            if(Province!=null){
                jsonParams.put("Province", Province);
            }
            if(Country!=null){
                jsonParams.put("Country", Country);
            }
            if(Phone!=null){
                jsonParams.put("Phone", Phone);
            }
            if(Mobile!=null){
                jsonParams.put("Mobile", Mobile);
            }
            if(Company!=null){
                jsonParams.put("Company", Company);
            }
            if(Vat!=null){
                jsonParams.put("VAT", Vat);
            }

            // Params may end up empty when every argument is null; the request is sent all the
            // same.
            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }

    /**
     * Sends device details, DeviceId included, as strings. Each null argument is left out of
     * Params, so a call with only DeviceId and Name set sends just those two keys.
     */
    public String SetDeviceInfo (final String clientId, final String token, final String DeviceId, final String Name,
                              final String Language, final String Site ,final String Address,final String Locality,final String Phone,final  String Province,
                              final String Country, final String Contact, final String Description, final String Lat,
                              final String Lng)
    {



        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceAlerts";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceAlerts");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);

            if(DeviceId!=null){
                jsonParams.put("DeviceId", DeviceId);
            }
            if(Name!=null){
                jsonParams.put("Name", Name);
            }
            if(Language!=null){
                jsonParams.put("Language", Language);
            }
            if(Address!=null){
                jsonParams.put("Adress", Address);
            }
            if(Site!=null){
                jsonParams.put("Site", Site);
            }
            if(Locality!=null){
                jsonParams.put("Locality", Locality);
            }
            if(Phone!=null){
                jsonParams.put("Phone", Phone);
            }
            if(Province!=null){
                jsonParams.put("Province", Province);
            }
            if(Country!=null){
                jsonParams.put("Country", Country);
            }
            if(Contact!=null){
                jsonParams.put("Contact", Contact);
            }
            if(Description!=null){
                jsonParams.put("Description", Description);
            }
            if(Lat!=null){
                jsonParams.put("Lat", Lat);
            }
            if(Lng!=null){
                jsonParams.put("Lng", Lng);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }


    /**
     * Sends an envelope with clientId, token and an empty Params object. Returns the reply text,
     * or an empty string on a network or HTTP error.
     */
    public String CreatOTP (final String clientId, final String token)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceAlerts";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceAlerts");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }

    /**
     * Sends Serial and Code, each only when not null. Returns the raw reply, or an empty string on
     * a network or HTTP error.
     */
    public String BindUser (final String clientId, final String token, final String Serial, final String Code)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="GetDeviceAlerts";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetDeviceAlerts");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            if(Serial!=null){
                jsonParams.put("Serial", Serial);
            }
            if(Code!=null){
                jsonParams.put("Code", Code);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }


    /**
     * Reads raw data from a device: Address, Num, Dev and Devnum are always sent, and Op only when
     * it is not -1.
     */
    public String RawRead (final String clientId, final String token, final int DeviceId, final int Address,
                              final int Num, final int Dev, final int Devnum, final int Op)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="RawRead";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "RawRead");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("Address", Address);
            jsonParams.put("Num", Num);
            jsonParams.put("Dev", Dev);
            jsonParams.put("Devnum", Devnum);

            // il valore -1 indica nessuna operazione
            if(Op!=-1){
                jsonParams.put("Op", Op);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return null;

        }


    }

    /**
     * Reads Num values starting at Address. Address is a long, so values beyond the int range go
     * out as plain JSON numbers.
     */
    public String PrimeRead (final String clientId, final String token, final int DeviceId, final long Address, final int Num)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();

        this.Metodo="PrimeRead";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "PrimeRead");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);


            jsonParams.put("Address", Address);
            jsonParams.put("Num", Num);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }


    /**
     * Checks a code for one device under a given Role. Code and Role are put even when null, and
     * org.json drops a key whose value is null, so a null Code sends no Code key at all.
     */
    public String AuthenticateCode(final String clientId, final String token, final int DeviceId, final String Code, final String Role)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();

        this.Metodo="AuthenticateCode";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "AuthenticateCode");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);


            jsonParams.put("Code", Code);
            jsonParams.put("Role", Role);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }

    /**
     * Reads a device's version with DeviceId passed as a string, so the JSON value is quoted: "12"
     * rather than 12.
     */
    public String ReadVersion (final String clientId, final String token, final String DeviceId)
    {




        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="ReadVersion";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadVersion");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }


    /**
     * Sends DeviceId, Element, Type and Mode, all always present, and returns the reply text, or
     * an empty string on a network or HTTP error.
     */
    public String ReadUnreadyZones (final String clientId, final String token, final int DeviceId, final int Element, final int Type, final int Mode)
    {



        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="ReadUnreadyZones";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadUnreadyZones");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);


            jsonParams.put("Element", Element);
            jsonParams.put("Type", Type);
            jsonParams.put("Mode", Mode);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }

    /**
     * Uses the same Params as getReadThermostat, DeviceId and ThermostatId, but under the
     * ReadTemperature method.
     */
    public String ReadTemperature (final String clientId, final String token, final int DeviceId, final int ThermostatId)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="ReadTemperature";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadTemperature");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("ThermostatId", ThermostatId);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }



    /**
     * Sends only DeviceId in Params. A failure here yields null rather than an empty string.
     */
    public String ReadStatus (final String clientId, final String token, final int DeviceId)
    {



        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="ReadStatus";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadStatus");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }



    /**
     * Language is put as given; a null Language drops the key, because org.json removes keys that
     * are set to null.
     */
    public String ReadLogEntries (final String clientId, final String token, final int DeviceId, final String Language)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="ReadLogEntries";
        try {

            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadLogEntries");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("Language", Language);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }



    /**
     * Reads one zone of a device by ZoneId. Returns the reply text, or an empty string on a
     * network or HTTP error.
     */
    public String ReadZone(final String clientId, final String token, final int DeviceId, final int ZoneId, final int Output)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="ReadZone";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ReadZone");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("ZoneId", ZoneId);



            jsonObject.put("Params", jsonParams);

            jsonObject.put("Output", Output);

        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }


    /**
     * Sends a RequestPoll call with a string DeviceId, an int Type and, when not null, Items as a
     * JSON list of strings.
     */
    public String RequestPoll(final String clientId, final String token, final String DeviceId, final int Type, final String[] Items)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        this.Metodo="RequestPoll";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "RequestPoll");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("Type", Type);

            if(Items!=null){
                JSONArray jsonArray =new JSONArray(Arrays.asList(Items));
                jsonParams.put("Items", jsonArray);
            }

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }
            return response;
        } catch (UnsupportedEncodingException ex) {
            return "";

        }


    }


    /**
     * Sends a command number with the expected response length and a Data string. Metodo is not
     * set here, so the log line in downloadUrl shows the name left by the previous call on this
     * instance.
     */
    public String PrimeCommand(final String clientId, final String token, final int DeviceId, final int Command,
                               final int RespLen, final String Data)
    {
        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();


        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "PrimeCommand");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("Command", Command);

            jsonParams.put("RespLen", RespLen);

            jsonParams.put("Data", Data);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }

    /**
     * Writes Data for the given Address, Num, Dev and Devnum. Like PrimeCommand, it leaves Metodo
     * as it was.
     */
    public String RawWrite(final String clientId, final String token, final int DeviceId, final int Address, final int Num,
                           final int Dev, final int Devnum, final String Data)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();

        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "RawWrite");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);
            jsonParams.put("Address", Address);
            jsonParams.put("Num", Num);
            jsonParams.put("Dev", Dev);
            jsonParams.put("Devnum", Devnum);


            jsonParams.put("Data", Data);


            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }

            return response;
        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }


    /**
     * Sends DeviceId, a long Address and an int Data in Params. Returns the reply text, or an
     * empty string on a network or HTTP error.
     */
    public String PrimeWrite (final String clientId, final String token, final int DeviceId, final long Address, final int Data)
    {



        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();
        this.Metodo="ActivateScenario";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ActivateScenario");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("Address", Address);

            jsonParams.put("Data", Data);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }


    /**
     * Sends the scenario id under the Params key ScenarioId, although the argument is named
     * Scenario.
     */
    public String ActivateScenario (final String clientId, final String token, final int DeviceId, final int Scenario)
    {


        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();
        this.Metodo="ActivateScenario";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "ActivateScenario");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);

            jsonParams.put("ScenarioId", Scenario);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }

            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";

        }


    }

    /**
     * Sends ZoneId, Mode, Value and Code for one device. All are put every time, and a null Code
     * drops its key.
     */
    public String InsertZone (final String clientId, final String token, final int DeviceId, final int ZoneId,
                              final int Mode, final int Value, final String Code)
    {



        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();
        this.Metodo="InsertZone";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "InsertZone");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);
            jsonParams.put("ZoneId", ZoneId);
            jsonParams.put("Mode", Mode);
            jsonParams.put("Value", Value);
            jsonParams.put("Code", Code);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon

            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }




            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";
        }


    }

    /**
     * Follows the same pattern as InsertZone but for an area: AreaId, Mode and Code, with no
     * Value.
     */
    public String InsertArea (final String clientId, final String token, final int DeviceId, final int AreaId,
                              final int Mode, final String Code)
    {



        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();
        this.Metodo="InsertArea";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "InsertArea");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);
            jsonParams.put("AreaId", AreaId);
            jsonParams.put("Mode", Mode);
            jsonParams.put("Code", Code);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon

            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = "";
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta vuota
            }




            return response;
        } catch (UnsupportedEncodingException ex) {

            return "";
        }


    }

    /**
     * Sends a thermostat's Mode, Season and ManualTemperature as ints. Returns null on a network
     * or HTTP error.
     */
    public String SetThermostat (final String clientId, final String token, final int DeviceId, final int ThermostatId,
                                 final int Mode, final int Season, final int ManualTemperature)
    {
        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();
        this.Metodo="SetThermostat";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "SetThermostat");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);
            jsonParams.put("ThermostatId", ThermostatId);
            jsonParams.put("Mode", Mode);
            jsonParams.put("Season", Season);
            jsonParams.put("ManualTemperature", ManualTemperature);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon

            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }




            return response;
        } catch (UnsupportedEncodingException ex) {

            return null;
        }


    }


    /**
     * Writes one preset of a thermostat. DailySettings and WeeklySettings are placed as string
     * values, so any JSON inside them reaches the server quoted, not nested.
     */
    public String SetPreset (final String clientId, final String token, final int DeviceId,
                             final int ThermostatId, final int PresetId, final String Name, final int Active,
                             final String DailySettings, final String WeeklySettings)
    {

        JSONObject jsonObject= new JSONObject();
        JSONObject jsonParams = new JSONObject();
        this.Metodo="SetPreset";
        try {

            jsonObject.put("Node", "");

            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "SetPreset");

            jsonObject.put("ClientId", clientId);

            jsonObject.put("Token", token);


            jsonParams.put("DeviceId", DeviceId);
            jsonParams.put("ThermostatId", ThermostatId);
            jsonParams.put("PresetId", PresetId);
            jsonParams.put("Name", Name);
            jsonParams.put("Active", Active);
            jsonParams.put("DailySettings", DailySettings);
            jsonParams.put("WeeklySettings", WeeklySettings);

            jsonObject.put("Params", jsonParams);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);

            } catch (IOException e) {
                // errore di rete: risposta nulla
            }




            return response;
        } catch (UnsupportedEncodingException ex) {

            return null;
        }


    }


    /**
     * Stores one sound preference wrapped as Params {Sounds:[{Sound: Json}]}, with the Json
     * argument kept as a string value. Returns true only when the reply's Status reads 0.
     */
    public boolean SetSoundPrefs(final String clientId, final String token, final String Json ) {

         JSONObject jsonObject = new JSONObject();
        JSONObject jsonParams = new JSONObject();

        JSONArray jsonArray =new JSONArray();



         this.Metodo = "SetSoundPrefs";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "SetSoundPrefs");
            jsonObject.put("ClientId", clientId);
            jsonObject.put("Token", token);

             JSONObject jsonObject1 = new JSONObject();
             jsonObject1.put("Sound", Json);
             // The array always holds exactly one entry, built from the single Json argument.
             jsonArray .put(jsonObject1);

            jsonParams.put("Sounds", jsonArray);


            jsonObject.put("Params", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);
                // Null means readIt found no JSON object with a Status key, so this also covers
                // replies that are not JSON.
                if (response == null) {
                    return false;
                }
                try {
                    JSONObject resp = new JSONObject(response);

                    // toString makes a numeric 0 and a string "0" compare the same.
                    if (resp.get("Status").toString().equals("0")) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {


                    return false;
                }


            } catch (IOException e) {
                return false;
            }


        } catch (UnsupportedEncodingException ex) {

            return false;
        }


    }



    /**
     * Reads back the stored sound preference; the envelope here has no Params key. The result is
     * the Sound of the first Data entry as text, or null on any failure, a non-zero Status, an
     * empty Data array, or a reply without Data or Sound.
     */
    public String GetSoundPrefs(final String clientId, final String token) {

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray =new JSONArray();



        this.Metodo = "GetSoundPrefs";
        try {
            jsonObject.put("Node", "");
            jsonObject.put("Name", "AlienMobilePro");
            jsonObject.put("ClientIP", "");
            jsonObject.put("Method", "GetSoundPrefs");

            jsonObject.put("ClientId", clientId);
            jsonObject.put("Token", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            //la trasformo in una stringa nel formato JSon
            String json = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String requestUrl = getAddress() + json;

            String response = null;
            try {

                response = downloadUrl(requestUrl);
                if(response!=null){
                JSONObject resp = new JSONObject(response);
                if (resp.get("Status").toString().equals("0")) {

                    // getJSONArray throws JSONException when Data is missing or is not an array,
                    // and the catch below turns that into null.
                    jsonArray=resp.getJSONArray("Data");

                    if(jsonArray.length()>0){
                        // Only the first entry is read; any later entries are ignored.
                        jsonObject=jsonArray.getJSONObject(0);

                        return jsonObject.get("Sound").toString();
                    }else {
                        return null;
                    }


                } else {
                    return null;
                }
                } else{
                    return null;
                }

            } catch (IOException e) {
                return null;
            }
            catch (JSONException e) {
                return null;
            }


        } catch (UnsupportedEncodingException ex) {
            return null;

        }


    }


    /**
     * Performs the GET and returns what readIt returns, so the caller gets the body only when it
     * is a JSON object with a Status key, and null otherwise. This is blocking network I/O, which
     * Android refuses on the main thread with NetworkOnMainThreadException.
     */
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;


        try {

            String response = null;

            URL url = new URL(myurl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // 180000 ms is three minutes, applied to the connect and to each read, so a silent
            // server can hold the calling thread for minutes.
            conn.setReadTimeout(180000 /* milliseconds */);
            conn.setConnectTimeout(180000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            // Reading the status code sends the request. getInputStream then throws IOException
            // for statuses of 400 and above, and the callers treat that as a network failure.
            int response2 = conn.getResponseCode();
            is = conn.getInputStream();
            // Convert the InputStream into a string
            response = readIt(is);

            // Logs the name held in Metodo with the HTTP status, for example ReadStatus 200.
            Log.d("HttpRequest", "The response is: " + this.Metodo + " " + response2);
            return response;

        } finally {
            // The stream is closed even when reading fails, and the IOException still reaches the
            // caller.
            if (is != null) {
                is.close();
            }
        }


    }

    /**
     * Joins the lines of the body, then returns the body when it parses as a JSON object that has
     * a Status key, whatever that key's value. A body that is not a JSON object, or that lacks
     * Status, gives null; the key is case-sensitive, so {"status":0} gives null.
     */
    public String readIt(InputStream stream) throws IOException {

        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String inputLine;
        StringBuffer response = new StringBuffer();
        // readLine drops the line terminators, so lines are joined with nothing between them; the
        // JSON parser accepts this because whitespace between tokens is optional.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        String resp = new String(response);
        // restituisce null se la risposta non è un JSON valido
        try {
            JSONObject resp2 = new JSONObject(resp);

            // get throws JSONException for a missing Status, which sends that case to the null
            // branch; both outcomes of the comparison return the same body.
            if (resp2.get("Status").toString().equals("0")) {

                return new String(response);
            } else {
                return new String(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }


    }


    /**
     * POSTs query to the given URL and returns what readItpush returns. Before connecting it
     * installs a new process-wide default SSL socket factory, built from a fresh TLS context with
     * the default key, trust and random sources and wrapped in NoSSLv3SocketFactory. Every
     * HttpsURLConnection opened later, including the ones in downloadUrl, uses it too.
     */
    public String httpsconnection(String urlToGetResponseFrom, String query) throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException, KeyManagementException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        sslcontext.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(sslcontext.getSocketFactory()));

        URL url = new URL(urlToGetResponseFrom);
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        con.setRequestMethod("POST");

        // setDoOutput must come before getOutputStream, which would otherwise throw
        // ProtocolException.
        con.setDoOutput(true);

        OutputStream wr = con.getOutputStream();
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            wr.write(query.getBytes());
            wr.flush();
        } finally {
            wr.close();
        }
        // Opening the input stream completes the exchange. A status of 400 or above throws
        // IOException here, and the push methods turn that into false.
        InputStream in = con.getInputStream();

        try {
            return readItpush(in);
        } finally {
            in.close();
        }

    }



    /**
     * Joins lines and checks the JSON the same way as readIt, but the required key is the
     * lowercase status. So {"Status":0} gives null here, while any JSON object with status,
     * whatever its value, comes back as text.
     */
    public String readItpush(InputStream stream) throws IOException {

        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        String resp = new String(response);
        // restituisce null se la risposta non è un JSON valido
        try {
            JSONObject resp2 = new JSONObject(resp);

            // A missing status key throws JSONException and leads to null, and both branches of
            // the comparison return the same text.
            if (resp2.get("status").toString().equals("0")) {

                return new String(response);
            } else {
                return new String(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }


    }

}
