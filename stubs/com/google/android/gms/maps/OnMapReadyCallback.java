// Stand-in for the map library's OnMapReadyCallback: told when MapFragment's map can be used, so
// the app's code runs without the real map service.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
