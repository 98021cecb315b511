/*
 * Loads the event list in the background and shows it as rows; a tap opens a detail dialog and a
 * long press asks for confirmation. The shared glob application object carries the selected
 * central's index, the stored device id and token, and the EventiCloud list that GetEvents fills.
 * onActivityCreated reads preferences, starts Ottieni_Elenco_Eventi, then wires the listeners. Its
 * onPostExecute turns EventiCloud into RowItems and builds the adapter. A broadcast receiver is
 * registered in onResume and removed in onPause, so it listens only while the fragment is resumed.
 */
package share.applicazione;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.share.applicazione.Manifest;
import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment che mostra l'elenco delle notifiche,
 * Facendo un clic sopra si ottiene il dettaglio della notifica,
 * un lungo clic per eliminare la notifica.
 */
public class AllNotifiche extends ListFragment {

	/**
	 * Filled only in onPostExecute; the click listeners index it by list position, which matches
	 * the adapter because the adapter is built from this same list.
	 */
	private List<RowItem> rowItems;
	CustomAdapter adapter;
	String Yes;
	String annulla;
	glob appState;
	String caricamento;
	String[] centrale;
	String[] Id;
	String[] values;
	String[] letto;
	/**
	 * Parsed from the "Id" preference; a missing key gives 0, and a non-numeric value throws
	 * NumberFormatException here.
	 */
	int IndiceCentrale;
	String[] menutitles;
	String[] nome;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notifiche, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rowItems = new ArrayList<RowItem>();
		annulla = getActivity().getString(R.string.labelannulla);
		Yes = getActivity().getString(R.string.Yes);
		caricamento = getString(R.string.caricamento);
		appState = new glob();
		// The application context must be a glob, or this cast throws ClassCastException.
		appState = ((glob) getActivity().getApplicationContext());
		String keyPrefs;
		// Central 0 uses the "Dati" file; any other value gets its integer suffix, so central 2
		// reads "Dati2".
		if (appState.getCentrale() == 0)
			keyPrefs = "Dati";
		else
			keyPrefs = "Dati" + ((int) appState.getCentrale());
		SharedPreferences settings = getActivity().getSharedPreferences(
				keyPrefs, Context.MODE_PRIVATE);
		IndiceCentrale = Integer.parseInt(settings.getString("Id", "0"));
		SharedPreferences prefs = getActivity().getSharedPreferences("Generale",
				Context.MODE_PRIVATE);
		// Device id and token are put on the shared appState before the background load is started
		// below.
		appState.setDeviceID(prefs.getString("DeviceID", ""));
		appState.setApi_token(prefs.getString("ApiToken", ""));
		// From API 11 plain execute runs tasks one at a time, so the thread pool executor lets
		// this load run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11) {
			new Ottieni_Elenco_Eventi().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			new Ottieni_Elenco_Eventi().execute((Void[]) null);
		}
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> v, View view,
					int position, long id) {
				final Dialog dialog = new Dialog(getActivity(),
						R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dettaglio_notifica);
				dialog.setCancelable(true);
				TextView messageText = (TextView) dialog
						.findViewById(R.id.tvmessagedialogtext);
				// The title is the text built in onPostExecute, e.g. date "D" and description "X"
				// give "D\nX\n\n".
				messageText.setText(rowItems.get(position).getTitle());
				// adapter is set here because rows exist only after onPostExecute has created it.
				adapter.updateNotifica(rowItems);
				Button buttonOk = (Button) dialog
						.findViewById(R.id.bmessageDialogNo);
				// if button is clicked, close the custom dialog
				buttonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlertDialog.Builder altro = new AlertDialog.Builder(getActivity());
				altro.setMessage("Eliminare notifica ?");
				altro.setPositiveButton(Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				altro.setNegativeButton(annulla,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				altro.show();
				// Returning true consumes the long press so the normal click listener does not
				// fire as well.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		// Only broadcasters holding the C2D_MESSAGE permission can reach this receiver; onPause
		// must unregister it in the same lifecycle pairing.
		getActivity().registerReceiver(mMessageReceiver,
				new IntentFilter("conto_badge"), Manifest.permission.C2D_MESSAGE, null);
		super.onResume();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	// gestisco i messaggi ricevuti; il risultato del confronto non viene usato (message e' null
	// per una notifica senza DeviceId)
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String save = intent.getStringExtra("message");
			"1".equals(save);
		}
	};


	class Ottieni_Elenco_Eventi extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Built when the task object is created on the main thread, bound to the activity at that
		 * moment.
		 */
		private ProgressDialog Dialog = new ProgressDialog(getActivity());
		String result = null;

		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(caricamento);
			Dialog.show();
		}

		/**
		 * The result is false when a JSONException is caught; onPostExecute then tells the user
		 * and still builds rows from whatever EventiCloud holds.
		 */
		protected Boolean doInBackground(final Void... args) {
			try {
				// GetEvents appends: the list may still hold another tab's events.
				appState.EventiCloud.clear();
				appState.GetEvents(IndiceCentrale, 0, null, -1, -1, -1, 100,
						false);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean truc) {
			Dialog.dismiss();
			// getActivity() is checked because the fragment may be detached by the time the
			// background load finishes.
			if (!truc && getActivity() != null) {
				Toast.makeText(getActivity(), R.string.genericoerrore, Toast.LENGTH_LONG).show();
			}
			// Rows are appended to rowItems, one per event, with ReadStatus passed both as the
			// third and the last RowItem argument. If EventiCloud is empty no adapter is set and
			// the list stays empty.
			if (appState.EventiCloud.size() != 0) {
				for (int i = 0; i < appState.EventiCloud.size(); i++) {
					RowItem item = new RowItem(appState.EventiCloud.get(i).Id,
							appState.EventiCloud.get(i).EventDate + "\n"
									+ appState.EventiCloud.get(i).Description
									+ "\n\n",
							appState.EventiCloud.get(i).ReadStatus,
							appState.EventiCloud.get(i).type,
							appState.EventiCloud.get(i).ReadStatus);
					rowItems.add(item);
				}
				adapter = new CustomAdapter(getActivity(), rowItems);
				setListAdapter(adapter);
			}
		}
	}

}
