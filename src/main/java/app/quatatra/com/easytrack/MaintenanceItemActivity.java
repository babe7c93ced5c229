/*
 * Shows one MaintenanceItem from the Intent in check boxes and text fields. When Save is tapped,
 * it copies every field back into that same object and sends it with the vehicle id through
 * ApiHandler.setMaintenanceItem on a background task. Null values and the text "null" both show as
 * empty fields, and an empty field is written back as null. The screen closes only when the server
 * answers that the item was saved. A thrown exception and a false answer each leave the screen
 * open with their own toast.
 */
package app.quatatra.com.easytrack;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.quatatra.com.easytrack.Classes.MaintenanceItem;
import app.quatatra.com.easytrack.Handlar.ApiHandler;

/**
 * Edits one maintenance item of a vehicle and saves it on the server.
 */
public class MaintenanceItemActivity extends AppCompatActivity {
    /**
     * The item is edited in place, so after a failed save it still holds the user's values and the
     * next tap sends them again.
     */
    private MaintenanceItem item;
    private String vehicleId;
    private CheckBox cb_byDate, cb_byHours, cb_active, cb_completed;
    private EditText et_previousDate, et_currentDate, et_nextDate;
    private EditText et_previousMileage, et_currentMileage, et_nextMileage, et_workingHours, et_currentWorking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_item);
        setTitle(getIntent().getStringExtra("Title"));
        // The starter must put a MaintenanceItem under "data"; otherwise the field setup below
        // throws.
        item = (MaintenanceItem) getIntent().getSerializableExtra("data");
        // If the starter omits "VehicleId", this is null and is passed to the save as it is.
        vehicleId = getIntent().getStringExtra("VehicleId");

        cb_byDate = (CheckBox) findViewById(R.id.cb_byDate);
        cb_byHours = (CheckBox) findViewById(R.id.cb_byHours);
        cb_active = (CheckBox) findViewById(R.id.cb_active);
        cb_completed = (CheckBox) findViewById(R.id.cb_completed);
        et_previousDate = (EditText) findViewById(R.id.et_previousDate);
        et_currentDate = (EditText) findViewById(R.id.et_currentDate);
        et_nextDate = (EditText) findViewById(R.id.et_nextDate);
        et_previousMileage = (EditText) findViewById(R.id.et_previousMileage);
        et_currentMileage = (EditText) findViewById(R.id.et_currentMileage);
        et_nextMileage = (EditText) findViewById(R.id.et_nextMileage);
        et_workingHours = (EditText) findViewById(R.id.et_workingHours);
        et_currentWorking = (EditText) findViewById(R.id.et_currentWorking);

        cb_byDate.setChecked(item.isByDate);
        cb_byHours.setChecked(item.isByHours);
        cb_active.setChecked(item.isActive);
        cb_completed.setChecked(item.isCompleted);
        et_previousDate.setText(show(item.previousDate));
        et_currentDate.setText(show(item.currentDate));
        et_nextDate.setText(show(item.nextDate));
        et_previousMileage.setText(show(item.previousMileage));
        et_currentMileage.setText(show(item.currentMileage));
        et_nextMileage.setText(show(item.nextMileage));
        et_workingHours.setText(show(item.WorkingHourse));
        et_currentWorking.setText(show(item.currentworking));

        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is read at tap time, so nothing changes in the item until Save is
                // pressed.
                item.isByDate = cb_byDate.isChecked();
                item.isByHours = cb_byHours.isChecked();
                item.isActive = cb_active.isChecked();
                item.isCompleted = cb_completed.isChecked();
                item.previousDate = read(et_previousDate);
                item.currentDate = read(et_currentDate);
                item.nextDate = read(et_nextDate);
                item.previousMileage = read(et_previousMileage);
                item.currentMileage = read(et_currentMileage);
                item.nextMileage = read(et_nextMileage);
                item.WorkingHourse = read(et_workingHours);
                item.currentworking = read(et_currentWorking);
                // A new task is created for each tap, because an AsyncTask instance can execute
                // only once.
                new SaveItem().execute();
            }
        });
    }

    private static String show(String value) {
        // Shows the literal text "null" as an empty field, just like a null value.
        return value == null || value.equals("null") ? "" : value;
    }

    /**
     * An empty field is sent as null, as the item's JSON expects.
     */
    private static String read(EditText editText) {
        // Trimming first means a field holding only spaces also becomes null.
        String value = editText.getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    private class SaveItem extends AsyncTask<String, Void, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes such writes visible to
         * the UI thread.
         */
        private boolean connectionProblem;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Any exception is reported as a connection problem, not only network errors.
                return ApiHandler.setMaintenanceItem(item, vehicleId);
            } catch (Exception e) {
                connectionProblem = true;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // The exception flag is checked first, because the false returned alongside it would
            // otherwise read as a refused save.
            if (connectionProblem) {
                Toast.makeText(MaintenanceItemActivity.this, "Connection problem!", Toast.LENGTH_SHORT).show();
            } else if (saved) {
                Toast.makeText(MaintenanceItemActivity.this, "Done", Toast.LENGTH_SHORT).show();
                // Closes the screen only after a successful save.
                finish();
            } else {
                Toast.makeText(MaintenanceItemActivity.this, "Failed to save!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
