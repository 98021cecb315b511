/*
 * Settings hub for the selected central. It shows the central and scenario descriptions held by
 * the application state, paints the background stored for that central, opens the sub-settings
 * screens and shows icons for active Wi-Fi and mobile connections. onCreate calls aggiorna_sfondo,
 * then oggetti_pulsanti, which also binds the two icons, then tipo_connessione, which sets the
 * WIFI and MOBILE flags, and last vedo_img_connessione, which needs both the icons and the flags.
 * onRestart refreshes texts and background when a child screen returns. onConfigurationChanged
 * inflates the layout again and repeats the binding without checking connectivity again.
 */
package share.applicazione;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

public class settingsnew extends Activity {

	glob appState;
	TextView tv;
	TextView tvscenari;
	Button buttgenerali;
	Button butttelecamere;
	Button btnsetcentrali;
	Button bthomeimpo;
	Button btprevimpo;	
	Button btaiuto;
	ImageView imgwifi;
	ImageView img3g;
	/**
	 * Flags that tipo_connessione sets to 1 when that network is connected; they start at 0 and go
	 * back to 0 only when the check throws an Error.
	 */
	int WIFI;
	int MOBILE;
	String daticentrale;
	private Typeface tf;
	private Typeface tfbold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsnew);
		
		tfbold = Typeface.createFromAsset(this.getAssets(), "fonts/DINRoundPro-Bold.otf");
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/DINRoundPro.otf");

		appState = ((glob)getApplicationContext());
		TextView tvent = (TextView)findViewById(R.id.centralimpostazioninew);
		tvent.setText(appState.getDescrizione());

		TextView tvscen = (TextView)findViewById(R.id.scenariimpostazioninew);
		tvscen.setText(appState.getDescrizioneScenario());
		tvscen.setTypeface(tf);
		
		aggiorna_sfondo();
		oggetti_pulsanti();
		tipo_connessione();
		vedo_img_connessione();

	}
	
	@Override
	public void onRestart() {
	    super.onRestart();
	    // Runs when the user returns from a screen started here, so a background or description
	    // changed there shows without recreating the activity.
	    oggetti_esterni();
	    aggiorna_sfondo();
	    
	}
	
	public void oggetti_esterni(){
		tv = (TextView)findViewById(R.id.centralimpostazioninew);
		tvscenari = (TextView)findViewById(R.id.scenariimpostazioninew);
		
		tv.setText(appState.getDescrizione());	
		tvscenari.setText(appState.getDescrizioneScenario());
		tvscenari.setTypeface(tf);
		
	}

	public void oggetti_pulsanti(){

		
	buttgenerali = (Button)findViewById(R.id.btnsetgenerali);
		buttgenerali.setTypeface(tf);

		buttgenerali.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				Intent settings = new Intent(view.getContext(), setgenerale.class);
				// Request code 0 is used for every screen this activity starts for a result.
				startActivityForResult(settings, 0);
			}
		});

		butttelecamere = (Button)findViewById(R.id.btnsettelecamere);
		butttelecamere.setTypeface(tf);

		butttelecamere.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {

				// In demo builds the camera settings screen is not opened; a short message is
				// shown instead.
				if (Config.DEMO){

					Toast.makeText(getApplicationContext(),
							getApplicationContext().getString(R.string.demo),
							Toast.LENGTH_SHORT).show();

				} else 
				{

					Intent settings = new Intent(view.getContext(), conftelecamere.class  );
					startActivityForResult(settings, 0);
				}

			}

		});

		btnsetcentrali=(Button)findViewById(R.id.btnsetcentrali);
		btnsetcentrali.setTypeface(tf);

		btnsetcentrali.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				Intent impostazioni1 = new Intent(view.getContext(), SettingsFragment.class  );
				// SettingsFragment is started with an empty "centrale" extra.
				impostazioni1.putExtra("centrale","");		    	
				startActivityForResult(impostazioni1, 0);
			}
		});

		bthomeimpo = (Button)findViewById(R.id.homeimponew);
		bthomeimpo.setTypeface(tf);

		bthomeimpo.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent settings = new Intent(settingsnew.this, Principale.class);
				startActivity(settings);
			}
		});

		btprevimpo = (Button)findViewById(R.id.previmponew);	
		btprevimpo.setTypeface(tf);

		btprevimpo.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The previous button leads to Principale, the same target as the home button.
				Intent settings = new Intent(settingsnew.this, Principale.class);
				startActivity(settings);
			}
		});
		

		btaiuto = (Button)findViewById(R.id.btaiuto);
		btaiuto.setTypeface(tf);

		btaiuto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				Intent settings = new Intent(view.getContext(), AiutoLista.class  );
				startActivityForResult(settings, 0);
				
			}
		});

		
		imgwifi=(ImageView)findViewById(R.id.icowifi);
		// Both icons must be bound before vedo_img_connessione runs, because it sets their
		// visibility without null checks.
		img3g=(ImageView)findViewById(R.id.ico3g);
		
	}
	
	public void aggiorna_sfondo(){
		
		SharedPreferences prefs;

		// The central number comes from the application state, not from the Generale preferences
		// file: 0 maps to Dati, and any other value n to Dati followed by n, for example 3 gives
		// Dati3.
		if (appState.getCentrale()==0){

			daticentrale = "Dati" ;

		}
		else
		{

			daticentrale = "Dati" + (int) appState.getCentrale(); 

		}

		prefs = getSharedPreferences(daticentrale, MODE_PRIVATE); 
		
		RelativeLayout r1=(RelativeLayout)findViewById(R.id.relativelayoutsettnew);
		int sfondo = prefs.getInt("sfondo", 0);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable. Both
		// branches map the same indices 0 to 4, and any other value leaves the layout's own
		// background.
		if(Build.VERSION.SDK_INT < 16)
		{
		switch(sfondo)
		{
		case 0:
			r1.setBackgroundDrawable(getResources().getDrawable( R.drawable.background ));
			break;
		case 1:
			r1.setBackgroundDrawable(getResources().getDrawable( R.drawable.background_rosso ));
			break;
		case 2: 
			r1.setBackgroundDrawable(getResources().getDrawable( R.drawable.background_giallo ));
			break;
		case 3:
			r1.setBackgroundDrawable(getResources().getDrawable( R.drawable.background_verde ));
			break;
		case 4:
			r1.setBackgroundDrawable(getResources().getDrawable( R.drawable.background_viola ));
			break;
		}
		}
		else
		{
			switch(sfondo)
			{
			case 0:
				// A null theme loads the drawable without resolving theme attributes.
				r1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
				break;
			case 1:
				r1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
				break;
			case 2: 
				r1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
				break;
			case 3:
				r1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
				break;
			case 4:
				r1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
				break;
			}
		}
		

	}

	@Override
	public void onConfigurationChanged(Configuration conf) 
	{
		super.onConfigurationChanged(conf);

		// Both orientations rebuild the same way. tipo_connessione is not called here, so the
		// icons show the flags from the check made in onCreate.
		if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) { 

			setContentView(R.layout.settingsnew);
			oggetti_esterni();
			aggiorna_sfondo();
			oggetti_pulsanti();
			vedo_img_connessione();
		}
		else if(conf.orientation == Configuration.ORIENTATION_PORTRAIT){

			setContentView(R.layout.settingsnew);
			oggetti_esterni();
			aggiorna_sfondo();
			oggetti_pulsanti();
			vedo_img_connessione();

		}

	}
	
	public void vedo_img_connessione(){

		// Mostro le icone delle connessioni attive (wifi e rete mobile)

		if ((WIFI == 1) || (MOBILE==1))
		{



			if (WIFI == 1) {

				imgwifi.setVisibility(View.VISIBLE);

			} else 

				imgwifi.setVisibility(View.INVISIBLE);

			if (MOBILE==1){				

				img3g.setVisibility(View.VISIBLE);

			} else

				img3g.setVisibility(View.INVISIBLE);



		}

		else
		{

			imgwifi.setVisibility(View.INVISIBLE);
			img3g.setVisibility(View.INVISIBLE);

		}
	}
	
	public void  tipo_connessione (){
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null for a network type the device lacks, which is why both
		// results are checked before use.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);



		if(mWifi != null)
		{		
			try
			{
				// Only a connected network changes the flag; a disconnected one leaves it as it
				// was, which is 0 unless an earlier call set it.
				if(mWifi.isConnected()) WIFI = 1;
			}catch(Error er){ WIFI = 0; }
		}

		// The catch covers Error, not Exception, so an exception thrown by these calls propagates
		// out of onCreate.
		try {
			if (mMobile!=null){
				if(mMobile.isConnected()) MOBILE = 1;
			}		
		}
		catch (Error e){ MOBILE = 0;}


	}
}
