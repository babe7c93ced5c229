// Stand-in for the map library's BitmapDescriptorFactory: makes marker icons that only name their
// drawable, so the app's code runs without the real map service.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
