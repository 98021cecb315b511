/*
 * Paints the selected unit's background, copies that unit's connection settings from its
 * preferences into a Comm object, and keeps the stored camera address in url. The unit number
 * comes from the Generale preferences as a string: 0 maps to the file Dati and n to Dati followed
 * by n, so 4 gives Dati4.
 */
package share.applicazione;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sicurit.sicu.R;

import java.util.Timer;

public class telecamere extends Activity {
	
	
	public WebView webView;
	public Timer autoUpdate;
	
	public String url;
	
	
	String daticentrale;
	
	private Typeface tf;
	private Typeface tfbarra;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.telecamerenew);
	     
	     telecamerenew ti = new telecamerenew();
	     
	     glob appState = (glob) getApplicationContext();
	     
	     String user=null;
	     String pass=null;
	     String host=null;
	     String cod=null;
	     int porta=0;
	     byte lan;
	     
	     // Comm is built on the application context rather than on the activity.
	     Comm comm = new Comm(this.getApplicationContext());
	     
	        
	        //carico le informazioni relative alle porte di comunicazione
	     
	     	SharedPreferences mypreft = getSharedPreferences("Generale", 0);
			String numeroStr = mypreft.getString("centrale", "0");
			
			if ("0".equals(numeroStr)){
				daticentrale = "Dati";
			}else{
				daticentrale = "Dati" + Integer.parseInt(numeroStr);
			}
			
			SharedPreferences mypref= getSharedPreferences(daticentrale, 0);
	     	
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativelayouttelecam);
			
			int s = mypref.getInt("sfondo", 0);
			
			// Background values 0 to 4 pick a drawable; any other value keeps the one from the
			// layout.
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
			
			
			host = mypref.getString("Host","");
			// The port is stored as a string with default 5004 and then parsed, so a non-numeric
			// value throws NumberFormatException. Lan is stored as an int and narrowed to byte, so
			// values above 127 wrap to negatives.
			porta = Integer.parseInt((mypref.getString("Porta","5004")));
			lan = (byte) (mypref.getInt("Lan", 0));
			user = mypref.getString("Utente","admin");
			pass = mypref.getString("Password","pass");
			cod = mypref.getString("CodUtente","0001");
			
			// Each setting falls back to the default given above when its key is absent from the
			// unit's file.
			comm.setHost(host);
			comm.setPorta(porta);
			comm.setLan(lan);
			comm.setuser(user);
			comm.setpass(pass);
			comm.setcodeute(cod);
	        
			int porta2 = Integer.parseInt((mypref.getString("Porta","5004")));
			
			
			// url is read from the ipcamera key of the same unit file; an absent key gives the
			// empty default.
			url = getSharedPreferences(daticentrale, 0).getString("ipcamera","");
			
			
			
			
     
    }

}
