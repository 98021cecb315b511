/*
 * Shows the help topic list: onCreate inflates aiuto_lista, binds header text and navigation
 * buttons in carico_oggetti, applies a stored background in sfondo, then fills the ListView with
 * ItemAiuto entries built from the lista_Aiuto string array through an ItemAiutoAdapter. The
 * activity is the SwipeListViewCallback for a SwipeListView built around it, returning the list
 * through getListView and forwarding the second click callback to the adapter's clickRow. Rotation
 * repeats the whole sequence on a freshly inflated layout, so every view, the swipe view and the
 * adapter are rebuilt.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.ArrayList;

public class AiutoLista extends Activity implements SwipeListView.SwipeListViewCallback{

	private String ok;
	String Caric;
	private glob appState;
	private ItemAiutoAdapter aiutoAdapter;
	SwipeListView l;
	private Typeface tf;
	ListView listView;
	TextView tv,tvscenario;
	String titoloCodice,testoCodice;
	String codiceerrato;
	private String loading="";
	public boolean PAUSA=false;
	String codut, daticentrale;
	SharedPreferences mypref;
	
	/**
	 * Must follow setContentView; listView is assigned before the SwipeListView is created with
	 * this activity as callback, so getListView already returns the current list at that point.
	 */
	public void carico_oggetti() {

		tv =(TextView)findViewById(R.id.centraleaiuto);
		tv.setText(appState.getDescrizione());
		
		 tvscenario = (TextView) findViewById(R.id.scenariaiuto);
		 tvscenario.setText(appState.getDescrizioneScenario());
		 tvscenario.setTypeface(tf);
		
		 listView = (ListView) findViewById(R.id.lvaiuto);
		 l = new SwipeListView(this, this);
		

			TextView tv =(TextView)findViewById(R.id.tvaiuto);
			tv.setTypeface(tf);

		Button home = (Button) findViewById(R.id.homeaiuto);
		home.setTypeface(tf);
		 home.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 Intent i = new
		 Intent(AiutoLista.this,Principale.class);
		 startActivity(i);
  
		 }
		 });
		 
		 Button settaggi = (Button) findViewById(R.id.prevaiuto);
			settaggi.setTypeface(tf);
		 settaggi.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 Intent i = new
		 Intent(AiutoLista.this,settingsnew.class);
		 startActivity(i);
		 }
		 });
		 
	}
	
	/**
	 * Reads the "centrale" string from the "Generale" preferences: "0" selects "Dati", otherwise
	 * the parsed number is appended, e.g. "2" gives "Dati2"; a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public void sfondo()
	{
		int sfondo=0;
		SharedPreferences prefs2=getSharedPreferences("Generale",0);
		String g=prefs2.getString("centrale", "0");
		if("0".equals(g))
			daticentrale="Dati";
		
		else
			daticentrale="Dati"+Integer.parseInt(g);
		
		mypref=getSharedPreferences(daticentrale,0);
		
		RelativeLayout frame = (RelativeLayout) findViewById(R.id.relativeaiuto);
		sfondo = mypref.getInt("sfondo", 0);
		// Values 0 to 4 choose a background drawable; any other stored value leaves the layout's
		// background as it is.
		switch (sfondo) 
		{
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

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiuto_lista);

		appState = ((glob) this.getApplicationContext());
		carico_oggetti();
		
		sfondo();

		ArrayList<ItemAiuto> alButtons = new ArrayList<ItemAiuto>();
		String[] aiuto;

		aiuto = getResources().getStringArray(R.array.lista_Aiuto);
		// Ten entries are shown, or one for CLIENTI_AUSTRALIA; lista_Aiuto must hold at least that
		// many strings or aiuto[i] throws ArrayIndexOutOfBoundsException.
		int data=10;
		if(Config.Tipo_personalizzazione ==appState.CLIENTI_AUSTRALIA)
			data=1;
		for (int i = 0; i < data; i++) {
			alButtons.add(new ItemAiuto(aiuto[i]));
		}

		
		// exec runs on the swipe view before the adapter is attached to listView.
		l.exec();

		aiutoAdapter = new ItemAiutoAdapter(this, R.layout.itemaiuto,alButtons);

		listView.setAdapter(aiutoAdapter);
	}
	
	
	/**
	 * The layout is replaced, so the list, swipe view and adapter are rebuilt with the same steps
	 * as onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        setContentView(R.layout.aiuto_lista);
	        appState = ((glob) this.getApplicationContext());
	        sfondo();
			carico_oggetti();
			ArrayList<ItemAiuto> alButtons = new ArrayList<ItemAiuto>();
			String[] aiuto;

			aiuto = getResources().getStringArray(R.array.lista_Aiuto);
			int data=10;
			if(Config.Tipo_personalizzazione ==appState.CLIENTI_AUSTRALIA)
				data=1;
			for (int i = 0; i < data; i++) {
				alButtons.add(new ItemAiuto(aiuto[i]));
			}

			
			l.exec();

			aiutoAdapter = new ItemAiutoAdapter(this, R.layout.itemaiuto,alButtons);

	        listView.setAdapter(aiutoAdapter);

	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        setContentView(R.layout.aiuto_lista);
	        appState = ((glob) this.getApplicationContext());
	        sfondo();
			carico_oggetti();
			ArrayList<ItemAiuto> alButtons = new ArrayList<ItemAiuto>();
			String[] aiuto;

			aiuto = getResources().getStringArray(R.array.lista_Aiuto);
			int data=10;
			if(Config.Tipo_personalizzazione ==appState.CLIENTI_AUSTRALIA)
				data=1;
			for (int i = 0; i < data; i++) {
				alButtons.add(new ItemAiuto(aiuto[i]));
			}

			
			l.exec();

			aiutoAdapter = new ItemAiutoAdapter(this, R.layout.itemaiuto,alButtons);

	        listView.setAdapter(aiutoAdapter);
	    }
	}


	@Override
	public void onSwipeItem(boolean isRight, int position) {

	}

	/**
	 * Returns the ListView found by the latest carico_oggetti call; it is null before that call.
	 */
	@Override
	public ListView getListView() {
		return this.listView;
	}

	@Override
	public void onItemClickListener(boolean isRight, int position) {

	}

	/**
	 * Forwards the row position to the adapter, which exists only once onCreate has finished.
	 */
	@Override
	public void onItemClickListener2(boolean isRight, int position) {
		aiutoAdapter.clickRow(position);

	}
}
