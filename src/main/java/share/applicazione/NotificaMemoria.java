package share.applicazione;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

import me.leolin.shortcutbadger.ShortcutBadger;
import com.sicurit.sicu.R;

import java.util.HashMap;

/**
 * Notification history of the current cloud panel: one tab per list fragment, swapped into
 * android.R.id.tabcontent as in SettingsFragment. The fragments find the panel themselves; the
 * extra "tipo" only picks the first tab, with the values the push sets: "0" alarm, "1" fault,
 * "2" anything else.
 */
public class NotificaMemoria extends FragmentActivity implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
	private TabInfo mLastTab = null;
	private Typeface tf;
	glob appState;
	TextView tv;
	Button bthomenotifica, btprevnotifica;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificamemoria);
		appState = ((glob) getApplicationContext());
		tf = Typeface.createFromAsset(getAssets(), "fonts/DINRoundPro.otf");
		// The history is open: the launcher badge goes to 0 and the push server's count restarts.
		ShortcutBadger.with(getApplication()).count(0);
		final String token = getSharedPreferences("Generale", 0).getString("token", "");
		if (!token.isEmpty())
			new Thread() {
				public void run() {
					new Api_Cloud().resetbadge(token);
				}
			}.start();
		oggetti();
		initialiseTabHost();
		String tab;
		if (savedInstanceState != null && savedInstanceState.getString("tab") != null)
			tab = savedInstanceState.getString("tab");
		else
			tab = tab_da_tipo(getIntent().getStringExtra("tipo"));
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTabByTag(tab);
		// The first tab is already current, so selecting it again fires no change.
		if (mLastTab == null)
			onTabChanged(mTabHost.getCurrentTabTag());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tab", mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	/** "1" faults, "2" other events, anything else (the main button's "0" too) alarms. */
	static String tab_da_tipo(String tipo) {
		if ("1".equals(tipo))
			return "Guasti";
		if ("2".equals(tipo))
			return "Messaggi";
		return "Allarmi";
	}

	private void initialiseTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		addTab("Allarmi", R.string.tab_allarmi, R.drawable.areeallarme, AllarmeSabotaggio.class);
		addTab("Guasti", R.string.tab_guasti, R.drawable.zoneguasto, GuastiNotifiche.class);
		addTab("Messaggi", R.string.tab_messaggi, R.drawable.messaggi, Messaggi.class);
		addTab("Inserimento", R.string.tab_inserimento, R.drawable.icototale, Inserimento.class);
		addTab("Disinserimento", R.string.tab_disinserimento, R.drawable.icodisinserito, Disinserimento.class);
		addTab("Cloud", R.string.cloud, R.drawable.ic_cloud, MessaggiCloud.class);
		addTab("Tutte", R.string.tab_tutte, R.drawable.messaggi, AllNotifiche.class);
	}

	/**
	 * A fragment the FragmentManager restored under the same tag is detached, so only the one
	 * chosen in onTabChanged is shown.
	 */
	private void addTab(String tag, int titolo, int icona, Class<?> clss) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(getTabIndicator(this, titolo, icona));
		tabSpec.setContent(new TabFactory(this));
		TabInfo tabInfo = new TabInfo(tag, clss);
		tabInfo.fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		mapTabInfo.put(tag, tabInfo);
		mTabHost.addTab(tabSpec);
	}

	private View getTabIndicator(Context context, int title, int icon) {
		View view = LayoutInflater.from(context).inflate(R.layout.indicatore_all, null);
		ImageView iv = (ImageView) view.findViewById(R.id.imagine_notifica);
		iv.setImageResource(icon);
		TextView tv = (TextView) view.findViewById(R.id.testoTab);
		tv.setText(title);
		tv.setTypeface(tf);
		return view;
	}

	/** Detaches the old tab's fragment and adds (first visit) or attaches the new one. */
	@Override
	public void onTabChanged(String tag) {
		TabInfo newTab = mapTabInfo.get(tag);
		if (mLastTab == newTab)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mLastTab != null && mLastTab.fragment != null)
			ft.detach(mLastTab.fragment);
		if (newTab != null) {
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(this, newTab.clss.getName());
				ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
			} else
				ft.attach(newTab.fragment);
		}
		mLastTab = newTab;
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void oggetti() {
		tv = (TextView) findViewById(R.id.centralenotificadettaglio);
		tv.setText(appState.getDescrizione());
		tv.setTypeface(tf);
		bthomenotifica = (Button) findViewById(R.id.homenotifica);
		bthomenotifica.setTypeface(tf);
		bthomenotifica.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(NotificaMemoria.this, Principale.class));
			}
		});
		// The screen is opened from the main screen (button or push), so Prev goes back there.
		btprevnotifica = (Button) findViewById(R.id.prevnotifica);
		btprevnotifica.setTypeface(tf);
		btprevnotifica.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(NotificaMemoria.this, Principale.class));
			}
		});
	}

	/** Zero-size placeholders: the visible content comes from the fragments. */
	class TabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	private static class TabInfo {
		private String tag;
		private Class<?> clss;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clazz) {
			this.tag = tag;
			this.clss = clazz;
		}
	}
}
