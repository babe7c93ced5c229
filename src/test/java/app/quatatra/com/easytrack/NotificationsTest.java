/*
 * Robolectric tests of push notifications and the Notifications screen. The registered helper
 * finds the single service that the manifest declares for a push action, loads it by name and sets
 * it up as Android would. Messages are then given to that service. The tests check the
 * notifications posted to the NotificationManager shadow and the messages stored through
 * DatabaseHelper, and how the Notifications screen lists them, including when the database cannot
 * be read. The last test runs the token-refresh services and the registration service they start,
 * and checks that the token is stored and sent only for a signed-in user.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.quatatra.com.easytrack.Classes.MessageInfo;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.DatabaseHelper;
import app.quatatra.com.easytrack.Notification.GCMRegistrationIntentService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The service the manifest registers for a push action, started as the push service would. */
    @SuppressWarnings("unchecked")
    private static <T extends Service> T registered(String action) throws Exception {
        // The query is limited to the app's own package. Exactly one service must answer the
        // action, and the assert message names the action if not.
        List<ResolveInfo> found = app().getPackageManager()
                .queryIntentServices(new Intent(action).setPackage(app().getPackageName()), 0);
        assertEquals(action, 1, found.size());
        // setupService creates the service, so its onCreate runs before the test calls it.
        return Robolectric.setupService((Class<T>) Class.forName(found.get(0).serviceInfo.name));
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void assertShown(Notification n, String text) {
        assertEquals(app().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static List<MessageInfo> stored() {
        // Each call opens the helper again and reads all stored messages.
        return new DatabaseHelper(app()).GetMsg();
    }

    /** Opens the Notifications screen from the drawer and waits until it has loaded. */
    private static View openNotifications() throws Exception {
        View root = AppDriver.open(AppDriver.signIn(), R.id.nav_notification).getView();
        // Loading ends in one of two states: the empty view shown, or the list given an adapter.
        // The wait accepts either one.
        FleetServerRunner.waitFor(() -> root.findViewById(R.id.notification_empty).getVisibility() == View.VISIBLE
                || ((ListView) root.findViewById(R.id.listView)).getAdapter() != null);
        return root;
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row for the position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firebaseMessageIsShownAndStoredWithItsDateAndTime() throws Exception {
        FirebaseMessagingService service = registered("com.google.firebase.MESSAGING_EVENT");
        // A message without a "Body" entry posts no notification and stores nothing.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        assertTrue(posted().isEmpty());
        assertTrue(stored().isEmpty());

        // The time is formatted to the minute both before and after the message. The stored day
        // and hour must equal one of the two, which still holds if the minute changes during the
        // call.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String before = minute.format(new Date());
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("Body", "Dune Truck over its limit")));
        String after = minute.format(new Date());

        assertEquals(1, posted().size());
        assertShown(posted().get(0), "Dune Truck over its limit");
        MessageInfo m = stored().get(0);
        assertEquals("Dune Truck over its limit", m.getMessageInfo());
        String when = m.getMessageDateDay() + " " + m.getMessageDateHour();
        assertTrue(when, when.equals(before) || when.equals(after));

        // A tap on each of two notifications opens the app each time.
        Thread.sleep(5);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("Body", "City Van 3 ignition on")));
        assertEquals(2, posted().size());
        // Sending each notification's content intent must start MainActivity, both for the first
        // notification and for the second.
        for (Notification n : posted()) {
            n.contentIntent.send();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void gcmMessageIsShownAndStored() throws Exception {
        GcmListenerService service = registered("com.google.android.c2dm.intent.RECEIVE");
        Bundle data = new Bundle();
        // GCM messages carry their text under the "message" key.
        data.putString("message", "City Van 3 ignition on");
        service.onMessageReceived("sender", data);

        assertEquals(1, posted().size());
        assertShown(posted().get(0), "City Van 3 ignition on");
        assertEquals("City Van 3 ignition on", stored().get(0).getMessageInfo());
    }

    @Test
    public void notificationsScreenListsTheStoredMessagesNewestFirst() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app());
        // The two messages are stored in this order and must be listed newest first, so the later
        // "off" message is in row 0.
        db.insertMsg("Dune Truck ignition on");
        db.insertMsg("Dune Truck ignition off");

        ListView list = openNotifications().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dune Truck ignition off", text(list, 0, R.id.textv_message));
        assertEquals("Dune Truck ignition on", text(list, 1, R.id.textv_message));
        String date = text(list, 0, R.id.textv_date);
        // The date shows the day as yyyy-MM-dd, one or more spaces, then the time as HH:mm.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d +\\d\\d:\\d\\d"));
    }

    @Test
    public void leavingTheNotificationsScreenBeforeItHasLoadedOpensTheNextScreen() throws Exception {
        MainActivity main = AppDriver.signIn();
        // openNow switches to Notifications without waiting for it to load. Asking for History
        // right away must still bring up the History screen.
        assertTrue(AppDriver.openNow(main, R.id.nav_notification) instanceof layout.NotificationFragment);
        assertTrue(AppDriver.open(main, R.id.nav_history) instanceof layout.HistoryFragment);
    }

    @Test
    public void notificationsScreenShowsTheEmptyViewWhenTheMessagesCannotBeRead() throws Exception {
        // mkdirs returns true only if it created the directory. A directory at the database's path
        // makes the messages unreadable, so the screen shows its empty view and the "Failed to get
        // the data!!" toast.
        assertTrue(app().getDatabasePath("notifications.db").mkdirs());
        View root = openNotifications();
        assertEquals(View.VISIBLE, root.findViewById(R.id.notification_empty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.notifications_not_empty).getVisibility());
        assertTrue(ShadowToast.showedToast("Failed to get the data!!"));
    }

    @Test
    public void tokenRefreshRegistersTheNewTokenForTheSignedInUser() throws Exception {
        FleetServerRunner.start();
        ((FirebaseInstanceIdService) registered("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
        ((InstanceIDListenerService) registered("com.google.android.gms.iid.InstanceID")).onTokenRefresh();
        // Both token-refresh services must start the GCM registration service, and the intent it
        // started with is used again below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());

        String token = InstanceID.getInstance(app()).getToken(app().getPackageName(), "GCM");
        // Runs the registration three times: signed out, with a refused password, then signed in.
        // The == compares references, and it is true only for the array element that holds
        // AppDriver.PASSWORD, so the token is expected in device_token only on the last run.
        for (String password : new String[]{null, "wrong", AppDriver.PASSWORD}) { // signed out, refused, signed in
            if (password != null) AppDriver.storeSignIn(AppDriver.USER, password);
            Robolectric.buildIntentService(GCMRegistrationIntentService.class, started).create().handleIntent();
            assertEquals(password == AppDriver.PASSWORD ? token : null, AppDriver.prefs().getString("device_token", null));
        }
        // Once the token is accepted, token_sent is true and the server no longer answers "-1" for
        // that token.
        assertTrue(AppDriver.prefs().getBoolean("token_sent", false));
        assertFalse("the server knows the token", ApiHandler.GetNot(token).equals("-1"));
    }
}
