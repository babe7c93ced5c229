/*
 * Loads the driver list for one user id in the background through ApiHandler.getDrivers and hands
 * the list to the OnEnd callback.
 */
package app.quatatra.com.easytrack.AsycTask;

import app.quatatra.com.easytrack.Classes.DriverDetail;
import app.quatatra.com.easytrack.Handlar.ApiHandler;

import java.util.ArrayList;

public class GetDriversListAsync extends AbsAsync<ArrayList<DriverDetail>> {
    private String mUserId;

    /**
     * Builds the task and starts it at once; the returned task can still be cancelled or queried.
     */
    public static GetDriversListAsync start(String userId, OnEnd onEnd) {
        GetDriversListAsync task = new GetDriversListAsync(userId, onEnd);
        task.execute();
        return task;
    }

    private GetDriversListAsync(String userId, OnEnd onEnd) {
        super(onEnd);
        mUserId = userId;
    }

    @Override
    protected ArrayList<DriverDetail> doInBackground(String... strings) {
        return ApiHandler.getDrivers(mUserId);
    }
}
