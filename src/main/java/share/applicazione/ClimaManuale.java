/*
 * Shows and changes the manual setpoint of one climate keypad, talking either directly through
 * Comm or to a cloud service, chosen by the stored "Type" preference. onCreate reads the keypad
 * data from the Intent extras. It then runs carico_stringhe, carico_oggetti and sfondo in that
 * order to bind resources, views, listeners and connection settings, and starts a read task that
 * fills the shared tclima or clima state that carico_dati puts on screen. The +/- buttons, seek
 * bar, on/off toggle and season button write through taskComando, taskComandoPrime or
 * taskComandoCloud, and those tasks clear the risorsa busy flag when they end. In cloud mode a
 * 30-second timer polls the keypad and may switch to the screen for another mode.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ClimaManuale extends Activity {
	
	TextView tvscenario,titoloclima,temperatura,qualetastiera,temperatura_tastiera;
	TextView tv;
	public String titoloCodice,testoCodice;
	public String executed = "";
	public String ok;
	public String codiceerrato,caricamento;
	public String CodiceUtente;
	
	ImageButton btmeno,btpiu;
	ImageButton bt_stagione,bt_impostazioni;
	ToggleButton onoff;
	
	ImageView termostato;
	
	String DeviceId;
	String Api_Token;
	/**
	 * Parsed from the "Id" preference in sfondo, and 0 when that is not a number; passed to every
	 * cloud call.
	 */
	int IndiceCentrale;
	String Testotastiera;
	ItemDatiCentraleCloud DatiCentrale;
	SharedPreferences mypref;
	SharedPreferences Generale;
	
	/**
	 * Busy flag, 0 when idle. On the direct path the seek bar release sends a write only while it
	 * is 0, and sets it to 1 first; the cloud seek path neither checks nor sets it, but
	 * taskComandoCloud still resets it.
	 */
	int risorsa = 0;
	int firm;
	/**
	 * The single request object shared by every direct read and write. Handlers set qualebit and
	 * regolazione just before starting a task, and the task and its onPostExecute read myd, not a
	 * copy.
	 */
	stClimaDettaglio myd = new ClimaManuale.stClimaDettaglio();
	
	int nome;
	/**
	 * Measured keypad temperature in tenths of a degree, taken from the Intent; it can be
	 * negative.
	 */
	int temp;
	glob appState;
	Typeface tf;
	/**
	 * Last confirmed values. temp_manuale here is raw+100, so /10 and %10 give degrees and tenths,
	 * e.g. raw 120 is 220, shown as "22,0°C".
	 */
	stClima riepilogo = new ClimaManuale.stClima(); 
	/**
	 * Raw setpoint, 0..250, being stepped while a +/- button is held; quale_op picks the
	 * direction, 0 down and 1 up.
	 */
	int appoggio = 0;
	int quale_op = 0;
	Timer timer;
	MyTimerTask myTimerTask;
	int area = 0;
	public boolean stato;
	int termo = 0;
	/**
	 * Raw cloud manual setpoint from the Intent; taskComandoCloud updates it after a successful
	 * write, and it is sent on to other screens and to letturaClima.
	 */
	int temp_manuale;
	
	SeekBar seekmanuale;
	
	/**
	 * Cloud polling timer. It is cancelled before each navigation away from this screen and in
	 * onStop.
	 */
	Timer t;
	
	
	/**
	 * Becomes true after the first successful read; it gates carico_dati on rotation and the
	 * rollback in taskComandoCloud, both of which read the loaded data.
	 */
	Boolean lettura_ok;
	
	/**
	 * Cloud keypad data; only entry 0 is read or edited, and handlers return early when it is
	 * empty.
	 */
	ArrayList<ItemLetturaClima> clima = new ArrayList<ItemLetturaClima>();
	/**
	 * Direct-mode data filled by taskLeggi or taskLeggiPrime and read by carico_dati.
	 */
	Comm.Clima tclima;
	
	/**
	 * Must run before anything touches appState, because it is the one that assigns it; onCreate
	 * calls it before choosing the preference file.
	 */
	public void carico_stringhe() {
		
		titoloCodice=getString(R.string.coduten);
		testoCodice=getString(R.string.testocod);
		executed=getString(R.string.com_exe);
		ok=getString(R.string.ok);
		caricamento=getString(R.string.caricamento);
		codiceerrato=getString(R.string.codiceerrato);
		
		tf = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
		appState= ((glob) getApplicationContext());
	}
	
	/**
	 * Binds the header texts, the seek bar and the navigation buttons, and creates mycomm. sfondo
	 * must run after it because sfondo configures that mycomm.
	 */
	public void carico_oggetti() {
		
		
		tv = (TextView)findViewById(R.id.centraleclimamanuale);
		tv.setText(appState.getDescrizione());
		
		tvscenario = (TextView)findViewById(R.id.scenarioclimamanuale);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		
		qualetastiera = (TextView)findViewById(R.id.qualetastiera);
		qualetastiera.setText(this.Testotastiera);
		
		termostato=(ImageView) findViewById(R.id.img_termostato);
		// The thermostat image is hidden unless termo is 1.
		termostato.setVisibility(View.INVISIBLE);
		
		if (termo==1)
			termostato.setVisibility(View.VISIBLE);
		
		titoloclima=(TextView) findViewById(R.id.titoloclimaore);
		titoloclima.setText(R.string.Manuale);
		
		seekmanuale=(SeekBar)findViewById(R.id.seekbarmanuale);
		// Raw range 0..250 maps to 10,0..35,0 °C: (0+100)/10 = 10.0 and (250+100)/10 = 35.0.
		seekmanuale.setMax(250);
		
		seekmanuale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
				
				// The write is sent once, on release, not on each drag step.
				int sottotemp = arg0.getProgress();
				if (mypref.getInt("Type", 0)==0)
				{
					myd.regolazione = sottotemp;
					myd.qualebit=2;
					if (risorsa==0){
					risorsa=1;
					// Famiglia "0" talks through Comm directly; any other family writes through
					// the appState helper in taskComandoPrime.
					if(mypref.getString("Famiglia", "0").matches("0"))
	    			   	 new taskComando().execute(myd);
			   	     else
			   	    	 new taskComandoPrime().execute(myd);
					}
				}
				 else
				 {
					if (clima.isEmpty()) return;
					// The byte cast stores values above 127 as negatives, e.g. progress 200
					// becomes -56; taskComandoCloud adds 256 back before sending.
					clima.get(0).temp_manuale=(byte) sottotemp;
					// From API 11 the thread-pool executor lets this task run beside other
					// AsyncTasks instead of queuing behind them on the default serial executor.
					if (android.os.Build.VERSION.SDK_INT >= 11) 
					      	  new taskComandoCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						        else
						     new taskComandoCloud().execute();	
					 
					
				 }
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
				
			}
			
			
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				
				// arg2 is the fromUser flag, so setProgress calls made by operazione and
				// carico_dati do not come here; they set the text themselves.
				if (arg2==true)
				{
				
				// il progresso viene trattato come byte con segno
				int sottotemp = (byte) arg0.getProgress();
				
				// Example: progress 200 casts to -56, -56+256 = 200, plus 100 is 300, shown as
				// "30,0°C". Progress 50 gives 150, shown as "15,0°C".
				if (sottotemp >= 0 & sottotemp <= 127)
					sottotemp=sottotemp+100;
					else
						sottotemp=(sottotemp + 256)+100;
				int decim = sottotemp/10;
				int unit = sottotemp%10;
				temperatura.setText(Integer.toString(decim)+","+Integer.toString(unit)+"°C");
				}
			}
		});

		Button homeclima= (Button)findViewById(R.id.homeclimamanuale);
		homeclima.setTypeface(tf);
		
		homeclima.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Polling stops before leaving, so no later tick opens another screen.
				if (t != null) {
					t.cancel();
					t = null;
				}
				
				Intent homeclima = new Intent(ClimaManuale.this,Principale.class);
				startActivity(homeclima);
				
			}
		});
		
		Button back= (Button)findViewById(R.id.prevclimamanuale);
		back.setTypeface(tf);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (t != null) {
					t.cancel();
					t = null;
				}
				
				// With one keypad the list screen is skipped and back goes to Principale.
				if (appState.getNum_tastiere()==1)
				{
				Intent back_clima = new Intent(ClimaManuale.this,Principale.class);
				startActivity(back_clima);
				}
				else{
					Intent back_clima = new Intent(ClimaManuale.this,ClimaLista.class);
					startActivity(back_clima);
					}
				
				
				
			}
		});
		
		// A new Comm is built on every call, so after a rotation sfondo sets it up again.
		mycomm = new Comm(getApplicationContext());
		
	};
	
	/**
	 * Despite the name, it also reads the connection settings into mycomm and myd and wires the
	 * +/-, on/off, season and settings controls.
	 */
	public void sfondo() {
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativelayoutclimamanuale);
		try{
			  // Both values are reset to 0 if either parse fails.
			  firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
			  IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0"));
			} catch (Exception ex1) {
			  ex1.printStackTrace();
			  firm=0;
			  IndiceCentrale=0;
		}
		
		// A value outside 0..4 leaves the layout's own background.
		int a=mypref.getInt("sfondo", 0);

		// View.setBackground exists only from API 16; older devices use setBackgroundDrawable.
		if(android.os.Build.VERSION.SDK_INT < 16)
		 {
			switch (a) {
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
		}
		else
		{
			switch (a) {
	        case 0:
	            rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background,null));
	            break;
	        case 1:
	        	rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_rosso,null));
	
	        	break;
	        case 2:
	        	rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_giallo,null));
				
				break;
	        case 3:
	        	rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_verde,null));
				
				break;
	        case 4:
	        	rl.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background_viola,null));
				
				break;
	        	
	    }
		}
		
		ind = mypref.getString("Host", "");
		
		mycomm.setHost(ind);
		myd.INDIRIZZO = ind;
		
		try{
			
			// A port that is not a number falls back to 5004.
			iportas =Integer.parseInt(mypref.getString("Porta", "5004"));
			
		} catch(Exception ex) {
			
			iportas = 5004;
		}
		
		mycomm.setPorta(iportas);
	    myd.PORTA = iportas;
	    
	    
	    // Lan 0 makes the direct tasks open with open_wiznet; any other value uses net_sl_open.
	    lann = (byte)mypref.getInt("Lan", 0);
	    
	    mycomm.setLan(lann);
	    
	    user = mypref.getString("Utente", "admin");
	    mycomm.setuser(user);
	    myd.USER = user;
	    
	    pass = mypref.getString("Password","pass");
	    mycomm.setpass(pass);
	    myd.PASS = pass;
	    
	    codut = mypref.getString("CodUtente","0001");
	    // An empty stored user code falls back to the code held in appState.
	    if (codut.matches("")) codut = appState.getglobcodut();
	    mycomm.setcodeute(codut);
	    myd.CODUTENTE = codut;
	    
	    temperatura=(TextView) findViewById(R.id.tempgiorno);
	    
	    btmeno=(ImageButton) findViewById(R.id.imagebuttonmeno);
	    
	    btmeno.setOnTouchListener(new View.OnTouchListener()
	    {
	    	public boolean onTouch(View v, MotionEvent event)
	    	{
		    	  
	    		// Set on every event of this button, so the repeating operazione steps downward
	    		// while it is held.
	    		quale_op = 0;
	    		
		    	  switch (event.getAction())
		    	  {
		          case MotionEvent.ACTION_DOWN:
		        	 
		        	  // risorsa works as a busy flag. While it is 1, new presses do not start
		        	  // stepping. The command tasks set it back to 0 when they end.
		        	  if (risorsa!=0)
		        	  {}
		        	  else
		        	  {
				        risorsa=1;
				        
				        // Stepping starts from the confirmed value, e.g. riepilogo 220 gives 120.
				        // The immediate operazione call then shows one step at once: 119,
				        // "21,9°C".
				        appoggio = riepilogo.temp_manuale - 100;
						operazione();
						// Repeats every 300 ms after a 300 ms delay. It needs the fresh timer and
						// myTimerTask made in onCreate or at the last release, because
						// Timer.schedule throws on a cancelled Timer or a task already scheduled.
						timer.schedule(myTimerTask, 300, 300);
					   				    
			           
		        	  }
				    return true;
				   
		          case MotionEvent.ACTION_UP:
		          case MotionEvent.ACTION_CANCEL:
		        	 
		        	if (timer != null)
		  			timer.cancel();
		        	
		        	// A cancelled Timer cannot be reused, so a new timer and task are made ready
		        	// for the next press.
		        	timer = new Timer();
		        	myTimerTask = new MyTimerTask();
		        	
		        	// The release sends whatever appoggio reached, as a qualebit 2 write on the
		        	// direct path.
		        	if (mypref.getInt("Type", 0)==0){
			    	myd.qualebit=2;
			    	myd.regolazione=appoggio;
			    	if(mypref.getString("Famiglia", "0").matches("0"))
			    	   new taskComando().execute(myd);
			   	    else
			   	       new taskComandoPrime().execute(myd);
			   	    }
			   	     else
			   	     {
			   	    	// With no cloud data, nothing is sent and the busy flag is released so the
			   	    	// buttons work again.
			   	    	if (clima.isEmpty()) { risorsa=0; return true; }
			   	    	clima.get(0).temp_manuale=(byte) appoggio; 
						if (android.os.Build.VERSION.SDK_INT >= 11) 
					      	  new taskComandoCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						        else
						     new taskComandoCloud().execute();	
			   	     }
		    	return true;
		          default: 
			        return false;
			       }//switch
			  }
			});
	    
	    btpiu=(ImageButton) findViewById(R.id.imageButtonpiu);
	    
	    btpiu.setOnTouchListener(new View.OnTouchListener()
	    {
	    	public boolean onTouch(View v, MotionEvent event)
	    	{
		    	  
	    		// Same as the minus handler, but with quale_op 1, so operazione steps upward and
	    		// stops at 250.
	    		quale_op = 1;
	    		
		    	  switch (event.getAction())
		    	  {
		          case MotionEvent.ACTION_DOWN:
		        	 
		        	  if (risorsa!=0)
		        	  {}
		        	  else
		        	  {
				        risorsa=1;
				        
				        appoggio = riepilogo.temp_manuale - 100;
						operazione();
						timer.schedule(myTimerTask, 300, 300);
					   				    
			           
		        	  }
				    return true;
				   
		          case MotionEvent.ACTION_UP:
		          case MotionEvent.ACTION_CANCEL:
		        	 
		        	if (timer != null)
		        		timer.cancel();
		        	
		        	timer = new Timer();
		        	myTimerTask = new MyTimerTask();
		        	
		        	if (mypref.getInt("Type", 0)==0){
			    	myd.qualebit=2;
			    	myd.regolazione=appoggio;
			    	if(mypref.getString("Famiglia", "0").matches("0"))
			    	   new taskComando().execute(myd);
			   	    else
			   	       new taskComandoPrime().execute(myd);
			   	    }
			   	     else
			   	     {
			   	    	if (clima.isEmpty()) { risorsa=0; return true; }
			   	    	clima.get(0).temp_manuale=(byte) appoggio; 
						if (android.os.Build.VERSION.SDK_INT >= 11) 
					      	  new taskComandoCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						        else
						     new taskComandoCloud().execute();	
			   	     }
		    	return true;
		          default: 
			        return false;
			       }//switch
			  }
	    });
	    
	    temperatura_tastiera=(TextView) findViewById(R.id.texttemp);
	    
	    // The absolute value keeps the sign from showing twice, e.g. -35 gives "-3,5°C".
	    int decim = Math.abs(temp)/10;
		int unit = Math.abs(temp)%10;
		temperatura_tastiera.setText((temp < 0 ? "-" : "")+Integer.toString(decim)+","+Integer.toString(unit)+"°C");
		
		onoff = (ToggleButton) findViewById(R.id.bt_onoff);
		// The toggle always starts checked; each click sends the same off request.
		onoff.setChecked(true);
		
		onoff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Direct path: qualebit 0 with regolazione 0. On success, taskComando's
				// onPostExecute opens ClimaDettaglio with that 0 as Nome.
				if (mypref.getInt("Type", 0)==0){
				myd.qualebit=0;
				myd.regolazione=0;
				nome=0;
				
				if(mypref.getString("Famiglia", "0").matches("0"))
			   	 new taskComando().execute(myd);
			    else
			   	 new taskComandoPrime().execute(myd);
				}
				 else
				{
				 if (clima.isEmpty()) return;
				 // Mode 0 is what makes taskComandoCloud open ClimaDettaglio after a successful
				 // write.
				 clima.get(0).tipo_regolazione=0;
				 nome=0;
				 if (android.os.Build.VERSION.SDK_INT >= 11) 
			      	  new taskComandoCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				        else
				     new taskComandoCloud().execute();
				}
			}
		});
		
		bt_stagione = (ImageButton) findViewById(R.id.bt_stagione);
		
		  // The icon meaning is reversed between the two paths: on the direct path stato true
		  // shows neve, on the cloud path it shows sole.
		  if (mypref.getInt("Type", 0)==0){
		
		    			  if (stato==true)
		    			  		bt_stagione.setImageResource(R.drawable.neve);
	    					else
	    						bt_stagione.setImageResource(R.drawable.sole);
		  }
		    			else
		    			{
		    			  if (stato==true)
		  			  		bt_stagione.setImageResource(R.drawable.sole);
		    					else
		    						bt_stagione.setImageResource(R.drawable.neve);	
		    			}
		    			
		
		bt_stagione.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mypref.getInt("Type", 0)==0){
				// Sends the opposite season, 1 when stato is true and 0 otherwise; the task's
				// onPostExecute then flips stato and the icon.
				myd.qualebit=1;
				if (stato==true)
				myd.regolazione=1;
				else
				myd.regolazione=0;	
				
				if(mypref.getString("Famiglia", "0").matches("0"))
				   	 new taskComando().execute(myd);
				else
			   	 new taskComandoPrime().execute(myd);
			   	    
				
				}
				else
				{	
					
					 if (clima.isEmpty()) return;
					 // stato true is written as estate_inverno 0, false as 1; after success
					 // taskComandoCloud derives stato from this value again.
					 if (stato==true)
					 clima.get(0).estate_inverno=0;
							else
						 clima.get(0).estate_inverno=1;
					
					 if (android.os.Build.VERSION.SDK_INT >= 11) 
				      	  new taskComandoCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					        else
					     new taskComandoCloud().execute();
				
				}
			}
		});
		
		bt_impostazioni=(ImageButton) findViewById(R.id.bt_impostazioni);
		bt_impostazioni.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (t != null) {
					t.cancel();
					t = null;
				}
				
				Intent impostazioni = new Intent(ClimaManuale.this,ClimaDettaglio.class);
				
				// The extra keys differ by path and match the ones onCreate reads for that path.
				if (mypref.getInt("Type", 0)==0){
				
				impostazioni.putExtra("Areatermica",area);
				impostazioni.putExtra("Nome",nome);
				impostazioni.putExtra("Stato",stato);
				impostazioni.putExtra("Temp",temp);
				impostazioni.putExtra("Qualetastiera", Testotastiera);
				impostazioni.putExtra("Termostato", termo);
				}
				
				else
				{
					
					impostazioni.putExtra("Id_tastiera",area);
					impostazioni.putExtra("Mode",nome);
					impostazioni.putExtra("Stagione",stato);
					impostazioni.putExtra("Temperatura_rilevata",temp);
					impostazioni.putExtra("Nome", Testotastiera);
					impostazioni.putExtra("IsOn",termo);
					impostazioni.putExtra("Temperatura_manuale",temp_manuale);
					
				}
				
				startActivity(impostazioni);
			}
		});
	    
	   // 1-based keypad number; the direct tasks pass tastiera-1 to Comm and appState.
	   myd.tastiera=area; 
	    
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.climamanuale);
		lettura_ok=false;
		
		carico_stringhe();
		
		// Picks the per-unit preference file, e.g. unit 0 uses "Dati" and unit 2 uses "Dati2".
		if(appState.getCentrale()==0) daticentrale ="Dati";   //definisce il file
		else daticentrale ="Dati"+appState.getCentrale();
		    
		mypref = getSharedPreferences(daticentrale, 0);
		
		DeviceId = appState.DeviceID;
		Api_Token = appState.Api_token;
		
		Generale = getSharedPreferences("Generale",0);
		
		 if (mypref.getInt("Type", 0)==0){
			
			Intent datiricevuti = getIntent();
			// -1 when the extra is missing.
			area = datiricevuti.getIntExtra("Areatermica", -1);
			nome = datiricevuti.getIntExtra("Nome", 0);
			stato = datiricevuti.getBooleanExtra("Stato", false);
			temp = datiricevuti.getIntExtra("Temp", 0);
			Testotastiera= datiricevuti.getStringExtra("Qualetastiera");		
			termo =datiricevuti.getIntExtra("Termostato", 0);
			
			myd.regolazione=nome;
			carico_oggetti();
			
			// Must follow carico_oggetti, which creates the mycomm that sfondo configures.
			sfondo();
				
			if (timer != null)
				timer.cancel();
			
			// The timer and task must exist before the first +/- press, because ACTION_DOWN
			// schedules on them directly.
			timer = new Timer();
				
			myTimerTask = new MyTimerTask();
				
			if(mypref.getString("Famiglia", "0").matches("0"))
			   	   new taskLeggi().execute(myd);
			else
				  new taskLeggiPrime().execute(myd);
			
		}
		else
		{
			area = getIntent().getIntExtra("Id_tastiera",-1);
			nome = getIntent().getIntExtra("Mode",0);
			stato = getIntent().getBooleanExtra("Stagione",false);
			temp = getIntent().getIntExtra("Temperatura_rilevata",0);
			Testotastiera= getIntent().getStringExtra("Nome");		
			termo =getIntent().getIntExtra("IsOn", 0);
			temp_manuale=getIntent().getIntExtra("Temperatura_manuale",0);
			
			carico_oggetti();
			
			sfondo();
			
			// The first cloud read; carico_dati runs only if it returns data.
			leggitermostato l = new leggitermostato();
			
			if (android.os.Build.VERSION.SDK_INT >= 11) 
		      	  l.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			        else l.execute();
			
				timer = new Timer();
					
				myTimerTask = new MyTimerTask();
				
				t = new Timer();
		        // First poll after 30 s, then every 30 s. runOnUiThread starts each AsyncTask from
		        // the main thread, where AsyncTask expects to be started.
		        t.scheduleAtFixedRate(new TimerTask() {
		            @Override
		            public void run() {
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	if (android.os.Build.VERSION.SDK_INT >= 11) 
		                  	      	  new leggitemperatura().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                      			        else new leggitemperatura().execute();
		                    }
		                });
		            }
		        }, 30*1000, 30*1000);
				
				
		}
	
	}
	
	/**
	 * Moves appoggio by one tenth of a degree, clamps it to 0..250, shows it and moves the seek
	 * bar. E.g. 250 plus stays 250, "35,0°C"; 0 minus stays 0, "10,0°C".
	 */
	public boolean operazione()
	{
		if (quale_op==0)
		{
			
			appoggio--;
			
			if (appoggio < 0)
				appoggio =0;
		}
		else
		{
			
			appoggio++;
			
			if (appoggio < 0)
				appoggio =0;
			
			if (appoggio >250)
				appoggio =250;
		}
		
		int decim = (appoggio + 100)/10;
		int unit = (appoggio + 100)%10;
		temperatura.setText(Integer.toString(decim)+","+Integer.toString(unit)+"°C");
			
		seekmanuale.setProgress(appoggio);
		
		return true;
	}
	
	/**
	 * Runs on the Timer's own thread, so the view-changing operazione is posted to the UI thread.
	 */
	private class MyTimerTask extends TimerTask {


		@Override
		public void run() {
			
			 runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	operazione();
	                	}
	                });
			
		}
	}
	
	 /**
	  * Summary of the confirmed keypad state; only temp_manuale (raw+100), tipo_regolazione and
	  * estate_inversno are read back in this file.
	  */
	 private class stClima 
		{
			byte tipo_regolazione;
			byte estate_inversno;
			byte[] temp_giorno;
			byte[] temp_settimana; 
			int temp_manuale;
			
		}
	
	/**
	 * Request for the direct tasks. qualebit selects what is written, as used here: 0 on/off, 1
	 * season, 2 manual temperature; regolazione is the value.
	 */
	private class stClimaDettaglio 
		{
			int regolazione;
			int qualebit;
			int tastiera;
			String USER;
			String PASS;
			String INDIRIZZO;
			String CODUTENTE;
			int PORTA;
		}
	
	/**
	 * Connection settings filled by sfondo and used by the direct tasks.
	 */
	Comm mycomm;
	String ind;
	int iportas;
	byte lann;
	String user;
	String pass;
	String codut;
	String daticentrale;
	
	
    private class taskLeggi extends AsyncTask<stClimaDettaglio, String, Boolean> {
		private ProgressDialog Dialog = new ProgressDialog(ClimaManuale.this);
		/**
		 * This list hides the activity's clima field inside the task; LeggiClima fills it, and
		 * only entry 0 is kept, in tclima.
		 */
		ArrayList<Comm.Clima> clima = new ArrayList<Comm.Clima>();


		@Override
		protected void onPreExecute() {
			Dialog.setMessage(caricamento);
			Dialog.show();
		}

		protected void onProgressUpdate(String... valori) {
			Dialog.setMessage(valori[0]);
		}

		protected Boolean doInBackground(stClimaDettaglio... params) {
			int ret1 = 0;
			int ret2 = 0;
			int ritorno = 0;
			stClimaDettaglio full = params[0];

				try {
						if(lann==0) ret1 = (int) mycomm.open_wiznet(full.INDIRIZZO, full.PASS.getBytes(), full.PORTA);
						else
						ret1 = (int) mycomm.net_sl_open(full.INDIRIZZO,full.PORTA,full.USER,full.PASS,full.CODUTENTE);
						
						// ritorno stays 1 unless the open, the firmware revision read and
						// LeggiClima all succeed.
						if (ret1 ==0 )
						{
							ritorno = 1;
							Boolean resto = mycomm.LeggiRevisioneFirmwareNoMsg();
							if(resto)
							{
								ret2 =  mycomm.LeggiClima(myd.tastiera -1,clima);
								if (ret2 ==0 ) 
								{
									ritorno = 0;
									tclima = clima.get(0);
								}
								else
								{
									ritorno = 1;
								}
							}	
						}	
							else
							{
								ritorno = 1;
							}
						
					// Closed with the call that matches the way it was opened, before the result
					// is returned.
					if(lann==0) mycomm.close_wiznet();
					else
				    mycomm.net_sl_close();
					
					if(ritorno ==0)
					{	
						 publishProgress(executed);	
						 return true;
					}	
					 else
					 {
						 
						 return false;
					 }
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				return false;
			}

			protected void onPostExecute(Boolean result) {
				Dialog.dismiss();
				
				if (result) {
				
				lettura_ok=true;
				
				carico_dati();
				
				}

			}
		}
    
    /**
     * Makes no connection: it looks up the keypad in data already held by appState.
     */
    private class taskLeggiPrime extends AsyncTask<stClimaDettaglio, String, Boolean> {
		
		protected Boolean doInBackground(stClimaDettaglio... params) {
			
			stClimaDettaglio full = params[0];
			
			for (int i=0;i<appState.ListaTermostatiPrime.size();i++)
			{
				// ListaTermostatiPrime and ClimaTermostati are read as parallel lists at the same
				// index; if several entries match, the last one wins.
				if (appState.ListaTermostatiPrime.get(i).numeroTastiera==full.tastiera)
				{
					tclima = appState.ClimaTermostati.get(i);
				}
			}
			
				return tclima != null;
			
		}
		
		protected void onPostExecute(Boolean result) {
			
			if (result) {
			
				lettura_ok=true;
			
			carico_dati();
			
				}

			}
    	
    }
	
	/**
	 * Direct write: open, firmware revision check, Scrivi_stato, close. onPostExecute then updates
	 * the screen according to qualebit.
	 */
	private class taskComando extends AsyncTask<stClimaDettaglio, String, Boolean> {
		private ProgressDialog Dialog = new ProgressDialog(ClimaManuale.this);
		ArrayList<ItemAree> users= new ArrayList<ItemAree>();
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(caricamento);
			Dialog.show();
		}

		protected void onProgressUpdate(String... valori) {
			Dialog.setMessage(valori[0]);
		}

		protected Boolean doInBackground(stClimaDettaglio... params) {
			int ret1 = 0;
			Boolean resto;
			int ritorno = 0;
			stClimaDettaglio full = params[0];

				try {
					if(lann==0) ret1 = (int) mycomm.open_wiznet(full.INDIRIZZO, full.PASS.getBytes(), full.PORTA);
					else
						ret1 = (int) mycomm.net_sl_open(full.INDIRIZZO,full.PORTA,full.USER,full.PASS,full.CODUTENTE);

						if (ret1 ==0 )
						{
							ritorno = 0;
							resto = mycomm.LeggiRevisioneFirmwareNoMsg();
							if(resto)
							{
								// The keypad number is passed 0-based.
								resto=mycomm.Scrivi_stato(myd.regolazione,myd.tastiera-1,myd.qualebit);
								if (!resto)
								{
									ritorno = 1;
								}	
								else
								{
									if (myd.qualebit==2)
									riepilogo.temp_manuale=myd.regolazione + 100;
									ritorno = 0;
								}
							}	
							else
							{
								ritorno = 1;
							}
						}	
						else
						{
							ritorno = 1;
						}
						
					if(lann==0) mycomm.close_wiznet();
					else
				    mycomm.net_sl_close();
					
					if(ritorno ==0)
					{	
						
						 publishProgress(executed);	
						 return true;	
					
					 }
					 else
					 {
						
						 return false;
						 
					 }
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				return false;
			}

			protected void onPostExecute(Boolean result) {
				Dialog.dismiss();
				
				if (result) {
				
				if (myd.qualebit==2)
				{
					
				int decim = riepilogo.temp_manuale/10;
			    int unit = riepilogo.temp_manuale%10;
				temperatura.setText(Integer.toString(decim)+","+Integer.toString(unit)+"°C");
				
				}
				
				// An on/off write leaves this screen for ClimaDettaglio.
				if(myd.qualebit==0)
				{
					
				Intent indietro = new Intent(ClimaManuale.this,ClimaDettaglio.class);
				indietro.putExtra("Areatermica",area);
				indietro.putExtra("Nome",myd.regolazione);
				indietro.putExtra("Stato",stato);
				indietro.putExtra("Temp",temp);
				indietro.putExtra("Qualetastiera", Testotastiera);	
				startActivity(indietro);
				
				}
				
				if (myd.qualebit==1){
				
					// regolazione 0 was sent when stato was false, so the new state is stato true
					// with the neve icon; 1 gives the reverse.
					if (myd.regolazione  == 0){
						
						bt_stagione.setImageResource(R.drawable.neve);
						stato = true;
					}	
					else
					{
						bt_stagione.setImageResource(R.drawable.sole);
						stato = false;
					}
					
				}
				
				risorsa=0;
				
				}
				
				else
				{
					risorsa=0;   // a failed write frees the controls too
					Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
				}

			}
		}
	
	/**
	 * Same screen updates as taskComando, but the write goes through
	 * appState.WriteDatoTermostatoPrime using settings reread from the preferences.
	 */
	private class taskComandoPrime extends AsyncTask<stClimaDettaglio, String, Boolean> {
		private ProgressDialog Dialog = new ProgressDialog(ClimaManuale.this);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(caricamento);
			Dialog.show();
		}

		protected void onProgressUpdate(String... valori) {
			Dialog.setMessage(valori[0]);
		}

		protected Boolean doInBackground(stClimaDettaglio... params) {
			int user=0;
			String ind;
			String por;
			String passe;
			int iportasa;
			byte lan;
			
			ind = mypref.getString("Host", "");
			por=mypref.getString("Porta", "5004");
			// An empty port string ends the task as a failed write.
			if (por.equals("")) return false;
			try{
				 
				iportasa =Integer.parseInt(por);
				
			} catch(Exception ex) {
				
				// Here a port that is not a number falls back to 6004.
				iportasa = 6004;
			}
		
		    lan = (byte)mypref.getInt("Lan", 0);
		    passe = mypref.getString("Password","pass");
		
				// A result of -1 counts as a failed write; any other value counts as success.
				user = appState.WriteDatoTermostatoPrime(ind, lan, iportasa, passe, codut, myd.tastiera-1, myd.qualebit, myd.regolazione);
		
					if (user != -1)
					{
						if (myd.qualebit==2)
						riepilogo.temp_manuale=myd.regolazione + 100;
						publishProgress(executed);	
						return true;
					
					}
					 else
					 {
						 
						 return false;
					 }
					
				}
			

			protected void onPostExecute(Boolean result) {
				Dialog.dismiss();
				
				if (result) {
				
				if (myd.qualebit==2)
				{
					
				int decim = riepilogo.temp_manuale/10;
			    int unit = riepilogo.temp_manuale%10;
				temperatura.setText(Integer.toString(decim)+","+Integer.toString(unit)+"°C");
				
				}
				
				if(myd.qualebit==0)
				{
					
				Intent indietro = new Intent(ClimaManuale.this,ClimaDettaglio.class);
				indietro.putExtra("Areatermica",area);
				indietro.putExtra("Nome",myd.regolazione);
				indietro.putExtra("Stato",stato);
				indietro.putExtra("Temp",temp);
				indietro.putExtra("Qualetastiera", Testotastiera);	
				startActivity(indietro);
				
				}
				
				if (myd.qualebit==1){
				
					if (myd.regolazione  == 0){
						
						bt_stagione.setImageResource(R.drawable.neve);
						stato = true;
					}	
					else
					{
						bt_stagione.setImageResource(R.drawable.sole);
						stato = false;
					}
					
				}
				
				risorsa=0;
				
				}
				
				else
				{
					risorsa=0;   // a failed write frees the controls too
					Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
				}

			}
		}
	
	/**
	 * Needs tclima on the direct path, or a non-empty clima on the cloud path; callers call it
	 * only after a successful read.
	 */
	public void carico_dati(){
		
		if (mypref.getInt("Type", 0)==0){
			riepilogo.tipo_regolazione=tclima.tipo_regolazione;
			riepilogo.estate_inversno=tclima.estate_inverno;	
			riepilogo.temp_giorno=tclima.temp_giornaliera;
			riepilogo.temp_settimana=tclima.temp_settimanale;
			// Converts the signed byte back to 0..255, e.g. -56 gives 200, stored as 300 and shown
			// as "30,0°C", with the seek bar at 200.
			if (tclima.temp_manuale >= 0 & tclima.temp_manuale <= 127)
			{	
				riepilogo.temp_manuale=tclima.temp_manuale + 100;
				seekmanuale.setProgress(tclima.temp_manuale);
			}
				else
				{
					riepilogo.temp_manuale=(tclima.temp_manuale + 256) + 100;
					seekmanuale.setProgress(tclima.temp_manuale+256);
				}
					
			int decim = riepilogo.temp_manuale/10;
	    	int unit = riepilogo.temp_manuale%10;
	    	temperatura.setText(Integer.toString(decim)+","+Integer.toString(unit)+"°C");
					
					
	    	}
			else{
				
				// Takes IsOn, Season and ManualTemperature from the appState entry whose Id is
				// this keypad.
				for (int i=0;i<appState.ListaTermostati.size();i++)
				{
					if (area == appState.ListaTermostati.get(i).Id)
					 {
						termo = appState.ListaTermostati.get(i).IsOn;
						stato = (appState.ListaTermostati.get(i).Season == 0) ? false : true;
						clima.get(0).temp_manuale = (byte)appState.ListaTermostati.get(i).ManualTemperature;
					 }
				}
				
				// The season shown comes from entry 0's estate_inverno: 1 means stato true, with
				// the sole icon.
				stato = (clima.get(0).estate_inverno == 1) ? true : false; 
						if (stato == true) 
							{
							bt_stagione.setImageResource(R.drawable.sole);
							}
						else
						{
							bt_stagione.setImageResource(R.drawable.neve);
						}
				
				   	if (termo==1)
						termostato.setVisibility(View.VISIBLE);
				   	else
				   		termostato.setVisibility(View.INVISIBLE);
				   	
				riepilogo.tipo_regolazione=clima.get(0).tipo_regolazione;
				riepilogo.estate_inversno=clima.get(0).estate_inverno;	
				riepilogo.temp_giorno=clima.get(0).temp_giornaliera;
				riepilogo.temp_settimana=clima.get(0).temp_settimanale;
				if (clima.get(0).temp_manuale >= 0 & clima.get(0).temp_manuale <= 127)
				{	
					riepilogo.temp_manuale=clima.get(0).temp_manuale + 100;
					seekmanuale.setProgress(clima.get(0).temp_manuale);
				}
					else
					{
						riepilogo.temp_manuale=(clima.get(0).temp_manuale + 256) + 100;
						seekmanuale.setProgress(clima.get(0).temp_manuale+256);
					}
						
				int decim = riepilogo.temp_manuale/10;
		    	int unit = riepilogo.temp_manuale%10;
		    	temperatura.setText(Integer.toString(decim)+","+Integer.toString(unit)+"°C");
			}
				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to Principale with one keypad and to ClimaLista otherwise, the same as the
		// on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (appState.getNum_tastiere()==1)
			{	
			Intent main = new Intent(ClimaManuale.this, Principale.class);
			startActivity(main);
			}
			else{
				Intent back_clima = new Intent(ClimaManuale.this,ClimaLista.class);
				startActivity(back_clima);
				}
			
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is inflated again, so every view, listener and mycomm is rebound in the same
        // order as in onCreate.
        super.onConfigurationChanged(newConfig);

        // Controlla l'orientamento attuale
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Codice per modalità orizzontale
            setContentView(R.layout.climamanuale);
			carico_stringhe();
            carico_oggetti();
            sfondo();
            // carico_dati runs only after data has been read, because it reads tclima or
            // clima.get(0).
            if (lettura_ok) carico_dati();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Codice per modalità verticale
            setContentView(R.layout.climamanuale);
			carico_stringhe();
            carico_oggetti();
            sfondo();
            if (lettura_ok) carico_dati();
        }
    }
	
	@Override
	public void onStop() {
		super.onStop();

		// Polling stops when the screen is no longer visible.
		if (t != null) {
			t.cancel();
			t = null;
		}
	}
	
	private class leggitermostato extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog Dialog = new ProgressDialog(ClimaManuale.this);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(caricamento);
			Dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... Void) {
			try {
				
				// The current mode, season (1 or 0) and manual setpoint are passed along with the
				// keypad id.
				clima=new ArrayList<ItemLetturaClima>(appState.letturaClima(temp_manuale,IndiceCentrale,area,nome,stato== true ? 1 : 0));
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			
			// An empty result counts as a failed read and leaves the screen unfilled.
			if (clima.size()==0) return false;
			else
			   return true;
		}

		protected void onPostExecute(Boolean result) {
			Dialog.dismiss();
      
			if (result) {
				
				lettura_ok=true;
				carico_dati();
			
			}
			
		}
		
	}
	
	
	/**
	 * One cloud poll: it reads the measured temperature, refreshes appState's thermostat list and
	 * reads the keypad data again.
	 */
	private class leggitemperatura extends AsyncTask<Void, Void, Boolean> {
		int temperaturaletta;
		String tempp;
		Boolean temper =false;
		ArrayList<ItemLetturaClima> lettura;
		
		@Override
		protected Boolean doInBackground(Void... Void) {
			try {
			
				tempp=appState.ReadTemperatura(IndiceCentrale,area);
				temper = appState.AggiornaTermostato(IndiceCentrale,DeviceId,Api_Token,area);
				lettura=new ArrayList<ItemLetturaClima>(appState.letturaClima(temp_manuale,IndiceCentrale,area,nome,stato== true ? 1 : 0));
				// A null temperature returns false, but onPostExecute still uses temper and
				// lettura.
				if (tempp==null)
					return false;
						else
						{
							temperaturaletta = Integer.parseInt(tempp);
							return true;
						}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			
		}

		protected void onPostExecute(Boolean result) {
			
			if (result) {
				
			int decim = Math.abs(temperaturaletta)/10;
			int unit = Math.abs(temperaturaletta)%10;
	    	temperatura_tastiera.setText((temperaturaletta < 0 ? "-" : "")+Integer.toString(decim)+","+Integer.toString(unit)+"°C");
			
			}
			// The shared clima list is replaced only when the new read returned data.
			if (lettura != null && !lettura.isEmpty())
				clima = lettura;
			if (temper)
			{
				for (int i=0;i<appState.ListaTermostati.size();i++)
				{
					// If the mode is unchanged, the screen refreshes; if the same keypad now
					// reports another mode, polling stops and the screen for that mode opens.
					if (appState.ListaTermostati.get(i).Id == area && appState.ListaTermostati.get(i).Mode == nome)
					{
						if (!clima.isEmpty()) carico_dati();
					}
					else if (appState.ListaTermostati.get(i).Id == area)
					{
						
						if (t != null) {
							t.cancel();
							t = null;
						}
						
						Intent mandamanualmente= new Intent();
						// Modes 0 and 4 open ClimaDettaglio, 1 opens this screen again, and 2 and
						// 3 open ClimaOre.
						switch (appState.ListaTermostati.get(i).Mode )
						{
						case 0:
				        	   mandamanualmente = new Intent(ClimaManuale.this,ClimaDettaglio.class);
						break;
					   case 1:
				        	  mandamanualmente = new Intent(ClimaManuale.this,ClimaManuale.class);
						break;
				       case 2:
				        	  mandamanualmente = new Intent(ClimaManuale.this,ClimaOre.class);
						break;
				       case 3:
				        	  mandamanualmente = new Intent(ClimaManuale.this,ClimaOre.class);
						break;
				       case 4:
				        	  mandamanualmente = new Intent(ClimaManuale.this,ClimaDettaglio.class);
						break;
						}
						mandamanualmente.putExtra("Id_tastiera",area);
						mandamanualmente.putExtra("Mode",appState.ListaTermostati.get(i).Mode );
						mandamanualmente.putExtra("Stagione",appState.ListaTermostati.get(i).Season == 0 ? false : true  );
						mandamanualmente.putExtra("Temperatura_rilevata",appState.ListaTermostati.get(i).Temperature);
						mandamanualmente.putExtra("Nome", appState.ListaTermostati.get(i).Name);
						mandamanualmente.putExtra("IsOn",appState.ListaTermostati.get(i).IsOn);
						mandamanualmente.putExtra("Temperatura_manuale",appState.ListaTermostati.get(i).ManualTemperature);
						
							  
						startActivity(mandamanualmente);
					}
				}
			}
		}
		
	}
	
	/**
	 * Cloud write of entry 0's mode, season and manual setpoint. On success it updates riepilogo,
	 * temp_manuale and appState's list; on failure onPostExecute restores the confirmed values.
	 */
	private class taskComandoCloud extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog Dialog = new ProgressDialog(ClimaManuale.this);
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(caricamento);
			Dialog.show();
		}
		
		protected void onProgressUpdate(String... valori) {
			Dialog.setMessage(valori[0]);
		}
		
		
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ritorno = false;
			int tutto;
			
			try {
				// Undoes the signed-byte storage, e.g. -56 becomes 200.
				if(clima.get(0).temp_manuale<0)
					tutto = clima.get(0).temp_manuale+256;
				else
					tutto = clima.get(0).temp_manuale;
				
				ritorno=appState.SetThermostat(DeviceId, Api_Token,IndiceCentrale,area,clima.get(0).tipo_regolazione,clima.get(0).estate_inverno,tutto);
					if (ritorno)
					{
						// as the direct paths do (taskComando), the next +/- and ClimaDettaglio start from it
						riepilogo.temp_manuale = tutto + 100;
						temp_manuale = tutto;
						for (int i=0;i<appState.ListaTermostati.size();i++)
						{
							if (area == appState.ListaTermostati.get(i).Id)
								{
								appState.ListaTermostati.get(i).ManualTemperature = tutto;
								}
						}
						
					}
							
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			finally{
				  Dialog.dismiss();
			  }

			// A refused or failed SetThermostat leaves the season icon as it is; onPostExecute shows
			// the last confirmed temperature again.
			return ritorno;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The busy flag is released whatever the outcome.
			risorsa=0;
			
			// A successful write with mode 0, which the on/off toggle sets, opens ClimaDettaglio.
			if (result && clima.get(0).tipo_regolazione==0){
				Intent mandamanualmente = new Intent(ClimaManuale.this,ClimaDettaglio.class);
				
				mandamanualmente.putExtra("Id_tastiera",area);
				mandamanualmente.putExtra("Mode",nome);
				mandamanualmente.putExtra("Stagione",stato);
				mandamanualmente.putExtra("Temperatura_rilevata",temp);
				mandamanualmente.putExtra("Nome", Testotastiera);
				mandamanualmente.putExtra("IsOn",termo);
				mandamanualmente.putExtra("Temperatura_manuale",temp_manuale);
				startActivity(mandamanualmente);
				
			}
			
			if (!result)
			{
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
				if (lettura_ok)
				{
					// Puts entry 0 and the controls back to the confirmed state, e.g. riepilogo
					// 220 gives byte 120, progress 120 and "22,0°C".
					clima.get(0).temp_manuale = (byte) (riepilogo.temp_manuale - 100);
					clima.get(0).tipo_regolazione = riepilogo.tipo_regolazione;
					clima.get(0).estate_inverno = riepilogo.estate_inversno;
					nome = riepilogo.tipo_regolazione;
					seekmanuale.setProgress(riepilogo.temp_manuale - 100);
					int decim = riepilogo.temp_manuale/10;
					int unit = riepilogo.temp_manuale%10;
					temperatura.setText(Integer.toString(decim)+","+Integer.toString(unit)+"°C");
				}
			}
			
			if (result)
			{
					// After success, stato and the icon follow the season that was sent, with 1
					// shown as sole.
					stato = (clima.get(0).estate_inverno == 1) ? true : false; 
					if (stato == true) 
						{
						bt_stagione.setImageResource(R.drawable.sole);
						}
					else
					{
						bt_stagione.setImageResource(R.drawable.neve);
					}
					
					
			}
		}

	}


}
