/*
 * Signs the user in against the server and opens the main screen on success. Tapping login
 * disables the button and runs CheckUser, whose background step calls checkUser. checkUser reads
 * both fields, sends them Base64-encoded through ApiHandler, parses the bracketed reply into a
 * Login with its cars, and returns an Intent whose "status" extra carries the numbered result.
 * onPostExecute switches on that status: it either starts MainActivity with the user, or
 * re-enables the button and shows a message. On success the encoded credentials are also saved
 * under "userDetails" in the private preferences file.
 */
package app.quatatra.com.easytrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Handlar.ApiHandler;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
    *                 0   not success                                 1   success
    *
    *                 2   Wrong Username/Password                     3   InActive user
    *                 4   Connection Problem                          5   you enter an empty fields
    */

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;
    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;
    LinearLayout _mainLayout;
    Button _resetpassword;
    private SharedPreferences sharedPreferences;

    /**
     * Name of the private preferences file that a successful login writes my_first_time and
     * userDetails into.
     */
    private final String PREFS_NAME = "MyPrefsFile";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        _mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        _emailText = (EditText) findViewById(R.id.input_username);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _loginButton = (Button) findViewById(R.id.btn_login);
        Button signup = (Button) findViewById(R.id.btn_signup);
        _resetpassword = (Button) findViewById(R.id.btn_forgot_password);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, NewUserActivity.class);
                startActivity(intent);
            }
        });
        _mainLayout.setEnabled(false);
        _resetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

    }
    /**
     * The progress dialog is created when the task object is built, which happens on the main
     * thread in login(), and it is shown before the background work starts.
     */
    public class CheckUser extends AsyncTask<String,Void,Intent>
    {
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this,
                R.style.AppTheme_Dark_Dialog);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Authenticating...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected Intent doInBackground(String... params) {
            return checkUser();

        }

        @Override
        protected void onPostExecute(Intent in) {
            super.onPostExecute(in);
            // checkUser puts a status on every Intent it returns, so the status is always present;
            // 0 or any unlisted number falls to the default branch.
            switch (in.getIntExtra("status", 0)) {
                case 1:
                    progressDialog.dismiss();
                    // The success branch does not re-enable the button itself; onLoginSuccess
                    // re-enables it before starting MainActivity and closing this screen.
                    onLoginSuccess(in);
                    Toast.makeText(LoginActivity.this,"Welcome", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    _loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this,"Wrong Username/Password", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    break;
                case 3:
                    _loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this,"InActive user", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    break;
                case 4:
                    _loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this,"Check the connection please", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    break;
                case 5:
                    _loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this,"Empty fields!", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    break;
                default:
                    _loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this,"error",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    break;
            }
        }
    }
    /**
     * Maps the server reply to a status. Both fields must be non-empty, or the result is 5. A user
     * id of -3 (empty reply) gives 4, -2 gives 3, -1 gives 2, and any other id gives 1 with the
     * Login attached. Any exception thrown on the way also gives 4.
     */
    private Intent checkUser() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        EditText _username = (EditText) findViewById(R.id.input_username);
        EditText _password = (EditText) findViewById(R.id.input_password);
        if (!_username.getText().toString().equals("") && !_password.getText().toString().equals("")) {
            try {

                Login user = GetUserInfo(_username.getText().toString(), _password.getText().toString());
                if(!user.getUserId().equals("-3")) {
                    if (!user.getUserId().equals("-2")) {
                        if (!user.getUserId().equals("-1")) {
                            // Stored only after the server returned an accepted id, and before the
                            // Intent is built. commit writes to disk synchronously on this
                            // background thread.
                            editor.putBoolean("my_first_time", false);
                            editor.putString("userDetails", EncodeIntoBase64( _username.getText().toString(), _password.getText().toString()));
                            editor.commit();
                            Intent i=new Intent(LoginActivity.this, MainActivity.class);
                            i.putExtra("type",0);
                            i.putExtra("user",user);
                            i.putExtra("status",1);
                            return i;
                        } else return new Intent().putExtra("status", 2);
                    } else return new Intent().putExtra("status", 3);
                }
                else
                {
                    return new Intent().putExtra("status", 4);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return new Intent().putExtra("status", 4);
            }
        }
        else return new Intent().putExtra("status",5);
    }
    /**
     * An empty server reply becomes a placeholder Login with id -3, which checkUser turns into the
     * connection-problem status.
     */
    private Login GetUserInfo(String username, String password) {
        Login user = null;
        String base64 = EncodeIntoBase64(username, password);
        String result = ApiHandler.GetUserInfo(base64);
        if (!result.equals("")) {
            user = GetInforamtion(result);
        } else {
            user = new Login("-3",null,4);
        }
        return user;
    }
    private String EncodeIntoBase64(String username, String password) {
        String UserDetails = username + "*/*" + password;
        // Base64.DEFAULT wraps long output and ends with a newline, so stripping every newline
        // leaves one continuous line for sending and storing.
        return Base64.encodeToString(UserDetails.getBytes(), Base64.DEFAULT).replace("\n", "");
    }
    public static String getParenthesesContent2(String str) {
        // The pattern is a character class holding only '/', and matches() requires the whole
        // string to match. So only the string "/" returns "/", and anything else returns null.
        Pattern p = Pattern.compile("[//]");
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return m.group(0);
        }
        return null;
    }
    /**
     * Parses replies shaped as bracketed groups. For example, "[12][Car1,Alpha,X]" splits on "]"
     * into "[12" and "[Car1,Alpha,X". The first gives user id 12, the second gives a CarDetail of
     * Car1, Alpha, index 0 and X, and both go into a Login built with 1. Replies of two characters
     * or fewer, or ones that fail to parse, return the Login from the no-argument constructor.
     */
    public Login GetInforamtion(String response) {
        Login user = new Login();
        ArrayList<CarDetail> list=new ArrayList<>();
        try {
            if (response.length() > 2) {

                // Everything from the first '<' onward is dropped before splitting, so any text
                // after the bracketed data is ignored.
                String[] userDetails = response.split("<")[0].split("]");
                // The first segment, with '[' replaced by a NUL character, is compared to "-2".
                // When they are equal, the result is a Login with id -2, an empty car list and 3.
                if (!userDetails[0].replace("[", "\0").equals("-2")) {

                    for (int i = 1; i < userDetails.length; i++) {

                        String[] temp = userDetails[i].split(",");
                        // A group with only two comma-separated parts throws on temp[2], and the
                        // catch falls back to the three-argument CarDetail without the third
                        // field. The index passed is the group's position counting from zero.
                        try {
                            list.add(new CarDetail(temp[0].replace("[", ""), temp[1], i - 1, temp[2].replace("]", "")));

                        } catch (Exception e) {
                            list.add(new CarDetail(temp[0].replace("[", ""), temp[1], i - 1));

                        }
                    }
                    user = new Login(userDetails[0].replace("[", ""),list,1);
                }
                else
                {
                    user = new Login("-2",list,3);
                }
            }
        } catch (Exception e) {
            Log.e("Register", "parseFromResponce", e);
        }
        return user;
    }
    public void login() {
        Log.d(TAG, "Login");

        // Disabling the button stops a second CheckUser from starting while one is running; every
        // non-success branch of onPostExecute enables it again.
        _mainLayout.setEnabled(false);
        _loginButton.setEnabled(false);
        new CheckUser().execute();


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen when an activity started with request code 0 returns RESULT_OK.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of closing the login screen.
        moveTaskToBack(true);
    }

    public void onLoginSuccess(Intent intent) {
        _loginButton.setEnabled(true);
        startActivity(intent);
        finish();
    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        _loginButton.setEnabled(true);
    }

    /**
     * Checks the email against the platform email pattern and requires a password of 4 to 10
     * characters; for example, "abc" fails with 3 characters. Each failing field gets its error
     * message, and each passing field has its error cleared.
     */
    public boolean validate() {
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("enter a valid email address");
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            _passwordText.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }
}
