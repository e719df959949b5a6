// Stand-in for the Google Maps SDK for Android (Play services, not served): the map fragment. Its view is an empty frame; the GoogleMap it hands out keeps
// camera and shapes but draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    public GoogleMap _googleMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = new FrameLayout(inflater.getContext());
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                googleMap().setViewSize(r - l, b - t);
            }
        });
        return v;
    }

    private GoogleMap googleMap() {
        if (_googleMap == null) _googleMap = new GoogleMap();
        return _googleMap;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap map = googleMap();
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
