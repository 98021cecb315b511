/*
 * Drives the settings screen's Cloud tab through login, logout and leaving the screen while a
 * reply is pending, then checks what ends up in the "Generale" preferences and in the panel slots
 * read through TestApp.slot. login builds the screen with cloudTab, types the account, clicks
 * btTest and runs the looper until the progress dialog drops its loading text or 20 seconds pass.
 * message then reads whatever that dialog shows last. Each test first calls TestApp.cloud, and the
 * expired-token test calls it again in a finally block so later tests get the default cloud data
 * back.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import com.sicurit.sicu.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The cloud account (settings, Cloud tab) against the stand-in cloud (stubs/cloud). */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    private static SharedPreferences generale() {
        // Every assertion on the account reads this file, for example its Cloud key, which is "1"
        // after a successful login and "0" after logout or a refused one.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Generale", Context.MODE_PRIVATE);
    }

    /** Settings as settingsnew opens them, on the Cloud tab; logs in and waits for the outcome. */
    private static ActivityController<SettingsFragment> login(String user, String password) {
        ActivityController<SettingsFragment> c = cloudTab();
        SettingsFragment s = c.get();
        // Lets work queued by the tab's setup run before the credentials are typed in.
        TestApp.settle(200);
        ((EditText) s.findViewById(R.id.textutente)).setText(user);
        ((EditText) s.findViewById(R.id.textpassword)).setText(password);
        s.findViewById(R.id.btTest).performClick();
        // The click shows a progress dialog whose message starts as the caricamento string and is
        // later replaced by the outcome; the loop below polls for that replacement.
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The 20-second cap stops a login that never answers from hanging the test: the loop ends
        // with the loading text still set, and the caller's assertion on message then fails.
        long end = System.currentTimeMillis() + 20000;
        while (s.getString(R.string.caricamento).equals(shadowOf(d).getMessage().toString()) && System.currentTimeMillis() < end) {
            TestApp.settle(100);
        }
        return c;
    }

    /** Settings as settingsnew opens them, on the Cloud tab. */
    private static ActivityController<SettingsFragment> cloudTab() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingsFragment.class).putExtra("centrale", "");
        ActivityController<SettingsFragment> c = Robolectric.buildActivity(SettingsFragment.class, i).setup();
        ((TabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("Tab2");
        // Runs the tab-change callbacks queued on the main looper, so the Cloud tab's views are in
        // place when the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String message() {
        // Casts the latest dialog of any kind; it is called only after a login or logout click,
        // when the latest dialog shown is that progress dialog.
        return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void loginFillsTheSlotsRefreshAsksTheCodeAndLogoutRemovesThem() throws Exception {
        TestApp.cloud();
        SettingsFragment s = login("demo@example.com", "demo1234").get();
        assertEquals(s.getString(R.string.connok), message());
        assertEquals("1", generale().getString("Cloud", ""));
        // a model number with the L suffix (the stand-in's Ufficio) is read up to the L
        assertEquals("1050L", TestApp.slot(1).getString("ModelNumber", ""));

        Principale main = TestApp.startMain().get();
        Spinner names = (Spinner) main.findViewById(R.id.datamain);
        // The main screen fetches the account's panels after it starts, so the spinner's adapter
        // may be null or short at first; this polls up to 200 rounds of 100 ms for three entries.
        for (int i = 0; i < 200 && (names.getAdapter() == null || names.getAdapter().getCount() < 3); i++) {
            TestApp.settle(100);
        }
        assertEquals(3, names.getAdapter().getCount());
        assertEquals("Casa", names.getAdapter().getItem(0).toString());
        assertEquals("Ufficio", names.getAdapter().getItem(1).toString());

        main.findViewById(R.id.btrefresh).performClick();
        // The refresh asks for the user code in an alert dialog whose view is the EditText typed
        // into on the next line.
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(code).getView()).setText("1234");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitText waits up to 15 s for the scenario label to leave its "----" placeholder and
        // returns the new text.
        assertEquals("NOTTE", TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 15000));

        s.findViewById(R.id.btnLogOut).performClick();
        // The logout reply arrives later on the main looper, so three seconds of looper time pass
        // before its result is read.
        TestApp.settle(3000);
        assertEquals(s.getString(R.string.com_exe), message());
        assertEquals("0", generale().getString("Cloud", ""));
        // After logout slot 0 has no Type of its own and reads as the default 0.
        assertEquals(0, TestApp.slot(0).getInt("Type", 0));
    }

    @Test
    public void theCloudsAnswersAreSavedAfterTheScreenIsLeft() throws Exception {
        TestApp.cloud();
        ActivityController<SettingsFragment> c = login("demo@example.com", "demo1234");
        // the Cloud tab reads the account again in the background; the screen is left before the reply
        generale().edit().remove("Firstname").commit();
        TestApp.cloudHeld(true);
        // The finally block releases the hold even if the teardown throws, so later steps and
        // tests are not left without replies.
        try {
            cloudTab().pause().stop().destroy();
        } finally {
            TestApp.cloudHeld(false);
        }
        // Polls up to 10 s for the held reply, which lands after the second screen was destroyed,
        // to write Firstname back.
        for (int i = 0; i < 100 && !generale().contains("Firstname"); i++) {
            TestApp.settle(100);
        }
        assertTrue(generale().contains("Firstname"));
        // the logout's answer comes after the screen is gone
        c.get().findViewById(R.id.btnLogOut).performClick();
        // The first screen is destroyed right after the click, so the logout reply is handled with
        // no activity left.
        c.pause().stop().destroy();
        TestApp.settle(3000);
        assertEquals("0", generale().getString("Cloud", ""));
        assertEquals(0, TestApp.slot(0).getInt("Type", 0));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAddsNoSlot() throws Exception {
        TestApp.cloud();
        SettingsFragment s = login("demo@example.com", "wrong").get();
        assertEquals(s.getString(R.string.genericoerrore), message());
        // The default "0" makes a missing Cloud key count as logged out.
        assertEquals("0", generale().getString("Cloud", "0"));
        // Passes when slot 0 has no Type key or a Type other than 1.
        assertFalse(TestApp.slot(0).contains("Type") && TestApp.slot(0).getInt("Type", 0) == 1);
    }

    @Test
    public void anExpiredTokenIsRenewed() throws Exception {
        File data = new File("target/cloud-expiring.dat");
        String text = new String(Files.readAllBytes(new File("stubs/cloud/cloud.dat").toPath()), StandardCharsets.UTF_8);
        // A copy of the default cloud data, with TokenSessions changed from 0 to 1, is written
        // under target and served for this test only.
        Files.write(data.toPath(), text.replace("TokenSessions=0", "TokenSessions=1").getBytes(StandardCharsets.UTF_8));
        TestApp.cloud(data.getPath());
        try {
            SettingsFragment s = login("demo@example.com", "demo1234").get();
            assertEquals(s.getString(R.string.connok), message());
            // Despite the changed setting the login fills slot 0 as usual: Type 1 and the name
            // Casa.
            assertEquals(1, TestApp.slot(0).getInt("Type", 0));
            assertEquals("Casa", TestApp.slot(0).getString("Nome", ""));
        } finally {
            TestApp.cloud();
        }
    }
}
