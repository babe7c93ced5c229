/*
 * Robolectric tests for the track replay screen, reached from the last-position screen's replay
 * button or from a History record. Playback is driven by taps on the start button and the seek
 * bar, and checked through the map text returned by waitForMap, the speed and rpm gauges and the
 * six-digit odometer. isthreadrunning shows when a replay has ended. Back returns to the screen
 * named by the BackTo argument.
 */
package layout;

import static app.quatatra.com.easytrack.LastPostionFragmentTest.choose;
import static app.quatatra.com.easytrack.LastPostionFragmentTest.map;
import static app.quatatra.com.easytrack.LastPostionFragmentTest.waitForMap;
import static app.quatatra.com.easytrack.LastPostionFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.quatatra.com.easytrack.AppDriver;
import app.quatatra.com.easytrack.FleetServerRunner;
import app.quatatra.com.easytrack.MainActivity;
import app.quatatra.com.easytrack.R;
import pl.pawelkleczkowski.customgauge.CustomGauge;

@RunWith(RobolectricTestRunner.class)
public class TrackingFragmentTest {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Joins the six digit views left to right into one reading, for example "150342".
     */
    static String odometer(View v) {
        return text(v, R.id.tv_kilmetrag1) + text(v, R.id.tv_kilmetrag2) + text(v, R.id.tv_kilmetrag3)
                + text(v, R.id.tv_kilmetrag4) + text(v, R.id.tv_kilmetrag5) + text(v, R.id.tv_kilmetrag6);
    }

    @Test
    public void replayTrackPlaysSeeksStopsAndGoesBack() throws Exception {
        MainActivity main = AppDriver.signIn();
        LastPostionFragment f = (LastPostionFragment) AppDriver.screen(main);
        choose(f, 3, 15);
        tap(f.getView(), R.id.btn_replaytrack);
        FleetServerRunner.waitFor(() -> AppDriver.screen(main) instanceof TrackingFragment);
        TrackingFragment t = (TrackingFragment) AppDriver.screen(main);
        View v = t.getView();
        // Before playing, the odometer reads all zeros.
        assertEquals("000000", odometer(v));
        tap(v, R.id.iv_starttracking);
        waitForMap(main, R.id.map_tracking, "Markers: 1\n1. 15/12/2026 05:40:00");
        // Seek bar step 1 is point 10 (06:37), over School Bus 12's limit of 50 km/h.
        SeekBar seek = v.findViewById(R.id.sb_tracking);
        seek.setProgress(1);
        // The listener is called by hand with fromUser true, as a user drag would report it.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1, true);
        assertTrue(waitForMap(main, R.id.map_tracking, "1. 15/12/2026 06:37:00\nSpeed: 60.0 km/h\n").contains("icon ic_car_red"));
        // A second tap on the start button stops the replay, awaited through isthreadrunning.
        tap(v, R.id.iv_starttracking);
        FleetServerRunner.waitFor(() -> !t.isthreadrunning);
        tap(v, R.id.rb_60);
        tap(v, R.id.iv_starttracking);
        // After restarting, play runs to the last point, 07:40 at 53 km/h with the red car icon
        // and a single marker.
        String text = waitForMap(main, R.id.map_tracking, "1. 15/12/2026 07:40:00\nSpeed: 53.0 km/h\n   at (25.2183, 55.3053) icon ic_car_red");
        assertTrue(text, text.contains("Markers: 1\n"));
        FleetServerRunner.waitFor(() -> !t.isthreadrunning);
        // At the end the seek bar sits at its maximum and the gauges and odometer show the last
        // point's values.
        assertEquals(seek.getMax(), seek.getProgress());
        assertEquals("53", text(v, R.id.tv_speed));
        assertEquals("1", text(v, R.id.tv_rpm));
        assertEquals(53, ((CustomGauge) v.findViewById(R.id.cg_speed)).getValue());
        assertEquals(1960, ((CustomGauge) v.findViewById(R.id.cg_rpm)).getValue());
        assertEquals("150342", odometer(v));

        // The back control is in the activity's window, not the fragment's view, so it is found
        // from the decor view.
        tap(main.getWindow().getDecorView(), R.id.tv_trackingdismess);
        FleetServerRunner.waitFor(() -> AppDriver.screen(main) instanceof LastPostionFragment);
        // Leaving the replay hides the back control again.
        assertEquals(View.GONE, main.findViewById(R.id.tv_trackingdismess).getVisibility());
    }

