/*
 * Robolectric tests of the main screen after a stored sign-in. They check the first screen it
 * opens, the screen restored from preferences and its toolbar title, and the device token it
 * registers with the fleet server. They also cover the fall-back to login when the stored password
 * is refused, and the drawer and social icons. Screens are reached through AppDriver, and the
 * title helper reads the toolbar text.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import layout.CheckInOutFragment;
import layout.DrivingCoachFragment;
import layout.HistoryFragment;
import layout.LastPostionFragment;
import layout.NotificationFragment;
import layout.SettingFragment;
import layout.VehicleMaintenance;
import layout.VehicleStatusFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void storedSignInOpensTheTrackerAndRegistersTheDeviceOnce() throws Exception {
        MainActivity main = AppDriver.signIn();
        assertTrue(AppDriver.screen(main) instanceof LastPostionFragment);
        assertEquals("Tracker", title(main));
        assertEquals(5, main.user.getCarsDetails().size());

        // The wait ends once the Firebase token is stored as device_token. The server's answer for
        // that token, cut at the first '<', must then not be "-1".
        String token = FirebaseInstanceId.getInstance().getToken();
        FleetServerRunner.waitFor(() -> token.equals(AppDriver.prefs().getString("device_token", null)));
        assertNotEquals("-1", ApiHandler.GetNot(token).split("<")[0]);

        // With the toasts cleared, a second start must show no toast at all.
        ShadowToast.reset();
        AppDriver.startMain();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void startRestoresTheCarAndTheDefaultScreen() throws Exception {
        // The preferences are written before sign-in, so MainActivity reads car 2003 and the
        // History screen as it starts.
        AppDriver.prefs().edit().putString("setselectedVehicle_CarId", "2003").putString("defaultView", "History").commit();
        MainActivity main = AppDriver.signIn();
        assertEquals("2003", main.user.getSelectedVehicle().getCarId());
        assertTrue(AppDriver.screen(main) instanceof HistoryFragment);
        assertEquals("History", title(main));
    }

    @Test
    public void refusedStoredSignInGoesBackToLogin() throws Exception {
        AppDriver.storeSignIn(AppDriver.USER, "changed");
        // The server must be running before the activity is built, because the activity signs in
        // with the stored credentials while it starts.
        FleetServerRunner.start();
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        FleetServerRunner.waitFor(() -> "Wrong Username/Password".equals(AppDriver.lastToast()));
        assertEquals(LoginActivity.class, AppDriver.nextStarted(main));
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() throws Exception {
        MainActivity main = AppDriver.signIn();
        // Each row holds the drawer item id, the fragment class it must show, and the toolbar
        // title.
        Object[][] screens = {
                {R.id.nav_lastPosition, LastPostionFragment.class, "Trackers"},
                {R.id.nav_valet, CheckInOutFragment.class, "Valet"},
                {R.id.nav_history, HistoryFragment.class, "History"},
                {R.id.nav_setting, SettingFragment.class, "Setting"},
                {R.id.nav_notification, NotificationFragment.class, "Notifications"},
                {R.id.nav_vehicle_maintenance, VehicleMaintenance.class, "Vehicle Maintenance"},
                {R.id.nav_driving_coach, DrivingCoachFragment.class, "Driving Coach"},
                {R.id.nav_vehicle_status, VehicleStatusFragment.class, "Vehicle Status"}};
        for (Object[] screen : screens) {
            assertEquals(screen[1], AppDriver.open(main, (Integer) screen[0]).getClass());
            assertEquals(screen[2], title(main));
        }
    }

    @Test
    public void socialIconsOpenTheBrowser() throws Exception {
        MainActivity main = AppDriver.signIn();
        // Each icon must start an ACTION_VIEW intent with an https address.
        for (int icon : new int[]{R.id._image_facebook, R.id._image_twetter}) {
            main.findViewById(icon).performClick();
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https", browser.getData().getScheme());
        }
    }
}
