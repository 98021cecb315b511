/*
 * Shows the fault events of one central unit as a list, loading them from the cloud through the
 * shared glob application object and keeping them marked as read and acknowledged.
 * onActivityCreated works out the unit index from preferences, shows a progress dialog and starts
 * the first load. Later, scrolling to the bottom fetches more events and a "conto_badge" broadcast
 * reloads them. Each read runs on its own thread, fills appState.EventiCloud, then posts to the
 * main thread to rebuild rowItems, sort them with appState.comparator_ack and refresh the adapter.
 * The Leggi flag is cleared before every read and set again in the posted code, so only one read
 * runs at a time.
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
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class GuastiNotifiche extends ListFragment {
	
	private List<RowItem> rowItems;
	CustomAdapter adapter;
	/**
	 * Index in rowItems of the tapped row; SetFlagAck reads the row at this index at once, so it
	 * must be set just before each call.
	 */
	int QualeAck;			//variabile che mi da il numero di riga da segnare come ACK
	
	
	// Dialog
	private ProgressDialog Dialog;
	
	//Id centrale
	int IndiceCentrale;
	
	//scroll
	Boolean Scroll = false;	//variabile che indica se deve leggere ancora dati dal cloud
	
	//leggi dati
	Boolean Leggi;	// variabile che non me li fa rileggere
       
	//variabili
	String Yes;					//titolo del messagedialogbox
	String annulla;				//titolo del messagedialogbox
	String ripristino;			//stringa ripristino
	String caricamento;			//caricamento
	
	
	String[] values;	
	String[] nome;
	String[] Id;
	String[] letto;
	String[] centrale;
	
	//Stringa applicazione
	glob appState;
	

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {
	      return inflater.inflate(R.layout.fragment_guastinotifiche, container, false);
	 }
	
	@Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	           
	     //inizializzazione
	     rowItems = new ArrayList<RowItem>();
	     Leggi = true;
	     
	     //strings
	     annulla = this.getActivity().getString(R.string.labelannulla);		//labelannulla
	     ripristino = this.getActivity().getString(R.string.Ripristino);		//Ripristino
	     Yes = this.getActivity().getString(R.string.Yes);						//Yes
	     caricamento = getString(R.string.caricamento);							//caricamento
	     
	     //Stringa applicazione
	     appState = new glob();
	     // The application context is the glob instance shared by the whole app; its EventiCloud
	     // list is the buffer every read below fills and then turns into rows.
	     appState = ((glob)GuastiNotifiche.this.getActivity().getApplicationContext());
	                 
	     //estraggo l'id della centrale cliccata	  
	     String Dati = ""; // nome delle preferences

	     // Unit 0 reads the preferences named "Dati", any other unit reads "Dati" plus its number,
	     // e.g. unit 3 reads "Dati3". The "Id" stored there (default "0") becomes IndiceCentrale,
	     // which is passed to every cloud call.
	     if (appState.getCentrale() == 0) {
	      Dati = "Dati";
	     } else {
	      Dati = "Dati" + (int) appState.getCentrale();
	     }
	           
	     //inizializzo le variabili
	     IndiceCentrale = Integer.parseInt(this.getActivity().getSharedPreferences(Dati, 0).getString("Id", "0"));
	           
	     // Device ID and API token are copied into appState from the "Generale" preferences,
	     // defaulting to empty, before the first read is started.
	     SharedPreferences Generale = this.getActivity().getSharedPreferences("Generale", 0);
	     appState.setDeviceID(Generale.getString("DeviceID", ""));
	     appState.setApi_token(Generale.getString("ApiToken", ""));
	           
	     //inizializzo il progdialog
	     Dialog = new ProgressDialog(GuastiNotifiche.this.getActivity());           

	     // Leggi was set true just above, so the first load always starts here. Clearing it keeps
	     // scroll and broadcast reads from starting until this load posts back.
	     if (Leggi == true) {
	      Leggi = false;
	      Dialog.setMessage(caricamento);
	      Dialog.show();
	      Ottieni_Elenco_Eventi();
	     }
	     
	     
	     getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
         {			
	         @Override
	         public void onItemClick(AdapterView<?> parent,View view, final int position, long id) 
		     {
			    final Dialog dialog = new Dialog(GuastiNotifiche.this.getActivity(),R.style.FullHeightDialog);
	        	dialog.setContentView(R.layout.dettaglio_notifica);
	        	dialog.setCancelable(true);
	        	
	        	//imposto il testo
	        	TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		        // The dialog shows the row's title, which is the full date-and-description text
		        // built when the rows were loaded.
		        text.setText(rowItems.get(position).getTitle());
		        
		        
		        //aggiorno il flag a ACK
		        QualeAck = position;
		        // Acknowledging happens as soon as the detail is opened, not when the dialog is
		        // closed.
		        SetFlagAck();
		        
	        	Button exitbtn = (Button) dialog.findViewById(R.id.bmessageDialogNo);
	 	        exitbtn.setOnClickListener(new View.OnClickListener() 
		        {
		           @Override
   		           public void onClick(View v) 
			       {
		        	  dialog.cancel();	       
		           }
		        });
	 	        dialog.show();
	         }
           });
	           
           
	       //Quando sono arrivato quasi al bottom leggo altri dati
	       getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			    @Override
			    public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state arms loading, so merely reaching the bottom during
				// layout does not trigger a fetch before the user has scrolled.
				Scroll = true;
					
			    }
					
			    @Override
			    public void onScroll(AbsListView view, int FirstVisibileItem, int VisibleItemsCount, int TotalItems) {
						       
			    	// True when the last visible row is the last item, e.g. first visible 12 plus
			    	// 8 visible equals 20 items.
			    	if (FirstVisibileItem + VisibleItemsCount == TotalItems) {    //se posso fare lo scrool allora faccio
			    	 // Needs no read in progress, a non-empty list and a scroll since the last
			    	 // fetch; all three must hold.
			    	 if (Leggi == true && TotalItems != 0 && Scroll == true) {
			      	  Leggi = false;    //disabilito la lettura
			      	  LeggiMoreDati();  //leggo altri eventi
			      	  // Disarmed again so further onScroll calls at the bottom wait for a new
			      	  // scroll gesture.
			      	  Scroll = false;    //devo rigirare lo scroll
			    	 }
			    	}
			    }
	           }   
	       );
	 }
	

	

	/************************************************************/
    /* Registro il BroadcastReceiver                            */
    /************************************************************/
	@Override
	public void onResume() {
		// The receiver only listens while the fragment is resumed, and only senders holding the
		// C2D_MESSAGE permission reach it; onPause unregisters the same object.
		this.getActivity().registerReceiver(mMessageReceiver, new IntentFilter("conto_badge"), Manifest.permission.C2D_MESSAGE, null);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		this.getActivity().unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	
	
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {	        
	        
	        	
	        	// A broadcast that arrives while a read is running is dropped, not queued.
	        	if (Leggi == true) {
			      	  Leggi = false;    //disabilito la lettura
			      	  Ottieni_Elenco_Eventi_dinuovo();  //rileggo gli eventi
			      	}
	        	
	       }};
	
	
	

	/******************************************************/
	/* Leggo tutti i dati							       */
	/******************************************************/	
	public void Ottieni_Elenco_Eventi_dinuovo() {
		// Reload started by a broadcast. It works like Ottieni_Elenco_Eventi, but it dismisses no
		// dialog and posts to the UI only when the fetch throws no JSONException. In that case it
		// posts only to re-enable Leggi, and the rows on screen stay as they were.
		new Thread()
		{
		 public void run()
		 {
		  try {			   
		   // Rows and the adapter are only touched inside Runnables posted to this main-looper
		   // Handler, never from the worker thread.
		   Handler mHandler = new Handler(Looper.getMainLooper());
		   
		   //trovo l'ultimo id
		   appState.EventiCloud.clear();
		   int ultimoid = 0;
		   ultimoid = appState.GetLastEvent(IndiceCentrale, 0, -1, 2, -1);
		   appState.GetEvents(IndiceCentrale, 0, Integer.toString(ultimoid), -1, 2, -1, 100, false);
		   
		   mHandler.post(new Runnable() 
		   {
            public void run() 
            {  						
	         // Leggi is re-enabled before building the rows, so a failure while building them
	         // still allows later reads.
	         Leggi = true;
	         try {	        	 
	          if (rowItems.size() != 0) {
	           rowItems.clear();
	          }
	                   
	          if (appState.EventiCloud.size() != 0) {
	           for (int i = 0; i<appState.EventiCloud.size(); i++) {
	        	 // Restore events ("0" means not a restore) get the ripristino label after the
	        	 // description, e.g. "date\ndescription\n" versus "date\ndescription
	        	 // Ripristino\n".
	        	 if (appState.EventiCloud.get(i).IsRestore.equals("0")) {
	        		RowItem item = new RowItem(appState.EventiCloud.get(i).Id,appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + "\n",appState.EventiCloud.get(i).Acknowledge,"Guasti",appState.EventiCloud.get(i).ReadStatus);
	               rowItems.add(item);
	        	 } else {
	        		RowItem item = new RowItem(appState.EventiCloud.get(i).Id,appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + " " + ripristino + "\n",appState.EventiCloud.get(i).Acknowledge,"Guasti",appState.EventiCloud.get(i).ReadStatus);
		            rowItems.add(item);
	        	 }
	           }
	          
	          //setto l'elemento come letto
	          SetflagLetti();
	                   
	          //ordino x ack
	          Collections.sort(rowItems,appState.comparator_ack);
	                   
	          //utilizzco sto metodo per aggiornare l'adapter se gia l'ho inizializzato	                   	                    
	          if (adapter != null) {
	        	  adapter.updateNotifica(rowItems);
	          } else {
	        	  // the first load found no events, so there is no adapter yet
	        	  setListAdapter(adapter = new CustomAdapter(GuastiNotifiche.this.getActivity(), rowItems));
	          }
	         }
	        } catch (Exception e) {
	          e.printStackTrace();
	         }  						
		   }//chiudo il metodo run
		  });         
		  } catch (JSONException e) {
		   // On a failed fetch only the read flag is restored, posted to the main thread like
		   // every other write to Leggi from these threads.
		   new Handler(Looper.getMainLooper()).post(new Runnable()
		   {
		    public void run()
		    {
		     Leggi = true;
		    }
		   });
		   e.printStackTrace();
		  }
		 }
		}.start();
	}

	
	
	
	/******************************************************/
	/* Leggo tutti i dati                                 */
	/******************************************************/	
	public void Ottieni_Elenco_Eventi() {
		// First load, started from onActivityCreated. Unlike the other reads, it posts to the main
		// thread even after a JSONException, so the progress dialog is always dismissed and
		// whatever EventiCloud holds is shown.
		new Thread()
		{
		 public void run()
		 {
		  try {			   			   
		   
		   //trovo l'ultimo id
		   appState.EventiCloud.clear();
		   int ultimoid = 0;
		   ultimoid = appState.GetLastEvent(IndiceCentrale, 0, -1, 2, -1);
		   appState.GetEvents(IndiceCentrale, 0, Integer.toString(ultimoid), -1, 2, -1, 100, false);
		  
		  } catch (JSONException e) {
		   e.printStackTrace();
		  }
		  
		  Handler mHandler = new Handler(Looper.getMainLooper());
		  
		  mHandler.post(new Runnable() {
	       public void run() {  
			
	        // Dismisses the progress dialog shown in onActivityCreated before the rows are built.
	        Dialog.dismiss();  //elimino il progdialog	        
	        Leggi = true;
	        try {	        	 
	         if (rowItems.size() != 0) {
	          rowItems.clear();
	         }
	                   
	         // With no events no adapter is created here; a later reload that finds events creates
	         // it.
	         if (appState.EventiCloud.size() != 0) {
	          for (int i = 0; i<appState.EventiCloud.size(); i++) {
	        	if (appState.EventiCloud.get(i).IsRestore.equals("0")) {
	        	 RowItem item = new RowItem(appState.EventiCloud.get(i).Id,appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + "\n",appState.EventiCloud.get(i).Acknowledge,"Guasti",appState.EventiCloud.get(i).ReadStatus);
	             rowItems.add(item);
	        	} else {
	        	 RowItem item = new RowItem(appState.EventiCloud.get(i).Id,appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + " " + ripristino + "\n",appState.EventiCloud.get(i).Acknowledge,"Guasti",appState.EventiCloud.get(i).ReadStatus);
	             rowItems.add(item);
	        	}
	          }                   
	          
	          //setto l'elemento come letto
	          SetflagLetti();
	          
	          //ordino x ack
	          Collections.sort(rowItems,appState.comparator_ack);
	                   
	          // The first load creates the adapter; the other reads call updateNotifica (a reload
	          // makes it if this found no events).
	          adapter = new CustomAdapter(GuastiNotifiche.this.getActivity(), rowItems);
	          // Replaces any earlier adapter with one over rowItems; the reload and the read-more
	          // path instead call updateNotifica on the existing one.
	          setListAdapter(adapter);
	         }
	        } catch (Exception e) {
	         e.printStackTrace();
	        }	        
	       }
	      });
		 }
		}.start();
	}
	
	
	
	
	/******************************************************/
	/* Leggo altri Messaggi                               */
	/******************************************************/	
	public void LeggiMoreDati() {
		// Fetches the next block of events after the Id of the last element of EventiCloud,
		// passing true where the other reads pass false. The posted code then rebuilds rowItems
		// from the whole of EventiCloud, not only from the new events.
		new Thread()
		{
		 public void run()
		 {
		  try {			   
		   Handler mHandler = new Handler(Looper.getMainLooper());
		   
		   //trovo l'ultimo id
		   String ultimoid = appState.EventiCloud.get(appState.EventiCloud.size()-1).Id;
		   appState.GetEvents(IndiceCentrale, 0, ultimoid, -1, 2, -1, 100, true);
		   
		   mHandler.post(new Runnable() 
		   {
            public void run() 
            {  						
	         Leggi = true;
	         try {	        	 
	          if (rowItems.size() != 0) {
	           rowItems.clear();
	          }
	                   
	          if (appState.EventiCloud.size() != 0) {
	           for (int i = 0; i<appState.EventiCloud.size(); i++) {
	        	 if (appState.EventiCloud.get(i).IsRestore.equals("0")) {
                  RowItem item = new RowItem(appState.EventiCloud.get(i).Id,appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + "\n",appState.EventiCloud.get(i).Acknowledge,"Guasti",appState.EventiCloud.get(i).ReadStatus);
	              rowItems.add(item);
	        	 } else {
	        	  RowItem item = new RowItem(appState.EventiCloud.get(i).Id,appState.EventiCloud.get(i).EventDate + "\n" + appState.EventiCloud.get(i).Description + " " + ripristino + "\n",appState.EventiCloud.get(i).Acknowledge,"Guasti",appState.EventiCloud.get(i).ReadStatus);
		              rowItems.add(item);
	        	 }		              
	           }                                 
	          
	           // Here the rows are sorted and shown before they are marked read, and nothing is
	           // refreshed if no adapter exists yet.
	           if (adapter != null && rowItems.size() != 0) {
	            Collections.sort(rowItems,appState.comparator_ack);	//ordino x ack
	            adapter.updateNotifica(rowItems);
		        SetflagLetti();  //setto l'elemento come letto
	           }
	          }
	         } catch (Exception e) {
	          e.printStackTrace();
	         }	        
	         
		   }//chiudo il metodo run
		  });         
		  } catch (JSONException e) {
		   new Handler(Looper.getMainLooper()).post(new Runnable()
		   {
		    public void run()
		    {
		     Leggi = true;
		    }
		   });
		   e.printStackTrace();
		  }
		 }
		}.start();
	}
	
	
	


	/*************************************/
	/* Setto l'elemento come letto       */
	/*************************************/
	public void SetflagLetti() {
		// A copy is taken so the worker loop never iterates rowItems while the UI thread clears
		// and refills it. The RowItem objects are shared, so setLetto on the copy also changes the
		// rows that are shown.
		final List<RowItem> righe = new ArrayList<RowItem>(rowItems);
		new Thread()
		{
		 public void run()
		 {
		  try {
		   Handler mHandler = new Handler(Looper.getMainLooper());
		   boolean res = false;
		   if (righe.size() != 0) {
		    for (int i = 0; i<righe.size(); i++) {
		     try {
		      // Only rows whose read status parses to 0 are sent; a non-numeric status or event id
		      // throws NumberFormatException, which the outer catch stops, so the remaining rows
		      // are skipped.
		      if (Integer.parseInt(righe.get(i).getLetto()) == 0){
		    	  
		       res = appState.SetEventsFlag(IndiceCentrale, Integer.parseInt(righe.get(i).getEventId()),  Integer.parseInt(righe.get(i).getEventId()), -1, 1);
		       // The local read flag changes only when the cloud call reports success, so a failed
		       // row stays unread and is sent again on the next pass.
		       if (res == true) {
		        righe.get(i).setLetto(Integer.toString(1));
		       }
		      }
		     } catch (JSONException e) {
		      e.printStackTrace();
		     }
		    }
		   }
		              
		   mHandler.post(new Runnable() 
		   {
            public void run() 
            {  			   
	         // The refresh is skipped when the adapter is gone, for example after onDestroyView,
	         // or when the list has been emptied.
	         if (adapter != null && rowItems.size() != 0) {	             
	          adapter.updateNotifica(rowItems);	             
	         }
		   }//chiudo il metodo run
		  });                          
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		 }
		}.start();
	}

	
	
	
	
	/*************************************/
	/* Setto il messaggio come ACK       */
	/*************************************/
	public void SetFlagAck() {
		// The row object is taken on the UI thread before the thread starts, so a later reload or
		// re-sort cannot change which event gets acknowledged.
		final RowItem riga = rowItems.get(QualeAck);
		new Thread()
		{
		 public void run()
		 {
		  try {
		   Handler mHandler = new Handler(Looper.getMainLooper());

		   boolean res = appState.SetEventsAck(Integer.parseInt(riga.getEventId()));
		   if (res == true) {
		    // On success the row's icon value is set to "1" directly on the shared object; the
		    // re-sort below then moves it.
		    riga.setIcon(Integer.toString(1));
		   }
		              
		   mHandler.post(new Runnable() 
		   {
            public void run() 
            {  			   
	         // The adapter is null when no load has created one yet or after onDestroyView; in
	         // that case nothing is redrawn.
	         if (adapter == null) return;
	         Collections.sort(rowItems,appState.comparator_ack);
             adapter.updateNotifica(rowItems);    
	        }//chiudo il metodo run
		   });                          
		  } catch (JSONException e) {
		   e.printStackTrace();
		  }
		 }
		}.start();
	}	
	
	
	
	
	@Override
	public void onDestroyView() {
	 super.onDestroyView();
	 // Clearing adapter makes the posted refreshes of SetFlagAck and SetflagLetti skip their
	 // update. The progress dialog is dismissed in case the first load has not finished.
	 adapter = null;
	 rowItems.clear();
	 Dialog.dismiss();
	 }
	
}
