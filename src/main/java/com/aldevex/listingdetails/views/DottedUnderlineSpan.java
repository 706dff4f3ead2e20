/*
 * Draws a span's text unchanged and then a dashed line a fixed offset below its baseline, using a
 * stroke paint built once from dimension resources and a color. getSize reports the width of the
 * span's own character range, while the underline length comes from the string passed to the
 * constructor, measured with the draw paint on the first draw and cached for later draws.
 */
package com.aldevex.listingdetails.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import com.aldevex.BaseApplication;
import com.aldevex.R;

/**
 * A ReplacementSpan that will display the given text with a dotted underline
 */
public class DottedUnderlineSpan extends ReplacementSpan
{

	private Paint linePaint;
	private float underlineOffset;
	private boolean widthMeasured = false;
	private float textWidth;
	private String text;

	public DottedUnderlineSpan(String text)
	{
        // Without an explicit color, the default divider color is resolved through the application
        // instance.
        this(ContextCompat.getColor(BaseApplication.getInstance(), R.color.default_divider_color), text);
	}

	public DottedUnderlineSpan(int color, String text)
	{

		Resources res = BaseApplication.getAppResources();

        float strokeWidth = res.getDimension(R.dimen.dotted_underline_span_stroke_width);
        float dashWidth = res.getDimension(R.dimen.dotted_underline_span_dash_width);
        underlineOffset = res.getDimension(R.dimen.dotted_underline_span_y_offset);

        linePaint = new Paint();
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        // Equal on and off lengths make each dash and each gap the same size, starting at phase 0.
        linePaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0));
        linePaint.setStrokeWidth(strokeWidth);

        this.text = text;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		//draw the text
		canvas.drawText(text, start, end, x, y, paint);

		//measure the length of our text so we know the length of our underline
		if(!widthMeasured)
		{
			// Measured once, so if later draws use a paint with a different text size, the line
			// keeps its first length.
			textWidth = paint.measureText(this.text);
			widthMeasured = true;
		}

		//draw the dotted line
		canvas.drawLine(x, y + underlineOffset, x + textWidth, y + underlineOffset, linePaint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
	{
		return (int)paint.measureText(text, start, end);
	}
}
