/*
 * Sends a car id together with a zones string to ApiHandler.SendZonesForCar in the background and
 * passes the returned string to the OnEnd callback.
 */
package app.quatatra.com.easytrack.AsycTask;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

public class SendZonesForCarAsync extends AbsAsync<String> {
    private final String mCarId;
    private final String mZones;

    public static SendZonesForCarAsync start(String CarId,String zones, OnEnd onEnd) {
        SendZonesForCarAsync task = new SendZonesForCarAsync(CarId,zones, onEnd);
        task.execute();
        return task;
    }

    private SendZonesForCarAsync(String CarId,String mZones, OnEnd onEnd) {
        super(onEnd);
        mCarId = CarId;
        this.mZones = mZones;
    }

    @Override
    protected String doInBackground(String... strings) {
        return ApiHandler.SendZonesForCar(mCarId,this.mZones);
    }
}
