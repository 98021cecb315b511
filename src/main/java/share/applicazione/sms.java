/*
 * Lists the text messages stored for the selected centrale and lets the user sync them, add new
 * ones and set a phone number. Messages live in a SharedPreferences file named SMS_SALVA plus the
 * panel index, as TestoN/DescN pairs that LeggiSms reads into users before binding the adapter.
 * The Sync button picks one of three background tasks by the panel's Type and Famiglia settings: a
 * direct Comm link, a routine in the application object, or cloud reads, with Authenticateclass
 * first checking a cloud user code. Each sync clears the file except num_nexus, rewrites it and
 * then starts LeggiSms. carico_stringhe must run before carico_oggetti and sfondo, since they use
 * the state it sets.
 */
package share.applicazione;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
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

/**
 * Also acts as the SwipeListView callback, passing swipes and item clicks on to itemsmsadapter.
 */
public class sms extends Activity implements SwipeListView.SwipeListViewCallback{

	String DeviceId;
	/**
	 * Panel index as a string from the Generale preferences, default "0"; it is parsed with
	 * Integer.parseInt when a cloud user code is checked or cleared.
	 */
	String centrale;	
	private Typeface tf;
	/**
	 * Numeric panel index set in carico_stringhe; it selects the SMS_SALVA file, so centrale "2"
	 * means SMS_SALVA2.
	 */
	private int j=0;
	TextView tv;
	TextView tvscenario;
	/**
	 * Next free message key, set by LeggiSms to the last loaded item's numeroSms plus one; it
	 * keeps its previous value (0 at start) when nothing is loaded.
	 */
	int quanti_sms;
	
	
	Button Sincronizza, Aggiunginumero;
	Button Aggiungi;        // creazione nuovo SMS
	boolean chek=false;
	
	/**
	 * User code sent to the panel; loaded from PSsms, then replaced by CodUtente or by the code
	 * typed in a prompt before a sync.
	 */
	String codut;
	
	String Api_Token;

	/**
	 * Backing list of itemsmsadapter; LeggiSms only appends to it, so callers call
	 * itemsmsadapter.clear() before each reload.
	 */
	private ArrayList<ItemSms> users = new ArrayList<ItemSms>();
	ListView listView;
	SwipeListView l;
	ItemSmsAdapter itemsmsadapter;
	
	String Caric;
	
	/**
	 * Panel Id parsed in sfondo from the Dati preferences; it is passed to every cloud call in
	 * this class.
	 */
	int IndiceCentrale;
	/**
	 * Major firmware version parsed in sfondo and handed to appState before a cloud sync.
	 */
	int firm;
	ItemDatiCentraleCloud DatiCentrale;
	
	Button bthomeintrusione, btprevint;
	
	String daticentrale;
	SharedPreferences mypref;
	SharedPreferences generale;  
	/**
	 * Preferences read by LeggiSms, opened once in carico_stringhe for panel j.
	 */
	SharedPreferences sms_salvati;
	
	//****************xMappa****************************************
	Map mapparam = new Map();
	//****************************************************************

	
	String testoCodice, titoloCodice, codiceerrato, numerotelefono;
	private String loading = "";
	private String ok, annulla;
	
	//=============================================
    public static final int MY_PERMISSIONS_REQUEST_SMS = 99;           //per permesso invio SMS
	//=============================================

	public void carico_stringhe(){
		
		// Loads the font, application state and labels, and opens this panel's preferences;
		// carico_oggetti relies on tf, appState and numerotelefono set here.
		tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		appState = ((glob)getApplicationContext());	
		
		titoloCodice = getString(R.string.coduten);
		testoCodice = getString(R.string.testocod);
		annulla = getString(R.string.labelannulla);
		ok = getString(R.string.ok);
		loading = getString(R.string.caricamento);
		codiceerrato = getString(R.string.codiceerrato);
		Caric = getString(R.string.caricamento);
		
		// The phone-button label depends on the build customization: one string for each of two
		// named client types, a generic one otherwise.
		if (Config.Tipo_personalizzazione== appState.CLIENTI_HESA) {
			numerotelefono = getString(R.string.NumeroHesa);
		} else if (Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
			numerotelefono = getString(R.string.NumeroSicurit);
		} else {
			numerotelefono = getString(R.string.Numero);
		}
		
		SharedPreferences pref = getSharedPreferences("Generale", 0);
		String centrale = pref.getString("centrale", "0");
		
   	    // centrale "0" maps to file Dati, any other value to Dati plus the parsed number, so "03"
   	    // gives Dati3; a non-numeric value throws NumberFormatException.
   	    if (centrale.equals("0")) {
		    daticentrale="Dati";
	    }
	    else {
		    daticentrale="Dati"+Integer.parseInt(centrale);
	    }
		
	    j=Integer.parseInt(centrale);
		mypref = getSharedPreferences(daticentrale, 0);  
		sms_salvati = getSharedPreferences("SMS_SALVA"+j,0);
		
	    // PSsms and PassEnableSms are read here; a later sync may overwrite codut.
	    codut=mypref.getString("PSsms", "");
	    chek=mypref.getBoolean("PassEnableSms", false);

	}
	
