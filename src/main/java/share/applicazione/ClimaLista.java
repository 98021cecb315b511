/*
 * Shows the climate keypads or thermostats of the central unit chosen in the "Generale"
 * preferences, loading them either over a direct connection or from the cloud. The order of setup
 * matters: carico_stringhe sets appState and the font, carico_oggetti binds the views, and sfondo
 * picks the per-unit preference file mypref that every later step reads. The "Type" preference
 * then chooses the path. When it is 0, a user code from preferences or from a dialog feeds
 * leggiClima or LeggiClimaPrime. Otherwise a stored cloud code feeds leggiClimaLista, or a dialog
 * code is first checked by Authenticateclass. Each task builds a list of ItemClima: exactly one
 * entry opens its detail screen directly, and more than one fills the ListView through
 * ItemClimaAdapter.
 */
package share.applicazione;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The activity fields are shared between the UI thread and the AsyncTask inner classes, which read
 * mypref, codut, IndiceCentrale, DeviceId and Api_Token from doInBackground.
 */
public class ClimaLista extends Activity {
	private String ok;
	TextView tv,tvscenario;
	ListView listView;
	String titoloCodice, testoCodice;
	private String loading = "";
	String codiceerrato;
	String Caric;
	private Typeface tf;
	/**
	 * firm and IndiceCentrale come from the per-unit preferences in sfondo. Both fall back to 0
	 * when either stored string fails to parse.
	 */
	int firm,IndiceCentrale;
	/**
	 * lettura is set to true just before a read task is started and back to false in that task's
	 * onPostExecute.
	 */
	Boolean lettura=false;
	/**
	 * codut holds the user code, taken from the "CodUtente" preference or typed into the dialog,
	 * and every read task passes it to the device or cloud calls.
	 */
	String codut;
	/**
	 * climaAdapter is kept in a field so that onConfigurationChanged can reattach it after
	 * inflating the layout again. It stays null until a read returns more than one entry.
	 */
	ItemClimaAdapter climaAdapter;
	ItemDatiCentraleCloud DatiCentrale;
	private glob appState;
	/**
	 * centrale is the unit index stored as a string in "Generale". daticentrale is the name of
	 * that unit's own preference file.
	 */
	String centrale, DeviceId, Api_Token, daticentrale;
	SharedPreferences generale,mypref;
	
