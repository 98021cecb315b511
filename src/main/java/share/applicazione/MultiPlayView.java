/*
 * Shows up to four camera feeds at once, using settings read from the shared preferences of the
 * selected control unit. A slot whose type key is 0 or 2 is polled for HTTP snapshots by its own
 * thread. A slot of type 1 is played as a P2P live stream through NativeCaller, and BridgeService
 * passes its frames to callBaceVideoData, which converts them from YUV to RGB565 on a worker
 * thread. Both paths leave a bitmap in a per-slot field and post to a per-slot Handler, which sets
 * it on the matching ImageView on the main thread. Tapping a tile stops all streams and polling
 * and opens the single-camera view for that slot. The back key, a drop broadcast and onDestroy
 * each stop streams and polling.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import vstc2.nativecaller.NativeCaller;

/**
 * Receives P2P frames through the PlayInterface callbacks from BridgeService; only the video
 * callback does anything, and the audio, H264, parameter and message callbacks are left empty.
 */
public class MultiPlayView extends Activity implements BridgeService.PlayInterface{
	private ImageView vidoeView;
	private ImageView vidoeView2;
	private ImageView vidoeView3;
	private ImageView vidoeView4;
	private ProgressDialog Dialog;
	private String Caric;

	/**
	 * Latest raw frame for each slot, with its length, width and height in the matching fields
	 * below; a worker thread reads its slot's set when it runs, not when the frame arrived.
	 */
	private byte[] videodata = null;
	private byte[] videodata2 = null;
	private byte[] videodata3 = null;
	private byte[] videodata4 = null;

	private int videoDataLen = 0;
	public int nVideoWidths = 0;
	public int nVideoHeights = 0;
	private int videoDataLen2 = 0;
	public int nVideoWidths2 = 0;
	public int nVideoHeights2 = 0;
	private int videoDataLen3 = 0;
	public int nVideoWidths3 = 0;
	public int nVideoHeights3 = 0;
	private int videoDataLen4 = 0;
	public int nVideoWidths4 = 0;
	public int nVideoHeights4 = 0;

	/**
	 * Cleared on the first call to setViewVisible, so that method's body runs once.
	 */
	private boolean bProgress = true;
	private String strDID = "";
	private String strDID1 = "";
	private String strDID2 = "";
	private String strDID3 = "";
	private int streamType = 3;
	private boolean bDisplayFinished = true;
	private int nPlayCount = 0;
	private int nP2PMode = 1;
	private boolean bTimeoutStarted = false;
	/**
	 * Seconds left on the countdown; timeoutHandle lowers it once per second, so 180 ends the view
	 * about three minutes after startTimeout.
	 */
	private int nTimeoutRemain = 180;

	private boolean isTakepic = false;

	private boolean isExit = false;
	private MyBrodCast brodCast = null;
	/**
	 * Number of slots whose type key reads 1; when it is above zero, onCreate registers the drop
	 * receiver and the bridge interface and starts the streams.
	 */
	private int provision = 0;
	/**
	 * Per-slot flag that a P2P live stream was requested; every stop path checks it before calling
	 * StopPPPPLivestream and clears it, so a second stop path skips that slot.
	 */
	private boolean mPreview = false;
	private boolean mPreview2 = false;
	private boolean mPreview3 = false;
	private boolean mPreview4 = false;
	Bitmap mBmp;
	Bitmap mBmp2;
	Bitmap mBmp3;
	Bitmap mBmp4;
	/**
	 * One pair shared by all four slots: msg1 becomes 1 or 2 from the frame callback's arg2, and
	 * msg2 becomes the slot index; workers copy the current values into their messages, and the
	 * handlers branch only on arg2.
	 */
	int msg1;
	int msg2;
	/**
	 * Number of non-empty slot addresses found in onCreate; it selects which branch wires the
	 * slots.
	 */
	int count = 0;
	Bitmap bitmap = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	Bitmap bitmap4 = null;
	/**
	 * Each polling thread is created with the activity and started at most once, in onCreate;
	 * setRipeti(false) ends its loop after the current pass.
	 */
	video ImageGet = new video();
	video2 ImageGet2 = new video2();
	video3 ImageGet3 = new video3();
	video4 ImageGet4 = new video4();
	SharedPreferences mypref;
	/** Called when the activity is first created. */
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	

