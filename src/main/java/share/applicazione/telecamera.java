/*
 * Lists the cameras stored for the selected unit and offers a button that opens StartActivityFour
 * with the stored address and credentials. onCreate inflates the layout, loads strings and the
 * glob object, and binds views and listeners. sfondo then resolves the unit's preferences file
 * into mypref and paints the background. The camera list is built from mypref after that and kept
 * in telecameraAdapter. On an orientation change, that adapter is attached again to the newly
 * inflated ListView without rebuilding the list.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.ArrayList;

public class telecamera extends Activity {
	
	/**
	 * Preferences of the selected unit, assigned in sfondo. The fourview listener and the list
	 * building in onCreate both read it, so sfondo must have run before either.
	 */
	SharedPreferences mypref;
	private Typeface tf;
	String testoCodice;
	String titoloCodice;
	String daticentrale;
	
	private String loading = "";
	
	String codiceerrato;
	String Caric;
	String codut;
	
	private String ok;
	
	TextView tv;
	TextView tvtelecamera;
	
	public boolean PAUSA=false;
	glob appState;
	ListView listView;
	private ArrayList<ItemTelecamera> users=new ArrayList<ItemTelecamera>();
	ItemTelecameraAdapter telecameraAdapter;
	
	/**
	 * Camera count, read from key nt in onCreate.
	 */
	private int numip;
	
	/**
	 * Loads string resources, the glob object and the typeface. carico_oggetti needs appState and
	 * tf, so this runs first.
	 */
	public void carico_stringhe(){
		
		titoloCodice = getString(R.string.coduten);
		testoCodice = getString(R.string.testocod);
		loading = getString(R.string.caricamento);
		codiceerrato = getString(R.string.codiceerrato);
		Caric =getString(R.string.caricamento);
		ok = getString(R.string.ok);
		loading = getString(R.string.caricamento);
		
		appState = (glob) getApplicationContext(); 
		tf = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
		
		appState = (glob) getApplicationContext();
		            
	}
	
	/**
	 * Binds the views of the current layout and attaches listeners; it must follow setContentView.
	 */
	public void carico_oggetti(){
		
		tv = (TextView) findViewById(R.id.centraletelecamera);
		tv.setText(appState.getDescrizione());
		
		tvtelecamera = (TextView) findViewById (R.id.scenariotelecamera);
		tvtelecamera.setText(appState.getDescrizioneScenario());
		tvtelecamera.setTypeface(tf);
		
		tv.setText(appState.getDescrizione());
		tvtelecamera.setText(appState.getDescrizioneScenario());
		
		listView = (ListView) findViewById(R.id.lvtelecamera);
		
		TextView tvTelecamere = (TextView) findViewById(R.id.tvtelecamera);
		tvTelecamere.setTypeface(tf);
		
		
		Button hometelecamera = (Button) findViewById(R.id.hometelecamera);
		hometelecamera.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        Intent intent = new Intent(telecamera.this, Principale.class);
            startActivity(intent);
	        }
	    });
		
		Button btprevcoma = (Button) findViewById(R.id.prevtelecamera);
		btprevcoma.setTypeface(tf);
		btprevcoma.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        Intent intent = new Intent(telecamera.this, Principale.class);
            startActivity(intent);
	        }
	    });
		
		// The extras are read from mypref at tap time, not when the listener is attached, so
		// sfondo must have set mypref by then. Keys that are absent arrive as the empty default.
		ImageButton telefour = (ImageButton) findViewById(R.id.fourview);
		telefour.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	
	        	Intent i = new Intent(telecamera.this, StartActivityFour.class);
	        	
	        	i.putExtra("Url", mypref.getString("ipcamera", ""));
				i.putExtra("UID", mypref.getString("ipcamera", ""));
				i.putExtra("User", mypref.getString("ProvUser", ""));
				i.putExtra("Pw", mypref.getString("ProvPw", ""));
				i.putExtra("singolo", false);
				
				startActivity(i);
	        	}

	    });
	}	

	/**
	 * The selected unit number is stored in Generale as a string under centrale, with default 0. 0
	 * maps to the file Dati and n to Dati followed by n, so 2 gives Dati2. A non-numeric value
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public void sfondo(){
		SharedPreferences mypreft = getSharedPreferences("Generale", 0);
		String numeroStr = mypreft.getString("centrale", "0");
		int numerocentrale = Integer.parseInt(numeroStr);
		
		if ("0".equals(numeroStr)){
			daticentrale = "Dati";
		}else{
			daticentrale = "Dati" + numerocentrale;
		}
		
		
		mypref= getSharedPreferences(daticentrale, 0);
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativelayouttelecamera);
		
		// Values 0 to 4 pick a background; any other value keeps the one from the layout.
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
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.telecamera);
        
        carico_stringhe();        
        carico_oggetti();
        sfondo();
           
        // The list is rebuilt from scratch each time onCreate runs.
        users=new ArrayList<ItemTelecamera>();
		
		numip = mypref.getInt("nt", 0);
		
		// Entries are added only when the base Name key is non-empty; if it is empty, the list
		// stays empty whatever nt holds. With nt 0 and Name set, the loop runs once and adds one
		// item with id 1 and that name. For i above 0, the item takes id i and the key Name
		// followed by i.
		for (int i = 0; i <= numip; i++) {
			
			if (!mypref.getString("Name", "").equals("")) {
			
				if (i==0) {
					ItemTelecamera p = new ItemTelecamera(1, mypref.getString("Name", ""));
					
					users.add(p);
				} else {
					ItemTelecamera p = new ItemTelecamera(i, mypref.getString("Name"+i, ""));
					users.add(p);
				}
			}
		}
		
		// The adapter wraps the users list and is kept in a field so onConfigurationChanged can
		// attach it again.
		telecameraAdapter = new ItemTelecameraAdapter(this, R.layout.itemtelecamera, users);
		listView.setAdapter(telecameraAdapter);
        
        
        }
	 
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {

	        super.onConfigurationChanged(newConfig);

	        // A new layout means a new ListView, so after the setup is rerun the existing adapter
	        // is attached again. The camera list is not reread, although sfondo reassigns mypref.
	        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

	            setContentView(R.layout.telecamera);
	            carico_stringhe();
	            carico_oggetti();
	            sfondo();
	            listView.setAdapter(telecameraAdapter);
	            

	        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

	            setContentView(R.layout.telecamera);
	            carico_stringhe();
	            carico_oggetti();
	            sfondo();
	            listView.setAdapter(telecameraAdapter);
	        }
	    }
	 
	 
}
