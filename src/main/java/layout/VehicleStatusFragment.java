/*
 * Shows the status of the user's selected vehicle: a background fetch loads a VehicleStatus, and
 * four buttons each open a detail screen for one part of it (status, axle loads, doors, errors).
 * onCreateView reads the Login passed in the arguments, wires the views, starts the fetch and
 * attaches a bottom dialog with a wheel picker to the car icon and name. Choosing a different
 * entry in that picker starts a new fetch. The vehicleStatus field is written only in the task's
 * onPostExecute on the UI thread and read by the button handlers. The buttons are enabled only
 * while that field is non-null.
 */
package layout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.AsycTask.AbsAsync;
import app.quatatra.com.easytrack.AsycTask.GetDriversListAsync;
import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.DriverDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Classes.VehicleStatus;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.Utils;
import app.quatatra.com.easytrack.R;
import app.quatatra.com.easytrack.Vehicle_status_Element;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;

public class VehicleStatusFragment extends Fragment {

    /**
     * Label text captured when the picker opens; on Done it is compared with the new label to
     * decide whether to fetch again.
     */
    private String previous_car;
    /**
     * Login read from the "user" argument; it supplies the car list, the user id for the driver
     * list, and holds the selected vehicle that the picker writes back.
     */
    private Login user;
    private CarDetail selectedVehicle;
    ImageView iv_caricon_vehicle_status;
    TextView tv_carname_vehicle_status;

    Button btn_vehicle_status_status;
    Button btn_vehicle_status_axleLoads;
    Button btn_vehicle_status_doors;
    Button btn_vehicle_status_errors;
    /**
     * Last fetched status; null until a fetch returns data, and reset to null when a fetch returns
     * no data.
     */
    VehicleStatus vehicleStatus;


    /**
     * One dialog shared by every fetch: onPreExecute shows it if it is hidden and onPostExecute
     * dismisses it.
     */
    ProgressDialog progressDialog;

    private DriverDetail selectedDriver;
    /**
     * Driver list cached after the first driver fetch; while it is null, choosing the driver
     * option fetches again.
     */
    private ArrayList<DriverDetail> driverDetails;

    /**
     * Tells which list the wheel holds, so Done casts the current item to CarDetail when false and
     * DriverDetail when true; it also chooses which radio is checked when the picker reopens.
     */
    boolean driversListChecked = false;


