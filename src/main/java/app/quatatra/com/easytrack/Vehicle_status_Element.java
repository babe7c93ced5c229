/*
 * Reads a Status list under "data" and the title under "Title" from the Intent, then shows each
 * pair in a built-in two-line row with the name above the value.
 */
package app.quatatra.com.easytrack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.quatatra.com.easytrack.Classes.Status;

import java.util.ArrayList;

/**
 * Lists one part of a vehicle's status (status, axle loads, doors or errors) as name and value.
 */
public class Vehicle_status_Element extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_status_element);
        setTitle(getIntent().getStringExtra("Title"));
        // The cast is unchecked because the extra is known only as Serializable, so the starter
        // must put an ArrayList of Status there.
        @SuppressWarnings("unchecked")
        ArrayList<Status> data = (ArrayList<Status>) getIntent().getSerializableExtra("data");

        ListView listView = (ListView) findViewById(R.id.lv_status_elements);
        // Giving text1 as the field id makes the base ArrayAdapter write each item's toString
        // there. getView then overwrites both lines.
        listView.setAdapter(new ArrayAdapter<Status>(this, android.R.layout.simple_list_item_2, android.R.id.text1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView or inflates a new row, so only the two texts
                // need setting.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).value);
                return view;
            }
        });
    }
}
