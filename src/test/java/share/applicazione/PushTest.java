/*
 * Tests push notifications and the notification history screen against the cloud service, run on a
 * data file generated before each test. login builds that file, starts the cloud on it, registers
 * a client and stores the token in the Generale preferences the app reads. push starts
 * MyGcmListenerService with the message's data and waits for a new notification. inBackground
 * makes the app look closed on a launcher that takes badge broadcasts, and lista reads a
 * NotificaMemoria tab once loading ends. Tests check notifications, channels, badge broadcasts,
 * the cloud's log and the event flags read back with eventi.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.share.applicazione.Manifest;
import com.sicurit.sicu.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push notifications and the notification history on the stand-in cloud. The
 * notification button and the push registration sit behind Config.DEMO at the main screen, so
 * NotificaMemoria and RegistrationIntentService are started directly, as the app starts them.
 * The stand-in runs on a copy of its data with 105 more events of the panel "Ufficio" (1002),
 * for the next page of its history, and an archived alarm of "Magazzino" (1003), which has no
 * other event.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * API token of the login, static so the static helpers can call the cloud; replaced before
     * each test.
     */
    static String token;

    @Before
    public void login() throws Exception {
        // The data is written to a copy under target, so the base file is never changed.
        File dati = new File("target/cloud-push.dat");
        String testo = new String(Files.readAllBytes(new File("stubs/cloud/cloud.dat").toPath()), StandardCharsets.UTF_8);
        StringBuilder altri = new StringBuilder();
        // 105 extra events with ids 2 to 106, each with its id in the text, so "Uffici 106" is the
        // newest and the list grows past one page of 100.
        for (int id = 2; id <= 106; id++) {
            altri.append("\nevent=" + id + "|0|2024-05-10T10:00:00|4|0|0|1|Uffici|1|Codice 1|0||Reset memorie Uffici " + id + "|1|0|0|0");
        }
        // Marks the end of an Ufficio record; replace inserts the extra lines right after every
        // place this text occurs.
        String ufficio = "|Scenario Chiusura attivato|1|0|0|0";
        // "Magazzino" (the last panel): one alarm, archived until a test brings it back
        testo = testo.replace(ufficio, ufficio + altri) + "\nevent=1|1|2024-05-10T09:00:00|10|1|0|0||0||0||Allarme Magazzino|0|1|1|0\n";
        Files.write(dati.toPath(), testo.getBytes(StandardCharsets.UTF_8));
        // The cloud restarts on the new file, so each test starts from the same events.
        TestApp.cloud(dati.getPath());
        String risposta = new Api_Cloud().RegisterClient("push-test", "demo@example.com", "demo1234");
        token = new JSONObject(risposta).getJSONObject("Data").getString("Token");
        // Puts the app in cloud mode with this client, as the cloud tab does.
        generale().edit().putString("Cloud", "1").putString("DeviceID", "push-test").putString("ApiToken", token).commit();
    }

    static SharedPreferences generale() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Generale", Context.MODE_PRIVATE);
    }

    /** Slot 0 as the cloud account's panel with this Id. */
    static void slotCloud(String id, String nome) {
        // Type 1 marks slot 0 as a cloud panel, and Id picks which of the account's panels it
        // shows.
        TestApp.slot(0).edit().putInt("Type", 1).putString("Id", id).putString("Nome", nome).commit();
    }

    /** The stand-in's events of a panel: archived or not, of one class. */
    static JSONArray eventi(int centrale, int archiviati, int classe) throws Exception {
        // classe -1 gives events of every class, as the "Tutte" test below relies on.
        String r = new Api_Cloud().getDiviceEvents("push-test", token, centrale, null, null, null, 1, archiviati, -1, classe, -1, 200);
        return new JSONObject(r).getJSONArray("Data");
    }

    /** A push as the push host delivers it: the service started with the message's data as extras. */
    static void push(String... campi) {
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come as key, value pairs; an odd count reads past the end of the array and
        // throws.
        for (int k = 0; k < campi.length; k += 2) {
            i.putExtra(campi[k], campi[k + 1]);
        }
        // The count before the start lets the wait notice the new notification.
        int prima = shadowOf(notifiche()).size();
        Robolectric.buildService(MyGcmListenerService.class, i).create().startCommand(0, 1);
        // Waits up to 200 × 50 ms for a new notification; it does not fail on its own, so callers
        // assert what they need.
        for (int n = 0; n < 200 && shadowOf(notifiche()).size() == prima; n++) {
            TestApp.settle(50);
        }
    }

    static NotificationManager notifiche() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app in the background (none of its processes in the foreground), on a launcher that shows badges. */
    static void inBackground() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list means no process of the app is in the foreground.
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Badge";
        // A launcher that answers BADGE_COUNT_UPDATE gives the badge library a receiver for its
        // broadcast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    /** The count on the launcher's badge: the last one ShortcutBadger sent. */
    static int badge() {
        // The last broadcast carrying badge_count wins; -1 means none was sent.
        int n = -1;
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (b.hasExtra("badge_count")) {
                n = b.getIntExtra("badge_count", -1);
            }
        }
        return n;
    }

    /** The tab's list once it is loaded (the progress dialog gone) with at least so many rows. */
    static ListView lista(NotificaMemoria nm, String tab, int almeno) {
        ((TabHost) nm.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        ListView lv = null;
        // Up to 300 × 50 ms for the row count and for the progress dialog to close; with almeno 0
        // only the dialog matters.
        for (int i = 0; i < 300; i++) {
            TestApp.settle(50);
            lv = (ListView) nm.findViewById(android.R.id.list);
            Dialog d = ShadowDialog.getLatestDialog();
            if (righe(lv) >= almeno && (d == null || !d.isShowing())) {
                break;
            }
        }
        // A last pause lets late list updates land before the caller reads.
        TestApp.settle(300);
        return lv;
    }

    static int righe(ListView lv) {
        // A list without an adapter counts as empty.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    static View riga(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String testo(ListView lv, int i) {
        return ((TextView) riga(lv, i).findViewById(R.id.testo)).getText().toString();
    }

    /** A tap on row i: the detail dialog, whose text it returns; the dialog is then closed. */
    static String dettaglio(ListView lv, int i) {
        // The tap opens the detail dialog; opening it is what the tests below check as
        // acknowledged and read on the cloud.
        lv.performItemClick(riga(lv, i), i, i);
        Dialog d = ShadowDialog.getLatestDialog();
        String t = ((TextView) d.findViewById(R.id.tvmessagedialogtext)).getText().toString();
        // The No button closes the dialog, so the next tap starts clean.
        d.findViewById(R.id.bmessageDialogNo).performClick();
        return t;
    }

    static NotificaMemoria storia(String tipo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NotificaMemoria.class).putExtra("tipo", tipo);
        // setup and visible run the screen through to the front, as the app's own start would.
        return Robolectric.buildActivity(NotificaMemoria.class, i).setup().visible().get();
    }

    @Test
    public void unPushNotificaConBadgeEApreLaStoriaDelSuoImpianto() throws Exception {
        // The main screen starts on panel 1002, while the pushes below come from 1001.
        generale().edit().putString("UltimaCentrale", "1002").commit();
        ActivityController<Principale> main = TestApp.startMain();
        // Waits until the main screen stores centrale "1", which the app's getCentrale then
        // reports.
        for (int i = 0; i < 300 && !"1".equals(generale().getString("centrale", "")); i++) {
            TestApp.settle(50);
        }
        glob app = (glob) RuntimeEnvironment.getApplication();
        assertEquals(1, app.getCentrale());
        inBackground();
        // The sound notifica3.caf puts this alarm on channel Allarme3, whose sound is the raw
        // notifica3 resource; the fault with sound "default" lands on Guasto0.
        push("alert", "Allarme zona Finestra cucina", "NotificationID", "101", "EventType", "10", "EventCategory", "1",
                "DeviceId", "1001", "badge", "1", "sound", "notifica3.caf", "EventLocalDate", "2024-05-09T22:10:00Z");
        push("alert", "Mancanza rete 230V", "NotificationID", "102", "EventType", "20", "EventCategory", "2",
                "DeviceId", "1001", "badge", "2", "sound", "default", "EventLocalDate", "2024-05-10T03:00:00Z");

        assertEquals(2, shadowOf(notifiche()).size());
        assertEquals("Allarme3", shadowOf(notifiche()).getNotification(101).getChannelId());
        assertEquals("android.resource://com.sicurit.sicu/" + R.raw.notifica3,
                notifiche().getNotificationChannel("Allarme3").getSound().toString());
        // The content text ends with ':' followed by the push's alert.
        assertTrue(shadowOf(shadowOf(notifiche()).getNotification(101)).getContentText().toString().endsWith(":Allarme zona Finestra cucina"));
        assertEquals("Guasto0", shadowOf(notifiche()).getNotification(102).getChannelId());
        // The second push carries badge 2, so the launcher's last count is 2.
        assertEquals(2, badge());
        // Both pushes belong to slot 0, so the app counts 2 for it.
        assertEquals(2, app.get_num_notifiche(0));

        // the fault's notification opens the faults of "Casa", though the main screen shows "Ufficio"
        String pushToken = "push-token-" + System.nanoTime();
        // A token unique to this run lets the log search match only this run's reset request.
        generale().edit().putString("token", pushToken).commit();
        // The fault's tap intent, handed to the running main screen, makes it start
        // NotificaMemoria.
        main.newIntent(shadowOf(shadowOf(notifiche()).getNotification(102).contentIntent).getSavedIntent());
        NotificaMemoria nm = Robolectric.buildActivity(NotificaMemoria.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().visible().get();
        // the history is open: the launcher badge is 0 and the push server's count restarts
        assertEquals(0, badge());
        String log = "";
        // Polls the cloud's log file up to 100 × 50 ms for a resetbadge line carrying this token.
        for (int i = 0; i < 100 && !log.matches("(?s).*push resetbadge [^\n]*token=" + pushToken + ".*"); i++) {
            TestApp.settle(50);
            log = new String(Files.readAllBytes(new File("target/cloud.log").toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(log.matches("(?s).*push resetbadge [^\n]*token=" + pushToken + ".*"));
        assertEquals("Guasti", ((TabHost) nm.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        ListView guasti = lista(nm, "Guasti", 2);
        // The history shows Casa, the panel of the push, not Ufficio from the main screen.
        assertEquals("Casa", ((TextView) nm.findViewById(R.id.centralenotificadettaglio)).getText().toString());
        assertEquals(2, righe(guasti));
        assertTrue(testo(guasti, 0).endsWith("Mancanza rete 230V Ripristino\n"));

        // acknowledging the restore moves it after the other fault; the other is then archived
        dettaglio(guasti, 0);
        TestApp.settle(1500);
        assertTrue(testo(guasti, 1).endsWith("Ripristino\n"));
        // Archiving asks for confirmation; the positive button confirms it.
        riga(guasti, 0).findViewById(R.id.archivia).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(1500);
        assertEquals(1, righe(guasti));
        // The cloud now holds one archived fault with Id 3, and the remaining one is acknowledged.
        JSONArray archiviati = eventi(1001, 1, 2);
        assertEquals(1, archiviati.length());
        assertEquals(3, archiviati.getJSONObject(0).getInt("Id"));
        assertEquals(1, eventi(1001, 0, 2).getJSONObject(0).getInt("Acknowledged"));
    }

    @Test
    public void laStoriaPerClassiConfermaESegnaLetti() throws Exception {
        slotCloud("1001", "Casa");
        // Opening the detail acknowledges the alarm and marks it read, which hides the row's icon.
        NotificaMemoria nm = storia("0");
        ListView allarmi = lista(nm, "Allarmi", 1);
        assertEquals(1, righe(allarmi));
        assertEquals(View.VISIBLE, riga(allarmi, 0).findViewById(R.id.icona).getVisibility());
        assertTrue(dettaglio(allarmi, 0).endsWith("Allarme zona Finestra cucina\n"));
        TestApp.settle(1500);
        assertEquals(View.INVISIBLE, riga(allarmi, 0).findViewById(R.id.icona).getVisibility());
        JSONObject allarme = eventi(1001, 0, 1).getJSONObject(0);
        assertEquals(1, allarme.getInt("Acknowledged"));
        assertEquals(1, allarme.getInt("ReadStatus"));

        ListView messaggi = lista(nm, "Messaggi", 2);
        assertEquals(2, righe(messaggi));
        assertTrue(testo(messaggi, 0).endsWith("Inserimento totale Garage\n"));
        assertTrue(testo(messaggi, 1).endsWith("Disinserimento Ingresso\n"));
        ListView cloud = lista(nm, "Cloud", 1);
        assertEquals(1, righe(cloud));
        assertTrue(testo(cloud, 0).endsWith("Benvenuto nel servizio cloud\n"));
        // Showing the Cloud tab marks its event read.
        assertEquals(1, eventi(1001, 0, 4).getJSONObject(0).getInt("ReadStatus"));

        // all of them once, whatever the tab before left in the shared list
        int tutti = eventi(1001, 0, -1).length();
        // The count comes from the cloud, so the Tutte tab must list each event exactly once.
        ListView tutte = lista(nm, "Tutte", tutti);
        assertEquals(tutti, righe(tutte));
        assertTrue(dettaglio(tutte, tutti - 1).contains("Disinserimento Ingresso"));
    }

    @Test
    public void laPaginaSeguenteArrivaInFondoAllaLista() throws Exception {
        slotCloud("1002", "Ufficio");
        NotificaMemoria nm = storia("2");
        // The first page holds 100 rows, newest first, so row 0 is event 106.
        ListView messaggi = lista(nm, "Messaggi", 100);
        assertEquals(100, righe(messaggi));
        assertTrue(testo(messaggi, 0).endsWith("Reset memorie Uffici 106\n"));
        // Scrolling to the end asks for the next page; 106 rows means the six older events arrived
        // at the bottom.
        messaggi.smoothScrollBy(100000, 0);
        messaggi.setSelection(99);
        for (int i = 0; i < 200 && righe(messaggi) < 106; i++) {
            TestApp.settle(50);
        }
        assertEquals(106, righe(messaggi));
        assertTrue(testo(messaggi, 105).endsWith("Scenario Chiusura attivato\n"));
    }

    @Test
    public void unaStoriaVuotaMostraListeVuote() throws Exception {
        slotCloud("1003", "Magazzino");
        NotificaMemoria nm = storia("0");
        // Each tab must load empty, with the progress dialog closed.
        for (String tab : new String[]{"Allarmi", "Guasti", "Messaggi", "Inserimento", "Disinserimento", "Cloud", "Tutte"}) {
            ListView lv = lista(nm, tab, 0);
            assertEquals(tab, 0, righe(lv));
            assertFalse(tab, ShadowDialog.getLatestDialog().isShowing());
        }

        // an alarm reaches the cloud (it comes out of the archive) and its push the open list
        ListView allarmi = lista(nm, "Allarmi", 0);
        // Flags the archived alarm of 1003 so it comes out of the archive before its push arrives.
        new Api_Cloud().SetEventFlags("push-test", token, 1003, 1, 1, 0, -1);
        inBackground();
        push("alert", "Allarme Magazzino", "NotificationID", "301", "EventType", "10", "EventCategory", "1",
                "DeviceId", "1003", "badge", "1", "sound", "default", "EventLocalDate", "2024-05-10T09:00:00Z");
        // The push reloads the open Allarmi list, which must then hold that alarm.
        for (int i = 0; i < 100 && righe(allarmi) == 0; i++) {
            TestApp.settle(50);
        }
        assertEquals(1, righe(allarmi));
        assertTrue(testo(allarmi, 0).endsWith("Allarme Magazzino\n"));
    }

    @Test
    public void laRegistrazioneEUnPushHtmlOUrl() throws Exception {
        // registered while the main screen is up, as its start does it (behind Config.DEMO)
        ActivityController<Principale> principale = TestApp.startMain();
        // The service is started by hand while the main screen is up, and sentTokenToServer marks
        // that it finished.
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && !prefs.contains("sentTokenToServer"); i++) {
            TestApp.settle(50);
        }
        String fcm = FirebaseMessaging.getInstance().getToken().getResult();
        // The Firebase token must be stored in Generale under "token" and sent to the cloud, whose
        // log records the subscribe.
        assertEquals(fcm, generale().getString("token", ""));
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        String log = new String(Files.readAllBytes(new File("target/cloud.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("push subscribe") && log.contains("token=" + fcm));

        // The main screen is stopped so that the taps below start the app afresh.
        principale.pause().stop();
        inBackground();
        push("alert", "Avviso manutenzione", "NotificationID", "201", "EventType", "not", "ContentType", "html",
                "Content", "<h1>Manutenzione</h1><p>Sabato alle 10</p>", "badge", "1", "EventLocalDate", "2024-05-10T08:00:00Z");
        // a push without EventLocalDate is shown too
        push("alert", "Novita", "NotificationID", "202", "EventType", "not", "ContentType", "url",
                "Content", "https://www.example.com/novita", "badge", "2");
        assertEquals(2, shadowOf(notifiche()).size());

        // tapped with the app closed: the main screen starts and opens the page
        Intent tocco = shadowOf(shadowOf(notifiche()).getNotification(201).contentIntent).getSavedIntent();
        Intent tocco2 = shadowOf(shadowOf(notifiche()).getNotification(202).contentIntent).getSavedIntent();
        // An html push opens WebViewActivity, which loads the Content with loadDataWithBaseURL.
        Principale main = avvia(tocco);
        Intent pagina = shadowOf(main).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, pagina).setup().get();
        assertEquals("<h1>Manutenzione</h1><p>Sabato alle 10</p>", shadowOf(web.webview).getLastLoadDataWithBaseURL().data);

        main = avvia(tocco2);
        // A url push opens the address with ACTION_VIEW.
        Intent vai = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vai.getAction());
        assertEquals("https://www.example.com/novita", vai.getDataString());
    }

    @Test
    public void conLAppApertaUnPushUrlApreLaPaginaMaSoloDaQuestaApp() throws Exception {
        TestApp.startMain();
        // the main screen takes the push's broadcast only from senders with the app's signature permission
        int ricevitori = 0;
        // Every receiver for "conto_badge" must require C2D_MESSAGE, and at least one must be
        // registered.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("conto_badge")) {
                assertEquals(Manifest.permission.C2D_MESSAGE, w.broadcastPermission);
                ricevitori++;
            }
        }
        assertTrue(ricevitori > 0);
        push("alert", "Novita", "NotificationID", "203", "EventType", "not", "ContentType", "url",
                "Content", "https://www.example.com/novita", "badge", "1");
        // With the app in front the push opens the page at once, with no tap.
        TestApp.settle(500);
        assertEquals("https://www.example.com/novita", aperta());
    }

    /** The last web address that the app opened since the last call. */
    static String aperta() {
        String url = null;
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // only the last ACTION_VIEW counts; null when none.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                url = i.getDataString();
            }
        }
        return url;
    }

    /** The app's start as a notification's tap gives it: Principale with its intent, then the splash. */
    static Principale avvia(Intent tocco) {
        ActivityController<Principale> main = Robolectric.buildActivity(Principale.class, tocco).setup();
        // Principale starts the splash screen, which is built here so the start can complete.
        Intent splash = shadowOf(main.get()).getNextStartedActivity();
        Robolectric.buildActivity(splashscreen.class, splash).setup();
        // Ready once the datamain view exists, or after 200 × 50 ms.
        for (int i = 0; i < 200 && main.get().findViewById(R.id.datamain) == null; i++) {
            TestApp.settle(50);
        }
        return main.get();
    }
}
