// Stand-in for the map library's MapFragment: a platform fragment whose view is a scrolling text
// list of what the app put on its GoogleMap, so the app's code runs without the real map service.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private TextView text;

    public MapFragment() {
        map.onChange = this::refresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        text = new TextView(inflater.getContext());
        text.setPadding(16, 16, 16, 16);
        scroll.addView(text);
        refresh();
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return scroll;
    }

    @Override
    public void onDestroyView() {
        text = null;
        super.onDestroyView();
    }

    /**
     * Hands the map to callback on the main thread: soon if this fragment's view exists, else once
     * it is created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (text != null) deliver(callback);
        else waiting.add(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        main.post(() -> callback.onMapReady(map));
    }

    /** For tests and people: the plain-text listing of the map (map type, camera, markers, lines). */
    public String getMapText() {
        return map.describe(text != null ? text.getResources() : null);
    }

    private void refresh() {
        if (Looper.myLooper() != main.getLooper()) {
            main.post(this::refresh);
            return;
        }
        if (text != null) text.setText(map.describe(text.getResources()));
    }
}
