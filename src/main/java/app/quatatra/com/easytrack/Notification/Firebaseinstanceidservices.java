/*
 * Responds to Firebase instance ID token refreshes by fetching the current token, whose returned
 * value is discarded.
 */
package app.quatatra.com.easytrack.Notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class Firebaseinstanceidservices extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}
