/*
 * Plays a camera stream and, for PTZ cameras, drives pan, tilt, zoom and presets through ONVIF
 * commands. onCreate wires the header buttons and the VideoView. Only when "ptz" is true does it
 * store the connection extras, attach the fling detector and run ComandoOnvif command 3; a
 * successful run fills ptzstatus and the preset arrays and shows the zoom and preset buttons. Each
 * later fling, zoom release or preset choice runs another ComandoOnvif, which also reads the
 * position into ptzstatus again. Playback starts in onResume and stops in onPause.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.sicurit.sicu.R;

/**
 * Plays the stream URL given under LOCATION (an IP camera's URL, or an ONVIF camera's RTSP URI
 * with its credentials) in the platform's VideoView, on the layout of VideoActivity. For an ONVIF
 * camera with PTZ ("ptz" true) it loads the PTZ position and presets; a fling pans or tilts, the
 * zoom bar moves the zoom to the chosen value, and a preset can be recalled.
 */
public class VideoVlc extends Activity {

    /**
     * Intent extra key that holds the stream URL as a string.
     */
    public static final String LOCATION = "location";

    /**
     * The horizontal fling thresholds are raw pixels and pixels per second, with no density
     * scaling.
     */
    private static final int SWIPE_MIN_DISTANCE = 200;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    /**
     * The vertical threshold is in dp; onFling multiplies it by the display density, so 180 dp
     * becomes 360 px at density 2.
     */
    private static final int SWIPE_MIN_DISTANCE_Y = 180;
    /** pan/tilt speed of one fling, held for one move of OnvifClass */
    private static final String PASSO = "0.10";

