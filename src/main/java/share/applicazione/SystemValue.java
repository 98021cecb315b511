package share.applicazione;

/**
 * The P2P camera being connected: written by the screens that start a connection (conftelecamere,
 * StartActivity, StartActivityFour, MultiPlayView) and read by those that use it (StartActivity,
 * ModificaPwd, PlayActivity).
 */
public class SystemValue {
    public static String deviceId;
    public static String deviceName;
    public static String devicePass;
}
