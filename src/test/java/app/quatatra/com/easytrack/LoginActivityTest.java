/*
 * Robolectric tests of the sign-in screen with the fleet server. setUp makes sure the server is
 * running before it builds each activity. The signIn helper fills both fields, clicks the login
 * button, waits for a toast and returns that toast's text. Each test checks what happens after a
 * sign-in: which screen opens next, or why it stays.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.quatatra.com.easytrack.Classes.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        FleetServerRunner.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String signIn(String user, String password) {
        // Clearing the toasts makes waitFor wait for this attempt's toast, not for one left by an
        // earlier attempt in the same test.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.input_username)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        FleetServerRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        return AppDriver.lastToast();
    }

    @Test
    public void rightUserAndPasswordOpensMainWithTheCars() {
        assertEquals("Welcome", signIn(AppDriver.USER, AppDriver.PASSWORD));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity gets the signed-in user as the serializable extra "user", holding the user
        // id and the five cars.
        Login user = (Login) main.getSerializableExtra("user");
        assertEquals("101", user.getUserId());
        assertEquals(5, user.getCarsDetails().size());
        assertEquals("Dune Truck", user.getCarsDetails().get(0).getCarName());
        // After a successful sign-in, my_first_time is stored as false.
        assertEquals(false, AppDriver.prefs().getBoolean("my_first_time", true));
    }

    @Test
    public void refusedSignInsSayWhyAndStay() throws Exception {
        assertEquals("Wrong Username/Password", signIn(AppDriver.USER, "wrong"));
        assertEquals("InActive user", signIn("old.account", "charlie789"));
        assertEquals("Empty fields!", signIn(AppDriver.USER, ""));

        // Each refusal gives its own toast. After them, no activity has been started and the login
        // button is enabled again.
        AppDriver.offline(() -> assertEquals("Check the connection please", signIn(AppDriver.USER, AppDriver.PASSWORD)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(true, login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void signUpAndForgotPasswordOpenTheirScreens() {
        login.findViewById(R.id.btn_signup).performClick();
        assertEquals(NewUserActivity.class, AppDriver.nextStarted(login));
        login.findViewById(R.id.btn_forgot_password).performClick();
        assertEquals(ResetPasswordActivity.class, AppDriver.nextStarted(login));
    }
}
