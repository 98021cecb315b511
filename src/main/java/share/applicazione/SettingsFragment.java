/*
 * Shows a settings screen whose tabs each swap a support-library Fragment in and out of the tab
 * content area, with a header showing network icons, the current description and scenario, and two
 * navigation buttons. onCreate reads the "Generale" preferences to choose which per-unit
 * preference file to open, and that file's "Type" value picks the starting tab. The first tab
 * shows IpAddress; a second tab showing Cloud is added only for some Config customisation values.
 * Tab switches go through onTabChanged, which detaches the fragment in mLastTab and attaches or
 * creates the new one.
 */
package share.applicazione;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.HashMap;

public class SettingsFragment extends FragmentActivity implements
		TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	/**
	 * Maps a tab tag ("Tab1" or "Tab2") to its TabInfo; it is a raw HashMap, so onTabChanged casts
	 * what it gets back.
	 */
	private HashMap mapTabInfo = new HashMap();
	/**
	 * TabInfo whose fragment is currently attached; it is null until onTabChanged first runs a
	 * transaction.
	 */
	private TabInfo mLastTab = null;
	private Typeface tfbold, tf;
	/**
	 * tipo holds the stored "Type"; tag is the tab index later passed to setCurrentTab.
	 */
	private int tipo, tag;
	private String tab;
	SharedPreferences mypref;
	String daticentrale, daticentrale1;
	glob appState;
	String annulla = "";
	String testo;
	String Yes;

	String elimina;
	String elimina2;
	String eliminate;
	Button bthomeimpo;
	Button btprevimpo;
	ImageView imgwifi;
	ImageView img3g;
	TextView tv, tvscenario;
	String Num;
	int NUM;
	/**
	 * Set to 1 by tipo_connessione when that network type is connected; otherwise left at the int
	 * default 0, which vedo_img_connessione reads as "not connected".
	 */
	int MOBILE;
	int WIFI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_fragment);
		appState = ((glob) getApplicationContext());
		elimina2 = getString(R.string.elimina2);
		elimina = getString(R.string.elimina);
		eliminate = getString(R.string.eliminate);
		testo = getString(R.string.nomealert);
		Yes = getString(R.string.Yes);
		annulla = getString(R.string.labelannulla);

		tfbold = Typeface.createFromAsset(getAssets(),
				"fonts/DINRoundPro-Bold.otf");

		SharedPreferences preferences = this.getSharedPreferences("Generale",
				0);

		String Cloud = preferences.getString("Cloud", "0");
		String num_centrale = preferences.getString("centrale", "0");
		// "0" is both the default and a possible stored value and maps to "Dati"; any other value
		// is parsed, so "2" gives "Dati2", and a non-numeric value makes parseInt throw
		// NumberFormatException.
		if("0".equals(num_centrale)) {
			daticentrale = "Dati";

		} else {
			daticentrale = "Dati"+Integer.parseInt(num_centrale);
		}
		mypref = getSharedPreferences(daticentrale, 0);
		tipo = mypref.getInt("Type", 0);

		// Only Type 0 and 1 are handled; any other value leaves tab null and tag 0.
		switch (tipo) {
		case 0:

			tab = "Tab1";
			tag = 0;
			break;
		case 1:

			tab = "Tab2";
			tag = 1;
			break;
		}
		tf = Typeface
				.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		
		imgwifi = (ImageView)findViewById(R.id.icowifi);
		img3g = (ImageView)findViewById(R.id.ico3g);
		// Order matters: tipo_connessione sets WIFI and MOBILE before vedo_img_connessione reads
		// them, and oggetti needs tf, which is loaded just above.
		tipo_connessione();
		vedo_img_connessione();
		oggetti();
		initialiseTabHost(savedInstanceState);
		// On recreation, the tab saved by onSaveInstanceState overrides the starting tab chosen
		// from tipo. The listener is already registered at this point, so the change goes through
		// onTabChanged.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	/**
	 * The args bundle is the saved state, possibly null, and becomes every tab fragment's
	 * arguments. The first fragment is shown by calling onTabChanged directly, because the
	 * listener is registered only at the end.
	 */
	private void initialiseTabHost(Bundle args) {

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabInfo tabInfo = null;

		SettingsFragment.addTab(
				this,
				this.mTabHost,
				this.mTabHost.newTabSpec("Tab1").setIndicator(
						getTabIndicator(this, R.string.P2P, R.drawable.impoico)),
				(tabInfo = new TabInfo("Tab1", IpAddress.class, args)));

		// tabInfo is the object created by the assignment inside the addTab call.
		mapTabInfo.put(tabInfo.tag, tabInfo);
		
		
		if ((Config.Tipo_personalizzazione == appState.CLIENTI_ITALIANI)
				|| (Config.Tipo_personalizzazione == appState.CLIENTI_HESA)
				|| (Config.Tipo_personalizzazione == appState.CLIENTI_AUSTRALIA)
				||(Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT)) {

			SettingsFragment.addTab(
					this,
					this.mTabHost,
					this.mTabHost.newTabSpec("Tab2").setIndicator(
							getTabIndicator(this, R.string.cloud,
									R.drawable.ic_cloud)),
					(tabInfo = new TabInfo("Tab2", Cloud.class, args)));

			mapTabInfo.put(tabInfo.tag, tabInfo);

		}
		
		// Runs before setOnTabChangedListener, so this direct call attaches the starting fragment
		// and the setCurrentTab below does not trigger a second switch.
		onTabChanged(tab);
		
		mTabHost.setCurrentTab(tag);
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Inflates one indicator per tab from a title string resource and an icon resource; parent is
	 * null, so the view is not attached here.
	 */
	private View getTabIndicator(Context context, int title, int icon) {
		View view = LayoutInflater.from(context).inflate(R.layout.indicatore_all, null);

		ImageView iv = (ImageView) view.findViewById(R.id.imagine_notifica);
		iv.setImageResource(icon);

		TextView tv = (TextView) view.findViewById(R.id.testoTab);
		tv.setText(title);
		return view;
	}

	/**
	 * Static, but takes the activity so it can create the inner TabFactory and reach the fragment
	 * manager. If a fragment already exists under this tag, for example after recreation, it is
	 * stored in TabInfo and detached at once, so that only onTabChanged decides what is visible.
	 */
	private static void addTab(SettingsFragment activity,
			TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {

		// TabHost needs content for each tab, so it gets an empty placeholder view; the real UI is
		// the fragment placed in tabcontent.
		tabSpec.setContent(activity.new TabFactory(activity));
		String tag = tabSpec.getTag();
		tabInfo.fragment = (Fragment) activity.getSupportFragmentManager()
				.findFragmentByTag(tag);

		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			activity.getSupportFragmentManager().executePendingTransactions();

		}
		tabHost.addTab(tabSpec);

	}

	@Override
	public void onTabChanged(String tag) {

		TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);
		// Once the preference file has a "Type" key and a tab is already shown, newTab is replaced
		// by mLastTab. The comparison below then finds no change, and the shown fragment stays
		// even though the tab selection moves.
		if ((mypref.contains("Type"))&&(mLastTab != null)) {
			newTab = mLastTab;
		}

		if (this.mLastTab != newTab) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			if (this.mLastTab != null) {
				if (this.mLastTab.fragment != null) {
					ft.detach(this.mLastTab.fragment);
					

				}
			}
			if (newTab != null) {
				// The first visit creates the fragment from its class name and args and adds it
				// under the tab tag, which is the tag addTab looks up after recreation; later
				// visits reattach the same instance.
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(this,
							newTab.clss.getName(), newTab.args);
					ft.add(android.R.id.tabcontent, newTab.fragment,
							newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}

			this.mLastTab = newTab;
			ft.commit();
			// Runs the commit immediately, so the fragment change is complete before the method
			// returns.
			this.getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * An inner class, so addTab creates it through activity.new; each call returns a zero-size
	 * empty View.
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * Holds a tab's tag, its fragment class and args, and the fragment instance, which is created
	 * lazily in onTabChanged.
	 */
	private class TabInfo {

		private String tag;
		private Class clss;
		private Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}

	}
	
	public void vedo_img_connessione() {
		// Each icon follows its own flag; when neither flag is 1, both icons are hidden.
		if(WIFI==1 || MOBILE==1) {
			if(WIFI==1) {
				imgwifi.setVisibility(ImageView.VISIBLE);
			} else {
				imgwifi.setVisibility(ImageView.INVISIBLE);
			}
			if(MOBILE==1) {
				img3g.setVisibility(ImageView.VISIBLE);
			} else {
				img3g.setVisibility(ImageView.INVISIBLE);
			}
			
		} else {
			imgwifi.setVisibility(ImageView.INVISIBLE);
			img3g.setVisibility(ImageView.INVISIBLE);
		}
	}
	
	
	/**
	 * Looks up the Wi-Fi and mobile NetworkInfo separately. A flag becomes 1 only when its network
	 * is connected and is set to 0 only if an Error is thrown, so the result relies on the fields
	 * starting at 0.
	 */
	public  void tipo_connessione() {
		
		 ConnectivityManager connectivityManager = (ConnectivityManager) this   
		 .getSystemService(Context.CONNECTIVITY_SERVICE);   
		 NetworkInfo wifiNetworkInfo = connectivityManager   
		 .getNetworkInfo(ConnectivityManager.TYPE_WIFI);   
		 NetworkInfo mobNetworkInfo = connectivityManager   
		 .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		 if (wifiNetworkInfo != null) 
		 {
		 try {
		        if (wifiNetworkInfo.isConnected()) {
		            WIFI = 1;
		        }
		    } catch (Error e) {
		    	WIFI = 0;
		    }
		 }
		 
		 
		try {

			if (mobNetworkInfo != null && mobNetworkInfo.isConnected()) {

				MOBILE = 1;
			}

		} catch (Error e) {
			MOBILE = 0;
		}
		 }
	
	/**
	 * Wires home to Principale and back to settingsnew, fills the description and scenario from
	 * the application state, reads "num" from "Generale" (empty by default) and stores the current
	 * unit number from appState.
	 */
	public void oggetti() {
		
		bthomeimpo = (Button)findViewById(R.id.homeimpo);
		bthomeimpo.setTypeface(tf);
		bthomeimpo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent myIntent = new Intent(SettingsFragment.this, Principale.class);
				
				startActivity(myIntent);
			}
		});
		
		btprevimpo = (Button)findViewById(R.id.previmpo);
		btprevimpo.setTypeface(tf);
		btprevimpo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent myIntent = new Intent(SettingsFragment.this, settingsnew.class);
				
				startActivity(myIntent);
			}
		});
		
		tv = (TextView)findViewById(R.id.centralenotificadettaglio);	
		tv.setText(appState.getDescrizione());	
		tvscenario = (TextView)findViewById(R.id.tvscenarioattivosettings);
		tvscenario.setTypeface(tf);
		tvscenario.setText(appState.getDescrizioneScenario());
		
		SharedPreferences prefs = this.getSharedPreferences("Generale", 0);
		Num = prefs.getString("num", "");
		NUM = appState.getCentrale();
	}

}
