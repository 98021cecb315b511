package share.applicazione;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service for a socket link with the cloud. Principale only creates an instance (field websocket)
 * and never starts, binds or calls it, so it has no work and offers no binding.
 */
public class SocketService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
