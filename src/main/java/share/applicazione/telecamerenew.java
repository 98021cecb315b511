/*
 * Paints the selected unit's background, loads that unit's connection settings into a Comm object,
 * and shows one image downloaded from a fixed address. Here the unit number comes from
 * glob.getCentrale rather than from the Generale preferences: 0 selects the file Dati and n
 * selects Dati followed by n. The download runs on its own thread, which hands the decoded bitmap
 * back to the UI thread.
 */
package share.applicazione;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sicurit.sicu.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class telecamerenew extends Activity {

private static final String LOG_TAG = "ImageDownloader";
	private String sUrl = "";
	
	boolean letto = false;
	
	public enum Mode { NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT }
	private Mode mode = Mode.CORRECT;
	
	String daticentrale;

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
	     
	     Comm comm = new Comm(this.getApplicationContext());
	     
	     // getCentrale returns a byte, and the file name uses its decimal value, so 5 gives Dati5.
	     byte centraleatt = appState.getCentrale(); 
			
			if (centraleatt == 0){
				daticentrale = "Dati";
			}else{
				daticentrale = "Dati" + centraleatt;
			}
			
			SharedPreferences mypref= getSharedPreferences(daticentrale, 0);
	     	
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativelayouttelecam);
			
			int s = mypref.getInt("sfondo", 0);
			
			// Values 0 to 4 pick a background; any other value keeps the one from the layout.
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
			// value throws NumberFormatException. Lan is narrowed from int to byte.
			porta = Integer.parseInt((mypref.getString("Porta","5004")));
			lan = (byte) (mypref.getInt("Lan", 0));
			user = mypref.getString("Utente","admin");
			pass = mypref.getString("Password","pass");
			cod = mypref.getString("CodUtente","0001");
			
			comm.setHost(host);
			comm.setPorta(porta);
			comm.setLan(lan);
			comm.setuser(user);
			comm.setpass(pass);
			comm.setcodeute(cod);
	        
			int porta2 = Integer.parseInt((mypref.getString("Porta","5004")));
			
			
			
			
			getSharedPreferences(daticentrale, 0);
					
					// Declared final so the inner Runnables can capture it. The network read runs
					// off the main thread, because Android rejects network I/O there with
					// NetworkOnMainThreadException.
					final ImageView img_item = (ImageView)findViewById(R.id.image2);
					    new Thread(new Runnable() {
					        public void run() {
					            try {
					                InputStream is = (InputStream) new URL("http://images.example/meteo/current.jpg").getContent();
					                final Bitmap bitmap;
					                try {
					                    // decodeStream returns null when the data is not a
					                    // decodable image, and that null is then set on the view.
					                    // The finally block closes the stream even if decoding
					                    // throws.
					                    bitmap = BitmapFactory.decodeStream(is);
					                } finally {
					                    is.close();
					                }
					                // views may only be touched from the UI thread
					                runOnUiThread(new Runnable() {
					                    public void run() {
					                        img_item.setImageBitmap(bitmap);
					                    }
					                });
					            } catch (IOException e) {
					            	// On an I/O failure the error is printed and the image view
					            	// keeps whatever the layout gave it.
					            	System.out.println("Exc="+e);
					            	
					            }
					        }
					    }).start();
	     
	}
	
	
}
