/*
 * Edits, tests and deletes the connection settings of the currently selected panel entry, whose
 * fields live in a SharedPreferences file named "Dati" for entry 0 and "Dati" plus the index
 * otherwise. onCreate runs a fixed sequence: carico_stringhe loads strings, typefaces and the glob
 * application object, carico_oggetti binds the views and listeners, inserisco_dati_avvio fills the
 * fields from the stored file, and sfondo sets the background. It then runs tipo_connessione,
 * which sets the WIFI and MOBILE flags that vedo_img_connessione reads to show the icons. The test
 * button opens a link through Comm on a worker thread that reports result codes to
 * progressHandler. The delete button clears an entry and shifts higher entries down through
 * liberacentrale and scorricentrale.
 */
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

/**
 * The fields are shared by the UI listeners, the worker threads started by the test button and
 * progressHandler, so a later call sees values left by an earlier one.
 */
public class settings extends Activity{
	EditText textnomecentrale,textindirizzo,textporta,textutente,textpassword,textcodice;
	RadioButton lansi,lang,tbgprs;
	TextView utente,codutente,tipolan,indirizzoip,labimpostazioni,nomecentrale,porta,passutente,tv,tvscenario;
	/**
	 * Holds the prefs file name last computed for an entry; several methods overwrite it, so it is
	 * recomputed right before each use. daticentrale1 names the source file while scorricentrale
	 * shifts an entry down.
	 */
	String daticentrale,daticentrale1;
	/**
	 * Num is the raw "num" string from the "Generale" prefs, where an empty string means no
	 * entries are stored. NUM is the index of the current entry, taken from appState when
	 * carico_oggetti runs.
	 */
	String Num;
	Button buttavvia;
	CheckBox secure;
	String quale;
	private Typeface tf,tfbold;
	glob appState;
	String annulla="";
	String elimina,eliminate,elimina2,Yes,testo;
	private String  titoloCodice,testoCodice;
	private String codiceerrato,caricamento,ok;
	private String  CodiceUtente;
	/**
	 * Snapshot of the field texts taken in onConfigurationChanged; inserisco_dati_avvio falls back
	 * to these when a stored value is empty. They are empty until the first configuration change.
	 */
	String ncentrale="",nindirizzo="",nporta="",nutente="",npassutente="",ncodiceutente="";
	/**
	 * Written by both the UI thread and the worker threads of the test button; it holds the user
	 * code sent to Comm.
	 */
	private String  codut;
	/**
	 * WIFI and MOBILE are 1 when tipo_connessione found that network connected and stay at the int
	 * default 0 otherwise.
	 */
	int WIFI,MOBILE,NUM;
	/**
	 * Created on the UI thread by the test button and later updated by progressHandler and
	 * dismissed by the worker thread.
	 */
	ProgressDialog progressDialog;
	ImageView img3g,imgwifi;
	
	/**
	 * Must run before carico_oggetti, because carico_oggetti reads tf and appState right away and
	 * would hit null fields otherwise.
	 */
	public void carico_stringhe(){
		ok=getString(R.string.ok);
		titoloCodice=getString(R.string.coduten);
		testoCodice=getString(R.string.testocod);
		caricamento = getString(R.string.caricamento);
		codiceerrato =getString(R.string.codiceerrato);
		elimina2 = getString(R.string.elimina2);
		elimina= getString(R.string.elimina);
		eliminate= getString(R.string.eliminate);
		testo = getString(R.string.nomealert);
		Yes = getString(R.string.Yes);
		annulla = getString(R.string.labelannulla);
		tfbold = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro-Bold.otf");
		tf = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
		// The cast requires the application object to be a glob; any other Application class would
		// throw ClassCastException here.
		appState = ((glob)getApplicationContext());	
	}
	
