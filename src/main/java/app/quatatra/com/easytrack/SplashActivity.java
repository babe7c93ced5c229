/*
 * Shows a splash screen that gates entry on a stored privacy-policy agreement and a network check,
 * then routes to the first screen. If the "privacy_policy" preference is "agreed", it checks
 * connectivity and, when connected, starts a background thread. That thread waits SleepTime, picks
 * LoginActivity, MainActivity or StartupActivity from preferences, then finishes the splash.
 * Otherwise a policy dialog is shown: agreeing stores "agreed" and runs the same check-and-route
 * steps, while cancelling only closes the dialog. When offline, CheckConnection shows the
 * no-connection views and a toast, and no routing thread starts.
 */
package app.quatatra.com.easytrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.quatatra.com.easytrack.Handlar.ConnectionHandler;

public class SplashActivity extends Activity {




    /**
     * Name of the private preferences file holding "privacy_policy", "my_first_time", "lock_app"
     * and "token_sent".
     */
    public final String PREFS_NAME = "MyPrefsFile";
    //the time it will sleep

    private SharedPreferences sharedPreferences;

    /**
     * Made visible by CheckConnection when no network is found.
     */
    private TextView tv_no_connection ;
    private ImageView im_no_connection;

    /**
     * Delay in milliseconds before routing, so 2000 gives a two-second splash.
     */
    private final int SleepTime = 2000;

    private static final int REQUEST_CODE_ENABLE = 11;
    private ConnectionHandler connectionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // One editor is shared by both first-run branches and the agree button; commit writes each
        // change synchronously.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        tv_no_connection=(TextView)findViewById(R.id.tv_no_connection);
        im_no_connection= (ImageView) findViewById(R.id.im_no_connection);

        // Any stored value other than "agreed", including the default "T" when the key is absent,
        // leads to the policy dialog.
        String privacy_policy_state = sharedPreferences.getString("privacy_policy","T");
        if(privacy_policy_state.equals("agreed")){

            connectionHandler = new ConnectionHandler(this, new Handler());

            // When offline nothing is started, so the splash stays on screen with the
            // no-connection message visible.
            if (CheckConnection()) {

                new Thread() {
                    @Override
                    public void run() {

                        try {
                            sleep(SleepTime);

                            //Defaults to true when the flag has never been stored
                            boolean firstTime = sharedPreferences.getBoolean("my_first_time", true);

                            // A first run goes to LoginActivity and resets "token_sent" to false.
                            if (firstTime) {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                editor.putBoolean("token_sent",false);
                                editor.commit();
                            } else {
                                Intent intent ;
                                // A missing "lock_app" defaults to "off" and routes to
                                // MainActivity; any other value routes to StartupActivity.
                                String lock_app = sharedPreferences.getString("lock_app","off");
                                if(lock_app.equals("off")) {
                                    intent = new Intent(SplashActivity.this, MainActivity.class);
                                }else{
                                    intent = new Intent(SplashActivity.this, StartupActivity.class);
                                }
                                startActivity(intent);
                            }
                            // Finishing the splash means back navigation from the next screen does
                            // not return to it.
                            finish();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }


                }.start();
            }
        }else {

            // Any exception while building or showing the dialog is swallowed, leaving the splash
            // screen with no dialog.
            try {

                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_privacy_policy);
                dialog.setTitle("Privacy Policy");


                Button but_cancel = (Button)dialog.findViewById(R.id.but_privcypolicy_cancel);
                Button but_ok = (Button)dialog.findViewById(R.id.but_privcypolicy_ok);
                Button but_agree = (Button)dialog.findViewById(R.id.but_privcypolicy_agree);
                TextView tv_privcypolicy_text = (TextView) dialog.findViewById(R.id.tv_privcypolicy_text);

                but_cancel.setVisibility(View.VISIBLE);
                // The OK button is hidden, so only cancel and agree can be used here.
                but_ok.setVisibility(View.INVISIBLE);
                but_agree.setVisibility(View.VISIBLE);
                tv_privcypolicy_text.setMovementMethod(new ScrollingMovementMethod());

                but_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancelling only closes the dialog; nothing is stored and no routing
                        // starts, so the splash screen stays as it is.
                        dialog.dismiss();

                    }
                });
                but_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the connection check, so the agreement is kept even if the
                        // device is offline now.
                        editor.putString("privacy_policy","agreed");
                        editor.commit();
                        dialog.dismiss();

                        connectionHandler = new ConnectionHandler(SplashActivity.this, new Handler());

                        if (CheckConnection()) {

                            // Repeats the routing of the agreed branch: wait SleepTime, choose the
                            // screen from preferences, then finish.
                            new Thread() {
                                @Override
                                public void run() {

                                    try {
                                        sleep(SleepTime);

                                        //Defaults to true when the flag has never been stored
                                        boolean firstTime = sharedPreferences.getBoolean("my_first_time", true);

                                        if (firstTime) {
                                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                            editor.putBoolean("token_sent",false);
                                            editor.commit();
                                        } else {

                                            Intent intent ;
                                            String lock_app = sharedPreferences.getString("lock_app","off");
                                            if(lock_app.equals("off")) {
                                                 intent = new Intent(SplashActivity.this, MainActivity.class);
                                            }else{
                                                intent = new Intent(SplashActivity.this, StartupActivity.class);
                                            }

                                            startActivity(intent);

                                        }
                                        finish();

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }


                            }.start();
                        }

                    }
                });

                dialog.show();
            }catch (Exception e){
            }
        }
    }

    /**
     * Any exception from the connectivity lookup, or a null active network, counts as offline.
     * isConnectedOrConnecting also accepts a network that is still connecting.
     */
    private boolean CheckConnection() {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isConnected = true;
            }
        } catch (Exception e) {
        }

        if (!isConnected) {

            // The offline feedback is shown inside the check itself, so callers only need to skip
            // routing when it returns false.
            im_no_connection.setVisibility(View.VISIBLE);
            tv_no_connection.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Check the connection please", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
