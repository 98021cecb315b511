/*
 * Lazy lookup of the widgets in one row layout. Each getter resolves one fixed id beneath the base
 * view while its field is still null and returns the stored view thereafter, so callers can fetch
 * widgets repeatedly while binding without searching the tree again. A missing id leaves its field
 * null, so that lookup repeats on every call.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class ComandiViewCache {

	private View baseView;
	private TextView textViewName = null;
	private TextView textValori = null;
	private ImageView imageViewLampadina = null;
	private Button buttonOn = null;
	private Button buttonOff = null;
	private SeekBar dimmer = null;
	private ImageButton info = null;

	/**
	 * The view passed in is kept for the life of this object, and every lookup searches beneath
	 * it.
	 */
	public ComandiViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextViewName() {
		if (null == textViewName) {
			textViewName = (TextView) baseView.findViewById(R.id.testocomandi);
			
		}
		return textViewName;
	}

	/**
	 * Name kept as spelled; it returns the view with id textvalori.
	 */
	public TextView getRextValori() {
		if (null == textValori) {
			textValori = (TextView) baseView.findViewById(R.id.textvalori);
			
		}
		return textValori;
	}
	
	public ImageView getImageViewLampadina() {
		if (null == imageViewLampadina) {
			imageViewLampadina = (ImageView) baseView.findViewById(R.id.imageLampadina);
			
		}
		return imageViewLampadina;
	}
	
	public Button getButtonOn() {
		if (null == buttonOn) {
			buttonOn = (Button) baseView.findViewById(R.id.btoncomandi);
			
		}
		return buttonOn;
	}
	
	public Button getButtonOff() {
		if (null == buttonOff) {
			buttonOff = (Button) baseView.findViewById(R.id.btoffcomandi);
			
		}
		return buttonOff;
	}
	
	/**
	 * The seek bar is stored in the field dimmer and comes from id barradimmer.
	 */
	public SeekBar getSeekbar() {
		if (null == dimmer) {
			dimmer = (SeekBar) baseView.findViewById(R.id.barradimmer);
			
		}
		return dimmer;
	}
	
	public ImageButton getInfo() {
		if (null == info) {
			info = (ImageButton) baseView.findViewById(R.id.Infocomandi);
			
		}
		return info;
	}

}
