/*
 * Drives the intrusion menu, reached from the main screen, against three kinds of slot: a direct
 * panel of family "0", one of family "1", and a cloud account set up by cloudSlot. Static helpers
 * poll the main looper through TestApp.settle with time caps: rows rebuilds a list's row views
 * from its adapter, icon reads which drawable resource an ImageView shows, dialog and newDialog
 * find the latest alert dialog, and busy waits out progress dialogs. panel opens its own socket to
 * the local panel, so a test can act as another keypad and check what the panel holds after a
 * command.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static share.applicazione.TestApp.next;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Intrusion screens: areas, area commands, zones, event log, from the main screen, on a
 * direct Nexus panel (Comm), a direct Prime panel (Spring-lib replacement) and a cloud panel.
 */
@RunWith(RobolectricTestRunner.class)
public class IntrusionTest {

    // ------------------------------------------------------------------ helpers

    /** The activity that "from" started, built and resumed. */
    /** Commands still under way (their results come on the main looper) end within this test. */
    @After
    public void tearDown() {
        // Three seconds of looper time let late command results post while this test's objects
        // still exist.
        TestApp.settle(3000);
    }

    /** Main screen once it names the panels (a cloud account's are fetched first), then the intrusion menu. */
    static intrusione intrusione() {
        Principale main = TestApp.startMain().get();
        android.widget.Spinner names = (android.widget.Spinner) main.findViewById(R.id.datamain);
        // Polls up to 200 rounds of 100 ms until the spinner has a non-empty adapter, since a
        // cloud slot's names come only after the fetch.
        for (int i = 0; i < 200 && (names.getAdapter() == null || names.getAdapter().getCount() == 0); i++)
            TestApp.settle(100);
        main.findViewById(R.id.bintrusione).performClick();
        // next returns the activity that main started from the button click.
        return next(main, intrusione.class);
    }

    /** Runs the looper until the list has rows (or ms pass); the list's rows as built by its adapter. */
    static List<View> rows(ListView lv, long ms) {
        long end = System.currentTimeMillis() + ms;
        // With ms 0 the wait is skipped and the current adapter state is returned at once.
        while ((lv.getAdapter() == null || lv.getAdapter().getCount() == 0) && System.currentTimeMillis() < end)
            TestApp.settle(50);
        List<View> r = new ArrayList<View>();
        // getView(i, null, lv) builds fresh views from the adapter's current data instead of
        // reading laid-out children, so a later state needs a new call; a null adapter yields an
        // empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            r.add(lv.getAdapter().getView(i, null, lv));
        return r;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The drawable an ImageView of a row shows, -1 when hidden. */
    static int icon(View row, int id) {
        ImageView iv = (ImageView) row.findViewById(id);
        // Hidden covers both INVISIBLE and GONE, so memory checks compare against -1; otherwise
        // the value is the drawable's resource id.
        return iv.getVisibility() != View.VISIBLE ? -1 : shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    static View row(List<View> rows, int nameId, String name) {
        // Names are trimmed before comparing, and the first match wins; the AssertionError carries
        // the name so a missing row fails the test clearly.
        for (View r : rows)
            if (text(r, nameId).trim().equals(name)) return r;
        throw new AssertionError("no row " + name);
    }

    /** The latest shown alert dialog other than a progress dialog. */
    static AlertDialog dialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back; ProgressDialog extends AlertDialog, so it is
        // excluded explicitly.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog))
                return (AlertDialog) shown.get(i);
        // Null when no alert dialog was shown; code() then has nothing to type into.
        return null;
    }

    /** Types a code in the code prompt and confirms it. */
    static void code(String pin) {
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText(pin);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the latest dialog is another than "old" (or ms pass). */
    static AlertDialog newDialog(AlertDialog old, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Keeps waiting while there is no alert dialog, it is still the old one, or it is not yet
        // showing; after the cap it returns whatever is latest, possibly old.
        while ((dialog() == null || dialog() == old || !dialog().isShowing()) && System.currentTimeMillis() < end)
            TestApp.settle(50);
        return dialog();
    }

    /** Runs the looper while the latest progress dialog shows (a command or read running), up to ms. */
    static void busy(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The first 100 ms let the progress dialog appear, so the loop does not end before the
        // command started.
        TestApp.settle(100);
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && System.currentTimeMillis() < end)
            TestApp.settle(50);
    }

    /** What the stand-in panel answers to one request (after LOGIN). */
    static List<String> panel(int port, String request) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        try {
            // Auto-flush on println sends each line at once, so the readLine calls below do not
            // block on unsent requests.
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            out.println("LOGIN pass admin");
            // The answer to LOGIN is read and dropped.
            in.readLine();
            out.println(request);
            String head = in.readLine();
            List<String> r = new ArrayList<String>();
            // A head of "OK n" is followed by n lines, for example "OK 4" gives four lines; any
            // other head gives an empty list.
            for (int i = head.startsWith("OK ") ? Integer.parseInt(head.substring(3)) : 0; i > 0; i--)
                r.add(in.readLine());
            return r;
        } finally {
            // Each call uses its own connection, closed even when a read throws.
            s.close();
        }
    }

