/*
 * A list fragment that inflates its layout, starts with an empty row list, and, only while
 * resumed, listens for "conto_badge" broadcasts from senders holding the C2D_MESSAGE permission.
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

import com.share.applicazione.Manifest;
import com.sicurit.sicu.R;

import java.util.ArrayList;
import java.util.List;

public class Disinserimento extends ListFragment {
	GestioneDB myDbHelper;
	CustomAdapter adapter;
	String letto[];
	String Id[];
	String centrale[];
	String nome[];
	String menutitles[];
	int cnt;
	String Yes;
    String annulla;
	private List<RowItem> rowItems;
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    // Inflated without a parent, so layout parameters of the root view are not taken from the
	    // container.
	    return inflater.inflate(R.layout.fragment_disinserimento, null, false);
	  }

	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Recreated each time the activity is created, so rows never carry over from an earlier
	    // instance.
	    rowItems = new ArrayList<RowItem>();
	  }
		  
	@Override
	  public void onResume() {
		// Registration here and unregistration in onPause must stay paired; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		getActivity().registerReceiver(mMessageReceiver, new IntentFilter("conto_badge"), Manifest.permission.C2D_MESSAGE, null);
	  super.onResume();
	}
  @Override
  public void onPause() {
	  getActivity().unregisterReceiver(mMessageReceiver);
  super.onPause();
  }
private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
@Override
public void onReceive(Context context, Intent intent) {
   // Extract data included in the Intent
   String message = intent.getStringExtra("message");
  
   
}
};
	
}
