/*
 * Shows and edits the tracking app's settings: the distance unit, the startup view, the app lock,
 * the PIN, and, for each vehicle, blocked zones, auto-block, speed alerts and an emergency
 * contact. onCreateView reads the Login passed under "user" and binds the views. It loads local
 * choices from the "MyPrefsFile" preferences and starts async tasks that fetch the server-side
 * values through ApiHandler. Listeners write changes back, either to the preferences or to the
 * server. The two *_manual flags let code set a switch without its listener sending the change
 * back. Blocking or unblocking the engine runs showAuthScreen, then device-credential
 * confirmation, then onActivityResult, then ControlCarEngine, which opens an SMS built from the
 * server's reply.
 */
package layout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.AsycTask.AbsAsync;
import app.quatatra.com.easytrack.AsycTask.GetZonesForCarAsync;
import app.quatatra.com.easytrack.AsycTask.GetZonesListAsync;
import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.EmergencyContractItem;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Classes.SpeedLimit;
import app.quatatra.com.easytrack.Classes.ZoneDetail;
import app.quatatra.com.easytrack.EmergencyContact;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.BlockedAreaAdapter;
import app.quatatra.com.easytrack.Handlar.DatabaseHelper;
import app.quatatra.com.easytrack.Handlar.Utils;
import app.quatatra.com.easytrack.LoginActivity;
import app.quatatra.com.easytrack.MainActivity;
import app.quatatra.com.easytrack.R;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnFocusChangeListener only for the three PIN fields of the change-PIN dialog;
 * onFocusChange below handles them.
 */
@SuppressLint("SetTextI18n")
public class SettingFragment extends Fragment implements View.OnFocusChangeListener{
    /**
     * Request code for the SEND_SMS request; onRequestPermissionsResult reacts only to this value.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Name of the preferences file that holds distance_unit, defaultView, lock_app, device_token
     * and the selected-vehicle keys written by this fragment.
     */
    public final String PREFS_NAME = "MyPrefsFile";
    private RadioGroup radioGroup ,radioGroup_startup,radioGroup_lock;
    private RadioButton radiobtn_metric, radiobtn_miles , radiobtn_historyActivity, radiobtn_trackingActivity ,radiobtn_unlock , radiobtn_lock;
    private SharedPreferences sharedPreferences;
    private WheelView wv_carName;
    private Button btn_signout, btn_setting_privacy_policy, Button_EmergencyContact;
    private Button Button_EasyTrackWebsite;
    private ImageView image_blockcar,image_unblockcar, Button_EmailUs;
    private Login user;
    private Switch switch_AuoBlack , switch_SpeedAlerts;
    /**
     * Stays null until GetEmergencyContract returns a list; the wheel listener tests for null
     * before matching the newly selected vehicle.
     */
    private ArrayList<EmergencyContractItem> emergencyContractItems;
    private TextView textV_EmergencyContact;
    private TableRow EmergencyContact_data;
    /**
     * Last SpeedLimit returned by GetSpeedLimit; its SpeedLimit text is always in km/h and is
     * converted only for display.
     */
    private SpeedLimit speedLimit;
    /**
     * Full zone list set by the first GetZonesListAsync callback. Later car changes on the wheel
     * reuse it instead of fetching it again.
     */
    private List<ZoneDetail> mZoneList;

