// Stand-in for the Google Maps SDK (com.google.android.gms.maps.SupportMapFragment): no tiles; a plain
// view that shows the camera position and the markers (title, snippet, coordinates) as text, and
// hands the GoogleMap to getMapAsync callers once its view exists. Not the real library.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private TextView mapView;
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextView(inflater.getContext());
        mapView.setBackgroundColor(0xFFE8EEF4);
        mapView.setTextColor(Color.BLACK);
        mapView.setGravity(Gravity.CENTER);
        mapView.setPadding(24, 24, 24, 24);
        map = new GoogleMap(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
        render();
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            callback.onMapReady(map);
        }
        pending.clear();
    }

    /**
     * The Maps SDK throws when getMapAsync is called off the main thread, while this stub takes a
     * call from any thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        } else {
            pending.add(callback);
        }
    }

    private void render() {
        if (mapView == null) return;
        StringBuilder sb = new StringBuilder();
        if (map.getCameraTarget() != null) {
            sb.append(String.format("(%.6f, %.6f)  zoom %.0f\n", map.getCameraTarget().latitude,
                    map.getCameraTarget().longitude, map.getZoom()));
        }
        for (Marker m : map.getMarkers()) {
            sb.append("\n● ").append(m.getTitle() == null ? "" : m.getTitle());
            if (m.getSnippet() != null) sb.append("\n").append(m.getSnippet());
            sb.append(String.format("\n(%.6f, %.6f)", m.getPosition().latitude, m.getPosition().longitude));
        }
        mapView.setText(sb.toString());
    }
}