    private VideoView videoView;
    private Uri video;
    private ImageButton btzoom, btpreset;
    private PopupWindow mPopupWindowProgress;
    private GestureDetector gestureDetector;
    private glob appState;
    private OnvifClass metodi_onvif;
    /**
     * Connection data for OnvifClass, all taken from the intent's extras. posizionemedia is passed
     * unchanged to every OnvifClass call and is "0" when the extra is missing or empty.
     */
    private String indirizzo, porta, utente, password, posizionemedia, loading;
    private boolean https;
    /** pan, tilt, zoom as the camera last reported them */
    private String[] ptzstatus;
    /**
     * Preset names shown in the dialog and their matching tokens, with the same index in both
     * arrays; only a successful command 3 sets them.
     */
    private String[] presetNomi, presetToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        appState = (glob) getApplicationContext();
        loading = getString(R.string.caricamento);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
        ((TextView) findViewById(R.id.centralestream)).setText(appState.getDescrizione());
        TextView tvtelecamera = (TextView) findViewById(R.id.scenaristream);
        tvtelecamera.setText(appState.getDescrizioneScenario());
        tvtelecamera.setTypeface(tf);
        findViewById(R.id.homestream).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts the target screen without finishing this one; onPause then stops
                // playback.
                startActivity(new Intent(VideoVlc.this, Principale.class));
            }
        });
        Button btprev = (Button) findViewById(R.id.prevstream);
        btprev.setTypeface(tf);
        btprev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(VideoVlc.this, telecamera.class));
            }
        });

        Intent intent = getIntent();
        // The extra is parsed once, and onResume reuses this Uri on every return.
        video = Uri.parse(intent.getStringExtra(LOCATION));
        videoView = (VideoView) findViewById(R.id.VideoView);
        // No media controller is attached, so no playback controls are overlaid on the video.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the platform's own error dialog is
                // not shown and no completion callback follows.
                Toast.makeText(getApplicationContext(), getString(R.string.socker), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        btzoom = (ImageButton) findViewById(R.id.BtZoom);
        btpreset = (ImageButton) findViewById(R.id.BtPreset);
        // Both buttons stay hidden until command 3 succeeds; onPostExecute then makes them
        // visible.
        btzoom.setVisibility(View.INVISIBLE);
        btpreset.setVisibility(View.INVISIBLE);
        btzoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The zoom button toggles the bar: a second press closes the open bar instead of
                // stacking another popup.
                if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
                    mPopupWindowProgress.dismiss();
                    mPopupWindowProgress = null;
                } else {
                    mostraZoom();
                }
            }
        });
        btpreset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mostraPreset();
            }
        });

        // Only an ONVIF camera with PTZ passes "ptz" true.
        if (intent.getBooleanExtra("ptz", false)) {
            // The ONVIF address comes from the extra "UID".
            indirizzo = intent.getStringExtra("UID");
            porta = intent.getStringExtra("portaonvif");
            utente = intent.getStringExtra("User");
            password = intent.getStringExtra("Pw");
            https = intent.getBooleanExtra("https", false);
            posizionemedia = intent.getStringExtra("posizionemedia");
            if (posizionemedia == null || posizionemedia.equals("")) {
                posizionemedia = "0";
            }
            metodi_onvif = new OnvifClass(this);
            gestureDetector = new GestureDetector(this, new MyGestureDetector());
            ((ViewSwitcher) findViewById(R.id.scorrivideo)).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // Loads the PTZ data. Until this succeeds, ptzstatus is null and every fling is
            // ignored.
            new ComandoOnvif(3, 0, null).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The URI is set again on every resume, so playback reconnects from scratch after each
        // pause.
        videoView.setVideoURI(video);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.stopPlayback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without PTZ there is no detector, so touches on the activity are not consumed.
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    private void muovi(String pan, String tilt, String zoom) {
        // Runs command 6 with index 0 and the three speeds as strings, in the order pan, tilt,
        // zoom.
        new ComandoOnvif(6, 0, new String[]{pan, tilt, zoom}).execute();
    }

    /** Fling up/down tilts up/down, left/right pans left/right. */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (ptzstatus == null || e1 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Example at density 2: a vertical fling must travel more than 360 px. dy of -400
            // (finger moving up) tilts with "0.10", and dy of +400 tilts with "-0.10". Vertical
            // flings have no velocity test.
            float minY = SWIPE_MIN_DISTANCE_Y * getResources().getDisplayMetrics().density;
            if (Math.abs(dy) > Math.abs(dx)) {
                if (Math.abs(dy) > minY) {
                    muovi("0", dy < 0 ? PASSO : "-" + PASSO, "0");
                    return true;
                }
            } else if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                muovi(dx < 0 ? "-" + PASSO : PASSO, "0", "0");
                return true;
            }
            return false;
        }
    }

    /** Zoom bar at the current zoom; on release the zoom moves to the chosen value. */
    private void mostraZoom() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.brightprogress, null);
        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.brightseekBar1);
        seekBar.setMax(100);
        // ptzstatus[2] is read as a fraction of 1, so "0.35" puts the bar at 35 of 100.
        final float attuale = Float.parseFloat(ptzstatus[2]);
        seekBar.setProgress(Math.round(attuale * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // speed held for the one-second move: the distance to go
                float velocita = seekBar.getProgress() / 100f - attuale;
                // Example: released at 60 with attuale 0.35, the bar sends a zoom speed of about
                // 0.25. Released at 35 it sends nothing. The popup closes in both cases.
                if (velocita != 0) {
                    muovi("0", "0", String.valueOf(velocita));
                }
                if (mPopupWindowProgress != null) {
                    mPopupWindowProgress.dismiss();
                    mPopupWindowProgress = null;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // The popup is half the screen width and 180 px tall, placed at the top of the window and
        // 30 px down.
        mPopupWindowProgress = new PopupWindow(layout, getWindowManager().getDefaultDisplay().getWidth() / 2, 180);
        mPopupWindowProgress.showAtLocation((View) findViewById(R.id.framevideo), Gravity.TOP, 0, 30);
    }

    private void mostraPreset() {
        // The chosen item indexes both arrays: the name that was shown and its token.
        new AlertDialog.Builder(this).setItems(presetNomi, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Preset tokens must be numeric; a non-numeric token shows the error toast and
                    // sends no command.
                    new ComandoOnvif(7, Integer.parseInt(presetToken[which]), null).execute();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.socker), Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    private boolean onvif(int cmd, int indice) {
        // https selects getOnvifhttps; both calls take the password before the user.
        if (https) {
            return metodi_onvif.getOnvifhttps(indirizzo, porta, password, utente, cmd, indice, posizionemedia);
        }
        return metodi_onvif.Getonvif(indirizzo, porta, password, utente, cmd, indice, posizionemedia);
    }

    /**
     * One ONVIF command off the UI thread: 3 loads PTZ, position and presets; 6 moves at the
     * given speeds; 7 recalls a preset. After a move the position is read again.
     */
    private class ComandoOnvif extends AsyncTask<Void, Void, Boolean> {
        /**
         * Each task has its own progress dialog, shown from onPreExecute until onPostExecute.
         */
        private final ProgressDialog Dialog = new ProgressDialog(VideoVlc.this);
        private final int comando, indice;
        private final String[] velocita;
        /**
         * Filled in doInBackground from glob, then copied into the activity's fields in
         * onPostExecute, which runs on the UI thread.
         */
        private String[] posizione, nomi, token;

        ComandoOnvif(int comando, int indice, String[] velocita) {
            this.comando = comando;
            this.indice = indice;
            this.velocita = velocita;
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(loading);
            Dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean esito;
            if (comando == 3) {
                // The && chain stops at the first failure: command 3, then 4 (the position read
                // also used after a move), then 5. Any failure leaves the names and the position
                // unread.
                esito = onvif(3, 0) && onvif(4, 0) && onvif(5, 0);
                if (esito) {
                    nomi = appState.getProfili();
                    // One token per profile name, fetched from glob by index.
                    token = new String[nomi.length];
                    for (int i = 0; i < nomi.length; i++) {
                        token[i] = appState.getToken(i);
                    }
                }
            } else {
                if (comando == 6) {
                    // The speeds reach the move command through glob's position slot, which is set
                    // just before command 6 runs.
                    appState.setposition(velocita);
                }
                // Commands 6 and 7 are each followed by command 4, so a successful move or recall
                // is followed by a fresh position read.
                esito = onvif(comando, indice) && onvif(4, 0);
            }
            if (esito) {
                posizione = appState.getposition();
            }
            return esito;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Dialog.dismiss();
            if (result) {
                // A failed command leaves the last known position in ptzstatus.
                ptzstatus = posizione;
            }
            if (comando == 3) {
                if (result) {
                    presetNomi = nomi;
                    presetToken = token;
                }
                // Button visibility follows only the result of command 3; a failure of any later
                // command shows a toast instead.
                btzoom.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
                btpreset.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
            } else if (!result) {
                Toast.makeText(getApplicationContext(), getString(R.string.socker), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
