/*
 * Sets up an area-arming list fragment: it inflates its layout and prepares an empty row list when
 * the activity is created. A receiver for "conto_badge" broadcasts is registered in onResume and
 * removed in onPause. It only reads the "message" extra and nothing else is done with it, so no
 * rows are ever filled in here.
 */
package share.applicazione;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.share.applicazione.Manifest;
import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.List;

public class Inserimento extends ListFragment{
	
	private List<RowItem> rowItems;
	CustomAdapter adapter;
	
	TextView titolo;
	GestioneDB myDbHelper;
	
	String[] values;	
	String[] nome;
	String[] Id;
	String[] letto;
	
	int cnt;
	
	//elementi del menu
	String[] menutitles;
	
	//variabili
	String Yes;					//titolo del messagedialogbox
	String annulla;				//titolo del messagedialogbox
	String[] centrale;
	
	
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {
	      return inflater.inflate(R.layout.fragment_inserimento, null, false);
	 }
	
	@Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	           
	     //inizializzazione
	     rowItems = new ArrayList<RowItem>();     
	 }
	
	
	
	
	/************************************************************/
    /* Registro il BroadcastReceiver                            */
    /************************************************************/
	@Override
	public void onResume() {
		// The sender must hold the C2D_MESSAGE permission. Registering here and unregistering in
		// onPause keeps the receiver active only while the fragment is resumed.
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
	        	
	        	// The message is read into a local variable only; no list or view is updated.
	        	String message = intent.getStringExtra("message");	        	
	       }};
	
	
	
	
}
