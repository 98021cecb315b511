/*
 * Changes the password stored on a remote device that is reached through NativeCaller's PPPP
 * connection. onCreate shows a progress dialog, initialises the native layer, opens the connection
 * on a background thread, starts BridgeService and registers this activity for its callbacks.
 * BridgeService reports connection states through BSMsgNotifyData, which passes them to
 * PPPPMsgHandler on the main thread; once connected, the Save button appears, and verificapwd
 * holds the current password reported through callBackUserParams. Save checks the inputs, then the
 * modificapwd thread sends the new password, reboots the device, stores the password in the
 * selected preferences file and schedules a return to conftelecamere after five seconds.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

public class ModificaPwd extends Activity implements BridgeService.AddCameraInterface, BridgeService.IpcamClientInterface {
	Button btnSalva;
	EditText textpwd;
	EditText textpwd1;
	EditText textpwd2;
	/**
	 * Copy of SystemValue.deviceId taken in onCreate, used by the stop calls on home, back and
	 * destroy.
	 */
	String Did;
	MyBroadCast receiver;
	String textData="";
	String nameip="";
	String nameprov="";
	private Intent intentbrod=null;
	Intent intent1= null;
	private String Caric="";
	private EditText textuid;
	private static final Intent SCAN_INTENT = new Intent( "com.google.zxing.client.android.SCAN");
	private ResolveInfo resolveInfo;
	private String daticentrale;
	/**
	 * Counts failure toasts so a burst of failure states shows the error only once per activity
	 * instance.
	 */
	int count;
	int numprov;
	int numip;
	/**
	 * Selects the preference key for the stored password: 0 uses "ProvPw", any other value is
	 * appended, so 2 gives "ProvPw2".
	 */
	int dove;
	Timer timer;
	MyTimerTask myTimerTask;
	SharedPreferences prefs;
	/**
	 * Current password as reported by the device; it stays null until callBackUserParams runs, and
	 * then the Save check always fails because equals(null) is false.
	 */
	private String verificapwd;
	private Typeface tf;
	private Typeface tfbold;
	private ProgressDialog Dialog;
	private ModificaPwd _this;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modificapwd);  
		resolveInfo = getPackageManager().resolveActivity(SCAN_INTENT,PackageManager.GET_SIGNATURES );
		
		TextView textuser=(TextView) findViewById(R.id.textuserpwd);
		TextView textpass=(TextView) findViewById(R.id.pwdnew);
		TextView textpass1=(TextView) findViewById(R.id.pwdnew1);
		TextView textpass2=(TextView) findViewById(R.id.pwdnew2);
		// The dialog stays up until the handler sees connection state 2 or a failure state.
		Dialog = new ProgressDialog(ModificaPwd.this);
		Caric=getString(R.string.caricamento);
			Dialog.setMessage(Caric);
			Dialog.show();
		_this=this;	
		
		textuid=(EditText) findViewById(R.id.Text1);
		textuid.setMaxLines(1);
		textpwd=(EditText)findViewById(R.id.Text2);		
		textpwd1=(EditText)findViewById(R.id.Text3);
		textpwd2=(EditText)findViewById(R.id.Text4);
		count=0;
		 Did=SystemValue.deviceId;
		 tfbold=Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro-Bold.otf");
		 tf=Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
		dove = getIntent().getIntExtra("dove", 0);

		glob gl = (glob) getApplicationContext();
		TextView txtfirm = (TextView) findViewById(R.id.pwdfirm);
		txtfirm.setText(gl.getDescrizione());			
		TextView txtscenari=(TextView) findViewById(R.id.scenaripwd);
		txtscenari.setText(gl.getDescrizioneScenario());			
		txtscenari.setTypeface(tf);
		 btnSalva = (Button)findViewById(R.id.buttonsalvaip);
		 btnSalva.setTypeface(tf);
		 btnSalva.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Shown first so the wait covers the worker thread; the failure branch
					// dismisses it straight away.
					Dialog.show();
					//qua controlla se la password e le ripetizioni coincidono e se la password attuale è corretta
					if(String.valueOf(textpwd1.getText()).equals(String.valueOf(textpwd2.getText()))
							&& String.valueOf(textpwd.getText()).equals(verificapwd))
					{
								new Thread(new modificapwd()).start();///e parte il thread per modificare la password su kit
					}
					else
					{
						Dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								getString(R.string.erroreparametri), Toast.LENGTH_SHORT).show();
					}
				}
		 });
		 // Kept hidden until PPPPMsgHandler reports connection state 2.
		 btnSalva.setVisibility(View.INVISIBLE);

		 	Button btn_Home = (Button)findViewById(R.id.homepwd);
		 	btn_Home.setTypeface(tf);
		 	btn_Home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/*****STOP della dirette ***** */
				 if(timer!=null)
											{
												timer.cancel();
												timer=null;
									
											}
				
											NativeCaller.StopPPPP(Did);
											NativeCaller.Free();
											Intent telecamera=new Intent(ModificaPwd.this,Principale.class);
											startActivity(telecamera);
			}
		 });
		 // Chooses the preferences file: central 0 maps to "Dati", central 3 to "Dati3";
		 // modificapwd repeats the same rule before saving.
		 int selected=(int)gl.getCentrale();
		 if(selected ==0)
		 {
			 daticentrale="Dati";
		 }
		else
		{
			 daticentrale="Dati"+selected;
		 }		 
		prefs =getSharedPreferences(daticentrale, 0);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		// Background index 0 to 4 picks a drawable; any other value keeps the layout's own
		// background.
		switch (prefs.getInt("sfondo", 0)) {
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
		default:
			break;
		}				
		Button btn_prev= (Button)findViewById(R.id.prevpwd);
		 btn_prev.setTypeface(tf);
		 btn_prev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					glob gl=(glob)getApplicationContext();
												
											 if(timer!=null)
											{
												timer.cancel();
												timer=null;
									
											}
											 // Puts the password already stored for this slot back
											 // into glob, so the settings screen gets the
											 // unchanged password.
											 if(dove==0)
												{
													
													String pwd=prefs.getString("ProvPw", "");
													gl.setpwd(pwd);
													
												}
												else
												{
													String	pwd=prefs.getString("ProvPw"+dove, "");
													gl.setpwd(pwd);
												}
												Intent telecamera=new Intent(ModificaPwd.this,conftelecamere.class);
												startActivity(telecamera);
				}
		 });
			 
		 
		
		// The native init and network detect run on their own thread, which sleeps 3 more seconds
		// if detection took 1 second or less; meanwhile the UI thread sleeps 300 ms before going
		// on.
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						NativeCaller.PPPPInitial("EBGBEMBMKGJMGAJPEIGIFKEGHBMCHMJHCKBMBHGFBJNOLCOLCIEBHFOCCHKKJIKPBNMHLHCPPFMFADDFIINOIABFMH");
						long l1 =  (new Date()).getTime();
						NativeCaller.PPPPNetworkDetect();
						long l = (new Date()).getTime() - l1;
						if(l <= 1000 )
							Thread.sleep(3000);
					} catch (Exception e) {
					}

				}
			}).start();
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

			NativeCaller.Init();
			// StartPPPPThread waits about 200 ms in total before calling StartPPPP; the callbacks
			// registered next then receive its state reports.
			new Thread(new StartPPPPThread()).start();
			BridgeService.setIpcamClientInterface(this);
		NativeCaller.Init();			
		intent1=new Intent();
		intent1.setClass(ModificaPwd.this, BridgeService.class);
		startService(intent1);
		BridgeService.setAddCameraInterface(ModificaPwd.this);
		// Closes this activity on any "finish" broadcast, including the one onKeyDown sends.
		receiver=new MyBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction("finish");
		registerReceiver(receiver, filter);
		// Reused for every state-0 report, with "ifdrop" overwritten each time.
		intentbrod=new Intent("drop");
		if(timer!=null)
		{
			timer.cancel(); 
		}
		// Created here but scheduled only after a successful change in modificapwd.
		timer=new Timer();
		myTimerTask=new MyTimerTask();

	}
	/**** questo thread modica la password sul kit ***/
	private class modificapwd implements Runnable {
		
		
		public void run() {
			// The first four settings are sent empty, followed by the user name field and the new
			// password; a return of 1 is treated as success.
			int ifmodificata=NativeCaller.PPPPUserSetting(SystemValue.deviceId,"","","","",String.valueOf(textuid.getText()),String.valueOf(textpwd1.getText()));
			
			if(ifmodificata==1)//e entra se e andata a buon fine la modifica sul kit
			{
				// Reboots the device, then saves the new password locally using the same slot key
				// rule as the prev button.
				NativeCaller.PPPPRebootDevice(SystemValue.deviceId);//qua fa reboot, salva la password nelle shared preference e dopo 5 secondi torna indietro
				glob gl = (glob) getApplicationContext();
					int selected=(int)gl.getCentrale();
					 if(selected ==0)
					 {
						 daticentrale="Dati";
					 }
					else
					{
						 daticentrale="Dati"+selected;
					 }	
					SharedPreferences.Editor editor = getSharedPreferences(daticentrale, MODE_PRIVATE).edit();
					
						if(dove==0)
					{
						editor.putString("ProvPw", textpwd1.getText().toString());
						// commit writes synchronously, which here happens on the worker thread,
						// not the UI thread.
						editor.commit();
					}
						else 
						{
							editor.putString("ProvPw"+dove, textpwd1.getText().toString());
							editor.commit();
						}
					// After 5 seconds MyTimerTask runs indietro; the progress dialog stays visible
					// until then.
					timer.schedule(myTimerTask, 5*1000);
			}
			else
			{
				// il Toast va mostrato sul thread dell'interfaccia
				runOnUiThread(new Runnable() {
					// Posted to the UI thread because this Runnable runs on the worker thread.
					public void run() {
						Dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								getString(R.string.erroreparametri), Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		}
		
	}
	
	/*****General Call Back ***/
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String checkpwd) {
		// Only place verificapwd is set; the Save check compares the entered current password with
		// it.
		verificapwd=checkpwd;
	}

	@Override
	public void CameraStatus(String did, int status) {
	}
	class StartPPPPThread implements Runnable  {
		public void run() {
			try {
				Thread.sleep(100);
				StartCameraPPPP();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Adds a further 100 ms, then connects with the id, name and password from SystemValue.
	 */
	private void StartCameraPPPP(){
		try{Thread.sleep(100);}catch(Exception e){}
		NativeCaller.StartPPPP(SystemValue.deviceId,SystemValue.deviceName,SystemValue.devicePass,1,"");
	}
/***questo è il messagge handler per gli stati del kit finto Ipcam**/
	private Handler PPPPMsgHandler = new Handler() { 
		// Runs on the main thread. Only type 0 is handled: param 2 requests system params with 4,
		// stops BridgeService, dismisses the dialog and reveals Save; params 3 and 5 to 8 dismiss,
		// stop the service and toast once; other params are ignored.
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt("msgparam");
			int msgType = msg.what;  
			Log.i("aaa","===="+msgType+"--msgParam:"+msgParam);
			 switch(msgType){
			 case 0 : 
				 switch(msgParam){ 
				 case 0:		
				 break;
				 case 2: 
				 	NativeCaller.PPPPGetSystemParams(Did, 4);
				 	stopService(intent1);
					Dialog.dismiss();	
				    btnSalva.setVisibility(View.VISIBLE);
				 break;
				 case 5:
				 case 3:
	 			case 6:
	 			case 7:
	 			case 8:
	 				Dialog.dismiss();
	 				_this.stopService(new Intent(ModificaPwd.this,BridgeService.class));
	 				// Several failure states can arrive in a row; count keeps the toast to the
	 				// first one.
	 				if(count==0)
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.erroreparametri), Toast.LENGTH_SHORT).show();
						count=count+1;
					}
	 				
				 break;
				
				 }
				 break;
			 }
		}
	};
	/**** per ritorno indietro finto kit***/
	private class indietro implements Runnable { 
		   /**
		    * Runs on its own worker thread: it cancels the timer, tears down the connection, then
		    * hands the new password to glob before opening conftelecamere.
		    */
		   public void run() {
			   if(timer!=null)
				{
					timer.cancel();
					timer=null;
		
				}
				
				NativeCaller.StopPPPP(SystemValue.deviceId);  
				NativeCaller.Free();
				Dialog.dismiss();
				 Intent telecamera=new Intent(ModificaPwd.this,conftelecamere.class);
				 glob gl = (glob) getApplicationContext();
				 gl.setpwd(textpwd1.getText().toString());
				    ModificaPwd.this.startActivity(telecamera);
		   }
		}
		 class MyTimerTask extends TimerTask{
				     /**
				      * Hops from the timer thread to the UI thread, which then starts indietro on
				      * a new thread, so the teardown runs on neither of them.
				      */
				     public void run() {   
				     runOnUiThread(new Runnable(){
						    public void run() {     
				     new Thread(new indietro()).start();
				     }
				     });
				     }
				    } 
	@Override
	public void BSSnapshotNotify(String did, byte[] bImgData, int len) {

	}
	//*** questo inoltra gli stati del kit all'handler ***/
	public void BSMsgNotifyData (String did, int type,int param ) {  
		Log.d("ip","type:"+type+" param:"+param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg); 
		// State-0 reports are also broadcast as "drop" with the param in "ifdrop".
		if(type==0) 
		{
			intentbrod.putExtra("ifdrop", param);
			sendBroadcast(intentbrod);
		}
	} 

	@Override 
	protected void onDestroy() { 
		
		// Teardown here runs again even if the home, back or return paths already stopped and
		// freed the connection.
		NativeCaller.StopPPPP(Did);
	    NativeCaller.Free();
		Log.d("tag","PlayActivity onDestroy");
		Intent intent = new Intent();
		intent.setClass(ModificaPwd.this, BridgeService.class);
		stopService(intent1);
		 
		super.onDestroy();
	} 
	private class MyBroadCast extends BroadcastReceiver {


		public void onReceive(Context context, Intent intent) {
			
			ModificaPwd.this.finish();
			Log.d("ip", "AddCameraActivity.this.finish()");
		}
	} 
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
			
		
	}
public boolean onKeyDown(int keyCode, KeyEvent event) { //questo è il tasato fisico indietro del dispositivo android
		
		// Back closes the connection, broadcasts "finish" to close listening activities, finishes
		// this one and opens conftelecamere; the event then still goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			
			NativeCaller.StopPPPP(Did);
			NativeCaller.Free();
		 
			Intent intbrod=new Intent("finish");
			sendBroadcast(intbrod); 
			finish();
			Intent i= new Intent(_this,conftelecamere.class); //va su conftelecamere
			startActivity(i); 
		} 
		
		return super.onKeyDown(keyCode, event);
	}
}
