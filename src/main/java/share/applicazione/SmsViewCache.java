/*
 * Wraps an inflated view and looks up each child widget by id on its first request, keeping the
 * reference so later getter calls skip findViewById. Each getter is independent of the others. If
 * an id is not in the layout, the getter returns null and tries the lookup again on the next call.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class SmsViewCache {
	private View baseView;
	private TextView textViewName;
	private TextView tvScenariPagScenari;
	private ListView lview;
	private Button buttonShowToast;
	private Button buttonDelete;
	private Button buttonModify;
	private ImageView imageViewPunto;

	/**
	 * base must be the view that contains these ids; no lookup happens until a getter is called.
	 */
	public SmsViewCache(View base) {
		this.baseView = base;
	}

	public TextView getTextViewName() {
		if (textViewName == null) {

			textViewName = (TextView) baseView.findViewById(R.id.testsms);
		}
		return (textViewName);
	}

	public ListView getListView() {
		if (lview == null) {

			lview = (ListView) baseView.findViewById(R.id.lvsms);
		}
		return (lview);
	}

	public Button getButtonShowToast() {
		if (buttonShowToast == null) {

			buttonShowToast = (Button) baseView.findViewById(R.id.btinvia);
		}
		return (buttonShowToast);
	}

	public Button getButtonDelete() {
		if (buttonDelete == null) {

			buttonDelete = (Button) baseView.findViewById(R.id.deletesms);
		}
		return (buttonDelete);
	}

	public Button getButtonModify() {
		if (buttonModify == null) {

			buttonModify = (Button) baseView.findViewById(R.id.buttonModi);
		}
		return (buttonModify);
	}
	
	
	public TextView getTvScenari() {
		if (tvScenariPagScenari == null) {

			tvScenariPagScenari=(TextView)baseView.findViewById(R.id.tvscenari);
		}
		return  tvScenariPagScenari;
	}

	
}
