/*
 * Collects a four-digit reset passcode in four single-character boxes and sends it for
 * confirmation, along with the email and username handed over from the reset request screen. Each
 * box's watcher moves focus forward when the box holds one character and back when it is emptied,
 * and filling the fourth box starts resetpass2. That task joins the four boxes, encodes them with
 * EncodeIntoBase64 and passes the result to ApiHandler.resetpasswordConfirm. On a true result it
 * opens ResetPassword2Activity with the same email and username; otherwise it shows a toast and
 * opens LoginActivity.
 */
package app.quatatra.com.easytrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

public class Passcodeverify extends AppCompatActivity {
    /**
     * The four passcode boxes, read in order from one to four when the code is joined.
     */
    EditText _editTextone,_editTexttwo,_editTextthree,_editTextfour;

    /**
     * Filled from the launching intent's extras under the keys "email" and "usename"; both stay
     * null if the intent carried no extras.
     */
    String email,username;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_verify);
        _editTextone=(EditText)findViewById(R.id.editTextone);
        _editTexttwo=(EditText)findViewById(R.id.editTexttwo);
        _editTextthree=(EditText)findViewById(R.id.editTextthree);
        _editTextfour=(EditText)findViewById(R.id.editTextfour);

        _editTextone.requestFocus();

        final Bundle bundle = getIntent().getExtras();

        if(bundle != null){
            email = (String)bundle.get("email");
            username = (String)bundle.get("usename");
        }
        _editTextone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // The first box only moves forward, since there is no earlier box to return to.
                // Because of trim(), a lone space counts as empty.
                if(_editTextone.getText().toString().trim().length()==1){ //size as per your requirement
                    _editTexttwo.requestFocus();
                }

            }
        });


        _editTexttwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // For example, typing "7" here gives a trimmed length of 1 and focus jumps to box
                // three; deleting it gives length 0 and focus returns to box one.
                if(_editTexttwo.getText().toString().trim().length()==1){ //size as per your requirement
                    _editTextthree.requestFocus();
                }
                if(_editTexttwo.getText().toString().trim().length()==0){ //size as per your requirement
                    _editTextone.requestFocus();
                }

            }
        });

        _editTextthree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                if(_editTextthree.getText().toString().trim().length()==1){ //size as per your requirement
                    _editTextfour.requestFocus();
                }

                if(_editTextthree.getText().toString().trim().length()==0){ //size as per your requirement
                    _editTexttwo.requestFocus();
                }
            }
        });

        _editTextfour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {



            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Whenever this box changes to one character a new resetpass2 runs, so typing over
                // the last digit submits again.
                if(_editTextfour.getText().toString().trim().length()==1){
                    new resetpass2().execute();

                } //size as per your requirement
                if(_editTextfour.getText().toString().trim().length()==0){ //size as per your requirement
                    _editTextthree.requestFocus();
                }

            }
        });


    }

    public class resetpass2 extends AsyncTask<String, Void, Intent> {
        /**
         * Created with the task, so each submission has its own dialog; it is made non-cancelable
         * and is dismissed in both branches of onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(Passcodeverify.this,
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

            // Concatenates the raw, untrimmed box texts, so "1", "2", "3", "4" give "1234".
            String passcode = _editTextone.getText().toString()+_editTexttwo.getText().toString()+_editTextthree.getText().toString()
                    +_editTextfour.getText().toString();

            // Only a true result produces an intent; a null return tells onPostExecute that the
            // code was rejected.
            if (ApiHandler.resetpasswordConfirm(EncodeIntoBase64( email, username, passcode))){


                Intent resetPasswordIntent = new Intent(Passcodeverify.this, ResetPassword2Activity.class);

                //Add the fact that there is more data to pass along
                resetPasswordIntent.putExtra("usename", username);
                resetPasswordIntent.putExtra("email", email);

                return resetPasswordIntent;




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

                // Neither branch finishes this activity, so back navigation can return to it.
                Toast.makeText(Passcodeverify.this, "code Dosent match", Toast.LENGTH_LONG).show();
                Intent loginActivity = new Intent(Passcodeverify.this, LoginActivity.class);
                startActivity(loginActivity);

            }
        }
    }


    private String EncodeIntoBase64(String email ,String username, String passcode) {


        String line = email+
                "*/*"+
                username+

                "*//*"+ passcode;
        String encodedString = Base64.encodeToString(line.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks into the output, including a trailing newline;
        // stripping them leaves a single line.
        return encodedString.replace("\n","");
    }
}
