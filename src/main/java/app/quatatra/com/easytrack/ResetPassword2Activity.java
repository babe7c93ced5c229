/*
 * Lets the user set a new password after the passcode step, using the email and username carried
 * in the intent. The submit button checks that the first field is not empty and that both fields
 * match, then runs resetpass3. That task encodes username, email and password and passes them to
 * ApiHandler.resetpasswordaction. Either outcome ends at LoginActivity, with a "Done" toast on
 * success and an error toast otherwise.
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

public class ResetPassword2Activity extends AppCompatActivity {


    /**
     * The new password and its repeat, compared as exact strings with no trimming.
     */
    EditText pass1,pass2;
    /**
     * Read from the extras under "email" and "usename", the keys Passcodeverify puts; both stay
     * null if there were no extras.
     */
    String email,username;
    Button _submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password2);
        pass1=(EditText)findViewById(R.id.input_password_one);
        pass2=(EditText)findViewById(R.id.input_password_two);
        _submit=(Button)findViewById(R.id.btn_submit1);
        final Bundle bundle = getIntent().getExtras();

        if(bundle != null){
            email = (String)bundle.get("email");
            username = (String)bundle.get("usename");
        }
        _submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //resetpass3
                if (pass1.getText().toString().isEmpty()) {
                    // Only the first field is tested for emptiness; a filled first field with an
                    // empty second one falls through to the mismatch branch.
                    Toast.makeText(ResetPassword2Activity.this,"Password can not be empty",Toast.LENGTH_LONG).show();
                } else if (pass1.getText().toString().equals(pass2.getText().toString())){
                    new resetpass3().execute();


                } else {
                    Toast.makeText(ResetPassword2Activity.this,"Passwords dosent match",Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    public class resetpass3 extends AsyncTask<String, Void, Intent> {
        /**
         * Each task has its own non-cancelable dialog, dismissed in both branches of
         * onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(ResetPassword2Activity.this,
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
            // Read from the field as typed, without trimming.
            String Password = pass1.getText().toString();
            // A true result returns an intent; a null return signals failure to onPostExecute.
            if (ApiHandler.resetpasswordaction(EncodeIntoBase64(username,  email, Password))){

                // Started in onPostExecute
                return new Intent(ResetPassword2Activity.this, LoginActivity.class);



            }else {
                return null;

            }
        }

        @Override
        protected void onPostExecute(Intent intent) {

            if (intent != null){
                progressDialog.dismiss();

                Toast.makeText(ResetPassword2Activity.this, "Done", Toast.LENGTH_LONG).show();
                startActivity(intent);

            }else {
                progressDialog.dismiss();

                Toast.makeText(ResetPassword2Activity.this, "code Dosent match", Toast.LENGTH_LONG).show();

                Intent loginActivity = new Intent(ResetPassword2Activity.this, LoginActivity.class);
                startActivity(loginActivity);

            }
        }
    }

    private String EncodeIntoBase64(String Username , String Email, String Password) {

        String line = Username+
                "*/*"+
                Email+

                "*//*"+ Password;
        String encodedString = Base64.encodeToString(line.getBytes(), Base64.DEFAULT);
        // Removes the line breaks that Base64.DEFAULT adds, so the encoded value is a single line.
        return encodedString.replace("\n","");
    }

}