    /** A cloud slot as Cloud's login makes it: register this client, keep the token; the start fetches the panels. */
    static void cloudSlot(String data) throws Exception {
        TestApp.cloud(data);
        String device = "intrusion-test";
        // Registers the device through Api_Cloud directly, as the login would, and keeps the token
        // from Data.Token.
        JSONObject r = new JSONObject(new Api_Cloud().RegisterClient(device, "demo@example.com", "demo1234"));
        RuntimeEnvironment.getApplication().getSharedPreferences("Generale", 0).edit()
                .putString("Utente_Cloud", "demo@example.com").putString("Password_Cloud", "demo1234").putString("Cloud", "1")
                .putString("DeviceID", device).putString("ApiToken", r.getJSONObject("Data").getString("Token")).commit();
    }

    // ------------------------------------------------------------------ direct Nexus

    /** Waits until the area's row shows this arming icon (the list's own refresh), up to ms. */
    static void waitArea(ListView lv, String area, int icona, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Each round rebuilds the rows with no wait and checks the area's arming icon, every 500
        // ms until the cap.
        while (icon(row(rows(lv, 0), R.id.testoaree, area), R.id.imginserimentoaree) != icona && System.currentTimeMillis() < end)
            TestApp.settle(500);
        assertEquals(icona, icon(row(rows(lv, 0), R.id.testoaree, area), R.id.imginserimentoaree));
    }

