/*
 * Wraps an inflated view and looks up its child widgets lazily, keeping each one found so later
 * calls skip findViewById; while a lookup returns null it is repeated on the next call.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class TelecameraViewCache {

	private View baseView;
	private TextView textViewName;
	private TextView tvTelecameraPagTelecamera;
	private ListView lview;
	private Button buttonShowToast;
	private Button btImmagine;
	private ImageView imageViewPunto;


	/**
	 * baseView must be the layout holding these ids, otherwise every getter returns null.
	 */
	public TelecameraViewCache(View baseView) {
		this.baseView = baseView;
	}
	public TextView getTextViewName() {
		if (textViewName == null) {
			textViewName = (TextView) baseView.findViewById(R.id.testotelecamera);
		}
		return textViewName;
	}
	public ListView getListView() {
		if (lview == null) {
			lview = (ListView) baseView.findViewById(R.id.lvtelecamera);
		}
		return lview;
	}
	public Button getButtonShowToast() {
		if (buttonShowToast == null) {
			buttonShowToast = (Button) baseView.findViewById(R.id.butttelecamera);
		}
		return buttonShowToast;
	}
	public Button getButtonImmagine() {
		if (btImmagine == null) {
			btImmagine = (Button) baseView.findViewById(R.id.bttelecamere2);
		}
		return btImmagine;
	}
	
	/**
	 * Returns the widget with id tvtelecamera, cached like the other getters.
	 */
	public TextView getTvScenari() {
		if (tvTelecameraPagTelecamera == null) {
			tvTelecameraPagTelecamera = (TextView) baseView.findViewById(R.id.tvtelecamera);
		}
		return tvTelecameraPagTelecamera;
	}
}
