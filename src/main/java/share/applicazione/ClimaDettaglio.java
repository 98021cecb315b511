/*
 * Shows one climate zone of a panel and lets the user change its regulation mode (0 Off, 1
 * Manuale, 2 Giornaliero, 3 Settimanale, 4 Antigelo), or open the editor of the mode already
 * active. onCreate loads strings and picks the panel's SharedPreferences file, reads the zone from
 * Intent extras whose key names depend on the "Type" preference, then binds the views, configures
 * the Comm link and applies the background. On a direct panel (Type 0) a mode button starts
 * taskComando or taskComandoPrime, chosen by the "Famiglia" preference, and both read the command
 * from the shared stClimaDettaglio object myd. On any other panel it starts taskComandoCloud,
 * which reads the fields nome, mod_regolazione and IndiceCentrale. After a successful command the
 * task either relabels this screen (modes 0 and 4) or opens ClimaManuale or ClimaOre for the new
 * mode.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

public class ClimaDettaglio 
extends Activity  {

	/**
	 * Measured temperature in tenths of a degree Celsius, shown by carico_oggetti and passed
	 * unchanged to the editor screens; for example 215 is shown as 21,5°C.
	 */
	int temp = 0;
	/**
	 * Zone number from the extras, -1 when the extra is absent; the direct tasks send area - 1 to
	 * the panel, so there it is counted from 1.
	 */
	int area = 0;
	/**
	 * Current regulation mode, 0 to 4 as in the switch of carico_oggetti; the Manuale, Giornaliero
	 * and Settimanale buttons open their editor directly only when it equals their mode. Direct
	 * tasks update it after success, while the cloud path sets it before sending and restores it
	 * on failure.
	 */
	int nome = 0;
	/**
	 * A value of 1 makes the thermostat image visible; any other value leaves it hidden.
	 */
	int termo = 0;
	/**
	 * Manual setpoint, read and forwarded only on cloud panels (Type not 0) and sent by
	 * taskComandoCloud.
	 */
	int temp_manuale;
	private Typeface tf; 
	Comm mycomm;
	String daticentrale;
	String user;
	String pass;
	String ind;
	/**
	 * Copied from the Lan preference: 0 makes taskComando use open_wiznet and close_wiznet, any
	 * other value the net_sl calls.
	 */
	byte lann;
	int iportas;
	String porta;
	stClimaDettaglio myd = new stClimaDettaglio();
	SharedPreferences mypref;
	String codut;
	TextView tvscenario;
	TextView statoarea;
	ImageView stagione;
	public String testoCodice;
	public String titoloCodice;
	String Testotastiera;
	TextView qualetastiera;
	ImageView termostato;
	/**
	 * Season flag from the extras; its meaning depends on Type (see the season icon in
	 * carico_oggetti), and taskComandoCloud sends it as 1 or 0.
	 */
	public boolean stato;
	public String caricamento;
	public String executed = "";
	public String codiceerrato;
	public String ok;
	glob appState;
	String DeviceId;
	String Api_Token;
	SharedPreferences Generale;
	ItemDatiCentraleCloud DatiCentrale;
	public String CodiceUtente;
	/**
	 * Panel index parsed from the Id preference in sfondo and sent by taskComandoCloud, so sfondo
	 * has to run before a cloud command starts.
	 */
	int IndiceCentrale;
	int firm;
	/**
	 * Mode requested by the last cloud command; the onPostExecute of taskComandoCloud switches on
	 * this field rather than on nome.
	 */
	int mod_regolazione;
	/**
	 * Mode in effect before the last cloud command, written back to nome when that command fails.
	 */
	int nome_precedente;
	
	/**
	 * Loads the localized texts, the font and the application state, then opens the preferences
	 * file of the selected panel; it must run before carico_oggetti and sfondo, which both read
	 * mypref, appState and tf.
	 */
	public void carico_stringhe()
	{
		titoloCodice = getString(R.string.coduten);
		testoCodice = getString(R.string.testocod);
		executed = getString(R.string.com_exe);
		ok=getString(R.string.ok);
		caricamento=getString(R.string.caricamento);
		codiceerrato=getString(R.string.codiceerrato);
		tf = Typeface.createFromAsset(getAssets(),
				  "fonts/DINRoundPro.otf");
		appState = ((glob)getApplicationContext());
		// Panel 0 uses the file "Dati", any other index n uses "Dati" followed by n; for example
		// panel 2 reads "Dati2".
		if(appState.getCentrale()==0)
		{
			daticentrale="Dati";
		}
		else
		{
			daticentrale="Dati"+(int)appState.getCentrale();
		}
		mypref=getSharedPreferences(daticentrale, 0);
	}

	
	/**
	 * Binds the views, shows the values read from the Intent, copies the connection settings from
	 * mypref into both mycomm and myd, and installs the five mode buttons; it reads temp, nome,
	 * stato and termo, so those must be set first.
	 */
	public void carico_oggetti()
	{		
		TextView c =(TextView)findViewById(R.id.centraleclimadettaglio);
	    c.setText(appState.getDescrizione());

	    
	    TextView tt =(TextView)findViewById(R.id.temptast);
	    // temp holds tenths: -57 gives dec 5 and unit 7, shown as -5,7°C; the sign is added
	    // separately because Math.abs drops it.
	    int dec = Math.abs(temp)/10;
	    int unit = Math.abs(temp)%10;
	    tt.setText((temp < 0 ? "-" : "")+Integer.toString(dec)+","+Integer.toString(unit)+"°C");
	    
		
		tvscenario = (TextView) findViewById(R.id.scenarioclimadettaglio);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		
		Button home =(Button)findViewById(R.id.homeclimadettaglio);
		home.setTypeface(tf);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
			    	 startActivity(new Intent(ClimaDettaglio.this,Principale.class));	    	 
			} });

		Button btprev =(Button)findViewById(R.id.prevclimadettaglio);
		btprev.setTypeface(tf);
		btprev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
					// With a single keyboard the list screen is skipped and Previous returns to
					// Principale.
					if(appState.getNum_tastiere()==1)
						startActivity(new Intent(ClimaDettaglio.this,Principale.class));
					else
						startActivity(new Intent(ClimaDettaglio.this,ClimaLista.class));
				    	 
			} });
		termostato = (ImageView)findViewById(R.id.img_termostato);
		termostato.setVisibility(View.INVISIBLE);
		
		
		if(termo==1)
			termostato.setVisibility(View.VISIBLE);
		
		qualetastiera = (TextView)findViewById(R.id.qualetastiera);
		qualetastiera.setText(Testotastiera);
		
		statoarea=(TextView)findViewById(R.id.lbClimaTipo);
				
		stagione = (ImageView)findViewById(R.id.climastagione);
		
		
		// stato true is winter on a direct panel and summer on a cloud one (ClimaLista)
		if(stato==(mypref.getInt("Type",0)==0)) //inverno
			stagione.setImageResource(R.drawable.neve_img);
		else
			stagione.setImageResource(R.drawable.sole_img);
		
		// Modes 0 and 4 hide the season icon and 1 to 3 show it; any other value leaves the label
		// and icon as the layout defines them.
		switch(nome)
		{
		case 0: //OFF
			statoarea.setText(R.string.Off);	
			statoarea.setTypeface(tf);	
			statoarea.setText(R.string.Off);	
			stagione.setVisibility(View.INVISIBLE);
			break;
		case 1: //Manuale
			statoarea.setText(R.string.Manuale);
			statoarea.setTypeface(tf);	
			statoarea.setText(R.string.Manuale);	
			stagione.setVisibility(View.VISIBLE);
			break;
		case 2: //Giornaliero
			statoarea.setText(R.string.Giornaliero);
			statoarea.setTypeface(tf);	
			statoarea.setText(R.string.Giornaliero);
			stagione.setVisibility(View.VISIBLE);
			break;
		case 3:
			statoarea.setText(R.string.Settimanale);
			statoarea.setTypeface(tf);	
			statoarea.setText(R.string.Settimanale);
			stagione.setVisibility(View.VISIBLE);
			break;
		case 4:
			statoarea.setText(R.string.Antigelo);
			statoarea.setTypeface(tf);	
			statoarea.setText(R.string.Antigelo);
			stagione.setVisibility(View.INVISIBLE);
			break;
		}
		
		// A new Comm is created on every call, including after a rotation, and receives host,
		// port, link type, user, password and user code; myd gets the same values for the tasks.
		mycomm = new Comm(getApplicationContext());
		ind = mypref.getString("Host","");
		mycomm.setHost(ind);
		
		myd.INDIRIZZO = ind;		

		try
		{
			// A missing, empty or non-numeric Porta falls back to 5004; for example "abc" gives
			// 5004.
			iportas = Integer.parseInt(mypref.getString("Porta","5004"));
		}
		catch(Exception ex)
		{
			iportas=5004;
		}
		
		mycomm.setPorta(iportas);
		myd.PORTA=iportas;
		
		lann = (byte)mypref.getInt("Lan",0);
		mycomm.setLan(lann);
		
		user=mypref.getString("Utente", "admin");
		mycomm.setuser(user);
		
		myd.USER=user;
		
		pass=mypref.getString("Password", "pass");
		mycomm.setpass(pass);
		
		myd.PASS=pass;		
		
		codut=mypref.getString("CodUtente", "0001"); 
		// An empty stored code is replaced by the global one from appState, while a missing key
		// yields "0001" instead.
		if (codut.matches("")) codut = appState.getglobcodut();
		mycomm.setcodeute(codut); 
		
		myd.CODUTENTE=codut;
		
		Button btnmanuale =(Button)findViewById(R.id.btmanuale);
		btnmanuale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{ 
				// Pressing the button of the active mode opens its editor with the extras in the
				// key set of the panel type; in any other mode the change is sent first, and the
				// task opens the editor after success.
				if(nome==1) //Se sono in Manuale
				{
					Intent intent = new Intent(ClimaDettaglio.this,ClimaManuale.class);
					if(mypref.getInt("Type",0)==0)
					{
						intent.putExtra("Areatermica", area);
						intent.putExtra("Nome", nome);
						intent.putExtra("Temp", temp);
						intent.putExtra("Stato", stato);
						intent.putExtra("Qualetastiera", Testotastiera);
						intent.putExtra("Termostato", termo);
					}
					else
					{
						intent.putExtra("Id_tastiera", area);
						intent.putExtra("Mode", nome);
						intent.putExtra("Stagione", stato);
						intent.putExtra("Temperatura_rilevata", temp);
						intent.putExtra("Nome", Testotastiera);
						intent.putExtra("IsOn", termo);
						intent.putExtra("Temperatura_manuale", temp_manuale);
					}
					startActivity(intent);
				}
				else
				{
					// Direct panel: the zone and mode go into the shared myd, and Famiglia "0"
					// selects taskComando over Comm while any other value selects
					// taskComandoPrime.
					if(mypref.getInt("Type",0)==0)
					{
						myd.tastiera = area;
						myd.regolazione = 1;
						if(mypref.getString("Famiglia", "0").matches("0")) {
							new taskComando().execute(myd);
						}else{
							new taskComandoPrime().execute(myd);
						}
					}
					else
					{
						// Cloud panel: nome is switched before sending because taskComandoCloud
						// sends nome, and nome_precedente keeps the old mode for a rollback on
						// failure.
						nome_precedente=nome;
						nome=1;
						mod_regolazione=1;
						// executeOnExecutor exists only from API 11, so older devices fall back to
						// execute().
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						{
							taskComandoCloud task = new taskComandoCloud();    
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						}
						else
						{
							taskComandoCloud task = new taskComandoCloud();    
							task.execute();
						}
					}
				}
		    } });
		
		// Same pattern as the Manuale button for mode 2, with ClimaOre given Tipo 2.
		Button btnogni =(Button)findViewById(R.id.btgiornaliero);
		btnogni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				if(nome==2) //Se sono in Giornaliero
				{
					Intent intent = new Intent(ClimaDettaglio.this,ClimaOre.class);
					if(mypref.getInt("Type",0)==0)
					{
						intent.putExtra("Areatermica", area);
						intent.putExtra("Nome", nome);
						intent.putExtra("Temp", temp);
						intent.putExtra("Tipo", 2);
						intent.putExtra("Stato", stato);
						intent.putExtra("Qualetastiera", Testotastiera);
						intent.putExtra("Termostato", termo);
					}
					else
					{
						intent.putExtra("Id_tastiera", area);
						intent.putExtra("Mode", nome);
						intent.putExtra("Stagione", stato);
						intent.putExtra("Temperatura_rilevata", temp);
						intent.putExtra("Nome", Testotastiera);
						intent.putExtra("IsOn", termo);
						intent.putExtra("Temperatura_manuale", temp_manuale);
						intent.putExtra("Tipo", 2);
					}
					startActivity(intent);
				}
				else
				{
					if(mypref.getInt("Type",0)==0)
					{
						myd.tastiera = area;
						myd.regolazione = 2;
						if(mypref.getString("Famiglia", "0").matches("0")){
							new taskComando().execute(myd);
						}else{
							new taskComandoPrime().execute(myd);
						}
					}
					else
					{
						nome_precedente=nome;
						nome=2;
						mod_regolazione=2;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						{
							taskComandoCloud task = new taskComandoCloud();    
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							

						}
						else
						{
							taskComandoCloud task = new taskComandoCloud();    
							task.execute();
						}
					}
				}
		    } });
		
		
		// Same pattern for mode 3; ClimaOre receives Tipo 3 to tell it apart from the daily
		// schedule.
		Button btnsett =(Button)findViewById(R.id.btsettimanale);
		btnsett.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				if(nome==3) //Se sono in Settimanale
				{
					Intent intent = new Intent(ClimaDettaglio.this,ClimaOre.class);
					if(mypref.getInt("Type",0)==0)
					{
						intent.putExtra("Areatermica", area);
						intent.putExtra("Nome", nome);
						intent.putExtra("Temp", temp);
						intent.putExtra("Tipo", 3);
						intent.putExtra("Stato", stato);
						intent.putExtra("Qualetastiera", Testotastiera);
						intent.putExtra("Termostato", termo);
					}
					else
					{
						intent.putExtra("Id_tastiera", area);
						intent.putExtra("Mode", nome);
						intent.putExtra("Stagione", stato);
						intent.putExtra("Temperatura_rilevata", temp);
						intent.putExtra("Nome", Testotastiera);
						intent.putExtra("IsOn", termo);
						intent.putExtra("Temperatura_manuale", temp_manuale);
						intent.putExtra("Tipo", 3);
					}
					startActivity(intent);
				}
				else
				{
					if(mypref.getInt("Type",0)==0)
					{
						myd.tastiera = area;
						myd.regolazione = 3;
						if(mypref.getString("Famiglia", "0").matches("0")) {
							new taskComando().execute(myd);
						}else{
							new taskComandoPrime().execute(myd);
						}
					}
					else
					{
						nome_precedente=nome;
						nome=3;
						mod_regolazione=3;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						{
							taskComandoCloud task = new taskComandoCloud();    
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						}
						else
						{
							taskComandoCloud task = new taskComandoCloud();    
							task.execute();
						}
					}
				}
		    } });
		
		
		// Off has no editor, so this button always sends mode 0, even when the zone is already
		// off.
		Button btnoff =(Button)findViewById(R.id.btoff);
		btnoff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
			
				if(mypref.getInt("Type",0)==0)
				{
					myd.tastiera = area;
					myd.regolazione = 0;
					if(mypref.getString("Famiglia", "0").matches("0")) {
						new taskComando().execute(myd);
					}else{
						new taskComandoPrime().execute(myd);
					}
				}
				else
				{
					nome_precedente=nome;
					nome=0;
					mod_regolazione=0;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						taskComandoCloud task = new taskComandoCloud();    
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
					else
					{
						taskComandoCloud task = new taskComandoCloud();    
						task.execute();
					}
				}
		    } });
		
		
		// Mode 4 is sent the same way as Off, without checking the current mode.
		Button btnantigelo =(Button)findViewById(R.id.btantigelo);
		btnantigelo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				
				if(mypref.getInt("Type",0)==0)
				{
					myd.tastiera = area;
					myd.regolazione = 4;
					if(mypref.getString("Famiglia", "0").matches("0")) {
						new taskComando().execute(myd);
					}else{
						new taskComandoPrime().execute(myd);
					}
				}
				else
				{
					nome_precedente=nome;
					nome=4;
					mod_regolazione=4;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						taskComandoCloud task = new taskComandoCloud();    
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
					else
					{
						taskComandoCloud task = new taskComandoCloud();    
						task.execute();
					}
				}
		    } });
		

	}
	