    /**
     * Rebuilt on every ChangePinDialog call. The text fields below are reassigned with it, so they
     * always point at the newest dialog.
     */
    private Dialog PinChangeDialog;
    private TextView tv_pin, tv_confirmPin, tv_currentpin;
    private TextView txtInitialValuePin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SMS permission is requested only on API 23 and above, where runtime permissions
        // exist. Any exception from the request shows a "not granted" toast instead of failing
        // onCreateView.
        try {// Checking whether the version is 6.0 or above
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                    requestContactPermission();
                }
            }catch (Exception e){
                Toast.makeText(getActivity(), "SMS Permission is not Granted", Toast.LENGTH_SHORT).show();
            }
        // The fragment needs a Login stored under "user" in its arguments. Every later step reads
        // the selected vehicle or the car list from it.
        user = (Login)getArguments().getSerializable("user");
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Every preference read in this fragment goes through this object; writes go through the
        // shared editor created further down.
        sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        radioGroup = (RadioGroup) view.findViewById(R.id.distance_unit);
        radioGroup_startup = (RadioGroup) view.findViewById(R.id.startupactivity);
        radiobtn_metric = (RadioButton) view.findViewById(R.id.metric);
        radiobtn_miles = (RadioButton) view.findViewById(R.id.miles);
        wv_carName = (WheelView)view.findViewById(R.id.wv_carName);
        radiobtn_historyActivity = (RadioButton)view.findViewById(R.id.history_activity);
        radiobtn_trackingActivity = (RadioButton) view.findViewById(R.id.tracking_activity);
        image_blockcar = (ImageView) view.findViewById(R.id.image_blockEngine);
        image_unblockcar = (ImageView)view.findViewById(R.id.image_unblockEngine);
        btn_signout = (Button)view.findViewById(R.id.btn_signout);
        btn_setting_privacy_policy = (Button) view.findViewById(R.id.btn_setting_privacy_policy);
        switch_AuoBlack = (Switch) view.findViewById(R.id.switch_AutoBlock);
        switch_SpeedAlerts = (Switch) view.findViewById(R.id.switch_SpeedAlerts);
        EmergencyContact_data = (TableRow) view.findViewById(R.id.EmergencyContact_data);
        Button_EmailUs = (ImageView) view.findViewById(R.id.Button_EmailUs);
        Button_EasyTrackWebsite = (Button) view.findViewById(R.id.Button_EasyTrackWebsite);
        textV_EmergencyContact = (TextView) view.findViewById(R.id.textV_EmergencyContact);

        Button_EmergencyContact = (Button) view.findViewById(R.id.Button_EmergencyContact);

        // setting my block area
        final RecyclerView blockAreaRecyclerView = (RecyclerView)view.findViewById(R.id.rv_setting);
        // The blocked-area list scrolls horizontally, one zone per item.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        blockAreaRecyclerView.setLayoutManager(layoutManager);
        // The zones load in two steps. First comes the full zone list, then, inside its callback,
        // the zone ids set for the selected car. The nesting ensures mZoneList is filled before
        // BlockedAreaAdapter receives it.
        GetZonesListAsync.start(new AbsAsync.OnEnd<List<ZoneDetail>>() {
            @Override
            public void execute(List<ZoneDetail> zoneDetails) {
                mZoneList = zoneDetails;
                // Keeps one cached item view per zone, so the row views are not recycled while the
                // list scrolls.
                blockAreaRecyclerView.setItemViewCacheSize(mZoneList.size());
                // The old adapter is dropped, so the list stays empty until the car's zones arrive
                // and the new adapter is set.
                blockAreaRecyclerView.setAdapter(null);
                GetZonesForCarAsync.start(user.getSelectedVehicle().getCarId() , new AbsAsync.OnEnd<String[]>() {
                    @Override
                    public void execute(String[] carZones) {
                        blockAreaRecyclerView.setAdapter(new BlockedAreaAdapter(user.getSelectedVehicle().getCarId(),mZoneList,carZones));
                    }
                });
            }
        });


        //Checking the switch AutoBlock
        new GetAutoLockSwitch(user.getSelectedVehicle().getCarId()).execute();

        // Copy of the user's cars that backs the car wheel; the wheel's adapter items are these
        // CarDetail objects.
        final ArrayList<CarDetail> carNamesWheel = new ArrayList<>();
        // A single editor is shared by all the listeners below. Each of them puts its value and
        // commits at once, and sign-out clears the whole file through it.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        carNamesWheel.addAll(user.getCarsDetails());
        // The emergency-contact row starts disabled and labelled "off" until GetEmergencyContract
        // answers.
        EmergencyContact_data.setEnabled(false);
        Button_EmergencyContact.setText("off");


        // Speed alerts start disabled and unchecked. GetSpeedLimit enables the switch and sets its
        // label and state once the server replies.
        switch_SpeedAlerts.setEnabled(false);
        switch_SpeedAlerts.setText("Speed Alerts");
        switch_SpeedAlerts.setChecked(false);
        //get emergency contract data
        new GetEmergencyContract(get_VehicleIds(user.getCarsDetails())).execute();

        new GetSpeedLimit(user.getSelectedVehicle().getCarId()).execute();

        // The wheel lists the cars without wrapping around. Its starting position comes from the
        // selected vehicle's wheel index, so it matches the car the other tasks were started for.
        wv_carName.setCyclic(false);
        wv_carName.setSelected(true);
        wv_carName.setHovered(true);
        wv_carName.setTextSize(15);
        wv_carName.setAdapter(new ArrayWheelAdapter(carNamesWheel,carNamesWheel.size()));
        wv_carName.setCurrentItem(user.getSelectedVehicle().getCarId_wheel());

        // A missing distance_unit counts as Metric. The chosen button is white and the other red.
        // The listener is attached only further down, so this initial check neither commits nor
        // toasts nor refetches.
        if (sharedPreferences.getString("distance_unit","Metric").equals("Metric")) {
            radioGroup.check(R.id.metric);
            radiobtn_metric.setTextColor(Color.WHITE);
            radiobtn_miles.setTextColor(Color.RED);
        }
        else {
            radioGroup.check(R.id.miles);
            radiobtn_metric.setTextColor(Color.RED);
            radiobtn_miles.setTextColor(Color.WHITE);
        }


        // A missing value counts as Tracker, as in MainActivity. Any other stored value than
        // History selects the tracking view.
        if (sharedPreferences.getString("defaultView","Tracker").equals("History")) {
            // As with the unit group, the startup group's listener is attached later, so this
            // check writes nothing back to the preferences.
            radioGroup_startup.check(R.id.history_activity);
            radiobtn_historyActivity.setTextColor(Color.WHITE);
            radiobtn_trackingActivity.setTextColor(Color.RED);
        }
        else {
            radioGroup_startup.check(R.id.tracking_activity);
            radiobtn_historyActivity.setTextColor(Color.RED);
            radiobtn_trackingActivity.setTextColor(Color.WHITE);
        }


        // Opens a chooser of email apps with the recipient filled in. If no activity can be
        // started, the exception message is shown in a dialog instead of crashing.
        Button_EmailUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"info@company.example"});
                    startActivity(Intent.createChooser(emailIntent, "Choose Email Client:"));
                }catch (Exception e){
                    new AlertDialog.Builder(getActivity())
                            .setMessage(e.getMessage())
                            .setNegativeButton("OK", null)
                            .show();
                }
            }
        });

        // Opens the website in whatever app handles ACTION_VIEW for that URI.
        Button_EasyTrackWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.company.example"));
                startActivity(intent);
            }
        });

        // Signing out removes the device token on the server in the background. It then empties
        // the local table and the cache directory, opens the login screen, removes this fragment
        // and clears every key in the preferences file.
        btn_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read before editor.clear below. If it were read after, it would
                // already be gone. "T" is used when no token is stored.
                String device_token = sharedPreferences.getString("device_token","T");
                new DeleteToken(device_token).execute();
                deleteFromTable(getContext());
                deleteCache(getContext());
                Intent logoutIntent = new Intent(getActivity(),LoginActivity.class);
                getActivity().startActivity(logoutIntent);
                getActivity().getSupportFragmentManager().beginTransaction().remove(SettingFragment.this).commit();
                // clear() followed by commit() removes every key in the preferences file,
                // including distance_unit, defaultView, lock_app and the selected-vehicle keys.
                editor.clear();
                editor.commit();
            }
        });


        //Auto Lock on the Switch
        switch_AuoBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user toggles are sent; a server result sets the switch with the flag cleared.
                if (switch_AuoBlack_manual)
                    new SetAutoLockSwitch(user.getSelectedVehicle().getCarId(),isChecked).execute();
            }
        });

        // The privacy-policy dialog is read-only: only OK is visible, and it just dismisses the
        // dialog.
        btn_setting_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.dialog_privacy_policy);
                dialog.setTitle("Privacy Policy");
                Button cancelButton = (Button) dialog.findViewById(R.id.but_privcypolicy_cancel);
                Button okButton = (Button) dialog.findViewById(R.id.but_privcypolicy_ok);
                Button agreeButton = (Button) dialog.findViewById(R.id.but_privcypolicy_agree);
                TextView textView_privacypolicy_text = (TextView) dialog.findViewById(R.id.tv_privcypolicy_text);

                cancelButton.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.INVISIBLE);

                // Lets the long policy text scroll inside its TextView.
                textView_privacypolicy_text.setMovementMethod(new ScrollingMovementMethod());

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // The window is stretched to full screen once the dialog is showing.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });

        //speed alerts switch
        switch_SpeedAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Does nothing while code is setting the switch (flag false). That includes the
                // whole time a GetSpeedLimit request is running, because its onPreExecute clears
                // the flag.
                if (switch_SpeedAlerts_manual){
                    // Turning the switch on asks for a limit in a dialog; turning it off sends the
                    // off request at once.
                    if (isChecked) {
                        String unit;
                        // The prompt names the unit the user types in: Km/h for Metric or a
                        // missing value, Mph otherwise.
                        if (sharedPreferences.getString("distance_unit","Metric").equals("Metric")) {
                            unit = "Km/h";
                        }else {
                            unit = "Mph";
                        }
                        final Dialog dialog = new Dialog(getContext());
                        dialog.setContentView(R.layout.dialog_setting_speedalerts);
                        Button cancelButton = (Button) dialog.findViewById(R.id.but_speedalert_cancel);
                        Button saveButton = (Button) dialog.findViewById(R.id.but_speedalert_save);
                        final EditText et_speed_limit = (EditText) dialog.findViewById(R.id.et_speed_limit);
                        TextView tv_speed_limit_msg = (TextView) dialog.findViewById(R.id.tv_speed_limit_msg);
                        tv_speed_limit_msg.setText("Please Enter the Speed Limit in " + unit);

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        // Cancelled, by the button or by back, no limit was sent: the switch goes
                        // back off without firing this listener.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                switch_SpeedAlerts_manual = false;
                                switch_SpeedAlerts.setChecked(false);
                                switch_SpeedAlerts_manual = true;
                            }
                        });


                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty field or a value of zero or less is rejected with an
                                // error on the field, and the dialog stays open.
                                if (!et_speed_limit.getText().toString().isEmpty()){
                                    int speed = Integer.parseInt(et_speed_limit.getText().toString());
                                    if (speed > 0) {
                                        // The server is always sent km/h. When the chosen unit is
                                        // miles, the typed value is first converted with
                                        // Utils.Convert_Miles_to_KMeter.
                                        if (!sharedPreferences.getString("distance_unit","Metric").equals("Metric")) {
                                            speed = Utils.Convert_Miles_to_KMeter(speed);
                                        }
                                        // dismiss() does not fire the cancel listener, so the
                                        // switch stays checked. SetSpeedLimit relabels it with the
                                        // saved limit when the server confirms.
                                        new SetSpeedLimit(user.getSelectedVehicle().getCarId(), Integer.toString(speed)).execute();
                                        dialog.dismiss();
                                    }else {
                                        et_speed_limit.setError("unacceptable speed value");
                                    }
                                }else {
                                    et_speed_limit.setError("unacceptable speed value");
                                }
                            }
                        });
                        dialog.show();
                    }else {
                        // Unchecking sends the off request. The switch is already unchecked, and
                        // SetSpeedLimit_off only resets the label on success.
                        new SetSpeedLimit_off(user.getSelectedVehicle().getCarId()).execute();
                    }
                }

            }
        });

        // Stores the chosen unit, then refetches the speed limit. The switch label is then redrawn
        // in the new unit from the km/h value on the server.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the stored unit unchanged, but the commit and the refetch
                // still run.
                switch(checkedId) {
                    case R.id.metric:
                        radiobtn_metric.setTextColor(Color.WHITE);
                        radiobtn_miles.setTextColor(Color.RED);
                        editor.putString("distance_unit", "Metric");
                        Toast.makeText(getActivity(), "metric", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.miles:
                        radiobtn_metric.setTextColor(Color.RED);
                        radiobtn_miles.setTextColor(Color.WHITE);
                        editor.putString("distance_unit", "Miles");
                        Toast.makeText(getActivity(), "miles", Toast.LENGTH_SHORT).show();
                        break;
                }
                editor.commit();
                new GetSpeedLimit(user.getSelectedVehicle().getCarId()).execute();
            }
        });

        // Stores which view opens at startup, as "History" or "Tracker".
        radioGroup_startup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.history_activity:
                        radiobtn_historyActivity.setTextColor(Color.WHITE);
                        radiobtn_trackingActivity.setTextColor(Color.RED);
                        editor.putString("defaultView","History");
                        break;
                    case R.id.tracking_activity:
                        radiobtn_historyActivity.setTextColor(Color.RED);
                        radiobtn_trackingActivity.setTextColor(Color.WHITE);
                        editor.putString("defaultView","Tracker");
                        break;
                }
                editor.commit();
            }
        });

        // A missing lock_app counts as "off". The initial check runs before the listener is
        // attached, so it writes nothing.
        radioGroup_lock = (RadioGroup) view.findViewById(R.id.radioGroup_lock);
        radioGroup_lock.check(sharedPreferences.getString("lock_app","off").equals("on") ? R.id.radiobtn_lock : R.id.radiobtn_unlock);
        radioGroup_lock.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the lock button is stored as "off".
                editor.putString("lock_app", checkedId == R.id.radiobtn_lock ? "on" : "off");
                editor.commit();
            }
        });

        view.findViewById(R.id.tv_change_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePin();
            }
        });

        // Blocking passes option 2 and unblocking option 1. The car is the one at the wheel's
        // current position, read from the adapter, and not the user's selected vehicle.
        image_blockcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDetail item = (CarDetail)wv_carName.getAdapter().getItem(wv_carName.getCurrentItem());
                showAuthScreen(2,item);
                Log.d("blockcar","OnClick is called");
            }
        });

        image_unblockcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDetail item = (CarDetail)wv_carName.getAdapter().getItem(wv_carName.getCurrentItem());
                showAuthScreen(1,item);
                Log.d("unblockcar","OnClick is called");
            }
        });
        // Choosing a car on the wheel makes it the selected vehicle and saves its wheel index and
        // id. It then reloads the auto-block state, the car's zones and the speed limit, and
        // matches the car against the cached emergency contacts.
        wv_carName.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                user.setSelectedVehicle((CarDetail)wv_carName.getAdapter().getItem(index));
                editor.putInt("setselectedVehicle_wheel",index);
                // The id is captured in a final local so the zone callback uses this car even if
                // the selection changes again before the reply arrives.
                final String carId = user.getSelectedVehicle().getCarId();
                editor.putString("setselectedVehicle_CarId",carId);
                editor.commit();

                new GetAutoLockSwitch(carId).execute();

                //Set Block Area
                blockAreaRecyclerView.setAdapter(null);
                // Only the car's zone ids are fetched again; the zone list itself is the mZoneList
                // from the first load.
                GetZonesForCarAsync.start(carId, new AbsAsync.OnEnd<String[]>() {
                    @Override
                    public void execute(String[] carZones) {
                        blockAreaRecyclerView.setAdapter(new BlockedAreaAdapter(carId ,mZoneList,carZones));
                    }
                });
                //Speed Limits
                switch_SpeedAlerts.setEnabled(false);
                // The label is reset and the switch disabled until GetSpeedLimit answers for the
                // new car.
                switch_SpeedAlerts.setText("Speed Alerts");
                new GetSpeedLimit(user.getSelectedVehicle().getCarId()).execute();

                // The last item whose VehicleId equals the new car's id wins. For example, with
                // items for cars 7 and 9, choosing 9 sets "on". With no match the label turns
                // "off", but the row keeps its enabled state.
                if (emergencyContractItems != null){
                    selected_contractItem = null;
                    for (EmergencyContractItem item: emergencyContractItems) {
                        if (item.VehicleId.equals(user.getSelectedVehicle().getCarId())){
                            selected_contractItem = item;
                        }
                    }
                    if (selected_contractItem != null){
                        Button_EmergencyContact.setText("on");
                        EmergencyContact_data.setEnabled(true);
                    }else {
                        Button_EmergencyContact.setText("off");
                    }
                }else {
                    EmergencyContact_data.setEnabled(false);
                    Button_EmergencyContact.setText("off");
                }

            }
        });


        //intent in the Emergency contract data
        EmergencyContact_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the emergency-contact screen for the selected vehicle. "data" carries its
                // matching item, which is null when none matched.
                Intent myIntent = new Intent(getActivity(), EmergencyContact.class);
                myIntent.putExtra("VehicleId",user.getSelectedVehicle().getCarId());
                myIntent.putExtra("data",
                        selected_contractItem);
                startActivity(myIntent);
            }
        });

        // Same action as tapping the data row: both open the emergency-contact screen with the
        // same extras.
        Button_EmergencyContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), EmergencyContact.class);
                myIntent.putExtra("VehicleId",user.getSelectedVehicle().getCarId());
                myIntent.putExtra("data",selected_contractItem);
                startActivity(myIntent);
            }
        });

        return view;
    }

    /**
     * Reloads the emergency contacts each time the fragment resumes, so changes saved in the
     * emergency-contact screen are shown on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        //get emergency contract data
        new GetEmergencyContract(get_VehicleIds(user.getCarsDetails())).execute();
    }

    // In order to be able to send SMS messages in API 23+(6.0:-), we need to have permissions, so the following function Will ask for you to grant permission -
    private void requestContactPermission() {
        // Asks only when SEND_SMS is not already granted, so users who granted it are not prompted
        // again.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED){
            // Asked through this fragment, so its onRequestPermissionsResult gets the answer.
            requestPermissions(new String[] {Manifest.permission.SEND_SMS}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    //You might as well like to see what was actually granted or no, so to show the results we need the following function
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so index 0 of grantResults is SEND_SMS. An empty
        // result counts as not granted.
        try {
            if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // PERMISSION_GRANTED
                    Log.i("Permission", "SMS permission has now been granted. Showing result.");
                    Toast.makeText(getActivity(),"SMS Permission is Granted", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(),"SMS Permission is not Granted", Toast.LENGTH_SHORT).show();
                    Log.i("Permission", "SMS permission was NOT granted.");
                }
            }
        }catch (Exception e){
            Toast.makeText(getActivity(),"SMS Permission is Granted", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Public entry point for the change-PIN dialog; the "change pin" view's listener calls it.
     */
    public void ChangePin() {
        ChangePinDialog();

    }

    /**
     * Called on sign-out to empty the table that DatabaseHelper.deleteTable clears.
     */
    protected void deleteFromTable(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.deleteTable();
    }

    /**
     * Request code for the device-credential screen; onActivityResult runs the engine command only
     * for this code.
     */
    private int  Authentication_CODE = 21;
    /**
     * The option and car waiting for lock-screen confirmation. They are set just before
     * startActivityForResult and read in onActivityResult. Being static, they are shared by all
     * instances of this fragment and outlive an instance that is recreated.
     */
    static int s_opt;
    static CarDetail s_car;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lock screen confirmed, proceed with the engine command
        if (requestCode == Authentication_CODE &&
                resultCode == Activity.RESULT_OK) {
            // Runs the command saved in s_opt and s_car, because the result intent itself carries
            // neither.
            ControlCarEngine(s_car.getCarId(),s_opt);

        } else {
            // The user canceled or didn't complete the lock screen
            if((requestCode == Authentication_CODE) && (resultCode == Activity.RESULT_CANCELED)) {
                // Only a cancel for the credential request gets a toast; other result codes are
                // ignored.
                Toast.makeText(getActivity(),"Not Authenticated",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the user to confirm before an engine command. Option 1 unblocks and any other value
     * blocks. Without a secure lock screen the command is sent directly. On API 21 and above the
     * system credential screen is used; below that, createDialog asks instead.
     */
    void showAuthScreen (int _opt , CarDetail selectedCar)
    {
        KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);

        if (!km.isKeyguardSecure()) {
            // No secure lock screen set up, send the command directly
            ControlCarEngine(selectedCar.getCarId(),_opt);

        } else {
            String confirmMessage = "";
            if (_opt == 1)
                confirmMessage = "Please Confirm unBlocking "+ selectedCar.getCarName() + " car!!";
            else
                confirmMessage = "Please Confirm Blocking "+selectedCar.getCarName() + " car!!" ;

            Intent authIntent = null;
            // createConfirmDeviceCredentialIntent exists only from API 21. On older versions
            // authIntent stays null, so the branch below is skipped and createDialog handles the
            // confirmation.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                authIntent = km.createConfirmDeviceCredentialIntent("Confirmation", confirmMessage);
            } else {
                createDialog(_opt , selectedCar);
            }


            if (authIntent != null) {
                // The pending command is saved before the screen starts, so onActivityResult can
                // find it.
                s_opt = _opt;
                s_car = selectedCar;
                startActivityForResult(authIntent, Authentication_CODE);
            }
        }
    }




    /**
     * Builds the change-PIN dialog: current PIN, new PIN and confirmation, each cleared and
     * recoloured black by onFocusChange when it gains focus.
     */
    private void ChangePinDialog(){
        PinChangeDialog = new Dialog(getActivity());
        PinChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PinChangeDialog.setContentView(R.layout.dialog_pin_change);
        TextView tv_dismiss = (TextView) PinChangeDialog.findViewById(R.id.tv_dismiss);
        TextView tv_submit = (TextView) PinChangeDialog.findViewById(R.id.tv_submit);
        tv_currentpin = (EditText) PinChangeDialog.findViewById(R.id.txtCurrentPin);
        tv_pin = (EditText) PinChangeDialog.findViewById(R.id.txtPin);
        tv_confirmPin = (EditText) PinChangeDialog.findViewById(R.id.txtConfirmPin);
        txtInitialValuePin = (TextView) PinChangeDialog.findViewById(R.id.txtInitialValuePin);

        tv_currentpin.setOnFocusChangeListener(this);
        tv_pin.setOnFocusChangeListener(this);
        tv_confirmPin.setOnFocusChangeListener(this);


        // When the stored PIN still equals the default that getString returns for a missing key,
        // that default is shown and prefilled as the current PIN. Focusing the field clears the
        // prefill again through onFocusChange.
        if (sharedPreferences.getString("userPin","0000").equals("0000")){
            txtInitialValuePin.setText("The initial value : 0000");
            txtInitialValuePin.setVisibility(View.VISIBLE);
            tv_currentpin.setText("0000");
        }
        // OnClick on dismiss
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinChangeDialog.dismiss();
            }
        });

        // OnClick on Submit
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field must hold exactly four characters; otherwise only a toast appears and
                // the dialog stays open.
                if (tv_currentpin.getText().length() == 4 && tv_pin.getText().length() == 4 && tv_confirmPin.getText().length() == 4){
                    // The current PIN is compared with the value read through this fragment's
                    // preferences, with the same default used when none is stored.
                    if (sharedPreferences.getString("userPin","0000").equals(tv_currentpin.getText().toString())){
                        if (tv_pin.getText().toString().equals(tv_confirmPin.getText().toString())){
                            // The new PIN is written through MainActivity.sharedPreferences, not
                            // through this fragment's editor. The dialog closes only on success.
                            MainActivity.sharedPreferences.edit().putString("userPin",tv_pin.getText().toString()).commit();
                            Toast.makeText(getActivity(), "Pin has Changed successfully", Toast.LENGTH_SHORT).show();
                            PinChangeDialog.dismiss();
                        }else {
                            // A mismatch turns both new-PIN fields red; focusing one clears it and
                            // turns its text black again.
                            tv_pin.setTextColor(Color.RED);
                            tv_confirmPin.setTextColor(Color.RED);
                        }
                    }else {
                        tv_currentpin.setTextColor(Color.RED);
                    }
                }else {
                    Toast.makeText(getActivity(), "Pin should be 4 digits", Toast.LENGTH_SHORT).show();
                }
            }
        });

        PinChangeDialog.show();


    }

    /**
     * Confirmation dialog for engine commands on versions without the credential screen. It is not
     * cancelable, so only Submit or Dismiss closes it; Submit sends the command first. The shown
     * dialog is returned.
     */
    public Dialog createDialog(final int _opt, final CarDetail _car)
    {
        final Dialog dlg = new Dialog(getActivity());

        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_action_confirm);
        dlg.setCancelable(false);
        TextView message = (TextView) dlg.findViewById(R.id.et_message);
        TextView submit = (TextView) dlg.findViewById(R.id.tv_submit);
        TextView dismiss = (TextView) dlg.findViewById(R.id.tv_dismiss);
        if (_opt == 1){
            message.setText("Please Confirm unBlocking "+ _car.getCarName() + " car!!");
        }else {
            message.setText("Please Confirm Blocking "+_car.getCarName() + " car!!");
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlCarEngine(_car.getCarId(),_opt);
                dlg.dismiss();
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
        return dlg;
    }

    /**
     * Opens the messaging app with the number and text filled in through an sms: URI; the sending
     * itself is left to that app.
     */
    public void sendLongSMS(String _sphone , String _message)
    {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:" + _sphone));
        smsIntent.putExtra("sms_body", _message );
        startActivity(smsIntent);
    }

    /**
     * Fetches the SMS details for the car on a new thread, because ApiHandler makes a network
     * call. It then opens the SMS for the chosen option.
     */
    private void ControlCarEngine(final String _carNumber , final int _option)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Response format: [phone][block message][unblock message]<...
                    String [] parts = ApiHandler.ControlCarEngine(_carNumber).split("<")[0].split("]");
                    // Example: the reply "[P][B][U]<rest" is cut at "<" to "[P][B][U]" and split
                    // at "]" into "[P", "[B" and "[U". Removing "[" gives the phone P, the block
                    // text B and the unblock text U.
                    String sphone = parts[0].replace("[","");
                    String smsText = "";
                    // Option 1 (unblock) takes the third segment; any other option takes the
                    // second.
                    if (_option == 1)
                        smsText = parts[2].replace("[","");
                    else
                        smsText = parts[1].replace("[","");

                    sendLongSMS(sphone,smsText);

                }
                catch (Exception e) {
                    // Any failure, such as a reply with fewer than three segments, is only printed
                    // to the log; the user sees no message.
                    e.printStackTrace();
                }

            }
        }.start();
    }





    /**
     * Empties the app's cache directory on sign-out; any exception is caught and ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Deletes depth-first: every child is removed before its directory. The first child that
     * cannot be deleted stops the walk with false and leaves the rest in place. A null path, or
     * one that is neither a file nor a directory, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Only the three PIN fields are handled. Gaining focus clears the text and resets the colour,
     * so a red mark from a failed submit disappears when the user retypes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus){
            switch (v.getId()){
                case R.id.txtCurrentPin:
                    EditText et1 = (EditText) v;
                    et1.setText("");
                    et1.setTextColor(Color.BLACK);
                    break;
                case R.id.txtPin:
                    EditText et2 = (EditText) v;
                    et2.setText("");
                    et2.setTextColor(Color.BLACK);
                    break;
                case R.id.txtConfirmPin:
                    EditText et3 = (EditText) v;
                    et3.setText("");
                    et3.setTextColor(Color.BLACK);
                    break;
            }
        }
    }

    /**
     * Builds the JSON array sent to GetEmergencyContract by string concatenation. For example,
     * cars 7 and 9 give [{"VehicleId":"7"},{"VehicleId":"9"}]. An empty list gives "[]".
     */
    public String get_VehicleIds (ArrayList<CarDetail> list){
        String result = "[";
        for (int i = 0; i < list.size(); i++){
            if (i == list.size() - 1){
                result += "{\"VehicleId\":"+"\"" + list.get(i).getCarId() + "\"}";
            }else {
                result += "{\"VehicleId\":"+"\"" + list.get(i).getCarId() + "\"},";
            }
        }
        result += "]";
        return result;
    }






    //------------------------------- Async task
    private class GetAutoLockSwitch extends AsyncTask<String,Void,String>{
        /**
         * Fetches the car's auto-block state from the server as text; onPostExecute below
         * interprets it.
         */
        String carID = "";

        GetAutoLockSwitch(String carID){
            this.carID = carID;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ApiHandler.getAutoBlock(carID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "1" checks the switch and "0" clears it. Any other reply leaves the switch as it
            // was. This is no user toggle, so nothing is sent back.
            switch_AuoBlack_manual = false;
            if (result.equals("1")){
                switch_AuoBlack.setChecked(true);
            }else if (result.equals("0")){
                switch_AuoBlack.setChecked(false);
            }
            switch_AuoBlack_manual = true;
        }
    }

    /**
     * Guards the auto-block listener, as switch_SpeedAlerts_manual does the speed-alert one.
     */
    private boolean switch_AuoBlack_manual = true;

    /**
     * Sends the switch state as "1" (on) or "0" (off). No onPostExecute is defined, so the reply
     * is not read and the switch is never reverted.
     */
    private class SetAutoLockSwitch extends AsyncTask<String,Void,String>{
        String carID;
        String option;

        SetAutoLockSwitch(String carID,Boolean isEnabled){
            this.carID = carID;
            if (isEnabled){
                option = "1";
            }else {
                option = "0";
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            return ApiHandler.sendAutoBlock(carID,option);
        }
    }

    /**
     * Removes the device token on the server. The result is not used, and the task is started
     * before the fragment is removed on sign-out.
     */
    private class DeleteToken extends AsyncTask<String,Void,String>{
        String DeviceTokenString;
        DeleteToken(String DeviceTokenString){
            this.DeviceTokenString = DeviceTokenString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ApiHandler.DeleteToken(DeviceTokenString);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Fetches the emergency contacts for all of the user's cars in one request. It then fills
     * emergencyContractItems and picks the item that belongs to the selected vehicle.
     */
    public class GetEmergencyContract extends AsyncTask<String, Void, ArrayList<EmergencyContractItem>> {
        private String VehicleId;
        private boolean connectionProblem;

        public GetEmergencyContract (String vehicleid){
            this.VehicleId = vehicleid;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<EmergencyContractItem> doInBackground(String... strings) {
            // Any exception marks a connection problem. onPostExecute then only shows a toast and
            // leaves the previous list and selection as they were.
            try {
                return ApiHandler.getEmergencyContract(VehicleId);
            } catch (Exception e) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<EmergencyContractItem> dataList) {
            super.onPostExecute(dataList);
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            }else {
                if (dataList == null){
                    EmergencyContact_data.setEnabled(false);
                    Button_EmergencyContact.setText("off");
                }else {
                    // Each successful reply replaces the cached list with a new one instead of
                    // adding to the previous one.
                    emergencyContractItems = new ArrayList<EmergencyContractItem>();
                    EmergencyContact_data.setEnabled(true);
                    selected_contractItem = null;
                    // All items are kept, but only the last one whose VehicleId matches the
                    // selected car becomes selected_contractItem.
                    for (EmergencyContractItem item: dataList) {
                        emergencyContractItems.add(item);
                        //Check this vehicle id has Emergency Contract or no
                        if (item.VehicleId.equals(user.getSelectedVehicle().getCarId())){
                            selected_contractItem = item;
                        }
                    }
                    // check if there is EmergencyContract in this car id or no
                    if (selected_contractItem != null){
                        Button_EmergencyContact.setText("on");
                    }else {
                        Button_EmergencyContact.setText("off");
                    }
                }
            }

        }
    }

    /**
     * Emergency contact for the selected vehicle, or null. Both GetEmergencyContract and the wheel
     * listener reset it, and it is sent as "data" to the emergency-contact screen.
     */
    EmergencyContractItem selected_contractItem;



    /**
     * Loads the speed limit and sets the switch from it. Because the flag is cleared in
     * onPreExecute, user toggles during the request send nothing.
     */
    public class GetSpeedLimit extends AsyncTask<String, Void, SpeedLimit> {
        private String VehicleId;
        private boolean connectionProblem;

        public GetSpeedLimit(String vehicleId) {
            this.VehicleId = vehicleId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            switch_SpeedAlerts_manual = false;
        }

        @Override
        protected SpeedLimit doInBackground(String... strings) {
            try {
                return ApiHandler.getSpeedLimit(VehicleId);
            } catch (Exception ex) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(SpeedLimit data) {
            super.onPostExecute(data);
            // Restored here so a connection problem or a null result does not leave the switch
            // ignoring the user for good.
            switch_SpeedAlerts_manual = true;
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            }else {

                // A null result without an exception leaves the switch as it was, which may still
                // be disabled.
                if (data != null) {
                    speedLimit = data;
                    switch_SpeedAlerts_manual = false;
                    // The server value is in km/h. For example, "100" is shown as "100 Km/h" under
                    // Metric; under Miles it goes through Utils.Convert_KMeter_to_Miles first.
                    if (speedLimit.enabled){
                        String unit;
                        int speed;
                        if (sharedPreferences.getString("distance_unit","Metric").equals("Metric")) {
                            unit = "Km/h";
                            speed = Integer.parseInt(speedLimit.SpeedLimit);
                        }else {
                            speed = Utils.Convert_KMeter_to_Miles(Integer.parseInt(speedLimit.SpeedLimit)); // Convert Km to miles
                            unit = "Mph";
                        }

                        switch_SpeedAlerts.setEnabled(true);
                        switch_SpeedAlerts.setText(speed + " " + unit);
                        // Checked while the flag is false, so the listener neither opens the limit
                        // dialog nor sends anything.
                        switch_SpeedAlerts.setChecked(true);
                    }else {
                        switch_SpeedAlerts.setEnabled(true);
                        switch_SpeedAlerts.setText("Speed Alerts");
                        switch_SpeedAlerts.setChecked(false);
                    }
                    switch_SpeedAlerts_manual = true;
                }
            }
        }
    }

    /**
     * Saves a limit that is already in km/h. When the server answers true, the switch is labelled
     * with it in the current unit.
     */
    public class SetSpeedLimit extends AsyncTask<String, Void, Boolean> {
        private String VehicleId, speedLimit;
        private boolean connectionProblem;

        public SetSpeedLimit(String vehicleId, String speedLimit){
            this.VehicleId = vehicleId;
            this.speedLimit = speedLimit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                return ApiHandler.setSpeedLimit(VehicleId, speedLimit);
            } catch (Exception ex) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);

            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            }else {

                if (data != null) {
                    String unit;
                    // This speedLimit is the task's own String in km/h; it hides the fragment's
                    // SpeedLimit field of the same name.
                    int speed = Integer.parseInt(speedLimit);
                    switch_SpeedAlerts_manual = false;
                    // A false answer leaves the switch checked and its label unchanged; only true
                    // relabels it.
                    if (data) {
                        if (sharedPreferences.getString("distance_unit","Metric").equals("Metric")) {
                            unit = "Km/h";
                        }else {
                            speed = Utils.Convert_KMeter_to_Miles(speed);
                            unit = "Mph";
                        }
                        switch_SpeedAlerts.setEnabled(true);
                        switch_SpeedAlerts.setText(speed + " " + unit);
                        switch_SpeedAlerts.setChecked(true);
                    }
                    switch_SpeedAlerts_manual = true;
                }
            }
        }
    }

    /**
     * False while code sets switch_SpeedAlerts, so the listener ignores those changes. That covers
     * the whole time a GetSpeedLimit request runs and each relabel after a reply.
     */
    private boolean switch_SpeedAlerts_manual = true;

    /**
     * Turns the car's speed limit off on the server. Only a true answer resets the label to "Speed
     * Alerts" and leaves the switch enabled and unchecked; false or null changes nothing.
     */
    public class SetSpeedLimit_off extends AsyncTask<String, Void, Boolean> {
        private String VehicleId;
        private boolean connectionProblem;

        public SetSpeedLimit_off(String vehicleId){
            this.VehicleId = vehicleId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                return ApiHandler.setSpeedLimit_off(VehicleId);
            } catch (Exception ex) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);

            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            }else {

                if (data != null) {
                    switch_SpeedAlerts_manual = false;
                    if (data) {
                        switch_SpeedAlerts.setEnabled(true);
                        switch_SpeedAlerts.setText("Speed Alerts");
                        switch_SpeedAlerts.setChecked(false);
                    }
                    switch_SpeedAlerts_manual = true;
                }
            }
        }
    }





}
