/*
 * Screen for editing up to 50 stored SMS entries, each a text plus a description, and one number
 * field, for the selected centrale. onCreate reads the per-centrale Dati preferences for
 * background, password and password flag, then inizio gates the editor behind a password dialog;
 * on success tabsms builds the rows from the SMS_SALVA<index> preferences. Save runs salva on a
 * worker thread, which rewrites that file with non-empty entries packed to the front and reloads
 * every field through posted runnables. Remove empties the checked rows and then calls salva.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

public class ConfiguraSms extends Activity {
	
	/**
	 * Set to this in onCreate so the anonymous listeners can call getString through it.
	 */
	private ConfiguraSms activity;
    private glob appState; 
    private Typeface tf;
    private Typeface tfbold;
    private String caricamento;
    private String cancello;
    
    Button btnsalva;
    /**
     * The three arrays are parallel: slot i holds row i's text field, description field and
     * checkbox, matching the keys Testo+i and Desc+i. They stay null until tabsms fills them.
     */
    final EditText[] smsTextFields= new EditText[50];
    final EditText[] smsDescFields= new EditText[50];
    final CheckBox[] smsCheckBoxes = new CheckBox[50];
    TextView tv;
    TextView tvscenario;
    String titoloCodice;
    String testoCodice;
    private String ok;
    String codiceerrato;
    String codut;
    private boolean chek = false;
    public int finito = 1;
    String daticentrale;
    String Caric;
    /**
     * Chooses the SMS_SALVA preferences file; for example, centrale 3 reads and writes SMS_SALVA3.
     */
    private int centraleIndex = 0;
    Button btnrimuovi;
    private String loading = "";
    ProgressDialog progressDialog;
    boolean fatto=false;
    protected static final int FINISH_LOAD= 1;
    private static Handler mHandler;
    

	
	     
    @SuppressWarnings({ "deprecation" })
	@Override
	         public void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            setContentView(R.layout.configurasms);
	            activity = this;
	            caricamento = getString(R.string.salvataggio);
	            cancello  = getString(R.string.cancella);
	            tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
			    tfbold = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro-Bold.otf");
	            appState = ((glob) getApplicationContext());
			    tv = (TextView) findViewById(R.id.nomecentraleimpogenerali);
			    tv.setText(appState.getDescrizione());
			    tvscenario = (TextView) findViewById(R.id.txScenarioAree);
			    tvscenario.setText(appState.getDescrizioneScenario());
			    tvscenario.setTypeface(tf);
			    titoloCodice = activity.getString(R.string.passutente);
			    testoCodice = activity.getString(R.string.testopass);
			    ok = activity.getString(R.string.ok);
			    loading = activity.getString(R.string.caricamento);
			    codiceerrato = activity.getString(R.string.codiceerrato);
			    Caric = activity.getString(R.string.caricamento);
			    
			     btnsalva = (Button) findViewById(R.id.bt_salva_sms);
			     btnsalva.setText(getString(R.string.labelsalva));
			     btnsalva.setTypeface(tf);
			     btnrimuovi = (Button) findViewById(R.id.bt_rimuovi_sms);
			     btnrimuovi.setVisibility(View.INVISIBLE);
					
					Button home = (Button) findViewById(R.id.homeimpogen);
					Button prev = (Button) findViewById(R.id.previmpogen);
					
					
					home.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent MainActivity = new Intent(ConfiguraSms.this, Principale.class);
                            startActivity(MainActivity);
							
						}
					});
					prev.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							Intent MainActivity = new Intent(ConfiguraSms.this, settingsnew.class);
                            startActivity(MainActivity);
							
						}
					});
					
			     // Centrale 0 uses the file name Dati with no number; centrale 2, for example,
			     // uses Dati2.
			     int centrale = (int)appState.getCentrale();
					if (centrale==0){
						daticentrale = "Dati";
					}else{
						int centralina = (int)appState.getCentrale();
						daticentrale = "Dati"+ centralina;
					}
					
				
				
					centraleIndex = appState.getCentrale();
					SharedPreferences settings = getSharedPreferences(daticentrale, 0);
					RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativelayoutconfsms1);
					// sfondo values 1 to 4 pick a coloured background and 0 the default one; any
					// other value leaves the layout's own background.
					int result = settings.getInt("sfondo", 0);
					switch (result){
					case 1:             
					mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
					break;
					case 2:             
					mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
					break;
					case 3:             
					mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
					break;
					case 4:             
					mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
					break;
					case 0:            
					mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
				
					}	  
					
					// PSsms is the password that inizio compares against, and PassEnableSms
					// decides whether that dialog appears at all.
					codut = settings.getString("PSsms", "");
					chek = settings.getBoolean("PassEnableSms", false);
	            // Must run after codut and chek are loaded, because inizio reads both.
	            inizio();
	            
	            btnsalva.setOnClickListener(new View.OnClickListener() {
	                  		
	                  		@Override
	                  		public void onClick(View v) {
	                  			
	                  		  // The dialog is shown on the UI thread before the worker starts. The
	                  		  // worker dismisses it even when salva throws, because the catch
	                  		  // swallows the exception.
	                  		  progressDialog = ProgressDialog.show(ConfiguraSms.this, "", caricamento);
								Thread thread = new Thread() {
									@Override
									public void run() {

									 try {
										 salva(); 
										 
									   } catch (Exception e) {
										  }
									 progressDialog.dismiss();;
									}
								};
								 thread.start();
	                  		    // The toast appears as soon as the thread starts, not when the
	                  		    // save finishes.
	                  		    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.confsa), Toast.LENGTH_SHORT).show();
	                  		}

	                    	});
	                	  
	                btnrimuovi.setOnClickListener(new View.OnClickListener() {
      		
      		@Override
      		public void onClick(View v) {
				// Clears the checked rows. Both stored keys are emptied, the row is reset through
				// post, and salva then runs once on the UI thread after all rows are cleared. That call
				// compacts the remaining texts.
				progressDialog = ProgressDialog.show(ConfiguraSms.this, "",
								cancello);

				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							
								// This is the same file that tabsms reads and salva rewrites.
								SharedPreferences sms_salvati = getSharedPreferences("SMS_SALVA"+centraleIndex, MODE_PRIVATE); 
								SharedPreferences.Editor editor = sms_salvati.edit();
								boolean rimosso = false;
								// All 50 rows are scanned, and each checked row's two keys are
								// committed right away.
								for (int i = 0; i <50; i++) {
									
									Boolean ck = smsCheckBoxes[i].isChecked();
									if(smsCheckBoxes[i].isChecked()){
										editor.putString("Testo" + i, "");
										editor.putString("Desc" + i, "");
										editor.commit();
										rimosso = true;
										// Copy of i for the anonymous runnables, which need an
										// effectively final value.
										final int finalK = i;
										// This loop runs on the worker thread, so view changes are
										// posted to the UI thread rather than made directly.
										smsDescFields[i].post(new Runnable() {
											
											@Override
											public void run() {
												smsDescFields[finalK].setText("");	
											}
										});
										
										smsTextFields[i].post(new Runnable() {
											
											@Override
											public void run() {
												smsTextFields[finalK].setText("");	
											}
										});
										smsCheckBoxes[i].post(new Runnable() {
											
											@Override
											public void run() {
												smsCheckBoxes[finalK].setChecked(false);
											}
										});
										
										
									}
									
									
								} 
								
							 
							// With no box checked, salva is skipped and the stored entries stay as
							// they are.
							if (rimosso) {
								// smsCheckBoxes[0] only gives access to the UI thread queue. The
								// emptied text fields make salva drop those rows, which shifts
								// later entries down.
								smsCheckBoxes[0].post(new Runnable() {

									@Override
									public void run() {
										salva();
									}
								});
							}
						} catch (Exception e) {
						}
						progressDialog.dismiss();
						;
					}
				};
				thread.start();
      		}

        	});
	      
	            
 }
    
    /**
     * Builds the 50 table rows, each with a checkbox, a label, a text field and a description
     * field, filled from the SMS_SALVA file. Each call appends new rows to the table and replaces
     * the array entries.
     */
    public void tabsms() {
    	TableLayout myTab = (TableLayout) findViewById(R.id.tblaySms);
		SharedPreferences sms_salvati = getSharedPreferences("SMS_SALVA"+centraleIndex, MODE_PRIVATE); 
        // num_nexus fills the single number field riga1, and salva writes it back under the same
        // key.
        String n_nexus = sms_salvati.getString("num_nexus", "");
        EditText riga1 = (EditText) findViewById(R.id.riga1);
        riga1.setText(n_nexus);
		
		
		for (int i = 0; i < 50; i++) {
			TableRow row = new TableRow(this);

			// Formatted string resource given a 1-based number, so row 0 is labelled as entry 1.
			String index = getString(R.string.sms, i + 1);
			TextView text = new TextView(this);
			text.setTypeface(tf);
			text.setTextSize(2.1310998E09F);
			text.setTextAppearance(this, R.style.configurasms);
			text.setText(index);
			// The row labels get the ids 0 to 49.
			text.setId(i);
			
			smsCheckBoxes[i] = new CheckBox(this);
			smsCheckBoxes[i].setChecked(false);
			row.addView(smsCheckBoxes[i]);

			
			activity.getResources().getDisplayMetrics();
			// TextView.setWidth takes pixels, so 170 here and 210 below are pixel widths.
			smsTextFields[i] = new EditText(this);
			smsTextFields[i].setWidth(170);
			smsTextFields[i].setHint(activity.getString(R.string.testo_sms));
			smsTextFields[i].setText(sms_salvati.getString("Testo" + i, ""));
			

			
			smsDescFields[i] = new EditText(this);
			smsDescFields[i].setWidth(210);
			smsDescFields[i].setHint(activity.getString(R.string.descrzione_sms));
			smsDescFields[i].setText(sms_salvati.getString("Desc" + i, ""));

			row.addView(text);
			row.addView(smsTextFields[i]);
			row.addView(smsDescFields[i]);
			myTab.addView(row);
			
			// Every checkbox shares one rule: after any toggle, all 50 boxes are scanned and the
			// remove button is shown only if at least one is checked.
			smsCheckBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                	
        		 // INVISIBLE may be set several times before a checked box is reached, but the
        		 // break after VISIBLE leaves the button visible; with none checked the loop ends
        		 // with it invisible.
        		 for (int i =0; i < 50; i++){
             		  
                    if(smsCheckBoxes[i].isChecked()){
                    	btnrimuovi.setVisibility(View.VISIBLE);
                        break;
                    }
                    btnrimuovi.setVisibility(View.INVISIBLE);
                  }
                }
            });

		}
		
	}

    /**
     * Gates the editor. When the password feature is on, it asks for the password; a match reveals
     * the number field, the save button and its label and builds the table. A wrong entry offers a
     * way back to settingsnew or a retry, which calls inizio again for a fresh dialog. When the
     * feature is off, those controls are hidden, a toast is shown and tabsms never runs.
     */
    public void inizio(){
		if (chek){
			 final EditText input = new EditText(this);
	    	 input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(titoloCodice);
			 builder.setMessage(testoCodice);
			 builder.setView(input);
			   builder.setNegativeButton(getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  Intent MainActivity = new Intent(ConfiguraSms.this, settingsnew.class);
		                    startActivity(MainActivity);
		                    dialog.cancel();  
					     }
				   });
			 builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 // Only the typed input is trimmed; the stored codut is compared as it is.
				 if(codut.equals(input.getText().toString().trim())) {
					
					 EditText riga1 = (EditText) findViewById(R.id.riga1);
					 riga1.setVisibility(View.VISIBLE);
					 btnsalva.setVisibility(View.VISIBLE);
					 TextView tv = (TextView) findViewById(R.id.testnumero);
					  tv.setVisibility(View.VISIBLE);
					  // tabsms runs only here, so the row arrays are filled only after a correct
					  // password.
					  tabsms();
				 		}else{
				 			final String wrongpass = activity.getString(R.string.wpass);
							AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguraSms.this);
							builder.setTitle("");
							builder.setMessage(wrongpass);
							builder.setPositiveButton(activity.getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								Intent MainActivity = new Intent(ConfiguraSms.this, settingsnew.class);
					            startActivity(MainActivity);
								}
							}); 
							 builder.setNegativeButton(activity.getString(R.string.riprova), new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int which) {
									  dialog.cancel();  
									  // Retry re-enters inizio, which builds a new input dialog
									  // each time.
									  inizio();
								     }
							   });
						      	AlertDialog alert = builder.create();
						      	alert.show();
				      }
				 		
				    }
			    });
			  builder.show();	    	
	    	
	    }else{
	    	
	    	EditText riga1 = (EditText) findViewById(R.id.riga1);
			 riga1.setVisibility(View.INVISIBLE);
			 btnsalva.setVisibility(View.INVISIBLE);
			 TextView tv = (TextView) findViewById(R.id.testnumero);
			  tv.setVisibility(View.INVISIBLE);
	    	Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.abilitapass), Toast.LENGTH_SHORT).show();
	    			
				   
	    	
	    }	
    }
    
    /**
     * Rewrites the SMS_SALVA file from the current fields and packs it: rows with empty text are
     * dropped, the rest are renumbered from 0 in order, and a blank description becomes SMS plus
     * the new 1-based position. Example: row 0 empty, row 1 text A with no description, and row 2
     * text B with description x give Testo0 A, Desc0 SMS 1, Testo1 B and Desc1 x.
     */
    public void salva(){
		SharedPreferences sms_salvati = getSharedPreferences("SMS_SALVA"+centraleIndex, MODE_PRIVATE); 
		SharedPreferences.Editor editor = sms_salvati.edit();
		// clear removes every key in this file, num_nexus included, so slots left over from a
		// longer earlier list cannot survive; num_nexus is put back just below.
		editor.clear();
		editor.commit();
		EditText riga1 = (EditText) findViewById(R.id.riga1);
		editor.putString("num_nexus", riga1.getText().toString());
		
		int indiceEffettivo = 0;
		for (int index = 0; index < 50; index++) {
	
			CharSequence smsString = smsTextFields[index].getText();
			CharSequence smsDesc = smsDescFields[index].getText();
			
			// Empty text drops the row whatever its description holds, and its description field
			// is cleared on the UI thread.
			if ("".equals(smsString.toString())){
				
			int finalK = index;
			smsDescFields[index].post(new Runnable() {
				
				@Override
				public void run() {
					smsDescFields[finalK].setText("");	
				}
			});
			}else{
		
			 
			// indiceEffettivo counts only the rows kept, so it is the next packed slot and never
			// exceeds index.
			editor.putString("Testo" + indiceEffettivo, smsString.toString());
			
			if("".equals(smsDesc.toString())){
				editor.putString("Desc" + indiceEffettivo, "SMS "+(indiceEffettivo+1));
			}else{
				
				editor.putString("Desc" + indiceEffettivo, smsDesc.toString());
			}
			indiceEffettivo ++;
			
			}
			

		}
		
		// This commit stores the packed entries, and the reload below must come after it to read
		// them.
		editor.commit();	
		
		// Every field is reloaded from the file on the UI thread so the packed order shows. Slots
		// past the last kept row read back empty because clear removed their keys, and these posts
		// run after the description clears queued above.
		for (int i = 0; i <50; i++) {
			final int finaK = i;
			
			smsTextFields[finaK].post(new Runnable() {
				
				@Override
				public void run() {
					smsTextFields[finaK].setText(sms_salvati.getString("Testo" + finaK, ""));
				}
			});
			smsDescFields[finaK].post(new Runnable() {
				
				@Override
				public void run() {
					smsDescFields[finaK].setText(sms_salvati.getString("Desc" + finaK, ""));
				}
			});
			
			
		}
		
   }

}
