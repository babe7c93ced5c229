/*
 * Checks what SplashActivity does at launch. On first run it shows the privacy policy, where
 * agreeing stores consent and goes to login. Without a network it shows a notice. With a stored
 * sign-in it opens MainActivity, or StartupActivity when "lock_app" is "on". Each test builds a
 * fresh splash and reads the dialog, preferences or the next started activity.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The next screen may be started after background work, so this waits for an intent before
     * AppDriver reads its target class.
     */
    private static Class<?> nextScreen(Activity splash) {
        FleetServerRunner.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return AppDriver.nextStarted(splash);
    }

    @Test
    public void firstRunShowsThePrivacyPolicyAndAgreeGoesToLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // At first run the policy has a visible cancel button, unlike when it is opened from
        // settings.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.but_privcypolicy_cancel).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_privcypolicy_text)).getText().length() > 0);

        dialog.findViewById(R.id.but_privcypolicy_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores "agreed", which marks the policy as accepted.
        assertEquals("agreed", AppDriver.prefs().getString("privacy_policy", null));
        assertEquals(LoginActivity.class, nextScreen(splash));
    }

    @Test
    public void cancelClosesThePolicyWithoutAgreeing() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.but_privcypolicy_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel leaves the key unset, so consent is not recorded.
        assertNull(AppDriver.prefs().getString("privacy_policy", null));
    }

    @Test
    public void withoutNetworkTheNoConnectionNoticeShows() {
        AppDriver.storeSignIn(AppDriver.USER, AppDriver.PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the splash shows its no-connection image, text and toast,
        // even with a stored sign-in.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.im_no_connection).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_no_connection).getVisibility());
        assertEquals("Check the connection please", AppDriver.lastToast());
    }

    @Test
    public void signedInStartOpensMainOrThePinScreenWhenLocked() {
        AppDriver.storeSignIn(AppDriver.USER, AppDriver.PASSWORD);
        assertEquals(MainActivity.class, nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        // commit writes the lock setting before the next splash reads it.
        AppDriver.prefs().edit().putString("lock_app", "on").commit();
        assertEquals(StartupActivity.class, nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }
}
