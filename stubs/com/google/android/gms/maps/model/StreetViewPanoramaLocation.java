// Stand-in for com.google.android.gms.maps.model.StreetViewPanoramaLocation (play-services-maps, not served here).
package com.google.android.gms.maps.model;

/**
 * Lacks the SDK class's links array.
 */
public class StreetViewPanoramaLocation {
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(LatLng position, String panoId) {
        this.position = position;
        this.panoId = panoId;
    }
}
