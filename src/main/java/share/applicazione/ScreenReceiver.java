package share.applicazione;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen: registered by aree for ACTION_SCREEN_ON/OFF; aree and comandi restart their
 * polling in onResume when the screen is not known to be on. It starts true, so a first onResume
 * does not look like a return from screen-off.
 */
public class ScreenReceiver extends BroadcastReceiver {

	public static boolean screenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			screenOn = false;
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			screenOn = true;
	}
}
