/*
 * Shows the areas of the selected control panel as a list, with their arming, alarm, memory and
 * tamper states, and keeps them current. The current panel's preferences decide the path. With
 * Type 0 one direct read runs, through Comm (leggiAree, family "0") or through glob
 * (leggiAreePrime), and its onPostExecute normally starts MyTimerTask on timer to repeat the read
 * every 20 seconds. Any other Type checks the code with Authenticateclass, loads with
 * leggiAreeCloud and polls with LeggiAggiornamentoAree on t every 15 seconds. The buttons and
 * tasks share aggiorna, end_home and end_prev, so a home or back press during a read waits for it
 * to end; onPause and onStop cancel both timers and onRestart builds the flow again.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

import share.applicazione.Comm.st_Aree;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class aree extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Application-wide glob, used here as the store for descriptions, the user code, the area
	 * structures from the first read and the last area list.
	 */
	private glob appState; 
	/**
	 * Timer for the direct-path poll. onCreate and onRestart create it unscheduled, refreshAll
	 * replaces it with a scheduled one, and onPause, onStop and the navigation paths set it to
	 * null; a first read schedules polling only while it is non-null, so a read ending after
	 * onPause starts no poll.
	 */
	Timer timer;
	TextView tv;
	private Typeface tf;
	TextView tvscenario;
	SharedPreferences mypref;
	private String Caric="";
	/**
	 * Set to 1 by onRestart: leggiAree and leggiAreePrime then skip the connection and show the
	 * list glob kept from the last read, unless a branch resets it to 0 to force a new read.
	 */
	int restart=0;
	String codut;
	/**
	 * 1 while a direct read or poll is under way. refreshAll schedules nothing unless it is 0, and
	 * the home and back buttons wait for the read instead of leaving at once; the direct reads'
	 * onPostExecute, onPause and onStop set it back to 0.
	 */
	int aggiorna=0;
	/**
	 * end_home and end_prev record a home or back request made while a read was pending, or by
	 * onBackPressed; the read's onPostExecute carries it out and clears both, and while either is
	 * set a finishing read does not schedule polling.
	 */
	int end_home=0;
	int end_prev=0;
	
	private String titoloCodice; 
	private String testoCodice;
	private String ok;
	ListView listView;
	ItemAreeAdapter areeadpter;
	@SuppressWarnings("unused")
	int firm,IndiceCentrale;
	String daticentrale;
	String DeviceId,Api_Token;
	@SuppressWarnings("unused")
	String centrale;
	ProgressDialog Dialog;
	/**
	 * Timer for the cloud poll, started in onCreate, onRestart and refreshAll with
	 * LeggiAggiornamentoAree at a 15-second rate.
	 */
	Timer t;
	Context cxt;
	private String codiceerrato;
	MyTimerTask myTimerTask;
	SharedPreferences generale;
	/**
	 * Entry of glob's panel data for the current panel; its IndiceCentrale picks, in AreeCloud,
	 * the block of areas belonging to this panel.
	 */
	ItemDatiCentraleCloud DatiCentrale;
	/**
	 * Area blocks per panel from the cloud load. The polls reuse it to know which area ids to ask
	 * for, so it must be filled before Semaforo turns true.
	 */
	public ArrayList<ItemAreeCentraliCloud> AreeCloud=new ArrayList<ItemAreeCentraliCloud>();
	/**
	 * Turned true by leggiAreeCloud after a load that produced areas, and reset to false when a
	 * cloud flow starts; LeggiAggiornamentoAree returns false at once while it is false, so early
	 * polls change nothing.
	 */
	Boolean Semaforo=false;
	TextView titoloaree;
	Button bthomearee,btprearee;
	BroadcastReceiver mReceiver;
/**
 * Loads the localized texts used by the loading dialog, the code prompt and the wrong-code toast;
 * onConfigurationChanged calls it again with the new layout.
 */
public void carico_stringhe(){
	Caric=getString(R.string.caricamento);
	ok=getString(R.string.ok);
	titoloCodice=getString(R.string.coduten);
	testoCodice=getString(R.string.testocod);
	codiceerrato=getString(R.string.codiceerrato);
}
/**
 * Binds the header, list and buttons of the current layout and fills the header from glob. It runs
 * again after every setContentView, because the old view references no longer belong to the shown
 * layout.
 */
public void carico_oggetti()
{
	tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
	tv =(TextView)findViewById(R.id.centralearee); 
	tv.setText(appState.getDescrizione());
	tvscenario=(TextView)findViewById(R.id.scenarioaree);
	tvscenario.setText(appState.getDescrizioneScenario());
	tvscenario.setTypeface(tf);
	listView=(ListView) findViewById(R.id.lvAree);
	titoloaree=(TextView)findViewById(R.id.titoloaree);
	titoloaree.setTypeface(tf);
	bthomearee=(Button)findViewById(R.id.homearee);
	 bthomearee.setTypeface(tf);
		bthomearee.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The Cloud value in the Generale preferences decides: 0 means the direct path,
		    	// where a read in progress must finish first. generale is assigned in onCreate
		    	// after this listener is set, but clicks arrive only later.
		    	if(Integer.parseInt(generale.getString("Cloud", "0"))==0){
        		if(aggiorna==0)
        		 {
        			 if(timer!=null)
        			 {
        				 timer.cancel();
        				 timer=null;
        			 }
        			 end_home=1;
        			 Dialog.dismiss();
        			 Intent goto_home=new Intent(aree.this,Principale.class);
             		 startActivity(goto_home);
        		 }
        		 else
        		 {
        			 end_home=1;
        			 // A read is running, so the request is recorded and the activity's Dialog is
        			 // shown; naviga_dopo_lettura, run when the first read ends, starts the target
        			 // only if this dialog is showing, while a poll's onPostExecute reads end_home
        			 // directly.
        			 Dialog.setMessage(Caric);
			   		 Dialog.show();
        		 }
        			}
        		else
        		{
        			 Intent goto_home=new Intent(aree.this,Principale.class);
                	 startActivity(goto_home);
        		}
		    }
		 
		});
		
		btprearee=(Button)findViewById(R.id.prevaree);
		 btprearee.setTypeface(tf);
		 btprearee.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) { 
			    	 // Same rules as the home button, with intrusione as the target and end_prev
			    	 // as the request flag.
			    	 if(Integer.parseInt(generale.getString("Cloud", "0"))==0){
            		if(aggiorna==0)
            		 {
            			 if(timer!=null)
            			 {
            				 timer.cancel();
            				 timer=null;
            			 }
            			 end_prev=1;
            			 Dialog.dismiss();
            			 Intent goto_prev=new Intent(aree.this,intrusione.class);
                    	 startActivity(goto_prev);
            		 }
            		 else
            		 {
            			 end_prev=1;
            			 Dialog.setMessage(Caric);
   			   		     Dialog.show();
            		 }
            			}
            		else
            		{
            			 Intent goto_home=new Intent(aree.this,intrusione.class);
                    	 startActivity(goto_home);
            		}}
			 
			});
		
}
/**
 * Picks the current panel's preferences file, reads the firmware major version and panel index
 * from it, and applies the saved background colour. It also sets mypref, which onCreate reads
 * right after, so it must run before any Type or CodUtente lookup.
 */
