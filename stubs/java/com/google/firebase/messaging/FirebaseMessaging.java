/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging is not served),
 * only the token getter. The real token comes from Google's servers; this one is the system
 * property "firebase.token" when set, else a random token made once per process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = System.getProperty("firebase.token");
            if (token == null || token.isEmpty()) {
                byte[] b = new byte[24];
                new SecureRandom().nextBytes(b);
                StringBuilder sb = new StringBuilder();
                for (byte x : b)
                    sb.append(String.format("%02x", x));
                token = sb.toString();
            }
        }
        return Tasks.forResult(token);
    }
}