		setContentView(R.layout.multiplay_view);
		byte centrale = ((glob) getApplicationContext()).getCentrale();
		// Unit 0 uses the file Dati and unit n uses Dati followed by n, e.g. Dati2; within a file,
		// slot 0 keys have no suffix and slots 1 to 3 append their index.
		mypref = getSharedPreferences(centrale==0?"Dati":"Dati"+centrale, Activity.MODE_PRIVATE);
		// For x 0, both the plain tipocamera key and tipocamera0 are checked, so slot 0 can add up
		// to 2; slots 1 to 3 read tipocamera1 to tipocamera3.
		for(int x = 0; x < 4; x++){
			if(mypref.getString("tipocamera", "").equals("1") && x == 0){
				provision ++;
			}
			if(mypref.getString("tipocamera"+x, "").equals("1")){
			provision ++;
			}
		}
		// nt is capped at 4, and the loop runs x from 0 to m inclusive, so nt 2 reads slots 0, 1
		// and 2; x 4 matches no branch.
		int m = mypref.getInt("nt",0);
		if(m > 4){
			m = 4;
		}
		for(int x = 0; x <= m; x++){
			if(x == 0){
				// Types 0 and 1 use the stored ipcamera value directly; any other type builds an
				// authenticated snapshot URL from the snapshot value, the same way
				// indirizzo_immagine does with suffixed keys.
				if(mypref.getString("tipocamera", "").equals("0") || mypref.getString("tipocamera", "").equals("1")){
					strDID = mypref.getString("ipcamera", "");
				} else {
					strDID =  mypref.getString("snapshot", "");
					byte[] b = mypref.getString("snapshot", "").getBytes();
	               	StringBuilder builder = new StringBuilder(b.length);
	               	int start;
	               	if(mypref.getBoolean("https", false)){
	               		start = 8;
	               	} else {
	               		start = 7;
	               	}
	               	for (int i = start; i < b.length; i++) {
	               		builder.append((char) b[i]);
	               	}
	               	if(mypref.getBoolean("https", false)){
	              		strDID =  "https://" + Uri.encode(mypref.getString("ProvUser", "")) + ":"  + Uri.encode(mypref.getString("ProvPw", "")) + "@" + builder.toString();
	              	 } else {
	              		strDID =  "http://" + Uri.encode(mypref.getString("ProvUser", "")) + ":"  + Uri.encode(mypref.getString("ProvPw", "")) + "@" + builder.toString();
	              	 }
				}
			} else if (x == 1){
				if(mypref.getString("tipocamera"+x, "").equals("0") || mypref.getString("tipocamera"+x, "").equals("1")){
					strDID1 = mypref.getString("ipcamera" + x, "");
				} else {
					strDID1 = indirizzo_immagine(x);
				}
			} else if (x == 2){
				if(mypref.getString("tipocamera"+x, "").equals("0") || mypref.getString("tipocamera"+x, "").equals("1")){
					strDID2 = mypref.getString("ipcamera" + x, "");
				} else {
				strDID2 = indirizzo_immagine(x);
				}
			} else if (x == 3){
				if(mypref.getString("tipocamera"+x, "").equals("0") || mypref.getString("tipocamera"+x, "").equals("1")){
					strDID3 = mypref.getString("ipcamera" + x, "");
				} else {
				strDID3 = indirizzo_immagine(x);
				}
			}
		}
// Controllo quante sono le telecamere IP disponibili e comportamento di conseguenza.	
		if(!strDID.equals("")) {
			count ++;
		}
		if(!strDID1.equals("")){
			count ++;
		}
		if(!strDID2.equals("")){
			count ++;
		}
		if(!strDID3.equals("")){
			count ++;
		}
		findView();
		Caric=getString(R.string.caricamento);
		Dialog = new ProgressDialog(MultiPlayView.this);

		// All four tiles are shown whatever the count; a tile with no source keeps its layout
		// content.
		vidoeView.setVisibility(View.VISIBLE);
		vidoeView2.setVisibility(View.VISIBLE);
		vidoeView3.setVisibility(View.VISIBLE);
		vidoeView4.setVisibility(View.VISIBLE);		
// Controllo le telecamere disponibili (IP e P2P) ed utilizzo i loro parametri di conseguenza.	

