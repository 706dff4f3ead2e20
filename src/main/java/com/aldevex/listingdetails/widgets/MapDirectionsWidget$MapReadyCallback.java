/*
 * Configures the embedded map once Google Maps delivers it. It centers on the listing's
 * coordinate, turns off zoom controls, routes taps to the full map screen, and starts the boundary
 * download when the widget has a boundaries URL. Its widget and mapView fields are what the three
 * helper classes reach through it.
 */
package com.aldevex.listingdetails.widgets;

import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import boundaries.BoundariesTask;

class MapDirectionsWidget$MapReadyCallback implements OnMapReadyCallback {

    final MapDirectionsWidget widget;

    final MapView mapView;

    MapDirectionsWidget$MapReadyCallback(MapDirectionsWidget widget, MapView mapView) {
        this.widget = widget;
        this.mapView = mapView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The annotation must have a coordinate; its latitude and longitude give the point the
        // camera centers on.
        LatLng pin = new LatLng(widget.annotation.getCoordinate().getLatitude(),
                widget.annotation.getCoordinate().getLongitude());
        MapsInitializer.initialize(mapView.getContext());
        // moveCamera jumps straight to the target without animating.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pin, 19));

        map.getUiSettings().setZoomControlsEnabled(false);

        map.setOnMapClickListener(new MapDirectionsWidget$MapReadyCallback$MapClickListener(this));

        // A null or empty URL means no download starts and no detach listener is registered.
        if (!TextUtils.isEmpty(widget.boundariesUrl)) {
            BoundariesTask task = new BoundariesTask(new MapDirectionsWidget$MapReadyCallback$BoundariesCallback(this, map));
            task.execute(widget.boundariesUrl);

            // Cancel the boundaries download once the map leaves the window
            mapView.addOnAttachStateChangeListener(new MapDirectionsWidget$MapReadyCallback$DetachListener(this, task));
        }
    }

}