    /** Signs in with one stored setting, and taps the History record at the place. */
    static TrackingFragment replayFromHistory(String setting, String value, String place) throws Exception {
        // Sign-in is stored and the setting written before the main activity starts, so the app
        // reads the setting at start.
        AppDriver.storeSignIn(AppDriver.USER, AppDriver.PASSWORD);
        AppDriver.prefs().edit().putString(setting, value).commit();
        MainActivity main = AppDriver.startMain();
        HistoryFragmentTest.tap(HistoryFragmentTest.openHistory(main), place);
        FleetServerRunner.waitFor(() -> AppDriver.screen(main) instanceof TrackingFragment);
        return (TrackingFragment) AppDriver.screen(main);
    }

    @Test
    public void replayFromHistoryShowsMilesAndGoesBackToHistory() throws Exception {
        // With the distance unit set to Miles, the final odometer reads 052353.
        TrackingFragment t = replayFromHistory("distance_unit", "Miles", "Creekside Market");
        MainActivity main = (MainActivity) t.getActivity();
        View v = t.getView();
        tap(v, R.id.rb_10);
        tap(v, R.id.iv_starttracking);
        Thread.sleep(1500); // the main thread is busy while the replay posts its first steps
        waitForMap(main, R.id.map_tracking, "1. 15/12/2026 07:05:00\nSpeed: 0.0 km/h\n");
        FleetServerRunner.waitFor(() -> true);
        // 07:03 and 07:05 are at one place: the car keeps its heading.
        assertFalse(map(main, R.id.map_tracking), map(main, R.id.map_tracking).contains("NaN"));
        assertEquals("052353", odometer(v));
        tap(main.getWindow().getDecorView(), R.id.tv_trackingdismess);
        FleetServerRunner.waitFor(() -> AppDriver.screen(main) instanceof HistoryFragment);
        // The filter icon shows again once back on History.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView_filter).getVisibility());
    }

    @Test
    public void seekingToTheEndWhilePlayingEndsTheReplayAndStartPlaysAgain() throws Exception {
        // Vehicle 2005's record holds twenty points.
        TrackingFragment t = replayFromHistory("setselectedVehicle_CarId", "2005", "Desert Rose Fuel Station");
        MainActivity main = (MainActivity) t.getActivity();
        View v = t.getView();
        assertEquals(20, t.tracking_array.length);
        tap(v, R.id.iv_starttracking);
        waitForMap(main, R.id.map_tracking, "Markers: 1\n1. " + t.tracking_array[0].Date + "\n");
        SeekBar seek = v.findViewById(R.id.sb_tracking);
        // Seeking to the maximum while playing ends the replay at the last point, index 19.
        seek.setProgress(seek.getMax());
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, seek.getMax(), true);
        FleetServerRunner.waitFor(() -> !t.isthreadrunning);
        waitForMap(main, R.id.map_tracking, "1. " + t.tracking_array[19].Date + "\n");
        // Starting again after the end plays from the first point.
        tap(v, R.id.iv_starttracking);
        waitForMap(main, R.id.map_tracking, "1. " + t.tracking_array[0].Date + "\n");
    }

    @Test
    public void mapTypeAndBackBeforeTheMapIsReady() throws Exception {
        MainActivity main = AppDriver.signIn();
        // Built by hand with the user and BackTo arguments, and committed at once so its view
        // exists for the taps.
        TrackingFragment t = new TrackingFragment();
        Bundle args = new Bundle();
        args.putSerializable("user", main.user);
        args.putString("BackTo", "LastPostionFragment");
        t.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, t).commitNow();
        // Map type and back are tapped right away, before the map is ready, and back still returns
        // to LastPostionFragment.
        tap(t.getView(), R.id.rb_satellite_tracking);
        tap(main.getWindow().getDecorView(), R.id.tv_trackingdismess);
        FleetServerRunner.waitFor(() -> AppDriver.screen(main) instanceof LastPostionFragment);
    }
}
