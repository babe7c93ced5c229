/*
 * Robolectric tests of the registration screen with the fleet server. The register helper fills
 * user name, password and confirmation, then clicks register. The tests then check one of three
 * outcomes: the screen finishes, the form shows a field error, or a toast appears. A successful
 * registration is confirmed by asking the server for the new user's info with the same
 * credentials.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewUserActivityTest {
    private NewUserActivity screen;

    @Before
    public void setUp() throws Exception {
        FleetServerRunner.start();
        screen = Robolectric.buildActivity(NewUserActivity.class).setup().get();
    }

    private TextInputLayout field(int id) {
        return (TextInputLayout) screen.findViewById(id);
    }

    private void register(String user, String password, String confirm) {
        field(R.id.tl_username).getEditText().setText(user);
        field(R.id.tl_password).getEditText().setText(password);
        field(R.id.tl_con_password).getEditText().setText(confirm);
        screen.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void newUserIsCreatedAndCanSignIn() {
        // & and # in a password must reach the server whole.
        register("new.owner", "echo&3#5", "echo&3#5");
        // The screen finishing is the sign that the server accepted the new user.
        FleetServerRunner.waitFor(() -> screen.isFinishing());
        String answer = ApiHandler.GetUserInfo(android.util.Base64.encodeToString("new.owner*/*echo&3#5".getBytes(),
                android.util.Base64.NO_WRAP));
        assertFalse(answer.startsWith("[-"));
    }

    @Test
    public void eachMistakeShowsItsError() {
        // These checks run on the click itself, without the server, so each error can be read
        // straight away. An empty or mismatched password puts the error on the password field, and
        // an empty name puts it on the user-name field.
        register("someone", "", "");
        assertEquals("Password can not be empty", field(R.id.tl_password).getError().toString());
        register("someone", "abc", "abd");
        assertEquals("Password and conform do not match", field(R.id.tl_password).getError().toString());
        register("", "abc", "abc");
        assertEquals("User Name can not be empty", field(R.id.tl_username).getError().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedUserSaysSomethingWentWrong() throws Exception {
        // A user name that already exists is refused with a toast, and the screen stays open.
        register(AppDriver.USER, "taken1", "taken1");
        FleetServerRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong", AppDriver.lastToast());
        assertTrue(!screen.isFinishing());

        // No connection: no answer to read, so the same message.
        ShadowToast.reset();
        AppDriver.offline(() -> {
            register("offline.owner", "golf678", "golf678");
            FleetServerRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals("Something went wrong", AppDriver.lastToast());
    }
}
