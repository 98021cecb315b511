package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Thermostats: list and mode, manual setpoint and season, daily and weekly program, on a
 * Nexus panel (Comm), a Prime panel (Spring-lib) and a cloud panel, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ClimaTest {

    static int riavvii;

    /** A Nexus (Famiglia "0") or Prime panel in slot 0, with its user code saved: no code to give. */
    static String diretta(String famiglia) throws Exception {
        TestApp.directSlot(0, "Casa", TestApp.panel(), famiglia, "1234");
        return null;
    }

    /** The cloud with fresh data; slot 0 as Cloud's login makes it. The code to give at the list. */
    static String nuvola() throws Exception {
        riavvia();
        glob app = (glob) RuntimeEnvironment.getApplication();
        String id = "clima" + System.nanoTime();
        JSONObject r = new JSONObject(new Api_Cloud().RegisterClient(id, "demo@example.com", "demo1234"));
        app.getSharedPreferences("Generale", 0).edit().putString("Cloud", "1").putString("DeviceID", id)
                .putString("ApiToken", r.getJSONObject("Data").getString("Token")).commit();
        app.onStart();
        return "1234";
    }

    /** Restarts the stand-in cloud on a fresh copy of its data: its state and its sessions are new. */
    static void riavvia() throws Exception {
        File dati = new File("target/clima-cloud" + (riavvii++ % 2) + ".dat");
        Files.copy(new File("stubs/cloud/cloud.dat").toPath(), dati.toPath(), StandardCopyOption.REPLACE_EXISTING);
        TestApp.cloud(dati.getPath());
    }

    /** Runs the looper until the latest progress dialog (a task's) has closed, and stays closed. */
    static void attendi() {
        long end = System.currentTimeMillis() + 20000;
        int chiuso = 0;
        while (chiuso < 3 && System.currentTimeMillis() < end) {
            TestApp.settle(60);
            Dialog d = ShadowDialog.getLatestDialog();
            chiuso = !(d instanceof ProgressDialog) || !d.isShowing() ? chiuso + 1 : 0;
        }
    }

    static ActivityController<? extends Activity> cima;

    /** Starts a screen; the one it covers is paused and stopped, as Android does (ClimaManuale's poll stops). */
    static <T extends Activity> T avvia(Class<T> c, Intent i) {
        if (cima != null) {
            cima.pause().stop();
        }
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        cima = a;
        return a.get();
    }

    @After
    public void chiudi() {
        if (cima != null) {
            cima.pause().stop();
        }
        cima = null;
    }

    /** ClimaLista as the app starts it; answers the code prompt when one shows. */
    static ClimaLista lista(String codice) {
        ClimaLista l = avvia(ClimaLista.class, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (codice != null && d != null && d.isShowing()) {
            ((EditText) shadowOf(d).getView()).setText(codice);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        attendi();
        return l;
    }

    /** The rows as the list shows them: name|mode|temperature. */
    static String righe(ClimaLista l) {
        ListView lv = (ListView) l.findViewById(R.id.lvclima);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(TestApp.texts(lv.getAdapter().getView(i, null, lv)).replaceAll(" *\n", "|")).append('\n');
        }
        return sb.toString();
    }

    /** Presses the row's button and opens the screen it starts. */
    static Activity apriRiga(ClimaLista l, String nome) {
        ListView lv = (ListView) l.findViewById(R.id.lvclima);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            if (TestApp.texts(r).startsWith(nome)) {
                r.findViewById(R.id.buttdettagliclima).performClick();
            }
        }
        return segui(l);
    }

    /** The activity that a started; builds it as Android would and waits for its read. */
    static Activity segui(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        Activity b;
        try {
            b = avvia(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        attendi();
        if (b instanceof ClimaOre) {
            TestApp.waitText(b, R.id.text_temp, "", 5000);
        } else if (b instanceof ClimaManuale) {
            TestApp.waitText(b, R.id.tempgiorno, "", 5000);
        }
        return b;
    }

    static void premi(Activity a, int id) {
        a.findViewById(id).performClick();
        attendi();
    }

    /** A short touch (down, up) on a press-and-hold button. */
    static void tocca(Activity a, int id) {
        View v = a.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        attendi();
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icona(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The icon once it shows atteso (or after 5 s): for writes that show no progress dialog. */
    static int icona(Activity a, int id, int atteso) {
        for (int i = 0; i < 50 && icona(a, id) != atteso; i++) {
            TestApp.settle(100);
        }
        return icona(a, id);
    }

    /** Steps ClimaOre's hour to h (in the daily program the hour arrows are the day arrows' views). */
    static void ora(Activity o, int h) {
        boolean settimana = o.findViewById(R.id.text_giorno).getVisibility() == View.VISIBLE
                && o.findViewById(R.id.bt_odx).getVisibility() == View.VISIBLE;
        int avanti = settimana ? R.id.bt_odx : R.id.bt_dx, etichetta = settimana ? R.id.text_ora : R.id.text_giorno;
        for (int i = 0; i < 25 && !testo(o, etichetta).equals("H " + h + "-" + (h + 1)); i++) {
            o.findViewById(avanti).performClick();
        }
        assertEquals("H " + h + "-" + (h + 1), testo(o, etichetta));
    }

    static void giorno(Activity o, String g) {
        for (int i = 0; i < 8 && !testo(o, R.id.text_giorno).equals(g); i++) {
            o.findViewById(R.id.bt_dx).performClick();
        }
        assertEquals(g, testo(o, R.id.text_giorno));
    }

    // ---------------------------------------------------------------- list and mode

    /** List, then ClimaDettaglio from the manual screen: off, antifreeze, manual, daily; read back. */
    static void listaEModo(String codice, String righe) {
        ClimaLista l = lista(codice);
        assertEquals(righe, righe(l));
        Activity d = apriRiga(l, "Soggiorno");
        assertTrue(d instanceof ClimaManuale);
        premi(d, R.id.bt_impostazioni);
        d = segui(d);
        assertEquals("Manuale", testo(d, R.id.lbClimaTipo));
        assertEquals(R.drawable.neve_img, icona(d, R.id.climastagione));
        premi(d, R.id.btoff);
        assertEquals("Spento", testo(d, R.id.lbClimaTipo));
        assertEquals("Soggiorno|Spento|", riga(lista(null), 0));
        premi(d, R.id.btantigelo);
        assertEquals("Antigelo", testo(d, R.id.lbClimaTipo));
        premi(d, R.id.btmanuale);
        assertTrue(segui(d) instanceof ClimaManuale);
        assertEquals("Soggiorno|Manuale|", riga(lista(null), 0));
        premi(d, R.id.btgiornaliero);
        Activity o = segui(d);
        assertTrue(o instanceof ClimaOre);
        assertEquals("Giornaliero", testo(o, R.id.titoloclimaore));
        assertEquals("Soggiorno|Giornaliero|", riga(lista(null), 0));
    }

    /** Name and mode of list row i. */
    static String riga(ClimaLista l, int i) {
        return righe(l).split("\n")[i].replaceAll("[0-9]+,[0-9] °C\\|Dettagli\\|", "");
    }

    @Test
    public void listaEModoNexus() throws Exception {
        listaEModo(diretta("0"), "Soggiorno|Manuale|21,5 °C|Dettagli|\nCamera|Settimanale|19,8 °C|Dettagli|\n");
    }

    @Test
    public void listaEModoPrime() throws Exception {
        listaEModo(diretta("1"), "Soggiorno|Manuale|21,5 °C|Dettagli|\nCamera|Settimanale|19,8 °C|Dettagli|\n");
    }

    @Test
    public void listaEModoCloud() throws Exception {
        listaEModo(nuvola(), "Soggiorno|Manuale|19,8 °C|Dettagli|\nCamera|Giornaliero|20,5 °C|Dettagli|\n");
    }

    // ---------------------------------------------------------------- manual setpoint and season

    /** Setpoint to 21.5 with + and -, season to summer and back, off; read back and switched on again. */
    static void manualeEStagione(String codice) {
        Activity m = apriRiga(lista(codice), "Soggiorno");
        for (int i = 0; i < 40 && testo(m, R.id.tempgiorno).compareTo("21,6°C") < 0; i++) {
            tocca(m, R.id.imageButtonpiu);
        }
        tocca(m, R.id.imagebuttonmeno);
        assertEquals("21,5°C", testo(m, R.id.tempgiorno));
        premi(m, R.id.bt_stagione);
        assertEquals(R.drawable.sole, icona(m, R.id.bt_stagione));
        assertEquals(R.drawable.sole_img, iconaRiga(lista(null), 0));
        premi(m, R.id.bt_stagione);
        assertEquals(R.drawable.neve, icona(m, R.id.bt_stagione));
        premi(m, R.id.bt_onoff);
        Activity d = segui(m);
        assertEquals("Spento", testo(d, R.id.lbClimaTipo));
        assertEquals("Soggiorno|Spento|", riga(lista(null), 0));
        premi(d, R.id.btmanuale);
        assertTrue(segui(d) instanceof ClimaManuale);
        ClimaLista l = lista(null);
        assertEquals(R.drawable.neve_img, iconaRiga(l, 0));
        m = apriRiga(l, "Soggiorno");
        assertEquals("21,5°C", testo(m, R.id.tempgiorno));
        assertEquals(R.drawable.neve, icona(m, R.id.bt_stagione));
    }

    static int iconaRiga(ClimaLista l, int i) {
        ListView lv = (ListView) l.findViewById(R.id.lvclima);
        ImageView v = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.imgstatostagione);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void manualeEStagioneNexus() throws Exception {
        manualeEStagione(diretta("0"));
    }

    @Test
    public void manualeEStagionePrime() throws Exception {
        manualeEStagione(diretta("1"));
    }

    @Test
    public void manualeEStagioneCloud() throws Exception {
        manualeEStagione(nuvola());
    }

    // ---------------------------------------------------------------- daily and weekly program

    /** Raises one hour of a program by n tenths; the text and the bar follow. */
    static void alza(Activity o, int h, int n) {
        ora(o, h);
        String prima = testo(o, R.id.text_temp);
        int barra = barra(o, h);
        for (int i = 0; i < n; i++) {
            tocca(o, R.id.bt_add);
        }
        assertEquals(decimi(prima) + n, decimi(testo(o, R.id.text_temp)));
        assertTrue(barra(o, h) > barra);
    }

    static int decimi(String t) {
        return Integer.parseInt(t.replaceAll("[^0-9]", ""));
    }

    static int barra(Activity o, int h) {
        return ((ViewGroup) o.findViewById(R.id.linearChart)).getChildAt(h).getLayoutParams().height;
    }

    /** Back to the list and into Soggiorno's program again: the value the panel now holds at hour h. */
    static int rileggi(Activity o, String giorno, int h) {
        premi(o, R.id.prevclimamanuale);
        o = apriRiga((ClimaLista) segui(o), "Soggiorno");
        if (giorno != null) {
            giorno(o, giorno);
        }
        ora(o, h);
        return decimi(testo(o, R.id.text_temp));
    }

    /** Daily program: a morning comfort band at 7-8; then the weekly program on Monday at 7. */
    static void programmaGiornalieroESettimanale(String codice) {
        Activity d = apriRiga(lista(codice), "Soggiorno");
        premi(d, R.id.bt_impostazioni);
        d = segui(d);
        premi(d, R.id.btgiornaliero);
        Activity o = segui(d);
        assertEquals("Giornaliero", testo(o, R.id.titoloclimaore));
        alza(o, 7, 5);
        alza(o, 8, 5);
        int v = decimi(testo(o, R.id.text_temp));
        assertEquals(v, rileggi(o, null, 8));
        o = apriRiga(lista(null), "Soggiorno");
        premi(o, R.id.bt_impostazioni);
        d = segui(o);
        assertEquals("Giornaliero", testo(d, R.id.lbClimaTipo));
        premi(d, R.id.btsettimanale);
        o = segui(d);
        assertEquals("Settimanale", testo(o, R.id.titoloclimaore));
        giorno(o, "Lunedì");
        premi(o, R.id.bt_stagione);
        assertEquals(R.drawable.sole, icona(o, R.id.bt_stagione, R.drawable.sole));
        alza(o, 7, 3);
        assertEquals(R.drawable.sole, icona(o, R.id.bt_stagione));
        premi(o, R.id.bt_stagione);
        assertEquals(R.drawable.neve, icona(o, R.id.bt_stagione, R.drawable.neve));
        v = decimi(testo(o, R.id.text_temp));
        assertEquals(v, rileggi(o, "Lunedì", 7));
    }

    @Test
    public void programmaGiornalieroESettimanaleNexus() throws Exception {
        programmaGiornalieroESettimanale(diretta("0"));
    }

    @Test
    public void programmaGiornalieroESettimanalePrime() throws Exception {
        programmaGiornalieroESettimanale(diretta("1"));
    }

    @Test
    public void programmaGiornalieroESettimanaleCloud() throws Exception {
        programmaGiornalieroESettimanale(nuvola());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void nexusCodeIsAskedAndChecked() throws Exception {
        diretta("0");
        TestApp.slot(0).edit().putString("CodUtente", "").commit();
        lista("12");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.codiceerrato), ShadowToast.getTextOfLatestToast());
        ClimaLista l = lista("0000");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.socker), ShadowToast.getTextOfLatestToast());
        assertEquals("", righe(l));
        l = lista("1234");
        assertEquals(2, righe(l).split("\n").length);
        // the typed code serves the thermostat screens: the setpoint is read, the season written
        Activity m = apriRiga(l, "Soggiorno");
        assertEquals("21,0°C", testo(m, R.id.tempgiorno));
        premi(m, R.id.bt_stagione);
        assertEquals(R.drawable.sole_img, iconaRiga(lista("1234"), 0));
    }

    @Test
    public void cloudCodeIsCheckedAndALimitedCodeOpensItsOnlyThermostat() throws Exception {
        nuvola();
        ClimaLista l = lista("0000");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.socker), ShadowToast.getTextOfLatestToast());
        assertEquals("", righe(l));
        Activity m = segui(lista("5678"));
        assertTrue(m instanceof ClimaManuale);
        assertEquals("Soggiorno", testo(m, R.id.qualetastiera));
        assertEquals("20,0°C", testo(m, R.id.tempgiorno));
    }

    @Test
    public void unreachablePanelShowsTheErrorOnNexusAndPrime() throws Exception {
        for (String famiglia : new String[] {"0", "1"}) {
            TestApp.directSlot(0, "Casa", TestApp.freePort(), famiglia, "1234");
            ShadowToast.reset();
            ClimaLista l = lista(null);
            assertEquals(famiglia, l.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
            assertEquals("", righe(l));
        }
    }

    static Process pannello(int porta) throws Exception {
        Process p = TestApp.start("panel", "PanelStandIn", String.valueOf(porta), "stubs/panel/panel.dat");
        TestApp.waitFor(porta);
        return p;
    }

    /**
     * A panel that goes away after the list: the writes fail visibly and leave what the screen shows
     * (Nexus setpoint; Prime hour and season); once the panel is back the same screen writes again.
     */
    @Test
    public void lostPanelWritesFailVisiblyAndWorkAgainWhenItIsBack() throws Exception {
        for (String famiglia : new String[] {"0", "1"}) {
            int porta = TestApp.freePort();
            Process p = pannello(porta);
            TestApp.directSlot(0, "Casa", porta, famiglia, "1234");
            boolean nexus = famiglia.equals("0");
            Activity a = apriRiga(lista(null), nexus ? "Soggiorno" : "Camera");
            String prima = testo(a, nexus ? R.id.tempgiorno : R.id.text_temp);
            p.destroy();
            p.waitFor();
            ShadowToast.reset();
            if (nexus) {
                tocca(a, R.id.imageButtonpiu);
            } else {
                tocca(a, R.id.bt_add);
                assertEquals(prima, testo(a, R.id.text_temp));
                premi(a, R.id.bt_stagione);
                assertEquals(R.drawable.neve, icona(a, R.id.bt_stagione));
            }
            assertEquals(famiglia, a.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
            p = pannello(porta);
            if (nexus) {
                SeekBar sb = (SeekBar) a.findViewById(R.id.seekbarmanuale);
                SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
                l.onStartTrackingTouch(sb);
                sb.setProgress(115);
                l.onStopTrackingTouch(sb);
                attendi();
                assertEquals("21,5°C", testo(a, R.id.tempgiorno));
                assertEquals("21,5°C", testo(apriRiga(lista(null), "Soggiorno"), R.id.tempgiorno));
            } else {
                tocca(a, R.id.bt_add);
                assertEquals(decimi(prima) + 1, decimi(testo(a, R.id.text_temp)));
                assertEquals(R.drawable.neve, icona(a, R.id.bt_stagione));
            }
            p.destroy();
        }
    }

    /** A cloud that no longer knows the app's session refuses the writes: season and off stay as shown. */
    @Test
    public void refusedCloudWriteChangesNothing() throws Exception {
        nuvola();
        Activity m = apriRiga(lista("1234"), "Soggiorno");
        riavvia();
        premi(m, R.id.bt_stagione);
        assertEquals(R.drawable.neve, icona(m, R.id.bt_stagione));
        premi(m, R.id.bt_onoff);
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    /** Waits up to 50 s for the screens' 30-s cloud poll to show testo or to open another screen. */
    static void poll(Activity a, int id, String testo) {
        long end = System.currentTimeMillis() + 50000;
        while (shadowOf(a).peekNextStartedActivity() == null && !testo(a, id).equals(testo) && System.currentTimeMillis() < end) {
            TestApp.settle(200);
        }
    }

    /**
     * The cloud screens poll every 30 s; changes made meanwhile to the second thermostat (its program,
     * its mode) show up: the program screen redraws, the manual screen opens the program screen.
     */
    @Test
    public void cloudPollFollowsTheSecondThermostat() throws Exception {
        nuvola();
        Activity o = apriRiga(lista("1234"), "Camera");
        glob app = (glob) RuntimeEnvironment.getApplication();
        String venti = new String(new char[168]).replace("\0", "64");
        new Api_Cloud().SetPreset(app.DeviceID, app.Api_token, 1001, 2, 2, "Settimanale", 1, venti.substring(0, 48), venti);
        poll(o, R.id.text_temp, "20,0°C");
        assertEquals("20,0°C", testo(o, R.id.text_temp));
        premi(o, R.id.bt_impostazioni);
        Activity d = segui(o);
        premi(d, R.id.btmanuale);
        Activity m = segui(d);
        assertEquals("Camera", testo(m, R.id.qualetastiera));
        new Api_Cloud().SetThermostat(app.DeviceID, app.Api_token, 1001, 2, 3, 0, 90);
        poll(m, R.id.qualetastiera, null);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(ClimaOre.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("Id_tastiera", 0));
        assertEquals(3, i.getIntExtra("Mode", 0));
        TestApp.settle(500);
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void mainScreenThermostatButtonShowsTheDemoMessage() throws Exception {
        TestApp.directSlot(0, "Casa", TestApp.panel(), "0", "1234");
        Principale main = TestApp.startMain().get();
        main.findViewById(R.id.bthpfacebook).performClick();
        TestApp.settle(200);
        assertEquals(main.getString(R.string.demo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
