/*
 * Shows the event log of the selected centrale in a list, reading it by one of three routes chosen
 * from that centrale's saved preferences. When "Type" is 0, the user picks how many events to
 * fetch (10 to 250). An AsyncTask then reads them either directly through Comm (Famiglia "0") or
 * through the application object's GetLoggerJava. Any other Type fetches events from the cloud
 * with the device id and API token, first validating a user code if none is cached for the
 * centrale. The inner tasks share the activity's mypref, codut, quanti, IndiceCentrale and Dialog,
 * and leave their results in loggerAdapter or loggerAdapterCloud for later reattachment.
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
import android.util.Log;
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

public class logger extends Activity {
	TextView tv;
	TextView tvscenario;
	private Typeface tf;
	private Typeface tfbarra;
	String daticentrale;
	SharedPreferences mypref;
	SharedPreferences generale;
	Boolean lettura_ok;
	public int portas;
	private String loading="";
	private Context _this;
	/**
	 * Filled from the first entry returned by LeggiElementiLogger; its Testa and Coda bound the
	 * partial reads in leggiLogger.
	 */
	private Comm.valLog vl;//mappe dei puntatori logger
	private byte lann=-1;
	private int testa=65535;
	private int coda=65535;
	public String codutente;
	
	public String ind;
	public String user;
	public String pass;
	public int result = 255;
	public String porta;
	int port = 0;
    public String executed; // com exe
  	/**
  	 * Event count for the local reads, set only when the count dialog is confirmed: 10, 20, 50,
  	 * 100 or 250.
  	 */
  	private int quanti=0;
  	ListView listView;
  	ProgressDialog Dialog;
  	ItemLoggerAdapter loggerAdapter; //adatter di itemlogger per questa classe
  	ItemLoggerAdapterCloud loggerAdapterCloud; //adatter di itemlogger per questa classe
  	public String lognum;
  	public String codiceerrato;
  	public String caricamento;
  	public String ok;
	public String codut;
	public String testoCodice;
	public String titoloCodice;
	String Api_Token;
	String DeviceId;
	ItemDatiCentraleCloud DatiCentrale;
	/**
	 * Replaced by leggiLoggerCloudRun on a worker thread and then read in the runnable it posts to
	 * the UI thread.
	 */
	ArrayList<ItemEventiCentrali> EventiCentale = new ArrayList<ItemEventiCentrali>();
	Boolean RisultatatoLogger = false;
	glob appState;
	int IndiceCentrale;
	int firm;
	String centrale;
	Button bthomelogger;
	Button btprevlogger;
	
	/**
	 * Must run before sfondo and carico_oggetti, because both read appState, which is cached here.
	 */
	public void carico_stringhe()
	{
		titoloCodice=getString(R.string.coduten);
		testoCodice=getString(R.string.testocod);
		executed = getString(R.string.com_exe); // com exe
		ok = getString(R.string.ok);
		caricamento= getString(R.string.caricamento);
		lognum = getString(R.string.numeventilog);
		codiceerrato = getString(R.string.codiceerrato);
		loading = getString(R.string.caricamento);
		appState = (glob) getApplicationContext();
	}//carico_stringhe
	
	/**
	 * Needs a prior setContentView, since every view is looked up in the current layout. The two
	 * buttons start Principale or intrusione on top of this activity.
	 */
	public void carico_oggetti()
	{
		tfbarra=Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro-Bold.otf");
		tf=Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
		tv =(TextView) findViewById(R.id.centralelogger); 
		tv.setText(appState.getDescrizione());
		tvscenario = (TextView) findViewById(R.id.scenarilogger);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		bthomelogger=(Button) findViewById(R.id.homelogger);
		bthomelogger.setTypeface(tf);
		bthomelogger.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				Intent intent = new Intent(logger.this,Principale.class);
                startActivity(intent);
			}});
		btprevlogger=(Button) findViewById(R.id.prevlogger);
		btprevlogger.setTypeface(tf);
		btprevlogger.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				Intent intent = new Intent(logger.this,intrusione.class);
                startActivity(intent);
			}});
		TextView TvLbLogger =(TextView) findViewById(R.id.lblogger); 
		TvLbLogger.setTypeface(tf);
		listView = (ListView) findViewById(R.id.lvlogger);
	}
	
	/**
	 * Picks the preferences file for the current centrale, then reads the firmware major version
	 * and the cloud Id from it. It also sets the layout background from the "sfondo" index.
	 */
	public void sfondo()
	{
		// For example, centrale 0 reads "Dati" and centrale 3 reads "Dati3".
		if(appState.getCentrale()==0)daticentrale="Dati"; else daticentrale="Dati"+(int)appState.getCentrale();	
		mypref = getSharedPreferences(daticentrale, 0);
		//sfondo
		RelativeLayout li;
        li = (RelativeLayout) findViewById(R.id.relativelayoutlogger);
        try{
        	
        	String StringFirm = mypref.getString("FirmwareVersionMajor", "0");
    		firm = Integer.parseInt(StringFirm); 
    		String indice_centrale = mypref.getString("Id", "0");
    		IndiceCentrale  = Integer.parseInt(indice_centrale); 
        }catch (Exception e){e.printStackTrace(); firm = 0;IndiceCentrale=0;}
        // Only indexes 0 to 4 are handled; any other value keeps the layout's own background.
        switch(mypref.getInt("sfondo",0))
        {
          case 0:li.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));break;
          case 1:li.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));break;
          case 2:li.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));break;
          case 3:li.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));break;
          case 4:li.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));break;
        }	
	}
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.logger);  
			_this=this;
			lettura_ok = false;
			carico_stringhe();
			sfondo();
			carico_oggetti();
			generale = getSharedPreferences("Generale", 0);
		    centrale = generale.getString("centrale","0");
		    refreshAll();
	}

	/**
	 * Branches on the stored "Type". Type 0 reads the log locally after a count dialog; any other
	 * value takes the cloud route.
	 */
	private void refreshAll() {
		if(mypref.getInt("Type", 0)==0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	               builder.setTitle(R.string.loggernumero);

	               CharSequence[] items = {"10","20", "50","100","250"};
				   builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int select) {
				       }
				  });
	               builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int select) {
					   // The positive button's argument is a button constant, not a list index, so
					   // quanti is recomputed from the checked position below.
					   quanti = select;
					   AlertDialog alert = (AlertDialog)dialog;
					   ListView mListView = alert.getListView();
					    Object item = mListView.getAdapter().getItem(mListView.getCheckedItemPosition());
					    
					    quanti=mListView.getCheckedItemPosition();
					    // Position maps to count; for example, the default position 0 gives 10 and
					    // position 3 gives 100.
					    switch(mListView.getCheckedItemPosition())
					    {
					       case 0:quanti =10;break;
					       case 1:quanti =20;break;
					       case 2:quanti =50;break;
					       case 3:quanti =100;break;
					       case 4:quanti =250;break;
					    }
					    
					    // codut is set here, before either task starts, because LeggiLoggerPrime
					    // reads it directly.
					    codut = mypref.getString("CodUtente", "");
					    // No stored code: the one typed on the areas or zones screen for this session.
					    if(codut.equals("")) codut = appState.getglobcodut();
					    // Famiglia "0" uses the direct Comm protocol; any other value goes through
					    // GetLoggerJava.
					    if(mypref.getString("Famiglia", "0").matches("0"))
					    {
							leggiLogger logLog = new leggiLogger();
							// From API 11, plain execute runs tasks one after another on a single
							// background thread, so the thread pool executor is used there
							// instead.
							if (Build.VERSION.SDK_INT < 11) {
								logLog.execute((Void[]) null); 
							}
							else {
								logLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
							}
					    }
					    else
					    {
					    	LeggiLoggerPrime logLog = new LeggiLoggerPrime();
					    	if (Build.VERSION.SDK_INT < 11) {
								logLog.execute((Void[]) null); 
							}
							else {
								logLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
							}
					    }
				   }
				  });
	               builder.setNegativeButton(R.string.labelannulla,
	                          new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                       }
	                   });
	               AlertDialog alert = builder.create();
	               alert.show();
		}
		else
		{
			// Collects the cloud credentials and this centrale's data. Any exception is only
			// logged, which leaves these fields as they were.
			try {
				DeviceId = appState.DeviceID;// Device ID
				Api_Token = appState.Api_token;// Api_Token
				DatiCentrale = (ItemDatiCentraleCloud) appState.getDatiCentrale().get(appState.getCentrale());
				appState.setRevisioneFirmware(firm);
				
			}catch (Exception e){Log.i(e.getMessage(),"");}
			
			// The cached cloud code is looked up by the "centrale" string from "Generale", parsed
			// as an int; a null or empty code triggers the prompt.
			if(appState.getCodiceUtenteCloud(Integer.parseInt(centrale))==null ||appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals("")){	
				final EditText edittext = new EditText(this);
				// The input is numeric and masked like a password. The focus listener forces the
				// soft keyboard up when the field gains or loses focus.
				edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
				edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
	       			   @Override 
	       			   public void onFocusChange(View v, boolean hasFocus) { 
	       			      InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	       			      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY); 
	       			   } 
	       			});
	
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle(titoloCodice);
	            builder.setMessage(testoCodice);
	            builder.setView(edittext);
	            builder.setPositiveButton(ok,
	                       new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	edittext.clearFocus();
	                    	InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	                    	imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0); 
	                        
	                   		// Codes shorter than 4 characters only show a toast; the dialog still
	                   		// closes and nothing is read.
	                   		if (edittext.length() < 4) {
	                             Toast.makeText(getApplicationContext(), codiceerrato, Toast.LENGTH_SHORT).show();
	                        } else {
	                        	appState.setCodiceUtente(edittext.getText().toString());
	                            codut = edittext.getText().toString().trim();
								// Created here because Authenticateclass shows this shared Dialog
								// and leggiLoggerCloudRun later dismisses it.
								Dialog = new ProgressDialog(logger.this);
							if (Build.VERSION.SDK_INT < 11) {
								new Authenticateclass().execute((Void[]) null);
							}
							else {
								new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
							}									
	                        }
	                   		
	                    }
	                   });
	            builder.show();
			}else
			{
				// A cached code skips authentication and goes straight to the cloud read, which
				// dismisses this dialog.
				Dialog = new ProgressDialog(logger.this);
				Dialog.setMessage(loading);
				Dialog.show();
				 
				leggiLoggerCloudRun();
			}
		}
	}
	

	/**
	 * Runs ListaEventi on a plain thread and records success in RisultatatoLogger. It then posts
	 * the list update to the UI thread. It expects Dialog to be already created, since both exits
	 * dismiss it.
	 */
	private void leggiLoggerCloudRun() {
    	Thread tread = new Thread() {
			public void run() {
				try {
					EventiCentale = appState.ListaEventi(IndiceCentrale, DeviceId,
							Api_Token,null);
					RisultatatoLogger = true;
				} catch (Exception e2) {
					e2.printStackTrace();
					RisultatatoLogger = false;
							 
				}
		try{
            runOnUiThread(new Runnable(){
            @Override
            public void run(){
            	Dialog.dismiss();
            	// A failed or empty result only closes the dialog; the list keeps whatever adapter
            	// it had.
            	if(RisultatatoLogger && EventiCentale.size()!= 0){

            		loggerAdapterCloud = new ItemLoggerAdapterCloud(logger.this,R.layout.itemlog, EventiCentale);
            		listView.setAdapter(loggerAdapterCloud);
		              
        		}
            	
            }});
        }catch (Exception e) {
        	Dialog.dismiss();
        	e.printStackTrace();}
				
    }};
    		tread.start();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.logger);
			carico_stringhe();
			sfondo();
			carico_oggetti();
			if(lettura_ok)listView.setAdapter(loggerAdapter); 
			// Runs after the local adapter, so when both adapters exist the cloud one is shown.
			if(loggerAdapterCloud!= null)listView.setAdapter(loggerAdapterCloud);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { 
			setContentView(R.layout.logger);
			 carico_stringhe();
			 sfondo();
			 carico_oggetti();
			 if(lettura_ok)listView.setAdapter(loggerAdapter); 
			 if(loggerAdapterCloud!= null)listView.setAdapter(loggerAdapterCloud);
		}
     }

	// lettura logger tabulare
		
	class leggiLogger extends AsyncTask<Void,Void,Void>
	{
	/**
	 * The task's own Dialog hides the activity's Dialog field inside this class.
	 */
	private Comm mycomm=new Comm(getApplicationContext());
	private ProgressDialog Dialog= new ProgressDialog(logger.this);
    ArrayList<ItemLogger> users = new ArrayList<ItemLogger>();
	
    @Override
	protected void onPreExecute()
	{
	Dialog.setMessage(loading);
    Dialog.show(); 
	}

	@Override
	protected Void doInBackground(Void... params) {
		ArrayList<Comm.st_logger> sl= new ArrayList<Comm.st_logger>();
    	ArrayList<Comm.st_logger> sl_cmd= new ArrayList<Comm.st_logger>();
	    ArrayList<Comm.st_Aree> sl_aree =new ArrayList<Comm.st_Aree>();
		Comm.st_logger logger;
		
		// The file is chosen from the "Generale" centrale string here, not from appState as in
		// sfondo.
		if("0".equals(getSharedPreferences("Generale", 0).getString("centrale","0"))) daticentrale="Dati";
		else daticentrale="Dati"+(int)appState.getCentrale();
		final SharedPreferences mypref=getSharedPreferences(daticentrale, 0);
		
		ind = mypref.getString("Host","192.168.0.32");
		mycomm.setHost(ind);
		String portaLetta = mypref.getString("Porta","5004");
		// An empty or non-numeric port aborts before any connection is made.
		if(portaLetta.equals(""))return null;
		try{
			portas = Integer.parseInt(portaLetta);
		}catch(NumberFormatException e){ return null; }
		mycomm.setPorta(portas);
		lann = (byte)mypref.getInt("Lan",0);
		mycomm.setLan(lann);
		//proprietà codice utente e login
		codutente = mypref.getString("CodUtente", "");
		user = mypref.getString("Utente", "admin");
		mycomm.setuser(user);
		pass = mypref.getString("Password", "pass");
		mycomm.setpass(pass);
		codut = mypref.getString("CodUtente", "");
		if(codut.equals("")) codut = appState.getglobcodut();
		mycomm.setcodeute(codut);
		porta = mypref.getString("Porta", "5004");
		// Reads the same "Porta" key already validated above, so this parse sees the same number.
		port = Integer.parseInt(porta);		
		int esito;
	    // Lan 0 opens with open_wiznet using the password bytes; other values use net_sl_open with
	    // user, password and user code. Only a result of 0 continues.
	    if(lann==0)esito = (int)mycomm.open_wiznet(ind, pass.getBytes(), portas);
	    else esito = mycomm.net_sl_open(ind, port, user, pass, codut);
	    if(esito == 0)
	    {
	    	//dall'agent leggo i dati
        	try {
        		// The logger is read only after both the customisation and the firmware revision
        		// are read successfully.
        		if(mycomm.leggipersonalizzazione() && mycomm.LeggiRevisioneFirmwareNoMsg())
        		{
        			ArrayList<Comm.valLog> sl_log= new ArrayList<Comm.valLog>();
	         		if (mycomm.LeggiElementiLogger(sl_log)==0)
	         	    		{
	         			        vl=sl_log.get(0);
		         		  // leggo i comandi remoti e gli esiti
		        		       mycomm.LeggiLoggerComandi(sl_cmd, vl.Testa, quanti, vl.Coda, sl_aree);
		        		       if(mycomm.LeggiLoggerparziale(sl,vl.Testa, quanti,vl.Coda)==0)
				        		   {
		        		       		for(int i=0;i<sl.size();i++)
		        		       		{
		        		       		logger=sl.get(i);
		        		       		// Records are paired by position. When the command list has an
		        		       		// entry at i with Locazione "254", the event's location
		        		       		// becomes the localised remote label.
		        		       		if(i<sl_cmd.size() && sl_cmd.get(i).Locazione.equals("254"))logger.Locazione=getString(R.string.Daremoto);
		        		       		ItemLogger log = new ItemLogger(logger.numero,logger.Descrizione,logger.Data,logger.Locazione,logger.Agente,logger.Area1,logger.Area2,logger.Area3,logger.Area4,logger.Area5,logger.Area6,logger.Area7,logger.Area8,logger.Area9,logger.Area10,logger.Area11,logger.Area12,logger.Area13,logger.Area14,logger.Area15);
		        		       		users.add(log);
		        		       		}
				        		   }
	         	    		}
        		}
	   		} catch (InterruptedException e) {
	   			e.printStackTrace();
	   		}
        	// Closes with the call that matches the open used above, again chosen by lann.
        	if(lann==0)mycomm.close_wiznet();
        	 else mycomm.net_sl_close();//chiudo attesa
	    }
        	
      		return null;
	}
	
	@Override
	protected void onPostExecute(Void unused)
	{
	Dialog.dismiss();
    // An empty list changes nothing on screen and shows no message.
    if(users.size()!=0)
    {
          lettura_ok = true;
          loggerAdapter = new ItemLoggerAdapter(logger.this,R.layout.itemlog, users);
          listView.setAdapter(loggerAdapter);
          tv.setText(appState.getDescrizione());
		  tvscenario.setText(appState.getDescrizioneScenario());
	   }
	}

	}		/* Fine della classe leggilogger (lettura dei logger standard) */
	
	// Lettura Logger per Agente

	class LeggiLoggerPrime extends AsyncTask<Void,Void,Void>{
		private ProgressDialog Dialog= new ProgressDialog(logger.this);
		ArrayList<ItemLogger> users = new ArrayList<ItemLogger>();
			
			public LeggiLoggerPrime() {
			}
		
		@Override
		protected void onPreExecute()
		{
		Dialog.setMessage(loading);
	    Dialog.show(); 
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The host defaults to empty here. The port falls back to 6004 only if the stored text
			// is not numeric; empty text returns early.
			final String ind = mypref.getString("Host","");
			String porta = mypref.getString("Porta","5004");
			if(porta.equals(""))return null;
			int portas = 6004;
			try{
				portas = Integer.parseInt(porta);
			}
			catch(Exception exPort)	{}
			byte Lann = (byte)mypref.getInt("Lan",0);
			boolean isSol = mypref.getBoolean("IsSol", false);
			String pass = mypref.getString("Password", "pass");
			// Passes the codut and quanti set by the count dialog's positive button before this
			// task was started.
			users = appState.GetLoggerJava(ind, Lann, portas,
						pass, codut, quanti,isSol);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused)
		{
		Dialog.dismiss();
	 	    if(users.size()!=0)
	 	    {
		          lettura_ok = true;
		          loggerAdapter = new ItemLoggerAdapter(logger.this,R.layout.itemlog, users);
		          listView.setAdapter(loggerAdapter);
		          tv.setText(appState.getDescrizione());
				  tvscenario.setText(appState.getDescrizioneScenario());
		    }
		}
   }			/* Fine della classe leggilogger per agente*/
	
	/**
	 * A cloud read as an AsyncTask, returning success as a Boolean, with its own event list that
	 * hides the activity's EventiCentale.
	 */
	class leggiLoggerCloud extends AsyncTask<Void,Void,Boolean>
	{
		private ProgressDialog Dialog= new ProgressDialog(logger.this);
	    ArrayList<ItemLogger> users = new ArrayList<ItemLogger>();   
	    ArrayList<ItemEventiCentrali> EventiCentale = new ArrayList<ItemEventiCentrali>();
		
	    @Override
		protected void onPreExecute()
		{
		Dialog.setMessage(loading);
	    Dialog.show(); 
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				
				// "this" refers to the task's own list, not the activity field.
				this.EventiCentale = appState.ListaEventi(IndiceCentrale, DeviceId,
						Api_Token,null);
				return true;
			} catch (Exception e2) {
				e2.printStackTrace();
				return false;
						 
			}
		}
		
	@Override
		protected void onPostExecute(Boolean RisultatatoLogger)
		{
		Dialog.dismiss();
			if(RisultatatoLogger && EventiCentale.size()!= 0){

        		loggerAdapterCloud = new ItemLoggerAdapterCloud(logger.this,R.layout.itemlog, EventiCentale);
        		listView.setAdapter(loggerAdapterCloud);
	              
    		}
	    }

	}			/* Fine della classe leggilogger cloud*/
	
	/**
	 * Checks codut against the cloud with getAuthenticode; a response of "0" means accepted. Any
	 * other response is turned into text in codifica through the Codici_Errore array.
	 */
	private class Authenticateclass extends AsyncTask<Void, Void, Boolean>{
		  String result=null;
		  String codifica;
		  @Override
		  protected void onPreExecute() {
		  	super.onPreExecute();
	    	Dialog.setMessage(loading);
	        Dialog.show(); 
		  }
		  @Override
		  protected Boolean doInBackground(Void... params) {
			  try {
		    	String res = appState.getAuthenticode(DeviceId,Api_Token, IndiceCentrale,codut,"1");
	    		result =res;
		    	// A null response throws here and is handled in the catch, where result is still
		    	// null.
		    	if(res.equals("0")){
		    		return true;
		    	}else {
		    		String [] ErrorString = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
	    			codifica = appState.Codifica_Errore(result,ErrorString);
		    		return false;
		    		}
			  } catch (Exception e) {
				  e.printStackTrace();
	    		  String []ErrorString = getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
	    		  codifica = appState.Codifica_Errore(result,ErrorString);
	    		  return false;
	    		  
		    }
		 }
		  @Override
		  protected void onPostExecute(Boolean result) {
		  	super.onPostExecute(result);
		  	// On success the code is cached for this centrale and the cloud read starts, which
		  	// then closes Dialog. On failure the cached code is cleared and a toast is shown.
		  	if(result){
		 
		  		appState.setCodiceUtenteCloud(codut,Integer.parseInt(centrale));
		  		leggiLoggerCloudRun();	  				
	    	}else
	    	{
	    		Dialog.dismiss();
	    		appState.setCodiceUtenteCloud("",appState.getCentrale());
	    		Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
	      	}
		  }

	}

	
} // fine classe logger
