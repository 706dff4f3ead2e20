/*
 * Receives the boundary polygons fetched for a listing and draws each as a white polyline on the
 * ready map. It then stores the list on the widget so map screens later opened by openMap receive
 * it. It reaches the MapView and widget through the MapReadyCallback that created it.
 */
package com.aldevex.listingdetails.widgets;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.PolylineOptions;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.search.CoordinateRegionPolygon;

import java.util.ArrayList;

import boundaries.BoundariesTask;
import com.google.android.gms.maps.GoogleMap;

class MapDirectionsWidget$MapReadyCallback$BoundariesCallback implements BoundariesTask.Callback {

    final GoogleMap map;
    final MapDirectionsWidget$MapReadyCallback readyCallback;

    MapDirectionsWidget$MapReadyCallback$BoundariesCallback(MapDirectionsWidget$MapReadyCallback readyCallback, GoogleMap map) {
        this.readyCallback = readyCallback;
        this.map = map;
    }

    @Override
    public void onBoundariesLoaded(ArrayList<CoordinateRegionPolygon> result) {
        // Drawing is skipped without a map, but the boundaries are still saved on the widget
        // below.
        if (map != null) {
            int color = ContextCompat.getColor(readyCallback.mapView.getContext(), android.R.color.white);
            int boundaryWidth = BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.details_map_boundary_width);

            for (CoordinateRegionPolygon area : result) {
                // Null entries in the result are skipped.
                if (area != null) {
                    PolylineOptions options = new PolylineOptions();

                    options.addAll(area.toLatLngs());
                    options.color(color);
                    options.width(boundaryWidth);

                    map.addPolyline(options);
                }
            }
        }

        // The result is copied into a new list, so the widget does not hold the list object passed
        // to this callback.
        readyCallback.widget.boundaries = new ArrayList<>(result);
    }

}
