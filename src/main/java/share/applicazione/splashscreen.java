/*
 * Shows a progress bar that other code drives through the static sendMessage methods, which pass
 * messages to the live instance's handler to set progress or close the screen. onStart either
 * sends SET_PROGRESS to the handler registered through setMainHandler or, when none is set, goes
 * straight to Principale and finishes.
 */
package share.applicazione;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.sicurit.sicu.R;

public class splashscreen extends Activity {

	private ProgressBar cBar;	
	
	// Handler to close the SplashScreen (or update progress)
	private static Handler mHandler;
	/**
	 * Handler of another component, set through setMainHandler. null means none is registered, and
	 * onStart then moves straight on to Principale.
	 */
	private static Handler mainHandler;
	// The handler created by this instance, so that onDestroy only detaches its own.
	private Handler ownHandler;
	
	glob appState;
	
	// Messages sent to the SplashScreen Handler
	protected static final int CLOSE_SPLASH = 0;
	/**
	 * CLOSE_SPLASH clears mainHandler and finishes the screen. SET_PROGRESS divides arg1 by 10, so
	 * an arg1 of 450 shows progress 45.
	 */
	protected static final int SET_PROGRESS = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		appState = (glob) getApplicationContext(); 
		
		int tipoapp = Config.Tipo_personalizzazione;
		int australia = appState.CLIENTI_AUSTRALIA;

		cBar = (ProgressBar) findViewById(R.id.pbSplash);
		mHandler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CLOSE_SPLASH:
					mainHandler = null;
					
					finish();
					break;
				case SET_PROGRESS:
					cBar.setProgress((msg.arg1) / 10);
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages first. If the static handler is still this instance's, it is
		// swapped for a plain Handler whose default handleMessage does nothing, so a later
		// sendMessage never reaches this finished screen. If another instance has already replaced
		// mHandler, that handler is left alone.
		ownHandler.removeCallbacksAndMessages(null);
		if (mHandler == ownHandler)
			mHandler = new Handler();
		ownHandler = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mainHandler != null)
			mainHandler.sendEmptyMessage(SET_PROGRESS);
		else {
			Intent i = new Intent(splashscreen.this,Principale.class);
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
	// Back is consumed: finish_app closes the screen, and returning true stops the default
	// handling.
	if (keyCode == KeyEvent.KEYCODE_BACK){
		
		finish_app();
		
	return true;
	}
	return super.onKeyDown(keyCode, ev);
	}
	
	public static void setMainHandler(Handler newHandler) {
		mainHandler = newHandler;
	}

	public static void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	public static void sendMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}
	
	 public void finish_app() {
			System.out.println("finish activity");
			   // System.runFinalizersOnExit(true); (not in Java 17 nor at run time: left out, see README)
			 super.finish();
			 	    	  
			}
}
