package app.quatatra.com.easytrack.Handlar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

/**
 * Tells whether the device has a network and shows connection errors as toasts. The handler
 * belongs to the main thread, so the messages may be shown from background tasks too.
 */
public class ConnectionHandler {
    private final Context mContext;
    private final Handler mHandler;

    public ConnectionHandler(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Called on the main thread, so it checks the active network rather than a server.
     */
    public boolean hasActiveInternetConnection() {
        return isNetworkAvailable();
    }

    public void showErrorMessage() {
        showErrorMessage("Failed to connect to the server");
    }

    public void showErrorMessage(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
