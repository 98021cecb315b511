/*
 * Shows the switchable outputs of the selected control panel as a list and keeps their on/off
 * state up to date. onCreate reads the panel's "Dati" preferences. For a panel reached directly
 * (Type 0) it asks for a user code if none is stored, then loads the list either over a Comm
 * connection (Famiglia "0") or through glob's GetTerminaliPrimeJava, and after that a lighter
 * refresh repeats every 20 s through MyTimerTask. For a cloud panel it authenticates, loads the
 * panel's zones from the cloud, and the timer t then runs leggiComandiCloudAggiornamento every 15
 * s. The fields end and aggiorna tie navigation to a refresh in flight, and the timers are
 * cancelled on pause and stop and rebuilt by refreshAll.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Loading runs on plain threads or an AsyncTask, and every view change is posted back with
 * runOnUiThread. Fields such as comando, maskuscita and the MAX_NUM counts are written by those
 * threads and read later on the UI thread.
 */
public class comandi extends Activity {

	ListView listView;
	/**
	 * List built by the local loaders and shown through myadapt. Each loader assigns a new list
	 * instead of clearing this one, so the adapter keeps its old list until setAdapter or
	 * upgradearee is called.
	 */
	ArrayList<ItemComandi> comando = new ArrayList<>();
	/**
	 * Panels with their zones as returned by appState.DatiComandi. leggiComandiCloud fills it, and
	 * leggiComandiCloudAggiornamento walks it again to learn which zone Ids to poll.
	 */
	ArrayList<ItemZoneCentraliCloud>  ComandiCloud = new ArrayList<>() ;
	/**
	 * Cloud record of the selected panel. Only entries of ComandiCloud whose Idcentrale equals its
	 * IndiceCentrale are turned into commands.
	 */
	ItemDatiCentraleCloud DatiCentrale;
	TextView tvComandi;
	TextView tvscenario;
	TextView ticomandi;
	/**
	 * Output enable mask from appState.getMaskUscite. Bits 0 to 2 of byte 0 enable the three fixed
	 * outputs, and bit n % 8 of byte n / 8 + 1 enables terminal number n; for example, n = 10 is
	 * bit 2 of byte 2.
	 */
	byte[] maskuscita;
	ArrayList<Comm.st_Zone> ZoneStruttura;
	ArrayList<Comm.T_Zone_RealTime> ZoneRt;
	ArrayList<Comm.stTerminali> terminali;
	ArrayList<Comm.stTFisici> fisici;
	/**
	 * List shown for a cloud panel. leggiComandiCloud appends to it.
	 */
	ArrayList<ItemComandi> comandi_2 = new ArrayList<>();
	private glob appState;
	/**
	 * Logical terminal count reported by the controller. ImmagineStatoAttivazioneUscita derives
	 * its byte offsets from it, so it must be set before that method runs.
	 */
	int MAX_NUM_TERMINALI_LOGICI = 0;
	int MAX_NUM_TERMINALI_FISICI = 0;
	/**
	 * Raw reply of getAuthenticode, where "0" means the code was accepted.
	 */
	String result;
	/**
	 * Error text derived from result by Codifica_Errore.
	 */
	String codifica;
	MyTimerTask myTimerTask;
	/**
	 * Cloud polling timer, created in onCreate or refreshAll and cancelled by the buttons, onPause
	 * and onStop.
	 */
	Timer t;
	/**
	 * Local refresh timer. It is created in onCreate and refreshAll, and myTimerTask is scheduled
	 * on it by the first load or by refreshAll.
	 */
	Timer timer;
	/**
	 * Set to 1 when the user asks to return to Principale. A refresh callback that sees 1 cancels
	 * the local timer, opens Principale and resets it to 0.
	 */
	int end = 0;
	/**
	 * 1 while a refresh is in progress: it is set by MyTimerTask, and at start in cloud mode. It
	 * returns to 0 when the refresh callback runs or in onPause/onStop. The navigation buttons and
	 * refreshAll read it so they do not race that refresh.
	 */
	int aggiorna = 0;
	String loading = "";
	/**
	 * Preferences of the selected panel, assigned by sfondo and read by onCreate and the loaders.
	 */
	SharedPreferences mypref;
	SharedPreferences generale;

	/**
	 * Panel Id from the "Id" preference, passed to every cloud call.
	 */
	int IndiceCentrale;
	Button btprevcoma, bthomecoma;
	private ProgressDialog Dialog;
	/**
	 * Running index given to each command built by leggiComandi. Because it is a field, it
	 * continues from its previous value on each call.
	 */
	int contatore = 0;
	String titoloCodice,testoCodice,codut,codiceerrato,daticentrale;
	private Typeface tf;
	String Caric;
	private String ok;
	/**
	 * Result flags passed from worker threads to their UI callbacks. SemaforoCloud also gates
	 * leggiComandiCloudAggiornamento, which polls only after the first cloud load has finished.
	 */
	Boolean AuthenticateClass, SemaforoCloud, LeggiComandiCloudClass;
	String DeviceId, Api_Token, centrale;
	ItemComandiAdapter myadapt;
	/**
	 * Firmware major version from the panel preferences, passed to appState in cloud mode.
	 */
	int firm;
	SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Loads the localized texts and the custom font. It must run before carico_oggetti, which
	 * applies tf to the views.
	 */
	public void carico_stringhe() {
		titoloCodice = getString(R.string.coduten); // titolo form codice utente
		testoCodice = getString(R.string.testocod); // messaggio form codice utente
		loading = getString(R.string.caricamento); // in caricamento...
		codiceerrato= getString(R.string.codiceerrato); // codice non idoneo
		tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf"); // indico font personalizzato
		Caric = getString(R.string.caricamento);
		ok = getString(R.string.ok);
		if (Dialog == null)
			Dialog = new ProgressDialog(this);

		// Both result flags start false on every call, including after a rotation.
		AuthenticateClass = false;
		LeggiComandiCloudClass = false;
	}

