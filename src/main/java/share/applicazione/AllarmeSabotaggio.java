package share.applicazione;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.share.applicazione.Manifest;
import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * Fragment per gli allarmi o sabotaggi ricevuti.
 * 
 *         <pre>
 * 
 * E' composto da un listview.
 * 
 * Il fragment contiene un elenco di eventi,
 * E' possibile ampliare l'elencco facendo lo scroll in basso.
 * 
 * Oltre all'elenco di eventi, si puo' fare click su ogni singolo evento
 * per vedere il dettaglio delll'evento.
 * 
 * 
 *         </pre>
 */
public class AllarmeSabotaggio extends ListFragment {

	String Yes;
	String annulla;
	String ripristino;

	private List<RowItem> rowItems;
	CustomAdapter adapter;
	glob appState;
	String caricamento;
	String[] centrale;
	String[] Id;
	String[] values;
	String[] letto;
	String[] nome;
	int IndiceCentrale;
	private ProgressDialog Dialog;
	// true quando nessuna lettura e' in corso; evita letture sovrapposte
	Boolean Leggi;
	/**
	 * Position of the last clicked row; SetFlagAck reads it when it is called.
	 */
	int QualeAck;
	/**
	 * Set by any scroll-state change, so reaching the bottom loads more only after the user has
	 * scrolled, not when the first layout already shows every row.
	 */
	Boolean Scroll = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_allsab, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		annulla = getActivity().getString(R.string.labelannulla);
		Yes = getActivity().getString(R.string.Yes);
		ripristino = getActivity().getString(R.string.Ripristino);
		rowItems = new ArrayList<RowItem>();
		Leggi = true;
		caricamento = getString(R.string.caricamento);
		appState = new glob();
		appState = ((glob) getActivity().getApplicationContext());
		if (adapter != null) {
			adapter = null;
		}
		String keyPrefs;
		if (appState.getCentrale() == 0)
			keyPrefs = "Dati";
		else
			keyPrefs = "Dati" + ((int) appState.getCentrale());
		SharedPreferences settings = getActivity().getSharedPreferences(
				keyPrefs, Context.MODE_PRIVATE);
		IndiceCentrale = Integer.parseInt(settings.getString("Id", "0"));
		SharedPreferences prefs = getActivity().getSharedPreferences("Generale",
				Context.MODE_PRIVATE);
		appState.setDeviceID(prefs.getString("DeviceID", ""));
		appState.setApi_token(prefs.getString("ApiToken", ""));
		Dialog = new ProgressDialog(getActivity());// creo un solo progress
		// Leggi was just set to true, so this always runs; clearing it first blocks the receiver
		// and the scroll listener during the first load.
		if (Leggi) {
			Leggi = false;
			Dialog.setMessage(caricamento);
			Dialog.show();
			Ottieni_Elenco_Eventi();
		}
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> v, View view,
					final int position, long id) {
				final Dialog dialog = new Dialog(getActivity(),
						R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dettaglio_notifica);
				dialog.setCancelable(true);
				TextView messageText = (TextView) dialog
						.findViewById(R.id.tvmessagedialogtext);
				messageText.setText(rowItems.get(position).getTitle());
				// Must be assigned before SetFlagAck starts, because it takes the row from
				// this field.
				QualeAck = position;
				SetFlagAck();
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

		// utilizzo un listener per gli eventi sulla lista degli allarmi
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Scroll = true;
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is visible, e.g. first 90 plus 10 visible equals 100
				// total.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// se nessuna lettura e' in corso e si e' arrivati in fondo
					// alla lista, avvio il thread per ottenere altri eventi
					if (Leggi) {
						// totalItemCount of 0 means an empty list, where there is no last event to
						// page from.
						if (totalItemCount != 0 && Scroll) {
							Leggi = false;
							LeggiMoreDati();
							Scroll = false;
						}
					}
				}
			}
		});

	}

	public void onResume() {
		getActivity().registerReceiver(mMessageReceiver,
				new IntentFilter("conto_badge"), Manifest.permission.C2D_MESSAGE, null);
		super.onResume();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	// gestisco i messaggi ricevuti rileggendo l'elenco degli eventi
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives while a read is in progress is dropped, not queued.
			if (Leggi) {
				Leggi = false;
				Ottieni_Elenco_Eventi_dinuovo();
			}
		}
	};

	/**
	 * Same rebuild as the first load but without the progress dialog, updating the existing
	 * adapter (made here only if the first load found no events).
	 */
	public void Ottieni_Elenco_Eventi_dinuovo() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Handler mHandler = new Handler(Looper.getMainLooper());
					// EventiCloud is emptied before the refetch, so the next page always continues
					// from the newest result set.
					appState.EventiCloud.clear();
					int LastId = appState.GetLastEvent(IndiceCentrale, 0, -1, 1,
							-1);
					appState.GetEvents(IndiceCentrale, 0,
							Integer.toString(LastId), -1, 1, -1, 100, false);
					mHandler.post(new Runnable() {
						public void run() {
							Leggi = true;
							if (rowItems.size() != 0) {
								rowItems.clear();
							}
							if (appState.EventiCloud.size() != 0) {
								try {
									for (int i = 0; i < appState.EventiCloud.size(); i++) {
										// An IsRestore of "0" is a plain alarm; any other value
										// adds the restore label after the description. Every row
										// gets type "Allarme" and uses Acknowledge as its icon.
										if (appState.EventiCloud.get(i).IsRestore
												.equals("0")) {
											RowItem item = new RowItem(
													appState.EventiCloud.get(i).Id,
													appState.EventiCloud
															.get(i).EventDate
															+ "\n"
															+ appState.EventiCloud
																	.get(i).Description
															+ "\n",
													appState.EventiCloud
															.get(i).Acknowledge,
													"Allarme",
													appState.EventiCloud
															.get(i).ReadStatus);
											rowItems.add(item);
										} else {
											RowItem item = new RowItem(
													appState.EventiCloud.get(i).Id,
													appState.EventiCloud
															.get(i).EventDate
															+ "\n"
															+ appState.EventiCloud
																	.get(i).Description
															+ " "
															+ ripristino
															+ "\n",
													appState.EventiCloud
															.get(i).Acknowledge,
													"Allarme",
													appState.EventiCloud
															.get(i).ReadStatus);
											rowItems.add(item);
										}
									}
									// riordino i dati
									// prima di passarli all'adapter
									SetflagLetti();
									Collections
											.sort(rowItems,
													appState.comparator_ack);
									// The adapter is still null if the first load found no events.
									if (adapter != null)
										adapter.updateNotifica(rowItems);
									else
										setListAdapter(adapter = new CustomAdapter(getActivity(), rowItems));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Leggi = true;
						}
					});
				}
			}
		};
		thread.start();
	}

	// utilizzo il thread come all'interno del metodo LeggiMoreDati sotto
	private void Ottieni_Elenco_Eventi() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Handler mHandler = new Handler(Looper.getMainLooper());
					appState.EventiCloud.clear();
					int LastId = appState.GetLastEvent(IndiceCentrale, 0, -1, 1,
							-1);
					appState.GetEvents(IndiceCentrale, 0,
							Integer.toString(LastId), -1, 1, -1, 100, false);
					mHandler.post(new Runnable() {
						public void run() {
							Dialog.dismiss();
							Leggi = true;
							if (rowItems.size() != 0) {
								rowItems.clear();
							}
							if (appState.EventiCloud.size() != 0) {
								try {
									for (int i = 0; i < appState.EventiCloud
											.size(); i++) {
										if (appState.EventiCloud.get(i).IsRestore
												.equals("0")) {
											RowItem item = new RowItem(
													appState.EventiCloud.get(i).Id,
													appState.EventiCloud
															.get(i).EventDate
															+ "\n"
															+ appState.EventiCloud
																	.get(i).Description
															+ "\n",
													appState.EventiCloud
															.get(i).Acknowledge,
													"Allarme",
													appState.EventiCloud
															.get(i).ReadStatus);
											rowItems.add(item);
										} else {
											RowItem item = new RowItem(
													appState.EventiCloud.get(i).Id,
													appState.EventiCloud
															.get(i).EventDate
															+ "\n"
															+ appState.EventiCloud
																	.get(i).Description
															+ " "
															+ ripristino
															+ "\n",
													appState.EventiCloud
															.get(i).Acknowledge,
													"Allarme",
													appState.EventiCloud
															.get(i).ReadStatus);
											rowItems.add(item);
										}
									}
									// a questo punto setto il flag sul server
									// (ritto una funzione sotto)
									SetflagLetti();
									// riordino i dati
									// prima di passarli all'adapter
									Collections
											.sort(rowItems,
													appState.comparator_ack);
									// The first load always creates a fresh adapter; later reloads
									// update it.
									adapter = new CustomAdapter(getActivity(),
											rowItems);
									setListAdapter(adapter);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Dialog.dismiss();
							Leggi = true;
						}
					});
				}
			}
		};
		thread.start();
	}

	// metodo chiamato persuccessivi 100 record
	public void LeggiMoreDati() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Handler mHandler = new Handler(Looper.getMainLooper());
					// The Id of the last cached event is the starting point for the next page of
					// 100; the scroll listener only calls this when the list is not empty.
					String lastid = appState.EventiCloud.get(appState.EventiCloud
							.size() - 1).Id;
					appState.GetEvents(IndiceCentrale, 0, lastid, -1, 1, -1,
							100, true);
					mHandler.post(new Runnable() {
						public void run() {
							// metto qui leggi true, quando ritornera
							// il messaggio potra essere chiadada
							Leggi = true;
							// The list is rebuilt from the whole of EventiCloud, not appended to.
							if (rowItems.size() != 0) {
								rowItems.clear();
							}
							if (appState.EventiCloud.size() != 0) {
								try {
									for (int i = 0; i < appState.EventiCloud
											.size(); i++) {
										if (appState.EventiCloud.get(i).IsRestore
												.equals("0")) {
											RowItem item = new RowItem(
													appState.EventiCloud.get(i).Id,
													appState.EventiCloud
															.get(i).EventDate
															+ "\n"
															+ appState.EventiCloud
																	.get(i).Description
															+ "\n",
													appState.EventiCloud
															.get(i).Acknowledge,
													"Allarme",
													appState.EventiCloud
															.get(i).ReadStatus);
											rowItems.add(item);
										} else {
											RowItem item = new RowItem(
													appState.EventiCloud.get(i).Id,
													appState.EventiCloud
															.get(i).EventDate
															+ "\n"
															+ appState.EventiCloud
																	.get(i).Description
															+ " "
															+ ripristino
															+ "\n",
													appState.EventiCloud
															.get(i).Acknowledge,
													"Allarme",
													appState.EventiCloud
															.get(i).ReadStatus);
											rowItems.add(item);
										}
									}
									if (adapter != null
											&& rowItems.size() != 0) {
										// riordino i dati prima di passarli
										// all'adapter, poi setto il flag sul
										// server (ritto una funzione sotto)
										Collections
												.sort(rowItems,
														appState.comparator_ack);
										adapter.updateNotifica(rowItems);
										SetflagLetti();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Leggi = true;
						}
					});
				}
			}
		};
		thread.start();
	}

	// metodo che tramite i dati dell' elenco stato, forza a 1 e li scrive sul
	// server
	private void SetflagLetti() {
		final List<RowItem> righe = new ArrayList<RowItem>(rowItems);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// forzo il flag a 1 all'interno dello stato se e' zero
					if (righe.size() != 0) {
						for (int i = 0; i < righe.size(); i++) {
							try {
								if (Integer.parseInt(righe.get(i).getLetto()) == 0) {
									// per ogni evento chiedo di forzare a 1,
									// con lo stesso id ripetuto due volte
									if (appState
											.SetEventsFlag(
													IndiceCentrale,
													Integer.parseInt(righe
															.get(i).getEventId()),
													Integer.parseInt(righe
															.get(i).getEventId()),
													-1, 1)) {
										righe.get(i).setLetto(
												Integer.toString(1));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// The update is posted after the current main-thread task, so during the first
					// load the adapter has already been created by then.
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable() {
						public void run() {
							if (adapter != null)
								adapter.updateNotifica(rowItems);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		thread.start();
	}

	// a clic, modifica il flag dentro alla lista rowitems,
	// e dopo ordina e pasa al metodo adatper
	private void SetFlagAck() {
		final RowItem riga = rowItems.get(QualeAck);
		Thread thread = new Thread() {
			@Override
			public void run() {
				Handler mHandler = new Handler(Looper.getMainLooper());
				Boolean setflag = false;
				try {
					if (appState.SetEventsAck(Integer
							.parseInt(riga.getEventId()))) {
						riga.setIcon(Integer.toString(1));
						setflag = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A final copy is needed for the anonymous Runnable to capture the result.
				final Boolean finalSetFlagVar = setflag;
				mHandler.post(new Runnable() {
					public void run() {
						if (finalSetFlagVar) {
							// riordino i dati
							// prima di passarli all'adapter
							Collections.sort(rowItems,
									appState.comparator_ack);
							if (adapter != null)
								adapter.updateNotifica(rowItems);
						}
					}
				});
			}
		};
		thread.start();
	}

	@Override
	public void onDestroyView() {
		// Only the list contents are cleared; onActivityCreated creates a new list and adapter
		// when the view returns.
		super.onDestroyView();
		// svuoto tutto quando esco dalla schermata
		adapter = null;
		rowItems.clear();
		Dialog.dismiss();
	}

}
