/*
 * Opens the full map screen through the widget's openMap when the embedded map is tapped anywhere;
 * the tapped coordinates are ignored.
 */
package com.aldevex.listingdetails.widgets;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.GoogleMap;

class MapDirectionsWidget$MapReadyCallback$MapClickListener implements GoogleMap.OnMapClickListener {

    final MapDirectionsWidget$MapReadyCallback readyCallback;

    MapDirectionsWidget$MapReadyCallback$MapClickListener(MapDirectionsWidget$MapReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The hybrid map with amenities and street view both off.
        readyCallback.widget.openMap(readyCallback.mapView.getContext(), GoogleMap.MAP_TYPE_HYBRID, false, false);
    }

}
