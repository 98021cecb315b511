/*
 * Android screen for editing the IP camera address stored for the currently selected central unit.
 * It shows today's date, applies the bundled fonts, and picks a background from the unit's
 * preferences. The preferences file name comes from the application object's getCentrale value and
 * is worked out once when the screen is built and again when saving. The previous and home buttons
 * open other activities, and the save button writes the address back to that same file.
 */
package share.applicazione;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class configurateleamere1 extends Activity {
	/**
	 * Name of the preferences file in use, "Dati" or "Dati" followed by the unit number.
	 */
	private String daticentrale;
	private Typeface tf,tfbold;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuratelecamere1);
		String mese;
		
		// data attuale
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		// Formats the date as day.month.year, with two-digit day and month and a four-digit year.
		mese = sdf.format(new Date());
		
		// FONT
		tfbold = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro-Bold.otf");
		tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		
		// The cast only works when the application class is glob; otherwise it throws
		// ClassCastException.
		final glob appState = ((glob)getApplicationContext());
		
		TextView datamese = (TextView) findViewById(R.id.dataipcamera);
		datamese.setText(mese);
		datamese.setTypeface(tfbold);
		
		TextView labelipcamera = (TextView) findViewById(R.id.labelipcamera);
		labelipcamera.setText(R.string.setipcam);
		labelipcamera.setTypeface(tfbold);
		
		// Bold is set here, but the same two buttons are fetched again below and set to the
		// regular face, which is what finally shows.
		Button button1 = (Button) findViewById(R.id.previpcamera);
		button1.setTypeface(tfbold);
		Button button2 = (Button) findViewById(R.id.homeipcamera);
		button2.setTypeface(tfbold);
		
		///////// BOTTONI
		Button salva=(Button)findViewById(R.id.buttonsalvaip); //SALVA
		salva.setTypeface(tf);
		
		Button prev=(Button)findViewById(R.id.previpcamera); //PREV
		prev.setTypeface(tf);
		prev.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// The new screen is started without finishing this one, so this screen stays on
		    	// the back stack.
		    	startActivity(new Intent(configurateleamere1.this, settingsnew.class));
		     }
		
		    }
		);
		
		Button home=(Button)findViewById(R.id.homeipcamera); //HOME
		home.setTypeface(tf);
		home.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	startActivity(new Intent(configurateleamere1.this, Principale.class));
		     }
		
		    }
		);
		
		// Unit 0 uses "Dati" and unit 3 uses "Dati3". The (int) cast keeps the suffix a whole
		// number.
		if (appState.getCentrale() == 0) {
			  daticentrale = "Dati";
			} else {
			  daticentrale = "Dati" + (int) appState.getCentrale();		  
			}
		
		///////////sfondi/////////////
		SharedPreferences sharedPrefs = getSharedPreferences(daticentrale, 0);
		
		RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		
		// Values 0 to 4 pick a drawable, and a missing key counts as 0. Any other value keeps the
		// layout's own background.
		switch(sharedPrefs.getInt("sfondo", 0)) {
		case 0:
			relLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));  
			break;
		case 1:
			relLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rosso));
			break;
		case 2:
			relLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_giallo));
			break;
		case 3:
			relLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_verde));
			break;
		case 4:
			relLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_viola));
			break;
		}

		final EditText textipcam = (EditText)findViewById(R.id.textIndirizzoipcamera);
		textipcam.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textipcam.setTypeface(tf);
		// The field stays empty when no address has been saved.
		textipcam.setText(sharedPrefs.getString("ipcamera", ""));
		
		salva.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// The name is worked out again at click time with the same rule as in
					// onCreate, so the address goes to the file of the unit selected when saving.
					if (appState.getCentrale() == 0) {
						  daticentrale = "Dati";
						} else {
						  daticentrale = "Dati" + (int) appState.getCentrale();		  
						}
					
		 			SharedPreferences preferences;
		 			
		 			// editor
		 			preferences = getSharedPreferences(daticentrale, MODE_PRIVATE);
		 			SharedPreferences.Editor editor = preferences.edit();

		 			/* Salva IP camera */
		 			editor.putString("ipcamera", textipcam.getText().toString());
		 			// commit writes at once, before the toast. The text is saved as typed, and an
		 			// empty string is saved too.
		 			editor.commit();
		 			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.confsa), Toast.LENGTH_SHORT).show();
		 		}
		});
		

	}
}
