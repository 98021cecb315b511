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

public class MessaggiCloud  extends ListFragment{

	String[] values;
	String[] Id;
	String[] nome;
	String[] letto;
	String[] centrale;
	String ripristino,annulla,Yes;
	String caricamento;
	int IndiceCentrale;
	private List<RowItem> rowItems;
	CustomAdapter adapter;
	private ProgressDialog Dialog;
	glob appState;
	Boolean Scroll=false;
	Boolean Leggi;

	public MessaggiCloud() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_messaggicloud, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		rowItems = new ArrayList<RowItem>();
		this.Leggi = true;
		ripristino=getActivity().getString(R.string.Ripristino);
		annulla=getActivity().getString(R.string.labelannulla);
		Yes=getActivity().getString(R.string.Yes);
		caricamento=getString(R.string.caricamento);
		appState = ((glob)getActivity().getApplicationContext());
		Dialog = new ProgressDialog(getContext());
		String Nome_file_Pref;


		// Centrale 0 uses the "Dati" file; any other value is cast to int and appended, e.g.
		// centrale 3 reads "Dati3".
		if(appState.getCentrale()==0)
		{
			Nome_file_Pref ="Dati";

		}
		else
			Nome_file_Pref ="Dati"+(int)appState.getCentrale();


		SharedPreferences sharedPrefs = getActivity().getSharedPreferences(Nome_file_Pref, 0);
		String sa =sharedPrefs.getString("Id", "0");
		// A stored Id that is not numeric makes parseInt throw NumberFormatException; a missing
		// key gives 0.
		IndiceCentrale=Integer.parseInt(sa);

		SharedPreferences sharedPreferences= getActivity().getSharedPreferences("Generale", 0);
		appState.setDeviceID(sharedPreferences.getString("DeviceID", ""));
		appState.setApi_token(sharedPreferences.getString("ApiToken", ""));


		// Leggi was just set to true, so the first load always starts here, and it starts before
		// the adapter below exists.
		if(Leggi){
			Leggi =false;
			Dialog.setMessage(caricamento);
			// The progress dialog is dismissed only by the runnable posted from
			// Ottieni_Elenco_Eventi.
			Dialog.show();
			Ottieni_Elenco_Eventi();
		}

