/*
 * Edits the general settings of the selected central: the system password and its on-start flag,
 * the SMS password flag and the background colour. onCreate runs carico_stringhe first, which
 * picks the per-central preferences file and loads fonts and the app state. It then runs Sfondo,
 * which paints the stored background and keeps its index in sfondo, and then carico_oggetti, which
 * binds the widgets, fills them from that file and wires the buttons. Saving writes the SMS flag
 * and the background to the current central's file, but copies the password and its flag into all
 * five files, Dati to Dati4.
 */
package share.applicazione;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

public class setgenerale extends Activity {

	String daticentrale;
	SharedPreferences prefs; 
	SharedPreferences Generale;
	/**
	 * Background index from 0 to 4, set by Sfondo and then used by carico_oggetti as the spinner's
	 * first selection, so Sfondo must run first.
	 */
	int sfondo;
	Spinner mySpinner;
	glob appState;
	TextView nomecentrale;
	TextView passistema;
	TextView passms;
	TextView tv;
	TextView tvscenario;
	Button btnsalva1;
	Button bthomeimpo;
	Button btprevimpo;
	CheckBox richpass;
	CheckBox richpasssms;
	EditText textPass;
	Boolean ischeck;
	private Typeface tf;
	private Typeface tfbarra;


	/**
	 * Resolves the selected central's preferences file from the "centrale" entry of the Generale
	 * file, which defaults to "0". It must run before Sfondo and carico_oggetti, which read prefs,
	 * appState and the typefaces set here.
	 */
	public void carico_stringhe(){

		tfbarra = Typeface.createFromAsset(this.getAssets(), "fonts/DINRoundPro-Bold.otf");
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/DINRoundPro.otf");
		appState = ((glob)getApplicationContext());

		Generale =getSharedPreferences("Generale",MODE_PRIVATE);		 
		String entrate = Generale.getString("centrale", "0");

		if ("0".equals(entrate)){

			daticentrale = "Dati" ;

		}
		else
		{

			// Example: "2" gives "Dati2"; parseInt also turns "02" into "Dati2", and a value that
			// is not a number throws NumberFormatException here.
			daticentrale = "Dati" + Integer.parseInt(entrate);

		}

		prefs = getSharedPreferences(daticentrale, MODE_PRIVATE); 

	}

