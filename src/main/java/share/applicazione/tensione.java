/*
 * Shows the supply voltage of the currently selected control panel on one screen. onCreate loads
 * strings and fonts, binds the views, and opens that panel's preferences file through sfondo. It
 * then starts one of three background reads: a direct connection through Comm, a call to
 * appState.GetTensioneJava, or, for cloud panels, appState.Readtensione. A cloud panel with no
 * stored user code first gets a dialog and an authentication step. Every read writes the shared
 * resultvolt field and then shows it with " V", and orientation changes rebuild the layout and
 * show the last reading again.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class tensione extends Activity {
	glob appState;
	private Typeface tf,tfbarra;
	/**
	 * Loading message, set by carico_stringhe and shown by every progress dialog below.
	 */
	private String Caric="";
	TextView tv,tvscenari,tvscenario;
	Button bthomtens,btprevtens;
	SharedPreferences mypref, generale;
	String centrale,daticentrale;
	String titoloCodice, testoCodice,codiceerrato,ok,codut;
	/**
	 * firm and IndiceCentrale are parsed in sfondo; IndiceCentrale identifies the panel in the
	 * cloud read and authentication calls.
	 */
	int firm,IndiceCentrale;
	/**
	 * Last reading as text, written by whichever background task ran and read on the UI thread; it
	 * stays "" until a read succeeds.
	 */
	String resultvolt="";
	String DeviceId,Api_Token;
	ItemDatiCentraleCloud DatiCentrale;
	
	
	/**
	 * Must run before carico_oggetti, because that method reads appState and the tf typeface set
	 * here.
	 */
	public void carico_stringhe()
	{
		Caric=this.getString(R.string.caricamento);
		tfbarra=Typeface.createFromAsset( getAssets(), "fonts/DINRoundPro-Bold.otf");
		tf=Typeface.createFromAsset( getAssets(), "fonts/DINRoundPro.otf");
		// The cast assumes the application object is a glob; a different Application class would
		// throw ClassCastException here.
		appState = ((glob) getApplicationContext());
	    titoloCodice=this.getString(R.string.coduten);
		testoCodice=this.getString(R.string.testocod);
		codiceerrato=this.getString(R.string.codiceerrato);
		ok=this.getString(R.string.ok);
	}
	
	
	/**
	 * Looks up the views of the current layout, so it has to run again after every setContentView;
	 * the voltage label starts empty until a task fills it.
	 */
	public void carico_oggetti()
	{
		tv=(TextView)findViewById(R.id.centraletensione);
		tv.setText(appState.getDescrizione());
		  
		tvscenario=(TextView)findViewById(R.id.scenaritensione);
		tvscenario.setText(appState.getDescrizioneScenario());
    	tvscenario.setTypeface(tf);
    		
		tvscenari=(TextView)findViewById(R.id.labeltensione);
		tvscenari.setTypeface(tf);

		tvscenari.setText("");
		/*HOME*/
        bthomtens=(Button)findViewById(R.id.hometensione);
        bthomtens.setTypeface(tf);
        bthomtens.setOnClickListener(new View.OnClickListener() {
	   	          @Override
	   	          public void onClick(View v) {
	   	           
	   	             Intent intent = new Intent(tensione.this,Principale.class);
	   	             startActivity(intent);
	   	          }
	   	        });
	   	    /*stato sistema*/
	        btprevtens=(Button)findViewById(R.id.prevtensione);
	        btprevtens.setTypeface(tf);
	        btprevtens.setOnClickListener(new View.OnClickListener() {
	   	          @Override
	   	          public void onClick(View v) {
	   	           
	   	             Intent intent = new Intent(tensione.this,sistema.class);
	   	             startActivity(intent);
	   	          }
	   	        });
		
	
	}


	
	
	/**
	 * Chooses the preferences file of the selected panel: panel 0 uses "Dati", panel 3 uses
	 * "Dati3".
	 */
	public void sfondo()
	{
		
			if(appState.getCentrale()==0)
				daticentrale="Dati";
			else
				daticentrale="Dati"+appState.getCentrale();
			// mypref is shared by onCreate and every background task, so sfondo must run before
			// any of them starts.
			mypref = getSharedPreferences(daticentrale, MODE_PRIVATE);
			 
			// If either stored value fails to parse, both are reset to 0, not just the bad one.
			try
		    {
		    	firm=Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
				IndiceCentrale=Integer.parseInt(mypref.getString("Id", "0"));	
		    }
		    catch (Exception e) 
		    {
				e.printStackTrace();
				firm=0;
				IndiceCentrale=0;
			}		
			
			RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.relativelayouttensione);
 		    // Values 0 to 4 choose a background; any other value leaves the layout's own
 		    // background unchanged.
 		    int cl=mypref.getInt("sfondo", 0);
 		    switch(cl) {
 		    case 0:
 	 			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
 		 		break;
 		    case 1:
 	 			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
 		 		break;
 		    case 2:
 	 			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
 		 		break;
 		    case 3:
 	 			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
 		 		break;
 		    case 4:
 	 			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
 		 		break;
 		    
 		    }
			
			
			
				
	}
	
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tensione);
		// The order matters: strings and appState first, then views, then sfondo, which sets
		// mypref for the branching below.
		carico_stringhe();
		carico_oggetti();	
	
	
		sfondo();
		 
		// centrale is kept as a string and parsed later in the cloud branch and in
		// Authenticateclass; a non-numeric value makes those parses throw.
		generale = getSharedPreferences("Generale",MODE_PRIVATE);		
		centrale=generale.getString("centrale", "0");
		
		DeviceId=appState.DeviceID;
		Api_Token=appState.Api_token;
		
		if(mypref.getInt("Type", 0)==0)//locale
		{ 
			 // Local branch: the user code comes from preferences. "Famiglia" equal to "0" selects
			 // the Comm read, and any other value selects LeggiTensionePrime.
			 codut=mypref.getString("CodUtente", "");
			if(mypref.getString("Famiglia", "0").matches("0"))
		   {
		    	leggitensione lettura = new leggitensione();
		        // From API 11 on, AsyncTask.execute runs tasks one after another on a single
		        // thread, so the thread-pool executor is named to let this read run in parallel.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        	lettura.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
		        else
		        	lettura.execute((Void[]) null);
		        
		        
		        
		        
		    }
		else
				{
				LeggiTensionePrime lettusce=new LeggiTensionePrime();
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            	lettusce.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
	            else
	            	lettusce.execute((Void[]) null);		            
    	}
	    }
		else//cloud
		{
			ArrayList<ItemDatiCentraleCloud> dc=appState.getDatiCentrale();	
	    	
			// An index out of range is caught and logged, which leaves DatiCentrale null.
			try
			{
				DatiCentrale=dc.get(appState.getCentrale());
				appState.setRevisioneFirmware(firm);				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			
			try
			{
				// With a stored, non-empty user code the cloud read starts at once. Otherwise the
				// user is asked for one, and any exception in this block, such as a bad centrale,
				// is logged and nothing starts.
				if(appState.getCodiceUtenteCloud(appState.getCentrale())!=null&& !appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals(""))
				{
					leggitensioneCloud lettura = new leggitensioneCloud();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						lettura.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
					else 
						lettura.execute((Void[]) null);
				}
				else//Devo ancora impostare il CU
				{
					final EditText input = new EditText(this);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());

					// Every focus change of the field toggles the soft keyboard.
					input.setOnFocusChangeListener(new View.OnFocusChangeListener() 
					{
						public void onFocusChange(View v, boolean hasFocus) 
						{
							InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
						}
					});

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(titoloCodice);
					builder.setMessage(testoCodice);
					builder.setView(input);
					builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							input.clearFocus();
							InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);   
							
							// Codes shorter than 4 digits only show a toast. The dialog still
							// closes and no read starts, so the screen stays without a value.
							if(input.length()<4)
							{
								Toast.makeText(getApplicationContext(),codiceerrato, Toast.LENGTH_SHORT).show();
							}
							else
							{	
								// The entered code is stored first; Authenticateclass clears it
								// again if the service rejects it.
								appState.setCodiceUtenteCloud(input.getText().toString(),appState.getCentrale());									
								codut=input.getText().toString().trim();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
								else
									new Authenticateclass().execute((Void[]) null);

							}
						}
					});
					builder.show();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				setContentView(R.layout.tensione); 

				carico_stringhe();
		    	carico_oggetti();
				sfondo();
				tvscenari.setText(resultvolt+" V");	
				tv.setText(appState.getDescrizione());
		    	tvscenario.setText(appState.getDescrizioneScenario());
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				 setContentView(R.layout.tensione); 
					carico_stringhe();
			    	carico_oggetti();	
					sfondo();
					tvscenari.setText(resultvolt+" V");	
					tv.setText(appState.getDescrizione());
			    	tvscenario.setText(appState.getDescrizioneScenario());
			}
		}
		
		
		
		
		/**
		 * Reads the voltage over a direct panel connection: open, read settings and firmware, read
		 * the fault buffer, then close.
		 */
		private class leggitensione extends AsyncTask<Void, Void, Void> 
		{
			/**
			 * Both objects are built when the task is constructed on the UI thread, before execute
			 * is called.
			 */
			private Comm mycomm = new Comm(getApplicationContext());
			private ProgressDialog Dialog = new ProgressDialog(tensione.this);
			
			@Override
			protected  void onPreExecute() {
				
				Dialog.setMessage(Caric);
				Dialog.show();
				
			}
			
			
			@Override
			protected Void doInBackground(Void... params) {
				
				String Host=mypref.getString("Host", "");
				mycomm.setHost(Host);
				
				
				String Ports=mypref.getString("Porta", "5004");
				// An empty port ends the task before any connection is made; onPostExecute still
				// runs and shows " V" with no number.
				if(Ports.equals(""))
				{
					return null;
					
				}
				int Port ;
				try 
				{
					Port = Integer.parseInt(Ports);
				} 
				catch (Exception nfe)
				{
					// A port that is not a number falls back to 5004.
					Port=5004;
				}
				mycomm.setPorta(Port);
				// The Lan value selects the connection kind here and again when closing below, so
				// both steps always use the same kind.
				byte lan=(byte) mypref.getInt("Lan", 0);
				mycomm.setLan(lan);
				
				String utente=mypref.getString("Utente", "admin");
				mycomm.setuser(utente);
				String password=mypref.getString("Password", "pass");
				mycomm.setpass(password);
				mycomm.setcodeute(codut);
				
				
				String Timeouts=mypref.getString("Porta", "5004");
				
				try {
					
					int ret;
					
					
					
				
					if(lan==0)
						ret=mycomm.open_wiznet(Host,password.getBytes(),Port);
					else
						ret=mycomm.net_sl_open(Host, Port,utente, password,codut);
		
					
					
					// A return value of 0 means the connection opened; otherwise no read is made
					// and resultvolt keeps its old value.
					if(ret==0)
					{
						
	
						
						// && stops early, so the firmware is not read when the customization read
						// fails, and both must succeed before the faults are read.
						boolean riscontro = mycomm.leggipersonalizzazione() && mycomm.LeggiRevisioneFirmwareNoMsg();

						
						
		            
						if(riscontro)
						{
							ArrayList<Comm.buffguasti> list =new ArrayList<Comm.buffguasti>();
							ret=mycomm.LeggiGuasti(list);
							
							if(ret==0)
							{
								// Bytes 2 and 3 of the first entry form a little-endian 16-bit
								// value: buff[2]=0x20, buff[3]=0x03 gives 800, and 800*0.01516 =
								// 12.128.
								Comm.buffguasti guasto=list.get(0);
								int cc2= (int)((int)guasto.buff[3]&0xFF)<<8;
								 
								 cc2+=(int)(guasto.buff[2]&0xFF);
								 

								 // "###.###" keeps up to three decimals and drops trailing zeros,
								 // and the separator follows the default locale, so 12.128 may
								 // show as "12,128".
								 DecimalFormat PerseTre = new DecimalFormat("###.###");
								
								 double tensione=cc2*0.01516;
								 
								    
								 
								
								 resultvolt=PerseTre.format(tensione);
							
							}
						}
						
						
					}
				
				
				} 
				catch (InterruptedException e) {
					
					e.printStackTrace();
				}
				// Closing runs whether or not the open or the reads succeeded, including after an
				// InterruptedException.
				if(lan==0)
					mycomm.close_wiznet();
				else
					mycomm.net_sl_close();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				Dialog.dismiss();
				tvscenari.setText(resultvolt+" V");	
				tv.setText(appState.getDescrizione());
		    	tvscenario.setText(appState.getDescrizioneScenario());

			}
		}
		
		
		
		/**
		 * Hands the whole read to appState.GetTensioneJava and formats its integer result.
		 */
		private class LeggiTensionePrime extends AsyncTask<Void, Void, Void> {
			private ProgressDialog Dialog = new ProgressDialog(tensione.this);

			@Override
			protected void onPreExecute() {

				Dialog.setMessage(Caric);
				Dialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				String Host=mypref.getString("Host", "");
				int Port;
				
				String Ports=mypref.getString("Porta", "5004");
				if(Ports.equals(""))
				{
					return null;
					
				}
				try {
					Port = Integer.parseInt(Ports);
				} 
				catch (Exception nfe)
				{
					// Here an unparsable port falls back to 6004, not to the 5004 used by
					// leggitensione.
					Port=6004;
				}
				byte lan = (byte) mypref.getInt("Lan", 0);
				
				String password = mypref.getString("Password", "pass");
				int ritorno=appState.GetTensioneJava(Host, lan,Port,password,codut);
				// -1 is a failed read: no value is shown.
				if (ritorno<0)
					return null;
				// The returned value is in tenths of a volt: 125 becomes "12,5"; the unit is added
				// where it is shown, as for the other paths.
				int decine=ritorno/10;
				int unita=ritorno%10;
				resultvolt=Integer.toString(decine)+","+Integer.toString(unita);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				Dialog.dismiss();
				tvscenari.setText(resultvolt+" V");
				tv.setText(appState.getDescrizione());

				tvscenario.setText(appState.getDescrizioneScenario());

			}

		}
		
		/**
		 * Reads the voltage from the cloud service for this panel using the device id and API
		 * token.
		 */
		private class leggitensioneCloud extends AsyncTask<Void, Void, Boolean> 
		{
			private ProgressDialog Dialog = new ProgressDialog(tensione.this);
			@Override 
			protected  void onPreExecute() 
			{
				Dialog.setMessage(Caric);
				Dialog.show();
			}
			
			protected Boolean doInBackground(Void... Params) 		            
			{
				try 
				{
    				float volt=appState.Readtensione(DeviceId,Api_Token,IndiceCentrale);
    				// Float.toString always uses '.', so Double.parseDouble in onPostExecute can
    				// read it back whatever the locale.
    				resultvolt=Float.toString(volt);
    				return true;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				return false;
			}
			

			@Override 

			protected  void onPostExecute(Boolean result) 

			{
				Dialog.dismiss();
				// On failure the label is left as it was, which is empty on the first load.
				if(result)
				{
					
					double tensione=Double.parseDouble(resultvolt);
					// Rounds to at most two decimals: 12.128 shows as "12.13 V".
					DecimalFormat PerseTre = new DecimalFormat("###.##");
					tvscenari.setText(PerseTre.format(tensione)+" V");	

				}
			}
		}
		
		
		/**
		 * Checks the newly entered user code with the cloud service, and on acceptance starts the
		 * cloud read.
		 */
		private class Authenticateclass extends AsyncTask<Void, Void, Boolean> 
		{
			
			private ProgressDialog Dialog = new ProgressDialog(tensione.this);
			
			String result=null;
			
			@Override 
			protected  void onPreExecute() 
			{
				super.onPreExecute();				
				Dialog.setMessage(Caric);
				Dialog.show();
			}

			String codifica;
			
			protected Boolean doInBackground(Void... Params) 
			{
				try
				{
					result=appState.getAuthenticode(DeviceId,Api_Token,IndiceCentrale,codut,"1");
					// "0" from the service means the code was accepted; any other result is turned
					// into a message through the Codici_Errore array.
					if(result.equals("0"))
						return true;
					else
					{
						 String[] codici=getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
						 codifica=appState.Codifica_Errore(result, codici);
					}
				}
				catch ( Exception e)
				{
					e.printStackTrace();
					String[] codici=getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
					codifica=appState.Codifica_Errore(result, codici);
				}
				
				return false;
			}
			

		    @Override 
			protected  void onPostExecute(Boolean result) 
		    {
		    	super.onPostExecute(result);
		    	Dialog.dismiss();
				// On success the cloud read starts. On failure the stored code is cleared, so the
				// next visit asks for it again, and a toast is shown.
				if(result)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						new leggitensioneCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
					else 
						new leggitensioneCloud().execute((Void[]) null);
				}
				else
				{
					appState.setCodiceUtenteCloud("",Integer.parseInt(centrale));
					Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
				}
			}
		
		}
	}
