package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sicurit.sicu.R;

/**
 * Caches one scenario row's child views (layout itemscenario). Each getter calls findViewById only
 * until it finds the view, then returns the stored one.
 */
public class ScenariViewCache {

	private View baseView;
	private TextView textViewName;
	private Button buttonShowToast;

	public ScenariViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextViewName() {
		if (textViewName == null)
			textViewName = (TextView) baseView.findViewById(R.id.testoscenario);
		return textViewName;
	}

	public Button getButtonShowToast() {
		if (buttonShowToast == null)
			buttonShowToast = (Button) baseView.findViewById(R.id.btscenario);
		return buttonShowToast;
	}
}