	/**
	 * Binds the views and sets the click handlers; it needs appState, tf and numerotelefono from
	 * carico_stringhe, otherwise the first setText or setTypeface call throws.
	 */
	public void carico_oggetti(){
		
		listView=(ListView) findViewById(R.id.lvsms);
		l = new SwipeListView(this,this);
		
		tv = (TextView) findViewById(R.id.centralesms);
		tv.setText(appState.getDescrizione());
		
		tvscenario = (TextView) findViewById(R.id.scenarisms);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		
		Sincronizza= (Button) findViewById(R.id.btSincronizza);
		Aggiunginumero=(Button) findViewById(R.id.btNumero);
		Aggiunginumero.setText(numerotelefono);
		Aggiungi =(Button) findViewById(R.id.btAggiungi);
		
		// The adapter shares the users list; it is attached to listView only once LeggiSms finds
		// at least one message.
		itemsmsadapter = new ItemSmsAdapter(this,R.layout.itemsms, users);

	    generale = getSharedPreferences("Generale", 0);
        centrale = generale.getString("centrale", "0");
		
        DeviceId = appState.DeviceID;
        Api_Token = appState.Api_token;
        
        
        
        
        Sincronizza.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(final View arg0) {
			    	
			    	// Sync handler: Type 0 means a direct link to the panel, any other Type the
			    	// cloud route.
			    	if (mypref.getInt("Type", 0 )== 0){
			    	
				    	// Famiglia "0" uses LeggiSincronizzazione over the Comm link; other
				    	// families use LeggiSincronizzazionePrime with the user code from
				    	// CodUtente.
				    	if (mypref.getString("Famiglia", "0").matches("0")) {
				    		
				    		LeggiSincronizzazione leggi = new LeggiSincronizzazione();
						// On Honeycomb and later the task goes to the thread pool, so it runs in
						// parallel instead of waiting on the serial executor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							leggi.execute();	
					}
					else {
						
					    	codut=mypref.getString("CodUtente", "");
					    	
					    	
					    	if (!codut.matches("")) {
					    		LeggiSincronizzazionePrime leggi = new LeggiSincronizzazionePrime();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									leggi.execute();	
					    	}
					    	else {
							// With no stored code, a masked numeric prompt asks for one; the sync
							// starts only from the OK button.
							final EditText input = new EditText(sms.this);

							input.setTransformationMethod(PasswordTransformationMethod.getInstance()); 

							input.setInputType(InputType.TYPE_CLASS_NUMBER);
						
							    	
							    	AlertDialog.Builder alert = new AlertDialog.Builder(sms.this);
												      				   
						    	alert.setTitle(titoloCodice);
						    	alert.setMessage(testoCodice);
	
						    	alert.setView(input);
	
						    	alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
													    		  public void onClick(DialogInterface dialog, int whichButton) {
														    			  
														    			  
														    			  // Codes shorter than 4 digits are rejected with a
														    			  // toast and no sync runs. The typed code is kept
														    			  // only in codut, never in CodUtente, so every tap
														    			  // with an empty CodUtente prompts again.
														    			  if (input.length() < 4) {
														    				  	
														    					Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
						    				  
														    			  }
														    			  
														    			  else
														    			  {
														    				  codut=input.getText().toString().trim();
															    			  
													 	    				  LeggiSincronizzazionePrime leggi = new LeggiSincronizzazionePrime();
														 							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
														 								leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
														 							else
														 								leggi.execute();		
														    			  	
														    			  
												 	    				}
													    		  }
													    		});
	
						    			
						    	alert.show();

							    } 
					}
			    }	
			    
