/*
 * Shows a fixed long toast for every broadcast it receives and then aborts that broadcast; its
 * constructor accepts an activity but keeps no reference to it.
 */
package app.quatatra.com.easytrack.Notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class GCMMainActivityBroadcastReceiver extends BroadcastReceiver {


    public GCMMainActivityBroadcastReceiver(Activity activity) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "hola", Toast.LENGTH_LONG).show();
        // Skip any other broadcast receiver
        abortBroadcast();
    }
}
