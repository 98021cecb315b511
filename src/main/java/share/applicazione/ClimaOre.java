/*
 * Shows and edits a thermostat keypad's hourly temperature program as a 24-bar chart. The program
 * is either one daily profile (tipo 2) or a weekly one, whose day is chosen with the day arrows.
 * The preference file of the current central sets the path: Type 0 reads and writes directly
 * through Comm, or through appState's Prime helpers when Famiglia is not "0"; any other Type talks
 * to the cloud through appState and polls it every 30 seconds. The selected hour ora, the day
 * giorno_settimana and the rows in users are shared by the arrows, the hold-to-repeat +/- buttons
 * and the write tasks, and op_off tells each result handler which kind of write it is finishing.
 */
package share.applicazione;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ClimaOre extends Activity {
	
	/**
	 * Gate for operazione: set true on the press of bt_add/bt_del and false on release, so a
	 * repeat tick that the Timer has already posted to the UI thread does nothing once the finger
	 * is lifted.
	 */
	public boolean risorsa = true;
	/**
	 * The rows on screen, one per hour; index c holds hour c. It is empty until a read task fills
	 * it, and the arrows, the +/- buttons and carico_dati all read it by the hour index ora.
	 */
	private ArrayList<itemClimaOre> users = new ArrayList<itemClimaOre>();
	TextView textmin;
	
	TextView text_ora, text_giorno, temperatura_tastiera, text_temp;
	String[] giorno_set;
    
	/**
	 * Connection parameters plus the pending device write (keypad, value, bit index), passed to
	 * taskComando, taskComandoPrime and taskLeggi.
	 */
	stClimaDettaglio myd = new stClimaDettaglio(); //Struttura di lettura
    // Variabili generali
    int tipo = 0, nome=0, termo=0, temp_manuale, quale_op=0, giorno_settimana=0;
    /**
     * ora is the selected hour (0..23) and count the number of bars (set to 24 in carico_oggetti).
     * op_off tells result handlers what was sent: 0 an hour value, 1 switch-off, 2 season change.
     * appoggio_operazione holds the value being edited, in the same signed byte form as users.
     */
    int ora=0, temp=0, area=0, op_off=0, count, IndiceCentrale, appoggio_operazione=0;
    /**
     * Mode and name saved before a cloud switch-off forces tipo and nome to 0, so
     * taskComandoCloudOn can restore them if the call fails.
     */
    int tipo_prima=0, nome_prima=0;
     
    /**
     * Program read from the device on the Type 0 path; index 0 is the keypad being shown.
     */
    ArrayList<Comm.Clima> clima = new ArrayList<Comm.Clima>();
    /**
     * Program read from the cloud; only element 0 is used, and the season and hour edits are
     * written into it before being sent back.
     */
    ArrayList<ItemLetturaClima> clima_cloud = new ArrayList<ItemLetturaClima>();
    
    public boolean stato;
    /**
     * Becomes true once a read has filled users, so onConfigurationChanged knows whether
     * carico_dati has anything to redraw.
     */
    Boolean lettura_ok;
	ImageButton bt_stagione,bt_del,bt_add,bt_impo,bt_dx,bt_sx,bt_odx,bt_osx;
	ToggleButton onoff;
	int iportas;
	String porta, Api_Token,DeviceId;
	public String Testotastiera, CodiceUtente;
	ItemDatiCentraleCloud DatiCentrale;
	String user, pass, codut, ind, daticentrale;
	glob appState;
	LinearLayout colonna_termometrica;
	LinearLayout linearChart;
	SharedPreferences Generale;
	SharedPreferences mypref;
	/**
	 * Major firmware version from the preferences, 0 when it is absent or not a number.
	 */
	int firm;
	/**
	 * Chart sizes: misureh is the layout height of the chart, which scales bar heights; misureL is
	 * the display width, which sets bar widths in drawChart.
	 */
	int misureh, misureL;
	
	//Communication
	Comm mycomm;
	/**
	 * Link type from the "Lan" preference: 0 connects with open_wiznet/close_wiznet, any other
	 * value with net_sl_open/net_sl_close.
	 */
	byte lann;
	
	// Timer della pagina
	Timer t;
	/**
	 * Drives the hold-to-repeat of the +/- buttons. It is replaced by a fresh Timer and task after
	 * every release, because a cancelled Timer cannot be scheduled again.
	 */
	Timer timer;
	/**
	 * Task scheduled on timer; each tick runs operazione on the UI thread.
	 */
	MyTimerTask myTimerTask;
	TextView tvscenario;
    // Variabili per getstring, cambiano in base alla lingua
    public String codiceerrato, executed = "", titoloCodice, testoCodice, ok, caricamento;
	ImageView termostato;
	
	private Typeface tf;
	Typeface tfbarra;

	
	/**
	 * Loads the language-dependent texts, fonts, the shared application state, a new Comm, the
	 * chart views and the preference file of the current central. carico_oggetti and sfondo rely
	 * on appState, mypref and linearChart set here, so this must run first.
	 */
	public void carico_stringhe(){

	   // Prendo le stringhe dipendenti dalla lingua
	   codiceerrato = getString(R.string.codiceerrato);
	   titoloCodice = getString(R.string.coduten);
	   testoCodice = getString (R.string.testocod);
	   executed=getString(R.string.com_exe);
	   ok=getString(R.string.ok);
	   caricamento=getString(R.string.caricamento);
	   
	   // The bold font is loaded but not applied in this class; tf is applied to the buttons and
	   // the scenario label.
	   tfbarra = Typeface.createFromAsset (getAssets(), "fonts/DINRoundPro-Bold.otf");
	   tf = Typeface.createFromAsset (getAssets(), "fonts/DINRoundPro.otf");
	   appState = ((glob)getApplicationContext());
	   mycomm=new Comm(getApplicationContext());
	   // Screen size in pixels, used to give the chart a minimum of one third of the height and
	   // the width less 80 pixels.
	   int height = getWindowManager().getDefaultDisplay().getHeight();
	   int width  = getWindowManager().getDefaultDisplay().getWidth();

	   linearChart = (LinearLayout) findViewById(R.id.linearChart);
	   linearChart.setMinimumHeight(height/3);
	   linearChart.setMinimumWidth(width-80);
	   textmin= (TextView)findViewById(R.id.text_min);
	   // Read after the minimum sizes are set; drawChart divides by 250 against this height, so a
	   // value of 250 fills it.
	   misureh=linearChart.getLayoutParams().height;
	   colonna_termometrica=(LinearLayout)findViewById(R.id.linearLayout6);
	   // misureL takes the display width in either orientation.
	   int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
 	   if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
 		   	  misureL=width;
 		   } else {
 			  misureL=width;
 		   }

	   // Each central keeps its own preference file: central 0 uses "Dati" and central 3 uses
	   // "Dati3".
	   if (appState.getCentrale()==0) daticentrale = "Dati";
   	   else daticentrale = "Dati"+(int)(appState.getCentrale()); 
   	   mypref = getSharedPreferences(daticentrale,0);
	}
   
	// Funzione di caricamento degli oggetti a schermo 
	public void carico_oggetti() {
		
		// Prendo tutti i Textview dal Layout
		TextView centralet = (TextView)findViewById(R.id.centraleclimamanuale);
		TextView qualetast = (TextView)findViewById(R.id.qualetastiera);
		TextView titolo = (TextView)findViewById(R.id.titoloclimaore);
		centralet.setText(appState.getDescrizione());
		qualetast.setText(Testotastiera);
		
		tvscenario=(TextView)findViewById(R.id.scenarioclimamanuale);
		tvscenario.setText(appState.getDescrizioneScenario());
		tvscenario.setTypeface(tf);
		// Prendo tutti i pulsanti dal Layout
		bt_del=(ImageButton)findViewById(R.id.bt_del);
 		bt_add=(ImageButton)findViewById(R.id.bt_add);
 		bt_impo=(ImageButton)findViewById(R.id.bt_impostazioni);
 		bt_stagione=(ImageButton)findViewById(R.id.bt_stagione);
 		onoff=(ToggleButton) findViewById (R.id.bt_onoff);
 	    text_temp= (TextView)findViewById(R.id.text_temp);
 	    termostato=(ImageView)findViewById(R.id.ima_termostato);
 	    // The thermostat icon is shown only when termo is 1.
 	    termostato.setVisibility(View.INVISIBLE);
		if (termo==1){
			termostato.setVisibility(View.VISIBLE);
		}


 		
 		// The icon mapping depends on the backend. On the Type 0 path stato true shows snow, and
 		// the local result handlers also set stato true with the snow icon. On the cloud path
 		// stato true shows sun, matching taskComandoStagione where stato means estate_inverno is
 		// 1.
 		if (mypref.getInt("Type", 0)==0){
 			if (stato)
 		   	   bt_stagione.setImageResource(R.drawable.neve);
 		   else
 		 	  	bt_stagione.setImageResource(R.drawable.sole);
 		} else {
 			if (stato)
 		   	   bt_stagione.setImageResource(R.drawable.sole);
 		   else
 		 	  	bt_stagione.setImageResource(R.drawable.neve);
 		}

 		// In daily mode the view ids are swapped. The hour-stepping fields point at the views
 		// weekly mode uses for days, the hour label goes into the day text view, and the views
 		// taken as day arrows and day label are hidden.
 		if (tipo==2){
	 		bt_dx=(ImageButton)findViewById(R.id.bt_odx);
	 		bt_sx=(ImageButton)findViewById(R.id.bt_osx);
	 		bt_odx=(ImageButton)findViewById(R.id.bt_dx);
	 		bt_osx=(ImageButton)findViewById(R.id.bt_sx);
	 		text_giorno= (TextView)findViewById(R.id.text_ora);
	 		text_ora= (TextView)findViewById(R.id.text_giorno);
	 		bt_dx.setVisibility(View.INVISIBLE);
	 		bt_sx.setVisibility(View.INVISIBLE);
	 		text_giorno.setVisibility(View.INVISIBLE);
	 		titolo.setText(R.string.Giornaliero);
	 		count=24;
 		} else {
 			bt_dx=(ImageButton)findViewById(R.id.bt_dx);
	 		bt_sx=(ImageButton)findViewById(R.id.bt_sx);
	 		bt_odx=(ImageButton)findViewById(R.id.bt_odx);
	 		bt_osx=(ImageButton)findViewById(R.id.bt_osx);
	 		text_giorno= (TextView)findViewById(R.id.text_giorno);
	 		text_ora= (TextView)findViewById(R.id.text_ora);
	 		bt_dx.setVisibility(View.VISIBLE);
	 		bt_sx.setVisibility(View.VISIBLE);
	 		text_giorno.setVisibility(View.VISIBLE);
	 		titolo.setText(R.string.Settimanale);
	 		count=24;
	 		
 		}
 			
 	// Crea il bottone di HOME PAGINA	
	Button bhome = (Button)findViewById(R.id.homeclimamanuale);
	bhome.setTypeface(tf);
	bhome.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {	
			// Prima di chiudere la pagina cancello i timer per l'accesso ai pulsanti
			if (t != null) {
				t.cancel();
				t = null;
			}
			Intent startIntent = new Intent(ClimaOre.this, Principale.class);
			startActivity(startIntent);
        
		}

     });	
	// Crea il bottone di BACK	
	Button bback = (Button)findViewById(R.id.prevclimamanuale);
	bback.setTypeface(tf);
	bback.setOnClickListener(new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) {
			// Prima di chiudere la pagina cancello i timer per l'accesso ai pulsanti
			if (t != null) {
				t.cancel();
				t = null;
			}
			// With a single keypad there is no list to return to, so Back goes to the main page;
			// otherwise it goes to the keypad list.
			if (appState.getNum_tastiere()==1){
            	Intent startIntent = new Intent(ClimaOre.this, Principale.class);
				startActivity(startIntent);
			}
            else{	
            	Intent startIntent = new Intent(ClimaOre.this, ClimaLista.class);
				startActivity(startIntent);
            }

		}

    });	
	
	// Season toggle. Type 0 sends bit 1 with the flipped season; the cloud path flips
	// estate_inverno in clima_cloud and calls SetThermostat. The icon and stato change only in the
	// result handler, once the write succeeds.
	bt_stagione.setOnClickListener(new View.OnClickListener(){
       	 
			public void onClick(View v1) {

				// Marks the write as a season change, so the onPostExecute of
				// taskComando/taskComandoPrime updates the icon instead of an hour value.
				op_off=2;
				if (mypref.getInt("Type", 0)==0){
				 if (stato)
					 myd.regolazione=1;
				 else
					 myd.regolazione=0;
				 myd.qualebit=1;
				 // Famiglia "0" uses the direct Comm protocol; any other value uses appState's
				 // Prime calls.
				 if (mypref.getString("Famiglia","0").matches("0")){	
					 new taskComando().execute(myd);
				 } else {
					 new taskComandoPrime().execute(myd);
				 }
				} else {
					// estate_inverno is set to the opposite of the current stato: 0 when stato is
					// true, 1 when it is false.
					if (stato)
						 clima_cloud.get(0).estate_inverno=0;
					 else
						 clima_cloud.get(0).estate_inverno=1;
					// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a single
					// thread; the thread pool lets this call run alongside the polling task.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						//noinspection unchecked
						new taskComandoStagione().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new taskComandoStagione().execute();

				}
   			}
	  	  });
          
	
	// Opens the detail page with the current state. The extra names differ between the device path
	// and the cloud path because ClimaDettaglio reads them back under the names of the active
	// path.
	bt_impo.setOnClickListener(new View.OnClickListener(){
 	          public void onClick(View v1) {
 	        	 // Prima di chiudere la pagina cancello i timer per l'accesso ai pulsanti
	  				if (t != null) {
	  					t.cancel();
	  					t = null;
	  				}
	  				
	  				Intent i = new Intent (ClimaOre.this, ClimaDettaglio.class);
	  				
	  				if (mypref.getInt("Type", 0)==0){
		  				i.putExtra("Areatermica",area);
						i.putExtra("Nome",nome);
						i.putExtra("Stato",stato);
						i.putExtra("Temp",temp);
						i.putExtra("Qualetastiera", Testotastiera);
						i.putExtra("Termostato", termo);
	  				} else {
	  					i.putExtra("Id_tastiera", area);
						i.putExtra("Mode",nome);
						i.putExtra("Stagione",stato);
						i.putExtra("Temperatura_rilevata",temp);
						i.putExtra("Nome", Testotastiera);
						i.putExtra("IsOn", termo);
						i.putExtra("Temperatura_manuale", temp_manuale); 
	  				}

	  				startActivity (i);
    	          }
     	     });
		 
		// Day names indexed by giorno_settimana, 0..6, in the order set in onCreate (Calendar's
		// Sunday first).
		giorno_set = getResources().getStringArray(R.array.Giorni);
		text_giorno.setText(giorno_set[giorno_settimana]);
		 
           // Next day. It wraps from 6 to 0, rebuilds all 24 rows for that day from the data
           // already read (no new read), redraws the chart and shows the value at the selected
           // hour.
           bt_dx.setOnClickListener(new View.OnClickListener(){
    	          public void onClick(View v1) {
    	        	  giorno_settimana ++;
    	        	  if (giorno_settimana>6) giorno_settimana =0;

    	        	  users.clear();
    	        	  if (mypref.getInt("Type", 0)==0){
	    	        	  for( int c=0; c<count; c++ ) {
	    		       		 if (tipo==2){	
	    		       			itemClimaOre p = new itemClimaOre(clima.get(0).temp_giornaliera[c],c,myd.tastiera-1);
	  	                	    users.add(p);
	    		       		 } else {
	    		       			// Weekly arrays are stored hour-major with 7 days per hour: hour
	    		       			// 10 on day 2 is index 10*7+2 = 72.
	    		       			itemClimaOre p = new itemClimaOre(clima.get(0).temp_settimanale[(c*7)+giorno_settimana],c,myd.tastiera-1);
	  	                	    users.add(p);
	    		       		 }
	                	     
	  	                 }
    	        	  } else {
    	        		  for( int c=0; c<count;c++ ) {
	    		       		 if (tipo==2){
	    		       			itemClimaOre p = new itemClimaOre(clima_cloud.get(0).temp_giornaliera[c],c,area);
 	                	    	users.add(p);
	    		       		 } else {	
	    		       			itemClimaOre p = new itemClimaOre(clima_cloud.get(0).temp_settimanale[(c*7)+giorno_settimana],c,area);
	 	                	    users.add(p);
	    		       		 }
	                	     
	 	                 }
    	        	  }
           	     // Bars are added, not replaced, so the old ones must be removed before drawing 24
           	     // new ones.
           	     linearChart.removeAllViews();
           	     text_giorno.setText(giorno_set[giorno_settimana]);
	    	     for( int c=0; c<count; c++ )
	    	     	{
	    	   		 if (tipo==2)
	    	   			drawChart(1,ora, c, users.get(c).Temp);
	    	   		 else 
	    	 		    drawChart(1,ora, c, users.get(c).Temp);
	    	   		 
	    	     	} 
	    	     int tempvis;
           	  // Values are signed bytes holding tenths of a degree above 10.0 °C. 105 gives 205,
           	  // shown as "20,5°C"; -56 is taken as 200 and gives 300, shown as "30,0°C".
           	  if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
	           	  {
	     		  	tempvis= users.get(ora).Temp + 100;
	     	  		}
	     	  	else
	     	  		{
	     		  		tempvis= (users.get(ora).Temp + 256) + 100;
	     		  	}
	     	   
	     	  int temphi=(tempvis/10);
		      int templow=(tempvis%10);
		      
	     	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");

    	     	}
       	     });
           
           // Previous day, wrapping from 0 to 6; otherwise it does the same as the next-day
           // button.
           bt_sx.setOnClickListener(new View.OnClickListener(){
    	          public void onClick(View v1) {
    	        	  giorno_settimana --;
    	        	  if (giorno_settimana<0) giorno_settimana =6;

    	        	  users.clear();
    	        	  
    	        	  if (mypref.getInt("Type", 0)==0){
	    	        	  for( int c=0; c<count; c++ ) {
	    		       		 if (tipo==2){	
	    		       			itemClimaOre p = new itemClimaOre(clima.get(0).temp_giornaliera[c],c,myd.tastiera-1);
	  	                	    users.add(p);
	    		       		 } else {
	    		       			itemClimaOre p = new itemClimaOre(clima.get(0).temp_settimanale[(c*7)+giorno_settimana],c,myd.tastiera-1);
	  	                	    users.add(p);
	    		       		 }
	                	     
	  	                 }
    	        	  } else {
    	        		  for( int c=0; c<count; c++ ) {
	    		       		 if (tipo==2){	
	    		       			itemClimaOre p = new itemClimaOre(clima_cloud.get(0).temp_giornaliera[c],c,area);
	  	                	    users.add(p);
	    		       		 } else {
	    		       			itemClimaOre p = new itemClimaOre(clima_cloud.get(0).temp_settimanale[(c*7)+giorno_settimana],c,area);
	  	                	    users.add(p);
	    		       		 }
	                	     
	  	                 }
    	        	  }
           	     linearChart.removeAllViews();
           	     text_giorno.setText(giorno_set[giorno_settimana]);
	    	     for( int c=0; c<count; c++ )
	    	     	{
	    	   		 if (tipo==2)
	    	   			drawChart(1,ora, c, users.get(c).Temp);
	    	   		 else 
	    	 		    drawChart(1,ora, c, users.get(c).Temp);
	    	   		 
	    	     	} 
	    	     int tempvis;
           	  if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
	           	  {
	     		  	tempvis= users.get(ora).Temp + 100;
	     	  		}
	     	  	else
	     	  		{
	     		  		tempvis= (users.get(ora).Temp + 256) + 100;
	     		  	}
	     	   
	     	  int temphi=(tempvis/10);
		      int templow=(tempvis%10);
		      
	     	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");

    	     	}
     	     });
           
           // The toggle always starts checked; a click does not read its state but always sends
           // the switch-off.
           onoff.setChecked(true);
           onoff.setOnClickListener(new View.OnClickListener(){
    	          public void onClick(View v1) {
    	        	  // Type 0 sends value 0 on bit 0 with op_off 1; on success the result handler
    	        	  // opens ClimaDettaglio.
    	        	  op_off=1;
    	        	  if (mypref.getInt("Type", 0)==0){
		    	         myd.regolazione=0;
		    	         myd.qualebit=0;
		    	    	// Mando il pacchetto al dispositivo
		    	         if (mypref.getString("Famiglia","0").matches("0")){			
		    				new taskComando().execute(myd);
		    	         } else {
		    	        	 new taskComandoPrime().execute(myd);
		    	         }
    	        	  } else {
    	        		  // The cloud switch-off sends mode 0 through SetThermostat, which reads
    	        		  // tipo, so tipo and nome are cleared here and restored by
    	        		  // taskComandoCloudOn on failure.
    	        		  tipo_prima=tipo;
    	        		  nome_prima=nome;
    	        		  tipo=0;
    	        		  nome=0;
    	        		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						//noinspection unchecked
						new taskComandoCloudOn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					  else
						  new taskComandoCloudOn().execute();


    	        	  }
    	         	    
           	    }
           });
           
           // Next hour. It wraps from 23 to 0, shows that hour's value and label, and redraws with
           // the new hour in red.
           bt_odx.setOnClickListener(new View.OnClickListener(){
     	          public void onClick(View v1) {
     	        	  ora++;
     	        	  linearChart.removeAllViews();
     	        	  if (ora<=23){
     	        	  int tempvis;
     	        	  if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
		           	  {
		     		  	tempvis= users.get(ora).Temp + 100;
		     	  		}
		     	  	else
		     	  		{
		     		  		tempvis= (users.get(ora).Temp + 256) + 100;
		     		  	}
     	        	  
     	        	  int temphi=(tempvis/10);
				      int templow=(tempvis%10);
				      
     	        	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
     	        	  
     	        	 // The label shows the hour range, for example "H 7-8" for ora 7.
     	        	 text_ora.setText("H "+users.get(ora).ore +"-"+ (users.get(ora).ore+1));
     	        	  
     	        	  for( int c=0; c<count; c++ )
     	        	  		drawChart(1, ora, c,users.get(c).Temp);
     	        	  
     	        	} else {
     	        		ora=0;
     	        		int tempvis;
     	        		if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
		           	  {
		     		  	tempvis= users.get(ora).Temp + 100;
		     	  		}
		     	  	else
		     	  		{
		     		  		tempvis= (users.get(ora).Temp + 256) + 100;
		     		  	}
     	        	  
     	        	  int temphi=(tempvis/10);
				      int templow=(tempvis%10);
				      
     	        	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
     	        	  
     	        	 text_ora.setText("H "+users.get(ora).ore +"-"+ (users.get(ora).ore+1));
     	        	  
     	        	  for( int c=0; c<count; c++ )
     	        	  		drawChart(1, ora, c,users.get(c).Temp);
     	        	  
     	        	}

     	         	    
            	    }
            });
  	    	
           // Previous hour, wrapping from 0 to 23; otherwise it does the same as the next-hour
           // button.
           bt_osx.setOnClickListener(new View.OnClickListener(){
     	          public void onClick(View v1) {
     	        	  ora--;
     	        	  linearChart.removeAllViews();
     	        	  if (ora>=0){
     	        	  int tempvis;
     	        	  if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
		           	  {
		     		  	tempvis= users.get(ora).Temp + 100;
		     	  		}
		     	  	else
		     	  		{
		     		  		tempvis= (users.get(ora).Temp + 256) + 100;
		     		  	}
     	        	  
     	        	  int temphi=(tempvis/10);
				      int templow=(tempvis%10);
				      
     	        	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
     	        	  
     	        	 text_ora.setText("H "+users.get(ora).ore +"-"+ (users.get(ora).ore+1));
     	        	  
     	        	  for( int c=0; c<count; c++ )
     	        	  		drawChart(1, ora, c,users.get(c).Temp);
     	        	  
     	        	} else {
     	        		ora=23;
     	        		int tempvis;
     	        		if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
		           	  {
		     		  	tempvis= users.get(ora).Temp + 100;
		     	  		}
		     	  	else
		     	  		{
		     		  		tempvis= (users.get(ora).Temp + 256) + 100;
		     		  	}
     	        	  
     	        	  int temphi=(tempvis/10);
				      int templow=(tempvis%10);
				      
     	        	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
     	        	  
     	        	 text_ora.setText("H "+users.get(ora).ore +"-"+ (users.get(ora).ore+1));
     	        	  
     	        	  for( int c=0; c<count; c++ )
     	        	  		drawChart(1, ora, c,users.get(c).Temp);
     	        	  
     	        	}

     	         	    
            	    }
            });
	
	// Hold-to-decrease: one step on press, then one step every 300 ms while held, and a single
	// write of the final value on release.
	bt_del.setOnTouchListener(new View.OnTouchListener() {
 		// Metodo utilizzato per la gestione del touch sullo schermo
 		@Override
 		public boolean onTouch(View v, MotionEvent event) {
 			// Direction for operazione: 1 lowers by 0.1 °C, 0 (bt_add) raises.
 			quale_op=1;
 			switch (event.getAction()) {

 			case MotionEvent.ACTION_DOWN:
 				risorsa=true;          			
 				// No rows yet, so the press is ignored. Returning false on ACTION_DOWN also keeps
 				// the release from being delivered here, so nothing is sent.
 				if (users.size()<=ora) return false;
 				appoggio_operazione=users.get(ora).Temp;
 				operazione();
 				// The first repeat comes 300 ms after the press. This works only because the
 				// release and onCreate always leave an unscheduled task on a live Timer.
 				timer.schedule(myTimerTask, 300, 300);
 				return true;
 			case MotionEvent.ACTION_CANCEL:
 			case MotionEvent.ACTION_UP:
 				// Clearing risorsa first makes any tick already posted by the Timer a no-op in
 				// operazione.
 				risorsa=false;
 				if (timer!=null) timer.cancel();
 				// A cancelled Timer and an already-scheduled TimerTask cannot be reused, so fresh
 				// ones are made for the next press.
 				timer=new Timer();
	        	myTimerTask = new MyTimerTask();
	        	
				// Trasmissione dati dopo il rilascio del pulsante
				if (mypref.getInt("Type", 0)==0){
					// Device bit index for the value: daily hour h is bit h+3 (hour 10 is 13);
					// weekly hour h on day d is h*7+d+27 (hour 10, day 2 is 99). The index is
					// computed at release, from the ora and day then selected.
					if (tipo==2) 
						myd.qualebit=ora+3;
					 else
						 myd.qualebit=(ora*7)+giorno_settimana+27;
					 myd.regolazione=appoggio_operazione;

					 if (mypref.getString("Famiglia","0").matches("0")){	
						 new taskComando().execute(myd);
					 } else {
						 new taskComandoPrime().execute(myd);
					 }
				} else {
					// On the cloud path the new value goes into users and clima_cloud before
					// sending, and the whole preset is written with SetPreset; a failure only
					// shows a toast and keeps the edited value.
					if (tipo==2) {
						users.get(ora).Temp=appoggio_operazione;
 						clima_cloud.get(0).temp_giornaliera[ora]=(byte)users.get(ora).Temp; 
					} else {
						users.get(ora).Temp=appoggio_operazione;
 						clima_cloud.get(0).temp_settimanale[(ora*7)+giorno_settimana]=(byte)users.get(ora).Temp;
					}
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						//noinspection unchecked
						new taskComandoCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new taskComandoCloud().execute();


				}
				return true;
 			default:
 				return false;
 			}
 		}
 	});
	
	// Hold-to-increase, the same as bt_del but with quale_op 0.
	bt_add.setOnTouchListener(new View.OnTouchListener() {
 		// Metodo utilizzato per la gestione del touch sullo schermo
 		@Override
 		public boolean onTouch(View v, MotionEvent event) {
 			quale_op=0;
 			switch (event.getAction()) {

 			case MotionEvent.ACTION_DOWN:
 				risorsa=true;          			
 				if (users.size()<=ora) return false;
 				appoggio_operazione=users.get(ora).Temp;
 				operazione();
 				timer.schedule(myTimerTask, 300, 300);
 				return true;
 			case MotionEvent.ACTION_CANCEL:
 			case MotionEvent.ACTION_UP:
 				risorsa=false;
 				if (timer!=null) timer.cancel();
 				timer=new Timer();
	        	myTimerTask = new MyTimerTask();
	        	
				// Trasmissione dati dopo il rilascio del pulsante
				if (mypref.getInt("Type", 0)==0){
					if (tipo==2) 
						myd.qualebit=ora+3;
					 else
						 myd.qualebit=(ora*7)+giorno_settimana+27;
					 myd.regolazione=appoggio_operazione;

					 if (mypref.getString("Famiglia","0").matches("0")){	
						 new taskComando().execute(myd);
					 } else {
						 new taskComandoPrime().execute(myd);
					 }
				} else {
					if (tipo==2) {
						users.get(ora).Temp=appoggio_operazione;
  						clima_cloud.get(0).temp_giornaliera[ora]=(byte)users.get(ora).Temp; 
					} else {
						users.get(ora).Temp=appoggio_operazione;
  						clima_cloud.get(0).temp_settimanale[(ora*7)+giorno_settimana]=(byte)users.get(ora).Temp;
					}
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
						//noinspection unchecked
						new taskComandoCloud().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new taskComandoCloud().execute();


				}
				return true;
 			default:
 				return false;
 			}
 		}
 	});
	 // Carico i dati di connessione dalla memoria
   	 ind = mypref.getString("Host", "");
   	 mycomm.setHost(ind);
	 myd.INDIRIZZO=ind;
   	 try {
   		 // A port that is not a number falls back to 5004.
   		 iportas = Integer.parseInt(mypref.getString("Porta", "5004"));
   	 }catch (Exception e){
   		 iportas=5004;
   	 }
   	 mycomm.setPorta(iportas);
   	 myd.PORTA=iportas;
   	 lann=(byte)mypref.getInt("Lan", 0);
   	 mycomm.setLan(lann);
   	 user = mypref.getString("Utente", "admin");
   	 mycomm.setuser(user);
   	 myd.USER=user;
   	 pass = mypref.getString("Password", "pass");
   	 mycomm.setpass(pass);
   	 myd.PASS=pass;
   	 codut = mypref.getString("CodUtente", "0001");
   	 // An empty user code stored in the preferences is replaced by the global one from appState.
   	 if (codut.matches("")) codut = appState.getglobcodut();
   	 mycomm.setcodeute(codut);
   	 myd.CODUTENTE=codut;
   	 
   	 temperatura_tastiera= (TextView)findViewById(R.id.temp_tast);
	 
   	 // The digits are built from the absolute value and the sign is added in front, since -35 % 10
   	 // is -5 in Java; -35 then shows as "-3,5°C" instead of "-3,-5°C".
   	 int temptast=(Math.abs(temp)/10);
     int temptastbasso=(Math.abs(temp)%10);
     
     temperatura_tastiera.setText((temp < 0 ? "-" : "")+Integer.toString(temptast) + ","+Integer.toString(temptastbasso)+"°C");
     
	 // On the first call from onCreate area is still 0, so the device path sets myd.tastiera again
	 // after reading the extras.
	 myd.tastiera= area;
	}
	
	/**
	 * Reads the firmware version and the central's Id (IndiceCentrale, used by every cloud call)
	 * and applies the background chosen by "sfondo". Both numbers fall back to 0 when they cannot
	 * be parsed. Background values outside 0..4 leave the layout's own background.
	 */
	public void sfondo(){
		RelativeLayout lf=(RelativeLayout) findViewById(R.id.relativelayoutclimamanuale);
		try {
			firm=Integer.parseInt(mypref.getString("FirmwareVersionMajor", "0"));
 			IndiceCentrale=Integer.parseInt(mypref.getString("Id", "0"));
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 		firm = 0; IndiceCentrale=0;
	 	}
	 	Generale = getSharedPreferences("Generale",0);
	 	int sfondo= mypref.getInt("sfondo",0);
     	// setBackground exists only from Jelly Bean on, so older systems use
     	// setBackgroundDrawable.
     	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
     		switch (sfondo){
   		   	 case 0 : lf.setBackgroundDrawable( getResources().getDrawable(R.drawable.background));
   			 		break;
   			 case 1 : lf.setBackgroundDrawable( getResources().getDrawable(R.drawable.background_rosso));
   			 		break;
   			 case 2 : lf.setBackgroundDrawable( getResources().getDrawable(R.drawable.background_giallo));
  			 		break;
   			 case 3 : lf.setBackgroundDrawable( getResources().getDrawable(R.drawable.background_verde));
  			 		break;
   			 case 4 : lf.setBackgroundDrawable( getResources().getDrawable(R.drawable.background_viola));
  			 		break;
     		 }
     	} else {
	 		switch (sfondo){
		   	 case 0 : lf.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
			  		break;
			 case 1 : lf.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_rosso, null));
			 		break;
			 case 2 : lf.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_giallo, null));
			 		break;
			 case 3 : lf.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_verde, null));
			 		break;
			 case 4 : lf.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_viola, null));
			 		break;
	 		 }
	 	}
	}
	
	/** Chiamata quando l'attività viene creata */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		// Order matters. carico_stringhe sets mypref and appState, carico_oggetti wires the views,
		// sfondo sets IndiceCentrale, then the extras are read and a read task is started;
		// carico_oggetti runs once more at the end, with tipo and the current day known.
		super.onCreate(savedInstanceState);  
        
		// Associamo il file XML a questo activity
		setContentView(R.layout.climaore); 
		
		//Carico tutti i dati delle proprieta'
		carico_stringhe();
		
		//Ho creato un oggetto textview e associato ad esso il textview del layout.xml 
		carico_oggetti();
		
		sfondo();
		// Fresh Timer and task for the first press of the +/- buttons.
		if (timer!=null) timer.cancel();
		timer=new Timer();
       	myTimerTask = new MyTimerTask();
		
       	lettura_ok=false;
		
		Intent i = getIntent();
		DeviceId=appState.DeviceID;
		Api_Token=appState.Api_token;
		
		// Type 0 takes the keypad state from the device extras and reads its program over the
		// device link; any other Type takes it from the cloud extras, reads the program with
		// leggitermostato and starts polling.
		if (mypref.getInt("Type", 0)==0){
			area=i.getIntExtra("Areatermica", -1);
			nome=i.getIntExtra("Nome",0);
			stato=i.getBooleanExtra("Stato",false);
			temp=i.getIntExtra("Temp",0);
			tipo=i.getIntExtra("Tipo",0);
			Testotastiera=i.getStringExtra("Qualetastiera");
			termo=i.getIntExtra("Termostato", 0);

			myd.regolazione=nome;   	    
			myd.tastiera=area; // carico_oggetti set it before area was read; taskLeggi reads it on its thread
			if (mypref.getString("Famiglia","0").matches("0")){		
				new taskLeggi().execute(myd);
			} else {
				new taskLeggiPrime().execute(myd);
			}

		} else {
			area=getIntent().getIntExtra("Id_tastiera", -1);
			stato=getIntent().getBooleanExtra("Stagione", false);
			temp=getIntent().getIntExtra("Temperatura_rilevata", 0);
			Testotastiera=getIntent().getStringExtra("Nome");
			termo=getIntent().getIntExtra("IsOn", 0);
			tipo=i.getIntExtra("Mode", 0);
			nome=tipo; // the mode, as the direct "Nome" extra carries it (ClimaDettaglio reads it back)
			temp_manuale=getIntent().getIntExtra("Temperatura_manuale", 0);
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
         	   	//noinspection unchecked
				new leggitermostato().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
            	new leggitermostato().execute();
            }
			
			// Every 30 seconds, starting after 30 seconds, leggitemperatura refreshes the room
			// temperature and program. It is started on the UI thread as AsyncTask requires, and
			// the timer is cancelled by every navigation away from this page.
			t = new Timer();
		    t.scheduleAtFixedRate(new TimerTask() {
		            @Override
		            public void run() {
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
		       			        	//noinspection unchecked
									new leggitemperatura().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    new leggitemperatura().execute();

							}
		                });
		            }
		        }, 30000, 30000);
		}
		
		
		// The selected hour and day are taken from the phone clock. The final carico_oggetti call
		// then rebuilds the views for the real tipo and shows the day name.
		Calendar cal;
		int day;
    
		//Prendo giorno, ora ecc. dal nostro cellulare
		cal = Calendar.getInstance();
		ora = cal.get(Calendar.HOUR_OF_DAY);
		if (tipo!=2){
	 		// Calendar numbers days 1..7 starting on Sunday; they become 0..6 to index the day
	 		// names and the weekly array. In daily mode giorno_settimana keeps its previous value.
	 		day = cal.get (Calendar.DAY_OF_WEEK);
	 		switch (day) {   
	 		case 1: giorno_settimana =0;break;
		    case 2: giorno_settimana =1;break;
		    case 3: giorno_settimana =2;break;
		    case 4: giorno_settimana =3;break;
		    case 5: giorno_settimana =4;break;
		    case 6: giorno_settimana =5;break;
		    case 7: giorno_settimana =6;break;
		    default: break;
	 		}
 		}
	 	
		//Chiamo la funzione per caricare i dati a schermo
		carico_oggetti();
		

		   
	}
	
	/**
	 * Applies one 0.1 °C step to appoggio_operazione while the button is held. It converts to
	 * tenths, steps and clamps, shows the value, converts back to the signed byte form and redraws
	 * the chart with the pending value at the selected hour. Example raising: 105 → 205 → 206,
	 * shown "20,6°C", stored back as 106. It always returns true.
	 */
	public boolean operazione() {
		if (risorsa){
		 	// Same decoding as the display: 0..127 adds 100, negatives add 256 and then 100,
		 	// giving tenths.
		 	if (appoggio_operazione>=0 && appoggio_operazione<=127)
      	  		{
				appoggio_operazione = appoggio_operazione +100;
	      	  	}
	      	  	else
	      	  		{
	      	  	  appoggio_operazione = (appoggio_operazione +256)+100;
	      	  		}
		     // The limits are 100 and 350 tenths, that is 10,0 °C to 35,0 °C.
		     if (quale_op==1){
		    	appoggio_operazione--;
		    	if (appoggio_operazione<100){
		    		appoggio_operazione=100;
		    	}
		    } else {
		    	appoggio_operazione++;
		    	if (appoggio_operazione>350){
		    		appoggio_operazione=350;
		    	}
		    }
		     
			  int temphi=(appoggio_operazione/10);
			  int templow=(appoggio_operazione%10);
		
			  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
			  
			    // Encodes back: 100..227 becomes 0..127, higher values become negative, so 300
			    // becomes -56 and 350 becomes -6, fitting the signed byte arrays.
			    if (appoggio_operazione>=100 && appoggio_operazione<=227)
	          	  {
			    	appoggio_operazione=appoggio_operazione-100;
		          	}
		          	else
		          		{
		          		  appoggio_operazione=(appoggio_operazione-100-256);
		          		}
			    // Only the selected bar uses the pending value; the others come from users, which
			    // changes only after the write.
			    linearChart.removeAllViews();
	    	    for( int c=0; c<count; c++ ){
	    		       		if (c!=ora)
	    		       			drawChart(1,ora, c, users.get(c).Temp);
	    		       		else
	    		       			drawChart(1,ora, c, appoggio_operazione);
	    		  
	    		}
	    	    
		} 
		return true;
	}
	   

   
    // Funzione dove carico i dati in base al dispositivo
    public void carico_dati() {
    	// Redraws the page from users and the current state after a read or a rotation. Any
    	// exception (for example users still empty) is printed and leaves the rest of the page as
    	// it was.
    	try {
    		if (termo==1)
				  termostato.setVisibility(View.VISIBLE);
    		else
    			  termostato.setVisibility(View.INVISIBLE);
    		  
	      	tvscenario.setText(appState.getDescrizioneScenario());
	      	
	      	int tempvis;
	      	if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
	        	  {
					tempvis= users.get(ora).Temp + 100;
	        	  }
	        	else
	        		{
	        	  tempvis= (users.get(ora).Temp + 256) + 100;
	        		}
	      	   
	      	  int temphi=(tempvis/10);
		      int templow=(tempvis%10);
		      
	      	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");

	      	 text_ora.setText("H "+users.get(ora).ore +"-"+ (users.get(ora).ore+1));
		       
	    	 // Both branches draw the same bar; the selected hour is drawn in red by drawChart.
	    	 for( int c=0; c<count; c++ )
	    	     	{
	    	   		 if (tipo==2)
	    	   			drawChart(1,ora, c, users.get(c).Temp);
	    	   		 else 
	    	 		    drawChart(1,ora, c, users.get(c).Temp);
	    	   		 
	    	     	} 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	
    }
    
    // Funzione per disegnare il grafico a barre
 	public void drawChart(int x,int ora_sel, int ora,int temp) {
 		
 		// Adds x bars of the same height to the chart (callers always pass 1); the bar for hour
 		// ora_sel is red, the others blue. Height is the unsigned value scaled so 250 fills
 		// misureh: 105 with misureh 300 gives 126 pixels. Width is (misureL-130)/26: a 1080-pixel
 		// display gives 36.
 		int color=0xff0000ff;
 		if (ora_sel==ora)
 			color=0xffff0000;
 		   for (int i=1;i<=x;i++){
 			   View vw = new View(this);
 			   vw.setBackgroundColor(color);
 			   int temperat = 0;
 			   // Negative bytes are read as 128..255, so a higher temperature always draws a
 			   // taller bar.
 			   if (temp>=0 && temp<=127)
 				   temperat = temp;
          	  	else
          		{
          		temperat = temp + 256;
          		}
 			   int misura;
 		        
 		        misura=((temperat*misureh)/250);
 		        // A value of 0 still draws a 1-pixel bar, so every hour stays visible.
 		        if (misura==0) misura=1;
 		       vw.setLayoutParams(new LinearLayout.LayoutParams((misureL-130)/26,misura));
 			   //Setting layout params
 			   LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)vw.getLayoutParams();
 			   		mParams.setMargins(5, 0, 0, 0);
 			   vw.setLayoutParams(mParams);   			   
 			   linearChart.addView(vw);
 		   	}
	    }

 	
 	// Funzioni su bottone fisico per il ritorno indietro
	@Override
	public boolean onKeyDown(int codice, KeyEvent evento) {
		// The hardware Back key behaves like the on-screen back button: it stops the polling timer
		// and goes to the main page or to the keypad list.
		if (codice == KeyEvent.KEYCODE_BACK) {
			// Prima di chiudere la pagina cancello i timer per l'accesso ai pulsanti
			if (t != null) {
				t.cancel();
				t = null;
			}
        	if (appState.getNum_tastiere()==1){
            	Intent startIntent = new Intent(ClimaOre.this, Principale.class);
				startActivity(startIntent);
			}
            else{	
            	Intent startIntent = new Intent(ClimaOre.this, ClimaLista.class);
				startActivity(startIntent);
            }

			return true;
		}
		return super.onKeyDown(codice, evento);
	}
	
	// FUnzione su cambio di configurazione del telefono da verticale ad orizzontale o viceversa
	@Override
	public void onConfigurationChanged(Configuration  newConfig) {
	     // Both orientations reload the same layout. All view references, the Comm object and the
	     // listeners are rebuilt, because setContentView replaces every view; the chart is redrawn
	     // only if data was already read.
	     super.onConfigurationChanged(newConfig);

	     if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)  {

	         // Setta il contenttview al layout desiderato
	         setContentView(R.layout.climaore); 
	         // Carica il nome delle variabili a schermo
	         carico_stringhe();
	         // Carica gli oggetti sullo schermo e ne gestisce il comportamento
	         carico_oggetti();
	        	 sfondo();
	        	
	        	// Ridisegna i dati se sono già stati letti
	        if (lettura_ok)
	        	carico_dati();
	        	 	         
	     } else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
	    	// Setta il contenttview al layout desiderato
	        setContentView(R.layout.climaore); 
	        // Carica il nome delle variabili a schermo
	        carico_stringhe();
	        // Carica gli oggetti sullo schermo e ne gestisce il comportamento
	        carico_oggetti();
	        	sfondo();
	        	if (lettura_ok)
			    	carico_dati();
	     }
 
	}
    
    /**
     * Device write on the Famiglia "0" path. It opens the link chosen by lann, checks the firmware
     * revision, writes myd.regolazione at bit myd.qualebit for keypad tastiera-1, and closes the
     * link whether or not the write worked. Success only if every step succeeded.
     */
    private class taskComando extends AsyncTask<stClimaDettaglio, String, Boolean> {
    	private ProgressDialog Dialog = new ProgressDialog(ClimaOre.this);
    	
    	// Mostro il messaggio di attesa
 		@Override
 		protected void onPreExecute() {
 			Dialog.setMessage(caricamento);
 			Dialog.show();
 		}

 		// Metodo utilizzato per l'aggiornamento del messaggio
 		@Override
 		protected void onProgressUpdate(String... que) {
 			Dialog.setMessage(que[0]);
 		}

 		// Metodo che trasmette il dato al server
 		@Override
 		protected Boolean doInBackground(stClimaDettaglio ... tn) {
 			stClimaDettaglio tm = tn[0];
 			int final_open = 0;
 			try {
 				if (lann==0){
 					final_open=(int)mycomm.open_wiznet(tm.INDIRIZZO, tm.PASS.getBytes(), tm.PORTA);
 				} else {
 					final_open=mycomm.net_sl_open(tm.INDIRIZZO, tm.PORTA,tm.USER,tm.PASS,tm.CODUTENTE);
 				}

 				// The write is attempted only if the link opened (0) and the firmware revision
 				// could be read.
 				if (final_open==0 && mycomm.LeggiRevisioneFirmwareNoMsg()) {
 					Boolean scrivi=mycomm.Scrivi_stato((int)myd.regolazione,myd.tastiera-1,myd.qualebit);
 					if (scrivi)
 						final_open = 0;
			    	else 
			    		final_open = 1;	
			    } else {
	 				final_open = 1;
	 			}
 				
 				if (lann==0){
 					mycomm.close_wiznet();
 				} else {
 					mycomm.net_sl_close();
 				}
 				
 				 if (final_open==0 ) {
 					publishProgress(executed);
 				} else{
 					return false;
 				}
 			} catch (InterruptedException e) {
 				e.printStackTrace();
 				return false;
 			}
 			return true;
 		}


 		// Metodo utilizzato per disegnare a schermo una volta terminato
 		@Override
 		protected void onPostExecute(Boolean result) {
 			Dialog.dismiss();
 			if (result){
 				
 				// Switch-off succeeded: open the detail page with the value sent, 0.
 				if (op_off==1) {
 					op_off=0;
 					Intent i = new Intent (ClimaOre.this, ClimaDettaglio.class);
 					i.putExtra("Areatermica",area);
 					i.putExtra("Nome",myd.regolazione);
 					i.putExtra("Stato",stato);
 					i.putExtra("Temp",temp);
 					i.putExtra("Qualetastiera", Testotastiera);
 					startActivity (i);
 					
 				} else if (op_off==0){
 					// Hour write succeeded: the pending value becomes the stored one in users. The
 					// device copy in clima is updated only for tipo 3, in the weekly array.
 					users.get(ora).Temp=appoggio_operazione;
 					if (tipo==3)clima.get(0).temp_settimanale[(ora*7)+giorno_settimana]=(byte)appoggio_operazione;
 					int tempvis;
 					if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
 	     	     	  {
 	     		  		tempvis= users.get(ora).Temp + 100;
 	     	     		}
 	     	     	else
 	     	     		{
 	     		  		tempvis= (users.get(ora).Temp + 256) + 100;
 	     		  		}
 	     		     	  int temphi=(tempvis/10);
 	     			      int templow=(tempvis%10);
 	     			      
 	     		     	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
 	     		     	 Toast.makeText(getApplicationContext(),executed, Toast.LENGTH_SHORT).show();
 	     			      
 				} else if (op_off==2){
           			// Season write succeeded: regolazione 0 means stato true and the snow icon,
           			// matching the local mapping in carico_oggetti.
           			op_off=0;
 	     			 if (myd.regolazione==0){
 	     				 bt_stagione.setImageResource(R.drawable.neve);// invernale
 	     		    	 stato=true;
 	     		     }
 	     		     else{
 	     		    	 bt_stagione.setImageResource(R.drawable.sole);// Estivo
 	     		    	 stato=false;
 	     		     }
           		}
 			} else {
 				// On a failed hour write the display and chart go back to the stored value,
 				// dropping the pending one.
 				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
 				if (op_off==0){
 				 int tempvis;
	     		 if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
	               	  {
	         		  	tempvis= users.get(ora).Temp + 100;
	         	  		}
	         	  	else
	         	  		{
	         		  		tempvis= (users.get(ora).Temp + 256) + 100;
	         		  	}
	     		     	  int temphi=(tempvis/10);
	     			      int templow=(tempvis%10);
	     			      
	     		     	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
	     		     	 linearChart.removeAllViews();
	     		        	 for( int c=0; c<count; c++ )
	     		        	  		drawChart(1, ora, c,users.get(c).Temp);
 				}
 				op_off=0;   // a failed off or season write must not steer the next result
 			}
        }
    }
    
    /**
     * Device write on the non-"0" Famiglia path, through appState.WriteDatoTermostatoPrime with
     * connection data re-read from the preferences. A result of -1 is the only failure; the result
     * handling is the same as in taskComando.
     */
    private class taskComandoPrime extends AsyncTask<stClimaDettaglio, String, Boolean> {
    	private ProgressDialog Dialog = new ProgressDialog(ClimaOre.this);
    	
    	// Mostro il messaggio di attesa
    	@Override
 		protected void onPreExecute() {
 			Dialog.setMessage(caricamento);
 			Dialog.show();
 		}

 		// Metodo utilizzato per l'aggiornamento del messaggio
 		@Override
 		protected void onProgressUpdate(String... que) {
 			Dialog.setMessage(que[0]);
 		}

 		// Metodo che trasmette il dato al server
 		@Override
 		protected Boolean doInBackground(stClimaDettaglio ... tn) {
 			// 6004 is used only when the stored port is not a number; an empty port string fails
 			// the write outright.
 			int esito=0, porta=6004;
 			String indirizz=mypref.getString("Host", "");
 			String portas=mypref.getString("Porta","5004");
 			if (portas.equals("")){return false;}
 			try{
 				porta = Integer.parseInt(portas);
 			} catch (Exception e){
 			}
 			int lan=mypref.getInt("Lan", 0);
 			String pass = mypref.getString("Password","pass");
 			
 			esito = appState.WriteDatoTermostatoPrime(indirizz, (byte)lan, porta, pass, codut, myd.tastiera-1, myd.qualebit, myd.regolazione);
 			
 			if (esito!=-1){
 				publishProgress(executed);
 			} else {
 				return false;
 			}
 			return true;
 		}


 		// Metodo utilizzato per disegnare a schermo una volta terminato
 		@Override
 		protected void onPostExecute(Boolean result) {
 			Dialog.dismiss();
 			if (result){
 				if (op_off==1) {
 					op_off=0;
 					Intent i = new Intent (ClimaOre.this, ClimaDettaglio.class);
 					i.putExtra("Areatermica",area);
 					i.putExtra("Nome",myd.regolazione);
 					i.putExtra("Stato",stato);
 					i.putExtra("Temp",temp);
 					i.putExtra("Qualetastiera", Testotastiera);
 					startActivity (i);
 					
 				} else if (op_off==0){
 					users.get(ora).Temp=appoggio_operazione;
 					if (tipo==3)clima.get(0).temp_settimanale[(ora*7)+giorno_settimana]=(byte)appoggio_operazione;
 					int tempvis;
 						if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
 	     	     	  {
 	     		  		tempvis= users.get(ora).Temp + 100;
 	     	     		}
 	     	     	else
 	     	     		{
 	     		  		tempvis= (users.get(ora).Temp + 256) + 100;
 	     		  		}
 	     		     	  int temphi=(tempvis/10);
 	     			      int templow=(tempvis%10);
 	     			      
 	     		     	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
 	     		     	 Toast.makeText(getApplicationContext(),executed, Toast.LENGTH_SHORT).show();
 	     			      
 				} else if (op_off==2){
           			op_off=0;
 	     			 if (myd.regolazione==0){
 	     				 bt_stagione.setImageResource(R.drawable.neve);// invernale
 	     		    	 stato=true;
 	     		     }
 	     		     else{
 	     		    	 bt_stagione.setImageResource(R.drawable.sole);// Estivo
 	     		    	 stato=false;
 	     		     }
           		}
 			} else {
 				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
 				if (op_off==0){
 				 int tempvis;
	     		 if (users.get(ora).Temp>=0 && users.get(ora).Temp<=127)
	               	  {
	         		  	tempvis= users.get(ora).Temp + 100;
	         	  		}
	         	  	else
	         	  		{
	         		  		tempvis= (users.get(ora).Temp + 256) + 100;
	         		  	}
	     		     	  int temphi=(tempvis/10);
	     			      int templow=(tempvis%10);
	     			      
	     		     	  text_temp.setText(Integer.toString(temphi) + ","+Integer.toString(templow)+"°C");
	     		     	 linearChart.removeAllViews();
	     		        	 for( int c=0; c<count; c++ )
	     		        	  		drawChart(1, ora, c,users.get(c).Temp);
 				}
 				op_off=0;   // a failed off or season write must not steer the next result
 			}
        }
    }
    
    /**
     * Cloud switch-off. It sends mode tipo (cleared to 0 by the click) with the current season and
     * manual temperature, opens the detail page on success, and restores the previous mode and
     * name on failure.
     */
    private class taskComandoCloudOn extends AsyncTask<Void, Void, Boolean> {
    	private ProgressDialog Dialog = new ProgressDialog(ClimaOre.this);
    	
    	// Mostro il messaggio di attesa
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			Dialog.setMessage(caricamento);
 			Dialog.show();
 		}

 		// Metodo che trasmette il dato al server
 		@Override
 		protected Boolean doInBackground(Void ... param) {
 			Boolean esito = false;
 			try {
 				// The manual temperature is masked to its low eight bits, so a negative byte-form
 				// value goes out as 0..255.
 				esito=appState.SetThermostat(DeviceId, Api_Token, IndiceCentrale,area,tipo,clima_cloud.get(0).estate_inverno,clima_cloud.get(0).temp_manuale&0xFF);
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			
 			return esito;	
 		}


 		// Metodo utilizzato per disegnare a schermo una volta terminato
 		@Override
 		protected void onPostExecute(Boolean esito) {
 			super.onPostExecute(esito);
 			Dialog.dismiss();
 			
 			 // The polling timer is stopped before leaving for the detail page.
 			 if (esito) {   
 				if (t != null) {
 					t.cancel();
 					t = null;
 				}
 				Intent i = new Intent (ClimaOre.this, ClimaDettaglio.class);

 				i.putExtra("Id_tastiera", area);
				i.putExtra("Mode",nome);
				i.putExtra("Stagione",stato);
				i.putExtra("Temperatura_rilevata",temp);
				i.putExtra("Nome", Testotastiera);
				i.putExtra("IsOn", termo);
				i.putExtra("Temperatura_manuale", temp_manuale); 
 				
 				startActivity(i);
 			} else {
 				tipo=tipo_prima;
 				nome=nome_prima;
 				op_off=0;
 			}
        }
    }

	/**
	 * Cloud season change, without a progress dialog. It sends the already flipped estate_inverno
	 * through SetThermostat; on failure stato and the icon stay as they were while clima_cloud
	 * keeps the flipped value.
	 */
	private class taskComandoStagione extends AsyncTask<Void, Void, Boolean> {

		// Metodo che trasmette il dato al server
		@Override
		protected Boolean doInBackground(Void ... param) {
			Boolean esito = false;
			try {
				esito=appState.SetThermostat(DeviceId, Api_Token, IndiceCentrale,area,tipo,clima_cloud.get(0).estate_inverno,clima_cloud.get(0).temp_manuale&0xFF);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return esito;
		}


		// Metodo utilizzato per disegnare a schermo una volta terminato
		@Override
		protected void onPostExecute(Boolean esito) {
			op_off=0;   // set by bt_stagione; else the next hour write is taken for a direct season result
			if (esito) {
				// stato follows the value sent, so on the cloud path true means estate_inverno 1
				// and the sun icon.
				stato = (clima_cloud.get(0).estate_inverno == 1);

				if (stato)
					bt_stagione.setImageResource(R.drawable.sole);
				else
					bt_stagione.setImageResource(R.drawable.neve);

			}
		}
	}

    /**
     * Sends the whole cloud preset (both the daily and the weekly arrays through byteArrayToHex)
     * after an hour edit.
     */
    private class taskComandoCloud extends AsyncTask<Void, Void, Boolean> {
    	private ProgressDialog Dialog = new ProgressDialog(ClimaOre.this);
    	
    	// Mostro il messaggio di attesa
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			Dialog.setMessage(caricamento);
 			Dialog.show();
 		}

 		// Metodo che trasmette il dato al server
 		@Override
 		protected Boolean doInBackground(Void ... param) {
 			Boolean esito = false;
 			try {
				esito=appState.SetPreset(DeviceId, Api_Token, IndiceCentrale,area,clima_cloud.get(0).PresetId,clima_cloud.get(0).Nome,
						clima_cloud.get(0).Attivo,appState.byteArrayToHex(clima_cloud.get(0).temp_giornaliera),appState.byteArrayToHex(clima_cloud.get(0).temp_settimanale));
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			
 			return esito;	
 		}


 		// Metodo utilizzato per disegnare a schermo una volta terminato
 		@Override
 		protected void onPostExecute(Boolean esito) {
 			super.onPostExecute(esito);
 			Dialog.dismiss();
 			
 			 if (esito) {   
				// op_off 0, an hour write, needs no action here because users and clima_cloud were
				// already updated before sending.
				switch (op_off) {
					case 1:
						op_off = 0;
						Intent i = new Intent(ClimaOre.this, ClimaDettaglio.class);

						i.putExtra("Id_tastiera", area);
						i.putExtra("Mode", nome);
						i.putExtra("Stagione", stato);
						i.putExtra("Temperatura_rilevata", temp);
						i.putExtra("Nome", Testotastiera);
						i.putExtra("IsOn", termo);
						i.putExtra("Temperatura_manuale", temp_manuale);

						startActivity(i);
						break;
					case 2:

						op_off = 0;
						if (stato)
							bt_stagione.setImageResource(R.drawable.neve);// invernale
						else
							bt_stagione.setImageResource(R.drawable.sole);// Estivo
						break;
				}
            } else {
            	Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
            }
 			
        }
    }
    
    /**
     * Reads the keypad program from the device on the Famiglia "0" path. It opens the link, checks
     * the firmware, fills clima with LeggiClima, appends 24 rows to users from the daily array or
     * from the current day of the weekly one, then closes the link.
     */
    private class taskLeggi extends AsyncTask<stClimaDettaglio, String, Boolean> {
        Comm.Clima tclima;
        
        private ProgressDialog Dialog = new ProgressDialog(ClimaOre.this);
        // Mostro il messaggio di attesa
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(caricamento);
			Dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(stClimaDettaglio ... tn) {
			stClimaDettaglio p = tn[0];
			int esito = 0,final_open=0;
			try {
			
			if (lann==0){
				final_open=(int)mycomm.open_wiznet(p.INDIRIZZO, p.PASS.getBytes(), p.PORTA);
			} else {
				final_open=mycomm.net_sl_open(p.INDIRIZZO, p.PORTA,p.USER,p.PASS,p.CODUTENTE);
			}

			if (final_open==0 && mycomm.LeggiRevisioneFirmwareNoMsg()) {
				// LeggiClima returning 0 means the program was read; any other value fails the
				// task.
				if (mycomm.LeggiClima(myd.tastiera-1, clima)==0 ){
			    	 esito = 0;
			    	 tclima=clima.get(0);
				     for( int c=0; c<count; c++ )
				     {
		               		 if (tipo==2){	
		               			itemClimaOre p1 = new itemClimaOre(clima.get(0).temp_giornaliera[c],c, myd.tastiera-1);
			       				users.add(p1);
	               	    	 } else  {
		               			itemClimaOre p2 = new itemClimaOre(clima.get(0).temp_settimanale[(c*7)+giorno_settimana],c,myd.tastiera-1);
		               			users.add(p2);
	               	    	 } 
	               	  }
				     	
			     } else {
		     		 esito = 1;
			     }
			    } else {
		     		esito = 1;
		    	}
		    

			
			if (lann==0){
				mycomm.close_wiznet();
			} else {
				mycomm.net_sl_close();
			}
			
			if (esito==0 ) {
				publishProgress(executed);
			} else{
				return false;
			}
			// On success the task waits one more second before returning.
			Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		
		protected void onPostExecute(Boolean result) {
			Dialog.dismiss();
			// Only a successful read marks the data as loaded and draws it; a failure shows the
			// error toast and the scenario text.
			if(result){
	        	lettura_ok=true;
		   		carico_dati(); // Disegno a schermo
			} else{
				tvscenario.setText(appState.getDescrizioneScenario());
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(String... id) {
		}
    }    

    /**
     * Program source on the non-"0" Famiglia path: it takes the program appState already holds for
     * this keypad instead of opening a link.
     */
    private class taskLeggiPrime extends AsyncTask<stClimaDettaglio, String, Boolean> {
        Comm.Clima tclima;
    
		@Override
		protected Boolean doInBackground(stClimaDettaglio ... tn) {
			try{
				// The background step only waits one second. The rows are built in onPostExecute
				// on the main thread, which runs after onCreate has returned, so ora and
				// giorno_settimana are set by then.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(result){
				clima.clear();
		        users.clear();
				for (int i =0; i<appState.ListaTermostatiPrime.size(); i++) {
					// ClimaTermostati is read at the same index as the ListaTermostatiPrime entry
					// whose keypad number matches.
					if (appState.ListaTermostatiPrime.get(i).numeroTastiera==myd.tastiera) {
						tclima=appState.ClimaTermostati.get(i);
					    clima.add(0,tclima);
					     for( int c=0; c<count; c++ )
					     {
				               		 if (tipo==2){	
				               			itemClimaOre p1 = new itemClimaOre(tclima.temp_giornaliera[c],c, myd.tastiera-1);
					       				users.add(p1);
			               	    	 } else  {
				               			itemClimaOre p2 = new itemClimaOre(tclima.temp_settimanale[(c*7)+giorno_settimana],c,myd.tastiera-1);
				               			users.add(p2);
			               	    	 } 
			               	  }
					     	
					}
				}
	        	 // Set even when no keypad matched; carico_dati then fails on the empty users and
	        	 // only prints the exception.
	        	 lettura_ok=true;
			   	carico_dati(); // Disegno a schermo
				
			} else{
				tvscenario.setText(appState.getDescrizioneScenario());
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.socker),Toast.LENGTH_SHORT).show();
			}
		
		}
    }    
    
    /**
     * First cloud read. It fetches the program for this keypad's id, mode, season and manual
     * temperature, builds users from element 0 and draws it; nothing is drawn when the result is
     * empty.
     */
    private class leggitermostato extends AsyncTask<Void, Void, Boolean > {
		private ProgressDialog Dialog = new ProgressDialog(ClimaOre.this);
		
		// Mostro il messaggio di attesa
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(caricamento);
			Dialog.show();
		}

		// Metodo utilizzato per la connessione al server
		@Override
		protected Boolean doInBackground(Void ... tn) {
			Boolean esito=false;
			try {
				// If the JSON cannot be parsed, clima_cloud keeps its previous contents.
				clima_cloud = new ArrayList<ItemLetturaClima>(appState.letturaClima(temp_manuale,IndiceCentrale,area, nome, (stato?1:0)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            for( int c=0; c<count && clima_cloud.size()!=0; c++ ) {   // no active program: nothing to show
				if (tipo==2){
					itemClimaOre p1 = new itemClimaOre(clima_cloud.get(0).temp_giornaliera[c],c,area);
					users.add(p1);
				} else  {
					itemClimaOre p2 = new itemClimaOre(clima_cloud.get(0).temp_settimanale[(c*7)+giorno_settimana],c,area);
					users.add(p2);
				}
            }

			if (clima_cloud.size()!=0){
               esito=true;
			}

			return esito;
		}

		// disegno a schermo
		@Override
		protected void onPostExecute(Boolean esito) {
			Dialog.dismiss();
			if (esito) {
				lettura_ok=true;
				carico_dati(); // Aggiorno l'interfaccia a schermo
			}
		}

	}
    
    /**
     * Periodic cloud refresh. It reads the room temperature, refreshes the thermostat list and the
     * program, and if the keypad's mode has changed elsewhere it moves to the page for the new
     * mode.
     */
    private class leggitemperatura extends AsyncTask<Void, Void, Boolean > {
    	String lett;
    	int temperaturaletta;
    	boolean termostato = false;
    	/**
    	 * Rows are built into this private list on the background thread and swapped into users on
    	 * the main thread.
    	 */
    	ArrayList<itemClimaOre> letti = new ArrayList<itemClimaOre>();
    	
    	@Override
		protected Boolean doInBackground(Void ... tn) {
			Boolean esito=false;
			// A null reading means no update; the shown temperature then stays as it was.
			lett=appState.ReadTemperatura(IndiceCentrale,area);
			try {
				termostato=appState.AggiornaTermostato(IndiceCentrale, DeviceId, Api_Token, area);
				clima_cloud = new ArrayList<ItemLetturaClima>(appState.letturaClima(temp_manuale,IndiceCentrale,area, nome, (stato?1:0)));
				for( int c=0; c<count && clima_cloud.size()!=0; c++ ) {
					if (tipo==2){
						itemClimaOre p1 = new itemClimaOre(clima_cloud.get(0).temp_giornaliera[c],c,area);
						letti.add(p1);
					} else  {
						itemClimaOre p2 = new itemClimaOre(clima_cloud.get(0).temp_settimanale[(c*7)+giorno_settimana],c,area);
						letti.add(p2);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (lett!=null) {
				temperaturaletta=Integer.parseInt(lett);
				esito=true;
			}
			
			return esito;
		}

		// disegno a schermo
		@Override
		protected void onPostExecute(Boolean esito) {
			if (letti.size()!=0) {
				users.clear();   // the chart reads users from 0: replace, don't append
				users.addAll(letti);
			}
			if (esito) {
				// The reading is in tenths with its sign: 215 shows "21,5°C" and -35 shows
				// "-3,5°C".
				int temptast=(Math.abs(temperaturaletta)/10);
			     int temptastbasso=(Math.abs(temperaturaletta)%10);
			     
			     temperatura_tastiera.setText((temperaturaletta < 0 ? "-" : "")+Integer.toString(temptast) + ","+Integer.toString(temptastbasso)+"°C");
				
			}
			
			// The mode check runs only if the thermostat list was refreshed and a program was
			// read.
			if(clima_cloud.size()!=0 && termostato==true){
				for (int id=0; id<appState.ListaTermostati.size(); id++) {
					if (appState.ListaTermostati.get(id).Id==area){
						// Same mode: only the on/off flag is taken over and the page redrawn.
						if (appState.ListaTermostati.get(id).Mode==tipo){
							termo=appState.ListaTermostati.get(id).IsOn;
							carico_dati(); // Aggiorno l'interfaccia a schermo
						}else{
							// Polling stops before moving to another page.
							if (t != null) {
								t.cancel();
								t = null;
							}
							Intent i = new Intent ();
							// Modes 0 and 4 open ClimaDettaglio, 1 opens ClimaManuale, and 2 and 3
							// open this page again. The extras are the fresh values from the
							// thermostat list.
							switch (appState.ListaTermostati.get(id).Mode) {
								case 0:  i = new Intent(ClimaOre.this,ClimaDettaglio.class);						  
										   break;
								case 1:  i = new Intent(ClimaOre.this,ClimaManuale.class);
										   break;
								case 2:  i = new Intent(ClimaOre.this,ClimaOre.class);
										   break;
								case 3:  i = new Intent(ClimaOre.this,ClimaOre.class);
										   break;
								case 4:  i = new Intent(ClimaOre.this,ClimaDettaglio.class);
										   break;
							}
							
							i.putExtra("Id_tastiera", area);
							i.putExtra("Mode",appState.ListaTermostati.get(id).Mode);
							i.putExtra("Stagione",appState.ListaTermostati.get(id).Season!=0);
							i.putExtra("Temperatura_rilevata",appState.ListaTermostati.get(id).Temperature);
							i.putExtra("Nome", appState.ListaTermostati.get(id).Name);
							i.putExtra("IsOn", appState.ListaTermostati.get(id).IsOn);
							i.putExtra("Temperatura_manuale", appState.ListaTermostati.get(id).ManualTemperature);
							
							startActivity(i);
						}
					}
				}
			}
			
		}

	}
    
    /**
     * Repeat tick for a held +/- button. Timer runs it on its own thread, so operazione, which
     * updates views, is posted to the UI thread.
     */
    private class MyTimerTask extends TimerTask {
    	@Override
    	public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	operazione();
                }
            });
		}
    }
	
	/**
	 * Data for one device operation: host, port and credentials for opening the link, plus the
	 * keypad, value and bit index of a write.
	 */
	private class stClimaDettaglio {
		String INDIRIZZO;
		int PORTA;
		String PASS;
		String USER;
		String CODUTENTE;
		/**
		 * The device calls are given tastiera-1.
		 */
		int tastiera;
		/**
		 * Value to write: a byte-form temperature for an hour write, 0 for switch-off, 0 or 1 for
		 * the season.
		 */
		int regolazione;
		/**
		 * Bit index on the device: 0 switch-off, 1 season, 3..26 daily hours, 27 onwards weekly
		 * hour/day slots.
		 */
		int qualebit;
	};
   
}
