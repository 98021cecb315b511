package share.applicazione;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.List;

/**
 * Adapter for the help list (rows from R.array.lista_Aiuto). The first row opens AiutoInfo (the
 * only row some customisations get); row n opens AiutoWebPdf on the address n of
 * R.array.url_Aiuto. A row opens on a tap (SwipeListView, through clickRow) or on its button.
 */
public class ItemAiutoAdapter extends ArrayAdapter<ItemAiuto> {

	private int resource;
	private LayoutInflater inflater;
	Context ctx;
	Typeface tf;

	public ItemAiutoAdapter(Context ctx, int resource, List<ItemAiuto> objects) {
		super(ctx, resource, objects);
		this.ctx = ctx;
		this.resource = resource;
		inflater = LayoutInflater.from(ctx);
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/DINRoundPro.otf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AiutoViewCache viewCache;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			viewCache = new AiutoViewCache(convertView);
			convertView.setTag(viewCache);
		} else
			viewCache = (AiutoViewCache) convertView.getTag();
		TextView testo = viewCache.getTextViewName();
		testo.setText(getItem(position).aiuto);
		testo.setTypeface(tf);
		Button bottone = viewCache.getButtonShowToast();
		bottone.setTypeface(tf);
		bottone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickRow(position);
			}
		});
		return convertView;
	}

	public void clickRow(int position) {
		if (position == 0) {
			ctx.startActivity(new Intent(ctx, AiutoInfo.class));
			return;
		}
		String[] indirizzi = ctx.getResources().getStringArray(R.array.url_Aiuto);
		if (position < indirizzi.length && !indirizzi[position].equals("")) {
			Intent intent = new Intent(ctx, AiutoWebPdf.class);
			intent.putExtra("url", indirizzi[position]);
			ctx.startActivity(intent);
		}
	}
}
