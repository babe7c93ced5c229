/*
 * Robolectric tests for the valet check-in/out screen, driven through AppDriver sign-in and
 * navigation, with FleetServerRunner.waitFor holding each test until a given condition is true.
 * placeDevice sets up location permission, the GPS provider state and a last known fix before the
 * screen reads them. openValet opens the screen and waits out its loading dialog. wheel and pick
 * reach and move the NumberPicker inside a WheelView. checkIns reads back from the server what a
 * check-out sent, so each test can check the screen's effect on both the view and the stored
 * records.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import app.quatatra.com.easytrack.AppDriver;
import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.FleetServerRunner;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.MainActivity;
import app.quatatra.com.easytrack.R;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInOutFragmentTest {

    /** Location granted, GPS on or off, the device standing at Creekside Market of the data file. */
    static LocationManager placeDevice(boolean gpsOn) {
        // Permission is granted before the fix is placed, so the screen can read the location
        // rather than open with no venues, as in the first call of the first test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With gpsOn false the provider reads as disabled, which is what makes the screen ask to
        // turn GPS on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.2632);
        here.setLongitude(55.3096);
        // A Location's time defaults to zero, so the fix is stamped with the current clock
        // instead.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return lm;
    }

    /** Opens the valet screen and waits until its progress dialog has closed. */
    static CheckInOutFragment openValet(MainActivity main) {
        CheckInOutFragment f = (CheckInOutFragment) AppDriver.open(main, R.id.nav_valet);
        // The dialog is captured now, right after opening, so the wait below watches this progress
        // dialog and not one shown later.
        Dialog progress = ShadowDialog.getLatestDialog();
        FleetServerRunner.waitFor(() -> !progress.isShowing());
        return f;
    }

    static NumberPicker wheel(View root, int id) {
        // The WheelView's first child is taken to be the NumberPicker that holds the values and
        // listener.
        return (NumberPicker) ((WheelView) root.findViewById(id)).getChildAt(0);
    }

    static void pick(NumberPicker np, int i) {
        int old = np.getValue();
        np.setValue(i);
        // NumberPicker.setValue does not notify its listener, so the change is passed to the
        // listener by hand, as a user scroll would.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, old, i);
    }

    static String checkIns(String carId) {
        // The base address comes from the easytrack.api_url system property; the raw response text
        // is returned, for example a bracketed record whose fields are split by '*'.
        return ApiHandler.getResponse(System.getProperty("easytrack.api_url")
                + "/mobrequest.aspx?action=getcheckins&vehicleid=" + carId);
    }

    @Test
    public void venuesNearTheDeviceAndValetCompaniesFillTheScreen() throws Exception {
        MainActivity main = AppDriver.signIn();
        openValet(main); // before location is allowed: the screen opens, with no venues
        placeDevice(true);
        CheckInOutFragment f = openValet(main);

        ListView venues = (ListView) f.getView().findViewById(R.id.lv_outlets);
        // The device fix yields ten nearby venues, nearest first.
        assertEquals(10, venues.getAdapter().getCount());
        assertEquals("Creekside Market", venues.getItemAtPosition(0));
        assertEquals("Old Souk Parking", venues.getItemAtPosition(1));
        // Only the first four company names are compared, so more companies on the server do not
        // break the test.
        assertEquals(Arrays.asList("Prime Valet", "Swift Park", "Blue Key Valet", "Gold Star Parking"),
                Arrays.asList(wheel(f.getView(), R.id.wv_valet).getDisplayedValues()).subList(0, 4));
    }

    @Test
    public void withGpsOffTheEnableQuestionShowsAndVenuesLoadOnceItIsOn() throws Exception {
        // GPS is switched off before sign-in, so the first opening of the screen finds it
        // disabled.
        LocationManager lm = placeDevice(false);
        MainActivity main = AppDriver.signIn();
        // Opened without openValet because the latest dialog here is the GPS question, not a
        // progress dialog.
        CheckInOutFragment f = (CheckInOutFragment) AppDriver.open(main, R.id.nav_valet);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(question).getMessage());

        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this gives one pass through waitFor before the started
        // activity is read.
        FleetServerRunner.waitFor(() -> true);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // GPS is enabled before the result arrives, so on return the screen finds it on and starts
        // loading venues.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Delivered with result code 0 and no data; the loading that follows depends on the
        // provider state, not on the result.
        shadowOf(main).receiveResult(settings, 0, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Retrieving data...", shadowOf((android.app.ProgressDialog) progress).getMessage());
        FleetServerRunner.waitFor(() -> !progress.isShowing());
        assertEquals("Creekside Market", ((ListView) f.getView().findViewById(R.id.lv_outlets)).getItemAtPosition(0));
    }

    @Test
    public void addVenueAndCompanyByHandAndSwitchCar() throws Exception {
        placeDevice(true);
        MainActivity main = AppDriver.signIn();
        CheckInOutFragment f = openValet(main);
        ListView venues = (ListView) f.getView().findViewById(R.id.lv_outlets);

        f.getView().findViewById(R.id.iv_addvenue).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Submitting with the name empty leaves the dialog open and the list unchanged, as the
        // next two checks show.
        add.findViewById(R.id.tv_submit_addingvenue_valet).performClick();
        assertTrue(add.isShowing());
        assertEquals(10, venues.getAdapter().getCount());
        ((EditText) add.findViewById(R.id.et_addingvenue_valet)).setText("Home Garage");
        add.findViewById(R.id.tv_submit_addingvenue_valet).performClick();
        assertFalse(add.isShowing());
        assertEquals(11, venues.getAdapter().getCount());
        // The added venue goes to the top of the list: eleven entries, with Home Garage at index
        // 0.
        assertEquals("Home Garage", venues.getItemAtPosition(0));

        // The company dialog reuses the same field and submit ids as the venue dialog.
        f.getView().findViewById(R.id.iv_addvalet).performClick();
        add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.tv_submit_addingvenue_valet).performClick();
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.et_addingvenue_valet)).setText("Night Valet");
        add.findViewById(R.id.tv_submit_addingvenue_valet).performClick();
        assertFalse(add.isShowing());
        NumberPicker companies = wheel(f.getView(), R.id.wv_valet);
        // The new company becomes the selected value, and the list shift below shows it was
        // inserted at index 0, moving Prime Valet from 0 to 1.
        assertEquals("Night Valet", companies.getDisplayedValues()[companies.getValue()]);
        assertEquals("Prime Valet", companies.getDisplayedValues()[1]);

        f.getView().findViewById(R.id.tv_carname_checkinout).performClick();
        Dialog cars = ShadowDialog.getLatestDialog();
        // The car wheel lives in the dialog's window, so it is found from the decor view; index 2
        // is Courier Bike, car id 2003.
        pick(wheel(cars.getWindow().getDecorView(), R.id.wv_swichcar), 2);
        cars.findViewById(R.id.tv_done_swichcar).performClick();
        assertEquals("Courier Bike", ((TextView) f.getView().findViewById(R.id.tv_carname_checkinout)).getText());
        // The choice is saved under setselectedVehicle_CarId, and a freshly started main activity
        // reads 2003 back as the selected vehicle.
        assertEquals("2003", AppDriver.prefs().getString("setselectedVehicle_CarId", null));
        assertEquals("2003", AppDriver.startMain().user.getSelectedVehicle().getCarId());
    }

    @Test
    public void checkInThenCheckOutSendsTheRecord() throws Exception {
        placeDevice(true);
        // Stored before sign-in so vehicle 2004 is the one selected when the screen opens and the
        // one whose check-ins are read back.
        AppDriver.prefs().edit().putString("setselectedVehicle_CarId", "2004").commit();
        MainActivity main = AppDriver.signIn();
        CheckInOutFragment f = openValet(main);
        View v = f.getView();
        ListView venues = (ListView) v.findViewById(R.id.lv_outlets);
        // Venue at index 2 is selected; its name is read just after because the sent record must
        // carry it.
        venues.performItemClick(venues.getChildAt(2), 2, 0);
        String place = (String) venues.getItemAtPosition(2); // the record keeps the venue chosen
        // Company index 2 is Blue Key Valet, matching the order seen in the first test.
        pick(wheel(v, R.id.wv_valet), 2);

        // now and now
        main.findViewById(R.id.tv_checkin).performClick();
        // After check-in the check-out section becomes visible.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_checkout).getVisibility());
        main.findViewById(R.id.tv_checkout).performClick();
        // Waits until the server holds any record for vehicle 2004.
        FleetServerRunner.waitFor(() -> !checkIns("2004").isEmpty());
        // The record is two dd/MM/yyyy HH:mm:ss stamps, the venue, the company and a trailing
        // number, joined by '*' and bracketed.
        assertTrue(checkIns("2004"), checkIns("2004").matches(
                "\\[\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\*" + place + "\\*Blue Key Valet\\*\\d+]"));

        // the pickers' dates and times
        main.findViewById(R.id.tv_checkin).performClick();
        ((Switch) v.findViewById(R.id.sw_checkin)).setChecked(true);
        ((Switch) v.findViewById(R.id.sw_checkout)).setChecked(true);
        ((android.widget.DatePicker) v.findViewById(R.id.dp_checkin)).updateDate(2026, 11, 15);
        ((android.widget.DatePicker) v.findViewById(R.id.dp_checkout)).updateDate(2026, 11, 15);
        ((android.widget.TimePicker) v.findViewById(R.id.tp_checkin)).setHour(14);
        ((android.widget.TimePicker) v.findViewById(R.id.tp_checkin)).setMinute(5);
        ((android.widget.TimePicker) v.findViewById(R.id.tp_checkout)).setHour(15);
        ((android.widget.TimePicker) v.findViewById(R.id.tp_checkout)).setMinute(30);
        // With both switches on the pickers' values are sent: updateDate(2026, 11, 15) is 15
        // December because months count from 0, and 14:05 and 15:30 are sent with seconds 00,
        // giving "[15/12/2026 14:05:00*15/12/2026 15:30:00*".
        main.findViewById(R.id.tv_checkout).performClick();
        FleetServerRunner.waitFor(() -> checkIns("2004").contains(
                "[15/12/2026 14:05:00*15/12/2026 15:30:00*" + place + "*Blue Key Valet*"));
    }

    @Test
    public void checkInMistakesGiveTheirMessages() throws Exception {
        placeDevice(true);
        MainActivity main = AppDriver.signIn();
        // Car 9999 is set after sign-in; the final send for it ends in the Failed to send! toast.
        main.user.setSelectedVehicle(new CarDetail("9999", "Sold Car", 5));
        CheckInOutFragment f = openValet(main);
        ListView venues = (ListView) f.getView().findViewById(R.id.lv_outlets);

        // No venue is chosen yet, so check-in is refused with a toast.
        main.findViewById(R.id.tv_checkin).performClick();
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("No venue being selected"));

        venues.performItemClick(venues.getChildAt(0), 0, 0);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network stands for no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.tv_checkin).performClick();
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("The device is not connected to the internet"));
        // The refused check-in leaves the check-out button hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_checkout).getVisibility());

        // With the network back, check-in and check-out both run, and the send for car 9999 fails.
        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.tv_checkin).performClick();
        main.findViewById(R.id.tv_checkout).performClick();
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("Failed to send!"));
    }
}
