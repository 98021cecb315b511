/*
 * Holds app-wide static settings: base addresses for production and test endpoints, boolean flags
 * and a customization type. The production API and push addresses can be overridden through JVM
 * system properties. Every field is public static, and all but CLIENTI_SICURIT can be reassigned
 * at runtime.
 */
package share.applicazione;


public class Config {

    public static int Brand = 1;
    public static String appName = "";
    /**
     * System.getProperty returns its second argument when cloud.url is unset, so the address
     * changes without a rebuild; cloud.push.url works the same way below.
     */
    public static String CONST_Address_PROD = System.getProperty("cloud.url", "https://api.alarmcloud.example/?req=");
    public static String CONST_Address_TEST = "https://api-test.alarmcloud.example/?req=";

    public static String CONST_Address_Push_PROD = System.getProperty("cloud.push.url", "https://push.alarmcloud.example/");
    public static String CONST_Address_Push_TEST = "https://push-test.alarmcloud.example/";

    public static String CONST_Data_Address_PROD = "https://data.alarmcloud.example/?req=";
    public static String CONST_Data_Address_TEST = "https://data-test.alarmcloud.example/?req=";

    public static String CONST_SUFFISSO_DeviceID = "free";
    public static Boolean Produzione = true;

    public static Boolean DEMO = true;

    //Indica id del package
    public static String appid = "com.example.alarmmobilepro";

    public final static int CLIENTI_SICURIT = 10;

    /**
     * Starts as CLIENTI_SICURIT, that is 10, and can be reassigned.
     */
    public static int Tipo_personalizzazione = CLIENTI_SICURIT;

    // API globali
    public static String Address;
    /**
     * Like Address above, this starts null; nothing in this class assigns either.
     */
    public static String Address_Push;
}
