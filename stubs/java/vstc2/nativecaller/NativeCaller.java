/*
 * STAND-IN for vstc2.nativecaller.NativeCaller, the JNI class of the P2P camera SDK (libvstc2_jni.so),
 * which is served nowhere and whose native libraries cannot run here. Pure Java, no native code: it
 * plays the P2P cameras inside this process, with the static methods the app calls.
 *
 * Cameras: system property "vstc2.cameras" = "UID,user,password;UID,user,password..."; by default one
 * camera, VSTC123456ABCDE with user admin and password 888888.
 * Like the SDK, it answers on its own threads by calling methods of the object given to
 * PPPPSetCallbackContext (the app's BridgeService), found by name as the JNI code finds them:
 * - StartPPPP reports status 0 (connecting) then 2 (online), 5 (malformed UID), 6 (unknown UID: device
 *   offline) or 8 (wrong user or password) through PPPPMsgNotify(did, 0, status);
 * - StartPPPPLivestream sends generated 320x240 YUV420 frames (colour bars, a moving square) through
 *   VideoData five times a second, until StopPPPPLivestream or StopPPPP;
 * - PPPPGetSystemParams type 4 answers through CallBack_UserParams, type 2 through CallBack_CameraParams;
 * - PPPPUserSetting sets the camera's user and password (for the life of the process);
 *   PPPPRebootDevice drops the link (status 4);
 * - StartSearch reports every camera through SearchResult.
 * A callback waits up to 3 s for the context (the service is created after startService returns) and
 * is dropped, with a line on stderr, if none is set: under Robolectric the test creates the service.
 */
