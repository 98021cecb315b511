/*
 * Shows the text of each ItemGuasti as one list row in the DINRoundPro font, reusing a recycled
 * row whenever the list supplies one.
 */
package share.applicazione;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.List;

/**
 * Adapter for the faults list: one fault text per row (TextView testoguasti of the row layout).
 */
public class ItemGuastiAdapter extends ArrayAdapter<ItemGuasti> {

	private int resource;
	private LayoutInflater inflater;
	Typeface tf;

	public ItemGuastiAdapter(Context ctx, int resource, List<ItemGuasti> objects) {
		super(ctx, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(ctx);
		// The font is loaded from assets once per adapter rather than once per row.
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/DINRoundPro.otf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so only a new row is inflated; the text and the
		// font are set in both cases.
		if (convertView == null)
			convertView = inflater.inflate(resource, null);
		TextView testo = (TextView) convertView.findViewById(R.id.testoguasti);
		testo.setText(getItem(position).guasto);
		testo.setTypeface(tf);
		return convertView;
	}
}
