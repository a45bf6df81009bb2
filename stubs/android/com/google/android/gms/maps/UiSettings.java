// Stand-in for Google Play services' UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomGesturesEnabled = true;

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    /**
     * Only the flag is kept; on Play services it also turns the map's zoom gestures on or off.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
