/*
 * Main screen of the app. It shows one control unit at a time, picked from numbered slots whose
 * settings live in SharedPreferences files "Dati", "Dati1", "Dati2" and so on. The user moves
 * between slots by swipe, arrow buttons or the spinner, can add or delete slots, refresh the
 * current one and open the feature screens. NUM holds the current slot index and is copied into
 * appState and into the "centrale" key of the "Generale" file, while "num" in "Generale" holds the
 * highest slot index, empty meaning only slot 0. The layout is built only when mHandler receives
 * FINISH_LOAD. Refresh work runs on background threads and reports back through progressHandler or
 * runOnUiThread.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.share.applicazione.Manifest;
import com.sicurit.sicu.R;

import java.util.ArrayList;

public class Principale extends Activity {

    private static final String TAG = "Principale";
    /**
     * Request code handed to the Play services error dialog in checkPlayServices, so a result for
     * that dialog can be told apart from other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Dialog and toast texts for the refresh flow: the loading message, the wrong-code toast and
     * the title and body of the user-code prompt; all are filled by inizializzo_stringhe once the
     * layout exists.
     */
    String caricamento;
    String codiceerrato;
    String titoloCodice;
    String testoCodice;
    /**
     * The activity itself, set first thing in onCreate so that listeners, dialogs and worker
     * threads can reach it; it is null before onCreate runs.
     */
    private Principale _this;
    TextView tvscenario;
    SocketService websocket;
    /**
     * Gate for mMessageReceiver: a broadcast starts leggo_eventinuovi only while this is true, and
     * the receiver clears it at once, so at most one read runs; populateTable,
     * leggo_eventinuovi.onPostExecute and onPause set it back to true.
     */
    Boolean Leggi;
    /**
     * Slot spinner; its item positions match slot indexes, so setSelection(appState.getCentrale())
     * keeps it on the current slot.
     */
    Spinner tv;
    /**
     * Spin animation for the refresh button; the worker threads cancel or reset it and the UI
     * callbacks clear it from the button when a refresh ends.
     */
    Animation Rotazione;
    private Typeface tf;
    ArrayAdapter<String> adapter;
    Button btSms, tbClima, bImpo, bIntrusione, bNotifica, bScenari, bcomandi, btelecamere, bsistema;
    /**
     * daticentrale is scratch space that holds the prefs file name of a slot and is recomputed
     * before each use, since many methods overwrite it; daticentrale1 names the next slot in
     * scorricentrale; DeviceId and Api_Token are copied from "Generale" at refresh for
     * Authenticateclass; codut is the user code in use.
     */
    String daticentrale, daticentrale1, DeviceId, Api_Token, codut, tot_centrali;
    /**
     * preffs is slot 0's "Dati" file, read for the system password switch; Generale is the
     * "Generale" file, opened once in onCreate and used for "centrale" and "UltimaCentrale"
     * writes.
     */
    SharedPreferences preffs, Generale, generale;
    boolean isSol;
    /**
     * IndiceCentrale is the cloud Id of the current slot, parsed from its "Id" key; TipoCloud
     * mirrors the slot's "Type" (0 local, 1 cloud) and gates the delete-by-swipe gesture in
     * onFling.
     */
    int IndiceCentrale, TipoCloud, result, firm;
    ProgressDialog progressDialog;
    /**
     * Localized texts for the no-connection and password dialogs, loaded by inizializzo_stringhe;
     * they stay empty strings until then.
     */
    private String noconn = "", noconntext = "", set = "", annulla = "", inpsis = "", psis = "", ok = "", wpass = "";
    String Password;
    String pass;
    Boolean ispassattiva;
    /**
     * True from the moment showDialog opens the password prompt until onNewIntent gets
     * ACTION_MAIN; onRestart prompts only while it is false, so returning from an inner screen
     * does not ask again.
     */
    boolean home = false;
    glob appState;
    ItemDatiCentraleCloud DatiCentrale;
    //per l'animazione
    ViewSwitcher viewSwitcher;
    Animation slide_in_left, slide_in_right, slide_out_left, slide_out_right, slide_up, slide_down;
    /**
     * Minimum horizontal fling, compared directly with the pixel distance between the two touch
     * events.
     */
    private static final int SWIPE_MIN_DISTANCE = 200;
    /**
     * Minimum upward fling for the delete gesture; unlike the horizontal one it is taken as dp and
     * converted with dp2px.
     */
    private static final int SWIPE_MIN_DISTANCE_Y = 180;
    private GestureDetector gestureDetector;
    /**
     * Minimum horizontal speed, in pixels per second as reported by onFling, for a swipe to change
     * slot.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    String elimina = "", eliminate = "", Yes = "", nuova = "", aggiungi = "";
    /**
     * Connection flags, 0 or 1, recomputed by isConnect before every check; tipo_connessione turns
     * them into the status icons.
     */
    private byte WIFI = 0;
    private byte MOBILE = 0;
    /**
     * Upper bound on slot indexes: moving forward stops once NUM reaches it, and onCreate resets
     * that many scenario texts.
     */
    private int QuanteCentrali = 1000;
    TextView badgeButton;
    /**
     * Index of the slot on screen, 0-based. Each move changes it by one and then writes it to
     * appState.setCentrale as a byte and to "centrale" in "Generale".
     */
    int NUM = 0;
    /**
     * Set when onCreate schedules the password prompt and cleared when showDialog runs, so an
     * onRestart in that window does not open a second prompt.
     */
    Boolean Creo = false;
    /**
     * Message returned by appState.onStart in populateTable; it is shown once as a toast and then
     * reset to empty.
     */
    private String retOnStart = "";
    ImageButton destra, sinistra, brefresh;
    ImageView img3g, imgwifi;

    /**
     * Resolves the strings through _this, so it must run after onCreate has set _this; it is
     * called again after each setContentView because a configuration change rebuilds the screen.
     */
    public void inizializzo_stringhe() {
        noconn = _this.getString(R.string.noconn);
        noconntext = _this.getString(R.string.noconntext);
        annulla = _this.getString(R.string.labelannulla);
        set = _this.getString(R.string.set);
        psis = _this.getString(R.string.psistema);
        inpsis = _this.getString(R.string.inpsistema);
        ok = _this.getString(R.string.ok);
        wpass = _this.getString(R.string.wpass);
        titoloCodice = _this.getString(R.string.coduten);
        testoCodice = _this.getString(R.string.testocod);
        caricamento = _this.getString(R.string.caricamento);
        codiceerrato = _this.getString(R.string.codiceerrato);
    }

    /**
     * Applies the current slot's background choice and refreshes TipoCloud, plus IndiceCentrale
     * for cloud slots. "sfondo" values 0 to 4 select a drawable and any other value keeps the
     * present background. A non-numeric "Id" throws before the background step and is only
     * printed, so the old background stays.
     */
    public void aggiorno_sfondo() {
        try {
            // Slot 0 uses the bare name "Dati", and any other slot appends its index, e.g. slot 3
            // reads "Dati3".
            if (appState.getCentrale() == 0) {
                daticentrale = "Dati";
            } else {
                daticentrale = "Dati" + appState.getCentrale();
            }
            SharedPreferences settings = Principale.this.getSharedPreferences(daticentrale, 0);
            RelativeLayout view = (RelativeLayout) findViewById(R.id.relativeLayout);
            TipoCloud = settings.getInt("Type", 0);
            if (settings.getInt("Type", 0) == 1) {
                if (settings.getString("Id", "0") != null || !settings.getString("Id", "0").equals(" ") || !settings.getString("Id", "0").equals("")) {
                    IndiceCentrale = Integer.parseInt(settings.getString("Id", "0"));
                }
            }
            int valore = settings.getInt("sfondo", 0);
            // Below API 16 View.setBackground does not exist, so the older setBackgroundDrawable
            // is used there with the same five choices.
            if (Build.VERSION.SDK_INT < 16) {
                switch (valore) {
                    case 0:
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
                        break;
                    case 1:
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
                        break;
                    case 2:
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
                        break;
                    case 3:
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
                        break;
                    case 4:
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
                        break;
                }
            } else {
                switch (valore) {
                    case 0:
                        view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                        break;
                    case 1:
                        view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
                        break;
                    case 2:
                        view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
                        break;
                    case 3:
                        view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
                        break;
                    case 4:
                        view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs isConnect first. When Wi-Fi is up the Wi-Fi icon shows even if mobile data is also up;
     * the mobile icon shows only for mobile alone, and neither shows when both flags are 0.
     */
    public void tipo_connessione() {
        if (WIFI == 1 || MOBILE == 1) {
            if (WIFI == 1) {
                imgwifi.setVisibility(View.VISIBLE);
                img3g.setVisibility(View.INVISIBLE);
            } else {
                imgwifi.setVisibility(View.INVISIBLE);
                img3g.setVisibility(View.VISIBLE);
            }

        } else {
            imgwifi.setVisibility(View.INVISIBLE);
            img3g.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Binds every view of the main layout and installs its listeners, so it must follow
     * setContentView. It also needs gestureListener to exist, since each button gets it as touch
     * listener and swipes that start on a button still change slot. An adapter built earlier is
     * reused, so the spinner keeps its names after a rebuild.
     */
    public void inizializzo_oggetti() {
        img3g = (ImageView) findViewById(R.id.ico3g);
        imgwifi = (ImageView) findViewById(R.id.icowifi);


        tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
        tv = (Spinner) findViewById(R.id.datamain);
        tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
        tvscenario.setText(appState.getDescrizioneScenario());
        tvscenario.setTypeface(tf);


        badgeButton = (TextView) findViewById(R.id.textOne);
        badgeButton.setVisibility(View.INVISIBLE);
        if (adapter != null) {
            tv.setAdapter(adapter);
        }

        // Restores the spinner to the current slot; since NUM then equals the position, the
        // selection callback below moves nothing.
        tv.setSelection(NUM);
        tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sets NUM one step short of the chosen item so that destra or sinistra, whose
                // swipe step adds or subtracts one, lands on it. Example: NUM 0 and item 3 chosen
                // gives NUM 2, then swipe_add_pagina makes it 3. Choosing the item already shown
                // does nothing.
                if (NUM != -1) {
                    if (NUM < position) {
                        NUM = position - 1;
                        destra();
                    } else if (NUM > position) {
                        NUM = position + 1;
                        sinistra();
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the SMS screen; the connection flags are refreshed but not checked here.
        btSms = (Button) findViewById(R.id.bthpsms);
        btSms.setOnTouchListener(gestureListener);
        btSms.setTypeface(tf);
        btSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConnect();
                Intent myIntent = new Intent(view.getContext(), sms.class);
                startActivityForResult(myIntent, 0);

            }

        });

        // Climate list: refused in demo builds and for slots flagged as "SO" or IsSol, and it
        // needs a live connection; otherwise it opens ClimaLista.
        tbClima = (Button) findViewById(R.id.bthpfacebook);
        tbClima.setOnTouchListener(gestureListener);
        tbClima.setTypeface(tf);
        tbClima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Config.DEMO) {
                    byte centrale = appState.getCentrale();
                    if (centrale == 0) {
                        daticentrale = "Dati";
                    } else {
                        daticentrale = "Dati" + centrale;
                    }
                    SharedPreferences settings1 = Principale.this.getSharedPreferences(daticentrale, 0);
                    boolean isSol;
                    // Local slots (Type 0) store the flag as "IsSol", while cloud slots derive it
                    // from "ModelFamily" being "SO".
                    if (settings1.getInt("Type", 0) == 0) {
                        isSol = settings1.getBoolean("IsSol", false);
                    } else {
                        if (settings1.getString("ModelFamily", "").equals("SO")) {
                            isSol = true;
                        } else {
                            isSol = false;
                        }
                    }
                    if (isSol) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                        builder.setTitle(_this.getString(R.string.attenzione));
                        builder.setMessage(_this.getString(R.string.notsupported));
                        builder.setPositiveButton("Continua", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        isConnect();
                        // With no Wi-Fi and no mobile data the user gets a dialog whose positive
                        // button opens the wireless settings instead of the screen.
                        if (WIFI == 0 && MOBILE == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                            builder.setTitle(noconn);
                            builder.setMessage(noconntext);
                            builder.setPositiveButton(set, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                                }
                            });
                            builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();

                        } else {
                            Intent myIntent = new Intent(view.getContext(), ClimaLista.class);
                            startActivityForResult(myIntent, 0);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.demo), Toast.LENGTH_SHORT).show();
                }
            }
        });

        bImpo = (Button) findViewById(R.id.impostazioni);
        bImpo.setTypeface(tf);
        bImpo.setOnTouchListener(gestureListener);
        bImpo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(view.getContext(), settingsnew.class);
                startActivityForResult(myIntent, 0);
            }
        });

        // Intrusion screen opens without a demo or connection check.
        bIntrusione = (Button) findViewById(R.id.bintrusione);
        bIntrusione.setTypeface(tf);
        bIntrusione.setOnTouchListener(gestureListener);
        bIntrusione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(view.getContext(), intrusione.class);
                startActivityForResult(myIntent, 0);
            }
        });

        // Cameras: refused in demo builds and, like the climate button, blocked by the offline
        // dialog when isConnect finds no network.
        btelecamere = (Button) findViewById(R.id.bthptelecamere);
        btelecamere.setTypeface(tf);
        btelecamere.setOnTouchListener(gestureListener);
        btelecamere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Config.DEMO) {
                    isConnect();
                    if (WIFI == 0 && MOBILE == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                        builder.setTitle(noconn);
                        builder.setMessage(noconntext);
                        builder.setPositiveButton(set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        });
                        builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        Intent myIntent = new Intent(view.getContext(), telecamera.class);
                        startActivityForResult(myIntent, 0);                    }
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.demo), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Scenarios and the commands button below need a connection but, unlike cameras and
        // climate, have no demo check.
        bScenari = (Button) findViewById(R.id.bscenari);
        bScenari.setTypeface(tf);
        bScenari.setOnTouchListener(gestureListener);
        bScenari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConnect();
                if (WIFI == 0 && MOBILE == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                    builder.setTitle(noconn);
                    builder.setMessage(noconntext);
                    builder.setPositiveButton(set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    Intent myIntent = new Intent(view.getContext(), scenari.class);
                    startActivityForResult(myIntent, 0);
                }
            }
        });

        bcomandi = (Button) findViewById(R.id.btcomandi);
        bcomandi.setTypeface(tf);
        bcomandi.setOnTouchListener(gestureListener);
        bcomandi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConnect();
                if (WIFI == 0 && MOBILE == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                    builder.setTitle(noconn);
                    builder.setMessage(noconntext);
                    builder.setPositiveButton(set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    Intent myIntent = new Intent(view.getContext(), comandi.class);
                    startActivityForResult(myIntent, 0);
                }
            }
        });

        bsistema = (Button) findViewById(R.id.btsistema);
        bsistema.setTypeface(tf);
        bsistema.setOnTouchListener(gestureListener);
        bsistema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = null;
                myIntent = new Intent(view.getContext(), sistema.class);
                startActivityForResult(myIntent, 0);
            }
        });

        // Right arrow. "num" is read on every click because additions and deletions change it.
        // Below the highest slot it moves one slot right; at the highest slot it offers to add a
        // new one if showNextButton allows; once NUM reaches QuanteCentrali it only shows the
        // limit alert.
        destra = (ImageButton) findViewById(R.id.imageButton);
        destra.setOnTouchListener(gestureListener);
        destra.setVisibility(View.VISIBLE);
        destra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tot_centrali1;
                int tot_centrali = 0;
                SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
                tot_centrali1 = settings.getString("num", "");
                // An empty "num" means only slot 0 exists, so tot_centrali stays 0 and the add
                // branch is taken.
                if (!"".equals(tot_centrali1)) {
                    tot_centrali = Integer.parseInt(tot_centrali1);
                }
                if (NUM < QuanteCentrali) {
                    if (NUM < tot_centrali) {
                        // swipe_add_pagina increments NUM first, so the writes that follow already
                        // use the new index: NUM 1 with "num" "3" becomes NUM 2 and "centrale"
                        // "2".
                        swipe_add_pagina();
                        appState.setCentrale((byte) NUM);
                        SharedPreferences.Editor editor1 = settings.edit();
                        editor1.putString("centrale", "" + NUM);
                        editor1.apply();
                        Principale.this.tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                        Principale.this.tv.setSelection(appState.getCentrale());
                        TextView tvscenario1 = (TextView) findViewById(R.id.scenarioAttualeMain);
                        tvscenario1.setText(appState.getDescrizioneScenario());
                        tvscenario1.setTypeface(tf);
                        appState.setflagapertura();
                        aggiorno_sfondo();
                    } else {
                        // A slot can be added only after the current one is filled in (a name for
                        // local slots) or is a cloud slot; otherwise an empty-slot toast is shown.
                        if (showNextButton()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                            aggiungi = _this.getString(R.string.aumenta);
                            nuova = _this.getString(R.string.nuova);
                            Yes = _this.getString(R.string.Yes);
                            builder.setTitle(aggiungi);
                            builder.setMessage(nuova);
                            builder.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
                                    // NUM is incremented before the write, so "num" records the
                                    // new highest index: from NUM 2 with "num" "2" the new slot is
                                    // 3 and "num" becomes "3".
                                    swipe_add_pagina();
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("num", "" + NUM);
                                    editor.putString("centrale", "" + NUM);
                                    editor.apply();
                                    indicatori();

                                    Principale.this.tot_centrali = settings.getString("num", "");
                                    appState.setCentrale((byte) NUM);

                                    tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                                    tv.setSelection(appState.getCentrale());
                                    TextView tvscenario1 = (TextView) findViewById(R.id.scenarioAttualeMain);
                                    tvscenario1.setText(appState.getDescrizioneScenario());
                                    tvscenario1.setTypeface(tf);
                                    appState.setflagapertura();
                                    // The new slot's file is wiped and then given slot 0's
                                    // "PSistema" and "PassEnable", so it starts with the same
                                    // system password settings as slot 0.
                                    if (appState.getCentrale() == 0) {
                                        daticentrale = "Dati";
                                    } else {
                                        daticentrale = "Dati" + appState.getCentrale();
                                    }
                                    SharedPreferences settings1 = Principale.this.getSharedPreferences(daticentrale, 0);
                                    SharedPreferences settings2 = Principale.this.getSharedPreferences("Dati", 0);
                                    SharedPreferences.Editor editor2 = settings1.edit();
                                    editor2.clear();
                                    editor2.putString("PSistema", settings2.getString("PSistema", ""));
                                    editor2.putBoolean("PassEnable", settings2.getBoolean("PassEnable", false));
                                    editor2.apply();
                                    aggiorno_sfondo();
                                    if (NomeCentrali != null) {
                                        NomeCentrali = null;
                                    }
                                    // The spinner list has one name per slot, num+1 entries read
                                    // from "Dati", "Dati1" and onward; "num" "3" gives four names,
                                    // empty for unnamed slots.
                                    NomeCentrali = new String[Integer.parseInt(Principale.this.tot_centrali) + 1];
                                    for (int i = 0; i < NomeCentrali.length; i++) {
                                        String a;
                                        if (i == 0) {
                                            a = "Dati";
                                        } else {
                                            a = "Dati" + i;
                                        }
                                        SharedPreferences sharedPref = getSharedPreferences(a, 0);
                                        NomeCentrali[i] = sharedPref.getString("Nome", "");
                                    }
                                    adapter = new ArrayAdapter<String>(Principale.this, R.layout.spinner_item, NomeCentrali);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    tv.setAdapter(adapter);
                                    tv.setSelection(appState.getCentrale());

                                }
                            });
                            builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();

                        } else {
                            Toast.makeText(getApplicationContext(), _this.getString(R.string.MainSchedaVuota), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Reached once NUM equals QuanteCentrali; no slot is added past that index.
                    AlertDialog alertDialog = new AlertDialog.Builder(Principale.this).create();
                    alertDialog.setTitle(R.string.alert);
                    alertDialog.setMessage(_this.getString(R.string.centrale_max));
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                }

            }
        });

        // Left arrow: acts only above slot 0 and performs the same sync as a right-to-left fling,
        // writing "centrale" through the Generale file.
        sinistra = (ImageButton) findViewById(R.id.imageButton2);
        sinistra.setOnTouchListener(gestureListener);
        sinistra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NUM > 0) {
                    swipe_men_pagina();
                    appState.setCentrale((byte) NUM);
                    tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                    tv.setSelection(appState.getCentrale());
                    TextView tvscenario1 = (TextView) findViewById(R.id.scenarioAttualeMain);
                    tvscenario1.setText(appState.getDescrizioneScenario());
                    tvscenario1.setTypeface(tf);
                    SharedPreferences.Editor editor2 = Generale.edit();
                    editor2.putString("centrale", NUM + "");
                    editor2.apply();
                    appState.setflagapertura();
                    aggiorno_sfondo();
                }
            }
        });

        // Refresh. It needs a connection. Local slots (Type 0) ask for the user code when none is
        // stored and then talk to the unit on a worker thread; cloud slots ask for a cloud code
        // and run Authenticateclass, or, when a code exists, call populateTable.
        brefresh = (ImageButton) findViewById(R.id.btrefresh);
        Rotazione = AnimationUtils.loadAnimation(Principale.this, R.anim.rotazione);
        brefresh.setOnTouchListener(gestureListener);
        brefresh.setVisibility(View.VISIBLE);
        brefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConnect();
                tipo_connessione();
                if (WIFI == 0 && MOBILE == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                    builder.setTitle(noconn);
                    builder.setMessage(noconntext);
                    builder.setPositiveButton(set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    });
                    builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // A new Comm is created for each refresh and shared by the worker threads
                    // started below; it is built on the application context, so it does not keep
                    // the activity alive.
                    final Comm mComm = new Comm(getApplicationContext());
                    v.startAnimation(Rotazione);
                    if (appState.getCentrale() == 0) {
                        daticentrale = "Dati";
                    } else {
                        daticentrale = "Dati" + appState.getCentrale();
                    }
                    final SharedPreferences mysett = Principale.this.getSharedPreferences(daticentrale, 0);
                    codut = mysett.getString("CodUtente", "");
                    isSol = mysett.getBoolean("IsSol", false);
                    SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);

                    // DeviceID and ApiToken are taken from "Generale" into appState and into this
                    // activity's fields, where Authenticateclass reads them.
                    appState.setDeviceID(settings.getString("DeviceID", ""));
                    appState.setApi_token(settings.getString("ApiToken", ""));

                    DeviceId = appState.DeviceID;
                    Api_Token = appState.Api_token;

                    if (mysett.getInt("Type", 0) == 0) {
                        // Local slot with no stored code: the user types one into a numeric masked
                        // field, and the typed code is used for this refresh.
                        if (codut.equals("")) {
                            final EditText input = new EditText(_this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            // Every focus change toggles the soft keyboard so the code field gets
                            // a keyboard as soon as the dialog shows.
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    ((InputMethodManager) v.getContext()
                                            .getSystemService(Service.INPUT_METHOD_SERVICE))
                                            .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });
                            AlertDialog.Builder dlg = new AlertDialog.Builder(_this);
                            dlg.setTitle(titoloCodice);
                            dlg.setMessage(testoCodice);
                            dlg.setView(input);
                            dlg.setPositiveButton(ok, (new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // The keyboard is hidden before the length check so it does
                                    // not stay open over the progress dialog or the toast.
                                    input.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                            .getSystemService(Service.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    // Codes shorter than four digits are refused before any thread
                                    // starts; the spin animation is stopped and nothing is stored.
                                    if (input.length() < 4) {
                                        Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                        Rotazione.cancel();

                                        return;
                                    }

                                    // Shown on the UI thread before the worker starts; the worker
                                    // dismisses it at the end whatever the outcome.
                                    progressDialog = ProgressDialog.show(_this, "", caricamento);
                                    // Network work runs off the main thread; the worker reports
                                    // through progressHandler, and exceptions such as an empty
                                    // "Porta" failing to parse fall to the outer catch, after
                                    // which the dialog is still dismissed.
                                    new Thread() {

                                        public void run() {
                                            try {
                                                int porta;
                                                codut = input.getText().toString();
                                                if (codut.length() > 3) {
                                                    // "Famiglia" "0" uses the direct Comm protocol
                                                    // below, and every other family asks appState for
                                                    // the active scenario instead.
                                                    if (mysett.getString("Famiglia", "0").matches("0")) {
                                                        // Starts at 0xFF so that a "Lan" value other than 0
                                                        // or 1 opens nothing and is reported as a failure.
                                                        int result = 0xFF;
                                                        // Lan 0 opens with the host, the password bytes and
                                                        // the port; Lan 1 opens with the port, the user, the
                                                        // password and the typed code.
                                                        if (mysett.getInt("Lan", 0) == 0) {
                                                            porta = Integer.valueOf(mysett.getString("Porta", ""));
                                                            result = mComm.open_wiznet(mysett.getString("Host", ""), mysett.getString("Password", "").getBytes(), porta);
                                                        }
                                                        if (mysett.getInt("Lan", 0) == 1) {
                                                            mComm.setLan((byte) 1);
                                                            porta = Integer.valueOf(mysett.getString("Porta", ""));
                                                            result = mComm.net_sl_open(mysett.getString("Host", ""), porta, mysett.getString("Utente", ""), mysett.getString("Password", ""), codut);
                                                        }
                                                        // 0 means the link opened. The code is then set,
                                                        // customization and firmware revision are read, and
                                                        // the success message goes out only when both reads
                                                        // return true; if either fails no message is sent
                                                        // and the dialog keeps its loading text until
                                                        // dismissed.
                                                        if (result == 0) {
                                                            try {
                                                                mComm.setcodeute(codut);
                                                                if (mComm.leggipersonalizzazione()) {
                                                                    if (mComm.LeggiRevisioneFirmwareNoMsg()) {
                                                                        if (appState.getRevisioneFirmaware() > 6) {
                                                                            appState.setglobcodut(codut);
                                                                            // le uscite si leggono solo con revisione firmware > 6
                                                                            mComm.leggi_informaizoni_memoria_uscite();
                                                                            // arg1 0 tells progressHandler the refresh worked
                                                                            // and arg1 1 that it failed; the sleep that follows
                                                                            // leaves the result text on screen before the dialog
                                                                            // closes.
                                                                            Message msg = new Message();
                                                                            msg.arg1 = 0;
                                                                            progressHandler.sendMessage(msg);
                                                                            Thread.sleep(1300);
                                                                            Rotazione.cancel();
                                                                        } else {
                                                                            appState.setglobcodut(codut);
                                                                            Message msg = new Message();
                                                                            msg.arg1 = 0;
                                                                            progressHandler.sendMessage(msg);
                                                                            Thread.sleep(1300);
                                                                            Rotazione.cancel();
                                                                        }
                                                                    }
                                                                }
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.arg1 = 1; //abort
                                                            progressHandler.sendMessage(msg);
                                                            Thread.sleep(1100);
                                                            progressDialog.dismiss();
                                                            Rotazione.cancel();

                                                        }
                                                        // The link matching "Lan" is closed after every
                                                        // attempt on this path, including a failed open.
                                                        if (mysett.getInt("Lan", 0) == 1)
                                                            mComm.net_sl_close();
                                                        if (mysett.getInt("Lan", 0) == 0)
                                                            mComm.close_wiznet();
                                                    } else {
                                                        try {
                                                            // Returns -1 when the unit could not be read; any
                                                            // other value counts as success and the code is kept
                                                            // in appState.
                                                            int NscenarioAttivo = appState.GetScenarioAttivoRefresh(mysett.getString("Host", ""), mysett.getInt("Lan", 0), Integer.parseInt(mysett.getString("Porta", "")), mysett.getString("Password", ""), codut, isSol);
                                                            if (NscenarioAttivo != -1) {
                                                                appState.setglobcodut(codut);
                                                                mComm.leggi_informaizoni_memoria_uscite();
                                                                Message msg = new Message();
                                                                msg.arg1 = 0;
                                                                progressHandler.sendMessage(msg);
                                                                Thread.sleep(1300);
                                                                Rotazione.cancel();
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.arg1 = 1;
                                                                progressHandler.sendMessage(msg);
                                                                Thread.sleep(1300);
                                                                Rotazione.cancel();
                                                            }

                                                        } catch (Exception e) {
                                                            // An exception on this path is reported to the user
                                                            // as a failure, the same as a -1 result.
                                                            e.printStackTrace();
                                                            Message msg = new Message();
                                                            msg.arg1 = 1;
                                                            progressHandler.sendMessage(msg);
                                                            Thread.sleep(1300);
                                                            Rotazione.cancel();
                                                        }
                                                    }
                                                } else {
                                                    // The code length is checked again inside the
                                                    // thread; a code of three digits or fewer is
                                                    // reported as a failure.
                                                    Message msg = new Message();
                                                    msg.arg1 = 1; //abort
                                                    progressHandler.sendMessage(msg);
                                                    Thread.sleep(1100);
                                                    progressDialog.dismiss();
                                                    Rotazione.cancel();
                                                }
                                            } catch (Exception e) {
                                                // Every other exception is only printed; the dismiss
                                                // and the animation stop that follow still run.
                                                e.printStackTrace();
                                            }
                                            progressDialog.dismiss();
                                            Rotazione.cancel();
                                        }
                                    }.start();
                                }
                            }));
                            dlg.show();
                        } else {
                            // A code is already stored for this local slot, so the same sequence
                            // runs at once with the code from prefs, without a prompt.
                            progressDialog = ProgressDialog.show(_this, "", caricamento);
                            new Thread() {

                                public void run() {
                                    try {
                                        int porta;
                                        codut = mysett.getString("CodUtente", "");
                                        boolean issol = mysett.getBoolean("IsSol", false);

                                        // A stored code of three characters or fewer is reported
                                        // as a failure without opening a link.
                                        if (codut.length() > 3) {
                                            if (mysett.getString("Famiglia", "0").matches("0")) {
                                                int result = 0xFF;
                                                if (mysett.getInt("Lan", 0) == 0) {
                                                    porta = Integer.valueOf(mysett.getString("Porta", ""));
                                                    if (!mysett.getString("Password", "").equals("")) {
                                                        result = mComm.open_wiznet(
                                                                mysett.getString("Host", ""), mysett.getString("Password", "").getBytes(), porta);
                                                    } else {
                                                        result = mComm.open_wiznet(mysett.getString("Host", ""), mysett.getString("Password", "").getBytes(), porta);
                                                    }
                                                }

                                                if (mysett.getInt("Lan", 0) == 1) {
                                                    mComm.setLan((byte) 1);
                                                    porta = Integer.valueOf(mysett.getString("Porta", ""));
                                                    result = mComm.net_sl_open(mysett.getString("Host", ""), porta, mysett.getString("Utente", ""), mysett.getString("Password", ""), codut);
                                                }
                                                if (result == 0) {
                                                    try {
                                                        mComm.setcodeute(mysett.getString("CodUtente", ""));
                                                        if (mComm.leggipersonalizzazione()) {
                                                            if (mComm.LeggiRevisioneFirmwareNoMsg()) {
                                                                if (appState.getRevisioneFirmaware() > 6) {
                                                                    // From firmware revision 7 on, the output memory is
                                                                    // read as well; its result does not change the
                                                                    // success message.
                                                                    if (mComm.leggi_informaizoni_memoria_uscite()) {
                                                                        Message msg = new Message();
                                                                        msg.arg1 = 0;
                                                                        progressHandler.sendMessage(msg);
                                                                        Thread.sleep(1300);
                                                                        Rotazione.reset();
                                                                    } else {
                                                                        Message msg = new Message();
                                                                        msg.arg1 = 0;
                                                                        progressHandler.sendMessage(msg);
                                                                        Thread.sleep(1300);
                                                                        Rotazione.reset();
                                                                    }
                                                                } else {
                                                                    Message msg = new Message();
                                                                    msg.arg1 = 0;
                                                                    progressHandler.sendMessage(msg);
                                                                    Thread.sleep(1300);
                                                                    Rotazione.reset();
                                                                }
                                                            }
                                                        }
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Message msg = new Message();
                                                    msg.arg1 = 1; //abort
                                                    progressHandler.sendMessage(msg);
                                                    Thread.sleep(1100);
                                                    progressDialog.dismiss();
                                                    Rotazione.reset();
                                                }
                                                if (mysett.getInt("Lan", 0) == 1)
                                                    mComm.net_sl_close();
                                                if (mysett.getInt("Lan", 0) == 0)
                                                    mComm.close_wiznet();
                                            } else {
                                                try {
                                                    // Non-zero families use the IsSol flag read at the
                                                    // start of this thread, not the field set on the UI
                                                    // thread.
                                                    int NscenarioAttivo = appState.GetScenarioAttivoRefresh(mysett.getString("Host", ""), mysett.getInt("Lan", 0), Integer.parseInt(mysett.getString("Porta", "")), mysett.getString("Password", ""), codut, issol);
                                                    if (NscenarioAttivo != -1) {
                                                        mComm.leggi_informaizoni_memoria_uscite();
                                                        Message msg = new Message();
                                                        msg.arg1 = 0;
                                                        progressHandler.sendMessage(msg);
                                                        Thread.sleep(1300);
                                                        Rotazione.cancel();
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.arg1 = 1;
                                                        progressHandler.sendMessage(msg);
                                                        Thread.sleep(1300);
                                                        Rotazione.cancel();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Message msg = new Message();
                                                    msg.arg1 = 1;
                                                    progressHandler.sendMessage(msg);
                                                    Thread.sleep(1300);
                                                    Rotazione.cancel();
                                                }
                                            }
                                        } else {

                                            Message msg = new Message();
                                            msg.arg1 = 1; //abort
                                            progressHandler.sendMessage(msg);
                                            Thread.sleep(1100);
                                            progressDialog.dismiss();
                                            Rotazione.reset();
                                        }
                                    } catch (Exception e) {
                                        Log.i(e.getMessage(),"");
                                    }
                                    // Runs after both success and failure, so the progress dialog
                                    // never outlives the worker.
                                    progressDialog.dismiss();
                                    Rotazione.reset();
                                }

                            }.start();
                        }
                    } else {
                        // login cloud
                        try {
                            // Cloud data are kept in appState as a list indexed by slot; an index
                            // with no entry throws and is only logged.
                            ArrayList<ItemDatiCentraleCloud> DatiCentrale1;
                            DatiCentrale1 = appState.getDatiCentrale();
                            DatiCentrale = DatiCentrale1.get(appState.getCentrale());
                            appState.setRevisioneFirmware(firm);
                        } catch (Exception ex) {
                            Log.i(ex.getMessage(),"");
                        }
                        // Cloud user codes are stored per slot in appState, so a null or empty
                        // entry makes the prompt appear for this slot only.
                        if ((appState.getCodiceUtenteCloud(appState.getCentrale()) == null) || appState.getCodiceUtenteCloud(appState.getCentrale()).equals("")) {
                            final EditText input = new EditText(Principale.this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    ((InputMethodManager) v.getContext()
                                            .getSystemService(Service.INPUT_METHOD_SERVICE))
                                            .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });
                            AlertDialog.Builder dlg = new AlertDialog.Builder(Principale.this);
                            dlg.setTitle(titoloCodice);
                            dlg.setMessage(testoCodice);
                            dlg.setView(input);
                            dlg.setPositiveButton(ok, (new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    input.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                            .getSystemService(Service.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                    // Codes shorter than four digits only show the toast; nothing
                                    // is stored and no authentication starts.
                                    if (input.length() < 4) {
                                        Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The code is stored before it is checked;
                                        // Authenticateclass clears it again on failure, so the
                                        // next refresh prompts anew.
                                        appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());
                                        codut = input.getText().toString().trim();

                                        // From API 11 AsyncTask.execute runs tasks one at a time,
                                        // so the thread-pool executor is used there to avoid
                                        // waiting behind other tasks.
                                        if (Build.VERSION.SDK_INT >= 11) {
                                            new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                        else{
                                            new Authenticateclass().execute();
                                        }
                                    }
                                }
                            }));
                            dlg.show();
                        }
                        else {
                            populateTable();
                        }
                    }
                }
            }
        });

        // Notifications: the badge count of the current slot is reset through set_Notifiche(0,
        // NUM) before opening the list with the cloud index and type "0".
        bNotifica = (Button) findViewById(R.id.btnotifica);
        bNotifica.setTypeface(tf);
        bNotifica.setOnTouchListener(gestureListener);
        bNotifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appState.set_Notifiche(0, NUM);
                Intent myIntent = new Intent(_this, NotificaMemoria.class);
                myIntent.putExtra("indicecentrale", IndiceCentrale);
                myIntent.putExtra("tipo", "0");
                startActivity(myIntent);
            }
        });

    }

    /**
     * Returns true when the current slot may be followed by a new one: any cloud slot (Type 1), or
     * a local slot (Type 0) whose "Nome" is not empty. Other Type values give false.
     */
    private boolean showNextButton() {
        SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
        settings.getString("num", "");
        boolean mIt = false;
        if (appState.getCentrale() == 0) {
            daticentrale = "Dati";
        } else {
            daticentrale = "Dati" + appState.getCentrale();
        }
        SharedPreferences MyPref = getSharedPreferences(daticentrale, 0);

        switch (MyPref.getInt("Type", 0)) {
            case 0:
                if (MyPref.getString("Nome", "").length() > 0) {
                    mIt = true;
                } // quella compilata
                break;
            case 1:  // cloud
                mIt = true;
                break;
        }

        return mIt;
    }

    /**
     * Sets WIFI and MOBILE to 0 or 1. The per-type query runs first; on API 21 and later every
     * network is scanned too and any connected one raises its flag. Below API 21 the second pass
     * only logs the connected networks.
     */
    public void isConnect() {
        WIFI = 0;
        MOBILE = 0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.isConnected()) {
            WIFI = 1;
        }
        if (mobile != null && mobile.isConnected()) {
            MOBILE = 1;
        }
        ConnectivityManager cm1 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            for (Network net : cm1.getAllNetworks()) {
                NetworkInfo networkInfo = cm1.getNetworkInfo(net);

                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            MOBILE = 1;
                            // Cellular
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            WIFI = 1;
                            // Wi-Fi
                            break;
                        case ConnectivityManager.TYPE_WIMAX:
                            // WiMax
                            break;
                        // 9 is the platform's Ethernet type; a wired connection raises the WIFI
                        // flag, so the Wi-Fi icon is shown for it.
                        case 9:
                            // Ethernet
                            WIFI = 1;
                            break;
                    }
                }

            }
        } else {

            if (cm1 != null) {
                //noinspection deprecation
                NetworkInfo[] info = cm1.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            Log.d("Network", "NETWORKNAME: " + anInfo.getTypeName());
                        }
                    }
                }
            }

        }
    }

    /**
     * Must run after setContentView because it looks up the switcher, and after gestureListener
     * exists because the switcher gets it as touch listener; the six slide animations are loaded
     * once per layout.
     */
    public void swipe() {
        viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
        viewSwitcher.setOnTouchListener(gestureListener);
        slide_in_left = AnimationUtils.loadAnimation(_this, R.anim.slide_in_left);
        slide_in_right = AnimationUtils.loadAnimation(_this, R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(_this, R.anim.slide_out_left);
        slide_out_right = AnimationUtils.loadAnimation(_this, R.anim.slide_out_right);
        slide_up = AnimationUtils.loadAnimation(_this, R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(_this, R.anim.slide_down);
    }

    /**
     * Slot 0 hides the left arrow, NUM 1000 (the value of QuanteCentrali) hides the right arrow,
     * and every other slot shows both; the notification button and badge are then refreshed for
     * NUM.
     */
    public void quale_centrale() {
        switch (NUM) {
            case 0:
                destra.setVisibility(View.VISIBLE);
                sinistra.setVisibility(View.INVISIBLE);
                break;
            case 1000:
                destra.setVisibility(View.INVISIBLE);
                sinistra.setVisibility(View.VISIBLE);
                break;
            default:
                destra.setVisibility(View.VISIBLE);
                sinistra.setVisibility(View.VISIBLE);
                break;
        }
        indicatore_online();
    }

    /**
     * Sets the shared fields, builds mHandler and starts the splash screen, which receives
     * mHandler; the layout is not set here, so every view field stays null until FINISH_LOAD
     * arrives. The app name is then chosen from the demo and customer settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this = this;
        Generale = getSharedPreferences("Generale", 0);
        appState = ((glob) _this.getApplicationContext());
        appState.setAddres();
        websocket = new SocketService();
        Leggi = false;

        // Built on the main thread, so every case runs on the UI thread; it must exist before
        // startSplash hands it on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FINISH_LOAD:
                        // Order matters here: the layout first, then strings, then the gesture
                        // objects, since swipe and inizializzo_oggetti attach gestureListener to
                        // views.
                        setContentView(R.layout.layprincipale);
                        inizializzo_stringhe();
                        // définire i gesti per la gestione a scorrimento
                        gestureDetector = new GestureDetector(new MyGestureDetector());
                        // The listener returns what the detector reports, so when the detector
                        // does not claim the event the button still gets its click.
                        gestureListener = new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                if (gestureDetector.onTouchEvent(event)) {
                                    return true;
                                }
                                return false;
                            }
                        };
                        swipe();
                        // On a fresh start NUM is still 0, so slot 0 is current until a stored
                        // slot is found below.
                        appState.setCentrale((byte) NUM);

                        indicatori();

                        tot_centrali = Generale.getString("num", "");
                        String centrada = "";
                        centrada = Generale.getString("centrale", "");
                        // First start: no "centrale" has been stored, so slot 0 is recorded as
                        // current.
                        if ("".equals(centrada)) {
                            SharedPreferences.Editor edit = Generale.edit();  // prima partenza
                            edit.putString("centrale", "0");
                            edit.apply();
                            appState.setflagapertura();
                            appState.setCentrale((byte) NUM);
                        } else {
                            if (!tot_centrali.equals("")) {
                                Generale.edit().putString("centrale", "0").apply();  // slot 0 is shown unless the loop finds the last one
                                // Looks for the slot whose "Id" matches "UltimaCentrale", whose
                                // default "-1" is used when the key is missing. Example:
                                // "UltimaCentrale" "57" and "Dati2" holding Id "57" make slot 2
                                // current; the first match ends the search.
                                for (int i = 0; i <= Integer.parseInt(tot_centrali); i++) {
                                    String daticentrale;
                                    if (i == 0) {
                                        daticentrale = "Dati";
                                    } else {
                                        daticentrale = "Dati" + i;
                                    }
                                    SharedPreferences settings = Principale.this.getSharedPreferences(daticentrale, 0);
                                    String id = settings.getString("Id", "");
                                    if (id.equals(Generale.getString("UltimaCentrale", "-1"))) {
                                        NUM = i;
                                        IndiceCentrale = Integer.parseInt(id);
                                        appState.setCentrale((byte) NUM);
                                        SharedPreferences.Editor editor1 = Generale.edit();
                                        editor1.putString("centrale", "" + NUM);
                                        editor1.apply();
                                        break;
                                    }
                                }
                            } else {
                                SharedPreferences.Editor editor1 = Generale.edit();
                                editor1.putString("centrale", "0");
                                editor1.apply();
                                appState.setflagapertura();
                                appState.setCentrale((byte) NUM);
                            }
                        }

                        aggiorno_sfondo();

                        // Writes "----" under keys "0" to "999" in "TxtScenario", one apply per
                        // key, so no slot shows the scenario text from a previous run.
                        for (int i = 0; i < QuanteCentrali; i++) {
                            // inizializzo descrizione dello scenario di ogni centrale
                            SharedPreferences MemScenario = Principale.this.getSharedPreferences("TxtScenario", 0);
                            SharedPreferences.Editor editor1 = MemScenario.edit();
                            editor1.putString("" + i, "----");
                            editor1.apply();
                        }

                        splashscreen.sendMessage(0);
                        // The system password switch lives in slot 0's file; when on, the prompt
                        // opens 500 ms later and Creo is set so onRestart does not open another in
                        // the meantime.
                        try {
                            preffs = Principale.this.getSharedPreferences("Dati", 0);
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        ispassattiva = preffs.getBoolean("PassEnable", false);

                        if (ispassattiva) {
                            Creo = true;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    showDialog();
                                }
                            }, 500);
                        }

                        //creo pulsanti

                        inizializzo_oggetti();

                        // verifico presenza connessione data e verifico tipo di connessione
                        isConnect();
                        tipo_connessione();  // visualizzo icona connessione e seleziono tipo di connessione

                        // inizio - notifiche eventi antifurto
                        if (appState.getCentrale() == 0) {
                            daticentrale = "Dati";
                        } else {
                            daticentrale = "Dati" + appState.getCentrale();
                        }
                        SharedPreferences settings1 = Principale.this.getSharedPreferences(daticentrale, 0);
                        // The notification button is only for cloud slots (Type not 0) outside
                        // demo builds.
                        if (bNotifica != null) {
                            if ((settings1.getInt("Type", 0) != 0) && !Config.DEMO) {
                                bNotifica.setVisibility(View.VISIBLE);
                            } else {
                                bNotifica.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (!Config.DEMO && Config.Tipo_personalizzazione == appState.CLIENTI_ITALIANI || Config.Tipo_personalizzazione == appState.CLIENTI_HESA || Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
                            // The registration receiver only reads the "sentTokenToServer"
                            // preference; onResume registers it once it exists.
                            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("sentTokenToServer", false);
                                }
                            };

                            // A positive check lets populateTable start RegistrationIntentService
                            // later.
                            if (checkPlayServices()) {
                                appState.ConneccioneGoolgePlay = true;
                            }
                        }
                        SharedPreferences sharedPreferences =
                                getSharedPreferences("Generale", MODE_PRIVATE);

                        // "Cloud" in "Generale" other than "0" means the user has cloud slots: a
                        // launch from a notification is handled first, and otherwise the cloud
                        // data are loaded through populateTable.
                        if (Integer.parseInt(sharedPreferences.getString("Cloud", "0")) != 0) {
                            Intent intent = getIntent();
                            Bundle extras = intent.getExtras();
                            if (extras != null) {

                                // Launch from an alarm notification: the slot whose "Id" equals
                                // the sent DeviceId becomes current, with the last match winning
                                // since the loop does not stop; it is recorded as "UltimaCentrale"
                                // and its notification list opens.
                                if (extras.containsKey("notifica")) {
                                    String nomenotifica;
                                    String DeviceId = intent.getStringExtra("DeviceId");
                                    String Tipo = intent.getStringExtra("tipo");
                                    SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
                                    String tot_centrali1 = settings.getString("num", "");
                                    int tot_centrali_inter = 0;
                                    if (!"".equals(tot_centrali1)) {
                                        tot_centrali_inter = Integer.parseInt(settings.getString("num", ""));
                                    }

                                    for (int i = 0; i <= tot_centrali_inter; i++) {
                                        if (i == 0) {
                                            nomenotifica = "Dati";
                                        } else {
                                            nomenotifica = "Dati" + i;
                                        }
                                        SharedPreferences settings1_1 = Principale.this.getSharedPreferences(nomenotifica, 0);
                                        String Idimpianto = settings1_1.getString("Id", "");
                                        if (Idimpianto.equals(DeviceId)) {
                                            NUM = i;
                                            appState.setCentrale((byte) NUM);
                                        }
                                    }

                                    SharedPreferences.Editor editor1 = Generale.edit();
                                    editor1.putString("UltimaCentrale", DeviceId);
                                    editor1.apply();

                                    Intent myIntent = new Intent(_this, NotificaMemoria.class);
                                    myIntent.putExtra("tipo", Tipo);
                                    myIntent.putExtra("indicecentrale", DeviceId);
                                    appState.set_Notifiche(0, NUM);
                                    startActivityForResult(myIntent, 0);

                                } else {
                                    // Message notifications: "html" and "text" content opens in
                                    // WebViewActivity, "url" content opens through ACTION_VIEW,
                                    // and other types do nothing.
                                    if (extras.containsKey("notifica_not")) { // notifica html
                                        if (extras.containsKey("EventType") && intent.getStringExtra("EventType").toLowerCase().equals("not")) {
                                            String contentType = intent.getStringExtra("ContentType");
                                            String payML = intent.getStringExtra("MsgNotifica");
                                            if (contentType.toLowerCase().equals("html") || contentType.toLowerCase().equals("text")) {
                                                // Redirect in html page
                                                Intent dialogIntent = new Intent(getBaseContext(), WebViewActivity.class);
                                                dialogIntent.putExtra("html", payML);
                                                startActivity(dialogIntent);
                                            } else if (contentType.toLowerCase().equals("url")) {
                                                Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payML));
                                                startActivity(actionIntent);
                                            }
                                        }
                                    } else {
                                        // No notification extras: the refresh button spins while
                                        // populateTable loads the cloud data.
                                        brefresh.setAnimation(Rotazione);
                                        populateTable();
                                    }
                                }
                            } else {//else no extra
                                brefresh.setAnimation(Rotazione);
                                populateTable();
                            }

                        } else { // utenti non registrati al cloud
                            // Local-only users: "num" is forced to at least "0", the spinner names
                            // are read, and slots saved before "Type" existed but holding a "Host"
                            // are marked as local (Type 0).
                            SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
                            tot_centrali = settings.getString("num", "0");
                            if (tot_centrali.equals(""))
                                tot_centrali = "0";
                            if (Integer.parseInt(tot_centrali) < 0)
                                tot_centrali = "0";
                            // One name per slot, indexes 0 to num; "num" "2" gives three entries
                            // read from "Dati", "Dati1" and "Dati2".
                            NomeCentrali = new String[Integer.parseInt(tot_centrali) + 1];
                            for (int i = 0; i < NomeCentrali.length; i++) {
                                String daticentrale;
                                if (i == 0) {
                                    daticentrale = "Dati";
                                } else {
                                    daticentrale = "Dati" + i;
                                }
                                SharedPreferences settings3 = Principale.this.getSharedPreferences(daticentrale, 0);
                                NomeCentrali[i] = settings3.getString("Nome", "");

                                if (!settings3.contains("Type")) {
                                    if (settings3.contains("Host")) {  // vecchia versione senza type
                                        SharedPreferences.Editor editor1 = settings3.edit();
                                        editor1.putInt("Type", 0);
                                        editor1.apply();
                                    }

                                }
                            }
                            adapter = new ArrayAdapter<>(Principale.this, R.layout.spinner_item, NomeCentrali);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tv.setAdapter(adapter);
                            tv.setSelection(appState.getCentrale());
                            indicatori();
                            // Push registration starts for every non-demo build here, without the
                            // Play services check used on the cloud path.
                            if (!Config.DEMO) {
                                Intent intent = new Intent(_this, RegistrationIntentService.class);
                                startService(intent);
                            }

                        }
                        break;
                    // START_LOAD starts initializing, and ABORT_LOAD closes the activity.
                    case START_LOAD:
                        initializing();
                        break;
                    case ABORT_LOAD:
                        finish();
                        break;
                    default:
                        break;
                }

            }

        };

        startSplash();

        if (!Config.Produzione) {
            Toast.makeText(getApplicationContext(), "Attenzione. Applicazione configurata su ambiente cloud di test", Toast.LENGTH_LONG).show();
        }

        // The app name for this build is chosen from the demo flag and the customer setting; a
        // setting not listed keeps the current Config.appName.
        if (!Config.DEMO) {
            if (Config.Tipo_personalizzazione == appState.CLIENTI_ITALIANI) {
                Config.appName = getString(R.string.app_name);
            } else if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
                Config.appName = getString(R.string.app_name_hesaplus);

            } else if (Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
                Config.appName = getString(R.string.app_name_sicuritplus);
            } else if (Config.Tipo_personalizzazione == appState.CLIENTI_AUSTRALIA) {
                Config.appName = getString(R.string.app_name_ness_plus);
            }
        } else {  // versione demo
            if (Config.Tipo_personalizzazione == appState.CLIENTI_ITALIANI) {
                Config.appName = getString(R.string.app_name_free);
            } else if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
                Config.appName = getString(R.string.app_name_hesa);
            } else if (Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
                Config.appName = getString(R.string.app_name_sicurit);
            } else if (Config.Tipo_personalizzazione == appState.CLIENTI_AUSTRALIA) {
                Config.appName = getString(R.string.app_name_ness);
            }

        }

    }

    /**
     * Loads cloud data on a worker thread through appState.onStart, then on the UI thread updates
     * the scenario, the badge, the slot names and the current slot, the arrows and the spinner. It
     * also stops the refresh animation, starts push registration when Play services are available
     * and shows any returned message once.
     */
    private void populateTable() {
        new Thread() {
            public void run() {
                try {
                    retOnStart = appState.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Enables mMessageReceiver to start reads from now on.
                                    Leggi = true;
                                    TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                                    tvscenario.setText(appState.getDescrizioneScenario());
                                    tvscenario.setTypeface(tf);


                                    try {
                                        // Badge rule: 0 hides it, 1 to 100 shows the number and
                                        // more than 100 shows ".."; if the count cannot be read
                                        // the badge is shown with its old text.
                                        if (appState.get_num_notifiche(NUM) != 0) {
                                            if (appState.get_num_notifiche(NUM) > 100) {
                                                badgeButton.setText("..");
                                            } else {
                                                badgeButton.setText(Integer.toString(appState.get_num_notifiche(NUM)));
                                            }

                                        } else {
                                            badgeButton.setVisibility(View.INVISIBLE);
                                        }


                                    } catch (Exception e) {
                                        badgeButton.setVisibility(View.VISIBLE);
                                    }


                                    String nomecentrale;
                                    SharedPreferences sharedPreferences = Principale.this.getSharedPreferences("Generale", 0);
                                    tot_centrali = sharedPreferences.getString("num", "");
                                    if (tot_centrali.equals("")) tot_centrali = "0";
                                    NomeCentrali = new String[Integer.parseInt(tot_centrali) + 1];
                                    for (int i = 0; i < NomeCentrali.length; i++) {
                                        if (i == 0) {
                                            nomecentrale = "Dati";
                                        } else {
                                            nomecentrale = "Dati" + i;
                                        }
                                        SharedPreferences settings1 = Principale.this.getSharedPreferences(nomecentrale, 0);
                                        NomeCentrali[i] = settings1.getString("Nome", "");
                                        String Idimpianto = settings1.getString("Id", "");
                                        // The slot matching "UltimaCentrale" becomes current; with
                                        // no break the last match wins, and its "Id" is parsed
                                        // into IndiceCentrale.
                                        if (Idimpianto.equals(sharedPreferences.getString("UltimaCentrale", "-1"))) {
                                            NUM = i;
                                            IndiceCentrale = Integer.parseInt(Idimpianto);
                                            appState.setCentrale((byte) NUM);
                                            SharedPreferences.Editor editor1 = sharedPreferences.edit();
                                            editor1.putString("centrale", "" + NUM);
                                            editor1.apply();
                                        }

                                    }


                                    quale_centrale();
                                    adapter = new ArrayAdapter<>(Principale.this, R.layout.spinner_item, NomeCentrali);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    tv.setAdapter(adapter);
                                    tv.setSelection(appState.getCentrale());

                                    indicatori();
                                    brefresh.clearAnimation();
                                    // The flag is set by checkPlayServices in FINISH_LOAD, so
                                    // registration runs only on devices where Play services
                                    // reported success.
                                    if (appState.ConneccioneGoolgePlay) {
                                        Intent intent = new Intent(_this, RegistrationIntentService.class);
                                        startService(intent);
                                    }
                                    if (retOnStart != "") {
                                        Toast.makeText(getApplicationContext(), retOnStart, Toast.LENGTH_SHORT).show();
                                        retOnStart="";
                                    }

                                }
                            });
                } catch (Exception e) {
                    Log.i("---", "Exception in thread");
                }
            }
        }.start();

    }

    /**
     * Checks the cloud user code for the current slot. getAuthenticode receives DeviceId,
     * Api_Token, IndiceCentrale, codut and "1", and the result "0" means accepted. Any other
     * result, or an exception, is turned into an error text through the Codici_Errore array and
     * gives false.
     */
    private class Authenticateclass extends AsyncTask<Void, Void, Boolean> {

        String result = null;
        private ProgressDialog Dialog = new ProgressDialog(Principale.this);
        String codifica;

        /**
         * Runs on the UI thread before the background work, so the loading dialog appears before
         * the request starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                result = appState.getAuthenticode(DeviceId, Api_Token, IndiceCentrale, codut, "1");
                {
                    if (result.equals("0")) {
                        return true;
                    } else {
                        String[] error_code = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
                        codifica = appState.Codifica_Errore(result, error_code);
                        return false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                String[] error_code = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
                codifica = appState.Codifica_Errore(result, error_code);
                return false;
            }
        }

        /**
         * Runs on the UI thread. On success only the scenario text is updated; on failure the
         * stored cloud code is cleared, so the next refresh prompts again, and a connection-error
         * toast is shown.
         */
        protected void onPostExecute(Boolean result1) {
            super.onPostExecute(result1);
            Dialog.dismiss();
            brefresh.clearAnimation();
            if (result1) {
                tvscenario.setText(appState.getDescrizioneScenario());
            } else {
                appState.setCodiceUtenteCloud("", appState.getCentrale());
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The handler is handed over before the splash starts so the splash screen can post back to
     * this activity.
     */
    private void startSplash() {
        Intent intent = new Intent(this, splashscreen.class);
        splashscreen.setMainHandler(mHandler);
        startActivity(intent);
    }

    /**
     * Sends 1000 START_LOAD messages to the splash screen with arg1 from 0 to 999, then queues
     * FINISH_LOAD on mHandler, which builds the main screen on the UI thread.
     */
    private void initializing() {
        new Thread() {
            public void run() {
                for (int i = 0; i < 1000; i++) {
                    Message msg = new Message();
                    msg.what = START_LOAD;
                    msg.arg1 = i;
                    splashscreen.sendMessage(msg);
                }
                mHandler.sendEmptyMessage(FINISH_LOAD);
            }
        }.start();

    }

    private Handler mHandler;
    /**
     * Message codes for mHandler: 0 builds the screen, 1 starts initializing and 2 closes the
     * activity.
     */
    protected static final int START_LOAD = 1;
    protected static final int FINISH_LOAD = 0;
    protected static final int ABORT_LOAD = 2;
    /**
     * Spinner labels, one per slot and indexed like the slots, so its length is num+1.
     */
    String[] NomeCentrali;
    /**
     * Created with the activity on the main thread, so refresh workers post here to touch views.
     * arg1 0 shows the connected text and resyncs the spinner and scenario; any other value shows
     * the connection error; both stop the refresh animation.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                progressDialog.setMessage(getApplicationContext().getString(R.string.connok));
                glob appState = ((glob) getApplicationContext());
                Principale.this.tv.setSelection(appState.getCentrale());
                tvscenario.setText(appState.getDescrizioneScenario());
                brefresh.clearAnimation();

            } else {
                brefresh.clearAnimation();
                progressDialog.setMessage(getApplicationContext().getString(R.string.socker));
            }
        }

    };

    /**
     * Moves every slot in int1..int2-1 down from index i+1 to i, then clears slot int2. Example
     * for deleting slot 1 of 0..3: Dati2 goes to Dati1, Dati3 goes to Dati2 and Dati3 is wiped,
     * along with the matching scenario, description and SMS entries.
     */
    public void scorricentrale(int int1, int int2) {
        for (int i = int1; i < int2; i++) {
            if (i == 0) {
                daticentrale = "Dati";
            } else {
                daticentrale = "Dati" + i;
            }
            // Name of the slot one above i; e.g. i 2 gives "Dati3".
            if (i + 1 == 1) {
                daticentrale1 = "Dati1";
            } else {
                daticentrale1 = "Dati" + (i + 1);
            }
            // pulisco settings centrale precendente
            liberacentrale(i);
            // The scenario and description texts are shifted down with the slot, after
            // liberacentrale has blanked slot i's entries.
            SharedPreferences MemScenario = getSharedPreferences("TxtScenario", 0);
            SharedPreferences.Editor editor1 = MemScenario.edit();
            // scrivo scenario centrale successiva
            editor1.putString("" + i, "" + MemScenario.getString("" + (i + 1), ""));
            editor1.apply();
            SharedPreferences MemScenario1 = getSharedPreferences("TxtDescrizione", 0);
            SharedPreferences.Editor editor5 = MemScenario1.edit();
            // scrivo descrizione centrale successiva
            editor5.putString("" + i, "" + MemScenario1.getString("" + (i + 1), ""));
            editor5.apply();
            // Only the keys written here move down; a key that exists in slot settings but is not
            // listed is not carried to the lower slot.
            SharedPreferences MemDati2 = getSharedPreferences(daticentrale, 0);
            SharedPreferences.Editor editor2 = MemDati2.edit();
            SharedPreferences MemDati3 = getSharedPreferences(daticentrale1, 0);
            editor2.putString("Nome", MemDati3.getString("Nome", ""));
            editor2.putString("Host", MemDati3.getString("Host", ""));
            editor2.putString("Porta", MemDati3.getString("Porta", ""));
            editor2.putString("Utente", MemDati3.getString("Utente", ""));
            editor2.putString("Password", MemDati3.getString("Password", ""));
            editor2.putString("CodUtente", MemDati3.getString("CodUtente", ""));
            editor2.putInt("Lan", MemDati3.getInt("Lan", 0));
            editor2.putBoolean("IsSol", MemDati3.getBoolean("IsSol", false));
            editor2.putInt("Secure", MemDati3.getInt("Secure", 0));
            editor2.putInt("Type", MemDati3.getInt("Type", 0));
            editor2.putString("Famiglia", MemDati3.getString("Famiglia", "0"));
            editor2.putString("PSsms", MemDati3.getString("PSsms", ""));
            editor2.putBoolean("PassEnableSms", MemDati3.getBoolean("PassEnableSms", false));
            editor2.putString("PSistema", MemDati3.getString("PSistema", ""));
            editor2.putBoolean("PassEnable", MemDati3.getBoolean("PassEnable", false));
            editor2.putInt("sfondo", MemDati3.getInt("sfondo", 0));
            // leggo tutti i preference telecamera

            for (int j = 0; j <= MemDati3.getInt("nt", 0); j++) {
                // Camera settings: camera 0 uses the bare key names and camera j adds j as suffix,
                // for j up to "nt" inclusive; "nt" 2 copies "ipcamera", "ipcamera1" and
                // "ipcamera2" and their siblings.
                if (j == 0) {
                    editor2.putString("ipcamera", MemDati3.getString("ipcamera", ""));
                    editor2.putString("Name", MemDati3.getString("Name", ""));
                    editor2.putString("ProvUser", MemDati3.getString("ProvUser", ""));
                    editor2.putString("ProvPw", MemDati3.getString("ProvPw", ""));
                    editor2.putString("tipocamera", MemDati3.getString("tipocamera", "0"));
                    editor2.putInt("tipovideo", MemDati3.getInt("tipovideo", 0));
                    editor2.putString("portaonvif", MemDati3.getString("portaonvif", ""));
                    editor2.putString("snapshot", MemDati3.getString("snapshot", ""));
                    editor2.putString("stream", MemDati3.getString("stream", ""));
                    editor2.putBoolean("https", MemDati3.getBoolean("https", false));
                    editor2.putBoolean("ptz", MemDati3.getBoolean("ptz", false));
                    editor2.putString("posizionemedia", MemDati3.getString("posizionemedia", ""));
                } else {
                    editor2.putString("ipcamera" + j, MemDati3.getString("ipcamera" + j, ""));
                    editor2.putString("Name" + j, MemDati3.getString("Name" + j, ""));
                    editor2.putString("ProvUser" + j, MemDati3.getString("ProvUser" + j, ""));
                    editor2.putString("ProvPw" + j, MemDati3.getString("ProvPw" + j, ""));
                    editor2.putString("tipocamera" + j, MemDati3.getString("tipocamera" + j, "0"));
                    editor2.putInt("tipovideo" + j, MemDati3.getInt("tipovideo" + j, 0));
                    editor2.putString("portaonvif" + j, MemDati3.getString("portaonvif" + j, ""));
                    editor2.putString("snapshot" + j, MemDati3.getString("snapshot" + j, ""));
                    editor2.putString("stream" + j, MemDati3.getString("stream" + j, ""));
                    editor2.putBoolean("https" + j, MemDati3.getBoolean("https" + j, false));
                    editor2.putBoolean("ptz" + j, MemDati3.getBoolean("ptz" + j, false));
                    editor2.putString("posizionemedia" + j, MemDati3.getString("posizionemedia" + j, ""));
                }
            }
            editor2.putInt("nt", MemDati3.getInt("nt", 0));
            editor2.apply();
            // sms
            SharedPreferences MemSms1 = getSharedPreferences("SMS_SALVA" + i, 0);
            // Only SMS entries 0 to 49 with non-empty text are copied; the others stay absent,
            // since liberacentrale cleared this slot's SMS file at the start of the iteration.
            SharedPreferences.Editor EditorSMS1 = MemSms1.edit();
            SharedPreferences MemSms2 = getSharedPreferences("SMS_SALVA" + (i + 1), 0);
            EditorSMS1.putString("num_nexus", MemSms2.getString("num_nexus", ""));
            for (int j = 0; j < 50; j++) {
                if (!MemSms2.getString("Testo" + j, "").equals("")) {
                    EditorSMS1.putString("Testo" + j, MemSms2.getString("Testo" + j, ""));
                    EditorSMS1.putString("Desc" + j, MemSms2.getString("Desc" + j, ""));
                }
            }
            EditorSMS1.apply();
        }
        // After the shift the highest old slot holds a duplicate of its data, so it is emptied.
        liberacentrale(int2);
    }

    /**
     * Empties one slot: its settings file and its "SMS_SALVA" file are cleared, and its scenario
     * and description texts are set to empty.
     */
    public void liberacentrale(int elimina) {
        if (elimina == 0) {
            daticentrale = "Dati";
        } else {
            daticentrale = "Dati" + (elimina);
        }
        SharedPreferences settings = getSharedPreferences(daticentrale, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
        SharedPreferences settings2 = getSharedPreferences("SMS_SALVA" + (elimina), 0);
        SharedPreferences.Editor editor2 = settings2.edit();
        editor2.clear();
        editor2.apply();
        SharedPreferences MemScenario2 = getSharedPreferences("TxtDescrizione", 0);
        SharedPreferences.Editor editor4 = MemScenario2.edit();
        editor4.putString("" + (elimina), "");
        editor4.apply();
        SharedPreferences MemScenario = getSharedPreferences("TxtScenario", 0);
        SharedPreferences.Editor editor3 = MemScenario.edit();
        editor3.putString("" + (elimina), "");
        editor3.apply();
    }

    public void indicatori() {
        SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
        settings.getString("num", "");
    }

    /**
     * Badge and notification button for slot NUM: both show only for cloud slots outside demo
     * builds, with the same count rule as populateTable; local slots hide both.
     */
    public void indicatore_online() {
        if (NUM == 0)
            daticentrale = "Dati";
        else
            daticentrale = "Dati" + NUM;
        SharedPreferences settings1 = Principale.this.getSharedPreferences(daticentrale, 0);
        if (bNotifica != null) {
            if ((settings1.getInt("Type", 0) != 0) && !Config.DEMO) {

                bNotifica.setVisibility(View.VISIBLE);
                badgeButton.setVisibility(View.VISIBLE);
                try{

                    if (appState.get_num_notifiche(NUM) != 0) {
                        if (appState.get_num_notifiche(NUM) > 100)
                            badgeButton.setText("..");
                        else {
                            badgeButton.setText(Integer.toString(appState.get_num_notifiche(NUM)));

                        }
                    } else {
                        badgeButton.setVisibility(View.INVISIBLE);
                    }

                }
                catch(Exception ex){

                    badgeButton.setVisibility(View.VISIBLE);
                }

            } else {
                bNotifica.setVisibility(View.INVISIBLE);
                badgeButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    public void indicatore_offline() {

    }

    /**
     * Plays the right-to-left slide, then advances NUM by one and mirrors it to appState. The
     * arrows are re-found before updating them, the slot is saved as "UltimaCentrale" and
     * appState's per-slot values are reset. No bound is checked here: callers make sure a next
     * slot exists or is being added.
     */
    public void swipe_add_pagina() { //swipe to left
        viewSwitcher.setInAnimation(slide_in_right);
        viewSwitcher.setOutAnimation(slide_out_left);
        viewSwitcher.showNext();
        NUM++;
        appState.setCentrale((byte) NUM);
        indicatore_offline();
        destra = (ImageButton) findViewById(R.id.imageButton);
        sinistra = (ImageButton) findViewById(R.id.imageButton2);
        quale_centrale();
        indicatore_online();
        MemUltimaCentrale();
        InitVariabiliGlob();
    }

    /**
     * Plays only the slide back after a deletion; NUM has already been set by the caller, so
     * nothing is decremented here.
     */
    public void swipe_elimina_centrale() {  //swipe to right

        viewSwitcher.showPrevious();
        indicatore_offline();
        destra = (ImageButton) findViewById(R.id.imageButton);
        sinistra = (ImageButton) findViewById(R.id.imageButton2);
        quale_centrale();
        indicatore_online();
    }

    /**
     * Mirror of swipe_add_pagina going back one slot; callers check NUM > 0 first, so NUM never
     * goes negative here.
     */
    public void swipe_men_pagina() {//swipe to right
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);
        viewSwitcher.showPrevious();
        NUM--;
        appState.setCentrale((byte) NUM);
        indicatore_offline();
        destra = (ImageButton) findViewById(R.id.imageButton);
        sinistra = (ImageButton) findViewById(R.id.imageButton2);
        quale_centrale();
        indicatore_online();
        MemUltimaCentrale();
        InitVariabiliGlob();
    }

    /// reinizializo-variabili globali a valori inziali
    public void InitVariabiliGlob() {
        // Puts appState's per-slot values back to their starting state (empty description,
        // TipoCodice -1, IndirizzoLettura 0xFF, no ScenariPrime) whenever the slot changes.
        appState.setDescrizione("");
        appState.TipoCodice = -1;
        appState.IndirizzoLettura = 0xFF;
        appState.ScenariPrime.clear();
    }

    /**
     * Built in FINISH_LOAD and attached to every button and the switcher, so swipes anywhere on
     * the screen reach MyGestureDetector.
     */
    View.OnTouchListener gestureListener;

    /**
     * Touches that reach the activity itself, outside any view, go through the same gesture
     * detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;
        return false;
    }

    /**
     * Converts dp to pixels with rounding: at density 2.0, 180 dp gives 360.5 pixels.
     */
    public float dp2px(int dip) {
        return dip * getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Gestures of the main screen: a long press on the spinner or an upward fling deletes the
     * current slot after two confirmations, and horizontal flings move between slots.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Outside demo builds each shown press installs the delete-on-long-click listener on the
         * spinner.
         */
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
            if (!Config.DEMO) {
                tv.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {
                        // Cancella centrale selezionata
                        String tot_centrali1;
                        SharedPreferences sharedPreferences = Principale.this.getSharedPreferences("Generale", 0);

                        tot_centrali1 = sharedPreferences.getString("num", "");
                        // An empty "num" means slot 0 is the only one, so deletion is refused with
                        // an alert.
                        if ("".equals(tot_centrali1)) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(Principale.this).create();
                            alertDialog.setTitle(R.string.alert);
                            alertDialog.setMessage(_this.getString(R.string.nomealert));
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            alertDialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);

                            elimina = _this.getString(R.string.elimina);
                            // The prompt numbers slots from 1: slot 2 is shown as 3.
                            eliminate = _this.getString(R.string.eliminate) + String.valueOf(appState.getCentrale() + 1);

                            eliminate = eliminate.concat(appState.getDescrizione());
                            Yes = _this.getString(R.string.Yes);
                            builder.setTitle(elimina);
                            builder.setMessage(eliminate + "?");
                            builder.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Principale.this);
                                    builder1.setTitle("Alert");
                                    builder1.setMessage(_this.getString(R.string.elimina2) + String.valueOf(appState.getCentrale() + 1));
                                    builder1.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences sharedPreferences = Principale.this.getSharedPreferences("Generale", 0);
                                            String tot_centrali1 = sharedPreferences.getString("num", "");
                                            int tot_centrali = Integer.parseInt(tot_centrali1);

                                            // Deleting the highest slot: its texts are blanked,
                                            // NUM steps back and "num" drops to NUM ("" at 0),
                                            // then the old slot file is cleared. Example: "num"
                                            // "3" and NUM 3 give NUM 2, "num" "2" and an empty
                                            // Dati3.
                                            if (tot_centrali == NUM) {
                                                // cancello scenario centrale elimina
                                                SharedPreferences MemScenario2 = getSharedPreferences("TxtScenario", 0);
                                                SharedPreferences.Editor editor2 = MemScenario2.edit();
                                                editor2.putString("" + NUM, "");
                                                editor2.apply();
                                                // elimino desc scenario
                                                SharedPreferences MemScenario3 = getSharedPreferences("TxtDescrizione", 0);
                                                SharedPreferences.Editor editor3 = MemScenario3.edit();
                                                editor3.putString("" + NUM, "");
                                                editor3.apply();
                                                NUM--;

                                                viewSwitcher.setInAnimation(slide_in_left);
                                                swipe_elimina_centrale();
                                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                                if (NUM == 0)
                                                    edit.putString("num", "");  //abbassa numero centrali
                                                else
                                                    edit.putString("num", "" + NUM);

                                                edit.putString("centrale", "" + NUM);
                                                edit.apply();
                                                indicatori();
                                                appState.setCentrale((byte) NUM);
                                                liberacentrale(tot_centrali);
                                                tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                                                tv.setSelection(appState.getCentrale());
                                                TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                                                tvscenario.setText(appState.getDescrizioneScenario());
                                                tvscenario.setTypeface(tf);

                                            } else {
                                                // Deleting a lower slot: its data are cleared, the
                                                // higher slots move down and NUM stays, so the
                                                // screen now shows what was the next slot. Example:
                                                // "num" "3" and NUM 1 give Dati2 in Dati1, Dati3 in
                                                // Dati2 and "num" "2".
                                                viewSwitcher.setInAnimation(slide_in_right);
                                                liberacentrale(NUM);
                                                scorricentrale(NUM, tot_centrali);
                                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                                tot_centrali--;
                                                if (tot_centrali == 0)
                                                    edit.putString("num", "");  //abbassa numero centrali
                                                else
                                                    edit.putString("num", "" + tot_centrali);
                                                edit.apply();// abbassa numero centrali aggiornato
                                                indicatori();
                                                swipe_elimina_centrale();
                                                tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                                                tv.setSelection(appState.getCentrale());
                                                TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                                                tvscenario.setText(appState.getDescrizioneScenario());
                                                tvscenario.setTypeface(tf);

                                            }
                                            aggiorno_sfondo();
                                            // the spinner follows the slots that moved down
                                            String num = sharedPreferences.getString("num", "");
                                            // The spinner names are rebuilt from "num" after the
                                            // delete, with an empty "num" giving only slot 0.
                                            NomeCentrali = new String[("".equals(num) ? 0 : Integer.parseInt(num)) + 1];
                                            for (int i = 0; i < NomeCentrali.length; i++) {
                                                NomeCentrali[i] = getSharedPreferences(i == 0 ? "Dati" : "Dati" + i, 0).getString("Nome", "");
                                            }
                                            adapter = new ArrayAdapter<>(Principale.this, R.layout.spinner_item, NomeCentrali);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            tv.setAdapter(adapter);
                                            tv.setSelection(appState.getCentrale());
                                        }

                                    });
                                    builder1.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder1.show();

                                }
                            });
                            builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();
                        }
                        // Returns false, so the long click is not marked as consumed.
                        return false;
                    }

                });
            }
        }

        /**
         * Upward vertical flings on local slots (TipoCloud 0) offer deletion, and horizontal
         * flings past the distance and speed thresholds move between slots. Every path returns
         * false, so the touch is not consumed, and any exception is only printed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                String tot_centrali1;
                SharedPreferences sharedPreferences = Principale.this.getSharedPreferences("Generale", 0);

                tot_centrali1 = sharedPreferences.getString("num", "");
                // Decides between the vertical and the horizontal case by which movement is
                // larger.
                if (Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                    // e1 minus e2 is positive when the finger moved up; the 180 dp threshold is
                    // converted to pixels first.
                    if (e1.getY() - e2.getY() > dp2px(SWIPE_MIN_DISTANCE_Y) && TipoCloud == 0) {
                        if ("".equals(tot_centrali1)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(Principale.this).create();
                            alertDialog.setMessage(_this.getString(R.string.nomealert));
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            alertDialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                            elimina = _this.getString(R.string.elimina);
                            eliminate = _this.getString(R.string.eliminate);
                            eliminate = eliminate.concat(appState.getDescrizione());
                            Yes = _this.getString(R.string.Yes);
                            builder.setMessage(eliminate + "?");
                            builder.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Principale.this);
                                    builder1.setMessage(_this.getString(R.string.elimina2));
                                    builder1.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences sharedPreferences = Principale.this.getSharedPreferences("Generale", 0);
                                            String tot_centrali1 = sharedPreferences.getString("num", "");
                                            int tot_centrali = Integer.parseInt(tot_centrali1);

                                            // Same two delete cases as the long-click path: the
                                            // highest slot is dropped with NUM stepping back, or a
                                            // lower slot is replaced by shifting the higher ones
                                            // down.
                                            if (tot_centrali == NUM) {
                                                // cancello scenario centrale elimina
                                                SharedPreferences MemScenario2 = getSharedPreferences("TxtScenario", 0);
                                                SharedPreferences.Editor editor2 = MemScenario2.edit();
                                                editor2.putString("" + NUM, "");
                                                editor2.apply();
                                                // elimino desc scenario
                                                SharedPreferences MemScenario3 = getSharedPreferences("TxtDescrizione", 0);
                                                SharedPreferences.Editor editor3 = MemScenario3.edit();
                                                editor3.putString("" + NUM, "");
                                                editor3.apply();

                                                NUM--;
                                                viewSwitcher.setInAnimation(slide_in_left);
                                                swipe_elimina_centrale();
                                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                                if (NUM == 0)
                                                    edit.putString("num", "");  //abbassa numero centrali
                                                else
                                                    edit.putString("num", "" + NUM);
                                                edit.putString("centrale", "" + NUM);
                                                edit.apply();
                                                indicatori();
                                                appState.setCentrale((byte) NUM);
                                                liberacentrale(tot_centrali);
                                                tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                                                tv.setSelection(appState.getCentrale());
                                                TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                                                tvscenario.setText(appState.getDescrizioneScenario());
                                                tvscenario.setTypeface(tf);

                                            } else {
                                                viewSwitcher.setInAnimation(slide_in_right);
                                                liberacentrale(NUM);
                                                scorricentrale(NUM, tot_centrali);
                                                // scritto settings per spostare flusso dati su nuova centrale
                                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                                tot_centrali--;
                                                if (tot_centrali == 0)
                                                    edit.putString("num", "");  //abbassa numero centrali
                                                else
                                                    edit.putString("num", "" + tot_centrali);
                                                edit.apply();// abbassa numero centrali aggiornato
                                                indicatori();
                                                swipe_elimina_centrale();
                                                tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                                                tv.setSelection(appState.getCentrale());
                                                TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                                                tvscenario.setText(appState.getDescrizioneScenario());
                                                tvscenario.setTypeface(tf);

                                            }
                                            if (appState.getCentrale() == 0) {
                                                daticentrale = "Dati";
                                            } else {
                                                daticentrale = "Dati" + appState.getCentrale();
                                            }
                                            aggiorno_sfondo();
                                            // the spinner follows the slots that moved down
                                            String num = sharedPreferences.getString("num", "");
                                            NomeCentrali = new String[("".equals(num) ? 0 : Integer.parseInt(num)) + 1];
                                            for (int i = 0; i < NomeCentrali.length; i++) {
                                                NomeCentrali[i] = getSharedPreferences(i == 0 ? "Dati" : "Dati" + i, 0).getString("Nome", "");
                                            }
                                            adapter = new ArrayAdapter<>(Principale.this, R.layout.spinner_item, NomeCentrali);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            tv.setAdapter(adapter);
                                            tv.setSelection(appState.getCentrale());
                                        }

                                    });

                                    builder1.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder1.show();

                                }
                            });
                            builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }

                    }
                } else if (Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // A negative x change means the finger moved left, which goes to the next slot
                    // or offers a new one; the other direction goes back.
                    if (e2.getX() - e1.getX() < 0) {
                        int tot_centrali;

                        if ("".equals(tot_centrali1)) {
                            tot_centrali = 0;
                        } else {
                            tot_centrali = Integer.parseInt(tot_centrali1);
                        }
                        // Same three cases as the right arrow: move, offer a new slot, or the
                        // limit alert.
                        if (NUM < QuanteCentrali) {
                            if (NUM < tot_centrali) {
                                swipe_add_pagina();
                                appState.setCentrale((byte) NUM);
                                //scrivo in Generale numero centrale attiva
                                SharedPreferences.Editor editor1 = sharedPreferences.edit();
                                editor1.putString("centrale", "" + NUM);
                                editor1.apply();
                                tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                                tv.setSelection(appState.getCentrale());
                                TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                                tvscenario.setText(appState.getDescrizioneScenario());
                                tvscenario.setTypeface(tf);
                                appState.setflagapertura();
                                aggiorno_sfondo();
                            } else {
                                if (showNextButton()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Principale.this);
                                    aggiungi = _this.getString(R.string.aumenta);
                                    nuova = _this.getString(R.string.nuova);
                                    Yes = _this.getString(R.string.Yes);
                                    builder.setMessage(nuova);
                                    builder.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
                                            swipe_add_pagina();
                                            SharedPreferences.Editor editor = settings.edit();
                                            // swipe_add_pagina has already incremented NUM, so it
                                            // is the new highest index.
                                            editor.putString("num", "" + NUM);

                                            editor.putString("centrale", "" + NUM);
                                            editor.apply();

                                            indicatori();
                                            Principale.this.tot_centrali = settings.getString("num", "");


                                            appState.setCentrale((byte) NUM);
                                            tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                                            NomeCentrali = new String[Integer.parseInt(Principale.this.tot_centrali) + 1];
                                            for (int i = 0; i < NomeCentrali.length; i++) {
                                                String a;
                                                if (i == 0) {
                                                    a = "Dati";
                                                } else {
                                                    a = "Dati" + i;
                                                }
                                                SharedPreferences sharedPref = getSharedPreferences(a, 0);
                                                NomeCentrali[i] = sharedPref.getString("Nome", " ");
                                            }
                                            ArrayAdapter adapter = new ArrayAdapter<>(Principale.this, R.layout.spinner_item, NomeCentrali);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            tv.setAdapter(adapter);
                                            tv.setSelection(appState.getCentrale());

                                            TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                                            tvscenario.setText(appState.getDescrizioneScenario());
                                            tvscenario.setTypeface(tf);
                                            appState.setflagapertura();
                                            aggiorno_sfondo();
                                            if (appState.getCentrale() == 0) {
                                                daticentrale = "Dati";

                                            } else {
                                                daticentrale = "Dati" + appState.getCentrale();

                                            }
                                            // The new slot gets slot 0's system password settings;
                                            // here the slot file is not wiped first.
                                            SharedPreferences settings1 = Principale.this.getSharedPreferences(daticentrale, 0);
                                            SharedPreferences settings2 = Principale.this.getSharedPreferences("Dati", 0);
                                            SharedPreferences.Editor editor2 = settings1.edit();
                                            editor2.putString("PSistema", settings2.getString("PSistema", ""));
                                            editor2.putBoolean("PassEnable", settings2.getBoolean("PassEnable", false));
                                            editor2.apply();

                                        }
                                    });
                                    builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    Toast.makeText(getApplicationContext(), _this.getString(R.string.MainSchedaVuota), Toast.LENGTH_LONG).show();
                                    // Nothing to add: the toast is shown and the fling ends
                                    // without moving.
                                    return false;
                                }
                            }
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(Principale.this).create();
                            alertDialog.setMessage(_this.getString(R.string.centrale_max));

                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            alertDialog.show();
                        }
                    } else if (NUM > 0) {
                        swipe_men_pagina();
                        appState.setCentrale((byte) NUM);
                        tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
                        // The spinner is looked up again before it is moved.
                        tv = (Spinner) findViewById(R.id.datamain);
                        tv.setSelection(appState.getCentrale());
                        TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                        tvscenario.setText(appState.getDescrizioneScenario());
                        tvscenario.setTypeface(tf);
                        //scrivo in Generale numero centrale attiva
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        editor1.putString("centrale", "" + NUM);
                        editor1.apply();
                        appState.setflagapertura();
                        aggiorno_sfondo();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Blocking system password prompt that cannot be cancelled. The entry is compared, trimmed,
     * with slot 0's "PSistema"; a wrong entry shows a toast and opens the prompt again, repeating
     * until it matches. The button labelled with the ok text checks the entry and the one labelled
     * with the cancel text ends the whole process.
     */
    public void showDialog() {
        Creo = false;
        pass = preffs.getString("PSistema", "1234").trim();
        AlertDialog.Builder alert = new AlertDialog.Builder(Principale.this);
        final EditText input = new EditText(Principale.this);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        alert.setView(input);
        alert.setTitle(psis);
        alert.setMessage(inpsis);
        // Marks the prompt as open so onRestart does not stack another one.
        home = true;
        alert.setCancelable(false)
                .setNegativeButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String PasswordSistema = input.getText().toString();
                        if (PasswordSistema.equals(pass)) {
                            Password = PasswordSistema;
                        } else {
                            Toast.makeText(_this, wpass, Toast.LENGTH_LONG).show();
                            showDialog();
                        }
                    }
                })
                .setPositiveButton(annulla, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
        ;
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Handles "conto_badge" broadcasts: message content opens in a web view or through
     * ACTION_VIEW, then, when Leggi allows, a leggo_eventinuovi read starts and Leggi is cleared
     * so further broadcasts wait for it to finish.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extra = intent.getExtras();
            if (extra != null) {
                if (extra.containsKey("EventType")) {
                    if (intent.getStringExtra("EventType").toLowerCase().equals("not")) {
                        String contentType = intent.getStringExtra("ContentType");
                        String payML = intent.getStringExtra("MsgNotifica");
                        if (contentType.toLowerCase().equals("html") || contentType.toLowerCase().equals("text")) {
                            // Redirect in html page
                            Intent dialogIntent = new Intent(context, WebViewActivity.class);
                            dialogIntent.putExtra("html", payML);
                            startActivity(dialogIntent);
                        } else if (contentType.toLowerCase().equals("url")) {
                            Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payML));
                            startActivity(actionIntent);
                        }
                    }
                }
            }
            // leggo notifiche da server
            if (Leggi) {
                Leggi = false;
                // Same executor choice as for Authenticateclass: the pool from API 11 on, so the
                // read does not queue behind other tasks.
                if (Build.VERSION.SDK_INT >= 11) {
                    leggi_eventi = new leggo_eventinuovi();
                    leggi_eventi = (leggo_eventinuovi) leggi_eventi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    leggi_eventi = new leggo_eventinuovi();
                    leggi_eventi = (leggo_eventinuovi) leggi_eventi.execute();
                }
            }

        }
    };

    private BroadcastReceiver mRegistrationBroadcastReceiver;


    /**
     * Receivers are registered here and removed in onPause, so broadcasts arrive only while the
     * screen is in the foreground. Senders of "conto_badge" must hold the C2D_MESSAGE permission,
     * and all of the app's notifications are removed from the status bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // null until FINISH_LOAD makes it (the first onResume comes before): a null receiver
        // registered here would take RegistrationIntentService's broadcast and throw
        if (mRegistrationBroadcastReceiver != null)
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        this.registerReceiver(mMessageReceiver, new IntentFilter("conto_badge"), Manifest.permission.C2D_MESSAGE, null);
        NotificationManager nots = (NotificationManager) _this.getSystemService(NOTIFICATION_SERVICE);
        nots.cancelAll();
    }

    leggo_eventinuovi leggi_eventi;

    /**
     * A read still running is cancelled and Leggi is set to true, so the first broadcast after
     * resuming can start a new one.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        this.unregisterReceiver(mMessageReceiver);
        super.onPause();
        if (leggi_eventi != null) {
            leggi_eventi.cancel(true);
            Leggi = true;
        }
    }

    /**
     * Background read of the current scenario through appState.AggiornaScenario; true when it
     * finished without an exception.
     */
    private class leggo_eventinuovi extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                appState.AggiornaScenario();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread. Leggi is re-enabled even after a failure, so a later broadcast
         * can retry; on success the scenario text and the badge of slot NUM are refreshed with the
         * same rules as indicatore_online.
         */
        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            Leggi = true;
            if (s) {
                TextView tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                tvscenario.setText(appState.getDescrizioneScenario());
                tvscenario.setTypeface(tf);
                if (NUM == 0) {
                    daticentrale = "Dati";
                } else {
                    daticentrale = "Dati" + NUM;
                }
                SharedPreferences settings1 = Principale.this.getSharedPreferences(daticentrale, 0);
                if (bNotifica != null) {
                    if ((settings1.getInt("Type", 0) != 0) && !Config.DEMO) {

                        bNotifica.setVisibility(View.VISIBLE);
                        badgeButton.setVisibility(View.VISIBLE);
                        try {

                            if (appState.get_num_notifiche(NUM) != 0) {
                                if (appState.get_num_notifiche(NUM) > 100)
                                    badgeButton.setText("..");
                                else {
                                    badgeButton.setText(Integer.toString(appState.get_num_notifiche(NUM)));

                                }
                            } else {
                                badgeButton.setVisibility(View.INVISIBLE);
                            }

                        } catch (Exception ex) {

                            badgeButton.setVisibility(View.VISIBLE);
                        }

                    } else {
                        bNotifica.setVisibility(View.INVISIBLE);
                        badgeButton.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }

    }

    /**
     * Resyncs the screen after returning from another activity: spinner names are reread, the
     * scenario text and NUM are taken from appState, and the connection icons, badge and
     * background are refreshed. When the password is on and no prompt is open or pending, the
     * prompt is shown again; any exception is only printed.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            if (tv != null) {
                tot_centrali = getSharedPreferences("Generale", 0).getString("num", "");
                if (tot_centrali.equals("")) tot_centrali = "0";  // one slot only: its name may have changed too
                if (!tot_centrali.equals("")) {
                    NomeCentrali = new String[Integer.parseInt(tot_centrali) + 1];
                    for (int i = 0; i < NomeCentrali.length; i++) {
                        String nomecentrale;
                        if (i == 0) {
                            nomecentrale = "Dati";
                        } else {
                            nomecentrale = "Dati" + i;
                        }
                        SharedPreferences settings = getSharedPreferences(nomecentrale, 0);
                        NomeCentrali[i] = settings.getString("Nome", "");
                    }
                    adapter = new ArrayAdapter<>(this, R.layout.spinner_item, NomeCentrali);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tv.setAdapter(adapter);
                    tv.setSelection(appState.getCentrale());
                }
            } else {
                // Before the layout was set the spinner may be null, so it is looked up here and
                // moved only for slots other than 0.
                tv = (Spinner) findViewById(R.id.datamain);
                if (appState.getCentrale() != 0)
                    tv.setSelection(appState.getCentrale());
            }
            // verifico che il testo dello scenario sia uguale a quello globale
            if (tvscenario != null) {
                tvscenario.setText(appState.getDescrizioneScenario());
            } else {
                tvscenario = (TextView) findViewById(R.id.scenarioAttualeMain);
                tvscenario.setText(appState.getDescrizioneScenario());
                tvscenario.setTypeface(tf);
            }
            // NUM is taken back from appState so the two agree after returning.
            NUM = appState.getCentrale();
            indicatori();
            isConnect();
            tipo_connessione();
            // rileggo num. notifiche salvate
            indicatore_online();
            if (appState.getCentrale() == 0) {
                daticentrale = "Dati";
            } else {
                daticentrale = "Dati" + appState.getCentrale();
            }
            aggiorno_sfondo();
            if (ispassattiva && !home && !Creo) {
                showDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the whole screen after a rotation with the same steps for both orientations:
     * layout, strings, background, views and listeners, connection icons, animations and arrows;
     * gestureListener already exists, so the order differs from FINISH_LOAD without harm.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.layprincipale);
            inizializzo_stringhe();
            indicatori();
            aggiorno_sfondo();
            inizializzo_oggetti();
            isConnect();
            tipo_connessione();
            swipe();
            quale_centrale();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.layprincipale);
            inizializzo_stringhe();
            indicatori();
            aggiorno_sfondo();
            inizializzo_oggetti();
            isConnect();
            tipo_connessione();
            swipe();
            quale_centrale();
        }
    }

    /**
     * Returns true only when Play services report success, which is result 0. A recoverable error
     * shows the library's dialog with request code 9000; an unrecoverable one closes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Handles intents delivered to the running instance. Notification extras get the same handling
     * as in onCreate. An ACTION_MAIN intent rereads the password switch, resets the scenario texts
     * of slots 0 to 4 and clears home, so the next onRestart prompts for the password.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("notifica")) {
                String DeviceId = intent.getStringExtra("DeviceId");
                String Tipo = intent.getStringExtra("tipo");
                SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
                String tot_centrali1 = settings.getString("num", "");
                int tot_centrali_inter = 0;
                if (!"".equals(tot_centrali1)) {
                    tot_centrali_inter = Integer.parseInt(settings.getString("num", ""));
                }
                String nomenotifica;
                // As in onCreate, every slot is checked and the last one whose "Id" equals the
                // DeviceId becomes current.
                for (int i = 0; i <= tot_centrali_inter; i++) {
                    if (i == 0) {
                        nomenotifica = "Dati";
                    } else {
                        nomenotifica = "Dati" + i;
                    }
                    SharedPreferences settings1_1 = Principale.this.getSharedPreferences(nomenotifica, 0);
                    String Idimpianto = settings1_1.getString("Id", "");
                    if (Idimpianto.equals(DeviceId)) {
                        NUM = i;
                        appState.setCentrale((byte) NUM);
                    }
                }

                SharedPreferences.Editor editor1 = Generale.edit();
                editor1.putString("UltimaCentrale", DeviceId);
                editor1.apply();

                Intent myIntent = new Intent(_this, NotificaMemoria.class);
                myIntent.putExtra("tipo", Tipo);
                myIntent.putExtra("indicecentrale", DeviceId);
                appState.set_Notifiche(0,NUM);
                startActivityForResult(myIntent, 0);

            } else {
                if (extras.containsKey("notifica_not")) { // notifica html
                    if (extras.containsKey("EventType") && intent.getStringExtra("EventType").toLowerCase().equals("not")) {
                        String contentType = intent.getStringExtra("ContentType");
                        String payML = intent.getStringExtra("MsgNotifica");
                        if (contentType.toLowerCase().equals("html") || contentType.toLowerCase().equals("text")) {
                            // Redirect in html page
                            Intent dialogIntent = new Intent(getBaseContext(), WebViewActivity.class);
                            dialogIntent.putExtra("html", payML);
                            startActivity(dialogIntent);
                        } else if (contentType.toLowerCase().equals("url")) {
                            Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payML));
                            startActivity(actionIntent);
                        }
                    }
                }
            }
        }
        String action = intent.getAction();
        if (Intent.ACTION_MAIN.equals(action)) {
            preffs = Principale.this.getSharedPreferences("Dati", 0);
            ispassattiva = preffs.getBoolean("PassEnable", false);
            if (appState != null) {
                appState.setflagapertura();
            }
            for (int i = 0; i < 5; i++) {
                // inizializzo descrizione dello scenario di ogni centrale
                SharedPreferences MemScenario = Principale.this.getSharedPreferences("TxtScenario", 0);
                SharedPreferences.Editor editor1 = MemScenario.edit();
                editor1.putString("" + i, "----");
                editor1.apply();

            }
            home = false;
        }
    }

    /**
     * Spinner-driven step back; NUM was set one above the target by onItemSelected, so
     * swipe_men_pagina lands on the chosen slot.
     */
    public void sinistra() {
        swipe_men_pagina();
        appState.setCentrale((byte) NUM);
        tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
        tv.setSelection(appState.getCentrale());
        TextView tvscenario1 = (TextView) findViewById(R.id.scenarioAttualeMain);
        tvscenario1.setText(appState.getDescrizioneScenario());
        tvscenario1.setTypeface(tf);
        SharedPreferences.Editor editor2 = Generale.edit();
        editor2.putString("centrale", NUM + "");
        editor2.apply();
        MemUltimaCentrale();
        appState.setflagapertura();
        aggiorno_sfondo();
    }

    /**
     * Spinner-driven step forward; NUM was set one below the target, so swipe_add_pagina lands on
     * the chosen slot before "centrale" is written.
     */
    public void destra() {
        swipe_add_pagina();
        appState.setCentrale((byte) NUM);
        //scrivo in Generale numero centrale attiva
        SharedPreferences settings = Principale.this.getSharedPreferences("Generale", 0);
        SharedPreferences.Editor editor1 = settings.edit();
        editor1.putString("centrale", "" + NUM);
        editor1.apply();
        MemUltimaCentrale();
        tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
        tv.setSelection(appState.getCentrale());
        TextView tvscenario1 = (TextView) findViewById(R.id.scenarioAttualeMain);
        tvscenario1.setText(appState.getDescrizioneScenario());
        tvscenario1.setTypeface(tf);
        appState.setflagapertura();
        aggiorno_sfondo();
    }

    public void MemUltimaCentrale() { // salva l'Id dell'ultima centrale cloud selezionata
        try {
            byte centrale = appState.getCentrale();
            if (centrale == 0) {
                daticentrale = "Dati";
            } else {
                daticentrale = "Dati" + centrale;
            }
            SharedPreferences MemDati = Principale.this.getSharedPreferences(daticentrale, 0);
            String indice = MemDati.getString("Id", "0");

            // Only cloud slots (Type 1) store their "Id"; any other slot stores "-1".
            if (MemDati.getInt("Type", 0) == 1) {
                SharedPreferences.Editor edit = Generale.edit();
                edit.putString("UltimaCentrale", indice);
                edit.apply();
            } else {
                SharedPreferences.Editor edit = Generale.edit();
                edit.putString("UltimaCentrale", "-1");

                edit.apply();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
