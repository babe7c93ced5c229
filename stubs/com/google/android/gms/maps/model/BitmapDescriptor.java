// Stand-in for the map library's BitmapDescriptor: it only remembers which drawable was asked
// for, so the app's code runs without the real map service.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
