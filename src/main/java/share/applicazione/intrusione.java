/*
 * Activity screen that shows the current panel's name and scenario and offers buttons to the
 * areas, zones and logger screens. On creation, restart and orientation change it reloads strings,
 * fonts and the shared application state, applies the background chosen in that panel's
 * preferences, and rebinds every view and listener. Each navigation button first calls isConnect
 * to refresh the WIFI and MOBILE flags; when both are 0 it shows a dialog offering the wireless
 * settings instead of navigating. carico_stringhe must run before sfondo and carico_oggetti,
 * because both read appState and carico_oggetti also needs tf.
 */
package share.applicazione;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class intrusione extends Activity{
	TextView tv;
	TextView tvscenario;
	TextView tvintrusione;
	
	/**
	 * Connection flags: 1 when the matching network is connected, 0 otherwise; they only reflect
	 * reality right after isConnect has run.
	 */
	private byte WIFI=0;
	private byte MOBILE=0;
	private String noconn="";
	private String noconntext="";
	/**
	 * Labels for the positive (open settings) and negative (cancel) buttons of the no-connection
	 * dialog.
	 */
	private String imp="";
	private String canc="";
	private Typeface tf;
	private Typeface tfbold;
	Button bottoneLogger;
	Button bottonearee;
	Button bottonezone;
	String daticentrale;
	glob appState;
	Button bthomeintrusione;
	Button btprevint;
	

	//funzione che carica stringhe, font e stato dell'applicazione
	public void carico_stringhe(){
		noconn=getString(R.string.noconn);
		noconntext=getString(R.string.noconntext);
		imp=getString(R.string.set);
		canc=getString(R.string.labelannulla);
		tfbold= Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro-Bold.otf");
		tf= Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		// The cast throws ClassCastException unless the application object is a glob; every later
		// method relies on appState being set here.
		appState = (glob)getApplicationContext();
	}
	
	//funzione che attiva il collegamento con l'impostazione dello sfondo
	public void sfondo(){
		// Preferences file name: panel 0 uses "Dati", any other panel n uses "Dati" plus n, so
		// panel 3 reads the file "Dati3".
		if (appState.getCentrale()==0) {daticentrale="Dati";
		} else daticentrale="Dati" + Integer.toString((int) appState.getCentrale());
		SharedPreferences dati=this.getSharedPreferences(daticentrale,MODE_PRIVATE);
		RelativeLayout r;
		r = (RelativeLayout) findViewById(R.id.relativelayoutint);
		// A missing key defaults to 0, the plain background; a value outside 0 to 4, such as 5,
		// matches no case and leaves the layout's own background.
		switch (dati.getInt("sfondo", 0)) {    //carica sfondo corrispondente nelle impostazioni
		case 1:r.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
		break;
		case 2:r.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
		break;
		case 3:r.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
		break;
		case 4:r.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
		break;
		case 0:r.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
		break;
		}
	}
	
	//funzione di assegnazione di tutti i vari oggetti presenti nella activity
	public void carico_oggetti(){
		tv = (TextView) findViewById(R.id.centraleintrusione);//assegna il nome della centrale
		tv.setText(appState.getDescrizione());
		tvscenario = (TextView) findViewById(R.id.scenariintrusione);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		tvintrusione = (TextView) findViewById(R.id.testologointrusione);
		tvintrusione.setTypeface(tf);
		// Both the home and the previous button start Principale as a new activity rather than
		// finishing this one.
		bthomeintrusione=(Button) findViewById(R.id.homeint);

		bthomeintrusione.setTypeface(tf);
		bthomeintrusione.setOnClickListener(new View.OnClickListener() { //assegna il click sul pulsante per tornare alla home

			public void onClick(View v) {
				Intent i = new Intent(intrusione.this,Principale.class);
				startActivity(i);
			}
		});
		
		btprevint=(Button) findViewById(R.id.prevint);
		btprevint.setTypeface(tf);
		btprevint.setOnClickListener(new View.OnClickListener() { //assegna il click sul pulsante per tornare alla home

			public void onClick(View v) {
				Intent i = new Intent(intrusione.this, Principale.class);
				startActivity(i);
			}
		});

		bottonearee=(Button) findViewById(R.id.buttAree);
		bottonearee.setTypeface(tf);
		//funzione di assegnazione dell'evento click sul pulsante per cambiare activity(Aree)
		bottonearee.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {
				// The check runs at click time, so a network that came up or dropped after the
				// screen opened is taken into account.
				isConnect();
				if(WIFI==0 && MOBILE==0){
					AlertDialog.Builder builder = new AlertDialog.Builder(intrusione.this);
					builder.setTitle(noconn);
					builder.setMessage(noconntext);
					builder.setPositiveButton(imp, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Opens the system wireless settings screen through its action string;
							// the negative button below only dismisses the dialog.
							startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));

						}
					});
					builder.setNegativeButton(canc, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});

					builder.show();

				}
				else{
					Intent myIntent = new Intent(view.getContext(), aree.class);
					// The destination differs per button (aree, zone, logger), but the connection
					// check and dialog are identical in all three listeners.
					startActivityForResult(myIntent, 0);
				}
			}
		});

		bottonezone=(Button) findViewById(R.id.buttZone);
		bottonezone.setTypeface(tf);
		//funzione di assegnazione dell'evento click sul pulsante per cambiare activity(Zona)
		bottonezone.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {
				isConnect();
				if(WIFI==0 && MOBILE==0){
					AlertDialog.Builder builder = new AlertDialog.Builder(intrusione.this);
					builder.setTitle(noconn);
					builder.setMessage(noconntext);
					builder.setPositiveButton(imp, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));

						}
					});
					builder.setNegativeButton(canc, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});

					builder.show();

				}
				else{
					Intent myIntent = new Intent(view.getContext(), zone.class);
					startActivityForResult(myIntent, 0);
				}
			}
		});

		bottoneLogger=(Button) findViewById(R.id.buttLogger);
		bottoneLogger.setTypeface(tf);
		//funzione di assegnazione dell'evento click sul pulsante per cambiare activity(Logger)
		bottoneLogger.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {
				isConnect();
				if(WIFI==0 && MOBILE==0){
					AlertDialog.Builder builder = new AlertDialog.Builder(intrusione.this);
					builder.setTitle(noconn);
					builder.setMessage(noconntext);
					builder.setPositiveButton(imp, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));

						}
					});
					builder.setNegativeButton(canc, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});

					builder.show();

				}
				else{
					Intent myIntent = new Intent(view.getContext(), logger.class);
					startActivityForResult(myIntent, 0);
				}
			}
		});
	}
	
	//funzione che indica se la connessione a internet è disponibile
		public void isConnect(){

			// Both flags are reset first so a network that has dropped since the last call reads
			// as 0 rather than keeping its old 1.
			WIFI=0;
			MOBILE=0;
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			android.net.NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getNetworkInfo returns null when the device has no network of that type, so the null
			// checks keep a device without mobile data from crashing.
			if (wifi != null && wifi.isConnected()) {
				WIFI=1;}
			if(mobile != null && mobile.isConnected()){
				MOBILE=1;
			}	
		}
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before sfondo and carico_oggetti, whose findViewById calls would
        // otherwise return null.
        setContentView(R.layout.intrusione); //attiva il layout xml
        carico_stringhe();
        sfondo();
        carico_oggetti();
    }
    
    @Override
    public void onRestart(){
    	// Here sfondo runs after carico_oggetti; the order between these two does not matter,
    	// since neither uses what the other sets.
    	super.onRestart();//attiva tutte le funzioni in precedenza richiamate
    	carico_stringhe();
    	carico_oggetti();
    	sfondo();
    } 
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {//in caso di cambio di orientamento
    	 super.onConfigurationChanged(newConfig);
    	 // setContentView builds a new view hierarchy, so every view field and listener must be
    	 // looked up and attached again, otherwise the fields would point at detached views; both
    	 // branches do the same work, and any other orientation value leaves the screen untouched.
    	 if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		 setContentView(R.layout.intrusione);//attiva il layout xml
    		 //richiama le varie funzioni utilizzate in precedenza
    		 carico_stringhe();
    		 carico_oggetti();
    		 sfondo();
         }
    	 else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		 setContentView(R.layout.intrusione);//attiva il layout xml
    		 //richiama le varie funzioni utilizzate in precedenza
    		 carico_stringhe();
    		 carico_oggetti();
    		 sfondo();
         }
      }

}
