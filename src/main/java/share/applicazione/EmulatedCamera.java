package share.applicazione;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A "camera" with the shape of android.hardware.Camera, backed by an HTTP(S) image URL (EmuCam):
 * while the preview runs, a thread fetches one JPEG snapshot after the other from the URL, sending
 * the URL's user:password as Basic credentials, and draws each one, scaled to fit the size given to
 * setParameters1, on the preview surface. Where the surface gives no canvas the frame is shown as
 * the view's background instead.
 */
public class EmulatedCamera {

    private static final String TAG = "EmulatedCamera";
    private static final long PAUSA_MS = 200;
    private static final long PAUSA_ERRORE_MS = 1000;

    private String sorgente;
    private int larghezza, altezza;
    private SurfaceHolder holder;
    private SurfaceView vista;
    private volatile Thread lettore;
    private boolean rilasciata;

    public static EmulatedCamera open() {
        return new EmulatedCamera();
    }

    public void setSource(String url) {
        sorgente = url;
    }

    public void setParameters1(int width, int height) {
        larghezza = width;
        altezza = height;
    }

    public void setPreviewDisplay(SurfaceHolder holder, SurfaceView view) throws IOException {
        if (rilasciata) {
            throw new IOException("camera released");
        }
        this.holder = holder;
        this.vista = view;
    }

    public synchronized void startPreview() {
        if (rilasciata || lettore != null || sorgente == null || sorgente.equals("")) {
            return;
        }
        lettore = new Thread(new Runnable() {
            public void run() {
                leggi(Thread.currentThread());
            }
        }, TAG);
        lettore.start();
    }

    /** Stops the preview; a fetch under way ends on its own and its frame is not shown. */
    public synchronized void stopPreview() {
        Thread t = lettore;
        lettore = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** Stops the preview for good; a second call does nothing. */
    public synchronized void release() {
        stopPreview();
        rilasciata = true;
    }

    private void leggi(Thread io) {
        while (lettore == io) {
            long pausa = PAUSA_MS;
            try {
                Bitmap immagine = scarica(sorgente);
                if (immagine != null && lettore == io) {
                    mostra(immagine);
                }
            } catch (IOException e) {
                Log.i(TAG, "snapshot " + e);
                pausa = PAUSA_ERRORE_MS;
            }
            try {
                Thread.sleep(pausa);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One snapshot from the URL; null if the reply is not an image. */
    private static Bitmap scarica(String indirizzo) throws IOException {
        URL url = new URL(indirizzo);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            if (url.getUserInfo() != null) {
                conn.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(Uri.decode(url.getUserInfo()).getBytes("UTF-8"), Base64.NO_WRAP));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void mostra(final Bitmap immagine) {
        SurfaceHolder h = holder;
        final SurfaceView v = vista;
        Canvas canvas = h == null ? null : h.lockCanvas();
        if (canvas != null) {
            try {
                int w = larghezza > 0 ? larghezza : canvas.getWidth();
                int ht = altezza > 0 ? altezza : canvas.getHeight();
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(immagine, null, adatta(immagine, w, ht), new Paint(Paint.FILTER_BITMAP_FLAG));
            } finally {
                h.unlockCanvasAndPost(canvas);
            }
        } else if (v != null) {
            v.post(new Runnable() {
                public void run() {
                    v.setBackgroundDrawable(new BitmapDrawable(v.getResources(), immagine));
                }
            });
        }
    }

    /** The largest rectangle with the image's proportions that fits w x h, centred. */
    private static Rect adatta(Bitmap b, int w, int h) {
        float scala = Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
        int bw = Math.round(b.getWidth() * scala), bh = Math.round(b.getHeight() * scala);
        return new Rect((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
    }
}