public void sfondo(){
	// Panel 0 uses "Dati", any other panel appends its number: panel 2 gives "Dati2".
	if((int)appState.getCentrale()==0)
		daticentrale="Dati";
	else
		daticentrale="Dati"+(int)appState.getCentrale();
	mypref = getSharedPreferences(daticentrale, 0); 
	// Either value failing to parse sets both to 0, so IndiceCentrale 0 then reaches the cloud
	// calls.
	try{
		firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
		IndiceCentrale=Integer.parseInt(mypref.getString("Id","0"));
	}
	catch(Exception f)
	{
		f.printStackTrace();
		firm=0;
		IndiceCentrale=0;
	}	
	/********************Carico i colori del layout prendendoli dalle preferenze***************/
	RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutaree);
	int sfondo=mypref.getInt("sfondo", 0);
	// setBackground exists only from API 16, so older devices use setBackgroundDrawable; a stored
	// value outside 0 to 4 keeps the layout's own background.
	if(Build.VERSION.SDK_INT<16){
	switch(sfondo)
	{
	case 0:
		relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
	  break;
	case 1:
		relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
	  break;
	case 2:
		relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
	  break;
	case 3:
		relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
	  break;
	case 4:
		relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
	  break;
	}}
	else{
		switch(sfondo)
		{
		case 0:
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background,null));
		  break;
		case 1:
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso,null));
		  break;
		case 2:
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo,null));
		  break;
		case 3:
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde,null));
		  break;
		case 4:
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola,null));
		  break;
		}
	}
}
	/**
	 * Order matters: the strings and views are loaded first, sfondo sets mypref and
	 * IndiceCentrale, and only then are Type, the stored code and the cloud data read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aree);
		appState = ((glob)  getApplicationContext());
		Dialog=new ProgressDialog(this);
		cxt=this.getApplicationContext();
		carico_stringhe();
		carico_oggetti();
		sfondo();
		// Screen on/off receiver, unregistered in onStop and registered again in onRestart when
		// mReceiver is null.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);
		final SharedPreferences.Editor mypreferenceseditor = getSharedPreferences("Risorsa",0).edit(); 			
		mypreferenceseditor.putInt("occupata", 0);
		mypreferenceseditor.apply();
		generale=getSharedPreferences("Generale", 0); 		
	     DeviceId=appState.DeviceID;
		 Api_Token=appState.Api_token;
		// Type 0 is the direct connection path. aggiorna is set before the read starts, so a
		// refreshAll from onResume cannot schedule polling on top of it.
		if(mypref.getInt("Type", 0)==0)
        {			
        	aggiorna=1;
		codut=mypref.getString("CodUtente","");
		// No stored code: the user is asked for a numeric, masked code, and the read starts only
		// from the dialog's OK button.
		if(codut.equals(""))
		   {
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			/*AGGIUNGE SUBITO LA TASTIERA ALL'APERTURA DEL BOX DI DIALOGO*/
			input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) 
			    {
			        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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
					InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(),0);
					
					// Codes shorter than 4 digits are refused with a toast. The dialog still
					// closes, so the areas stay unread until the screen is entered again; no read
					// is pending, so Indietro and Home leave at once.
					if((input.length()<4))
					 {
					 Toast.makeText(getApplicationContext(),codiceerrato, Toast.LENGTH_SHORT).show();
					 aggiorna=0;
					 }
					else
					{
						// Accepted codes are trimmed and kept in glob; the read's onPostExecute
						// stores the code again on success or clears it when no areas come back.
						codut=input.getText().toString().trim();
						appState.setglobcodut(codut);
						// matches("0") is true only for the exact string "0"; that value selects
						// the Comm-based leggiAree, any other family the glob-based
						// leggiAreePrime.
						if(mypref.getString("Famiglia", "0").matches("0")==true){
				        	leggiAree a=new leggiAree();
				 			// From API 11 execute() runs tasks one after another on a single
				 			// thread; the thread pool lets this read run beside other tasks.
				 			if(Build.VERSION.SDK_INT>=11) a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
				 			else a.execute();
				 					      
				         
				       }
				        else{
				        leggiAreePrime areeleggi=new leggiAreePrime();
			 			if(Build.VERSION.SDK_INT>=11) areeleggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
			 			else areeleggi.execute();
				        }
					}
						
					}
				});
				
			  builder.show();
			   }
			 else
			   {
				appState.setglobcodut(codut);	
				if(mypref.getString("Famiglia", "0").matches("0")==true){
		         	leggiAree a=new leggiAree();
		 			if(Build.VERSION.SDK_INT>=11) a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
		 			else a.execute();
		 					      
		          
		        }
		         else{
		         leggiAreePrime areeleggi=new leggiAreePrime();
	 			if(Build.VERSION.SDK_INT>=11) areeleggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
	 			else areeleggi.execute();
		         }
			   }
			// The new timer is left unscheduled: it marks the screen as active, and the read's
			// onPostExecute then calls refreshAll, which replaces it with a scheduled one.
			if(timer!=null)
			{ 
				 timer.cancel();
			}
        timer=new Timer();
		myTimerTask = new MyTimerTask();
        }
		else
		  {			
		  // Cloud path: the user code is checked with Authenticateclass before leggiAreeCloud
		  // loads the areas.
		  try
		  {
				aggiorna=1;
			try{	
			// A failing lookup is only logged; the code prompt and authentication still run.
			DatiCentrale=appState.getDatiCentrale().get(appState.getCentrale());
			appState.setRevisioneFirmware(firm);
			 }
			 catch(Exception e)
			 {
				e.printStackTrace(); 
			 }
			   // Polls must wait for the new load, so the flag is cleared before any task starts.
			   Semaforo=false;
				 // The cloud code is stored per panel in glob; when none is stored the user is
				 // asked, otherwise authentication starts at once with the stored one.
				 if(appState.getCodiceUtenteCloud(appState.getCentrale())==null || appState.getCodiceUtenteCloud(appState.getCentrale()).equals(""))
				 {
					final EditText input = new EditText(this);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					/*AGGIUNGE SUBITO LA TASTIERA ALL'APERTURA DEL BOX DI DIALOGO*/
					input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					    @Override
					    public void onFocusChange(View v, boolean hasFocus) 
					    {
					        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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
						InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(),0);
						
						if((input.length()<4))
						 {
						 Toast.makeText(getApplicationContext(),codiceerrato, Toast.LENGTH_SHORT).show();
						 }
						else
						{
							// The code is stored before authentication; Authenticateclass clears
							// it again on failure, so the next visit asks anew. A code under 4
							// digits only shows a toast and leaves the screen without areas.
							appState.setCodiceUtenteCloud(input.getText().toString(),appState.getCentrale());
							codut=input.getText().toString().trim();
					 			if(Build.VERSION.SDK_INT>=11) new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
					 			else new Authenticateclass().execute();
						
						}}
					});		
					builder.show();
				 }
				 else
				 {
					 codut=appState.getCodiceUtenteCloud(appState.getCentrale());
					 if(Build.VERSION.SDK_INT>=11) new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
					 else new Authenticateclass().execute();
				 }
					
		  }
		 catch(Exception m)
		 {
		    Log.i(m.getMessage(),"");
		 }
		  
		  // The cloud poll starts here whatever happened above, first after 15 seconds and then
		  // every 15 seconds; until leggiAreeCloud sets Semaforo each poll returns false without
		  // touching the list.
		  t = new Timer();
		  
		  t.scheduleAtFixedRate(new TimerTask() {
		      	@Override
		  		public void run() {
		  			// TimerTask runs on the timer's own thread, so the AsyncTask is created and
		  			// started on the UI thread, as AsyncTask requires.
		  			runOnUiThread(new Runnable() {

		  		          @Override
		  		          public void run() 
		  		          {  
		  		        	  if(Build.VERSION.SDK_INT>=11) new LeggiAggiornamentoAree().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
		   		 			 else new LeggiAggiornamentoAree().execute();
		  	  
		  		          }
		  		        });
		  		}
		  }, 15000, 15000);
		  
	   }
 	}
	
	
	
	/**
	 * Swipe-to-refresh callback: asks refreshAll for a poll 200 ms from now, which happens only
	 * when no read is pending.
	 */
	@Override
	public void onRefresh() 
	{
		          refreshAll(200);
	}

		/**
		 * Runs when the activity comes back from being stopped. It repeats the onCreate flow, but
		 * with restart set to 1 so the direct path can reuse glob's last area list.
		 */
		@Override
		protected void onRestart(){
			super.onRestart();
			 appState.setflaglettura();
			
			restart=1;
			// onStop unregistered the receiver and set mReceiver to null, so it is registered
			// again here.
			if(mReceiver==null)
			{
				IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				mReceiver = new ScreenReceiver();
				registerReceiver(mReceiver, filter);
			}
			if(timer!=null)
			{ 
				 timer.cancel();
			}
	        // Unscheduled, as in onCreate; the read's onPostExecute turns it into a running poll
	        // through refreshAll.
	        timer=new Timer();
			myTimerTask = new MyTimerTask();
			// The preferences file is chosen again from the current panel, as in sfondo; firm and
			// IndiceCentrale are not read again.
			if((int)appState.getCentrale()==0)
				daticentrale="Dati";
			else
				daticentrale="Dati"+(int)appState.getCentrale();
			mypref = getSharedPreferences(daticentrale, 0); 
			codut=mypref.getString("CodUtente","");
			if(mypref.getInt("Type", 0)==0)
			{
				// A read is pending, as in onCreate: onResume's refreshAll must not schedule
				// myTimerTask, which the read's onPostExecute schedules.
				aggiorna=1;
				if(codut.equals(""))
				   {
					final EditText input = new EditText(this);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					/*AGGIUNGE SUBITO LA TASTIERA ALL'APERTURA DEL BOX DI DIALOGO*/
					input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					    @Override
					    public void onFocusChange(View v, boolean hasFocus) 
					    {
					        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(),0);
							
							if((input.length()<4))
							 {
							 Toast.makeText(getApplicationContext(),codiceerrato, Toast.LENGTH_SHORT).show();
							 aggiorna=0;
							 }
							else
							{
								codut=input.getText().toString().trim();
								appState.setglobcodut(codut);
								// A newly entered code is to be checked by the panel, so restart
								// is cleared and the read connects again instead of reusing the
								// old list.
								restart=0;
								if(mypref.getString("Famiglia", "0").matches("0")==true){
						        	leggiAree a=new leggiAree();
						 			if(Build.VERSION.SDK_INT>=11) a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
						 			else a.execute();
						 					      
						       }
						         else{
						         restart=0;
						         leggiAreePrime areeleggi=new leggiAreePrime();
					 			 if(Build.VERSION.SDK_INT>=11) areeleggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
					 			else areeleggi.execute();
						       }
							 }
								}
						});
				  builder.show();
				   }
				 else
				   {
					   // With a stored code and family "0", restart stays 1: leggiAree skips the
					   // connection and shows the list glob kept. The other family clears restart
					   // and reads again.
					   if(mypref.getString("Famiglia", "0").matches("0")==true){
				        	leggiAree a=new leggiAree();
				 			if(Build.VERSION.SDK_INT>=11) a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
				 			else a.execute();
				 					      
				         
				       }
				         else{
				        restart=0;
						leggiAreePrime areeleggi=new leggiAreePrime();
			 			if(Build.VERSION.SDK_INT>=11) areeleggi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
			 			else areeleggi.execute();
				         }
				   }
			
		  }
			else
			{
				try
				  {
					aggiorna=1;
				DatiCentrale=appState.getDatiCentrale().get(appState.getCentrale());
				appState.setRevisioneFirmware(firm);
				 Semaforo=false;
					// Cloud path on restart: without a stored code the prompt and authentication
					// run as in onCreate.
					if(appState.getCodiceUtenteCloud(appState.getCentrale())==null || appState.getCodiceUtenteCloud(appState.getCentrale()).equals("") )
					{
						final EditText input = new EditText(this);
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						input.setTransformationMethod(PasswordTransformationMethod.getInstance());
						/*AGGIUNGE SUBITO LA TASTIERA ALL'APERTURA DEL BOX DI DIALOGO*/
						input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						    @Override
						    public void onFocusChange(View v, boolean hasFocus) 
						    {
						        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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
							InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(),0);
							
							if((input.length()<4))
							 {
							 Toast.makeText(getApplicationContext(),codiceerrato, Toast.LENGTH_SHORT).show();
							 }
							else
							{
								appState.setCodiceUtenteCloud(input.getText().toString(),appState.getCentrale());
								codut=input.getText().toString().trim();
					 			if(Build.VERSION.SDK_INT>=11) new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
					 			else new Authenticateclass().execute();
							
							}			
							}
						});
						  builder.show();
					 }
					 else
					 {
						 // A stored code is not authenticated again; the areas are loaded
						 // directly.
						 leggiAreeCloud aree_cloud = new leggiAreeCloud();
						 if(Build.VERSION.SDK_INT>=11)
				 			 aree_cloud.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
				 		 else
				 			 aree_cloud.execute();
					 }
						
			  }
			 catch(Exception m)
			 {
			    Log.i(m.getMessage(),"");
			 }
			 // onPause and onStop cancelled t, so the cloud poll is started again with the same
			 // 15-second timing.
			 t = new Timer();
			  
			  t.scheduleAtFixedRate(new TimerTask() {
			      	@Override
			  		public void run() {
			  			runOnUiThread(new Runnable() {

			  		          @Override
			  		          public void run() 
			  		          {  
			  		        	  if(Build.VERSION.SDK_INT>=11) new LeggiAggiornamentoAree().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
			   		 			 else new LeggiAggiornamentoAree().execute();
			  	  
			  		          }
			  		        });
			  		}
			  }, 15000, 15000);
			  
				
			  
		   }
			// The local tv and appState hide the fields here; they refer to the same header views
			// and the same glob, refreshed with the current panel's texts.
			TextView tv =(TextView)findViewById(R.id.centralearee); 
			glob appState = ((glob)  getApplicationContext());
			tv.setText(appState.getDescrizione());
			TextView tvscenario=(TextView)findViewById(R.id.scenarioaree);
			tvscenario.setText(appState.getDescrizioneScenario());
			tvscenario.setTypeface(tf);
		}
	
	/**
	 * Both polls stop while the screen is not in front. aggiorna is cleared so refreshAll may
	 * schedule again on return, and a read still running finds timer null and starts no poll.
	 */
	@Override
	public void onPause(){
		super.onPause();	
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
			myTimerTask.cancel();
			myTimerTask=null;
		}
		if(t!=null)
		{
			t.cancel();
			t=null;
		}
		aggiorna=0;
	}
	/**
	 * Same clean-up as onPause, but myTimerTask is cancelled even when timer is already null.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
		if(myTimerTask!=null)
		{
			myTimerTask.cancel();
			myTimerTask=null;
		}
		if(t!=null)
		{
			t.cancel();
			t=null;
		}
		aggiorna=0;
		// The receiver lives from onCreate or onRestart until here; mReceiver null tells onRestart
		// to register it again.
		if(mReceiver!=null)
		{
			unregisterReceiver(mReceiver);
			mReceiver=null;
		}
	}

	/**
	 * Polling is restarted 2 seconds from now only when the static ScreenReceiver.screenOn is
	 * false; otherwise resuming leaves the timers as the reads set them.
	 */
	@Override
	protected void onResume(){
		if(!ScreenReceiver.screenOn)
		{
			refreshAll(2000);
		}
		super.onResume();
	}

	/**
	 * Restarts the poll of the active path after delay milliseconds, unless aggiorna shows a read
	 * in flight. Type 0 uses timer with MyTimerTask at a 20-second fixed delay; the cloud path
	 * uses t with LeggiAggiornamentoAree at a 15-second fixed rate. Example: refreshAll(2000) on
	 * the direct path polls at 2 s, then about 20 s after each run.
	 */
	private void refreshAll(int delay){
		if(mypref.getInt("Type", 0)==0)
	     {
		Log.i("Timer P2P","Resume dopo screnn off");
		if(aggiorna==0)
	    {
		   if(timer!=null)
			{ timer.cancel();
			timer=null;}
		   // A cancelled Timer cannot take new tasks and a TimerTask can be scheduled only once,
		   // so both are made new each time.
		   timer=new Timer();
		   myTimerTask = new MyTimerTask();
		   timer.schedule(myTimerTask, delay, 20000);
	   }}
	else
	 {
		Log.i("Timer CLOUD","Resume dopo screnn off");
		if(aggiorna==0)
			 {if(t!=null)
			   {t.cancel();
				t=null;}
				
				t = new Timer();
				  
				  t.scheduleAtFixedRate(new TimerTask() {
				      	@Override
				  		public void run() {
				  			runOnUiThread(new Runnable() {

				  		          @Override
				  		          public void run() 
				  		          {  
				  		        	  if(Build.VERSION.SDK_INT>=11) new LeggiAggiornamentoAree().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
				   		 			 else new LeggiAggiornamentoAree().execute();
				  	  
				  		          }
				  		        });
				  		}
				  }, delay, 15000);
				  
			   }
	 }}
	
	// Carries out the navigation requested with the home or back button while the first read was
	// running, and closes the loading dialog shown by the button.
	private void naviga_dopo_lettura(){
		if(Dialog.isShowing())
		{
			Dialog.dismiss();
			// end_prev takes precedence: onBackPressed sets both flags, and the target is then
			// intrusione; with end_prev at 0 the target is Principale.
			startActivity(new Intent(aree.this,(end_prev==1)?intrusione.class:Principale.class));
		}
	}

	/**
	 * Only the first back key event is handled; repeats from a held key go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) 
	    {
	    	onBackPressed();
	    	return true;
	    }
	       
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Sets both request flags, which stop a finishing read from scheduling polling, and opens
	 * intrusione. super is not called, so this activity is not finished.
	 */
	@Override
	public void onBackPressed() {
		end_home=1;
		end_prev=1;
		Intent gotoprev=new Intent(this,intrusione.class);
    	startActivity(gotoprev);                                     
	}        
    /**
     * When this callback runs, the layout is rebuilt and the views rebound; reusing areeadpter
     * keeps the shown areas without a new read. Orientations other than landscape and portrait
     * change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.aree);
            carico_stringhe();
        	carico_oggetti();
        	sfondo();
            listView.setAdapter(areeadpter);
				}
		else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			setContentView(R.layout.aree);
			carico_stringhe();
	    	carico_oggetti();
	    	sfondo();
	         listView.setAdapter(areeadpter);	
    }	
	}	
    /**
     * First direct read through Comm, for family "0": connects, checks personalisation and
     * firmware, reads area descriptions and real-time states, and keeps the areas the user's code
     * may see. Its result goes to glob and to a new adapter.
     */
    private class leggiAree extends AsyncTask<Void, Void, Void> {
    	private Comm mycomm=new Comm(getApplicationContext());
		/**
		 * Own dialog, hiding the activity's Dialog; naviga_dopo_lettura looks at the activity's
		 * one, shown by the buttons.
		 */
		private ProgressDialog Dialog =	new ProgressDialog(aree.this);
    	ArrayList<ItemAree> users = new ArrayList<ItemAree>();
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(Caric);
	   		Dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{ 
			// On restart nothing is read; onPostExecute uses glob's stored list instead.
			if(restart==0)
			{
	       String host=mypref.getString("Host","");  
	       mycomm.setHost(host); 
	       String porta=mypref.getString("Porta", "5004");
	       // An empty port stops the read before connecting, leaving users empty; a non-numeric
	       // port falls back to 5004.
	       if(porta.equals(""))
	    	   return null;
	       int intporta=5004;
	       try{intporta=Integer.parseInt(porta);}catch(Exception e){}
	       mycomm.setPorta(intporta);
	       byte lan=(byte)mypref.getInt("Lan",0);
	       mycomm.setLan(lan);
	       String utente=mypref.getString("Utente", "admin");
			mycomm.setuser(utente);
		   String pass=mypref.getString("Password", "pass");
		   mycomm.setpass(pass);
		 
		   mycomm.setcodeute(codut);
		  try 
		   {
		    // Lan 0 opens the wiznet link with the password bytes, any other value the net_sl link
		    // with user, password and code; either returns 0 on success. Each step below runs only
		    // if the one before succeeded.
		    if(((lan==0)?(int) mycomm.open_wiznet(host,pass.getBytes(),intporta):mycomm.net_sl_open(host,intporta,utente,pass,codut))==0)
		    {
		    	 if(mycomm.leggipersonalizzazione())
		    	 { 
		    		 if(mycomm.LeggiRevisioneFirmwareNoMsg())
		    		 {
		    			 // Mask of areas for this code, from glob; an area is listed only when
		    			 // IsBitSet16 reports its list index as set in the mask.
		    			 int maskcodice=appState.getMaskCodice();
		    			 ArrayList<st_Aree> zone_strutturate=new ArrayList<st_Aree>();
		    		     if(mycomm.LeggiDescrizioniAree(zone_strutturate))
		    		     {
		    		    	 // The structures are kept in glob, where leggiAreeAggiorna fetches
		    		    	 // them for its real-time reads.
		    		    	 appState.setareestru(zone_strutturate);
		    		    	 if(mycomm.AreeRealTime(zone_strutturate))
		    		    	 {  //RealizzoilMiniArrayconleAreeabilitate
		    		    		 st_Aree istruzone;
		    		    		 for(byte i=0;i<zone_strutturate.size();i++)
		    		    		 {
		    		    			 istruzone=(st_Aree)zone_strutturate.get(i);
		    		    			 if(istruzone!=null)
		    						 {
		    					     // Both branches build the same item; arming state 4 gets no
		    					     // different treatment.
		    					     if(mycomm.IsBitSet16(maskcodice,(byte) i)==true)
		    					    	{
		    					    		istruzone.Descrizionearee=istruzone.Descrizionearee.trim();
		    					    		if(istruzone.inserimentoaree==4)
		    								{
		    					    			ItemAree user = new ItemAree(istruzone.numero,istruzone.Descrizionearee, istruzone.inserimentoaree,istruzone.MemAllarme,istruzone.Allarme,istruzone.Sabotaggio);
			    						    	users.add(user);
		    								}
		    								else
		    								{
		    								ItemAree user = new ItemAree(istruzone.numero,istruzone.Descrizionearee, istruzone.inserimentoaree,istruzone.MemAllarme,istruzone.Allarme,istruzone.Sabotaggio);
		    						    	users.add(user);
		    								}}}}}}}}}
		    // Runs once the connection attempt is over, so a failed open stores an empty list in
		    // glob.
		    appState.setusers(users);
		   } catch (InterruptedException e1) {
		   			e1.printStackTrace();
		   		}
		   // Closes whichever link was chosen, even when opening failed.
		   if(lan==0) mycomm.close_wiznet();
		   else mycomm.net_sl_close();
		   
		   	
			}
			else
				return null;
				return null;
			}
		
		
		/**
		 * Reports the first read. aggiorna is cleared first so refreshAll can schedule. With
		 * areas, polling starts in 20 seconds or a pending navigation is carried out, and the list
		 * is shown; without areas, the global code is cleared and an error toast shown. On restart
		 * the list comes from glob.
		 */
		@Override
		protected void onPostExecute(Void xx) {
			Dialog.dismiss();	
			aggiorna=0;
			if(restart==0)
	         {
			if(users.size()>0){
			tvscenario.setText(appState.getDescrizioneScenario());
			tv.setText(appState.getDescrizione());
			// Polling starts only when no navigation is pending and the screen is active, that is
			// timer is non-null; otherwise naviga_dopo_lettura handles a button press.
			if(end_prev==0 && end_home==0)
			{
			  if(timer!=null)
			    refreshAll(20000);
			}
			else
			  naviga_dopo_lettura();
			end_prev=0;
			end_home=0;
			appState.setglobcodut(codut);
			areeadpter=new ItemAreeAdapter(aree.this,R.layout.itemaree, users);
			listView.setAdapter(areeadpter);
			}
			else
			{
				// No areas: the global code is cleared, an error toast is shown, and a pending
				// navigation still happens.
				tvscenario.setText(appState.getDescrizioneScenario());
				tv.setText(appState.getDescrizione());
				appState.setglobcodut("");
		     Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
				naviga_dopo_lettura();
				end_prev=0;
				end_home=0;
			}
	         }
			else
			{
				// Restart branch: the list comes from glob's last read, without a connection; the
				// request flags are cleared only when that list has areas.
				tvscenario.setText(appState.getDescrizioneScenario());
				tv.setText(appState.getDescrizione());
				users=appState.getusers();
				if(users.size()>0){
				if(end_prev==0 && end_home==0 && timer!=null)
					  refreshAll(20000);
					end_prev=0;
					end_home=0;
				appState.setglobcodut(codut);
				areeadpter=new ItemAreeAdapter(aree.this,R.layout.itemaree, users);
				listView.setAdapter(areeadpter);
				}
				else
				{
					tvscenario.setText(appState.getDescrizioneScenario());
					tv.setText(appState.getDescrizione());
					appState.setglobcodut("");
			     Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		
    }
    /**
     * First direct read for families other than "0", done by glob's GetAreePrimeJava; the
     * reporting in onPostExecute follows leggiAree.
     */
    private class leggiAreePrime extends AsyncTask<Void, Void, Void> {
    	ArrayList<ItemAree> users = new ArrayList<ItemAree>();
		@Override
		protected void onPreExecute() {
			// Uses the activity's Dialog, not a dialog of its own.
			Dialog.setMessage(Caric);
	   		Dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{ 
			// Any exception is printed and leaves users empty, which onPostExecute reports as an
			// error.
			try{
			if(restart==0)
			{
	       String host=mypref.getString("Host","");  
	       String porta=mypref.getString("Porta", "5004");
	       if(porta.equals(""))
	    	   return null;
	       // A missing Porta reads as "5004" and parses to 5004; a non-numeric value such as "abc"
	       // keeps 6004.
	       int intporta=6004;
	       try{intporta=Integer.parseInt(porta);}catch(Exception e){}
	       byte lan=(byte)mypref.getInt("Lan",0);
		   boolean issol=mypref.getBoolean("IsSol",false);
		   String pass=mypref.getString("Password", "pass");
		   // The result of GetAreePrimeJava replaces users and is kept in appState for a restart.
		   // A copy: glob clears and refills its list on every read, on the poll's thread.
		   users=new ArrayList<ItemAree>(appState.GetAreePrimeJava(host,lan,intporta,pass,codut,0,issol));
		   appState.setusers(users);
		   }
			}catch(Exception e){e.printStackTrace();}
				return null;
			}
		
		@Override
		protected void onPostExecute(Void xx) {
			Dialog.dismiss();	
			aggiorna=0;
			if(restart==0)
	         {
			if(users.size()>0){
			tvscenario.setText(appState.getDescrizioneScenario());
			tv.setText(appState.getDescrizione());
			if(end_prev==0 && end_home==0)
			{
			  if(timer!=null)
			    refreshAll(20000);
			}
			else
			  naviga_dopo_lettura();
			end_prev=0;
			end_home=0;
			appState.setglobcodut(codut);
			areeadpter=new ItemAreeAdapter(aree.this,R.layout.itemaree, users);
			listView.setAdapter(areeadpter);
			}
			else
			{
				tvscenario.setText(appState.getDescrizioneScenario());
				tv.setText(appState.getDescrizione());
				appState.setglobcodut("");
		     Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
				naviga_dopo_lettura();
				end_prev=0;
				end_home=0;
			}
	         }
			else
			{
				tvscenario.setText(appState.getDescrizioneScenario());
				tv.setText(appState.getDescrizione());
				users=appState.getusers();
				// glob's stored list may be null here, so it is checked before use.
				if((users!=null) && (users.size()>0)){
				if(end_prev==0 && end_home==0 && timer!=null)
					  refreshAll(20000);
					end_prev=0;
					end_home=0;
				appState.setglobcodut(codut);
				areeadpter=new ItemAreeAdapter(aree.this,R.layout.itemaree, users);
				listView.setAdapter(areeadpter);
				}
				else
				{
					tvscenario.setText(appState.getDescrizioneScenario());
					tv.setText(appState.getDescrizione());
					appState.setglobcodut("");
			     Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		
    }
    
    
    /**
     * Poll for family "0", started by MyTimerTask: reconnects, reads firmware and descriptions,
     * then real-time states for glob's stored structures, and updates the adapter in place. Unlike
     * the first read it skips the personalisation step and shows no dialog.
     */
    private class leggiAreeAggiorna extends AsyncTask<Void, Void, Void> {
    	private Comm mycomm=new Comm	(getApplicationContext());
    	ArrayList<ItemAree> users = new ArrayList<ItemAree>();
		@Override
		protected Void doInBackground(Void... params) 
		{
	       String host=mypref.getString("Host","");  
	       mycomm.setHost(host); 
	       String porta=mypref.getString("Porta", "5004");
	       if(porta.equals(""))
	    	   return null;
	       int intporta=5004;
	       try{intporta=Integer.parseInt(porta);}catch(Exception e){}
	       mycomm.setPorta(intporta);
	       byte lan=(byte)mypref.getInt("Lan",0);
	       mycomm.setLan(lan);
	       String utente=mypref.getString("Utente", "admin");
			mycomm.setuser(utente);
		   String pass=mypref.getString("Password", "pass");
		   mycomm.setpass(pass);
		 
		   mycomm.setcodeute(codut);
		  try {
		  if(((lan==0)?(int)mycomm.open_wiznet(host,pass.getBytes(),intporta): mycomm.net_sl_open(host,intporta,utente,pass,codut))==0)
		   {
			if(mycomm.LeggiRevisioneFirmwareNoMsg())
		   	{
			 int maskcodice=appState.getMaskCodice();
			  ArrayList<st_Aree> zone_strutturate=new ArrayList<st_Aree>();
			   if(mycomm.LeggiDescrizioniAree(zone_strutturate))
			   { zone_strutturate=appState.getareestru();
			   	if(mycomm.AreeRealTime(zone_strutturate))
				 {  //RealizzoilMiniArrayconleAreeabilitate
					st_Aree istruzone;
					for(byte i=0;i<zone_strutturate.size();i++)
					 {
						istruzone=(st_Aree)zone_strutturate.get(i);
						if(istruzone!=null)
						 {
					     if(mycomm.IsBitSet16(maskcodice,(byte) i)==true)
					    	{
					    		if(istruzone.inserimentoaree==4)
								{

						    	 istruzone.Descrizionearee=istruzone.Descrizionearee.trim();
				    			 ItemAree user = new ItemAree(istruzone.numero,istruzone.Descrizionearee, istruzone.inserimentoaree,istruzone.MemAllarme,istruzone.Allarme,istruzone.Sabotaggio);
		    			    	users.add(user);
								}
								else
								{

									istruzone.Descrizionearee=istruzone.Descrizionearee.trim();
					    			 ItemAree user = new ItemAree(istruzone.numero,istruzone.Descrizionearee, istruzone.inserimentoaree,istruzone.MemAllarme,istruzone.Allarme,istruzone.Sabotaggio);
			    			    	users.add(user);
								}
					    		     
					    	
					    	}}}}}
					 
			  // Stored in glob whenever the firmware read succeeded, even when the list is empty.
			  appState.setusers(users);
		   }
		 // The connection is closed on the path where it was opened; the catch below closes it too.
		 if(lan==0) mycomm.close_wiznet();
		 else mycomm.net_sl_close();
		   }
		  }
	
		  catch(Exception m)
		  {
		  m.printStackTrace();
		  if(lan==0) mycomm.close_wiznet();
		  else mycomm.net_sl_close();
		  }
		  return null;
		
		}
		/**
		 * Updates the existing adapter, created by the first read, only when no navigation is
		 * pending; an empty result shows an error toast instead. Then any pending back or home
		 * request stops the timer and starts its target.
		 */
		@Override
		protected void onPostExecute(Void xx) {
			if(users.size()>0)
			{
				tvscenario.setText(appState.getDescrizioneScenario());
				if(end_prev==0 && end_home==0)
				{
			  		tv.setText(appState.getDescrizione());
			  		areeadpter.upgradearee(users);
				}	
			}
			else
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
		    // Cleared after the update, so a button press from now on leaves at once.
		    aggiorna=0;
			// Requests made while this poll ran are handled here, since the poll does not go
			// through naviga_dopo_lettura.
			if(end_prev==1)
			{
			  if(timer!=null)
			  {
			   timer.cancel();
			   timer=null;
			  }
			  end_prev=0;
			  Intent goto_prev=new Intent(aree.this,intrusione.class);
       		  startActivity(goto_prev);
			}
			if(end_home==1)
			{
				 if(timer!=null)
				 {
				 timer.cancel();
				 timer=null;
			     }
				 end_home=0;
				 Intent goto_home=new Intent(aree.this,Principale.class);
		         startActivity(goto_home);
			}		
		}
  }
    /**
     * Poll for other families, through glob's GetAreePrimeJava; port rules and reporting match
     * leggiAreePrime and leggiAreeAggiorna.
     */
    private class LeggiAreeAggiornaPrime extends AsyncTask<Void, Void, Void> {
		ArrayList<ItemAree> users = new ArrayList<ItemAree>();
		@Override
		protected Void doInBackground(Void... params) 
		{
	       String host=mypref.getString("Host","");  
	       String porta=mypref.getString("Porta", "5004");
	       if(porta.equals(""))
	    	   return null;
	       int intporta=6004;
	       try{intporta=Integer.parseInt(porta);}catch(Exception e){}
	       byte lan=(byte)mypref.getInt("Lan",0);
		   String pass=mypref.getString("Password", "pass");
		   boolean issol=mypref.getBoolean("IsSol",false);
		   users=new ArrayList<ItemAree>(appState.GetAreePrimeJava(host, lan, intporta, pass, codut,0,issol));
		   appState.setusers(users);
		  return null;
		}
		@Override
		protected void onPostExecute(Void xx) {
			if(users.size()>0)
			{
				tvscenario.setText(appState.getDescrizioneScenario());
				if(end_prev==0 && end_home==0)
				{
			  		tv.setText(appState.getDescrizione());
			  		areeadpter.upgradearee(users);
				}	
			}
			else
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
		    aggiorna=0;
			if(end_prev==1)
			{
			  if(timer!=null)
			  {
			   timer.cancel();
			   timer=null;
			  }
			  end_prev=0;
			  Intent goto_prev=new Intent(aree.this,intrusione.class);
       		  startActivity(goto_prev);
			}
			if(end_home==1)
			{
				 if(timer!=null)
				 {
				 timer.cancel();
				 timer=null;
			     }
				 end_home=0;
				 Intent goto_home=new Intent(aree.this,Principale.class);
		         startActivity(goto_home);
			}		
		}
  } 
/**
 * Body of the direct-path poll. Each run hops to the UI thread, marks a read as pending and starts
 * the poll task for the panel family; the timer keeps firing at its period whatever aggiorna says.
 */
private class MyTimerTask extends TimerTask {

	  private boolean hasStarted = false;

	  @Override
	  public void run() {
		  hasStarted = true;
	      runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	        	  Log.i("Timer","timer on");
	        	  // Set on the UI thread, where the buttons read it, so a press during the poll
	        	  // waits for the poll's onPostExecute.
	        	  aggiorna=1;  
	   			  if(mypref.getString("Famiglia", "0").matches("0")==true)
	   			  {
	   				  leggiAreeAggiorna agg=new leggiAreeAggiorna();
		 			 if(Build.VERSION.SDK_INT>=11) agg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
		 			 else agg.execute();
	   			  }
	   			  else
	   			  {
	   				LeggiAreeAggiornaPrime agg=new LeggiAreeAggiornaPrime();
		 			if(Build.VERSION.SDK_INT>=11) agg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
		 			else agg.execute();
	   			  }
	            }});
	  }
   public boolean hasRunStarted() {
	    return hasStarted;
	  }
	}
/**
 * First cloud load: fetches the area blocks into AreeCloud and builds items for the block whose
 * IdCentrale matches this panel. A true result installs a new adapter and lets polling begin.
 */
private class leggiAreeCloud extends AsyncTask<Void, Void, Boolean>
{
	private ProgressDialog Dialog =	new ProgressDialog(aree.this);
	ArrayList<ItemAree> users = new ArrayList<ItemAree>();
	ArrayList<ItemZoneCloud> zonecloud=new ArrayList<ItemZoneCloud>();
	@Override
	protected void onPreExecute() {
		Dialog.setMessage(Caric);
   		Dialog.show();
	}
	
	 
	@Override
	protected Boolean doInBackground(Void... params) 
	{ 
		
		 try
		 {
			 AreeCloud=appState.DatiAree(DeviceId,Api_Token,IndiceCentrale);
			 if(AreeCloud!=null)
			 {
				 for (int a=0;a<AreeCloud.size();a++)                               //Cerco in base alla centrale.
				 {
					 if (DatiCentrale.IndiceCentrale==AreeCloud.get(a).IdCentrale)
					 { 
						 ArrayList<ItemAreeCloud> Aree=AreeCloud.get(a).ArrayAree;
						 // AlarmMemory -1 on the first area means no per-area memory is given, so
						 // memory is worked out from zones: the item starts from TamperMemory and
						 // becomes 1 if any zone with AlarmMemory 1 passes GetBit for the area's
						 // Id. Example: area Id 3 and one such zone with GetBit(Areas, 3) true
						 // give memallarme 1. An empty block throws here and the load returns
						 // false.
						 if (Aree.get(0).AlarmMemory==-1)
						 { 
						 	zonecloud=appState.SetZoneLettura(IndiceCentrale,DeviceId,Api_Token,null); 
						 	for(int b=0;b<Aree.size();b++)                               
						 	{
						 		ItemAree user = new ItemAree(Aree.get(b).Id, Aree.get(b).Name, (byte)Aree.get(b).Armed,(byte)Aree.get(b).TamperMemory, (byte)Aree.get(b).Alarm, (byte)Aree.get(b).Tamper);
					       		for(int c=0;c<zonecloud.size();c++)
					       		{
					       			if(zonecloud.get(c).AlarmMemory==1 && appState.GetBit(zonecloud.get(c).Areas,Aree.get(b).Id))
					       				user.memallarme=1;
					       		}
		    			    	users.add(user);
						 	}
				 	 	}	 	
						else
						{   
							for(int b=0;b<Aree.size();b++)                               
					       	{
						    	// Otherwise memory is 1 when either AlarmMemory or TamperMemory is
						    	// 1: values 0 and 1 give 1, 0 and 0 give 0.
						    	ItemAree user = new ItemAree(Aree.get(b).Id, Aree.get(b).Name, (byte)Aree.get(b).Armed,(Aree.get(b).AlarmMemory==1|| Aree.get(b).TamperMemory==1)?(byte)1:0, (byte)Aree.get(b).Alarm, (byte)Aree.get(b).Tamper);
			    			    users.add(user);
					    	}						
						}  
					}}	appState.setusers(users);	
			 }
			
		 }
		 catch (Exception e) 
		 {
		
			 e.printStackTrace();
			 return false;
		 }	
		 // False when no area was built, including when DatiAree gave null or no block matched
		 // this panel.
		 return (users.size()==0)?false:true;
	}
		
	
	
	/**
	 * A failed load only closes the dialog: Semaforo stays false, no toast appears and the list
	 * stays as it was.
	 */
	@Override
	protected void onPostExecute(Boolean result) 
	{
		Dialog.dismiss();	
		if(result)
		{
			Semaforo=true;
			areeadpter=new ItemAreeAdapter(aree.this,R.layout.itemaree, users);
			listView.setAdapter(areeadpter);
		}
	}
}

/**
 * Checks the user code with glob's getAuthenticode; the reply "0" means accepted and starts
 * leggiAreeCloud, anything else clears the stored cloud code and shows an error toast.
 */
private class Authenticateclass extends AsyncTask<Void, Void, Boolean> 
{ 
	private ProgressDialog Dialog =	new ProgressDialog(aree.this);
	String result=null,codifica;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Dialog.setMessage(Caric);
   		Dialog.show();
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params) 
	{
	
	 try
	 {
	     // null or any reply other than "0" counts as a refusal, and codifica gets the message
	     // from the Codici_Errore array; an exception also ends in false.
	     result=appState.getAuthenticode(DeviceId,Api_Token,IndiceCentrale,codut,"1");
		if(result!=null)
		{
			
			if(result.equals("0"))
				 return true;
			 else
			 {
				 String[]Errori_Message=getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
				 codifica=appState.Codifica_Errore(result,Errori_Message);
				 return false;
			 }
		}
		else
		{
			String[]Errori_Message=getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
			codifica=appState.Codifica_Errore(result,Errori_Message);
			return false;
		}
	 }
	 catch(Exception e)
	 {
		e.printStackTrace(); 
	 }
	 return false;
	
	}
	/**
	 * The Boolean parameter hides the String field result here.
	 */
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		Dialog.dismiss();
		
		if(result)
		{
			if(Build.VERSION.SDK_INT>=11) new leggiAreeCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);	
			 else new leggiAreeCloud().execute();
				      
		}
		else
		{
			// Clearing the code makes the next visit ask for it again.
			appState.setCodiceUtenteCloud("", appState.getCentrale());
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
		}
	
		
	}
	
}
/**
 * Cloud poll run by t: once Semaforo is set, asks for the current state of this panel's areas by
 * their ids and updates the adapter in place; any failure leaves the list unchanged.
 */
private class LeggiAggiornamentoAree extends AsyncTask<Void, Void, Boolean>
{
	ArrayList<ItemAreeCloud> aree_2 = new ArrayList<ItemAreeCloud>();
	ArrayList<ItemZoneCloud> zonecloud=new ArrayList<ItemZoneCloud>();
	ArrayList<ItemAree> users = new ArrayList<ItemAree>();
	 @Override
	    protected Boolean doInBackground(Void... urls) {
			 try
			 {	
				if(Semaforo==true) 
				{	
					for (int a=0;a<AreeCloud.size();a++)                               //Cerco in base alla centrale.
					{
						if (DatiCentrale.IndiceCentrale==AreeCloud.get(a).IdCentrale)
						{ 
							ArrayList<ItemAreeCloud> Aree=AreeCloud.get(a).ArrayAree;
							// The ids of the areas from the first load form the query: ids 1, 2
							// and 5 give the array {1, 2, 5}.
							int[]Areehid=new int[Aree.size()];
							for(int b=0;b<Areehid.length;b++)
								Areehid[b]=Aree.get(b).Id;
							aree_2=appState.SetAreeLettura(IndiceCentrale,DeviceId,Api_Token,Areehid);
							// Same memory rules as leggiAreeCloud: -1 on the first area means
							// memory comes from the zones.
							if (aree_2.get(0).AlarmMemory==-1)
							{   
								zonecloud=appState.SetZoneLettura(IndiceCentrale,DeviceId,Api_Token,null); 
								for(int f=0;f<aree_2.size();f++)
								{
									ItemAree user = new ItemAree(aree_2.get(f).Id, aree_2.get(f).Name, (byte)aree_2.get(f).Armed,(byte)aree_2.get(f).TamperMemory, (byte)aree_2.get(f).Alarm, (byte)aree_2.get(f).Tamper);
				       				for(int c=0;c<zonecloud.size();c++)
				       				{
				       					if(zonecloud.get(c).AlarmMemory==1 && appState.GetBit(zonecloud.get(c).Areas,aree_2.get(f).Id))
				       						user.memallarme=1;
				       				}
									users.add(user);
								}}	 	
							else  
							{
								for(int e=0;e<aree_2.size();e++)
								{
								   ItemAree user = new ItemAree(aree_2.get(e).Id, aree_2.get(e).Name, (byte)aree_2.get(e).Armed,(aree_2.get(e).AlarmMemory==1|| aree_2.get(e).TamperMemory==1)?(byte)1:0, (byte)aree_2.get(e).Alarm, (byte)aree_2.get(e).Tamper);
					       		   users.add(user);
								}}}}}
				else return false;
				}
			 catch (Exception e) 
			 {
				 // Errors are swallowed; the list keeps its last state until a later poll
				 // succeeds.
				 return false;
			 }
		  return (users.size()==0)?false:true;
   }
	@Override
		protected void onPostExecute(Boolean result) 
	{
	  super.onPostExecute(result);

		 // Only the adapter is updated; glob's stored list keeps the first load's areas.
		 if(result)
		 {
			 areeadpter.upgradearee(users);
		 }
	}	
}
}
