/*
 * Drives the password reset flow across three screens: ask for a code with a username and email,
 * enter the four-digit code on the verify screen, then set a new password twice. The helpers type
 * into fields, return the toast an action raises, and take the next started intent. Each test
 * builds the following activity from that intent, so the extras one screen passes on reach the
 * next. The mailed code is read back from the log of the server started before each test. The last
 * check queries ApiHandler with the new password.
 */
package app.quatatra.com.easytrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Before
    public void setUp() throws Exception {
        // Every test here calls the test server, so it is started before each one.
        FleetServerRunner.start();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toastAfter(Runnable action) {
        // Toasts are cleared first, so the wait below can only be met by a toast this action
        // raised and not one left from an earlier step.
        ShadowToast.reset();
        action.run();
        FleetServerRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        return AppDriver.lastToast();
    }

    private static Intent started(Activity activity) {
        // The activity may be started after background work, so this waits for an intent to
        // appear; getNextStartedActivity then also removes it from the queue, unlike the peek.
        FleetServerRunner.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void typeCode(Activity verify, String code) {
        // Each of the four boxes takes one character, so the code must have at least four
        // characters or substring throws.
        int[] ids = {R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour};
        for (int i = 0; i < 4; i++) {
            type(verify, ids[i], code.substring(i, i + 1));
        }
    }

    private static Intent askForCode(String user, String email) {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.ver_username, user);
        type(reset, R.id.input_Email, email);
        reset.findViewById(R.id.btn_submit).performClick();
        return started(reset);
    }

    private static String mailedCode(String user) throws Exception {
        // Pattern.quote keeps the dots in a username from matching any character, and only
        // four-digit codes match.
        Matcher m = Pattern.compile("reset code for " + Pattern.quote(user) + ": (\\d{4})").matcher(FleetServerRunner.log());
        String code = null;
        // Keeps the last match, so when several codes were mailed to the same user the newest one
        // in the log wins.
        while (m.find()) {
            code = m.group(1);
        }
        // Stays null while the log holds no code for this user yet, which is what the wait in the
        // first test checks.
        return code;
    }

    @Test
    public void mailedCodeLetsTheUserSetANewPassword() throws Exception {
        Intent toVerify = askForCode("sam.reset", "sam@reset.test");
        assertEquals(Passcodeverify.class.getName(), toVerify.getComponent().getClassName());
        // The code reaches the log asynchronously. The wait condition cannot throw checked
        // exceptions, so a failure is rethrown as an AssertionError.
        FleetServerRunner.waitFor(() -> {
            try {
                return mailedCode("sam.reset") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        Passcodeverify verify = Robolectric.buildActivity(Passcodeverify.class, toVerify).setup().get();
        typeCode(verify, mailedCode("sam.reset"));
        Intent toNewPassword = started(verify);
        assertEquals(ResetPassword2Activity.class.getName(), toNewPassword.getComponent().getClassName());

        ResetPassword2Activity newPassword = Robolectric.buildActivity(ResetPassword2Activity.class, toNewPassword).setup().get();
        type(newPassword, R.id.input_password_one, "fresh789");
        type(newPassword, R.id.input_password_two, "fresh789");
        assertEquals("Done", toastAfter(() -> newPassword.findViewById(R.id.btn_submit1).performClick()));
        assertEquals(LoginActivity.class, AppDriver.nextStarted(newPassword));

        String answer = ApiHandler.GetUserInfo(Base64.encodeToString("sam.reset*/*fresh789".getBytes(), Base64.NO_WRAP));
        assertEquals("104", answer.split("]")[0].replace("[", ""));
    }

    @Test
    public void requestMistakesSayWhy() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        Runnable submit = () -> reset.findViewById(R.id.btn_submit).performClick();
        assertEquals("Empty UserName", toastAfter(submit));
        type(reset, R.id.ver_username, "sam.reset");
        assertEquals("Empty Email", toastAfter(submit));
        type(reset, R.id.input_Email, "sam.reset.example");
        assertEquals("Wrong Email Format", toastAfter(submit));
        type(reset, R.id.input_Email, "other@reset.test");
        assertEquals("Wrong Username or Email", toastAfter(submit));
    }

    @Test
    public void wrongCodeOrDifferentPasswordsAreRefused() {
        Intent toVerify = askForCode("mia.haddad", "mia@haddad.test");
        Passcodeverify verify = Robolectric.buildActivity(Passcodeverify.class, toVerify).setup().get();
        // A wrong code raises this toast, and the screen then goes back to login.
        assertEquals("code Dosent match", toastAfter(() -> typeCode(verify, "0000")));
        assertEquals(LoginActivity.class, AppDriver.nextStarted(verify));

        // Built straight from the verify intent, skipping a correct code, so only the rule that
        // both passwords must match is tested.
        ResetPassword2Activity newPassword = Robolectric.buildActivity(ResetPassword2Activity.class, toVerify).setup().get();
        type(newPassword, R.id.input_password_one, "one111");
        type(newPassword, R.id.input_password_two, "two222");
        assertEquals("Passwords dosent match", toastAfter(() -> newPassword.findViewById(R.id.btn_submit1).performClick()));
    }
}
