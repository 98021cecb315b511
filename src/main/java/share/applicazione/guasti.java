/*
 * Reads the fault state of the selected alarm panel and lists each active fault as localized text
 * in a ListView. onCreate loads strings, views and per-panel preferences, then refreshAll picks
 * one of three background readers: leggiGuasti over a direct Comm connection, LeggiGuastiPrime
 * through appState.GetGuastiJava, or leggiGuastiCloud through the cloud API. The cloud reader may
 * first need a user code prompt and a successful Authenticateclass check. Every reader turns set
 * bits of fault groups 0, 1 and 4 into text with DeterminaTipoGuasto. It swaps in a new adapter
 * only when at least one fault was found. sfondo must run before refreshAll because it sets
 * mypref, firm and IndiceCentrale, which the readers use.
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
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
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

public class guasti  extends Activity  {
	
	TextView tv,tvscenario,ticomandi;

	/**
	 * Shared "Generale" preferences; onCreate reads the selected panel index from them as a
	 * string.
	 */
	SharedPreferences generale;  
	/**
	 * Name of the per-panel preference file, "Dati" for panel 0 and "Dati" plus the index
	 * otherwise.
	 */
	String daticentrale, centrale;
	ListView listView;
	/**
	 * Per-panel preferences, set in sfondo; refreshAll, LeggiGuastiPrime and leggiGuastiCloud read
	 * them.
	 */
	SharedPreferences mypref;
	private glob appState;
	/**
	 * Major firmware version parsed in sfondo; it falls back to 0 if the stored text is not a
	 * number.
	 */
	int firm;
	private Typeface tf;
	Button prevg,homeg;
	/**
	 * User code sent with direct reads and cloud authentication; refreshAll fills it or the code
	 * dialog does.
	 */
	String Api_Token,DeviceId,codut;
	/**
	 * Panel id sent to the cloud calls, parsed from the "Id" preference in sfondo.
	 */
	int IndiceCentrale;
	String testoCodice,titoloCodice,codiceerrato,ok;
	private String loading="";
	/**
	 * Supplies the CMD_LEGGI_GUASTI command constant for the cloud raw read.
	 */
	Map mapparam=new Map();
	/**
	 * Kept as a field so onConfigurationChanged can reattach the last fault list after
	 * re-inflating the layout.
	 */
	ItemGuastiAdapter guastiAdapter;
	ItemDatiCentraleCloud DatiCentrale;

	/**
	 * Must run before carico_oggetti, which needs tf for the typefaces and appState for the panel
	 * and scenario descriptions.
	 */
	public void carico_stringhe()
	{
		loading = getString(R.string.caricamento);
		tf = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
		appState = ((glob)getApplicationContext());
	    //Imposto il titolo alla schermata
		titoloCodice=this.getString(R.string.coduten);
		testoCodice=this.getString(R.string.testocod);
		loading=this.getString(R.string.caricamento);
		codiceerrato=this.getString(R.string.codiceerrato);
		ok=this.getString(R.string.ok);
	}
	
	/**
	 * Binds the views of the current layout; it runs again after each orientation change because
	 * setContentView replaces every view.
	 */
	public void carico_oggetti()
	{
		tv=(TextView)this.findViewById(R.id.centraleguasti);
		tv.setText(appState.getDescrizione());
		
		tvscenario=(TextView)this.findViewById(R.id.scenariguasti);
	    tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		
		ticomandi=(TextView)this.findViewById(R.id.titologuasti);
		ticomandi.setTypeface(tf);
		
		prevg = (Button)this.findViewById(R.id.prevguasti);
		prevg.setTypeface(tf);
		
		homeg = (Button)this.findViewById(R.id.homeguasti);
		homeg.setTypeface(tf);
		
		// Opens the main screen; this activity is not finished, so it stays on the back stack.
		homeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(guasti.this,Principale.class);
		         startActivity(intent);
			}
		});
		
		prevg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(guasti.this,sistema.class);
		         startActivity(intent);
			}
		});
		
		listView=(ListView)this.findViewById(R.id.lvguasti);
	}
	
	/**
	 * Loads the per-panel preferences and sets the background chosen for this panel. For example,
	 * panel 3 uses the file "Dati3".
	 */
	public void sfondo()
	{
	     
	     if (appState.getCentrale()==0)
	 			daticentrale="Dati";
	 	 	else
	 		daticentrale="Dati"+(int)appState.getCentrale();
	 	mypref=getSharedPreferences(daticentrale,0);
	 	
	 	try{
	  	    // Both values are stored as strings, so a non-numeric value throws and the catch below
	  	    // resets both to 0.
	  	    firm=Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
	  	    IndiceCentrale =Integer.parseInt(mypref.getString("Id", "0"));
	 	}
	 	catch(Exception ex)
	 	{
	 		ex.printStackTrace();
	 		firm=0;
	 		IndiceCentrale =0;
	 	}
	   
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativelayoutgua); 
	    // Background index 0 to 4 picks a colour variant; any other value leaves the layout
	    // background unchanged.
	    int indice = mypref.getInt("sfondo", 0);
	    // Below API 16 the older setBackgroundDrawable is used, because View.setBackground exists
	    // only from API 16.
	    if ( android.os.Build.VERSION.SDK_INT < 16) {
	    		switch (indice){
		    		case 0:
		    			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
		    			break;	
		    		case 1: 
		    			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
		    			break;
		    		case 2: 
		    			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
		    			break;
		    		case 3: 
		    			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
		    			break;
		    		case 4: 
		    			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
		    			break;
	    		}    	 
	    }else {
	    		switch (indice){
		    		case 0:
		    			layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
		    			break;	
		    		case 1: 
		    			layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
		    			break;
		    		case 2: 
		    			layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
		    			break;
		    		case 3: 
		    			layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
		    			break;
		    		case 4: 
		    			layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
		    			break;
	    		} 
	    }
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.guasti);
	        
	        //carico i file di lingua
	        this.carico_stringhe();
	        //carico gli oggetti
	        this.carico_oggetti();
	        //metto lo sfondo
	        this.sfondo();
	        
	        // The selected panel index is kept as text; refreshAll and Authenticateclass later
	        // parse it with Integer.parseInt.
	        generale=getSharedPreferences("Generale",0);
		    centrale=generale.getString("centrale", "0");
		    
		    DeviceId=appState.DeviceID;
		    Api_Token=appState.Api_token;
	        
	        // Called after sfondo, because refreshAll reads mypref.
	        refreshAll();
	      
	 }
	 
	 /**
	  * Chooses the fault source. Panel type 0 is read directly, split by family. Any other type
	  * goes through the cloud, after a user code prompt if none is stored.
	  */
	 private void refreshAll()
	 {
		 if (mypref.getInt("Type", 0)==0){
			 codut=mypref.getString("CodUtente", "");
			 // matches with the pattern "0" is true only for the exact text "0", so any other
			 // family uses the GetGuastiJava reader.
			 if (mypref.getString("Famiglia", "0").matches("0")){ 
				 leggiGuasti task = new leggiGuasti();
			     // From API 11 the task runs on the thread pool so it can run in parallel with
			     // other tasks; older versions use the plain execute.
			     if (Build.VERSION.SDK_INT >= 11)
			    	 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			     else
			    	 task.execute((Void[])null); 
			 }
			 else 
			 {
				 LeggiGuastiPrime task = new LeggiGuastiPrime();
			     if (Build.VERSION.SDK_INT >= 11)
			    	 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			     else
			    	 task.execute((Void[])null);
			 }
		 }
		 else
		 {
		
		 // The cloud data for the panel is looked up by index; a failure is only logged, and the
		 // code prompt or read below still runs.
		 try {
			    DatiCentrale=((ItemDatiCentraleCloud)appState.getDatiCentrale().get(appState.getCentrale()));
			    appState.setRevisioneFirmware(firm);
			 }catch(Exception ex)
			 {
				 try {
				    ex.printStackTrace(); 
				 } catch(Exception e){ e.printStackTrace(); }
			 }
		 
		try{
			 // The null check uses appState.getCentrale(), while the empty check parses the stored
			 // "centrale" text. If that text is not a number, the catch below stops both the
			 // prompt and the read.
			 if (appState.getCodiceUtenteCloud(appState.getCentrale())==null || appState.getCodiceUtenteCloud(Integer.parseInt(centrale)).equals("")) 
			 {
	        		// Numeric, masked input for the user code; the focus listener forces the soft
	        		// keyboard open.
	        		final EditText input = new EditText(this);
	        		input.setInputType(InputType.TYPE_CLASS_NUMBER);
	        		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        			@Override
	        			public void onFocusChange(View v, boolean hasFocus) {
	        			   InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        			   imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	        			 }
	        	    });
	        		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    		builder.setTitle(titoloCodice);
    	    		builder.setMessage(testoCodice);
    	    		builder.setView(input);
    	    		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
    	    		    public void onClick(DialogInterface dialog, int whichButton) {
    	    		    	input.clearFocus();
    	    		    	InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	    		    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	        		    	// Codes shorter than 4 characters only show an error toast; the dialog
	        		    	// closes and no read starts.
	        		    	if (input.length() < 4) {
	        		    		Toast.makeText(getApplicationContext(),codiceerrato, Toast.LENGTH_SHORT).show();
	        		    	}else{
	        		    	      // The code is stored untrimmed in appState, but codut gets the
	        		    	      // trimmed text that Authenticateclass sends.
	        		    	      appState.setCodiceUtenteCloud(input.getText().toString(),appState.getCentrale());
	            		    	  codut = input.getText().toString().trim();
			       					if(android.os.Build.VERSION.SDK_INT >= 11)
			       					    new Authenticateclass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
			       					else
			       					    new Authenticateclass().execute((Void[])null);	
	        		    	
	        		    	}
    	    		    }
    	    		});
	        		builder.show();
  
			 }
			 else 
			 {
				       // A user code is already stored, so the fault read starts without
				       // authenticating again.
				       leggiGuastiCloud task = new leggiGuastiCloud();
	                   if (Build.VERSION.SDK_INT >= 11)
	                	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	                    else
	                	    task.execute((Void[])null);		 
			 }
		
		}
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 
		 }
	 
	 }
	 
	  
	 /**
	  * Direct reader. It opens a connection with Comm, checks the customization and firmware, then
	  * reads the fault buffers. It decodes bytes 0, 1 and 4 of each buffer into fault texts.
	  */
	 private class leggiGuasti extends AsyncTask<Void, Void, Void> {
			private ProgressDialog Dialog = new ProgressDialog(guasti.this);
			private ArrayList<ItemGuasti> users = new ArrayList<ItemGuasti>();	
			
			/**
			 * Created when the task is constructed on the UI thread; host, port and credentials
			 * are set later in doInBackground.
			 */
			private Comm mComm=new Comm(getApplicationContext());
	     
		    byte lan;
		    
		    String host,password,utente,codeute;
		    int porta,portasl,stato;
		    String guasto;
		     
		    protected void onPreExecute() {
		        Dialog.setMessage(loading);
		        Dialog.show();
		    }
		     
		    protected Void doInBackground(final Void... args) {
		    // Recomputes the preference file name and reads a local mypref that hides the activity
		    // field.
		    if (appState.getCentrale()==0)
		    	daticentrale="Dati";
		    else
		    	daticentrale="Dati"+(int)appState.getCentrale();
		    
		    SharedPreferences mypref=getSharedPreferences(daticentrale,0);
		    host=mypref.getString("Host", "");
		    mComm.setHost(host);

		    String tempPorta=mypref.getString("Porta", "5004");
		    // An empty port ends the task before any connection is opened; onPostExecute still
		    // dismisses the dialog.
		    if(tempPorta.equals("")) return null;
		    
		    try{
		      porta=Integer.parseInt(tempPorta);
		    }catch(NumberFormatException e){ return null; }
		    mComm.setPorta(porta);
		    
		    // Lan 0 selects open_wiznet with the password bytes; any other value selects
		    // net_sl_open with user, password and user code.
		    lan=(byte)mypref.getInt("Lan",0);
		    mComm.setLan(lan);
		    
		    utente=mypref.getString("Utente", "admin");
		    mComm.setuser(utente);
		    
		    password=mypref.getString("Password", "pass");
		    mComm.setpass(password);
		    
		    codeute=mypref.getString("CodUtente", "0001");
		    mComm.setcodeute(codeute);
		    
		    stato=0;

		    // Parses the same "Porta" key again; it already parsed without error above, so portasl
		    // equals porta.
		    portasl=Integer.parseInt(mypref.getString("Porta", "5004"));
			users = new ArrayList<ItemGuasti>();
				try {
			     	   stato =lan==0 ? mComm.open_wiznet(host, password.getBytes(),porta):mComm.net_sl_open(host,portasl,utente,password,codeute);				 
		     		   // A status of 0 from the open call means success. Faults are read only if
		     		   // the customization read and the firmware read both return true.
		     		   if (stato==0) 
		     		   {
					    if(mComm.leggipersonalizzazione())
					    {
					    	if(mComm.LeggiRevisioneFirmwareNoMsg())
					    	{
					    	  //poi faccio la lettura dei guasti
					    	     tvscenario = (TextView)guasti.this.findViewById(R.id.scenariguasti);
					    	     int s;
					    	     byte i;
					    	     byte j;
							     ArrayList<Comm.buffguasti> listaGuasti = new ArrayList<Comm.buffguasti>();
							     // LeggiGuasti fills listaGuasti; a return value of 0 means the
							     // buffers are usable.
							     s=mComm.LeggiGuasti(listaGuasti);
								    if (s==0){
								    for (i=0;i<listaGuasti.size();i++)
								    {
								    	Comm.buffguasti buff=listaGuasti.get(i);
								    		    	    
								    	if (buff!=null){
								    		// Each set bit position j of byte 0 maps to group 0
								    		// entry j. Bytes 2 and 3 are not read.
								    		if (buff.buff[0]!=0){
								    			for (j=0;j<=7;j++){
								    				if (Comm.IsBitSet(buff.buff[0],j)) {
								    					guasto=DeterminaTipoGuasto((byte)0,j);
								    					// An empty text means that bit position has no fault
								    					// message, so no list item is added.
								    					if (guasto.matches("")==false) {
								    						ItemGuasti user = new ItemGuasti(guasto);
								    						users.add(user);
								    					}										
								    				}
								    			}
								    		}
									    		
								    		if (buff.buff[1]!=0){
								    			for (j=0;j<=7;j++){
								    				if (Comm.IsBitSet(buff.buff[1],j)) {
								    					guasto=DeterminaTipoGuasto((byte)1,j);
								    					if (guasto.matches("")==false) {
								    						ItemGuasti user = new ItemGuasti(guasto);
								    						users.add(user);
								    					}										
								    				}
								    			}
								    		}
								    		
								    		if (buff.buff[4]!=0){
								    			for (j=0;j<=7;j++){
								    				if (Comm.IsBitSet(buff.buff[4],j)) {
								    					guasto=DeterminaTipoGuasto((byte)4,j);
								    					if (guasto.matches("")==false) {
								    						ItemGuasti user = new ItemGuasti(guasto);
								    						users.add(user);
								    					}										
								    				}
								    			}
								    		}
								    	
								    	}
								    
								    }										
								 }
								
					     	}
					     }
				   }
					 				 
				}catch (InterruptedException e) {
					e.printStackTrace();
					
					}
				
			    // The transport chosen by lan is closed after the read, and also after an
			    // InterruptedException is caught.
			    if (lan==0)
			    	mComm.close_wiznet();
			    else
			    	mComm.net_sl_close();
			    
			    return null;
		    }
		     
		    /**
		     * With no faults the list view keeps whatever adapter it had before.
		     */
		    protected void onPostExecute(final Void unused) {
		    Dialog.dismiss();
		    if(users.size()>0){
		    guastiAdapter = new ItemGuastiAdapter(guasti.this, R.layout.itemguasti, users);
			listView.setAdapter(guastiAdapter);
			}
		    }
		    } 
	 
	 /**
	  * Reader for panels whose family is not "0". It asks appState.GetGuastiJava for one flag per
	  * fault position and uses the activity's mypref and codut.
	  */
	 private class LeggiGuastiPrime extends AsyncTask<Void, Void, Void> {
			private ProgressDialog Dialog = new ProgressDialog(guasti.this);
			private ArrayList<ItemGuasti> users = new ArrayList<ItemGuasti>();	
			
	     
		    byte lan;
		    
		    String host,password;
		    int porta;
		    String guasto;
		     
		    protected void onPreExecute() {
		        Dialog.setMessage(loading);
		        Dialog.show();
		    }
		     
			protected Void doInBackground(final Void... args) {
		    
		    host=mypref.getString("Host", "");

		    // The 6004 default stays only when the stored port text fails to parse. For example,
		    // "abc" gives 6004, while "5004" gives 5004.
		    porta=6004;
		    String tempPorta=mypref.getString("Porta", "5004");
		    if(tempPorta.equals("")) return null;
  
		    try{
		      porta=Integer.parseInt(tempPorta);
		    }catch(Exception e){};
		    
		    lan=(byte)mypref.getInt("Lan",0);

		    password=mypref.getString("Password", "pass");

			int[] lista=appState.GetGuastiJava(host,lan,porta,password,codut);
			// A failed read gives null and leaves the list as it was.
			if (lista!=null && lista.length!=0)
			{
				int a;
				// indici 0-7: gruppo 0, 8-15: gruppo 1, oltre 15: gruppo 4
				for (int i=0;i<lista.length;i++)
				{
					// A value of 1 marks an active fault. For example, index 10 becomes group 1,
					// entry 2 (text g10), and index 20 becomes group 4, entry 4 (text k4). Indexes
					// 16 to 19 map to group 4 entries 0 to 3, which have no text, so they add
					// nothing.
					a=lista[i];
					if (i<=7 && a==1) {
						guasto=DeterminaTipoGuasto((byte)0,(byte)i);
						if (guasto.matches("")==false) {
							ItemGuasti user = new ItemGuasti(guasto);
							users.add(user);
						}	
					}
					else if (i<=15 && i>7 && a==1)
					{
						guasto=DeterminaTipoGuasto((byte)1,(byte)(i-8));
						if (guasto.matches("")==false) {
							ItemGuasti user = new ItemGuasti(guasto);
							users.add(user);
						}
					}
					else if (i>15 && a==1)
					{
						guasto=DeterminaTipoGuasto((byte)4,(byte)(i-16));
						if (guasto.matches("")==false) {
							ItemGuasti user = new ItemGuasti(guasto);
							users.add(user);
						}
					}
				}
			}
			    
			    return null;
		    }
		     
		    protected void onPostExecute(final Void unused) {
		    Dialog.dismiss();
		    if(users.size()>0){
		    guastiAdapter = new ItemGuastiAdapter(guasti.this, R.layout.itemguasti, users);
			listView.setAdapter(guastiAdapter);
			}
		    }
} 
	 
	/**
	 * Maps a fault group and a bit position to a localized message; every unmapped pair returns
	 * "", and callers skip it. For example, (1, 3) gives g11. Group 1 entry 7, group 4 entries 0
	 * to 3 and group 5 entry 2 have no text. The readers in this class pass only groups 0, 1 and
	 * 4.
	 */
	public String DeterminaTipoGuasto(byte tipo,byte guasto)
	 {
	    switch( tipo )
	    {
	    	case 0:
	    		switch ( guasto )
	    		{
	    			case 0: return getString(R.string.g0);
	    			case 1: return getString(R.string.g1);
	    			case 2: return getString(R.string.g2);
	    			case 3: return getString(R.string.g3);
	    			case 4: return getString(R.string.g4);
	    			case 5: return getString(R.string.g5);
	    			case 6: return getString(R.string.g6);
	    			case 7: return getString(R.string.g7);
	    			default: return "";
	    		}
	    	case 1:
	    		switch ( guasto )
	    		{
	    			case 0: return getString(R.string.g8);
	    			case 1: return getString(R.string.g9);
	    			case 2: return getString(R.string.g10);
	    			case 3: return getString(R.string.g11);
	    			case 4: return getString(R.string.g12);
	    			case 5: return getString(R.string.g13);
	    			case 6: return getString(R.string.g14);
	    			default: return "";
	    		}
	    	case 4:
	    		switch ( guasto )
	    		{
	    			case 4: return getString(R.string.k4);
	    			case 5: return getString(R.string.k5);
	    			case 6: return getString(R.string.k6);
	    			case 7: return getString(R.string.k7);
	    			default: return "";
	    		}
	    	case 5:
	    		switch ( guasto )
	    		{
	    			case 0: return getString(R.string.k8);
	    			case 1: return getString(R.string.k9);
	    			case 2: return "";
	    			case 3: return getString(R.string.k11);
	    			case 4: return getString(R.string.k12);
	    			case 5: return getString(R.string.k13);
	    			case 6: return getString(R.string.k14);
	    			case 7: return getString(R.string.k15);
	    			default: return "";
	    		}
	    	default: return "";
	    }	
	 }
	 
	 
	@Override
    public void onResume() {
        super.onResume();
    }
	/**
	 * Re-inflates the layout, then rebinds strings, views and background, and reattaches the saved
	 * adapter so the list survives rotation. If no read has filled guastiAdapter yet, it is null
	 * and the list is left empty. Android calls this instead of recreating the activity only when
	 * the manifest declares that it handles orientation changes.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Checks the orientation of the screen 
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	     setContentView(R.layout.guasti);
	   	 this.carico_stringhe();
	   	 this.carico_oggetti();
	   	 this.sfondo();
	     listView.setAdapter(guastiAdapter);
	    }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	     setContentView(R.layout.guasti);
	   	 this.carico_stringhe();
	   	 this.carico_oggetti();
	   	 this.sfondo();
	     listView.setAdapter(guastiAdapter);
	    }
	}
     
     /**
      * Cloud reader. It gets a Base64 fault buffer from appState and decodes bytes 0, 1 and 4 as
      * the direct reader does. It returns true only when at least one fault text was produced.
      */
     private class leggiGuastiCloud extends AsyncTask<Void, Void, Boolean> {
    	private ProgressDialog Dialog = new ProgressDialog(guasti.this);
		private ArrayList<ItemGuasti> guastiList = new ArrayList<ItemGuasti>();
	

	protected void onPreExecute() {
		Dialog.setMessage(loading);
		Dialog.show();
	}
 
	@Override
	protected Boolean doInBackground(Void... params) {                	
        String reply="";
        byte[] buffread=null;
        int size=0;	
        boolean result=true;
        try{ 
        	
        	// Family "0" sends a raw fault read command; other families use the status call, which
        	// returns the same byte layout.
        	if (mypref.getString("Famiglia", "0").matches("0")) 
			 reply=appState.RawRead(DeviceId,Api_Token, IndiceCentrale,mapparam.CMD_LEGGI_GUASTI,7,0,0,-1);
    	    else
    	     reply=appState.CommandApiGetStatus(DeviceId, Api_Token,IndiceCentrale);
    	
 		    if (reply!=null){
 		    	// Flag 0 is Base64.DEFAULT. A buffer shorter than five bytes throws an index
 		    	// error, which the catch below turns into false.
 		    	buffread = Base64.decode(reply, 0);
    	    	
 		    	if (buffread[0]!=0){
		    		for (byte i=0;i<=7;i++){
		    			if (Comm.IsBitSet(buffread[0],i)) {
		    				String guasto=DeterminaTipoGuasto((byte)0,i);
		    				if (guasto.equals("")==false) {
		    						ItemGuasti user = new ItemGuasti(guasto);
		    						guastiList.add(user);
		    				}										
		    			}
		    		}
		    	}
		    	
		    	if (buffread[1]!=0){
		    		for (byte i=0;i<=7;i++){
		    			if (Comm.IsBitSet(buffread[1],i)) {
		    				String guasto=DeterminaTipoGuasto((byte)1,i);
		    				if (guasto.equals("")==false) {
		    						ItemGuasti user = new ItemGuasti(guasto);
		    						guastiList.add(user);
		    				}										
		    			}
		    		}
		    	}
		    	
		    	if (buffread[4]!=0){
		    		for (byte i=0;i<=7;i++){
		    			if (Comm.IsBitSet(buffread[4],i)) {
		    				String guasto=DeterminaTipoGuasto((byte)4,i);
		    				if (guasto.equals("")==false) {
		    						ItemGuasti user = new ItemGuasti(guasto);
		    						guastiList.add(user);
		    				}										
		    			}
		    		}
		    	}
		    
 		    }
 		    
 		   // A null reply, or one with no set bits, leaves the list empty, so the result is false
 		   // and the view keeps its old adapter.
 		   size=guastiList.size();
 		   if(size==0) result=false;
 		   
        }catch (Exception e){
        	result=false;
        	e.printStackTrace();
        };
       
        return result;		
	}
 
	@Override
	protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);
	    	Dialog.dismiss();
	    	if (result==true) {
	    		guastiAdapter = new ItemGuastiAdapter(guasti.this, R.layout.itemguasti, guastiList);
	    		listView.setAdapter(guastiAdapter);
	    	}
	 }
     } 
     
     /**
      * Checks codut with the cloud for this panel. On success it starts leggiGuastiCloud. On
      * failure it clears the stored code so the next refresh asks for it again.
      */
     private class Authenticateclass extends AsyncTask<Void, Void, Boolean> {
         private ProgressDialog Dialog = new ProgressDialog(guasti.this);
     	 String result=null,codifica;
     	
     	@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			Dialog.setMessage(loading);
 			Dialog.show();
 		}

 	    @Override
 		protected Boolean doInBackground(Void... params) {
 		    	
 			try{	    
 				// The service answers "0" for success. Any other answer is mapped to error text
 				// with the Codici_Errore array.
 				result = appState.getAuthenticode(DeviceId, Api_Token, IndiceCentrale, codut, "1");
 				if (result.equals("0"))
 	 		     return true;
 		    	else
 		    	 {
 		    	  String[] Error_List =getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
 			      codifica=appState.Codifica_Errore(result, Error_List);
 		    	  return false;
 		    	 } 
     	 
 			}catch (Exception e){
 				// A null reply makes equals throw, which lands here; Codifica_Errore then gets the
 				// null result.
 				e.printStackTrace();
 				String[] Error_List =getApplicationContext().getResources().getStringArray(R.array.Codici_Errore);
 		    	codifica=appState.Codifica_Errore(result, Error_List);
 		    	return false;
 	        }
 		}	

 	    @Override
 	    protected void onPostExecute(Boolean result) {
 	    	super.onPostExecute(result);
 	    	Dialog.dismiss();
 	    	if (result==true) {
             		leggiGuastiCloud task = new leggiGuastiCloud();
                    if (Build.VERSION.SDK_INT >= 11)
                	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    else
                	    task.execute((Void[])null);
 	    	
 	    	}	
 	    	else {
 	    		    // The code is cleared under the panel index parsed from the "centrale"
 	    		    // preference, and a failure toast is shown.
 	    		    appState.setCodiceUtenteCloud("",Integer.parseInt(centrale));
 	    		    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
 	    	}
 	    }
     }
}
