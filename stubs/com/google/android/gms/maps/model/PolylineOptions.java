// Stand-in for the map library's PolylineOptions: the points and style of a line to add, so the
// app's code runs without the real map service.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** Style only; the plain map does not draw lines, so it is ignored. */
    public PolylineOptions width(float width) {
        return this;
    }

    /** Style only; ignored. */
    public PolylineOptions color(int color) {
        return this;
    }

    /** Style only; ignored. */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
