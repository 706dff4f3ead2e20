/*
 * Image view that paints a white wedge with a drop shadow across its bottom edge. Whenever a
 * layout pass changes the bounds, buildShadowPath recomputes the shape from the measured size and
 * the screen density. onDraw then paints it over the image. init forces software rendering so that
 * the paint's shadow layer is drawn.
 */
package com.aldevex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CoveredImageView extends AppCompatImageView {

    Point bottomLeft;
    Point notchPoint;
    Point bottomRight;

    Path shadowPath;
    Paint shadowPaint;

    /**
     * Static, so it is shared by all instances and overwritten by each instance's init.
     */
    static float density = 1;

    public CoveredImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoveredImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        shadowPath = new Path();
        shadowPaint = new Paint();
        bottomLeft = new Point();
        notchPoint = new Point();
        bottomRight = new Point();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    void buildShadowPath() {
        // A 10dp shadow radius, which comes to 30px at a density of 3.
        int shadowRadius = (int) (density * 10);
        shadowPaint.setColor(0xFFFFFFFF);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, 0, -1, 0xAA000000);

        // The shape is widened by the radius on the right and starts at minus the radius on the
        // left, so its side edges fall outside the view. For example, with width 1080, density 3
        // and height h, the points are (-30,h), (1110,h-156) and (1110,h), and the shape then
        // drops 30px below the bottom edge before closing. The top edge therefore slopes from the
        // bottom-left corner up to 52dp above the bottom on the right.
        int paddedWidth = getMeasuredWidth() + shadowRadius;
        int paddedHeight = getMeasuredHeight();

        bottomLeft.set(0 - shadowRadius, paddedHeight);
        notchPoint.set(paddedWidth, paddedHeight - (int)(density * 52.0f));
        bottomRight.set(paddedWidth, paddedHeight);

        // The path is reset first, so each layout change replaces the wedge rather than adding
        // another to the same path.
        shadowPath.reset();
        shadowPath.setFillType(Path.FillType.EVEN_ODD);
        shadowPath.moveTo(bottomLeft.x, bottomLeft.y);
        shadowPath.lineTo(notchPoint.x, notchPoint.y);
        shadowPath.lineTo(bottomRight.x, bottomRight.y);
        shadowPath.lineTo(bottomRight.x, bottomRight.y + shadowRadius);
        shadowPath.lineTo(bottomLeft.x, bottomLeft.y + shadowRadius);
        shadowPath.close();

    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after super.onDraw, so the wedge sits on top of the image. Before the first layout
        // the path is empty and nothing extra is painted.
        canvas.drawPath(shadowPath, shadowPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The path is rebuilt only when the bounds change, since an unchanged size gives the same
        // shape.
        if (changed)
            buildShadowPath();
    }
}
