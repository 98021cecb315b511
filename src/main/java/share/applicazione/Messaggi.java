/*
 * Shows the cloud event list for the selected control unit and marks unread events as read on the
 * server. Each loader runs GetLastEvent or GetEvents on a background thread, which fills the
 * shared appState.EventiCloud. It then posts to the main thread to rebuild rowItems from that
 * whole list, refresh the adapter and start SetflagLetti. The Leggi flag is cleared before any
 * load starts and reset when it ends, and it is checked by all three triggers: the first load on
 * view creation, a reload on the "conto_badge" broadcast, and a load-more when the user scrolls to
 * the end.
 */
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
import java.util.List;

import org.json.JSONException;

public class Messaggi extends ListFragment {
    glob appState;
    CustomAdapter adapter;
    /**
     * Progress dialog used only by the first load; it is dismissed when that load succeeds or
     * fails on JSON, and again in onDestroyView.
     */
    private ProgressDialog Dialog;
    /**
     * Numeric Id of the selected unit, sent with every GetLastEvent, GetEvents and SetEventsFlag
     * call.
     */
    int IndiceCentrale;
    String[] values;
    /**
     * Load gate: false while a fetch is in flight, true when a new one may start. It is read and
     * written only from main-thread callbacks.
     */
    Boolean Leggi;
    String annulla, Yes, caricamento, ripristino;
    /**
     * Set by any scroll-state change and cleared after a load-more starts, so reaching the end
     * again needs a fresh user scroll.
     */
    Boolean Scroll = false;

    String[] letto;
    String[] centrale;
    String[] nome;
    String[] Id;

    /**
     * Backing rows for CustomAdapter. Every loader clears them and rebuilds them from all of
     * EventiCloud rather than appending.
     */
    private List<RowItem> rowItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messaggi, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rowItems = new ArrayList<RowItem>();
        Leggi = true;
        annulla = getActivity().getString(R.string.labelannulla);
        Yes = getActivity().getString(R.string.Yes);
        caricamento = getString(R.string.caricamento);
        ripristino = getActivity().getString(R.string.Ripristino);
        appState = ((glob) getActivity().getApplicationContext());
        Dialog = new ProgressDialog(getContext());
        String pref;
        // Each unit has its own preference file, e.g. unit 0 reads "Dati" and unit 3 reads
        // "Dati3".
        if (appState.getCentrale() == 0)
            pref = "Dati";
        else
            pref = "Dati" + (int) appState.getCentrale();

        SharedPreferences prefs = this.getActivity().getSharedPreferences(pref, Context.MODE_PRIVATE);
        // A missing "Id" key gives 0; a non-numeric stored value would throw NumberFormatException
        // here.
        IndiceCentrale = Integer.parseInt(prefs.getString("Id", "0"));
        prefs = this.getActivity().getSharedPreferences("Generale", Context.MODE_PRIVATE);
        // Device ID and token come from the shared "Generale" file whatever the unit, with empty
        // strings when absent. They are set before any request thread starts.
        appState.setDeviceID(prefs.getString("DeviceID", ""));
        appState.setApi_token(prefs.getString("ApiToken", ""));

        // Leggi was set true just above, so the first load always starts here. Clearing it first
        // stops the broadcast and scroll triggers from starting a second load while this one runs.
        if (Leggi) {
            Leggi = false;
            Dialog.setMessage(caricamento);
            Dialog.show();
            Ottieni_Elenco_Eventi();
        }

        // Binds an adapter to the still-empty list at once; Ottieni_Elenco_Eventi later replaces
        // it with one built on the fetched rows.
        adapter = new CustomAdapter(getActivity(), rowItems);
        setListAdapter(adapter);

        //onClick su riga
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {

                final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dettaglio_notifica);
                dialog.setCancelable(true);

                TextView NoteTv = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
                // The dialog shows the row's full title text, including date, description and any
                // restore suffix.
                NoteTv.setText(rowItems.get(position).getTitle());

