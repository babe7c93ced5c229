/*
 * Fetches the zone names linked to one car id in the background through ApiHandler.getZonesForCar
 * and passes the array to the OnEnd callback.
 */
package app.quatatra.com.easytrack.AsycTask;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

public class GetZonesForCarAsync extends AbsAsync<String[]> {
    private final String mCarId;

    public static GetZonesForCarAsync start(String carId, OnEnd onEnd) {
        GetZonesForCarAsync task = new GetZonesForCarAsync(carId, onEnd);
        task.execute();
        return task;
    }

    private GetZonesForCarAsync(String carId, OnEnd onEnd) {
        super(onEnd);
        mCarId = carId;
    }

    @Override
    protected String[] doInBackground(String... strings) {
        return ApiHandler.getZonesForCar(mCarId);
    }
}
