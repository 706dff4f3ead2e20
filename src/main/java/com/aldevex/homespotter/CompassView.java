/*
 * Draws a compass overlay: a translucent black disc with a red rim, N/S/E/W letters around it, a
 * gray wedge turned by heading[0], and one dot for each AnnotationLocation, placed by its bearing
 * and by its distance relative to the farthest one. setCoordinates copies the list, raises
 * maxDistance and posts a redraw, while drawWithHeading stores a new heading array and draws
 * straight to the given canvas. init sets density before any dpToPx call. Density, the dot colors
 * and navMenuShown are static, so the most recently constructed view sets them for every instance.
 */
package com.aldevex.homespotter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aldevex.BaseApplication;
import com.aldevex.R;

import java.util.ArrayList;
import java.util.List;

public class CompassView extends FrameLayout {

    private static int dotColor;
    private static int selectedDotColor;
    private static float density;

    /**
     * True on tablets, where onDraw shifts the compass center and the E/W letters right by the
     * navigation menu width.
     */
    private static boolean navMenuShown;

    private Path sectorPath;
    private RectF bounds;
    private Paint paint;
    private int radius;
    private int strokeWidth;
    private int textSize;
    private int arcAngle = 50;
    /**
     * Only element 0 is read, as the wedge rotation in degrees.
     */
    private float[] heading = new float[3];

    /**
     * maxDistance is compared but never reset, so it holds the largest distance from any list
     * passed so far.
     */
    private float maxDistance;
    private List<AnnotationLocation> coordinates = new ArrayList<AnnotationLocation>();

    public CompassView(Context context) {
        super(context);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        navMenuShown = (BaseApplication.isTablet()) ? true : false;

        density = getResources().getDisplayMetrics().density;
        radius = dpToPx(46);
        textSize = dpToPx(20);
        strokeWidth = dpToPx(2);

        sectorPath = new Path();
        bounds = new RectF();
        paint = new Paint();

        dotColor = getResources().getColor(R.color.compass_dot_color);
        selectedDotColor = getResources().getColor(R.color.compass_dot_selected_color);

        setWillNotDraw(false);
    }

    /**
     * Rounds to whole pixels, e.g. 46 dp at density 2.625 gives 120.75 and so 121 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * density);
    }

    public void drawWithHeading(Canvas canvas, float[] heading) {
        this.heading = heading;

        draw(canvas);
    }

    public void setArcAngle(int arcAngle) {
        // Out-of-range values fall back to 50 instead of being clamped, so 80 becomes 50 rather
        // than 75.
        this.arcAngle = (arcAngle < 30 || arcAngle > 75) ? 50 : arcAngle;
    }

    public void setCoordinates(List<AnnotationLocation> coordinates) {
        this.coordinates.clear();

        if (coordinates != null) {
            this.coordinates.addAll(coordinates);
        }

        for (AnnotationLocation location : this.coordinates) {
            float distance = (float) location.getDistance();
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }

        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        int textOffset = textSize/2;
        int left = getLeft();
        float centerX = left + getWidth()/2;
        // The view's left offset doubles as an inset: it lifts the center above the vertical
        // midpoint, and it spaces the N and S baselines in from the top and bottom.
        float centerY = getBottom() - getHeight()/2 - left;
        int menuWidth = 0;

        if(navMenuShown) {
            menuWidth = (int) getResources().getDimension(R.dimen.navigation_menu_width);
            centerX += menuWidth;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(191);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(0xFFFF0000);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText("N", centerX, getTop() + left, paint);
        canvas.drawText("S", centerX, getBottom() - left, paint);
        canvas.drawText("E", getRight() - textOffset + menuWidth, centerY + textOffset, paint);
        canvas.drawText("W", getLeft() + textOffset + menuWidth, centerY + textOffset, paint);

        paint.setStrokeWidth(strokeWidth + 2);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        sectorPath.reset();
        sectorPath.setFillType(Path.FillType.EVEN_ODD);
        sectorPath.moveTo(centerX, centerY);
        // Reuses bounds as the arc rectangle, which replaces the edges that onLayout stored.
        bounds.set(centerX - radius, centerY - radius, radius + centerX, radius + centerY);
        // Angles are in degrees from the 3 o'clock direction, and integer division sets the start:
        // 50 spans -25 to 25, while 51 spans -25 to 26.
        sectorPath.arcTo(bounds, -arcAngle / 2, arcAngle);
        sectorPath.lineTo(centerX, centerY);
        sectorPath.close();
        canvas.save();
        // The inner save/restore limits the heading rotation to the wedge, so the dots drawn next
        // are not rotated.
        canvas.rotate(heading[0] - 85, centerX, centerY);
        canvas.drawPath(sectorPath, paint);
        canvas.restore();

        float scaleFactor = 0.75f;
        for (AnnotationLocation coordinate : coordinates) {
            float distance = (float) coordinate.getDistance();
            // With radius 92 px, a location at maxDistance gives percentage 1 and a dot 69 px from
            // the center, so the 0.75 factor keeps dots inside three quarters of the disc.
            float percentage = distance / maxDistance;
            float line = percentage * radius * scaleFactor;
            // Bearing is read as radians clockwise from north. Bearing 0 gives angle π/2, so dx is
            // 0 and dy equals line; subtracting dy from centerY puts the dot straight above the
            // center. Bearing π/2 puts it to the right.
            float angle = (float) (-coordinate.getBearing() + Math.PI / 2);
            float dx = (float) (line * Math.cos(angle));
            float dy = (float) (line * Math.sin(angle));

            // Dot radius in dp: 1 gives 3.5, 2 gives 5.25, 3 gives 5.25, and 4 or more is capped
            // at 7.
            int valence = Math.max(1, coordinate.getAnnotationId());
            float dotSize = 1.75f * valence;
            if (valence == 1) {
                dotSize *= 2;
            } else if (valence == 2) {
                dotSize *= 1.5;
            }
            if (dotSize > 7) {
                dotSize = 7;
            }
            float dotSizePx = dpToPx(dotSize);

            paint.setColor(coordinate.isSelected() ? selectedDotColor : dotColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX + dx, centerY - dy, dotSizePx, paint);
            paint.setStrokeWidth(2);
            paint.setColor(getResources().getColor(android.R.color.white));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX + dx, centerY - dy, dotSizePx, paint);

        }

        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            bounds.left = left;
            bounds.top = top;
            bounds.right = right;
            bounds.bottom = bottom;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec size when one is given and the suggested minimum when the spec is
        // unspecified.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