	/**
	 * Looks up every view, applies the regular typeface and localized labels, and registers all
	 * click and check listeners. It is also re-run after a configuration change, so it must not
	 * depend on state beyond the freshly inflated layout.
	 */
	public void carico_oggetti(){
		
		tv = (TextView) findViewById(R.id.dataimpostazioni);
		tvscenario = (TextView) findViewById(R.id.tvscenarioattivosettings);
		tvscenario.setTypeface(tf);
		tv.setText(appState.getDescrizione());
		tvscenario.setText(appState.getDescrizioneScenario());
		nomecentrale= (TextView) findViewById(R.id.labelnomecentrale);
		nomecentrale.setTypeface(tf);
		nomecentrale.setText(getString(R.string.nome_centrale));
		labimpostazioni= (TextView) findViewById(R.id.lbImpostazioni);
		labimpostazioni.setTypeface(tf);
		indirizzoip = (TextView) findViewById(R.id.labelHost);
		indirizzoip.setTypeface(tf);
		indirizzoip.setText(getString(R.string.labelHost));
		porta = (TextView) findViewById(R.id.labelporta);
		porta.setTypeface(tf);
		porta.setText(getString(R.string.labelporta));
		utente = (TextView) findViewById(R.id.lablutente);
		utente.setTypeface(tf);
		utente.setText(getString(R.string.labeluser));
 		passutente = (TextView) findViewById(R.id.labelpassword);
 		passutente.setTypeface(tf);
 		passutente.setText(getString(R.string.labelpassword));
		tipolan = (TextView) findViewById(R.id.labellan);
		tipolan.setTypeface(tf);
		tipolan.setText(getString(R.string.labellan));
		codutente = (TextView) findViewById(R.id.labelcodiceutente);
		codutente.setTypeface(tf);
		codutente.setText(getString(R.string.labelcodutente));
		
		lansi = (RadioButton) findViewById(R.id.radio0);
		lansi.setTypeface(tf);
		lansi.setText(getString(R.string.labellansi));
    	// Only a change to checked has an effect: choosing this connection type disables the user
    	// field, because the open_wiznet path in the test code never reads it.
    	lansi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	        if (isChecked) {
        	        textutente.setEnabled(false);
        	        // As an ARGB color int, Integer.MIN_VALUE is black at half alpha, which greys
        	        // out the user label.
        	        utente.setTextColor(Integer.MIN_VALUE);        	        
        	        }
        	}
		});
    	
		
		lang = (RadioButton) findViewById(R.id.radio1);
		lang.setTypeface(tf);
		lang.setText(getString(R.string.labellang));
		
		tbgprs= (RadioButton) findViewById(R.id.rbbprs);
		tbgprs.setTypeface(tf);
		tbgprs.setText(getString(R.string.tbgprs));
		
		buttavvia = (Button) findViewById(R.id.btnConnect);
	    buttavvia.setTypeface(tf);
	    buttavvia.setText(getString(R.string.buttavvia));
		
		textnomecentrale = (EditText) findViewById(R.id.textnomecentrale);
		textnomecentrale.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textnomecentrale.setTypeface(tf);
		textindirizzo = (EditText) findViewById(R.id.textIndirizzo);
		textindirizzo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textindirizzo.setTypeface(tf);
		textporta = (EditText) findViewById(R.id.textporta);
	    textporta.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    textporta.setTypeface(tf);
	    textutente = (EditText) findViewById(R.id.textutente);
	    textutente.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    textutente.setTypeface(tf);
	    textpassword = (EditText) findViewById(R.id.textpassword);
	    textpassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    textpassword.setTypeface(tf);
	    textcodice = (EditText) findViewById(R.id.textcodiceutente);
	    textcodice.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    textcodice.setTypeface(tf);
	    
		// Both views are hidden, but inserisco_dati_avvio can still check tbgprs and enable
		// buttavvia when the stored "Lan" value is 2.
		tbgprs.setVisibility(View.INVISIBLE);
		buttavvia.setVisibility(View.INVISIBLE);
		
		imgwifi= (ImageView) findViewById(R.id.icowifi);
		img3g= (ImageView) findViewById(R.id.ico3g);
		secure = (CheckBox) findViewById(R.id.labelsecure);
		secure.setTypeface(tf);
				
		Button salva = (Button) findViewById(R.id.btnSalva);
		salva.setTypeface(tf);
		salva.setText(getText(R.string.labelsalva));
		
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
	    // Keeps buttavvia enabled only while the third radio option is the one checked in the
	    // group.
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            if (checkedId == R.id.rbbprs) {
	            	buttavvia.setEnabled(true);
	            }  else {
	            	buttavvia.setEnabled(false);
	            }
	        }
	    });
		
		Button homeImpo = (Button) this.findViewById(R.id.homeimpo);
		homeImpo.setTypeface(tf);
		homeImpo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(settings.this, Principale.class));}
        });
		
		Button prevImpo = (Button) this.findViewById(R.id.previmpo);
		prevImpo.setTypeface(tf);
		prevImpo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(settings.this, settingsnew.class));}
        });
		// Num is only a first reading; the delete handler reads "num" again on each press, while
		// NUM stays at the entry index captured here.
		SharedPreferences settings = getSharedPreferences("Generale", 0);
		Num = settings.getString("num","");
		NUM=appState.getCentrale();
		
		Button cancella = (Button) findViewById(R.id.cancella);
		cancella.setTypeface(tf);
		cancella.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
			
				// Num is reread from the stored value on each press. When it is empty there is
				// nothing to delete, so only a notice is shown.
				Num = getSharedPreferences("Generale", 0).getString("num","");
				if ("".equals(Num))
			    {
					AlertDialog alertDialog = new AlertDialog.Builder(settings.this).create();
				    alertDialog.setMessage(testo);			    
				    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				          dialog.cancel();
				    }});
				    alertDialog.show();
				}
			    else
			    {	

					// Deletion needs two confirmations in a row; cancelling either dialog leaves
					// every prefs file untouched.
					AlertDialog.Builder builder = new AlertDialog.Builder(settings.this);
					builder.setMessage(eliminate+appState.getDescrizione()+"?")
					       .setPositiveButton(Yes, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   AlertDialog.Builder builder = new AlertDialog.Builder(settings.this);
				        	   builder.setMessage(elimina2)
				        	          .setPositiveButton(Yes, new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	   SharedPreferences Generr= getSharedPreferences("Generale", 0);
											   // "num" holds the highest stored entry index. The
											   // outer check made it non-empty, and
											   // Integer.parseInt would throw on any non-numeric
											   // text.
											   int salvatocentrale=Integer.parseInt(Generr.getString("num", ""));	
											   // When the current entry is the last one, it is
											   // removed and the selection moves down by one. For
											   // example, with num "3" and NUM 3, the scenario and
											   // description keys "3" are blanked, num and centrale
											   // become "2", appState points at entry 2, and Dati3
											   // is cleared.
											   if(salvatocentrale==NUM){
										           SharedPreferences.Editor settings1 = getSharedPreferences("TxtScenario", 0).edit();
								        		   settings1.putString(""+NUM, "");
								        		   settings1.commit();
								        		   SharedPreferences.Editor settingsd = getSharedPreferences("TxtDescrizione", 0).edit();
								        		   settingsd.putString(""+NUM, "");
								        		   settingsd.commit();
										           NUM=NUM-1;	
										           SharedPreferences Generale= getSharedPreferences("Generale", 0);
										           SharedPreferences.Editor settings = Generale.edit();
										           // Reaching index 0 stores an empty "num", the same
										           // marker the delete button tests for "no entries".
										           if (NUM == 0) {settings.putString("num","");}
										           else settings.putString("num",""+NUM);										           
										           settings.putString("centrale",""+NUM);
										           settings.commit();
										           appState.setCentrale((byte)(NUM));	
										           // salvatocentrale still holds the old index, so this
										           // clears the slot that has just stopped being
										           // counted.
										           liberacentrale(salvatocentrale);
										           // The typefaces are rebuilt and the labels refreshed
										           // so the header shows the entry now selected in
										           // appState.
										           tf = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
										   		   tfbold = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro-Bold.otf");									
										   			
										   		   tv.setText(appState.getDescrizione());
										   		   tvscenario.setText(appState.getDescrizioneScenario());
										   		   tvscenario.setTypeface(tf);
											   }
											   else
										    	{
											   // For an entry below the last one, its slot is
											   // cleared and every higher entry is copied one step
											   // down. For example, with num "3" and NUM 1, Dati2
											   // moves into Dati1 and Dati3 into Dati2, Dati3 is
											   // cleared and num becomes "2". appState and centrale
											   // keep pointing at index 1, which now holds the
											   // former entry 2.
											   liberacentrale(NUM);	
											   scorricentrale(NUM, salvatocentrale);	
											   SharedPreferences.Editor settings = Generr.edit();											   
											   if(salvatocentrale-1==0)settings.putString("num", "");
											   else settings.putString("num", ""+(salvatocentrale-1));										           
											   settings.commit();
											    }
												// Both branches end by opening settingsnew, which is
												// also the target of the previous button.
												startActivity(new Intent(settings.this, settingsnew.class));
								           }
				        	   });
				        	   
				        	   builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
				        	   });
				        	  builder.show();
				           }
				    	   });
					builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
			   		});
					builder.show();
		
			    }
			}
		});
		
        RadioGroup radioSettexo = (RadioGroup) findViewById(R.id.radioGroup1);
      
        
		buttavvia.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				startActivity(new Intent(settings.this, gprsconnect.class));
			}
		});
		
		Button testButton = (Button) findViewById(R.id.btTest);
		testButton.setText(R.string.checkconn);
		testButton.setTypeface(tf);
		testButton.setOnClickListener(new View.OnClickListener(){

			   public void onClick(View v) { 
			        // The test connects with the values currently typed in the fields, not the
			        // saved ones, so it can be run before saving.
			        final Comm mComm = new Comm(getApplicationContext());
			       
			        codut = textcodice.getText().toString();	
					// With no stored or typed user code, the code is first asked for in a dialog;
					// only the dialog path and the direct path below start a worker thread.
					if(codut.equals("")){
						final EditText input = new EditText(settings.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(settings.this);
						builder.setTitle(titoloCodice);
						builder.setMessage(testoCodice);
						builder.setView(input);
						builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						    // Codes shorter than four characters are rejected with a toast, and no
						    // thread or progress dialog is started.
						    if(input.length() < 4) 
						    	Toast.makeText(getApplicationContext(),codiceerrato,
						    			Toast.LENGTH_SHORT).show();
						    else
						    {progressDialog = ProgressDialog.show(settings.this,"",caricamento);
						    	// The network work runs off the UI thread; results reach the
						    	// screen only as arg1 codes sent to progressHandler.
						    	new Thread() 
						    	{
						    		@Override
						    		 public void run() {
						    			try {  
						    				  
											    codut = input.getText().toString().trim();
												// The code is trimmed again, so input such as "12  "
												// passes the dialog length check but fails here and
												// reports code 1.
												if(codut.length() > 3) { 
												
													// esito starts at 255, so if neither radio button
													// for a network type is checked, nothing is opened
													// and the test reports failure code 1.
													int esito = 255;
													if(appState.getCentrale()==0)daticentrale = "Dati";
													else daticentrale = "Dati" +appState.getCentrale();
													SharedPreferences scrividati = getSharedPreferences(daticentrale, 0);	
													SharedPreferences.Editor settings = scrividati.edit();	
											        // Integer.valueOf throws NumberFormatException on an
											        // empty or non-numeric port; the outer catch turns
											        // that into code 1.
											        if(lansi.isChecked()){								
														int porta = Integer.valueOf(textporta.getText().toString());
														esito = mComm.open_wiznet(textindirizzo.getText().toString(),textpassword.getText().toString().getBytes(),porta);
												    }
											        // This path first sets the link type to 1 on Comm
											        // and then passes host, port, user, password and the
											        // code.
											        if(lang.isChecked()){
														mComm.setLan((byte)1);
														int porta = Integer.valueOf(textporta.getText().toString());
														esito = mComm.net_sl_open(textindirizzo.getText().toString(), porta, textutente.getText().toString(), textpassword.getText().toString(),codut);
												    }		  
											        // Only a result of 0 from the open call is treated
											        // as connected; every other value sends code 1.
											        if(esito == 0) 
												    {   
											        	try {
										
													    mComm.setcodeute(codut);
														if(mComm.leggipersonalizzazione())
														{	
															if(mComm.LeggiRevisioneFirmwareNoMsg())
															{
															// Code 0 makes the handler show the success text and
															// refresh the entry and scenario labels from
															// appState.
															Message message = new Message();
															message.arg1 = 0;
				                                    		progressHandler.sendMessage(message); 
				                                    		
				                                    		// The pause keeps the last message visible for about
				                                    		// a second before the dialog is dismissed.
				                                    		Thread.sleep(1000);
				                                    		progressDialog.dismiss();
				                                    	
															}
														    else
															{
															
															// When the firmware read fails, doppio_codice picks
															// the message: 1 sends code 1, 2 or more sends code 2,
															// and 0 sends code 3.
															if(appState.doppio_codice == 1){
															Message message = new Message();
															message.arg1 = 1;
				                                    		progressHandler.sendMessage(message); 
				                                    		Thread.sleep(1100);
				                                    		progressDialog.dismiss();
															}
															if(appState.doppio_codice >= 2){
															Message message = new Message();
															message.arg1 = 2;
				                                    		progressHandler.sendMessage(message); 
				                                    		Thread.sleep(1100);
				                                    		progressDialog.dismiss();
															}
													
															if(appState.doppio_codice == 0)
															{
															Message message = new Message();
															message.arg1 = 3;
				                                    		progressHandler.sendMessage(message); 
				                                    		Thread.sleep(1100);
				                                    		progressDialog.dismiss();
															}									
														
															
															}
							                				
											        	
														} else {
														// If leggipersonalizzazione returns false, the
														// failure is reported with code 1 even though the
														// link opened.
														Message message = new Message();
														message.arg1 = 1;
														progressHandler.sendMessage(message);
														Thread.sleep(1100);
														progressDialog.dismiss();
														}} catch (InterruptedException e) {
											                  e.printStackTrace();
											        				    }		        
												    }
												    else {Message message = new Message();
				                                    message.arg1 = 1;
														progressHandler.sendMessage(message); 
														Thread.sleep(1100);
					                                    progressDialog.dismiss();}
										      
                         	                 // The link is closed by the same radio choice that
                         	                 // opened it, whether or not the reads succeeded.
                         	                 if(lang.isChecked())
                         	 		        {
                         	 			  mComm.net_sl_close();
                         	      } 
                         	    if(lansi.isChecked())
	 		        {
                         	   mComm.close_wiznet();

						       } 	}
												
										       
												else {
													// A code of three characters or fewer after trimming
													// is reported as code 1 without any connection
													// attempt.
													Message message = new Message();
												message.arg1 = 1;
												progressHandler.sendMessage(message);       	  
												Thread.sleep(1100);
												progressDialog.dismiss();}
								    				} catch (Exception e) {
								    					// Any exception, such as a bad port number, reports
								    					// code 1 and closes whichever link type is checked
								    					// before dismissing.
								    					Message message = new Message();
								    					message.arg1 = 1;
								    					progressHandler.sendMessage(message);
								    					try {
								    						if(lang.isChecked()) mComm.net_sl_close();
								    						if(lansi.isChecked()) mComm.close_wiznet();
								    						Thread.sleep(1100);
								    					} catch (Exception e1) {
								    						e1.printStackTrace();
								    					}
								    					progressDialog.dismiss();
								    					
								    				}
												// Dismissing again at the end of run closes the
												// dialog on every path, including those that sent no
												// message.
												progressDialog.dismiss();
										  
						    		 }
						    		
						    	}.start();
						    }
						}
						});
			        
						builder.show();
						
					}else
					{  progressDialog = ProgressDialog.show(settings.this,"",caricamento);
	    		    	// This is the same sequence as the dialog path, but it uses the code
	    		    	// already present in the user code field.
	    		    	new Thread() 
	    		    	{
						   public void run() {
							try {
							     // Re-read inside the thread, so the value is taken when the
							     // thread runs; codes of three characters or fewer skip the
							     // connection and report code 1.
							     codut = textcodice.getText().toString();				
								
								if(codut.length() > 3) { 
								
								int esito = 255;
								if(appState.getCentrale()==0)daticentrale = "Dati";
								else daticentrale = "Dati" +appState.getCentrale();

								SharedPreferences scrividati = getSharedPreferences(daticentrale, 0);	
								SharedPreferences.Editor settings = scrividati.edit();	
						        
								// Both branches of the password test make the same call, so an
								// empty password is passed as an empty byte array.
								if(lansi.isChecked()){								
								int porta = Integer.valueOf(textporta.getText().toString());
								
								if(!textpassword.getText().toString().equals("")){
								esito = mComm.open_wiznet(textindirizzo.getText().toString(),textpassword.getText().toString().getBytes(),porta);}else
								esito = mComm.open_wiznet(textindirizzo.getText().toString(),textpassword.getText().toString().getBytes(),porta);		    	
						
								}
								if(lang.isChecked()){
								mComm.setLan((byte)1);
								

								int porta = Integer.valueOf(textporta.getText().toString());
								
								esito = mComm.net_sl_open(textindirizzo.getText().toString(), porta, textutente.getText().toString(), textpassword.getText().toString(),codut);
								
										    }
									// On this path the code choice comes after a successful
									// firmware read, not after a failed one.
									if(esito == 0) 
								    {   try {
									    mComm.setcodeute(textcodice.getText().toString());
										if(mComm.leggipersonalizzazione())
									{
									    if(mComm.LeggiRevisioneFirmwareNoMsg())
												{	
									    	// After a successful firmware read, doppio_codice
									    	// picks the message: 1 sends code 0, 2 or more sends
									    	// code 2 and 0 sends code 3. A negative value sends
									    	// nothing, and only the final dismiss closes the
									    	// dialog.
									    	if(appState.doppio_codice == 1)
									    	{
														Message message = new Message();
														message.arg1 = 0;
							                    		progressHandler.sendMessage(message); 
							                    		
							                    		Thread.sleep(1000);
							                    		progressDialog.dismiss();
														}
												else if(appState.doppio_codice >= 2) {
													Message message = new Message();
												message.arg1 = 2;
												progressHandler.sendMessage(message);     		
												Thread.sleep(1100);
												progressDialog.dismiss();
												}
												else
												if(appState.doppio_codice == 0)
												{
												Message message = new Message();
												message.arg1 = 3;
												progressHandler.sendMessage(message);  
												Thread.sleep(1100);
												progressDialog.dismiss();																										    	}
												}
									    else
									    {
									// A failed firmware read sends code 1 on this path.
									Message message = new Message();
									message.arg1 = 1;
									progressHandler.sendMessage(message);       	  
									Thread.sleep(1100);
									progressDialog.dismiss();
									    }
									
									}
									else
									{
										// leggipersonalizzazione returning false also ends with
										// code 1.
										Message message = new Message();
				                        message.arg1 = 1;
										progressHandler.sendMessage(message);       	  
										Thread.sleep(1100);
										progressDialog.dismiss();
									}
									
								    	} catch(InterruptedException ie){
							                  ie.printStackTrace();
							                 
							           }			    		    	        
								    }
								    else {Message message = new Message();
								        // An open call that returned anything but 0 is reported as
								        // code 1.
								        message.arg1 = 1;
										progressHandler.sendMessage(message);       	  
										Thread.sleep(1100);
										progressDialog.dismiss();}
							         // The checked radio button decides which close call runs,
							         // matching the open call made above.
							         if(lang.isChecked())
							 		        {
		                         	 			  mComm.net_sl_close();
		                         	      } 
							    	    if(lansi.isChecked())
						 		        {
									        mComm.close_wiznet();

										       } 
							    	}else { Message message = new Message();
					                        // Reached when the code field holds three characters
					                        // or fewer.
					                        message.arg1 = 1;
											progressHandler.sendMessage(message);       	  
											Thread.sleep(1100);
											progressDialog.dismiss();}
							}
                                          

							catch (Exception e) {
								// Any exception, such as a bad port, reports code 1, closes the
								// link and then closes the dialog.
								Message message = new Message();
                                message.arg1 = 1;
		                        progressHandler.sendMessage(message);       	  
		                        if(lang.isChecked()) mComm.net_sl_close();
		                        if(lansi.isChecked()) mComm.close_wiznet();
		                        try {
									Thread.sleep(1100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
		                        progressDialog.dismiss();
								Log.i(e.getMessage(),"");
								} 
							// The final dismiss runs on every path out of the try, including the
							// one where no message was sent.
							progressDialog.dismiss();
					   }
					           
					           
    		     }.start();}
					
			}
						
			});
		 
		
		// Saves the trimmed field values into the current entry's prefs file; commit writes
		// synchronously before the toast appears.
		salva.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				// Calls appState.setflagapertura before the current entry index is read for the
				// file name.
				appState.setflagapertura();
				if(appState.getCentrale()==0)daticentrale = "Dati";
				else daticentrale = "Dati" +appState.getCentrale();
					
				SharedPreferences scrividati = getSharedPreferences(daticentrale, 0);	
				SharedPreferences.Editor settings = scrividati.edit();	
				settings.putString("Nome",textnomecentrale.getText().toString().trim());
				settings.putString("Host",textindirizzo.getText().toString().trim());
				settings.putString("Porta",textporta.getText().toString().trim());
				settings.putString("Utente",textutente.getText().toString().trim());
				settings.putString("Password",textpassword.getText().toString().trim());
				settings.putString("CodUtente",textcodice.getText().toString().trim());
				// Each checked option writes its own "Lan" value, 0, 1 or 2. If none is checked,
				// the stored "Lan" value is left as it was.
				if(lansi.isChecked())settings.putInt("Lan",0);
				if(lang.isChecked())settings.putInt("Lan",1);
				if(tbgprs.isChecked())settings.putInt("Lan", 2);
				// "Secure" is stored as 1 or 0, the two values that inserisco_dati_avvio maps back
				// to the checkbox.
				if(secure.isChecked())settings.putInt("Secure", 1);
				else settings.putInt("Secure", 0);
				settings.commit();
				Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.confsa),Toast.LENGTH_SHORT).show();
			}
		});	
		
		
		// These checks use the layout's initial radio state; the state restored by
		// inserisco_dati_avvio reaches the user field through the two check listeners, which are
		// both registered by then.
		if(lansi.isChecked()){
			textutente.setEnabled(false);
	        utente.setTextColor(Integer.MIN_VALUE);        	        
	        }
		if(lang.isChecked()){
			textutente.setEnabled(true);
	        utente.setTextColor(-1);        	        
	        }
		// Choosing the second connection type enables the user field again and sets the label
		// color to -1, the color int for opaque white.
		lang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	        if (isChecked) {
        	        textutente.setEnabled(true);
        	        utente.setTextColor(-1);        	        
       	        }
        }
        });
		
		
	}
	
	/**
	 * Picks the background from the "sfondo" int of the current entry: 0 to 4 select one drawable
	 * each. Any other value leaves the layout's own background in place.
	 */
	public void sfondo(){
		if(appState.getCentrale()==0)daticentrale = "Dati";
		else daticentrale = "Dati" +appState.getCentrale();
		SharedPreferences settingsXML = getSharedPreferences(daticentrale, 0);
		//scegliere sfondo
		RelativeLayout mainlay = (RelativeLayout) this.findViewById(R.id.relativelayoutsett);
		int selezionato=settingsXML.getInt("sfondo", 0);
		int sdkversione = Build.VERSION.SDK_INT;
		// View.setBackground exists only from API 16, so older systems use setBackgroundDrawable
		// with the same choice of drawables.
		if(sdkversione < 16){
		//SDK < 16
			switch(selezionato) {
			    case 0:
	
			        mainlay.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background));
			        break;
			 
			    case 1:
			    	mainlay.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_rosso));
			        break;
			 
			    case 2:
			    	mainlay.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_giallo));
			        break;
			    case 3:
			    	mainlay.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_verde));
			        break;
			    case 4:
			    	mainlay.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_viola));
			        break;
			}
			
		}else{
			 //SDK >= 16
			switch(selezionato) {
			    case 0:
	
			    	mainlay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
			        break;
			 
			    case 1:
			    	mainlay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
			        break;
			 
			    case 2:
			    	mainlay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
			        break;
			    case 3:
			    	mainlay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
			        break;
			    case 4:
			    	mainlay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
			        break;
			 
			}
			
		}

	}

	/**
	 * Fills the form from the current entry's prefs file; a missing or empty string falls back to
	 * the matching snapshot field, which is empty on first creation and so leaves the field blank.
	 */
	public void inserisco_dati_avvio(){
		if(appState.getCentrale()==0)daticentrale = "Dati";
		else daticentrale = "Dati" +appState.getCentrale();

		SharedPreferences stx = getSharedPreferences(daticentrale, 0);
		String dataFetchedncentrale = stx.getString("Nome","");
		if(dataFetchedncentrale.equals("") || dataFetchedncentrale==null)textnomecentrale.setText(ncentrale);
		else textnomecentrale.setText(dataFetchedncentrale);
		String dataFetchedhost = stx.getString("Host","");
		if(dataFetchedhost.equals("") || dataFetchedhost==null)textindirizzo.setText(nindirizzo);
		else textindirizzo.setText(dataFetchedhost);
	    String dataFetched = stx.getString("Porta","");
	    // An empty stored port falls back to the port captured before the last configuration
	    // change, or to 5004 when none was captured.
	    if(dataFetched.equals("") && nporta.equals("")) textporta.setText("5004");
	    else {if(dataFetched.equals("") && !(textporta.getText().toString()==null)) textporta.setText(nporta);
	    else 	textporta.setText(dataFetched);}
		String dataFetchedutente = stx.getString("Utente","");
		if(dataFetchedutente.equals("") || dataFetchedutente==null)textutente.setText(nutente);
		else textutente.setText(dataFetchedutente);
		String dataFetchedpassword = stx.getString("Password","");
		if(dataFetchedpassword.equals("") || dataFetchedpassword==null)textpassword.setText(npassutente);
		else textpassword.setText(dataFetchedpassword);
		String dataFetchedcodice = stx.getString("CodUtente","");
		if(dataFetchedcodice.equals("") || dataFetchedcodice==null)textcodice.setText(ncodiceutente);
		else textcodice.setText(dataFetchedcodice);
		
		// A missing "Lan" key reads as 0 and checks the first option. Checking a radio here fires
		// the listeners set in carico_oggetti, which enable or disable the user field to match.
		int tipoconn = stx.getInt("Lan",0);
		
		if(tipoconn == 0)
		    lansi.setChecked(true);
		
		if(tipoconn == 1)
			lang.setChecked(true);
		
		// Only value 2 checks the hidden third option and enables the connect button; every other
		// value disables that button and unchecks that option.
		if(tipoconn==2){
			tbgprs.setChecked(true);
			buttavvia.setEnabled(true);}else {buttavvia.setEnabled(false); tbgprs.setChecked(false);}
		
		
		// Any stored "Secure" value other than 0 checks the box.
		int tipoconnesa = stx.getInt("Secure",0);
		if(tipoconnesa==0)secure.setChecked(false);
		else secure.setChecked(true);
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
        Intent mIntent = getIntent();
        mIntent.getStringExtra("centrale");
		
		// The order matters: carico_oggetti needs the typefaces and appState from carico_stringhe,
		// and inserisco_dati_avvio needs the views it binds. tipo_connessione must set the flags
		// before vedo_img_connessione reads them.
		carico_stringhe();
	
		carico_oggetti();
		inserisco_dati_avvio();
		
		sfondo();
		tipo_connessione();
		vedo_img_connessione();
		
}
	
	 /**
	  * The parameter NUM hides the field of the same name, so only the given index is affected.
	  * Clearing entry 2, for example, empties "Dati2" and "SMS_SALVA2" and blanks key "2" in
	  * "TxtDescrizione" and "TxtScenario".
	  */
	 public void liberacentrale(int NUM)
	 {
		 if(NUM==0)daticentrale = "Dati";
		 else daticentrale = "Dati" +NUM;
		 SharedPreferences.Editor settings = getSharedPreferences(daticentrale, 0).edit();
		 // clear followed by commit removes every key in the entry's file, including camera and
		 // password keys.
		 settings.clear();
		 settings.commit();
		 
		 SharedPreferences.Editor settings2 = getSharedPreferences("SMS_SALVA"+NUM, 0).edit();
		 settings2.clear();
		 settings2.commit();
		 
		 
		 SharedPreferences.Editor settings3 = getSharedPreferences("TxtDescrizione", 0).edit();
		 settings3.putString(""+(NUM), "");
		 settings3.commit();
		 SharedPreferences.Editor settings4 = getSharedPreferences("TxtScenario", 0).edit();
		 settings4.putString(""+(NUM), "");
		 settings4.commit(); 
	 }
	 
	 /**
	  * Moves each entry above centrale down one slot, up to salvatocentrale, then clears the top
	  * slot. With centrale 1 and salvatocentrale 3, the loop runs for x = 1 and x = 2, copying 2
	  * into 1 and 3 into 2, and entry 3 is cleared last.
	  */
	 public void scorricentrale(int centrale,int salvatocentrale)
	 {
			for(int x=centrale;x<salvatocentrale;x++)
			{
		     	 if(x==0)
			 		daticentrale = "Dati";
			 		else daticentrale = "Dati" +(x);
		     	 if(x+1==1)daticentrale1 = "Dati1";
		     	 else daticentrale1 = "Dati" +(x+1);
			 	
		     	 // The destination slot is cleared before copying, so keys that the copy below
		     	 // does not list do not remain from the entry that was deleted.
		     	 liberacentrale(x);
		     	 
		     	SharedPreferences obj = getSharedPreferences("TxtScenario", 0);
		     	SharedPreferences.Editor settings = obj.edit();
		        
			    // Scenario and description text is copied down only for x from 0 to 4; for a
			    // higher x the slot keeps the blank value that liberacentrale just wrote.
			    if(x==0)settings.putString(""+(x), obj.getString(""+(x+1), ""));
			    if(x==1)settings.putString(""+(x), obj.getString(""+(x+1), ""));
			    if(x==2)settings.putString(""+(x), obj.getString(""+(x+1), ""));
			    if(x==3)settings.putString(""+(x), obj.getString(""+(x+1), ""));
			    if(x==4)settings.putString(""+(x), obj.getString(""+(x+1), ""));
				settings.commit();
			    
			    SharedPreferences objdesc = getSharedPreferences("TxtDescrizione", 0);
			    SharedPreferences.Editor settingsdesc = objdesc.edit();
			    if(x==0)settingsdesc.putString(""+(x), objdesc.getString(""+(x+1), ""));
			    if(x==1)settingsdesc.putString(""+(x), objdesc.getString(""+(x+1), ""));
			    if(x==2)settingsdesc.putString(""+(x), objdesc.getString(""+(x+1), ""));
			    if(x==3)settingsdesc.putString(""+(x), objdesc.getString(""+(x+1), ""));
			    if(x==4)settingsdesc.putString(""+(x), objdesc.getString(""+(x+1), ""));
				settingsdesc.commit();
			  
	            // Copies every listed key of the source entry; a key missing in the source is
	            // written with the default shown, such as "0" for "Famiglia".
	            SharedPreferences scrividati = getSharedPreferences(daticentrale, 0);	
	            SharedPreferences.Editor settings1 = scrividati.edit();
				SharedPreferences obj1 = getSharedPreferences(daticentrale1, 0);
				
				settings1.putString("Nome",obj1.getString("Nome", ""));
				settings1.putString("Host",obj1.getString("Host", ""));
				settings1.putString("Porta",obj1.getString("Porta", ""));
				settings1.putString("Utente",obj1.getString("Utente", ""));
				settings1.putString("Password",obj1.getString("Password", ""));
				settings1.putString("CodUtente",obj1.getString("CodUtente", ""));
				settings1.putInt("Lan",obj1.getInt("Lan",0));
				settings1.putBoolean("IsSol",obj1.getBoolean("IsSol",false));
				settings1.putInt("Secure",obj1.getInt("Secure", 0));
				settings1.putInt("Type",obj1.getInt("Type", 0));
				settings1.putString("Famiglia",obj1.getString("Famiglia", "0"));
				
				settings1.putString("PSsms", obj1.getString("PSsms",""));
       		    settings1.putBoolean("PassEnableSms", obj1.getBoolean("PassEnableSms", false));
       			settings1.putString("PSistema", obj1.getString("PSistema",""));
       		    settings1.putBoolean("PassEnable", obj1.getBoolean("PassEnable", false));
				settings1.putInt("sfondo", obj1.getInt("sfondo", 0));
       			
       			// The camera loop runs from 0 to "nt" inclusive: camera 0 uses unsuffixed keys and
       			// camera n uses keys ending in n. With nt = 2, cameras 0, 1 and 2 are copied.
       			for(int cami=0;cami<= obj1.getInt("nt",0);cami++)
 		    	 {    
 		    		 if(cami==0)
 		    		 {
 		    			settings1.putString("ipcamera",obj1.getString("ipcamera",""));
     				    settings1.putString("Name", obj1.getString("Name",""));
     					settings1.putString("ProvUser",             obj1.getString("ProvUser", ""));
     					settings1.putString("ProvPw", obj1.getString("ProvPw",""));
 		    			 //tipocamera
 		    			settings1.putString("tipocamera", obj1.getString("tipocamera","0"));
 		    			settings1.putInt("tipovideo", obj1.getInt("tipovideo",0));
 		    			settings1.putString("portaonvif",obj1.getString("portaonvif", ""));
 		    			settings1.putString("snapshot",obj1.getString("snapshot", ""));
 		    			settings1.putString("stream",obj1.getString("stream", ""));
 		    			settings1.putBoolean("https",obj1.getBoolean("https",false));
 		    			settings1.putBoolean("ptz",obj1.getBoolean("ptz",false));
 		    			settings1.putString("posizionemedia",obj1.getString("posizionemedia", ""));
 		    			 
     		         
 		    		 }
 		    		 else
 		    		 {
 		    			  
 		    		settings1.putString("ipcamera"+cami,obj1.getString("ipcamera"+cami,""));
     				settings1.putString("Name"+cami, obj1.getString("Name"+cami,""));
     				settings1.putString("ProvUser"+cami,             obj1.getString("ProvUser"+cami, ""));
     				settings1.putString("ProvPw"+cami, obj1.getString("ProvPw"+cami, ""));

 		    		 //tipocamera
 		    		settings1.putString("tipocamera"+cami, obj1.getString("tipocamera"+cami,"0"));
 		    		settings1.putInt("tipovideo"+cami, obj1.getInt("tipovideo"+cami,0));
 		    		settings1.putString("portaonvif"+cami,obj1.getString("portaonvif"+cami, ""));
 		    		settings1.putString("snapshot"+cami,obj1.getString("snapshot"+cami, ""));
 		    		settings1.putString("stream"+cami,obj1.getString("stream"+cami, ""));
 		    		settings1.putBoolean("https"+cami,obj1.getBoolean("https"+cami,false));
 		    	    settings1.putBoolean("ptz"+cami,obj1.getBoolean("ptz"+cami,false));
 		    		settings1.putString("posizionemedia"+cami,obj1.getString("posizionemedia"+cami, ""));
 		    		 }
 		    	 }
 		    	 
 		    	// "nt" is copied after the camera keys so the destination's camera count matches
 		    	// the keys just written.
 		    	settings1.putInt("nt",obj1.getInt("nt", 0));
 		    	settings1.commit();
 		    	
 		    	// The SMS file of entry x + 1 is copied into that of entry x, which liberacentrale
 		    	// has just cleared.
 		    	SharedPreferences Tx1 = getSharedPreferences("SMS_SALVA"+x, 0);
 	            SharedPreferences.Editor MyEditor = Tx1.edit();
 	            SharedPreferences PowerPref = getSharedPreferences("SMS_SALVA"+(x+1), 0);
 			 
 	            MyEditor.putString("num_nexus",PowerPref.getString("num_nexus", ""));
 			 
 	            // Only slots 0 to 49 with non-empty "Testo" are copied, and each one's "Desc" goes
 	            // with it; empty slots stay absent in the destination.
 	            for (int m = 0; m < 50; m++) {
 				if(!PowerPref.getString("Testo" + m, "").equals("")){
 		            MyEditor.putString("Testo" + m,PowerPref.getString("Testo" + m, ""));
 		            MyEditor.putString("Desc" + m,PowerPref.getString("Desc" + m, ""));}			
 			  }
 	            MyEditor.commit();  			
 		}
		    // Every entry has now moved down, so the top slot holds a stale copy and is cleared.
		    liberacentrale(salvatocentrale); 	
	 }
	 
	 
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        ncentrale=textnomecentrale.getText().toString().trim();
	        nporta=textporta.getText().toString().trim();
	        nindirizzo=textindirizzo.getText().toString().trim();
	        nutente=textutente.getText().toString().trim();
	        ncodiceutente=textcodice.getText().toString().trim();
	        npassutente=textpassword.getText().toString().trim();
	        // Both orientations rebuild the same layout in the same way; any other orientation
	        // value leaves the current views in place. tipo_connessione is not run again, so the
	        // icons reuse the flags found at creation.
	        if (newConfig.orientation  ==  Configuration.ORIENTATION_LANDSCAPE) {
	        	setContentView(R.layout.settings);
	    		carico_stringhe();
	    		sfondo();
	    		carico_oggetti();
	    		inserisco_dati_avvio();
	    		vedo_img_connessione();

	        } else if (newConfig.orientation  ==  Configuration.ORIENTATION_PORTRAIT) {
	        	setContentView(R.layout.settings);
	    		carico_stringhe();
	    		sfondo();
	    		carico_oggetti();
	    		inserisco_dati_avvio();
	    		vedo_img_connessione();
	        }
	 }
	   
	/**
	 * Built as a field on the UI thread, so handleMessage runs on the main thread and may change
	 * views that the worker threads must not touch. arg1 selects the progress text: 0 for success,
	 * which also refreshes the header labels, and 1, 2 or 3 for the three failure texts. Any other
	 * value is ignored.
	 */
	Handler progressHandler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           if(msg.arg1 == 0)
           {
        	   progressDialog.setMessage(getApplicationContext().getString(R.string.connok));
        	   glob appState = ((glob)getApplicationContext());
        		tv.setText(appState.getDescrizione());
        		tvscenario.setText(appState.getDescrizioneScenario());
           }
           else if(msg.arg1 == 1)
           {
        	   progressDialog.setMessage(getApplicationContext().getString(R.string.socker)); 
        	   
           }
           else if(msg.arg1 == 2)
           {
        	   progressDialog.setMessage(getApplicationContext().getString(R.string.socker2)); 
           }
           else if(msg.arg1 == 3){
        	   progressDialog.setMessage(getApplicationContext().getString(R.string.socker1));
           }
            
       }
}; 

	/**
	 * Each icon is visible exactly when its flag equals 1; with neither flag set both are hidden.
	 */
	public void vedo_img_connessione() {
		if(WIFI == 1 || MOBILE == 1)
		{	
			if(WIFI == 1)imgwifi.setVisibility(View.VISIBLE);
			else imgwifi.setVisibility(View.INVISIBLE);
			if(MOBILE == 1)img3g.setVisibility(View.VISIBLE);
			else img3g.setVisibility(View.INVISIBLE);
		}
		else
		{
			
			imgwifi.setVisibility(View.INVISIBLE);
			img3g.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Sets a flag to 1 only when its network reports connected; no path here sets a flag back to 0
	 * apart from the catch blocks, so a flag keeps its default 0 otherwise.
	 */
	public void tipo_connessione() {
		ConnectivityManager manager= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null NetworkInfo, returned when the device has no such network type, leaves WIFI at 0.
		if(wifi!=null){
		try{
			if(wifi.isConnected()) WIFI=1;
			}
			catch(Error w)
			{
			WIFI=0;
			}
		}
		// The null check comes first in the condition, so isConnected is never called on a missing
		// mobile network.
		try{
			if(mobile!=null && mobile.isConnected()) MOBILE=1;
			}
			catch(Error w)
			{
			MOBILE=0;
			}
	}
	
}
