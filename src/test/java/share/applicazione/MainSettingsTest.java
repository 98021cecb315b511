/*
 * Robolectric tests drive the main screen (Principale), the settings chain that runs from
 * settingsnew to SettingsFragment and setgenerale, and the listacentrali and settings screens.
 * They check the per-slot preferences from TestApp.slot and the "Generale" file that those screens
 * write. Each test seeds state through TestApp, starts an activity and then acts through the
 * helpers at the end. Every helper that clicks, confirms or swipes then settles the main looper,
 * so posted work runs before the next assertion. Outcomes are read from toasts, the latest dialog,
 * spinner selections and the resource ids that backgrounds were inflated from. Refreshes and
 * connection checks use the port from TestApp.panel or an unanswered TestApp.freePort, so their
 * results are polled with time limits rather than read at once.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static share.applicazione.TestApp.next;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.time.Duration;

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
 * Main screen and settings: moving between, adding and deleting panel slots, the direct panel
 * settings, the general settings and app lock, listacentrali and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    /**
     * The main screen shows this scenario after a refresh against the TestApp.panel port succeeds;
     * "----" is shown while a slot has no reply.
     */
    private static final String SCENARIO = "SOLO GARAGE";   // the stand-in's active scenario

    /**
     * "num" in Generale holds the highest slot index, not the slot count: "2" means three slots
     * here, "1" after a delete leaves two, and "2" again after an add makes three.
     */
    @Test
    public void panelsMoveAddDelete() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        TestApp.directSlot(1, "Ufficio", port, "0", "1234");
        TestApp.directSlot(2, "Garage", port, "0", "1234");
        // An "sfondo" of 3 on slot 1 is what gives background_verde when Ufficio is shown; slot 0
        // has none and shows the plain background.
        TestApp.slot(1).edit().putInt("sfondo", 3).commit();
        generale().edit().putString("num", "2").commit();
        Principale main = TestApp.startMain().get();
        Spinner sp = (Spinner) main.findViewById(R.id.datamain);
        assertEquals("Casa", sp.getSelectedItem());
        main.findViewById(R.id.btrefresh).performClick();
        // waitText polls for up to 20000 ms until the text differs from "----".
        assertEquals(SCENARIO, TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 20000));

        click(main, R.id.imageButton);                       // next
        assertEquals("Ufficio", sp.getSelectedItem());
        // Slot 1 was never refreshed, so it shows "----"; going back to Casa shows slot 0's
        // earlier reply again without a new refresh.
        assertEquals("----", text(main, R.id.scenarioAttualeMain));
        assertEquals(R.drawable.background_verde, background(main, R.id.relativeLayout));
        click(main, R.id.imageButton2);                      // previous
        assertEquals("Casa", sp.getSelectedItem());
        assertEquals(SCENARIO, text(main, R.id.scenarioAttualeMain));
        assertEquals(R.drawable.background, background(main, R.id.relativeLayout));
        sp.setSelection(2);                                  // the spinner
        // The settle lets the spinner's selection listener run; it stores the index in "centrale"
        // as a string.
        TestApp.settle(200);
        assertEquals("2", generale().getString("centrale", ""));
        View sw = main.findViewById(R.id.switcher);
        // A move from x 50 to 290 at a fixed y is a rightward swipe, which steps from slot 2 back
        // to slot 1.
        fling(sw, 50, 300, 290, 300);                        // to the right: previous
        assertEquals("Ufficio", sp.getSelectedItem());
        assertEquals("1", generale().getString("centrale", ""));

        // The move from y 440 to 100 is an upward swipe; two yes() calls are needed because the
        // delete asks twice.
        fling(sw, 160, 440, 160, 100);                       // upwards: delete, twice confirmed
        yes();
        yes();
        assertEquals("1", generale().getString("num", ""));
        // After deleting slot 1, Garage moves down from slot 2 into slot 1 and slot 2 is cleared,
        // so the spinner holds two entries with Garage selected.
        assertEquals("Garage", TestApp.slot(1).getString("Nome", ""));
        assertTrue(TestApp.slot(2).getAll().isEmpty());
        assertEquals(2, sp.getCount());
        assertEquals("Garage", sp.getSelectedItem());
        assertEquals(R.drawable.background, background(main, R.id.relativeLayout));

        // With "num" at "1" and slot 1 selected, next is past the last slot, so it asks with
        // R.string.nuova and a yes adds an unnamed slot.
        click(main, R.id.imageButton);                       // next at the last slot: a new one
        assertEquals(main.getString(R.string.nuova), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();
        assertEquals("2", generale().getString("num", ""));
        assertEquals(3, sp.getCount());
        assertEquals("", sp.getSelectedItem());
        click(main, R.id.imageButton);                       // the new slot is still empty
        assertEquals(main.getString(R.string.MainSchedaVuota), ShadowToast.getTextOfLatestToast());
        assertEquals(3, sp.getCount());
    }

    /**
     * The main screen is paused and stopped while settings are edited, and later restarted and
     * resumed, so the resume path has to pick up the newly saved slot.
     */
    @Test
    public void directPanelEnterRefreshEdit() throws Exception {
        int port = TestApp.panel();
        ActivityController<Principale> c = TestApp.startMain();
        Activity ip = ipSettings(c.get());
        c.pause().stop();
        type(ip, R.id.textnomecentrale, "Casa");
        type(ip, R.id.textIndirizzo, "127.0.0.1");
        type(ip, R.id.textporta, String.valueOf(port));
        type(ip, R.id.textutente, "admin");
        type(ip, R.id.textpassword, "pass");
        type(ip, R.id.textcodiceutente, "5678");
        // Both choices must come back checked when the form is reopened.
        click(ip, R.id.radio1);
        click(ip, R.id.labelsecure);
        click(ip, R.id.btnSalva);
        assertEquals(ip.getString(R.string.confsa), ShadowToast.getTextOfLatestToast());

        c.restart().resume();                                // back on the main screen
        Principale main = c.get();
        TestApp.settle(200);
        assertEquals("Casa", ((Spinner) main.findViewById(R.id.datamain)).getSelectedItem());
        main.findViewById(R.id.btrefresh).performClick();
        assertEquals(SCENARIO, TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 20000));

        ip = ipSettings(main);                               // edit: the saved values come back
        assertEquals(String.valueOf(port), ((EditText) ip.findViewById(R.id.textporta)).getText().toString());
        assertTrue(((CompoundButton) ip.findViewById(R.id.radio1)).isChecked());
        assertTrue(((CheckBox) ip.findViewById(R.id.labelsecure)).isChecked());
        type(ip, R.id.textnomecentrale, "Casa Mare");
        click(ip, R.id.btnSalva);
        // homeimpo starts Principale; launch runs that start, including the splash, and returns
        // the new main screen.
        click(ip, R.id.homeimpo);
        assertEquals("Casa Mare", ((Spinner) launch(ip).findViewById(R.id.datamain)).getSelectedItem());
    }

    /**
     * A delete made from the settings of slot 1 clears that slot, leaves "num" empty when one slot
     * remains, points "centrale" at "0" and reopens settingsnew on slot 0.
     */
    @Test
    public void directPanelDelete() throws Exception {
        TestApp.directSlot(0, "Casa", TestApp.freePort(), "0", "1234");
        TestApp.directSlot(1, "Ufficio", TestApp.freePort(), "0", "1234");
        generale().edit().putString("num", "1").commit();
        Principale main = TestApp.startMain().get();
        click(main, R.id.imageButton);
        Activity ip = ipSettings(main);
        assertEquals("Ufficio", ((EditText) ip.findViewById(R.id.textnomecentrale)).getText().toString());
        click(ip, R.id.cancella);                            // twice confirmed
        yes();
        yes();
        assertTrue(TestApp.slot(1).getAll().isEmpty());
        // The default "?" tells a missing key apart from the empty string that is actually stored.
        assertEquals("", generale().getString("num", "?"));
        assertEquals("0", generale().getString("centrale", ""));
        settingsnew sn = next(ip, settingsnew.class);       // the settings again, on the panel left
        assertEquals("Casa", text(sn, R.id.centralimpostazioninew));
    }

    /**
     * The form checks the name first and the host next. A failed check writes nothing to slot 0,
     * and delete refuses while only one slot exists.
     */
    @Test
    public void ipSettingsChecks() throws Exception {
        Principale main = TestApp.startMain().get();
        Activity ip = ipSettings(main);
        click(ip, R.id.btTest);                              // no name
        assertEquals(ip.getString(R.string.ConfNomeMancante), ShadowToast.getTextOfLatestToast());
        type(ip, R.id.textnomecentrale, "Casa");
        click(ip, R.id.btnSalva);                            // no host
        assertEquals(ip.getString(R.string.ConfIndirizzoMancante), ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.slot(0).contains("Nome"));
        click(ip, R.id.cancella);                            // the only slot: nothing to delete
        assertEquals(ip.getString(R.string.nomealert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        type(ip, R.id.textIndirizzo, "127.0.0.1");          // a port where no panel answers
        // freePort gives a port with no listener, so the check ends with socker and starts no
        // activity.
        type(ip, R.id.textporta, String.valueOf(TestApp.freePort()));
        type(ip, R.id.textcodiceutente, "1234");
        click(ip, R.id.btTest);
        assertEquals(ip.getString(R.string.socker), progress(ip));
        assertEquals(null, shadowOf(ip).getNextStartedActivity());
    }

    /**
     * With no user code typed, the check asks for one. A refused code gives socker2 and saves
     * nothing, and an accepted code gives connok and then saves the slot with Lan 0 and Famiglia
     * "0".
     */
    @Test
    public void checkConnectionAsksForTheCode() throws Exception {
        int port = TestApp.panel();
        Principale main = TestApp.startMain().get();
        Activity ip = ipSettings(main);
        type(ip, R.id.textnomecentrale, "Casa");
        type(ip, R.id.textIndirizzo, "127.0.0.1");
        type(ip, R.id.textporta, String.valueOf(port));
        type(ip, R.id.textpassword, "pass");
        click(ip, R.id.radio0);                              // LAN module: password only
        click(ip, R.id.btTest);
        code("0000");                                        // a code the panel refuses
        assertEquals(ip.getString(R.string.socker2), progress(ip));
        assertFalse(TestApp.slot(0).contains("Nome"));
        click(ip, R.id.btTest);
        code("1234");
        assertEquals(ip.getString(R.string.connok), progress(ip));
        // The start of Principale after connok comes later, so 1500 ms are settled before reading
        // it.
        TestApp.settle(1500);
        assertEquals(Principale.class.getName(), shadowOf(ip).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Casa", TestApp.slot(0).getString("Nome", ""));
        assertEquals(0, TestApp.slot(0).getInt("Lan", -1));
        assertEquals("0", TestApp.slot(0).getString("Famiglia", ""));
    }

    /**
     * A stored Lan of 2 checks radio3. After a passed check, Famiglia "1" and Lan 2 stay
     * unchanged; choosing radio1 and saving rewrites them to "0" and 1.
     */
    @Test
    public void primeSlotCheckAndSwitchToNexus() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "1", "1234");
        TestApp.slot(0).edit().putInt("Lan", 2).commit();   // Prime G, an option this build keeps hidden
        Principale main = TestApp.startMain().get();
        Activity ip = ipSettings(main);
        assertTrue(((CompoundButton) ip.findViewById(R.id.radio3)).isChecked());
        click(ip, R.id.btTest);                              // through the Spring-lib replacement
        assertEquals(ip.getString(R.string.connok), progress(ip));
        TestApp.settle(1500);
        assertEquals(Principale.class.getName(), shadowOf(ip).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", TestApp.slot(0).getString("Famiglia", ""));
        assertEquals(2, TestApp.slot(0).getInt("Lan", -1));
        click(ip, R.id.radio1);                              // the same panel as Nexus
        click(ip, R.id.btnSalva);
        assertEquals("0", TestApp.slot(0).getString("Famiglia", ""));
        assertEquals(1, TestApp.slot(0).getInt("Lan", -1));
    }

    /**
     * The slot is saved with an empty code, so a refresh asks for one. "12" is refused with
     * codiceerrato, and "1234" lets the refresh reach the scenario.
     */
    @Test
    public void refreshAsksForTheCode() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(0, "Casa", port, "0", "");
        TestApp.slot(0).edit().putInt("Lan", 0).commit();   // LAN module: the code only from the prompt
        Principale main = TestApp.startMain().get();
        main.findViewById(R.id.btrefresh).performClick();
        code("12");
        assertEquals(main.getString(R.string.codiceerrato), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btrefresh).performClick();
        code("1234");
        assertEquals(SCENARIO, TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 20000));
    }

    @Test
    public void generalSettingsAndLock() throws Exception {
        // The two slot ports come from freePort and nothing answers on them, because this test
        // only checks settings and the lock.
        TestApp.directSlot(0, "Casa", TestApp.freePort(), "0", "1234");
        TestApp.directSlot(1, "Ufficio", TestApp.freePort(), "0", "1234");
        generale().edit().putString("num", "1").putString("centrale", "1").commit();   // left on slot 1 last time
        Principale main = TestApp.startMain().get();                                   // the start shows slot 0
        click(main, R.id.impostazioni);
        settingsnew sn = next(main, settingsnew.class);
        click(sn, R.id.btnsetgenerali);
        setgenerale sg = next(sn, setgenerale.class);
        type(sg, R.id.textsistema, "4321");
        click(sg, R.id.cbpasswordinizio);
        click(sg, R.id.checkboxsms);
        ((Spinner) sg.findViewById(R.id.spinnergenerale)).setSelection(2);
        click(sg, R.id.btnSalvagen);
        assertEquals(sg.getString(R.string.confsa), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.background_giallo, background(sg, R.id.relativeLayoutgen));
        assertEquals("Casa", text(sg, R.id.nomecentraleimpogenerali));
        // The SMS flag is read from slot 0's file and the system password from slot 1's, as the
        // assertions show.
        assertTrue(TestApp.slot(0).getBoolean("PassEnableSms", false));
        assertEquals("4321", TestApp.slot(1).getString("PSistema", ""));

        main = TestApp.startMain().get();                    // the next start asks for the new password
        assertEquals(R.drawable.background_giallo, background(main, R.id.relativeLayout));
        unlock(main, "4321");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A fresh setgenerale shows the saved password and lock flag, so they are stored and not
        // just held by the earlier instance.
        sg = Robolectric.buildActivity(setgenerale.class).setup().get();
        assertEquals("4321", ((EditText) sg.findViewById(R.id.textsistema)).getText().toString());
        assertTrue(((CheckBox) sg.findViewById(R.id.cbpasswordinizio)).isChecked());
    }

    @Test
    public void lockRefusesAWrongPassword() throws Exception {
        // A wrong password shows the wpass toast and a new prompt, a different dialog object that
        // is still showing; "1234" then closes the prompt.
        TestApp.slot(0).edit().putBoolean("PassEnable", true).commit();   // no password saved: "1234"
        Principale main = TestApp.startMain().get();
        AlertDialog first = unlock(main, "0000");
        assertEquals(main.getString(R.string.wpass), ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());
        unlock(main, "1234");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void listacentraliByIntent() throws Exception {
        // listacentrali reads numbered keys. Host1 fills centrale1, and centrale2 stays invisible
        // because no Host2 exists.
        TestApp.slot(0).edit().putString("Host1", "Villa").putString("Porta1", "5004").commit();  // the older list's keys
        listacentrali lc = Robolectric.buildActivity(listacentrali.class).setup().get();
        TextView first = (TextView) lc.findViewById(R.id.centrale1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("Villa", first.getText().toString());
        assertEquals(View.INVISIBLE, lc.findViewById(R.id.centrale2).getVisibility());
        click(lc, R.id.centrale1);
        click(lc, R.id.modifica);
        // Row 1 is opened with the "centrale" extra "0", so the extra is the key suffix minus one.
        assertEquals("0", next(lc, settings.class).getIntent().getStringExtra("centrale"));
        click(lc, R.id.rimuovi);
        assertEquals(View.INVISIBLE, first.getVisibility());
        // Remove keeps the Host1 key with an empty value, which is why the default "?" is not
        // returned.
        assertEquals("", TestApp.slot(0).getString("Host1", "?"));
        click(lc, R.id.aggiungi);
        // Add opens settings with "1", the index after the one entry that is still listed.
        assertEquals("1", next(lc, settings.class).getIntent().getStringExtra("centrale"));
    }

    /**
     * Opened with "centrale" "1", the form still saves its values into slot 0. Its delete then
     * removes slot 0, moves Prime with its Famiglia down to slot 0, empties slot 1, leaves "num"
     * empty and starts settingsnew.
     */
    @Test
    public void settingsByIntent() throws Exception {
        int port = TestApp.panel();
        TestApp.directSlot(1, "Prime", port, "1", "1234");
        generale().edit().putString("num", "1").commit();
        settings st = Robolectric.buildActivity(settings.class, new Intent().putExtra("centrale", "1")).setup().get();
        assertEquals("5004", ((EditText) st.findViewById(R.id.textporta)).getText().toString());
        type(st, R.id.textnomecentrale, "Casa");
        type(st, R.id.textIndirizzo, "127.0.0.1");
        type(st, R.id.textporta, String.valueOf(port));
        type(st, R.id.textpassword, "pass");
        click(st, R.id.btTest);                              // LAN module, no code saved: asked for
        code("1234");
        assertEquals(st.getString(R.string.connok), progress(st));
        click(st, R.id.btnSalva);
        assertEquals("Casa", TestApp.slot(0).getString("Nome", ""));
        assertEquals(String.valueOf(port), TestApp.slot(0).getString("Porta", ""));

        click(st, R.id.cancella);                            // slot 0 goes, slot 1 moves down
        yes();
        yes();
        assertEquals("Prime", TestApp.slot(0).getString("Nome", ""));
        assertEquals("1", TestApp.slot(0).getString("Famiglia", ""));
        assertTrue(TestApp.slot(1).getAll().isEmpty());
        assertEquals("", generale().getString("num", "?"));
        next(st, settingsnew.class);
    }

    // ---------------------------------------------------------------- helpers

    static SharedPreferences generale() {
        // Generale holds "num" and "centrale", which are shared by all slots; mode 0 is the
        // private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Generale", 0);
    }

    /** From the main screen: Impostazioni, then Centrali: the SettingsFragment with its IP tab. */
    static Activity ipSettings(Principale main) {
        click(main, R.id.impostazioni);
        settingsnew sn = next(main, settingsnew.class);
        // The button id and the activity type passed to next must match, or next finds no such
        // start.
        click(sn, R.id.btnsetcentrali);
        return next(sn, SettingsFragment.class);
    }

    /** Principale started by a's intent, with its splash run to the end. */
    static Principale launch(Activity a) {
        // The intent is the one the caller's activity started; building Principale with it passes
        // its extras on.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Principale.class.getName(), i.getComponent().getClassName());
        Principale main = Robolectric.buildActivity(Principale.class, i).setup().get();
        // The main screen starts the splash itself, and the splash is run so that the main layout
        // gets inflated.
        Robolectric.buildActivity(splashscreen.class, shadowOf(main).getNextStartedActivity()).setup();
        long end = System.currentTimeMillis() + 10000;
        // The loop polls in 50 ms steps for up to 10 s until datamain exists, and returns after
        // that time in any case.
        while (main.findViewById(R.id.datamain) == null && System.currentTimeMillis() < end) {
            TestApp.settle(50);
        }
        return main;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 100 ms lets handlers posted by the click, such as dialogs, toasts and activity starts,
        // run before the caller asserts.
        TestApp.settle(100);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int background(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource that the background was inflated from,
        // so it can be compared with R.drawable ids.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** "Yes" on the dialog that shows now. */
    static void yes() {
        // Each confirm waits 200 ms, so a second confirmation dialog is already the latest one
        // when yes() is called again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(200);
    }

    /** Types the user code into the prompt that asks for it and confirms. */
    static void code(String code) {
        // The prompt's custom view must be the EditText itself, because getView is cast straight
        // to it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(100);
    }

    /** Answers the app-lock prompt shown at start; returns that prompt. */
    static AlertDialog unlock(Principale main, String password) {
        // Idling 600 ms moves the looper past the 500 ms delay, so the prompt exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the prompt comes 500 ms after the start
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.inpsistema), shadowOf(d).getMessage());
        ((EditText) shadowOf(d).getView()).setText(password);
        // The lock prompt confirms on its negative button, which is labelled "OK"; the assertion
        // makes sure the click goes to that button.
        assertEquals("OK", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.settle(200);
        return d;
    }

    /** The outcome that the progress dialog of a connection check shows. */
    static String progress(Activity a) {
        // The dialog is taken once, before polling, so it has to be the progress dialog when
        // progress is called.
        Dialog d = ShadowDialog.getLatestDialog();
        String wait = a.getString(R.string.caricamento);
        String t = wait;
        long end = System.currentTimeMillis() + 20000;
        // The loop polls every 50 ms until the message leaves caricamento, or for 20 s, after
        // which it returns caricamento.
        while (t.equals(wait) && System.currentTimeMillis() < end) {
            TestApp.settle(50);
            t = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        }
        return t;
    }

    /** A finger moved across v from (x1,y1) to (x2,y2) in 100 ms. */
    static void fling(View v, float x1, float y1, float x2, float y2) {
        // All events share the down time t, so the view sees one gesture. Five moves 20 ms apart
        // step by fifths: from x 50 to 290 they go to 98, 146, 194, 242 and 290.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        // Lifting at t+100 closes the gesture, and the 200 ms settle lets the swipe's result, such
        // as a slot change or delete prompt, take effect.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        TestApp.settle(200);
    }
}
