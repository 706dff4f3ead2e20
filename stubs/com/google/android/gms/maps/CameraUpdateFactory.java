// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, not served here): builds
// camera moves over a Web Mercator projection with 256-pixel tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The SDK's zoomIn, zoomOut and zoomBy with a focus point are absent here.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(latLng, Projection.clampZoom(zoom), current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height) -> cameraPosition);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(current.target, Projection.clampZoom(zoom), current.tilt, current.bearing));
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(current.target, Projection.clampZoom(current.zoom + amount), current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height) -> fit(current, bounds, width, height, padding));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate((current, w, h) -> fit(current, bounds, width, height, padding));
    }

    /**
     * Pixels are added along world axes, ignoring bearing, where the SDK shifts the view relative
     * to the screen.
     */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((current, width, height) -> {
            double worldSize = Projection.worldSize(current.zoom);
            double x = Projection.worldX(current.target) * worldSize + xPixel;
            double y = Projection.worldY(current.target) * worldSize + yPixel;
            LatLng target = Projection.fromWorld(x / worldSize, y / worldSize);
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        });
    }

    private static CameraPosition fit(CameraPosition current, LatLngBounds bounds, int width, int height,
                                      int padding) {
        LatLng center = bounds.getCenter();
        int w = width - 2 * padding;
        int h = height - 2 * padding;
        // A padded box of zero or less keeps the current zoom here, where the SDK throws
        // IllegalStateException for a view too small after padding.
        if (w <= 0 || h <= 0) {
            return new CameraPosition(center, current.zoom, 0.0f, 0.0f);
        }
        double east = bounds.northeast.longitude;
        if (bounds.southwest.longitude > east) east += 360.0;
        double lngFraction = (east - bounds.southwest.longitude) / 360.0;
        double latFraction = Projection.worldY(bounds.southwest) - Projection.worldY(bounds.northeast);
        double zoomX = lngFraction > 0 ? log2(w / (lngFraction * Projection.TILE_SIZE)) : Projection.MAX_ZOOM;
        double zoomY = latFraction > 0 ? log2(h / (latFraction * Projection.TILE_SIZE)) : Projection.MAX_ZOOM;
        return new CameraPosition(center, Projection.clampZoom((float) Math.min(zoomX, zoomY)), 0.0f, 0.0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
