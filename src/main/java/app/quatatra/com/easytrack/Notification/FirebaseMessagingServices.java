/*
 * Turns incoming Firebase data messages into notifications and stores each message text locally.
 * onMessageReceived reads the Body entry, posts a notification on the Default channel that opens
 * MainActivity when tapped, then passes the same text to onMessage, which inserts it through
 * DatabaseHelper; onDropTable drops the stored table through the same helper.
 */
package app.quatatra.com.easytrack.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.quatatra.com.easytrack.Handlar.DatabaseHelper;
import app.quatatra.com.easytrack.MainActivity;
import app.quatatra.com.easytrack.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class FirebaseMessagingServices extends FirebaseMessagingService {

    private int NOTIFICATION_ID;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        // Messages carrying no data entries fall through, so they neither post a notification nor
        // get stored.
        if (data.size() > 0) {
            String body = data.get("Body");
            Uri sound =RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Log.d("msg", "onMessageReceived: " + body);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Not one-shot: every notification shares this intent, so each tap must still open it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id here has to match the one created below, or Android O and later will
            // not show the notification.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"Default")
                    .setSmallIcon(R.drawable.e_app_icon_3x)
                    .setContentTitle("EasyTrack")
                    .setContentText(body)
                    .setSound(sound)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O; creating the same id again on later messages
            // leaves the existing channel in place.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = new NotificationChannel("Default","Default channel",NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // The cast binds before the division, so the millisecond time is cut to its low 32
            // bits and then halved; messages a millisecond or two apart can share an id, and the
            // later notification replaces the earlier one.
            NOTIFICATION_ID = (int) new Date().getTime() / 2;
            mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            onMessage(this,body);
        }
    }



    protected void onMessage(Context context, String message){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.insertMsg(message);
    }



    protected void onDropTable(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.dropTable();
    }
}
