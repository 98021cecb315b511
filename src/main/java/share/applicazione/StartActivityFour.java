/*
 * Opens the live view for every camera flagged in the current profile's preferences, after first
 * bringing up their peer-to-peer connections. onCreate picks the preferences file from the app's
 * centrale value and collects the flagged slot indexes. If there are any, it starts BridgeService,
 * initializes the native library, registers this activity for callbacks and starts a thread that
 * opens a session per camera. Native status reports arrive in BSMsgNotifyData, which hands them to
 * PPPPMsgHandler. The handler counts online and failed answers and opens MultiPlayView once every
 * camera has answered; with no flagged cameras MultiPlayView opens at once.
 */
package share.applicazione;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.Date;

import vstc2.nativecaller.NativeCaller;

public class StartActivityFour extends Activity implements BridgeService.AddCameraInterface,
		BridgeService.IpcamClientInterface {
	private static final String LOG_TAG = "StartActivity";
	/**
	 * Bundle keys shared by BSMsgNotifyData, which fills each Message, and PPPPMsgHandler, which
	 * reads it back.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	private ProgressDialog Dialog;
	private String Caric;

	/**
	 * 65535 marks the option as unset; the camera loop replaces it with 1 before it is put in the
	 * extras.
	 */
	private int option = 65535;
	private int CameraType = 1;

	private MyBroadCast receiver;
	private boolean singolo;
	private Intent intentbrod = null;

	/**
	 * The first provision entries hold the slot numbers (0 to 3) of the flagged cameras, in slot
	 * order.
	 */
	int[] arrayInt;
	SharedPreferences mypref;
	String strUser;
	String strPwd;
	String strDID;
	Intent intent1 = null;

	/**
	 * Number of flagged cameras; it bounds both camera loops and is the number of answers the
	 * handler waits for.
	 */
	private int provision = 0;

	private int count = 0;
	boolean uno = true;
	@SuppressLint("HandlerLeak")
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msg_param = bd.getInt(STR_MSG_PARAM);
			int msg_type = msg.what;
			Log.i("aaa", "====" + msg_type + "--msgParam:" + msg_param);
			String msgDid = bd.getString(STR_DID);

			/* connection status report */
			if (msg_type == 0) {
				// Toast duration 1 is Toast.LENGTH_LONG; status 5 and 7 both toast here and are
				// also counted as failures below.
				switch (msg_param) {
				case 4:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_disconnect), 1).show();
					break;
				case 5:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_invalid_id), 1)
							.show();
					break;
				case 1:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_initialing), 1).show();
					break;
				case 7:
					Toast.makeText(
							getApplicationContext(),
							msgDid
									+ " "
									+ getApplicationContext().getString(
											R.string.pppp_status_connect_timeout),
							1).show();
					break;
				}

				/* camera online: once every camera has answered, open the multi view */
				if (msg_param == 2) {
					// An online camera is asked for its system parameters and counted as answered.
					NativeCaller.PPPPGetSystemParams(msgDid, 4);
					count++;
					// count rises once per online or failure report, so the multi view opens when
					// every flagged camera has answered; uno stops a later online or failure report
					// from opening it again.
					if (count >= provision && uno) {
						
						Dialog.dismiss();
						uno = false;
						stopService(intent1);
						startActivity(new Intent(StartActivityFour.this,
								MultiPlayView.class));

					}
				}
				/* connection failed: stop this camera and count it as answered */
				if (msg_param == 5 || msg_param == 3 || msg_param == 6
						|| msg_param == 7 || msg_param == 8) {
					// Closes the failed camera's session before counting it, so it does not keep
					// retrying.
					NativeCaller.StopPPPP(msgDid);
					count++;
					if (count >= provision && uno) {
						
						Dialog.dismiss();
						uno = false;
						stopService(intent1);
						startActivity(new Intent(StartActivityFour.this,
								MultiPlayView.class));

					}
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "StartActivity onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startview);
	
		Caric = getString(R.string.caricamento);
		Dialog = new ProgressDialog(this);
		Dialog.setMessage(Caric);
		Dialog.show();
		// The centrale number selects the preferences file: 0 reads "Dati", 2 reads "Dati2".
		byte centrale = ((glob) getApplicationContext()).getCentrale();
		String centrale1;
		if (centrale == 0) {
			centrale1 = "Dati";
		} else {
			centrale1 = "Dati" + centrale;
		}
		mypref = getSharedPreferences(centrale1, 0);

		
		arrayInt = new int[4];
		for (int i = 0; i < 4; i++) {
			// Slot 0 is flagged by either "tipocamera" or "tipocamera0"; if both equal "1", slot 0
			// is stored twice and provision counts it twice.
			if (mypref.getString("tipocamera", "").equals("1") && i == 0) {
				arrayInt[provision] = i;
				provision++;
			}
			if (mypref.getString("tipocamera" + i, "").equals("1")) {
				
				arrayInt[provision] = i;
				provision++;
			}
		}

		if (provision > 0) {
			intent1 = new Intent();
			intent1.setClass(this, BridgeService.class);
			startService(intent1);

			try {
				// The native library is initialized off the main thread, and the main thread waits
				// 300 ms so initialization has started before Init and the connection thread run.
				Thread registerThread = new Thread(new Runnable() {
					public void run() {
						try {
							NativeCaller
									.PPPPInitial("EBGBEMBMKGJMGAJPEIGIFKEGHBMCHMJHCKBMBHGFBJNOLCOLCIEBHFOCCHKKJIKPBNMHLHCPPFMFADDFIINOIABFMH");
							Date start = new Date();
							Date end = new Date();
							long time = end.getTime() - start.getTime();
							if (time <= 1000)
								Thread.sleep(3000);
						} catch (Exception e) {
						}
					}
				});
				registerThread.start();
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			for (int i = 1; i <= provision; i++) {
				Intent myIntent = new Intent();
				Intent Intent = getIntent();
				String user;
				String Pwd;
				String did;
				// Slot 0 uses the unsuffixed keys while other slots append the slot number, e.g.
				// slot 2 reads ProvUser2, ProvPw2 and ipcamera2.
				if (arrayInt[i - 1] == 0) {
					user = mypref.getString("ProvUser", "");
					Pwd = mypref.getString("ProvPw", "");
					did = mypref.getString("ipcamera", "");

				} else {
					user = mypref.getString("ProvUser" + arrayInt[i - 1], "");
					Pwd = mypref.getString("ProvPw" + arrayInt[i - 1], "");
					did = mypref.getString("ipcamera" + arrayInt[i - 1], "");
				}
				singolo = Intent.getBooleanExtra("singolo", true);
				if (option == 65535)
					option = 1;

				myIntent.putExtra("camera_option", option);
				myIntent.putExtra("cameraid", did);
				myIntent.putExtra("camera_user", user);
				myIntent.putExtra("camera_pwd", Pwd);
				myIntent.putExtra("camera_type", CameraType);

				// Each pass overwrites these shared values, so after the loop they hold the last
				// flagged camera.
				SystemValue.deviceName = user;
				SystemValue.deviceId = did;
				SystemValue.devicePass = Pwd;
				// Registering this activity is what routes native status reports to
				// BSMsgNotifyData.
				BridgeService.setIpcamClientInterface(this);
				NativeCaller.Init();
				BridgeService.setAddCameraInterface(this);
				receiver = new MyBroadCast();
				IntentFilter filter = new IntentFilter();
				// A "finish" broadcast closes this activity through MyBroadCast.
				filter.addAction("finish");
				registerReceiver(receiver, filter);
				intentbrod = new Intent("drop");

			}
			(new Thread(new StartPPPPThread())).start();

		} else {
			
			// No flagged cameras: no service or native session is started, so onDestroy skips the
			// cleanup too.
			Dialog.dismiss();
			startActivity(new Intent(StartActivityFour.this, MultiPlayView.class));
		}

	}

	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			StartActivityFour.this.finish();
			Log.d("ip", "AddCameraActivity.this.finish()");
		}

	}

	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d("ip", "type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
		if (type == 0) {
			intentbrod.putExtra("ifdrop", param);
			sendBroadcast(intentbrod);
		}
	}

	/**
	 * These interface callbacks carry nothing this screen uses and are left empty.
	 */
	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {

	}

	@Override
	public void callBackUserParams(String strDid, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {

	}

	@Override
	public void CameraStatus(String did, int status) {

	}

	@Override
	protected void onDestroy() {
		if (provision > 0) {
			NativeCaller.Free();
			Log.d("tag", "PlayActivity onDestroy");
			Intent intent = new Intent();
			intent.setClass(this, BridgeService.class);
			stopService(intent1);
		}
		super.onDestroy();
	}

	/**
	 * Waits 100 ms and then opens every camera session from this thread; any exception is dropped.
	 */
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(100);
				StartCameraPPPP();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads each camera's credentials with the same key scheme as onCreate and starts its session;
	 * the returned status is only logged, since the outcome comes back through BSMsgNotifyData.
	 */
	private void StartCameraPPPP() {
		for (int i = 1; i <= provision; i++) {
			if (arrayInt[i - 1] == 0) {
				strUser = mypref.getString("ProvUser", "");
				strPwd = mypref.getString("ProvPw", "");
				strDID = mypref.getString("ipcamera", "");

			} else {
				strUser = mypref.getString("ProvUser" + arrayInt[i - 1], "");
				strPwd = mypref.getString("ProvPw" + arrayInt[i - 1], "");
				strDID = mypref.getString("ipcamera" + arrayInt[i - 1], "");
			}

			int status = NativeCaller.StartPPPP(strDID, strUser, strPwd, 1, "");
			Log.i("ip", "result:" + status);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent myint = new Intent(StartActivityFour.this, telecamera.class);
			startActivity(myint);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
