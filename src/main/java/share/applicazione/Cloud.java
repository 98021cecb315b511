/*
 * Manages the app's cloud account from one screen: logging in, logging out and choosing the
 * notification sound, all stored in the "Generale" preferences. onCreateView inflates the layout,
 * then carico_stringhe loads strings, the font and the shared glob state, and only after that
 * carico_oggetti binds the views and installs the button handlers. Each handler runs its Api_Cloud
 * calls on a new background thread and reports the outcome to progressHandler through Message.arg1
 * codes, so the views are updated on the main thread. The fields DeviceID, Api_token,
 * IdNotificaAudio and token_salvato are shared by those threads, the handler and the save methods.
 * cancelladati and the copySharedPreferences helpers remove cloud panels from the numbered "Dati"
 * preference files and close the gaps.
 */
package share.applicazione;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Fragment backing the cloud login layout; it holds its view references and session values in
 * fields so the worker threads and progressHandler can reach them.
 */
public class Cloud extends Fragment {

    RadioButton tbgprs;
    RadioButton lang;
    ImageView img3g;
    ImageView imgwifi;
    RadioButton lansi;

    int WIFI;
    int MOBILE;
    /**
     * Single progress dialog shared by all actions: it is shown on the main thread before a worker
     * starts and dismissed by that worker after the result message is sent.
     */
    ProgressDialog progressDialog;
    private String caricamento;
    String elimina;
    String eliminate;
    String elimina2;
    String testo;
    String Yes;
    private Typeface tf;
    TextView tv;
    TextView utente;
    Button bttest;
    Button LogOut;
    Button btnNotifiche;
    TextView passutente;
    TextView labimpostazioni;
    TextView tipolan;
    Button buttavvia;
    TextView tvscenario;
    TextView indirizzoip;
    TextView codutente;
    TextView nomecentrale;
    TextView porta;
    EditText textutente;
    EditText textpassword;
    EditText textporta;
    EditText textindirizzo;
    EditText textcodice;
    EditText textnomecentrale;
    SharedPreferences Generale;
    String daticentrale;
    String daticentrale1;
    String quale;
    String Num;
    int NUM;
    /**
     * Application object cast from the application context; it carries session values, sound lists
     * and panel counts for the rest of the app.
     */
    glob appState;
    View rootView;
    MediaPlayer mediaPlayer = null;
    /**
     * Value of the "token" preference, read at login and passed to setprefs and, on failure or
     * logout, written back as the ApiToken by progressHandler.
     */
    String token_salvato;
    String DeviceID;
    String Api_token;
    Api_Cloud api_cloud;
    String cloud;
    /**
     * Parsed "Cloud" flag: 1 once a login has been saved by salva_dati_cloud, 0 otherwise.
     */
    int tipo;
    /**
     * Id of the chosen notification sound, kept equal to the "IdNotificaAudio" preference and to
     * appState whenever it changes.
     */
    String IdNotificaAudio;
    String annulla = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container the fragment creates no view, and none of the handlers below
        // are installed.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_logcloud, container, false);

        // Must run before carico_oggetti, which uses tf and appState set here.
        carico_stringhe();

        carico_oggetti();

