// Stand-in for the map library's Polyline: a line in the map's plain list, so the app's code runs
// without the real map service.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final Runnable onChange;
    private boolean visible = true;

    /** Made by GoogleMap.addPolyline; onChange redraws the map's text. */
    public Polyline(PolylineOptions options, Runnable onChange) {
        this.points = new ArrayList<>(options.getPoints());
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
