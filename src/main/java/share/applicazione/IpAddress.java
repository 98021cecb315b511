/*
 * Edits, tests and deletes one stored connection slot, where each slot lives in its own
 * SharedPreferences file: "Dati" for slot 0 and "Dati" plus the index otherwise. onCreateView
 * loads strings and the font first, then binds the views and fills them from the slot chosen by
 * appState.getCentrale(). The Test button checks the name and hands off to one of three connection
 * checks, chosen by the selected option. Each check runs its network work on a new thread and
 * reports progress through progressHandler. On success it saves silently with salvadati(false) and
 * opens Principale. Deletion frees a slot with liberacentrale and, when that slot is not the last,
 * shifts the later slots down with scorricentrale and lowers the value stored under "num" in
 * "Generale".
 */
package share.applicazione;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

/**
 * Fields hold view references, localized strings and the state that the UI thread shares with the
 * worker threads started by the connection checks.
 */
public class IpAddress extends Fragment {
	Button btcancella;
	CheckBox secure;
	/**
	 * Index of the slot being edited, read from appState.getCentrale() in carico_oggetti. The
	 * delete flow compares it with the stored "num" value and lowers it when the last slot is
	 * removed.
	 */
	int NUM;

	/**
	 * Name of the source preferences file in scorricentrale, always the slot one above
	 * daticentrale.
	 */
	String daticentrale1;

	/**
	 * Each connection check creates this on the UI thread and dismisses it from its worker thread;
	 * progressHandler changes its text.
	 */
	ProgressDialog progressDialog;
	EditText textnomecentrale, textindirizzo, textporta, textutente,
			textpassword, textcodice;

	/**
	 * Application object cast to glob. It supplies the current slot index, the descriptions and
	 * GetScenarioAttivoRefresh.
	 */
	glob appState;

	private Typeface tf;
	/**
	 * Connection type options. Their checked state decides which check runs and which Lan value
	 * salvadati stores.
	 */
	RadioButton lansi, tbgprs, lang, lanprimesi, lanprimeg,lanSol;

	/**
	 * Set from lanSol at the start of each connection check and passed on to
	 * GetScenarioAttivoRefresh.
	 */
	private boolean IsSol;

	/**
	 * Name of the preferences file for the current slot. liberacentrale and scorricentrale
	 * overwrite it with the slot they touch, so salvadati writes to whichever file was named last.
	 */
	String daticentrale;
	/**
	 * Raw value of "num" from "Generale", read once in carico_oggetti. The delete button treats an
	 * empty value as nothing to delete.
	 */
	String Num;
	String testo, eliminate, elimina, elimina2, Yes;
	private String titoloCodice, testoCodice, ok, caricamento, codiceerrato;
	String annulla = "";

	TextView nomecentrale, indirizzoip, porta, utente, passutente, tipolan,
			codutente, tv, tvscenario;
	/**
	 * Code used by the connection checks, taken from textcodice or from the prompt dialog.
	 */
	private String codut;

	String quale;

