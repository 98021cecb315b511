/*
 * Hands out the name text, three status images and the button of one area row, looking each up by
 * id within the row's root view on first request and reusing the stored reference afterwards.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sicurit.sicu.R;

/**
 * Caches one area row's child views (layout itemaree). Each getter calls findViewById only until it
 * finds the view, then returns the stored one.
 */
public class AreeViewCache {

	/**
	 * Root of the row that every lookup searches; set only by the constructor, so a null root
	 * makes the first call of any getter throw NullPointerException.
	 */
	private View baseView;
	private TextView textViewName;
	private ImageView imageViewStatoInserimento;
	private ImageView imageViewStatoAllarme;
	private ImageView imageViewMemAllarme;
	private Button buttonShowToast;

	public AreeViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextViewName() {
		// A null field means "not found yet": if the id is absent, findViewById gives null and the
		// lookup is repeated on the next call.
		if (textViewName == null)
			textViewName = (TextView) baseView.findViewById(R.id.testoaree);
		return textViewName;
	}

	public ImageView getImageViewStatoInserimento() {
		if (imageViewStatoInserimento == null)
			imageViewStatoInserimento = (ImageView) baseView.findViewById(R.id.imginserimentoaree);
		return imageViewStatoInserimento;
	}

	public ImageView getImageViewStatoAllarme() {
		if (imageViewStatoAllarme == null)
			imageViewStatoAllarme = (ImageView) baseView.findViewById(R.id.imgallarmearee);
		return imageViewStatoAllarme;
	}

	public ImageView getImageViewMemAllarme() {
		if (imageViewMemAllarme == null)
			imageViewMemAllarme = (ImageView) baseView.findViewById(R.id.imgmemoriaaree);
		return imageViewMemAllarme;
	}

	public Button getButtonShowToast() {
		if (buttonShowToast == null)
			buttonShowToast = (Button) baseView.findViewById(R.id.btaree);
		return buttonShowToast;
	}
}
