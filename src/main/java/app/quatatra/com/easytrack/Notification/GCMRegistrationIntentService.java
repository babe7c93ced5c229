package app.quatatra.com.easytrack.Notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the refreshed push token and registers it with the server for the signed-in user.
 */
public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String userDetails = sharedPreferences.getString("userDetails", null);
        if (userDetails == null) {
            return;
        }
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            // The login answer starts with "[userId]"; ids below zero mean the login was refused.
            String userId = ApiHandler.GetUserInfo(userDetails).split("<")[0].split("]")[0].replace("[", "");
            if (!userId.isEmpty() && !userId.startsWith("-") && ApiHandler.SendToken(userId, token).equals("1")) {
                sharedPreferences.edit().putBoolean("token_sent", true).putString("device_token", token).commit();
            }
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("token_sent", false).commit();
        }
    }
}
