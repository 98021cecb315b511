/*
 * Robolectric tests that drive the app's system screens (faults list, voltage, GSM info) and its
 * SMS command list from the main screen, for a directly reached panel of family "0" and of family
 * "1" and for cloud devices. Each test first sets up slot 0 with TestApp.directSlot, or logs in to
 * the cloud through cloudMain, and only then starts the main screen, since the screens read that
 * setup. Helpers move between screens with next, answer code prompts in the latest alert dialog,
 * and settle the looper in short steps until a list fills or reaches a row count. The assertions
 * check shown texts, icon resource ids, values saved in SharedPreferences, or the intent a screen
 * starts.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static share.applicazione.TestApp.next;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Faults, voltages and GSM (sistema) and the SMS commands (sms), each in the modes
 * the code has: direct Nexus (Comm), direct Prime (Spring-lib replacement) and cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSmsTest {

    /** Main screen -> Sistema -> the button's screen. */
    static <T extends Activity> T sistema(Principale main, int button, Class<T> cls) {
        // Sistema is opened from the main screen, and the requested button's screen is then opened
        // from it; next is given the screen that started the activity and the class expected.
        main.findViewById(R.id.btsistema).performClick();
        sistema s = next(main, sistema.class);
        s.findViewById(button).performClick();
        return next(s, cls);
    }

    static String faults(guasti g) {
        ListView lv = (ListView) g.findViewById(R.id.lvguasti);
        // Waits at most 200 × 50 ms, about 10 s, for the adapter to be set and non-empty; on
        // timeout it goes on and returns an empty string, so the caller's assertEquals shows what
        // was missing.
        for (int i = 0; i < 200 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) {
            TestApp.settle(50);
        }
        StringBuilder sb = new StringBuilder();
        // Each row's ItemGuasti.guasto is followed by a newline, so two faults give "A\nB\n",
        // trailing newline included.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(((ItemGuasti) lv.getAdapter().getItem(i)).guasto).append('\n');
        }
        return sb.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in to the stand-in cloud as Cloud.java does and starts the app: slots 0-2 = devices 1001-1003. */
    static Principale cloudMain() throws Exception {
        return cloudMain("stubs/cloud/cloud.dat");
    }

    static Principale cloudMain(String data) throws Exception {
        // The data file goes to TestApp.cloud before registration, so the client is registered
        // with the cloud running on that data.
        TestApp.cloud(data);
        String r = new Api_Cloud().RegisterClient("sys-test", "demo@example.com", "demo1234");
        String token = new JSONObject(r).getJSONObject("Data").get("Token").toString();
        // Cloud "1", the device id, the token and the login are written to the "Generale"
        // preferences before startMain, so the main screen starts in cloud mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("Generale", 0).edit().putString("Cloud", "1")
                .putString("DeviceID", "sys-test").putString("ApiToken", token)
                .putString("Utente_Cloud", "demo@example.com").putString("Password_Cloud", "demo1234").commit();
        Principale main = TestApp.startMain().get();
        glob app = (glob) main.getApplication();
        // Waits at most 300 × 50 ms, about 15 s, until slot 0 has Type 1 and the application holds
        // panel data; on timeout it returns anyway and later assertions fail.
        for (int i = 0; i < 300 && (TestApp.slot(0).getInt("Type", 0) != 1 || app.getDatiCentrale().size() == 0); i++) {
            TestApp.settle(50);
        }
        return main;
    }

    /**
     * Depth-first search that returns the first EditText under v, or null if none; dialogs are
     * searched this way because their field is reached through the decor view, not by a known id.
     */
    static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    static void answer(String text) {
        // If no alert dialog has been shown, d is null and the test fails here.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        editText(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 100 ms settle lets the work started by the positive button run before the caller
        // checks anything.
        TestApp.settle(100);
    }

    /**
     * Compares by the resource id the drawable was created from, as Robolectric records it, so
     * callers pass an R.drawable constant.
     */
    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The labels of the SMS list, once it holds n rows. */
    static String rows(sms s, int n) {
        ListView lv = (ListView) s.findViewById(R.id.lvsms);
        // Waits up to 10 s for exactly n rows, not merely some rows, so a list that is still
        // growing after an add or a sync is not read too early.
        for (int i = 0; i < 200 && (lv.getAdapter() == null || lv.getAdapter().getCount() != n); i++) {
            TestApp.settle(50);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // Labels are joined with '|' including a trailing one: three rows give
            // "Sms1|Sms2|Sms5|".
            sb.append(((ItemSms) lv.getAdapter().getItem(i)).sms).append('|');
        }
        return sb.toString();
    }

    /** A finger tap on the label of row i (SwipeListView selects the row). */
    static View tapRow(sms s, int i) {
        ListView lv = (ListView) s.findViewById(R.id.lvsms);
        // getChildAt takes the index among visible children, hence the first visible position is
        // subtracted; row i must be on screen.
        View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
        View label = row.findViewById(R.id.testsms);
        // x is the middle of the label's width and y the label's middle in list coordinates (row
        // top plus label top plus half its height).
        float x = label.getWidth() / 2f, y = row.getTop() + label.getTop() + label.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, so the list sees a tap rather than a swipe.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.settle(100);
        // The row view is fetched again after settling, and the caller uses it to reach the row's
        // Modifica or Elimina button.
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    static void addSms(sms s, String label, String text) {
        // The add dialog takes the label in EditText1 and the command text in EditText2; nothing
        // waits here, callers wait through rows.
        s.findViewById(R.id.btAggiungi).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.EditText1)).setText(label);
        ((EditText) d.findViewById(R.id.EditText2)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void smsNexus() throws Exception {
        TestApp.directSlot(0, "Casa", TestApp.panel(), "0", "1234");
        Principale main = TestApp.startMain().get();
        main.findViewById(R.id.bthpsms).performClick();
        sms s = next(main, sms.class);
        TestApp.settle(200);

        // the panel's number, then the sync (it keeps the number)
        s.findViewById(R.id.btNumero).performClick();
        // The panel number is saved before the sync, and the send intent later checks that the
        // sync kept it.
        answer("3331234567");
        s.findViewById(R.id.btSincronizza).performClick();
        assertEquals("Sms1|Sms2|Sms5|", rows(s, 3));

        addSms(s, "Luci", "LUCI ON");
        assertEquals("Sms1|Sms2|Sms5|Luci|", rows(s, 4));

        // edit: a tap selects the row and shows Modifica and Elimina
        tapRow(s, 0).findViewById(R.id.buttonModi).performClick();
        answer("Allarme");
        assertEquals("Allarme|Sms2|Sms5|Luci|", rows(s, 4));

        tapRow(s, 1).findViewById(R.id.deletesms).performClick();
        // The delete asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Allarme|Sms5|Luci|", rows(s, 3));
        // new ones after a delete take free keys
        addSms(s, "Porta", "APRI PORTA");
        // Waiting for the fourth row before the next add keeps the two adds from running at once.
        rows(s, 4);
        addSms(s, "Cancello", "APRI CANCELLO");
        assertEquals("Allarme|Sms5|Luci|Porta|Cancello|", rows(s, 5));

        // send: the preview holds the user code and the text; the phone's SMS app opens
        ListView lv = (ListView) s.findViewById(R.id.lvsms);
        lv.getChildAt(0).findViewById(R.id.btinvia).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The preview holds the saved user code "1234", a space, then the command text of row 0.
        assertEquals("1234 ALLARME CASA", editText(d.getWindow().getDecorView()).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(300);
        Intent sent = shadowOf(s).getNextStartedActivity();
        // The SMS app is reached by ACTION_VIEW on an sms: URI with the saved number, the text
        // going in the sms_body extra.
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("sms:3331234567", sent.getDataString());
        assertEquals("1234 ALLARME CASA", sent.getStringExtra("sms_body"));
    }

    @Test
    public void smsPrime() throws Exception {
        TestApp.directSlot(0, "Ufficio", TestApp.panel(), "1", "1234");
        Principale main = TestApp.startMain().get();
        main.findViewById(R.id.bthpsms).performClick();
        sms s = next(main, sms.class);
        TestApp.settle(200);
        s.findViewById(R.id.btSincronizza).performClick();
        assertEquals("Sms1|Sms2|Sms3|", rows(s, 3));
        // Synced texts are stored per slot in SMS_SALVA0 under TestoN; the trailing space in the
        // text is kept as read.
        assertEquals("INSERITO TOTALE ", s.getSharedPreferences("SMS_SALVA0", 0).getString("Testo2", ""));
    }

    @Test
    public void smsCloud() throws Exception {
        Principale main = cloudMain();
        // device 1001 (Nexus family): RawRead of the SMS slots, after the user code
        main.findViewById(R.id.bthpsms).performClick();
        sms s = next(main, sms.class);
        TestApp.settle(200);
        s.findViewById(R.id.btSincronizza).performClick();
        // In cloud mode the sync asks for the user code first.
        answer("1234");
        assertEquals("Sms1|Sms2|Sms5|", rows(s, 3));
        assertEquals("STATO CENTRALE", s.getSharedPreferences("SMS_SALVA0", 0).getString("Testo2", ""));

        // device 1002 (Prime family): logger rules, the account's SMS base, PrimeRead
        main.findViewById(R.id.imageButton).performClick();
        main.findViewById(R.id.bthpsms).performClick();
        s = next(main, sms.class);
        TestApp.settle(200);
        s.findViewById(R.id.btSincronizza).performClick();
        answer("1234");
        assertEquals("Sms1|Sms2|", rows(s, 2));
        assertEquals("DISARM", s.getSharedPreferences("SMS_SALVA1", 0).getString("Testo1", ""));
    }

    /** A Prime panel that does not answer: each screen ends its wait and shows no value. */
    @Test
    public void unreachablePanel() throws Exception {
        // Slot 0 points at the port from TestApp.freePort, where this test starts no panel.
        TestApp.directSlot(0, "Ufficio", TestApp.freePort(), "1", "1234");
        Principale main = TestApp.startMain().get();

        guasti g = sistema(main, R.id.buttguasti, guasti.class);
        TestApp.settle(1500);
        // After 1.5 s the latest progress dialog must be closed, and a null adapter shows that no
        // list was set.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ((ListView) g.findViewById(R.id.lvguasti)).getAdapter());

        tensione t = sistema(main, R.id.butttensione, tensione.class);
        TestApp.settle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The label shows only " V": the unit with no value before it.
        assertEquals(" V", text(t, R.id.labeltensione));

        gsm m = sistema(main, R.id.buttinfo, gsm.class);
        TestApp.settle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(m, R.id.txoperatore));
    }

    /** ConfiguraSms, started by nothing in the app, by an intent: the SMS password opens the table. */
    @Test
    public void configuraSmsByIntent() throws Exception {
        // With PassEnableSms true the screen asks for the SMS password stored in PSsms, which
        // answer then types.
        TestApp.slot(0).edit().putBoolean("PassEnableSms", true).putString("PSsms", "4321").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("SMS_SALVA0", 0).edit()
                .putString("num_nexus", "3331234567").putString("Testo0", "ALLARME CASA").putString("Desc0", "Sms1").commit();
        ConfiguraSms c = Robolectric.buildActivity(ConfiguraSms.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfiguraSms.class)).setup().get();
        answer("4321");
        assertEquals("3331234567", text(c, R.id.riga1));
        assertEquals("ALLARME CASA", c.smsTextFields[0].getText().toString());

        // Text field 3 is saved and read back as Testo1, and description field 1 then shows "SMS
        // 2", as these assertions require.
        c.smsTextFields[3].setText("STATO");
        c.findViewById(R.id.bt_salva_sms).performClick();
        TestApp.settle(500);
        assertEquals("STATO", c.getSharedPreferences("SMS_SALVA0", 0).getString("Testo1", ""));
        assertEquals("SMS 2", c.smsDescFields[1].getText().toString());
    }

    @Test
    public void systemNexus() throws Exception {
        TestApp.directSlot(0, "Casa", TestApp.panel(), "0", "1234");
        Principale main = TestApp.startMain().get();

        guasti g = sistema(main, R.id.buttguasti, guasti.class);
        assertEquals("Guasto modulo radio\nGuasto comunicazione cloud\n", faults(g));

        tensione t = sistema(main, R.id.butttensione, tensione.class);
        // The Nexus voltage shows three decimals with a point, while the Prime one below shows one
        // decimal with a comma.
        assertEquals("13.796 V", TestApp.waitText(t, R.id.labeltensione, "", 10000));

        gsm m = sistema(main, R.id.buttinfo, gsm.class);
        assertEquals("TIM", TestApp.waitText(m, R.id.txoperatore, "", 10000));
        assertEquals("12,50 EUR", text(m, R.id.txcredito));
        assertEquals("13.80 V", text(m, R.id.txtensione));
        assertEquals("3", text(m, R.id.txfirmware));
        assertEquals(R.drawable.sign, icon(m, R.id.imgsign));
    }

    @Test
    public void systemPrime() throws Exception {
        TestApp.directSlot(0, "Ufficio", TestApp.panel(), "1", "1234");
        Principale main = TestApp.startMain().get();

        guasti g = sistema(main, R.id.buttguasti, guasti.class);
        assertEquals("Guasto modulo radio\nGuasto comunicazione cloud\n", faults(g));

        tensione t = sistema(main, R.id.butttensione, tensione.class);
        assertEquals("13,8 V", TestApp.waitText(t, R.id.labeltensione, "", 10000));
        // Switching to landscape and calling onConfigurationChanged directly checks that the label
        // keeps its value without the activity being rebuilt.
        RuntimeEnvironment.setQualifiers("+land");
        t.onConfigurationChanged(t.getResources().getConfiguration());
        assertEquals("13,8 V", text(t, R.id.labeltensione));

        gsm m = sistema(main, R.id.buttinfo, gsm.class);
        assertEquals("TIM ", TestApp.waitText(m, R.id.txoperatore, "", 10000));
        assertEquals("12,50 EUR ", text(m, R.id.txcredito));
        assertEquals("13.79 V", text(m, R.id.txtensione));
        assertEquals("3", text(m, R.id.txfirmware));
        assertEquals(R.drawable.sign, icon(m, R.id.imgsign));
    }

    @Test
    public void systemCloud() throws Exception {
        // an account of two panels: the stand-in's data without its last device
        String data = new String(Files.readAllBytes(new File("stubs/cloud/cloud.dat").toPath()), StandardCharsets.UTF_8);
        Files.write(new File("target/cloud-two.dat").toPath(),
                data.substring(0, data.lastIndexOf("[device]")).getBytes(StandardCharsets.UTF_8));
        Principale main = cloudMain("target/cloud-two.dat");

        // device 1001 (Nexus family): the code is asked once, then RawRead, Readtensione, GetPeriferica
        guasti g = sistema(main, R.id.buttguasti, guasti.class);
        // The code is typed only at the first screen; the voltage and GSM screens for the same
        // device are opened with no answer call.
        answer("1234");
        assertEquals("Guasto modulo radio\nGuasto comunicazione cloud\n", faults(g));

        tensione t = sistema(main, R.id.butttensione, tensione.class);
        assertEquals("13.8 V", TestApp.waitText(t, R.id.labeltensione, "", 10000));

        gsm m = sistema(main, R.id.buttinfo, gsm.class);
        assertEquals("TIM", TestApp.waitText(m, R.id.txoperatore, "", 10000));
        assertEquals("12", text(m, R.id.txcredito));
        assertEquals("12.6", text(m, R.id.txtensione));
        assertEquals("2.10", text(m, R.id.txfirmware));
        assertEquals(R.drawable.sign, icon(m, R.id.imgsign));

        // device 1002 (Prime family): the faults come from the status command (CommandApiGetStatus)
        main.findViewById(R.id.imageButton).performClick();
        // The second device asks for its own code at its first screen.
        g = sistema(main, R.id.buttguasti, guasti.class);
        answer("1234");
        assertEquals("Guasto modulo radio\nGuasto comunicazione cloud\n", faults(g));
        // the second panel's code is kept too: Tensione asks no more
        t = sistema(main, R.id.butttensione, tensione.class);
        assertEquals("13.8 V", TestApp.waitText(t, R.id.labeltensione, "", 10000));
    }
}
