/*
 * Holds one zone row's view and finds each of its child widgets on first request, keeping the
 * result so later getters skip findViewById.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class ZoneViewCache {
	
	private View baseView;
	private TextView textViewName;
	private ImageView imageViewMemoria;
	private ImageView imageViewStato;
	private Button buttonOff;
	private Button buttonOn;
	private ImageView imageViewEsclusione;
	
	/**
	 * Every lookup searches only inside this row view, not the whole layout, so rows with the same
	 * ids stay separate.
	 */
	public ZoneViewCache(View baseView) {
        this.baseView = baseView;
    }
	
	  public TextView getTextViewName() {
	        // When the id is missing the field stays null, so the search repeats on each call and
	        // null is returned.
	        if (textViewName == null) {
	        	textViewName = (TextView) baseView.findViewById(R.id.testozone);
	        }
	        return textViewName;
	    }
	  
	  public ImageView getImageViewMemoria() {
	        if (imageViewMemoria == null) {
	        	imageViewMemoria = (ImageView) baseView.findViewById(R.id.imgmemoriazone);
	        }
	        return imageViewMemoria;
	    }
	  
	  public ImageView getImageViewStato() {
		  
	        if (imageViewStato== null) {
	        	imageViewStato = (ImageView) baseView.findViewById(R.id.imgstatozone);
	        }
	        return imageViewStato;
	    }
	  
	  public Button getButtonOn() {
	        // Each widget is cached on its own, so fetching one never looks up another.
	        if (buttonOn == null) {
	        	buttonOn = (Button) baseView.findViewById(R.id.btonzone);
	        }
	        return buttonOn;
	    }
	  
	  public Button getButtonOff() {
	        if (buttonOff == null) {
	        	buttonOff = (Button) baseView.findViewById(R.id.btoffzone);
	        }
	        return buttonOff;
	    }
	  
	  public ImageView getImageViewEsclusione() {
		  
	        if (imageViewEsclusione== null) {
	        	imageViewEsclusione = (ImageView) baseView.findViewById(R.id.imgEsclusioneZone);
	        }
	        return imageViewEsclusione;
	    }

}
