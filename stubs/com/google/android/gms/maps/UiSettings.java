// Stand-in for the Maps SDK's UiSettings (see model/LatLng.java): the map's control switches; the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /**
     * These two gesture setters are ignored, unlike the SDK's.
     */
    public void setScrollGesturesEnabled(boolean enabled) { }

    public void setZoomGesturesEnabled(boolean enabled) { }
}