package vstc2.nativecaller;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class NativeCaller {

    private static final Pattern UID = Pattern.compile("[A-Z]{3,7}-?\\d{6,7}-?[A-Z]{5}");
    private static final int WIDTH = 320, HEIGHT = 240;

    /** UID -> {user, password} */
    private static final Map<String, String[]> cameras = new ConcurrentHashMap<String, String[]>();
    /** UID -> open link */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private static volatile Object callbackContext;
    private static volatile boolean searching;

    static {
        for (String c : System.getProperty("vstc2.cameras", "VSTC123456ABCDE,admin,888888").split(";")) {
            String[] p = (c + ",,").split(",", -1);
            if (p[0].trim().length() > 0) {
                cameras.put(p[0].trim().toUpperCase(), new String[]{p[1], p[2]});
            }
        }
    }

    private static class Session {
        final String did;
        volatile boolean online;
        volatile Thread stream;

        Session(String did) {
            this.did = did;
        }
    }

    public static void PPPPSetCallbackContext(Object context) {
        callbackContext = context;
    }

    public static void PPPPInitial(String server) {
    }

    public static int PPPPNetworkDetect() {
        return 0;
    }

    /** Init and Free only bracket the library's use; links end with StopPPPP. */
    public static void Init() {
    }

    public static void Free() {
    }

    public static int StartPPPP(final String did, final String user, final String pwd, int bEnableLanSearch, String accountName) {
        if (did == null) {
            return -1;
        }
        final Session s = new Session(did);
        Session old = sessions.put(did, s);
        if (old != null) {
            stopStream(old);
        }
        new Thread(new Runnable() {
            public void run() {
                callback("PPPPMsgNotify", did, 0, 0);
                pause(300);
                String[] account = cameras.get(did.toUpperCase());
                int status;
                if (!UID.matcher(did.toUpperCase()).matches()) {
                    status = 5;
                } else if (account == null) {
                    status = 6;
                } else if (!account[0].equals(user) || !account[1].equals(pwd)) {
                    status = 8;
                } else {
                    status = 2;
                }
                if (sessions.get(did) != s) {
                    return; // stopped or replaced meanwhile
                }
                if (status == 2) {
                    s.online = true;
                } else {
                    sessions.remove(did, s);
                }
                callback("PPPPMsgNotify", did, 0, status);
            }
        }, "pppp-" + did).start();
        return 0;
    }

    public static int StopPPPP(String did) {
        Session s = did == null ? null : sessions.remove(did);
        if (s != null) {
            s.online = false;
            stopStream(s);
        }
        return 0;
    }

    public static int PPPPGetSystemParams(final String did, final int type) {
        final Session s = online(did);
        if (s == null) {
            return 0;
        }
        new Thread(new Runnable() {
            public void run() {
                String[] account = cameras.get(did.toUpperCase());
                if (type == 4) {
                    callback("CallBack_UserParams", did, "", "", "", "", account[0], account[1]);
                } else if (type == 2) {
                    callback("CallBack_CameraParams", did, 0, 128, 128, 128, 128, 0);
                }
            }
        }).start();
        return 1;
    }

    public static int StartPPPPLivestream(final String did, int streamid, int substreamid) {
        final Session s = online(did);
        if (s == null) {
            return 0;
        }
        stopStream(s);
        Thread t = new Thread(new Runnable() {
            public void run() {
                for (int n = 0; s.online && s.stream == Thread.currentThread(); n++) {
                    byte[] f = frame(did, n);
                    callback("VideoData", did, f, 1, f.length, WIDTH, HEIGHT);
                    pause(200);
                }
            }
        }, "live-" + did);
        s.stream = t;
        t.start();
        return 1;
    }

    public static int StopPPPPLivestream(String did) {
        Session s = did == null ? null : sessions.get(did);
        if (s != null) {
            stopStream(s);
        }
        return 0;
    }

    /** Sets the camera's administrator (the third account); 1 = done. */
    public static int PPPPUserSetting(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        if (online(did) == null) {
            return 0;
        }
        cameras.put(did.toUpperCase(), new String[]{user3, pwd3});
        return 1;
    }

    public static int PPPPRebootDevice(final String did) {
        final Session s = online(did);
        if (s == null) {
            return 0;
        }
        new Thread(new Runnable() {
            public void run() {
                pause(500);
                if (sessions.remove(did, s)) {
                    s.online = false;
                    stopStream(s);
                    callback("PPPPMsgNotify", did, 0, 4);
                }
            }
        }).start();
        return 1;
    }

    public static void StartSearch() {
        searching = true;
        new Thread(new Runnable() {
            public void run() {
                pause(500);
                int n = 1;
                for (String did : cameras.keySet()) {
                    if (!searching) {
                        return;
                    }
                    callback("SearchResult", 0, String.format("00:00:00:00:00:%02X", n++), "IPCAM", did, "127.0.0.1", 81);
                }
            }
        }).start();
    }

    public static void StopSearch() {
        searching = false;
    }

    /** YUV420 planar (I420) to RGB565, two bytes a pixel, low byte first as Bitmap.copyPixelsFromBuffer wants. */
    public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        if (yuv == null || rgb == null || yuv.length < width * height * 3 / 2 || rgb.length < width * height * 2) {
            return 0;
        }
        int uBase = width * height, vBase = uBase + uBase / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int ci = (y / 2) * (width / 2) + x / 2;
                int d = (yuv[uBase + ci] & 0xff) - 128;
                int e = (yuv[vBase + ci] & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int i = (y * width + x) * 2;
                rgb[i] = (byte) p;
                rgb[i + 1] = (byte) (p >> 8);
            }
        }
        return 1;
    }

    // ---- the simulated camera ----

    private static Session online(String did) {
        Session s = did == null ? null : sessions.get(did);
        return s != null && s.online ? s : null;
    }

    private static void stopStream(Session s) {
        s.stream = null;
    }

    /** Frame n: eight colour bars, in an order that depends on the UID, and a white square moving across. */
    private static byte[] frame(String did, int n) {
        int[][] bars = {{235, 235, 235}, {235, 235, 16}, {16, 235, 235}, {16, 235, 16},
                {235, 16, 235}, {235, 16, 16}, {16, 16, 235}, {16, 16, 16}};
        int shift = (did.hashCode() & 0x7fffffff) % 8;
        int side = HEIGHT / 4, sx = (n * 8) % (WIDTH - side), sy = (HEIGHT - side) / 2;
        byte[] f = new byte[WIDTH * HEIGHT * 3 / 2];
        int uBase = WIDTH * HEIGHT, vBase = uBase + uBase / 4;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean square = x >= sx && x < sx + side && y >= sy && y < sy + side;
                int[] c = square ? bars[0] : bars[(x * 8 / WIDTH + shift) % 8];
                f[y * WIDTH + x] = (byte) (16 + (66 * c[0] + 129 * c[1] + 25 * c[2] + 128) / 256);
                if (y % 2 == 0 && x % 2 == 0) {
                    int ci = (y / 2) * (WIDTH / 2) + x / 2;
                    f[uBase + ci] = (byte) (128 + (-38 * c[0] - 74 * c[1] + 112 * c[2] + 128) / 256);
                    f[vBase + ci] = (byte) (128 + (112 * c[0] - 94 * c[1] - 18 * c[2] + 128) / 256);
                }
            }
        }
        return f;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Calls the context's method of that name, as the JNI code does. */
    private static void callback(String name, Object... args) {
        Object context = callbackContext;
        for (int i = 0; context == null && i < 60; i++) {
            pause(50);
            context = callbackContext;
        }
        if (context == null) {
            System.err.println("NativeCaller stand-in: no callback context (BridgeService not created), " + name + " dropped");
            return;
        }
        for (Method m : context.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.invoke(context, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
