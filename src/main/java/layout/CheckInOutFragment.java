/*
 * Records when a vehicle is checked in and checked out at a venue, with an optional valet company.
 * On creation it starts two background loads, one for venues near the GPS location and one for
 * valet companies, and shows a progress dialog that the second finished load closes. A check-in
 * tap saves the current time and the chosen valet, then swaps to the checkout panel. A checkout
 * tap sends both times through SendCheck, taking each time either from the saved moment or from
 * the date and time pickers, depending on two switches. Vehicle choice is saved to shared
 * preferences, and added venues or valets exist only in the on-screen lists.
 */
package layout;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.ConnectionHandler;
import app.quatatra.com.easytrack.Handlar.GPSHandler;
import app.quatatra.com.easytrack.MainActivity;
import app.quatatra.com.easytrack.R;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;

public class CheckInOutFragment extends Fragment {
    public final String PREFS_NAME = "MyPrefsFile";
    /**
     * Each load task sets its own flag in onPostExecute on the main thread, and whichever task
     * finishes second dismisses the progress dialog. For example, if venues arrive first,
     * mIsVenieLoaded becomes true but the dialog stays open until GetValet finishes and sees that
     * flag.
     */
    private boolean mIsValetLoaded = false;
    private boolean mIsVenieLoaded = false;
    private Button btn_checkoutdismiss;
    /**
     * Set on each check-in tap and read by SendCheck. Its year is used for both dates even when
     * the pickers supply month, day and time, because the pickers' year field is hidden.
     */
    private Calendar checkInDateTime;
    private ImageView iv_caricon, iv_addvalet, iv_addvenue;
    private TextView tv_carname, tv_checkin, tv_checkout;
    /**
     * Comes from the "user" argument and holds the car list and the selected vehicle; the
     * car-switch dialog changes the selection in place.
     */
    private Login user;
    private CarDetail selectedVehicle;
    private DatePicker dp_checkin, dp_checkout;
    private TimePicker tp_checkin, tp_checkout;
    private ListView lv_outlets;
    /**
     * selectedOutlet stays null until a venue row is tapped or a venue is added, and check-in is
     * refused while it is null. selectedValetCompany is read from the wheel at check-in.
     */
    private String selectedOutlet, selectedValetCompany;
    private WheelView wv_valet;

    private GPSHandler gpsHandler;
    private LinearLayout ll_checkin, ll_checkout;
    private Switch sw_checkin, sw_checkout;

    private SharedPreferences sharedPreferences;
    ConnectionHandler connectionHandler;

