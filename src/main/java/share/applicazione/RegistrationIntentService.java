package share.applicazione;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push registration, started by Principale. Gets the push token, keeps it as "token" in the
 * "Generale" preferences (Cloud reads it there to bind the token to the cloud account with
 * setprefs) and registers it with the push server (Api_Cloud.subscribe). The outcome goes to the
 * default preferences as "sentTokenToServer", and the local broadcast "registrationComplete" tells
 * Principale the registration is over.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean registrato = false;
		try {
			Task<String> richiesta = FirebaseMessaging.getInstance().getToken();
			String token = richiesta.isComplete() ? richiesta.getResult() : Tasks.await(richiesta);
			if (token != null && !token.isEmpty()) {
				SharedPreferences.Editor editor = getSharedPreferences("Generale", MODE_PRIVATE).edit();
				editor.putString("token", token);
				editor.apply();
				registrato = new Api_Cloud().subscribe(token);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sharedPreferences.edit().putBoolean("sentTokenToServer", registrato).apply();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
	}
}
