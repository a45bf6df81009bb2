// Stand-in for Google Play services' Polygon: a drawn PolygonOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    /** The outer ring only, as on Google Play services. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }
}