                Button btno = (Button) dialog.findViewById(R.id.bmessageDialogNo);
                btno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }

        });

        //SCROLL
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Scroll = true;
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // True when the last visible row is the last item, e.g. first visible 10, visible
                // count 8, total 18 gives 10 + 8 == 18.
                if (i + i1 == i2) {
                    if (Leggi) {
                        // An empty list also passes the end test (0 + 0 == 0). This check stops
                        // that case from asking for more, because LeggiMoreDati reads the last
                        // cloud event as its cursor.
                        if (i2 != 0) {
                            if (Scroll) {
                                Leggi = false;
                                LeggiMoreDati();
                                Scroll = false;
                            }
                        }
                    }
                }

            }
        });


    }

    // handler for received Intents for the "conto_badge" event
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A badge broadcast reloads the list without the progress dialog, but only when no
            // other load is running.
            if (Leggi) {
                Leggi = false;
                Ottieni_Elenco_Eventi_dinuovo();
            }
        }
    };

    @Override
    public void onResume() {
        // Senders must hold the C2D_MESSAGE permission. With a null scheduler, onReceive runs on
        // the main thread, which the unsynchronised Leggi checks depend on.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("conto_badge"), Manifest.permission.C2D_MESSAGE, null);
        super.onResume();
    }

    /**
     * Must stay paired with onResume, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    public void onPause() {
        // Unregister since the fragment is no longer active
        getActivity().unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Same fetch as Ottieni_Elenco_Eventi, but with no dialog, and it refreshes the existing
     * adapter through updateNotifica instead of creating a new one.
     */
    public void Ottieni_Elenco_Eventi_dinuovo() {

        new Thread() {
            @Override
            public void run() {
                try {

                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Earlier events are discarded before the fetch, so later loaders read only
                    // what this load stores.
                    appState.EventiCloud.clear();

                    // Get last event

                    int LastEvent = appState.GetLastEvent(IndiceCentrale, 0, -1, 0, 5);
                    // Apart from the start Id, the final false here against true in LeggiMoreDati
                    // is the only argument that differs between a fresh load and a load-more.
                    appState.GetEvents(IndiceCentrale, 0, Integer.toString(LastEvent), -1, 0, 5, 100, false);
                    // ottengo gli eventi cloud e posso aggiornare la lista....
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The gate is reopened before the rows are rebuilt.
                            Leggi = true;
                            if (rowItems.size() != 0)
                                rowItems.clear();
                            if (appState.EventiCloud.size() != 0) {
                                try {
                                    for (int i = 0; i < appState.EventiCloud.size(); i++) {
                                        // IsRestore "0" gives "date\ndescription\n"; any other
                                        // value inserts a space and the localised restore label
                                        // before the last newline.
                                        if (appState.EventiCloud.get(i).IsRestore.equals("0")) {
                                            RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + "\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type, appState.EventiCloud.get(i).ReadStatus);
                                            rowItems.add(item);
                                        } else {
                                            RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + " " + ripristino + "\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type, appState.EventiCloud.get(i).ReadStatus);
                                            rowItems.add(item);
                                        }
                                    }

                                    // Called after the rows are built, because SetflagLetti
                                    // snapshots rowItems at call time.
                                    SetflagLetti();
                                    if (adapter != null) {
                                        adapter.updateNotifica(rowItems);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    public void Ottieni_Elenco_Eventi() {

        new Thread() {
            @Override
            public void run() {
                try {

                    final Handler handler = new Handler(Looper.getMainLooper());
                    appState.EventiCloud.clear();

                    // Get last event

                    int LastEvent = appState.GetLastEvent(IndiceCentrale, 0, -1, 0, 5);
                    appState.GetEvents(IndiceCentrale, 0, Integer.toString(LastEvent), -1, 0, 5, 100, false);
                    // ottengo gli eventi cloud e posso aggiornare la lista....
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before the rows are built, so an exception in the loop
                            // below still clears the dialog.
                            Dialog.dismiss();
                            Leggi = true;
                            if (rowItems.size() != 0)
                                rowItems.clear();
                            if (appState.EventiCloud.size() != 0) {
                                try {
                                    for (int i = 0; i < appState.EventiCloud.size(); i++) {
                                        if (appState.EventiCloud.get(i).IsRestore.equals("0")) {
                                            RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + "\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type, appState.EventiCloud.get(i).ReadStatus);
                                            rowItems.add(item);
                                        } else {
                                            RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + " " + ripristino + "\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type, appState.EventiCloud.get(i).ReadStatus);
                                            rowItems.add(item);
                                        }
                                    }

                                    SetflagLetti();
                                    // Replaces the adapter bound in onActivityCreated with one
                                    // built on the filled list.
                                    adapter = new CustomAdapter(getActivity(), rowItems);
                                    setListAdapter(adapter);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // On a JSON failure the dialog and gate are reset on the main thread, so later
                    // scroll or broadcast triggers can load again.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Dialog.dismiss();
                            Leggi = true;
                        }
                    });
                }
            }
        }.start();
    }

    public void LeggiMoreDati() {
        new Thread() {
            @Override
            public void run() {
                try {

                    final Handler handler = new Handler(Looper.getMainLooper());
                    // The Id of the last event already held is the paging cursor, e.g. with 100
                    // events held, Size is 99 and the cursor is EventiCloud.get(99).Id.
                    int Size = appState.EventiCloud.size() - 1;
                    String indiceultimo = appState.EventiCloud.get(Size).Id;
                    appState.GetEvents(IndiceCentrale, 0, indiceultimo, -1, 0, 5, 100, true);
                    // ottengo gli eventi cloud e posso aggiornare la lista........
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reopening the gate here lets the next end-of-list scroll request the
                            // following page.
                            Leggi = true;
                            if (rowItems.size() != 0)
                                rowItems.clear();
                            if (appState.EventiCloud.size() != 0) {
                                try {
                                    for (int i = 0; i < appState.EventiCloud.size(); i++) {
                                        if (appState.EventiCloud.get(i).IsRestore.equals("0")) {
                                            RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + "\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type, appState.EventiCloud.get(i).ReadStatus);
                                            rowItems.add(item);
                                        } else {
                                            RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + " " + ripristino + "\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type, appState.EventiCloud.get(i).ReadStatus);
                                            rowItems.add(item);
                                        }
                                    }
                                    // Refreshes only when an adapter exists and rows were built.
                                    // Here SetflagLetti runs after updateNotifica, the reverse of
                                    // the other two loaders.
                                    if (adapter != null) {
                                        if (rowItems.size() != 0) {
                                            adapter.updateNotifica(rowItems);
                                            SetflagLetti();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // A failed page fetch only reopens the gate and leaves the current rows in
                    // place.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Leggi = true;
                        }
                    });
                }
            }
        }.start();
    }

    public void SetflagLetti() {
        // The copy keeps the thread's loop fixed even if rowItems is cleared or rebuilt meanwhile.
        // The RowItem objects themselves are shared, so setLetto and setIcon below also change the
        // rows the adapter shows.
        final List<RowItem> righe = new ArrayList<RowItem>(rowItems);
        new Thread() {
            @Override
            public void run() {
                try {

                    final Handler handler = new Handler(Looper.getMainLooper());
                    if (righe.size() != 0) {
                        for (int i = 0; i < righe.size(); i++) {
                            try {
                                if (righe.get(i).getLetto() != null) {
                                    // Only rows whose read value parses to 0 are flagged. A
                                    // non-numeric value throws NumberFormatException, which is not
                                    // a JSONException, so it skips the rest of the loop via the
                                    // outer catch.
                                    if (Integer.parseInt(righe.get(i).getLetto()) == 0) {
                                        // The same event Id is both range bounds, so each call
                                        // flags one event. The row turns to read, with value and
                                        // icon "1", only when the call returns true.
                                        if (appState.SetEventsFlag(IndiceCentrale, Integer.parseInt(righe.get(i).getEventId()), Integer.parseInt(righe.get(i).getEventId()), -1, 1)) {
                                            righe.get(i).setLetto(Integer.toString(1));
                                            righe.get(i).setIcon(Integer.toString(1));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Posted once after all flag calls, not per row, so the list redraws a single
                    // time.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Flag calls are over. The list is redrawn to show the new read icons.
                            if (adapter != null) {
                                if (rowItems.size() != 0) {
                                    adapter.updateNotifica(rowItems);
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter nulled, refreshes that the loaders and SetflagLetti post after the view
        // is gone skip updateNotifica.
        adapter = null;
        rowItems.clear();
        // Clears a progress dialog that may still be showing if the view is destroyed before the
        // first load finishes.
        Dialog.dismiss();
    }


}