/**
 * Reads the firmware major version and the panel index from mypref, then paints the background
 * chosen by the sfondo preference (0 to 4); other values keep the layout's background.
 */
public void sfondo()
{
	
	RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativelayoutclimadet);
	
	// If either value fails to parse, both are reset to 0: Id "x" with FirmwareVersionMajor "3"
	// leaves firm and IndiceCentrale at 0.
	try
	{
		firm = Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
		IndiceCentrale = Integer.parseInt(mypref.getString("Id", "0"));
	}catch(Exception e){
		e.printStackTrace();
		firm = 0;
		IndiceCentrale = 0;
	}
	
	int s =mypref.getInt("sfondo", 0);
	// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
	if (Build.VERSION.SDK_INT < 16)
	{
		switch (s)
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
		    }	
	}
	else
	{
		switch (s)
		{		
			case 0:  
				
				relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
	        break;
		case 1: 
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
			break;
		case 2:  
			
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
			break;
		case 3: 
			
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
			break;
		case 4:  
			
			relativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
			break;			    
		}
		
	}
	
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.climadettaglio);
			
		// Runs first because the Type test below needs mypref and the next two lines need
		// appState.
		carico_stringhe();
		
		DeviceId = appState.DeviceID;
		Api_Token = appState.Api_token;
		
		Generale = getSharedPreferences("Generale", 0);
		
		// The two panel types carry the same data under different extra names, matching the two
		// key sets this screen itself sends to ClimaManuale and ClimaOre.
		if(mypref.getInt("Type",0)==0)
		{
			Intent intent=getIntent();
			area  = intent.getIntExtra("Areatermica", -1);
			nome  = intent.getIntExtra("Nome", 0);
			stato  = intent.getBooleanExtra("Stato", false);
			temp  = intent.getIntExtra("Temp", 0);
			Testotastiera =intent.getStringExtra("Qualetastiera");
			termo=intent.getIntExtra("Termostato", 0);
		}
		else
		{
			area = getIntent().getIntExtra("Id_tastiera", -1);
			nome = getIntent().getIntExtra("Mode", 0);
			stato = getIntent().getBooleanExtra("Stagione", false); 
			temp = getIntent().getIntExtra("Temperatura_rilevata",0); 
			Testotastiera = getIntent().getStringExtra("Nome");
			termo = getIntent().getIntExtra("IsOn",0);
			temp_manuale = getIntent().getIntExtra("Temperatura_manuale",0);
		}
		
		// The views need the extras just read; sfondo runs last and sets IndiceCentrale for cloud
		// commands.
		carico_oggetti(); 
		
		sfondo();
	    
	}   

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Key code 4 is the Back key; it follows the same route as the Previous button and returns
		// true so the default back handling does not also run.
		if (keyCode == 4) { // tasto Indietro
			
			if(appState.getNum_tastiere()==1)
			startActivity(new Intent(ClimaDettaglio.this,Principale.class));
			else
			startActivity(new Intent(ClimaDettaglio.this,ClimaLista.class));
		
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	 public void onConfigurationChanged(Configuration newConfig) 
	 {
		 super.onConfigurationChanged(newConfig);
		 
		     // Only landscape and portrait rebuild the screen: the layout is inflated again and
		     // all three setup steps rerun with the current nome, temp and stato, so the label
		     // shows the latest mode.
		     if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		     setContentView(R.layout.climadettaglio);  
		     carico_stringhe();
		     carico_oggetti();
		     sfondo();
		     }
		     else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		     setContentView(R.layout.climadettaglio);
		     carico_stringhe();
		     carico_oggetti();
		     sfondo();
		     }
	 }
	
	//Esegue un Comando Clima (Off,Manuale,Giornaliero, ecc.)

		private class taskComando extends AsyncTask<stClimaDettaglio, String, Boolean> 
		{
			/**
			 * Sends a mode change to a direct panel through Comm; the dialog is created along with
			 * the task on the UI thread, shown in onPreExecute and dismissed in onPostExecute.
			 */
			private ProgressDialog Dialog = new ProgressDialog(ClimaDettaglio.this);
			

			@Override
		      protected void onPreExecute() 
			{
		      	Dialog.setMessage(caricamento);
		          	Dialog.show();
		      }
		  
		      @Override
		      protected void onProgressUpdate(String... progress) {
	
		            Dialog.setMessage(progress[0]);
		        
		      }
	
			@Override
			protected Boolean doInBackground(stClimaDettaglio... params) 
			{
	
				// x stays 0 only while every step succeeds; it becomes 1, or the open call's
				// nonzero result, otherwise.
				stClimaDettaglio dat = params[0];
				
				int x = 0;

				try 
				{
					// open_wiznet gets host, password bytes and port, while net_sl_open also takes
					// user and user code; a result of 0 is taken as an open connection.
					if(lann==0)
						 x = (int) mycomm.open_wiznet(dat.INDIRIZZO,dat.PASS.getBytes(),dat.PORTA);
					else
						x = mycomm.net_sl_open(dat.INDIRIZZO,dat.PORTA,dat.USER,dat.PASS,dat.CODUTENTE);		
				
					if(x==0)
					{
						// The firmware revision is read before writing; a failed read skips the
						// write. Scrivi_stato takes a zone counted from 0, so area 1 becomes 0.
						if(mycomm.LeggiRevisioneFirmwareNoMsg() != true)
						{ 
							x=1; 
						}
						else
						if(mycomm.Scrivi_stato(myd.regolazione,myd.tastiera - 1,0) == true) 
						{ 
							x=0; 
						}
						else
							x = 1;
					}
					
					// la connessione viene chiusa anche se l'apertura non e' riuscita
					if(lann==0)
						mycomm.close_wiznet();
					else
						mycomm.net_sl_close();
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}

				// The executed text reaches the dialog just before onPostExecute dismisses it.
				if(x==0) 
				{
					
					publishProgress(executed);
					return true; //riuscito
				}
				else
					return false; //nonriuscito
			}

			@Override
			protected void onPostExecute(Boolean result) 
			{
				Dialog.dismiss();
				if(result) {
					Toast.makeText(getApplicationContext(), 
						 getApplicationContext().getString(R.string.com_exe), 
									Toast.LENGTH_LONG).show();
					// On success nome takes the sent mode; modes 0 and 4 only relabel this screen,
					// while 1 to 3 open the matching editor with the direct key set.
					nome=myd.regolazione;
					switch(myd.regolazione)
					{
					case 0: //OFF
						statoarea.setText(R.string.Off);	
						statoarea.setTypeface(tf);		
						stagione.setVisibility(View.INVISIBLE);
						break;
					case 1: //Manuale
						Intent intent = new Intent(ClimaDettaglio.this,ClimaManuale.class);
						
						intent.putExtra("Areatermica", area);
						intent.putExtra("Nome", myd.regolazione);
						intent.putExtra("Temp", temp);
						intent.putExtra("Stato", stato);
						intent.putExtra("Qualetastiera", Testotastiera);
						intent.putExtra("Termostato", termo);
						startActivity(intent);
						break;
					case 2: //Giornaliero
						Intent intenta = new Intent(ClimaDettaglio.this,ClimaOre.class);
						intenta.putExtra("Areatermica", area);
						intenta.putExtra("Nome", myd.regolazione);
						intenta.putExtra("Temp", temp);
						intenta.putExtra("Tipo", 2);
						intenta.putExtra("Stato", stato);
						intenta.putExtra("Qualetastiera", Testotastiera);
						intenta.putExtra("Termostato", termo);
						startActivity(intenta);
						break;
					case 3: //Settimanale
						Intent intentb = new Intent(ClimaDettaglio.this,ClimaOre.class);
						intentb.putExtra("Areatermica", area);
						intentb.putExtra("Nome", myd.regolazione);
						intentb.putExtra("Temp", temp);
						intentb.putExtra("Tipo", 3);
						intentb.putExtra("Stato", stato);
						intentb.putExtra("Qualetastiera", Testotastiera);
						intentb.putExtra("Termostato", termo);
						startActivity(intentb);
						break;
					case 4: //Antigelo
						statoarea.setText(R.string.Antigelo);
						statoarea.setTypeface(tf);		
						stagione.setVisibility(View.INVISIBLE);						
						break;
					}
				}
				else {
					Toast.makeText(getApplicationContext(), 
					       getApplicationContext().getString(R.string.socker), 
					       Toast.LENGTH_SHORT).show();
	
				}
			}
		}