		if(count == 1){
			if(mypref.getString("tipocamera", "").equals("0") || mypref.getString("tipocamera", "").equals("2")){
			ImageGet.seturl(strDID);
			ImageGet.setimage(vidoeView);
			ImageGet.setRipeti(true);
			ImageGet.start();
			}
			if(mypref.getString("tipocamera", "").equals("1")){
				streamType = 10;
			mPreview = true;
			}

		} else if(count == 2){
			if(mypref.getString("tipocamera", "").equals("0") || mypref.getString("tipocamera", "").equals("2")){
				ImageGet.seturl(strDID);
				ImageGet.setimage(vidoeView);
				ImageGet.setRipeti(true);
				ImageGet.start();
				}
			if(mypref.getString("tipocamera1", "").equals("0") || mypref.getString("tipocamera1", "").equals("2")){
				ImageGet2.seturl(strDID1);
				ImageGet2.setimage(vidoeView2);
				ImageGet2.setRipeti(true);
				ImageGet2.start();
				}
			if(mypref.getString("tipocamera", "").equals("1")){
				streamType = 10;
				mPreview = true;
			}
			if(mypref.getString("tipocamera1", "").equals("1")){
				streamType = 10;
				mPreview2 = true;
			}
		} else if(count == 3){
			if(mypref.getString("tipocamera", "").equals("0") || mypref.getString("tipocamera", "").equals("2")){
				ImageGet.seturl(strDID);
				ImageGet.setimage(vidoeView);
				ImageGet.setRipeti(true);
				ImageGet.start();
				}
			if(mypref.getString("tipocamera1", "").equals("0") || mypref.getString("tipocamera1", "").equals("2")){
				ImageGet2.seturl(strDID1);
				ImageGet2.setimage(vidoeView2);
				ImageGet2.setRipeti(true);
				ImageGet2.start();
				}
			if(mypref.getString("tipocamera2", "").equals("0") || mypref.getString("tipocamera2", "").equals("2")){
				ImageGet3.seturl(strDID2);
				ImageGet3.setimage(vidoeView3);
				ImageGet3.setRipeti(true);
				ImageGet3.start();
				}
			if(mypref.getString("tipocamera", "").equals("1")){
				streamType = 10;
				mPreview = true;
			}
			if(mypref.getString("tipocamera1", "").equals("1")){
				streamType = 10;
				mPreview2 = true;
			}
			if(mypref.getString("tipocamera2", "").equals("1")){
				streamType = 10;
				mPreview3 = true;
			}
		} else if (count == 4){
			if(mypref.getString("tipocamera", "").equals("0") || mypref.getString("tipocamera", "").equals("2")){
				ImageGet.seturl(strDID);
				ImageGet.setimage(vidoeView);
				ImageGet.setRipeti(true);
				ImageGet.start();
				}
			if(mypref.getString("tipocamera1", "").equals("0") || mypref.getString("tipocamera1", "").equals("2")){
				ImageGet2.seturl(strDID1);
				ImageGet2.setimage(vidoeView2);
				ImageGet2.setRipeti(true);
				ImageGet2.start();
				}
			if(mypref.getString("tipocamera2", "").equals("0") || mypref.getString("tipocamera2", "").equals("2")){
				ImageGet3.seturl(strDID2);
				ImageGet3.setimage(vidoeView3);
				ImageGet3.setRipeti(true);
				ImageGet3.start();
				}
			if(mypref.getString("tipocamera3", "").equals("0") || mypref.getString("tipocamera3", "").equals("2")){
				ImageGet4.seturl(strDID3);
				ImageGet4.setimage(vidoeView4);
				ImageGet4.setRipeti(true);
				ImageGet4.start();
				}
			if(mypref.getString("tipocamera", "").equals("1")){
				streamType = 10;
				mPreview = true;
			}
			if(mypref.getString("tipocamera1", "").equals("1")){
				streamType = 10;
				mPreview2 = true;
			}
			if(mypref.getString("tipocamera2", "").equals("1")){
				streamType = 10;
				mPreview3 = true;
			}
			if(mypref.getString("tipocamera3", "").equals("1")){
				streamType = 10;
				mPreview4 = true;
			}
		}
		// The activity is registered as the bridge play interface before the stream-start thread
		// is launched; the preview flags set above are read by that thread and by the parameter
		// thread.
		if(provision > 0){
			brodCast = new MyBrodCast();
			registerReceiver(brodCast, new IntentFilter("drop"));
			BridgeService.setPlayInterface(this);
			new Thread(new startPPP()).start();
				getCameraParams();
		}
		// Each tile passes its own address and slot index to chiudi.
		vidoeView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chiudi(strDID, 0);
			}
		});
		vidoeView2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chiudi(strDID1, 1);
			}
		});
		vidoeView3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chiudi(strDID2, 2);
			}
		});
		vidoeView4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chiudi(strDID3, 3);
			}
		});
	}

	/**
	 * Stops every live stream and polling loop, stops BridgeService, broadcasts finish and closes
	 * this view, then opens the single view for slot p with address cl: EmuCam for types 0 and 2,
	 * StartActivity otherwise.
	 */
	public void chiudi(String cl, int p){
		if(mPreview){
			NativeCaller.StopPPPPLivestream(strDID);
			mPreview = false;
		}
	 	if(mPreview2){
	 		NativeCaller.StopPPPPLivestream(strDID1);
			mPreview2 = false;
		}
		if(mPreview3){
			NativeCaller.StopPPPPLivestream(strDID2);
			mPreview3 = false;
		}
		if(mPreview4){
			NativeCaller.StopPPPPLivestream(strDID3);
			mPreview4 = false;
		}
		ImageGet.setRipeti(false);	
		ImageGet2.setRipeti(false);	
		ImageGet3.setRipeti(false);	
		ImageGet4.setRipeti(false);	
		Intent closeIntent = new Intent("finish");
		stopService(new Intent(getBaseContext(), BridgeService.class));
		this.sendBroadcast(closeIntent);
		finish();
		Intent apri;
		// Slot 0 reads unsuffixed keys, and other slots append p; for example, p 2 reads
		// tipocamera2, ProvUser2 and ProvPw2.
		if(p == 0){
			if(mypref.getString("tipocamera", "").equals("0") || mypref.getString("tipocamera", "").equals("2")){
				apri = new Intent (MultiPlayView.this, EmuCam.class);			
			} else {
				apri = new Intent (MultiPlayView.this, StartActivity.class);
			}
				apri.putExtra("Url", cl);
	        	apri.putExtra("UID", cl);
	        	apri.putExtra("User", mypref.getString("ProvUser", ""));
	        	apri.putExtra("Pw", mypref.getString("ProvPw", ""));
	        	apri.putExtra("singolo", true);
	        	// For type 2, the onvif extras are added and UID is replaced by the stored
	        	// ipcamera value, overriding the snapshot address put in just before.
	        	if(mypref.getString("tipocamera", "").equals("2")){
	        		apri.putExtra("onvif", true);
	        		apri.putExtra("UID", mypref.getString("ipcamera", ""));
	        		apri.putExtra("portaonvif", mypref.getString("portaonvif", ""));
	        		apri.putExtra("https", mypref.getBoolean("https", false));
	        		apri.putExtra("posizionemedia", mypref.getString("posizionemedia", ""));
	     	   }
	        SystemValue.deviceId = cl;
		}else {
			if(mypref.getString("tipocamera"+p, "").equals("0") || mypref.getString("tipocamera"+p, "").equals("2")){
				apri = new Intent (MultiPlayView.this, EmuCam.class);			
			} else {
				apri = new Intent (MultiPlayView.this, StartActivity.class);
			}
	        apri.putExtra("Url", cl);
	        apri.putExtra("UID", cl);
	        apri.putExtra("User", mypref.getString("ProvUser" + p, ""));
	        apri.putExtra("Pw", mypref.getString("ProvPw" + p, ""));
	        apri.putExtra("singolo", true);
	        if(mypref.getString("tipocamera"+p, "").equals("2")){
        		apri.putExtra("onvif", true);
        		apri.putExtra("UID", mypref.getString("ipcamera"+p, ""));
        		apri.putExtra("portaonvif", mypref.getString("portaonvif"+p, ""));
        		apri.putExtra("https", mypref.getBoolean("https"+p, false));
        		apri.putExtra("posizionemedia", mypref.getString("posizionemedia"+p, ""));
     	   }
	        
	        SystemValue.deviceId = cl;
		}
		this.startActivity(apri);
	}
	/**
	 * Looks up the four tiles and limits each to half the display width and half its height.
	 */
	private void findView() {
        vidoeView = (ImageView)findViewById(R.id.image);
        vidoeView.setMaxWidth(this.getWindowManager().getDefaultDisplay().getWidth()/2);
        vidoeView.setMaxHeight(this.getWindowManager().getDefaultDisplay().getHeight()/2);
        vidoeView2 = (ImageView)findViewById(R.id.image2);
        vidoeView2.setMaxWidth(this.getWindowManager().getDefaultDisplay().getWidth()/2);
        vidoeView2.setMaxHeight(this.getWindowManager().getDefaultDisplay().getHeight()/2);
        vidoeView3 = (ImageView)findViewById(R.id.image3);
        vidoeView3.setMaxWidth(this.getWindowManager().getDefaultDisplay().getWidth()/2);
        vidoeView3.setMaxHeight(this.getWindowManager().getDefaultDisplay().getHeight()/2);
        vidoeView4 = (ImageView)findViewById(R.id.image4);
        vidoeView4.setMaxWidth(this.getWindowManager().getDefaultDisplay().getWidth()/2);
        vidoeView4.setMaxHeight(this.getWindowManager().getDefaultDisplay().getHeight()/2);
	}
