/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging is not
 * served). A plain Service: a push is delivered by starting the service with an Intent whose
 * extras are the message's data (action com.google.android.c2dm.intent.RECEIVE or
 * com.google.firebase.MESSAGING_EVENT, as the real library receives it). The message is handed to
 * onMessageReceived on a worker thread, as the real service does, and the service then stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called on a worker thread for each message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the token changes; FirebaseMessaging.getToken gives the current one. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !(ACTION_RECEIVE.equals(intent.getAction()) || ACTION_MESSAGING_EVENT.equals(intent.getAction()))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        new Thread("FirebaseMessagingService") {
            public void run() {
                try {
                    onMessageReceived(new RemoteMessage(extras));
                } finally {
                    stopSelf(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
