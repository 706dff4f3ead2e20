// Stand-in for com.google.android.gms.maps.Projection (play-services-maps, not served here): converts between
// screen points and coordinates with a Web Mercator projection centred on the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_SIZE = 256.0;
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Only the camera's target and zoom enter the conversion; bearing and tilt are ignored, unlike
     * the real Projection, which accounts for both.
     */
    public LatLng fromScreenLocation(Point point) {
        double worldSize = worldSize(camera.zoom);
        double x = worldX(camera.target) * worldSize + (point.x - width / 2.0);
        double y = worldY(camera.target) * worldSize + (point.y - height / 2.0);
        return fromWorld(x / worldSize, y / worldSize);
    }

    public Point toScreenLocation(LatLng location) {
        double worldSize = worldSize(camera.zoom);
        double x = (worldX(location) - worldX(camera.target)) * worldSize + width / 2.0;
        double y = (worldY(location) - worldY(camera.target)) * worldSize + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    static double worldX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0;
    }

    static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double longitude = x * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