// Stacco i quattro canali delle telecamere P2P.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Captured before the stops below clear the flags, because it selects the branch that
			// follows.
			boolean streaming = mPreview || mPreview2 || mPreview3 || mPreview4;
			if(mPreview){
				NativeCaller.StopPPPPLivestream(strDID);
				mPreview = false;
			}
		 	if(mPreview2){
		 		NativeCaller.StopPPPPLivestream(strDID1);
				mPreview2 = false;
			}
			if(mPreview3){
				NativeCaller.StopPPPPLivestream(strDID2);
				mPreview3 = false;
			}
			if(mPreview4){
				NativeCaller.StopPPPPLivestream(strDID3);
				mPreview4 = false;
			}
			if(streaming){	
			Intent closeIntent = new Intent("finish");
			this.sendBroadcast(closeIntent);
				finish();	
				this.startActivity(new Intent(this, telecamera.class));
			} else {
			this.startActivity(new Intent(this, telecamera.class));
			finish();
			}
// Fermo i thread che scaricano le immagini delle telecamere IP.
			ImageGet.setRipeti(false);	
			ImageGet2.setRipeti(false);	
			ImageGet3.setRipeti(false);	
			ImageGet4.setRipeti(false);	
			// Returning true stops the key from reaching the default back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
// Conto alla rovescia: allo scadere chiudo la vista.
	
	private Handler timeoutHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message lowers the count by one and schedules the next message one second
			// later; at zero, the handler shows the timeout toast unless isExit is set, then
			// finishes.
			if (nTimeoutRemain > 0) {
				nTimeoutRemain--;
				updateTimeout();

				Message message = new Message();
				timeoutHandle.sendMessageDelayed(message, 1000);
			} else {
				if (!isExit)
					Toast.makeText(getApplicationContext(),
							R.string.p2p_view_time_out, Toast.LENGTH_SHORT)
							.show();
				finish();
			}
		}
	};
	/**
	 * bTimeoutStarted keeps a second call from starting a parallel chain of messages that would
	 * make the count tick twice per second.
	 */
	private void startTimeout() {
		if (!bTimeoutStarted) {
			Message message = new Message();
			timeoutHandle.sendMessageDelayed(message, 1000);
			bTimeoutStarted = true;
		}
	}
	private void updateTimeout() {
	}

	/**
	 * In P2P mode 2 this also starts the countdown; in every mode it requests camera parameters
	 * again.
	 */
	private void setViewVisible() {
		if (bProgress) {
			bProgress = false;
			if (nP2PMode == 2) {
				updateTimeout();
				startTimeout();
			}
				getCameraParams();
		}
	}