/*----------------------------------------------------------------------------------------------------------------------------------------------*/

		
		private class taskComandoPrime extends AsyncTask<stClimaDettaglio, String, Boolean>
		{
			/**
			 * Variant for panels whose Famiglia is not "0": the write goes through
			 * appState.WriteDatoTermostatoPrime instead of Comm, with host, port, link type and
			 * password read again from mypref.
			 */
			private ProgressDialog Dialog = new ProgressDialog(ClimaDettaglio.this);


			@Override
			protected void onPreExecute()
			{
				Dialog.setMessage(caricamento);
				Dialog.show();
			}

			@Override
			protected void onProgressUpdate(String... progress) {

				Dialog.setMessage(progress[0]);

			}

			@Override
			protected Boolean doInBackground(stClimaDettaglio... params) {

				int x = 0;
				String indirizzo;
				int porta;
				byte lan;
				String psw;

				indirizzo = mypref.getString("Host", "");
				// Used only when Porta holds text that is not a number; for example "abc" gives
				// 6004, unlike the 5004 fallback in carico_oggetti, while a missing key still
				// gives 5004.
				porta = 6004;

				String portaStr;
				portaStr = mypref.getString("Porta", "5004");


				// An empty Porta returns null, which onPostExecute treats as failure.
				if(portaStr.equals("")){
					return null;
				}
				try
				{
					porta = Integer.parseInt(portaStr);
				}catch(Exception e){}

				lan = (byte)mypref.getInt("Lan", 0);
				psw=mypref.getString("Password", "pass");

				// The zone is sent counted from 0 and the mode last; a result of -1 is the only
				// one treated as failure.
				x = appState.WriteDatoTermostatoPrime(indirizzo, lan, porta, psw,codut,myd.tastiera - 1,0,myd.regolazione);

				if(x!=-1)
				{
					publishProgress(executed);
					return true; //riuscito
				}
				else
					return false; //nonriuscito
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				Dialog.dismiss();
				// The null check covers the early return for an empty port.
				if(result != null && result) {
					Toast.makeText(getApplicationContext(),
							getApplicationContext().getString(R.string.com_exe),
							Toast.LENGTH_LONG).show();
					nome=myd.regolazione;
					switch(myd.regolazione)
					{
						case 0: //OFF
							statoarea.setText(R.string.Off);
							statoarea.setTypeface(tf);
							stagione.setVisibility(View.INVISIBLE);
							break;
						case 1: //Manuale
							Intent intent = new Intent(ClimaDettaglio.this,ClimaManuale.class);

							intent.putExtra("Areatermica", area);
							intent.putExtra("Nome", myd.regolazione);
							intent.putExtra("Temp", temp);
							intent.putExtra("Stato", stato);
							intent.putExtra("Qualetastiera", Testotastiera);
							intent.putExtra("Termostato", termo);
							startActivity(intent);
							break;
						case 2: //Giornaliero
							Intent intenta = new Intent(ClimaDettaglio.this,ClimaOre.class);
							intenta.putExtra("Areatermica", area);
							intenta.putExtra("Nome", myd.regolazione);
							intenta.putExtra("Temp", temp);
							intenta.putExtra("Tipo", 2);
							intenta.putExtra("Stato", stato);
							intenta.putExtra("Qualetastiera", Testotastiera);
							intenta.putExtra("Termostato", termo);
							startActivity(intenta);
							break;
						case 3: //Settimanale
							Intent intentb = new Intent(ClimaDettaglio.this,ClimaOre.class);
							intentb.putExtra("Areatermica", area);
							intentb.putExtra("Nome", myd.regolazione);
							intentb.putExtra("Temp", temp);
							intentb.putExtra("Tipo", 3);
							intentb.putExtra("Stato", stato);
							intentb.putExtra("Qualetastiera", Testotastiera);
							intentb.putExtra("Termostato", termo);
							startActivity(intentb);
							break;
						case 4: //Antigelo
							statoarea.setText(R.string.Antigelo);
							statoarea.setTypeface(tf);
							stagione.setVisibility(View.INVISIBLE);
							break;
					}
				}
				else {
					Toast.makeText(getApplicationContext(),
							getApplicationContext().getString(R.string.socker),
							Toast.LENGTH_SHORT).show();

				}
			}
		}
	

	private class taskComandoCloud extends AsyncTask<Void,Void,Boolean> 
	{
	
		/**
		 * Sends the mode change to a cloud panel through appState.SetThermostat; any exception is
		 * reported as false.
		 */
		private ProgressDialog Dialog = new ProgressDialog(ClimaDettaglio.this);
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			Dialog.setMessage(caricamento);
	      	Dialog.show();
		}
	
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try 
			{		
				                    
					// Sends nome, already switched to the requested mode, the season as 1 or 0,
					// and temp_manuale, addressed by IndiceCentrale and the zone area.
					return appState.SetThermostat(DeviceId, Api_Token, IndiceCentrale, area, nome, stato ? 1 : 0, temp_manuale);
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return false;
		}
	
		@Override
		protected void onPostExecute(Boolean feedback) 
		{
			super.onPostExecute(feedback);
			
			Dialog.dismiss();
			// Only success gives feedback. A false result closes the dialog and restores the previous mode.
			if(feedback) {
				Toast.makeText(getApplicationContext(), 
					 getApplicationContext().getString(R.string.com_exe), 
								Toast.LENGTH_LONG).show();
				// Modes 1 to 3 open the editor with the cloud key set, passing nome as Mode; 0 and
				// 4 only relabel this screen.
				switch(mod_regolazione)
				{
				case 0: //OFF
					statoarea.setText(R.string.Off);	
					statoarea.setTypeface(tf);		
					stagione.setVisibility(View.INVISIBLE);
					break;
				case 1: //Manuale
					Intent intent = new Intent(ClimaDettaglio.this,ClimaManuale.class);
					
					intent.putExtra("Id_tastiera", area);
					intent.putExtra("Mode", nome);
					intent.putExtra("Stagione", stato);
					intent.putExtra("Temperatura_rilevata", temp);
					intent.putExtra("Nome", Testotastiera);
					intent.putExtra("IsOn", termo);
					intent.putExtra("Temperatura_manuale", temp_manuale);
					startActivity(intent);
					break;
				case 2: //Giornaliero
					Intent intenta = new Intent(ClimaDettaglio.this,ClimaOre.class);
					intenta.putExtra("Id_tastiera", area);
					intenta.putExtra("Mode", nome);
					intenta.putExtra("Stagione", stato);
					intenta.putExtra("Temperatura_rilevata", temp);
					intenta.putExtra("Nome", Testotastiera);
					intenta.putExtra("IsOn", termo);
					intenta.putExtra("Temperatura_manuale", temp_manuale);
					intenta.putExtra("Tipo", 2);
					startActivity(intenta);
					break;
				case 3: //Settimanale
					Intent intentb = new Intent(ClimaDettaglio.this,ClimaOre.class);
					intentb.putExtra("Id_tastiera", area);
					intentb.putExtra("Mode", nome);
					intentb.putExtra("Stagione", stato);
					intentb.putExtra("Temperatura_rilevata", temp);
					intentb.putExtra("Nome", Testotastiera);
					intentb.putExtra("IsOn", termo);
					intentb.putExtra("Temperatura_manuale", temp_manuale);
					intentb.putExtra("Tipo", 3);
					startActivity(intentb);
					break;
				case 4: //Antigelo
					statoarea.setText(R.string.Antigelo);
					statoarea.setTypeface(tf);		
					stagione.setVisibility(View.INVISIBLE);						
					break;
					
				}
			} else
				nome=nome_precedente;
			
		}
	
	}
	
	/**
	 * Connection settings and command for taskComando and taskComandoPrime; the single instance
	 * myd is shared, and each button writes tastiera and regolazione into it just before starting
	 * a task.
	 */
	private class stClimaDettaglio
	{
		String INDIRIZZO;
		int PORTA;
		String USER;
		String PASS;
		String CODUTENTE;
		
		/**
		 * Zone number as in area, counted from 1; regolazione is the mode, 0 to 4, to write.
		 */
		int tastiera;
		int regolazione;
	}
	
}
