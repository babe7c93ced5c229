/*
 * Starts a password reset by taking a username and email, checking them locally and sending them
 * to ApiHandler.resetpassword. The submit button calls submit, which shows a toast for the first
 * failed check and otherwise runs resetpass1 in the background. A true result opens Passcodeverify
 * with the username and email as extras. A false result leaves the user on this screen with an
 * error toast.
 */
package app.quatatra.com.easytrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends AppCompatActivity {
Button _submit;
    EditText _Username;
     EditText _input_Email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwprd);
        _submit=(Button)findViewById(R.id.btn_submit);
        _Username=(EditText)findViewById(R.id.ver_username);
        _input_Email=(EditText)findViewById(R.id.input_Email);



        _submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submit();

            }
        });

    }
    /**
     * The checks run in order: empty username, empty email, then email format. Only the first
     * failure is reported.
     */
    public void submit() {
        if (_Username.getText().toString().equals("")) {
            Toast.makeText(this, "Empty UserName", Toast.LENGTH_LONG).show();


        }else if (_input_Email.getText().toString().equals("")) {
            Toast.makeText(this, "Empty Email", Toast.LENGTH_LONG).show();
        } else if (!isEmailValid(_input_Email.getText().toString())) {

            Toast.makeText(this, "Wrong Email Format", Toast.LENGTH_LONG).show();

        } else if (!_input_Email.getText().toString().equals("")
                & !_Username.getText().toString().equals("") &
                isEmailValid(_input_Email.getText().toString())) {

            // Reaching this branch means all three earlier checks passed, so its condition is
            // always true; the non-short-circuit & evaluates every operand.
            new resetpass1().execute();
        }
    }


    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }


    public class resetpass1 extends AsyncTask<String, Void, Intent> {
        /**
         * Each task has its own non-cancelable dialog, dismissed in both branches of
         * onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(ResetPasswordActivity.this,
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
        protected Intent doInBackground(String... strings) {
            // The text fields are read again here, so the values sent are whatever the fields hold
            // when the task runs.
            if (ApiHandler.resetpassword(EncodeIntoBase64(_input_Email.getText().toString(), _Username.getText().toString()))){

                // The extras use the keys "usename" and "email", which Passcodeverify reads back.
                Intent passcodeIntent = new Intent(ResetPasswordActivity.this, Passcodeverify.class);

                //Add the fact that there is more data to pass along
                passcodeIntent.putExtra("usename", _Username.getText().toString());
                passcodeIntent.putExtra("email", _input_Email.getText().toString());

                return passcodeIntent;




            }else {
                return null;

            }
        }

        @Override
        protected void onPostExecute(Intent intent) {

            if (intent != null){
                progressDialog.dismiss();

                startActivity(intent);

            }else {
                progressDialog.dismiss();


                Toast.makeText(ResetPasswordActivity.this, "Wrong Username or Email", Toast.LENGTH_LONG).show();

            }
        }
    }
    private String EncodeIntoBase64(String Email , String Username) {


        String line = Email+

                "*/*"+ Username;
        String encodedString = Base64.encodeToString(line.getBytes(), Base64.DEFAULT);
        return encodedString.replace("\n","");
    }
}
