/*
 * Helpers for a vehicle-tracking map: unit conversion, list lookups, time differences, and
 * placing, colouring, rotating and animating Google Maps markers, plus fitting the camera to a
 * route. Marker icons come from a speed threshold, the ignition flag and, in the list view, how
 * many seconds old the last report is. The static speed_limit is read by both icon pickers. The
 * tracked marker, its last bearing and the info-window flag persist between calls to
 * addTrackingLastPositionMarkers. That method must first run with isUpdate 1 to create the marker
 * before any later update call can move it.
 */
package app.quatatra.com.easytrack.Handlar;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.quatatra.com.easytrack.Classes.DriverDetail;
import app.quatatra.com.easytrack.Classes.Login;
import app.quatatra.com.easytrack.Classes.PositionInfo;
import app.quatatra.com.easytrack.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class Utils {

    /**
     * Last bearing applied to the tracked marker, starting at 0. Each new bearing is compared with
     * it to choose between snapping and animating, and getBearing returns it when a fix has not
     * moved.
     */
    static float prv_rot;
    /**
     * Speed above which icons turn red, compared directly with PositionInfo.Speed in the same
     * units; default 100.
     */
    public static int speed_limit = 100;
    /**
     * The single tracked marker. It is replaced each time addTrackingLastPositionMarkers runs with
     * isUpdate 1 and moved in place on other calls, so only one vehicle is tracked at a time.
     */
    static Marker marker;
    /**
     * Whether the tracked marker's info window is reopened after each update. A tap on the map
     * clears it and a tap on a marker sets it again.
     */
    static boolean show_infowindow = true;
    /**
     * Changes the threshold for every later icon choice in both marker methods; markers already
     * drawn keep their icons until they are redrawn.
     */
    public static void set_speed_limit(int lmit) {
        speed_limit = lmit;

    }

    /**
     * Rounds to the nearest whole mile, e.g. 100 km * 0.621371 = 62.1371, giving 62.
     */
    public static int Convert_KMeter_to_Miles(int km) {

        double Km = km;
        int Miles = (int) Math.round(Km * 0.621371); // in miles
        return Miles;
    }

    /**
     * Rounds to the nearest kilometre, e.g. 62 miles * 1.60934 = 99.779, giving 100, so a round
     * trip through both methods may not return the starting value.
     */
    public static int Convert_Miles_to_KMeter(int miles) {

        double Miles = miles;
        int Km = (int) Math.round(Miles * 1.60934); // in kilometers
        return Km;
    }

    /**
     * Returns the index of the first entry whose key equals the given driver's key. A null driver
     * and a missing key both return 0, the same as a match at the first entry. Every list key
     * checked before a match must be non-null.
     */
    public static int getSelectedVechelesPosition(List<DriverDetail> driverDetails, DriverDetail driverDetail) {
        if (driverDetail == null) {
            return 0;
        }
        for (int i = 0; i < driverDetails.size(); i++) {
            if (driverDetails.get(i).getKey().equals(driverDetail.getKey())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * In driver mode, returns the toString of the first driver whose key equals the position id,
     * or an empty string when none matches. Otherwise returns the car name of the vehicle the
     * login finds for that id.
     */
    public static String getMarkerContent(boolean isByDriver, Login mLogin, List<DriverDetail> mDriverDetailArrayList, String mPositionId) {
        if (isByDriver) {
            for (DriverDetail driverDetail : mDriverDetailArrayList) {
                if (driverDetail.getKey().equals(mPositionId)) {
                    return driverDetail.toString();
                }
            }
        } else {
            return mLogin.getVehicleById(mPositionId).getCarName();
        }
        return "";
    }

    /**
     * Returns end minus start in whole minutes, truncated toward zero. For example, 10:00:00 to
     * 11:30:00 on the same day is 5,400,000 ms, giving 90, and an end before the start gives a
     * negative value.
     */
    public static long dateDifference(String startDate, String endDate) {
        long diff = 0;
        // Day, month and four-digit year separated by slashes, then a 24-hour time. When parsing,
        // a single M still accepts two-digit months.
        SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");

        try {
            Date d1 = format.parse(startDate);
            Date d2 = format.parse(endDate);

            diff = d2.getTime() - d1.getTime();
        } catch (ParseException e) {
            // If either string fails to parse, diff stays 0 and the method returns 0, which cannot
            // be told apart from two equal times.
            e.printStackTrace();
        }
        return TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Add or update marker for tracking
     *
     * @param lastKnownLocation Current location position info for the positions
     * @param prvLocation
     * @param snippets      Snippets information for the position info
     * @param move        Not used
     * @param mGoogleMap    Google mGoogleMap instance
     */
    public static void addTrackingLastPositionMarkers(PositionInfo lastKnownLocation, PositionInfo prvLocation, String title,
                                                      String snippets, boolean move, GoogleMap mGoogleMap, int isUpdate, int previousDeleyDuration) {
        // Without a map nothing is drawn, and the static marker and prv_rot stay unchanged.
        if (mGoogleMap == null) {
            return;
        }
        // Grey when Speed is exactly 0; otherwise red above speed_limit and green at or below it.
        // With the default limit of 100, a speed of 100 is green and 100.5 is red. Neither
        // ignition nor report age counts on this path.
        int markerIcon = R.drawable.ic_car_grey;
        if (lastKnownLocation.Speed != 0.0) {
            if (lastKnownLocation.Speed > speed_limit) {
                markerIcon = R.drawable.ic_car_red;
            } else {
                markerIcon = R.drawable.ic_car_green;
            }
        }
        LatLng posLatLng = new LatLng(lastKnownLocation.Lat, lastKnownLocation.Lon);
        // Value 1 starts a fresh track: the previous marker is removed and a new one is created.
        // Any other value moves the existing marker, so marker and prvLocation must both be
        // non-null.
        if (isUpdate == 1) {
            if (marker != null) {
                marker.remove();
            }
            // A fresh track always opens with its info window showing, whatever the user did with
            // the previous one.
            show_infowindow = true;
            marker = mGoogleMap.addMarker(new MarkerOptions().position(posLatLng).title(title)
                    .snippet(snippets).icon(BitmapDescriptorFactory.fromResource(markerIcon)));
            marker.showInfoWindow();
            // Listeners are set again on each fresh track, replacing any the map already had. A
            // map tap hides the window and clears the flag, so later updates stop reopening it.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    // Refers to the static field, so only the tracked marker's window is hidden.
                    marker.hideInfoWindow();
                    show_infowindow = false;
                }
            });
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The parameter shadows the static field, so this opens the window of
                    // whichever marker was tapped and sets the flag again.
                    marker.showInfoWindow();
                    show_infowindow = true;
                    // Returning false keeps the map's default marker-click behaviour, which
                    // centres the camera on the marker and opens its info window.
                    return false;
                }
            });

        } else {
            LatLng prePosLatLng = new LatLng(prvLocation.Lat, prvLocation.Lon);
            // Bearing from the previous fix to this one, using the flat quadrant method. Two equal
            // fixes return prv_rot, which gives a difference of 0 and a snap.
            float bearingBetweenLatLngs = getBearing(prePosLatLng, posLatLng);
            float angelDifPrvFromCurrentBearing = Math.abs(bearingBetweenLatLngs - prv_rot);
            // Large and tiny turns snap at once; only turns between 10 and 120 degrees animate.
            // With prv_rot 350 and a new bearing of 10 the difference is 340, so the marker is set
            // straight to 10 instead of sweeping back through 180. With prv_rot 90 and a new
            // bearing of 150 the difference is 60, so rotateMarker turns it over
            // previousDeleyDuration.
            if (angelDifPrvFromCurrentBearing > 120 || angelDifPrvFromCurrentBearing < 10) {
                float rotateValue = bearingBetweenLatLngs;
                if (-rotateValue > 180) {
                    rotateValue = rotateValue / 2;
                }
                marker.setRotation(rotateValue);
            } else {
                rotateMarker(marker, bearingBetweenLatLngs, previousDeleyDuration);
            }


            // Title, snippet and icon are refreshed on every update, so the colour follows the
            // latest speed.
            marker.setTitle(title);
            marker.setSnippet(snippets);
            marker.setIcon(BitmapDescriptorFactory.fromResource(markerIcon));
            if (show_infowindow) {
                marker.showInfoWindow();
            }
            // The move lasts one thirtieth longer than the given interval: 3000 ms gives 3100 ms.
            MarkerAnimation.animateMarkerToICS2(marker, posLatLng, new LatLngInterpolator.Spherical(), previousDeleyDuration + (previousDeleyDuration / 30));
            // Stored after the rotation starts, so the next update compares against this target
            // bearing, not the marker's current rotation, which may still be mid-animation.
            prv_rot = bearingBetweenLatLngs;
        }
    }

    /**
     * Rotates the marker linearly from its current angle to toRotation over duration milliseconds,
     * one step every 16 ms. It turns numerically, not by the shorter arc: going from 350 to 10
     * passes through 180.
     */
    public static void rotateMarker(final Marker marker, final float toRotation, final int duration) {
        // The Handler binds to the calling thread's Looper, so the caller must be on a thread that
        // has one, such as the main thread, which also owns the marker.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Fraction of the duration elapsed. LinearInterpolator does not clamp it, so the
                // last frame may overshoot slightly: elapsed 1008 of 1000 gives t = 1.008.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Weighted mix of the start and target angles: from 0 to 90, halfway through gives
                // 45.
                float rotateValue = t * toRotation + (1 - t) * startRotation;
                if (-rotateValue > 180) {
                    rotateValue = rotateValue / 2;
                }
                marker.setRotation(rotateValue);
                // Stops once t reaches 1. Each call posts its own runnable, so overlapping calls
                // all keep setting the rotation until each one finishes.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Treats latitude and longitude as flat x/y and picks a quadrant by the sign of each delta.
     * The result is degrees clockwise from north in [0, 360]. Equal deltas give 45 (north-east),
     * 135 (south-east), 225 (south-west) or 315 (north-west). A fix that has not moved keeps the
     * last bearing, prv_rot.
     */
    private static float getBearing(LatLng src, LatLng des) {
        double dy, dx, bearing = 0.0f;
        double rotation = 90;
        // dx holds the latitude difference and dy the longitude difference, so dy/dx is east-west
        // over north-south and its arctangent is the angle away from the north-south line.
        dx = Math.abs(src.latitude - des.latitude);
        dy = Math.abs(src.longitude - des.longitude);
        // Equal points keep the previous bearing instead of dividing zero by zero.
        if (dx == 0 && dy == 0) {
            return prv_rot;
        }
        // North-east: the angle from north is the bearing itself. Latitude up 2 and longitude up 1
        // gives atan(0.5) ≈ 26.57.
        if (src.latitude < des.latitude && src.longitude < des.longitude) {
            bearing = Math.atan(dy / dx);//degree
            bearing = Math.toDegrees(bearing);
            return (float) bearing;
        }
        // South-east, including due east. Latitude down 1 and longitude up 2 gives atan(2) ≈
        // 63.43, then (90 - 63.43) + 90 = 116.57. With zero latitude change the division gives
        // infinity, atan gives 90, and the result is 90.
        if (src.latitude >= des.latitude && src.longitude < des.longitude) {
            bearing = Math.atan(dy / dx);//degree
            bearing = Math.toDegrees(bearing);
            bearing = (90 - bearing) + rotation;
            return (float) bearing;
        }
        // South-west, including due south (180) and due west (270). Latitude down 1 and longitude
        // down 2 gives 63.43 + 180 = 243.43.
        if (src.latitude >= des.latitude && src.longitude >= des.longitude) {
            bearing = Math.atan(dy / dx);//degree
            bearing = Math.toDegrees(bearing);
            bearing = bearing + 180;

            return (float) bearing;
        }

        // North-west, including due north, which gives 360 rather than 0. Latitude up 1 and
        // longitude down 2 gives (90 - 63.43) + 270 = 296.57.
        if (src.latitude < des.latitude && src.longitude >= des.longitude) {
            bearing = Math.atan(dy / dx);//degree
            bearing = Math.toDegrees(bearing);
            bearing = (90 - bearing) + 270;
            return (float) bearing;
        }

        // The four branches cover every combination of the two comparisons, so this line runs only
        // when a coordinate is NaN and every comparison fails.
        return 0;
    }

    /**
     * Add or update marker from the list
     *
     * @param lastKnownLocation Current location position info for the positions
     * @param snippets      Snippets information for the position info
     * @param move        True if moving position required to the position info
     * @param mGoogleMap    Google mGoogleMap instance
     */
    public static void addLastPositionMarkers(PositionInfo lastKnownLocation, PositionInfo prvLocation, String title,
                                              String snippets, boolean move, Login mLogin, String positionId, GoogleMap mGoogleMap) {
        if (mGoogleMap == null) {
            return;
        }
        // Starting icon before the vehicle type is known. Every case below except Truck assigns
        // its own icon, so this one stays only for a Truck that is stale, or that is neither
        // speeding nor has ignition on.
        int markerIcon = R.drawable.ic_truck_grey;

        // milliseconds since the last reported position
        long elapsedMillis = 0;
        try {
            // The report time is parsed in the device's default time zone and compared with the
            // device clock, so the two must agree for the age to be right.
            long deviceTime = new SimpleDateFormat("dd/M/yyyy HH:mm:ss").parse(lastKnownLocation.Date).getTime();
            elapsedMillis = new Date().getTime() - deviceTime;
        } catch (ParseException e) {
            // A bad date leaves elapsedMillis at 0, which fails the > 0 test below, so the vehicle
            // is drawn as stale.
            e.printStackTrace();
        }
        // Whole seconds since the report, truncated: 899,999 ms gives 899. A report time ahead of
        // the device clock gives a negative age, which also counts as stale.
        double device_time_difference = (int) (elapsedMillis / 1000);

        try {

            // Type names must match exactly, including case. A lookup that throws or returns null,
            // or a null type, which throws when switched on, ends up in the catch below.
            switch (mLogin.getVehicleById(positionId).getType()) {
                // Types with coloured icons share one rule. A report 1 to 900 seconds old is red
                // when Speed is above speed_limit, else green when Ignition equals 1.0, else grey;
                // older, future-dated or unparsed reports are grey. For example, 600 s old, speed
                // 40 and ignition 1 gives green, while 901 s old gives grey at any speed.
                case "Bike":

                    if (device_time_difference <= 900 && device_time_difference > 0) {
                        markerIcon = R.drawable.ic_bike_grey;
                        try {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_bike_red;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_bike_red;
                                    } else {
                                        markerIcon = R.drawable.ic_bike_green;
                                    }
                                }

                            }
                        } catch (Exception e) {

                        }
                    } else {
                        markerIcon = R.drawable.ic_bike_grey;
                    }
                    break;
                case "Truck":
                    // This case assigns no grey icon itself and relies on the starting truck icon
                    // for stale or idle trucks.
                    if (device_time_difference <= 900 && device_time_difference > 0) {
                        try {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_truck_red;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_truck_red;
                                    } else {
                                        markerIcon = R.drawable.ic_truck_green;
                                    }
                                }

                            }
                        } catch (Exception e) {

                        }
                    }
                    break;

                // Gives the same icons as the default branch.
                case "car (Default)":
                    markerIcon = R.drawable.ic_car_grey;
                    if (device_time_difference <= 900 && device_time_difference > 0) {
                        if (lastKnownLocation.Speed > speed_limit) {
                            markerIcon = R.drawable.ic_car_red;
                        } else {
                            if (lastKnownLocation.Ignition == 1.0) {
                                if (lastKnownLocation.Speed > speed_limit) {
                                    markerIcon = R.drawable.ic_car_red;
                                } else {
                                    markerIcon = R.drawable.ic_car_green;
                                }
                            }

                        }
                    } else {
                        markerIcon = R.drawable.ic_car_grey;
                    }
                    break;

                // Every path in this case, and in Cargo, assigns the grey icon, so buses and cargo
                // look the same whatever their speed, ignition or report age.
                case "Bus":
                    markerIcon = R.drawable.ic_bus_grey;
                    try {
                        if (device_time_difference <= 900 && device_time_difference > 0) {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_bus_grey;
                            } else {

                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_bus_grey;
                                    } else {
                                        markerIcon = R.drawable.ic_bus_grey;
                                    }
                                }

                            }
                        } else {
                            markerIcon = R.drawable.ic_bus_grey;
                        }
                    } catch (Exception e) {

                    }
                    break;
                case "Cargo":
                    markerIcon = R.drawable.ic_cargo_grey;
                    try {
                        if (device_time_difference <= 900 && device_time_difference > 0) {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_cargo_grey;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_cargo_grey;
                                    } else {
                                        markerIcon = R.drawable.ic_cargo_grey;
                                    }
                                }

                            }
                        } else {
                            markerIcon = R.drawable.ic_cargo_grey;
                        }
                    } catch (Exception e) {

                    }
                    break;

                case "Package":
                    markerIcon = R.drawable.ic_boxgrey;
                    try {
                        if (device_time_difference <= 900 && device_time_difference > 0) {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_box_red;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_box_red;
                                    } else {
                                        markerIcon = R.drawable.ic_box_green;
                                    }
                                }


                            }
                        } else {
                            markerIcon = R.drawable.ic_boxgrey;
                        }
                    } catch (Exception e) {

                    }
                    break;
                case "Person":
                    markerIcon = R.drawable.ic_person_grey;
                    try {
                        if (device_time_difference <= 900 && device_time_difference > 0) {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_person_red;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_person_red;
                                    } else {
                                        markerIcon = R.drawable.ic_person_geen;
                                    }
                                }


                            }
                        } else {
                            markerIcon = R.drawable.ic_person_grey;
                        }
                    } catch (Exception e) {

                    }
                    break;
                case "Van":
                    markerIcon = R.drawable.ic_van_grey;
                    try {
                        if (device_time_difference <= 900 && device_time_difference > 0) {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_van_red;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_van_red;
                                    } else {
                                        markerIcon = R.drawable.ic_van_green;
                                    }
                                }


                            }
                        } else {
                            markerIcon = R.drawable.ic_van_grey;
                        }
                    } catch (Exception e) {

                    }
                    break;
                case "IOT":
                    markerIcon = R.drawable.ic_iot_grey;
                    try {
                        if (device_time_difference <= 900 && device_time_difference > 0) {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_iot_red;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_iot_red;
                                    } else {
                                        markerIcon = R.drawable.ic_iot_green;
                                    }
                                }


                            }
                        } else {
                            markerIcon = R.drawable.ic_iot_grey;
                        }
                    } catch (Exception e) {

                    }
                    break;
                case "Concrete Mixer":
                    markerIcon = R.drawable.ic_concrete_grey;
                    try {
                        if (device_time_difference <= 900 && device_time_difference > 0) {
                            if (lastKnownLocation.Speed > speed_limit) {
                                markerIcon = R.drawable.ic_concrete_red;
                            } else {
                                if (lastKnownLocation.Ignition == 1.0) {
                                    if (lastKnownLocation.Speed > speed_limit) {
                                        markerIcon = R.drawable.ic_concrete_red;
                                    } else {
                                        markerIcon = R.drawable.ic_concrete_green;
                                    }
                                }


                            }
                        } else {
                            markerIcon = R.drawable.ic_concrete_grey;
                        }
                    } catch (Exception e) {

                    }
                    break;
                default:
                    markerIcon = R.drawable.ic_car_grey;
                    if (device_time_difference <= 900 && device_time_difference > 0) {
                        if (lastKnownLocation.Speed > speed_limit) {
                            markerIcon = R.drawable.ic_car_red;
                        } else {

                            if (lastKnownLocation.Ignition == 1.0) {
                                if (lastKnownLocation.Speed > speed_limit) {
                                    markerIcon = R.drawable.ic_car_red;
                                } else {
                                    markerIcon = R.drawable.ic_car_green;
                                }
                            }

                        }
                    } else {
                        markerIcon = R.drawable.ic_car_grey;
                    }
                    break;
            }
        } catch (Exception e) {
            // Unknown vehicle: fall back to the car icons
            markerIcon = R.drawable.ic_car_grey;
            if (device_time_difference <= 900 && device_time_difference > 0) {
                if (lastKnownLocation.Speed > speed_limit) {
                    markerIcon = R.drawable.ic_car_red;
                } else if (lastKnownLocation.Ignition == 1.0) {
                    markerIcon = R.drawable.ic_car_green;
                }
            }
        }


        // Each call adds a new marker instead of moving an old one, so repeated calls stack
        // markers unless the map is cleared first, as addMarker does.
        LatLng posLatLng = new LatLng(lastKnownLocation.Lat, lastKnownLocation.Lon);
        Marker currentMarker = mGoogleMap.addMarker(new MarkerOptions().position(posLatLng).title(title)
                .snippet(snippets).icon(BitmapDescriptorFactory.fromResource(markerIcon)));
        currentMarker.showInfoWindow();
        if (prvLocation != null) {
            // Rotation here uses the spherical formula, not the quadrant method of the tracking
            // path. Without a previous location the marker keeps its default rotation of 0.
            float rotateValue = bearingBetweenLocations(new LatLng(prvLocation.Lat, prvLocation.Lon), posLatLng);
            if (-rotateValue > 180) {
                rotateValue = rotateValue / 2;
            }
            currentMarker.setRotation(rotateValue);

        }
        // Zoom 9 shows a wide area around the vehicle.
        if (move) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posLatLng, 9));
        }
    }

    /**
     * Add or update marker from list
     *
     * @param lastKnownLocation Current location position info for the positions
     * @param prvLocation       Previous location position info for the positions for angle calculation
     * @param snippets          Snippets information for the position info
     * @param mLogin
     * @param positionId        Position ID
     * @param mGoogleMap        Google mGoogleMap instance
     */
    public static void addMarker(PositionInfo lastKnownLocation, PositionInfo prvLocation, String title, String snippets,
                                 Login mLogin, String positionId, GoogleMap mGoogleMap) {
        if (mGoogleMap == null) {
            return;
        }
        // Clearing removes every marker and shape on the map, so only this vehicle remains
        // afterwards.
        mGoogleMap.clear();

        // Passing false skips the zoom-9 camera move, so the closer zoom 15 below is the only one
        // applied.
        addLastPositionMarkers(lastKnownLocation, prvLocation, title, snippets, false, mLogin, positionId, mGoogleMap);
        LatLng posLatLng = new LatLng(lastKnownLocation.Lat, lastKnownLocation.Lon);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posLatLng, 15));


    }

    /**
     * Add marker for each Latlong position
     *
     * @param lat
     * @param lon
     * @param title
     * @param snippet
     * @param mGoogleMap
     */
    public static void addMarkerForViewTrack(double lat, double lon, String title, String snippet, GoogleMap mGoogleMap) {
        if (mGoogleMap == null) {
            return;
        }
        LatLng posLatLng = new LatLng(lat, lon);
        // No icon is set, so the map's default pin is used. Opening this marker's window closes
        // any other, since the map shows one info window at a time.
        Marker currentMarker = mGoogleMap.addMarker(new MarkerOptions().position(posLatLng).title(title)
                .snippet(snippet));
        currentMarker.showInfoWindow();
    }

    /**
     * Add a list of position to LatLongBound and zoom out to the current
     * visiable position
     *
     * @param mGoogleMap
     * @param positions
     */
    public static void zoomRoute(GoogleMap mGoogleMap, List<LatLng> positions) {
        // An empty list returns before build, which would otherwise throw for having no points.
        if (mGoogleMap == null || positions == null || positions.isEmpty())
            return;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng latLng : positions) {
            boundsBuilder.include(latLng);
        }
        // 250 pixels of padding on each side keep the ends of the route away from the screen
        // edges.
        int routePadding = 250;
        LatLngBounds latLngBounds = boundsBuilder.build();
        // moveCamera jumps straight there without animating.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, routePadding));
    }

    /**
     * Add marker in the graphic represenation of the marker
     *
     * @param lat  Latitude
     * @param lon  Longitude
     * @param mGoogleMap
     */
    public static void addMarkers(double lat, double lon, String title, String snippet, GoogleMap mGoogleMap, ArrayList<MarkerOptions> markers) {
        if (mGoogleMap == null) {
            return;
        }
        LatLng posLatLng = new LatLng(lat, lon);
        // The title is "Stop #", the given title and the first space-separated word of the
        // snippet. The shown snippet is the second piece after splitting on two spaces. For title
        // "3" and snippet "12:05  Parked", this gives "Stop #3 12:05" and "Parked". A snippet with
        // no double space throws ArrayIndexOutOfBoundsException.
        MarkerOptions markerOptions = new MarkerOptions().position(posLatLng).title("Stop #" + title + " " + snippet.split(" ")[0])
                .snippet(snippet.split("  ")[1]).icon(BitmapDescriptorFactory.fromResource(R.drawable.image_pin_28));
        mGoogleMap.addMarker(markerOptions);
        // The same options object goes into the caller's list, which must be non-null, so the
        // caller can keep or redraw the stops.
        markers.add(markerOptions);
    }

    /**
     * Return the bearing between to LatLng object
     *
     * @param lastLatLng Last LatLng information
     * @param nextLatLng Next LatLng infromation
     * @return float Bearing
     */
    public static float bearingBetweenLocations(LatLng lastLatLng, LatLng nextLatLng) {

        // Degrees become radians by multiplying by this constant and dividing by 180.
        double PI = 3.14159;
        double lat1 = lastLatLng.latitude * PI / 180;
        double long1 = lastLatLng.longitude * PI / 180;
        double lat2 = nextLatLng.latitude * PI / 180;
        double long2 = nextLatLng.longitude * PI / 180;

        double dLon = (long2 - long1);

        // Forward-azimuth terms: y is the east component and x the north component of the
        // direction at the start point.
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        // atan2 gives -180 to 180 degrees. For (0,0) to (0,1), x = 0 and y = sin(dLon) > 0, giving
        // 90 (east); the reverse direction gives -90.
        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // Adding 360 and taking the remainder maps the result to 0 up to but not including 360, so
        // -90 becomes 270 and 90 stays 90.
        brng = (brng + 360) % 360;

        return (float) brng;
    }

}
