package app.quatatra.com.easytrack.Notification;

import android.content.Intent;

public class GCMTokenRefreshListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

    /**
     * Google Play services calls this when the Instance ID token changes.
     */
    @Override
    public void onTokenRefresh() {
        // Start the registration service again for the updated Instance ID token.
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
