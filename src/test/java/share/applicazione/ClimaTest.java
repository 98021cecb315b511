package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Thermostats (J14-J16): list and mode, manual setpoint and season, daily and weekly program, on a
 * Nexus panel (Comm), a Prime panel (Spring-lib) and a cloud panel, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClimaTest {

    static int riavvii;

    /** A Nexus (Famiglia "0") or Prime panel in slot 0, with its user code saved. */
    static String diretta(String famiglia) throws Exception {
        TestApp.directSlot(0, "Casa", TestApp.panel(), famiglia, "1234");
        return null;
    }

    /** The cloud with fresh data; slot 0 as Cloud's login makes it. The code is asked at the list. */
    static String nuvola() throws Exception {
        File dati = new File("target/clima-cloud" + (riavvii++ % 2) + ".dat");
        Files.copy(new File("stubs/cloud/cloud.dat").toPath(), dati.toPath(), StandardCopyOption.REPLACE_EXISTING);
        TestApp.cloud(dati.getPath());
        glob app = (glob) RuntimeEnvironment.getApplication();
        String id = "clima" + System.nanoTime();
        JSONObject r = new JSONObject(new Api_Cloud().RegisterClient(id, "demo@example.com", "demo1234"));
        app.getSharedPreferences("Generale", 0).edit().putString("Cloud", "1").putString("DeviceID", id)
                .putString("ApiToken", r.getJSONObject("Data").getString("Token")).commit();
        app.onStart();
        return "1234";
    }

    /** Runs the looper until the latest dialog (a task's progress dialog) has closed. */
    static void attendi() {
        long end = System.currentTimeMillis() + 20000;
        int chiuso = 0;
        while (chiuso < 3 && System.currentTimeMillis() < end) {
            TestApp.settle(60);
            Dialog d = ShadowDialog.getLatestDialog();
            chiuso = d == null || !d.isShowing() || d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) ? chiuso + 1 : 0;
        }
    }

    /** ClimaLista as the app starts it; answers the code prompt when one shows. */
    static ClimaLista lista(String codice) {
        System.out.println(System.currentTimeMillis() % 100000 + " lista");
        ClimaLista l = Robolectric.buildActivity(ClimaLista.class).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (codice != null && d != null && d.isShowing()) {
            ((EditText) shadowOf(d).getView()).setText(codice);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        System.out.println(System.currentTimeMillis() % 100000 + " lista creata");
        attendi();
        System.out.println(System.currentTimeMillis() % 100000 + " lista letta");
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
        System.out.println(System.currentTimeMillis() % 100000 + " segui");
        Intent i = shadowOf(a).getNextStartedActivity();
        Activity b;
        try {
            b = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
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
        System.out.println(System.currentTimeMillis() % 100000 + " premi " + a.getResources().getResourceEntryName(id));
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

    /** Steps ClimaOre's hour to h (in the daily program the hour arrows are the day arrows' views). */
    static void ora(Activity o, int h) {
        boolean settimana = o.findViewById(R.id.text_giorno).getVisibility() == View.VISIBLE
                && o.findViewById(R.id.bt_odx).getVisibility() == View.VISIBLE;
        int avanti = settimana ? R.id.bt_odx : R.id.bt_dx, etichetta = settimana ? R.id.text_ora : R.id.text_giorno;
        for (int i = 0; i < 25 && !testo(o, etichetta).equals("H " + h + "-" + (h + 1)); i++) {
            premi(o, avanti);
        }
        assertEquals("H " + h + "-" + (h + 1), testo(o, etichetta));
    }

    static void giorno(Activity o, String g) {
        for (int i = 0; i < 8 && !testo(o, R.id.text_giorno).equals(g); i++) {
            premi(o, R.id.bt_dx);
        }
        assertEquals(g, testo(o, R.id.text_giorno));
    }

    // ---------------------------------------------------------------- J14: list and mode

    /** List, then ClimaDettaglio from the manual screen: off, antifreeze, manual, daily; read back. */
    static void j14(String codice, String righe) {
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
    public void j14Nexus() throws Exception {
        j14(diretta("0"), "Soggiorno|Manuale|21,5 °C|Dettagli|\nCamera|Settimanale|19,8 °C|Dettagli|\n");
    }

    @Test
    public void j14Prime() throws Exception {
        j14(diretta("1"), "Soggiorno|Manuale|21,5 °C|Dettagli|\nCamera|Settimanale|19,8 °C|Dettagli|\n");
    }

    @Test
    public void j14Cloud() throws Exception {
        j14(nuvola(), "Soggiorno|Manuale|19,8 °C|Dettagli|\nCamera|Giornaliero|20,5 °C|Dettagli|\n");
    }

    // ---------------------------------------------------------------- J15: manual setpoint and season

    /** Setpoint to 21.5 with + and -, season to summer and back, off; read back and switched on again. */
    static void j15(String codice) {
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
    public void j15Nexus() throws Exception {
        j15(diretta("0"));
    }

    @Test
    public void j15Prime() throws Exception {
        j15(diretta("1"));
    }

    @Test
    public void j15Cloud() throws Exception {
        j15(nuvola());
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
