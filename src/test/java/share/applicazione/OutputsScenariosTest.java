/*
 * Drives the outputs screen (comandi) and the scenarios screen (scenari) under Robolectric,
 * against a local panel server reached over TCP and against the cloud service reached through
 * Api_Cloud. Each test either sets slot 0 as a direct panel or logs in with cloudMain. It then
 * opens the screen from Principale's button with open, clicks rows, and checks both the views and
 * the state read back through panel, term, areas or zone. Every wait goes through until, which
 * keeps calling TestApp.settle until a condition holds or a timeout fails the test. Every screen
 * built by open is kept in screens so tearDown can shut it down.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Outputs (comandi) and scenarios (scenari): direct Nexus, direct Prime and cloud. */
@RunWith(RobolectricTestRunner.class)
public class OutputsScenariosTest {

    /**
     * Port of the local panel server, taken fresh before each test; panel() opens a socket to it.
     */
    private int port;
    /**
     * Device id and API token of the cloud login, set only by cloudMain, so zone() works only
     * after cloudMain has run.
     */
    private String cloudId, token;
    /**
     * Controllers of every screen that open() built, in opening order, for tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // The cloud starts on its default data before the panel; cloudMain later restarts it on
        // another data file.
        TestApp.cloud();
        port = TestApp.panel();
    }

    /** The screens close, as Android closes them: their refresh timers stop with them. */
    @After
    public void tearDown() {
        // Pause, stop and destroy follow the Android lifecycle order; a screen left running would
        // keep polling the panel into the next test.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ outputs

    @Test
    public void nexusOutputs() throws Exception {
        // Slot 0 points at the local panel as family "0" with code "1234", so no code prompt
        // appears on this path.
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        comandi c = open(TestApp.startMain(), R.id.btcomandi, comandi.class).get();
        ListView lv = list(c, R.id.lvcomandi);
        // names() appends '|' after every trimmed label, so the expected string ends with a bar.
        assertEquals("Sirena esterna|Uscita OC1|Uscita OC2|Luce giardino|Irrigazione|Luce sala|Serranda|", names(lv, R.id.testocomandi));
        assertEquals("SOLO GARAGE", text(c, R.id.scenariocomandi));

        // row() inflates a new view from the adapter on every call, so each click and each later
        // check goes through the adapter's current data.
        row(lv, 3).findViewById(R.id.btoncomandi).performClick();          // Luce giardino on
        until(() -> bulb(lv, 3), 10000);
        // term(8)[9] is field 9 of record 8 of the panel's TERMS reply: "1" after the on click,
        // "0" after the off click.
        assertEquals("1", term(8)[9]);
        row(lv, 3).findViewById(R.id.btoffcomandi).performClick();
        until(() -> !bulb(lv, 3), 10000);
        assertEquals("0", term(8)[9]);

        // slide() sends only when the stop-tracking callback runs; the panel's field 10 of record
        // 10 then reads "80".
        slide(row(lv, 5), 80);                                            // Luce sala dimmer
        until(() -> "80".equals(term(10)[10]), 10000);
        row(lv, 4).findViewById(R.id.Infocomandi).performClick();           // Irrigazione readings
        assertEquals("Potenza=60W\ncos\u03a6=95", dialogText());

        // This request reaches the panel outside the app, so the screen learns of it only through
        // its periodic refresh; 30 s leaves room beyond the 20 s interval.
        panel("CMD 1234 4 1 1 0");                                        // Uscita OC1 switched elsewhere
        until(() -> bulb(lv, 1), 30000);                                  // the 20 s refresh follows
        // After that refresh the dimmer still shows 80, the level sent earlier.
        assertEquals(80, ((SeekBar) row(lv, 5).findViewById(R.id.barradimmer)).getProgress());
    }

    @Test
    public void primeOutputs() throws Exception {
        // The same panel as family "1" lists the outputs in a different order, so the row indexes
        // below differ from the Nexus test.
        TestApp.directSlot(0, "Casa", port, "1", "1234");
        comandi c = open(TestApp.startMain(), R.id.btcomandi, comandi.class).get();
        ListView lv = list(c, R.id.lvcomandi);
        assertEquals("Luce giardino|Irrigazione|Luce sala|Serranda|Sirena esterna|Uscita OC1|Uscita OC2|", names(lv, R.id.testocomandi));

        row(lv, 0).findViewById(R.id.btoncomandi).performClick();          // Luce giardino on
        until(() -> bulb(lv, 0), 10000);
        assertEquals("1", term(8)[9]);
        row(lv, 0).findViewById(R.id.btoffcomandi).performClick();
        until(() -> !bulb(lv, 0), 10000);
        assertEquals("0", term(8)[9]);
        slide(row(lv, 2), 30);                                            // Luce sala dimmer
        until(() -> "30".equals(term(10)[10]), 10000);
        row(lv, 2).findViewById(R.id.Infocomandi).performClick();
        assertEquals("Potenza=40W", dialogText());

        panel("CMD 1234 4 1 1 0");                                        // Uscita OC1 switched elsewhere
        until(() -> bulb(lv, 5), 30000);                                  // the 20 s refresh follows
        assertEquals(30, ((SeekBar) row(lv, 2).findViewById(R.id.barradimmer)).getProgress());
    }

    @Test
    public void cloudOutputs() throws Exception {
        // On the cloud the code prompt comes up once the screen is open, so enterCode follows
        // open.
        comandi c = open(cloudMain(), R.id.btcomandi, comandi.class).get();
        enterCode("1234");
        ListView lv = list(c, R.id.lvcomandi);
        assertEquals("Sensore allagamento|Luce giardino|Luce sala|Presa lavatrice|Tensione tapparelle|Sirena esterna|",
                names(lv, R.id.testocomandi));
        row(lv, 1).findViewById(R.id.btoncomandi).performClick();          // Luce giardino, zone 10
        until(() -> bulb(lv, 1), 10000);
        // zone(10) reads the zone back from the cloud, so the check covers what the app wrote
        // there.
        assertEquals(1, zone(10).getInt("OutputOn"));
        row(lv, 1).findViewById(R.id.btoffcomandi).performClick();
        until(() -> !bulb(lv, 1), 10000);
        assertEquals(0, zone(10).getInt("OutputOn"));
        slide(row(lv, 2), 70);                                            // Luce sala dimmer, zone 11
        until(() -> zone(11).getInt("OutputValue") == 70, 10000);
        row(lv, 3).findViewById(R.id.Infocomandi).performClick();           // Presa lavatrice
        assertEquals("Potenza=120W\ncos\u03a6=9", dialogText());

        // Writes zone 10 of device 1001 straight through the API, as another client would.
        new Api_Cloud().InsertZone(cloudId, token, 1001, 10, 0, 0, "1234"); // switched elsewhere
        // 25 s leaves room beyond the 15 s cloud refresh.
        until(() -> bulb(lv, 1), 25000);                                  // the 15 s refresh follows
    }

    // ------------------------------------------------------------------ scenarios

    @Test
    public void nexusScenarios() throws Exception {
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        ActivityController<Principale> main = TestApp.startMain();
        ActivityController<scenari> sc = open(main, R.id.bscenari, scenari.class);
        scenari s = sc.get();
        ListView lv = list(s, R.id.lvscenari);
        assertEquals("Notte|Fuori casa|Disinserito|Solo garage|", names(lv, R.id.testoscenario));
        assertEquals("Attiva|Attiva|Attiva|Attivo|", names(lv, R.id.btscenario));

        // While paused the screen does not read; resume makes it read the panel again, so the
        // keypad change shows without waiting for a refresh.
        sc.pause();                                                       // back to the front: read again
        panel("CMD 1234 6 0 0");                                          // Notte from a keypad
        sc.resume();
        // shows() trims the label because the panel pads descriptions.
        shows(s, R.id.scenarioscenari, "NOTTE", 10000);
        assertEquals("Attivo|Attiva|Attiva|Attiva|", names(lv, R.id.btscenario));

        // The confirmation lists the open zones, then asks to run the scenario; the positive
        // button runs it.
        row(lv, 1).findViewById(R.id.btscenario).performClick();          // Fuori casa, zones open
        assertEquals("Finestra cucina\nBarriera giardino\n\n" + s.getString(R.string.esegui_scenario), dialogText());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(s, R.id.scenarioscenari, "FUORI CASA", 10000);
        assertEquals("Attiva|Attivo|Attiva|Attiva|", names(lv, R.id.btscenario));
        // areas() gives one digit per area from the panel's AREAS records.
        assertEquals("1111", areas());

        // The main screen, brought back to the front, must show the same current scenario.
        shows(back(s, main), R.id.scenarioAttualeMain, "FUORI CASA", 5000);
    }

    @Test
    public void primeScenarios() throws Exception {
        TestApp.directSlot(0, "Casa", port, "1", "1234");
        ActivityController<Principale> main = TestApp.startMain();
        scenari s = open(main, R.id.bscenari, scenari.class).get();
        ListView lv = list(s, R.id.lvscenari);
        assertEquals("Notte|Fuori casa|Disinserito|Solo garage|", names(lv, R.id.testoscenario));
        assertEquals("Attiva|Attiva|Attiva|Attivo|", names(lv, R.id.btscenario));

        row(lv, 0).findViewById(R.id.btscenario).performClick();          // Notte, zone open
        // On the Prime path the zone name is followed by a space before the line break, unlike the
        // Nexus text above.
        assertEquals("Finestra cucina \n\n" + s.getString(R.string.esegui_scenario), dialogText());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(s, R.id.scenarioscenari, "NOTTE", 10000);
        assertEquals("Attivo|Attiva|Attiva|Attiva|", names(lv, R.id.btscenario));
        assertEquals("2114", areas());

        shows(back(s, main), R.id.scenarioAttualeMain, "NOTTE", 5000);
    }

    @Test
    public void cloudScenarios() throws Exception {
        ActivityController<Principale> main = cloudMain();
        scenari s = open(main, R.id.bscenari, scenari.class).get();
        enterCode("1234");
        ListView lv = list(s, R.id.lvscenari);
        assertEquals("Notte|Esco|Rientro|", names(lv, R.id.testoscenario));

        row(lv, 1).findViewById(R.id.btscenario).performClick();          // Esco, Finestra cucina open
        assertEquals("Finestra cucina\n\n" + s.getString(R.string.esegui_scenario), dialogText());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(s, R.id.scenarioscenari, "ESCO", 15000);
        assertEquals("Attiva|Attivo|Attiva|", names(lv, R.id.btscenario));

        shows(back(s, main), R.id.scenarioAttualeMain, "ESCO", 5000);
    }

    // ------------------------------------------------------------------ wrong codes

    @Test
    public void directWrongCodes() throws Exception {
        // An empty code makes the app ask for one; the Prime case runs first, then the same slot
        // is switched to family "0" in its preferences for the Nexus case, reusing the same main
        // screen.
        TestApp.directSlot(0, "Casa", port, "1", "");
        ActivityController<Principale> main = TestApp.startMain();
        wrongCode(main);                                                  // Prime
        TestApp.slot(0).edit().putString("Famiglia", "0").commit();
        wrongCode(main);                                                  // Nexus

        scenari s = open(main, R.id.bscenari, scenari.class).get();
        // With this code the panel offers one scenario fewer, as the list check below shows.
        enterCode("5678");                                                // a code for the first area only
        ListView lv = list(s, R.id.lvscenari);
        assertEquals("Notte|Fuori casa|Disinserito|", names(lv, R.id.testoscenario));
        row(lv, 2).findViewById(R.id.btscenario).performClick();          // Disinserito: all areas
        // The panel refuses the scenario, and the app reports cod_non_abili in a toast.
        until(() -> s.getString(R.string.cod_non_abili).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The area digits match the state left by earlier steps, so the refused scenario changed
        // no area.
        assertEquals("4144", areas());
    }

    @Test
    public void cloudWrongCode() throws Exception {
        wrongCode(cloudMain());
    }

    /** The outputs screen asked for a code that the panel refuses: the error, and no list. */
    private void wrongCode(ActivityController<Principale> main) {
        // Clears old toasts so that one from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        comandi c = open(main, R.id.btcomandi, comandi.class).get();
        enterCode("4321");
        until(() -> c.getString(R.string.socker).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused code leaves the list without an adapter.
        assertEquals(null, ((ListView) c.findViewById(R.id.lvcomandi)).getAdapter());
        // Brings the main screen back to the front so the next open() starts from a resumed
        // screen.
        main.restart().resume();
    }

    // ------------------------------------------------------------------ helpers

    /** Back from the screen: it finishes and the main screen comes back to the front. */
    private static Principale back(Activity screen, ActivityController<Principale> main) {
        // After the back press the screen must be finishing, which checks that back closes it
        // rather than staying.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        main.restart().resume();
        return main.get();
    }

    /** Logs in as the cloud tab does; at the start the account's panels become slots (1001 "Casa" first). */
    private ActivityController<Principale> cloudMain() throws Exception {
        // a fresh stand-in cloud (another data path restarts it), as these tests change the device;
        // the next TestApp.cloud() starts it afresh again
        TestApp.cloud(new File("stubs/cloud/cloud.dat").getAbsolutePath());
        // nanoTime gives each run its own device id, so registrations never collide on the same
        // cloud.
        cloudId = "test-" + System.nanoTime();
        JSONObject r = new JSONObject(new Api_Cloud().RegisterClient(cloudId, "demo@example.com", "demo1234"));
        token = r.getJSONObject("Data").getString("Token");
        // The same keys the cloud tab writes: Cloud "1", DeviceID and ApiToken in the Generale
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("Generale", 0).edit().putString("Cloud", "1")
                .putString("DeviceID", cloudId).putString("ApiToken", token).commit();
        ActivityController<Principale> main = TestApp.startMain();
        // Ready once slot 0 has Type 1 and the app holds panel data; it fails after 15 s.
        until(() -> TestApp.slot(0).getInt("Type", 0) == 1 && ((glob) main.get().getApplication()).getDatiCentrale().size() > 0, 15000);
        return main;
    }

    private JSONObject zone(int id) throws Exception {
        // Reads zone id of device 1001 and returns the reply's Data object.
        return new JSONObject(new Api_Cloud().ReadZone(cloudId, token, 1001, id, 1)).getJSONObject("Data");
    }

    /** Principale's button opens the screen the app starts for it, over the main screen. */
    private <T extends Activity> ActivityController<T> open(ActivityController<Principale> main, int button, Class<T> cls) {
        // The click only asks Android to start the screen; the intent is taken from the shadow and
        // built here by hand.
        main.get().findViewById(button).performClick();
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        // The main screen goes to the background as it would under the new screen.
        main.pause().stop();
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        screens.add(c);
        return c;
    }

    private static ListView list(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        // Waits up to 15 s for an adapter with at least one row; an empty list fails the test.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 15000);
        return lv;
    }

    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a new row each time, so no stale view is
        // read.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String names(ListView lv, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            sb.append(((TextView) row(lv, i).findViewById(id)).getText().toString().trim()).append('|');
        return sb.toString();
    }

    private static boolean bulb(ListView lv, int i) {
        ImageView v = (ImageView) row(lv, i).findViewById(R.id.imageLampadina);
        // The bulb is on when its drawable was created from R.drawable.lampadinaon.
        return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.lampadinaon;
    }

    private static void slide(View row, int level) {
        SeekBar sb = (SeekBar) row.findViewById(R.id.barradimmer);
        sb.setProgress(level);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand, as at the end of a user drag.
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
    }

    /** Waits until the view shows this text (descriptions may come padded to their field). */
    private static void shows(Activity a, int id, String expected, long ms) {
        until(() -> text(a, id).trim().equals(expected), ms);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest dialog that is not a progress dialog, once it is up. */
    private static AlertDialog alert() {
        // ProgressDialog is itself an AlertDialog, so it is excluded, and the dialog must also be
        // showing.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogText() {
        AlertDialog d = alert();
        // The text is either the dialog's plain message or, when that is empty, the custom
        // layout's textmsg view.
        CharSequence m = shadowOf(d).getMessage();
        if (m != null && m.length() > 0) return m.toString();
        return ((TextView) d.findViewById(R.id.textmsg)).getText().toString();
    }

    /** Types the code into the code prompt and presses OK. */
    private static void enterCode(String code) {
        AlertDialog d = alert();
        // The prompt's field is found by a depth-first search of the dialog's views.
        find(d.getWindow().getDecorView()).setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText find(View v) {
        // Returns the first EditText in depth-first order, or null when the tree holds none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private static void until(Callable<Boolean> c, long ms) {
        // Polls about every 100 ms; the final call is asserted, so a condition that becomes true
        // just at the deadline still passes.
        long end = System.currentTimeMillis() + ms;
        try {
            while (!c.call() && System.currentTimeMillis() < end) TestApp.settle(100);
            assertTrue("condition not met in " + ms + " ms", c.call());
        } catch (Exception e) {
            // Exceptions from the condition become test failures, while the AssertionError from
            // assertTrue is an Error and passes through unchanged.
            throw new AssertionError(e);
        }
    }

    /** One request to the stand-in panel, as another keypad would; returns the reply's records. */
    private String[] panel(String req) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            OutputStream out = s.getOutputStream();
            // Logs in and sends the request in a single write.
            out.write(("LOGIN pass\n" + req + "\n").getBytes("UTF-8"));
            // The first line answers the login and is skipped.
            in.readLine();
            String head = in.readLine();
            // "OK n" announces n record lines, for example "OK 3" makes the loop read three more
            // lines; any other head gives an empty array.
            int n = head.startsWith("OK ") ? Integer.parseInt(head.substring(3)) : 0;
            String[] r = new String[n];
            for (int i = 0; i < n; i++) r[i] = in.readLine();
            return r;
        }
    }

    private String[] term(int n) throws Exception {
        // The -1 limit keeps trailing empty fields, so field indexes stay fixed even when the last
        // fields are blank.
        return panel("TERMS")[n].split("\\|", -1);
    }

    /** The stand-in's area states, one digit per area. */
    private String areas() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Takes field 2 of each AREAS record, in the order the panel sends them.
        for (String a : panel("AREAS")) sb.append(a.split("\\|")[2]);
        return sb.toString();
    }
}