    public VehicleStatusFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vehicle_status, container, false);


        // Needs arguments holding a Login under "user"; with no arguments or no such entry, this
        // line or the next throws.
        user = (Login) getArguments().getSerializable("user");
        selectedVehicle = user.getSelectedVehicle();


        iv_caricon_vehicle_status = (ImageView) view.findViewById(R.id.iv_caricon_vehicle_status);
        tv_carname_vehicle_status = (TextView) view.findViewById(R.id.tv_carname_vehicle_status);
        btn_vehicle_status_status = (Button) view.findViewById(R.id.btn_vehicle_status_status);
        btn_vehicle_status_axleLoads = (Button) view.findViewById(R.id.btn_vehicle_status_axleLoads);
        btn_vehicle_status_doors = (Button) view.findViewById(R.id.btn_vehicle_status_doors);
        btn_vehicle_status_errors = (Button) view.findViewById(R.id.btn_vehicle_status_errors);


        // Not cancelable, so it stays up until onPostExecute dismisses it, blocking input during
        // the fetch.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Retrieving data...");
        progressDialog.setCancelable(false);


        // The " ▼" suffix is part of the label text, so the Done comparison includes it on both
        // sides.
        if (selectedVehicle != null)
            tv_carname_vehicle_status.setText(selectedVehicle.getCarName() + " ▼");

        String carId = selectedVehicle != null ? selectedVehicle.getCarId() : null;

        // execute() returns at once and the fetch finishes later, so the check below still sees
        // the old vehicleStatus. On a first view that is null and the buttons start disabled;
        // onPostExecute enables them once data arrives.
        // With no selected vehicle there is nothing to fetch, and the buttons stay disabled.
        if (carId != null)
            new GetVeicleStatus(carId).execute();

        // The else branch runs when this fragment instance already holds a status from an earlier
        // view, since fields outlive the view on Android.
        if (vehicleStatus == null) {

            btn_vehicle_status_status.setTextColor(Color.GRAY);
            btn_vehicle_status_status.setEnabled(false);
            btn_vehicle_status_axleLoads.setTextColor(Color.GRAY);
            btn_vehicle_status_axleLoads.setEnabled(false);
            btn_vehicle_status_doors.setTextColor(Color.GRAY);
            btn_vehicle_status_doors.setEnabled(false);
            btn_vehicle_status_errors.setTextColor(Color.GRAY);
            btn_vehicle_status_errors.setEnabled(false);

        } else {

            btn_vehicle_status_status.setTextColor(Color.WHITE);
            btn_vehicle_status_status.setEnabled(true);
            btn_vehicle_status_axleLoads.setTextColor(Color.WHITE);
            btn_vehicle_status_axleLoads.setEnabled(true);
            btn_vehicle_status_doors.setTextColor(Color.WHITE);
            btn_vehicle_status_doors.setEnabled(true);
            btn_vehicle_status_errors.setTextColor(Color.WHITE);
            btn_vehicle_status_errors.setEnabled(true);


        }


        // One listener for both the icon and the name; each click builds a fresh dialog, so views
        // and adapters are never reused between openings.
        View.OnClickListener carPickerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                previous_car = tv_carname_vehicle_status.getText().toString();

                // Only exceptions thrown while the dialog is being built land in the catch below;
                // the listeners set here run later and are not covered by it.
                try {

                    final Dialog dlg = new Dialog(getActivity());
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.dialog_swichcar);
                    dlg.setCancelable(true);
                    // Places the dialog at the bottom at full screen width, with the dim flag
                    // cleared so the screen behind is not darkened.
                    WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    lp.copyFrom(dlg.getWindow().getAttributes());
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dlg.getWindow().setAttributes(lp);
                    dlg.show();

                    // The wheel gets its own copy of the car list; if getCarsDetails returns null,
                    // addAll throws and the catch shows the toast.
                    final ArrayList<CarDetail> cars = new ArrayList<CarDetail>();
                    cars.addAll(user.getCarsDetails());
                    final WheelView wv_carName = (WheelView) dlg.findViewById(R.id.wv_swichcar);


                    TextView tv_done = (TextView) dlg.findViewById(R.id.tv_done_swichcar);

                    // Non-cyclic, so scrolling stops at the first and last item instead of
                    // wrapping.
                    wv_carName.setCyclic(false);
                    wv_carName.setSelected(true);
                    wv_carName.setHovered(true);
                    wv_carName.setTextSize(18);

                    tv_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!driversListChecked) {
                                // Stores the chosen car on user, then reads it back so the field
                                // and the label both follow the new choice.
                                user.setSelectedVehicle((CarDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem()));
                                selectedVehicle = user.getSelectedVehicle();
                                tv_carname_vehicle_status.setText(selectedVehicle.getCarName() + " ▼");
                            } else {
                                selectedDriver = (DriverDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem());
                                tv_carname_vehicle_status.setText(selectedDriver.toString() + " ▼");
                            }

                            String newCar = tv_carname_vehicle_status.getText().toString();

                            //  check the car is changed or not
                            if (!newCar.equals(previous_car)) {
                                // The fetch always uses selectedVehicle's id, whichever list the
                                // wheel held.
                                new GetVeicleStatus(selectedVehicle.getCarId()).execute();
                            }
                            dlg.dismiss();
                        }
                    });

                    wv_carName.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int i) {
                           
                        }
                    });


                    // Progress view shown in the dialog while the driver list loads.
                    final View pg_driver = dlg.findViewById(R.id.pg_drivers);

                    final RadioGroup radioGroup = (RadioGroup) dlg.findViewById(R.id.rg_selector_button);

                    final RadioButton rb_driver = (RadioButton) dlg.findViewById(R.id.rb_driver);
                    final RadioButton rb_vehicles = (RadioButton) dlg.findViewById(R.id.rb_vehicles);

                    // Hides the driver option, leaving the vehicle list as the one the user can
                    // pick.
                    rb_driver.setVisibility(View.INVISIBLE);

                    // Runs on every change of checked radio, including the setChecked calls below,
                    // which fill the wheel when the dialog first opens. Both labels are reset to
                    // white and the chosen one turns red.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup arg0, int id) {
                            rb_driver.setTextColor(Color.WHITE);
                            rb_vehicles.setTextColor(Color.WHITE);
                            switch (id) {

                                case R.id.rb_driver:
                                    // Shown first, then hidden at once when the cached list is
                                    // used, or hidden by the callback once the fetch ends.
                                    pg_driver.setVisibility(View.VISIBLE);

                                    if (driverDetails != null) {
                                        pg_driver.setVisibility(View.GONE);
                                        wv_carName.setAdapter(new ArrayWheelAdapter<DriverDetail>(driverDetails, driverDetails.size()));
                                        // Moves the wheel to the index that Utils returns for
                                        // selectedDriver within the cached list.
                                        wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(driverDetails, selectedDriver));
                                    } else {
                                        // Empties the wheel while drivers load, so Done cannot
                                        // read a leftover car item as a DriverDetail.
                                        wv_carName.setAdapter(null);
                                        GetDriversListAsync.start(user.getUserId(), new AbsAsync.OnEnd<ArrayList<DriverDetail>>() {
                                            @Override
                                            public void execute(ArrayList<DriverDetail> driverDetails) {
                                                pg_driver.setVisibility(View.GONE);
                                                // A failed fetch gives null and leaves the wheel empty.
                                                if (driverDetails != null)
                                                    wv_carName.setAdapter(new ArrayWheelAdapter<DriverDetail>(driverDetails, driverDetails.size()));
                                                if (driverDetails != null && !driverDetails.isEmpty()) {
                                                    // Puts the first driver on the label before Done is
                                                    // pressed; previous_car still holds the text from
                                                    // when the picker opened, so Done can still detect
                                                    // the change.
                                                    tv_carname_vehicle_status.setText(driverDetails.get(0).toString() + " ▼");
                                                    wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(driverDetails, selectedDriver));
                                                }
                                                // Caches the result even when it is null, so a
                                                // failed fetch is tried again the next time the
                                                // driver option is chosen.
                                                VehicleStatusFragment.this.driverDetails = driverDetails;
                                            }
                                        });
                                    }
                                    rb_driver.setTextColor(Color.RED);
                                    driversListChecked = true;
                                    break;
                                case R.id.rb_vehicles:
                                    // Rebuilds the adapter from the copied car list each time the
                                    // vehicle option is chosen.
                                    wv_carName.setAdapter(new ArrayWheelAdapter<CarDetail>(cars, cars.size()));
                                    // getCarId_wheel is used as the wheel index, so it has to fall
                                    // within 0 to cars.size() - 1.
                                    wv_carName.setCurrentItem(selectedVehicle.getCarId_wheel());
                                    tv_carname_vehicle_status.setText(selectedVehicle.getCarName() + " ▼");
                                    rb_vehicles.setTextColor(Color.RED);
                                    driversListChecked = false;
                                    break;
                            }
                        }
                    });

                    // Restores the mode last used; setChecked triggers the handler above, which
                    // fills the wheel.
                    if (driversListChecked) {
                        rb_driver.setChecked(true);
                    } else {
                        rb_vehicles.setChecked(true);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                }


            }
        };

        // Each button opens the detail screen with a title and one section of vehicleStatus; they
        // are clickable only while enabled, which is tied to vehicleStatus being non-null.
        btn_vehicle_status_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), Vehicle_status_Element.class);
                intent.putExtra("Title", "Status");
                intent.putExtra("data", vehicleStatus.Status);
                startActivity(intent);
            }

        });
        btn_vehicle_status_axleLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Vehicle_status_Element.class);
                intent.putExtra("Title", "Axle Loads");
                intent.putExtra("data", vehicleStatus.Axle_load);
                startActivity(intent);
            }
        });
        btn_vehicle_status_doors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Vehicle_status_Element.class);
                intent.putExtra("Title", "Doors");
                intent.putExtra("data", vehicleStatus.Doors);
                startActivity(intent);
            }
        });

        btn_vehicle_status_errors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Vehicle_status_Element.class);
                intent.putExtra("Title", "Errors");
                intent.putExtra("data", vehicleStatus.Errors);
                startActivity(intent);
            }
        });


        // Both the icon and the name open the same picker.
        iv_caricon_vehicle_status.setOnClickListener(carPickerListener);
        tv_carname_vehicle_status.setOnClickListener(carPickerListener);


        return view;
    }

    /**
     * An inner class, so the callbacks reach the fragment's fields and views. onPreExecute and
     * onPostExecute run on the UI thread and doInBackground on a worker thread. An AsyncTask runs
     * only once, so each fetch creates a new instance.
     */
    public class GetVeicleStatus extends AsyncTask<String, Void, VehicleStatus> {
        /**
         * The id comes from the constructor; execute is called with no parameters.
         */
        private String VehicleId;
        /**
         * Set on the worker thread and read in onPostExecute; it separates a thrown exception from
         * a call that returned null.
         */
        private boolean connectionProblem;


        public GetVeicleStatus(String VehicleId) {
            this.VehicleId = VehicleId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The isShowing check avoids a second show when fetches overlap, such as Done being
            // pressed while the first fetch is still running; whichever fetch finishes first
            // dismisses the dialog.
            if (!VehicleStatusFragment.this.progressDialog.isShowing())
                VehicleStatusFragment.this.progressDialog.show();

        }


        @Override
        protected VehicleStatus doInBackground(String... strings) {

            try {
                // Any exception from the API call counts as a connection problem instead of
                // reaching the thread.
                return ApiHandler.getVehicleStatus(VehicleId);
            } catch (Exception e) {
                connectionProblem = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(VehicleStatus vehicleStatus) {
            super.onPostExecute(vehicleStatus);
            // Detached (the user left the screen): its activity and dialog window are gone.
            if (getActivity() == null)
                return;

            // A failed call leaves the earlier vehicleStatus and the button states untouched; a
            // null result clears the status and greys the buttons.
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            } else {
                if (vehicleStatus == null) {
                    Toast.makeText(getActivity(), "No Data! ...", Toast.LENGTH_SHORT).show();
                }
                // Stored even when null, which clears the status from the previous vehicle.
                VehicleStatusFragment.this.vehicleStatus = vehicleStatus;

                if (VehicleStatusFragment.this.vehicleStatus == null) {

                    btn_vehicle_status_status.setTextColor(Color.GRAY);
                    btn_vehicle_status_status.setEnabled(false);
                    btn_vehicle_status_axleLoads.setTextColor(Color.GRAY);
                    btn_vehicle_status_axleLoads.setEnabled(false);
                    btn_vehicle_status_doors.setTextColor(Color.GRAY);
                    btn_vehicle_status_doors.setEnabled(false);
                    btn_vehicle_status_errors.setTextColor(Color.GRAY);
                    btn_vehicle_status_errors.setEnabled(false);

                } else {

                    btn_vehicle_status_status.setTextColor(Color.WHITE);
                    btn_vehicle_status_status.setEnabled(true);
                    btn_vehicle_status_axleLoads.setTextColor(Color.WHITE);
                    btn_vehicle_status_axleLoads.setEnabled(true);
                    btn_vehicle_status_doors.setTextColor(Color.WHITE);
                    btn_vehicle_status_doors.setEnabled(true);
                    btn_vehicle_status_errors.setTextColor(Color.WHITE);
                    btn_vehicle_status_errors.setEnabled(true);

                }


            }
            // Reached on every path once the fragment is still attached, so the dialog closes
            // after failures and after empty results.
            progressDialog.dismiss();
        }
    }
}
