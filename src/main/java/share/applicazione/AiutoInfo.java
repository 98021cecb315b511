/*
 * Shows an info screen with the current descriptions from the shared glob application object, a
 * contact block chosen by Config.Tipo_personalizzazione, and the installed version name and build
 * number. onCreate inflates aiuto_info, takes the application state, binds views and buttons in
 * carico_oggetti, then sfondo applies a background read from a preferences file chosen by
 * appState.getCentrale(). Orientation changes re-inflate the layout and repeat the same binding,
 * so every view reference and listener is refreshed. The two buttons start Principale and
 * AiutoLista.
 */
package share.applicazione;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class AiutoInfo extends Activity {

	private String ok;
	String Caric;
	private glob appState;
	private Typeface tf;
	TextView tv,tvscenario,info;
	String titoloCodice,testoCodice;
	String codiceerrato;
	private String loading="";
	public boolean PAUSA=false;
	String codut, daticentrale;
	SharedPreferences mypref;
	ImageView imgicona;
	/**
	 * Must run after setContentView and after appState is assigned, because it looks up views in
	 * the current layout and reads descriptions from appState.
	 */
	public void carico_oggetti() {

		tv =(TextView)findViewById(R.id.centraleinfo);
		tv.setText(appState.getDescrizione());
		
		 tvscenario = (TextView) findViewById(R.id.scenariinfo);
		 tvscenario.setText(appState.getDescrizioneScenario());
		 tvscenario.setTypeface(tf);
		 info = (TextView) findViewById(R.id.labelinfo);
		 info.setTypeface(tf);
		 imgicona = (ImageView) findViewById(R.id.imgicona);
		 if(Config.DEMO) imgicona.setImageResource(R.drawable.ic_launcher); else imgicona.setImageResource(R.drawable.iconplus);

		// The contact text is picked by comparing Config.Tipo_personalizzazione with the glob
		// constants; for CLIENTI_AUSTRALIA or any unmatched value it stays empty and only the
		// version line is shown.
		String appoggio = "";
		if (Config.Tipo_personalizzazione == appState.CLIENTI_ITALIANI) {
			appoggio = " Vendor One s.r.l.\n"
					+ " e-mail: info@vendor-one.example\n"
					+ " Web: www.vendor-one.example";
		}
            else if (Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
            	appoggio = " VENDOR TWO\n"
                        + " e-mail: info@vendor-two.example\n"
                        + " Web: www.vendor-two.example";
            }
            else if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
                appoggio = " Vendor Three S.p.A.\n"
                        + " Web: www.vendor-three.example";
            }


            else if (Config.Tipo_personalizzazione == appState.CLIENTI_AUSTRALIA) {
				;

			}
	        PackageInfo pinfo;
			try {
		        pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		        int versionNumber = pinfo.versionCode;
				// Prepends the version line, e.g. versionName "1.2" and versionCode 5 give "
				// <Versione label>: 1.2 (build 5)\n" followed by the contact lines.
				appoggio = " " + getString(R.string.Versione)	+ ": "
						+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName +" (build "+ versionNumber +")\n"
						+ appoggio;
			    info.setText(appoggio);
		        } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		        }

		Button home = (Button) findViewById(R.id.homeinfo);
		home.setTypeface(tf);
		 home.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 Intent i = new
		 Intent(AiutoInfo.this,Principale.class);
		 startActivity(i);
  
		 }
		 });
		 
		 Button settaggi = (Button) findViewById(R.id.previnfo);
			settaggi.setTypeface(tf);
		 settaggi.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 Intent i = new
		 Intent(AiutoInfo.this,AiutoLista.class);
		 startActivity(i);
		 }
		 });
		 
	}
	
	/**
	 * Picks the preferences file from appState.getCentrale(): 0 maps to "Dati", any other value is
	 * cast to int and appended, so 3 gives "Dati3"; its "sfondo" key defaults to 0.
	 */
	private void sfondo()
	{
		int sfondo=0;
		
		if(appState.getCentrale()==0)
			daticentrale="Dati";
		else
		{
			daticentrale="Dati"+(int)appState.getCentrale();
	}
	mypref=getSharedPreferences(daticentrale,0);

		RelativeLayout frame = (RelativeLayout) findViewById(R.id.relativeinfo);
		sfondo = mypref.getInt("sfondo", 0);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable; in
		// both branches values 0 to 4 pick a drawable and any other value leaves the background
		// unchanged.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			switch (sfondo) {
			case 0:
				frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
				break;

			case 1:
				frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
				break;

			case 2:
				frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
				break;

			case 3:
				frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
				break;

			case 4:
				frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
				break;
			}

			
		} else {

			switch (sfondo) {
			case 0:
				frame.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
				break;

			case 1:
				frame.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
				break;

			case 2:
				frame.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
				break;

			case 3:
				frame.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
				break;

			case 4:
				frame.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiuto_info);

		// The cast requires the application context to be a glob instance, and appState must be
		// set before carico_oggetti reads from it.
		appState = ((glob) this.getApplicationContext());
		carico_oggetti();
		
		sfondo();
		
	}
	
	
	/**
	 * Rotation re-inflates aiuto_info, so sfondo and carico_oggetti must run again against the new
	 * views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        setContentView(R.layout.aiuto_info);
	    	sfondo();
			carico_oggetti();
			tv.setText(appState.getDescrizione());
			tvscenario.setText(appState.getDescrizioneScenario());
			
			

	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        setContentView(R.layout.aiuto_info);
	        sfondo();
			carico_oggetti();
			tv.setText(appState.getDescrizione());
			tvscenario.setText(appState.getDescrizioneScenario());
			
			
	    }
	}


}
