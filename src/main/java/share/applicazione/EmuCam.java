/*
 * Plays a network camera's stream on a full-screen SurfaceView and, when the launching Intent asks
 * for ONVIF with PTZ, lets the user pan, tilt, zoom and jump to presets. onCreate checks the Url
 * extra, sets the layout and calls carico_oggetti to wire buttons, gestures and the surface
 * callbacks, which open, size and release an EmulatedCamera pointed at the Url. For ONVIF with
 * PTZ, ChiamateOnvif sends commands 3, 4 and 5 in turn and, if all succeed, shows the zoom and
 * preset buttons and loads the preset names. Swipes and the zoom bar store a move in appState and
 * run gotoptz (command 6), while the preset dialog runs gotopreset (command 7). Both then reread
 * the position into ptzstatus, the pan, tilt and zoom strings shared by all these paths.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sicurit.sicu.R;

import java.io.IOException;

/**
 * Implements SurfaceHolder.Callback so the camera surface's creation, resizing and destruction
 * decide when the camera is opened, started and released.
 */
public class EmuCam extends Activity implements SurfaceHolder.Callback {

    /**
     * True between startPreview and the next stopPreview; it guards the stop in surfaceChanged and
     * onConfigurationChanged so a preview that never started is not stopped.
     */
    private boolean mPreviewRunning;
    private EmulatedCamera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Index 0 is pan, set by horizontal swipes, index 1 is tilt, set by vertical swipes, and index
     * 2 is zoom, read by the zoom bar. It holds nulls until a position has been copied from
     * appState.
     */
    String[] ptzstatus = new String[3];
    private Typeface typeface;
    Animation slide_in_left, slide_out_left, slide_in_right,
            slide_out_right, slide_up, slide_down;
    ViewSwitcher viewSwitcher;
    /**
     * Index of the row picked in the preset dialog; gotopreset turns it into a token through
     * appState.getToken.
     */
    int qualepreset;
    /**
     * Compared with raw pixel distance, while the vertical threshold below is in dp and goes
     * through dp2px.
     */
    private static final int SWIPE_MIN_DISTANCE = 200;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private static final int SWIPE_MIN_DISTANCE_Y = 180;
    View.OnTouchListener gestureListener;
    private GestureDetector gestureDetector;
    LinearLayout intestazione;
    glob appState;
    LinearLayout fondolayout;
    private ImageView headerImage;
    /**
     * Kept so a second tap on the zoom button and onDestroy can both dismiss the same popup; null
     * when none is showing.
     */
    private PopupWindow mPopupWindowProgress;
    ImageButton btzoom, btpreset;
    /**
     * Preset names, filled only when ChiamateOnvif succeeds; the preset dialog lists them.
     */
    protected CharSequence[] _options;
    /**
     * Created with the same length as _options, so indexing both with one loop stays in range.
     */
    protected boolean[] _selections;
    private String daticentrale, indirizzo, utente, password, porta;
    /**
     * https chooses between getOnvifhttps and Getonvif in every ONVIF call; ptz decides whether
     * the startup queries run at all.
     */
    Boolean ptz, https;
    OnvifClass metodi_onvif;
    String loading;
    private String posizionemedia;
    /**
     * Restarts the preview once picture data arrives.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            mCamera.startPreview();
        }
    };

    /**
     * Looks up the views of the current layout and attaches their listeners. It must run after
     * every setContentView, because the old view references point to the replaced layout.
     */
    public void carico_oggetti() {
        appState = ((glob) getApplicationContext());
        // Centrale 0 uses the plain name "Dati"; any other, for example 2, gives "Dati2".
        if (appState.getCentrale() == 0) {
            daticentrale = "Dati";
        } else {
            daticentrale = "Dati" + (int) appState.getCentrale();
        }
        getSharedPreferences(daticentrale, 0);

        intestazione = (LinearLayout) findViewById(R.id.linearLayoutimg);
        final Button hometel = (Button) findViewById(R.id.hometelecamera);

        // Both navigation buttons stop and release the camera before starting the next screen, so
        // the stream is not left running behind it.
        hometel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mCamera.stopPreview();
                mPreviewRunning = false;
                mCamera.release();
                Intent myinto = new Intent(EmuCam.this, Principale.class);
                EmuCam.this.startActivity(myinto);
            }

        });
        final Button tornaintel = (Button) findViewById(R.id.prevtelecamera);

        tornaintel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mCamera.stopPreview();
                mPreviewRunning = false;
                mCamera.release();
                Intent myinto = new Intent(EmuCam.this, telecamera.class);
                startActivity(myinto);
            }

        });
        typeface = Typeface.createFromAsset(EmuCam.this.getAssets(),
                "fonts/DINRoundPro.otf");
        final TextView labelcentrale = (TextView) findViewById(R.id.centraletelecamera);
        labelcentrale.setText(appState.getDescrizione());
        final TextView labelsof = (TextView) findViewById(R.id.statoallarmetelecamere);
        labelsof.setText(appState.getDescrizioneScenario());
        labelsof.setTypeface(typeface);
        // Registering this activity as the holder callback is what later calls surfaceCreated and
        // surfaceChanged, so the camera is only opened once the surface exists.
        mSurfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        btpreset = (ImageButton) findViewById(R.id.presetimg);
        btzoom = (ImageButton) findViewById(R.id.zoomimg);
