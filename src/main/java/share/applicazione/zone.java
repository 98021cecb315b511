package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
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

/**
 * Zone list of the selected panel, with state, exclusion and memory; the rows' On/Off buttons
 * (ItemZoneAdapter) include or exclude a zone. Read like its siblings aree and comandi: Type 0
 * talks to the panel directly (Famiglia "0" through Comm, any other Famiglia through glob's native
 * wrappers), any other Type goes through the cloud. The list is then polled: every 20 s direct,
 * every 15 s cloud.
 */
public class zone extends Activity {

	private glob appState;
	ListView listView;
	ArrayList<ItemZone> zona = new ArrayList<>();
	ItemZoneAdapter zoneadapter;
	TextView tvzone, tvscenario, titolozone;
	Button bthomezone, btprevzone;
	SharedPreferences mypref, generale;
	String daticentrale, centrale, codut, DeviceId, Api_Token;
	String titoloCodice, testoCodice, codiceerrato, loading, ok;
	int IndiceCentrale, firm;
	private Typeface tf;
	private ProgressDialog Dialog;
	/** Polls the panel or the cloud; null while no polling runs. */
	Timer timer;
	/** 1 while a read runs. Leaving during a direct read waits for it (see end). */
	int aggiorna = 0;
	/** Where to go once the running read ends: null to stay, else Principale or intrusione. */
	Class<?> end = null;
	/** false between onPause and onResume, so a read ending then does not start polling. */
	boolean attiva = false;
	/** Set once a cloud read has built the list; the cloud poll needs its zone ids. */
	boolean SemaforoCloud = false;

	public void carico_stringhe() {
		titoloCodice = getString(R.string.coduten);
		testoCodice = getString(R.string.testocod);
		codiceerrato = getString(R.string.codiceerrato);
		loading = getString(R.string.caricamento);
		ok = getString(R.string.ok);
		tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		if (Dialog == null)
			Dialog = new ProgressDialog(this);
	}

