// Stand-in for the push service's messaging service: a plain Service whose onMessageReceived the
// app overrides, so the app's code runs without the real push service. Nothing calls it by itself;
// a test delivers a message by calling onMessageReceived directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