// Prendo il numero del canale video P2P.
	private void getCameraParams() {
		new Thread(new mparam()).start();
	}
	/**
	 * Runs on its own thread, so the native calls stay off the main thread; it sends
	 * PPPPGetSystemParams with 2 for every slot whose preview flag is set when it runs.
	 */
	private class mparam implements Runnable {
		@Override
		public void run() {
			if(mPreview){			
				NativeCaller.PPPPGetSystemParams(strDID, 2);
			}
			if(mPreview2){			
				NativeCaller.PPPPGetSystemParams(strDID1, 2);
			}
			if(mPreview3){			
				NativeCaller.PPPPGetSystemParams(strDID2, 2);
			}
			if(mPreview4){			
				NativeCaller.PPPPGetSystemParams(strDID3, 2);
			}
		}
	}
	/**
	 * Stops any live P2P stream, the HTTP polling and the bridge service. Clearing each flag means
	 * a later stop skips that slot.
	 */
	@Override
	protected void onDestroy() {
		ImageGet.setRipeti(false);
		ImageGet2.setRipeti(false);
		ImageGet3.setRipeti(false);
		ImageGet4.setRipeti(false);
// Stacco i video P2P.
		if(mPreview){
			NativeCaller.StopPPPPLivestream(strDID);
			mPreview = false;
		}
	 	if(mPreview2){
	 		NativeCaller.StopPPPPLivestream(strDID1);
			mPreview2 = false;
		}
		if(mPreview3){
			NativeCaller.StopPPPPLivestream(strDID2);
			mPreview3 = false;
		}
		if(mPreview4){
			NativeCaller.StopPPPPLivestream(strDID3);
			mPreview4 = false;
		}
		// The receiver exists only when provision was above zero, so the null check avoids
		// unregistering a receiver that was never registered.
		if (brodCast != null)
			unregisterReceiver(brodCast);

		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		stopService(intent);
		super.onDestroy();
	}
	@Override
	public void callBackAudioData(byte[] arg0, int arg1) {
	}
// Prendo i dati del video P2P nel formato corretto.
	@Override
	public void callBaceVideoData(String DID, byte[] data, int arg2,
			int videoDataLen, int nVideoWidth, int nVideoHeight) {
		// Preferences are reloaded for each frame to map the device id to a slot: slot 0 matches
		// ipcamera or ipcamera0, and slots 1 to 3 match ipcamera1 to ipcamera3; the last match
		// wins, and an id that matches nothing falls back to slot 0.
		byte centrale = ((glob) getApplicationContext()).getCentrale();
		mypref = getSharedPreferences(centrale==0?"Dati":"Dati"+centrale, Activity.MODE_PRIVATE);
		int idtel = 0;
		for(int x = 0; x < 4; x++){	  			 
				if(mypref.getString("ipcamera","").equals(DID) && x == 0){
					idtel = x;
				} 
				if(mypref.getString("ipcamera"+x,"").equals(DID)){
					idtel = x;
				} 
			
		}

		bDisplayFinished = false;
		
		// arg2 1 sets msg1 to 1 and any other value sets it to 2; msg2 always takes the slot
		// index.
		if(arg2==1){ 
			if(isTakepic)
			{
				isTakepic=false;

					// RGB565 uses 2 bytes per pixel, so a 640 by 480 frame needs 614400 bytes.
					byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
					NativeCaller.YUV4202RGB565(data, rgb, nVideoWidth, nVideoHeight);
					ByteBuffer buffer = ByteBuffer.wrap(rgb);
					mBmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight, Bitmap.Config.RGB_565);
					mBmp.copyPixelsFromBuffer(buffer);
			} 
			msg1 = 1;
			msg2 = idtel;
		}else{ msg1 = 2;
				msg2 = idtel;}
			// A new worker thread starts for every frame, and it reads the slot fields when it
			// runs, so a later frame for the same slot may replace them first.
			if(idtel == 0){
				this.videoDataLen = videoDataLen;
				this.nVideoWidths = nVideoWidth;
				this.nVideoHeights = nVideoHeight;
				this.videodata = data;
				new Thread(new mThread1()).start();
			}
			
			if(idtel == 1){
				this.videoDataLen2 = videoDataLen;
				this.nVideoWidths2 = nVideoWidth;
				this.nVideoHeights2 = nVideoHeight;
				this.videodata2 = data;
				new Thread(new mThread2()).start();
			}
			if(idtel == 2){
				this.videoDataLen3 = videoDataLen;
				this.nVideoWidths3 = nVideoWidth;
				this.nVideoHeights3 = nVideoHeight;
				this.videodata3 = data;
				new Thread(new mThread3()).start();
			}
			if(idtel == 3){
				this.videoDataLen4 = videoDataLen;
				this.nVideoWidths4 = nVideoWidth;
				this.nVideoHeights4 = nVideoHeight;
				this.videodata4 = data;
				new Thread(new mThread4()).start();
			}
	}
	/**
	 * Opens the live stream with arguments 10 and 1 for each slot whose preview flag is set; it
	 * runs off the main thread, started from onCreate.
	 */
	public class startPPP implements Runnable {
		@Override
		public void run() {
			if (mPreview) {
				// Start Video
				NativeCaller.StartPPPPLivestream(strDID, 10, 1);
			}
			if (mPreview2) {
				// Start Video
				NativeCaller.StartPPPPLivestream(strDID1, 10, 1);
			}
			if (mPreview3) {
				// Start Video
				NativeCaller.StartPPPPLivestream(strDID2, 10, 1);
			}
			if (mPreview4) {
				// Start Video
				NativeCaller.StartPPPPLivestream(strDID3, 10, 1);
			}
			
		}
	}
	/**
	 * Builds an authenticated snapshot URL for slot x: it skips the first 8 characters of the
	 * stored value when https is on, otherwise the first 7, then puts back the scheme with the
	 * encoded user, a colon, the encoded password and @ ahead of the rest. For example, a
	 * plain-http value whose text after the scheme is cam/a.jpg gives the scheme, user:password@
	 * and cam/a.jpg.
	 */
	public String indirizzo_immagine(int x){
		String Indirizzo_Immagine;
		byte[] b = mypref.getString("snapshot" + x, "").getBytes();
		StringBuilder builder = new StringBuilder(b.length);
		int start;
		if(mypref.getBoolean("https" + x, false)){
			start = 8;
		} else {
			start = 7;
		}
		for (int e = start; e < b.length; e++) {
			builder.append((char) b[e]);
		}
		if (mypref.getBoolean("https" + x, false)) {
			Indirizzo_Immagine = "https://"
					+ Uri.encode(mypref.getString("ProvUser" + x, "")) + ":"
					+ Uri.encode(mypref.getString("ProvPw" + x, "")) + "@"
					+ builder.toString();

			return Indirizzo_Immagine;
		} else {
			Indirizzo_Immagine = "http://"
					+ Uri.encode(mypref.getString("ProvUser" + x, "")) + ":"
					+ Uri.encode(mypref.getString("ProvPw" + x, "")) + "@"
					+ builder.toString();
			return Indirizzo_Immagine;
		}
	}