    /**
     * Not cancelable, so only the two load tasks close it. It is shown only when GPS is already on
     * here, or on return from location settings with GPS on.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkinout, container,
                false);
        connectionHandler = new ConnectionHandler(getActivity(), new Handler());
        // The preferences are stored in a static field on MainActivity, so that class sees this
        // same instance. The editor below is captured by the car-switch Done handler.
        MainActivity.sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = MainActivity.sharedPreferences.edit();


        // Arguments must hold a serializable Login under "user". Without arguments, getArguments()
        // returns null and this line throws.
        user = (Login) (getArguments().getSerializable("user"));
        selectedVehicle = user.getSelectedVehicle();
        // These two buttons are looked up in the host activity's layout, not in the inflated view,
        // so the activity must already contain them. The check-in button is made visible at once.
        tv_checkout = (TextView) getActivity().findViewById(R.id.tv_checkout);
        tv_checkin = (TextView) getActivity().findViewById(R.id.tv_checkin);

        iv_caricon = (ImageView) view.findViewById(R.id.iv_caricon_checkinout);
        tv_carname = (TextView) view.findViewById(R.id.tv_carname_checkinout);
        lv_outlets = (ListView) view.findViewById(R.id.lv_outlets);
        wv_valet = (WheelView) view.findViewById(R.id.wv_valet);
        btn_checkoutdismiss = (Button) view.findViewById(R.id.btn_checkoutdismiss);

        tv_checkin.setVisibility(View.VISIBLE);
        sw_checkin = (Switch) view.findViewById(R.id.sw_checkin);
        sw_checkout = (Switch) view.findViewById(R.id.sw_checkout);
        ll_checkin = (LinearLayout) view.findViewById(R.id.ll_checkin);
        ll_checkout = (LinearLayout) view.findViewById(R.id.ll_checkout);
        iv_addvalet = (ImageView) view.findViewById(R.id.iv_addvalet);
        iv_addvenue = (ImageView) view.findViewById(R.id.iv_addvenue);

        // Non-cyclic, so scrolling stops at the first and last company instead of wrapping around.
        wv_valet.setCyclic(false);


        // gpsHandler gives no location until fine location is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission request runs asynchronously, so GPSHandler is created and the loads
            // start below without waiting for the user's answer.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gpsHandler = new GPSHandler(locationManager);


        dp_checkin = (DatePicker) view.findViewById(R.id.dp_checkin);
        dp_checkout = (DatePicker) view.findViewById(R.id.dp_checkout);

        //hide year
        dp_checkin.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")).setVisibility(View.GONE);
        dp_checkout.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")).setVisibility(View.GONE);

        tp_checkin = (TimePicker) view.findViewById(R.id.tp_checkin);
        tp_checkout = (TimePicker) view.findViewById(R.id.tp_checkout);
        // Shows hours as 0–23, the same range SendCheck reads through getCurrentHour.
        tp_checkin.setIs24HourView(true);
        tp_checkout.setIs24HourView(true);
        progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Retrieving data...");
        progressDialog.setCancelable(false);


        // With GPS off, the alert offers the settings screen instead of showing progress. Both
        // loads still start, and their dismiss calls act on a dialog that is not showing.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        } else {
            progressDialog.show();
        }

        // On the default serial executor, AsyncTask runs these two in the order queued, so the
        // venue load's background work finishes before the valet load's begins.
        new GetOutlet().execute();
        new GetValet().execute();


        tv_carname.setText(selectedVehicle.getCarName());
        // Single choice with a gray selector highlights the tapped row. The item click listener
        // below copies that row into selectedOutlet.
        lv_outlets.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_outlets.setSelector(android.R.color.darker_gray);


        // One listener, used by both the car name and the car icon, opens a full-width dialog at
        // the bottom of the screen without dimming the screen behind it.
        OnClickListener carSwitchListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_swichcar);
                dialog.setCancelable(true);

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.BOTTOM;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                wlp.copyFrom(window.getAttributes());
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);
                dialog.show();

                // The cars are copied into a new list that the wheel adapter uses.
                ArrayList<CarDetail> cars = new ArrayList<CarDetail>();

                for (int i = 0; i < user.getCarsDetails().size(); i++) {
                    cars.add(user.getCarsDetails().get(i));
                }

                final WheelView wv_carName = (WheelView) dialog.findViewById(R.id.wv_swichcar);
                final TextView tvDone = (TextView) dialog.findViewById(R.id.tv_done_swichcar);
                wv_carName.setCyclic(false);
                wv_carName.setSelected(true);
                wv_carName.setHovered(true);

                ArrayWheelAdapter<CarDetail> adapter = new ArrayWheelAdapter<CarDetail>(cars, cars.size());

                //set adapter for wheel
                wv_carName.setAdapter(adapter);
                wv_carName.setTextSize(13);
                // getCarId_wheel is used as the wheel index, so each car's wheel id must equal its
                // position in getCarsDetails(). For example, the third car must carry 2.
                wv_carName.setCurrentItem(
                        user.getSelectedVehicle().getCarId_wheel()
                );
                tv_carname.setText(user.getSelectedVehicle().getCarName());

                //set done  event
                tvDone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast is valid because this wheel's adapter was built from the
                        // CarDetail list above.
                        user.setSelectedVehicle(
                                (CarDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem())
                        );

                        tv_carname.setText(user.getSelectedVehicle().getCarName());
                        selectedVehicle = user.getSelectedVehicle();

                        // Both the wheel index and the car id are persisted. commit() writes
                        // synchronously, before the dialog closes.
                        editor.putInt("setselectedVehicle_wheel", selectedVehicle.getCarId_wheel());
                        editor.putString("setselectedVehicle_CarId", user.getSelectedVehicle().getCarId());
                        editor.commit();
                        dialog.dismiss();
                    }
                });


                wv_carName.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                    }
                });


            }


        };
        tv_carname.setOnClickListener(carSwitchListener);
        iv_caricon.setOnClickListener(carSwitchListener);

        lv_outlets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The list holds plain strings, so the cast matches the adapters set in GetOutlet
                // and in the add-venue dialog.
                String outlet = (String) lv_outlets.getItemAtPosition(position);
                Log.w("CheckInoutfragmant", "lv_outlet click:" + position);
                selectedOutlet = outlet;
            }
        });


        tv_checkin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline device gets the internet message
                // even when a venue is chosen.
                if (!connectionHandler.hasActiveInternetConnection()) {
                    connectionHandler.showErrorMessage("The device is not connected to the internet");
                } else if (selectedOutlet == null) {
                    connectionHandler.showErrorMessage("No venue being selected");

                } else {
                    //get checkin date time and send it after checkout
                    checkInDateTime = ApiHandler.getCalendar();

                    // Reads the valet currently shown. If only the empty placeholder is loaded,
                    // this gives "".
                    selectedValetCompany = wv_valet.getAdapter().getItem(wv_valet.getCurrentItem()).toString();

                    // Hides the check-in panel and button and shows the checkout pair. The
                    // checkout and dismiss handlers both reverse this.
                    ll_checkin.setVisibility(View.GONE);
                    ll_checkout.setVisibility(View.VISIBLE);
                    tv_checkin.setVisibility(View.GONE);
                    tv_checkout.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_checkout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panels reset at once without waiting for the result. A failure is reported
                // only by SendCheck's toast. The "" argument is not read by doInBackground.
                new SendCheck().execute("");

                ll_checkin.setVisibility(View.VISIBLE);
                ll_checkout.setVisibility(View.GONE);
                tv_checkin.setVisibility(View.VISIBLE);
                tv_checkout.setVisibility(View.GONE);
            }
        });

        // Returns to the check-in state without sending. checkInDateTime and selectedValetCompany
        // keep their values until the next check-in overwrites them.
        btn_checkoutdismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_checkin.setVisibility(View.VISIBLE);
                ll_checkout.setVisibility(View.GONE);
                tv_checkin.setVisibility(View.VISIBLE);
                tv_checkout.setVisibility(View.GONE);
            }
        });


        iv_addvalet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // createDialog returns the dialog already shown, with its dismiss action wired.
                // Only the submit action is attached here.
                final Dialog dialog = createDialog();


                final TextView tvSubmit = (TextView) dialog.findViewById(R.id.tv_submit_addingvenue_valet);
                final EditText et_addingvenue_valet = (EditText) dialog.findViewById(R.id.et_addingvenue_valet);


                tvSubmit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Empty input does nothing and leaves the dialog open.
                        if (et_addingvenue_valet.length() > 0) {
                            String newValet = String.valueOf(et_addingvenue_valet.getText());
                            int valetnum = wv_valet.getAdapter().getItemsCount();

                            // Rebuilds the wheel list with the new name first, followed by every
                            // existing item. For example, a wheel of ["", "B"] plus "C" becomes
                            // ["C", "", "B"]. The name is kept only in this adapter, and nothing
                            // here sends it.
                            ArrayList<String> valetlist = new ArrayList<>();
                            valetlist.add(newValet);
                            for (int i = 0; i < valetnum; i++) {
                                valetlist.add(String.valueOf(wv_valet.getAdapter().getItem(i)));
                            }
                            ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<>(valetlist, valetlist.size());
                            wv_valet.setAdapter(arrayAdapter);

                            dialog.dismiss();
                        }
                    }
                });


            }
        });

        iv_addvenue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = createDialog();


                final TextView tvSubmit = (TextView) dialog.findViewById(R.id.tv_submit_addingvenue_valet);
                final EditText et_addingvenue_valet = (EditText) dialog.findViewById(R.id.et_addingvenue_valet);

                tvSubmit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (et_addingvenue_valet.length() > 0) {
                            String newOutlet = String.valueOf(et_addingvenue_valet.getText());
                            int outletnum = lv_outlets.getAdapter().getCount();

                            ArrayList<String> outletlist = new ArrayList<>();
                            outletlist.add(newOutlet);
                            for (int i = 0; i < outletnum; i++) {
                                outletlist.add(String.valueOf(lv_outlets.getAdapter().getItem(i)));
                            }
                            // Uses the same two-line row layout as GetOutlet, so added and loaded
                            // venues look alike.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_list_item_2, android.R.id.text1, outletlist);
                            lv_outlets.setAdapter(arrayAdapter);

                            // A new adapter loses the previous highlight, so focus is taken from
                            // touch and row 0, the new venue, is selected. selectedOutlet is
                            // assigned directly because no item click fires.
                            lv_outlets.requestFocusFromTouch();
                            lv_outlets.setSelection(0);
                            selectedOutlet = newOutlet;
                            dialog.dismiss();
                        }
                    }
                });


            }
        });

        // placeholder valet list until the companies are loaded
        ArrayList<String> valetlist = new ArrayList<>();
        // This is queued after GetValet above, but GetValet's onPostExecute runs on the main
        // thread only after onCreateView returns, so this placeholder never replaces loaded
        // companies. It also gives wv_valet an adapter for the getAdapter() calls in the check-in
        // and add-valet listeners.
        valetlist.add("");

        ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<>(valetlist, valetlist.size());
        wv_valet.setAdapter(arrayAdapter);

        return view;
    }

    /**
     * Shared by the add-valet and add-venue icons, which use the same layout. The dialog is shown
     * before it is returned, and its dismiss text simply closes it.
     */
    public Dialog createDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_addingvenue_valet);
        dialog.setCancelable(true);
        dialog.show();


        final TextView tvDismiss = (TextView) dialog.findViewById(R.id.tv_dismiss_addingvenue_valet);

        tvDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;

    }


    /**
     * Not cancelable, so the user must choose. "Yes" opens the location settings with request code
     * 649, which onActivityResult matches. "No" only closes the alert, so the progress dialog is
     * never shown.
     */
    private void buildAlertMessageNoGps() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")

                .setCancelable(false)

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(
                                new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 649);
                    }

                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {

                        dialog.cancel();

                    }

                });

        final AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * The settings screen's result code is ignored. The GPS provider is queried again instead.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);

        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        switch (reqCode) {

            case 649:

                // With GPS now on, only the venues are reloaded. If GetValet has already finished,
                // mIsValetLoaded is true, so this GetOutlet run dismisses the progress dialog by
                // itself.
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    progressDialog.show();
                    new GetOutlet().execute();
                }

                break;

        }

    }

    /**
     * Loads venue names for the current GPS location and fills lv_outlets on the main thread.
     */
    public class GetOutlet extends AsyncTask<String, Void, String[]> {


        public GetOutlet() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String[] doInBackground(String... params) {
            // The location string from GPSHandler is passed unchanged to getOutlets.
            String location = gpsHandler.GetLocationToString();

            // Defaults to an empty array, so a failed call yields zero venues rather than null.
            String[] result = new String[0];

            try {
                result = ApiHandler.getOutlets(location);
            } catch (Exception ex) {
                Log.e("Checkinoutfreg", "GetOutlet,doInBackground", ex);
                connectionHandler.showErrorMessage();
            }


            return result;
        }

        @Override
        protected void onPostExecute(String[] outlets) {
            super.onPostExecute(outlets);

            Log.w("CheckInOutFregment", "Outlet:" + outlets.length);

            // An empty result leaves the list and its adapter as they were.
            if (outlets.length != 0) {

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_2, android.R.id.text1, outlets);
                lv_outlets.setAdapter(arrayAdapter);
                lv_outlets.setSelection(0);
            }
            // The flag is set even when the load failed or returned nothing, so the progress
            // dialog still closes.
            mIsVenieLoaded = true;
            if (mIsValetLoaded)
                progressDialog.dismiss();
        }
    }

    /**
     * Loads valet company names and replaces the placeholder wheel adapter when any names arrive.
     */
    public class GetValet extends AsyncTask<String, Void, String[]> {


        public GetValet() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String[] doInBackground(String... params) {


            Log.w("CheckInOutFregment", "ProcessingValet:");

            // A thrown exception leaves this empty array as the result, so the placeholder wheel
            // stays in place.
            String[] result = new String[0];

            try {
                result = ApiHandler.getValetCompanies();
            } catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] companies) {
            super.onPostExecute(companies);

            Log.w("CheckInOutFregment", "Valet:" + companies.length);

            // The server's order is kept, and the wheel's first entry is the first company
            // returned.
            if (companies.length != 0) {
                ArrayList<String> valetlist = new ArrayList<>();

                for (String company : companies) {
                    valetlist.add(company);
                }

                ArrayWheelAdapter<String> arrayAdapter = new ArrayWheelAdapter<>(valetlist, valetlist.size());
                wv_valet.setAdapter(arrayAdapter);
            }

            mIsValetLoaded = true;
            if (mIsVenieLoaded)
                progressDialog.dismiss();
        }
    }

    /**
     * Builds both date strings in onPreExecute because that runs on the main thread and can read
     * the pickers and switches. The send itself runs in the background.
     */
    public class SendCheck extends AsyncTask<String, Void, Boolean> {
        String inDate, outDate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Switch on: month, day, hour and minute come from the pickers, with seconds set to 0.
            // Both DatePicker and Calendar count months from 0, hence the +1. For example, a
            // picker set to March 5 at 14:30 gives month 2+1=3, day 5, 14:30:00. Switch off: the
            // full moment captured at check-in is used, including seconds.
            if (sw_checkin.isChecked()) {
                inDate = ApiHandler.getDateTimeByFormat(checkInDateTime.get(Calendar.YEAR)
                        , dp_checkin.getMonth() + 1
                        , dp_checkin.getDayOfMonth()
                        , tp_checkin.getCurrentHour()
                        , tp_checkin.getCurrentMinute()
                        , 0
                );
            } else {
                inDate = ApiHandler.getDateTimeByFormat(checkInDateTime.get(Calendar.YEAR)
                        , checkInDateTime.get(Calendar.MONTH) + 1
                        , checkInDateTime.get(Calendar.DAY_OF_MONTH)
                        , checkInDateTime.get(Calendar.HOUR_OF_DAY)
                        , checkInDateTime.get(Calendar.MINUTE)
                        , checkInDateTime.get(Calendar.SECOND)
                );
            }

            // Switch on: picker values are combined with the check-in year. Switch off: the value
            // comes from getDateTimeString and does not depend on any widget.
            if (sw_checkout.isChecked()) {
                outDate = ApiHandler.getDateTimeByFormat(checkInDateTime.get(Calendar.YEAR)
                        , dp_checkout.getMonth() + 1
                        , dp_checkout.getDayOfMonth()
                        , tp_checkout.getCurrentHour()
                        , tp_checkout.getCurrentMinute()
                        , 0
                );
            } else {
                outDate = ApiHandler.getDateTimeString();
            }


            // Logs the picker's year even though the user cannot see or change it.
            Log.w("CheckInOutFragment", "SendCheck/onpreExecute/getYear" + dp_checkin.getYear());
            Log.w("CheckInOutFragment", "SendCheck/onpreExecute/getMonth" + (dp_checkin.getMonth() + 1));
            Log.w("CheckInOutFragment", "SendCheck/onpreExecute/getDayOfMonth" + dp_checkin.getDayOfMonth());


        }

        /**
         * Ampersands in the valet name are replaced with "%26", the URL encoding of "&". For
         * example, "A&B" is sent as "A%26B". Other characters pass through unchanged.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // The record's place is the venue the user selected or added.
            return ApiHandler.sendCheckin(
                    selectedVehicle.getCarId(),
                    inDate,
                    outDate,
                    selectedOutlet,
                    selectedValetCompany.replace("&", "%26")
            );
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Only failure is reported. A successful send shows nothing.
            if (!aBoolean)
                Toast.makeText(getActivity(), "Failed to send!", Toast.LENGTH_SHORT).show();
        }
    }

}
