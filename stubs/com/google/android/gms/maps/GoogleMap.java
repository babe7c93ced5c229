// Stand-in for the map library's GoogleMap: a plain record of the markers, lines, map type and
// camera the app sets, listed as text by MapFragment, so the app's code runs without the real map
// service.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** Return true to skip the default action (opening the marker's info window). */
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable changed = this::changed;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    /** Set by MapFragment to redraw its text. */
    Runnable onChange;

    /** MapFragment makes one; tests may also make one directly. */
    public GoogleMap() {
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, changed);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, changed);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    /** Removes all markers and lines. */
    public void clear() {
        for (Marker m : markers) m.hideInfoWindow();
        markers.clear();
        polylines.clear();
        changed();
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        changed();
    }

    /** Moves at once; there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Moves at once and reports the move finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /** Only recorded; no location dot is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Kept for a real map; the plain map lists titles and snippets itself. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The text MapFragment shows; res (may be null) names the marker icons. */
    String describe(Resources res) {
        StringBuilder sb = new StringBuilder();
        sb.append("Map type: ").append(typeName(mapType)).append('\n');
        sb.append("Camera: ").append(camera.target).append(" zoom ").append(camera.zoom).append('\n');
        if (myLocationEnabled) sb.append("My location: on\n");
        sb.append("Markers: ").append(markers.size()).append('\n');
        int i = 1;
        for (Marker m : markers) {
            sb.append(i++).append(". ").append(m.getTitle()).append('\n');
            if (m.getSnippet() != null) sb.append(m.getSnippet()).append('\n');
            sb.append("   at ").append(m.getPosition());
            if (m.getIcon() != null) sb.append(" icon ").append(iconName(res, m.getIcon().resourceId));
            if (m.getRotation() != 0) sb.append(" rotated ").append(m.getRotation());
            if (m.isInfoWindowShown()) sb.append(" [info window open]");
            sb.append('\n');
        }
        sb.append("Polylines: ").append(polylines.size()).append('\n');
        i = 1;
        for (Polyline p : polylines) {
            List<LatLng> pts = p.getPoints();
            sb.append(i++).append(". ").append(pts.size()).append(" points");
            if (!pts.isEmpty()) {
                sb.append(" from ").append(pts.get(0)).append(" to ").append(pts.get(pts.size() - 1));
            }
            if (!p.isVisible()) sb.append(" (hidden)");
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String typeName(int type) {
        switch (type) {
            case MAP_TYPE_NORMAL: return "normal";
            case MAP_TYPE_SATELLITE: return "satellite";
            case MAP_TYPE_HYBRID: return "hybrid";
            default: return String.valueOf(type);
        }
    }

    private static String iconName(Resources res, int id) {
        try {
            if (res != null) return res.getResourceEntryName(id);
        } catch (Resources.NotFoundException ignored) {
        }
        return "0x" + Integer.toHexString(id);
    }
}
