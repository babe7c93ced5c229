/*
 * Runs the app's launch under Robolectric as a test method and prints the visible text of the
 * splash screen and of any dialog it shows. It starts FleetServerRunner first so the app's server
 * calls have something to reach. It grants location and notification permissions beforehand so no
 * permission request interrupts the launch. show walks the view tree depth first, indenting two
 * spaces per level.
 */
package app.quatatra.com.easytrack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (run by the README's start command, not by the tests): brings
 * up the fleet server stand-in, grants what a user grants, launches SplashActivity and prints what
 * is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        FleetServerRunner.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // setup runs create, start, resume and visible, so the views hold their content before
        // they are read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StringBuilder screen = new StringBuilder("== " + splash.getClass().getSimpleName() + " ==\n");
        show(splash.getWindow().getDecorView(), screen, "");
        // Prints only the newest dialog, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("== dialog ==\n");
            show(dialog.getWindow().getDecorView(), screen, "");
        }
        System.out.println(screen);
    }

    private static void show(View view, StringBuilder out, String indent) {
        // A view that is not visible is skipped along with its whole subtree, since its children
        // cannot be seen either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out. Buttons are TextViews, so their labels print
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), out, indent + "  ");
            }
        }
    }
}
