// Stand-in for the older cloud messaging listener: a plain Service whose onMessageReceived the app
// overrides, so the app's code runs without the real push service. Nothing calls it by itself; a
// test delivers a message by calling onMessageReceived(from, bundle) directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
