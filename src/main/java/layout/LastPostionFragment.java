/*
 * Shows vehicle and driver positions on a Google map and lets the user pick a vehicle or driver, a
 * day, and one of several map actions. onCreateView wires the control panel and asks for the map,
 * which later arrives in onMapReady and is stored in googleMap for every drawing step. Each action
 * runs an AsyncTask that calls ApiHandler in doInBackground and draws markers or polylines in
 * onPostExecute. GetLastPosition and GetActiveLastPosition draw current positions, and
 * GetTrackHistory draws a day's track, its stops, or hands the points to a replay screen. Live
 * updates are plain threads that loop while liveUpdateLastPosition is true and start a new task on
 * each pass, and driversListChecked decides whether requests use the selected driver or the
 * selected vehicle.
 */
package layout;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.quatatra.com.easytrack.AsycTask.AbsAsync;
import app.quatatra.com.easytrack.AsycTask.GetDriversListAsync;
import app.quatatra.com.easytrack.CarslistActivity;
import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.DriverDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Classes.PositionInfo;
import app.quatatra.com.easytrack.Classes.SpeedLimit;
import app.quatatra.com.easytrack.Classes.VehiclePosition;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.Utils;
import app.quatatra.com.easytrack.MainActivity;
import app.quatatra.com.easytrack.R;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LastPostionFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Static, so it outlives a single fragment instance; onCreateView detaches it from any earlier
     * parent before reuse.
     */
    private static View view;
    private RadioGroup rg_mapbutton;
    private RadioButton rb_standard, rb_satellite, rb_hybrid;
    private Button btn_lastpostion, btn_showtrack, btn_replaytrack, btn_showstops;
    /**
     * Null until onMapReady stores the map; most drawing code checks it before use.
     */
    @Nullable
    private GoogleMap googleMap;
    private Login user;
    private ToggleButton tb_lastpositioncontrol;
    private LinearLayout ll_lastpostioncontrol;
    /**
     * Both this flag and controlPanalHeight are static, so the panel's full height is measured
     * once, on the first layout, and every later instance reuses it for the hide and show
     * animation.
     */
    private static int is_first_view = 1;
    private static int controlPanalHeight;
    /**
     * Toggled by the hide arrow; true means the control panel is collapsed to zero height.
     */
    static boolean hidepannal;
    private ImageView iv_hidecontrolpanal, iv_caricon_lastpostion, iv_calendericon_lastpostion;
    private TextView tv_carname_lastpostion, tv_date_lastpostion;
    private CarDetail selectedVehicle;
    private DriverDetail selectedDriver;
    private MapFragment mapFragment;
    private ArrayList<DriverDetail> driverDetails;
    FragmentManager fragmentManager;
    Fragment fragmentfordestroy;
    /**
     * Minimum gap between two consecutive track points for a stop marker, set in the show-stops
     * dialog as hours * 60 + minutes (1 h 30 m gives 90) and compared with Utils.dateDifference of
     * the two points' dates.
     */
    private long userDefinedThreshold;
    /**
     * Moving points of the last fetched day, in response order; filled by GetTrackHistory and
     * passed to TrackingFragment for replay.
     */
    private PositionInfo[] histoyArray;
    /**
     * Shared by all GetLastPosition tasks; GetTrackHistory builds its own dialog instead.
     */
    ProgressDialog progressDialog;
    /**
     * Collects the stop markers that Utils.addMarkers adds; cleared before each new track result
     * is drawn.
     */
    private ArrayList<MarkerOptions> stopsmarkersList;
    /**
     * Tells SHOWSTOPS whether to clear the map first. VIEWTRACK sets it false so a following stops
     * request draws over the track just shown, and SHOWSTOPS sets it back to true so the request
     * after that starts clean.
     */
    boolean clear_map = true;
    /**
     * Loop condition for every live-update thread. It is set true only from the long-press dialog;
     * onPause, wheel scrolling and the other action buttons set it false, and each running loop
     * then ends after its current sleep.
     */
    private boolean liveUpdateLastPosition = false;
    /**
     * Ids of GetLastPosition tasks that have not finished; the shared progress dialog stays up
     * until this list is empty.
     */
    private ArrayList<String> itemsIdsForLastPosition = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult to recognise the location permission request made in
     * onMapReady.
     */
    private final int REQUEST_CODE_GPS = 567;


    /**
     * Inflates the layout, reads the Login passed in the arguments, and attaches every listener;
     * the map itself is only requested here and is delivered later to onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent. If the inflation below throws, the exception is
        // swallowed and the earlier static view is returned, so it is detached from its old
        // container first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_last_postion, container, false);
        } catch (Exception e) {

        }
        // This text view belongs to the hosting activity, not to this fragment's layout; it is
        // made visible further down and opens the car list screen.
        TextView tv_carsList = getActivity().findViewById(R.id.tv_carsList);
        // The same preference file is written in the vehicle picker's done handler, which saves
        // the chosen vehicle's wheel index and id.
        MainActivity.sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();
        // The arguments must hold a serialized Login under "user"; every later request reads the
        // user id and vehicles from it.
        user = (Login) getArguments().getSerializable("user");

        selectedVehicle = user.getSelectedVehicle();
        stopsmarkersList = new ArrayList<>();
        Log.w("LastPostionFragment", "getUserId " + user.getUserId());

        iv_caricon_lastpostion = view.findViewById(R.id.iv_caricon_lastpostion);
        tv_date_lastpostion = view.findViewById(R.id.tv_date_lastpostion);
        iv_calendericon_lastpostion = view.findViewById(R.id.iv_calendericon_lastpostion);

        tb_lastpositioncontrol = view.findViewById(R.id.tb_lastpositioncontrol);
        ll_lastpostioncontrol = view.findViewById(R.id.ll_lastpostioncontrol);
        rg_mapbutton = view.findViewById(R.id.rg_mapbutton);
        rb_standard = view.findViewById(R.id.rb_standard);
        rb_satellite = view.findViewById(R.id.rb_satellite);
        rb_hybrid = view.findViewById(R.id.rb_hybrid);
        btn_lastpostion = view.findViewById(R.id.btn_lastpostion);
        btn_showtrack = view.findViewById(R.id.btn_showtrack);
        btn_replaytrack = view.findViewById(R.id.btn_replaytrack);
        btn_showstops = view.findViewById(R.id.btn_showstops);
        // The map is a platform MapFragment found through the activity's platform fragment
        // manager; getMapAsync calls onMapReady once the map is ready, so googleMap stays null
        // until then.
        mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_lastpostion);
        mapFragment.getMapAsync(this);
        iv_hidecontrolpanal = view.findViewById(R.id.iv_hidecontrolpanal);
        tv_carname_lastpostion = view.findViewById(R.id.tv_carname_lastpostion);
        // Not cancelable, so the user waits until the pending last-position requests finish.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Retrieving data...");
        progressDialog.setCancelable(false);


        // A short tap on the info icon only shows a hint; live updates are started from the long
        // press on the last-position button.
        view.findViewById(R.id.iv_info_lastpostion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "Long click for live update", Toast.LENGTH_LONG).show();
            }
        });
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentfordestroy = fragmentManager.findFragmentById(R.id.map_lastpostion);

//============================to make car icon color like item selecetd when opening the app======================================//
        rb_satellite.setTextColor(Color.RED);
        rb_hybrid.setTextColor(Color.RED);
        rb_standard.performClick();

        if (selectedVehicle != null) {
            // The down arrow marks the label as a picker; the same " ▼" suffix is used wherever
            // the label is refreshed.
            tv_carname_lastpostion.setText(selectedVehicle.getCarName() + " ▼");
        }
//============================adding listeners=====================================//

        ll_lastpostioncontrol.post(new Runnable() {
            @Override
            public void run() {
                if (is_first_view == 1) {
                    is_first_view = 0;
                    controlPanalHeight = ll_lastpostioncontrol.getHeight();
                }
            }
        });

        iv_hidecontrolpanal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collapsing shrinks the height from the measured value to 0 and fades out at
                // once. Expanding grows it back and fades in after a 200 ms delay, so the content
                // reappears once the panel has room.
                hidepannal = !hidepannal;
                if (hidepannal) {
                    iv_hidecontrolpanal.setImageResource(R.drawable.ic_arrow_show);

                    animateControlPanel(controlPanalHeight, 0);

                    ll_lastpostioncontrol.animate().setDuration(200).alpha(0).start();

                } else {
                    iv_hidecontrolpanal.setImageResource(R.drawable.ic_arrow_hide);
                    animateControlPanel(0, controlPanalHeight);
                    ll_lastpostioncontrol.animate().setStartDelay(200).setDuration(200).alpha(1).start();
                }
            }
        });
        tv_carsList.setVisibility(View.VISIBLE);
        // Passes the same Login on to the car list screen.
        tv_carsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CarslistActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
        // A checked toggle hides the panel with GONE, which removes it from the layout and is
        // separate from the height animation above.
        tb_lastpositioncontrol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_lastpostioncontrol.setVisibility(View.GONE);
                } else {
                    ll_lastpostioncontrol.setVisibility(View.VISIBLE);
                }
            }
        });
//============================list controlers=====================================//


        final Calendar myCalendar = Calendar.getInstance();
        // The label starts as today's date in dd/MM/yyyy form; GetTrackHistory parses this same
        // text to build its date range, so the pattern must stay in step.
        tv_date_lastpostion.setText(ApiHandler.getDateTimeString("dd/MM/yyyy"));
        // Only year, month and day are copied from the picker, so the label changes and myCalendar
        // keeps the choice for the next time the picker opens.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String dateFormat = "dd/MM/yyyy";
                // Formats with a fixed locale in the same dd/MM/yyyy pattern that GetTrackHistory
                // parses back.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);

                tv_date_lastpostion.setText(simpleDateFormat.format(myCalendar.getTime()));
            }

        };
        rg_mapbutton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before the map is ready, changes of map type are ignored entirely, including the
                // label colours.
                if (googleMap == null) {
                    return;
                }
                        // All three labels go red first, so after the switch exactly one, the
                        // checked option, is white.
                        rb_standard.setTextColor(Color.RED);
                        rb_satellite.setTextColor(Color.RED);
                        rb_hybrid.setTextColor(Color.RED);

                switch (checkedId) {
                    case R.id.rb_standard:
                        rb_standard.setTextColor(Color.WHITE);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.rb_satellite:

                        rb_satellite.setTextColor(Color.WHITE);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.rb_hybrid:
                        rb_hybrid.setTextColor(Color.WHITE);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;


                }
            }
        });
        // Each tap creates a new picker that opens on the last date chosen, held in myCalendar.
        final View.OnClickListener dialogDatepicker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.Datepicker, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        };

        tv_date_lastpostion.setOnClickListener(dialogDatepicker);
        iv_calendericon_lastpostion.setOnClickListener(dialogDatepicker);

        // Opens a bottom dialog with a wheel that lists either the user's vehicles or the drivers,
        // switched by a radio group inside the dialog.
        final View.OnClickListener dialogcarlist = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog dlg = new Dialog(getActivity());
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.dialog_swichcar);
                    dlg.setCancelable(true);
                    Window window = dlg.getWindow();
                    // The window is anchored to the bottom without dimming and stretched to full
                    // width, with height following its content.
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.gravity = Gravity.BOTTOM;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    wlp.copyFrom(window.getAttributes());
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wlp);
                    dlg.show();
                    // The wheel's vehicle adapter is built from this copy of the user's cars.
                    final ArrayList<CarDetail> cars = new ArrayList<>();
                    cars.addAll(user.getCarsDetails());
                    final WheelView wv_carName = (WheelView) dlg.findViewById(R.id.wv_swichcar);
                    final TextView tv_done = dlg.findViewById(R.id.tv_done_swichcar);

                    wv_carName.setCyclic(false);
                    wv_carName.setSelected(true);
                    wv_carName.setHovered(true);
                    wv_carName.setTextSize(18f);

                    tv_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {   ///cliekable done text

                            // In vehicle mode the chosen car becomes the user's selected vehicle
                            // and its wheel index and id are saved to preferences; in driver mode
                            // the driver is held only in selectedDriver.
                            if (!driversListChecked) {
                                user.setSelectedVehicle((CarDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem()));
                                selectedVehicle = user.getSelectedVehicle();
                                tv_carname_lastpostion.setText(selectedVehicle.getCarName() + " ▼");
                                editor.putInt("setselectedVehicle_wheel", selectedVehicle.getCarId_wheel());
                                editor.putString("setselectedVehicle_CarId", selectedVehicle.getCarId());
                                // commit writes the preferences synchronously before the dialog
                                // closes.
                                editor.commit();
                            } else {
                                selectedDriver = (DriverDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem());
                                tv_carname_lastpostion.setText(selectedDriver.toString() + " ▼");
                            }
                            dlg.dismiss();
                        }

                    });
                    // Any scroll of the wheel stops live updates and clears the map, so markers of
                    // the previously selected item do not stay on screen.
                    wv_carName.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            liveUpdateLastPosition = false;
                            clearMap();
                        }
                    });
                    // Progress indicator shown only while the driver list is being fetched.
                    final View pg_driver = dlg.findViewById(R.id.pg_drivers);

                    RadioGroup selectorGroup = dlg.findViewById(R.id.rg_selector_button);
                    final RadioButton rb_driver = dlg.findViewById(R.id.rb_driver);
                    final RadioButton rb_vehicles = dlg.findViewById(R.id.rb_vehicles);
                    // Each switch sets both labels white and then turns the chosen one red, and
                    // refills the wheel to match the mode.
                    selectorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            rb_driver.setTextColor(Color.WHITE);
                            rb_vehicles.setTextColor(Color.WHITE);
                            switch (checkedId) {
                                case R.id.rb_driver:
                                    pg_driver.setVisibility(View.VISIBLE);
                                    // The driver list is fetched once and cached in driverDetails;
                                    // later openings of the dialog reuse the cached list.
                                    if (driverDetails != null) {
                                        pg_driver.setVisibility(View.GONE);
                                        wv_carName.setAdapter(new ArrayWheelAdapter<>(driverDetails, driverDetails.size()));
                                        wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(driverDetails, selectedDriver));
                                    } else {
                                        // The wheel is emptied while the fetch runs, so no vehicle
                                        // can be picked as a driver.
                                        wv_carName.setAdapter(null);
                                        GetDriversListAsync.start(user.getUserId(), new AbsAsync.OnEnd<ArrayList<DriverDetail>>() {
                                            @Override
                                            public void execute(ArrayList<DriverDetail> driverDetails) {
                                                pg_driver.setVisibility(View.GONE);
                                                // A failed fetch gives null and leaves the wheel empty.
                                                if (driverDetails != null)
                                                    wv_carName.setAdapter(new ArrayWheelAdapter<>(driverDetails, driverDetails.size()));
                                                if (driverDetails != null && !driverDetails.isEmpty()) {
                                                    // When the list arrives, the label shows the first
                                                    // driver, and that driver is the selection.
                                                    tv_carname_lastpostion.setText(driverDetails.get(0).toString() + " ▼");
                                                    wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(driverDetails, selectedDriver));
                                                    selectedDriver = driverDetails.get(0);
                                                }
                                                // The result is cached even when null, so a failed
                                                // fetch is tried again the next time driver mode is
                                                // chosen.
                                                LastPostionFragment.this.driverDetails = driverDetails;
                                            }
                                        });
                                    }
                                    rb_driver.setTextColor(Color.RED);
                                    // From here on every track and position request uses the
                                    // driver endpoints and the selected driver's key.
                                    driversListChecked = true;
                                    break;
                                case R.id.rb_vehicles:
                                    wv_carName.setAdapter(new ArrayWheelAdapter<>(cars, cars.size()));
                                    // getCarId_wheel is the wheel index saved by the done handler,
                                    // so the wheel reopens on the current vehicle.
                                    wv_carName.setCurrentItem(selectedVehicle.getCarId_wheel());
                                    tv_carname_lastpostion.setText(selectedVehicle.getCarName() + " ▼");
                                    rb_vehicles.setTextColor(Color.RED);
                                    driversListChecked = false;
                                    break;
                            }

                        }
                    });
                    // Checking a button fires the listener above, so the wheel is filled according
                    // to the mode that was active when the dialog last closed.
                    if (driversListChecked) {
                        rb_driver.setChecked(true);
                    } else {
                        rb_vehicles.setChecked(true);
                    }
                } catch (Exception e) {
                    // Any exception while building the dialog is reported to the user only as this
                    // toast.
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }

            }
        };
        tv_carname_lastpostion.setOnClickListener(dialogcarlist);
        iv_caricon_lastpostion.setOnClickListener(dialogcarlist);

        // Asks for a minimum stop length in hours and minutes, then requests the day's track in
        // SHOWSTOPS mode.
        btn_showstops.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    liveUpdateLastPosition = false;
                    final Dialog dlg = new Dialog(getActivity());
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.dialog_showstops);
                    dlg.setCancelable(true);
                    Window window = dlg.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.gravity = Gravity.BOTTOM;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    wlp.copyFrom(window.getAttributes());
                    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wlp);
                    dlg.show();
                    final ArrayList<String> hours = new ArrayList<>();
                    final ArrayList<String> mins = new ArrayList<>();

                    // Wheel items are the strings "0" to "23" and "0" to "59"; the submit handler
                    // parses them back to ints.
                    for (int i = 0; i < 24; i++) {
                        hours.add(String.valueOf(i));
                    }
                    for (int i = 0; i < 60; i++) {
                        mins.add(String.valueOf(i));
                    }
                    final WheelView wv_showstops1 = (WheelView) dlg.findViewById(R.id.wv_showstops1);
                    wv_showstops1.setAdapter(new ArrayWheelAdapter<>(hours, hours.size()));
                    wv_showstops1.setCyclic(false);
                    wv_showstops1.setCurrentItem(0);
                    final WheelView wv_showstops2 = (WheelView) dlg.findViewById(R.id.wv_showstops2);
                    wv_showstops2.setAdapter(new ArrayWheelAdapter<>(mins, mins.size()));
                    wv_showstops2.setCyclic(false);
                    // Starts at 0 h 1 min, so the threshold shown first is above zero.
                    wv_showstops2.setCurrentItem(1);
// =============wheel hours and min controlers ======================//

                    wv_showstops1.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // Both wheel listeners keep the same rule: if both land on 0, the
                            // minute wheel snaps to 1, so 0:00 cannot be submitted.
                            if (wv_showstops2.getCurrentItem() == 0 && wv_showstops1.getCurrentItem() == 0) {

                                wv_showstops2.setCurrentItem(1);
                            }
                        }
                    });
                    wv_showstops2.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if (wv_showstops2.getCurrentItem() == 0 && wv_showstops1.getCurrentItem() == 0) {

                                wv_showstops2.setCurrentItem(1);
                            }
                        }
                    });

                    final TextView submitbutton_showstops = dlg.findViewById(R.id.tv_submit_showstop);
                    final TextView dismiss_showstops = dlg.findViewById(R.id.tv_dismiss_showstops);

                    submitbutton_showstops.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the text of each wheel's current item; for example "2" and
                            // "15" give a threshold of 2 * 60 + 15 = 135.
                            int hours = Integer.parseInt(wv_showstops1.getAdapter().getItem(wv_showstops1.getCurrentItem()).toString());
                            int mins = Integer.parseInt(wv_showstops2.getAdapter().getItem(wv_showstops2.getCurrentItem()).toString());
                            userDefinedThreshold = hours * 60 + mins;
                            // The action is passed as its Choise int because AsyncTask params here
                            // are Integers.
                            new GetTrackHistory().execute(Choise.SHOWSTOPS.getValue());
                            dlg.dismiss();
                        }
                    });
                    dismiss_showstops.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }
            }


        });
        // A short tap shows the last-position menu in one-off mode; any running live loop has
        // already been told to stop.
        btn_lastpostion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    liveUpdateLastPosition = false;
                    showLastPositionDialog(false);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The dialog title depends on the current flag; OK flips it. Starting opens the same
        // position menu in live mode, while stopping only clears the flag so the running thread
        // exits at its next check.
        btn_lastpostion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    String title = (!liveUpdateLastPosition ? "Lunch Live Update" : "Stop Live Update");
                    new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    liveUpdateLastPosition = !liveUpdateLastPosition;
                                    if (liveUpdateLastPosition)
                                        showLastPositionDialog(true);
                                }
                            })
                            .create()
                            .show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }
                // The long press is consumed, so the click listener above does not also run.
                return true;
            }
        });

        // Stops live updates and draws the selected item's track for the day shown in the date
        // label.
        btn_showtrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    liveUpdateLastPosition = false;
                    new GetTrackHistory().execute(Choise.VIEWTRACK.getValue());
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_replaytrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    liveUpdateLastPosition = false;
                    // The speed limit is reset to 100 first; GetSpeedLimit replaces it when its
                    // response arrives and the limit is enabled.
                    Utils.set_speed_limit(100);
                    new GetSpeedLimit(user.getSelectedVehicle().getCarId()).execute();
                    new GetTrackHistory().execute(Choise.REPLAYTRACK.getValue());
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Fetches the selected vehicle's speed limit and stores it through Utils.set_speed_limit. The
     * id comes from the constructor, not from execute.
     */
    public class GetSpeedLimit extends AsyncTask<String, Void, SpeedLimit> {
        private String VehicleId;
        private boolean connectionProblem;

        public GetSpeedLimit(String VehicleId) {
            this.VehicleId = VehicleId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SpeedLimit doInBackground(String... strings) {
            // Any exception becomes connectionProblem, which onPostExecute reads on the main
            // thread.
            try {
                return ApiHandler.getSpeedLimit(VehicleId);
            } catch (Exception e) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(SpeedLimit speedlimit) {
            super.onPostExecute(speedlimit);

            // A disabled limit stores 100, an enabled one stores its text as an int ("80" becomes
            // 80), and a null result leaves the stored value unchanged.
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            } else {
                if (speedlimit != null) {
                    if (speedlimit.enabled)
                        Utils.set_speed_limit(Integer.parseInt(speedlimit.SpeedLimit));
                    else
                        Utils.set_speed_limit(100);
                }
            }
        }
    }

    /**
     * Loads every position of one whole day for the selected vehicle or driver, keeps only moving
     * points, and then draws the track, marks the stops, or opens the replay screen, chosen by the
     * Choise value passed to execute.
     */
    private class GetTrackHistory extends AsyncTask<Integer, Void, String> {
        int choiseValue;
        /**
         * Each task owns its own dialog, separate from the fragment's shared one.
         */
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        /**
         * The day's range is built in onPreExecute from the date label, as "yyyyMMdd HH:mm:ss"
         * start and end strings.
         */
        String mfromDate="",mToDate="";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Retrieving data...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            try {
                // The label's dd/MM/yyyy text is parsed and reformatted as yyyyMMdd, then given
                // the times 00:00:00 and 23:59:59 to cover the whole day.
                String date = String.valueOf(tv_date_lastpostion.getText());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
                Date selectedDay = simpleDateFormat.parse(date);
                simpleDateFormat.applyPattern("yyyyMMdd");
                mfromDate = simpleDateFormat.format(selectedDay) + " 00:00:00";
                mToDate = simpleDateFormat.format(selectedDay) + " 23:59:59";
            } catch (Exception e) {
                // If the label cannot be parsed, the range falls back to the day from
                // ApiHandler.getDateString.
                mfromDate = ApiHandler.getDateString() + " 00:00:00";
                mToDate = ApiHandler.getDateString() + " 24:00:00";
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Kept in a field because onPostExecute needs the action after the fetch; the driver
            // or vehicle mode is read at the time the background work runs.
            choiseValue = params[0];
            return driversListChecked
                    ? ApiHandler.getDriverTrackHistory(getSelectedItemId(), mfromDate, mToDate)
                    : ApiHandler.getTrackHistory(getSelectedItemId(), mfromDate, mToDate);

        }

        @Override
        protected void onPostExecute(String respone) {
            super.onPostExecute(respone);
            // An empty response is treated as a connection problem; the dialog is still dismissed
            // at the end of the method.
            if (respone.length() < 1) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            } else {
                // A response containing NODATA ends the task early, so this branch dismisses its
                // own dialog before returning.
                if (respone.contains("NODATA")) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "No Data! ... choose a different date", Toast.LENGTH_SHORT).show();
                    return;
                }
                stopsmarkersList.clear();
                List<LatLng> currentRouteList = new ArrayList<>();
                ArrayList<PositionInfo> arraydata = new ArrayList<>();
                PositionInfo[] piArray = PositionInfo.parseFromRespone(respone);
                // Points whose speed is 0 are dropped, so track, stops and replay see only moving
                // points; speeds 0, 30, 0, 45 keep two points.
                for (PositionInfo pi : piArray) {
                    if (pi.Speed != 0) {
                        arraydata.add(pi);
                        currentRouteList.add(new LatLng(pi.Lat, pi.Lon));
                    }
                }
                // toArray fills the presized array in list order and returns it.
                histoyArray = new PositionInfo[arraydata.size()];

                histoyArray = (arraydata.toArray(histoyArray));

                Choise myChoise = null;
                // Maps the int back to its Choise; a value outside 1 to 3 leaves myChoise null.
                for (Choise choise : Choise.values()) {
                    if (choise.getValue() == choiseValue) {
                        myChoise = choise;
                    }
                }
                switch (myChoise) {
                    case VIEWTRACK:
                        // The map is cleared and a 10 px blue geodesic polyline is drawn through
                        // every kept point, with start and end markers at the first and last, and
                        // the camera is zoomed to fit the route.
                        clearMap();
                        // Lets a following SHOWSTOPS request draw its markers over this track.
                        clear_map = false;
                        double lat;
                        double lon;
                        PolylineOptions options = new PolylineOptions().width(10).color(Color.BLUE).geodesic(true);
                        final int TrackSize = histoyArray.length;
                        Log.w("Lastpostionfreg", "TrackSize:" + TrackSize);
                        for (int i = 0; i < histoyArray.length; i++) {
                            lat = histoyArray[i].Lat;
                            lon = histoyArray[i].Lon;
                            options.add(new LatLng(lat, lon));
                        }
                        fixRGposition();
                        // A day with no moving point left after the filter above gets no start or
                        // end marker.
                        if (TrackSize > 0) {
                            Utils.addMarkerForViewTrack(histoyArray[0].Lat, histoyArray[0].Lon, "Starting Point", "Time: " + histoyArray[0].Date, googleMap);
                            Utils.addMarkerForViewTrack(histoyArray[TrackSize - 1].Lat, histoyArray[TrackSize - 1].Lon, "Ending Point", "Time: " + histoyArray[TrackSize - 1].Date, googleMap);
                        }
                        if (googleMap != null) {
                            Polyline polyline = googleMap.addPolyline(options);
                            Utils.zoomRoute(googleMap, currentRouteList);
                            polyline.setVisible(true);
                        }
                        break;

                    case SHOWSTOPS:
                        // A stop is reported between two consecutive kept points whose time gap
                        // reaches userDefinedThreshold, with its marker at the earlier point.
                        // Stationary points were dropped above, so a long halt shows up as one
                        // large gap.
                        if (clear_map)
                            clearMap();
                        clear_map = true;
                        stopsmarkersList.clear();
                        // Stops are numbered from 1 in time order; the number becomes the marker
                        // title.
                        int stop_number = 1;
                        double dateDiff;
                        for (int i = 0; i < histoyArray.length - 1; i++) {
                            dateDiff = Utils.dateDifference(histoyArray[i].Date, histoyArray[i + 1].Date);
                            if (dateDiff >= userDefinedThreshold) {
                                fixRGposition();
                                String diff = "";
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                try {
                                    // The gap is formatted as hours:minutes:seconds without
                                    // padding; 3725 s gives 1:2:5. A parse failure leaves the text
                                    // empty.
                                    long diff_secs = (sdf.parse(histoyArray[i + 1].Date).getTime() - sdf.parse(histoyArray[i].Date).getTime()) / 1000;
                                    diff = diff_secs / 3600 + ":" + diff_secs % 3600 / 60 + ":" + diff_secs % 3600 % 60;
                                } catch (ParseException e) {
                                }
                                // The snippet holds the duration followed by the time part (after
                                // the first space) of both dates, such as "1:2:5
                                // 10:00:00->11:02:05".
                                Utils.addMarkers(histoyArray[i].Lat, histoyArray[i].Lon, Integer.toString(stop_number), diff + "  " + histoyArray[i].Date.split(" ")[1] + "->" + histoyArray[i + 1].Date.split(" ")[1], googleMap, stopsmarkersList);
                                stop_number++;
                            }
                        }
                        if (googleMap != null) {
                            Utils.zoomRoute(googleMap, currentRouteList);
                        }

                        break;
                    case REPLAYTRACK:
                        // The map is cleared, and the current fragment is replaced by
                        // TrackingFragment, which gets the kept points, the user, and a BackTo
                        // value naming this fragment.
                        clearMap();
                        if (histoyArray == null) {
                            Toast.makeText(getActivity(), "You have to get track first", Toast.LENGTH_LONG).show();
                        } else {
                            TrackingFragment trackingFragment = new TrackingFragment();
                            trackingFragment.intializingTrackingFragment(histoyArray);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user", user);
                            bundle.putString("BackTo", "LastPostionFragment");
                            trackingFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.fragment_container, trackingFragment).commit();
                        }
                        break;
                }
            }
            // Reached by every path except the NODATA return, which dismisses the dialog itself.
            progressDialog.dismiss();
        }
    }

    /**
     * Actions for GetTrackHistory, passed through AsyncTask params as their ints 1, 2 and 3 and
     * turned back into enum values in onPostExecute.
     */
    public enum Choise {VIEWTRACK(1), SHOWSTOPS(2), REPLAYTRACK(3);
        private final int id;

        Choise(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * One pass of a live update for the selected vehicle or driver; the live thread starts a new
     * instance every 4 seconds. Its result is dropped if live updates were stopped while it ran.
     */
    public class GetLastPositionLifeView extends AsyncTask<String, Void, PositionInfo> {
        private String itemId;
        private boolean allItems;
        private final boolean isDriver;
        private final boolean isActiveCars;
        private PositionInfo prevPoint;
        private boolean shouldMoveZoom;
        private boolean connectionProblem;

        public GetLastPositionLifeView(String itemId, boolean isActiveCars, boolean allItems, boolean shouldMoveZoom, boolean isDriver) {
            this.itemId = itemId;
            this.allItems = allItems;
            this.shouldMoveZoom = shouldMoveZoom;
            this.isDriver = isDriver;
            this.isActiveCars = isActiveCars;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PositionInfo doInBackground(String... strings) {
            try {
                // isDriver picks the driver endpoint with the driver key, or the vehicle endpoint
                // with the car id.
                return isDriver ? ApiHandler.getDriverLastPosition(itemId) : ApiHandler.getLastPosition(itemId);
            } catch (Exception e) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(PositionInfo info) {
            super.onPostExecute(info);
            // Results that arrive after live updates stop are ignored, so markers do not reappear
            // on a map that was just cleared.
            if (!liveUpdateLastPosition) {
               return;
            }
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            } else {
                if (info == null) {
                    Toast.makeText(getActivity(), "No Data! ... choose a different date", Toast.LENGTH_SHORT).show();
                } else {
                    // When isActiveCars is true, a position with speed 0 is not drawn; otherwise
                    // every result is drawn.
                    if (!isActiveCars || info.Speed != 0) {
                        fixRGposition();
                        // allItems chooses Utils.addLastPositionMarkers, which also takes
                        // shouldMoveZoom, over Utils.addMarker for a single item.
                        if (allItems)
                            Utils.addLastPositionMarkers(info, prevPoint, "Press To Navigate", "Last Updated: " + info.Date + "\nSpeed: " + info.Speed + " km/h", shouldMoveZoom, user, itemId, googleMap);
                        else
                            Utils.addMarker(info, prevPoint, "Press To Navigate", "Last Updated: " + info.Date + "\nSpeed: " + info.Speed + " km/h", user, itemId, googleMap);
                        prevPoint = info;
                    }
                }
            }
        }
    }

    /**
     * Removes every marker and polyline; does nothing before the map is ready.
     */
    public void clearMap() {
        if (googleMap != null)
            googleMap.clear();
    }
    /**
     * Clears the map and moves the camera to latitude 0, longitude 0 at zoom 2.2, facing north
     * with no tilt, giving a view of the whole world.
     */
    public void resetMap() {
        if (googleMap != null){
            googleMap.clear();
            LatLng latlon = new LatLng(0, 0);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latlon) // set the center for the camera
                    .zoom(2.20f)       // set the zoom
                    .bearing(0)    // set the direction for camera
                    .tilt(0)       // set the tilt angle
                    .build();
            // move the camera
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));}
}

    /**
     * One request for the current positions of all the user's vehicles, or of drivers when Drivers
     * is true. With allItems every position is drawn; otherwise only items that reported recently
     * with ignition on.
     */
    public class GetActiveLastPosition extends AsyncTask<String, Void, VehiclePosition[]> {
        String userid;
        private final boolean allItems;
        private boolean shouldMoveZoom;
        private boolean Drivers;
        private boolean connectionProblem;

        /**
         * shouldMoveZoom is passed on to Utils.addLastPositionMarkers; the live loops pass true
         * only on their first pass.
         */
        public GetActiveLastPosition(String userid, boolean allItems, boolean shouldMoveZoom, boolean Drivers) {
            this.allItems = allItems;
            this.userid = userid;
            this.shouldMoveZoom = shouldMoveZoom;
            this.Drivers = Drivers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VehiclePosition[] doInBackground(String... strings) {
            try {
                return ApiHandler.getActivePositions(userid, Drivers);
            } catch (Exception e) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(VehiclePosition[] vehiclePositions) {
            super.onPostExecute(vehiclePositions);
            // A null array means no data; an empty array ends in the "No Active Cars" toast below.
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            } else {
                if (vehiclePositions == null) {
                    Toast.makeText(getActivity(), "No Data! ... choose a different date", Toast.LENGTH_SHORT).show();
                } else {
                    boolean somethingfound = false;
                    for (VehiclePosition VPI : vehiclePositions) {
                        if (allItems) {
                            // Ignition is passed as "1" or "0" because this PositionInfo
                            // constructor takes every field as a string.
                            String Ign_status = "0";
                            if (VPI.Ignition)
                                Ign_status = "1";
                            // Vehicles are titled with the car name from the user's own list, and
                            // drivers with the Driver value of the position.
                            if (!Drivers)
                                Utils.addLastPositionMarkers(new PositionInfo(String.valueOf(VPI.Lat), String.valueOf(VPI.Lon), String.valueOf(VPI.Speed), String.valueOf(VPI.Date), "0", "0", "0", "0", "0", Ign_status), null, user.getVehicleById(VPI.VehcileID).getCarName(), "Last Updated: " + VPI.Date + "\nSpeed: " + VPI.Speed + " km/h", shouldMoveZoom, user, VPI.VehcileID, googleMap);
                            else
                                Utils.addLastPositionMarkers(new PositionInfo(String.valueOf(VPI.Lat), String.valueOf(VPI.Lon), String.valueOf(VPI.Speed), String.valueOf(VPI.Date), "0", "0", "0", "0", "0", Ign_status), null, String.valueOf(VPI.Driver), "Last Updated: " + VPI.Date + "\nSpeed: " + VPI.Speed + " km/h", shouldMoveZoom, user, VPI.VehcileID, googleMap);
                            somethingfound = true;
                        } else {
                            // Age is now minus the parsed report time. A parse failure leaves 0,
                            // which fails the greater-than-zero test, so that item is skipped.
                            long VehcileDate = 0;
                            try {
                                VehcileDate = new SimpleDateFormat("dd/M/yyyy HH:mm:ss").parse(VPI.Date).getTime();
                                VehcileDate = (new Date().getTime()) - VehcileDate;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            double VehcileDateInSeconds = (int) (VehcileDate / 1000);
                            // Kept only when 0 < age <= 900 s and ignition is on; a report 10
                            // minutes old (600 s) is drawn, one 20 minutes old (1200 s) or one
                            // dated in the future is not.
                            if ((VehcileDateInSeconds <= 60 * 15) && (VPI.Ignition) && (VehcileDateInSeconds > 0) ) {
                                String Ign_status = "0";
                                if (VPI.Ignition)
                                    Ign_status = "1";
                                if (!Drivers)
                                    Utils.addLastPositionMarkers(new PositionInfo(String.valueOf(VPI.Lat), String.valueOf(VPI.Lon), String.valueOf(VPI.Speed), String.valueOf(VPI.Date), "0", "0", "0", "1", "0", Ign_status), null, user.getVehicleById(VPI.VehcileID).getCarName(), "Last Updated: " + VPI.Date + "\nSpeed: " + VPI.Speed + " km/h", shouldMoveZoom, user, VPI.VehcileID, googleMap);
                                else
                                    Utils.addLastPositionMarkers(new PositionInfo(String.valueOf(VPI.Lat), String.valueOf(VPI.Lon), String.valueOf(VPI.Speed), String.valueOf(VPI.Date), "0", "0", "0", "1", "0", Ign_status), null, String.valueOf(VPI.Driver), "Last Updated: " + VPI.Date + "\nSpeed: " + VPI.Speed + " km/h", shouldMoveZoom, user, VPI.VehcileID, googleMap);
                                somethingfound = true;
                            }
                        }

                    }
                    // Set only when at least one marker was drawn, so an empty or fully filtered
                    // result gives this toast.
                    if (!somethingfound)
                        Toast.makeText(getActivity(), "No Active Cars", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * One-off fetch of one vehicle's or driver's latest position. Instances share the fragment's
     * progress dialog and register their id in itemsIdsForLastPosition, so the dialog stays up
     * until all pending ones finish.
     */
    public class GetLastPosition extends AsyncTask<String, Void, PositionInfo> {
        private boolean connectionProblem;
        private final String itemId;
        private final boolean allItems;
        private final boolean isDriver;
        private final boolean isActiveCar;

        public GetLastPosition(String itemId, boolean isActiveCar, boolean allItems, boolean isDriver) {
            this.itemId = itemId;
            // Registration happens in the constructor, on the calling thread, before execute is
            // called.
            itemsIdsForLastPosition.add(itemId);
            this.allItems = allItems;
            this.isDriver = isDriver;
            this.isActiveCar = isActiveCar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown only if no other pending task has shown it already.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected PositionInfo doInBackground(String... strings) {
            try {
                return isDriver ? ApiHandler.getDriverLastPosition(itemId) : ApiHandler.getLastPosition(itemId);
            } catch (Exception e) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(PositionInfo info) {
            super.onPostExecute(info);
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            } else {
                if (info == null) {
                    Toast.makeText(getActivity(), "No Data! ... choose a different date", Toast.LENGTH_SHORT).show();
                } else {
                    // With isActiveCar true, stationary positions are skipped; otherwise every
                    // result is drawn.
                    if (!isActiveCar || info.Speed != 0) {
                        fixRGposition();
                        if (allItems)
                            Utils.addLastPositionMarkers(info, null, Utils.getMarkerContent(isDriver, user, driverDetails, itemId), "Last Updated: " + info.Date + "\nSpeed: " + info.Speed + " km/h", true, user, itemId, googleMap);
                        else
                            Utils.addMarker(info, null, "Press to Navigate", "Last Updated: " + info.Date + "\nSpeed: " + info.Speed + " km/h", user, itemId, googleMap);
                    }
                }

            }

            // This id is taken off the pending list; when nothing is left pending, the shared
            // dialog closes.
            itemsIdsForLastPosition.remove(itemId);
            for (int i = 0; i < itemsIdsForLastPosition.size(); i++) {
                if (itemsIdsForLastPosition.get(i).equals(itemId)) {
                    itemsIdsForLastPosition.remove(i);
                    break;
                }
            }
            if (itemsIdsForLastPosition.isEmpty()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Stores the map, turns on the my-location layer or asks for permission, installs the click
     * and info-window handlers, and resets the camera to the world view.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Only fine location is checked; if it is missing, both coarse and fine are requested and
        // the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_GPS);
        } else {
            googleMap.setMyLocationEnabled(true);
        }
        // Tapping the map brings the map-type buttons back after they were hidden by a marker tap.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                fixRGposition();
            }
        });
        // A marker tap shrinks and fades the map-type buttons; returning false keeps the map's
        // default handling, which shows the info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                rg_mapbutton.animate().setStartDelay(0).scaleX(0.8f).scaleY(0.9f).alpha(0).start();
                return false;
            }
        });
        // Info windows use the map_windows layout with the marker's title and snippet, so the
        // multi-line snippets built in this file appear as their own body text.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Return null here, so that getInfoContents() is called next.
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Inflate the layouts for the info window, title and snippet.
                View row = getActivity().getLayoutInflater().inflate(R.layout.map_windows, null);

                TextView title = ((TextView) row.findViewById(R.id.tv_window_title));
                TextView description = ((TextView) row.findViewById(R.id.tv_window_body));

                title.setText(marker.getTitle());
                description.setText(marker.getSnippet());

                return row;
            }
        });
        if (googleMap != null) {
            // Starts from an empty map centred on 0,0 at zoom 2.2, the same view resetMap
            // produces.
            googleMap.clear();
            LatLng latlon = new LatLng(0, 0);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latlon) // set the center for the camera
                    .zoom(2.20f)       // set the zoom
                    .bearing(0)    // set the direction for camera
                    .tilt(0)       // set the tilt angle
                    .build();
            // move the camera
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Passes the resume event on to the platform MapFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
    }

    /**
     * Leaving the screen also stops live updates; each running loop ends after its current sleep.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
        liveUpdateLastPosition = false;

    }


    /**
     * Animates the panel's layout height from start to end pixels over 300 ms, requesting a layout
     * on every frame so the views below follow the change.
     */
    private void animateControlPanel(final int start, final int end) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ll_lastpostioncontrol.getLayoutParams().height = value;
                ll_lastpostioncontrol.requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * False means vehicle mode. It is set by the picker dialog and read by getSelectedItemId, the
     * track task and every position request.
     */
    boolean driversListChecked = false;

    /**
     * Shows five scopes: the selected item, active or all cars, and active or all drivers. Each
     * choice clears the map and resets the camera, then runs either a one-off task or, when
     * isLiveDialog is true, a thread that repeats the task until liveUpdateLastPosition turns
     * false.
     */
    private void showLastPositionDialog(final boolean isLiveDialog) {
        final ArrayAdapter<String> lastPositionAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.select_dialog_item,
                new String[]{
                        "Selected Car",
                        "Active Cars",
                        "All Cars",
                        "Active Drivers",
                        "All Drivers",

                });
        new AlertDialog.Builder(getActivity()).setNegativeButton(android.R.string.cancel, null).setAdapter(lastPositionAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearMap();
                        resetMap();
                        switch (i) {

                            case 0:
                                // The selected item is polled every 4 s; each pass reads the
                                // current mode and selection again, so switching items changes
                                // what later passes fetch.
                                if (isLiveDialog) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            while (liveUpdateLastPosition) {
                                                new GetLastPositionLifeView(getSelectedItemId(), false, false, true, driversListChecked).execute();
                                                Log.d("shaker", "inside");
                                                threadSleep(4000);
                                            }
                                        }
                                    }).start();

                                } else {
                                    // One-off fetch of the selected item without the active
                                    // filter, drawn with Utils.addMarker.
                                    new GetLastPosition(getSelectedItemId(), false, false, driversListChecked).execute();
                                }
                                break;

                            // Cases 1 to 4 pass (allItems, Drivers) to GetActiveLastPosition as
                            // follows: 1 is (false, false) for active cars, 2 is (true, false) for
                            // all cars, 3 is (false, true) for active drivers, and 4 is (true,
                            // true) for all drivers.
                            case 1:
                                if (isLiveDialog) {
                                    clearMap();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Live passes repeat every 60 s. firstRun makes only
                                            // the first pass move the camera, so later refreshes
                                            // keep the user's zoom.
                                            boolean firstRun = true;
                                            while (liveUpdateLastPosition) {
                                                // The map may be changed only on the main thread, so
                                                // the clear is posted there before each refresh.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        clearMap();
                                                    }
                                                });
                                                new GetActiveLastPosition(user.getUserId(), false, firstRun, false).execute();
                                                if (firstRun)
                                                    firstRun = false;
                                                threadSleep(60000);
                                            }
                                        }
                                    }).start();

                                } else {
                                    new GetActiveLastPosition(user.getUserId(), false, true, false).execute();
                                }
                                break;

                            case 2:
                                if (isLiveDialog) {
                                    clearMap();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean firstRun = true;
                                            while (liveUpdateLastPosition) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        clearMap();
                                                    }
                                                });
                                                new GetActiveLastPosition(user.getUserId(), true, firstRun, false).execute();
                                                if (firstRun)
                                                    firstRun = false;
                                                threadSleep(60000);
                                            }
                                        }
                                    }).start();

                                } else {
                                    new GetActiveLastPosition(user.getUserId(), true, true, false).execute();
                                }
                                break;
                            case 3:
                                if (isLiveDialog) {
                                    clearMap();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean firstRun = true;
                                            while (liveUpdateLastPosition) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        clearMap();
                                                    }
                                                });
                                                new GetActiveLastPosition(user.getUserId(), false, firstRun, true).execute();
                                                if (firstRun)
                                                    firstRun = false;
                                                threadSleep(60000);
                                            }
                                        }
                                    }).start();

                                } else {
                                    new GetActiveLastPosition(user.getUserId(), false, true, true).execute();
                                }
                                break;

                            case 4:
                                if (isLiveDialog) {
                                    clearMap();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean firstRun = true;
                                            while (liveUpdateLastPosition) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        clearMap();
                                                    }
                                                });
                                                new GetActiveLastPosition(user.getUserId(), true, firstRun, true).execute();
                                                if (firstRun)
                                                    firstRun = false;
                                                threadSleep(60000);
                                            }
                                        }
                                    }).start();

                                } else {
                                    new GetActiveLastPosition(user.getUserId(), true, true, true).execute();
                                }
                                break;


                        }
                    }
                }
        ).create()
                .show();

    }

    /**
     * Blocks the calling thread; an interruption is logged and ends the sleep early, and the
     * calling loop then continues.
     */
    private void threadSleep(int mili_sec) {
        try {
            Thread.sleep(mili_sec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the map-type buttons to full size and opacity after a 200 ms delay; this undoes the
     * hide started by a marker tap.
     */
    private void fixRGposition() {

        rg_mapbutton.animate().setStartDelay(200).scaleX(1f).scaleY(1f).alpha(1).start();
    }

    /**
     * Returns the driver key in driver mode, otherwise the car id; the selection for the current
     * mode must be set.
     */
    public String getSelectedItemId() {
        return driversListChecked ? selectedDriver.getKey() : selectedVehicle.getCarId();
    }
    /**
     * The layer is enabled whatever grantResults holds; if permission was refused, the
     * SecurityException is swallowed and the layer stays off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_GPS: {
                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                }
                break;
            }
        }
    }

}
