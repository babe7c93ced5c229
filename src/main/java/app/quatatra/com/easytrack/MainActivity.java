/*
 * Main screen after sign-in: it checks the network, signs the saved user in on a background task,
 * shows a default fragment, and then routes drawer selections to fragments in one container.
 * CheckUser reads the stored "userDetails" string, has it resolved through ApiHandler, and parses
 * the reply into a Login with a status code. onPostExecute acts on that status by opening
 * LoginActivity or by registering the push token. The Bundle built in the background step is the
 * argument set for every fragment shown later. Shared preferences hold the sign-in data, the
 * default view, the selected vehicle and the last token sent.
 */
package app.quatatra.com.easytrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.Classes.CarDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Handlar.ApiHandler;
import app.quatatra.com.easytrack.Handlar.ConnectionHandler;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.InetAddress;
import java.util.ArrayList;

import layout.CheckInOutFragment;
import layout.DrivingCoachFragment;
import layout.HistoryFragment;
import layout.LastPostionFragment;
import layout.NotificationFragment;
import layout.SettingFragment;
import layout.VehicleMaintenance;
import layout.VehicleStatusFragment;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Type of object that we use to read/write data to the file
    public static SharedPreferences sharedPreferences;
    // Key to describe the file name (like table name in database)
    public static final String PREFS_NAME = "MyPrefsFile";
    // Type of object that we use to read/write data to the file
    public SharedPreferences.Editor editor;
    /**
     * Signed-in user; set by checkUser only when the id is not one of the error codes "-1", "-2"
     * or "-3", or taken from the launch Intent in Update_token.
     */
    public Login user;
    private NavigationView navigationView;
    /**
     * Created in onCreate with a Handler on the main thread, before CheckConnection uses it.
     */
    private ConnectionHandler connectionHandler;
    /**
     * Holds the user under "user" for fragments; stays null until CheckUser's background step
     * runs, so if the device was offline at start, drawer fragments get null arguments.
     */
    private Bundle args;
    private TextView toolbar_title_text;
    /**
     * filter_image is looked up again in each drawer selection and in CheckUser.onPostExecute, not
     * in onCreate.
     */
    private ImageView twetter_image, facebook_image, filter_image;

    /**
     * Prefs must be opened before the connection check and CheckUser, since the background sign-in
     * reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Get the shared preferences file
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        connectionHandler = new ConnectionHandler(this, new Handler());
        // CheckConnection shows an error message itself when offline; the result only decides
        // whether sign-in starts.
        boolean connected = CheckConnection();

        facebook_image = (ImageView) findViewById(R.id._image_facebook);
        twetter_image = (ImageView) findViewById(R.id._image_twetter);

        // Sign-in and the default fragment happen only when online; otherwise the container stays
        // empty until a drawer item is chosen.
        if (connected) {
            new CheckUser().execute();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        facebook_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/company"));
                startActivity(browserIntent);
            }
        });
        twetter_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MainActivity.this, "Twetter", Toast.LENGTH_SHORT).show();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/company"));
                startActivity(browserIntent);
            }
        });

        // The toggle ties the toolbar's menu button to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list lets each menu icon keep its own colors instead of the theme tint.
        navigationView.setItemIconTintList(null);
    }

    //update Tocken To Database if not send before
    public void Update_token() {
        String currentToken = FirebaseInstanceId.getInstance().getToken();
        Log.i("TokenLog", "token  =   " + currentToken);
        // The default "T" makes the first run always differ from a real token, so the token is
        // sent at least once; after a "1" reply SendToken stores it and later calls skip the
        // request.
        if (
                !sharedPreferences.getString("device_token", "T").equals(currentToken)
                ) {
            // Falls back to the "user" Serializable extra of the launch Intent when CheckUser has
            // not set the field.
            if (user == null)
                user = GetUserInfo(getIntent());

            if (user != null) {
                new SendToken(currentToken, user.getUserId()).execute();
            }
        }
    }

    /**
     * Back first closes an open drawer and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns null when the Intent has no "user" extra; the cast fails if the extra is another
     * type.
     */
    private Login GetUserInfo(Intent intent) {
        return (Login) intent.getSerializableExtra("user");
    }

    /**
     * Each branch builds a new fragment with the shared args Bundle and replaces whatever is in
     * fragment_container, so no back stack is kept; the drawer is closed at the end and true marks
     * the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        final int id = item.getItemId();
        toolbar_title_text = (TextView) findViewById(R.id.toolbar_title);
        filter_image = (ImageView) findViewById(R.id.imageView_filter);
        TextView tv_checkin = (TextView) findViewById(R.id.tv_checkin);
        TextView tv_checkout = (TextView) findViewById(R.id.tv_checkout);
        TextView tv_trackingdismess = (TextView) findViewById(R.id.tv_trackingdismess);
        TextView tv_carsList = (TextView) findViewById(R.id.tv_carsList);
        TextView tv_appversion = (TextView) findViewById(R.id.tv_appversion);
        // All optional toolbar views are hidden first, so each branch only has to show the one it
        // needs, e.g. History shows the filter icon, Setting the version text.
        filter_image.setVisibility(View.GONE);
        tv_checkin.setVisibility(View.GONE);
        tv_checkout.setVisibility(View.GONE);
        tv_trackingdismess.setVisibility(View.GONE);
        tv_carsList.setVisibility(View.GONE);
        tv_appversion.setVisibility(View.GONE);

        // An id that matches no branch changes only the toolbar views and closes the drawer.
        if (id == R.id.nav_lastPosition) {
            LastPostionFragment lastPositionFragment = new LastPostionFragment();
            lastPositionFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, lastPositionFragment);
            transaction.commit();
            tv_carsList.setVisibility(View.VISIBLE);
            toolbar_title_text.setText("Trackers");
        } else if (id == R.id.nav_valet) {
            CheckInOutFragment checkInOutFragment = new CheckInOutFragment();
            checkInOutFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, checkInOutFragment);
            transaction.commit();
            toolbar_title_text.setText("Valet");
            tv_checkin.setVisibility(View.VISIBLE);
        } else if (id == R.id.nav_history) {
            HistoryFragment historyFragment = new HistoryFragment();
            historyFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, historyFragment);
            transaction.commit();
            toolbar_title_text.setText("History");
            filter_image.setVisibility(View.VISIBLE);
        } else if (id == R.id.nav_setting) {
            SettingFragment settingFragment = new SettingFragment();
            settingFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, settingFragment);
            transaction.commit();
            toolbar_title_text.setText("Setting");
            tv_appversion.setVisibility(View.VISIBLE);
        } else if (id == R.id.nav_notification) {
            NotificationFragment notificationFragment = new NotificationFragment();
            notificationFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, notificationFragment);
            transaction.commit();
            toolbar_title_text.setText("Notifications");
        } else if (id == R.id.nav_vehicle_maintenance) {
            VehicleMaintenance vehicleMaintenanceFragment = new VehicleMaintenance();
            vehicleMaintenanceFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, vehicleMaintenanceFragment);
            transaction.commit();
            toolbar_title_text.setText("Vehicle Maintenance");

        } else if (id == R.id.nav_driving_coach) {
            DrivingCoachFragment drivingCoachFragment = new DrivingCoachFragment();
            drivingCoachFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, drivingCoachFragment);
            transaction.commit();
            toolbar_title_text.setText("Driving Coach");

        } else if (id == R.id.nav_vehicle_status) {
            VehicleStatusFragment vehicleStatusFragment = new VehicleStatusFragment();
            vehicleStatusFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, vehicleStatusFragment);
            transaction.commit();
            toolbar_title_text.setText("Vehicle Status");
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Returns false and shows a message when ConnectionHandler reports no network.
     */
    private boolean CheckConnection() {
        if (!connectionHandler.isNetworkAvailable()) {
            connectionHandler.showErrorMessage("The device is not connected to the internet");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes the stored encoded details to ApiHandler.GetUserInfo and parses its reply; an empty
     * string is passed as is when nothing is saved.
     */
    private Login GetUserInfo(String encodedUserDetails) {
        return GetInforamtion(ApiHandler.GetUserInfo(encodedUserDetails));
    }

    /**
     * Parses a reply shaped as bracketed groups: first the user id, then one group per car.
     * Example: "[12][a,b,c][d,e]<rest" gives user "12" with CarDetail("a","b",0,"c") and
     * CarDetail("d","e",1). A reply of two characters or fewer gives id "-1"; a first group of
     * "-2" gives id "-2"; both are built with 3 as the last argument.
     */
    public Login GetInforamtion(String response) {
        Login temp = new Login();
        ArrayList<CarDetail> carList = new ArrayList<>();
        try {
            if (response.length() > 2) {
                // Drops everything from the first "<" onward, so trailing markup after the data is
                // ignored.
                response = response.split("<")[0];
                // Splitting on "]" leaves each piece starting with "[", e.g. "[12", "[a,b,c",
                // "[d,e".
                String[] pieces = response.split("]");
                String userIdField = pieces[0].replace('[', '\0');
                if (!userIdField.equals("-2")) {
                    for (int i = 1; i < pieces.length; i++) {
                        String[] carFields = pieces[i].split(",");
                        // A car group with only two fields throws on carFields[2], and the catch
                        // below builds the CarDetail without the third value; the index i - 1
                        // numbers cars from 0.
                        try {
                            carList.add(new CarDetail(carFields[0].replace("[", ""), carFields[1], i - 1, carFields[2].replace("]", "")));
                        } catch (Exception ex) {
                            carList.add(new CarDetail(carFields[0].replace("[", ""), carFields[1], i - 1));
                        }
                    }
                    temp = new Login(pieces[0].replace("[", ""), carList, 1);
                } else {
                    temp = new Login("-2", carList, 3);
                }
            } else {
                temp = new Login("-1", carList, 3);
            }
        } catch (Exception ex) {
            // Any other parse failure, e.g. a null response, is logged and the default Login from
            // the top is returned.
            Log.e("Register", "parseFromResponce", ex);
        }
        return temp;
    }

    @Override
    protected void onResume() {
        Log.w("MainActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.w("MainActivity", "onPause");
        super.onPause();
    }

    private String EncodeIntoBase64(String username, String password) {
        String myString = username + "*/*" + password;
        return Base64.encodeToString(myString.getBytes(), Base64.DEFAULT).replace("\n", "");
    }

    /**
     * Runs on the CheckUser worker thread. Maps the parsed id to a status: a real id gives 1, "-1"
     * gives 2, "-2" gives 3, "-3" gives 4; onPostExecute switches on these codes.
     */
    private Login checkUser() {
        Login temp;
        EditText usernameText = (EditText) findViewById(R.id.input_username);
        EditText passwordText = (EditText) findViewById(R.id.input_password);

        // Nothing is read from the two EditText views; the sign-in uses only the saved
        // "userDetails" string.
        temp = GetUserInfo(sharedPreferences.getString("userDetails", ""));
        if (!temp.getUserId().equals("-3")) {
            if (!temp.getUserId().equals("-2")) {
                if (!temp.getUserId().equals("-1")) {

                    user = temp;
                    temp.setUserStatus(1);
                } else {
                    temp.setUserStatus(2);
                }
            } else {
                temp.setUserStatus(3);
            }
        } else {
            temp.setUserStatus(4);
        }
        return temp;
    }

    /**
     * Resolves a host name through DNS; any exception, such as no network, sets the result to
     * false. DNS lookup blocks, so it cannot run on the main thread.
     */
    private boolean isInternetAvailable() {
        boolean result = true;
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");

            if (ipAddr.equals("")) {
                result = false;
            }

        } catch (Exception e) {

            result = false;
        }

        return result;
    }

    /**
     * Empty handler for views that declare onClick in layout XML.
     */
    public void onClick(View v) {


    }

    /**
     * Sends the device's push token for a user to the server off the main thread; a reply of "1"
     * counts as success.
     */
    private class SendToken extends AsyncTask<String, Void, String> {
        String deviceToken, userId;


        public SendToken(String deviceToken, String userId) {
            this.deviceToken = deviceToken;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return ApiHandler.SendToken(userId, deviceToken);
        }

        @Override
        protected void onPostExecute(String result) {
            // do UI work here
            if (result.equals("1")) {
                // Storing the token lets Update_token compare against it next time and skip a
                // repeat send.
                editor.putBoolean("token_sent", true);
                editor.putString("device_token", deviceToken);
                editor.commit();
                Toast.makeText(getApplicationContext(), "This Device has been registered", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "Result : " + result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Error: This Device has not been registered", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Signs the saved user in: the dialog covers the screen, the background step parses the user
     * and fills args, and the UI step shows the default fragment and then acts on the status.
     */
    public class CheckUser extends AsyncTask<String, Void, Login> {
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this,
                R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Signing in...");
            progressDialog.show();
            // Made non-cancelable so the dialog stays until the delayed Runnable in onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected Login doInBackground(String... userdata) {


            // Assigned before the vehicle lookup, so the selection below is applied to the same
            // object stored in args.
            user = checkUser();
            // A vehicle chosen earlier is stored under this key; null means none was saved.
            String selectedVehicle = sharedPreferences.getString("setselectedVehicle_CarId", null);
            if (selectedVehicle != null) {
                user.selectVehicleById(selectedVehicle);
            }
            //pass the result to main
            args = new Bundle();
            args.putSerializable("user", user);
            return user;
        }

        @Override
        protected void onPostExecute(final Login _user) {
            // do UI work here
            super.onPostExecute(_user);
            toolbar_title_text = (TextView) findViewById(R.id.toolbar_title);
            filter_image = (ImageView) findViewById(R.id.imageView_filter);
            TextView tv_checkin = (TextView) findViewById(R.id.tv_checkin);
            TextView tv_checkout = (TextView) findViewById(R.id.tv_checkout);
            filter_image.setVisibility(View.GONE);
            tv_checkin.setVisibility(View.GONE);
            tv_checkout.setVisibility(View.GONE);
            // With no saved "defaultView" the Tracker view is used; a saved "History" shows
            // History; any other saved value matches neither check and leaves the container empty.
            if (sharedPreferences.getString("defaultView", "Tracker").equals("Tracker")) {
                LastPostionFragment lastPositionFragment = new LastPostionFragment();
                lastPositionFragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, lastPositionFragment);
                transaction.commit();
                toolbar_title_text.setText("Tracker");
                filter_image.setVisibility(View.GONE);
            } else if (sharedPreferences.getString("defaultView", "History").equals("History")) {
                HistoryFragment historyFragment = new HistoryFragment();
                historyFragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, historyFragment);
                transaction.commit();
                toolbar_title_text.setText("History");
                filter_image.setVisibility(View.VISIBLE);
            }
            // Runs one second later on the main thread, so the chosen fragment is committed before
            // the user may be sent to LoginActivity.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);

                            // Status 1 is a signed-in user; 2 to 4 show the reason and open
                            // LoginActivity; any other value shows a generic error and does the
                            // same. MainActivity itself stays open behind LoginActivity.
                            switch (_user.getUserStatus()) {
                                case 1:
                                    // Pauses the calling thread for 1.2 seconds before reading the
                                    // push token and possibly sending it.
                                    SystemClock.sleep(1200);
                                    Update_token();
                                    break;

                                case 2:
                                    Toast.makeText(MainActivity.this, "Wrong Username/Password", Toast.LENGTH_LONG).show();
                                    startActivity(loginIntent);
                                    break;
                                case 3:
                                    Toast.makeText(MainActivity.this, "InActive user", Toast.LENGTH_LONG).show();
                                    startActivity(loginIntent);
                                    break;
                                case 4:
                                    Toast.makeText(MainActivity.this, "Check the connection please", Toast.LENGTH_LONG).show();
                                    startActivity(loginIntent);
                                    break;
                                default:
                                    Toast.makeText(MainActivity.this, "error", Toast.LENGTH_LONG).show();
                                    startActivity(loginIntent);

                                    break;
                            }
                            // The progress dialog is dismissed only here, after the status has
                            // been handled.
                            progressDialog.dismiss();
                        }
                    }, 1000);
        }
    }
}
