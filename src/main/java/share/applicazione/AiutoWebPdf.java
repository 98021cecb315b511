/*
 * Displays a web page inside a WebView, loading the address passed in the launching intent's "url"
 * extra. onCreate inflates aiutopdf, loads the two fonts from assets, takes the glob application
 * state and the address, then carico_oggetti sets up the WebView and navigation buttons and sfondo
 * applies the stored background. Load errors appear as a short toast with the error description.
 * Both buttons clear the WebView's view, history and form data before starting Principale or
 * AiutoLista.
 */
package share.applicazione;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

public class AiutoWebPdf extends Activity {
	glob appState;
	Typeface tfbold, tf;
	TextView info, tv, tvscenario;
	private String ok, indirizzopagina;
	SharedPreferences mypref;
	String Caric, daticentrale, titoloCodice, testoCodice, codiceerrato, codut;
	WebView webpdf;

	/**
	 * Needs indirizzopagina set first, because it passes it to loadUrl; each call reconfigures the
	 * WebView and starts the load again.
	 */
	public void carico_oggetti() {

		tv = (TextView) findViewById(R.id.centraleinfo);
		tv.setText(appState.getDescrizione());

		tvscenario = (TextView) findViewById(R.id.scenariinfo);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);

		webpdf = (WebView) findViewById(R.id.readpdf);
		webpdf.getSettings().setJavaScriptEnabled(true);
		final Activity activity = this;
		webpdf.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				activity.setProgress(progress * 1000);
			}
		});
		
		
		 webpdf.setWebViewClient(new WebViewClient() {
		
		
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				 Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();

			 }

		 });

		// Clears the shown page, back history and saved form data before the new load, so no
		// earlier page state carries over.
		webpdf.clearView();
		webpdf.clearHistory();
		webpdf.clearFormData();
		
		webpdf.loadUrl(indirizzopagina);
		Button home = (Button) findViewById(R.id.homeinfo);
		home.setTypeface(tf);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				webpdf.clearView();
				
				webpdf.clearHistory();
				
				webpdf.clearFormData();
				
				Intent i = new Intent(AiutoWebPdf.this, Principale.class);
				startActivity(i);

			}
		});

		Button settaggi = (Button) findViewById(R.id.previnfo);
		settaggi.setTypeface(tf);
		settaggi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webpdf.clearView();
				
				webpdf.clearHistory();
				
				webpdf.clearFormData();
				
				Intent i = new Intent(AiutoWebPdf.this, AiutoLista.class);
				startActivity(i);

			}
		});

		
	}

	

	/**
	 * Reads "centrale" from the "Generale" preferences: "0" picks "Dati", other values are parsed
	 * and appended, e.g. "4" gives "Dati4"; a non-numeric value throws NumberFormatException, and
	 * background values outside 0 to 4 change nothing.
	 */
	public void sfondo() {
		SharedPreferences prefs2 = getSharedPreferences("Generale", 0);
		String g = prefs2.getString("centrale", "0");

		if ("0".equals(g)) {
			daticentrale = "Dati";
		}

		else {
			daticentrale = "Dati" + Integer.parseInt(g);
		}

		mypref = getSharedPreferences(daticentrale, 0);

		RelativeLayout frame = (RelativeLayout) findViewById(R.id.relativeinfo);
		int sfondo = mypref.getInt("sfondo", 0);
		switch (sfondo) {
		case 0:
			frame.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background));
			break;

		case 1:
			frame.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_rosso));
			break;

		case 2:
			frame.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_giallo));
			break;

		case 3:
			frame.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_verde));
			break;

		case 4:
			frame.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_viola));
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiutopdf);
		tfbold = Typeface.createFromAsset(this.getAssets(),
				"fonts/DINRoundPro-Bold.otf");
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/DINRoundPro.otf");

		appState = ((glob) this.getApplicationContext());

		// Must be read before carico_oggetti, which loads this address.
		indirizzopagina = getIntent().getStringExtra("url");
		
		carico_oggetti();

		sfondo();
	}

	private void render() {

	}

	/**
	 * Rotation re-inflates aiutopdf with a new WebView, so the page is set up and loaded again
	 * from indirizzopagina instead of being kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.aiutopdf);
			sfondo();
			carico_oggetti();
			tv.setText(appState.getDescrizione());
			tvscenario.setText(appState.getDescrizioneScenario());
			

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.aiutopdf);
			sfondo();
			carico_oggetti();
			tv.setText(appState.getDescrizione());
			tvscenario.setText(appState.getDescrizioneScenario());
		}
	}

}
