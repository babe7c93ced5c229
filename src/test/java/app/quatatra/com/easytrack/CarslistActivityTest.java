/*
 * Checks the cars list from sign-in to closing. It signs in through AppDriver, taps the cars
 * label, and builds the started CarslistActivity from the Intent that MainActivity sent. It
 * expects five cars, a search that ignores letter case, Up closing the screen, and
 * CarslistActivity.start handing the user on just as the label does.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarslistActivityTest {

    @Test
    public void carsListLabelOpensTheUsersCarsAndSearchFilters() throws Exception {
        MainActivity main = AppDriver.signIn();
        main.findViewById(R.id.tv_carsList).performClick();
        // Building from the captured Intent keeps the extras MainActivity put in it, such as the
        // user.
        CarslistActivity cars = Robolectric.buildActivity(CarslistActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = cars.findViewById(R.id.rv_car_list);
        // getChildCount counts only rows that are laid out, so this assumes all five fit on the
        // test screen.
        assertEquals(5, list.getChildCount());
        assertEquals("Courier Bike", ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Bike", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText().toString());

        // The search view sits in the toolbar menu, so it is reached through its action item.
        SearchView search = (SearchView) ((Toolbar) cars.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        search.setQuery("BUS", false);
        // The test waits for the row count instead of asserting at once, because the filter may
        // apply later. "BUS" matching "School Bus 12" shows that letter case is ignored.
        FleetServerRunner.waitFor(() -> list.getChildCount() == 1);
        assertEquals("School Bus 12", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        search.setQuery("zzz", false);
        FleetServerRunner.waitFor(() -> list.getChildCount() == 0);
        // An empty query brings back the full list.
        search.setQuery("", false);
        FleetServerRunner.waitFor(() -> list.getChildCount() == 5);

        // android.R.id.home is the Up button in the toolbar.
        shadowOf(cars).clickMenuItem(android.R.id.home);
        assertTrue(cars.isFinishing());

        // The screen's own start method hands on the user too.
        CarslistActivity.start(main, main.user);
        CarslistActivity started = Robolectric.buildActivity(CarslistActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(5, ((RecyclerView) started.findViewById(R.id.rv_car_list)).getChildCount());
    }
}
