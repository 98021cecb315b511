/*
 * Shows a system screen for the selected control unit, whose heading texts come from the
 * application-wide glob object, with three buttons that open the guasti, tensione and gsm
 * activities. onCreate and each orientation change run the same steps in the same order: inflate
 * the layout, load fonts, strings and appState, bind views and listeners, then paint the
 * background stored for that unit. Before any of the three sub-screens opens, isConnect refreshes
 * the WIFI and MOBILE flags. When both flags are 0, a dialog offering the wireless settings is
 * shown instead.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class sistema extends Activity {

	glob appState;
	TextView tv;
	TextView tvscenario;
	TextView ticomandi;
	Button bthomecoma;
	Button btprevcoma;
	Button buttguasti;
	Button butttensione;
	Button buttgsm;
	private Typeface tf;
	private Typeface tfbarra;
	
	/**
	 * Connectivity flags written only by isConnect: 1 when that network type is connected,
	 * otherwise 0. The three sub-screen buttons read them right after calling it.
	 */
	private byte WIFI = 0;
	private byte MOBILE = 0;
	
	/**
	 * Dialog title, message and button labels, filled from string resources by carico_stringhe
	 * before any dialog can be built.
	 */
	private String noconn="";
	private String noconntext="";
	private String imp="";
	private String canc="";
	
	/**
	 * Name of the preferences file for the selected unit, set by sfondo.
	 */
	String daticentrale;
	
	/**
	 * Loads the two typefaces from assets, the dialog texts and the glob application object.
	 * carico_oggetti reads appState and tf, so this must run before it.
	 */
	public void carico_stringhe(){
		tfbarra = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro-Bold.otf");
		tf = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
		
		noconn = getString(R.string.noconn);
		noconntext = getString(R.string.noconntext);
		imp = getString(R.string.set);
		canc = getString(R.string.labelannulla);
		
		 appState = (glob) getApplicationContext(); 

	}
	
	/**
	 * Binds the views of the current layout and attaches their click listeners. It has to follow
	 * setContentView, since findViewById only sees the layout set last.
	 */
	public void carico_oggetti(){
		
		tv = (TextView) findViewById(R.id.centralesistema);
		tv.setText(appState.getDescrizione());
		
		tvscenario = (TextView) findViewById (R.id.scenarisistema);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		
		ticomandi = (TextView) findViewById(R.id.lbtitolosistema);
		ticomandi.setTypeface(tf);
		
		
		// The home and previous buttons both start Principale with a plain intent and do not
		// finish this activity.
		bthomecoma = (Button) findViewById(R.id.homesistema);
		bthomecoma.setTypeface(tf);
		bthomecoma.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        Intent intent = new Intent(sistema.this, Principale.class);
            startActivity(intent);
	        }
	    });
		
		btprevcoma = (Button) findViewById(R.id.prevsistema);
		btprevcoma.setTypeface(tf);
		btprevcoma.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        Intent intent = new Intent(sistema.this, Principale.class);
            startActivity(intent);
	        }
	    });
		
		
		buttguasti = (Button) findViewById(R.id.buttguasti);
		buttguasti.setOnClickListener(new View.OnClickListener() {
	    	 
			@Override
			public void onClick(View view) {
				
				// Refreshes WIFI and MOBILE at the moment of the tap, so the check reflects the
				// current network state rather than the state at creation.
				isConnect();
		  		if (WIFI==0 && MOBILE ==0) {
		  			
		  			AlertDialog.Builder builder = new AlertDialog.Builder(sistema.this);
		        	builder.setTitle(noconn);
		        	builder.setMessage(noconntext);
		        	// The positive button opens the system wireless settings; the negative one
		        	// only closes the dialog and leaves the user on this screen.
		        	builder.setPositiveButton(imp,new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		                }
		            });
		        	builder.setNegativeButton(canc,new DialogInterface.OnClickListener() {
		 	                public void onClick(DialogInterface dialog, int which) {
		 	                    dialog.cancel();
		 	                }
		 	            });
		        	builder.show();
		        	
		        } else {
		        	
		        	// Request code 0 is used by all three sub-screens, and this activity defines
		        	// no onActivityResult, so the result is not read here.
		        	Intent mIntent = new Intent(view.getContext(), guasti.class);
					startActivityForResult(mIntent,0);

				}
			}
	    });
		
		// Same connectivity gate as buttguasti, but this one opens tensione.
		butttensione = (Button) findViewById(R.id.butttensione);
		butttensione.setOnClickListener(new View.OnClickListener() {
	    	 
			@Override
			public void onClick(View view) {
				
				isConnect();
		  		if (WIFI==0 && MOBILE ==0) {
		  			
		  			AlertDialog.Builder builder = new AlertDialog.Builder(sistema.this);
		        	builder.setTitle(noconn);
		        	builder.setMessage(noconntext);
		        	builder.setPositiveButton(imp,new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		                }
		            });
		        	builder.setNegativeButton(canc,new DialogInterface.OnClickListener() {
		 	                public void onClick(DialogInterface dialog, int which) {
		 	                    dialog.cancel();
		 	                }
		 	            });
		        	builder.show();
		        	
		        } else {
		        	
		        	Intent mIntent = new Intent(view.getContext(), tensione.class);
					startActivityForResult(mIntent,0);

				}
			}
	    });
		
		// Same gate again; this button is bound to the buttinfo view and opens gsm.
		buttgsm = (Button) findViewById(R.id.buttinfo);
		buttgsm.setOnClickListener(new View.OnClickListener() {
	    	 
			@Override
			public void onClick(View view) {
				
				isConnect();
		  		if (WIFI==0 && MOBILE ==0) {
		  			
		  			AlertDialog.Builder builder = new AlertDialog.Builder(sistema.this);
		        	builder.setTitle(noconn);
		        	builder.setMessage(noconntext);
		        	builder.setPositiveButton(imp,new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		                }
		            });
		        	builder.setNegativeButton(canc,new DialogInterface.OnClickListener() {
		 	                public void onClick(DialogInterface dialog, int which) {
		 	                    dialog.cancel();
		 	                }
		 	            });
		        	builder.show();
		        	
		        } else {
		        	
		        	Intent mIntent = new Intent(view.getContext(), gsm.class);
					startActivityForResult(mIntent,0);

				}
			}
	    });
		
	}
		
	
	
	/**
	 * Picks the preferences file for the selected unit: unit 0 uses Dati, and any other number n
	 * uses Dati followed by n, so unit 3 reads Dati3.
	 */
	public void sfondo(){
		
		if (appState.getCentrale()== 0){
			daticentrale = "Dati";
		}else{
			daticentrale = "Dati"+appState.getCentrale();
		}
		
		SharedPreferences mypref= getSharedPreferences(daticentrale, 0);
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativelayoutsist);
		
		// Values 0 to 4 select one of five backgrounds, and a missing key reads as 0. Any other
		// value leaves the background that came with the inflated layout.
		int s = mypref.getInt("sfondo", 0);
		
		switch (s) {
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

		default:
			break;
		}
		
    }
	
	/**
	 * Resets both flags to 0 first, so a connection lost since the previous call is not still
	 * reported as 1. Each flag is then set to 1 only if its NetworkInfo exists and reports
	 * connected.
	 */
	public void isConnect (){
        
    	ConnectivityManager connectivityManager = 
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 
			WIFI = 0;
			MOBILE = 0;
			NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(connectivityManager.TYPE_WIFI);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(connectivityManager.TYPE_MOBILE);
	     	// getNetworkInfo returns null when the device has no network of that type, so each
	     	// check guards against null before calling isConnected.
	     	if (activeNetInfo != null)
	     	{  		
	     		if ( activeNetInfo.isConnected() ){
	     			WIFI = 1;
	     		}
	     	} 
	     	if (mobNetInfo != null){
	     		 
	     		if ( mobNetInfo.isConnected() ){
	     			MOBILE = 1;
	     		}
	     	}
		}

		
		/**
		 * The layout goes first, then carico_stringhe, carico_oggetti and sfondo. Swapping any of
		 * the last three would meet a null appState or tf, or views that are not yet bound.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.sistema);
	        carico_stringhe();
	        carico_oggetti();
	        sfondo();
		}
		
		 
		 
		 /**
		  * On a switch to landscape or portrait the layout is inflated again and the same steps
		  * rerun, so the new views get their texts, fonts, listeners and background. Any other
		  * orientation value changes nothing.
		  */
		 @Override
		    public void onConfigurationChanged(Configuration newConfig) {

		        super.onConfigurationChanged(newConfig);

		        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		            setContentView(R.layout.sistema);
		            carico_stringhe();
			        carico_oggetti();
			        sfondo();

		        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

		            setContentView(R.layout.sistema);
		            carico_stringhe();
			        carico_oggetti();
			        sfondo();
		        }
		    }
		 
}
