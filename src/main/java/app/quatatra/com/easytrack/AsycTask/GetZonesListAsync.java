/*
 * Loads the full zone list in the background through ApiHandler.getZones and delivers it to the
 * OnEnd callback; it takes no input.
 */
package app.quatatra.com.easytrack.AsycTask;

import app.quatatra.com.easytrack.Classes.ZoneDetail;
import app.quatatra.com.easytrack.Handlar.ApiHandler;

import java.util.List;

public class GetZonesListAsync extends AbsAsync<List<ZoneDetail>> {

    /**
     * Creates and executes the task in one step, so callers only supply the callback.
     */
    public static GetZonesListAsync start(OnEnd onEnd) {
        GetZonesListAsync task = new GetZonesListAsync(onEnd);
        task.execute();
        return task;
    }

    private GetZonesListAsync(OnEnd onEnd) {
        super(onEnd);

    }

    @Override
    protected List<ZoneDetail> doInBackground(String... strings) {
        return ApiHandler.getZones();
    }
}
