/*
 * Caches child views of one row layout: each getter calls findViewById on the base view only while
 * its field is still null, then returns the stored reference on later calls.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class ClimaOreCache {
	private View baseView;
	

	private TextView textViewName = null;
	private TextView texttemp = null;
	private Button buttonmeno = null;
	private Button buttonpiu = null;
	private SeekBar seekbar = null;
	String daticentrale;
	
	/**
	 * baseView must contain these ids; if one is absent, findViewById returns null, the field
	 * stays null and that getter repeats the lookup on every call.
	 */
	public ClimaOreCache (View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextViewName() {
		if (null == textViewName) {
			textViewName = (TextView) baseView.findViewById(R.id.textore);
			
		}
		return textViewName;
	}
	
	public TextView getTexttemp() {
		if (null == texttemp) {
			texttemp = (TextView) baseView.findViewById(R.id.textemp);
			
		}
		return texttemp;
	}
	
	public SeekBar getSeekbar() {
		if (null == seekbar) {
			seekbar = (SeekBar) baseView.findViewById(R.id.seekBar);
			
		}
		return seekbar;
	}
	
	/**
	 * getButtonOn returns the view with id button, kept in buttonpiu; getButtonOff below returns
	 * id button2, kept in buttonmeno.
	 */
	public Button getButtonOn() {
		if (null == buttonpiu) {
			buttonpiu = (Button) baseView.findViewById(R.id.button);
			
		}
		return buttonpiu;
	}
	
	public Button getButtonOff() {
		if (null == buttonmeno) {
			buttonmeno = (Button) baseView.findViewById(R.id.button2);
			
		}
		return buttonmeno;
	}
	
	
}
