/*
 * Lets the user trace freehand shapes over the view by touch. A touch down starts a path, and each
 * move adds a smoothed quadratic segment plus a sampled point. A touch up closes the shape, stores
 * copies of its path and points, and reports the points to a single listener. Stored shapes are
 * drawn with an outline and a translucent fill, while the shape in progress is drawn with the draw
 * stroke. Unless multiple polygons are allowed, each new touch clears earlier shapes.
 */
package com.aldevex.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.aldevex.analytics.HsAnalytics;

import java.util.ArrayList;
import java.util.List;

public class PolygonDrawView extends View {

    /**
     * Receives the finished shape's points in view pixel coordinates.
     */
    public interface PolygonDrawnListener {

        public void onPolygonDrawn(List<Point> drawnPath);
    }

    /**
     * Parallel lists where index i of each describes the same shape; touchEnd and clearPolygons
     * keep them the same length, which onSizeChanged relies on.
     */
    private final List<Path> polygonPaths = new ArrayList<Path>(1);
    private final List<List<Point>> polygonPoints = new ArrayList<List<Point>>(1);
    private final Path currentPath = new Path();
    private final List<Point> currentPoints = new ArrayList<Point>();
    /**
     * The last accepted touch position, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;

    private Paint drawStrokePaint;
    private Paint polygonStrokePaint;
    private Paint polygonFillPaint;
    private PolygonDrawnListener listener;

    /**
     * When false, every ACTION_DOWN discards the shapes drawn before it.
     */
    private boolean allowMultiplePolygons = false;

    public PolygonDrawView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initPaints();
    }

    public PolygonDrawView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Colors are ARGB with alpha in the high byte; widths are in dp and scaled by density in
     * createStrokePaint, but the public width setters pass values through unscaled, as pixels.
     */
    private void initPaints() {

        int drawStrokeColor = 0xc80000FF;
        float drawStrokeWidth = 6;

        int polygonStrokeColor = 0x80000099;
        float polygonStrokeWidth = 2;

        int polygonFillColor = 0x320000FF;

        drawStrokePaint = createStrokePaint(drawStrokeColor, drawStrokeWidth);
        polygonStrokePaint = createStrokePaint(polygonStrokeColor, polygonStrokeWidth);
        polygonFillPaint = createFillPaint(polygonFillColor);
    }

    /**
     * The list passed is currentPoints itself, which onTouchEvent clears right after this call, so
     * a listener that keeps the points must copy them.
     */
    private void notifyPolygonDrawn(List<Point> polygon) {

        if (listener != null && polygon.size() > 1) {

            listener.onPolygonDrawn(polygon);
        }
    }

    /**
     * Moves under 4 px on both axes are ignored; from (100,100), a move to (102,103) is skipped,
     * while (105,101) draws a curve to (102.5,100.5) and records (105,101).
     */
    private void touchMove(float x, float y) {

        final float TOLERANCE = 4;

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= TOLERANCE || dy >= TOLERANCE) {
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;

            currentPoints.add(new Point((int) lastX, (int) lastY));
        }
    }

    /**
     * The start position is not added to currentPoints, so a tap with no accepted move ends with
     * zero points.
     */
    private void touchStart(float x, float y) {

        currentPath.reset();
        currentPoints.clear();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * A shape is kept only with two or more recorded points; path and points are copied because
     * the current ones are reused for the next stroke.
     */
    private void touchEnd() {

        currentPath.close();
        if (currentPoints.size() > 1) {
            polygonPaths.add(new Path(currentPath));
            polygonPoints.add(new ArrayList<Point>(currentPoints));

            HsAnalytics.trackSimpleEvent("draw tool", "draw on map");
        } else {
            currentPoints.clear();
            currentPath.reset();
        }
    }

    /**
     * Shifts the Point objects in place and rebuilds the path from them, so stored points stay in
     * step with what is drawn; curve midpoints use integer division here.
     */
    protected void offsetPath(Path path, List<Point> points, int dx, int dy) {

        if (path != null && points != null) {

            path.reset();

            int lastPointX = -1;
            int lastPointY = -1;

            for (Point p : points) {

                p.x += dx;
                p.y += dy;

                // Both values still at -1 mark the first point, which starts the path with moveTo.
                if (lastPointX < 0 && lastPointY < 0) {

                    path.moveTo(p.x, p.y);

                } else {

                    path.quadTo(lastPointX, lastPointY, (p.x + lastPointX) / 2, (p.y + lastPointY) / 2);
                }

                lastPointX = p.x;
                lastPointY = p.y;
            }

            path.close();
        }
    }

    public void clearPolygons() {

        polygonPaths.clear();
        currentPath.reset();

        polygonPoints.clear();
        currentPoints.clear();
    }

    protected Paint createFillPaint(int color) {

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);

        return p;
    }

    /**
     * Scales the width by screen density; 6 dp at density 2.0 gives 12 px.
     */
    protected Paint createStrokePaint(int color, float strokeWidth) {

        DisplayMetrics dm = getResources().getDisplayMetrics();

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(strokeWidth * dm.density);

        return p;
    }

    public boolean getAllowMultiplePolygons() {

        return allowMultiplePolygons;
    }

    public int getPolygonCount() {

        return polygonPoints.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The outline is drawn first and the fill is painted over it.
        for (Path p : polygonPaths) {

            canvas.drawPath(p, polygonStrokePaint);
            canvas.drawPath(p, polygonFillPaint);
        }
        if (!currentPath.isEmpty()) {

            canvas.drawPath(currentPath, drawStrokePaint);
        }
    }

    /**
     * Keeps shapes centred by shifting them half the size change; a width change from 1080 to 1200
     * moves them 60 px right.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        for (int i = 0; i < polygonPaths.size(); i++) {

            offsetPath(polygonPaths.get(i), polygonPoints.get(i), (w - oldw) / 2, (h - oldh) / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Other actions are ignored, yet true is still returned, so this view consumes every touch
        // event.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                if (!allowMultiplePolygons) {

                    clearPolygons();
                }

                touchStart(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                touchMove(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {

                touchEnd();
                invalidate();
                // Runs after touchEnd and before the reset; if touchEnd discarded the stroke, the
                // list is already empty and no callback happens.
                notifyPolygonDrawn(currentPoints);
                currentPath.reset();
                currentPoints.clear();
                break;
            }
        }

        return true;
    }

    public void setAllowMultiplePolygons(boolean allow) {

        allowMultiplePolygons = allow;
    }

    public void setDrawStrokeColor(int color) {

        drawStrokePaint.setColor(color);
    }

    public void setDrawStrokeWidth(float width) {

        drawStrokePaint.setStrokeWidth(width);
    }

    /**
     * Only one listener can be set; once one is present, any further call throws, including a call
     * with null.
     */
    public void setOnPolygonDrawnListener(PolygonDrawnListener listener) {

        if (this.listener != null) {
            throw new IllegalArgumentException("Listener already set");
        }
        this.listener = listener;
    }

    public void setPolygonFillColor(int color) {

        polygonFillPaint.setColor(color);
    }

    public void setPolygonStrokeColor(int color) {

        polygonStrokePaint.setColor(color);
    }

    public void setPolygonStrokeWidth(float width) {

        polygonStrokePaint.setStrokeWidth(width);
    }
}
