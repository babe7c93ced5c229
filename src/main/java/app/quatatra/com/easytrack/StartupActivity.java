/*
 * Compares the typed PIN with the "userPin" string in MyPrefsFile when Unlock is tapped. A match
 * opens MainActivity and closes this screen. A mismatch clears the field and shows a toast.
 */
package app.quatatra.com.easytrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the app's PIN when the app lock is on; the stored "userPin" (0000 until changed) opens
 * MainActivity.
 */
public class StartupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        final SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        final EditText et_pin = (EditText) findViewById(R.id.et_pin);

        ((Button) findViewById(R.id.btn_unlock)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact text, so "0000" and "000" differ, and spaces count.
                if (sharedPreferences.getString("userPin", "0000").equals(et_pin.getText().toString())) {
                    startActivity(new Intent(StartupActivity.this, MainActivity.class));
                    // finish removes the lock screen from the back stack, so pressing Back in
                    // MainActivity does not return here.
                    finish();
                } else {
                    // Clearing the field lets the next attempt start from empty.
                    et_pin.setText("");
                    Toast.makeText(StartupActivity.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
