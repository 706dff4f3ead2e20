/*
 * Draws one marker of a vertical history timeline: a filled dot centered in the view, plus a
 * connecting line whose extent depends on the dot type. A Both type runs the line the full height,
 * Start from the top to the center, and End from the center to the bottom. With no dot type, as
 * from the XML constructor, only a white dot is drawn.
 */
package com.aldevex.listingdetails.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aldevex.R;
import com.aldevex.listingdetails.models.HistoryRowData;

public class HistoryIconView extends View {

    private Paint fillPaint;
    private Paint linePaint;
    private int dotInset;
    private HistoryRowData.DotType dotType;

    public HistoryIconView(Context context, HistoryRowData.DotType dotType, int dotColor) {
        super(context);
        initPaints(dotType, dotColor);

    }

    public HistoryIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(null, Color.WHITE);
    }

    private void initPaints(HistoryRowData.DotType dotType, int dotColor) {
        this.dotType = dotType;
        dotInset = getResources().getDimensionPixelOffset(R.dimen.large_padding);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(dotColor);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xffe0e0e0);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A line width of 2dp, converted to pixels with the screen density.
        linePaint.setStrokeWidth(2 * (getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int centerX = getWidth()/2;
        int centerY = getHeight()/2;
        // Without a dot type only the dot itself is drawn
        if (dotType != null) {
            switch (dotType) {
                case Both:
                    canvas.drawLine(centerX, 0, centerX, getHeight(), linePaint);
                    break;
                case Start:
                    canvas.drawLine(centerX, 0, centerX, centerY, linePaint);
                    break;
                case End:
                    canvas.drawLine(centerX, centerY, centerX, getHeight(), linePaint);
                    break;
            }
        }
        // The dot fits the smaller side minus the inset. For example, a 48x64 view with a 16px
        // inset gives a radius of (48 - 16) / 2 = 16.
        int radius = (Math.min(getMeasuredWidth(), getMeasuredHeight()) - dotInset) /2;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
    }
}