	/**
	 * Binds the header texts, the list and the two navigation buttons of the current layout. It is
	 * called again after each rotation, because setContentView creates new views.
	 */
	public void carico_oggetti() {
		tvComandi = (TextView) findViewById(R.id.centralecomandi);
		tvComandi.setText(appState.getDescrizione());
		tvComandi.setTypeface(tf);
		tvscenario = (TextView) findViewById(R.id.scenariocomandi);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		listView = (ListView)findViewById(R.id.lvcomandi); //lettura oggetto comando di interfaccia
		ticomandi = (TextView) findViewById(R.id.titolocomandi);
		ticomandi.setTypeface(tf);

		bthomecoma = (Button) findViewById(R.id.homecomandi);
		bthomecoma.setTypeface(tf);
		// When the Generale "Cloud" setting is 0 and no refresh is running, both timers are
		// cancelled and Principale opens at once. If a refresh is running (aggiorna 1), the button
		// only sets end and shows the loading dialog, and the refresh callback opens Principale
		// when it finishes. With any other "Cloud" value, Principale opens directly.
		bthomecoma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int centrale_set = Integer.parseInt(generale.getString("Cloud", "0"));
				if (centrale_set == 0) {
					if (aggiorna == 0) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (t != null) {
							t.cancel();
							t = null;
						}
						end = 1;
						Dialog.dismiss();
						listView.invalidateViews();
						Intent intent = new Intent(comandi.this, Principale.class);
						startActivity(intent);
					} else{
						end = 1;
						Dialog.setMessage(loading);
						Dialog.show();
					}
				} else {
					listView.invalidateViews();
					Intent intent = new Intent(comandi.this, Principale.class);
					startActivity(intent);
				}
			}
		});

		btprevcoma = (Button) findViewById(R.id.prevcomandi);
		btprevcoma.setTypeface(tf);
		// Same flow as the home button, so a change to one listener needs the same change in the
		// other.
		btprevcoma.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				int centrale_set = Integer.parseInt(generale.getString("Cloud", "0"));
				if (centrale_set == 0) {
					if (aggiorna == 0) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (t != null) {
							t.cancel();
							t = null;
						}
						end = 1;
						Dialog.dismiss();
						listView.invalidateViews();
						Intent intent = new Intent(comandi.this, Principale.class);
						startActivity(intent);
					} else{
						end = 1;
						Dialog.setMessage(loading);
						Dialog.show();
					}
				} else {
					listView.invalidateViews();
					Intent intent = new Intent(comandi.this, Principale.class);
					startActivity(intent);
				}
		}
	});
	}

	/**
	 * Chooses the preferences of the selected panel: panel 0 uses "Dati" and panel n uses "Dati"
	 * followed by n, so panel 2 reads "Dati2". It stores them in mypref, reads the firmware major
	 * version and panel Id, then applies the chosen background.
	 */
	public void sfondo() {
		if (appState.getCentrale() == 0)
			daticentrale = "Dati";
		else
			daticentrale = "Dati" + (int) appState.getCentrale();

		mypref = getSharedPreferences(daticentrale, 0);
		try {
			firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0")); // versione firmware
			IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0")); //id centrale
		} catch (Exception e) {
			e.printStackTrace();
			firm = 0;
			IndiceCentrale = 0;
		}

		RelativeLayout relativelayout;
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayoutcom);
		// Values 0 to 4 select a background. Any other value leaves the layout's background
		// unchanged.
		int sfondoScelto = mypref.getInt("sfondo", 0);

		// setBackground exists only from API 16 onward, so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			// Code to run on older devices choose background
			switch (sfondoScelto) {
				case 0:
					relativelayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
					break;
				case 1:
					relativelayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
					break;
				case 2:
					relativelayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
					break;
				case 3:
					relativelayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
					break;
				case 4:
					relativelayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
					break;
			}
		} else {
			// code to run on newer devices choose background
			switch (sfondoScelto) {
				case 0:
					relativelayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
					break;
				case 1:
					relativelayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
					break;
				case 2:
					relativelayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
					break;
				case 3:
					relativelayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
					break;
				case 4:
					relativelayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
					break;
			}
		}
	}

	/**
	 * Order matters: carico_stringhe provides the font that carico_oggetti applies, and sfondo
	 * must run before mypref is read below.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comandi);
		appState = ((glob) getApplicationContext());
		carico_stringhe();
		carico_oggetti();
		sfondo();
		// Replaces the dialog made in carico_stringhe with a new one, and every later show and
		// dismiss call uses this instance.
		Dialog = new ProgressDialog(this);
		// Marks the shared "Risorsa" resource as free (occupata 0). MyTimerTask and the refresh
		// callbacks read this key with a default of 1, so without this write no periodic refresh
		// or adapter update would run.
		SharedPreferences risorse = getSharedPreferences("Risorsa", 0);
		SharedPreferences.Editor editor = risorse.edit();
		editor.putInt("occupata", 0);
		editor.apply();
		generale = getSharedPreferences("Generale", 0); //carico parametri
		centrale = generale.getString("centrale", "0"); //indice centrale
		DeviceId = appState.DeviceID; // id unico telefono
		Api_Token = appState.Api_token; //token di accesso al servizio cloud

		// Type 0 is a panel reached directly over the network. Any other value uses the cloud
		// service.
		if(mypref.getInt("Type",0)==0) { // meteo locale
			IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
			codut = mypref.getString("CodUtente", ""); // ricarico codice utente
			// With no stored user code, a numeric, masked input dialog asks for one before
			// anything loads. Otherwise loading starts at once with the stored code.
			if (codut.equals("")) {
					final EditText input = new EditText(comandi.this);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					input.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							InputMethodManager mgr = (InputMethodManager) v.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					});

					AlertDialog.Builder builder = new AlertDialog.Builder(comandi.this);
					builder.setTitle(titoloCodice);
					builder.setMessage(testoCodice);
					builder.setView(input);// casella di inserimento codice
					builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int whichButton) {
							input.clearFocus();

							InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							// Codes shorter than 4 characters only produce a toast. Nothing is
							// loaded, and this code does not show the prompt again.
							if (input.length() < 4) {
								//errore: visualizzo codice non corretto
								Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
							} else{
								codut = input.getText().toString().trim(); // recupero il codice utente che mi verra richiesto
								appState.setglobcodut(codut);

								// matches is a regular-expression match on the whole string, so
								// only a Famiglia of exactly "0" takes the Comm path. Any other
								// value uses the Prime loader.
								if (mypref.getString("Famiglia", "0").matches("0")) {
									Dialog.setMessage(loading);
									Dialog.show();
									leggiComandi();
								} else {
									Dialog.setMessage(loading);
									Dialog.show();
									LeggiComandiPrime();
								}
							}
						}
					} );
					builder.show();// mostra finestra per scrivere codice
				} else {
				if (mypref.getString("Famiglia", "0").matches("0")) {
					Dialog.setMessage(loading);
					Dialog.show();
					leggiComandi();
				} else {
					Dialog.setMessage(loading);
					Dialog.show();
					LeggiComandiPrime();
				}
			}
			// The local timer is created here but not scheduled. The loaders schedule myTimerTask
			// once the first list is non-empty and end is 0.
			if (timer != null)
				timer.cancel();

			timer = new Timer();
			myTimerTask = new MyTimerTask();
			} else { // meteo cloud

				try {
					// Marks a refresh as running, so refreshAll will not restart the cloud timer
					// until onPause or onStop resets aggiorna.
					aggiorna = 1;
						// andiamo a leggere dati centrale cloud
					try {
						// Looks up the panel record by the selected panel index. If the lookup
						// fails, DatiCentrale stays null, and the cloud loaders that compare its
						// IndiceCentrale end in their exception handlers.
						DatiCentrale = (ItemDatiCentraleCloud) appState.getDatiCentrale().get(appState.getCentrale());
						appState.setRevisioneFirmware(firm);// carico versione frimware meteo
					} catch (Exception e) {
						e.printStackTrace();
					}
					// verifichiamo se abbiamo memorizzato codice utente
					if (appState.getCodiceUtenteCloud(appState.getCentrale()) == null || appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals("")) {
						final EditText input = new EditText(comandi.this);
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						input.setTransformationMethod(PasswordTransformationMethod.getInstance());
						input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
							}
						});

						AlertDialog.Builder builder = new AlertDialog.Builder(comandi.this);
						builder.setTitle(titoloCodice);
						builder.setMessage(testoCodice);
						builder.setView(input);// casella di inserimento codice
						builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int whichButton) {
								input.clearFocus();
								InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

								if (input.length() < 4) {
									Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
								} else {
									// registriamo codice
									appState.setCodiceUtenteCloud(input.getText().toString(), appState.getCentrale());
									codut = input.getText().toString().trim();
									Dialog.setMessage(loading);
									Dialog.show();
									Authenticateclass();
								}
							}
						});
						builder.show();// mostra finestra per scrivere codice
						} else {

							codut = appState.getCodiceUtenteCloud(appState.getCentrale()); //recuperiamo il codice utente
							Dialog.setMessage(loading);
							Dialog.show();
							Authenticateclass();
						}
					} catch (Exception e){
						Log.i(e.getMessage(), "");
					}
				// Cloud polling starts 15 s after onCreate and repeats every 15 s. Each tick posts
				// to the UI thread and starts a new AsyncTask, using the thread pool from API 11
				// so ticks run in parallel instead of queuing behind other AsyncTasks.
				t = new Timer();
				t.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								leggiComandiCloudAggiornamento comAgg;
								comAgg = new leggiComandiCloudAggiornamento();
								if (Build.VERSION.SDK_INT >= 11)
									comAgg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
								else
									comAgg.execute((Void[]) null);
							}
						});
					}
				}, 15000, 15000);
			}
	}

	/**
	 * Checks the user code with the cloud service on a worker thread. A reply of "0" loads the
	 * command list. Any other reply, or an exception, stores a message from Codifica_Errore and
	 * the Codici_Errore array in codifica, clears the panel's stored code and shows the
	 * invalid-credentials toast.
	 */
	private void Authenticateclass() {
		new Thread() {
			public void run() {

				try {
					AuthenticateClass = false;
					result = (appState.getAuthenticode(DeviceId, Api_Token, IndiceCentrale, codut, "1"));

					if (result.equals("0")) {
						AuthenticateClass = true;
					} else {
						String[] Codici_Errore = getApplicationContext().getResources().getStringArray(
								R.array.Codici_Errore);
						codifica = appState.Codifica_Errore(result, Codici_Errore);
						AuthenticateClass = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					String[] Codici_Errore = getApplicationContext().getResources()
							.getStringArray(R.array.Codici_Errore);
					codifica = appState.Codifica_Errore(result, Codici_Errore);
					AuthenticateClass = false;
				}

				runOnUiThread(new Runnable() {
					public void run() {

						if (AuthenticateClass) {
							leggiComandiCloud();
						} else {
							Dialog.dismiss();// chiudo dialog loading caricamento
							appState.setCodiceUtenteCloud("", Integer.parseInt(centrale)); //non memorizza codice utente
							Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),
									Toast.LENGTH_SHORT).show(); //Credenziali non valide
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Restarts the periodic refresh after Attesa milliseconds, and only when aggiorna is 0. A
	 * local panel gets a new Timer and a new MyTimerTask every 20 s, because a cancelled TimerTask
	 * cannot be scheduled again. A cloud panel gets a new t that starts
	 * leggiComandiCloudAggiornamento every 15 s.
	 */
	private void refreshAll(int Attesa) {

		if (mypref.getInt("Type", 0) == 0) {

			if (aggiorna == 0) {

				Log.i("Timer P2P", "Resume dopo screnn off");
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (aggiorna == 0) {
					timer = new Timer();
					myTimerTask = new MyTimerTask();
					timer.schedule(myTimerTask, Attesa, 20000);
				}
			}
		} else {
			Log.i("Timer CLOUD", "Resume dopo screnn off");
			if (aggiorna == 0) { // se si sta facendo una lettura di dati allora non posso fare il resume

				if (t != null) {
					t.cancel();
					t = null;
				}

				t = new Timer();
				t.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (Build.VERSION.SDK_INT >= 11)
									new leggiComandiCloudAggiornamento().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
								else
									new leggiComandiCloudAggiornamento().execute((Void[]) null);
							}
						});
					}
				}, Attesa, 15000);
			}
		}
	}


	/**
	 * Loads the cloud command list once on a worker thread. Every zone of the panel whose
	 * Idcentrale matches DatiCentrale becomes an ItemComandi, with its position a as index, the on
	 * or off lamp image chosen by OutputOn, and its numeric fields cast to byte.
	 */
	private void leggiComandiCloud() {
		new Thread() {
			public void run() {
				// SemaforoCloud stays false until the UI callback below, so the 15 s poller does
				// no work while this load is running.
				SemaforoCloud = false;
				LeggiComandiCloudClass = false;

				try {
					ComandiCloud = appState.DatiComandi(DeviceId, Api_Token, IndiceCentrale, appState.getCentrale());
					if(ComandiCloud!=null) {
						for (int i = 0; i < ComandiCloud.size(); i++) {
							if (DatiCentrale.IndiceCentrale==(ComandiCloud.get(i).Idcentrale)) {
								ArrayList<ItemZoneCloud> Comando =  ComandiCloud.get(i).ArrayZone;
								for (int a =0; a < Comando.size();a++) {
									if (Comando.get(a).OutputOn == 0) {
										ItemComandi comandi_1 = new ItemComandi	(a, Comando.get(a).Name,R.drawable.lampadinaoff,
												(byte) Comando.get(a).TerminaleId,
												(byte) Comando.get(a).OutputOn,
												(byte) Comando.get(a).Voltage,
												(byte) Comando.get(a).Power,	(byte) Comando.get(a).CosPhi,
												(byte) Comando.get(a).OutputValue,(byte)Comando.get(a).Type,Comando.get(a).Id); //aggiorno immagine on/off proveniente dal db
										comandi_2.add(comandi_1);
									} else {
										ItemComandi comandi_1= new ItemComandi	(a, Comando.get(a).Name,R.drawable.lampadinaon,
												(byte) Comando.get(a).TerminaleId,
												(byte) Comando.get(a).OutputOn,
												(byte) Comando.get(a).Voltage,
												(byte) Comando.get(a).Power,	(byte) Comando.get(a).CosPhi,
												(byte) Comando.get(a).OutputValue,(byte)Comando.get(a).Type,Comando.get(a).Id); //aggiorno immagine on/off proveniente dal db
										comandi_2.add(comandi_1);
									}
								}
							}
						}
						LeggiComandiCloudClass = true;
					}
					else
						LeggiComandiCloudClass = false;
				} catch (Exception e) {
					e.printStackTrace();
					LeggiComandiCloudClass = false;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The loading dialog closes even on failure. The adapter is created only
						// when at least one command was found; otherwise the list stays empty.
						Dialog.dismiss();// chiudo
						SemaforoCloud = true;
						if (LeggiComandiCloudClass) {
							if(comandi_2.size() != 0) { //se non abbiamo comandi non lo visualizziamo
								myadapt = new ItemComandiAdapter(comandi.this, R.layout.itemcomandi, comandi_2);
								listView.setAdapter(myadapt); //abbiamo due immagini una per acceso e una per spento
							}
						}
					}
				});
			}
		}.start();

	}

	/**
	 * Returns 1 if the real-time bitmap Zone2 of the first entry marks the output active,
	 * otherwise 0. With L = MAX_NUM_TERMINALI_LOGICI, the offset base is (L*2)/8 + 1 + L/8 + 1,
	 * which is 8 for L = 16. A negative argument -k is turned into k + L: for -1 that gives 17,
	 * read at byte 8 + 17/8 = 10, bit 17 % 8 - 1 = 0. A positive n reads byte base + n/8, bit n %
	 * 8, so n = 10 reads byte 9, bit 2.
	 */
	public byte ImmagineStatoAttivazioneUscita(int Descrizioneuscita, ArrayList<Comm.T_Zone_RealTime> REALTIME) {
		int base = ((MAX_NUM_TERMINALI_LOGICI * 2) / 8) + 1 + (MAX_NUM_TERMINALI_LOGICI / 8) + 1;
		int i;

		if (Descrizioneuscita < 0) { //se uscita è negativa
			Descrizioneuscita = (byte) (Descrizioneuscita * (-1)); //moltiplichiamo l'uscita per -1
			Descrizioneuscita += MAX_NUM_TERMINALI_LOGICI; //sommiamo a uscita massimo numero terminali logici
			i = Descrizioneuscita / 8;
			i = base + i;

			if (Comm.IsBitSet(REALTIME.get(0).Zone2[i], (byte) ((byte) (Descrizioneuscita % 8) - 1)))
				return 1;
			else
				return 0;

		} else {
			// For 0 to 7 the offset is 0, which equals n / 8 for those values.
			i = Descrizioneuscita > 7 ? Descrizioneuscita / 8 : 0;
			i = base + i;
			if (Comm.IsBitSet(REALTIME.get(0).Zone2[i], (byte) (Descrizioneuscita % 8)))
				return 1;
			else
				return 0;
		}
	}

	/**
	 * Loads a panel of another family through glob.GetTerminaliPrimeJava, using host, port, LAN
	 * mode, password and the IsSol flag from mypref plus the user code. The list comes from
	 * appState.Comandi, and the UI step matches leggiComandi.
	 */
	private void LeggiComandiPrime() { //leggere comandi prime
		new Thread() {
			public void run() {

				try {
					String host = mypref.getString("Host", "");
					// A non-numeric Porta throws here. The catch then leaves comando unchanged,
					// and the UI callback still runs.
					int porta = Integer.parseInt(mypref.getString("Porta", "5004"));
					byte lan = (byte) mypref.getInt("Lan", 0);
					String password = mypref.getString("Password", "pass");
					boolean isSol = mypref.getBoolean("IsSol", false);

					Boolean Connessione = appState.GetTerminaliPrimeJava(host, lan, porta, password, codut, 0, 1, isSol);

					if (Connessione)
					{
						// On a failed connection comando keeps its previous list. A copy, since
						// glob refills its list on the next refresh's thread.
						comando = new ArrayList<>(appState.Comandi);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Dialog.dismiss();

						// Publishes the current terminal counts and mask to appState, where the
						// local update path reads the counts back.
						appState.settmaxnumterminalifisici(MAX_NUM_TERMINALI_FISICI);
						appState.settmaxnumterminalilogici(MAX_NUM_TERMINALI_LOGICI);
						appState.setMasckUsciteComandi(maskuscita);

						// A non-empty list is shown and the user code is stored globally, and on a
						// first load with end at 0 the 20 s timer starts. An empty list clears the
						// global code and shows the connection-error toast.
						if (comando.size() > 0) {
							if (end == 0 && timer != null)
								timer.schedule(myTimerTask, 20000, 20000);

							end = 0;
							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
							appState.setglobcodut(codut);
							myadapt = new ItemComandiAdapter(comandi.this, R.layout.itemcomandi, comando);
							listView.setAdapter(myadapt);

						} else {

							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
							appState.setglobcodut("");
							Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();

						}
					}
				});
			}
		}.start();

	}

	// procedura di ricerca comandi presenti
	private void leggiComandi() { // METEO P2P

		// Opens a Comm connection, then reads customization, firmware revision, fixed-output
		// descriptions, real-time zones, logical terminals, physical terminals and zone
		// descriptions in that order. Each step runs only if the previous one returned 0 or true.
		// A failure leaves comando with whatever was added so far, and the connection is then
		// closed.
		new Thread() {
			public void run() {
				Comm comm = new Comm(getApplicationContext());
				String host = mypref.getString("Host", "");
				comm.setHost(host);
				String porta = mypref.getString("Porta", "5004");
				// A missing or non-numeric Porta falls back to 5004.
				int nporta = 5004;
				try {
					nporta = Integer.parseInt(porta);
				} catch (Exception e) {
					nporta = 5004;
				}
				comm.setPorta(nporta);
				byte lan = (byte) mypref.getInt("Lan", 0);
				comm.setLan(lan);
				String utente = mypref.getString("Utente", "admin");
				comm.setuser(utente);
				String password = mypref.getString("Password", "pass");
				comm.setpass(password);
				comm.setcodeute(codut);

				int risultato;

				// A new list on each call, so the adapter on the UI thread keeps its previous list
				// while this one is filled.
				comando = new ArrayList<>();//creo array list

				try {

					// With Lan 0 the connection opens with open_wiznet, using the host, the
					// password bytes and the port. Any other value uses net_sl_open with user,
					// password and user code. The close call below is chosen the same way.
					if (lan == 0)
						risultato = comm.open_wiznet(host, password.getBytes(), nporta);

					else
						risultato = comm.net_sl_open(host, nporta, utente, password, codut);

					if (risultato == 0) {

						if (comm.leggipersonalizzazione()) { //leggo personalizzazione e passo dati al comandi
							if (comm.LeggiRevisioneFirmwareNoMsg()) { // lettura versione firmware
								maskuscita = appState.getMaskUscite();
								ZoneStruttura = new ArrayList<>();
								ZoneRt = new ArrayList<>();
								ArrayList<Comm.st_uscitefisse> uscitefisse = new ArrayList<>();

								int risultati = comm.LeggiUsciteDescr(uscitefisse); //uscite descritte
								if (risultati == 0) {
									byte usc;
									MAX_NUM_TERMINALI_LOGICI = comm.getLogici(); //recuperiamo il massimo numero di terminali logici

									risultati = comm.ZoneRealTime(ZoneRt);
									if (risultati == 0) { //lettura zone real time
										terminali = new ArrayList<>();

										risultati = comm.LeggiTerminaliLogici(terminali);
										if (risultati == 0) { //lettura terminali logici

											fisici = new ArrayList<>();
											risultati = comm.LeggiTerminaliFisici(fisici);
											if (risultati == 0) //lettura terminali fisici
											{
												// Fixed outputs are added only when the zone
												// descriptions were read, but the terminal scan
												// below runs either way.
												if (comm.LeggiDescrizioniZone(ZoneStruttura)==true) { // lettura descrizione zone

													// Up to three fixed outputs, each enabled by bit usc
													// of maskuscita[0]. Their state is looked up under
													// the negative number -(usc + 1).
													for (usc = 0; usc < 3; usc++) { // analizzo tutte le uscite delle prime
														if (Comm.IsBitSet(maskuscita[0], usc)) { // se un uscita è abilitata
															Comm.st_uscitefisse uscita = uscitefisse.get(usc);
															byte statouscita = ImmagineStatoAttivazioneUscita((usc + 1) * (-1), ZoneRt); //mettiamo negativa l'uscita e vediamo se la centrale ha uscite attive
															if (statouscita == 0) {
																ItemComandi comandi = new ItemComandi(contatore,
																		uscita.Descrizione, R.drawable.lampadinaoff, usc,
																		(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0);//aggiorno immagine on/off
																comando.add(comandi);
																contatore++;
															} else {
																ItemComandi comandi = new ItemComandi(contatore,
																		uscita.Descrizione, R.drawable.lampadinaon, usc,
																		(byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0);
																comando.add(comandi);
																contatore++;
															}
														}
													}
												}
												// Only the first getFisici() entries are scanned,
												// and an entry whose fisico is -1 is skipped.
												MAX_NUM_TERMINALI_FISICI = comm.getFisici();

												for (int i = 0; i < MAX_NUM_TERMINALI_FISICI; i++) { //recupero i terminali fisici di uscita di tipo comando: veneziane luci ecc
													// fisico serves both as the logical terminal index
													// and as the mask position; for example, fisico 10
													// checks bit 2 of maskuscita[2].
													if (fisici.get(i).fisico != -1 && Comm.IsBitSet(maskuscita[fisici.get(i).fisico / 8 + 1],(byte) (fisici.get(i).fisico % 8))) {

														byte terminalelogico = fisici.get(i).fisico;

														// Only logical terminals of Tipo 1 or 2 become
														// commands.
														if (terminali.get(terminalelogico).Tipo == 1 || terminali.get(terminalelogico).Tipo == 2) { // se il valore è 1 o 2 tipo comando

															// With firmware 6 or above, LeggiStatoComando must
															// succeed for the command to be added, and its first
															// reading supplies the four values and the type.
															// Older firmware adds the command with those fields
															// at 0.
															if (appState.getRevisioneFirmaware() >= 6) {
																ArrayList<Comm.LetturaComando> letturacomando = new ArrayList<>();
																if (comm.LeggiStatoComando(0, terminalelogico,letturacomando)) {
																	byte statouscita = ImmagineStatoAttivazioneUscita(terminalelogico, ZoneRt);

																	if (statouscita == 0) {
																		terminalelogico = fisici.get(i).fisico;
																		ItemComandi comandi = new ItemComandi(contatore,  ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone, R.drawable.lampadinaoff, (byte) i, (byte) 0,
																				(byte) (letturacomando.get(0).valore1),
																				(byte) (letturacomando.get(0).valore2),
																				(byte) (letturacomando.get(0).valore3),
																				(byte) (letturacomando.get(0).valore4),
																				(byte) (letturacomando.get(0).tipo), terminalelogico);
																		comando.add(comandi);
																		contatore++;
																	} else {
																		terminalelogico = fisici.get(i).fisico;
																		ItemComandi comandi = new ItemComandi(contatore, ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone, R.drawable.lampadinaon, (byte) i, (byte) 1,
																				(byte) (letturacomando.get(0).valore1),
																				(byte) (letturacomando.get(0).valore2),
																				(byte) (letturacomando.get(0).valore3),
																				(byte) (letturacomando.get(0).valore4),
																				(byte) (letturacomando.get(0).tipo), terminalelogico);

																		comando.add(comandi);
																		contatore++;
																	}
																}
															} else {

																byte statouscita = ImmagineStatoAttivazioneUscita(terminalelogico, ZoneRt);
																if (statouscita == 0) {
																	terminalelogico = fisici.get(i).fisico;
																	ItemComandi comandi = new ItemComandi(contatore,
																			ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone,
																			R.drawable.lampadinaoff, (byte) i, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, terminalelogico);
																	comando.add(comandi);
																	contatore++;
																} else {
																	terminalelogico = fisici.get(i).fisico;
																	ItemComandi comandi = new ItemComandi(contatore,
																			ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone,
																			R.drawable.lampadinaon, (byte) i, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, terminalelogico);

																	comando.add(comandi);
																	contatore++;
																}
															}
														}
													}
												}
												// prendiamo solo i terminali fisici
											}
										}
									}
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Closes with the call that matches how the connection was opened, even when
				// opening failed.
				if (lan == 0)
					comm.close_wiznet();
				else
					comm.net_sl_close();

				runOnUiThread(new Runnable() {
					public void run() {
						Dialog.dismiss();
						appState.settmaxnumterminalifisici(MAX_NUM_TERMINALI_FISICI);
						appState.settmaxnumterminalilogici(MAX_NUM_TERMINALI_LOGICI);
						appState.setMasckUsciteComandi(maskuscita);

						if (comando.size() > 0) {

							if (end == 0 && timer != null)
								timer.schedule(myTimerTask, 20000, 20000);

							end = 0;
							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
							appState.setglobcodut(codut);
							myadapt = new ItemComandiAdapter(comandi.this, R.layout.itemcomandi, comando);
							listView.setAdapter(myadapt);
						} else {

							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
							appState.setglobcodut("");
							Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();

						}
					}
				});
			}
		}.start();
	}

	/**
	 * Periodic counterpart of LeggiComandiPrime. It makes the same GetTerminaliPrimeJava call, but
	 * the result only updates the existing adapter. The UI callback resets aggiorna and, when end
	 * is 1, cancels the timer and opens Principale.
	 */
	private void leggiComandiAggiornamentoPrime() {
		new Thread() {
			public void run() {
				try {
					String host = mypref.getString("Host", "");
					int porta = Integer.parseInt(mypref.getString("Porta", "5004"));
					byte lan = (byte) mypref.getInt("Lan", 0);
					String password = mypref.getString("Password", "pass");
					boolean isSol = mypref.getBoolean("IsSol", false);
					Boolean Connessione = appState.GetTerminaliPrimeJava(host, lan, porta, password, codut, 0, 1, isSol);

					if (Connessione) {
						comando = new ArrayList<>(appState.Comandi);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (comando.size() > 0) {
							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
							SharedPreferences risorsa = getApplicationContext().getSharedPreferences("Risorsa", 0);
							int occupata = risorsa.getInt("occupata", 1);

							// upgradearee is called only while the shared resource is free
							// (occupata 0, read with a default of 1). Otherwise the new list is
							// not shown.
							if (occupata == 0)
								myadapt.upgradearee(comando);

						} else {
							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
						}
						aggiorna = 0;

						if (end == 1) {

							if (timer != null) {
								timer.cancel();
								timer = null;
							}

							end = 0;
							listView.invalidateViews();
							Intent intent = new Intent(comandi.this, Principale.class);
							startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Periodic refresh for a directly reached panel. It opens its own Comm connection but takes
	 * the zone structure, fixed outputs, terminals, mask and logical count from appState, so
	 * appState must already hold them. Only the real-time zones, the firmware revision and, for
	 * firmware 6 or above, each command's state are read from the controller.
	 */
	private void leggiComandiAggiornamento() { // metodo P2P
		new Thread() {

			public void run() {

				Context context = getApplicationContext();
				Comm comm = new Comm(context);
				String Indice;

				// Builds a local mypref for the selected panel that shadows the field, using the
				// same "Dati" or "Dati<n>" naming as sfondo.
				if (appState.getCentrale() == 0)
					Indice = "Dati";
				else
					Indice = "Dati" + (int) appState.getCentrale();

				SharedPreferences mypref = getSharedPreferences(Indice, 0);
				String host = mypref.getString("Host", "");
				comm.setHost(host);

				String porta = mypref.getString("Porta", "5004");
				int nporta = 5004;
				try {
					nporta = Integer.parseInt(porta);
				} catch (Exception e) {
					nporta = 5004;
				}

				comm.setPorta(nporta);
				byte lan = (byte) mypref.getInt("Lan", 0);
				comm.setLan(lan);
				String utente = mypref.getString("Utente", "admin");
				comm.setuser(utente);
				String password = mypref.getString("Password", "pass");
				comm.setpass(password);
				comm.setcodeute(codut);

				int risultato;

				comando = new ArrayList<>();

				try {
					if (lan == 0)
						risultato = comm.open_wiznet(host, password.getBytes(), nporta);
					else
						risultato = comm.net_sl_open(host, nporta, utente, password, codut);

					if (risultato == 0) {

						if (comm.LeggiRevisioneFirmwareNoMsg()) {
							byte[] maskuscita = appState.getMaskUscite();
							ArrayList<Comm.st_Zone> ZoneStruttura = appState.getzonastruttura();
							ArrayList<Comm.T_Zone_RealTime> ZoneRt = new ArrayList<>();
							ArrayList<Comm.st_uscitefisse> uscitefisse = appState.getuscitefisse();
							MAX_NUM_TERMINALI_LOGICI = appState.gettmaxnumterminalilogici();
							int risultati = comm.ZoneRealTime(ZoneRt);
							if (risultati == 0) {
								byte usc;
								ArrayList<Comm.stTerminali> terminali = appState.getsettterminali();
								ArrayList<Comm.stTFisici> fisici = appState.getsettfisici();
								// numerazione locale dei comandi di questo aggiornamento
								int contatore = 0;

								// Builds the list the same way as leggiComandi, with each fixed
								// output enabled by bit usc of maskuscita[0].
								for (usc = 0; usc < 3; usc++) { //creo comandi con uscite fisse

									if (Comm.IsBitSet(maskuscita[0], usc)) {
										Comm.st_uscitefisse uscita = uscitefisse.get(usc);
										byte statouscita =ImmagineStatoAttivazioneUscita((usc + 1) * (-1),ZoneRt);
										if (statouscita == 0) {
											ItemComandi comandi = new ItemComandi(contatore,
													uscita.Descrizione, R.drawable.lampadinaoff, usc,
													(byte) 0, (byte) 0, (byte) 0,  (byte) 0,  (byte) 0,  (byte) 0, 0);
											comando.add(comandi);
											contatore++;
										} else {
											ItemComandi comandi = new ItemComandi(contatore,
													uscita.Descrizione, R.drawable.lampadinaon, usc,
													(byte) 1, (byte) 0, (byte) 0, (byte) 0,  (byte) 0,  (byte) 0, 0);
											comando.add(comandi);
											contatore++;
										}
									}
								}
								// The physical terminal count comes from appState, where the first
								// load's UI callback published it.
								int maxfisici = appState.gettmaxnumterminalifisici();
								for (int i = 0; i < maxfisici; i++) {
									if (fisici.get(i).fisico != -1) {
										if (Comm.IsBitSet(maskuscita[fisici.get(i).fisico / 8 + 1], (byte) (fisici.get(i).fisico % 8))) {
											byte terminalelogico = fisici.get(i).fisico;

											if (terminali.get(terminalelogico).Tipo == 1 || terminali.get(terminalelogico).Tipo == 2) { // se il valore è 1 o 2 tipo comando
												if (appState.getRevisioneFirmaware() >= 6) { // versioni maggiori o uguali alla 6

													ArrayList<Comm.LetturaComando> letturacomando = new ArrayList<>();
													if (comm.LeggiStatoComando(0, terminalelogico, letturacomando)) {
														byte statouscita =ImmagineStatoAttivazioneUscita(terminalelogico, ZoneRt);
														if (statouscita == 0) {
															terminalelogico = fisici.get(i).fisico;
															ItemComandi comandi = new ItemComandi(contatore,
																	ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone, R.drawable.lampadinaoff, (byte) i, (byte) 0,
																	(byte) (letturacomando.get(0).valore1),
																	(byte) (letturacomando.get(0).valore2),
																	(byte) (letturacomando.get(0).valore3),
																	(byte) (letturacomando.get(0).valore4),
																	(byte) (letturacomando.get(0).tipo),
																	terminalelogico);
															comando.add(comandi);
															contatore++;
														} else {
															terminalelogico = fisici.get(i).fisico;
															ItemComandi comandi = new ItemComandi(contatore,
																	ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone, R.drawable.lampadinaon, (byte) i, (byte) 1, (byte) (letturacomando.get(0).valore1),
																	(byte) (letturacomando.get(0).valore2),
																	(byte) (letturacomando.get(0).valore3),
																	(byte) (letturacomando.get(0).valore4),
																	(byte) (letturacomando.get(0).tipo),
																	terminalelogico);
															comando.add(comandi);
															contatore++;
														}
													}
												} else { // versioni firmware precedenti alla 6
													byte statouscita =ImmagineStatoAttivazioneUscita(terminalelogico, ZoneRt);

													if (statouscita == 0) {
														terminalelogico = fisici.get(i).fisico;
														ItemComandi comandi = new ItemComandi(contatore, ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone, R.drawable.lampadinaoff, (byte) i, (byte) 0, (byte) 0,	(byte) 0,	(byte) 0,  (byte) 0,  (byte) 0, terminalelogico);
														comando.add(comandi);
														contatore++;
													} else {
														terminalelogico = fisici.get(i).fisico;
														ItemComandi comandi = new ItemComandi(contatore, ZoneStruttura.get(fisici.get(i).fisico).Descrizionezone, R.drawable.lampadinaon, (byte) i, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0,  (byte) 0, terminalelogico);
														comando.add(comandi);
														contatore++;
													}
												}
											}
										}
									}
								}
							}
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (lan == 0)
					comm.close_wiznet();
				else
					comm.net_sl_close();

				runOnUiThread(new Runnable() {
					public void run() {

						if (comando.size() > 0) {
							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
							SharedPreferences risorsa = getApplicationContext().getSharedPreferences("Risorsa", 0);
							int occupata = risorsa.getInt("occupata", 1);

							if (occupata == 0)
								myadapt.upgradearee(comando);

						} else {
							tvscenario.setText(appState.getDescrizioneScenario());
							tvComandi.setText(appState.getDescrizione());
						}
						// Clearing aggiorna lets the navigation buttons leave directly again, and
						// lets refreshAll restart the timer.
						aggiorna = 0;

						if (end == 1) {

							if (timer != null) {
								timer.cancel();
								timer = null;
							}

							end = 0;
							listView.invalidateViews();
							Intent intent = new Intent(comandi.this, Principale.class);
							startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Timer callback that moves to the UI thread. When the shared resource is free, it marks a
	 * refresh as running and starts the update for the panel family: the Comm path for Famiglia
	 * "0", otherwise the Prime path.
	 */
	private class MyTimerTask extends TimerTask {

		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("Timer", "timer on");
					SharedPreferences risorsa = getApplicationContext().getSharedPreferences("Risorsa", 0);
					int occupata = risorsa.getInt("occupata", 1);
					if (occupata == 0) {
						aggiorna = 1;
						if (mypref.getString("Famiglia", "0").matches("0"))
							leggiComandiAggiornamento();
						else
							leggiComandiAggiornamentoPrime();
					}
				}
			});
		}
	} // end MyTimerTask

	/**
	 * Cloud poller started by timer t, building its own list on each run. For every zone of the
	 * current panel it calls ReadZone with the zone Id and rebuilds the item from the returned
	 * JSON.
	 */
	private class leggiComandiCloudAggiornamento extends AsyncTask<Void, Void, Boolean> {

		ArrayList<ItemComandi> comando;

		public leggiComandiCloudAggiornamento() {
			comando = new ArrayList<>();
		};

		@Override
		protected Boolean doInBackground(Void... Urls) {
			try {
				// Until the first cloud load finishes, SemaforoCloud is false and nothing is read.
				// While it is still null, unboxing it throws, and the outer catch returns false.
				if (SemaforoCloud) {
					try {
						if (ComandiCloud != null) {
							for (int i = 0; i < ComandiCloud.size(); i++) {
								if (DatiCentrale.IndiceCentrale==(ComandiCloud.get(i).Idcentrale)) {
									ArrayList<ItemZoneCloud> Comando =  ComandiCloud.get(i).ArrayZone;
									for (int a =0; a < Comando.size();a++) {
										String App = appState.ReadZone(DeviceId, Api_Token,
												IndiceCentrale, Comando.get(a).Id, 1);

										// Expects a "Data" object holding Name, TerminalId,
										// OutputOn, Voltage, Power, CosPhi, OutputValue, Type and
										// Id. A missing key or a non-numeric value throws, and the
										// whole run returns false.
										JSONObject jsonuscite = new JSONObject(App);
										JSONObject Zone = jsonuscite.getJSONObject("Data");

										// aggiorno LISTA ZONE
										if (Integer.parseInt(Zone.get("OutputOn").toString()) == 0) {
											ItemComandi comandi_1 = new ItemComandi(a, Zone.get("Name").toString(),R.drawable.lampadinaoff,
													(byte) Integer.parseInt(Zone.get("TerminalId").toString()),
													(byte) Integer.parseInt(Zone.get("OutputOn").toString()),
													(byte) Integer.parseInt(Zone.get("Voltage").toString()),
													(byte) Integer.parseInt(Zone.get("Power").toString()),
													(byte) Integer.parseInt(Zone.get("CosPhi").toString()),
													(byte) Integer.parseInt(Zone.get("OutputValue").toString()),(byte)Integer.parseInt(Zone.get("Type").toString()),Integer.parseInt(Zone.get("Id").toString())); //aggiorno immagine on/off proveniente dal db
											comando.add(comandi_1);
										} else {
											ItemComandi comandi_1 = new ItemComandi(a, Zone.get("Name").toString(),R.drawable.lampadinaon,
													(byte)Integer.parseInt(Zone.get("TerminalId").toString()),
													(byte)Integer.parseInt(Zone.get("OutputOn").toString()),
													(byte)Integer.parseInt(Zone.get("Voltage").toString()),
													(byte)Integer.parseInt(Zone.get("Power").toString()),
													(byte)Integer.parseInt(Zone.get("CosPhi").toString()),
													(byte)Integer.parseInt(Zone.get("OutputValue").toString()),(byte)Integer.parseInt(Zone.get("Type").toString()),Integer.parseInt(Zone.get("Id").toString())); //aggiorno immagine on/off proveniente dal db
											comando.add(comandi_1);
										}
									}
								}
							}
							// true means ComandiCloud was walked without error, even if no zone
							// matched. onPostExecute still requires a non-empty list.
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			} catch (Exception e0) {
				e0.printStackTrace();
				return false;
			}
			return false;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, and the adapter receives the new list only when at least one
			// zone was read.
			if (result && comando.size() != 0) { //se non abbiamo comandi non lo visualizziamo
				myadapt.upgradearee(comando);
			}
		}
	}


	/**
	 * Cancelling the timers stops further ticks but not a worker thread that has already started.
	 * Resetting aggiorna lets refreshAll restart polling later.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (t != null) {
			t.cancel();
			t = null;
		}

		aggiorna = 0;
	}

	/**
	 * Same cleanup as onPause, for when the activity is no longer visible.
	 */
	public void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (t != null) {
			t.cancel();
			t = null;
		}
		aggiorna = 0;
	}

	@Override
	protected void onResume() {

			// Timers are rebuilt, after 2 s, only when ScreenReceiver.screenOn is false. Otherwise
			// resuming does not restart polling.
			if(!ScreenReceiver.screenOn)
				refreshAll(2000);
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled here. Auto-repeat events, with a repeat count above
		// 0, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens Principale without cancelling the timers. With end set to 1, a refresh callback that
	 * runs afterwards cancels the local timer, and a first-load callback does not schedule it.
	 */
	public void onBackPressed() {
		end = 1;
		Intent intent = new Intent(comandi.this, Principale.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds the views for the new orientation and reattaches the existing adapter, so the list
	 * is shown without reading the controller again. carico_stringhe keeps the existing Dialog.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			// Only landscape and portrait rebuild the views. Any other orientation value leaves
			// the current layout in place.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.comandi);
				carico_stringhe();
				carico_oggetti();
				sfondo();
				listView.setAdapter(myadapt);
				}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
				setContentView(R.layout.comandi);
				carico_stringhe();
				carico_oggetti();
				sfondo();
				listView.setAdapter(myadapt);
			}
	}
}
