/*
 * Checks the PIN unlock screen: with no PIN stored "0000" opens MainActivity, a stored "userPin"
 * replaces it, and a wrong PIN shows a toast and keeps the screen open.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /**
     * Each call builds a new activity, so every attempt starts from a fresh screen.
     */
    private static StartupActivity enter(String pin) {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ((EditText) startup.findViewById(R.id.et_pin)).setText(pin);
        startup.findViewById(R.id.btn_unlock).performClick();
        return startup;
    }

    @Test
    public void storedPinOpensMain() {
        assertEquals(MainActivity.class, AppDriver.nextStarted(enter("0000")));
        AppDriver.prefs().edit().putString("userPin", "4321").commit();
        assertEquals(MainActivity.class, AppDriver.nextStarted(enter("4321")));
    }

    @Test
    public void wrongPinSaysSoAndStays() {
        StartupActivity startup = enter("1234");
        assertEquals("Wrong PIN", AppDriver.lastToast());
        // A refused PIN starts nothing, so nextStarted returns null.
        assertNull(AppDriver.nextStarted(startup));
        assertFalse(startup.isFinishing());
    }
}
