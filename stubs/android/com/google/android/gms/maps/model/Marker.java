// Stand-in for Google Play services' Marker: a placed MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions options;
    boolean infoWindowShown;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public Object getTag() {
        return tag;
    }
}
