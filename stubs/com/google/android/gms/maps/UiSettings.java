// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, not served here): keeps the flags.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Nothing draws controls here, so of these flags only the scroll flag has any effect.
     */
    private boolean zoomControlsEnabled;
    private boolean scrollGesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
