/*
 * Edits a list of camera entries kept in a per-control-unit SharedPreferences file, showing one
 * slot at a time. Slot 0 uses bare keys such as "Name" and "ipcamera", later slots append their
 * index ("Name2"), and "nt" holds the index of the last slot; the fields dove and numip mirror the
 * shown slot and that last index. onCreate runs carico_stringhe, sfondo and carico_oggetti in that
 * order, then cambio_telecamera and visibilita pick which inputs show for the stored mode "0", "1"
 * or "2". Buttons save, step through, append and delete slots through salva and the shifting code
 * in the delete dialog. An AsyncTask fills the profile, snapshot and stream values through
 * OnvifClass, and a native LAN search fills the camera id.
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import com.sicurit.sicu.R;

import vstc2.nativecaller.NativeCaller;

public class conftelecamere extends Activity implements BridgeService.AddCameraInterface, BridgeService.CallBackMessageInterface{
 
	/**
	 * Three seconds in milliseconds; startSearch waits the same 3000 ms, written as a literal,
	 * before stopping the native search.
	 */
	private static final int SEARCH_TIME=3 * 1000;
	/**
	 * Activity action checked once in carico_stringhe; it is started with request code 0 and its
	 * text comes back in the "SCAN_RESULT" extra read by onActivityResult.
	 */
	private static final Intent SCAN_INTENT = new Intent("com.google.zxing.client.android.SCAN");
	Button Btndelete;
	SharedPreferences prefs;
	/**
	 * Scratch holder reused for each preference read before the value is copied into a view.
	 */
	String textData="";	
	EditText textuid,textname,textuser,textpw,porta,snapshsot,stream;
	/**
	 * dove is the slot index currently in the form and numip the index of the last stored slot,
	 * read from "nt"; with nt=2 the slots are 0, 1 and 2 and the total box shows 3.
	 */
	int numip,dove;
	Button Cerca,modif;
	TextView uid, user, pw,name, labelip ,textporta, textsnapshot,textstream,textprofilo;
	/**
	 * Selected index of the tipovideo spinner: 0 for "Snapshot", 1 for "Stream", stored as int
	 * "tipovideo" per slot.
	 */
	int Video=0;
	ImageButton PrevCam,btAggiungitelecamera,btnAdd;
	/**
	 * Profilo_salvo holds the token appState.getToken returns for the chosen profile, or "" when
	 * none is chosen; the *_onvif fields copy the form on the UI thread so onviflink's background
	 * step never reads views.
	 */
	String Profilo_salvo,loading,textpwd_onvif,textuser_onvif,textuid_onvif,porta_onvif;
	Button btnSalva,setting,ConfOnvif;
	EditText totalecamera,numerocamera;
	CheckBox https, ptz;
	OnvifClass metodi_onvif;
	private  Intent intentbrod = null;

	RadioButton ipcamera,provision,onvif;
	/**
	 * ip, pro and onv record which mode radio was checked just before a rotation rebuilds the
	 * views; indietro marks a trip to ModificaPwd so onResume pulls back the new password once.
	 */
	Boolean ip,pro,onv,indietro=false,https_onvif;
	private MyBroadCast receiver;
    private ResolveInfo resolveInfo;
    private Typeface tfbold,tf;
	private byte MOBILE;
	private byte WIFI;
	private String noconn="",noconntext="",set="",annulla="";
    /**
     * Set first thing in onCreate; carico_stringhe, visibilita and the adapters built inside
     * listeners go through it, so none of them may run before onCreate assigns it.
     */
    private conftelecamere _this;
	glob appState;
	/**
	 * Name of the preferences file: "Dati" for control unit 0, otherwise "Dati" followed by the
	 * number, so unit 3 uses "Dati3".
	 */
	private String daticentrale;
	/**
	 * Entries of the profile spinner; replaced with an empty array after add, append and delete,
	 * and filled from appState only after onviflink runs with no profile chosen.
	 */
	String profili[];
	String nameip ="",nameprov="";
	Spinner tipoprofilo,tipovideo;
	/**
	 * Selected profile position; getSelectedItemPosition gives -1 while the spinner is empty,
	 * which onviflink and the save buttons read as "no profile chosen".
	 */
	int posizione;	
	
	//ricerca
	private boolean isSearched;    
    private SearchListAdapter listAdapter = null;     
    private ProgressDialog progressdlg = null; 
	
	/**
	 * Loads what the later setup steps read: whether an activity resolves SCAN_INTENT, the two
	 * typefaces, the no-connection dialog texts, the glob application state and the prefs file for
	 * the current control unit. sfondo and carico_oggetti use prefs, tf and appState, so this must
	 * run before them, both in onCreate and after a rotation.
	 */
	public void carico_stringhe(){	
		
		// Null when no installed activity handles the scan intent; the setting button then shows a
		// toast instead of starting it.
		resolveInfo = getPackageManager().resolveActivity(SCAN_INTENT, PackageManager.GET_RESOLVED_FILTER);
		
    	// font
    	tfbold= Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro-Bold.otf");
		tf= Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
    	
    	// setito i testi che si riferiscono al fatto che non c'e' la connessione ad internet sullo smartphone/tablet
        noconn=_this.getString(R.string.noconn);
        noconntext=_this.getString(R.string.noconntext);
        annulla=_this.getString(R.string.labelannulla);
        set=_this.getString(R.string.set);

        appState = ((glob) getApplicationContext());
             
        // preparo il nome del file preferences    
		if ((int)appState.getCentrale()==0)  daticentrale = "Dati"; else  daticentrale = "Dati" + (int)appState.getCentrale(); 
		 
		// Mode 0 is the private mode, so the file belongs to this app; each control unit keeps its
		// own camera list in its own file.
		prefs = getSharedPreferences(daticentrale, 0); 
	}
	
	/**
	 * Chooses the layout background from the int "sfondo" (0 to 4); any other value leaves the
	 * background the layout already has.
	 */
	public void sfondo(){   
	  
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout1);
	    int temp = prefs.getInt("sfondo", 0);
	    switch(temp){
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

	/**
	 * Binds every view, wires every click listener and fills the form with slot 0 while reading
	 * "nt" into numip, so afterwards dove must be reset or the right slot reloaded: onCreate sets
	 * dove to 0, and onConfigurationChanged calls aggiorno_rotazione_dati. Each call also creates
	 * a new OnvifClass and an empty profile spinner.
	 */
	public void carico_oggetti(){
		labelip=(TextView) findViewById(R.id.labelHostipcamera);
		uid = (TextView) findViewById(R.id.UID);	
		user = (TextView) findViewById(R.id.user);
		pw = (TextView) findViewById(R.id.pw);
		name = (TextView) findViewById(R.id.textname);
		
		tipovideo = (Spinner) findViewById(R.id.tipo_video);
        // Spinner order matters: the stored "tipovideo" int is this array's index, so 0 is
        // Snapshot and 1 is Stream.
        String[] tipo_video = new String[] {"Snapshot", "Stream"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, tipo_video);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tipovideo.setAdapter(adapter); 	
		
		tipoprofilo = (Spinner) findViewById(R.id.spinnerProfilo);

        // The profile list starts empty, so posizione is -1 until onviflink fills it.
        profili= new String[] {};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, profili);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoprofilo.setAdapter(adapter1); 	
		
		loading = getString(R.string.caricamento);
		textuid = (EditText) findViewById(R.id.TextUid);	
		textuser = (EditText) findViewById(R.id.TextUser);
		textpw = (EditText) findViewById(R.id.TextPassword);
		textname = (EditText) findViewById(R.id.Textname);	
		textprofilo= (TextView) findViewById(R.id.textprofilo);		
		totalecamera = (EditText)findViewById(R.id.totcam);
		numerocamera = (EditText)findViewById(R.id.numcam);
		
		TextView tipo = (TextView) findViewById(R.id.dataipcamera);
		tipo.setText(appState.getDescrizione());
		tipo.setTypeface(tf);
		TextView scena = (TextView) findViewById(R.id.scenaritelecamera);
		scena.setText(appState.getDescrizioneScenario());
		scena.setTypeface(tf);
		TextView centrale = (TextView) findViewById(R.id.labelipcamera);
		centrale.setText(R.string.setipcam);
		centrale.setTypeface(tfbold);
		textporta = (TextView) findViewById(R.id.textporta);
		textstream= (TextView) findViewById(R.id.textstream);		
		textsnapshot= (TextView) findViewById(R.id.textsnap);
		porta = (EditText) findViewById(R.id.port);	
		stream = (EditText) findViewById(R.id.stream);	
		snapshsot = (EditText) findViewById(R.id.snapshot);	
		setting=(Button) findViewById(R.id.settingconf);
		setting.setTypeface(tf);
		btnSalva=(Button) findViewById(R.id.buttonsalvaip);
		btnSalva.setTypeface(tf);
		btnAdd= (ImageButton) findViewById(R.id.aggiungicam);
		// Add, back and delete start hidden; visibilita shows all three in every mode once
		// cambio_telecamera picks one.
		btnAdd.setVisibility(View.INVISIBLE);
		PrevCam=(ImageButton) findViewById(R.id.indietro);
		PrevCam.setVisibility(View.INVISIBLE);
		Btndelete=(Button) findViewById(R.id.delete);
		Btndelete.setTypeface(tf);
		Btndelete.setVisibility(View.INVISIBLE);	
		btAggiungitelecamera= (ImageButton) findViewById(R.id.btAggiungitelecamera);
		ipcamera=(RadioButton) findViewById(R.id.radioButtonIp);
		provision=(RadioButton) findViewById(R.id.radioButtonProv);
		onvif=(RadioButton) findViewById(R.id.onvif);
		ConfOnvif= (Button) findViewById(R.id.btonvif);		
		https= (CheckBox) findViewById(R.id.checkhttps);
		ptz= (CheckBox) findViewById(R.id.ptz);
		
		Button prev=(Button) findViewById(R.id.previpcamera);
		prev.setTypeface(tf);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	Intent i = new Intent(conftelecamere.this,settingsnew.class);
            	startActivity(i);   
            }
        });	
        
		Button home=(Button) findViewById(R.id.homeipcamera);
		home.setTypeface(tf);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	Intent i = new Intent(conftelecamere.this,Principale.class);
            	startActivity(i);   
            }
        });

		
		modif =(Button)findViewById(R.id.btnmodificapwd);
		modif.setTypeface(tf);
       	modif.setOnClickListener(new View.OnClickListener() {
   			
   			public void onClick(View arg0) 
   			{
   				// verifico se c'e' la connessione ad internet e se non c'e', la faccio attivare
   		    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
   		        // getNetworkInfo can return null for a network type the device lacks, which is why
   		        // both results are null-checked before isConnected.
   		        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
   		        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
   		         
   		        // WIFI and MOBILE are cleared and read again on every click.
   		        WIFI=0;
   		        MOBILE=0;
   		        if (mWifi != null  && mWifi.isConnected()) WIFI=1; 
   		        if (mMobile != null  && mMobile.isConnected()) MOBILE=1;
   		         
   		        // With neither Wi-Fi nor mobile data connected, only a dialog appears; its
   		        // positive button opens the system wireless settings and nothing is saved or
   		        // started here.
   		        if (WIFI==0 && MOBILE==0){
   		        	AlertDialog.Builder builder = new AlertDialog.Builder(conftelecamere.this);
   		        	builder.setTitle(noconn);
   		        	builder.setMessage(noconntext);
   		        	builder.setPositiveButton(set, new DialogInterface.OnClickListener() {
   		                public void onClick(DialogInterface dialog, int id) {
   		                	// visualizzo prossima schermata impostazioni 
   		                 	Intent i = new Intent("android.settings.WIRELESS_SETTINGS");
   		        			startActivity(i);
   		                }
   		            });
   		        	builder.setNegativeButton(annulla, new DialogInterface.OnClickListener() {
   		                public void onClick(DialogInterface dialog, int id) {
   		                  dialog.cancel();
   		                }
   		            });
   		        	builder.show();
   		         }else {
					// passo alla prossima attività
   		        	indietro=true;
					//passo i dati della cam
					SystemValue.deviceId=String.valueOf(textuid.getText());
					// Id, user and password reach ModificaPwd through static SystemValue fields,
					// and only the slot index travels as the "dove" extra; indietro, set just
					// above, makes onResume copy appState.getpwd() into the password box when this
					// screen returns.
					SystemValue.deviceName=String.valueOf(textuser.getText());
					SystemValue.devicePass=String.valueOf(textpw.getText());
				  	Intent i = new Intent(conftelecamere.this,ModificaPwd.class);
				  	i.putExtra("dove", dove);
					startActivity(i);

				}   					     	   					     			
   				
   			}
   		}); 			
		
        Cerca=(Button) findViewById(R.id.cerca);
        Cerca.setTypeface(tf);
        Cerca.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Registers this activity with BridgeService for search results and status
                // callbacks before the search starts, so devices found reach
                // callBackSearchResultData and listAdapter.
                BridgeService.setAddCameraInterface(conftelecamere.this);               
                BridgeService.setCallBackMessage(conftelecamere.this);
                
                // The receiver finishes this activity on any broadcast with action "finish"; a new
                // receiver is registered on every click of this button.
                receiver = new MyBroadCast();  
                IntentFilter filter = new IntentFilter();    
                filter.addAction("finish");     
                registerReceiver(receiver, filter);
                intentbrod = new Intent("drop");
				conftelecamere.this.searchCamera();
			}
		});
        
        
		// Quando carico le informazioni recupero questi che va benissimo per la prima cam
		textData="";
		// "Name" + "" is just "Name": the form always opens on slot 0, whose keys carry no index.
		nameprov =prefs.getString("Name" + "", "");
		textname.setText(nameprov);
		textData="";
		textData=prefs.getString("ipcamera","");
		textuid.setText(textData);	
		textData="";
		textData=prefs.getString("ProvUser","");
		textuser.setText(textData);						
		textData="";
		textData=prefs.getString("ProvPw","");
		textpw.setText(textData);
		//carico l'informazione della cam selezionata di questa centrale
		textData="";
		Video=prefs.getInt("tipovideo" , 0);
		tipovideo.setSelection(Video);
		textData="";
		textData=prefs.getString("portaonvif" ,"");
		porta.setText(textData);
		textData="";
		textData=prefs.getString("snapshot" ,"");
		snapshsot.setText(textData);
		textData="";
		textData=prefs.getString("stream" ,"");
		stream.setText(textData);	
		textData="";		
		https.setChecked(prefs.getBoolean("https", false));
		ptz.setChecked(prefs.getBoolean("ptz", false));
		//se passo dalla prima cam ad un'altra mi devo ricordare che numero ho preso l'ultima
		numip=prefs.getInt("nt", 0);
		//Show the count of itmes
		totalecamera.setText((numip+1)+"");		
		        
		// The three radios only switch which inputs are visible; the stored "tipocamera" changes
		// only when salva runs.
		ipcamera.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) 
	            {
	            	visibilita(0);
	            }
	        });
		
		provision.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	visibilita(1);	            	
            }
        });

		onvif.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) 
	            {
	            	visibilita(2);	            	
	            }
	        });
		
        setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
				// Without a resolved scanner activity, starting SCAN_INTENT would have nothing to
				// open, so a toast asks for the install instead.
				if(resolveInfo == null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.install), Toast.LENGTH_SHORT).show();
					return;
				}
				startActivityForResult(SCAN_INTENT, 0);
	         }
        });
        
        // Built with the application context, so the helper does not hold this activity.
        metodi_onvif =new OnvifClass(getApplicationContext());
        // leggo i profili
        ConfOnvif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	
               //Get le parameter
				posizione=tipoprofilo.getSelectedItemPosition();
				https_onvif=https.isChecked();
				textuid_onvif =textuid.getText().toString();								
				porta_onvif =porta.getText().toString();
				textpwd_onvif =textpw.getText().toString();
				textuser_onvif =textuser.getText().toString();
				onviflink geturi= new onviflink();
				// From Android 3.0 (API 11) AsyncTask runs tasks one after another by default;
				// executeOnExecutor with THREAD_POOL_EXECUTOR lets this query run beside other
				// tasks, while older versions use plain execute.
				if (Build.VERSION.SDK_INT >= 11) geturi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				else geturi.execute((Void[])null);
            }

        });
        
        // Aggiungi una nuova telecamere ad un'altra posicione
		btnAdd.setOnClickListener(new View.OnClickListener() {				
			// Saves the shown slot and, when salva accepts it, moves one slot forward: from the
			// last slot to a blank new one, or from an earlier slot to the next stored one.
			// Example with numip=2: on slot 1, dove becomes 2 and slot 2's keys load; on a new
			// slot 3, salva writes nt=3 and sets numip=3, so dove==numip holds and dove becomes 4
			// with an empty form.
			public void onClick(View v) 
			{
		        // An empty name skips both the save and the move, but the profile list below is
		        // still cleared.
		        if(!textname.getText().toString().equals(""))
				{		
		        	boolean salvato = true;
		        	try {
						posizione=tipoprofilo.getSelectedItemPosition();
						// The token is looked up before salva because salva stores it only in mode
						// 2 and only when it is not empty.
						if(posizione<0) Profilo_salvo = "";
					
						else Profilo_salvo=appState.getToken(tipoprofilo.getSelectedItemPosition());
						      			
		        		salvato = salva(ipcamera.isChecked(),provision.isChecked(), onvif.isChecked(),Profilo_salvo);
		        	} catch (InterruptedException e1) {
		        		e1.printStackTrace();
		        		salvato = false;
		        	}
					if (salvato==true)
					{
						// Also true right after salva appends a slot, since salva then sets numip
						// to dove.
						if(dove== numip)
						{
							dove++;
							ptz.setChecked(false);
							tipovideo.setSelection(0);
							textname.setText("");								
							textuid.setText("");	
							textuser.setText("");
							textpw.setText("");
							porta.setText("");
							stream.setText("");
							snapshsot.setText("");
							https.setChecked(false);
							numerocamera.setText((dove+1)+"");

							// For a slot above 0 with no "tipocamera" key, cambio_telecamera
							// matches no mode and leaves the current one, so a blank new slot
							// keeps the mode in use.
							cambio_telecamera(dove);
						}
						else if( dove < numip )
						{
							dove++;
							nameprov =prefs.getString("Name"+ dove, "");
							textname.setText(nameprov);	
							textData="";
							textData=prefs.getString("ipcamera"+ dove,"");
							textuid.setText(textData);	
							textData="";
							textData=prefs.getString("ProvUser"+ dove,"");
							textuser.setText(textData);						
							textData="";
							textData=prefs.getString("ProvPw"+ dove,"");
							textpw.setText(textData);
							Video=prefs.getInt("tipovideo"+ dove , 0);
							tipovideo.setSelection(Video);
							textData="";
							textData=prefs.getString("portaonvif"+ dove ,"");
							porta.setText(textData);
							textData="";
							textData=prefs.getString("snapshot"+ dove ,"");
							snapshsot.setText(textData);
							textData="";
							textData=prefs.getString("stream"+ dove ,"");
							stream.setText(textData);	
							textData="";						
							https.setChecked(prefs.getBoolean("https" + dove, false));
							ptz.setChecked(prefs.getBoolean("ptz" + dove, false));
							numerocamera.setText((dove+1)+"");
							cambio_telecamera(dove);
						}
					}
				}												
				// The profile list read for this camera is emptied once its token is saved.
				profili= new String[] {};
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_this,android.R.layout.simple_spinner_item, profili);
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        tipoprofilo.setAdapter(adapter); 
			}
		});
		
		// Aggiungi una nuova telecamere ad un'altra posicione
		btAggiungitelecamera.setOnClickListener(new View.OnClickListener() {				
			// Same save as the arrow button, but always ends on a blank slot after the last one:
			// on slot 1 with numip=3 it saves slot 1 and jumps to slot 4.
			public void onClick(View v) 
			{
				if(!textname.getText().toString().equals(""))
				{
		        	boolean salvato = true;
		        	try {
						posizione=tipoprofilo.getSelectedItemPosition();
						if(posizione<0) Profilo_salvo = "";
					
						else Profilo_salvo=appState.getToken(tipoprofilo.getSelectedItemPosition());
						      			
		        		salvato = salva(ipcamera.isChecked(),provision.isChecked(), onvif.isChecked(),Profilo_salvo);
		        	} catch (InterruptedException e1) {
		        		e1.printStackTrace();
		        		salvato = false;
		        	}
					if (salvato==true)
					{
						if(dove== numip)//pulisco tutto per un altra nuova centrale do posto dove trovo vuoto
						{
							dove++;
							textname.setText("");								
							textuid.setText("");	
							textuser.setText("");
							textpw.setText("");
							porta.setText("");
							stream.setText("");
							snapshsot.setText("");
							https.setChecked(false);
							ptz.setChecked(false);
							tipovideo.setSelection(0);
							numerocamera.setText((dove+1)+"");

							cambio_telecamera(dove);
						}
						else if( dove < numip ) //mi riposiziono alla fine di cam
						{
							// Jumps past the last stored slot instead of stepping to the next one.
							dove=numip+1;
							textname.setText("");								
							textuid.setText("");	
							textuser.setText("");
							textpw.setText("");
							porta.setText("");
							stream.setText("");
							snapshsot.setText("");
							https.setChecked(false);
							ptz.setChecked(false);
							tipovideo.setSelection(0);
							numerocamera.setText((dove+1)+"");
							cambio_telecamera(dove);
						}
					}
				}												
				profili= new String[] {};
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_this,android.R.layout.simple_spinner_item, profili);
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        tipoprofilo.setAdapter(adapter); 
			}
		});
		
		//Back key for last cam
		PrevCam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Steps back one slot and reloads it from prefs. From slot 0, dove becomes -1,
				// neither load runs, and the last check puts it back to 0, leaving the form as it
				// was.
				dove--;
				
				if(dove==0)
				{
					nameprov =prefs.getString("Name" + "", "");
							textname.setText(nameprov);	
							textData="";
							textData=prefs.getString("ipcamera","");
							textuid.setText(textData);	
							textData="";
							textData=prefs.getString("ProvUser","");
							textuser.setText(textData);						
							textData="";
							textData=prefs.getString("ProvPw","");
							textpw.setText(textData);
							Video=prefs.getInt("tipovideo" , 0);
							tipovideo.setSelection(Video);
							textData="";
							textData=prefs.getString("portaonvif" ,"");
							porta.setText(textData);
							textData="";
							textData=prefs.getString("snapshot" ,"");
							snapshsot.setText(textData);
							textData="";
							textData=prefs.getString("stream" ,"");
							stream.setText(textData);	
							textData="";						
							https.setChecked(prefs.getBoolean("https", false));
							ptz.setChecked(prefs.getBoolean("ptz", false));
							numerocamera.setText((1)+"");
							cambio_telecamera(dove);
				}
				
				if(dove>0) 
				{
					nameprov =prefs.getString("Name"+ dove, "");
					textname.setText(nameprov);	
					textData="";
					textData=prefs.getString("ipcamera"+ dove,"");
					textuid.setText(textData);	
					textData="";
					textData=prefs.getString("ProvUser"+ dove,"");
					textuser.setText(textData);						
					textData="";
					textData=prefs.getString("ProvPw"+ dove,"");
					textpw.setText(textData);
					Video=prefs.getInt("tipovideo"+ dove , 0);
					tipovideo.setSelection(Video);
					textData="";
					textData=prefs.getString("portaonvif"+ dove ,"");
					porta.setText(textData);
					textData="";
					textData=prefs.getString("snapshot"+ dove ,"");
					snapshsot.setText(textData);
					textData="";
					textData=prefs.getString("stream"+ dove ,"");
					stream.setText(textData);	
					textData="";						
					https.setChecked(prefs.getBoolean("https" + dove, false));
					ptz.setChecked(prefs.getBoolean("ptz" + dove, false));
					numerocamera.setText((dove+1)+"");
					cambio_telecamera(dove);
				}
				
				if(dove<0) 
				{
					dove=0;                                                                     
				}				
			}
		});
		
		// cancellazione dati telecamera
		Btndelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// The profile list is emptied as soon as delete is pressed, before the dialog, so
				// it is gone even if the user cancels.
				profili= new String[] {};
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_this,android.R.layout.simple_spinner_item, profili);
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        tipoprofilo.setAdapter(adapter); 
		        
				AlertDialog.Builder builder = new AlertDialog.Builder(conftelecamere.this);
				String messaggio = _this.getString(R.string.eliminacamera);
				String labelannulla = _this.getString(R.string.labelannulla);
				String labelyes = _this.getString(R.string.Yes);
				builder.setMessage(messaggio+"?");
				builder.setPositiveButton(labelyes, new DialogInterface.OnClickListener() {
					// Two cases. Deleting the last slot (dove==numip) blanks its keys, lowers "nt"
					// by one when dove>0 and shows the previous slot; deleting an earlier slot
					// shifts every later slot down one place and blanks the old last one. The
					// first case reloads numip from "nt", which then equals the new dove, so the
					// dove<numip test after it does not fire as well.
					public void onClick(DialogInterface dialog, int id) 
					{						
						// preparo il nome del file preferences	  	 
			        	if ((int)appState.getCentrale()==0) daticentrale = "Dati";
			        	else daticentrale = "Dati" + (int)appState.getCentrale();
					
						SharedPreferences.Editor editor = getSharedPreferences(daticentrale, 0).edit();
						
						if (dove==numip) //se sono sull'ultimo elemento di cam -> pulisco l'ultima cam
						{	
							// Slot 0 as the only slot: its bare keys are blanked and "nt" stays 0,
							// so the list keeps one empty slot.
							if(dove == 0){
								editor.putString("Name", "");
								editor.putString("ipcamera","");
								editor.putString("ProvUser","");
								editor.putString("ProvPw","");  
								editor.putString("tipocamera","");
								editor.putInt("tipovideo", 0);
								editor.putString("portaonvif","");
								editor.putString("snapshot","");
								editor.putString("stream","");
								editor.putString("posizionemedia","");
								editor.putBoolean("https", false);
								editor.putBoolean("ptz", false);
							}
							
							// Lowering "nt" makes the slot before the deleted one the last: with
							// dove=numip=3, "nt" becomes 2.
							if(dove > 0){								
								editor.putString("Name"+dove, "");
								editor.putString("ipcamera"+dove,"");
								editor.putString("ProvUser"+dove,"");
								editor.putString("ProvPw"+dove,"");
								editor.putString("tipocamera"+dove,"");
								editor.putInt("nt",dove-1);
								editor.putInt("tipovideo"+dove, 0);
								editor.putString("portaonvif"+dove,"");
								editor.putString("snapshot"+dove,"");
								editor.putString("stream"+dove,"");
								editor.putString("posizionemedia"+dove,"");
								editor.putBoolean("https"+dove, false);
								editor.putBoolean("ptz"+dove, false);
							}
							
							// Committed before the reloads below, since they read through prefs
							// and would otherwise show the old values.
							editor.commit();
							
							if (dove==0)
							{
								nameprov =prefs.getString("Name" + "", "");
								textname.setText(nameprov);	
								textData="";
								textData=prefs.getString("ipcamera","");
								textuid.setText(textData);	
								textData="";
								textData=prefs.getString("ProvUser","");
								textuser.setText(textData);						
								textData="";
								textData=prefs.getString("ProvPw","");
								textpw.setText(textData);
								numerocamera.setText((1)+"");
								
								numip=prefs.getInt("nt", 0);
								Video=prefs.getInt("tipovideo" , 0);
								tipovideo.setSelection(Video);
								textData="";
								textData=prefs.getString("portaonvif" ,"");
								porta.setText(textData);
								textData="";
								textData=prefs.getString("snapshot" ,"");
								snapshsot.setText(textData);
								textData="";
								textData=prefs.getString("stream" ,"");
								stream.setText(textData);	
								textData="";						
								https.setChecked(prefs.getBoolean("https", false));
								ptz.setChecked(prefs.getBoolean("ptz", false));
								totalecamera.setText((numip+1)+"");
								cambio_telecamera(dove);
							}
							
							// When dove was 1 this block moves to slot 0 and reloads the bare
							// keys; the dove>0 block that follows then sees dove 0 and is skipped,
							// so only one reload runs.
							if (dove==1)
							{
								dove= dove-1;
								numip=dove;
								nameprov =prefs.getString("Name" + "", "");
								textname.setText(nameprov);	
								textData="";
								textData=prefs.getString("ipcamera","");
								textuid.setText(textData);	
								textData="";
								textData=prefs.getString("ProvUser","");
								textuser.setText(textData);						
								textData="";
								textData=prefs.getString("ProvPw","");
								textpw.setText(textData);
								Video=prefs.getInt("tipovideo" , 0);
								tipovideo.setSelection(Video);
								textData="";
								textData=prefs.getString("portaonvif" ,"");
								porta.setText(textData);
								textData="";
								textData=prefs.getString("snapshot" ,"");
								snapshsot.setText(textData);
								textData="";
								textData=prefs.getString("stream" ,"");
								stream.setText(textData);	
								textData="";						
								https.setChecked(prefs.getBoolean("https", false));
								ptz.setChecked(prefs.getBoolean("ptz", false));
								numerocamera.setText((dove+1)+"");
								numip=prefs.getInt("nt", 0);
								totalecamera.setText((numip+1)+"");
								cambio_telecamera(dove);
							}
							
							
							// For dove 2 or more, shows slot dove-1, which is now the last slot.
							if (dove>0)
							{
								dove= dove-1;
								numip=dove;
								nameprov =prefs.getString("Name"+ dove, "");
								textname.setText(nameprov);	
								textData="";
								textData=prefs.getString("ipcamera"+ dove,"");
								textuid.setText(textData);	
								textData="";
								textData=prefs.getString("ProvUser"+ dove,"");
								textuser.setText(textData);						
								textData="";
								textData=prefs.getString("ProvPw"+ dove,"");
								textpw.setText(textData);
								Video=prefs.getInt("tipovideo"+ dove , 0);
								tipovideo.setSelection(Video);
								textData="";
								textData=prefs.getString("portaonvif"+ dove ,"");
								porta.setText(textData);
								textData="";
								textData=prefs.getString("snapshot"+ dove ,"");
								snapshsot.setText(textData);
								textData="";
								textData=prefs.getString("stream"+ dove ,"");
								stream.setText(textData);	
								textData="";						
								https.setChecked(prefs.getBoolean("https" + dove, false));
								ptz.setChecked(prefs.getBoolean("ptz" + dove, false));
								numerocamera.setText((dove+1)+"");
								numip=prefs.getInt("nt", 0);
								totalecamera.setText((numip+1)+"");
								cambio_telecamera(dove);
							}
						}
						
						if (dove<numip) //se ne ho piu' di telecamere di questa
						{
							// Values are written into the editor but read from prefs, which still
							// hold the state from before this dialog, so each slot takes the old
							// contents of the next one. Example with numip=3 and dove=1: slot 1
							// takes slot 2, slot 2 takes slot 3, slot 3 takes the absent slot 4
							// and gets defaults, then slot 3 is blanked and "nt" becomes 2.
							for(int d=dove; d<=numip; d++){
								// Slot 0 is stored under bare keys, so it is written without an
								// index while its source is slot "1".
								if(d==0){
									//sovrascrivo i valori con quelli dopo ed elimino l'ultimo
									editor.putString("Name", prefs.getString("Name" + (d+1), ""));
									editor.putString("ipcamera", prefs.getString("ipcamera" + (d+1), ""));
									editor.putString("ProvUser", prefs.getString("ProvUser" + (d+1), ""));
									editor.putString("ProvPw", prefs.getString("ProvPw" + (d+1), ""));
									editor.putString("tipocamera", prefs.getString("tipocamera" + (d+1), ""));
									editor.putInt("tipovideo" , prefs.getInt("tipovideo" + (d+1), 0));
									editor.putString("portaonvif" , prefs.getString("portaonvif" + (d+1), ""));
									editor.putString("snapshot", prefs.getString("snapshot" + (d+1), ""));
									editor.putString("stream", prefs.getString("stream" + (d+1), ""));
									editor.putBoolean("https", prefs.getBoolean("https" + (d+1), false));
									editor.putBoolean("ptz", prefs.getBoolean("ptz" + (d+1), false));
									editor.putString("posizionemedia", prefs.getString("posizionemedia" + (d+1), ""));
									}
								else{
									editor.putString("Name" + d, prefs.getString("Name" + (d+1), ""));
									editor.putString("ipcamera" + d, prefs.getString("ipcamera" + (d+1), ""));
									editor.putString("ProvUser" + d, prefs.getString("ProvUser" + (d+1), ""));
									editor.putString("ProvPw" + d, prefs.getString("ProvPw" + (d+1), ""));
									editor.putString("tipocamera" + d, prefs.getString("tipocamera" + (d+1), ""));  
									editor.putInt("tipovideo" + d, prefs.getInt("tipovideo" + (d+1), 0));  
									editor.putString("portaonvif" + d, prefs.getString("portaonvif" + (d+1), ""));      
									editor.putString("stream" + d, prefs.getString("stream" + (d+1), ""));
									editor.putString("snapshot" + d, prefs.getString("snapshot" + (d+1), ""));
									editor.putBoolean("https" + d, prefs.getBoolean("https" + (d+1), false));
									editor.putBoolean("ptz" + d, prefs.getBoolean("ptz" + (d+1), false));
									editor.putString("posizionemedia" + d, prefs.getString("posizionemedia" + (d+1), ""));
								}
							}
							// The old last slot is blanked explicitly after the loop, "tipocamera"
							// included, so no stale copy of the shifted camera remains there.
							editor.putString("Name" + numip, "");
							editor.putString("ipcamera" + numip,"");
							editor.putString("ProvUser" + numip,"");
							editor.putString("ProvPw" + numip,"");
							editor.putInt("tipovideo" + numip, 0);
							editor.putString("portaonvif" + numip,"");
							editor.putString("snapshot" + numip,"");
							editor.putString("stream" + numip,"");
							editor.putBoolean("https" + numip, false);
							editor.putBoolean("ptz" + numip, false);
							editor.putString("posizionemedia" + numip ,"");
							// Guards "nt" from going below 0.
							if(numip>0) editor.putInt("nt", numip-1);   							
							editor.putString("tipocamera" + numip,"");
							// One commit applies the whole shift at once, after every read from
							// prefs has been made.
							editor.commit();
							
							if (dove==0)
							{
								nameprov =prefs.getString("Name" + "", "");
								textname.setText(nameprov);	
								textData="";
								textData=prefs.getString("ipcamera","");
								textuid.setText(textData);	
								textData="";
								textData=prefs.getString("ProvUser","");
								textuser.setText(textData);						
								textData="";
								textData=prefs.getString("ProvPw","");
								textpw.setText(textData);
								Video=prefs.getInt("tipovideo" , 0);
								tipovideo.setSelection(Video);
								textData="";
								textData=prefs.getString("portaonvif" ,"");
								porta.setText(textData);
								textData="";
								textData=prefs.getString("snapshot" ,"");
								snapshsot.setText(textData);
								textData="";
								textData=prefs.getString("stream" ,"");
								stream.setText(textData);	
								textData="";						
								https.setChecked(prefs.getBoolean("https", false));
								ptz.setChecked(prefs.getBoolean("ptz", false));
								numerocamera.setText((1)+"");
								numip=prefs.getInt("nt",0);
								totalecamera.setText((numip+1)+"");
								cambio_telecamera(dove);
							}
							
							
							// After the shift the slot at dove holds the camera that followed the
							// deleted one; numip is finally reread from "nt".
							if (dove>0)
							{
								numip=dove;
								nameprov =prefs.getString("Name"+ dove, "");
								textname.setText(nameprov);	
								textData="";
								textData=prefs.getString("ipcamera"+ dove,"");
								textuid.setText(textData);	
								textData="";
								textData=prefs.getString("ProvUser"+ dove,"");
								textuser.setText(textData);						
								textData="";
								textData=prefs.getString("ProvPw"+ dove,"");
								textpw.setText(textData);
								Video=prefs.getInt("tipovideo"+ dove , 0);
								tipovideo.setSelection(Video);
								textData="";
								textData=prefs.getString("portaonvif"+ dove ,"");
								porta.setText(textData);
								textData="";
								textData=prefs.getString("snapshot"+ dove ,"");
								snapshsot.setText(textData);
								textData="";
								textData=prefs.getString("stream"+ dove ,"");
								stream.setText(textData);	
								textData="";						
								https.setChecked(prefs.getBoolean("https" + dove, false));
								ptz.setChecked(prefs.getBoolean("ptz" + dove, false));
								numerocamera.setText((dove+1)+"");
								numip=prefs.getInt("nt", 0);
								totalecamera.setText((numip+1)+"");
								cambio_telecamera(dove);
							}
						}
						
					}
				});				
				builder.setNegativeButton(labelannulla, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		
        // Saves the shown slot in place; the result is ignored, the slot does not change and the
        // profile list is kept.
        btnSalva.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View arg0) 
        	{
				try {
					posizione=tipoprofilo.getSelectedItemPosition();
					if(posizione<0) Profilo_salvo = "";
				
					else Profilo_salvo=appState.getToken(tipoprofilo.getSelectedItemPosition());
				      	
					salva(ipcamera.isChecked(),provision.isChecked(), onvif.isChecked(),Profilo_salvo);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        });

	}
	
	/**
	 * Queries the camera through OnvifClass off the UI thread, using the *_onvif copies and
	 * posizione taken when the button was pressed, with a progress dialog shown around the work.
	 * The background step returns false to raise the error toast; onPostExecute then reads the
	 * profile list and the snapshot and stream URIs from glob.
	 */
	private class onviflink extends AsyncTask<Void, Void, Boolean>{

		/**
		 * Created when the task is constructed, which happens on the UI thread inside the click
		 * listener, so the dialog uses the activity as its window context.
		 */
		private ProgressDialog Dialog = new ProgressDialog(conftelecamere.this);
		final glob appState = (glob) getApplicationContext();
		
		@Override
		protected void onPreExecute()
		{
		    super.onPreExecute();
		    Dialog.setMessage(loading);
		    Dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// On the https path the calls are chained with &&, so the first failing call stops the
			// rest and the result is false. With no profile chosen the modes 0, 1 and 2 are asked
			// with index 0; otherwise only modes 1 and 2 with the chosen index.
			if(https_onvif)
	    	{
				if(posizione<0)
				{
					return metodi_onvif.getOnvifhttps(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,0,0,"") 
							&& metodi_onvif.getOnvifhttps(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,1,0,"")
							&& metodi_onvif.getOnvifhttps(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,2,0,"");
				}
				else
				{
					return metodi_onvif.getOnvifhttps(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,1,posizione,"") 
							&& metodi_onvif.getOnvifhttps(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,2,posizione,"");
				}
	   	 	}   		                
			else
			{
				// On the plain path with no profile chosen, only the mode 0 call decides the
				// result, and modes 1 and 2 run only when it succeeds; with a profile chosen both
				// calls run and the result is true.
				if(posizione<0)
				{
					boolean Ok= false;
					if(metodi_onvif.Getonvif(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,0,0,""))
					{
						Ok=true;
						metodi_onvif.Getonvif(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,1,0,"");	
						metodi_onvif.Getonvif(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,2,0,"");
					}
					return Ok;
				}
				else
				{
					metodi_onvif.Getonvif(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,1,posizione,"");	
					metodi_onvif.Getonvif(textuid_onvif, porta_onvif, textpwd_onvif , textuser_onvif,2,posizione,"");
					return true;
				}
		    }				
		}
		   
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);					    
		    Dialog.dismiss();
		    
		    if(!result){
		    	 Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker), Toast.LENGTH_SHORT).show();
		    }
		    
		    // The spinner is refilled only when no profile was chosen, so querying again with a
		    // profile selected keeps the list and its selection; any exception here leaves the
		    // spinner as it was.
		    try{
		    	if(!appState.getProfili().equals("") && posizione<0){
		    		profili=appState.getProfili();
		    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(_this,android.R.layout.simple_spinner_item, profili);
		    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    		tipoprofilo.setAdapter(adapter); 
		    	}
		    }catch(Exception e){
		    	//variabile profili non ancora definita
		    }
			
			// An empty URI shows "---" so the box is never left blank after a query.
			if(!appState.geturi().equals("")) snapshsot.setText(appState.geturi());
			else snapshsot.setText("---");
			if(!appState.geturistream().equals("")) stream.setText(appState.geturistream());
			else stream.setText("---");
				
		}
	}
	
	
	/**
	 * The order matters: carico_stringhe prepares prefs, fonts and appState for sfondo and
	 * carico_oggetti, and the search objects are built once the views exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        _this = this;

		setContentView(R.layout.conftelecamere);
				
		this.carico_stringhe();
		this.sfondo();
		this.carico_oggetti();
		
		// Necessaria per la ricerca
		 progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_tip));
    
        listAdapter = new SearchListAdapter(this);
        
        // visualizzo dati della prima telecmera
 		dove=0;
 		// The screen always opens on slot 0, and cambio_telecamera(0) picks the mode from the bare
 		// "tipocamera" key.
 		numerocamera.setText((dove+1)+"");
		cambio_telecamera(0);
	}
	
	// metodo salvataggio dati telecamere
	private boolean salva(boolean ipcamera, boolean provision, boolean onvif, String profilo) throws InterruptedException
	{	
		// Writes the form into the slot at dove for the first mode flag that is true, checked as
		// ip, provision, then the third mode. It returns true after a commit and false with an
		// error toast when a required field is empty or no flag is set. Slot 0 uses bare keys; a
		// slot past numip is appended, writing "nt" and updating numip and the total; any other
		// slot is overwritten.
		glob appState = ((glob) getApplicationContext());
	    // preparo il nome del file preferences	  	 
        if ((int)appState.getCentrale()==0) daticentrale = "Dati";
        else daticentrale = "Dati" + (int)appState.getCentrale();
 
       
		SharedPreferences.Editor editor = getSharedPreferences(daticentrale, 0).edit();
		
		// Mode 0 stores only name, address, "tipocamera" "0" and the video type; user, password
		// and the mode 2 keys keep whatever the slot held.
		if(ipcamera)
		{
			if(!textuid.getText().toString().equals("") && !textname.getText().toString().equals(""))
			{
				// Slot 0 is tested first, so saving it never writes "nt".
				if(dove== 0)
				{						
					editor.putString("ipcamera", textuid.getText().toString());
					editor.putString("Name", textname.getText().toString());
					editor.putString("tipocamera","0");
					editor.putInt("tipovideo", tipovideo.getSelectedItemPosition());
					editor.commit();
				}
				else if(dove > numip)
				{
					editor.putString("ipcamera"+dove, textuid.getText().toString());
					editor.putString("Name"+dove, textname.getText().toString());
					editor.putInt("nt",dove);
					editor.putString("tipocamera"+dove,"0");
					editor.putInt("tipovideo"+dove , tipovideo.getSelectedItemPosition());
					editor.commit();
					numip=dove;
					totalecamera.setText((dove+1)+"");
				}
				else if( dove <= numip )
				{
					editor.putString("ipcamera"+dove, textuid.getText().toString());
					editor.putString("Name"+dove, textname.getText().toString());
					editor.putString("tipocamera"+dove,"0");
					editor.putInt("tipovideo"+dove , tipovideo.getSelectedItemPosition());
					editor.commit();
				}
				Toast.makeText(getApplicationContext(), getString(R.string.confsa), Toast.LENGTH_SHORT).show();
				return true;
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.erroreparametri), Toast.LENGTH_SHORT).show();
				return false;
			}
			
			
		}
		else if(provision)
		{
						
			// Mode 1 needs name, id, user and password, and writes "tipocamera" "1"; the video
			// type is not written in this mode.
			if(!textname.getText().toString().equals("") && !textuid.getText().toString().equals("") && !textuser.getText().toString().equals("") && !textpw.getText().toString().equals(""))
			{
				if(dove== 0)
				{						
					editor.putString("Name", textname.getText().toString());
					editor.putString("ipcamera",textuid.getText().toString());
					editor.putString("ProvUser", textuser.getText().toString());
					editor.putString("ProvPw", textpw.getText().toString());
					editor.putString("tipocamera","1");
					editor.commit();
				}
				else if(dove > numip)
				{
					editor.putString("Name"+dove, textname.getText().toString());
					editor.putString("ipcamera"+dove,textuid.getText().toString());
					editor.putString("ProvUser"+dove, textuser.getText().toString());
					editor.putString("ProvPw"+dove, textpw.getText().toString());
					editor.putInt("nt",dove);
					editor.putString("tipocamera"+dove,"1");
					editor.commit();
					numip=dove;
					totalecamera.setText((dove+1)+"");
				}
				else if( dove <= numip )
				{
					editor.putString("Name"+dove, textname.getText().toString());
					editor.putString("ipcamera"+dove,textuid.getText().toString());
					editor.putString("ProvUser"+dove, textuser.getText().toString());
					editor.putString("ProvPw"+dove, textpw.getText().toString());
					editor.putString("tipocamera"+dove,"1");
					editor.commit();
				}
				Toast.makeText(getApplicationContext(), getString(R.string.confsa), Toast.LENGTH_SHORT).show();
				return true;
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.erroreparametri), Toast.LENGTH_SHORT).show();
				return false;
			}			
		}
		else if(onvif)
		{
					
			// Mode 2 needs all seven text fields filled, including port, snapshot and stream; the
			// "---" that onviflink puts in an empty URI box counts as filled.
			if(!textname.getText().toString().equals("") && !textuid.getText().toString().equals("") && !textuser.getText().toString().equals("") && !textpw.getText().toString().equals("") && !porta.getText().toString().equals("") && !snapshsot.getText().toString().equals("") && !stream.getText().toString().equals(""))
			{
				if(dove== 0)
				{						
					editor.putString("Name", textname.getText().toString());
					editor.putString("ipcamera",textuid.getText().toString());
					editor.putString("ProvUser", textuser.getText().toString());
					editor.putString("ProvPw", textpw.getText().toString());
					editor.putString("portaonvif", porta.getText().toString());
					editor.putString("snapshot", snapshsot.getText().toString());
					editor.putString("stream", stream.getText().toString());
					editor.putBoolean("https", https.isChecked());
					editor.putBoolean("ptz", ptz.isChecked());
					editor.putString("tipocamera","2");
					// An empty token leaves any profile already stored for the slot in place.
					if(!profilo.equals("")) editor.putString("posizionemedia",profilo);
					editor.commit();
				}
				else if(dove > numip)
				{
					editor.putString("Name"+dove, textname.getText().toString());
					editor.putString("ipcamera"+dove,textuid.getText().toString());
					editor.putString("ProvUser"+dove, textuser.getText().toString());
					editor.putString("ProvPw"+dove, textpw.getText().toString());
					editor.putString("portaonvif"+dove, porta.getText().toString());
					editor.putString("snapshot"+dove, snapshsot.getText().toString());
					editor.putString("stream"+dove, stream.getText().toString());
					editor.putBoolean("https"+dove, https.isChecked());
					editor.putBoolean("ptz"+dove, ptz.isChecked());
					editor.putInt("nt",dove);
					editor.putString("tipocamera"+dove,"2");
					if(!profilo.equals("")) editor.putString("posizionemedia"+dove,profilo);
					editor.commit();
					numip=dove;
					totalecamera.setText((dove+1)+"");
				}
				else if( dove <= numip )
				{
					editor.putString("Name"+dove, textname.getText().toString());
					editor.putString("ipcamera"+dove,textuid.getText().toString());
					editor.putString("ProvUser"+dove, textuser.getText().toString());
					editor.putString("ProvPw"+dove, textpw.getText().toString());
					editor.putString("portaonvif"+dove, porta.getText().toString());
					editor.putString("snapshot"+dove, snapshsot.getText().toString());
					editor.putString("stream"+dove, stream.getText().toString());
					editor.putBoolean("https"+dove, https.isChecked());
					editor.putBoolean("ptz"+dove, ptz.isChecked());
					editor.putString("tipocamera"+dove,"2");
					if(!profilo.equals("")) editor.putString("posizionemedia"+dove,profilo);
					editor.commit();
				}
				Toast.makeText(getApplicationContext(), getString(R.string.confsa), Toast.LENGTH_SHORT).show();
				return true;
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.erroreparametri), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		// Reached only when none of the three mode flags is true.
		return false;
	}
	
	// metodo di gestione scansione barcode
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
        // Only request code 0 is used, by the setting button; any cancelled or failed result shows
        // the cancel toast.
        if (resultCode == RESULT_OK && requestCode == 0){
            String scanResult = intent.getStringExtra("SCAN_RESULT");
            textuid.setText(scanResult);   
        }
        else{
        	Toast.makeText(getApplicationContext(), getString(R.string.cancel), Toast.LENGTH_SHORT).show();
        }
		
	}
	
	@Override
	public void onResume()
	{
	        super.onResume();
	        // onResume runs on every return to the screen; indietro limits the password refresh to
	        // returns from ModificaPwd, and an empty getpwd leaves the box as it was.
	        if(indietro)
	        {
	        	indietro=false;
				glob appState = (glob) getApplicationContext();
				if(!appState.getpwd().equals("")) textpw.setText(appState.getpwd());	
	        }
	 }
	
	/**
	 * The parameter shadows the posizione field. For slot 0 an empty or "0" mode selects mode 0;
	 * for other slots only the exact codes "0", "1" and "2" select a mode, and anything else
	 * leaves the current one.
	 */
	public void cambio_telecamera(int posizione) {
		// visualizzo i dati in funzione del tipo di accesso 
		if (posizione==0) {
			if (!prefs.getString("tipocamera","").equals("0") && !prefs.getString("tipocamera","").equals("")) {
				if   (prefs.getString("tipocamera","").equals("1")) {
					this.visibilita(1);
				} 
				else if   (prefs.getString("tipocamera","").equals("2")) {
					this.visibilita(2);
				}
			}
			else this.visibilita(0);	
		} 
		else {
			if    (prefs.getString("tipocamera" + posizione,"").equals("0")) {
		 		this.visibilita(0);
 			}
		 	else  if  (prefs.getString("tipocamera" + posizione , "").equals("1")) {
		    		this.visibilita(1);				 	
		 	}
		 	else if  (prefs.getString("tipocamera" + posizione , "").equals("2")) {
	    			this.visibilita(2);			 	
		 		}
			}		
		}
	
	
	/**
	 * Checks one radio and sets the visibility of each input for mode 0, 1 or 2; any other value
	 * changes nothing. The search button stays hidden in all three modes.
	 */
	public void visibilita (int posizione){		
		
		switch(posizione){ //0 e' ipcamera 1 e' provision 2 e' onnvif
		
			case 0:// ipcamera
				ipcamera.setChecked(true);
				provision.setChecked(false);
				onvif.setChecked(false);
				name.setVisibility(View.VISIBLE);
				textname.setVisibility(View.VISIBLE);
				labelip.setVisibility(View.VISIBLE);
				uid.setVisibility(View.INVISIBLE);
				user.setVisibility(View.INVISIBLE);
				pw.setVisibility(View.INVISIBLE);
				textuser.setVisibility(View.INVISIBLE);
				textpw.setVisibility(View.INVISIBLE);				
				setting.setVisibility(View.INVISIBLE);		
				btnAdd.setVisibility(View.VISIBLE);		
				PrevCam.setVisibility(View.VISIBLE);
				Btndelete.setVisibility(View.VISIBLE);
				modif.setVisibility(View.INVISIBLE);
				Cerca.setVisibility(View.INVISIBLE);				
				tipovideo.setVisibility(View.INVISIBLE);
				// In mode 0 the user label is relabelled with the type string even though it is
				// hidden; modes 1 and 2 set it back to the user string.
				user.setText(_this.getString(R.string.Tipo));				
				textsnapshot.setVisibility(View.INVISIBLE);
				textstream.setVisibility(View.INVISIBLE);
				textporta.setVisibility(View.INVISIBLE);
				porta.setVisibility(View.INVISIBLE);
				stream.setVisibility(View.INVISIBLE);
				snapshsot.setVisibility(View.INVISIBLE);
				ConfOnvif.setVisibility(View.INVISIBLE);
				https.setVisibility(View.INVISIBLE);
				ptz.setVisibility(View.INVISIBLE);
				tipoprofilo.setVisibility(View.INVISIBLE);
				textprofilo.setVisibility(View.INVISIBLE);
					
				break;
				
			case 1:// provision
				provision.setChecked(true);
				ipcamera.setChecked(false);
				onvif.setChecked(false);
				name.setVisibility(View.VISIBLE);
				textname.setVisibility(View.VISIBLE);
				labelip.setVisibility(View.INVISIBLE);
				uid.setVisibility(View.VISIBLE);
				user.setVisibility(View.VISIBLE);
				pw.setVisibility(View.VISIBLE);
				textuid.setVisibility(View.VISIBLE);
				textuser.setVisibility(View.VISIBLE);
				textpw.setVisibility(View.VISIBLE);				
				setting.setVisibility(View.VISIBLE);	
				btnAdd.setVisibility(View.VISIBLE);		
				PrevCam.setVisibility(View.VISIBLE);
				Btndelete.setVisibility(View.VISIBLE);	
				modif.setVisibility(View.VISIBLE);
				Cerca.setVisibility(View.INVISIBLE);				
				tipovideo.setVisibility(View.INVISIBLE);	
				user.setText(_this.getString(R.string.user));			
				textsnapshot.setVisibility(View.INVISIBLE);
				textstream.setVisibility(View.INVISIBLE);
				textporta.setVisibility(View.INVISIBLE);
				porta.setVisibility(View.INVISIBLE);
				stream.setVisibility(View.INVISIBLE);
				snapshsot.setVisibility(View.INVISIBLE);
				ConfOnvif.setVisibility(View.INVISIBLE);
				https.setVisibility(View.INVISIBLE);
				ptz.setVisibility(View.INVISIBLE);
				tipoprofilo.setVisibility(View.INVISIBLE);
				textprofilo.setVisibility(View.INVISIBLE);
								
				break;
				
			case 2:// onvif
				provision.setChecked(false);
				ipcamera.setChecked(false);
				onvif.setChecked(true);				
				name.setVisibility(View.VISIBLE);
				textname.setVisibility(View.VISIBLE);
				labelip.setVisibility(View.VISIBLE);
				uid.setVisibility(View.INVISIBLE);
				user.setVisibility(View.VISIBLE);
				pw.setVisibility(View.VISIBLE);
				textuid.setVisibility(View.VISIBLE);
				textuser.setVisibility(View.VISIBLE);
				textpw.setVisibility(View.VISIBLE);				
				setting.setVisibility(View.INVISIBLE);	
				btnAdd.setVisibility(View.VISIBLE);		
				PrevCam.setVisibility(View.VISIBLE);
				Btndelete.setVisibility(View.VISIBLE);	
				modif.setVisibility(View.INVISIBLE);
				Cerca.setVisibility(View.INVISIBLE);
				tipovideo.setVisibility(View.INVISIBLE);	
				user.setText(_this.getString(R.string.user));	
				textsnapshot.setVisibility(View.VISIBLE);
				textstream.setVisibility(View.VISIBLE);
				textporta.setVisibility(View.VISIBLE);
				porta.setVisibility(View.VISIBLE);
				stream.setVisibility(View.VISIBLE);
				snapshsot.setVisibility(View.VISIBLE);
				ConfOnvif.setVisibility(View.VISIBLE);
				https.setVisibility(View.VISIBLE);
				ptz.setVisibility(View.VISIBLE);
				tipoprofilo.setVisibility(View.VISIBLE);
				textprofilo.setVisibility(View.VISIBLE);				
				break;
		}
	}
	
	  
	    /**
	     * Called through BridgeService for each device the native search reports; the name, id and
	     * arg3 go to listAdapter, whose items the result dialog lists once updateThread fires.
	     */
	    @Override
	    // callback per la ricerca
	    public void callBackSearchResultData(int arg0, String name, String did, String arg3, String arg4,
	    		int arg5) {
	    	if(listAdapter.AddCamera(name, did, arg3)==false) return;
		
	    }
	    /**
	     * Only results with code 24577 are parsed. spitValue extracts the "upnp_status=" value,
	     * Integer.MAX_VALUE is treated as 0, and bit 16 is tested: 65536 gives 1 and sends message
	     * 2 to updateListHandler, while 4 gives 0 and sends nothing.
	     */
	    @Override
	    public void CallBackGetStatus(String did, String cmd, int result) {
	    	if(result == 24577) {
	            int Value=Integer.parseInt(spitValue(cmd, "upnp_status="));
	            if(Value == Integer.MAX_VALUE) {
	                 Value = 0;
	            }
	            
	        	int UpnpSucc = (Value >>16) & 1;
	            
	            if (! (UpnpSucc == 0)) {
	   		      	updateListHandler.sendEmptyMessage(2);	   		        
	            }
	       }
	    }	
	

	
	/**
	 * The radio states are read before setContentView, because the new views would lose them.
	 * carico_oggetti then reloads slot 0 and numip, and aggiorno_rotazione_dati shows slot dove
	 * with the saved mode; unsaved text in the form is replaced by the stored values. Other
	 * orientation values do nothing beyond super.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 
		ip=ipcamera.isChecked();
		pro=provision.isChecked();
		onv=onvif.isChecked();
						
		    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    	
		    	setContentView(R.layout.conftelecamere);
		    	this.carico_stringhe();
		    	this.sfondo();
		    	this.carico_oggetti();
				//Dopo la rotazione 
				numerocamera.setText((dove+1)+"");
				aggiorno_rotazione_dati();
				
		    } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		        
		    	setContentView(R.layout.conftelecamere);
		    	this.carico_stringhe();
		    	this.sfondo();
		    	this.carico_oggetti();
				//Dopo la rotazione 
				numerocamera.setText((dove+1)+"");
				aggiorno_rotazione_dati();
		    }
	}
	

	
	/**
	 * Reloads slot dove from prefs over the slot 0 values carico_oggetti just filled. It then
	 * restores the mode from ip, pro and onv rather than from the stored "tipocamera", so an
	 * unsaved mode choice survives rotation.
	 */
	public void aggiorno_rotazione_dati(){
		
		if(dove==0){
			nameprov =prefs.getString("Name" + "", "");
			textname.setText(nameprov);	
			textData="";
			textData=prefs.getString("ipcamera","");
			textuid.setText(textData);	
			textData="";
			textData=prefs.getString("ProvUser","");
			textuser.setText(textData);						
			textData="";
			textData=prefs.getString("ProvPw","");
			textpw.setText(textData);
			Video=prefs.getInt("tipovideo" , 0);
			tipovideo.setSelection(Video);
			textData="";
			textData=prefs.getString("portaonvif" ,"");
			porta.setText(textData);
			textData="";
			textData=prefs.getString("snapshot" ,"");
			snapshsot.setText(textData);
			textData="";
			textData=prefs.getString("stream" ,"");
			stream.setText(textData);	
			textData="";						
			https.setChecked(prefs.getBoolean("https", false));
			ptz.setChecked(prefs.getBoolean("ptz", false));
			numerocamera.setText((1)+"");				
			cambio_telecamera_rotazione();
		}
		if(dove>0) {
			// leggo gli altri dati memorizzati delle altre centrali
			nameprov =prefs.getString("Name"+ dove, "");
			textname.setText(nameprov);	
			textData="";
			textData=prefs.getString("ipcamera"+ dove,"");
			textuid.setText(textData);	
			textData="";
			textData=prefs.getString("ProvUser"+ dove,"");
			textuser.setText(textData);						
			textData="";
			textData=prefs.getString("ProvPw"+ dove,"");
			textpw.setText(textData);
			Video=prefs.getInt("tipovideo"+ dove , 0);
			tipovideo.setSelection(Video);
			textData="";
			textData=prefs.getString("portaonvif"+ dove ,"");
			porta.setText(textData);
			textData="";
			textData=prefs.getString("snapshot"+ dove ,"");
			snapshsot.setText(textData);
			textData="";
			textData=prefs.getString("stream"+ dove ,"");
			stream.setText(textData);	
			textData="";						
			https.setChecked(prefs.getBoolean("https" + dove, false));
			ptz.setChecked(prefs.getBoolean("ptz" + dove, false));
			numerocamera.setText((dove+1)+"");	
			cambio_telecamera_rotazione();
		}
	}
	/**
	 * The flags are tested in the order ip, pro, onv; with all three false the visibility stays as
	 * carico_oggetti and the layout left it.
	 */
	public void cambio_telecamera_rotazione() {
		if(ip)
		this.visibilita(0);
		else if(pro)
		this.visibilita(1);
		else if(onv)
        this.visibilita(2);
	}
	
    /**
     * The first call starts a search; later calls, until a search comes back empty, reopen the
     * previous result list with a refresh button that searches again.
     */
    private void searchCamera()
    {
    	if(isSearched == false)
    	{
    		isSearched = true;
    		startSearch();
    	}
    	else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getResources().getString(R.string.add_search_result));
	        builder.setPositiveButton(getResources().getString(R.string.refresh),
	                new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                startSearch();
            }});
	        builder.setNegativeButton(getResources().getString(R.string.str_cancel), null);
	        builder.setAdapter(listAdapter,new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	// A null item is ignored; choosing a device puts its id in the uid box, sets
	            	// the user to "admin" and empties the password.
	            	Map<String,Object> item=listAdapter.getItemContent(which);
	            	if(item == null)
	            	{
	            		return;
	            	}
	    			String name = (String) item.get("camera_name");
	                String cameraid = (String) item.get("cameraid");
	                
    				textuser.setText("admin");
    				textpw.setText("");
    				textuid.setText(cameraid);                

	            }});
	        builder.show();            
    	}	 
    }  
    
    /**
     * Clears the previous results and shows the progress dialog, then runs the native search on
     * its own thread while updateThread, posted 3000 ms later, stops it and shows the results.
     */
    private void startSearch() 
    { 
    	listAdapter.ClearAll();
    	
    	progressdlg.setMessage(getString(R.string.searching_tip));
    	progressdlg.show();

    	new Thread(new SearchThread()).start();
    	updateListHandler.postDelayed(updateThread, 3000);

    } 
    
	 /**
	  * Runs on the main thread because it is posted to updateListHandler, which is created with
	  * this activity on the main thread; that is why it may dismiss the dialog directly.
	  */
	 Runnable updateThread =new Runnable()
	    {        
	        public void run() 
	        {        
	        	NativeCaller.StopSearch();
	        	progressdlg.dismiss();
		        Message msg = updateListHandler.obtainMessage(); 
		        msg.what = 1; 
		        updateListHandler.sendMessage(msg); 
	        }
	    };
	    
    /**
     * Keeps NativeCaller.StartSearch off the UI thread; the search stops only when updateThread
     * calls StopSearch.
     */
    private class SearchThread implements Runnable
    {
		@Override
		public void run() 
		{
			Log.d("tag", "startSearch");
			NativeCaller.StartSearch();
		}
    }  
    
    /**
     * Message 1 ends a search and shows the found devices; message 2 comes from CallBackGetStatus.
     */
    Handler updateListHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 1)   // fine della ricerca
            {      
				listAdapter.notifyDataSetChanged(); 
				// No devices: a toast is shown and isSearched is reset, so the next click runs a
				// new search instead of showing an empty list.
				if(listAdapter.getCount()>0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(conftelecamere.this); 
					builder.setTitle(getResources().getString(R.string.add_search_result)); 
					builder.setPositiveButton(getResources().getString(R.string.refresh), new DialogInterface.OnClickListener(){ 
                        public void onClick(DialogInterface dialog, int which) { 
                            startSearch(); 
                        }}); 
					builder.setNegativeButton(getResources().getString(R.string.str_cancel), null); 
					builder.setAdapter(listAdapter,new DialogInterface.OnClickListener(){ 
                        public void onClick(DialogInterface dialog, int which) { 
                        	Map<String,Object> item=listAdapter.getItemContent(which);                        	
                        	if(item == null)return;
                        	String name = (String) item.get("camera_name"); 
                            String cameraid = (String) item.get("cameraid");                         
                            textuser.setText("admin");
            				textpw.setText("");
            				textuid.setText(cameraid);
                        }});
                	builder.show();
				}
				else
				{
					Toast toast= Toast.makeText(conftelecamere.this,getResources().getString(R.string.add_search_no), Toast.LENGTH_LONG);
					toast.show();
					isSearched = false;
				}
            }
            
            if(msg.what == 2)
            {        	

            }            
        }    
    };
    
    /**
     * Closes this screen when a "finish" broadcast arrives, once Cerca has registered it.
     */
    private class MyBroadCast extends BroadcastReceiver {             
        @Override     
        public void onReceive(Context context, Intent intent) {     
                conftelecamere.this.finish();     
                Log.d("ip", "AddCameraActivity.this.finish()");     
        }
    }      
    
   /**
    * Returns the text after the first "=" of the first ";"-separated entry starting with key,
    * after trimming and dropping a leading "var ", or "-1" when none matches. Example: "var
    * upnp_status=65536;" with key "upnp_status=" gives "65536".
    */
   private String spitValue(String msg, String key)
   {
        String Value="-1";
        String Arg[] = msg.split(";");
        if(Arg!= null && Arg.length >0)
        {
            for(int i = 0; i< Arg.length  ; i++)
            {
                String temp = Arg[i].trim();
                // Entries may carry a "var " prefix; it is removed so the key match works with or
                // without it.
                if(temp.startsWith("var "))
                    temp = temp.substring(4, temp.length());

                if(temp.startsWith(key))
                {
                    Value= temp.substring(temp.indexOf("=")+1);
                    break;
                }
            }
        }
        return Value;
   }   
}
