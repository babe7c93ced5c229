// Stand-in for the push service's RemoteMessage: a message's key/value data, so the app's code runs
// without the real push service. Deliver one with service.onMessageReceived(new RemoteMessage(map)).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