	/**
	 * carico_stringhe must run before carico_oggetti, because carico_oggetti uses both tf and
	 * appState, which are set here. The font is loaded again from assets on every call.
	 */
	public void carico_stringhe()
	{
	    titoloCodice = getString(R.string.coduten);
		testoCodice = getString(R.string.testocod);
		loading = getString(R.string.caricamento);
		codiceerrato = getString(R.string.codiceerrato);
		Caric = getString(R.string.caricamento);
		ok = getString(R.string.ok);
		loading = getString(R.string.caricamento);
		tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		appState = ((glob) getApplicationContext());
	}
	/**
	 * carico_oggetti looks up the views of the current layout, so it has to be called again after
	 * each setContentView. Both the home button and the previous button start Principale.
	 */
	public void carico_oggetti()
    {
		tv = (TextView) findViewById(R.id.centraleclima);
		tv.setText(appState.getDescrizione());
		tvscenario = (TextView) findViewById(R.id.scenariclima);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		listView = (ListView) findViewById(R.id.lvclima);
		TextView  et = (TextView) findViewById(R.id.tvclima);
		et.setTypeface(tf);
		final Button  home = (Button) findViewById(R.id.homeclima);
		home.setTypeface(tf);
		home.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	startActivity(new Intent(ClimaLista.this, Principale.class));
		    }
		});
		final Button  prev = (Button) findViewById(R.id.prevclima);
		prev.setTypeface(tf);
		prev.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	startActivity(new Intent(ClimaLista.this, Principale.class));
		    }
		});
    }

	/**
	 * sfondo chooses the preference file for the selected unit. For example, centrale "0" gives
	 * "Dati" and centrale "3" gives "Dati3". Because the value goes through parseInt, "03" also
	 * gives "Dati3", and a non-numeric value throws NumberFormatException.
	 */
	public void sfondo() {
		generale = this.getSharedPreferences("Generale", Context.MODE_PRIVATE);
		centrale = generale.getString("centrale", "0");
		if ("0".equals(centrale)) {
			daticentrale = "Dati";
		} else {
			daticentrale = "Dati" + Integer.parseInt(centrale);
		}
		mypref = this.getSharedPreferences(daticentrale, Context.MODE_PRIVATE);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativelayoutclima);
		try {		
			// Both values are stored as strings. One try block covers both, so a parse failure on
			// either of them resets both to 0.
			firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
			IndiceCentrale= Integer.parseInt(mypref.getString("Id", "0"));
		} catch (Exception e) {
			e.printStackTrace();
			firm=0;
			IndiceCentrale=0;
		}
		// Indices 0 to 4 each select a colored background drawable. Any other value leaves the
		// layout's own background unchanged.
		int sfondo = mypref.getInt("sfondo", 0);
		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable with the same drawables.
		if (Build.VERSION.SDK_INT < 16) {
			switch (sfondo) {
			case 0:
				rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
				break;
			case 1:
				rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
				break;
			case 2:
				rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
				break;
			case 3:
				rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
				break;
			case 4:
				rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
				break;
			}
		} else {
			switch (sfondo) {
			case 0:
				rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));
				break;
			case 1:
				rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_rosso, null));
				break;
			case 2:
				rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_giallo, null));
				break;
			case 3:
				rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_verde, null));
				break;
			case 4:
				rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_viola, null));
				break;
			}
		}
	}
	/**
	 * onCreate inflates the layout and runs the three setup methods in dependency order, since
	 * sfondo must have set mypref before the "Type" check below reads it. It then starts the local
	 * or the cloud loading path.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clima);
		carico_stringhe();
		carico_oggetti();
		sfondo();
		// DeviceId and Api_Token are copied from the application object here because only the
		// cloud tasks use them, as request credentials.
		DeviceId=appState.DeviceID;
		Api_Token=appState.Api_token;
		// "Type" equal to 0 selects the direct-connection path. Any other value selects the cloud
		// path in the else branch.
		if (mypref.getInt("Type", 0) == 0) {
			//Richiedi il codice utente
        	codut=mypref.getString("CodUtente", "");
        	// An empty stored code means the user must type one before anything is read. Otherwise
        	// the read starts at once in the else branch.
        	if  (codut.equals(""))
        	{
	        	// The field accepts only digits and masks them like a password.
	        	final EditText input = new EditText(this);
	            input.setInputType(InputType.TYPE_CLASS_NUMBER);
	            input.setTransformationMethod(PasswordTransformationMethod.getInstance());

	            // The soft keyboard is toggled on every focus change, whether the field gains or
	            // loses focus.
	            input.setOnFocusChangeListener(new OnFocusChangeListener() {

		            public void onFocusChange(View v, boolean hasFocus) {

		               InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
		               imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,	InputMethodManager.HIDE_IMPLICIT_ONLY);
		            }
	            });
		
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle(titoloCodice);
	            builder.setMessage(testoCodice);

	            // Set up the input
	            builder.setView(input);


	            builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	input.clearFocus();
	    		        final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
	    		        imm.hideSoftInputFromWindow(input.getWindowToken(),  0);
	    		        // Codes shorter than 4 characters only show a toast. The AlertDialog still
	    		        // closes when its positive button is pressed, so no read starts and the
	    		        // user has to leave the screen and come back. The length is checked before
	    		        // trimming.
	    		        if (input.length()<4){
	    					Toast.makeText(getApplicationContext(), codiceerrato,  Toast.LENGTH_SHORT).show();
	    				}
	    				else{
	    		    		codut=input.getText().toString().trim();
	    	                lettura=true;
	    	            	appState.setglobcodut(codut);
	    	               // matches("0") is a regex that succeeds only when the whole value is
	    	               // exactly "0". That value selects leggiClima, and any other "Famiglia"
	    	               // value selects LeggiClimaPrime.
	    	               if (mypref.getString("Famiglia", "0").matches("0")) {
	        					leggiClima esegui= new leggiClima();
	        					// From API 11 the task runs on the thread pool, so it does not
	        					// wait behind other AsyncTasks on the default serial executor.
	        					if (android.os.Build.VERSION.SDK_INT >= 11) {
	                                  esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                              } else {
	                            	  esegui.execute();
	                              }
	    	      				
	    					}
	    					else
	    					{
	    					LeggiClimaPrime  esegui= new LeggiClimaPrime();
		                     	if (android.os.Build.VERSION.SDK_INT >= 11) {
		                                 esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                             } else {
		                           	  esegui.execute();
		                             }
	    					}
	    				}
	                }
	            });

		    builder.show();
        	}
        	else
        	{
        		// The stored code is already in codut, so the same task choice by "Famiglia" runs
        		// without a dialog.
        		lettura=true;
        		if (mypref.getString("Famiglia", "0").matches("0")) {
					leggiClima esegui= new leggiClima();
					if (android.os.Build.VERSION.SDK_INT >= 11) {
	                    esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                } else {
	              	  esegui.execute();
	                }	      				
				}
				else
				{
				LeggiClimaPrime  esegui= new LeggiClimaPrime();
		             if (android.os.Build.VERSION.SDK_INT >= 11) {
		                  esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		              } else {
		            	  esegui.execute();
		              }
				}
        	}
		 }
		else
		 {
			 // On the cloud path, any failure while looking up the unit data or setting the
			 // firmware revision is only logged, and loading continues.
			 try{
			 DatiCentrale = (ItemDatiCentraleCloud) appState.getDatiCentrale().get(appState.getCentrale());
			 appState.setRevisioneFirmware(firm);
			 }
			 catch(Exception e)
		     {
			 	
				 Log.i(e.getMessage(), "");
		     }
			
			// The cloud code is stored per unit index, so centrale is parsed as an integer here. A
			// null or empty code leads to the dialog and authentication instead of a direct read.
			if(appState.getCodiceUtenteCloud(Integer.parseInt(centrale))!=null && !appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals(""))
			{
				lettura=true;
				leggiClimaLista esegui= new leggiClimaLista();
				if (android.os.Build.VERSION.SDK_INT >= 11) {
	                  esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	              } else {
	            	  esegui.execute();
	              }
			}
			else
			{
				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				input.setTransformationMethod(PasswordTransformationMethod.getInstance());

				input.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {

					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(titoloCodice);
				builder.setMessage(testoCodice);
				builder.setView(input);

				builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	input.clearFocus();
	    		        final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
	    		        imm.hideSoftInputFromWindow(input.getWindowToken(),  0);
	    		        if (input.length()<4){
	    					Toast.makeText(getApplicationContext(), codiceerrato,  Toast.LENGTH_SHORT).show();
	    				}
	    				else{
	    					// The application object receives the untrimmed text, while codut,
	    					// which Authenticateclass sends, is trimmed.
	    					appState.setCodiceUtente(input.getText().toString());
	    					codut = input.getText().toString().trim();
	    					lettura = true;
	    					if (android.os.Build.VERSION.SDK_INT >= 11) {
	    						new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                        } else {
	                        	new Authenticateclass().execute();
	                        }
	    				}
	                }
	            });
				builder.show();
			}
		}
	}
	/**
	 * leggiClima opens a direct connection through Comm and reads the keypads that are able to act
	 * as thermostats. The ProgressDialog is created when the task is constructed, which happens on
	 * the UI thread.
	 */
	private class leggiClima extends AsyncTask<Void, Void, Void> {
		private Comm mComm = new Comm(getApplicationContext());
		private ProgressDialog Dialog = new ProgressDialog(ClimaLista.this);
		private ArrayList<ItemClima> users = new ArrayList<ItemClima>();

		@Override
		protected void onPreExecute() {
			if (!ClimaLista.this.isFinishing()) {
				Dialog.setMessage(loading);
				Dialog.show();
			}
		}

		/**
		 * doInBackground returns early, before any connection is opened, when the "Porta"
		 * preference is empty. In that case users stays empty, and onPostExecute shows the error
		 * toast.
		 */
		protected Void doInBackground(Void... urls) {
			String host = mypref.getString("Host", "");
			mComm.setHost(host);
			String strporta = mypref.getString("Porta", "5004");
			if (strporta.equals(""))
				return null;
			// A port that is not numeric also returns before any connection is opened.
			int porta;
			try {
				porta = Integer.parseInt(strporta);
			} catch (NumberFormatException e) {
				return null;
			}
			mComm.setPorta(porta);
			// "Lan" selects the transport. 0 uses open_wiznet, 1 uses net_sl_open, 2 skips opening
			// and treats the link as ready, and any other value gives code 255, so nothing is
			// read.
			byte lan = (byte) mypref.getInt("Lan", 0);
			mComm.setLan(lan);
			String user = mypref.getString("Utente", "admin");
			mComm.setuser(user);
			String password = mypref.getString("Password", "pass");
			mComm.setpass(password);
			mComm.setcodeute(codut);
			// MspbPort parses the same preference again. The earlier parse already succeeded, so
			// it always equals porta.
			int MspbPort = Integer.parseInt(mypref.getString("Porta", "5004"));
			ArrayList<Comm.stStato_impostazioni> Stagione_Tastiera = new ArrayList<Comm.stStato_impostazioni>();
			ArrayList<Comm.stTermostato> Stato_Tastiera = new ArrayList<Comm.stTermostato>();
			ArrayList<Comm.stTastiere_Abi_let_termo> Tastiera_Abi_let_termo = new ArrayList<Comm.stTastiere_Abi_let_termo>();
			ArrayList<Comm.stStagione_tastiera> stagioneTastiera = new ArrayList<Comm.stStagione_tastiera>();

			users = new ArrayList<ItemClima>();			
			int cod = 0;
			try {
				if (lan == 0) {
					// getBytes() encodes the password with the platform default charset.
					cod = (int) mComm.open_wiznet(host, password.getBytes(), porta);
				} else if (lan == 1) {
					cod = mComm.net_sl_open(host, MspbPort, user, password, codut);
				} else
					cod = 255;
				if (lan == 2)
					cod = 0;
				if (cod == 0) {
					// Reading is a chain. The personalization must load, then the firmware
					// revision must read, and only then are the keypads examined. Any step that
					// fails leaves users empty.
					Boolean esito = mComm.leggipersonalizzazione();
					if (esito) {
						if (mComm.LeggiRevisioneFirmwareNoMsg())
						{
							boolean firm12c = false;
							ArrayList<Comm.stTastiere> statotastiere = new ArrayList<Comm.stTastiere>();
							// From firmware revision 6, one Tastiera_cmdhoc call fills four lists
							// whose entries are read below by keypad index i. firm12c records
							// whether that call succeeded.
							if (appState.getRevisioneFirmaware() >= 6) {
								firm12c = mComm.Tastiera_cmdhoc(
										Tastiera_Abi_let_termo,
										Stato_Tastiera, stagioneTastiera,
										Stagione_Tastiera);
							}
							if (mComm.Tastiere_presenti(statotastiere)) {
								for (int i = 0; i < statotastiere.size(); i++) {
									// Only keypads whose Tipo is 1 in the presence list are
									// considered. All others are skipped.
									if (statotastiere.get(i).Tipo!=1)
										continue;
									if (appState.getRevisioneFirmaware()>= 6) {
										// On revision 6 and later, a keypad is skipped when the
										// batch read failed or when its own entry in
										// Tastiera_Abi_let_termo is not of Tipo 1.
										if (!firm12c || Tastiera_Abi_let_termo.get(i).Tipo!=1)
											continue;
										String nome = mComm.nome_tastiera(i);
										int temp = mComm.temp_tastiera(i);
										// A temperature of -1 drops the keypad from the list.
										if (temp == -1)
											continue;
										appState.lettofirmtrue();
										boolean estate = false;
										// A season Tipo of 0 sets estate to true. Any other value
										// sets it to false.
										if (stagioneTastiera.get(i).Tipo == 0)
											estate = true;
										else
											estate = false;
										// The keypad number is 1-based, so i = 0 produces keypad
										// 1. Mode and thermostat state come from the batch lists
										// at the same index.
										ItemClima stru = new ItemClima(i + 1, estate,Stagione_Tastiera.get(i).Tipo, (int) temp,nome,Stato_Tastiera.get(i).Tipo, 0);
										users.add(stru);

									} else {// Firmware precedente con il protocollo clima
										// Older firmware asks Stato_clima for each keypad. Its
										// season and state are then taken from appState instead of
										// from per-keypad lists, and the last argument is fixed at
										// 0.
										if (!mComm.Stato_clima(i))
											continue;
										String nome = mComm.nome_tastiera(i);
										int temp = mComm.temp_tastiera(i);
										if (temp == -1)
											continue;
										appState.lettofirmtrue();
										boolean estate = false;
										if (appState.getStagioneTastiera() == 0)
											estate = true;
										else
											estate = false;
										ItemClima stru = new ItemClima(i + 1, estate,appState.getStatoTastiera(), (int) temp,nome, 0, 0);
										users.add(stru);

									}

								}

							}
							// Fine recupero tastiere

						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Closing follows "Lan". Only 0 uses close_wiznet, and every other value, including 2
			// and unknown values, calls net_sl_close.
			if (lan == 0)
				mComm.close_wiznet();
			else
				mComm.net_sl_close();
			return null;
		}

		/**
		 * Nothing is touched if the activity is already finishing, which prevents dismissing a
		 * dialog or changing views of a closing screen.
		 */
		protected void onPostExecute(Void result) {
			if (!ClimaLista.this.isFinishing()) {
				Dialog.dismiss();
				lettura = false;
				if (users.size() > 0) {
					appState.setNum_tastiere(users.size());
					appState.setglobcodut(codut);
					// With exactly one keypad, the list is skipped and its screen opens directly.
					// The code is stored globally first so that the next screen can reuse it.
					if (users.size()==1)
					{
						Intent intent=new Intent();

						// Stato 0 and 4 open ClimaDettaglio, 1 opens ClimaManuale, and 2 and 3
						// open ClimaOre. Any other value leaves the empty Intent created above.
						switch (users.get(0).Stato)
						{
						case 0:
							intent = new Intent(ClimaLista.this, ClimaDettaglio.class);
							break;
						case 1:
							intent = new Intent(ClimaLista.this, ClimaManuale.class);
							break;
						case 2:
							intent = new Intent(ClimaLista.this, ClimaOre.class);
							break;
						case 3:
							intent = new Intent(ClimaLista.this, ClimaOre.class);
							break;
						case 4:
							intent = new Intent(ClimaLista.this, ClimaDettaglio.class);
							break;
						}

						// These extra keys are the ones the detail screens read on the
						// direct-connection paths. The cloud path uses a different set of keys.
						intent.putExtra("Areatermica", users.get(0).numeroTastiera);
						intent.putExtra("Nome", users.get(0).Stato);
						intent.putExtra("Stato", users.get(0).Stagione);
						intent.putExtra("Temp", users.get(0).Temp);
						intent.putExtra("Qualetastiera",users.get(0).nome);
						intent.putExtra("Tipo", users.get(0).Stato);
						intent.putExtra("Termostato",users.get(0).termostato );

						startActivity(intent);
					}
					else
					{
						// With several keypads, the header texts are refreshed and the adapter is
						// kept in climaAdapter for reuse on rotation.
						tv.setText(appState.getDescrizione());
						tvscenario.setText(appState.getDescrizioneScenario());
						climaAdapter=new ItemClimaAdapter(ClimaLista.this, R.layout.itemclima, users);
						listView.setAdapter(climaAdapter);
					}
				}
				else {
					tv.setText(appState.getDescrizione());
					tvscenario.setText(appState.getDescrizioneScenario());
					// An empty result clears the global code and shows the generic error toast.
					appState.setglobcodut("");
					Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * LeggiClimaPrime delegates the whole device exchange to appState.GetTermostatoPrimeJava. It
	 * then takes the thermostat list that the application object leaves in ListaTermostatiPrime.
	 */
	private class LeggiClimaPrime extends AsyncTask<Void, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(ClimaLista.this);
		private ArrayList<ItemClima> users = new ArrayList<ItemClima>();
		protected void onPreExecute() {
			if (!ClimaLista.this.isFinishing()) {
				Dialog.setMessage(loading);
				Dialog.show();
			}
		}
		protected Void doInBackground(Void... params) {
			String Host=mypref.getString("Host", "");
			String strporta = mypref.getString("Porta", "5004");
			if (strporta.equals(""))
				return null;
			// An empty port still returns early, but here a non-numeric port falls back to 6004
			// instead of stopping the read.
			int porta = 6004;
			try {
			 porta = Integer.parseInt(strporta);
			} catch (Exception se) {
				porta = 6004;
			}
			int cod = 0;
			byte lan = (byte) mypref.getInt("Lan", 0);
			String password=mypref.getString("Password", "pass");
			boolean sol = mypref.getBoolean("IsSol", false);
			
			// The "IsSol" flag is read only on this path and is passed through unchanged.
			cod =appState.GetTermostatoPrimeJava(Host,lan,porta,password,codut,sol);
			
			// A negative code leaves users as the empty list created with the task, which leads to
			// the error toast.
			if(cod < 0)
				return null;
			else
			users=appState.ListaTermostatiPrime;
			return null;
		}
		protected void onPostExecute(Void result) {
			if (!ClimaLista.this.isFinishing()) {
				Dialog.dismiss();
				lettura=false;
				if (users.size()>0){
					appState.setNum_tastiere(users.size());
					appState.setglobcodut(codut);
					if (users.size()==1)
					{
						Intent intent=new Intent();
						switch (users.get(0).Stato)
						{
							case 0:
								intent = new Intent(ClimaLista.this, ClimaDettaglio.class);
								break;
							case 1:
								intent = new Intent(ClimaLista.this, ClimaManuale.class);
								break;
							case 2:
								intent = new Intent(ClimaLista.this, ClimaOre.class);
								break;
							case 3:
								intent = new Intent(ClimaLista.this, ClimaOre.class);
								break;
							case 4:
								intent = new Intent(ClimaLista.this, ClimaDettaglio.class);
								break;
						}

						intent.putExtra("Areatermica", users.get(0).numeroTastiera);
						intent.putExtra("Nome", users.get(0).Stato);
						intent.putExtra("Stato", users.get(0).Stagione);
						intent.putExtra("Temp", users.get(0).Temp);
						intent.putExtra("Qualetastiera",users.get(0).nome);
						intent.putExtra("Tipo", users.get(0).Stato);
						intent.putExtra("Termostato",users.get(0).termostato );

						startActivity(intent);
					}
					else
					{
						tv.setText(appState.getDescrizione());
						tvscenario.setText(appState.getDescrizioneScenario());
						climaAdapter=new ItemClimaAdapter(ClimaLista.this, R.layout.itemclima, users);
						listView.setAdapter(climaAdapter);
					}

				}
				else
				{
					tv.setText(appState.getDescrizione());
					tvscenario.setText(appState.getDescrizioneScenario());
					appState.setglobcodut("");
					Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * leggiClimaLista fetches the thermostats of unit IndiceCentrale from the cloud and maps each
	 * one to an ItemClima. It returns false on a JSON error or an empty list.
	 */
	private class leggiClimaLista extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog Dialog = new ProgressDialog(ClimaLista.this);
		private ArrayList<ItemClima> clima = new ArrayList<ItemClima>();
		private ArrayList<ItemListaTermostati> termostati = new ArrayList<ItemListaTermostati>();

		@Override
		protected void onPreExecute() {
			if (!ClimaLista.this.isFinishing()) {
				Dialog.setMessage(loading);
				Dialog.show();
			}
		}
		protected Boolean doInBackground(Void... urls) {
			try {
				termostati = appState.ListaTermostati(IndiceCentrale, DeviceId, Api_Token);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			if (termostati.size()!=0)
			{
				for(int i=0; i<termostati.size();i++)
				{
					// Season 0 becomes false and any other value becomes true. The cloud Mode
					// fills Stato, which selects the screen below, and IsOn and ManualTemperature
					// fill the remaining fields.
					ItemClima stru = new ItemClima(termostati.get(i).Id,termostati.get(i).Season==0?false:true, termostati.get(i).Mode, termostati.get(i).Temperature, termostati.get(i).Name,termostati.get(i).IsOn,termostati.get(i).ManualTemperature);
					clima.add(stru);
				}
				return true;
			}
			return false;
		}
		/**
		 * A false result only dismisses the dialog. No toast is shown and the list stays as it
		 * was.
		 */
		protected void onPostExecute(Boolean result) {
			if (!ClimaLista.this.isFinishing())
			{
				Dialog.dismiss();
				lettura = false;
				if (result)
				{
					if (!clima.isEmpty())
					{
						appState.setNum_tastiere(clima.size());
						if (clima.size() == 1)
						{
							Intent intent = new Intent();
                            switch(clima.get(0).Stato)
                            {
                                case 0:
                                    intent = new Intent(ClimaLista.this, ClimaDettaglio.class);
                                    break;
                                case 1:
                                    intent = new Intent(ClimaLista.this, ClimaManuale.class);
                                    break;
                                case 2:
                                    intent = new Intent(ClimaLista.this, ClimaOre.class);
                                    break;
                                case 3:
                                    intent = new Intent(ClimaLista.this, ClimaOre.class);
                                    break;
                                case 4:
                                    intent = new Intent(ClimaLista.this, ClimaDettaglio.class);
                                    break;
                            }
							// The cloud detail screens expect these keys, including the manual
							// temperature, which the direct-connection extras do not carry.
							intent.putExtra("Id_tastiera", clima.get(0).numeroTastiera);
							intent.putExtra("Mode", clima.get(0).Stato);
							intent.putExtra("Stagione", clima.get(0).Stagione);
							intent.putExtra("Temperatura_rilevata", clima.get(0).Temp);
							intent.putExtra("Nome", clima.get(0).nome);
							intent.putExtra("IsOn", clima.get(0).termostato);
							intent.putExtra("Temperatura_manuale", clima.get(0).temperatura_manuale);
							startActivity(intent);
						}
						else
						{
							climaAdapter = new ItemClimaAdapter(ClimaLista.this, R.layout.itemclima, clima);
							listView.setAdapter(climaAdapter);
						}
					}
				}
			}
		}
	}
	/**
	 * Authenticateclass checks the typed code against the cloud for unit IndiceCentrale. On
	 * success it saves the code and starts leggiClimaLista.
	 */
	private class Authenticateclass extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog Dialog = new ProgressDialog(ClimaLista.this);
		String result = null;
		String codifica;

		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(loading);
			Dialog.show();
		}

		protected Boolean doInBackground(Void... urls) {
			try {
				result = appState.getAuthenticode(DeviceId, Api_Token,	IndiceCentrale, codut,"1");
				// A reply of "0" means the code was accepted. Any other reply is turned into text
				// through the Codici_Errore array.
				if (result.equals("0"))
					return true;
				else {
					String[] codici_errori = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
					codifica = appState.Codifica_Errore(result, codici_errori);
				return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				String[] codici_errori = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
				codifica = appState.Codifica_Errore(result, codici_errori);
				return false;
			}			
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Dialog.dismiss();
			if (result)
			{
				// The accepted code is saved against the current unit, so the next visit finds it
				// and goes straight to leggiClimaLista.
				appState.setCodiceUtenteCloud(codut,appState.getCentrale());
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					new leggiClimaLista().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new leggiClimaLista().execute();
				}
			}
			else
			{
				// On failure only the generic error toast appears, and the dialog is not shown
				// again.
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * onConfigurationChanged rebuilds the same layout for either orientation and rebinds the
	 * views, because setContentView replaces all the old view references. Other orientation values
	 * change nothing.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
          super.onConfigurationChanged(newConfig);
          if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	  setContentView(R.layout.clima);
        	  carico_stringhe();
        	  sfondo();
              carico_oggetti();
      		  tv.setText(appState.getDescrizione());
      		  tvscenario.setText(appState.getDescrizioneScenario());
    		  // A null climaAdapter, when no multi-entry read has finished yet, simply leaves the
    		  // new list empty.
    		  listView.setAdapter(climaAdapter);
          }
          else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	  setContentView(R.layout.clima);
        	  carico_stringhe();
        	  sfondo();
              carico_oggetti();
      		  tv.setText(appState.getDescrizione());
      		  tvscenario.setText(appState.getDescrizioneScenario());
    		  listView.setAdapter(climaAdapter);
          }
	}
	/**
	 * onRestart repeats the whole onCreate sequence. Returning to this screen therefore re-reads
	 * the preferences and loads the keypads again, or asks again for a code if none is stored.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		setContentView(R.layout.clima);
		carico_stringhe();
		carico_oggetti();
		sfondo();
		DeviceId=appState.DeviceID;
		Api_Token=appState.Api_token;
		if (mypref.getInt("Type", 0) == 0) {
			codut=mypref.getString("CodUtente", "");
        	// The code is re-read from preferences here, so a code typed only in the dialog
        	// earlier is not used again on this path.
        	if  (codut.equals(""))
        	{
	        	final EditText input = new EditText(this);
	            input.setInputType(InputType.TYPE_CLASS_NUMBER);
	            input.setTransformationMethod(PasswordTransformationMethod.getInstance());

	            input.setOnFocusChangeListener(new OnFocusChangeListener() {

		            public void onFocusChange(View v, boolean hasFocus) {

		               InputMethodManager imm = (InputMethodManager) v
		                  .getContext().getSystemService(Service.INPUT_METHOD_SERVICE);

		               imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
		                     InputMethodManager.HIDE_IMPLICIT_ONLY);
		            }
	            });
        	
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle(titoloCodice);
	            builder.setMessage(testoCodice);

	            // Set up the input
	            builder.setView(input);


	            builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	input.clearFocus();
	    		        final  InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
	    		        imm.hideSoftInputFromWindow(input.getWindowToken(),  0);
	    		        // The same 4-character minimum applies as in onCreate, and a shorter code
	    		        // again closes the dialog without starting a read.
	    		        if (input.length()<4){
	    					Toast.makeText(getApplicationContext(), codiceerrato,  Toast.LENGTH_SHORT).show();
	    				}
	    				else{
	    		    		codut=input.getText().toString().trim();
	    	                lettura=true;
	    	                appState.setglobcodut(codut);
	    	               
	    	                if (mypref.getString("Famiglia", "0").matches("0")) {
	        					leggiClima esegui= new leggiClima();
	        					if (android.os.Build.VERSION.SDK_INT >= 11) {
	                                  esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                              } else {
	                            	  esegui.execute();
	                              }
	    	      				
	    					}
	    					else
	    					{
	    					LeggiClimaPrime  esegui= new LeggiClimaPrime();
		                     	if (android.os.Build.VERSION.SDK_INT >= 11) {
		                                 esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                             } else {
		                           	  esegui.execute();
		                             }
	    					}
	    				}
	                }
	            });
		    builder.show();
        	}
        	else
        	{        		
        		lettura=true;
        		if (mypref.getString("Famiglia", "0").matches("0")) {
					leggiClima esegui= new leggiClima();
					if (android.os.Build.VERSION.SDK_INT >= 11) {
	                    esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                } else {
	              	  esegui.execute();
	                }	      				
				}
				else
				{
				LeggiClimaPrime  esegui = new LeggiClimaPrime();
		             if (android.os.Build.VERSION.SDK_INT >= 11) {
		                  esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		              } else {
		            	  esegui.execute();
		              }
				}
        	}
		}
		else
		{
			try{
			 DatiCentrale = (ItemDatiCentraleCloud) appState.getDatiCentrale().get(appState.getCentrale());
			 appState.setRevisioneFirmware(firm);
			}
			 catch(Exception e)
		     {
				 Log.i(e.getMessage(), "");
		     }
			
			// The cloud code saved by Authenticateclass after a successful check is found here, so
			// the list is read without asking again.
			if(appState.getCodiceUtenteCloud(Integer.parseInt(centrale))!=null && !appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals(""))
			{
				lettura=true;
				leggiClimaLista esegui= new leggiClimaLista();
				if (android.os.Build.VERSION.SDK_INT >= 11) {
	                  esegui.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	              } else {
	            	  esegui.execute();
	              }
			}
			else
			{
				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				input.setTransformationMethod(PasswordTransformationMethod.getInstance());

				input.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {

					InputMethodManager imm = (InputMethodManager) v
					.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);

					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(titoloCodice);
				builder.setMessage(testoCodice);
				builder.setView(input);

				builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	input.clearFocus();
	                	final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(input.getWindowToken(),  0);
	                	if (input.length()<4){
	                		Toast.makeText(getApplicationContext(), codiceerrato,  Toast.LENGTH_SHORT).show();
	                	}
	                	else{
	                		// As in onCreate, the application object keeps the untrimmed text,
	                		// while the trimmed codut is what Authenticateclass sends.
	                		appState.setCodiceUtente(input.getText().toString());
	                		codut = input.getText().toString().trim();
	                		lettura = true;
	                		if (android.os.Build.VERSION.SDK_INT >= 11) {
	                			new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                        } else {
	                        	new Authenticateclass().execute();
	                        }
	                	}
	                }
	            });

				builder.show();
			}
		}
	}
}