	View rootView;
	/**
	 * Channel code passed to GetScenarioAttivoRefresh: 3 for lanprimesi or lanSol and 2 for
	 * lanprimeg, the same Lan values salvadati stores for those options.
	 */
	int canale = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Android passes a null container when the fragment has no view hierarchy to join, so no
		// layout is inflated.
		if (container == null) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_ipaddress,
				container, false);
		this.rootView = rootView;
		// carico_stringhe must run first because carico_oggetti uses the font tf and the appState
		// it sets.
		carico_stringhe();
		carico_oggetti();

		return rootView;
	}

	/**
	 * Built without a looper argument in a field initializer, so it is bound to the thread that
	 * constructs the fragment, normally the main thread. Worker threads post to it so that
	 * setMessage on the progress dialog runs there. arg1 0 selects the success text and 1, 2 and 3
	 * the failure texts; any other value leaves the text unchanged.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.arg1 == 0) {
				progressDialog.setMessage(getActivity()
						.getApplicationContext().getString(R.string.connok));
			} else if (msg.arg1 == 1) {
				progressDialog.setMessage(getActivity()
						.getApplicationContext().getString(R.string.socker));
			} else if (msg.arg1 == 2) {
				progressDialog.setMessage(getActivity()
						.getApplicationContext().getString(R.string.socker2));
			} else if (msg.arg1 == 3) {
				progressDialog.setMessage(getActivity()
						.getApplicationContext().getString(R.string.socker1));
			}
		};

	};

	/**
	 * Caches localized strings and the font for later dialogs, and casts the application context
	 * to glob to reach the shared app state. It needs an attached activity.
	 */
	public void carico_stringhe() {
		this.ok = this.getString(R.string.ok);
		this.titoloCodice = this.getString(R.string.coduten);
		this.testoCodice = this.getString(R.string.testocod);
		this.caricamento = this.getString(R.string.caricamento);
		this.codiceerrato = this.getString(R.string.codiceerrato);
		this.elimina2 = this.getString(R.string.elimina2);
		this.elimina = this.getString(R.string.elimina);
		this.eliminate = getString(R.string.eliminate);
		this.testo = getString(R.string.nomealert);
		Yes = getString(R.string.Yes);
		annulla = getString(R.string.labelannulla);
		// The font comes from the app's assets; every label, input and button set up in
		// carico_oggetti uses it.
		tf = Typeface.createFromAsset(
                getActivity().getAssets(),
				"fonts/DINRoundPro.otf");
		appState = ((glob) getActivity().getApplicationContext());
	}

	/**
	 * Binds every label, input and option and applies the font. It then fills the inputs from the
	 * current slot's preferences file and wires the Test, delete and save buttons.
	 */
	public void carico_oggetti() {

		nomecentrale = (TextView) this.rootView
				.findViewById(R.id.labelnomecentrale);
		nomecentrale.setTypeface(tf);
		nomecentrale.setText(getString(R.string.nome_centrale));

		indirizzoip = (TextView) this.rootView.findViewById(R.id.labelHost);
		indirizzoip.setTypeface(tf);
		indirizzoip.setText(getString(R.string.labelHost));

		porta = (TextView) this.rootView.findViewById(R.id.labelporta);
		porta.setTypeface(tf);
		porta.setText(getString(R.string.labelporta));

		utente = (TextView) this.rootView.findViewById(R.id.lablutente);
		utente.setTypeface(tf);
		utente.setText(getString(R.string.labeluser));

		passutente = (TextView) this.rootView
				.findViewById(R.id.labelpassword);
		passutente.setTypeface(tf);
		passutente.setText(getString(R.string.labelpassword));

		tipolan = (TextView) this.rootView.findViewById(R.id.labellan);
		tipolan.setTypeface(tf);
		tipolan.setText(getString(R.string.labellan));

		codutente = (TextView) this.rootView
				.findViewById(R.id.labelcodiceutente);
		codutente.setTypeface(tf);
		codutente.setText(getString(R.string.labelcodutente));

		lansi = (RadioButton) rootView.findViewById(R.id.radio0);
		lansi.setTypeface(tf);


		lanprimesi = (RadioButton) rootView.findViewById(R.id.radio2);
		lanprimesi.setTypeface(tf);
		lanprimesi.setText(getString(R.string.labellanprimesi));

        lang = (RadioButton) this.rootView.findViewById(R.id.radio1);
        lang.setTypeface(tf);
        // The labels of the first two options depend on Config.Tipo_personalizzazione; any value
        // other than the two named falls back to the generic labels.
        if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
            lansi.setText(getString(R.string.labellansi_quaranta));
            lang.setText(getString(R.string.labellang_quaranta));
        } else if (Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
            lansi.setText(getString(R.string.labellansi_sicurit));
            lang.setText(getString(R.string.labellang_sicurit));
        } else {
            lansi.setText(getString(R.string.labellansi));
            lang.setText(getString(R.string.labellang));
        }

		lanprimeg = (RadioButton) rootView.findViewById(R.id.radio3);
		lanprimeg.setTypeface(tf);
		lanprimeg.setText(getString(R.string.labellanprimeg));

		lanSol = (RadioButton) rootView.findViewById(R.id.radio4);
		lanSol.setTypeface(tf);
		lanSol.setText("SOL");

		tbgprs = (RadioButton) rootView.findViewById(R.id.rbbprs);
		tbgprs.setTypeface(tf);

		tbgprs.setText(getString(R.string.tbgprs));

		btcancella = (Button) this.rootView.findViewById(R.id.cancella);
		btcancella.setTypeface(tf);

		textnomecentrale = (EditText) this.rootView
				.findViewById(R.id.textnomecentrale);
		textnomecentrale.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textnomecentrale.setTypeface(tf);

		textindirizzo = (EditText) this.rootView
				.findViewById(R.id.textIndirizzo);
		textindirizzo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textindirizzo.setTypeface(tf);

		textporta = (EditText) this.rootView.findViewById(R.id.textporta);
		textporta.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textporta.setTypeface(tf);

		textutente = (EditText) this.rootView.findViewById(R.id.textutente);
		textutente.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textutente.setTypeface(tf);

		textpassword = (EditText) this.rootView
				.findViewById(R.id.textpassword);
		textpassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textpassword.setTypeface(tf);

		textcodice = (EditText) this.rootView
				.findViewById(R.id.textcodiceutente);
		textcodice.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textcodice.setTypeface(tf);

		// tbgprs is always hidden; the prime and SOL options below are shown only for
		// CLIENTI_ITALIANI.
		tbgprs.setVisibility(View.INVISIBLE);

		if (Config.Tipo_personalizzazione != this.appState.CLIENTI_ITALIANI) {
			lanprimeg.setVisibility(View.INVISIBLE);
			lanprimesi.setVisibility(View.INVISIBLE);
			lanSol.setVisibility(View.INVISIBLE);
		}

		secure = (CheckBox) this.rootView.findViewById(R.id.labelsecure);
		secure.setTypeface(tf);

		Button btnSalva = (Button) this.rootView.findViewById(R.id.btnSalva);
		btnSalva.setTypeface(tf);
		btnSalva.setText(getText(R.string.labelsalva));

		RadioGroup radioGroup = (RadioGroup) this.rootView
				.findViewById(R.id.radioGroup1);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {

					}
				});

		// Slot index 0 maps to the file "Dati" and any other index n to "Dati"+n; index 2, for
		// example, reads "Dati2". liberacentrale and scorricentrale use the same rule.
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"Generale", Context.MODE_PRIVATE);
		this.Num = prefs.getString("num", "");
		// NUM is set once here; only the delete-last branch changes it later.
		this.NUM = appState.getCentrale();
		if (appState.getCentrale() == 0)
			this.daticentrale = "Dati";
		else {
			daticentrale = "Dati" + (int) appState.getCentrale();
		}
		SharedPreferences pref = getActivity().getSharedPreferences(
				daticentrale, Context.MODE_PRIVATE);
		String nome = pref.getString("Nome", "");
		textnomecentrale.setText(nome);
		String host = pref.getString("Host", "");
		textindirizzo.setText(host);
		String porta = pref.getString("Porta", "");
		// An empty or missing stored port shows 5004 in the field, so a new slot starts with that
		// port.
		if (porta.equals(""))
			textporta.setText("5004");
		else
			textporta.setText(porta);
		String user = pref.getString("Utente", "");
		this.textutente.setText(user);
		String password = pref.getString("Password", "");
		textpassword.setText(password);
		String codut = pref.getString("CodUtente", "");
		textcodice.setText(codut);
		// Stored Lan values select the option: 0 lansi, 1 lang, 2 lanprimeg, and 3 lanprimesi or,
		// when IsSol is true, lanSol. For example, Lan 3 with IsSol true checks lanSol; an unknown
		// value checks none of them here.
		int lan = pref.getInt("Lan", 0);
		Boolean isSol = pref.getBoolean("IsSol", false);
		if (lan == 0)
			lansi.setChecked(true);
		if (lan == 1)
			lang.setChecked(true);
		if (lan == 2)
			lanprimeg.setChecked(true);
		if (lan == 3 && isSol == false)
			lanprimesi.setChecked(true);
		if (lan == 3 && isSol == true)
			lanSol.setChecked(true);
		if (lan == 2)
			tbgprs.setChecked(false);
		else
			tbgprs.setChecked(false);
		// Secure is stored as an int: 0 clears the checkbox and any other value ticks it.
		int sicuro = pref.getInt("Secure", 0);
		if (sicuro == 0)
			secure.setChecked(false);
		else
			secure.setChecked(true);

		Button btTest = (Button) this.rootView.findViewById(R.id.btTest);
		btTest.setText(R.string.checkconn);
		btTest.setTypeface(tf);
		// Requires a non-empty trimmed name, then picks the check: lang or lansi go to
		// CheckConnessioneSmartLiving, lanprimeg or lanprimesi to CheckConnessionePrime, and
		// lanSol to CheckConnessioneSol. Each branch returns, so only the first match runs.
		btTest.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				if (textnomecentrale.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(),
							getActivity().getApplicationContext().getString(R.string.ConfNomeMancante),
							Toast.LENGTH_LONG).show();
					return;

				}

				if(lang.isChecked() || lansi.isChecked()) {
					CheckConnessioneSmartLiving();
					return;
				}

				if(lanprimeg.isChecked() || lanprimesi.isChecked()) {
					CheckConnessionePrime();
					return;
				}

				if(lanSol.isChecked()) {
					CheckConnessioneSol();
					return;
				}

			}
		});


		// With no stored "num" value this only shows the testo message. Otherwise two
		// confirmations, the second showing elimina2, are needed before anything is removed.
		btcancella.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if ("".equals(Num)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(testo);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}

							});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(eliminate + appState.getDescrizione() + "?");

					builder.setPositiveButton(Yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									AlertDialog.Builder builder1 = new AlertDialog.Builder(
											getActivity());
									builder1.setMessage(elimina2);
									builder1.setPositiveButton(Yes,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int id) {
													// If any exception is thrown, for example by
													// Integer.parseInt on a stored value that is not a
													// number, it is printed. The rest of the deletion,
													// including opening settingsnew, is then skipped.
													try {

														SharedPreferences pref = getActivity()
																.getSharedPreferences(
																		"Generale",
																		Context.MODE_PRIVATE);
														String numero = pref
																.getString(
																		"num",
																		"");
														// numero is the stored "num" value read fresh here,
														// so the branch choice uses the current stored value
														// rather than Num.
														int num = Integer
																.parseInt(numero);
														// Deleting the last slot blanks its text entries and
														// lowers NUM by one. The new NUM becomes "centrale"
														// and, unless it is zero, "num"; the app state then
														// points to it and the old slot is freed. For
														// example, num 2 and NUM 2 leave "num" and
														// "centrale" as "1" and clear "Dati2".
														if (num == NUM) {
															SharedPreferences testo = getActivity()
																	.getSharedPreferences(
																			"TxtScenario",
																			Context.MODE_PRIVATE);
															SharedPreferences.Editor edit = testo
																	.edit();
															edit.putString(
																	""
																			+ NUM,
																	"");
														    edit.apply();

															SharedPreferences testo2 = getActivity()
																	.getSharedPreferences(
																			"TxtDescrizione",
																			Context.MODE_PRIVATE);
															SharedPreferences.Editor edit2 = testo2
																	.edit();
															edit2.putString(
																	"" + NUM,
																	"");
														    edit2.apply();
															NUM = NUM - 1;
															SharedPreferences.Editor editor1 = pref
																	.edit();
															if (NUM == 0)
																editor1.putString(
																			"num",
																			"");
															else
														        editor1.putString("num",String.valueOf(NUM));
														    // "centrale" is written only in this branch, set to
														    // the new last index.
														    editor1.putString( "centrale", String.valueOf(NUM));
														    editor1.apply();
														    appState.setCentrale((byte)(NUM));
														    liberacentrale(num);
														    tf = Typeface.createFromAsset(
                                                                    IpAddress.this.getActivity().getAssets(), "fonts/DINRoundPro.otf");
														    // These labels are looked up in the hosting
														    // activity, not in rootView, and show the
														    // description and scenario of the slot that is now
														    // current.
														    tv = (TextView) getActivity().findViewById(R.id.centralenotificadettaglio);
														    tvscenario = (TextView) getActivity().findViewById(R.id.tvscenarioattivosettings);
														    tv.setText(appState.getDescrizione());
														    tvscenario.setText(appState.getDescrizioneScenario());
														    tvscenario.setTypeface(tf);
														} else {
															// Deleting a slot below the last frees that slot,
															// moves the slots above it down one place and lowers
															// "num" by one. For example, num 3 and NUM 1 free
															// "Dati1", copy "Dati2" into "Dati1" and "Dati3"
															// into "Dati2", clear "Dati3" and store "2".
															liberacentrale(NUM);
															scorricentrale(NUM,num);
															// Only "num" changes. The current slot stays NUM,
															// which now holds the data moved down from the slot
															// above.
															SharedPreferences.Editor bud = pref.edit();
															num = num - 1;
															if (num == 0)
																bud.putString("num", "");
															else
							                                                   bud.putString("num",String.valueOf(num));
														    bud.apply();

														}


														// settingsnew is started once either branch has
														// finished.
														Intent intent = new Intent(getContext(), settingsnew.class);
														startActivity(intent);

													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
									builder1.setNegativeButton(annulla,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
									builder1.show();
								}
							});

					builder.setNegativeButton(annulla,
                            (dialog, id) -> dialog.cancel());
					builder.show();
				}

			}

		});

		// Passes true so a toast reports each outcome; the connection checks call salvadati(false)
		// to save without toasts.
		btnSalva.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				salvadati(true);
			}
		});

	}

	/**
	 * Writes the form into the file named by daticentrale, but only if the trimmed name and host
	 * are non-empty. Otherwise nothing is stored and, when mostra is true, a toast names the
	 * missing field. Every value is trimmed before it is stored.
	 */
	public void salvadati(Boolean mostra) {
		if (textnomecentrale.getText().toString().trim().length() == 0) {
			if (mostra)
				Toast.makeText(getActivity(), getString(R.string.ConfNomeMancante),
						Toast.LENGTH_LONG).show();
			return;
		}
		if (textindirizzo.getText().toString().trim().length() == 0) {
			if (mostra)
				Toast.makeText(getActivity(), getString(R.string.ConfIndirizzoMancante),
						Toast.LENGTH_LONG).show();
			return;

		}
		// appState.setflagapertura is called on each valid save, before any value is written.
		appState.setflagapertura();
		SharedPreferences prefs = getActivity().getSharedPreferences(daticentrale,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor bud = prefs.edit();
		bud.putString("Nome", textnomecentrale.getText().toString().trim());
		bud.putString("Host", textindirizzo.getText().toString().trim());
		bud.putString("Porta", textporta.getText().toString().trim());
		bud.putString("Utente", textutente.getText().toString().trim());
		bud.putString("Password", textpassword.getText().toString().trim());
		bud.putString("CodUtente", textcodice.getText().toString().trim());
		// IsSol is reset to false and only the lanSol branch sets it back to true, so a slot saved
		// with another option never keeps an old true value.
		bud.putBoolean("IsSol", false);
		// Later matches overwrite earlier ones on the same editor. With one option checked, one
		// Lan value results: lansi 0, lang 1, lanprimesi or lanSol 3, lanprimeg 2.
		if (lansi.isChecked())
			bud.putInt("Lan", 0);
		if (lang.isChecked())
			bud.putInt("Lan", 1);
		if (lanprimesi.isChecked()){
			bud.putInt("Lan", 3);
		}
		if (lanSol.isChecked()){
			bud.putInt("Lan", 3);
			bud.putBoolean("IsSol", true);
		}
		if (lanprimeg.isChecked())
			bud.putInt("Lan", 2);
		if (tbgprs.isChecked())
			bud.putInt("Lan", 2);
		if (secure.isChecked())
			bud.putInt("Secure", 1);
		else
			bud.putInt("Secure", 0);
		// Type is always written as 0. Famiglia is "0" for lang and lansi and "1" for any other
		// option; lanSol, for example, stores Lan 3, IsSol true and Famiglia "1".
		bud.putInt("Type", 0);
		if (lang.isChecked() || lansi.isChecked())
			bud.putString("Famiglia", "0");
		else
			bud.putString("Famiglia", "1");
		// apply writes to disk asynchronously, but later reads through getSharedPreferences see
		// the new values at once.
		bud.apply();
		if (mostra) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.confsa),
					Toast.LENGTH_SHORT).show();

		}
	}


	/**
	 * Frees slot num: it clears the slot's Dati file and its "SMS_SALVA"+num file, and blanks key
	 * num in "TxtDescrizione" and "TxtScenario". It also leaves daticentrale naming the freed
	 * slot's file.
	 */
	public void liberacentrale(int num) {
		if (num == 0)
			daticentrale = "Dati";
		else {
			daticentrale = "Dati" + num;
		}
		SharedPreferences prefs = getActivity().getSharedPreferences(daticentrale,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor bud = prefs.edit();
		// clear removes every key in the file, including keys such as nt and the camera entries
		// that salvadati never writes.
		bud.clear();
	    bud.apply();

		SharedPreferences telefono = getActivity().getSharedPreferences(
				"SMS_SALVA" + num, Context.MODE_PRIVATE);
		SharedPreferences.Editor testo = telefono.edit();
		testo.clear();
	    testo.apply();

		SharedPreferences testo2 = getActivity()
				.getSharedPreferences("TxtDescrizione", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit2 = testo2.edit();
		// Both text files are keyed by the slot index as a string; the entry is set to empty
		// rather than removed.
		edit2.putString("" + num, "");
	    edit2.apply();
		SharedPreferences testo1 = getActivity()
				.getSharedPreferences("TxtScenario", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit1 = testo1.edit();
		edit1.putString("" + num, "");
	    edit1.apply();

	}

	// Moves each panel's settings down by one slot, from num up to fine, then clears the last slot
	public void scorricentrale(int num, int fine) {

		int indice = 0;
		// Each pass copies slot num+1 into slot num and then moves up one. With num 1 and fine 3
		// it copies 2 into 1, then 3 into 2. The loop does nothing when num is not below fine.
		while (num < fine) {
			if (num == 0)
				daticentrale = "Dati";
			else {
				daticentrale = "Dati" + num;
			}

			// (num+1)==1 gives "Dati1", the same name the else branch would build, so the source
			// is always "Dati" plus num+1.
			if ((num + 1) == 1)
				this.daticentrale1 = "Dati1";
			else {
				daticentrale1 = "Dati" + (num + 1);
			}

			// The destination is freed before copying, so keys of the old slot that are not copied
			// below do not survive in it.
			liberacentrale(num);
			// In each text file, key num receives the value stored under key num+1.
			SharedPreferences testo = getActivity()
					.getSharedPreferences("TxtScenario", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = testo.edit();
			if (num == 0)
				edit.putString("" + num,
						testo.getString("" + (num + 1), ""));
			if (num == 1)
				edit.putString("" + num,
						testo.getString("" + (num + 1), ""));
			if (num == 2)
				edit.putString("" + num,
						testo.getString("" + (num + 1), ""));
			if (num == 3)
				edit.putString("" + num,
						testo.getString("" + (num + 1), ""));
			if (num == 4)
				edit.putString("" + num,
						testo.getString("" + (num + 1), ""));
		    edit.apply();

			SharedPreferences testo2 = getActivity().getSharedPreferences(
					"TxtDescrizione", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit2 = testo2.edit();
			if (num == 0)
				edit2.putString("" + num,
						testo2.getString("" + (num + 1), ""));
			if (num == 1)
				edit2.putString("" + num,
						testo2.getString("" + (num + 1), ""));
			if (num == 2)
				edit2.putString("" + num,
						testo2.getString("" + (num + 1), ""));
			if (num == 3)
				edit2.putString("" + num,
						testo2.getString("" + (num + 1), ""));
			if (num == 4)
				edit2.putString("" + num,
						testo2.getString("" + (num + 1), ""));
		    edit2.apply();


			// bud writes into the destination slot and prefs reads the source slot.
			SharedPreferences prefs0 = getActivity().getSharedPreferences(
					daticentrale, Context.MODE_PRIVATE);
			SharedPreferences.Editor bud = prefs0.edit();
			SharedPreferences prefs = getActivity().getSharedPreferences(
					daticentrale1, Context.MODE_PRIVATE);

			bud.putString("Nome", prefs.getString("Nome", ""));
			bud.putString("Host", prefs.getString("Host", ""));
			bud.putString("Porta", prefs.getString("Porta", ""));
			bud.putString("Utente", prefs.getString("Utente", ""));
			bud.putString("Password", prefs.getString("Password", ""));
			bud.putString("CodUtente", prefs.getString("CodUtente", ""));
			bud.putInt("Lan", prefs.getInt("Lan", 0));
			bud.putBoolean("IsSol", prefs.getBoolean("IsSol", false));
			bud.putInt("Secure", prefs.getInt("Secure", 0));
			bud.putInt("Type", prefs.getInt("Type", 0));
			bud.putString("Famiglia", prefs.getString("Famiglia", ""));
			bud.putString("PSsms", prefs.getString("PSsms", ""));
			bud.putBoolean("PassEnableSms",prefs.getBoolean("PassEnableSms", false));
			bud.putString("PSistema", prefs.getString("PSistema", ""));
			bud.putBoolean("PassEnable",prefs.getBoolean("PassEnable", false));
			bud.putInt("sfondo", prefs.getInt("sfondo", 0));

			// Camera entries are copied for indices 0 through nt inclusive. Index 0 uses the bare
			// key names and index a uses the name followed by a, so nt 2 copies ipcamera,
			// ipcamera1 and ipcamera2 along with their companion keys.
			for (int a = 0; a <= prefs.getInt("nt", 0); a++) {
				if (a == 0) {
					bud.putString("ipcamera", prefs.getString("ipcamera", ""));
					bud.putString("Name", prefs.getString("Name", ""));
					bud.putString("ProvUser", prefs.getString("ProvUser", ""));
					bud.putString("ProvPw", prefs.getString("ProvPw", ""));
					bud.putString("tipocamera",
							prefs.getString("tipocamera", "0"));
					bud.putInt("tipovideo", prefs.getInt("tipovideo", 0));
					bud.putString("portaonvif",
							prefs.getString("portaonvif", ""));
					bud.putString("snapshot", prefs.getString("snapshot", ""));
					bud.putString("stream", prefs.getString("stream", ""));
					bud.putBoolean("https", prefs.getBoolean("https", false));
					bud.putBoolean("ptz", prefs.getBoolean("ptz", false));
					bud.putString("posizionemedia",
							prefs.getString("posizionemedia", ""));
				} else {
					bud.putString("ipcamera" + a,
							prefs.getString("ipcamera" + a, ""));
					bud.putString("Name" + a, prefs.getString("Name" + a, ""));
					bud.putString("ProvUser" + a,
							prefs.getString("ProvUser" + a, ""));
					bud.putString("ProvPw" + a, prefs.getString("ProvPw" + a, ""));
					bud.putString("tipocamera" + a,
							prefs.getString("tipocamera" + a, "0"));
					bud.putInt("tipovideo" + a, prefs.getInt("tipovideo" + a, 0));
					bud.putString("portaonvif" + a,
							prefs.getString("portaonvif" + a, ""));
					bud.putString("snapshot" + a,
							prefs.getString("snapshot" + a, ""));
					bud.putString("stream" + a, prefs.getString("stream" + a, ""));
					bud.putBoolean("https" + a, prefs.getBoolean("https" + a, false));
					bud.putBoolean("ptz" + a, prefs.getBoolean("ptz" + a, false));
					bud.putString("posizionemedia" + a,
							prefs.getString("posizionemedia" + a, ""));
				}
			}
			// nt itself is copied after the entries it counts.
			bud.putInt("nt", prefs.getInt("nt", 0));

		    bud.apply();

			// testo3 writes slot num's "SMS_SALVA" file and telefono1 reads the one above it;
			// liberacentrale has already emptied the destination.
			SharedPreferences telefono = getActivity().getSharedPreferences(
					"SMS_SALVA" + num, Context.MODE_PRIVATE);
			SharedPreferences.Editor testo3 = telefono.edit();
			SharedPreferences telefono1 = getActivity().getSharedPreferences(
					"SMS_SALVA" + (num + 1), Context.MODE_PRIVATE);
			testo3.putString("num_nexus",
					telefono1.getString("num_nexus", ""));
			// Checks indices 0 to 49 and copies Testo with its Desc only where the source Testo is
			// non-empty, so gaps stay absent in the destination.
			for (indice = 0; indice < 50; indice++) {

				if (!telefono1.getString("Testo" + indice, "").equals("")) {
					testo3.putString("Testo" + indice,
							telefono1.getString("Testo" + indice, ""));
					testo3.putString("Desc" + indice, telefono1.getString("Desc" + indice, ""));
				}

			}
		    testo3.apply();
			num++;

		}

		// After the loop, the highest slot, now copied one place lower, is freed, and daticentrale
		// is left naming that file.
		liberacentrale(fine);
	}

	/**
	 * Tests a connection for the lansi or lang option. Without a stored code it first asks for one
	 * in a masked numeric dialog; with one it starts at once. The work runs on a new thread and
	 * reports through progressHandler. Success saves silently and opens Principale.
	 */
	public void CheckConnessioneSmartLiving() {

		// A new Comm is created for each test on the calling thread and then used from the worker
		// thread started below.
		final Comm mComm = new Comm(getActivity());

		this.codut = this.textcodice.getText().toString();
		IsSol = lanSol.isChecked();

		// A prompted code is used only for this test: it goes into codut, not textcodice, so
		// salvadati still stores the field's content.
		if (codut.equals("")) {
			final EditText input = new EditText(getActivity());

			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(titoloCodice);
			builder.setMessage(testoCodice);
			builder.setView(input);
			builder.setPositiveButton(ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// With fewer than four digits, only codiceerrato is shown; the dialog
							// closes and no connection is tried.
							if (input.length() < 4) {
								Toast.makeText(getActivity().getApplicationContext(),
                                        codiceerrato,
										Toast.LENGTH_SHORT).show();
							} else {

								// The progress dialog must exist before the thread starts, because
								// the thread and progressHandler both use it.
								progressDialog = ProgressDialog.show(
										getActivity(), "", caricamento);

								new Thread() {
									public void run() {

										try {


											codut = input.getText().toString()
													.trim();
											IsSol = lanSol.isChecked();
											// A code of three characters or fewer after trimming
											// goes to the failure branch with text 1.
											if (codut.length() > 3) {
												// res starts at 255, so if neither option opened a
												// connection the test fails.
												int res = 255;
												if (appState.getCentrale() == 0)
													daticentrale = "Dati";
												else {
													daticentrale = "Dati"
															+ (int) appState
																	.getCentrale();
												}



												// lansi opens with the host, the password encoded
												// with the platform default charset, and the port. A
												// non-numeric port makes Integer.valueOf throw, and
												// the outer catch reports this as failure 1.
												if (lansi.isChecked()) {
													int Porta = Integer
															.valueOf(textporta
                                                                    .getText()
                                                                    .toString());
													res = mComm.open_wiznet(
															textindirizzo
                                                                    .getText()
                                                                    .toString(),
                                                            textpassword
                                                                    .getText()
                                                                    .toString()
                                                                    .getBytes(),
															Porta);



												}



												// lang calls setLan with 1 before net_sl_open, which
												// also takes the user name and the code.
												if (lang.isChecked()) {
													mComm.setLan((byte) 1);
													int Porta = Integer
															.valueOf(textporta
                                                                    .getText()
                                                                    .toString());
													res = mComm.net_sl_open(
															textindirizzo
                                                                    .getText()
                                                                    .toString(),
                                                            Porta,
															textutente
                                                                    .getText()
                                                                    .toString(),
                                                            textpassword
                                                                    .getText()
                                                                    .toString(),
															codut
													);



												}

												// On an open connection the code is handed to Comm.
												// Success then needs both leggipersonalizzazione and
												// LeggiRevisioneFirmwareNoMsg to return true.
												if (res == 0) {

														try {


															mComm.setcodeute(codut);


															if (mComm.leggipersonalizzazione() == true) {


																	if (mComm.LeggiRevisioneFirmwareNoMsg() == true) {

																		Message msg = new Message();
																		msg.arg1 = 0;
																		progressHandler
																				.sendMessage(msg);
																		// The pause keeps the status text on screen before
																		// the dialog is dismissed and the next screen
																		// starts.
																		Thread.sleep(1000);
																		progressDialog
																				.dismiss();
                                                                        // Settings are saved only after a successful test,
                                                                        // and salvadati(false) still silently skips saving
                                                                        // if the name or host is empty.
                                                                        salvadati(false);
                                                                        startActivity(new Intent(rootView.getContext(), Principale.class));
																	} else {
																		// doppio_codice of 2 or more, exactly 1 and exactly 0
																		// each show their own error. Other values only close
																		// the dialog.
																		if (appState.doppio_codice >= 2) {
																			Message msg = new Message();
																			msg.arg1 = 2;
																			progressHandler
																					.sendMessage(msg);
																			Thread.sleep(1100);
																			progressDialog.dismiss();
																		} else {
																			if (appState.doppio_codice == 0) {
																				Message msg = new Message();
																				msg.arg1 = 3;
																				progressHandler
																						.sendMessage(msg);
																				Thread.sleep(1100);
																				progressDialog.dismiss();
																			} else if (appState.doppio_codice == 1) {
																				Message msg = new Message();
																				msg.arg1 = 1;
																				progressHandler
																						.sendMessage(msg);
																				Thread.sleep(1100);
																				progressDialog.dismiss();
																			}

																		}

																	}

															} else {
																// leggipersonalizzazione returned false, so text 1
																// is shown.
																Message msg = new Message();
																msg.arg1 = 1;
																progressHandler.sendMessage(msg);
																Thread.sleep(1100);
																progressDialog.dismiss();
															}





														} catch (final InterruptedException e) {
															e.printStackTrace();
														}







												} else {
													// res is not 0: either the open failed or no option
													// opened anything.
													Message msg = new Message();
													msg.arg1 = 1;
													progressHandler
															.sendMessage(msg);
													Thread.sleep(1100);
													progressDialog.dismiss();
												}

												// The connection for the selected option is closed
												// after success and after failure alike.
												if (lang.isChecked()) {
													mComm.net_sl_close();

												}
												if (lansi.isChecked()) {
													mComm.close_wiznet();
												}


											} else {
												// The code was too short, so text 1 is shown.
												Message msg = new Message();
												msg.arg1 = 1;
												progressHandler.sendMessage(msg);
												Thread.sleep(1100);
												progressDialog.dismiss();
											}

										} catch (final Exception e) {
											// Any exception shows text 1, closes the connection
											// for the selected option and pauses before the final
											// dismiss.
											e.printStackTrace();
											Message msg = new Message();
											msg.arg1 = 1;
											progressHandler.sendMessage(msg);
											if (lang.isChecked()) mComm.net_sl_close();
											if (lansi.isChecked()) mComm.close_wiznet();
											try {
												sleep(1100);
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}
										}

										// This runs on every path, so the dialog is dismissed even
										// where a branch already dismissed it or showed no result.
										progressDialog.dismiss();
									}
								}.start();

							}
						}

					});

			builder.show();

		} else {
			// On the stored-code path, codut is reread from textcodice without trimming, unlike
			// the prompted path.
			progressDialog = ProgressDialog.show(getActivity(), "", caricamento);

			new Thread() {
				public void run() {

					try {


						codut = textcodice.getText().toString();

						IsSol = lanSol.isChecked();
						if (codut.length() > 3) {
							int res = 255;
							if (appState.getCentrale() == 0)
								daticentrale = "Dati";
							else {
								daticentrale = "Dati"
										+ (int) appState.getCentrale();
							}


							if (lansi.isChecked()) {
								int Porta = Integer.valueOf(textporta
										.getText().toString());
								if (!textpassword.getText().toString()
										.equals("")) {



									res = mComm
											.open_wiznet(
                                                    textindirizzo.getText()
                                                            .toString(),
                                                    textpassword.getText()
                                                            .toString()
                                                            .getBytes(),
													Porta);


								} else {


									res = mComm
											.open_wiznet(
                                                    textindirizzo.getText()
                                                            .toString(),
                                                    textpassword.getText()
                                                            .toString()
                                                            .getBytes(),
													Porta);

								}
							}

							if (lang.isChecked()) {

								mComm.setLan((byte) 1);
								int Porta = Integer.valueOf(textporta
                                        .getText().toString());
								res = mComm.net_sl_open(
                                        textindirizzo.getText().toString(),
                                        Porta,
                                        textutente.getText().toString(),
                                        textpassword.getText().toString(),
										codut
								);





							}

							if (res == 0) {



									try {



											// The code passed to Comm is reread from textcodice.
											mComm.setcodeute(textcodice.getText().toString());
											if (mComm.leggipersonalizzazione() == true) {

												if (mComm.LeggiRevisioneFirmwareNoMsg() == true) {
													// On this path success also needs doppio_codice to
													// equal 1. A value of 1 saves and opens Principale,
													// 2 or more shows text 2, 0 shows text 3, and any
													// other value shows nothing before the final
													// dismiss. The prompted path does not check
													// doppio_codice on success.
													if (appState.doppio_codice  == 1) {
														Message msg = new Message();
														msg.arg1 = 0;
														progressHandler
																.sendMessage(msg);
														Thread.sleep(1300);
														progressDialog
																.dismiss();
                                                        salvadati(false);
                                                        startActivity(new Intent(
                                                                rootView.getContext(),
                                                                Principale.class));
													} else {
														if (appState.doppio_codice >= 2){
															Message msg = new Message();
															msg.arg1 = 2;
															progressHandler
                                                                    .sendMessage(msg);
															Thread.sleep(1300);
															progressDialog
                                                                    .dismiss();
														} else {
															if (appState.doppio_codice == 0) {
																Message msg = new Message();
																msg.arg1 = 3;
																progressHandler
																		.sendMessage(msg);
																Thread.sleep(1300);
																progressDialog
																		.dismiss();
															}

														}

													}

												} else {
													// LeggiRevisioneFirmwareNoMsg returned false, so
													// text 1 is shown.
													Message msg = new Message();
													msg.arg1 = 1;
													progressHandler
															.sendMessage(msg);
													Thread.sleep(1300);
													progressDialog.dismiss();
												}

											} else {
												Message msg = new Message();
												msg.arg1 = 1;
												progressHandler.sendMessage(msg);
												Thread.sleep(1300);
												progressDialog.dismiss();
											}




									} catch (final InterruptedException e) {
										e.printStackTrace();
									}






							} else {
								Message msg = new Message();
								msg.arg1 = 1;
								progressHandler.sendMessage(msg);
								Thread.sleep(1300);
								progressDialog.dismiss();
							}
							if (lang.isChecked()) {

								mComm.net_sl_close();

							}
							if (lansi.isChecked()) {
								mComm.close_wiznet();
							}

						} else {
							Message msg = new Message();
							msg.arg1 = 1;
							progressHandler.sendMessage(msg);
							Thread.sleep(1300);
							progressDialog.dismiss();
						}

					} catch (final Exception e) {
						// Any exception shows text 1 and dismisses the dialog after a 1.3 s pause;
						// the exception message is passed to Log.i as the tag.
						Message msg = new Message();
						msg.arg1 = 1;
						progressHandler.sendMessage(msg);
						try {
							sleep(1300);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						progressDialog.dismiss();
						Log.i(e.getMessage(), "");
					}
					progressDialog.dismiss();
				}
			}.start();

		}

	}
	
	/**
	 * Tests a connection for the lanprimeg or lanprimesi option through
	 * appState.GetScenarioAttivoRefresh, passing host, canale, port, password, code and IsSol. A
	 * negative result shows failure text 1; any other result counts as success, which saves
	 * silently and opens Principale. As in the other checks, a missing code is first asked for in
	 * a masked numeric dialog.
	 */
	public void CheckConnessionePrime(){
		
						
							this.codut = this.textcodice.getText().toString();
							IsSol = lanSol.isChecked();
							// canale follows the option: 3 for lanprimesi and 2 for lanprimeg. If
							// neither is checked it keeps its last value, which starts at 0.
							if (lanprimesi.isChecked())
								canale = 3;

							if (lanprimeg.isChecked())
								canale = 2;

							if (codut.equals("")) {

								final EditText input = new EditText(getActivity());

								input.setInputType(InputType.TYPE_CLASS_NUMBER);
								input.setTransformationMethod(PasswordTransformationMethod.getInstance());

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle(titoloCodice);
								builder.setMessage(testoCodice);
								builder.setView(input);
								builder.setPositiveButton(ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// With fewer than four digits, only the codiceerrato
												// toast is shown and no thread starts.
												if (input.length() < 4) {
													Toast.makeText(getActivity().getApplicationContext(),
                                                            codiceerrato,
															Toast.LENGTH_SHORT).show();
												} else {

													progressDialog = ProgressDialog.show(
															getActivity(), "", caricamento);

													new Thread() {
														public void run() {
															try {

																codut = input.getText().toString().trim();

																		// The port is parsed inside the try, so a
																		// non-numeric port lands in the catch, which shows
																		// text 1 with no pause.
																		if (appState.GetScenarioAttivoRefresh(
                                                                                        textindirizzo.getText().toString(),
                                                                                        canale,
																				Integer.parseInt(textporta.getText()
                                                                                        .toString()),
                                                                                        textpassword.getText().toString(),
																		codut,
																		IsSol) < 0) {
																	Message msg = new Message();
																	msg.arg1 = 1;
																	progressHandler
                                                                            .sendMessage(msg);
																	Thread.sleep(1000);
																	progressDialog.dismiss();
																} else {
																	Message msg = new Message();
																	msg.arg1 = 0;
																	progressHandler
                                                                            .sendMessage(msg);
																	Thread.sleep(1000);
																	progressDialog.dismiss();



                                                                    salvadati(false);
                                                                    startActivity(new Intent(
                                                                            rootView.getContext(),
                                                                            Principale.class));
																}

															} catch (final Exception e) {
																e.printStackTrace();
																Message msg = new Message();
																msg.arg1 = 1;
																progressHandler
                                                                        .sendMessage(msg);
																progressDialog.dismiss();
															}
															progressDialog.dismiss();
														}
													}.start();

												}
											}

										});

								builder.show();

							} else {


								progressDialog = ProgressDialog.show(getActivity(), "",
										caricamento);

								new Thread() {
									public void run() {
										try {


													// This path uses codut as read from textcodice at
													// the start of the method, without trimming.
													if (appState.GetScenarioAttivoRefresh(
                                                                    textindirizzo.getText().toString(),
                                                                    canale,
															Integer.parseInt(textporta.getText()
                                                                    .toString()),
                                                                    textpassword.getText().toString(),
													codut,
													IsSol) < 0) {
												Message msg = new Message();
												msg.arg1 = 1;
												progressHandler.sendMessage(msg);
												Thread.sleep(1000);
												progressDialog.dismiss();
											} else {
												Message msg = new Message();
												msg.arg1 = 0;
												progressHandler.sendMessage(msg);
												Thread.sleep(1000);
												progressDialog.dismiss();
                                                salvadati(false);
                                                startActivity(new Intent(
                                                        rootView.getContext(),
                                                        Principale.class));
											}

										} catch (final Exception e) {
											e.printStackTrace();
											e.printStackTrace();
											Message msg = new Message();
											msg.arg1 = 1;
											progressHandler.sendMessage(msg);
											progressDialog.dismiss();
										}
										progressDialog.dismiss();
									}
								}.start();

							}
							

						
					
	}

	/**
	 * Same flow as CheckConnessionePrime but for lanSol. When it is reached from the Test button,
	 * which calls it only with lanSol checked, canale is 3 and IsSol is true.
	 */
	public void CheckConnessioneSol() {

		this.codut = this.textcodice.getText().toString();
		IsSol = lanSol.isChecked();

		if (lanSol.isChecked())
				canale = 3;

		if (codut.equals("")) {

			final EditText input = new EditText(getActivity());

			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(titoloCodice);
			builder.setMessage(testoCodice);
			builder.setView(input);
			builder.setPositiveButton(ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							// With fewer than four digits, only the codiceerrato toast is shown
							// and no thread starts.
							if (input.length() < 4) {
								Toast.makeText(getActivity().getApplicationContext(),
										codiceerrato,
										Toast.LENGTH_SHORT).show();
							} else {

								progressDialog = ProgressDialog.show(
										getActivity(), "", caricamento);

								new Thread() {
									public void run() {
										try {

											codut = input.getText().toString().trim();

											// The typed code is trimmed and used only for this
											// call; the saved CodUtente still comes from
											// textcodice.
											if (appState.GetScenarioAttivoRefresh(
													textindirizzo.getText().toString(),
													canale,
													Integer.parseInt(textporta.getText()
															.toString()),
													textpassword.getText().toString(),
													codut,
													IsSol) < 0) {
												Message msg = new Message();
												msg.arg1 = 1;
												progressHandler
														.sendMessage(msg);
												Thread.sleep(1000);
												progressDialog.dismiss();
											} else {
												Message msg = new Message();
												msg.arg1 = 0;
												progressHandler
														.sendMessage(msg);
												Thread.sleep(1000);
												progressDialog.dismiss();



												salvadati(false);
												startActivity(new Intent(
														rootView.getContext(),
														Principale.class));
											}

										} catch (final Exception e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.arg1 = 1;
											progressHandler
													.sendMessage(msg);
											progressDialog.dismiss();
										}
										progressDialog.dismiss();
									}
								}.start();

							}
						}

					});

			builder.show();

		} else {


			progressDialog = ProgressDialog.show(getActivity(), "",
					caricamento);

			new Thread() {
				public void run() {
					try {


						// codut here is the untrimmed textcodice value read at the start of the
						// method.
						if (appState.GetScenarioAttivoRefresh(
								textindirizzo.getText().toString(),
								canale,
								Integer.parseInt(textporta.getText()
										.toString()),
								textpassword.getText().toString(),
								codut,
								IsSol) < 0) {
							Message msg = new Message();
							msg.arg1 = 1;
							progressHandler.sendMessage(msg);
							Thread.sleep(1000);
							progressDialog.dismiss();
						} else {
							Message msg = new Message();
							msg.arg1 = 0;
							progressHandler.sendMessage(msg);
							Thread.sleep(1000);
							progressDialog.dismiss();


							salvadati(false);
							startActivity(new Intent(
									rootView.getContext(),
									Principale.class));
						}

					} catch (final Exception e) {
						e.printStackTrace();
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = 1;
						progressHandler.sendMessage(msg);
						progressDialog.dismiss();
					}
					progressDialog.dismiss();
				}
			}.start();

		}



	}



}
