/*
 * The native callbacks arrive off the UI thread. They decode into the volatile field ultimo and
 * post a code to mHandler, which updates the view or closes the screen on the main thread. The
 * chiuso flag, set by chiudi or onDestroy, makes callbacks and messages that arrive after closing
 * do nothing. onDestroy stops the stream and the link.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.nio.ByteBuffer;

import vstc2.nativecaller.NativeCaller;

/**
 * Live view of one P2P camera, opened by StartActivity once the camera SystemValue.deviceId is
 * online. Frames (YUV420) and link status come through BridgeService's PlayInterface; each frame is
 * turned into RGB565 and shown. A dropped link shows a toast and goes back to the camera list, as
 * Back does. Leaving sends "finish", which also closes StartActivity.
 */
public class PlayActivity extends Activity implements BridgeService.PlayInterface {

    /**
     * Message codes that the callbacks post to mHandler.
     */
    private static final int FOTOGRAMMA = 1;
    private static final int CADUTA = 2;

    private ImageView immagine;
    private ProgressDialog Dialog;
    private String strDID;
    /**
     * Only the latest frame is kept. If frames arrive faster than the main thread shows them, the
     * older ones are skipped.
     */
    private volatile Bitmap ultimo;
    private volatile boolean chiuso = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (chiuso) {
                return;
            }
            if (msg.what == FOTOGRAMMA) {
                // The first frame removes the loading dialog; later dismiss calls on the closed
                // dialog have no effect.
                Dialog.dismiss();
                immagine.setImageBitmap(ultimo);
            } else if (msg.what == CADUTA) {
                Toast.makeText(getApplicationContext(), getString(R.string.pppp_status_disconnect),
                        Toast.LENGTH_LONG).show();
                chiudi();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, which would otherwise make requestWindowFeature throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.play);
        immagine = (ImageView) findViewById(R.id.playimg);
        Dialog = new ProgressDialog(this);
        Dialog.setMessage(getString(R.string.caricamento));
        Dialog.show();

        strDID = SystemValue.deviceId;
        // Registers for callbacks before the stream starts, so the first frames and status
        // messages are not lost.
        BridgeService.setPlayInterface(this);
        new Thread(new Runnable() {
            public void run() {
                NativeCaller.StartPPPPLivestream(strDID, 10, 1);
            }
        }).start();
    }

    @Override
    public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height) {
        // h264Data 1: a decoded YUV420 frame
        if (chiuso || h264Data != 1 || !did.equals(strDID)) {
            return;
        }
        // RGB565 uses 2 bytes per pixel: a 640x480 frame needs 614400 bytes, which is exactly what
        // copyPixelsFromBuffer fills.
        byte[] rgb = new byte[width * height * 2];
        NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
        ultimo = bmp;
        mHandler.sendEmptyMessage(FOTOGRAMMA);
    }

    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        // type 0: link status; anything but online (2) or connecting (0, 1) ends the view
        if (msgType == 0 && did.equals(strDID) && param > 2) {
            mHandler.sendEmptyMessage(CADUTA);
        }
    }

    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
    }

    @Override
    public void callBackAudioData(byte[] pcm, int len) {
    }

    @Override
    public void callBackH264Data(byte[] h264, int type, int size) {
    }

    private void chiudi() {
        // Guards against a second run when Back and a dropped link both call it.
        if (chiuso) {
            return;
        }
        chiuso = true;
        Dialog.dismiss();
        sendBroadcast(new Intent("finish"));
        startActivity(new Intent(this, telecamera.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            chiudi();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Set first, so frames that arrive during teardown are dropped and are not posted to the
        // destroyed view.
        chiuso = true;
        Dialog.dismiss();
        NativeCaller.StopPPPPLivestream(strDID);
        NativeCaller.StopPPPP(strDID);
        super.onDestroy();
    }
}
