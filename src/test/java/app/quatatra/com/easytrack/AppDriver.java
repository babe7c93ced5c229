package app.quatatra.com.easytrack;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.util.Base64;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user would: a stored sign-in (as LoginActivity leaves it), MainActivity's
 * start, and the drawer.
 */
public final class AppDriver {
    public static final String USER = "fleet.admin";
    public static final String PASSWORD = "alpha123";

    private AppDriver() {
    }

    /** Leaves the preferences as a user who agreed to the policy and signed in. */
    public static void storeSignIn(String user, String password) {
        prefs().edit().putString("privacy_policy", "agreed").putBoolean("my_first_time", false)
                .putString("userDetails", Base64.encodeToString((user + "*/*" + password).getBytes(), Base64.NO_WRAP))
                .commit();
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity for the stored sign-in and waits until its start screen is shown. */
    public static MainActivity startMain() throws Exception {
        FleetServerRunner.start();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FleetServerRunner.waitFor(() -> main.user != null && screen(main) != null);
        FleetServerRunner.waitFor(() -> true);
        return main;
    }

    /** Signs in as the default user and starts MainActivity. */
    public static MainActivity signIn() throws Exception {
        storeSignIn(USER, PASSWORD);
        return startMain();
    }

    /** Taps a drawer item and returns the screen it opens. */
    public static Fragment open(MainActivity main, int navItem) {
        openNow(main, navItem);
        settle();
        return screen(main);
    }

    /** Taps a drawer item and returns its screen at once, while its background tasks still run. */
    public static Fragment openNow(MainActivity main, int navItem) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(navItem));
        main.getSupportFragmentManager().executePendingTransactions();
        return screen(main);
    }

    /** Waits until the app's background tasks are done and their results shown. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        FleetServerRunner.waitFor(() -> {
            quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }

    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the step with the fleet server out of reach, as without a connection. */
    public static void offline(Runnable step) throws Exception {
        java.lang.reflect.Field url = app.quatatra.com.easytrack.Handlar.ApiHandler.class.getDeclaredField("API_URL");
        url.setAccessible(true);
        Object server = url.get(null);
        url.set(null, "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            url.set(null, server);
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the activity started, passing over system requests such as permissions. */
    public static Class<?> nextStarted(android.app.Activity activity) {
        android.content.Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : classFor(intent.getComponent().getClassName());
    }

    private static Class<?> classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
