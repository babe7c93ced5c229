package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import layout.LastPostionFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void storedSignInOpensTheTracker() throws Exception {
        MainActivity main = AppDriver.signIn();
        assertTrue(AppDriver.screen(main) instanceof LastPostionFragment);
        assertEquals("Tracker", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(5, main.user.getCarsDetails().size());
    }
}
