// Stand-in for com.google.android.gms.maps.model.PolygonOptions (play-services-maps, not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only points, holes, stroke width and both colours, while the Maps SDK class also takes
 * z-index, visibility, geodesic and clickable options.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private final List<List<LatLng>> holes = new ArrayList<>();
    private float strokeWidth = 10.0f;
    private int strokeColor = 0xff000000;
    private int fillColor = 0;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        List<LatLng> hole = new ArrayList<>();
        for (LatLng point : points) {
            hole.add(point);
        }
        holes.add(hole);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
