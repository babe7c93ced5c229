/*
 * Tests the vehicle maintenance, vehicle status and driving coach screens of MainActivity against
 * the test server. It covers per-car lists, saving a maintenance item, refused and offline saves,
 * empty screens for a user without cars, and screens destroyed while loading. It also covers the
 * status detail lists and the driving score report. The helpers switch cars through each screen's
 * car-name dialog and describe rows by drawable resource names. They open each activity from the
 * intent MainActivity started, so its extras come with it.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.quatatra.com.easytrack.Classes.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    /** Taps the screen's car name, picks the car at index in the dialog's wheel and taps Done. */
    static void switchCar(View carName, int index) {
        carName.performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The dialog wheel's first child is the NumberPicker. setValue does not notify the
        // listener, so the listener is called directly.
        NumberPicker np = (NumberPicker) ((ViewGroup) dlg.findViewById(R.id.wv_swichcar)).getChildAt(0);
        int old = np.getValue();
        np.setValue(index);
        shadowOf(np).getOnValueChangeListener().onValueChange(np, old, index);
        // Done applies the chosen car; until then only the wheel has changed.
        dlg.findViewById(R.id.tv_done_swichcar).performClick();
    }

    /** Each row as "name icon on/off", by the rows' image resource names. */
    private static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tv_maintenance_itemName)).getText() + " "
                    + image(row, R.id.tv_maintenance_itemIcon) + " " + image(row, R.id.iv_maintenance_itemIsActive));
        }
        return out;
    }

    private static String image(View row, int id) {
        // Robolectric records the resource id a drawable was created from, and its entry name
        // gives text that can be compared.
        int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
        return row.getResources().getResourceEntryName(res);
    }

    private static RecyclerView openMaintenance(MainActivity main) {
        RecyclerView rv = AppDriver.open(main, R.id.nav_vehicle_maintenance).getView().findViewById(R.id.rv_maintenanceitems);
        // Rows arrive after the load, so this waits until at least one is attached.
        FleetServerRunner.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    /** Opens the activity the screen started, with the intent it really got. */
    private static <T extends Activity> T started(MainActivity main, Class<T> type) {
        // getNextStartedActivity takes and removes the intent, so each call consumes one started
        // screen. The target class is checked before building.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void maintenanceListsTheSelectedCarsItemsByName() throws Exception {
        MainActivity main = AppDriver.signIn();
        RecyclerView rv = openMaintenance(main);
        // Each row reads as name, icon and active state. The selected car has three active items.
        assertEquals(List.of("Engine Oil engineoil on", "Insurance insuranc on", "Tires tiers on"), rows(rv));

        switchCar(main.findViewById(R.id.tv_carname_maintenanceitems), 2);
        // Car index 2 has one item, inactive, and the list reloads to show only it.
        FleetServerRunner.waitFor(() -> rows(rv).equals(List.of("Battery battery off")));
    }

    @Test
    public void maintenanceItemSavesTheChangeAndTheListShowsIt() throws Exception {
        MainActivity main = AppDriver.signIn();
        RecyclerView rv = openMaintenance(main);
        rv.getChildAt(0).performClick();
        MaintenanceItemActivity item = started(main, MaintenanceItemActivity.class);
        assertEquals("Engine Oil", item.getTitle().toString());
        // The fields are joined with spaces. The next date is empty here, which leaves the
        // trailing space.
        assertEquals("80000 84210 90000 ", text(item.findViewById(R.id.et_previousMileage)) + " "
                + text(item.findViewById(R.id.et_currentMileage)) + " " + text(item.findViewById(R.id.et_nextMileage))
                + " " + text(item.findViewById(R.id.et_nextDate)));
        assertTrue(!((CheckBox) item.findViewById(R.id.cb_byDate)).isChecked() && ((CheckBox) item.findViewById(R.id.cb_active)).isChecked());

        ((EditText) item.findViewById(R.id.et_nextMileage)).setText("95000");
        // The item is active, so this click turns it off before saving.
        item.findViewById(R.id.cb_active).performClick();
        item.findViewById(R.id.btn_save).performClick();
        FleetServerRunner.waitFor(item::isFinishing);

        // Back on the list, which reloads on resume.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        // On resume the list reloads and must show the item as off, and reopening it must show the
        // new next mileage.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        FleetServerRunner.waitFor(() -> rows(rv).get(0).equals("Engine Oil engineoil off"));
        rv.getChildAt(0).performClick();
        assertEquals("95000", text(started(main, MaintenanceItemActivity.class).findViewById(R.id.et_nextMileage)));
    }

    @Test
    public void maintenanceItemRefusalSaysSoAndStaysOpen() throws Exception {
        MainActivity main = AppDriver.signIn();
        openMaintenance(main).getChildAt(0).performClick();
        // The item as the list hands it on, for a car the server does not have.
        Intent intent = shadowOf(main).getNextStartedActivity().putExtra("VehicleId", "4999");
        MaintenanceItemActivity item = Robolectric.buildActivity(MaintenanceItemActivity.class, intent).setup().get();
        item.findViewById(R.id.btn_save).performClick();
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("Failed to save!"));
        // A refused save shows "Failed to save!" and leaves the screen open for another try.
        assertFalse(item.isFinishing());

        // The same save with the server unreachable gives a different toast, and the screen still
        // stays open.
        AppDriver.offline(() -> {
            item.findViewById(R.id.btn_save).performClick();
            FleetServerRunner.waitFor(() -> ShadowToast.showedToast("Connection problem!"));
        });
        assertFalse(item.isFinishing());
    }

    @Test
    public void aUserWithoutCarsGetsEmptyVehicleScreens() throws Exception {
        new Login().setSelectedVehicle(null); // as on a new start: no car chosen yet
        // This user has no cars, so each vehicle screen must open empty.
        AppDriver.storeSignIn("sam.reset", "delta012");
        MainActivity main = AppDriver.startMain();
        RecyclerView rv = AppDriver.open(main, R.id.nav_vehicle_maintenance).getView().findViewById(R.id.rv_maintenanceitems);
        assertEquals(0, rv.getChildCount());
        View status = AppDriver.open(main, R.id.nav_vehicle_status).getView();
        // With no car, the status buttons stay disabled.
        assertFalse(status.findViewById(R.id.btn_vehicle_status_status).isEnabled());
        View coach = AppDriver.open(main, R.id.nav_driving_coach).getView();
        coach.findViewById(R.id.btn_generate_report).performClick();
        AppDriver.settle();
        // Generating a report without a car leaves the score hidden.
        assertEquals(View.INVISIBLE, coach.findViewById(R.id.tv_driving_scorecard_percent).getVisibility());
    }

    @Test
    public void screensLeftWhileLoadingDropTheirResult() throws Exception {
        FleetServerRunner.start();
        for (int screen : new int[]{R.id.nav_vehicle_maintenance, R.id.nav_vehicle_status}) {
            AppDriver.storeSignIn(AppDriver.USER, AppDriver.PASSWORD);
            ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
            FleetServerRunner.waitFor(() -> AppDriver.screen(app.get()) != null);
            // Advances the main looper by three seconds, so posts delayed at startup have run
            // before the screen is opened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppDriver.settle();
            AppDriver.offline(() -> {
                // The screen is opened offline and its activity destroyed before the load ends.
                // The test passes if nothing throws when the load fails afterwards.
                AppDriver.openNow(app.get(), screen);
                app.pause().stop().destroy(); // turned, say: the screen's activity is gone
                AppDriver.settle();
            });
        }
    }

    @Test
    public void vehicleStatusOpensEachPartOfTheCarsStatusAndReloadsForAnotherCar() throws Exception {
        MainActivity main = AppDriver.signIn();
        View root = AppDriver.open(main, R.id.nav_vehicle_status).getView();
        int[] buttons = {R.id.btn_vehicle_status_status, R.id.btn_vehicle_status_axleLoads,
                R.id.btn_vehicle_status_doors, R.id.btn_vehicle_status_errors};
        String[] expected = {"Status Coolant 88 C", "Axle Loads Axle 1 6.1 t", "Doors Driver Closed",
                "Errors P0420 Catalyst efficiency below threshold"};
        FleetServerRunner.waitFor(() -> root.findViewById(buttons[0]).isEnabled());
        // Each button opens Vehicle_status_Element, and the title with the first row's two texts
        // must match that part of the status.
        for (int i = 0; i < 4; i++) {
            root.findViewById(buttons[i]).performClick();
            Vehicle_status_Element element = started(main, Vehicle_status_Element.class);
            ListView list = element.findViewById(R.id.lv_status_elements);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(expected[i], element.getTitle() + " " + text(row.findViewById(android.R.id.text1))
                    + " " + text(row.findViewById(android.R.id.text2)));
        }

        // Another car reloads, or says there is no data.
        switchCar(root.findViewById(R.id.tv_carname_vehicle_status), 1);
        // Changing the car shows a progress dialog, and the data is ready once it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        FleetServerRunner.waitFor(() -> !progress.isShowing());
        root.findViewById(buttons[2]).performClick();
        ListView list = started(main, Vehicle_status_Element.class).findViewById(R.id.lv_status_elements);
        // Car index 1 has four door entries.
        assertEquals(4, list.getAdapter().getCount());

        switchCar(root.findViewById(R.id.tv_carname_vehicle_status), 2);
        // Car index 2 has no status, so the toast shows and every button is disabled.
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("No Data! ..."));
        for (int button : buttons) assertFalse(root.findViewById(button).isEnabled());
    }

    /** Sets a date field through its picker as a user would (December 2026). */
    private static void pickDate(View root, int field, int day) {
        root.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 11 is December.
        picker.updateDate(2026, 11, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FleetServerRunner.waitFor(() -> true);
    }

    /**
     * Returns the score view before the report arrives, so callers wait for it to become visible.
     */
    private static TextView generate(View root, int from, int to) {
        pickDate(root, R.id.tv_from_date_driving_coach, from);
        pickDate(root, R.id.tv_to_date_driving_coach, to);
        root.findViewById(R.id.btn_generate_report).performClick();
        return root.findViewById(R.id.tv_driving_scorecard_percent);
    }

    /** The report's values, in their order on screen. */
    private static String values(View root) {
        ViewGroup items = root.findViewById(R.id.li_coach_items);
        StringBuilder b = new StringBuilder();
        // Each value is followed by '|', so empty values leave bare separators. The ten values
        // read "||||||||||" once cleared.
        for (int i = 0; i < items.getChildCount(); i++) b.append(text(items.getChildAt(i))).append('|');
        return b.toString();
    }

    @Test
    public void drivingCoachReportShowsTheScoreAndValuesUntilTheDateOrCarChanges() throws Exception {
        View root = AppDriver.open(AppDriver.signIn(), R.id.nav_driving_coach).getView();
        TextView percent = generate(root, 15, 15);
        FleetServerRunner.waitFor(() -> percent.getVisibility() == View.VISIBLE);
        assertEquals("81 %", percent.getText().toString());
        // A score of 81 % is drawn in this green.
        assertEquals(Color.parseColor("#0B960F"), percent.getCurrentTextColor());
        assertEquals("0.81|32.43 Km|0.74|115 Km/h|0.80|2|0.90|1|5|2|", values(root));

        // Another date or car clears it; a span without tracks says there is no data.
        pickDate(root, R.id.tv_from_date_driving_coach, 14);
        // Changing the date hides the score and empties every value at once, without a server
        // call.
        assertEquals(View.INVISIBLE, percent.getVisibility());
        assertEquals("||||||||||", values(root));

        // The report is generated again for the new span, so the car switch after it has a shown
        // report to clear.
        root.findViewById(R.id.btn_generate_report).performClick();
        FleetServerRunner.waitFor(() -> percent.getVisibility() == View.VISIBLE);
        switchCar(root.findViewById(R.id.tv_carname_driving_coach), 1);
        assertEquals(View.INVISIBLE, percent.getVisibility());
        assertEquals("||||||||||", values(root));

        generate(root, 1, 2);
        // December 1 to 2 has no tracks, so the server's empty answer shows this toast.
        FleetServerRunner.waitFor(() -> ShadowToast.showedToast("No Data! ..."));
    }
}
