// Stand-in for the Google Maps library (a renderer, not served at a version that fits): a support
// Fragment whose view is a plain panel; a tap on it is a tap on the map at that point.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xcf, 0xe8, 0xd0));
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                map.onTap(event.getX() - v.getWidth() / 2f, event.getY() - v.getHeight() / 2f,
                        v.getResources().getDisplayMetrics().density);
            }
            return true;
        });
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
