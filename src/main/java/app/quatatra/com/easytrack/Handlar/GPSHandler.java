package app.quatatra.com.easytrack.Handlar;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position.
 */
public class GPSHandler {
    private final LocationManager mLocationManager;

    public GPSHandler(LocationManager locationManager) {
        mLocationManager = locationManager;
    }

    /**
     * Returns "lat,lon" of the newest fix from GPS or the network, or "" when there is none
     * or location may not be read.
     */
    @SuppressLint("MissingPermission")
    public String GetLocationToString() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location;
            try {
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return "";
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
    }
}