			    else {
					    
					    // Cloud route: selects the panel's cloud data and passes firm, set by
					    // sfondo, to appState; a failure here is only logged and the sync still
					    // goes on.
					    final ArrayList<ItemDatiCentraleCloud> listaCentrali = appState.getDatiCentrale();
					    try {
				    		
					    	   DatiCentrale = listaCentrali.get(appState.getCentrale());
						       appState.setRevisioneFirmware(firm);
						       
				    	} catch (final Exception e) {
						       e.printStackTrace();
					    }

					    	
					    try {
						    // A missing cloud user code (null or empty) leads to the prompt and
						    // Authenticateclass; otherwise the cloud read starts at once.
						    if( (appState.getCodiceUtenteCloud((int) appState.getCentrale()) == null) || (appState.getCodiceUtenteCloud((int) Integer.parseInt(centrale)).equals("")))
						    {

								    					final EditText input = new EditText(sms.this);

								    					input.setInputType(InputType.TYPE_CLASS_NUMBER);

														input.setTransformationMethod(PasswordTransformationMethod.getInstance());
														// Forces the soft keyboard on each focus change of
														// the prompt field; the OK handler clears focus and
														// hides the keyboard again.
														input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
															@Override
															public void onFocusChange( final View v, boolean hasFocus) {
																InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
													    }
													});
														
					    				AlertDialog.Builder alert = new AlertDialog.Builder(sms.this);
																	      				   
											    alert.setTitle(titoloCodice);
											    alert.setMessage(testoCodice);

					    				alert.setView(input);

					    				alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				    						  public void onClick(DialogInterface dialog, int whichButton) {
				    							  		
				    							  		input.clearFocus();      
				    	    							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    	    							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			    	    							
														    			  if (input.length() < 4) {
														    				  	
														    					Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
						    				  
														    			  }
														    			  
														    			  else
														    			  {
														    				  
														    				  	  // The code is stored in appState before it is
														    				  	  // checked; Authenticateclass clears it again if the
														    				  	  // check fails.
														    				  	  appState.setCodiceUtenteCloud(input.getText().toString(), (int) appState.getCentrale());
																			  codut = input.getText().toString().trim();
																			  
																			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
																				new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
																			 else
																				new Authenticateclass().execute();
														    			  	
														    			  
												 	    				}
				    						  }
				    				   });

								    			
								alert.show();
						    	
						    }
						    else
						    {
						    	
						       LeggiSincronizzazioneCloud leggi = new LeggiSincronizzazioneCloud();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										leggi.execute();	
						    	
						    }
						    
								    

					      } catch( Exception e ) {
					    	  
					          // Any exception in the cloud branch, such as a non-numeric centrale
					          // reaching parseInt, is logged and no sync starts.
					          e.printStackTrace();
					          
					      }
					    
				    }
				      
				    
				}
								
			
		});
		
		 Aggiunginumero.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					
				// Edits the phone number kept under num_nexus in this panel's SMS file; Cancel
				// leaves it unchanged.
				final EditText input = new EditText(sms.this);
				input.setInputType(InputType.TYPE_CLASS_PHONE);
			    	
			    	AlertDialog.Builder alert = new AlertDialog.Builder(sms.this);
			    	
			    	final SharedPreferences salva = getSharedPreferences("SMS_SALVA"+j,0);
			    			
			        // num_nexus lives in the same file that every sync clears; the syncs keep it.
			        input.setText(salva.getString("num_nexus", ""));
			        alert.setMessage(numerotelefono);

			        alert.setView(input);

			        alert.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {
			            dialog.cancel();
			          }
			        });

				    alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				    	
					   public void onClick(DialogInterface dialog, int whichButton) {
							   
							  SharedPreferences.Editor editor = salva.edit();
							  editor.putString("num_nexus", input.getText().toString());
							  editor.apply();
								
					   }					      		
					}); 
					
				    alert.show();
				 
				}
		 	});
		    
		
		Aggiungi.setOnClickListener(new Button.OnClickListener() {

		
			public void onClick(View arg0) {
				
				// Add handler: asks for a description (EditText1) and a text (EditText2), stores
				// them as a new Desc/Testo pair and reloads the list.
				LayoutInflater factory = LayoutInflater.from(sms.this);
	             final View textEntryView = factory.inflate(R.layout.text_entry,null);
	             
	             final EditText edit1 = (EditText)textEntryView.findViewById(R.id.EditText1);
	             final EditText edit2 = (EditText)textEntryView.findViewById(R.id.EditText2);
	             
	             edit1.setText("", TextView.BufferType.EDITABLE);	
	             edit2.setText("", TextView.BufferType.EDITABLE);	
	             
	             AlertDialog.Builder adb = new AlertDialog.Builder(sms.this);
	             adb.setView(textEntryView).setPositiveButton(R.string.salvataggio, new DialogInterface.OnClickListener() {  
	             
	             public void onClick(DialogInterface dialog, int whichButton) {  
	                    
	                 SharedPreferences salva = getSharedPreferences("SMS_SALVA"+j,0);
                     SharedPreferences.Editor editor = salva.edit();

                     // The new SMS goes at index quanti_sms, one past the highest loaded key, so
                     // it never overwrites a stored one. With keys 0, 2 and 3 it writes Testo4.
                     editor.putString("Testo"+quanti_sms, edit2.getText().toString());
                     editor.putString("Desc"+quanti_sms, edit1.getText().toString());
                     editor.apply();

                     
                     // The adapter is cleared before LeggiSms runs, so the reload does not append
                     // onto the old rows.
                     itemsmsadapter.clear();
                     
                     LeggiSms leggi = new LeggiSms();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							leggi.execute();     
	                 
             	 }  
             })  
             .setNegativeButton(R.string.labelannulla, new DialogInterface.OnClickListener() {  
                             public void onClick(DialogInterface dialog, int whichButton) {  
             
	           }
	           }); 
	           adb.show(); 
	      
			}
		});
		
		// Both navigation buttons open Principale.
		bthomeintrusione = (Button) findViewById(R.id.homeint);
		bthomeintrusione.setTypeface(tf);
		
		bthomeintrusione.setOnClickListener(new View.OnClickListener() {

			@Override
		    public void onClick(View v) {

				
				Intent r = new Intent(sms.this, Principale.class);
			    startActivity(r);
	
			}
		});
		
		btprevint = (Button) findViewById(R.id.prevint);
		btprevint.setTypeface(tf);
		
		btprevint.setOnClickListener(new View.OnClickListener() {

			@Override
		    public void onClick(View v) {

				
				Intent r = new Intent(sms.this, Principale.class);
			    startActivity(r);
	
			}
		});
		
		
	}
	
	/**
	 * Reads the firmware version and Id of the current panel and sets the background chosen by the
	 * sfondo preference. It reopens mypref from appState.getCentrale(), so later syncs read Host,
	 * Type and Famiglia from that file.
	 */
	public void sfondo() {

		
		if (appState.getCentrale()==0) {
		
			daticentrale="Dati";
		}
		else {
		
			daticentrale="Dati"+(int) appState.getCentrale();
		}
		
		mypref= getSharedPreferences(daticentrale, 0);
		
		try {
		// If either value fails to parse, both firm and IndiceCentrale fall back to 0, even when
		// the first one had parsed.
		firm=Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
		IndiceCentrale= Integer.parseInt(mypref.getString("Id", "0"));
		} catch (Exception e) {
			
			e.printStackTrace();
			firm = 0;
			IndiceCentrale = 0;
		}
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativelayoutsms);
		
		// Values 0 to 4 each pick a drawable; any other value keeps the layout's own background.
		int p=mypref.getInt("sfondo", 0);
		
		
		// setBackground exists from Jelly Bean on; older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
		  if (p==0) {
		     rl.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null ));
		  }
		  
		  if (p==1) {
		     rl.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
		  }
		  
		  if (p==2) {
		     rl.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null ));
		  }
		  
		  if (p==3) {
		     rl.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null ));
		  }
		  
		  if (p==4) {
		     rl.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
		  }
					
		}
		
		else {
			if (p==0) {
			     rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
			  }
			  
			  if (p==1) {
			     rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
			  }
			  
			  if (p==2) {
			     rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
			  }
			  
			  if (p==3) {
			     rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
			  }
			  
			  if (p==4) {
			     rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
			  }
		}
		
	}
	
	/**
	 * Application object cast in carico_stringhe; it holds shared panel data and the cloud and
	 * Prime calls.
	 */
	glob appState;
		
    /**
     * Asks for the SMS permission if needed, runs setup in the required order and loads the stored
     * messages into the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
        
		// checkLocationPermission requests SEND_SMS when it is missing and returns true only if it
		// was already granted.
		if(checkLocationPermission()) {

			ContextCompat.checkSelfPermission(sms.this, Manifest.permission.SEND_SMS);
			
		}
		
		carico_stringhe();
		carico_oggetti();		
		sfondo();
		
		// No clear is needed here, because users starts empty in a new activity.
		LeggiSms leggi = new LeggiSms();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			leggi.execute();	

    }
	
	/**
	 * Refreshes the panel and scenario labels on return to this screen; the message list is not
	 * reloaded.
	 */
	@Override
	public void onRestart(){
		super.onRestart();
		
		TextView tv = (TextView) findViewById(R.id.centralesms);
		tv.setText(appState.getDescrizione());
		TextView tvscenario = (TextView) findViewById(R.id.scenarisms);
		tvscenario.setText(appState.getDescrizioneScenario() );
		tvscenario.setTypeface(tf);
		
			
	}
	
	/**
	 * Checks the cloud user code with appState.getAuthenticode. A result of "0" counts as success
	 * and starts LeggiSincronizzazioneCloud; anything else clears the stored code, so the next
	 * Sync tap prompts again.
	 */
	private class Authenticateclass extends AsyncTask<Void, Void, Boolean> {


		/**
		 * Created together with the task object, which every caller builds on the UI thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(sms.this);

		String result=null;
		String codifica;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.setMessage(Caric);
			Dialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params){

			try {
				result=appState.getAuthenticode(DeviceId, Api_Token, IndiceCentrale, codut, "1");
				
				// A null result makes equals throw; the catch then calls Codifica_Errore with that
				// null result, and false is returned.
				if (result.equals("0")){
					return true;
				}
				else {
					String[] codice = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
					codifica=appState.Codifica_Errore(result, codice);
				}
		

			} catch(Exception e) {
				e.printStackTrace();
				String[] codice = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
				codifica=appState.Codifica_Errore(result, codice);
			}

			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Dialog.dismiss();

			if (result){
				
				   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					   new LeggiSincronizzazioneCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				   else
					   new LeggiSincronizzazioneCloud().execute();

			}
	  
			else
			{
					   appState.setCodiceUtenteCloud("", Integer.parseInt(centrale));
						
					   Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
					
			}


		}
	}
	
	//=============================================
	//*********************** permesso invio SMS **************************
	public boolean checkLocationPermission(){
		 // Both branches make the same request; false tells onCreate the permission is not yet
		 // granted, and the user's answer arrives in onRequestPermissionsResult under
		 // MY_PERMISSIONS_REQUEST_SMS.
		 if (ContextCompat.checkSelfPermission(this,Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
		     
			 if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
			      ActivityCompat.requestPermissions(this,
			                new String[]{Manifest.permission.SEND_SMS},
			               MY_PERMISSIONS_REQUEST_SMS);
			    } else {
			        // No explanation needed, we can request the permission.
			     ActivityCompat.requestPermissions(this,
			                new String[]{Manifest.permission.SEND_SMS},
			               MY_PERMISSIONS_REQUEST_SMS);
			    }
			 return false;
		    } else {
		        return true;
		    }
	}
	//*********************************************************************************************
            @Override
            protected void onResume() {
                    super.onResume();
                    
                    
            }

	//=============================================

		    @Override
			public void onRequestPermissionsResult(int requestCode,
						String permissions[], int[] grantResults) {
					// Only the SMS request code is handled; any other code passes through the
					// switch with no action.
					switch (requestCode) {
		               case MY_PERMISSIONS_REQUEST_SMS: {
		                   // If request is cancelled, the result arrays are empty.
		                   	if (grantResults.length > 0
						       && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

								ContextCompat.checkSelfPermission(sms.this,
								       android.Manifest.permission.SEND_SMS);
									 }
		                    
		                   return;
		               }
		               
		                                     
		            }
		    }
	/**
	 * Direct sync: opens a Comm link with host, port, LAN flag and credentials from mypref, reads
	 * slots 0 to 29 with leggiSms, stores each non-empty one under the next compact key, closes
	 * the link and reloads the list.
	 */
	private class LeggiSincronizzazione extends AsyncTask<Void, Void, Void> {
	     
	    private ProgressDialog Dialog = new ProgressDialog(sms.this);
        private Comm mycomm = new Comm(getApplicationContext());


		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(loading);
			Dialog.show();
		}
				
		
		@Override
		protected Void doInBackground(Void... params) {
			
			String Host = mypref.getString("Host", "");
	    	mycomm.setHost(Host);

			// An empty port ends the task before any link is opened; a non-numeric one keeps 5004.
			String Porta_stringa = mypref.getString("Porta", "5004");

			if (Porta_stringa.equals(""))
					return null;			
			int Porta = 5004;
			try {
				Porta = Integer.parseInt(Porta_stringa);
			} catch (Exception e) {}
			
			mycomm.setPorta(Porta);
			
			// Lan 0 opens with open_wiznet using the password bytes; any other value uses
			// net_sl_open with user, password and codut.
			byte lan = (byte) mypref.getInt("Lan", 0);
			mycomm.setLan(lan);	
			
			String User = mypref.getString("Utente", "admin");
			mycomm.setuser(User);
			
			String Pwd = mypref.getString("Password", "pass");
			mycomm.setpass(Pwd);
			mycomm.setcodeute(codut);
			
			int ID = -1;
			boolean ok;
			
			
			try {
				
				if (lan==0)
				    ID = (int) mycomm.open_wiznet(Host, Pwd.getBytes(), Porta);
				else
				    ID = mycomm.net_sl_open(Host, Porta, User, Pwd, codut);
						
				// Only ID 0 counts as an open link; for any other ID nothing is cleared and the
				// old messages stay.
				if ( ID == 0 ) {
					
					SharedPreferences sms_perst_def = getSharedPreferences("SMS_SALVA"+j, 0);
					SharedPreferences.Editor editor = sms_perst_def.edit();
			    	// The cleared editor stays in use through the loop, and each apply writes the
			    	// keys added so far.
			    	editor.clear().putString("num_nexus", sms_perst_def.getString("num_nexus", ""));
			    	editor.apply(); 
			    	
			    	// posizione di salvataggio del prossimo sms letto
			    	int indice = 0;
			    	
					// Slots that come back empty, or with ok false, are skipped without using a
					// key, so keys stay dense: filled slots 0 and 4 give Testo0 with Desc "Sms1"
					// and Testo1 with Desc "Sms5".
					for (int sms=0; sms<30; sms++) {
						
						java.util.ArrayList<String> testo = new java.util.ArrayList<String>();
						ok = mycomm.leggiSms(sms, testo);
						
						if (testo.size() == 0)
							continue;
						
						if (!ok)
							continue;
						
					    
					    editor.putString("Testo"+indice, testo.get(0));
					    editor.putString("Desc"+indice, "Sms"+ (sms+1));
					    editor.apply();
					    
					    testo.clear();
					    
					    indice++;
					}
					
					
				}
			   		
					
			} catch (Exception e) {
				e.printStackTrace();
			}		
			// The link is closed on the path it was opened by.
			if (lan==0)
				mycomm.close_wiznet();
			else
				mycomm.net_sl_close();
			
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs whether or not the link opened, so the list always shows the file
			// as it is after the attempt.
			Dialog.dismiss();
			
        	itemsmsadapter.clear();
			LeggiSms leggi = new LeggiSms();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				leggi.execute();	
		}
	}
				
	/**
	 * Direct sync for non-zero Famiglia: resets appState.NumSmsSincronizzati, clears this panel's
	 * SMS file except num_nexus, then calls appState.GetSmsPrimeJava for index 0 up to 9, stopping
	 * at the first negative result; the list is then reloaded from the file.
	 */
	private class LeggiSincronizzazionePrime extends AsyncTask<Void, Void, Void> {
		     
	    private ProgressDialog Dialog = new ProgressDialog(sms.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(loading);
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			String Host = mypref.getString("Host", "");

			String Porta_stringa = mypref.getString("Porta", "5004");

			if (Porta_stringa.equals(""))
					return null;			
			// Here a non-numeric port keeps 6004, while an empty one ends the task before the file
			// is cleared.
			int Porta = 6004;
			try {
				Porta = Integer.parseInt(Porta_stringa);
			} catch (Exception e) {}
			
			byte lan = (byte) mypref.getInt("Lan", 0);
			
			int timeOut=10;
			
			try {
				
					boolean isSol=mypref.getBoolean("IsSol", false);
				
					appState.NumSmsSincronizzati=0;
					
					String Pwd = mypref.getString("Password", "pass");
					
					SharedPreferences sms_perst_def = getSharedPreferences("SMS_SALVA"+j, 0);
					SharedPreferences.Editor editor = sms_perst_def.edit();
			    	editor.clear().putString("num_nexus", sms_perst_def.getString("num_nexus", ""));
			    	editor.apply(); 
						
					for (int index=0; index<timeOut; index++){
						
						int ris_io = appState.GetSmsPrimeJava(Host, lan, Porta, Pwd, codut, index, isSol   );
								
						
						if (ris_io < 0)
							break;
						
					}
					
				
					
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
			
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			itemsmsadapter.clear();
			LeggiSms leggi = new LeggiSms();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				leggi.execute();					
		}
	}
	
	/**
	 * Cloud sync: clears the file, reads slots 0 to 29 through appState, keeps the non-blank texts
	 * under compact keys and reloads the list.
	 */
	private class LeggiSincronizzazioneCloud extends AsyncTask<Void,Void,Boolean> {
	     
	    private ProgressDialog Dialog = new ProgressDialog(sms.this);
        private Comm mycomm = new Comm(getApplicationContext());		
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			Dialog.setMessage(loading);
			Dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				
					// Wipes every cached SMS for this panel before reading, so a failed read leaves
					// the store empty.
					SharedPreferences sms_perst_def = getSharedPreferences("SMS_SALVA"+j, 0);
					SharedPreferences.Editor editor = sms_perst_def.edit();
			    	editor.clear().putString("num_nexus", sms_perst_def.getString("num_nexus", ""));
			    	editor.apply(); 
					
					// numero di sms salvati
					int risS=0;
					java.util.ArrayList<String> testo = new java.util.ArrayList<String>();
					
					long indirizzo_base_account = 0;

				// For non-zero Famiglia the slot area is located first: a rule block is fetched
				// and decoded, and its bytes 16 to 19 form a base address. A 4-byte word is then
				// read at that base plus 116, negated, and turned into an absolute address by
				// GetAbsoluteInd.
				if (!mypref.getString("Famiglia", "0").matches("0"))
				{
					//indirizzo di base dell'account
   				    String RuleLoggerAccount = appState.CommandApiGetLoggerRules(DeviceId,Api_Token,IndiceCentrale);
   				    
				 	byte[] codec_rule = android.util.Base64.decode(RuleLoggerAccount, android.util.Base64.DEFAULT);

				 	// Each byte is masked with 0xFF before shifting, so negative bytes do not
				 	// spread sign bits into the higher bytes; the bytes 0x34, 0x12, 0, 0 give
				 	// 0x1234.
				 	indirizzo_base_account= ((codec_rule[16] & 0xFF) | ((codec_rule[17] & 0xFF) << 8) | ((codec_rule[18] & 0xFF) << 16) | ((codec_rule[19] & 0xFF) << 24)) ;

			 	    String RSP_LOG_ACCOUNTS = appState.PrimeRead(DeviceId,Api_Token,IndiceCentrale,indirizzo_base_account + 16+100,  4);

					byte[] codec = android.util.Base64.decode(RSP_LOG_ACCOUNTS, android.util.Base64.DEFAULT);
					
					long base = codec[0] & 0xFF | (codec[1] & 0xFF) << 8 | (codec[2] & 0xFF) << 16 | (codec[3] & 0xFF) << 24;
					
					base*=-1; 
					indirizzo_base_account = appState.GetAbsoluteInd(base);
				
				} 

				// Each slot is 38 bytes. Famiglia "0" reads it with RawRead at mapparam.Leggi_sms
				// plus sms*38, other families with PrimeRead at the account base plus sms*38; a
				// null reply skips the slot.
				for (int sms=0; sms<30; sms++) {
					
					String Indirizzo_Indice_sms = "";
					
					if (mypref.getString("Famiglia", "0").matches("0"))
					    Indirizzo_Indice_sms = appState.RawRead(DeviceId,Api_Token,IndiceCentrale,mapparam.Leggi_sms + sms * 38, 38 , 0x07             ,0x00,48);
					else
					   	Indirizzo_Indice_sms = appState.PrimeRead(DeviceId,Api_Token,IndiceCentrale,indirizzo_base_account + (sms) * 38, 38);
					
					 if (Indirizzo_Indice_sms != null) {
						 
				        byte[] codec_pers = android.util.Base64.decode(Indirizzo_Indice_sms, android.util.Base64.DEFAULT);
				        byte[] codec_perst = new byte[mapparam.MAX_CARATTERI];
				        
				    	int c=0;
						// Copies the first MAX_CARATTERI bytes, leaving zero bytes and 0xFF bytes
						// (the byte -1 equals the int 0xFFFFFFFF after promotion) as zero in
						// codec_perst; c counts the bytes kept and is passed to byteToStr.
						for (byte x = 0; x < mapparam.MAX_CARATTERI; x++) {
							if (codec_pers[x] != 0) {
							    if (codec_pers[x] != 0xFFFFFFFF)
							    {
							        codec_perst[x] = codec_pers[x];
							        ++c;
							    }
							}
						}
						
						// When no byte was kept, nothing is added and the size check below skips
						// the slot.
						if (c!=0) 
							testo.add(0, mycomm.byteToStr(codec_perst, c));
							
				
						if (testo.size() == 0)
							continue;
						
						// A text made of a single space counts as empty and is dropped.
						if (testo.get(0).equals(" ")) {
							testo.clear();
							continue;
						}
						
					    // As in the direct sync, keys are compact while Desc keeps the slot
					    // number.
					    editor.putString("Testo"+risS, testo.get(0));
					    editor.putString("Desc"+risS, "Sms"+ (sms+1));
					    editor.apply(); 
					    
					    testo.clear();
					    
					    risS++;
					    
					 }
					
				}
				
				// When no slot was saved, false is returned. onPostExecute reloads the list either
				// way, since the stored SMS were already cleared above.
				if(risS<=0){				
					
					return false;
				}
					
				return true;   
			
		    
			}
			catch (Exception e) {				
				e.printStackTrace();

			}		
			
			return false; 

		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Dialog.dismiss();
		    
			itemsmsadapter.clear();
			LeggiSms leggi = new LeggiSms();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				leggi.execute();

		}
	}
	
	/**
	 * Swipe and click callbacks go to the adapter; both click variants call onKeyLongPressed.
	 */
	@Override
	public void onSwipeItem(boolean isRight, int position) {
		itemsmsadapter.onSwipeItem(isRight, position);

	}

	@Override
	public void onItemClickListener(boolean swipe, int position) {
		itemsmsadapter.onKeyLongPressed(swipe, position);

	}
	
	@Override
	public void onItemClickListener2(boolean swipe, int position) {
		itemsmsadapter.onKeyLongPressed(swipe, position);
	}
	
	/**
	 * Returns the list bound in carico_oggetti; it is null until that method runs.
	 */
	@Override
	public ListView getListView() {
		return listView;
	}
	
	private class LeggiSms extends AsyncTask<Void, Void, Void> {
	     
	    private ProgressDialog Dialog = new ProgressDialog(sms.this);
	    private ArrayList<ItemSms> letti = new ArrayList<ItemSms>();
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(loading);
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Scans keys 0..49 and does not stop at a gap. Entries with empty text are skipped.
			// Results are appended to users in onPostExecute, so every caller clears
			// itemsmsadapter before starting this task.
			for (int x=0; x<50; x++) {    // legge i dati
								
				String descrizioneSms = sms_salvati.getString("Desc"+x, "");
				String testo = sms_salvati.getString("Testo"+x, "");
				
				if (!"".equals(testo )) {
					// Each item gets its key x and the description; the message text itself is not
					// copied into the item.
					ItemSms user = new ItemSms(x,descrizioneSms);
					letti.add(user); 
				}

			}
    
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			Dialog.dismiss();
			users.addAll(letti);
		
			// The list is bound only when it is non-empty, with l.exec() run first; with no
			// messages a toast is shown and quanti_sms keeps its old value.
			if(users.size()>0){
				
				quanti_sms = users.get(users.size()-1).numeroSms+1;

				l.exec();
				listView.setAdapter(itemsmsadapter);
			} else {
				String testo = getApplicationContext().getString(R.string.nosms);
				Toast.makeText(getApplicationContext(), testo, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Rebuilds the whole screen on rotation: the layout is reset, setup reruns in the same order
	 * as in onCreate, and the list is cleared and reloaded. Other orientation values do nothing.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 
		  if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        	    setContentView(R.layout.sms);
		        		carico_stringhe();
		        	    carico_oggetti();
		        	    sfondo();	
		        	    itemsmsadapter.clear();
		        	    LeggiSms leggi = new LeggiSms();
		 				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		 					leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 				else
		 					leggi.execute();	
	
		  } else
		        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		        	    setContentView(R.layout.sms);
		        		carico_stringhe();
		        	    carico_oggetti();
		        	    sfondo();
		        	    itemsmsadapter.clear();
		         	    LeggiSms leggi = new LeggiSms();
		 				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		 					leggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 				else
		 					leggi.execute();	
		
		        }
		 }
}
