/*
 * Connects to a network camera using the UID, user and password passed in the launching intent,
 * showing a progress dialog meanwhile. It starts BridgeService, runs native initialisation on its
 * own thread, registers itself for service callbacks and starts the connection on a worker thread.
 * Status callbacks reach BSMsgNotifyData, go to a Handler and are also broadcast as "drop". Status
 * 2 opens a single or multi-camera player, some failure codes return to telecamera, and a "finish"
 * broadcast closes the activity.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class StartActivity extends Activity implements
		BridgeService.AddCameraInterface, BridgeService.IpcamClientInterface {
	private static final String LOG_TAG = "StartActivity";

	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	/**
	 * 0xffff marks an unset value; onCreate replaces it with 1 before connecting.
	 */
	private int option = 0xffff;
	private int CameraType = 1;

	private Intent intentbrod = null;

	private String Caric;
	private ProgressDialog Dialog;
	private boolean singolo;

	private MyBroadCast receiver;

	/**
	 * Created during field initialisation, so it handles messages on the activity's main looper,
	 * where the toasts, dialog and activity launches below can run. Only type 0 is handled; param
	 * values 0, 2, 6 and 8 show no toast.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int msgParam = b.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
			String did = b.getString(STR_DID);

			// message type 0: PPPP connection status
			if (msgType == 0) {
				switch (msgParam) {
				case 3:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_connect_failed),
							Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_disconnect),
							Toast.LENGTH_LONG).show();
					break;
				case 0:
					break;
				case 1:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_initialing),
							Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_invalid_id),
							Toast.LENGTH_LONG).show();
					break;
				case 2:

					break;
				case 7:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_connect_timeout),
							Toast.LENGTH_LONG).show();
					break;
				case 6:
				case 8:
					break;

				default:
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.pppp_status_unknown),
							Toast.LENGTH_LONG).show();
				}
				// status 2: camera online
				if (msgParam == 2) {

					// Once online, system parameters are requested, the dialog is closed and the
					// service is stopped; the singolo extra chooses between PlayActivity and
					// MultiPlayView.
					NativeCaller.PPPPGetSystemParams(did, 4);
					Dialog.dismiss();
					stopService(intent1);
					if (singolo) {
						startActivity(new Intent(StartActivity.this,
								PlayActivity.class));
					} else {
						startActivity(new Intent(StartActivity.this,
								MultiPlayView.class));
					}
				}
				// These codes end the attempt and return to telecamera; 1 and 4 only show their
				// toast and keep the dialog open.
				if ((msgParam == 5)
						|| (msgParam == 3)
						|| (msgParam == 6)
						|| (msgParam == 7)
						|| (msgParam == 8)) {
					Dialog.dismiss();
					stopService(intent1);
					startActivity(new Intent(StartActivity.this,
							telecamera.class));
				}
			}
		}
	};
	/**
	 * Used both to start BridgeService and later to stop it from the handler, the back key and
	 * onDestroy.
	 */
	Intent intent1 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(LOG_TAG, "StartActivity onCreate");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.startview);

		Caric = getString(R.string.caricamento);

		Dialog = new ProgressDialog(StartActivity.this);
		Dialog.setMessage(Caric);
		Dialog.show();

		intent1 = new Intent();
		intent1.setClass(this, BridgeService.class);
		startService(intent1);
		try {
			// Native initialisation runs on its own thread; the main thread only waits 300 ms
			// before reading the intent extras.
			Thread th = new Thread(new Runnable() {

				public void run() {
					try {
						NativeCaller
								.PPPPInitial("EBGBEMBMKGJMGAJPEIGIFKEGHBMCHMJHCKBMBHGFBJNOLCOLCIEBHFOCCHKKJIKPBNMHLHCPPFMFADDFIINOIABFMH");
						// start and end are read one after the other after PPPPInitial returns, so
						// they measure only the gap between the two reads; whenever that gap is at
						// most 1000 ms, the thread sleeps 3000 ms.
						long start = new Date().getTime();
						long end = new Date().getTime();
						if ((end - start) <= 1000)
							Thread.sleep(3000);

					} catch (Exception e) {
					}
				}
			});
			th.start();
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();

		intent = getIntent();

		String username = intent.getStringExtra("User");

		String password = intent.getStringExtra("Pw");

		String UID = intent.getStringExtra("UID");
		singolo = intent.getBooleanExtra("singolo", true);
		// An empty UID or user name goes straight to telecamera without connecting, leaving
		// receiver and intentbrod null; an empty password is still accepted.
		if (UID.length() == 0) {
			startActivity(new Intent(StartActivity.this, telecamera.class));
		} else if (username.length() == 0) {
			startActivity(new Intent(StartActivity.this, telecamera.class));

		} else {

			if (option == 0xffff)
				option = 1;
			// Credentials go into static SystemValue fields, which StartCameraPPPP reads on the
			// worker thread.
			SystemValue.deviceName = username;
			SystemValue.deviceId = UID;
			SystemValue.devicePass = password;
			// The client interface is registered before the connection thread starts, so status
			// callbacks reach this activity.
			BridgeService.setIpcamClientInterface(this);
			NativeCaller.Init();

			new Thread(new StartPPPPThread()).start();

			BridgeService.setAddCameraInterface(this);
			receiver = new MyBroadCast();
			IntentFilter itFilter = new IntentFilter();
			itFilter.addAction("finish");
			registerReceiver(receiver, itFilter);
			// BSMsgNotifyData reuses this one intent for every type 0 status and overwrites its
			// "ifdrop" extra each time.
			intentbrod = new Intent("drop");

		}
	}

	/**
	 * Copies type, param and did into a Message so the UI work runs on PPPPMsgHandler's thread. A
	 * type 0 status is also broadcast as "drop", with its param in "ifdrop".
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {

		Log.d("ip", "type:" + type + " param:" + param);
		Bundle b = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		b.putInt(STR_MSG_PARAM, param);

		b.putString(STR_DID, did);
		msg.setData(b);

		PPPPMsgHandler.sendMessage(msg);
		if (type == 0)
		{
			intentbrod.putExtra("ifdrop", param);
			sendBroadcast(intentbrod);
		}

	}

	public void CameraStatus(String did, int status) {

	}

	public void callBackUserParams(String arg0, String arg1, String arg2,
			String arg3, String arg4, String arg5, String arg6) {
	}

	public void BSSnapshotNotify(String arg0, byte[] arg1, int arg2) {

	}

	/**
	 * Waits 100 ms and then calls StartCameraPPPP, which waits another 100 ms; any exception is
	 * swallowed.
	 */
	class StartPPPPThread implements Runnable {
		public void run() {

			try {
				Thread.sleep(100);

				StartCameraPPPP();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Frees the native layer and stops BridgeService when the activity is destroyed.
	 */
	protected void onDestroy() {
		NativeCaller.Free();
		Log.d("tag", "PlayActivity onDestroy");
		new Intent().setClass(this, BridgeService.class);
		stopService(intent1);
		super.onDestroy();
	}

	private void StartCameraPPPP() {

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		// The StartPPPP return value is only logged; the connection outcome arrives later as
		// status codes through BSMsgNotifyData.
		Log.i("ip", "result:"
				+ NativeCaller.StartPPPP(SystemValue.deviceId,
						SystemValue.deviceName, SystemValue.devicePass, 1, ""));

	}

	/**
	 * Back stops the service and opens telecamera; returning true consumes the key, so the default
	 * back handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			stopService(intent1);
			startActivity(new Intent(StartActivity.this, telecamera.class));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void callBackSearchResultData(int arg0, String arg1, String arg2,
			String arg3, String arg4, int arg5) {

	}

	/**
	 * Closes the activity when the "finish" action registered in onCreate is broadcast.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			StartActivity.this.finish();

			Log.d("ip", "AddCameraActivity.this.finish()");
		}
	}

}
