/*
 * Wraps one inflated row view and returns its testoaiuto text view and buttaiuto button by looking
 * them up under that view.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class AiutoViewCache {
	private View baseView;
	private TextView textViewName;
	private Button buttonShowToast;
	String daticentrale;

	public AiutoViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextViewName() {
		textViewName=null;
		if (textViewName == null) {
			textViewName = (TextView) baseView.findViewById(R.id.testoaiuto);
		}
		return (textViewName);
	}

	/**
	 * The button is found once and kept in the field; later calls return the same reference.
	 */
	public Button getButtonShowToast() {
		if (buttonShowToast == null) {
			buttonShowToast = (Button) baseView.findViewById(R.id.buttaiuto);
		}
		return (buttonShowToast);
	}

}
