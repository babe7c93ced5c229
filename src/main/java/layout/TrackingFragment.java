/*
 * Replays a recorded trip, an array of PositionInfo points, on a Google Map while gauges, text
 * fields and a six-digit odometer show each point's fuel, RPM, speed and distance. A background
 * thread steps through the array and posts each step to the main thread through a Handler, and the
 * post moves the camera and calls updateMape. The two threads share the killthread,
 * isthreadrunning and trackingIndex fields, and the speed radio buttons, speed switch and seek bar
 * change trackingSpeed and trackingIndex while a replay runs. intializingTrackingFragment must
 * supply the array, and onMapReady must deliver the map, before startTrack can play anything.
 */
package layout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Classes.PositionInfo;
import app.quatatra.com.easytrack.Handlar.Utils;
import app.quatatra.com.easytrack.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import pl.pawelkleczkowski.customgauge.CustomGauge;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.Context.MODE_PRIVATE;

/**
 * Until onMapReady stores the map, the map-type and speed listeners do nothing and startTrack
 * returns without playing.
 */
public class TrackingFragment extends Fragment implements OnMapReadyCallback {

    public TrackingFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The playback thread checks this flag only after each sleep, so the replay stops within
        // about one step interval (at most 1000 ms) of leaving the screen.
        killthread = true;

    }

    private ImageView image_trackingcamera_on, image_trackingcamera_off, iv_starttracking;
    private ToggleButton tb_camera;
    private TextView tv_carselect, tv_trackingdismess, tv_rpm, tv_speed, tv_fuel;
    /**
     * Holds the most recent playback thread that startTrack started.
     */
    private Thread thread;
    /**
     * Set only through intializingTrackingFragment; when it is null the play button shows a toast
     * instead of starting.
     */
    PositionInfo[] tracking_array;
    /**
     * Holds the array position of the current replay step: the playback thread writes it at each
     * step, and the seek bar overwrites it with progress * 10 when the user drags.
     */
    private int trackingIndex;
    /**
     * Holds the replay speed: 1 waits 1000 ms per point, 10 waits 100 ms per point, and 60 waits
     * 100 ms and moves 6 points per step.
     */
    private int trackingSpeed;
    private Login user;
    private boolean withCameraMoving;
    private Switch sw_speed;
    private CustomGauge cg_speed, cg_rpm, cg_fuel;
    private SeekBar sb_tracking;
    private MapFragment mapFragment;
    /**
     * Holds the point drawn last, which is passed to Utils together with the next point.
     */
    private PositionInfo mPreviousPoint;
    Metric metric;
    /**
     * Static, so one inflated view outlives fragment instances and is detached from its old parent
     * before it is used again.
     */
    private static View view;
    TextView tv_kilmetrag1, tv_kilmetrag2, tv_kilmetrag3, tv_kilmetrag4, tv_kilmetrag5, tv_kilmetrag6;


    @Nullable
    private GoogleMap googleMap;

    /**
     * Builds the screen, reads the distance unit, requests the map, and wires the back button, the
     * map-type and speed selectors, the play button and the seek bar. It expects the arguments to
     * hold a serialized "user" and a "BackTo" string.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier instance still has a parent, and Android refuses to attach a
        // view that already has one.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // If inflation throws, the exception is dropped and the view kept from the earlier
        // instance is used instead.
        try {
            view = inflater.inflate(R.layout.fragment_tracking, container, false);

        } catch (Exception e) {
        }

        // Resets to 0 so that the next play clears the map and first flies the camera to the start
        // of the trip.
        is_pause = 0;
        user = (Login) getArguments().getSerializable("user");
        SharedPreferences prefs = this.getActivity().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Only the stored value "Miles" selects miles; the default "Metric" and any other value
        // select kilometres.
        String unit = prefs.getString("distance_unit", "Metric");
        if (unit.equals("Miles")) {
            metric = Metric.MILE;
            Log.v("TrackingFragment", "Metric.MILE");
        } else {
            metric = Metric.KM;
            Log.v("TrackingFragment", "Metric.KM");
        }

        // The back label lives in the activity layout, not in this fragment's view, so it is
        // hidden again when the user leaves.
        tv_trackingdismess = (TextView) getActivity().findViewById(R.id.tv_trackingdismess);
        getActivity().findViewById(R.id.imageView_filter).setVisibility(View.GONE);
        tv_kilmetrag1 = (TextView) view.findViewById(R.id.tv_kilmetrag1);
        tv_kilmetrag2 = (TextView) view.findViewById(R.id.tv_kilmetrag2);
        tv_kilmetrag3 = (TextView) view.findViewById(R.id.tv_kilmetrag3);
        tv_kilmetrag4 = (TextView) view.findViewById(R.id.tv_kilmetrag4);
        tv_kilmetrag5 = (TextView) view.findViewById(R.id.tv_kilmetrag5);
        tv_kilmetrag6 = (TextView) view.findViewById(R.id.tv_kilmetrag6);
        cg_rpm = (CustomGauge) view.findViewById(R.id.cg_rpm);
        cg_fuel = (CustomGauge) view.findViewById(R.id.cg_fuel);
        cg_speed = (CustomGauge) view.findViewById(R.id.cg_speed);
        tv_rpm = (TextView) view.findViewById(R.id.tv_rpm);
        tv_fuel = (TextView) view.findViewById(R.id.tv_fuel);
        tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        iv_starttracking = (ImageView) view.findViewById(R.id.iv_starttracking);
        sb_tracking = (SeekBar) view.findViewById(R.id.sb_tracking);
        sw_speed = (Switch) view.findViewById(R.id.sw_speed);

        tv_carselect = (TextView) view.findViewById(R.id.tv_done_swichcar);
        RadioGroup rbgroup = (RadioGroup) view.findViewById(R.id.rg_mapbutton_tracking);
        final RadioButton rb_standard_tracking = (RadioButton) view.findViewById(R.id.rb_standard_tracking);
        final RadioButton rb_satellite_tracking = (RadioButton) view.findViewById(R.id.rb_satellite_tracking);
        final RadioButton rb_hybrid_tracking = (RadioButton) view.findViewById(R.id.rb_hybrid_tracking);

        RadioGroup rspeed = (RadioGroup) view.findViewById(R.id.rg_trackingspeed);
        final RadioButton rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
        final RadioButton rb_10 = (RadioButton) view.findViewById(R.id.rb_10);
        final RadioButton rb_60 = (RadioButton) view.findViewById(R.id.rb_60);

        sb_tracking.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        // These clicks happen before any listener is attached, so they only set the initial
        // checked buttons.
        rb_1.performClick();
        rb_standard_tracking.performClick();

        // Zeroes every gauge and the odometer, so nothing from an earlier trip stays visible
        // before the replay starts.
        cg_fuel.setValue(0);
        cg_rpm.setValue(0);
        cg_speed.setValue(0);
        tv_fuel.setText(String.valueOf(0));
        tv_rpm.setText(String.valueOf(0));
        tv_speed.setText(String.valueOf(0));
        updatekilometrag("0");


        // The map fragment is looked up through the activity's framework fragment manager;
        // getMapAsync later calls onMapReady on this fragment.
        mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_tracking);
        mapFragment.getMapAsync(this);

        // Requests coarse and fine location with request code 0; the my-location layer is enabled
        // here only if the permission is already granted and the map has already arrived.
        if (ContextCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    0);

        } else {
            if (googleMap != null)
                googleMap.setMyLocationEnabled(true);
        }

        // Replay starts at normal speed from the first point, with the camera following each
        // point.
        trackingSpeed = 1;
        trackingIndex = 0;
        withCameraMoving = true;
        sb_tracking.setProgress(0);

        tv_trackingdismess.setVisibility(View.VISIBLE);
        tv_trackingdismess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map may not be ready yet.
                if (googleMap != null)
                    googleMap.clear(); //clear Marker
                // "BackTo" must be present, because equals is called on it; only
                // LastPostionFragment and HistoryFragment are handled, and the filter icon comes
                // back only for history.
                String backto = getArguments().getString("BackTo");
                Bundle args = new Bundle();
                args.putSerializable("user", user);
                getActivity().findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
                if (backto.equals("LastPostionFragment")) {
                    LastPostionFragment lptf = new LastPostionFragment();
                    lptf.setArguments(args);
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container, lptf).commit();
                } else if (backto.equals("HistoryFragment")) {
                    HistoryFragment his = new HistoryFragment();
                    his.setArguments(args);
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container, his).commit();
                    getActivity().findViewById(R.id.imageView_filter).setVisibility(View.VISIBLE);
                }
                tv_trackingdismess.setVisibility(View.GONE);
            }
        });

        // The chosen speed button turns red and the others white; trackingSpeed changes take
        // effect at the running thread's next step.
        rspeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (googleMap == null)
                    return;
                rb_1.setTextColor(Color.WHITE);
                rb_10.setTextColor(Color.WHITE);
                rb_60.setTextColor(Color.WHITE);
                switch (checkedId) {
                    case R.id.rb_1:
                        rb_1.setTextColor(Color.RED);
                        trackingSpeed = 1;
                        break;
                    case R.id.rb_10:
                        rb_10.setTextColor(Color.RED);
                        trackingSpeed = 10;
                        break;
                    case R.id.rb_60:
                        rb_60.setTextColor(Color.RED);
                        trackingSpeed = 60;
                        break;

                }
            }
        });
        // Re-clicks whichever speed button is already checked.
        if (rb_1.isChecked())
            rb_1.performClick();
        if (rb_10.isChecked())
            rb_10.performClick();
        if (rb_60.isChecked())
            rb_60.performClick();

        // Every unchecked map-type button starts red, matching the scheme the listener below
        // applies.
        if (!rb_standard_tracking.isChecked()) {
            rb_standard_tracking.setTextColor(Color.RED);
        }

        if (!rb_satellite_tracking.isChecked()) {
            rb_satellite_tracking.setTextColor(Color.RED);
        }
        if (!rb_hybrid_tracking.isChecked()) {
            rb_hybrid_tracking.setTextColor(Color.RED);
        }
        rbgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Map type changes are ignored until the map is ready. For map type the scheme is
                // reversed: the selected button is white and the others red.
                if (googleMap == null)
                    return;
                rb_standard_tracking.setTextColor(Color.RED);
                rb_satellite_tracking.setTextColor(Color.RED);
                rb_hybrid_tracking.setTextColor(Color.RED);

                switch (checkedId) {
                    case R.id.rb_standard_tracking:
                        rb_standard_tracking.setTextColor(Color.WHITE);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.rb_satellite_tracking:
                        rb_satellite_tracking.setTextColor(Color.WHITE);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.rb_hybrid_tracking:
                        rb_hybrid_tracking.setTextColor(Color.WHITE);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                }
            }
        });

        // One button both starts and stops playback: while a thread runs it only requests a stop,
        // otherwise it starts a new replay from the seek bar position. Any exception thrown while
        // starting is dropped.
        iv_starttracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (isthreadrunning)
                        killthread = true;
                    else {

                        if (tracking_array == null) {

                            Toast.makeText(getActivity(), "Array is Null", Toast.LENGTH_LONG).show();

                        } else
                            startTrack(tracking_array);

                    }
                } catch (Exception e) {

                }

            }
        });

        // The switch sets only speeds 1 and 10; it does not change the radio buttons.
        sw_speed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    trackingSpeed = 10;
                else
                    trackingSpeed = 1;

            }
        });

        // Each seek bar unit stands for 10 points, so the number of units is the array length
        // divided by 10.
        sb_tracking.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // For example, dragging to progress 3 jumps the replay to point 30, which the
                    // thread uses after its current sleep.
                    trackingIndex = progress * 10;
                    Log.w("TrackingFra", "sb_tracking:" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    /**
     * Sleeps t milliseconds; an interrupt is printed and ends the wait early instead of being
     * thrown.
     */
    private void Thread_sleep(int t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the map, which unblocks the listeners and startTrack, removes any markers, and shows
     * a zoomed-out view centred at latitude 0, longitude 0.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        if (googleMap != null) {
            googleMap.clear(); //clear Marker
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(0, 0)).zoom(2.2f).bearing(0).tilt(0).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Must run before the play button is pressed; the array is kept as given and read by every
     * later replay.
     */
    public void intializingTrackingFragment(PositionInfo[] tracking_array) {
        this.tracking_array = tracking_array;
    }


    // Volatile: the playback thread and the main thread both read and write them.
    volatile boolean killthread = false;
    /**
     * Set true by startTrack and false when the thread stops or runs out of points; the play
     * button reads it to choose between starting and stopping.
     */
    volatile boolean isthreadrunning = false;
    /**
     * Tracks the first-play sequence: 0 means no play since the view was built, 1 means the camera
     * flight to the first point has started, and 2 means the thread has waited for that flight.
     */
    private int is_pause = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a background replay of result from the seek bar position. It returns at once without
     * a map, and it needs at least one point, because the first play reads result[0].
     */
    void startTrack(final PositionInfo[] result) {
        if(googleMap==null)
            return;
        // For example, 95 points give a maximum of 9, and progress 4 maps to point 40.
        sb_tracking.setMax(result.length / 10);

        int startvalue = 0;
        // A bar sitting at its maximum means the last replay ended, so playback starts again from
        // point 0.
        if (sb_tracking.getMax() != sb_tracking.getProgress()) {
            startvalue = sb_tracking.getProgress() * 10;
        }

        // Only the first play after the view is built clears the map and flies the camera to the
        // first point over 1000 ms.
        if (is_pause == 0) {
            is_pause = 1;
            googleMap.clear();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result[0].Lat, result[0].Lon), 15),
                    1000, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
        // Created on the calling main thread, so everything posted to it runs on the UI thread,
        // where the map and the views may be touched.
        final Handler handler = new Handler();
        // A stop asked for while nothing played (onPause sets it) must not stop this new run.
        killthread = false;
        isthreadrunning = true;
        final int finalStartvalue = startvalue;
        // Each loop pass sleeps, checks for a stop, posts one UI update for the current point, and
        // then computes the next index.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // On the first play the thread waits out the 1000 ms camera flight before the
                    // first step; is_pause is 2 afterwards, so later plays skip this wait.
                    if (is_pause == 1) {
                        is_pause = 2;
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A trackingSpeed other than 1, 10 or 60 keeps this step and the default 1000 ms
                // sleep.
                int step = trackingSpeed;
                int index = finalStartvalue;
                // the next step starts from trackingIndex, which the seek bar may have moved
                while (true) {
                    trackingIndex = index;
                    if (trackingIndex >= result.length)
                        break;
                    int sleepTime = 1000;
                    try {

                        // Speed is read again at every step, so a change from the buttons or the
                        // switch applies during a running replay.
                        if (trackingSpeed == 1) {
                            step = 1;
                        }
                        if (trackingSpeed == 10) {
                            step = 1;
                            sleepTime = 100;
                        }
                        if (trackingSpeed == 60) {
                            step = 6;
                            sleepTime = 100;
                        }
                        Thread.sleep(sleepTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A stop request clears itself here, so the next start is not cancelled by a
                    // stale flag.
                    if (killthread) {
                        killthread = false;
                        isthreadrunning = false;
                        return;
                    }
                    final int finalSleepTime = sleepTime;
                    // Counts every step posted since this fragment instance was created, across
                    // replays, and is passed on to Utils.
                    tindex++;
                    final int finalTindex = tindex;
                    // The runnable runs later than the loop, so it keeps this step's index. The
                    // seek bar may have moved it past the end, so it is clamped to the last point.
                    final int finalTrackingIndex = trackingIndex >= result.length ? result.length - 1 : trackingIndex;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (withCameraMoving) {
                                // The animation lasts the step interval divided by 1.15, about 869
                                // ms for 1000 ms and 86 ms for 100 ms, so each move ends before
                                // the next step posts.
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(result[finalTrackingIndex].Lat, result[finalTrackingIndex].Lon), 15),
                                        (int) (finalSleepTime / 1.15), new GoogleMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }
                            updateMape(result[finalTrackingIndex], finalTindex, (int) (finalSleepTime / 1.15));
                        }
                    });

                    // The seek bar may have moved past the end: the replay ends as at the last point.
                    if (trackingIndex >= result.length)
                        break;

                    // A step that would pass the end lands on the last point; from there the replay ends.
                    index = trackingIndex < result.length - 1 ? Math.min(trackingIndex + step, result.length - 1) : result.length;
                }
                // Reached when the index passes the last point; a stop request returns earlier,
                // after clearing its own flags.
                isthreadrunning = false;
            }
        };
        thread.start();
    }

    private int tindex = 0;

    /**
     * Runs on the main thread: it draws the point through Utils, moves the seek bar, and writes
     * the odometer, gauges and text fields for pinfo.
     */
    private void updateMape(final PositionInfo pinfo, int tIndex, int fixedTimeForOneMarkerW8) {
        if(googleMap==null)
            return;

        // The tooltip text always says km/h, whatever distance unit is chosen.
        Utils.addTrackingLastPositionMarkers(pinfo, mPreviousPoint, pinfo.Date, "Speed: " + pinfo.Speed + " km/h",
                false, googleMap, tIndex, fixedTimeForOneMarkerW8);
        mPreviousPoint = pinfo;
        // Reads the trackingIndex field when this runs, which the thread may already have moved
        // past the posted point.
        sb_tracking.setProgress(trackingIndex / 10);

        // Distance is converted by dividing by 1.609344 kilometres per mile, so 16.09344 shows as
        // 10.
        if (metric == Metric.MILE) {
            updatekilometrag(String.valueOf(pinfo.Distance / 1.609344));
        } else {
            updatekilometrag(String.valueOf(pinfo.Distance));
        }

        cg_fuel.setValue((int) pinfo.FuelLiters);
        cg_rpm.setValue((int) pinfo.RPM);
        cg_speed.setValue((int) pinfo.Speed);
        tv_fuel.setText(String.valueOf(pinfo.FuelLiters));
        // The cast applies to RPM before the division, so 2750 RPM shows as 2.
        tv_rpm.setText(String.valueOf((int) pinfo.RPM / 1000));
        tv_speed.setText(String.valueOf(Math.round(pinfo.Speed)));

    }

    /**
     * Shows a distance as six digits, one per view: the text is parsed, truncated to an int and
     * zero-padded, so "1234.7" shows as 0 0 1 2 3 4. It expects a numeric string and fits values
     * from 0 to 999999.
     */
    @SuppressLint("SetTextI18n")
    void updatekilometrag(String km) {

        Log.w("Trackingfregment", "updatekilometrag " + km);
        int metrag = (int)Double.parseDouble(km);
        // Locale.US keeps the digits ASCII on any device locale, so each charAt is a single 0-9
        // digit.
        String digits = String.format(Locale.US , "%06d" , metrag);

        Log.w("Trackingfregment", "updatekilometrag " + digits);
        tv_kilmetrag1.setText("" + digits.charAt(0));
        tv_kilmetrag2.setText(""+ digits.charAt(1));
        tv_kilmetrag3.setText(""+ digits.charAt(2));
        tv_kilmetrag4.setText(""+ digits.charAt(3));
        tv_kilmetrag5.setText(""+ digits.charAt(4));
        tv_kilmetrag6.setText(""+ digits.charAt(5));
    }


    /**
     * Selects the distance unit read from preferences; the fragment compares only the constants,
     * and getValue returns 1 for MILE and 2 for KM.
     */
    public enum Metric {
        MILE(1), KM(2);


        private final int id;

        Metric(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

}
