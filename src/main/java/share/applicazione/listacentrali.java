package share.applicazione;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

//activity che gestisce la lista delle centrali attive nei dati
public class listacentrali extends Activity {
	
	private Typeface tf;
	private Typeface tfbold;
	RadioGroup gruppo;
	String daticentrale;
    /**
     * Lists up to five stored panels as radio buttons and offers add, edit and remove.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listacentrali); //attiva il layout xml
        TextView tvtitolo = (TextView) findViewById(R.id.tvpanels);
        tvtitolo.setText(getString(R.string.centrali));
        gruppo = (RadioGroup) findViewById(R.id.rgCentrali);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		String DATE = format.format(new Date());
        
        //carica i font utilizzati
        tfbold = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro-Bold.otf");
        tf = Typeface.createFromAsset(getAssets(),"fonts/DINRoundPro.otf");
        tvtitolo.setTypeface(tf);
        
        Button b1 = (Button) findViewById(R.id.prevlistacentrali);
        b1.setTypeface(tfbold);
        Button b2 = (Button) findViewById(R.id.homelistacentrali);
        b2.setTypeface(tfbold);
        Button b3 = (Button) findViewById(R.id.aggiungi);
		b3.setTypeface(tf); //assegna il font al pulsante
        b3.setText(R.string.aggiungi);
        Button b4 = (Button) findViewById(R.id.modifica);
		b4.setTypeface(tf); //assegna il font al pulsante
        b4.setText(R.string.modifica);
        Button b5 = (Button) findViewById(R.id.rimuovi);
		b5.setTypeface(tf); //assegna il font al pulsante
        
        b5.setText(R.string.rimuovi);
        //Imposta l'attuale centrale di riferimento
        SharedPreferences generale=this.getSharedPreferences("Generale",MODE_PRIVATE);
		// The current panel is stored as a string. "0" selects "Dati", any other value is parsed
		// as a number, and a non-numeric value throws NumberFormatException.
		String currCentrale = generale.getString("centrale", "0");
		if ("0".equals(currCentrale)) {daticentrale="Dati";
		} else 
		{int nCentrale = Integer.parseInt(currCentrale);
		daticentrale="Dati"+nCentrale;}
		
		SharedPreferences dati=this.getSharedPreferences(daticentrale,MODE_PRIVATE);
		RelativeLayout r;
		r = (RelativeLayout) findViewById(R.id.relativelayoutlista);
		switch (dati.getInt("sfondo", 0)) {    //Carica lo sfondo corrispondente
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
		
        
        // All five buttons start hidden so that only panels found in the loop below become
        // visible.
        RadioButton radio = (RadioButton) findViewById(R.id.centrale1);
		radio.setTypeface(tf); //assegna il font al pulsante
		radio.setVisibility(View.INVISIBLE);
		
		 radio = (RadioButton) findViewById(R.id.centrale2);
			radio.setTypeface(tf); //assegna il font al pulsante
			radio.setVisibility(View.INVISIBLE);
			
		 radio = (RadioButton) findViewById(R.id.centrale3);
			radio.setTypeface(tf); //assegna il font al pulsante
			radio.setVisibility(View.INVISIBLE);
			 
		 radio = (RadioButton) findViewById(R.id.centrale4);
			radio.setTypeface(tf); //assegna il font al pulsante
			radio.setVisibility(View.INVISIBLE);
		 radio = (RadioButton) findViewById(R.id.centrale5);
			radio.setTypeface(tf); //assegna il font al pulsante
			radio.setVisibility(View.INVISIBLE);
			
			//Carica lista di radiobutton
		byte npos=0; //posizione del prossimo radiobutton libero
		// Slots s from 0 to 4 read the keys Host1 to Host5, and an empty or missing name is
		// skipped. The tag stores the slot s, not the button position. For example, if Host1 is
		// empty and Host2 is "A", centrale1 shows "A" with tag 1.
		for(byte s=0; s < 5; s++){
			int actual=s+1;
			String Panname = dati.getString("Host" + Integer.toString(actual), ""); //carica dati con Sharedpref
			if(!"".equals(Panname)){ //se centrale esiste
				switch(npos){ //inserisce una centrale per radio button
		 		case 0:
		 			radio = (RadioButton) findViewById(R.id.centrale1);
		 			radio.setVisibility(View.VISIBLE);
		 			radio.setText(Panname); //assegna il nome
		 			radio.setTag(s);//assegna il valore del tag
		 			npos++;
		 			break;
		 		case 1:
		 			radio = (RadioButton) findViewById(R.id.centrale2);
		 			radio.setVisibility(View.VISIBLE);
		 			radio.setText(Panname);
		 			radio.setTag(s);
		 			npos++;
		 			break;
		 		case 2:
		 			radio = (RadioButton) findViewById(R.id.centrale3);
		 			radio.setVisibility(View.VISIBLE);
		 			radio.setText(Panname);
		 			radio.setTag(s);
		 			npos++;
		 			break;
		 		case 3:
		 			radio = (RadioButton) findViewById(R.id.centrale4);
		 			radio.setVisibility(View.VISIBLE);
		 			radio.setText(Panname);
		 			radio.setTag(s);
		 			npos++;
		 			break;
		 		case 4:
		 			radio = (RadioButton) findViewById(R.id.centrale5);
		 			radio.setVisibility(View.VISIBLE);
		 			radio.setText(Panname);
		 			radio.setTag(s);
		 			npos++;
		 			break;
		 		}
		 	}
					
			}
		b5.setOnClickListener(new View.OnClickListener() {	//attiva la funzione per rimuovere la centrale dalla lista

			public void onClick(View v) {
				// Stays 0 when gruppo is null.
				int radio=0;

				RadioButton prova = null;
				if (gruppo != null) { //prende informazioni sull'oggetto a cui ha fatto click
					prova= (RadioButton) findViewById(gruppo.getCheckedRadioButtonId() );
					if (prova == null) return;
					// The tag was stored as a byte; it is read back through its string form to get
					// an int.
					radio = new Integer(prova.getTag().toString());
				}
				SharedPreferences generale=getSharedPreferences("Generale",MODE_PRIVATE);
				String currCentrale = generale.getString("centrale", "0");//preleva la centrale dalle impostazioni
				if ("0".equals(currCentrale)) {daticentrale="Dati";
				} else 
				{int nCentrale = Integer.parseInt(currCentrale);
				daticentrale="Dati"+nCentrale;}
				// Every field of the slot is blanked and written in one synchronous commit.
				SharedPreferences.Editor edipref = getSharedPreferences(daticentrale,MODE_PRIVATE).edit();//apre l'editor dei dati salvati
				edipref.putString("Host"+Integer.toString(radio + 1), "");
				edipref.putString("Porta"+Integer.toString(radio + 1), "");
				edipref.putString("Utente"+Integer.toString(radio + 1), "");
				edipref.putString("Password"+Integer.toString(radio + 1), ""); //rimuove tutti i dati della centrale selezionata
				edipref.putString("CodUtente"+Integer.toString(radio + 1), "");
				edipref.putString("PSistema"+Integer.toString(radio + 1), "");
				edipref.putInt("Lan"+Integer.toString(radio + 1), 0);
				edipref.putInt("Secure"+Integer.toString(radio + 1), 0);
				edipref.commit(); //salva le modifiche
				if (prova != null) prova.setVisibility(View.INVISIBLE);
				else switch (radio){
				case 0:
					RadioButton z = (RadioButton) findViewById(R.id.centrale1);
					z.setVisibility(View.INVISIBLE); //cambia l'impostazione di visibilità
					break;
				case 1:
					z = (RadioButton) findViewById(R.id.centrale2);
					z.setVisibility(View.INVISIBLE);
					break;
				case 2:
					z = (RadioButton) findViewById(R.id.centrale3);
					z.setVisibility(View.INVISIBLE);
					break;
				case 3:
					z = (RadioButton) findViewById(R.id.centrale4);
					z.setVisibility(View.INVISIBLE);
					break;
				case 4:
					z = (RadioButton) findViewById(R.id.centrale5);
					z.setVisibility(View.INVISIBLE);
					break;
				}
		       
			}
		});
        b4.setOnClickListener(new View.OnClickListener() {
        	
        	//attiva la funzione per la modifica della centrale

			public void onClick(View v) {
				
				int radio=0;

				if (gruppo != null) {
					RadioButton prova;
					prova= (RadioButton) findViewById(gruppo.getCheckedRadioButtonId() );
					if (prova == null) return;
					radio = new Integer(prova.getTag().toString());
				}
				Intent myIntent = new Intent(v.getContext(), settings.class); //attiva l'activity settings
				// The selected tag is passed to settings as a string extra under "centrale".
				myIntent.putExtra("centrale", Integer.toString(radio)); //manda il radio attivo
				startActivity(myIntent);
				}
		});
        
        b3.setOnClickListener(new View.OnClickListener() { //attiva la funzione per l'aggiunta di una nuova centrale

			public void onClick(View v) { //scorre la lista dei radiobutton aggiungendo una nuova centrale
				// The first hidden button decides the number sent to settings, from "1" to "5".
				// For example, if centrale1 and centrale2 are visible and centrale3 is hidden, "3"
				// is sent. When all five are visible, only an error toast is shown.
				if(findViewById(R.id.centrale1).getVisibility()== View.VISIBLE){
					if(findViewById(R.id.centrale2).getVisibility()== View.VISIBLE){
						if(findViewById(R.id.centrale3).getVisibility()== View.VISIBLE){
							if(findViewById(R.id.centrale4).getVisibility()== View.VISIBLE){
								if(findViewById(R.id.centrale5).getVisibility()== View.VISIBLE){
									Toast.makeText(getApplicationContext(), getString(R.string.erraddpanel), Toast.LENGTH_SHORT).show(); //errore
								}
								else {Intent myIntent = new Intent(v.getContext(), settings.class);//nel caso in cui la lista sia incompleta, salva 5 come radiobutton
								myIntent.putExtra("centrale", "5");
								startActivity(myIntent);}
							}
							else {Intent myIntent = new Intent(v.getContext(), settings.class);//nel caso in cui la lista sia incompleta, salva 4 come radiobutton
							myIntent.putExtra("centrale", "4");
							startActivity(myIntent);}
						}
						else {Intent myIntent = new Intent(v.getContext(), settings.class);//nel caso in cui la lista sia incompleta, salva 3 come radiobutton
						myIntent.putExtra("centrale", "3");
						startActivity(myIntent);}
					}
					else {Intent myIntent = new Intent(v.getContext(), settings.class);//nel caso in cui la lista sia incompleta, salva 2 come radiobutton
					myIntent.putExtra("centrale", "2");
					startActivity(myIntent);}
				}
				else {Intent myIntent = new Intent(v.getContext(), settings.class);//nel caso in cui la lista sia incompleta, salva 1 come radiobutton
				myIntent.putExtra("centrale", "1");
				startActivity(myIntent);}
				}
		});
      
        // Fetches the same button again and sets tf, replacing the tfbold assigned earlier. The
        // same applies to b1 below.
        b2 = (Button) findViewById(R.id.homelistacentrali);
		b2.setTypeface(tf); //assegna il font al pulsante
        b2.setOnClickListener(new View.OnClickListener() { //aggiunge l'evento click al pulsante per tornare alla home page

			public void onClick(View v) {
				Intent i = new Intent(listacentrali.this, Principale.class);
				startActivity(i);
			}
		});

        b1 =(Button) findViewById(R.id.prevlistacentrali);
		b1.setTypeface(tf); //assegna il font al pulsante
        // Both navigation buttons open a new Principale without finishing this activity.
        b1.setOnClickListener(new View.OnClickListener() { //aggiunge l'evento click al pulsante per tornare alla home page

			public void onClick(View v) {
				Intent i = new Intent(listacentrali.this, Principale.class);
				startActivity(i);
			}
		});
    }
    
    private byte trovatag(RadioGroup uno){//scorre i radiobutton del gruppo confrontandone il tag

	    for(byte s=0; s < 5; s++){//attraverso un ciclo
		    	int actual=s+1;

	    	while(uno.getChildCount()>0){
	    		RadioButton primo = (RadioButton) uno.getChildAt(0);
	    	    if(primo.getVisibility()== View.VISIBLE && new Integer(primo.getTag().toString())==actual){
	    	    	break;
	    	    }
	    	    s++;
	    	}
	    }
	    return(1);
	    
	}

}
