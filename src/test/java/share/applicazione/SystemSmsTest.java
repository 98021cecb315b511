package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs J17-J20: faults, voltages and GSM (sistema) and the SMS commands (sms), each in the modes
 * the code has: direct Nexus (Comm), direct Prime (Spring-lib replacement) and cloud.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemSmsTest {

    /** The activity that "from" started, created as Android would create it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Main screen -> Sistema -> the button's screen. */
    static <T extends Activity> T sistema(Principale main, int button, Class<T> cls) {
        main.findViewById(R.id.btsistema).performClick();
        sistema s = next(main, sistema.class);
        s.findViewById(button).performClick();
        return next(s, cls);
    }

    static String faults(guasti g) {
        ListView lv = (ListView) g.findViewById(R.id.lvguasti);
        for (int i = 0; i < 200 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) {
            TestApp.settle(50);
        }
        StringBuilder sb = new StringBuilder();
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
        TestApp.cloud();
        String r = new Api_Cloud().RegisterClient("sys-test", "demo@example.com", "demo1234");
        String token = new JSONObject(r).getJSONObject("Data").get("Token").toString();
        RuntimeEnvironment.getApplication().getSharedPreferences("Generale", 0).edit().putString("Cloud", "1")
                .putString("DeviceID", "sys-test").putString("ApiToken", token)
                .putString("Utente_Cloud", "demo@example.com").putString("Password_Cloud", "demo1234").commit();
        return TestApp.startMain().get();
    }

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
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        editText(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(100);
    }

    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void systemNexus() throws Exception {
        TestApp.directSlot(0, "Casa", TestApp.panel(), "0", "1234");
        Principale main = TestApp.startMain().get();

        guasti g = sistema(main, R.id.buttguasti, guasti.class);
        assertEquals("Guasto modulo radio\nGuasto comunicazione cloud\n", faults(g));
        TestApp.shot(g, "target/sys-guasti-nexus.png");

        tensione t = sistema(main, R.id.butttensione, tensione.class);
        assertEquals("13.796 V", TestApp.waitText(t, R.id.labeltensione, "", 10000));

        gsm m = sistema(main, R.id.buttinfo, gsm.class);
        assertEquals("TIM", TestApp.waitText(m, R.id.txoperatore, "", 10000));
        assertEquals("12,50 EUR", text(m, R.id.txcredito));
        assertEquals("13.80 V", text(m, R.id.txtensione));
        assertEquals("3", text(m, R.id.txfirmware));
        assertEquals(R.drawable.sign, icon(m, R.id.imgsign));
        TestApp.shot(m, "target/sys-gsm-nexus.png");
    }

    @Test
    public void systemPrime() throws Exception {
        TestApp.directSlot(0, "Ufficio", TestApp.panel(), "1", "1234");
        Principale main = TestApp.startMain().get();

        guasti g = sistema(main, R.id.buttguasti, guasti.class);
        assertEquals("Guasto modulo radio\nGuasto comunicazione cloud\n", faults(g));

        tensione t = sistema(main, R.id.butttensione, tensione.class);
        assertEquals("13,8 V", TestApp.waitText(t, R.id.labeltensione, "", 10000));

        gsm m = sistema(main, R.id.buttinfo, gsm.class);
        assertEquals("TIM ", TestApp.waitText(m, R.id.txoperatore, "", 10000));
        assertEquals("12,50 EUR ", text(m, R.id.txcredito));
        assertEquals("13.79 V", text(m, R.id.txtensione));
        assertEquals("3", text(m, R.id.txfirmware));
        assertEquals(R.drawable.sign, icon(m, R.id.imgsign));
        TestApp.shot(m, "target/sys-gsm-prime.png");
    }

    @Test
    public void systemCloud() throws Exception {
        Principale main = cloudMain();

        // device 1001 (Nexus family): the code is asked once, then RawRead, Readtensione, GetPeriferica
        guasti g = sistema(main, R.id.buttguasti, guasti.class);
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
        TestApp.shot(m, "target/sys-gsm-cloud.png");

        // device 1002 (Prime family): the faults come from the status command (CommandApiGetStatus)
        main.findViewById(R.id.imageButton).performClick();
        g = sistema(main, R.id.buttguasti, guasti.class);
        answer("1234");
        assertEquals("Guasto modulo radio\nGuasto comunicazione cloud\n", faults(g));
    }
}
