// Stand-in for the older instance id listener: a plain Service whose onTokenRefresh the app
// overrides, so the app's code runs without the real push service. Nothing calls it by itself.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
