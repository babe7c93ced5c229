/*
 * Robolectric tests drive the tracker screen through its views and dialogs as a user would, with
 * the fleet server that FleetServerRunner starts, and check the results in the map fragment's
 * text, the screen's labels, the stored preferences and the toasts. The static helpers at the top
 * turn wheels, click ids, choose a car and a day, long-press, and open the last-position list. The
 * tests chain these helpers, then poll with FleetServerRunner.waitFor, which idles the main
 * looper, until the map text holds the expected content. Each helper takes its dialog from
 * ShadowDialog.getLatestDialog, so the dialog must be opened just before the helper that reads it.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import app.quatatra.com.easytrack.Handlar.Utils;
import layout.LastPostionFragment;

@RunWith(RobolectricTestRunner.class)
public class LastPostionFragmentTest {

    /** Turns a wheel to item i as a user would. */
    public static void pick(WheelView wheel, int i) {
        // The wheel's first child is cast to a NumberPicker. NumberPicker.setValue does not notify
        // its listener, so the listener is called by hand with the old and new values, as a scroll
        // by the user would.
        NumberPicker np = (NumberPicker) wheel.getChildAt(0);
        int old = np.getValue();
        np.setValue(i);
        shadowOf(np).getOnValueChangeListener().onValueChange(np, old, i);
    }

    public static void tap(View root, int id) {
        // performClick runs the view's click listener at once, on the test thread.
        root.findViewById(id).performClick();
    }

    public static String label(LastPostionFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    public static String map(MainActivity main, int id) {
        // The tests match marker and polyline counts, titles, times, positions and icon names in
        // this text.
        return ((MapFragment) main.getFragmentManager().findFragmentById(id)).getMapText();
    }

    /** Picks a car on the wheel (Done), and a day of December 2026 on the date picker. */
    public static void choose(LastPostionFragment f, int car, int day) {
        // Opens the car wheel dialog, turns it to index car and confirms with Done, then sets the
        // day on the date picker. The month is Calendar.DECEMBER, which is 11 because Calendar
        // months count from 0. For example, choose(f, 2, 15) leaves the labels at "Courier Bike ▼"
        // and "15/12/2026".
        tap(f.getView(), R.id.tv_carname_lastpostion);
        Dialog d = ShadowDialog.getLatestDialog();
        pick(d.findViewById(R.id.wv_swichcar), car);
        tap(d.getWindow().getDecorView(), R.id.tv_done_swichcar);
        tap(f.getView(), R.id.tv_date_lastpostion);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2026, Calendar.DECEMBER, day);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true makes waitFor idle the looper for exactly one 100 ms
        // step and then return, so the work posted by the clicks runs before the caller goes on.
        FleetServerRunner.waitFor(() -> true);
    }

    /** Presses the view as a finger does: down, held past the long-press time, then up. */
    static void longPress(View v) {
        // Both events carry the same down time. Idling the looper for the long-press timeout plus
        // 200 ms lets the pending long-press callback fire before ACTION_UP, which would otherwise
        // cancel it.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        FleetServerRunner.waitFor(() -> true);
    }

    static void lastPosition(LastPostionFragment f, int item) {
        tap(f.getView(), R.id.btn_lastpostion);
        // The item is the row's position in the list dialog that the button opens.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    static String waitForMap(MainActivity main, String text) {
        return waitForMap(main, R.id.map_lastpostion, text);
    }

    public static String waitForMap(MainActivity main, int id, String text) {
        // Waits until the text appears, then reads the map again, so the caller gets the current
        // text, which includes the awaited part.
        FleetServerRunner.waitFor(() -> map(main, id).contains(text));
        return map(main, id);
    }

    @Test
    public void wheelPicksVehicleOrDriverAndDatePickerSetsTheDay() throws Exception {
        // Checks that a choice made on the car wheel and the date picker shows on the labels and
        // is stored, and that it survives a new start.
        MainActivity main = AppDriver.signIn();
        LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
        assertEquals("Dune Truck ▼", label(f, R.id.tv_carname_lastpostion));
        choose(f, 2, 15);
        assertEquals("Courier Bike ▼", label(f, R.id.tv_carname_lastpostion));
        assertEquals("15/12/2026", label(f, R.id.tv_date_lastpostion));
        // Choosing wheel item 2 stores that car's id under setselectedVehicle_CarId.
        assertEquals("2003", AppDriver.prefs().getString("setselectedVehicle_CarId", null));

        // A new start restores the stored car, and the wheel opens on the same item, 2 of 5.
        main = AppDriver.startMain();
        f = (LastPostionFragment) AppDriver.screen(main);
        assertEquals("Courier Bike ▼", label(f, R.id.tv_carname_lastpostion));
        tap(f.getView(), R.id.tv_carname_lastpostion);
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView wheel = d.findViewById(R.id.wv_swichcar);
        assertEquals(5, wheel.getAdapter().getItemsCount());
        assertEquals(2, wheel.getCurrentItem());
        tap(d.getWindow().getDecorView(), R.id.rb_driver);
        // The drivers load in the background, and the wheel's adapter stays null until they
        // arrive.
        FleetServerRunner.waitFor(() -> wheel.getAdapter() != null);
        // After the switch, the label already shows the first of the three drivers, without Done.
        assertEquals(3, wheel.getAdapter().getItemsCount());
        assertEquals("Omar Saleh ▼", label(f, R.id.tv_carname_lastpostion));
        d.cancel(); // without Done, the driver on the label is the one shown
        lastPosition(f, 0);
        assertTrue(waitForMap(main, "Markers: 1").contains("Speed: 57.0 km/h\n   at (25.1843, 55.2581)"));
        tap(f.getView(), R.id.tv_carname_lastpostion);
        Dialog drivers = ShadowDialog.getLatestDialog();
        tap(drivers.getWindow().getDecorView(), R.id.rb_driver);
        // Driver index 1 is picked, and the list's item 0 then puts only that driver's single
        // marker on the map.
        pick(drivers.findViewById(R.id.wv_swichcar), 1);
        tap(drivers.getWindow().getDecorView(), R.id.tv_done_swichcar);
        assertEquals("Priya Nair ▼", label(f, R.id.tv_carname_lastpostion));
        lastPosition(f, 0);
        assertTrue(waitForMap(main, "Markers: 1").contains("Speed: 0.0 km/h\n   at (25.2103, 55.2763)"));

        // Without a connection the drivers tab stays empty.
        View screen = AppDriver.startMain().findViewById(R.id.tv_carname_lastpostion);
        screen.performClick();
        Dialog offline = ShadowDialog.getLatestDialog();
        // The offline block runs with no connection. The wait ends when the pg_drivers progress
        // view is gone, meaning the load has finished, and the wheel then still has no adapter.
        AppDriver.offline(() -> {
            tap(offline.getWindow().getDecorView(), R.id.rb_driver);
            FleetServerRunner.waitFor(() -> offline.findViewById(R.id.pg_drivers).getVisibility() == View.GONE);
        });
        assertEquals(null, ((WheelView) offline.findViewById(R.id.wv_swichcar)).getAdapter());
    }

    @Test
    public void lastPositionDialogPutsTheMarkersOfEachChoice() throws Exception {
        Utils.set_speed_limit(100); // as Replay Track would leave it for Dune Truck
        // Each of the five list items puts a different set of markers on the map. Because
        // consecutive counts differ (1, 2, 5, 1, 3), each waitForMap can only match the new
        // drawing and not the one before it.
        MainActivity main = AppDriver.signIn();
        LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
        lastPosition(f, 0);
        String text = waitForMap(main, "Markers: 1");
        assertTrue(text, text.contains("1. Press to Navigate\nLast Updated: "));
        assertTrue(text, text.contains("Speed: 57.0 km/h\n   at (25.1843, 55.2581) icon ic_truck_green"));
        lastPosition(f, 1);
        text = waitForMap(main, "Markers: 2");
        // Item 1 puts markers for two named cars.
        assertTrue(text, text.contains("1. Dune Truck\n") && text.contains("2. Courier Bike\n"));
        assertTrue(text, text.contains("Speed: 18.0 km/h\n   at (25.1969, 55.2731) icon ic_bike_green"));
        lastPosition(f, 2);
        // Item 2 marks all five cars, with an icon for each vehicle type.
        text = waitForMap(main, "Markers: 5");
        assertTrue(text, text.contains("2. City Van 3\nLast Updated: 15/12/2026 09:07:00\nSpeed: 0.0 km/h\n   at (25.2103, 55.2763) icon ic_van_grey"));
        assertTrue(text, text.contains("5. Mixer 5\n") && text.contains("icon ic_concrete_grey"));
        lastPosition(f, 3);
        // Items 3 and 4 mark drivers instead of cars: one for the shown driver, then three for all
        // of them.
        text = waitForMap(main, "Markers: 1");
        assertTrue(text, text.contains("1. Omar Saleh\n"));
        lastPosition(f, 4);
        text = waitForMap(main, "Markers: 3");
        assertTrue(text, text.contains("3. Lucas Moreno\nLast Updated: 15/12/2026 07:43:00\nSpeed: 0.0 km/h\n   at (25.2183, 55.3053) icon ic_bus_grey"));
    }

    @Test
    public void noActiveDriversSaysNoActiveCars() throws Exception {
        // Signs in with a second stored account. For it, list item 3 ends in the "No Active Cars"
        // toast and an empty map.
        AppDriver.storeSignIn("mia.haddad", "bravo456");
        MainActivity main = AppDriver.startMain();
        LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
        lastPosition(f, 3);
        FleetServerRunner.waitFor(() -> "No Active Cars".equals(AppDriver.lastToast()));
        assertTrue(map(main, R.id.map_lastpostion).contains("Markers: 0"));
    }

    @Test
    public void liveUpdateRefreshesUntilTurnedOffOrLeft() throws Exception {
        MainActivity main = AppDriver.signIn();
        LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
        // Runs twice. The first round ends live update with the Stop dialog, and the second ends
        // it by leaving for the Notifications screen.
        for (int round = 0; round < 2; round++) {
            longPress(f.getView().findViewById(R.id.btn_lastpostion));
            AlertDialog live = (AlertDialog) ShadowDialog.getLatestDialog();
            // The title text is matched exactly as the app shows it.
            assertEquals("Lunch Live Update", shadowOf(live).getTitle().toString());
            live.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            FleetServerRunner.waitFor(() -> true);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            String first = waitForMap(main, "1. Press To Navigate\nLast Updated: ");
            // A map text that differs from the first one, still with a single marker, shows that
            // at least one refresh has happened.
            FleetServerRunner.waitFor(() -> !map(main, R.id.map_lastpostion).equals(first) && map(main, R.id.map_lastpostion).contains("Markers: 1"));
            if (round == 0) {
                longPress(f.getView().findViewById(R.id.btn_lastpostion));
                AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("Stop Live Update", shadowOf(stop).getTitle().toString());
                stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                AppDriver.open(main, R.id.nav_notification);
            }
            FleetServerRunner.waitFor(() -> true);
            String stopped = map(main, R.id.map_lastpostion);
            // Waits 4.5 seconds of real time, then runs one looper step. If a refresh were still
            // running, the map text would differ from the one read when live update stopped.
            Thread.sleep(4500);
            FleetServerRunner.waitFor(() -> true);
            assertEquals(stopped, map(main, R.id.map_lastpostion));
        }
    }

    @Test
    public void showTrackDrawsTheDayOrSaysNoData() throws Exception {
        MainActivity main = AppDriver.signIn();
        LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
        // Car 1 on the 15th has a recorded day. The map gets one polyline of 17 points, plus start
        // and end markers at its first and last fixes.
        choose(f, 1, 15);
        tap(f.getView(), R.id.btn_showtrack);
        String text = waitForMap(main, "Polylines: 1");
        assertTrue(text, text.contains("Markers: 2\n1. Starting Point\nTime: 15/12/2026 07:05:00\n   at (25.21, 55.276)\n"
                + "2. Ending Point\nTime: 15/12/2026 09:04:00\n"));
        assertTrue(text, text.contains("1. 17 points from (25.21, 55.276) to (25.2103, 55.2763)"));
        choose(f, 1, 13);
        tap(f.getView(), R.id.btn_showtrack);
        // Car 1 on the 13th has nothing recorded, which is reported only as a toast.
        FleetServerRunner.waitFor(() -> "No Data! ... choose a different date".equals(AppDriver.lastToast()));
        // Parked all day: no moving point, so an empty track and no start or end.
        choose(f, 2, 13);
        tap(f.getView(), R.id.btn_showtrack);
        // Waiting for the 0-point polyline tells this drawing apart from the earlier 17-point one.
        text = waitForMap(main, "Polylines: 1\n1. 0 points");
        assertTrue(text, text.contains("Markers: 0\n"));
    }

    @Test
    public void showStopsMarksEachGapOfAtLeastTheThreshold() throws Exception {
        // The stop times in the map text follow the default time zone, so the zone is fixed here
        // and restored in finally for the later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            MainActivity main = AppDriver.signIn();
            LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
            choose(f, 3, 15);
            String[] expected = {"Markers: 2\n1. Stop #1 0:39:0\n10:50:00->11:29:00\n   at (25.2634, 55.3098) icon image_pin_28\n"
                    + "2. Stop #2 0:53:0\n11:39:00->12:32:00\n   at (25.2288, 55.3276)",
                    "Markers: 1\n1. Stop #1 0:53:0\n11:39:00->12:32:00\n", "Markers: 0\n"};
            // Each threshold is {hours, minutes}. With 0:39, both stops (39 and 53 minutes) are
            // marked, so a gap equal to the threshold counts. With 0:40 only the 53-minute stop is
            // left, and with 1:00 none is.
            int[][] thresholds = {{0, 39}, {0, 40}, {1, 0}};
            for (int i = 0; i < 3; i++) {
                tap(f.getView(), R.id.btn_showstops);
                Dialog d = ShadowDialog.getLatestDialog();
                pick(d.findViewById(R.id.wv_showstops1), thresholds[i][0]);
                pick(d.findViewById(R.id.wv_showstops2), thresholds[i][1]);
                tap(d.getWindow().getDecorView(), R.id.tv_submit_showstop);
                // Submitting closes the dialog, and the map is read only after it has gone.
                FleetServerRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
                assertTrue(map(main, R.id.map_lastpostion), map(main, R.id.map_lastpostion).contains(expected[i]));
            }
            tap(f.getView(), R.id.btn_showstops);
            Dialog d = ShadowDialog.getLatestDialog();
            WheelView minutes = d.findViewById(R.id.wv_showstops2);
            // A pick of 0 minutes leaves the minutes wheel on item 1.
            pick(minutes, 0);
            assertEquals(1, minutes.getCurrentItem());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void mapTypeButtonsAndPanelArrow() throws Exception {
        MainActivity main = AppDriver.signIn();
        LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
        String[] types = {"satellite", "hybrid", "normal"};
        int[] buttons = {R.id.rb_satellite, R.id.rb_hybrid, R.id.rb_standard};
        for (int i = 0; i < 3; i++) {
            // Each map-type radio button changes the first line of the map text.
            tap(f.getView(), buttons[i]);
            assertTrue(map(main, R.id.map_lastpostion).startsWith("Map type: " + types[i] + "\n"));
        }
        ImageView arrow = f.getView().findViewById(R.id.iv_hidecontrolpanal);
        View panel = f.getView().findViewById(R.id.ll_lastpostioncontrol);
        // The panel's height is read before collapsing, so the test can check that expanding
        // brings it back to the same height.
        int height = panel.getHeight();
        assertTrue(height > 0);
        arrow.performClick();
        // Hiding the panel takes several looper steps: its height goes to 0 and its alpha to 0,
        // and the arrow icon changes to the show arrow.
        FleetServerRunner.waitFor(() -> panel.getHeight() == 0);
        assertEquals(R.drawable.ic_arrow_show, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(0f, panel.getAlpha(), 0f);
        arrow.performClick();
        FleetServerRunner.waitFor(() -> panel.getHeight() == height && panel.getAlpha() == 1f);
        assertEquals(R.drawable.ic_arrow_hide, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }
}