	public void carico_oggetti(){

		nomecentrale = (TextView)findViewById(R.id.nomecentraleimpogenerali);
		nomecentrale.setTypeface(tfbarra);
		if(!appState.getDescrizione().equals("")) nomecentrale.setText(appState.getDescrizione());

		passistema = (TextView)findViewById(R.id.labelpasssitema);
		passistema.setText(getString(R.string.labelpasssistema) );
		passistema.setTypeface(tf);

		passms = (TextView)findViewById(R.id.cbpasswordinizio);        
		passms.setText(getString(R.string.labelpasssms) );
		passms.setTypeface(tf);

		btnsalva1 = (Button)findViewById(R.id.btnSalvagen);
		btnsalva1.setText(getString(R.string.labelsalva) );
		btnsalva1.setTypeface(tf);

		richpass = (CheckBox) findViewById(R.id.cbpasswordinizio);
		richpass.setText(getString(R.string.richpass));
		richpass.setTypeface(tf);

		richpasssms = (CheckBox) findViewById(R.id.checkboxsms);
		richpasssms.setText(getString(R.string.richpasssms));
		richpasssms.setTypeface(tf);

		textPass = (EditText)findViewById(R.id.textsistema);
		textPass.setTypeface(tf);

		tv = (TextView)findViewById(R.id.nomecentraleimpogenerali);
		tvscenario = (TextView)findViewById(R.id.txScenarioAree);
		tvscenario.setTypeface(tf);
		
		tv.setText(appState.getDescrizione());
		tvscenario.setText(appState.getDescrizioneScenario());	
		// Empty text and false are the defaults when nothing has been saved for this central yet.
		String sistema = prefs.getString("PSistema","");
		textPass.setText(sistema);

		ischeck = prefs.getBoolean("PassEnable",false);
		richpass.setChecked(ischeck);

		prefs.getString("PSsms","");
		
		Boolean valorisms =prefs.getBoolean("PassEnableSms",false);
		richpasssms.setChecked(valorisms);
		
		mySpinner=(Spinner)findViewById(R.id.spinnergenerale);
		mySpinner.getSelectedItem();         
		mySpinner.setSelection(sfondo);

		bthomeimpo = (Button)findViewById(R.id.homeimpogen);
		bthomeimpo.setTypeface(tf);

		bthomeimpo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent settings = new Intent(setgenerale.this, Principale.class);
				startActivity(settings);
			}
		});

		btprevimpo = (Button)findViewById(R.id.previmpogen);
		btprevimpo.setTypeface(tf);

		btprevimpo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent settings = new Intent(setgenerale.this,settingsnew.class );
				startActivity(settings);

			}
		});

		btnsalva1.setOnClickListener(new View.OnClickListener() {



			public void onClick(View v) {


				// Reads the selected central again at click time, so the SMS flag and the
				// background go to whichever central is selected now.
				String entrate = getSharedPreferences("Generale",MODE_PRIVATE).getString("centrale", "0");

				if ("0".equals(entrate)){

					daticentrale = "Dati" ;

				}
				else
				{

					int r = Integer.parseInt(entrate);
					daticentrale = "Dati" + r;

				}

				// This editor stays open and is reused below for the background index, which is
				// saved by a second commit.
				SharedPreferences.Editor editor = getSharedPreferences(daticentrale, MODE_PRIVATE).edit();
			editor.putBoolean("PassEnableSms",richpasssms.isChecked());
				editor.commit();
				
				
				// La password di sistema vale per tutte le centrali
				for (int i=0;i<5;i++){
					// Indices 0 to 4 map to Dati, Dati1 … Dati4. The loop overwrites the
					// daticentrale field, which ends as Dati4 and is worked out again by
					// carico_stringhe on the next rebuild.
					if (i==0){

						daticentrale = "Dati" ;

					}
					else
					{

						daticentrale = "Dati" + i;

					}

					SharedPreferences.Editor editor2 = getSharedPreferences(daticentrale, MODE_PRIVATE).edit();

					// The same text and checkbox state go into every file, so PSistema read from
					// any central gives the last saved value.
					editor2.putString("PSistema",textPass.getText().toString() );
					
					editor2.putBoolean("PassEnable",richpass.isChecked());
					editor2.commit();
				}

				RelativeLayout r1=(RelativeLayout)findViewById(R.id.relativeLayoutgen);
				// Applies the chosen background at once; a position outside 0 to 4 leaves the
				// current background, although the index is still stored.
				switch(mySpinner.getSelectedItemPosition())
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

				// Stored through the first editor, so the background belongs to one central,
				// unlike the password.
				editor.putInt("sfondo", mySpinner.getSelectedItemPosition());
				editor.commit();

				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.confsa), Toast.LENGTH_SHORT).show();
			}

		});

	}

	public void Sfondo(){

		RelativeLayout r1=(RelativeLayout)findViewById(R.id.relativeLayoutgen);
		// Defaults to 0, the plain background, when nothing has been saved for this central.
		sfondo = prefs.getInt("sfondo", 0);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setgenerale);
		carico_stringhe();
		Sfondo();
		carico_oggetti();



	}

	@Override
	public void onConfigurationChanged(Configuration conf) 
	{
		super.onConfigurationChanged(conf);

		// Both orientations rebuild the same way and re-read the stored values, so unsaved edits
		// in the widgets are lost; any other orientation value keeps the current layout.
		if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) { 

			setContentView(R.layout.setgenerale);
			carico_stringhe();
			Sfondo();
			carico_oggetti();


		}
		else if(conf.orientation == Configuration.ORIENTATION_PORTRAIT){

			setContentView(R.layout.setgenerale);
			carico_stringhe();
			Sfondo();
			carico_oggetti();		


		}

	}
}
