/*
 * Animates a map marker's position with an ObjectAnimator. Its evaluator hands each frame's
 * fraction and the two end points to the given LatLngInterpolator.
 */
package app.quatatra.com.easytrack.Handlar;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Glides a marker from where it is to a new position.
 */
public class MarkerAnimation {

    public static void animateMarkerToICS2(Marker marker, LatLng finalPosition,
                                           final LatLngInterpolator latLngInterpolator, int duration) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        // Property.of looks up the marker's getPosition and setPosition by the name "position", so
        // each frame moves the marker to the interpolated point.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        // Given only an end value, the animator reads the start value from the marker's current
        // position.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        // duration is in milliseconds.
        animator.setDuration(duration);
        animator.start();
    }
}
