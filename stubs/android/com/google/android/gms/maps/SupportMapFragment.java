// Stand-in for Google Play services' SupportMapFragment: shows a plain view, whose drags pan the
// camera, and hands its GoogleMap to getMapAsync's callbacks once the view is up.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return new MapView(inflater.getContext(), map);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            deliver(view, callback);
        }
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) {
            pending.add(callback);
        } else {
            deliver(getView(), callback);
        }
    }

    private void deliver(View view, OnMapReadyCallback callback) {
        view.post(() -> callback.onMapReady(map));
    }

    private static final class MapView extends View {
        private final GoogleMap map;
        private float lastX;
        private float lastY;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            // Only a solid colour is drawn here, unlike Google Play services, whose map fragment
            // renders map tiles.
            setBackgroundColor(Color.rgb(46, 71, 50));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only drags pan the camera here; pinch and rotate gestures, which Google Play
            // services handles, do nothing.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    map.cameraIdle();
                    break;
                default:
                    break;
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
