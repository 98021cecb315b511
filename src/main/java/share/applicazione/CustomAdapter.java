/*
 * Feeds a list of notification rows to a list view and lets the user archive one row after
 * confirming in a dialog. getView fills each row's icon, title and archive button. Confirming
 * stores the row position, the application state and the panel id in adapter fields, then starts
 * ArchivioTutto, which reads those fields. The task flags the event off the main thread and, on
 * success, drops it from both the row list and the application's EventiCloud list before the list
 * redraws.
 */
package share.applicazione;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.List;

import org.json.JSONException;

public class CustomAdapter extends BaseAdapter {

	Context context;
	List<RowItem> rowItem;
	Typeface tfAwesome;
	glob AppState;
	/**
	 * Written by the confirm handler and read in ArchivioTutto.onPreExecute; one field serves
	 * every row, so it holds the last confirmed position.
	 */
	int posizione;
	/**
	 * Panel id read from the "Id" key of the panel's preferences file, defaulting to 0, and passed
	 * to SetEventsFlag.
	 */
	int IndiceCentrale;
    String daticentrale;

	CustomAdapter(Context context, List<RowItem> rowItem) {
		this.context = context;
		this.rowItem = rowItem;
		// Loaded once per adapter so every row's archive button can draw its glyph from this icon
		// font.
		tfAwesome = Typeface.createFromAsset(context.getAssets(),
				"fonts/FontAwesome.otf");

	}

	@Override
	public int getCount() {
		return rowItem.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so with no duplicate items this equals
		// position.
		return rowItem.indexOf(getItem(position));
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// Recycled rows keep their old views, and every branch below sets the icon visibility
		// again so a reused row never keeps another row's icon.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_notifica, null);
		}
		ImageView iconaEvento = (ImageView) convertView.findViewById(R.id.icona);
		TextView Descrizione = (TextView) convertView.findViewById(R.id.testo);
		RowItem row_pos = rowItem.get(i);
		// Icon "0" shows the done icon for type "Allarme" or "Guasti", and the message icon for
		// other types.
		if (row_pos.getIcon().equals("0")) {
		 if (row_pos.getTipo().equals("Allarme")) {
			iconaEvento.setVisibility(View.VISIBLE);
			iconaEvento
			.setImageResource(R.drawable.ic_done_white_48dp);
			} else
			if(row_pos.getTipo().equals("Guasti")) {
				iconaEvento.setVisibility(View.VISIBLE);
				iconaEvento.setImageResource(R.drawable.ic_done_white_48dp);
				
			} else {
				iconaEvento.setVisibility(View.VISIBLE);
				iconaEvento.setImageResource(R.drawable.messaggi);
			}
			} else {
				iconaEvento.setVisibility(View.INVISIBLE);
			}
		
			Descrizione.setText(row_pos.getTitle());

		final Button archivia = (Button) convertView
				.findViewById(R.id.archivia);

		archivia.setText(R.string.icon_archivia);
		archivia.setTypeface(tfAwesome);
		// the row position is read back when the user confirms
		archivia.setTag(i);
		archivia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);

				// set dialog message
				alertDialogBuilder.setMessage(R.string.ArchiviareNotifica);
				alertDialogBuilder.setPositiveButton(R.string.Yes,
						new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
               AppState = (glob) context.getApplicationContext();
					
					// The tag holds the row index set in getView, so this gives the pressed
					// button's row at confirm time.
					posizione = Integer.valueOf(((Object) archivia.getTag())
							.toString());

					SharedPreferences settings = context.getSharedPreferences(
							"Generale", Context.MODE_PRIVATE);
					// The panel whose list is shown, as the fragments take it ("centrale" in
					// Generale is not moved when a push opens another panel's history).
					String centraleprecedente = String.valueOf(AppState.getCentrale());

					// A panel value of 0 selects the file "Dati"; any other value, e.g. 3, selects
					// "Dati3", and a non-numeric value makes parseInt throw.
					if ("0".equals(centraleprecedente)) {

						daticentrale="Dati";

					} else {
						
						int indicecentraleg=	Integer
								.parseInt(centraleprecedente);
						
						daticentrale="Dati"+indicecentraleg;
					}
					
					SharedPreferences settings2 = context.getSharedPreferences(daticentrale,
							Context.MODE_PRIVATE);
				
						IndiceCentrale =Integer.parseInt( settings2.getString(
								"Id", "0"));
					
					// From API 11 the task goes on the thread pool and can run alongside other
					// tasks; older versions use plain execute.
					if (android.os.Build.VERSION.SDK_INT >= 11) {

						new ArchivioTutto().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					} else {

						new ArchivioTutto().execute((Void[]) null);
					}
				
			}
						});

				alertDialogBuilder.setNegativeButton(R.string.labelannulla,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				// create and show alert dialog
				alertDialogBuilder.show();

			}

		});

		return convertView;
	}

	class ArchivioTutto extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Built when the task is constructed, which happens on the main thread inside the confirm
		 * handler.
		 */
		private ProgressDialog Dialog = new ProgressDialog(context);

		String result = null;
		// The row's own event: the lists are sorted, so the row's position is not its place in
		// EventiCloud.
		String evento;
		RowItem riga;

		protected void onPreExecute() {
			super.onPreExecute();
			// execute calls onPreExecute on the calling thread, so posizione is read right after
			// the confirm handler set it.
			riga = rowItem.get(posizione);
			evento = riga.getEventId();
			Dialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... param) {
			try {
				// A JSONException ends in false, so the row stays in both lists.
				return AppState.SetEventsFlag(IndiceCentrale, Integer.parseInt(evento),
						Integer.parseInt(evento), 1, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onPostExecute(Boolean invioRegId) {
			Dialog.dismiss();
			// Both lists lose the event only when SetEventsFlag returned true; on the main thread,
			// which draws the list.
			if (invioRegId) {
				rowItem.remove(riga);
				// Walks backwards so that removing index k does not shift entries still to be
				// checked; every entry whose Id matches is removed.
				for (int k = AppState.EventiCloud.size() - 1; k >= 0; k--)
					if (AppState.EventiCloud.get(k).Id.equals(evento))
						AppState.EventiCloud.remove(k);
			}
            // Runs on failure too, so the list redraws whether or not rows were removed.
            CustomAdapter.this.notifyDataSetChanged();
		}

	}

	public void updateNotifica( List<RowItem> rowItem) {
			// The list is assigned, not copied, so rows the task removes also leave the caller's
			// list.
			this.rowItem = rowItem;
			notifyDataSetChanged();

	}

}