// Thread per i video caricati su ImageView dalle IP.
	public class video extends Thread {
		/**
		 * Polling thread for slot 0; it fills the shared bitmap field and posts to mHandler, which
		 * writes to vidoeView directly, so the view stored here is not read.
		 */
		ImageView bmImage;
		String urldisplay = null;
		/**
		 * Volatile, so a setRipeti from the main thread is seen by the loop; it starts false, so
		 * run() exits at once if setRipeti(true) was not called before start().
		 */
		volatile Boolean ripeti = false;

		public void seturl(String url) {
			this.urldisplay = url;
		}

		public void setimage(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		public void setRipeti(Boolean bmImage) {
			this.ripeti = bmImage;
		}

		@Override
		public void run() {
			// Each pass builds a fresh client with a 10 second connect timeout and a 15 second
			// read timeout, and with Expect 100-continue turned off.
			while (ripeti) {
				try {
					URL url = new URL(urldisplay);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					DefaultHttpClient client = new DefaultHttpClient();
					final HttpParams params = client.getParams();

					HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
					HttpConnectionParams.setSoTimeout(params, 15 * 1000);
					HttpProtocolParams.setUseExpectContinue(client.getParams(),false);

					  // The decoded user info becomes user:password credentials scoped to the
					  // URL's host on any port, so the client can answer an HTTP authentication
					  // challenge.
					  if (url.getUserInfo() != null) {
						    client.getCredentialsProvider().setCredentials(
						    		  new AuthScope(url.getHost(), AuthScope.ANY_PORT), 
						    			      new UsernamePasswordCredentials(Uri.decode(url.getUserInfo())));

						  }

					InputStream is = client.execute(new HttpGet(URI.create(
							urldisplay))).getEntity().getContent();
					// decodeStream yields null for data it cannot decode, and mHandler skips a
					// null bitmap; the connection manager is shut down after each image.
					bitmap = BitmapFactory.decodeStream(is);
					client.getConnectionManager().shutdown();
					Message msg = new Message();
					msg.arg1 = msg1;
					// arg2 200 marks a snapshot, which the handler rescales to half the display
					// before showing it.
					msg.arg2 = 200;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
// Thread per i video caricati su ImageView dai P2P
	private class mThread1 implements Runnable {
		@Override
		public void run() {
			// arg2 is left at 0, so mHandler takes its direct branch and shows bitmap, which this
			// thread has already scaled.
			Message msg = new Message();
			msg.what = msg1;
			msg.arg1 = msg2;

				byte[] rgb = new byte[nVideoWidths * nVideoHeights * 2];
				NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidths, nVideoHeights);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				mBmp = Bitmap.createBitmap(nVideoWidths, nVideoHeights, Bitmap.Config.RGB_565);
				mBmp.copyPixelsFromBuffer(buffer);
				// Scaled with filtering to half the display; for example, a 1280 by 720 display
				// gives a 640 by 360 bitmap.
				int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
				int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 

				bitmap = Bitmap.createScaledBitmap(mBmp, dwidht, dheight, true);
				if (bitmap == null)
					return;

				mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same conversion as mThread1 for slot 1, using the slot 1 fields and bitmap2 and posting to
	 * mHandler1.
	 */
	private class mThread2 implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = msg1;
			msg.arg1 = msg2;

				byte[] rgb = new byte[nVideoWidths2 * nVideoHeights2 * 2];
				NativeCaller.YUV4202RGB565(videodata2, rgb, nVideoWidths2, nVideoHeights2);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				mBmp2 = Bitmap.createBitmap(nVideoWidths2, nVideoHeights2, Bitmap.Config.RGB_565);
				mBmp2.copyPixelsFromBuffer(buffer);
				int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
				int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 

				bitmap2 = Bitmap.createScaledBitmap(mBmp2, dwidht, dheight, true);
				if (bitmap2 == null)
					return;

				mHandler1.sendMessage(msg);
		}
	}

	/**
	 * Same conversion as mThread1 for slot 2, filling bitmap3 and posting to mHandler3.
	 */
	private class mThread3 implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = msg1;
			msg.arg1 = msg2;

				byte[] rgb = new byte[nVideoWidths3 * nVideoHeights3 * 2];		
				NativeCaller.YUV4202RGB565(videodata3, rgb, nVideoWidths3, nVideoHeights3);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				mBmp3 = Bitmap.createBitmap(nVideoWidths3, nVideoHeights3, Bitmap.Config.RGB_565);
				mBmp3.copyPixelsFromBuffer(buffer);
				int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
				int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 

				bitmap3 = Bitmap.createScaledBitmap(mBmp3, dwidht, dheight, true);
				if (bitmap3 == null)
					return;

				mHandler3.sendMessage(msg);
		}
	}

	/**
	 * Same conversion as mThread1 for slot 3, filling bitmap4 and posting to mHandler4.
	 */
	private class mThread4 implements Runnable {
		@Override
		public void run() {

			Message msg = new Message();
			msg.what = msg1;
			msg.arg1 = msg2;

				byte[] rgb = new byte[nVideoWidths4 * nVideoHeights4 * 2];
				NativeCaller.YUV4202RGB565(videodata4, rgb, nVideoWidths4, nVideoHeights4);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				mBmp4 = Bitmap.createBitmap(nVideoWidths4, nVideoHeights4, Bitmap.Config.RGB_565);
				mBmp4.copyPixelsFromBuffer(buffer);
				int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
				int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 

				bitmap4 = Bitmap.createScaledBitmap(mBmp4, dwidht, dheight, true);
				if (bitmap4 == null)
					return;

				mHandler4.sendMessage(msg);
		}
	}

	/**
	 * Same polling loop as video, for slot 1: it fills bitmap2 and posts to mHandler1.
	 */
	public class video2 extends Thread {
		ImageView bmImage;
		String urldisplay = null;
		volatile Boolean ripeti = false;

		public void seturl(String url) {
			this.urldisplay = url;
		}

		public void setimage(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		public void setRipeti(boolean bmImage) {
			this.ripeti = bmImage;
		}

		@Override
		public void run() {
			while (ripeti) {
				try {
					URL url = new URL(urldisplay);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					DefaultHttpClient client = new DefaultHttpClient();
					final HttpParams params = client.getParams();

					HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
					HttpConnectionParams.setSoTimeout(params, 15 * 1000);
					HttpProtocolParams.setUseExpectContinue(client.getParams(),false);

					  if (url.getUserInfo() != null) {
						    client.getCredentialsProvider().setCredentials(
						    		  new AuthScope(url.getHost(), AuthScope.ANY_PORT), 
						    			      new UsernamePasswordCredentials(Uri.decode(url.getUserInfo())));

						  }

					InputStream is = client.execute(new HttpGet(URI.create(
							urldisplay))).getEntity().getContent();
					bitmap2 = BitmapFactory.decodeStream(is);
					client.getConnectionManager().shutdown();
					Message msg = new Message();
					msg.arg1 = msg1;
					msg.arg2 = 200;
					mHandler1.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same polling loop as video, for slot 2: it fills bitmap3 and posts to mHandler3.
	 */
	public class video3 extends Thread {
		ImageView bmImage;
		String urldisplay = null;
		volatile Boolean ripeti = false;

		public void seturl(String url) {
			this.urldisplay = url;
		}

		public void setimage(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		public void setRipeti(Boolean bmImage) {
			this.ripeti = bmImage;
		}

		@Override
		public void run() {
			while (ripeti) {
				try {
					URL url = new URL(urldisplay);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					DefaultHttpClient client = new DefaultHttpClient();
					final HttpParams params = client.getParams();

					HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
					HttpConnectionParams.setSoTimeout(params, 15 * 1000);
					HttpProtocolParams.setUseExpectContinue(client.getParams(),false);

					  if (url.getUserInfo() != null) {
						    client.getCredentialsProvider().setCredentials(
						    		  new AuthScope(url.getHost(), AuthScope.ANY_PORT), 
						    			      new UsernamePasswordCredentials(Uri.decode(url.getUserInfo())));

						  }

					InputStream is = client.execute(new HttpGet(URI.create(
							urldisplay))).getEntity().getContent();
					bitmap3 = BitmapFactory.decodeStream(is); 
					client.getConnectionManager().shutdown();

					Message msg = new Message();
					msg.arg1 = msg1;
					msg.arg2 = 200;
					mHandler3.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same polling loop as video, for slot 3: it fills bitmap4 and posts to mHandler4.
	 */
	public class video4 extends Thread {
		ImageView bmImage;
		String urldisplay = null;
		volatile Boolean ripeti = false;

		public void seturl(String url) {
			this.urldisplay = url;
		}

		public void setimage(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		public void setRipeti(Boolean bmImage) {
			this.ripeti = bmImage;
		}

		@Override
		public void run() {
			while (ripeti) {
			try {

				URL url = new URL(urldisplay);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				DefaultHttpClient client = new DefaultHttpClient();
				final HttpParams params = client.getParams();

				HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
				HttpConnectionParams.setSoTimeout(params, 15 * 1000);
				HttpProtocolParams.setUseExpectContinue(client.getParams(),false);

				  if (url.getUserInfo() != null) {
					    client.getCredentialsProvider().setCredentials(
					    		  new AuthScope(url.getHost(), AuthScope.ANY_PORT), 
					    			      new UsernamePasswordCredentials(Uri.decode(url.getUserInfo())));

					  }

				InputStream is = client.execute(new HttpGet(URI.create(
						urldisplay))).getEntity().getContent();
				bitmap4 = BitmapFactory.decodeStream(is);
				client.getConnectionManager().shutdown();
				Message msg = new Message();
				msg.arg1 = msg1;
				msg.arg2 = 200;
				mHandler4.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();

			}
			}

		}
	}
// Alla disconnessione segnalata dal broadcast torno alla lista telecamere.
	private Handler PPPPMsgHandler =new Handler(){ 

		@Override
		public void handleMessage(Message msg) {
			// Code 1004 is sent by MyBrodCast; other codes are ignored.
			switch (msg.what) {
			case 1004:
				MultiPlayView.this.finish();
				startActivity(new Intent(MultiPlayView.this, telecamera.class));
				break;
			}
			
			
		}
	};
	/**
	 * Registered for the drop action only when P2P slots exist; a missing ifdrop extra reads as 2
	 * and is ignored, and any other value posts 1004 so the close and return run through
	 * PPPPMsgHandler.
	 */
	class MyBrodCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int ifdrop = 2;
			ifdrop		= intent.getIntExtra("ifdrop", 2);
			if(ifdrop != 2)
			{
				PPPPMsgHandler.sendEmptyMessage(1004);
			}

		}
	}
	
	/**
	 * Main-thread side for slot 0: a snapshot message (arg2 200) has its bitmap scaled to half the
	 * display without filtering before it is shown, while a P2P message shows the bitmap already
	 * scaled by mThread1.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(msg.arg2==200){
				if (bitmap != null) {
					int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
					int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 

					Bitmap bmap = Bitmap.createScaledBitmap(bitmap, dwidht, dheight, false);
					vidoeView.setImageBitmap(bmap);
				}
			}else{
				vidoeView.setImageBitmap(bitmap);
			}

		}
	};
	/**
	 * Same as mHandler for slot 3, using bitmap4 and vidoeView4.
	 */
	private Handler mHandler4 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg2==200){
				if (bitmap4 != null) {
					int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
					int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 
					Bitmap bmap = Bitmap.createScaledBitmap(bitmap4, dwidht, dheight, false);
					vidoeView4.setImageBitmap(bmap);
				}
			}else{
				vidoeView4.setImageBitmap(bitmap4);
			}

		}
	};
	/**
	 * Same as mHandler for slot 2, using bitmap3 and vidoeView3.
	 */
	private Handler mHandler3 = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(msg.arg2==200){
				if (bitmap3 != null) {
					int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
					int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 

					Bitmap bmap = Bitmap.createScaledBitmap(bitmap3, dwidht, dheight, false);
					vidoeView3.setImageBitmap(bmap);
				}
			}else{
				vidoeView3.setImageBitmap(bitmap3);
			}

		}
	};
	/**
	 * Same as mHandler for slot 1, using bitmap2 and vidoeView2.
	 */
	private Handler mHandler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(msg.arg2==200){
				if (bitmap2 != null) {
					int dwidht = getWindowManager().getDefaultDisplay().getWidth() / 2; 
					int dheight = getWindowManager().getDefaultDisplay().getHeight() / 2; 
					Bitmap bmap = Bitmap.createScaledBitmap(bitmap2, dwidht, dheight, false);
					vidoeView2.setImageBitmap(bmap);
				}
			}else{
				vidoeView2.setImageBitmap(bitmap2);
			}

		}
	};

	/**
	 * Left empty, because this view acts only on video frames.
	 */
	@Override
	public void callBackCameraParamNotify(String arg0, int arg1, int arg2,
			int arg3, int arg4, int arg5, int arg6) {
	}

	@Override
	public void callBackH264Data(byte[] arg0, int arg1, int arg2) {
	}

	@Override
	public void callBackMessageNotify(String arg0, int arg1, int arg2) {
	}
}
