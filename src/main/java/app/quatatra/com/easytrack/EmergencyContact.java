/*
 * Lets the user view and edit two emergency contacts for one vehicle and send them to the server.
 * onCreate takes the vehicle id and an optional serialized EmergencyContractItem from the Intent,
 * falling back to an empty item, and fills the six fields from it. Pressing save copies the field
 * text back into that same item and runs SetEmergency. SetEmergency posts the item through
 * ApiHandler on a background thread behind a shared progress dialog and closes the screen only
 * when the server reports success.
 */
package app.quatatra.com.easytrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.Classes.EmergencyContractItem;
import app.quatatra.com.easytrack.Handlar.ApiHandler;

public class EmergencyContact extends AppCompatActivity {
    private TextView tv_dismiss,tv_title;
    private EditText et_contract1_fistN, et_contract1_lastN,et_contract1_Number,
            et_contract2_firstN, et_contract2_lastN,et_contract2_Number;
    private Button btn_save;
    private String VehicleId;
    private EmergencyContractItem emergencyContractItem;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);

        tv_dismiss=(TextView)findViewById(R.id.tv_dismiss);
        tv_title=(TextView)findViewById(R.id.tv_title);
        et_contract1_fistN=(EditText)findViewById(R.id.et_contract1_fistN);
        et_contract1_lastN=(EditText)findViewById(R.id.et_contract1_lastN);
        et_contract1_Number=(EditText)findViewById(R.id.et_contract1_Number);

        et_contract2_firstN=(EditText)findViewById(R.id.et_contract2_firstN);
        et_contract2_lastN=(EditText)findViewById(R.id.et_contract2_lastN);
        et_contract2_Number=(EditText)findViewById(R.id.et_contract2_Number);
        btn_save=(Button)findViewById(R.id.btn_save);


        Intent intent=getIntent();
        VehicleId=intent.getStringExtra("VehicleId");
        tv_title.setText("Emergency Contract");
        emergencyContractItem= (EmergencyContractItem) intent.getSerializableExtra("data");

        // With no "data" extra the form starts from a fresh item, so the fields show that item's
        // default values.
        if (emergencyContractItem==null){
            emergencyContractItem=new EmergencyContractItem();
        }
        set_data(emergencyContractItem);

        // One dialog is built here and reused by every SetEmergency run, so repeated saves share
        // it.
        progressDialog = new ProgressDialog(EmergencyContact.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Setting data...");
        progressDialog.setCancelable(false);

        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_save.setOnClickListener(save_EmergencyData);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    View.OnClickListener save_EmergencyData=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Writes into the item that came in through the Intent rather than a copy, so a later
            // retry resends the current text of all six fields.
            emergencyContractItem.VehicleId=VehicleId;
            emergencyContractItem.FirstName1=et_contract1_fistN.getText().toString();
            emergencyContractItem.LastName1=et_contract1_lastN.getText().toString();
            emergencyContractItem.PhoneNumber1=et_contract1_Number.getText().toString();

            emergencyContractItem.FirstName2=et_contract2_firstN.getText().toString();
            emergencyContractItem.LastName2=et_contract2_lastN.getText().toString();
            emergencyContractItem.PhoneNumber2=et_contract2_Number.getText().toString();

            new SetEmergency(emergencyContractItem).execute();

        }
    };

    private void set_data(EmergencyContractItem emergencyContractItem){
        et_contract1_fistN.setText(emergencyContractItem.FirstName1);
        et_contract1_lastN.setText(emergencyContractItem.LastName1);
        et_contract1_Number.setText(emergencyContractItem.PhoneNumber1);

        et_contract2_firstN.setText(emergencyContractItem.FirstName2);
        et_contract2_lastN.setText(emergencyContractItem.LastName2);
        et_contract2_Number.setText(emergencyContractItem.PhoneNumber2);
    }
    /**
     * Runs the save off the main thread. The String params of execute are unused; the item comes
     * in through the constructor.
     */
    public class SetEmergency extends AsyncTask<String, Void, Boolean>{

        private  EmergencyContractItem emergencyContractItem;
        /**
         * Set only when the API call throws, so that onPostExecute can tell a thrown exception
         * from a plain false reply and show a different message.
         */
        private boolean connectionProblem;
        public SetEmergency(EmergencyContractItem emergencyContractItem){
            this.emergencyContractItem=emergencyContractItem;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The check avoids calling show on a dialog that is already up, which happens when a
            // save starts before the previous dialog is dismissed.
            if(!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Any exception from the API call, such as a network failure, is caught and reported
            // as a connection problem so it does not escape the background thread.
            try {
                return ApiHandler.setEmergencyContract(emergencyContractItem);
            } catch (Exception e) {
                connectionProblem=true;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isDone) {
            super.onPostExecute(isDone);
            if(connectionProblem)
            {
                Toast.makeText(EmergencyContact.this, "Connection problem!", Toast.LENGTH_SHORT).show();
            }
            else{
                // A false result without an exception keeps the screen open with the entered data,
                // so the user can try again.
                if(!isDone)
                {
                    Toast.makeText(EmergencyContact.this, "No Data! ...", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(EmergencyContact.this, "Done", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    // Success closes the screen through onBackPressed and returns to the previous
                    // activity.
                    onBackPressed();
                }

            }
            progressDialog.dismiss();
        }
    }
}
