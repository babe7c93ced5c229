/*
 * Robolectric tests for the History screen, which lists a vehicle's check-ins from the server,
 * filters them by date, deletes one by swipe and replays a record's track on the tracking screen.
 * Each test runs with the JVM default time zone set to UTC and restores the previous zone
 * afterwards. openHistory, places and tap are shared with the tracking tests, which reach a replay
 * through History. checkIns and filter read back the server's records and apply the date dialog,
 * so a test can compare the list with what is stored.
 */
package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import app.quatatra.com.easytrack.AppDriver;
import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.HistoryListData;
import app.quatatra.com.easytrack.FleetServerRunner;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.MainActivity;
import app.quatatra.com.easytrack.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The data file's check-in times are read in UTC, where vehicle 2001's tracks are. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Holds the default zone from before the test so it can be put back.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it must be restored after every test or later tests
        // would read times in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /** Opens History for the signed-in user's car and waits for its list. */
    static SwipeMenuListView openHistory(MainActivity main) {
        HistoryFragment f = (HistoryFragment) AppDriver.open(main, R.id.nav_history);
        SwipeMenuListView list = (SwipeMenuListView) f.getView().findViewById(R.id.listView);
        // Captured right after opening so the wait targets this loading dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        FleetServerRunner.waitFor(() -> !progress.isShowing());
        return list;
    }

    /** Place of each record shown, in order. */
    static List<String> places(SwipeMenuListView list) {
        List<String> places = new ArrayList<>();
        // An unset adapter gives an empty list instead of a failure, as for a car with no
        // check-ins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            places.add(((HistoryListData) list.getAdapter().getItem(i)).Getplace());
        }
        return places;
    }

    static void tap(SwipeMenuListView list, String place) {
        int i = places(list).indexOf(place);
        // A row view is built for position i so the click has a view to pass; indexOf gives -1
        // when the place is not listed.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    }

    /**
     * Always reads vehicle 2001, the car the signed-in user starts with in these tests.
     */
    static String checkIns() {
        return ApiHandler.getResponse(System.getProperty("easytrack.api_url")
                + "/mobrequest.aspx?action=getcheckins&vehicleid=2001");
    }

    @Test
    public void historyShowsTheCarsCheckInsAndATapReplaysTheTrack() throws Exception {
        MainActivity main = AppDriver.signIn();
        SwipeMenuListView list = openHistory(main);
        // Child index is taken as the adapter position, which holds while the list is unscrolled.
        View row = list.getChildAt(places(list).indexOf("Falcon Logistics Yard"));
        // The company text includes the label and padding spaces exactly as shown on the row.
        assertEquals("Company:                      Prime Valet",
                ((TextView) row.findViewById(R.id.textv_companyValue)).getText().toString());
        assertEquals("14/12/2026 07:00:00", ((TextView) row.findViewById(R.id.textv_checkinValue)).getText());
        assertEquals("14/12/2026 12:30:00", ((TextView) row.findViewById(R.id.textv_checkoutValue)).getText());
        assertTrue(places(list).containsAll(List.of("Creekside Market", "Seaside Library")));

        // checked out after noon: the track request must keep 12:30, not 00:30
        tap(list, "Falcon Logistics Yard");
        FleetServerRunner.waitFor(() -> AppDriver.screen(main) instanceof TrackingFragment);
        TrackingFragment replay = (TrackingFragment) AppDriver.screen(main);
        // The tapped record's time span holds five track points.
        assertEquals(5, replay.tracking_array.length);
        // BackTo is set to HistoryFragment so leaving the replay returns here.
        assertEquals("HistoryFragment", replay.getArguments().getString("BackTo"));
    }

    @Test
    public void aCarWithoutCheckInsShowsTheEmptyView() throws Exception {
        // Vehicle 2002 has no check-ins, so the list is empty.
        AppDriver.prefs().edit().putString("setselectedVehicle_CarId", "2002").commit();
        MainActivity main = AppDriver.signIn();
        openHistory(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.history_not_empty).getVisibility());
        // The empty result also shows a failure toast.
        assertTrue(ShadowToast.showedToast("Failed to get the data!!"));
    }

    /** Sets both dates of the filter dialog (months 0-based) and submits. */
    static void filter(MainActivity main, int fromMonth, int fromDay, int toMonth, int toDay) {
        main.findViewById(R.id.imageView_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePick_CheckIn)).updateDate(2026, fromMonth, fromDay);
        ((DatePicker) dialog.findViewById(R.id.datePick_CheckOut)).updateDate(2026, toMonth, toDay);
        // Submitting closes the filter dialog and starts a reload, whose progress dialog is then
        // awaited.
        dialog.findViewById(R.id.tv_submit).performClick();
        assertFalse(dialog.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        FleetServerRunner.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void filterKeepsTheRecordsBetweenTwoDates() throws Exception {
        MainActivity main = AppDriver.signIn();
        SwipeMenuListView list = openHistory(main);
        // Month 11 is December: 14 to 15 December 2026 keeps two records.
        filter(main, 11, 14, 11, 15);
        assertEquals(List.of("Creekside Market", "Falcon Logistics Yard"), places(list));
        // All of January has no records, so the empty view shows.
        filter(main, 0, 1, 0, 31);
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_empty).getVisibility());
    }

    @Test
    public void swipeLeftDeletesTheRowOnTheServerAndInTheList() throws Exception {
        MainActivity main = AppDriver.signIn();
        SwipeMenuListView list = openHistory(main);
        // Month 10 is November: 1 to 2 November keeps two records.
        filter(main, 10, 1, 10, 2);
        assertEquals(List.of("Tower Square Offices", "Seaside Library"), places(list));

        list.smoothOpenMenu(0);
        // The menu item tagged with index 0 is the first swipe action, which deletes the row.
        list.getChildAt(0).findViewWithTag(SwipeMenuListView.MENU_ITEM_TAG_PREFIX + 0).performClick();
        FleetServerRunner.waitFor(() -> !places(list).contains("Tower Square Offices"));
        assertEquals("the filter stays", List.of("Seaside Library"), places(list));
        // The server lost only the deleted record; others such as Creekside Market remain.
        assertFalse(checkIns().contains("Tower Square Offices"));
        assertTrue(checkIns().contains("Creekside Market"));
    }

    @Test
    public void trackFailuresGiveTheirMessages() throws Exception {
        MainActivity main = AppDriver.signIn();
        SwipeMenuListView list = openHistory(main);

        // This record has no track points, so the replay reports No data!.
        tap(list, "Seaside Library");
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("No data!"));

        // With no connection the track request fails with a connection message.
        AppDriver.offline(() -> {
            tap(list, "Creekside Market");
            FleetServerRunner.waitFor(() -> ShadowToast.showedToast("Connection problem!"));
        });

        // For car 9999 the track request gets a server error and the screen stays on History.
        main.user.setSelectedVehicle(new CarDetail("9999", "Sold Car", 5));
        tap(list, "Creekside Market");
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("Server error!"));
        assertTrue(AppDriver.screen(main) instanceof HistoryFragment);
    }
}