// Gesture detection
        gestureDetector = new GestureDetector(new MyGestureDetector());
        // Hands each touch on the image area to the gesture detector; the touch counts as handled
        // only when the detector reports it consumed.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };


        viewSwitcher = (ViewSwitcher) findViewById(R.id.scorriimmagine);
        // Only touches on the ViewSwitcher reach this listener; other touches reach the detector
        // through onTouchEvent.
        viewSwitcher.setOnTouchListener(gestureListener);
        // Animations
        slide_in_left = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slide_in_right = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slide_out_right = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        btzoom.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // The zoom button toggles: a tap with the popup showing closes it, otherwise it
                // builds a new one.
                if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing())
                {
                    mPopupWindowProgress.dismiss();
                    mPopupWindowProgress=null;
                }
                else
                {
                    setBrightOrContrast(1);
                }
            }});
        btpreset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0) {
                showDialog(0);
            }
        });
    }

    /**
     * Reads the launch Intent. A non-empty Url builds the full-screen camera screen, and the onvif
     * flag adds the ONVIF settings and the startup queries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent onvif = getIntent();
        String url = onvif.getStringExtra("Url");
        // The Url extra must be present. An empty value sends the user back to Principale before
        // any layout is set, and closes this screen.
        if (url.equals("")) {
            Intent torna = new Intent(EmuCam.this, Principale.class);
            startActivity(torna);
            finish();
        } else {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // Window features must be requested before setContentView adds content, so this order
            // cannot change.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The layout must be set before carico_oggetti, whose findViewById calls would
            // otherwise find nothing.
            setContentView(R.layout.telecamere);
            carico_oggetti();


            if (onvif.getBooleanExtra("onvif", false)) {
                loading = getString(R.string.caricamento);
                indirizzo = onvif.getStringExtra("UID");
                porta = onvif.getStringExtra("portaonvif");
                utente = onvif.getStringExtra("User");
                password = onvif.getStringExtra("Pw");
                https = onvif.getBooleanExtra("https", false);
                // A missing ptz extra counts as true, so PTZ controls are tried unless the Intent
                // turns them off.
                ptz = onvif.getBooleanExtra("ptz", true);
                metodi_onvif = new OnvifClass(EmuCam.this);
                btpreset.setVisibility(View.VISIBLE);
                btzoom.setVisibility(View.VISIBLE);
                posizionemedia = onvif.getStringExtra("posizionemedia");
                // An empty media position falls back to "0" before it is passed to every ONVIF
                // call.
                if (posizionemedia.equals("")) {
                    posizionemedia = "0";
                }
                if (ptz) {
                    final ChiamateOnvif chiamate = new ChiamateOnvif();
                    // From Honeycomb on, execute runs tasks one after another, so the thread pool
                    // is chosen to let this task run next to others.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        chiamate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        chiamate.execute();
                    }
                } else {
                    btzoom.setVisibility(View.INVISIBLE);
                    btpreset.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Dismissing the popup here keeps it from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
            mPopupWindowProgress.dismiss();
            mPopupWindowProgress = null;
        }
    }

    /**
     * Shows the zoom bar in a popup and sends a zoom move when the user lets go. The tipo argument
     * is not read. ptzstatus[2] must hold a number, as it does after a successful position read.
     */
    private void setBrightOrContrast(final int tipo) {
        final int quanto;
        final int canvasWidth = getWindowManager().getDefaultDisplay().getWidth();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.brightprogress, null);

        SeekBar seekBarBright = (SeekBar) layout.findViewById(R.id.brightseekBar1);
        seekBarBright.setMax(100); // HERE you can have any value that suits you as max value for the SeekBar
        // The stored zoom from 0.0 to 1.0 becomes a bar position from 0 to 100; "0.45" gives 45.
        quanto = (int) (Float.parseFloat(ptzstatus[2]) * 100);
        seekBarBright.setProgress(quanto);
        seekBarBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                // Index 2 keeps the chosen zoom; command 6 moves only the zoom, by the change from
                // the last one (progress 45 to 30 sends -0.15), off the UI thread.
                float prima = Float.parseFloat(ptzstatus[2]);
                ptzstatus[2] = String.valueOf(val / 100f);
                appState.setposition(new String[]{"0.0", "0.0", String.valueOf(val / 100f - prima)});
                new gotoptz().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });


        // The popup is half the screen width and 180 pixels tall, placed at the top of the image
        // frame, 30 pixels down.
        mPopupWindowProgress = new PopupWindow(layout, canvasWidth / 2, 180);
        mPopupWindowProgress.showAtLocation((View) findViewById(R.id.frameimmagine), Gravity.TOP, 0, 30);
    }


    /**
     * Sizes the stream to the new surface and restarts the preview. An IOException is only logged,
     * leaving mPreviewRunning false.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        try {
            // The preview is stopped before changing size, and only if it was started.
            if (mPreviewRunning) {
                mCamera.stopPreview();
            }
            int orientation = getWindowManager().getDefaultDisplay()
                    .getRotation();
            // Upright rotations use the full height; in rotations 90 and 270 four header heights
            // are taken off, so a 720 height with a 60 header gives 480.
            if ((orientation == Surface.ROTATION_0)
                    || (orientation == Surface.ROTATION_180)) {
                mCamera.setParameters1(width, height);
            } else {
                mCamera.setParameters1(width, height - intestazione.getHeight() * 4);
            }
            // The display is attached before startPreview, since the preview needs a target.
            mCamera.setPreviewDisplay(holder, mSurfaceView);
            mCamera.startPreview();
            mPreviewRunning = true;
        } catch (IOException e) {
            Log.i("EMUCAM", "IOException" + e.toString());
        }
    }

    /**
     * Opens a new EmulatedCamera each time the surface is created and points it at the Url extra;
     * surfaceDestroyed releases it again.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = EmulatedCamera.open();
        glob appState = ((glob) getApplicationContext());
        if (appState.getCentrale() == 0) {
            daticentrale = "Dati";
        } else {
            daticentrale = "Dati" + (int) appState.getCentrale();
        }
        Intent onvif = getIntent();
        String indirizzo = onvif.getStringExtra("Url");
        if (indirizzo.equals("")) {
            mCamera.stopPreview();
            mPreviewRunning = false;
            mCamera.release();
        }
        mCamera.setSource(indirizzo);
    }

    /**
     * Pairs with surfaceCreated: the camera opened there is stopped and released when the surface
     * goes away.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.stopPreview();
        mPreviewRunning = false;
        mCamera.release();
    }

    /**
     * The activity builds this dialog on the first showDialog(0) and reuses it, so the list holds
     * whatever _options contained at that moment. Any id gets the same preset list.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this).setTitle("Planets")
                .setSingleChoiceItems(_options, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is saved before the task starts, since gotopreset reads
                        // qualepreset in the background.
                        qualepreset = which;
                        final gotopreset gotopreset = new gotopreset();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            gotopreset.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            gotopreset.execute();
                        }
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Makes a multi-choice list behave like single choice: every entry except the clicked one is
     * cleared, and the clicked entry's own flag is not written here.
     */
    public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener {
        public void onClick(DialogInterface dialog, int clicked, boolean selected) {

            Log.i("Prima cosa che stampa?", _options[clicked] + " selected: " + selected);
            for (int i = 0; i < _options.length; i++) {
                if (i != clicked) {
                    _selections[i] = false;
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Only the positive button does anything: it logs the current selections.
     */
    public class DialogButtonClickHandler implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int clicked) {
            switch (clicked) {
                case DialogInterface.BUTTON_POSITIVE:
                    printSelectedPlanets();
                    break;
            }
        }
    }

    /**
     * Logs each option with its flag; it relies on _selections being as long as _options.
     */
    protected void printSelectedPlanets() {
        for (int i = 0; i < _options.length; i++) {
            Log.i("ME", _options[i] + " selected: " + _selections[i]);
        }
    }

    /**
     * Turns flings into small pan or tilt steps of 0.03. The step is stored in appState and sent
     * by gotoptz.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                getSharedPreferences("Generale", 0).getString("num", "");
                // Positive dy means the finger moved down and positive dx means right, since
                // screen y grows downwards.
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
// Find the direction of the motion.
                if (Math.abs(dy) > Math.abs(dx)) { // Greater y than x? motion is vertical.
                    // Far enough upwards tilts up, downwards tilts down; a short upward fling does nothing
                    if ((e1.getY() - e2.getY()) > dp2px(SWIPE_MIN_DISTANCE_Y)) {
                        ptzstatus[1] = "0.03";
                        ptzstatus[0] = "0";
                        ptzstatus[2] = "0";
                        appState.setposition(ptzstatus);
                        final gotoptz gotoptz = new gotoptz();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            gotoptz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            gotoptz.execute();
                        }
                    } else if (dy > 0) {
                        ptzstatus[1] = "-0.03";
                        ptzstatus[0] = "0";
                        ptzstatus[2] = "0";
                        appState.setposition(ptzstatus);
                        final gotoptz gotoptz = new gotoptz();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            gotoptz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            gotoptz.execute();
                        }
                    }
                } else { // horizontal: left or right, far and fast enough?
                    // Both a distance over 200 pixels and a speed over 100 are needed, so a slow
                    // long drag or a fast short flick moves nothing.
                    if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // A right-to-left swipe pans by -0.03; left-to-right pans by +0.03.
                        if (dx < 0) {
                            ptzstatus[0] = "-0.03";
                            ptzstatus[1] = "0.00";
                            ptzstatus[2] = "0";
                            appState.setposition(ptzstatus);
                            final gotoptz gotoptz = new gotoptz();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                gotoptz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                gotoptz.execute();
                            }
                        } else {
                            ptzstatus[0] = "0.03";
                            ptzstatus[1] = "0.00";
                            ptzstatus[2] = "0";
                            appState.setposition(ptzstatus);
                            final gotoptz gotoptz = new gotoptz();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                gotoptz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                gotoptz.execute();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the fling is printed and dropped, so a bad gesture
                // never reaches the caller.
                e.printStackTrace();
            }
            // Always reports the fling as not consumed.
            return false;
        }
    }

    /**
     * Touches that no view consumes also reach the gesture detector, so flings work outside the
     * image area too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5; 180 dp at density 2.0 gives 360.5.
     */
    public float dp2px(int dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (dipValue * scale + 0.5f);
    }


    /**
     * Both orientations do the same work: reload the layout, release a running camera and wire the
     * new views. The new SurfaceView then opens a camera again through surfaceCreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads the layout when the screen turns to landscape or portrait
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.telecamere);
            if (mPreviewRunning) {
                mCamera.stopPreview();
                mPreviewRunning = false;
                mCamera.release();
            }
            carico_stringhe();
            carico_oggetti();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.telecamere);
            if (mPreviewRunning) {
                mCamera.stopPreview();
                mPreviewRunning = false;
                mCamera.release();
            }
            carico_stringhe();
            carico_oggetti();
        }
    }

    public void carico_stringhe() {
    }

    /** After a move the camera's position is read again (command 4): the zoom bar starts from it. */
    private boolean leggiPosizione() {
        // Command 4 reads the position; the second number is 0 because no preset is involved.
        boolean esito = https ? metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, 4, 0, posizionemedia)
                : metodi_onvif.Getonvif(indirizzo, porta, password, utente, 4, 0, posizionemedia);
        // This runs from doInBackground, so ptzstatus is replaced on a worker thread, and only
        // when the read succeeded.
        if (esito)
            ptzstatus = appState.getposition();
        return esito;
    }

    /**
     * Sends the move already stored in appState, then rereads the position. A toast reports a
     * failure of either step.
     */
    private class gotoptz extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog Dialog = new ProgressDialog(EmuCam.this);

        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(loading);
            Dialog.show();
        }

        protected Boolean doInBackground(final Void... args) {
            Boolean esito;
            if (!https) {
                esito = metodi_onvif.Getonvif(indirizzo, porta, password, utente, 6, 0, posizionemedia);
            } else {
                esito = metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, 6, 0, posizionemedia);
            }
            // The && skips the position read when the move fails, and the result is true only if
            // both succeed.
            return esito && leggiPosizione();
        }

        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            if (result == false) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.socker),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Moves the camera to the preset picked in the dialog, then rereads the position.
     */
    private class gotopreset extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog Dialog = new ProgressDialog(EmuCam.this);
        String token;

        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(loading);
            Dialog.show();
        }

        protected Boolean doInBackground(final Void... args) {
            // The preset token must be a decimal integer string; parseInt throws on anything else.
            Boolean esito = https ? metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, 7, Integer.parseInt(appState.getToken(qualepreset)), posizionemedia)
                    : metodi_onvif.Getonvif(indirizzo, porta, password, utente, 7, Integer.parseInt(appState.getToken(qualepreset)), posizionemedia);
            return esito && leggiPosizione();
        }

        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            if (result == false) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.socker),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Startup sequence for a PTZ camera: commands 3, 4 and 5 must each succeed in that order
     * before the controls are shown.
     */
    private class ChiamateOnvif extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog Dialog = new ProgressDialog(EmuCam.this);
        Boolean esito = false;

        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(loading);
            Dialog.show();
        }

        /**
         * Each command runs only if the previous one succeeded, so the first failure ends the
         * chain with esito false.
         */
        protected Boolean doInBackground(final Void... args) {

            if (!https) {
                if (metodi_onvif.Getonvif(indirizzo, porta, password, utente, 3, 0, posizionemedia)) {
                    if (metodi_onvif.Getonvif(indirizzo, porta, password, utente, 4, 0, posizionemedia)) {
                        if (metodi_onvif.Getonvif(indirizzo, porta, password, utente, 5, 0, posizionemedia)) {
                            // The position is copied only after all three commands succeed, so on
                            // failure ptzstatus stays as it was.
                            ptzstatus = appState.getposition();
                            esito = true;
                        } else {
                            esito = false;
                        }
                    } else {
                        esito = false;
                    }
                } else {
                    esito = false;
                }
            } else {
                if (metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, 3, 0, posizionemedia)) {
                    if (metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, 4, 0, posizionemedia)) {
                        if (metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, 5, 0, posizionemedia)) {
                            ptzstatus = appState.getposition();
                            esito = true;
                        } else {
                            esito = false;
                        }
                    } else {
                        esito = false;
                    }
                } else {
                    esito = false;
                }
            }


            return esito;
        }

        /**
         * Runs on the UI thread: success shows the controls and loads the preset names, failure
         * hides both buttons.
         */
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            if (result) {
                btzoom.setVisibility(View.VISIBLE);
                btpreset.setVisibility(View.VISIBLE);
                // A fresh selection array of matching length is made each time the names are
                // loaded.
                _options = appState.getProfili();
                _selections = new boolean[_options.length];
            } else {
                btzoom.setVisibility(View.INVISIBLE);
                btpreset.setVisibility(View.INVISIBLE);
            }
        }
    }
}
