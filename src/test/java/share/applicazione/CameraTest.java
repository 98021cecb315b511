package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.sicurit.sicu.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

/**
 * IP cameras with the stand-in camera (stubs/camera: snapshots and ONVIF) and the
 * stand-in P2P camera (NativeCaller, camera UID with admin / 888888), reporting through BridgeService.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    static final String UID = "VSTC123456ABCDE";

    /** A stand-in camera (user admin, password admin) on a free local port. */
    static int camera() throws Exception {
        int port = TestApp.freePort();
        TestApp.start("camera", "StandInCamera", String.valueOf(port));
        TestApp.waitFor(port);
        return port;
    }

    /** Slots 0 and 3 snapshot, 1 ONVIF, 2 P2P, as conftelecamere saves them. */
    static void camere(int port) {
        TestApp.slot(0).edit().putInt("nt", 3)
                .putString("Name", "Ingresso").putString("tipocamera", "0").putInt("tipovideo", 0)
                .putString("ipcamera", "http://admin:admin@127.0.0.1:" + port + "/snapshot.jpg")
                .putString("Name1", "Cortile").putString("tipocamera1", "2").putString("ipcamera1", "127.0.0.1")
                .putString("ProvUser1", "admin").putString("ProvPw1", "admin").putString("portaonvif1", "" + port)
                .putString("snapshot1", "http://127.0.0.1:" + port + "/snapshot.jpg?profile=0")
                .putString("stream1", "rtsp://127.0.0.1:" + port + "/live/0").putBoolean("https1", false)
                .putBoolean("ptz1", true).putString("posizionemedia1", "0")
                .putString("Name2", "Garage").putString("tipocamera2", "1").putString("ipcamera2", UID)
                .putString("ProvUser2", "admin").putString("ProvPw2", "888888")
                .putString("Name3", "Retro").putString("tipocamera3", "0").putInt("tipovideo3", 0)
                .putString("ipcamera3", "http://admin:admin@127.0.0.1:" + port + "/snapshot.jpg?profile=1").commit();
    }

    /** Row i of the camera list, as the list draws it. */
    static View riga(telecamera t, int i) {
        ListView l = (ListView) t.findViewById(R.id.lvtelecamera);
        return l.getAdapter().getView(i, null, l);
    }

    /** Runs the looper until an activity is started (the latest one). */
    static Intent prossima(long ms) {
        long end = System.currentTimeMillis() + ms;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            TestApp.settle(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", next);
        return next;
    }

    /** The screen the app starts next, which must be cls, created as Android would create it. */
    static <T extends Activity> ActivityController<T> avvia(Class<T> cls) {
        Intent i = prossima(10000);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    static <T extends Activity> T apri(Class<T> cls) {
        return avvia(cls).get();
    }

    /** The surface callbacks Android would send to EmuCam's preview. */
    static void superficie(EmuCam e) {
        SurfaceView sv = (SurfaceView) e.findViewById(R.id.camera_surface);
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(shadowOf(sv).getFakeSurfaceHolder());
            c.surfaceChanged(shadowOf(sv).getFakeSurfaceHolder(), 0, 640, 480);
        }
    }

    static Drawable figura(View v) {
        return v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
    }

    /** Waits until the view shows a picture; its width. */
    static int immagine(View v, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            TestApp.settle(100);
            if (figura(v) instanceof BitmapDrawable && ((BitmapDrawable) figura(v)).getBitmap() != null) {
                return ((BitmapDrawable) figura(v)).getBitmap().getWidth();
            }
        }
        return 0;
    }

    static String video(Activity a, int id) {
        return shadowOf((VideoView) a.findViewById(id)).getVideoURIString();
    }

    static void scrivi(Activity a, int id, String testo) {
        ((EditText) a.findViewById(id)).setText(testo);
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the view with this id shows text that matches. */
    static String attendi(Activity a, int id, String regex) {
        long end = System.currentTimeMillis() + 10000;
        while (!testo(a, id).matches(regex) && System.currentTimeMillis() < end) {
            TestApp.settle(100);
        }
        return testo(a, id);
    }

    @Test
    public void listaEVisione() throws Exception {
        // behind Config.DEMO the main screen's camera button only says so
        Principale main = TestApp.startMain().get();
        main.findViewById(R.id.bthptelecamere).performClick();
        assertEquals(main.getString(R.string.demo), ShadowToast.getTextOfLatestToast());

        int port = camera();
        camere(port);
        TestApp.slot(0).edit().putInt("tipovideo3", 1).commit();
        telecamera t = Robolectric.buildActivity(telecamera.class).setup().get();
        assertEquals(4, ((ListView) t.findViewById(R.id.lvtelecamera)).getAdapter().getCount());
        assertEquals("Cortile", TestApp.texts(riga(t, 1)).split("\n")[0]);

        // snapshot camera: EmuCam polls the stand-in's JPEG; its Back button
        riga(t, 0).findViewById(R.id.butttelecamera).performClick();
        EmuCam e = apri(EmuCam.class);
        superficie(e);
        assertEquals(640, immagine(e.findViewById(R.id.camera_surface), 10000));
        e.findViewById(R.id.prevtelecamera).performClick();
        assertEquals(telecamera.class.getName(), prossima(1000).getComponent().getClassName());

        // ONVIF stream: the player gets the RTSP URI with the credentials
        riga(t, 1).findViewById(R.id.butttelecamera).performClick();
        assertEquals("rtsp://admin:admin@127.0.0.1:" + port + "/live/0", video(apri(VideoVlc.class), R.id.VideoView));
        // an IP camera's stream (slot 3): the plain player, without PTZ
        riga(t, 3).findViewById(R.id.butttelecamera).performClick();
        VideoActivity va = apri(VideoActivity.class);
        assertEquals("http://admin:admin@127.0.0.1:" + port + "/snapshot.jpg?profile=1", video(va, R.id.VideoView));
        assertEquals(View.INVISIBLE, va.findViewById(R.id.BtPreset).getVisibility());

        // P2P camera: connect, then the live view; Back to the list
        Robolectric.buildService(BridgeService.class).create();
        riga(t, 2).findViewById(R.id.butttelecamera).performClick();
        apri(StartActivity.class);
        ActivityController<PlayActivity> pc = avvia(PlayActivity.class);
        assertEquals(320, immagine(pc.get().findViewById(R.id.playimg), 10000));
        pc.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(telecamera.class.getName(), prossima(1000).getComponent().getClassName());
        pc.pause().stop().destroy();
    }

    @Test
    public void quattroTelecamere() throws Exception {
        int port = camera();
        camere(port);
        Robolectric.buildService(BridgeService.class).create();
        telecamera t = Robolectric.buildActivity(telecamera.class).setup().get();
        t.findViewById(R.id.fourview).performClick();
        apri(StartActivityFour.class);
        ActivityController<MultiPlayView> mc = avvia(MultiPlayView.class);
        MultiPlayView m = mc.get();
        for (int id : new int[]{R.id.image, R.id.image2, R.id.image3, R.id.image4}) {
            assertTrue(immagine(m.findViewById(id), 10000) > 0);
        }
        // the fourth tile keeps polling like the others
        Drawable d4 = figura(m.findViewById(R.id.image4));
        long end = System.currentTimeMillis() + 5000;
        while (d4 == figura(m.findViewById(R.id.image4)) && System.currentTimeMillis() < end) {
            TestApp.settle(100);
        }
        assertTrue(d4 != figura(m.findViewById(R.id.image4)));
        // the P2P camera drops: back to the list, and the view's pollers stop once it is gone
        NativeCaller.PPPPRebootDevice(UID);
        assertEquals(telecamera.class.getName(), prossima(5000).getComponent().getClassName());
        assertTrue(m.isFinishing());
        mc.pause().stop().destroy();
        for (Thread poller : new Thread[]{m.ImageGet, m.ImageGet2, m.ImageGet3, m.ImageGet4}) {
            poller.join(20000);
            assertFalse(poller.isAlive());
        }
        // a tap on the ONVIF tile: its snapshot view, with the camera's PTZ
        Robolectric.buildActivity(MultiPlayView.class, mc.getIntent()).setup().get().findViewById(R.id.image2).performClick();
        EmuCam e = apri(EmuCam.class);
        caricato();
        assertEquals(View.VISIBLE, e.findViewById(R.id.presetimg).getVisibility());
        // a later failure report of the P2P camera opens the multi view no second time
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new BridgeService().PPPPMsgNotify(UID, 0, 7);
        TestApp.settle(500);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(MultiPlayView.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void passwordConCaratteriRiservati() throws Exception {
        // the ONVIF camera's password has characters that a URL must encode
        int port = TestApp.freePort();
        TestApp.start("camera", "StandInCamera", String.valueOf(port), "admin", "ad min#%1");
        TestApp.waitFor(port);
        camere(port);
        TestApp.slot(0).edit().putString("ProvPw1", "ad min#%1").commit();
        // its tile in the multi view, and its snapshot view from the list
        Robolectric.buildService(BridgeService.class).create();
        MultiPlayView m = Robolectric.buildActivity(MultiPlayView.class).setup().get();
        assertTrue(immagine(m.findViewById(R.id.image2), 10000) > 0);
        telecamera t = Robolectric.buildActivity(telecamera.class).setup().get();
        riga(t, 1).findViewById(R.id.bttelecamere2).performClick();
        EmuCam e = apri(EmuCam.class);
        superficie(e);
        assertEquals(640, immagine(e.findViewById(R.id.camera_surface), 10000));
    }

    @Test
    public void configurazioneTelecamere() throws Exception {
        int port = camera();
        settingsnew st = Robolectric.buildActivity(settingsnew.class).setup().get();
        st.findViewById(R.id.btnsettelecamere).performClick();
        assertEquals(st.getString(R.string.demo), ShadowToast.getTextOfLatestToast());

        ActivityController<conftelecamere> cc = Robolectric.buildActivity(conftelecamere.class).setup();
        conftelecamere c = cc.get();
        // a snapshot camera, then the next slot
        scrivi(c, R.id.Textname, "Ingresso");
        scrivi(c, R.id.TextUid, "http://admin:admin@127.0.0.1:" + port + "/snapshot.jpg");
        c.findViewById(R.id.btAggiungitelecamera).performClick();
        assertEquals("2", testo(c, R.id.numcam));
        // an ONVIF camera: profiles and URIs read from the camera, the second profile saved
        c.findViewById(R.id.onvif).performClick();
        scrivi(c, R.id.Textname, "Cortile");
        scrivi(c, R.id.TextUid, "127.0.0.1");
        scrivi(c, R.id.port, "" + port);
        scrivi(c, R.id.TextUser, "admin");
        scrivi(c, R.id.TextPassword, "admin");
        c.findViewById(R.id.btonvif).performClick();
        attendi(c, R.id.snapshot, ".+");
        Spinner profili = (Spinner) c.findViewById(R.id.spinnerProfilo);
        assertEquals("Secondario", profili.getAdapter().getItem(1));
        profili.setSelection(1);
        c.findViewById(R.id.btonvif).performClick();
        attendi(c, R.id.snapshot, ".*profile=1");
        assertEquals("rtsp://127.0.0.1:" + port + "/live/1", testo(c, R.id.stream));
        c.findViewById(R.id.btAggiungitelecamera).performClick();
        assertEquals("1", TestApp.slot(0).getString("posizionemedia1", ""));
        // a P2P camera
        c.findViewById(R.id.radioButtonProv).performClick();
        scrivi(c, R.id.Textname, "Garage");
        scrivi(c, R.id.TextUid, UID);
        scrivi(c, R.id.TextUser, "admin");
        scrivi(c, R.id.TextPassword, "888888");
        c.findViewById(R.id.buttonsalvaip).performClick();
        assertEquals("3", testo(c, R.id.totcam));
        // edit the ONVIF camera, then delete it
        c.findViewById(R.id.indietro).performClick();
        assertEquals("Cortile", testo(c, R.id.Textname));
        scrivi(c, R.id.Textname, "Cortile Est");
        c.findViewById(R.id.buttonsalvaip).performClick();
        assertEquals("Cortile Est", TestApp.slot(0).getString("Name1", ""));
        assertEquals("1", TestApp.slot(0).getString("posizionemedia1", ""));
        c.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(100);
        assertEquals("Garage", testo(c, R.id.Textname));
        assertEquals("2", testo(c, R.id.totcam));
        assertEquals("1", TestApp.slot(0).getString("tipocamera1", ""));

        // the P2P camera's password, changed on the camera and saved
        Robolectric.buildService(BridgeService.class).create();
        // Back in ModificaPwd, then back to these settings: the fields stay as they were
        c.findViewById(R.id.btnmodificapwd).performClick();
        ModificaPwd m = apri(ModificaPwd.class);
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(conftelecamere.class.getName(), prossima(1000).getComponent().getClassName());
        cc.pause().resume();
        assertEquals("888888", testo(c, R.id.TextPassword));
        c.findViewById(R.id.btnmodificapwd).performClick();
        m = apri(ModificaPwd.class);
        long end = System.currentTimeMillis() + 10000;
        while (m.findViewById(R.id.buttonsalvaip).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            TestApp.settle(100);
        }
        scrivi(m, R.id.Text1, "admin");
        scrivi(m, R.id.Text2, "888888");
        scrivi(m, R.id.Text3, "nuova123");
        scrivi(m, R.id.Text4, "nuova123");
        m.findViewById(R.id.buttonsalvaip).performClick();
        assertEquals(conftelecamere.class.getName(), prossima(15000).getComponent().getClassName());
        assertEquals("nuova123", TestApp.slot(0).getString("ProvPw1", ""));
        // the camera takes the new password (and is given the old one back)
        BridgeService.setIpcamClientInterface(null);
        NativeCaller.StartPPPP(UID, "admin", "nuova123", 1, "");
        int fatto = 0;
        for (int i = 0; i < 50 && fatto != 1; i++) {
            Thread.sleep(100);
            fatto = NativeCaller.PPPPUserSetting(UID, "", "", "", "", "admin", "888888");
        }
        assertEquals(1, fatto);

        telecamera t = Robolectric.buildActivity(telecamera.class).setup().get();
        assertEquals("Garage", TestApp.texts(riga(t, 1)).split("\n")[0]);
    }

    /** Pan, tilt and zoom the stand-in camera holds, read with the app's own ONVIF client. */
    static double[] posizione(int port) {
        assertTrue(new OnvifClass(RuntimeEnvironment.getApplication()).Getonvif("127.0.0.1", "" + port, "admin", "admin", 4, 0, "0"));
        String[] p = ((glob) RuntimeEnvironment.getApplication()).getposition();
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2])};
    }

    /** Runs the action; the stand-in's axis (0 pan, 1 tilt, 2 zoom) must have moved by about delta (timed moves). */
    static void sposta(int port, int asse, double delta, Runnable azione) {
        double prima = posizione(port)[asse];
        azione.run();
        TestApp.settle(2500);
        assertEquals(delta, posizione(port)[asse] - prima, 0.005 + 0.2 * Math.abs(delta));
    }

    /** A finger swipe over the view, from (x1,y1) to (x2,y2) in 60 ms. */
    static void swipe(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The zoom button's bar, opened. */
    static SeekBar barra(Activity a, int bottone) {
        a.findViewById(bottone).performClick();
        return (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.brightseekBar1);
    }

    /** The bar moved to progress and let go. */
    static void rilascia(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The preset button's list (the camera's three presets), item i picked. */
    static void preset(Activity a, int bottone, int i) {
        a.findViewById(bottone).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Garage", d.getListView().getAdapter().getItem(2).toString());
        shadowOf(d).clickOnItem(i);
        TestApp.settle(1500);
    }

    /** Waits until the screen's "loading" dialog (PTZ and presets being read) has gone. */
    static void caricato() {
        long end = System.currentTimeMillis() + 10000;
        do {
            TestApp.settle(100);
        } while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end);
    }

    @Test
    public void onvifPtz() throws Exception {
        final int port = camera();
        camere(port);
        telecamera t = Robolectric.buildActivity(telecamera.class).setup().get();
        // EmuCam from the ONVIF camera's image button: zoom in and back (one bar), tilt, preset
        riga(t, 1).findViewById(R.id.bttelecamere2).performClick();
        final EmuCam e = apri(EmuCam.class);
        superficie(e);
        assertEquals(640, immagine(e.findViewById(R.id.camera_surface), 10000));
        caricato();
        final SeekBar bar = barra(e, R.id.zoomimg);
        sposta(port, 2, 0.40, () -> rilascia(bar, 40));
        sposta(port, 2, -0.15, () -> rilascia(bar, 25));
        e.findViewById(R.id.zoomimg).performClick();
        sposta(port, 1, 0.03, () -> swipe(e.findViewById(R.id.scorriimmagine), 160, 420, 160, 20));
        // after a swipe and after a preset the bar starts from the camera's zoom
        sposta(port, 2, 0.05, () -> rilascia(barra(e, R.id.zoomimg), 30));
        e.findViewById(R.id.zoomimg).performClick();
        preset(e, R.id.presetimg, 2);
        double[] p = posizione(port);
        assertEquals(-0.6, p[0], 0.001);
        assertEquals(0.6, p[2], 0.001);
        sposta(port, 2, -0.10, () -> rilascia(barra(e, R.id.zoomimg), 50));
        e.findViewById(R.id.zoomimg).performClick();
        e.findViewById(R.id.prevtelecamera).performClick();
        assertEquals(telecamera.class.getName(), prossima(1000).getComponent().getClassName());

        // VideoActivity with the ONVIF camera's stream and PTZ extras: zoom, pan, preset
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(VideoActivity.LOCATION, "rtsp://admin:admin@127.0.0.1:" + port + "/live/0")
                .putExtra("UID", "127.0.0.1").putExtra("portaonvif", "" + port).putExtra("User", "admin")
                .putExtra("Pw", "admin").putExtra("https", false).putExtra("ptz", true).putExtra("posizionemedia", "0");
        final VideoActivity v = Robolectric.buildActivity(VideoActivity.class, i).setup().get();
        caricato();
        final SeekBar barv = barra(v, R.id.BtZoom);
        sposta(port, 2, -0.10, () -> rilascia(barv, 40));
        sposta(port, 0, -0.10, () -> swipe(v.findViewById(R.id.scorrivideo), 300, 200, 20, 200));
        preset(v, R.id.BtPreset, 1);
        assertEquals(0.5, posizione(port)[0], 0.001);

        // VideoVlc, the player the list opens for the ONVIF camera's stream
        riga(t, 1).findViewById(R.id.butttelecamera).performClick();
        VideoVlc vv = apri(VideoVlc.class);
        caricato();
        preset(vv, R.id.BtPreset, 0);
        assertEquals(0.0, posizione(port)[0], 0.001);
    }

    @Test
    public void schermateDaIntent() throws Exception {
        int port = camera();
        String url = "http://admin:admin@127.0.0.1:" + port + "/snapshot.jpg";
        TestApp.slot(0).edit().putString("ipcamera", url).commit();
        assertEquals(url, Robolectric.buildActivity(telecamere.class).setup().get().url);

        configurateleamere1 c = Robolectric.buildActivity(configurateleamere1.class).setup().get();
        assertEquals(url, testo(c, R.id.textIndirizzoipcamera));
        scrivi(c, R.id.textIndirizzoipcamera, url + "?profile=1");
        c.findViewById(R.id.buttonsalvaip).performClick();
        assertEquals(c.getString(R.string.confsa), ShadowToast.getTextOfLatestToast());
        assertEquals(url + "?profile=1", TestApp.slot(0).getString("ipcamera", ""));

        assertEquals(StreamActivity.RTSP_URL, video(Robolectric.buildActivity(StreamActivity.class).setup().get(), R.id.videoView));
        // EmuCam without an address: back to the main screen, and closed
        EmuCam vuota = Robolectric.buildActivity(EmuCam.class, new Intent().putExtra("Url", "")).setup().get();
        assertEquals(Principale.class.getName(), prossima(1000).getComponent().getClassName());
        assertTrue(vuota.isFinishing());

        // telecamerenew's weather picture, through a local HTTP proxy so that its host is never
        // reached: the proxy answers with a JPEG (typed as plain bytes: the JVM, unlike Android,
        // would hand an image/jpeg reply to an image decoder instead of returning the stream)
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(android.graphics.Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] dati = jpeg.toByteArray();
        final String[] chiesto = new String[1];
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                chiesto[0] = ex.getRequestURI().toString();
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, dati.length);
                ex.getResponseBody().write(dati);
                ex.close();
            }
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
        try {
            telecamerenew n = Robolectric.buildActivity(telecamerenew.class).setup().get();
            assertEquals(40, immagine(n.findViewById(R.id.image2), 10000));
            assertEquals("http://images.example/meteo/current.jpg", chiesto[0]);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }

    @Test
    public void passwordErrata() throws Exception {
        int port = camera();
        // P2P: the camera refuses the password, StartActivity goes back to the list
        TestApp.slot(0).edit().putString("Name", "Garage").putString("tipocamera", "1").putString("ipcamera", UID)
                .putString("ProvUser", "admin").putString("ProvPw", "000000").commit();
        Robolectric.buildService(BridgeService.class).create();
        telecamera t = Robolectric.buildActivity(telecamera.class).setup().get();
        riga(t, 0).findViewById(R.id.butttelecamera).performClick();
        apri(StartActivity.class);
        assertEquals(telecamera.class.getName(), prossima(10000).getComponent().getClassName());

        // ModificaPwd, opened from the camera's settings, cannot log in: its error
        conftelecamere c = Robolectric.buildActivity(conftelecamere.class).setup().get();
        c.findViewById(R.id.btnmodificapwd).performClick();
        ModificaPwd m = apri(ModificaPwd.class);
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            TestApp.settle(100);
        }
        assertEquals(m.getString(R.string.erroreparametri), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, m.findViewById(R.id.buttonsalvaip).getVisibility());

        // ONVIF: the profiles cannot be read
        c.findViewById(R.id.onvif).performClick();
        scrivi(c, R.id.TextUid, "127.0.0.1");
        scrivi(c, R.id.port, "" + port);
        scrivi(c, R.id.TextUser, "admin");
        scrivi(c, R.id.TextPassword, "sbagliata");
        c.findViewById(R.id.btonvif).performClick();
        assertEquals("---", attendi(c, R.id.snapshot, "---"));
        assertEquals(c.getString(R.string.socker), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) c.findViewById(R.id.spinnerProfilo)).getCount());
    }
}
