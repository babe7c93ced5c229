/*
 * Shows a driving scorecard for one vehicle over a date range chosen by the user. The fragment
 * reads a Login from its arguments, lets the user pick a vehicle (or a driver list fetched once
 * and cached) in a bottom wheel dialog, and pick start and end dates through one shared calendar.
 * Generate starts a GetDrivingScorecard task that fetches the report off the main thread and then
 * fills the result views through set_data. Any change of selection or date that alters a label
 * calls clear_data, so a shown report always matches the labels above it.
 */
package layout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.AsycTask.AbsAsync;
import app.quatatra.com.easytrack.AsycTask.GetDriversListAsync;
import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.DriverDetail;
import app.quatatra.com.easytrack.Classes.DrivingCoach;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.Utils;
import app.quatatra.com.easytrack.R;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every result view is hidden by clear_data at creation and shown again only after a report
 * arrives.
 */
public class DrivingCoachFragment extends Fragment {

    /**
     * The caller's Login, read from the "user" argument; the picker writes the chosen vehicle back
     * into it through setSelectedVehicle.
     */
    private Login user;
    private CarDetail selectedVehicle;
    private DriverDetail selectedDriver;

    ImageView iv_caricon_driving_coach;
    TextView tv_carname_driving_coach;
    private TextView tv_from_date_driving_coach, tv_to_date_driving_coach;
    private ImageView iv_calendericon_driving_coach;
    private ArrayList<DrivingCoach> items;
    Button btn_generate_report;


    TextView tv_driving_scorecard_percent;
    ProgressDialog progressDialog;
    ProgressBar pb_driving_scorecard, pb_driving_scorecard0;

    private LinearLayout li_coach_items;
    private TextView tv_coach_total_score_value;
    private TextView tv_coach_total_distance_value;
    private TextView tv_coach_speed_Score_value;
    private TextView tv_coach_top_speed_value;
    private TextView tv_coach_harsh_braking_score_value;
    private TextView tv_coach_harsh_braking_count_value;
    private TextView tv_coach_harsh_acceleration_score_value;
    private TextView tv_coach_harsh_acceleration_count_value;
    private TextView tv_coach_speed_80_100_value;
    private TextView tv_coach_speed_over100_value;
    private TableRow driving_scorecard_label;
    private HorizontalScrollView hsv_dc_data;

    /**
     * Driver list cached after the first fetch; null means it has not been fetched yet, or the
     * last fetch returned null, so opening the driver tab fetches again.
     */
    private ArrayList<DriverDetail> driverDetails;
    /**
     * True when the driver tab was the last one chosen; it decides which tab the picker reopens on
     * and whether Done reads the wheel item as a CarDetail or a DriverDetail.
     */
    boolean driversListChecked = false;


    /**
     * Fragments are created through a public no-argument constructor, so all input arrives through
     * getArguments instead.
     */
    public DrivingCoachFragment() {

        this.items = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_driving_coach, container, false);

