/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging is not served):
 * a push message made from a Bundle, as the real class is. getFrom() is the sender ("from"),
 * getData() the other String entries, without the transport's own keys.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String) || key.equals("from") || key.equals("message_type")
                    || key.equals("collapse_key") || key.startsWith("google.") || key.startsWith("gcm."))
                continue;
            data.put(key, (String) value);
        }
        return Collections.unmodifiableMap(data);
    }
}