    @Test
    public void areasNexus() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttAree).performClick();
        ActivityController<aree> ac = Robolectric.buildActivity(aree.class, shadowOf(intr).getNextStartedActivity()).setup();
        aree a = ac.get();
        ListView lv = (ListView) a.findViewById(R.id.lvAree);
        List<View> rows = rows(lv, 10000);
        // Four areas; Casa is disarmed, Garage armed totally with a memory, and Perimetro has a
        // memory as well.
        assertEquals(4, rows.size());
        assertEquals(R.drawable.icodisinserito, icon(row(rows, R.id.testoaree, "Casa"), R.id.imginserimentoaree));
        View garage = row(rows, R.id.testoaree, "Garage");
        assertEquals(R.drawable.icototale, icon(garage, R.id.imginserimentoaree));
        assertTrue(icon(garage, R.id.imgmemoriaaree) != -1);
        assertTrue(icon(row(rows, R.id.testoaree, "Perimetro"), R.id.imgmemoriaaree) != -1);   // tamper memory

        // the screen goes off and on again while Casa's detail is open, a keypad arms Ufficio:
        // back on the list, it follows on its next refresh (every 20 s)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.settle(100);
        try {
            row(rows, R.id.testoaree, "Casa").findViewById(R.id.btaree).performClick();
            // The list is paused and stopped as it would be behind the detail screen.
            ac.pause().stop();
            areedettaglio d = next(a, areedettaglio.class);
            // The arming is sent on a separate socket, outside the app, while the list is not in
            // front.
            panel(port, "CMD 1234 1 2 3 0");
            d.finish();
            // Restarting and resuming the list must resume its periodic refresh for the new state
            // to show.
            ac.restart().resume();
            waitArea(lv, "Ufficio", R.drawable.icoparziale, 40000);
        } finally {
            // screenOn is a static field, so it is put back to true even if the wait fails, for
            // the tests that follow.
            ScreenReceiver.screenOn = true;
        }
    }

    @Test
    public void areaCommandsNexus() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttAree).performClick();
        aree a = next(intr, aree.class);
        List<View> rows = rows((ListView) a.findViewById(R.id.lvAree), 10000);
        row(rows, R.id.testoaree, "Casa").findViewById(R.id.btaree).performClick();
        areedettaglio d = next(a, areedettaglio.class);
        TextView stato = (TextView) d.findViewById(R.id.lbAreaTipoins);
        assertEquals(d.getString(R.string.InsDisinserito), stato.getText().toString());

        // total arming: Finestra cucina is open, so it is listed and the arming is forced
        AlertDialog before = dialog();
        d.findViewById(R.id.btinstotale).performClick();
        AlertDialog np = newDialog(before, 10000);
        assertEquals(d.getString(R.string.zone_pronte), shadowOf(np).getTitle().toString());
        // The message lists the open zones, one per line, with Finestra cucina first.
        assertTrue(shadowOf(np).getMessage().toString().startsWith("Finestra cucina\n"));
        // The positive button confirms the forced arming.
        np.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(d.getString(R.string.InsTotale), TestApp.waitText(d, R.id.lbAreaTipoins, d.getString(R.string.InsDisinserito), 10000));
        // The first AREAS line is area 0; the field after the name reads 1 after total arming and
        // 4 after disarming, as checked below.
        assertTrue(panel(port, "AREAS").get(0).startsWith("0|Casa|1|"));

        // partial arming declined: nothing is sent
        d.findViewById(R.id.btinsparziale).performClick();
        AlertDialog np2 = newDialog(np, 10000);
        np2.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A short settle so a command sent by mistake would have reached the panel before it is
        // read.
        TestApp.settle(300);
        assertTrue(panel(port, "AREAS").get(0).startsWith("0|Casa|1|"));

        d.findViewById(R.id.btdisinserimento).performClick();
        assertEquals(d.getString(R.string.InsDisinserito), TestApp.waitText(d, R.id.lbAreaTipoins, d.getString(R.string.InsTotale), 10000));
        assertTrue(panel(port, "AREAS").get(0).startsWith("0|Casa|4|"));

        // back to the list: the new states show; Garage's memory is reset from its own detail
        d.findViewById(R.id.prevareedettaglio).performClick();
        aree a2 = next(d, aree.class);
        rows = rows((ListView) a2.findViewById(R.id.lvAree), 10000);
        assertEquals(R.drawable.icodisinserito, icon(row(rows, R.id.testoaree, "Casa"), R.id.imginserimentoaree));
        row(rows, R.id.testoaree, "Garage").findViewById(R.id.btaree).performClick();
        areedettaglio g = next(a2, areedettaglio.class);
        g.findViewById(R.id.btreset).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls the panel's Garage line until it ends in "|0|0", then checks the longer prefix.
        while (!panel(port, "AREAS").get(1).endsWith("|0|0") && System.currentTimeMillis() < end)
            TestApp.settle(100);
        assertTrue(panel(port, "AREAS").get(1).startsWith("1|Garage|1|0|0|0|0"));
    }

    /** Zones of a direct panel: the list, then Escludi and Includi on a zone's row. */
    static zone zoneBypass(intrusione intr, int port, boolean prompt) throws Exception {
        intr.findViewById(R.id.buttZone).performClick();
        zone z = next(intr, zone.class);
        // Only when no code is stored does the zones screen ask for one.
        if (prompt)
            code("1234");
        ListView lv = (ListView) z.findViewById(R.id.lvZone);
        List<View> rows = rows(lv, 10000);
        // Six zones; Porta ufficio starts bypassed, Barriera giardino faulty, Finestra cucina in
        // alarm and included, Basculante with a memory.
        assertEquals(6, rows.size());
        View porta = row(rows, R.id.testozone, "Porta ufficio");
        assertEquals(R.drawable.zonaesclusa, icon(porta, R.id.imgEsclusioneZone));
        assertEquals(R.drawable.zoneguasto, icon(row(rows, R.id.testozone, "Barriera giardino"), R.id.imgstatozone));
        View cucina = row(rows, R.id.testozone, "Finestra cucina");
        assertEquals(R.drawable.zoneallarme, icon(cucina, R.id.imgstatozone));
        assertEquals(R.drawable.zonainclusa, icon(cucina, R.id.imgEsclusioneZone));
        assertTrue(icon(row(rows, R.id.testozone, "Basculante"), R.id.imgmemoriazone) != -1);

        cucina.findViewById(R.id.btoffzone).performClick();
        // busy waits for the command's progress dialog to close before rows are rebuilt.
        busy(10000);
        assertEquals(R.drawable.zonaesclusa, icon(row(rows(lv, 0), R.id.testozone, "Finestra cucina"), R.id.imgEsclusioneZone));
        // The second TERMS line is zone 1; its eighth field reads 0 after Escludi and 1 after
        // Includi.
        assertTrue(panel(port, "TERMS").get(1).startsWith("1|Finestra cucina|0|0|0|4|2|0|"));

        // The row is looked up again, since views built before the command are stale.
        row(rows(lv, 0), R.id.testozone, "Finestra cucina").findViewById(R.id.btonzone).performClick();
        busy(10000);
        assertEquals(R.drawable.zonainclusa, icon(row(rows(lv, 0), R.id.testozone, "Finestra cucina"), R.id.imgEsclusioneZone));
        assertTrue(panel(port, "TERMS").get(1).startsWith("1|Finestra cucina|0|0|0|4|2|1|"));
        return z;
    }

    @Test
    public void zonesNexus() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        // The slot stores 1234, so the screen opens without a prompt.
        zone z = zoneBypass(intrusione(), port, false);
        // a keypad bypasses Porta ingresso: the list follows on its next refresh (every 20 s)
        panel(port, "CMD 1234 3 1 0 0");
        // The 40 s cap covers the list's periodic refresh after the outside command.
        waitZone((ListView) z.findViewById(R.id.lvZone), "Porta ingresso", R.drawable.zonaesclusa, 40000);
    }

    @Test
    public void loggerNexus() throws Exception {
        int port = TestApp.panel();
        // no stored code: the one typed on the zones screen serves the log too
        TestApp.directSlot(0, "Casa", port, "0", "");
        intrusione intr = intrusione();
        zoneBypass(intr, port, true);
        intr.findViewById(R.id.buttLogger).performClick();
        logger l = next(intr, logger.class);
        AlertDialog quanti = dialog();
        assertEquals(l.getString(R.string.loggernumero), shadowOf(quanti).getTitle().toString());
        // The positive button accepts the count the dialog offers.
        quanti.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<View> rows = rows((ListView) l.findViewById(R.id.lvlogger), 10000);
        // Five events, newest first: the inclusion and bypass just made by zoneBypass, then older
        // ones down to a disarm at the keypad.
        assertEquals(5, rows.size());
        String newest = text(rows.get(0), R.id.logData);
        assertTrue(newest, newest.contains("Inclusione Finestra cucina\nMario\n" + l.getString(R.string.Daremoto)));
        assertTrue(text(rows.get(1), R.id.logData).contains("Esclusione Finestra cucina"));
        assertTrue(text(rows.get(4), R.id.logData).contains("Disinserimento Casa\nMario\nTastiera Ingresso"));
    }

    // ------------------------------------------------------------------ cloud

    /** The cloud panel's areas after the code prompt. */
    static aree cloudAreas(intrusione intr) {
        intr.findViewById(R.id.buttAree).performClick();
        aree a = next(intr, aree.class);
        // For a cloud slot the areas screen asks for the code before reading.
        code("1234");
        return a;
    }

    @Test
    public void areasAndCommandsCloud() throws Exception {
        cloudSlot("stubs/cloud/cloud.dat");
        intrusione intr = intrusione();
        aree a = cloudAreas(intr);
        ListView lv = (ListView) a.findViewById(R.id.lvAree);
        List<View> rows = rows(lv, 10000);
        // Three areas, and Zona giorno shows a memory.
        assertEquals(3, rows.size());
        assertTrue(icon(row(rows, R.id.testoaree, "Zona giorno"), R.id.imgmemoriaaree) != -1);

        // another client arms Garage partially: the list follows on its next refresh (every 15 s)
        glob app = (glob) RuntimeEnvironment.getApplication();
        // The app's own cloud call, with its stored device and token, plays the other client.
        app.setActivateArea(app.DeviceID, app.Api_token, 1001, 2, 1, "1234");
        waitArea(lv, "Garage", R.drawable.icoparziale, 40000);
        // The second call, with 0 in place of 1, is sent once Garage shows partial, before
        // Ingresso is armed.
        app.setActivateArea(app.DeviceID, app.Api_token, 1001, 2, 0, "1234");

        // total arming of Ingresso: Finestra cucina is open, listed, and the arming forced
        row(rows(lv, 0), R.id.testoaree, "Ingresso").findViewById(R.id.btaree).performClick();
        areedettaglio d = next(a, areedettaglio.class);
        AlertDialog before = dialog();
        d.findViewById(R.id.btinstotale).performClick();
        AlertDialog np = newDialog(before, 10000);
        assertEquals(d.getString(R.string.zone_pronte), shadowOf(np).getTitle().toString());
        // Unlike the direct panels, the cloud dialog shows the zone list in its custom view's
        // textmsg rather than as its message.
        assertTrue(text(shadowOf(np).getView(), R.id.textmsg).startsWith("Finestra cucina\n"));
        np.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the detail waits 5 s, then opens the list again
        long end = System.currentTimeMillis() + 20000;
        Intent i;
        // The detail starts the list itself after a delay, so this polls up to 20 s for the
        // started intent.
        while ((i = shadowOf(d).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            TestApp.settle(100);
        aree a2 = Robolectric.buildActivity(aree.class, i).setup().get();
        rows = rows((ListView) a2.findViewById(R.id.lvAree), 10000);
        // The new list shows Ingresso armed totally.
        assertEquals(R.drawable.icototale, icon(row(rows, R.id.testoaree, "Ingresso"), R.id.imginserimentoaree));

        // disarm it again: no zone check, the same path
        row(rows, R.id.testoaree, "Ingresso").findViewById(R.id.btaree).performClick();
        areedettaglio d2 = next(a2, areedettaglio.class);
        d2.findViewById(R.id.btdisinserimento).performClick();
        end = System.currentTimeMillis() + 20000;
        while ((i = shadowOf(d2).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            TestApp.settle(100);
        // The disarm ends the same way: the detail starts the list, rebuilt here from that intent.
        rows = rows((ListView) Robolectric.buildActivity(aree.class, i).setup().get().findViewById(R.id.lvAree), 10000);
        assertEquals(R.drawable.icodisinserito, icon(row(rows, R.id.testoaree, "Ingresso"), R.id.imginserimentoaree));
    }

    @Test
    public void zonesAndLogCloud() throws Exception {
        cloudSlot("stubs/cloud/cloud.dat");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttZone).performClick();
        zone z = next(intr, zone.class);
        code("1234");
        ListView lv = (ListView) z.findViewById(R.id.lvZone);
        List<View> rows = rows(lv, 10000);
        // Five zones; Basculante garage starts bypassed and Volumetrico sala has a memory.
        assertEquals(5, rows.size());
        assertEquals(R.drawable.zonaesclusa, icon(row(rows, R.id.testozone, "Basculante garage"), R.id.imgEsclusioneZone));
        assertTrue(icon(row(rows, R.id.testozone, "Volumetrico sala"), R.id.imgmemoriazone) != -1);
        View cucina = row(rows, R.id.testozone, "Finestra cucina");
        assertEquals(R.drawable.zoneallarme, icon(cucina, R.id.imgstatozone));
        assertEquals(R.drawable.zonainclusa, icon(cucina, R.id.imgEsclusioneZone));

        cucina.findViewById(R.id.btoffzone).performClick();
        // The short form waits at most 10 s for the command's own reply.
        waitZone(lv, "Finestra cucina", R.drawable.zonaesclusa);
        row(rows(lv, 0), R.id.testozone, "Finestra cucina").findViewById(R.id.btonzone).performClick();
        waitZone(lv, "Finestra cucina", R.drawable.zonainclusa);
        // another client bypasses Porta ingresso: the list follows on its next refresh (every 15 s)
        glob app = (glob) RuntimeEnvironment.getApplication();
        // As with areas, the other client is played by the app's own call, undone with the next
        // call once the row shows it.
        app.setActivateZone(app.DeviceID, app.Api_token, 1001, 1, 3, 0, "1234");
        waitZone(lv, "Porta ingresso", R.drawable.zonaesclusa, 40000);
        app.setActivateZone(app.DeviceID, app.Api_token, 1001, 1, 0, 0, "1234");

        // the log: the cloud code is known by now; the newest events are these commands
        intr.findViewById(R.id.buttLogger).performClick();
        logger l = next(intr, logger.class);
        // No code prompt: the code typed on the zones screen serves the log too.
        rows = rows((ListView) l.findViewById(R.id.lvlogger), 10000);
        // Row 0 is the newest event, the other client's inclusion of Porta ingresso; rows 2 and 3
        // are this screen's two commands, the inclusion after the bypass.
        assertTrue(text(rows.get(0), R.id.logData).contains("Inclusione zona Porta ingresso."));
        assertTrue(text(rows.get(2), R.id.logData).contains("Inclusione zona Finestra cucina."));
        assertTrue(text(rows.get(3), R.id.logData).contains("Esclusione zona Finestra cucina."));
    }

    /** Waits until the zone's row shows this exclusion icon (the command's reply or the refresh). */
    static void waitZone(ListView lv, String name, int icona) {
        // Ten seconds suit a command whose reply updates the row directly.
        waitZone(lv, name, icona, 10000);
    }

    static void waitZone(ListView lv, String name, int icona, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each round first waits out a running progress dialog, so the total time can exceed
            // ms by one busy call.
            busy(10000);
            if (icon(row(rows(lv, 0), R.id.testozone, name), R.id.imgEsclusioneZone) == icona) break;
            TestApp.settle(200);
        }
        // After the loop the assertion reports the icon actually shown.
        assertEquals(icona, icon(row(rows(lv, 0), R.id.testozone, name), R.id.imgEsclusioneZone));
    }

    @Test
    public void areasCloudTakeTheMemoryFromTheZones() throws Exception {
        // areas without an alarm memory of their own (null): Zona giorno has a zone in memory
        try {
            // These cloud data come from the test resources; the finally restores the default
            // cloud data for later tests.
            cloudSlot("src/test/resources/cloud-memory-from-zones.dat");
            aree a = cloudAreas(intrusione());
            ListView lv = (ListView) a.findViewById(R.id.lvAree);
            List<View> rows = rows(lv, 10000);
            assertEquals(2, rows.size());
            // Ingresso has no memory, while Zona giorno takes one from its zone.
            assertEquals(-1, icon(row(rows, R.id.testoaree, "Ingresso"), R.id.imgmemoriaaree));
            assertTrue(icon(row(rows, R.id.testoaree, "Zona giorno"), R.id.imgmemoriaaree) != -1);
            // and so does the refresh
            glob app = (glob) RuntimeEnvironment.getApplication();
            // Arming Ingresso from outside triggers a refresh whose result must keep Zona giorno's
            // memory.
            app.setActivateArea(app.DeviceID, app.Api_token, 1001, 0, 0, "1234");
            waitArea(lv, "Ingresso", R.drawable.icototale, 40000);
            assertTrue(icon(row(rows(lv, 0), R.id.testoaree, "Zona giorno"), R.id.imgmemoriaaree) != -1);
        } finally {
            TestApp.cloud();
        }
    }

    // ------------------------------------------------------------------ direct Prime

    @Test
    public void areasAndCommandsPrime() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "1", "1234");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttAree).performClick();
        aree a = next(intr, aree.class);
        ListView lv = (ListView) a.findViewById(R.id.lvAree);
        List<View> rows = rows(lv, 10000);
        assertEquals(4, rows.size());
        // With family "1" Garage is read armed totally, with a memory.
        assertEquals(R.drawable.icototale, icon(row(rows, R.id.testoaree, "Garage"), R.id.imginserimentoaree));
        assertTrue(icon(row(rows, R.id.testoaree, "Garage"), R.id.imgmemoriaaree) != -1);
        // This outside command must show Ufficio with the instant arming icon.
        panel(port, "CMD 1234 1 3 3 0");
        waitArea(lv, "Ufficio", R.drawable.icoistantanea, 40000);

        row(rows(lv, 0), R.id.testoaree, "Casa").findViewById(R.id.btaree).performClick();
        areedettaglio d = next(a, areedettaglio.class);
        AlertDialog before = dialog();
        d.findViewById(R.id.btinstotale).performClick();
        AlertDialog np = newDialog(before, 10000);
        // For family "1" only the start of the message is checked, without the line break.
        assertTrue(shadowOf(np).getMessage().toString().startsWith("Finestra cucina"));
        np.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(d.getString(R.string.InsTotale), TestApp.waitText(d, R.id.lbAreaTipoins, d.getString(R.string.InsDisinserito), 10000));
        assertTrue(panel(port, "AREAS").get(0).startsWith("0|Casa|1|"));
        d.findViewById(R.id.btdisinserimento).performClick();
        assertEquals(d.getString(R.string.InsDisinserito), TestApp.waitText(d, R.id.lbAreaTipoins, d.getString(R.string.InsTotale), 10000));
        assertTrue(panel(port, "AREAS").get(0).startsWith("0|Casa|4|"));

        d.findViewById(R.id.prevareedettaglio).performClick();
        aree a2 = next(d, aree.class);
        rows = rows((ListView) a2.findViewById(R.id.lvAree), 10000);
        row(rows, R.id.testoaree, "Garage").findViewById(R.id.btaree).performClick();
        // The detail is opened inline, and its reset waits on the panel below.
        next(a2, areedettaglio.class).findViewById(R.id.btreset).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!panel(port, "AREAS").get(1).endsWith("|0|0") && System.currentTimeMillis() < end)
            TestApp.settle(100);
        assertTrue(panel(port, "AREAS").get(1).startsWith("1|Garage|1|0|0|0|0"));
    }

    @Test
    public void areaDetailRestoredAsksTheCodePrime() throws Exception {
        // Android brings the detail back after the app's process ended: no session code, none stored
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "1", "");
        // The detail is built straight from an intent, as Android restores it; Stato 4 is the
        // disarmed state, matching the AREAS field after disarming.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), areedettaglio.class)
                .putExtra("Area", 0).putExtra("Nome", "Casa").putExtra("Stato", (byte) 4);
        areedettaglio d = Robolectric.buildActivity(areedettaglio.class, i).setup().get();
        d.findViewById(R.id.btinsistantaneo).performClick();
        // The prompt is kept so newDialog waits for the zone list that follows the code.
        AlertDialog prompt = dialog();
        code("1234");
        AlertDialog np = newDialog(prompt, 10000);
        assertTrue(shadowOf(np).getMessage().toString().startsWith("Finestra cucina"));
        np.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(d.getString(R.string.InsIstantaneo), TestApp.waitText(d, R.id.lbAreaTipoins, d.getString(R.string.InsDisinserito), 10000));
        // After instant arming the field after the name reads 3.
        assertTrue(panel(port, "AREAS").get(0).startsWith("0|Casa|3|"));
    }

    @Test
    public void zonesAndLogPrime() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "1", "");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttZone).performClick();
        zone z = next(intr, zone.class);
        // The slot has no code, so the zones screen asks for it.
        code("1234");
        ListView lv = (ListView) z.findViewById(R.id.lvZone);
        List<View> rows = rows(lv, 10000);
        assertEquals(6, rows.size());
        assertEquals(R.drawable.zonaesclusa, icon(row(rows, R.id.testozone, "Porta ufficio"), R.id.imgEsclusioneZone));
        assertEquals(R.drawable.zoneallarme, icon(row(rows, R.id.testozone, "Finestra cucina"), R.id.imgstatozone));
        assertTrue(icon(row(rows, R.id.testozone, "Basculante"), R.id.imgmemoriazone) != -1);

        row(rows, R.id.testozone, "Finestra cucina").findViewById(R.id.btoffzone).performClick();
        waitZone(lv, "Finestra cucina", R.drawable.zonaesclusa);
        assertTrue(panel(port, "TERMS").get(1).startsWith("1|Finestra cucina|0|0|0|4|2|0|"));
        row(rows(lv, 0), R.id.testozone, "Finestra cucina").findViewById(R.id.btonzone).performClick();
        waitZone(lv, "Finestra cucina", R.drawable.zonainclusa);
        assertTrue(panel(port, "TERMS").get(1).startsWith("1|Finestra cucina|0|0|0|4|2|1|"));

        intr.findViewById(R.id.buttLogger).performClick();
        logger l = next(intr, logger.class);
        // The log asks only for the count, since the code was typed on the zones screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rows = rows((ListView) l.findViewById(R.id.lvlogger), 10000);
        // Family "1" events read the action first, then the user, then the zone, unlike family
        // "0".
        assertTrue(text(rows.get(0), R.id.logData).contains("Inclusione\nMario\nFinestra cucina"));
        assertTrue(text(rows.get(1), R.id.logData).contains("Esclusione\nMario\nFinestra cucina"));
    }

    // ------------------------------------------------------------------ wrong code, unreachable panel

    /** The message a progress dialog showed last (the command's result) once it is closed. */
    static String esito() {
        busy(10000);
        // Read once busy returns, so the message is the command's final result.
        return shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void wrongCodeNexus() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "0", "");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttAree).performClick();
        aree a = next(intr, aree.class);
        // A two-digit code is refused by the app before anything is sent, with a codiceerrato
        // toast.
        code("12");
        TestApp.settle(100);
        assertEquals(a.getString(R.string.codiceerrato), ShadowToast.getTextOfLatestToast());
        intr.findViewById(R.id.buttAree).performClick();
        a = next(intr, aree.class);
        code("1111");
        busy(10000);
        // A code the panel rejects shows a socker toast and leaves the list empty.
        assertEquals(a.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
        assertTrue(rows((ListView) a.findViewById(R.id.lvAree), 0).isEmpty());

        // code 5678 may not bypass a Garage zone: the panel refuses and the zone stays included
        intr.findViewById(R.id.buttZone).performClick();
        zone z = next(intr, zone.class);
        // This code is accepted for reading zones.
        code("5678");
        ListView lv = (ListView) z.findViewById(R.id.lvZone);
        row(rows(lv, 10000), R.id.testozone, "Basculante").findViewById(R.id.btoffzone).performClick();
        // The refusal is reported in the progress dialog as cod_non_abili.
        assertEquals(z.getString(R.string.cod_non_abili), esito());
        assertEquals(R.drawable.zonainclusa, icon(row(rows(lv, 0), R.id.testozone, "Basculante"), R.id.imgEsclusioneZone));
        // Zone 3's eighth field is still 1, so the panel left Basculante included.
        assertTrue(panel(port, "TERMS").get(3).startsWith("3|Basculante|0|0|1|6|1|1|"));
    }

    @Test
    public void wrongCodeCloud() throws Exception {
        cloudSlot("stubs/cloud/cloud.dat");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttAree).performClick();
        aree a = next(intr, aree.class);
        code("1111");
        busy(10000);
        // The cloud reports a wrong code the same way as a refused direct connection.
        assertEquals(a.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
        assertTrue(rows((ListView) a.findViewById(R.id.lvAree), 0).isEmpty());

        // the refused code is forgotten: the log asks again, and refuses it the same way
        intr.findViewById(R.id.buttLogger).performClick();
        logger l = next(intr, logger.class);
        AlertDialog prompt = dialog();
        // The log's prompt has the coduten title, which shows the refused code was not kept.
        assertEquals(l.getString(R.string.coduten), shadowOf(prompt).getTitle().toString());
        // Resetting toasts ensures the checked toast comes from the log, not from the areas
        // screen.
        ShadowToast.reset();
        code("1111");
        busy(10000);
        assertEquals(l.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
        // Neither the prompt nor the progress dialog stays open after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(rows((ListView) l.findViewById(R.id.lvlogger), 0).isEmpty());
    }

    @Test
    public void unreachablePanel() throws Exception {
        // A free port with nothing listening stands for an unreachable panel.
        TestApp.directSlot(0, "Casa", TestApp.freePort(), "0", "1234");
        intrusione intr = intrusione();
        intr.findViewById(R.id.buttAree).performClick();
        aree a = next(intr, aree.class);
        // The 20 s cap allows for the connection attempt to fail before the dialog closes.
        busy(20000);
        assertEquals(a.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
        assertTrue(rows((ListView) a.findViewById(R.id.lvAree), 0).isEmpty());
        // Toasts are reset so the zones screen's error is not confused with the areas screen's.
        ShadowToast.reset();
        intr.findViewById(R.id.buttZone).performClick();
        zone z = next(intr, zone.class);
        busy(20000);
        assertEquals(z.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
    }
}
