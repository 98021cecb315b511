package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.sicurit.sicu.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push notifications and the notification history (J26-J28), on the stand-in cloud's account.
 * The notification button and the push registration sit behind Config.DEMO at the main screen,
 * so NotificaMemoria and RegistrationIntentService are started directly, as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    static SharedPreferences generale() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Generale", Context.MODE_PRIVATE);
    }

    /** Logs in to the stand-in cloud and keeps the session where the Cloud tab keeps it. */
    static void login() throws Exception {
        TestApp.cloud();
        String risposta = null;
        for (int i = 0; i < 20 && risposta == null; i++) {
            risposta = new Api_Cloud().RegisterClient("push-test", "demo@example.com", "demo1234");
            if (risposta == null) {
                Thread.sleep(500);
            }
        }
        String token = new JSONObject(risposta).getJSONObject("Data").getString("Token");
        generale().edit().putString("Cloud", "1").putString("DeviceID", "push-test").putString("ApiToken", token).commit();
    }

    /** A push as the push host delivers it: the service started with the message's data as extras. */
    static void push(String... campi) {
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int k = 0; k < campi.length; k += 2) {
            i.putExtra(campi[k], campi[k + 1]);
        }
        Robolectric.buildService(MyGcmListenerService.class, i).create().startCommand(0, 1);
    }

    static NotificationManager notifiche() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app in the background: no process of it in the foreground. */
    static void inBackground() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
    }

    @Test
    public void pushNotificaBadgeEStoriaDelSuoImpianto() throws Exception {
        login();
        generale().edit().putString("UltimaCentrale", "1002").commit();
        ActivityController<Principale> main = TestApp.startMain();
        for (int i = 0; i < 200 && !"1".equals(generale().getString("centrale", "")); i++) {
            TestApp.settle(50);
        }
        inBackground();
        push("alert", "Allarme zona Finestra cucina", "NotificationID", "101", "EventType", "10", "EventCategory", "1",
                "DeviceId", "1001", "badge", "1", "sound", "notifica3.caf", "EventLocalDate", "2024-05-09T22:10:00Z");
        push("alert", "Mancanza rete 230V", "NotificationID", "102", "EventType", "20", "EventCategory", "2",
                "DeviceId", "1001", "badge", "2", "sound", "default", "EventLocalDate", "2024-05-10T03:00:00Z");
        for (int i = 0; i < 200 && shadowOf(notifiche()).size() < 2; i++) {
            TestApp.settle(50);
        }
        TestApp.settle(300);
        for (Notification n : shadowOf(notifiche()).getAllNotifications()) System.out.println("N " + shadowOf(n).getContentText() + " " + n.getChannelId());
        Notification allarme = shadowOf(notifiche()).getNotification(101);
        System.out.println("channel " + allarme.getChannelId() + " " + notifiche().getNotificationChannel(allarme.getChannelId()).getSound());
        System.out.println("text " + shadowOf(allarme).getContentText());
        System.out.println("num " + ((glob) RuntimeEnvironment.getApplication()).get_num_notifiche(0));
        System.out.println("bcast " + shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());

        Intent tocco = shadowOf(shadowOf(notifiche()).getNotification(102).contentIntent).getSavedIntent();
        System.out.println("tap " + tocco.getExtras());
        main.newIntent(tocco);
        Intent storia = shadowOf(main.get()).getNextStartedActivity();
        System.out.println("storia " + storia);
        NotificaMemoria nm = Robolectric.buildActivity(NotificaMemoria.class, storia).setup().get();
        TestApp.settle(2000);
        System.out.println(TestApp.texts(nm.getWindow().getDecorView()));
        TestApp.shot(nm, "target/push-storia.png");
    }
}
