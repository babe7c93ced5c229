/*
 * Handles GCM pushes by reading the message string from the bundle, posting a notification with it
 * and saving it through DatabaseHelper. sendNotification builds a notification whose tap intent
 * targets NotificationFragment, posts it under a time-derived id, then calls onMessage to insert
 * the text; onDropTable drops the stored table through the same helper.
 */
package app.quatatra.com.easytrack.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import app.quatatra.com.easytrack.Handlar.DatabaseHelper;
import app.quatatra.com.easytrack.R;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Date;

import layout.NotificationFragment;

public class GCMPushReceiverService extends GcmListenerService {

    private int NOTIFICATION_ID;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        sendNotification(message);


    }

    private void sendNotification(String message) {
        Intent intent = new Intent(this, NotificationFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Not one-shot: every notification shares this intent, so each tap must still open it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The second setContentText call overrides the first, so the notification shows the
        // received message rather than the fixed text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.e_app_icon_3x)
                .setContentText("My GCM message :X:X")
                .setContentText(message)
                .setColor(Color.RED)
                .setContentTitle("EasyTrack")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // As in the Firebase handler, the cast truncates the millisecond time to an int before
        // halving, so messages a millisecond or two apart may share an id and the later
        // notification replaces the earlier one.
        NOTIFICATION_ID = (int) new Date().getTime() / 2;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // The text is stored only after the notification has been posted, using this service as
        // the database context.
        onMessage(this, message);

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
