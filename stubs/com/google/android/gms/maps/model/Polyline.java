// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, not served here): a line kept
// in memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything is fixed once built, while the Maps SDK Polyline can still change its points, colour
 * and width.
 */
public final class Polyline {
    private final String id;
    private final Runnable remover;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(String id, PolylineOptions options, Runnable remover) {
        this.id = id;
        this.remover = remover;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        remover.run();
    }
}