        // Any exception during setup, such as missing arguments, lands in the empty catch below,
        // and the inflated view is returned with only the listeners wired so far.
        try {
            user = (Login) getArguments().getSerializable("user");
            // May be null; the label is only filled when a vehicle is present.
            selectedVehicle = user.getSelectedVehicle();

            iv_caricon_driving_coach = (ImageView) view.findViewById(R.id.iv_caricon_driving_coach);
            tv_carname_driving_coach = (TextView) view.findViewById(R.id.tv_carname_driving_coach);
            tv_from_date_driving_coach = (TextView) view.findViewById(R.id.tv_from_date_driving_coach);
            tv_to_date_driving_coach = (TextView) view.findViewById(R.id.tv_to_date_driving_coach);
            iv_calendericon_driving_coach = (ImageView) view.findViewById(R.id.iv_calendericon_driving_coach);
            tv_driving_scorecard_percent = (TextView) view.findViewById(R.id.tv_driving_scorecard_percent);
            pb_driving_scorecard = (ProgressBar) view.findViewById(R.id.pb_driving_scorecard);
            pb_driving_scorecard0 = (ProgressBar) view.findViewById(R.id.pb_driving_scorecard0);
            btn_generate_report = (Button) view.findViewById(R.id.btn_generate_report);
            li_coach_items = (LinearLayout) view.findViewById(R.id.li_coach_items);
            tv_coach_total_score_value = (TextView) view.findViewById(R.id.tv_coach_total_score_value);
            tv_coach_total_distance_value = (TextView) view.findViewById(R.id.tv_coach_total_distance_value);
            tv_coach_speed_Score_value = (TextView) view.findViewById(R.id.tv_coach_speed_Score_value);
            tv_coach_top_speed_value = (TextView) view.findViewById(R.id.tv_coach_top_speed_value);
            tv_coach_harsh_braking_score_value = (TextView) view.findViewById(R.id.tv_coach_harsh_braking_score_value);
            tv_coach_harsh_braking_count_value = (TextView) view.findViewById(R.id.tv_coach_harsh_braking_count_value);
            tv_coach_harsh_acceleration_score_value = (TextView) view.findViewById(R.id.tv_coach_harsh_acceleration_score_value);
            tv_coach_harsh_acceleration_count_value = (TextView) view.findViewById(R.id.tv_coach_harsh_acceleration_count_value);
            tv_coach_speed_80_100_value = (TextView) view.findViewById(R.id.tv_coach_speed_80_100_value);
            tv_coach_speed_over100_value = (TextView) view.findViewById(R.id.tv_coach_speed_over100_value);
            driving_scorecard_label = (TableRow) view.findViewById(R.id.driving_scorecard_label);
            hsv_dc_data = (HorizontalScrollView) view.findViewById(R.id.hsv_dc_data);

            if (selectedVehicle != null) {
                tv_carname_driving_coach.setText(selectedVehicle.getCarName() + " \u25BC");
            }

            // One dialog is reused by every report request; it is not cancelable, so the user
            // waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Retrieving data...");
            progressDialog.setCancelable(false);

            View.OnClickListener carClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label before the dialog opens, compared on Done so results are cleared
                    // only on a real change.
                    previous_car = tv_carname_driving_coach.getText().toString();
                    try {
                        final Dialog dlg = new Dialog(getActivity());
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.setContentView(R.layout.dialog_swichcar);
                        dlg.setCancelable(true);
                        Window window = dlg.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        wlp.gravity = Gravity.BOTTOM;
                        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        wlp.copyFrom(window.getAttributes());
                        // The dialog spans the full width at its content height.
                        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(wlp);

                        dlg.show();

                        // Copy of the user's cars, used as the wheel's items whenever the vehicles
                        // tab is chosen.
                        final ArrayList cars = new ArrayList<>();
                        cars.addAll(user.getCarsDetails());
                        final WheelView wv_carName = (WheelView) dlg.findViewById(R.id.wv_swichcar);
                        final TextView doneView = (TextView) dlg.findViewById(R.id.tv_done_swichcar);
                        wv_carName.setCyclic(false);
                        wv_carName.setSelected(true);
                        wv_carName.setHovered(true);
                        wv_carName.setTextSize(18);

                        doneView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cast must match the adapter the radio listener last
                                // installed: vehicles tab means CarDetail items, driver tab means
                                // DriverDetail items.
                                if (!driversListChecked) {
                                    user.setSelectedVehicle((CarDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem()));
                                    selectedVehicle = user.getSelectedVehicle();
                                    tv_carname_driving_coach.setText(selectedVehicle.getCarName() + " \u25BC");
                                } else {
                                    selectedDriver = (DriverDetail) wv_carName.getAdapter().getItem(wv_carName.getCurrentItem());
                                    tv_carname_driving_coach.setText(selectedDriver.toString() + " \u25BC");
                                }
                                // Picking the same entry again keeps the current report on screen.
                                if (!tv_carname_driving_coach.getText().toString().equals(previous_car)) {
                                    clear_data();
                                }
                                dlg.dismiss();

                            }
                        });

                        // Scrolling changes nothing; the wheel's current item is read only when
                        // Done is tapped.
                        wv_carName.setOnItemSelectedListener(new OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int index) {
                            }
                        });

                        final View pg_driver = dlg.findViewById(R.id.pg_drivers);
                        final RadioGroup selectorGroup = (RadioGroup) dlg.findViewById(R.id.rg_selector_button);
                        final RadioButton rb_driver = (RadioButton) dlg.findViewById(R.id.rb_driver);
                        final RadioButton rb_vehicles = (RadioButton) dlg.findViewById(R.id.rb_vehicles);
                        // The driver button is hidden but keeps its space and can still be checked
                        // in code when driversListChecked is already true.
                        rb_driver.setVisibility(View.INVISIBLE);
                        selectorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Both labels are reset first so only the chosen tab ends up
                                // marked with the highlight color.
                                rb_driver.setTextColor(Color.WHITE);
                                rb_vehicles.setTextColor(Color.WHITE);
                                switch (checkedId) {
                                    case R.id.rb_driver:
                                        // The progress view is shown, then hidden at once when the
                                        // cached list can fill the wheel without a fetch.
                                        pg_driver.setVisibility(View.VISIBLE);
                                        if (driverDetails != null) {
                                            pg_driver.setVisibility(View.GONE);
                                            wv_carName.setAdapter(new ArrayWheelAdapter(driverDetails, driverDetails.size()));
                                            // The wheel starts at the position Utils computes for
                                            // the currently selected driver.
                                            wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(driverDetails, selectedDriver));
                                        } else {
                                            // The wheel is emptied while the fetch runs, so an
                                            // earlier vehicle list cannot be picked as a driver.
                                            wv_carName.setAdapter(null);
                                            GetDriversListAsync.start(user.getUserId(), new AbsAsync.OnEnd<ArrayList<DriverDetail>>() {
                                                @Override
                                                public void execute(ArrayList<DriverDetail> result) {
                                                    pg_driver.setVisibility(View.GONE);
                                                    // A failed fetch gives null and leaves the wheel
                                                    // empty.
                                                    if (result != null)
                                                        wv_carName.setAdapter(new ArrayWheelAdapter(result, result.size()));
                                                    if (result != null && !result.isEmpty()) {
                                                        // The label shows the first driver as soon as the
                                                        // list arrives, even though selectedDriver changes
                                                        // only on Done.
                                                        tv_carname_driving_coach.setText(result.get(0).toString() + " \u25BC");
                                                        wv_carName.setCurrentItem(Utils.getSelectedVechelesPosition(result, selectedDriver));
                                                    }
                                                    driverDetails = result;
                                                }
                                            });
                                        }
                                        rb_driver.setTextColor(Color.RED);
                                        driversListChecked = true;
                                        break;
                                    case R.id.rb_vehicles:
                                        // Switching back rebuilds the vehicle list and restores
                                        // the label to the selected vehicle's name.
                                        wv_carName.setAdapter(new ArrayWheelAdapter(cars, cars.size()));
                                        // The wheel is positioned from the vehicle's own stored
                                        // wheel index.
                                        wv_carName.setCurrentItem(selectedVehicle.getCarId_wheel());
                                        tv_carname_driving_coach.setText(selectedVehicle.getCarName() + " \u25BC");
                                        rb_vehicles.setTextColor(Color.RED);
                                        driversListChecked = false;
                                        break;
                                }
                            }
                        });
                        // Checking a button after the listener is attached runs onCheckedChanged,
                        // which fills the wheel for whichever tab was used last.
                        if (driversListChecked) {
                            rb_driver.setChecked(true);
                        } else {
                            rb_vehicles.setChecked(true);
                        }
                    } catch (Exception ex) {
                        // Any failure while building the dialog, including an exception thrown
                        // from the first onCheckedChanged call, ends in this toast.
                        Toast.makeText(getActivity(), "Connection problem !!!!!", Toast.LENGTH_SHORT).show();
                    }

                }
            };

            // One Calendar is shared by both date fields, so each picker opens on the last date
            // chosen in either field.
            final Calendar myCalendar = Calendar.getInstance();

            // from_date, set by the field's click listener, decides which text field this shared
            // listener writes.
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // The picker's month is zero-based, the same as Calendar.MONTH, so it is
                    // stored without adjustment.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The display pattern must match the one generate_click parses, or the report
                    // falls back to ApiHandler's default dates.
                    String myFormat = "dd/MM/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    if (from_date) {
                        tv_from_date_driving_coach.setText(sdf.format(myCalendar.getTime()));
                        // Results are cleared only when the new text differs from the text saved
                        // before the picker opened.
                        if (!tv_from_date_driving_coach.getText().toString().equals(previous_date)) {
                            clear_data();
                        }
                    } else {
                        tv_to_date_driving_coach.setText(sdf.format(myCalendar.getTime()));
                        if (!tv_to_date_driving_coach.getText().toString().equals(previous_date)) {
                            clear_data();
                        }
                    }
                }
            };


            View.OnClickListener fromDateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the picker is shown because the shared date listener reads it
                    // when a date is set.
                    from_date = true;
                    previous_date = tv_from_date_driving_coach.getText().toString();
                    new DatePickerDialog(getContext(), R.style.Datepicker, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            };

            View.OnClickListener toDateClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    from_date = false;
                    previous_date = tv_to_date_driving_coach.getText().toString();
                    new DatePickerDialog(getContext(), R.style.Datepicker, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            };

            // The car icon and the car label open the same picker.
            iv_caricon_driving_coach.setOnClickListener(carClickListener);
            tv_carname_driving_coach.setOnClickListener(carClickListener);
            tv_from_date_driving_coach.setOnClickListener(fromDateClickListener);
            tv_to_date_driving_coach.setOnClickListener(toDateClickListener);

            btn_generate_report.setOnClickListener(generate_click);

            // Nothing is shown until a report has been generated.
            clear_data();
        } catch (Exception ex) {

        }
        return view;
    }

    /**
     * Created with the fragment, but it touches views only when clicked, which happens after
     * onCreateView has assigned them.
     */
    View.OnClickListener generate_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String carId, fromDate, toDate;
            // With no selected vehicle there is no report to ask for.
            if (selectedVehicle == null)
                return;
            carId = selectedVehicle.getCarId();
            try {
                String str_from_date = String.valueOf(tv_from_date_driving_coach.getText());
                String str_to_date = String.valueOf(tv_to_date_driving_coach.getText());

                // Each field is parsed as day/month/year and re-emitted as a compact
                // year-month-day string for the API, so a day d, month m, year y reads back as
                // yyyy, then MM, then dd with no separators.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                Date date_from_date = formatter.parse(str_from_date);
                Date date_to_date = formatter.parse(str_to_date);

                formatter.applyPattern("yyyyMMdd");

                fromDate = formatter.format(date_from_date);
                toDate = formatter.format(date_to_date);
            } catch (Exception ex) {
                fromDate = ApiHandler.getDateString();
                toDate = ApiHandler.getDateString();
                tv_from_date_driving_coach.setText(ApiHandler.getDateTimeString("dd/MM/yyyy"));
                tv_to_date_driving_coach.setText(ApiHandler.getDateTimeString("dd/MM/yyyy"));
            }

            // A new task is built on each click because an AsyncTask instance can be executed only
            // once.
            new GetDrivingScorecard(carId, fromDate, toDate).execute();
        }
    };

    /**
     * Each score field must be a numeric string; Float.parseFloat throws for anything else.
     */
    private void set_data(DrivingCoach coach) {
        // Hiding and emptying first keeps this method in step with clear_data before the views are
        // shown again.
        clear_data();
        tv_driving_scorecard_percent.setVisibility(View.VISIBLE);
        pb_driving_scorecard.setVisibility(View.VISIBLE);
        pb_driving_scorecard0.setVisibility(View.VISIBLE);
        driving_scorecard_label.setVisibility(View.VISIBLE);
        hsv_dc_data.setVisibility(View.VISIBLE);
        li_coach_items.setVisibility(View.VISIBLE);


        tv_coach_total_score_value.setText(String.format("%.2f", Float.parseFloat(coach.Total_Score)));
        tv_coach_total_distance_value.setText(String.format("%.2f", Float.parseFloat(coach.Total_Distance))+" Km");
        tv_coach_speed_Score_value.setText(String.format("%.2f", Float.parseFloat(coach.Speed_Score)));
        tv_coach_top_speed_value.setText(coach.Top_Speed+" Km/h");
        tv_coach_harsh_braking_score_value.setText(String.format("%.2f", Float.parseFloat(coach.Harsh_Braking_Score)));
        tv_coach_harsh_braking_count_value.setText(coach.Harsh_Braking_Count);
        tv_coach_harsh_acceleration_score_value.setText(String.format("%.2f", Float.parseFloat(coach.Harsh_Acceleration_Score)));
        tv_coach_harsh_acceleration_count_value.setText(coach.Harsh_Acceleration_Count);
        tv_coach_speed_80_100_value.setText(coach.Speed_80_to_100);
        tv_coach_speed_over100_value.setText(coach.Speed_Over_100);


        // Total_Score is read as a fraction and turned into a rounded percent: 0.856 gives 85.6,
        // which rounds to 86 and takes the first color; 0.75 gives 75 and the second color; 0.70
        // gives 70, which fails the strict check and takes the third.
        int scorePercent = Math.round(Float.parseFloat(coach.Total_Score) * 100);
        if (scorePercent >= 80) {
            pb_driving_scorecard.getProgressDrawable().setColorFilter(
                    Color.parseColor("#0B960F"), android.graphics.PorterDuff.Mode.SRC_IN);
            tv_driving_scorecard_percent.setTextColor(Color.parseColor("#0B960F"));
        } else if (scorePercent > 70) {
            pb_driving_scorecard.getProgressDrawable().setColorFilter(
                    Color.parseColor("#FF9800"), android.graphics.PorterDuff.Mode.SRC_IN);
            tv_driving_scorecard_percent.setTextColor(Color.parseColor("#FF9800"));
        } else {
            pb_driving_scorecard.getProgressDrawable().setColorFilter(
                    Color.parseColor("#b0101e"), android.graphics.PorterDuff.Mode.SRC_IN);
            tv_driving_scorecard_percent.setTextColor(Color.parseColor("#b0101e"));
        }
        // The bar and the text both show the same rounded percent.
        pb_driving_scorecard.setProgress(scorePercent);
        tv_driving_scorecard_percent.setText(scorePercent + " %");

    }

    /**
     * INVISIBLE rather than GONE keeps the result area's space, so the layout does not jump when
     * results appear or vanish.
     */
    private void clear_data() {
        tv_driving_scorecard_percent.setVisibility(View.INVISIBLE);
        pb_driving_scorecard.setVisibility(View.INVISIBLE);
        pb_driving_scorecard0.setVisibility(View.INVISIBLE);
        driving_scorecard_label.setVisibility(View.INVISIBLE);
        hsv_dc_data.setVisibility(View.INVISIBLE);
        li_coach_items.setVisibility(View.INVISIBLE);


        tv_coach_total_score_value.setText("");
        tv_coach_total_distance_value.setText("");
        tv_coach_speed_Score_value.setText("");
        tv_coach_top_speed_value.setText("");
        tv_coach_harsh_braking_score_value.setText("");
        tv_coach_harsh_braking_count_value.setText("");
        tv_coach_harsh_acceleration_score_value.setText("");
        tv_coach_harsh_acceleration_count_value.setText("");
        tv_coach_speed_80_100_value.setText("");
        tv_coach_speed_over100_value.setText("");
    }

    /**
     * Uses the system display density and truncates: at density 2.0, 151 px gives 75 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Truncates as well: at density 1.5, 11 dp gives 16 px, not 16.5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shared with the date listeners; previous_date and previous_car stay null until a picker is
     * first opened.
     */
    private boolean from_date = true;
    private String previous_date, previous_car;

    /**
     * Inner task that needs the fragment's progressDialog and set_data; the constructor supplies
     * its inputs, so execute is called without parameters.
     */
    public class GetDrivingScorecard extends AsyncTask<String, Void, DrivingCoach> {
        private String VehicleId, FromDate, ToDate;
        /**
         * Set only on the background thread; AsyncTask makes it visible to onPostExecute, which
         * runs after doInBackground returns.
         */
        private boolean connectionProblem;

        public GetDrivingScorecard(String vehicleId, String fromDate, String toDate) {
            this.VehicleId = vehicleId;
            this.FromDate = fromDate;
            this.ToDate = toDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skipped when the dialog is already up, so overlapping requests share one dialog,
            // which the first task to finish dismisses.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected DrivingCoach doInBackground(String... params) {
            try {
                // Runs off the main thread; any exception is turned into the connectionProblem
                // flag instead of a crash.
                return ApiHandler.getDrivingScorecard(VehicleId, FromDate, ToDate);
            } catch (Exception ex) {
                connectionProblem = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(DrivingCoach result) {
            super.onPostExecute(result);
            // Detached (the user left the screen): its activity and dialog window are gone.
            if (getActivity() == null)
                return;
            // A thrown exception takes precedence; a null result without an exception means the
            // service had no report for the range.
            if (connectionProblem) {
                Toast.makeText(getActivity(), "Connection problem!", Toast.LENGTH_SHORT).show();
            } else if (result == null) {
                Toast.makeText(getActivity(), "No Data! ...", Toast.LENGTH_SHORT).show();
            } else {
                set_data(result);
            }

            // Reached in every branch once the fragment is still attached, so the dialog never
            // stays up after a finished request.
            progressDialog.dismiss();
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by 160 gives the density factor: at 320 dpi the factor is 2, so 8 dp
        // becomes 16 px without truncation.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertDpToPixel: at 240 dpi the factor is 1.5, so 30 px becomes 20 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
