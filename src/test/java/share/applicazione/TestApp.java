package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test and start helpers: the stand-ins (stubs/panel, stubs/cloud) as processes on local ports,
 * panel slots in the app's preferences, and the app's start as Android runs it.
 */
public final class TestApp {

    private TestApp() {
    }

    private static Process cloud;
    private static String cloudData;

    /** The stand-in cloud listens on the port that the pom gives (cloud.port, also in cloud.url). */
    public static void cloud() throws Exception {
        cloud("stubs/cloud/cloud.dat");
    }

    /** The stand-in cloud with this data file, restarted when it runs with another one. */
    public static synchronized void cloud(String data) throws Exception {
        int port = Integer.getInteger("cloud.port");
        if (cloud != null && !data.equals(cloudData)) {
            cloud.destroy();
            cloud.waitFor();
        } else if (listening(port)) {
            return;
        }
        cloud = start("cloud", "CloudStub", String.valueOf(port), "target/cloud/cloud.p12", "cloudstub", data);
        cloudData = data;
        waitFor(port);
    }

    /** Holds the stand-in cloud (SIGSTOP) or lets it go on (SIGCONT): its replies wait until then. */
    static void cloudHeld(boolean held) throws Exception {
        new ProcessBuilder("kill", held ? "-STOP" : "-CONT", String.valueOf(cloud.pid())).start().waitFor();
    }

    /** A new stand-in panel with the sample data, on a free local port. */
    public static int panel() throws Exception {
        int port = freePort();
        start("panel", "PanelStandIn", String.valueOf(port), "stubs/panel/panel.dat");
        waitFor(port);
        return port;
    }

    static Process start(String dir, String main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add("target/" + dir);
        cmd.add(main);
        for (String a : args) {
            cmd.add(a);
        }
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File("target/" + dir + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                p.destroy();
            }
        });
        return p;
    }

    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static boolean listening(int port) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            s.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void waitFor(int port) throws Exception {
        for (int i = 0; i < 100 && !listening(port); i++) {
            Thread.sleep(100);
        }
    }

    /** The preferences of panel slot n: "Dati" for slot 0, "Dati<n>" for the others. */
    public static SharedPreferences slot(int n) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(n == 0 ? "Dati" : "Dati" + n, Context.MODE_PRIVATE);
    }

    /** Slot n as a direct panel on this machine, as IpAddress saves it. */
    public static void directSlot(int n, String name, int port, String famiglia, String code) {
        slot(n).edit().putInt("Type", 0).putString("Nome", name).putString("Host", "127.0.0.1")
                .putString("Porta", String.valueOf(port)).putString("Utente", "admin").putString("Password", "pass")
                .putString("CodUtente", code).putString("Famiglia", famiglia).putInt("Lan", 1)
                .putString("Id", String.valueOf(n)).commit();
    }

    /** Runs the main looper and lets background threads post to it for ms milliseconds. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the view with this id shows text (or ms pass). */
    public static String waitText(Activity a, int id, String notEqual, long ms) {
        long end = System.currentTimeMillis() + ms;
        String t;
        do {
            settle(50);
            View v = a.findViewById(id);
            t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        } while ((t == null || t.equals(notEqual)) && System.currentTimeMillis() < end);
        return t;
    }

    /** The activity that "from" started, created as Android would create it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Launches Principale, starts the splash it asks for and lets it finish: the main screen. */
    public static ActivityController<Principale> startMain() {
        ActivityController<Principale> main = Robolectric.buildActivity(Principale.class).setup();
        Intent splash = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<splashscreen> s = Robolectric.buildActivity(splashscreen.class, splash).setup();
        long end = System.currentTimeMillis() + 10000;
        while (main.get().findViewById(com.sicurit.sicu.R.id.datamain) == null && System.currentTimeMillis() < end) {
            settle(50);
        }
        return main;
    }

    /** Saves what the activity's window shows as a PNG (needs @GraphicsMode(NATIVE)). */
    public static void shot(Activity a, String file) throws Exception {
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The texts of the visible TextViews and Buttons under v, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
