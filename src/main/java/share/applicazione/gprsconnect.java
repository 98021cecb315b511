/*
 * Builds a small screen in code. Each press of its button runs one connection test to the current
 * panel on a background thread. The test reads the panel's stored settings, opens the link, reads
 * the customisation and firmware revision, and closes the link in every case. It then returns to
 * the UI thread to re-enable the button and show the result.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sicurit.sicu.R;

/**
 * GPRS link (Lan 2) of the current panel, opened from settings' "avvia" button. The button connects
 * to the panel with the stored address, port, user, password and user code over the logged link
 * (net_sl_open, as for any Lan other than 0), reads customisation and firmware revision, closes,
 * and shows whether the panel answered (connok) or not (socker).
 */
public class gprsconnect extends Activity {

	private glob appState;
	private Typeface tf;
	TextView tvcentrale, tvstato;
	Button avvia;
	ProgressDialog Dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = ((glob) getApplicationContext());
		tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		Dialog = new ProgressDialog(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 16 dp of padding, which is 32 px at density 2.
		int margine = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(margine, margine, margine, margine);
		tvcentrale = new TextView(this);
		tvcentrale.setTypeface(tf);
		tvcentrale.setText(appState.getDescrizione());
		tvstato = new TextView(this);
		tvstato.setTypeface(tf);
		tvstato.setPadding(0, margine, 0, margine);
		avvia = new Button(this);
		avvia.setTypeface(tf);
		avvia.setText(getString(R.string.buttavvia));
		avvia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connetti();
			}
		});
		layout.addView(tvcentrale);
		layout.addView(tvstato);
		layout.addView(avvia);
		setContentView(layout);
	}

	private void connetti() {
		Dialog.setMessage(getString(R.string.caricamento));
		Dialog.show();
		// The button stays disabled until the attempt ends, so a second press cannot start a
		// parallel connection.
		avvia.setEnabled(false);
		new Thread() {
			public void run() {
				// Panel 0 uses the preferences file "Dati"; panel 3 uses "Dati3".
				String daticentrale = (appState.getCentrale() == 0) ? "Dati" : "Dati" + (int) appState.getCentrale();
				SharedPreferences mypref = getSharedPreferences(daticentrale, 0);
				String host = mypref.getString("Host", "");
				int porta;
				try {
					// A missing or non-numeric port falls back to 5004.
					porta = Integer.parseInt(mypref.getString("Porta", "5004"));
				} catch (Exception e) {
					porta = 5004;
				}
				// Lan defaults to 2 here, so a panel with no stored Lan value uses net_sl_open.
				byte lan = (byte) mypref.getInt("Lan", 2);
				String utente = mypref.getString("Utente", "admin");
				String password = mypref.getString("Password", "pass");
				String codut = mypref.getString("CodUtente", "");
				// An empty stored code falls back to the one kept in glob for the session.
				if (codut.equals(""))
					codut = appState.getglobcodut();
				Comm comm = new Comm(getApplicationContext());
				comm.setHost(host);
				comm.setPorta(porta);
				comm.setLan(lan);
				comm.setuser(utente);
				comm.setpass(password);
				comm.setcodeute(codut);
				boolean connessa = false;
				try {
					int risultato;
					if (lan == 0)
						risultato = comm.open_wiznet(host, password.getBytes(), porta);
					else
						risultato = comm.net_sl_open(host, porta, utente, password, codut);
					// 0 means the link opened. Success needs both reads, in this order, and the
					// firmware read is skipped when the customisation read fails.
					if (risultato == 0)
						connessa = comm.leggipersonalizzazione() && comm.LeggiRevisioneFirmwareNoMsg();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The link is closed whatever the outcome, including after an
				// InterruptedException.
				if (lan == 0)
					comm.close_wiznet();
				else
					comm.net_sl_close();
				// Copied into a final local so the UI Runnable can read it.
				final boolean esito = connessa;
				runOnUiThread(new Runnable() {
					public void run() {
						Dialog.dismiss();
						avvia.setEnabled(true);
						// Shows the panel description as glob holds it after the attempt.
						tvcentrale.setText(appState.getDescrizione());
						tvstato.setText(getString(esito ? R.string.connok : R.string.socker));
					}
				});
			}
		}.start();
	}
}
