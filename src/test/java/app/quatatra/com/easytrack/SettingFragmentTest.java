/*
 * Tests the settings screen of a signed-in MainActivity against the test server. It covers
 * distance units and start screen, the car wheel and each car's speed alert, auto block, blocked
 * zones and emergency contact. It also covers engine block by SMS with device credential checks,
 * the policy and contact links, sign-out cleanup and the PIN lock. Before each test SEND_SMS is
 * granted, the user signs in and the settings fragment is opened. The screen counts as loaded once
 * the speed-alert switch is enabled and the zone list has an adapter. Changing the car goes
 * through the wheel's change listener and waits for that state again. Results are checked on
 * screen and by reading ApiHandler or shared preferences.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.DatabaseHelper;
import app.quatatra.com.easytrack.Notification.FirebaseMessagingServices;
import layout.HistoryFragment;
import layout.TrackingFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private MainActivity main;
    private View v;

    @Before
    public void openSettings() throws Exception {
        // Granted up front so engine-block taps go on to the SMS screen; next() still skips any
        // permission request intents that are started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        main = AppDriver.signIn();
        v = settings(main);
    }

    /**
     * Also used by VehicleJobsTest; it is called again after a car change elsewhere or a fresh
     * MainActivity, to get the new fragment's view.
     */
    static View settings(MainActivity main) {
        final View view = AppDriver.open(main, R.id.nav_setting).getView();
        FleetServerRunner.waitFor(() -> ready(view));
        return view;
    }

    static boolean ready(View view) {
        // Both conditions together are the sign that the current car's data has loaded. pickCar
        // and settings wait on this after each change.
        return view.findViewById(R.id.switch_SpeedAlerts).isEnabled()
                && ((RecyclerView) view.findViewById(R.id.rv_setting)).getAdapter() != null;
    }

    private Switch speed() {
        return (Switch) v.findViewById(R.id.switch_SpeedAlerts);
    }

    private void pickCar(int index) {
        // The car wheel's first child is the NumberPicker.
        NumberPicker np = (NumberPicker) ((ViewGroup) v.findViewById(R.id.wv_carName)).getChildAt(0);
        int old = np.getValue();
        np.setValue(index);
        // NumberPicker.setValue does not notify its listener, so the test calls the listener
        // itself with the old and new index, as a scroll would.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, old, index);
        FleetServerRunner.waitFor(() -> ready(v));
    }

    private CheckBox zone(String name) {
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv_setting);
        // Only the rows now attached to the RecyclerView are searched, so a zone outside them is
        // reported as missing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((CheckBox) rv.getChildAt(i)).getText().toString().equals(name)) return (CheckBox) rv.getChildAt(i);
        }
        throw new AssertionError("no zone " + name);
    }

    /** The next activity the app started, past the permission requests. */
    static Intent next(Activity activity) {
        FleetServerRunner.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent in = shadowOf(activity).getNextStartedActivity();
        // Recurses past each intent whose action contains REQUEST_PERMISSIONS and returns the
        // first other one. Each step waits again, so a permission request with nothing after it
        // keeps waiting.
        return in.getAction() != null && in.getAction().contains("REQUEST_PERMISSIONS") ? next(activity) : in;
    }

    @Test
    public void unitsAndStartScreenAreStoredAndUsedByOtherScreens() throws Exception {
        // Nothing stored: MainActivity starts on the tracker, and so the screen shows it.
        assertTrue(((RadioButton) v.findViewById(R.id.tracking_activity)).isChecked());
        // Choosing miles stores "Miles" and redraws the speed text. 62 Mph is 100 km/h, the limit
        // shown for car index 0, converted and cut to whole miles.
        v.findViewById(R.id.miles).performClick();
        assertEquals("Miles", AppDriver.prefs().getString("distance_unit", null));
        FleetServerRunner.waitFor(() -> speed().getText().toString().equals("62 Mph"));
        // Choosing history as the start screen is checked by starting a new MainActivity below,
        // which must open on HistoryFragment.
        v.findViewById(R.id.history_activity).performClick();

        main = AppDriver.startMain();
        assertTrue(AppDriver.screen(main) instanceof HistoryFragment);
        ListView list = (ListView) AppDriver.screen(main).getView().findViewById(R.id.listView);
        FleetServerRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (!((app.quatatra.com.easytrack.Classes.HistoryListData) list.getAdapter().getItem(row)).Getplace().contains("Creekside")) row++;
        shadowOf(list).performItemClick(row);
        FleetServerRunner.waitFor(() -> AppDriver.screen(main) instanceof TrackingFragment);
        View replay = AppDriver.screen(main).getView();
        // Clicking a history row switches to TrackingFragment, and this starts replaying that
        // trip.
        replay.findViewById(R.id.iv_starttracking).performClick();
        TextView digit2 = (TextView) replay.findViewById(R.id.tv_kilmetrag2);
        // The replayed digits start at "0", so this waits until the odometer has been drawn.
        FleetServerRunner.waitFor(() -> !digit2.getText().toString().equals("0"));
        // The truck's odometer, about 84250 km, shown in miles.
        assertEquals("52", digit2.getText().toString() + ((TextView) replay.findViewById(R.id.tv_kilmetrag3)).getText());
    }

    @Test
    public void carWheelSelectsAndStoresTheCar() throws Exception {
        pickCar(3);
        // Wheel index 3 stores both the car id and the wheel position in preferences.
        assertEquals("2004", AppDriver.prefs().getString("setselectedVehicle_CarId", null));
        assertEquals(3, AppDriver.prefs().getInt("setselectedVehicle_wheel", -1));
        assertEquals("50 Km/h", speed().getText().toString());
        // Zones load after the car, so this waits for a checked zone before the unchecked one is
        // asserted.
        FleetServerRunner.waitFor(() -> zone("Old Town").isChecked());
        assertFalse(zone("Port Area").isChecked());
        assertEquals("off", ((TextView) v.findViewById(R.id.Button_EmergencyContact)).getText().toString());

        // A new MainActivity reads the stored car back into its user, and the wheel reopens at the
        // stored index.
        main = AppDriver.startMain();
        assertEquals("2004", main.user.getSelectedVehicle().getCarId());
        v = settings(main);
        assertEquals(3, ((NumberPicker) ((ViewGroup) v.findViewById(R.id.wv_carName)).getChildAt(0)).getValue());

        // A car picked on another screen is the one the wheel shows and the screen is for.
        VehicleJobsTest.switchCar(AppDriver.open(main, R.id.nav_vehicle_maintenance).getActivity().findViewById(R.id.tv_carname_maintenanceitems), 0);
        // The maintenance screen set car index 0, so the reopened settings must follow it and show
        // that car's limit.
        v = settings(main);
        assertEquals(0, ((NumberPicker) ((ViewGroup) v.findViewById(R.id.wv_carName)).getChildAt(0)).getValue());
        assertEquals("100 Km/h", speed().getText().toString());
    }

    @Test
    public void engineBlockOpensTheSmsScreenWithTheServersText() {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above empties the started-activity queue, so next() sees only what this tap
        // starts. The number and the text of the SMS come from the server.
        v.findViewById(R.id.image_blockEngine).performClick();
        Intent sms = next(main);
        assertEquals("sms:+971500000101", sms.getDataString());
        assertEquals("ENGINE OFF 4711", sms.getStringExtra("sms_body"));

        // With a secure keyguard, both block and unblock first ask for the device credential. The
        // SMS follows only an OK result.
        KeyguardManager km = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsKeyguardSecure(true);
        shadowOf(km).setIsDeviceSecure(true);
        v.findViewById(R.id.image_unblockEngine).performClick();
        Intent confirm = next(main);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        // Handing RESULT_OK back to the activity stands in for a confirmed credential, after which
        // the ENGINE ON message is started.
        shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, null);
        assertEquals("ENGINE ON 4711", next(main).getStringExtra("sms_body"));

        v.findViewById(R.id.image_blockEngine).performClick();
        // A cancelled credential check gives a toast and no SMS.
        shadowOf(main).receiveResult(next(main), Activity.RESULT_CANCELED, null);
        assertEquals("Not Authenticated", AppDriver.lastToast());
    }

    @Test
    public void autoBlockShowsTheServerStateAndSendsChanges() {
        pickCar(4);
        Switch auto = (Switch) v.findViewById(R.id.switch_AutoBlock);
        // The server value is read first, so the test works whichever state it starts in. "1" is
        // expected to show the switch as checked.
        String before = ApiHandler.getAutoBlock("2005");
        FleetServerRunner.waitFor(() -> auto.isChecked() == before.equals("1"));
        auto.performClick();
        // The tap must change the stored value, in either direction.
        FleetServerRunner.waitFor(() -> !ApiHandler.getAutoBlock("2005").equals(before));
    }

    @Test
    public void autoBlockShownFromTheServerIsNotSentBack() throws Exception {
        // Car index 1 has id "2002". Its server state is set to "0" before the wheel loads it.
        ApiHandler.sendAutoBlock("2002", "0");
        NumberPicker np = (NumberPicker) ((ViewGroup) v.findViewById(R.id.wv_carName)).getChildAt(0);
        np.setValue(1);
        // The listener is fired without pickCar, so the wait for the screen below comes only after
        // the server state has changed.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 0, 1);
        // The loop below polls AsyncTask's shared pool until no task runs or waits. That way the
        // screen has read "0" before the server moves to "1".
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(20);
        // City Van 3's state was read; now it changes on the server, as from another device.
        ApiHandler.sendAutoBlock("2002", "1");
        try {
            FleetServerRunner.waitFor(() -> ready(v));
            AppDriver.settle();
            // If the screen sent its shown state back, the server would read "0" again; it must
            // stay "1". The finally block restores "0" for other tests.
            assertEquals("1", ApiHandler.getAutoBlock("2002"));
        } finally {
            ApiHandler.sendAutoBlock("2002", "0");
        }
    }

    @Test
    public void speedAlertAsksForALimitSendsKmhAndTurnsOff() {
        // Miles is chosen before the car, so the limit dialog asks in Mph.
        v.findViewById(R.id.miles).performClick();
        pickCar(2);
        // This car's alert may still be on from an earlier test, so it is turned off first and the
        // switch text reset.
        if (speed().isChecked()) {
            speed().performClick();
            FleetServerRunner.waitFor(() -> speed().getText().toString().equals("Speed Alerts"));
        }
        // Cancelled without a limit: the switch goes back off.
        speed().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_speedalert_cancel).performClick();
        FleetServerRunner.waitFor(() -> !speed().isChecked());

        speed().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please Enter the Speed Limit in Mph", ((TextView) dialog.findViewById(R.id.tv_speed_limit_msg)).getText().toString());
        EditText limit = (EditText) dialog.findViewById(R.id.et_speed_limit);
        // Empty, zero and negative are each refused with an error and the dialog stays open. The
        // error is cleared each time, so a stale one cannot pass the check.
        for (String bad : new String[]{"", "0", "-5"}) {
            limit.setText(bad);
            limit.setError(null);
            dialog.findViewById(R.id.but_speedalert_save).performClick();
            assertEquals("unacceptable speed value", String.valueOf(limit.getError()));
            assertTrue(dialog.isShowing());
        }
        limit.setText("50");
        dialog.findViewById(R.id.but_speedalert_save).performClick();
        FleetServerRunner.waitFor(() -> speed().getText().toString().equals("50 Mph"));
        // The limit reaches the server in km/h: 50 mph × 1.609 is about 80.5, stored as "80".
        assertEquals("80", ApiHandler.getSpeedLimit("2003").SpeedLimit);

        speed().performClick();
        FleetServerRunner.waitFor(() -> speed().getText().toString().equals("Speed Alerts"));
        // Switching off disables the alert on the server, and the text goes back to "Speed
        // Alerts".
        assertFalse(ApiHandler.getSpeedLimit("2003").enabled);
    }

    @Test
    public void blockedZonesAreSentInTheFormatTheyAreReadBack() {
        pickCar(1);
        zone("Port Area").performClick();
        zone("Downtown Core").performClick();
        // Checked zones are sent as ids joined by "-". Two zones give "1-6", and unchecking one
        // leaves "6".
        FleetServerRunner.waitFor(() -> String.join("-", ApiHandler.getZonesForCar("2002")).equals("1-6"));
        zone("Port Area").performClick();
        FleetServerRunner.waitFor(() -> String.join("-", ApiHandler.getZonesForCar("2002")).equals("6"));

        // A reopened screen takes checked states from the server, so the server format must read
        // back as sent.
        v = settings(main);
        FleetServerRunner.waitFor(() -> zone("Downtown Core").isChecked());
        assertFalse(zone("Port Area").isChecked());
    }

    @Test
    public void emergencyContactIsEditedAndShownOn() {
        TextView onOff = (TextView) v.findViewById(R.id.Button_EmergencyContact);
        // The car selected at sign-in has a contact on the server, so the label shows "on".
        FleetServerRunner.waitFor(() -> onOff.getText().toString().equals("on"));
        onOff.performClick();
        Intent in = next(main);
        assertEquals("2001", in.getStringExtra("VehicleId"));
        EmergencyContact screen = Robolectric.buildActivity(EmergencyContact.class, in).setup().get();
        assertEquals("Sara", ((TextView) screen.findViewById(R.id.et_contract1_fistN)).getText().toString());

        pickCar(2);
        // Car index 2 has no contact, so the label changes to "off" as soon as the car changes.
        assertEquals("off", onOff.getText().toString());
        v.findViewById(R.id.EmergencyContact_data).performClick();
        in = next(main);
        assertEquals("2003", in.getStringExtra("VehicleId"));
        final EmergencyContact edit = Robolectric.buildActivity(EmergencyContact.class, in).setup().get();
        ((EditText) edit.findViewById(R.id.et_contract1_fistN)).setText("Nadia");
        ((EditText) edit.findViewById(R.id.et_contract1_Number)).setText("+971501234567");
        ((EditText) edit.findViewById(R.id.et_contract2_firstN)).setText("Yusuf");
        // A save that succeeds finishes the activity and shows "Done".
        edit.findViewById(R.id.btn_save).performClick();
        FleetServerRunner.waitFor(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("Done"));

        // Pausing and resuming MainActivity makes the settings screen load the contact state
        // again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        FleetServerRunner.waitFor(() -> onOff.getText().toString().equals("on"));
        // The contact query takes a JSON array holding the vehicle id.
        assertEquals("Yusuf", ApiHandler.getEmergencyContract("[{\"VehicleId\":\"2003\"}]").get(0).FirstName2);
    }

    @Test
    public void privacyPolicyEmailAndWebsite() {
        v.findViewById(R.id.btn_setting_privacy_policy).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        // Opened from settings, the policy hides its agree button and OK only closes it.
        assertEquals(View.INVISIBLE, policy.findViewById(R.id.but_privcypolicy_agree).getVisibility());
        policy.findViewById(R.id.but_privcypolicy_ok).performClick();
        assertFalse(policy.isShowing());

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Earlier started intents are emptied first, as in the engine test. The email is sent
        // through a chooser whose EXTRA_INTENT holds the message.
        v.findViewById(R.id.Button_EmailUs).performClick();
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        v.findViewById(R.id.Button_EasyTrackWebsite).performClick();
        Intent web = next(main);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
    }

    @Test
    public void signOutDeletesTokenMessagesAndSettings() {
        // The token is stored once registration finishes. A GetNot result other than "-1" shows
        // the server knows it.
        FleetServerRunner.waitFor(() -> AppDriver.prefs().contains("device_token"));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertFalse(ApiHandler.GetNot(token).equals("-1"));
        // A push delivered through the messaging service is saved as one row in the local
        // database.
        Robolectric.setupService(FirebaseMessagingServices.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("Body", "Dune Truck ignition on")));
        assertEquals(1, new DatabaseHelper(main).GetMsg().size());

        v.findViewById(R.id.btn_signout).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // Sign-out opens login, removes the token on the server, deletes stored messages and
        // clears every preference.
        FleetServerRunner.waitFor(() -> ApiHandler.GetNot(token).equals("-1"));
        assertEquals(0, new DatabaseHelper(main).GetMsg().size());
        assertTrue(AppDriver.prefs().getAll().isEmpty());
    }

    @Test
    public void pinChangeAndAppLock() throws Exception {
        // The lock radio button stores "on", which SplashActivity reads to send the user to the
        // PIN screen.
        v.findViewById(R.id.radiobtn_lock).performClick();
        assertEquals("on", AppDriver.prefs().getString("lock_app", null));
        v.findViewById(R.id.tv_change_pin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText current = (EditText) d.findViewById(R.id.txtCurrentPin), pin = (EditText) d.findViewById(R.id.txtPin),
                confirm = (EditText) d.findViewById(R.id.txtConfirmPin);
        // With no PIN changed yet, the current-PIN field starts at "0000", the PIN
        // StartupActivityTest also accepts by default.
        assertEquals("0000", current.getText().toString());
        pin.setText("12");
        confirm.setText("12");
        d.findViewById(R.id.tv_submit).performClick();
        // Length is checked before the current PIN, so a wrong-length PIN fails even with the
        // correct current PIN.
        assertEquals("Pin should be 4 digits", AppDriver.lastToast());
        current.setText("1111");
        pin.setText("2468");
        confirm.setText("2468");
        d.findViewById(R.id.tv_submit).performClick();
        // A wrong current PIN turns that field red, and a wrong confirmation turns the confirm
        // field red. Either way the dialog stays open.
        assertEquals(android.graphics.Color.RED, current.getCurrentTextColor());
        current.setText("0000");
        confirm.setText("2469");
        d.findViewById(R.id.tv_submit).performClick();
        assertEquals(android.graphics.Color.RED, confirm.getCurrentTextColor());
        assertTrue(d.isShowing());
        confirm.setText("2468");
        d.findViewById(R.id.tv_submit).performClick();
        // The right current PIN and a matching new pair save and close the dialog.
        assertFalse(d.isShowing());

        v = settings(main);
        assertTrue(((RadioButton) v.findViewById(R.id.radiobtn_lock)).isChecked());
        // With the lock on, the splash opens StartupActivity. The old PIN is now refused and
        // nothing is started until the new one is entered.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent in = next(splash);
        assertEquals(StartupActivity.class.getName(), in.getComponent().getClassName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, in).setup().get();
        ((EditText) startup.findViewById(R.id.et_pin)).setText("0000");
        startup.findViewById(R.id.btn_unlock).performClick();
        assertEquals("Wrong PIN", AppDriver.lastToast());
        assertFalse(startup.isFinishing());
        assertNull(shadowOf(startup).getNextStartedActivity());
        ((EditText) startup.findViewById(R.id.et_pin)).setText("2468");
        startup.findViewById(R.id.btn_unlock).performClick();
        assertEquals(MainActivity.class, AppDriver.nextStarted(startup));
        assertTrue(startup.isFinishing());
    }
}