		adapter=new CustomAdapter(getActivity(),rowItems);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dettaglio_notifica);
				dialog.setCancelable(true);

				TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
				text.setText(rowItems.get(position).getTitle());

				Button bmessageDialogNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);
				bmessageDialogNo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.show();
			}
		});

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Scroll=true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				// Load more events when the end of the list is reached after a user scroll
				if (((firstVisibleItem + visibleItemCount) == totalItemCount)){
					// Leggi is false while any load is running and is set back to true only on the
					// main thread when it finishes, so this check stops overlapping page requests.
					if(Leggi)
						if(totalItemCount!=0)
							if(Scroll==true){
								Leggi =false;
								LeggiMoreDati();
								Scroll=false;
							}

				}	          
			}
		});

	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A "conto_badge" broadcast triggers a refresh only when no other load is running;
			// otherwise it is dropped.
			if(Leggi)
			{
				Leggi =false;
				Ottieni_Elenco_Eventi_dinuovo();
			}
		}
	};

	@Override
	public void onResume() {
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// fragment is resumed.
		getActivity().registerReceiver(mMessageReceiver, new IntentFilter("conto_badge"), Manifest.permission.C2D_MESSAGE, null);
		super.onResume();
	}


	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onPause();
	}


	/**
	 * Refresh: refetches the events and puts them into the existing adapter instead of creating a
	 * new one.
	 */
	public void Ottieni_Elenco_Eventi_dinuovo(){

		new Thread () {
			public void run() {

				try {

					final Handler handler = new Handler (Looper.getMainLooper());

					// Emptied before fetching; the rows are rebuilt afterwards from whatever
					// EventiCloud holds.
					appState.EventiCloud.clear();

					int LASTE=appState.GetLastEvent(IndiceCentrale, 0, -1,4,5);

					appState.GetEvents(IndiceCentrale, 0, Integer.toString(LASTE), -1, 4, 5, 100,false);


					// The rows and the adapter are touched only on the main thread, so the results
					// are posted there.
					handler.post(new Runnable() {

						public void run() {
							
							Leggi = true;

							if(rowItems.size()!=0)
								rowItems.clear();

							if(appState.EventiCloud.size()!=0){

								try {
									for(int i=0;i<appState.EventiCloud.size();i++){


										if(appState.EventiCloud.get(i).IsRestore.equals("0")){
											RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate+"\n"+appState.EventiCloud.get(i).Description+"\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type,appState.EventiCloud.get(i).ReadStatus);
											rowItems.add(item);
										}else{
											// Restore events get the restore label after the
											// description, e.g. "date\ndesc Ripristino\n".
											RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate+"\n"+appState.EventiCloud.get(i).Description+" "+ripristino+"\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type,appState.EventiCloud.get(i).ReadStatus);
											rowItems.add(item);
										}

									}

									SetflagLetti();
									
									if(adapter!=null)
										adapter.updateNotifica(rowItems); 
								} catch (Exception e) {
									e.printStackTrace();
								}

							}		                   

						}
					});  
				} catch (JSONException e) {
					e.printStackTrace();
					new Handler (Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Leggi = true;
						}
					});
				}

			}

		}.start();


	}


	/**
	 * First load: like the refresh, but it dismisses the progress dialog and installs a new
	 * adapter.
	 */
	public void Ottieni_Elenco_Eventi(){
		new Thread () {  
			public void run() {

				try {
					final Handler handler = new Handler (Looper.getMainLooper());

					appState.EventiCloud.clear();

					int LASTE=appState.GetLastEvent(IndiceCentrale, 0, -1,4,5);

					appState.GetEvents(IndiceCentrale, 0, Integer.toString(LASTE), -1, 4, 5, 100,false);


					handler.post(new Runnable() {

						public void run() {	
							
							Dialog.dismiss();
							Leggi = true;

							if(rowItems.size()!=0)
								rowItems.clear();

							if(appState.EventiCloud.size()!=0){

								try {
									for(int i=0;i<appState.EventiCloud.size();i++){

										if(appState.EventiCloud.get(i).IsRestore.equals("0")){
											RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate+"\n"+appState.EventiCloud.get(i).Description+"\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type,appState.EventiCloud.get(i).ReadStatus);
											rowItems.add(item);
										}else{
											RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate+"\n"+appState.EventiCloud.get(i).Description+" "+ripristino+"\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type,appState.EventiCloud.get(i).ReadStatus);
											rowItems.add(item);
										}

									}

									SetflagLetti();

									adapter=new CustomAdapter(getActivity(),rowItems);
									setListAdapter(adapter);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}		                   

						}

					}); // close of handlerpost  

				} catch (JSONException e) {
					e.printStackTrace();
					new Handler (Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Dialog.dismiss();
							Leggi = true;
						}
					});
				} 

			}
		}.start(); // close of thread


	}


	/**
	 * Pages from the Id of the last event held in EventiCloud, then rebuilds every row from the
	 * whole list instead of appending.
	 */
	public void LeggiMoreDati(){

		new Thread () {

			public void run() {

				try {

					final Handler handler = new Handler (Looper.getMainLooper());

					String LASTE=appState.EventiCloud.get(appState.EventiCloud.size()-1).Id;

					appState.GetEvents(IndiceCentrale, 0, LASTE, -1, 4, 5, 100,true);

					handler.post(new Runnable() {

						public void run() {                 

							Leggi = true;

							// Gestione scroll		
							if(rowItems.size()!=0)
								rowItems.clear();

							if(appState.EventiCloud.size()!=0){

								try {
									for(int i=0;i<appState.EventiCloud.size();i++){

										if(appState.EventiCloud.get(i).IsRestore.equals("0")){
											RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate+"\n"+appState.EventiCloud.get(i).Description+"\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type,appState.EventiCloud.get(i).ReadStatus);
											rowItems.add(item);
										}else{
											RowItem item = new RowItem(appState.EventiCloud.get(i).Id, appState.EventiCloud.get(i).EventDate+"\n"+appState.EventiCloud.get(i).Description+" "+ripristino+"\n", appState.EventiCloud.get(i).ReadStatus, appState.EventiCloud.get(i).type,appState.EventiCloud.get(i).ReadStatus);
											rowItems.add(item);
										}	
									}
									if(adapter!=null)
										if(rowItems.size()!=0){
											adapter.updateNotifica(rowItems); 
											SetflagLetti();
										}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}		                   

						}
					}); // close of handlerpost  

				} catch (JSONException e) {
					e.printStackTrace();
					new Handler (Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Leggi = true;
						}
					});
				} 

			}
		}.start();

	}

	/**
	 * Runs off the main thread and marks each row whose letto parses to 0 on the server, one event
	 * at a time (same Id as start and end). A row's letto and icon change only if that call
	 * returns true.
	 */
	public void SetflagLetti(){
		final List<RowItem> righe = new ArrayList<RowItem>(rowItems);
		new Thread () {  
			public void run() {

				try {
					final Handler handler = new Handler (Looper.getMainLooper());

					// Mark unread events as read on the server, then update the rows
					if(righe.size()!=0){
						for(int i=0;i<righe.size();i++){
							try {
								if(righe.get(i).getLetto() != null)
									if(Integer.parseInt(righe.get(i).getLetto())==0)
										if(appState.SetEventsFlag(IndiceCentrale, Integer.parseInt(righe.get(i).getEventId()), Integer.parseInt(righe.get(i).getEventId()), -1, 1)){

											righe.get(i).setLetto(Integer.toString(1));
											righe.get(i).setIcon(Integer.toString(1));

										}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					// The adapter is refreshed on the main thread, and only if it still exists and
					// has rows.
					handler.post(new Runnable() {

						public void run() {

							if(adapter!=null)
								if(rowItems.size()!=0)
									adapter.updateNotifica(rowItems); 


						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}


	@Override  
	public void onDestroyView() {  
		super.onDestroyView();  
		// With the adapter null, results posted after the view is gone skip updateNotifica.
		adapter=null;
		rowItems.clear();
		Dialog.dismiss();

	}





}