        return rootView;
    }

    /**
     * Index chosen in the sound dialog; written by the list click and read later by the OK
     * button's worker thread.
     */
    int whichSound = 0;

    public void carico_stringhe() {

        caricamento = getString(R.string.caricamento);
        elimina2 = getString(R.string.elimina2);
        elimina = getString(R.string.elimina);
        eliminate = getString(R.string.eliminate);
        testo = getString(R.string.nomealert);
        Yes = getString(R.string.Yes);
        annulla = getString(R.string.labelannulla);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINRoundPro.otf");
        // The application context is expected to be a glob instance; any other type makes this
        // cast throw ClassCastException.
        appState = (glob) getActivity().getApplicationContext();

    }

    public void carico_oggetti() {
        api_cloud = new Api_Cloud();
        utente = (TextView) rootView.findViewById(R.id.lablutente);
        utente.setTypeface(tf);
        utente.setText(getString(R.string.labeluser));
        passutente = (TextView) rootView.findViewById(R.id.labelpassword);
        passutente.setTypeface(tf);
        passutente.setText(getString(R.string.labelpassword));
        textutente = (EditText) rootView.findViewById(R.id.textutente);
        textutente.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textutente.setTypeface(tf);
        textpassword = (EditText) rootView.findViewById(R.id.textpassword);
        textpassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textpassword.setTypeface(tf);
        // "Generale" stores login state, credentials, device id, API token, the sound id and the
        // panel count "num".
        Generale = this.getActivity().getSharedPreferences("Generale", MODE_PRIVATE);
        Num = Generale.getString("num", "");
        NUM = appState.getCentrale();
        DeviceID = Generale.getString("DeviceID", "");
        Api_token = Generale.getString("ApiToken", "");
        IdNotificaAudio = Generale.getString("IdNotificaAudio", "");
        // Pushes the stored values into appState before any network call, so other screens see the
        // last saved session right away.
        appState.setIdNotificaAudio(IdNotificaAudio);
        appState.setDeviceID(DeviceID);
        appState.setApi_token(Api_token);
        cloud = Generale.getString("Cloud", "0");
        // "Cloud" defaults to "0", so a fresh install parses 0; a stored value that is not a
        // number would throw NumberFormatException here.
        tipo = Integer.parseInt(cloud);
        // Only when a login is already saved is the user profile refreshed, on a background thread
        // because the Api_Cloud calls run off the main thread.
        if (tipo == 1) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String result = api_cloud.GetuserInfo(DeviceID, Api_token);
                    if (result != null) {
                        try {
                            // A malformed profile response only prints the JSONException; the
                            // sound preference is still fetched below.
                            salva_anagrafica_utente(result);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String idnotificaAudio = api_cloud.GetSoundPrefs(DeviceID, Api_token);
                        if (idnotificaAudio != null) {
                            int iSelected = 0;
                            // Looks up the server's sound id in lstResAudio; an id not in the list
                            // gives -1 and falls back to entry 0, so for an unknown id both the
                            // index and the id become those of the first sound.
                            iSelected = Arrays.asList(appState.lstResAudio).indexOf(idnotificaAudio);
                            if (iSelected < 0) {
                                iSelected = 0;
                                idnotificaAudio = appState.lstResAudio[iSelected];
                            }
                            // Channels and preferences are touched only when the server's sound
                            // differs from the locally stored one.
                            if (!IdNotificaAudio.equals(idnotificaAudio)) {
                                // Notification channels exist only from Android O, and a channel's
                                // sound cannot be changed after creation, so the five channels
                                // named for this sound index are deleted; with iSelected 2 they
                                // are Allarme2, Inserimento2, Disinserimento2, Guasto2 and
                                // Messaggio2.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String channel = "Allarme" + iSelected;
                                    String channelI = "Inserimento" + iSelected;
                                    String channelD = "Disinserimento" + iSelected;
                                    String channelG = "Guasto" + iSelected;
                                    String channelM = "Messaggio" + iSelected;
                                    NotificationManager mNotificationManager = (NotificationManager) appState.getSystemService(Context.NOTIFICATION_SERVICE);

                                    // Each channel is looked up first so only channels that exist
                                    // are deleted.
                                    if (mNotificationManager.getNotificationChannel(channel) != null) {
                                        mNotificationManager.deleteNotificationChannel(channel);
                                    }

                                    if (mNotificationManager.getNotificationChannel(channelI) != null) {
                                        mNotificationManager.deleteNotificationChannel(channelI);
                                    }

                                    if (mNotificationManager.getNotificationChannel(channelD) != null) {
                                        mNotificationManager.deleteNotificationChannel(channelD);
                                    }

                                    if (mNotificationManager.getNotificationChannel(channelG) != null) {
                                        mNotificationManager.deleteNotificationChannel(channelG);
                                    }

                                    if (mNotificationManager.getNotificationChannel(channelM) != null) {
                                        mNotificationManager.deleteNotificationChannel(channelM);
                                    }
                                }

                                // The field is set first because salva_dati_notifica writes the
                                // field's value, not a parameter.
                                IdNotificaAudio = idnotificaAudio;
                                salva_dati_notifica();
                                appState.setIdNotificaAudio(IdNotificaAudio);
                            }
                        }
                    }
                }
            };
            thread.start();
        }

        RadioGroup vrg = (RadioGroup) rootView.findViewById(R.id.radioGroup1);

        // Panel settings live in one preference file per panel: index 0 uses "Dati", any other
        // index n uses "Dati" followed by n, for example "Dati2".
        if (appState.getCentrale() == 0) {
            daticentrale = "Dati";
        } else {
            daticentrale = "Dati" + appState.getCentrale();
        }

        SharedPreferences Dati = getActivity().getSharedPreferences(daticentrale, MODE_PRIVATE);
        // Prefills the fields with the credentials saved by the last successful login, or with
        // empty text after a logout or error reset.
        String utentecaricato = Generale.getString("Utente_Cloud", "");
        textutente.setText(utentecaricato);
        String passcaricato = Generale.getString("Password_Cloud", "");
        textpassword.setText(passcaricato);

        bttest = (Button) rootView.findViewById(R.id.btTest);
        bttest.setText(R.string.login);
        bttest.setTypeface(tf);

        // Login: registers a device, authenticates, stores the profile and session, links the push
        // token and syncs the sound, reporting arg1 0 on success and arg1 1 on any failure.
        bttest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown before the worker starts; every branch of the worker dismisses it after
                // its result message.
                progressDialog = ProgressDialog.show(getActivity(), "", caricamento);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // The outer catch handles any other exception, such as a missing "Data" or
                        // "Token" key in the register response, by clearing the preferences link,
                        // unregistering and reporting arg1 1.
                        try {
                            String password = textpassword.getText().toString().trim();

                            try {
                                // An empty username or empty password skips all network calls and
                                // reports arg1 1, which also clears the saved cloud data.
                                if (!textutente.getText().toString().trim().equals("")) {
                                    if (!password.equals("")) {
                                        // Read before registering so the same token can be linked
                                        // to the new device id and API token by setprefs.
                                        token_salvato = Generale.getString("token", "");

                                        // A new device id is built on every login from the device
                                        // serial, Android id and build constants.
                                        DeviceID = GenerateDeviceId();
                                        String userauth = api_cloud.RegisterClient(DeviceID, textutente.getText().toString().trim(), password);
                                        if (userauth != null) {
                                            // The register response must hold a "Data" object with
                                            // a "Token" key; a missing key throws JSONException
                                            // into the outer catch.
                                            JSONObject mainObject = new JSONObject(userauth);
                                            JSONObject Data = new JSONObject();
                                            Data = mainObject.getJSONObject("Data");

                                            Api_token = Data.get("Token").toString();
                                            appState.setApi_token(Api_token);
                                            appState.setDeviceID(DeviceID);
                                            // Authenticates with the fresh id and token before the
                                            // profile is requested.
                                            api_cloud.Authenticate(DeviceID, Api_token);
                                            String result = api_cloud.GetuserInfo(DeviceID, Api_token);
                                            if (result != null) {
                                                salva_anagrafica_utente(result);
                                                // The "Cloud" flag becomes "1" only after the
                                                // profile has been parsed and saved without an
                                                // exception.
                                                salva_dati_cloud(textutente.getText().toString().trim(), password, "1", DeviceID, Api_token);
                                                if (result != null) {
                                                    appState.onStart();
                                                    // setprefs links token_salvato to this device and
                                                    // API token; the sound preference is fetched from
                                                    // the server only when this returns true.
                                                    boolean isOk = api_cloud.setprefs(token_salvato, DeviceID, Api_token);
                                                    if (isOk) {
                                                        String idnotificaAudio = api_cloud.GetSoundPrefs(DeviceID, Api_token);
                                                        // Same lookup and fallback to entry 0 as at startup,
                                                        // but here the result is always saved, without
                                                        // comparing it to the stored id or deleting
                                                        // channels.
                                                        if (idnotificaAudio != null) {
                                                            int iSelected = 0;
                                                            iSelected = Arrays.asList(appState.lstResAudio).indexOf(idnotificaAudio);
                                                            if (iSelected < 0) {
                                                                iSelected = 0;
                                                                idnotificaAudio = appState.lstResAudio[iSelected];
                                                            }
                                                            IdNotificaAudio = idnotificaAudio;
                                                            salva_dati_notifica();
                                                            appState.setIdNotificaAudio(IdNotificaAudio);
                                                        }
                                                        // arg1 0 makes progressHandler show the success text
                                                        // and swap the login button for logout and
                                                        // notifications.
                                                        Message msg = new Message();
                                                        msg.arg1 = 0;
                                                        progressHandler.sendMessage(msg);
                                                        // The 1.1 second pause keeps the result text visible
                                                        // on the dialog before it is dismissed.
                                                        sleep(1100);
                                                        progressDialog.dismiss();
                                                    } else {
                                                        // When linking fails, the token is first set with
                                                        // empty device and API values and then set again
                                                        // with the real ones; both results are discarded and
                                                        // success is still reported.
                                                        boolean i3 = api_cloud.setprefs(token_salvato, "", "");

                                                        i3 = api_cloud.setprefs(token_salvato, DeviceID, Api_token);
                                                        Message msg = new Message();
                                                        msg.arg1 = 0;
                                                        progressHandler.sendMessage(msg);
                                                        sleep(1100);
                                                        progressDialog.dismiss();
                                                    }

                                                } else {
                                                    Message msg = new Message();
                                                    msg.arg1 = 1;

                                                    progressHandler.sendMessage(msg);
                                                    sleep(1100);
                                                    progressDialog.dismiss();
                                                }
                                            } else {
                                                // A null profile response reports arg1 1, which
                                                // resets the saved cloud login.
                                                Message msg = new Message();
                                                msg.arg1 = 1;

                                                progressHandler.sendMessage(msg);
                                                sleep(1100);
                                                progressDialog.dismiss();
                                            }
                                        } else {
                                            // A null register response reports arg1 1 in the same
                                            // way.
                                            Message msg = new Message();
                                            msg.arg1 = 1;

                                            progressHandler.sendMessage(msg);
                                            sleep(1100);
                                            progressDialog.dismiss();
                                        }
                                    } else {

                                        // Empty password: error reset without contacting the
                                        // server.
                                        Message msg = new Message();
                                        msg.arg1 = 1;

                                        progressHandler.sendMessage(msg);
                                        try {
                                            sleep(1100);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    // Empty username: error reset without contacting the server.
                                    Message msg = new Message();
                                    msg.arg1 = 1;

                                    progressHandler.sendMessage(msg);
                                    sleep(1100);
                                    progressDialog.dismiss();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // The token is read again here because an exception can come before
                            // token_salvato is set; the client is unregistered only when clearing
                            // the link succeeds.
                            String token = Generale.getString("token", "");
                            boolean i3 = false;
                            i3 = api_cloud.setprefs(token, "", "");
                            if (i3) {
                                api_cloud.UnregisterClient(DeviceID, Api_token);
                            }

                            Message msg = new Message();
                            msg.arg1 = 1;

                            progressHandler.sendMessage(msg);
                            try {
                                sleep(1100);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            progressDialog.dismiss();

                            Log.i(e.getMessage(), "");
                        }
                        // Runs after every branch of the login worker.
                        progressDialog.dismiss();
                    }
                };
                thread.start();
            }

        });

        LogOut = (Button) rootView.findViewById(R.id.btnLogOut);
        LogOut.setText(R.string.logout);
        LogOut.setTypeface(tf);
        // Logout: empty fields only show an error (arg1 3); otherwise the device is unregistered
        // on a worker thread and arg1 2 clears credentials, cloud panels and the UI.
        LogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(getActivity(), "", caricamento);
                // The check is made on the main thread before any worker is started, and nothing
                // stored is changed in this branch.
                if ((textutente.getText().toString().trim().equals("")) || (textpassword.getText().toString().trim().equals(""))) {
                    Message msg = new Message();
                    msg.arg1 = 3;
                    progressHandler.sendMessage(msg);
                    try {
                        Thread.sleep(1100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    progressDialog.dismiss();
                } else {

                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                try {
                                    // Demo builds only unregister the client; other builds first
                                    // clear the preferences link for the stored token. Neither
                                    // result is checked before arg1 2 is sent.
                                    if (Config.DEMO) {
                                        api_cloud.UnregisterClient(DeviceID, Api_token);

                                        Message msg = new Message();
                                        msg.arg1 = 2;
                                        progressHandler.sendMessage(msg);
                                        sleep(1100);
                                        progressDialog.dismiss();
                                    } else {
                                        String token = Generale.getString("token", "");
                                        Boolean i3 = false;
                                        i3 = api_cloud.setprefs(token, "", "");
                                        api_cloud.UnregisterClient(DeviceID, Api_token);

                                        Message msg = new Message();
                                        msg.arg1 = 2;
                                        progressHandler.sendMessage(msg);
                                        sleep(1100);
                                        progressDialog.dismiss();
                                    }

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                // Any exception during logout shows the generic error (arg1 3) and
                                // leaves the stored data as it is.
                                Message msg = new Message();
                                msg.arg1 = 3;
                                progressHandler.sendMessage(msg);
                                try {
                                    sleep(1100);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                progressDialog.dismiss();

                                Log.i(e.getMessage(), "");
                            }
                            progressDialog.dismiss();
                        }
                    };
                    thread.start();
                }
            }
        });

        btnNotifiche = (Button) rootView.findViewById(R.id.btnNotifiche);

        btnNotifiche.setTypeface(tf);

        // Opens a single-choice list of sounds, plays each tapped entry, and on OK sends the
        // chosen sound to the server before saving it locally.
        btnNotifiche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.NotificaSuono);
                int iSelected = 0;
                // Preselects the current sound; an id not found in lstResAudio falls back to entry
                // 0.
                iSelected = Arrays.asList(appState.lstResAudio).indexOf(appState.getIdNotificaAudio());
                if (iSelected < 0) {
                    iSelected = 0;
                }

                // Seeded with the current index so OK without a tap keeps the current sound.
                whichSound = iSelected;

                alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // whichSound must be a valid index into the description list before a
                        // worker is started.
                        if (appState.GetLstDescAudio().length > whichSound) {
                            progressDialog = ProgressDialog.show(getActivity(), "", caricamento);
                            new Thread() {
                                public void run() {
                                    try {
                                        int iSelected = 0;
                                        // The current index is computed again here because it can
                                        // have changed since the dialog opened.
                                        iSelected = Arrays.asList(appState.lstResAudio).indexOf(appState.getIdNotificaAudio());
                                        if (iSelected < 0) {
                                            iSelected = 0;
                                        }
                                        // Choosing the sound already in use sends nothing to the
                                        // server and just closes the dialog.
                                        if (iSelected == whichSound) {
                                            progressDialog.dismiss();
                                        } else {
                                            IdNotificaAudio = appState.lstResAudio[whichSound];
                                            // Local preferences and appState change only when the
                                            // server accepts the new sound; on false nothing is
                                            // saved and no channel is deleted.
                                            if (api_cloud.SetSoundPrefs(DeviceID, Api_token, IdNotificaAudio)) {
                                                salva_dati_notifica();
                                                appState.setIdNotificaAudio(IdNotificaAudio);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    // Here iSelected is the index of the previous sound,
                                                    // so its channels are deleted; switching from sound
                                                    // 1 to sound 3 removes Allarme1, Inserimento1 and
                                                    // the other three.
                                                    String channel = "Allarme" + iSelected;
                                                    String channelI = "Inserimento" + iSelected;
                                                    String channelD = "Disinserimento" + iSelected;
                                                    String channelG = "Guasto" + iSelected;
                                                    String channelM = "Messaggio" + iSelected;
                                                    NotificationManager mNotificationManager = (NotificationManager) appState.getSystemService(Context.NOTIFICATION_SERVICE);

                                                    if (mNotificationManager.getNotificationChannel(channel) != null) {
                                                        mNotificationManager.deleteNotificationChannel(channel);
                                                    }

                                                    if (mNotificationManager.getNotificationChannel(channelI) != null) {
                                                        mNotificationManager.deleteNotificationChannel(channelI);
                                                    }

                                                    if (mNotificationManager.getNotificationChannel(channelD) != null) {
                                                        mNotificationManager.deleteNotificationChannel(channelD);
                                                    }

                                                    if (mNotificationManager.getNotificationChannel(channelG) != null) {
                                                        mNotificationManager.deleteNotificationChannel(channelG);
                                                    }

                                                    if (mNotificationManager.getNotificationChannel(channelM) != null) {
                                                        mNotificationManager.deleteNotificationChannel(channelM);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {

                                        // An exception here sends arg1 1, which also resets the
                                        // saved cloud login and panels.
                                        Message msg = new Message();
                                        msg.arg1 = 1;

                                        progressHandler.sendMessage(msg);

                                        try {
                                            sleep(1100);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                        progressDialog.dismiss();

                                        Log.i(e.getMessage(), "");
                                    }
                                    progressDialog.dismiss();
                                }
                            }.start();
                        }
                    }
                });

                alert.setNegativeButton(getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                // Each tap records the index and previews it from lstResAndrodiAudio, the list of
                // playable resource ids in the same order.
                alert.setSingleChoiceItems(appState.GetLstDescAudio(), iSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        whichSound = which;
                        playSound(appState.lstResAndrodiAudio[which]);
                    }
                });
                alert.show();
            }
        });


        // Initial button state follows the "Cloud" flag: "0" shows only login; any other value
        // shows logout and, outside demo builds, the notification button.
        String cloud_salvato = Generale.getString("Cloud", "0");
        if (cloud_salvato == null) {
            cloud_salvato = "0";
        }
        if (cloud_salvato.equals("0")) {
            bttest.setVisibility(View.VISIBLE);
            LogOut.setVisibility(View.INVISIBLE);
            btnNotifiche.setVisibility(View.INVISIBLE);
        } else {
            bttest.setVisibility(View.INVISIBLE);
            LogOut.setVisibility(View.VISIBLE);
            if (!Config.DEMO) {
                btnNotifiche.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plays one preview at a time: any running player is stopped and released before the next one
     * is created.
     */
    private void playSound(int id) {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

            }
            // Id 0 stands for the system default notification sound, played from its ringtone URI;
            // other ids are raw resources.
            if (id == 0) {
                Uri SuoneriaDefault = RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_NOTIFICATION);
                mediaPlayer = MediaPlayer.create(getContext(), SuoneriaDefault);
            } else {
                mediaPlayer = MediaPlayer.create(getContext(), id);
            }

            // MediaPlayer.create returns null when the source cannot be played, so nothing starts
            // in that case.
            if (mediaPlayer != null) mediaPlayer.start(); // no need to call prepare(); create() does that for you; null if it cannot play
        } catch (Exception e) {

            // Errors are written to the progress dialog; progressHandler has no branch for code
            // 44, so the message itself changes nothing there.
            Message msg = new Message();
            String texttostop = "eccezione: " + e.getMessage();
            progressDialog.setMessage(texttostop);
            msg.arg1 = 44;
            progressHandler.sendMessage(msg);
            try {
                Thread.sleep(1100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            progressDialog.dismiss();

            Log.i(e.getMessage(), "");
        }
    }

    /**
     * Persists only the sound id; apply writes asynchronously, and the in-memory preferences see
     * the new value at once.
     */
    public void salva_dati_notifica() {
        SharedPreferences Generale = appState.getSharedPreferences("Generale", MODE_PRIVATE);
        SharedPreferences.Editor modif6 = Generale.edit();
        modif6.putString("IdNotificaAudio", IdNotificaAudio);
        modif6.apply();
    }

    /**
     * Writes credentials, the "Cloud" flag, device id and API token in one editor, so they are
     * applied together; notifications are always switched on. Passing "0" and empty strings is how
     * the session is reset.
     */
    public void salva_dati_cloud(String username, String password, String Cloud, String DeviceID, String ApiToken) {
        SharedPreferences Generale = appState.getSharedPreferences("Generale", MODE_PRIVATE);

        {
            SharedPreferences.Editor modif6 = Generale.edit();
            modif6.putString("Utente_Cloud", username);
            modif6.putString("Password_Cloud", password);
            modif6.putString("Cloud", Cloud);
            modif6.putString("DeviceID", DeviceID);
            modif6.putString("ApiToken", ApiToken);

            Boolean attivanotifiche = true;
            modif6.putBoolean("Notifiche", attivanotifiche);
            modif6.apply();
        }
    }

    /**
     * Copies the user profile from the response's "Data" object into "Generale" as strings; a
     * missing key throws JSONException before apply, so then none of the 16 values is written. The
     * server's "Vat" is stored under "VAT".
     */
    public void salva_anagrafica_utente(String result) throws JSONException {
        JSONObject mainObject = new JSONObject(result);

        JSONObject Data = new JSONObject();
        Data = mainObject.getJSONObject("Data");

        SharedPreferences Generale = null;

        Generale = appState.getSharedPreferences("Generale", MODE_PRIVATE);

        SharedPreferences.Editor modif = Generale.edit();

        modif.putString("Username", Data.get("Username").toString());
        modif.putString("Firstname", Data.get("Firstname").toString());
        modif.putString("Lastname", Data.get("Lastname").toString());
        modif.putString("Email", Data.get("Email").toString());
        modif.putString("Language", Data.get("Language").toString());
        modif.putString("Enabled", Data.get("Enabled").toString());
        modif.putString("Address", Data.get("Address").toString());
        modif.putString("City", Data.get("City").toString());
        modif.putString("ZipCode", Data.get("ZipCode").toString());
        modif.putString("Province", Data.get("Province").toString());
        modif.putString("Country", Data.get("Country").toString());
        modif.putString("Phone", Data.get("Phone").toString());
        modif.putString("Mobile", Data.get("Mobile").toString());
        modif.putString("Company", Data.get("Company").toString());
        modif.putString("VAT", Data.get("Vat").toString());
        modif.putString("Id", Data.get("Id").toString());

        modif.apply();

    }

    /**
     * Writes each panel of the response's "Data" array into its own preference file, starting at
     * the index stored in "num", marks it Type 1 as a cloud panel, and fills the area and terminal
     * counts from the model number.
     */
    public void salva_dati_centrale(String result) throws JSONException {
        JSONObject mainObject = new JSONObject(result);

        JSONArray Data = new JSONArray();
        Data = mainObject.getJSONArray("Data");

        SharedPreferences Generale = null;

        Generale = getActivity().getSharedPreferences("Generale", MODE_PRIVATE);
        String num = Generale.getString("num", "");
        int Num;

        // An empty "num" counts as 0, so the first panel goes to "Dati".
        if (num.equals("")) {
            Num = 0;
        } else {
            Num = Integer.parseInt(Generale.getString("num", ""));
        }

        // Both arrays are sized to the number of panels in this response and indexed by the loop
        // position i, not by the file index.
        appState.num_terminali = new int[Data.length()];
        appState.num_Aree = new int[Data.length()];

        for (int i = 0; i < Data.length(); i++) {
            JSONObject document = Data.getJSONObject(i);

            if (Num == 0) {
                daticentrale = "Dati";
            } else {
                daticentrale = "Dati" + Num;
            }

            SharedPreferences Dati = getActivity().getSharedPreferences(daticentrale, MODE_PRIVATE);

            SharedPreferences.Editor modif = Dati.edit();

            modif.putString("Nome", document.get("Name").toString());
            modif.putString("Id", document.get("Id").toString());
            modif.putString("SerialNumber", document.get("SerialNumber").toString());
            modif.putString("ModelFamily", document.get("ModelFamily").toString());
            modif.putString("ModelNumber", document.get("ModelNumber").toString());
            modif.putString("FirmwareVersionMajor", document.get("FirmwareVersionMajor").toString());
            modif.putString("FirmwareVersionMinor", document.get("FirmwareVersionMinor").toString());
            modif.putString("Language", document.get("Language").toString());
            modif.putString("TZOffset", document.get("TZOffset").toString());
            modif.putString("Enabled", document.get("Enabled").toString());
            modif.putString("EnrollDate", document.get("EnrollDate").toString());
            modif.putString("Address", document.get("Address").toString());
            modif.putString("Lat", document.get("Lat").toString());
            modif.putString("Lng", document.get("Lng").toString());

            // Type 1 marks a panel as coming from the cloud; cancelladati removes exactly the
            // files with this value.
            modif.putInt("Type", 1);
            modif.apply();

            // Num moves to the next file index, so three panels starting from 0 fill "Dati",
            // "Dati1" and "Dati2".
            Num = Num + 1;

            // The numeric model is the text before the first "L", or the whole string if there is
            // none; "1050L" gives 1050 and "515" gives 515. Non-digit text there makes parseInt
            // throw NumberFormatException.
            byte[] bytes = document.get("ModelNumber").toString().getBytes();
            StringBuilder binary = null;
            int indexl = document.get("ModelNumber").toString().indexOf("L");
            if (indexl != -1) {
                binary = new StringBuilder(indexl - 1);
            } else {
                binary = new StringBuilder(bytes.length);
            }
            for (int i0 = 0; i0 < (indexl != -1 ? indexl : bytes.length); i0++) {
                binary.append((char) bytes[i0]);
            }
            // Maps the model to area and terminal counts: 505 gives 5 and 5, 515 gives 5 and 15,
            // 1050 gives 10 and 50; 10100 and any other model give 15 and 100.
            switch (Integer.parseInt(String.valueOf(binary))) {
                case 505:
                {
                    appState.setNumeroAree(5, i);
                    appState.setNumeroTerminali(5, i);
                }
                break;
                case 515:
                {
                    appState.setNumeroAree(5, i);
                    appState.setNumeroTerminali(15, i);
                }
                break;
                case 1050:
                {
                    appState.setNumeroAree(10, i);
                    appState.setNumeroTerminali(50, i);
                }
                break;
                case 10100:{
                    appState.setNumeroAree(15, i);
                    appState.setNumeroTerminali(100, i);
                }
                break;
                default:{
                    appState.setNumeroAree(15, i);
                    appState.setNumeroTerminali(100, i);
                }
            }

            appState.DeviceCodeInfo(Integer.parseInt(document.get("Id").toString()));
        }

        SharedPreferences.Editor modif2 = Generale.edit();
        // "num" holds the index of the last file written, one less than the next free index; after
        // three panels from an empty start it is "2", and with an empty array and empty start it
        // is "-1".
        int Num_c = Num - 1;
        modif2.putString("num", String.valueOf(Num_c));

        modif2.apply();

    }

    /**
     * Joins the device serial, the Android id and two build constants with "-"; a part that throws
     * while being read stays empty, giving for example "-<androidId>-...".
     */
    public String GenerateDeviceId() {
        String uidseriale = "";
        String aid = "";
        try {

            uidseriale = Build.SERIAL;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //PRENDO L'ID ANDROID
        try {
            aid = Settings.Secure.getString(appState.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return uidseriale + "-" + aid + "-" + Config.Tipo_personalizzazione + "-" + Config.CONST_SUFFISSO_DeviceID;
    }

    /**
     * Removes every panel file marked Type 1 and shifts later files down to close the gap, then
     * stores the new highest index in "num" and in appState.
     */
    public void cancelladati() {
        int Num;
        SharedPreferences Generale = appState.getSharedPreferences("Generale", MODE_PRIVATE);
        SharedPreferences.Editor modif = Generale.edit();

        String num = Generale.getString("num", "");
        if (num.equals("")) {
            Num = 0;
        } else {
            Num = Integer.parseInt(Generale.getString("num", ""));
        }

        // The value read in this loop is kept in a local that is not used afterwards.
        for (int i = 0; i <= Num; i++) {
            String datiletti;
            if (i == 0) {
                datiletti = "Dati";
            } else {
                datiletti = "Dati" + i;
            }

            SharedPreferences Dati = appState.getSharedPreferences(datiletti, MODE_PRIVATE);

            if (Dati.contains("Type")) {
                int tipo = Dati.getInt("Type", 0);
            }
        }

        // Removes every cloud panel (Type == 1) and shifts the following ones down
        for (int k = 0; k <= Num; ) {
            // When a file is removed, k is not advanced, so the entry shifted into slot k is
            // checked on the next pass; the loop ends once k passes the shrinking Num.
            if (k == 0) {
                daticentrale = "Dati";
                SharedPreferences Dati = appState.getSharedPreferences(daticentrale, MODE_PRIVATE);
                if (Dati.getInt("Type", 0) == 1) {
                    SharedPreferences.Editor modif2 = Dati.edit();
                    // The file is cleared and then overwritten with the following file;
                    // copySharedPreferences clears it again before copying.
                    modif2.clear();
                    modif2.apply();

                    String datisuccessivi = "Dati" + (k + 1);
                    SharedPreferences Dati2 = appState.getSharedPreferences(datisuccessivi, MODE_PRIVATE);
                    copySharedPreferences(Dati2, Dati);

                    // Moves each later file one index down; with Num 3 this copies Dati2 into
                    // Dati1 and Dati3 into Dati2.
                    for (int i = 1; i < Num; i++) {
                        String daticentrale2 = "Dati" + (i + 1);
                        String daticentrale1 = "Dati" + (i);
                        SharedPreferences Dati21 = appState.getSharedPreferences(daticentrale2, MODE_PRIVATE);
                        SharedPreferences Dati1 = appState.getSharedPreferences(daticentrale1, MODE_PRIVATE);
                        SharedPreferences.Editor modif3 = Dati1.edit();
                        modif3.clear();
                        modif3.apply();
                        copySharedPreferences(Dati21, Dati1);
                    }

                    // The last index is emptied because its contents now sit one slot lower.
                    String daticentrale3 = "Dati" + (Num);
                    SharedPreferences Dati3 = appState.getSharedPreferences(daticentrale3, MODE_PRIVATE);
                    SharedPreferences.Editor modif4 = Dati3.edit();
                    modif4.clear();
                    modif4.apply();

                    // Example with Num 2, Dati and Dati2 cloud, Dati1 local: Dati gets Dati1's
                    // data, Dati1 gets Dati2's, Num becomes 1; then Dati is kept, Dati1 is removed
                    // and Num becomes 0.
                    Num = Num - 1;
                } else {
                    k = k + 1;
                }
            } else {
                daticentrale = "Dati" + k;
                SharedPreferences Dati = appState.getSharedPreferences(daticentrale, MODE_PRIVATE);
                if (Dati.getInt("Type", 0) == 1) {
                    SharedPreferences.Editor modif2 = Dati.edit();
                    modif2.clear();
                    modif2.apply();

                    int k2 = k + 1;

                    String datisuccessivi = "Dati" + (k2);
                    SharedPreferences Dati2 = appState.getSharedPreferences(datisuccessivi, MODE_PRIVATE);
                    copySharedPreferences(Dati2, Dati);

                    for (int i = k2; i < Num; i++) {
                        String daticentrale2 = "Dati" + (i + 1);
                        String daticentrale1 = "Dati" + (i);
                        SharedPreferences Dati21 = appState.getSharedPreferences(daticentrale2, MODE_PRIVATE);
                        SharedPreferences Dati1 = appState.getSharedPreferences(daticentrale1, MODE_PRIVATE);
                        SharedPreferences.Editor modif3 = Dati1.edit();
                        modif3.clear();
                        modif3.apply();
                        copySharedPreferences(Dati21, Dati1);
                    }

                    String daticentrale3 = "Dati" + (Num);
                    SharedPreferences Dati3 = appState.getSharedPreferences(daticentrale3, MODE_PRIVATE);
                    SharedPreferences.Editor modif4 = Dati3.edit();
                    modif4.clear();
                    modif4.apply();

                    Num = Num - 1;
                } else {
                    k = k + 1;
                }
            }
        }
        // Removing the only remaining file drives Num to -1; it is clamped so "num" never goes
        // below 0.
        Num = Math.max(Num, 0);
        modif.putString("num", "" + Num);
        modif.apply();
        appState.setCentrale((byte)Num);
    }

    /**
     * Created in a field initializer with the no-argument Handler constructor, so it is bound to
     * the Looper of the thread that builds the fragment, where view changes are allowed.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0: login succeeded; shows the success text and the logged-in buttons.
            if (msg.arg1 == 0) {
                progressDialog.setMessage(appState.getString(R.string.connok));
                LogOut.setVisibility(View.VISIBLE);
                bttest.setVisibility(View.INVISIBLE);
                if(!Config.DEMO) {
                    btnNotifiche.setVisibility(View.VISIBLE);
                }
            } else if (msg.arg1 == 1) {
                // 1: error; the typed credentials are saved with the flag off and then overwritten
                // with empty values, the stored "token" is saved as the API token, cloud panels
                // are removed and the fields are emptied.
                progressDialog.setMessage(appState.getString(R.string.genericoerrore));
                salva_dati_cloud(textutente.getText().toString().trim(), textpassword.getText().toString().trim(), "0", DeviceID, Api_token);
                salva_dati_cloud("", "", "0", "", token_salvato);
                cancelladati();
                btnNotifiche.setVisibility(View.INVISIBLE);
                textutente.setText("");
                textpassword.setText("");
            } else if (msg.arg1 == 2) {
                // 2: logout done; resets the saved session like code 1, removes cloud panels and
                // restores the logged-out buttons.
                progressDialog.setMessage(appState.getString(R.string.com_exe));
                salva_dati_cloud("", "", "0", "", token_salvato);
                cancelladati();
                textutente.setText("");
                textpassword.setText("");
                bttest.setVisibility(View.VISIBLE);
                LogOut.setVisibility(View.INVISIBLE);
                btnNotifiche.setVisibility(View.INVISIBLE);
            } else if (msg.arg1 == 3) {
                // 3: shows the generic error text and changes nothing else.
                progressDialog.setMessage(appState.getString(R.string.genericoerrore));
            }
        }
    };

    /**
     * Copies all values from one preference file into another, replacing the target's current
     * contents.
     */
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to) {
        copySharedPreferences(from, to, true);
    }

    /**
     * With clearCurrent false, keys of the target that are missing in the source are kept; all
     * changes are applied in one write.
     */
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to, boolean clearCurrent) {
        SharedPreferences.Editor toEditor = to.edit();
        if (clearCurrent) {
            toEditor.clear();
        }
        copySharedPreferences(from, toEditor);
        toEditor.apply();
    }

    /**
     * Copies each entry by its stored type; values of any other type are skipped. putStringSet
     * needs API 11, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copySharedPreferences(SharedPreferences from,
                                             SharedPreferences.Editor toEditor) {
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();
            if (v instanceof String) {
                toEditor.putString(key, (String) v);
            } else if (v instanceof Set) {
                // Sets stored in SharedPreferences hold strings only, so this unchecked cast
                // matches what getAll returns.
                toEditor.putStringSet(key, (Set<String>) v);
            } else if (v instanceof Integer) {
                toEditor.putInt(key, (Integer) v);
            } else if (v instanceof Long) {
                toEditor.putLong(key, (Long) v);
            } else if (v instanceof Float) {
                toEditor.putFloat(key, (Float) v);
            } else if (v instanceof Boolean) {
                toEditor.putBoolean(key, (Boolean) v);
            }
        }
    }
}