	public void carico_oggetti() {
		tvzone = (TextView) findViewById(R.id.centralezone);
		tvzone.setText(appState.getDescrizione());
		tvzone.setTypeface(tf);
		tvscenario = (TextView) findViewById(R.id.scenariozone);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		titolozone = (TextView) findViewById(R.id.titolozone);
		titolozone.setTypeface(tf);
		listView = (ListView) findViewById(R.id.lvZone);

		bthomezone = (Button) findViewById(R.id.homezone);
		bthomezone.setTypeface(tf);
		bthomezone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				esci(Principale.class);
			}
		});
		btprevzone = (Button) findViewById(R.id.prevzone);
		btprevzone.setTypeface(tf);
		btprevzone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				esci(intrusione.class);
			}
		});
	}

	public void sfondo() {
		if (appState.getCentrale() == 0)
			daticentrale = "Dati";
		else
			daticentrale = "Dati" + (int) appState.getCentrale();
		mypref = getSharedPreferences(daticentrale, 0);
		try {
			firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
			IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0"));
		} catch (Exception e) {
			e.printStackTrace();
			firm = 0;
			IndiceCentrale = 0;
		}
		RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.relativelayoutzone);
		int[] sfondi = {R.drawable.background, R.drawable.background_rosso, R.drawable.background_giallo,
				R.drawable.background_verde, R.drawable.background_viola};
		int sfondoScelto = mypref.getInt("sfondo", 0);
		// Only values 0..4 change the background, as in the sibling screens.
		if (sfondoScelto >= 0 && sfondoScelto < sfondi.length)
			relativelayout.setBackground(ResourcesCompat.getDrawable(getResources(), sfondi[sfondoScelto], null));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone);
		appState = ((glob) getApplicationContext());
		carico_stringhe();
		carico_oggetti();
		sfondo();
		// The periodic reads and the adapter's commands share the panel link through "occupata".
		SharedPreferences.Editor editor = getSharedPreferences("Risorsa", 0).edit();
		editor.putInt("occupata", 0);
		editor.apply();
		generale = getSharedPreferences("Generale", 0);
		centrale = generale.getString("centrale", "0");
		DeviceId = appState.DeviceID;
		Api_Token = appState.Api_token;

		if (mypref.getInt("Type", 0) == 0) {
			// Stored code first, then the one typed earlier in this session, else ask for it.
			codut = mypref.getString("CodUtente", "");
			if (codut.equals(""))
				codut = appState.getglobcodut();
			if (codut.equals(""))
				chiedi_codice(false);
			else
				leggiZone();
		} else {
			appState.setRevisioneFirmware(firm);
			codut = appState.getCodiceUtenteCloud(appState.getCentrale());
			if (codut == null || codut.equals(""))
				chiedi_codice(true);
			else
				Authenticateclass();
		}
	}

	/**
	 * Asks for the user code (at least 4 digits). Direct: it becomes the session code and the
	 * zones are read. Cloud: it is stored for the panel and checked with the cloud first.
	 */
	private void chiedi_codice(final boolean cloud) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titoloCodice);
		builder.setMessage(testoCodice);
		builder.setView(input);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				input.clearFocus();
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				if (input.length() < 4) {
					Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
					return;
				}
				codut = input.getText().toString().trim();
				if (cloud) {
					appState.setCodiceUtenteCloud(codut, appState.getCentrale());
					Authenticateclass();
				} else {
					appState.setglobcodut(codut);
					leggiZone();
				}
			}
		});
		builder.show();
	}

	/** First read of a direct panel. */
	private void leggiZone() {
		aggiorna = 1;
		Dialog.setMessage(loading);
		Dialog.show();
		new Thread() {
			public void run() {
				final ArrayList<ItemZone> lista;
				if (mypref.getString("Famiglia", "0").matches("0"))
					lista = leggiZoneComm(true);
				else
					lista = leggiZonePrime();
				runOnUiThread(new Runnable() {
					public void run() {
						Dialog.dismiss();
						aggiorna = 0;
						tvscenario.setText(appState.getDescrizioneScenario());
						tvzone.setText(appState.getDescrizione());
						if (lista.size() > 0) {
							appState.setglobcodut(codut);
							mostra_zone(lista);
							if (attiva && end == null)
								refreshAll(20000);
						} else {
							// A failed read drops the session code, so the next visit asks again.
							appState.setglobcodut("");
							Toast.makeText(getApplicationContext(), getString(R.string.socker), Toast.LENGTH_SHORT).show();
						}
						vai_a_end();
					}
				});
			}
		}.start();
	}

	/**
	 * Reads the zones through Comm. A full read (completa) fetches the structure (terminals,
	 * descriptions) and keeps it in glob; a poll reuses it and reads only the real-time state.
	 * A zone is a logical terminal reached by a physical one (fisico != -1) whose type is not a
	 * command output (Tipo 1 or 2, see comandi). Zone2 holds 2 bits of state per logical terminal,
	 * then 1 bit per logical terminal that is set while the zone is included, then the outputs'
	 * bits and the alarm-memory bits (layout in Comm's class comment).
	 */
	private ArrayList<ItemZone> leggiZoneComm(boolean completa) {
		ArrayList<ItemZone> lista = new ArrayList<>();
		Comm comm = new Comm(getApplicationContext());
		String host = mypref.getString("Host", "");
		int nporta;
		try {
			nporta = Integer.parseInt(mypref.getString("Porta", "5004"));
		} catch (Exception e) {
			nporta = 5004;
		}
		byte lan = (byte) mypref.getInt("Lan", 0);
		String utente = mypref.getString("Utente", "admin");
		String password = mypref.getString("Password", "pass");
		comm.setHost(host);
		comm.setPorta(nporta);
		comm.setLan(lan);
		comm.setuser(utente);
		comm.setpass(password);
		comm.setcodeute(codut);
		try {
			int risultato;
			if (lan == 0)
				risultato = comm.open_wiznet(host, password.getBytes(), nporta);
			else
				risultato = comm.net_sl_open(host, nporta, utente, password, codut);
			if (risultato == 0 && (!completa || comm.leggipersonalizzazione()) && comm.LeggiRevisioneFirmwareNoMsg()) {
				ArrayList<Comm.T_Zone_RealTime> ZoneRt = new ArrayList<>();
				if (completa) {
					ArrayList<Comm.stTerminali> terminali = new ArrayList<>();
					ArrayList<Comm.stTFisici> fisici = new ArrayList<>();
					ArrayList<Comm.st_Zone> ZoneStruttura = new ArrayList<>();
					int logici = comm.getLogici();
					if (comm.ZoneRealTime(ZoneRt) == 0 && comm.LeggiTerminaliLogici(terminali) == 0
							&& comm.LeggiTerminaliFisici(fisici) == 0 && comm.LeggiDescrizioniZone(ZoneStruttura)) {
						appState.settterminali(terminali);
						appState.settfisici(fisici);
						appState.settzonastruttura(ZoneStruttura);
						appState.settmaxnumterminalilogici(logici);
						appState.settmaxnumterminalifisici(comm.getFisici());
					} else
						ZoneRt.clear();
				} else if (comm.ZoneRealTime(ZoneRt) != 0)
					ZoneRt.clear();
				if (ZoneRt.size() > 0)
					lista = costruisci_zone(ZoneRt.get(0).Zone2);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// Lists shorter than the counts the panel gave: nothing is shown for this read.
			e.printStackTrace();
			lista = new ArrayList<>();
		}
		if (lan == 0)
			comm.close_wiznet();
		else
			comm.net_sl_close();
		return lista;
	}

	/** Builds the rows from the structure kept in glob and one real-time buffer. */
	private ArrayList<ItemZone> costruisci_zone(byte[] Zone2) {
		ArrayList<ItemZone> lista = new ArrayList<>();
		ArrayList<Comm.stTerminali> terminali = appState.getsettterminali();
		ArrayList<Comm.stTFisici> fisici = appState.getsettfisici();
		ArrayList<Comm.st_Zone> ZoneStruttura = appState.getzonastruttura();
		int logici = appState.gettmaxnumterminalilogici();
		int maxfisici = appState.gettmaxnumterminalifisici();
		// First byte of the inclusion bits: after 2 bits per logical terminal, rounded up by one.
		// Two blocks of logici/8+1 bytes later (inclusion, outputs) come the alarm-memory bits.
		int base = ((logici * 2) / 8) + 1;
		int memorie = base + 2 * (logici / 8 + 1);
		for (int i = 0; i < maxfisici; i++) {
			// fisico -1 marks an unassigned physical terminal; others are read unsigned.
			if (fisici.get(i).fisico == -1)
				continue;
			int logico = fisici.get(i).fisico & 0xFF;
			if (logico >= logici)
				continue;
			if (terminali.get(logico).Tipo == 1 || terminali.get(logico).Tipo == 2)
				continue;
			byte stato = (byte) ((Zone2[logico / 4] >> ((logico % 4) * 2)) & 0x03);
			// Direct Nexus rows use "0 = excluded": the bit is set while the zone is included.
			byte esclusione = Comm.IsBitSet(Zone2[base + logico / 8], (byte) (logico % 8)) ? (byte) 1 : (byte) 0;
			byte memoria = Comm.IsBitSet(Zone2[memorie + logico / 8], (byte) (logico % 8)) ? (byte) 1 : (byte) 0;
			lista.add(new ItemZone(lista.size(), ZoneStruttura.get(logico).Descrizionezone,
					R.drawable.puntointrusioneins, (byte) logico, stato, esclusione, memoria, 0, logico));
		}
		return lista;
	}

	/** Reads the zones of a Prime panel through glob's native wrappers (segment 0 = zones). */
	private ArrayList<ItemZone> leggiZonePrime() {
		ArrayList<ItemZone> lista = new ArrayList<>();
		try {
			String host = mypref.getString("Host", "");
			int porta = Integer.parseInt(mypref.getString("Porta", "5004"));
			byte lan = (byte) mypref.getInt("Lan", 0);
			String password = mypref.getString("Password", "pass");
			boolean isSol = mypref.getBoolean("IsSol", false);
			if (appState.GetTerminaliPrimeJava(host, lan, porta, password, codut, 0, 0, isSol))
				// A copy: glob refills its own list on the next read, on another thread.
				lista = new ArrayList<>(appState.Zone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lista;
	}

	/** Periodic read of a direct panel; skipped while a zone command holds the link. */
	private void leggiZoneAggiornamento() {
		aggiorna = 1;
		new Thread() {
			public void run() {
				final ArrayList<ItemZone> lista;
				if (mypref.getString("Famiglia", "0").matches("0"))
					lista = leggiZoneComm(false);
				else
					lista = leggiZonePrime();
				runOnUiThread(new Runnable() {
					public void run() {
						aggiorna = 0;
						tvscenario.setText(appState.getDescrizioneScenario());
						tvzone.setText(appState.getDescrizione());
						int occupata = getSharedPreferences("Risorsa", 0).getInt("occupata", 1);
						if (lista.size() > 0 && occupata == 0)
							mostra_zone(lista);
						vai_a_end();
					}
				});
			}
		}.start();
	}

	/** Checks the cloud user code, then reads the zones. A refused code is forgotten. */
	private void Authenticateclass() {
		aggiorna = 1;
		Dialog.setMessage(loading);
		Dialog.show();
		new Thread() {
			public void run() {
				boolean accettato = false;
				try {
					String result = appState.getAuthenticode(DeviceId, Api_Token, IndiceCentrale, codut, "1");
					accettato = "0".equals(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean esito = accettato;
				runOnUiThread(new Runnable() {
					public void run() {
						if (esito)
							leggiZoneCloud();
						else {
							Dialog.dismiss();
							aggiorna = 0;
							appState.setCodiceUtenteCloud("", appState.getCentrale());
							Toast.makeText(getApplicationContext(), getString(R.string.socker), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** Full cloud read: the panel's zones (types 1, 2 and 8 in the code's areas). */
	private void leggiZoneCloud() {
		new Thread() {
			public void run() {
				final ArrayList<ItemZone> lista = new ArrayList<>();
				try {
					ArrayList<ItemZoneCentraliCloud> ZoneCloud = appState.DatiZone(DeviceId, Api_Token, IndiceCentrale);
					for (int i = 0; i < ZoneCloud.size(); i++) {
						if (ZoneCloud.get(i).Idcentrale == IndiceCentrale)
							lista.addAll(zone_cloud(ZoneCloud.get(i).ArrayZone));
					}
				} catch (Exception e) {
					e.printStackTrace();
					lista.clear();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Dialog.dismiss();
						aggiorna = 0;
						if (lista.size() > 0) {
							SemaforoCloud = true;
							mostra_zone(lista);
							if (attiva && end == null)
								refreshAll(15000);
						} else
							Toast.makeText(getApplicationContext(), getString(R.string.socker), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/**
	 * Cloud rows: numeroZona is the cloud zone Id (the adapter sends it as ZoneId and matches the
	 * ReadZone reply on it); Bypassed 1 means excluded.
	 */
	private ArrayList<ItemZone> zone_cloud(ArrayList<ItemZoneCloud> zonecloud) {
		ArrayList<ItemZone> lista = new ArrayList<>();
		for (ItemZoneCloud z : zonecloud) {
			lista.add(new ItemZone(z.Id, z.Name, R.drawable.puntointrusioneins, (byte) z.TerminaleId,
					(byte) z.Status, (byte) z.Bypassed, (z.AlarmMemory == 1) ? (byte) 1 : (byte) 0, 0, z.TerminaleId));
		}
		return lista;
	}

	/** Periodic cloud read of the zones already listed, one ReadZone each. */
	private void leggiZoneCloudAggiornamento() {
		if (!SemaforoCloud)
			return;
		aggiorna = 1;
		final int[] ids = new int[zona.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = zona.get(i).numeroZona;
		new Thread() {
			public void run() {
				ArrayList<ItemZone> letta;
				try {
					letta = zone_cloud(appState.SetZoneLettura(IndiceCentrale, DeviceId, Api_Token, ids));
				} catch (Exception e) {
					e.printStackTrace();
					letta = new ArrayList<>();
				}
				final ArrayList<ItemZone> lista = letta;
				runOnUiThread(new Runnable() {
					public void run() {
						aggiorna = 0;
						if (lista.size() > 0)
							mostra_zone(lista);
					}
				});
			}
		}.start();
	}

	/**
	 * Shows a list. A poll with as many zones updates the adapter in place; the adapter's row
	 * count comes from its first list, so a different count gets a new adapter.
	 */
	private void mostra_zone(ArrayList<ItemZone> lista) {
		if (zoneadapter != null && lista.size() == zona.size()) {
			zona = lista;
			zoneadapter.updateZone(lista);
		} else {
			zona = lista;
			zoneadapter = new ItemZoneAdapter(zone.this, R.layout.itemzone, zona);
			listView.setAdapter(zoneadapter);
		}
	}

	/**
	 * (Re)starts polling after delay ms: 20 s direct, 15 s cloud. Each tick runs only when no
	 * read is running, and the direct one also only while no zone command holds the link.
	 */
	private void refreshAll(int delay) {
		ferma_timer();
		final boolean diretta = mypref.getInt("Type", 0) == 0;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (aggiorna != 0 || end != null)
							return;
						if (!diretta)
							leggiZoneCloudAggiornamento();
						else if (getSharedPreferences("Risorsa", 0).getInt("occupata", 1) == 0)
							leggiZoneAggiornamento();
					}
				});
			}
		}, delay, diretta ? 20000 : 15000);
	}

	private void ferma_timer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Leaves for dest. While a direct read holds the panel link, it waits for the read to end
	 * (vai_a_end) with the loading dialog shown.
	 */
	private void esci(Class<?> dest) {
		ferma_timer();
		end = dest;
		if (aggiorna != 0 && mypref.getInt("Type", 0) == 0) {
			Dialog.setMessage(loading);
			Dialog.show();
		} else
			vai_a_end();
	}

	private void vai_a_end() {
		if (end != null) {
			Class<?> dest = end;
			end = null;
			Dialog.dismiss();
			startActivity(new Intent(zone.this, dest));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		attiva = true;
		// Polling stops in onPause; it restarts here once the list has been read.
		if (zoneadapter != null && aggiorna == 0)
			refreshAll(2000);
	}

	@Override
	public void onPause() {
		super.onPause();
		attiva = false;
		ferma_timer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			esci(intrusione.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.zone);
		carico_stringhe();
		carico_oggetti();
		sfondo();
		listView.setAdapter(zoneadapter);
	}
}
