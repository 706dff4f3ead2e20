/*
 * A drawable that fills the whole canvas with a rounded rectangle and draws one line of text
 * centred on it. The convenience constructors fill in the text size, background colour, white text
 * and corner radius from app resources, then delegate to the full constructor.
 */
package com.aldevex.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import com.aldevex.BaseApplication;
import com.aldevex.R;

/**
 * A ColorDrawable that draws a rounded rectangle with a centered text string
 */
public class PlaceholderDrawable extends ColorDrawable {
    private Paint fillPaint;
    private Paint textPaint;
    private RectF bounds;
    private float cornerRadius;
    private String text;

    @Override
    public void draw (Canvas canvas) {
        // The base colour is transparent, so this paints nothing visible; all visible output comes
        // from the steps below.
        super.draw(canvas);

        // Left and top stay 0, so the rectangle spans from the canvas origin to the canvas size
        // rather than to getBounds().
        bounds.right = canvas.getWidth();
        bounds.bottom = canvas.getHeight();
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

        float textWidth = textPaint.measureText(text);
        // Baseline y is the centre minus the average of descent and ascent; ascent is negative.
        // With height 100, ascent -30 and descent 10, y = 50 - (-20)/2 = 60, which centres the
        // glyphs vertically.
        canvas.drawText(text, (canvas.getWidth() / 2) - (textWidth / 2.0f), (canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2.0f), textPaint);
    }

    public PlaceholderDrawable(String text){
        this(text, BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.placeholder_text_size), ContextCompat.getColor(BaseApplication.getAppContext(), R.color.placeholder_background_color), Color.WHITE, BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.x_small_padding));
    }

    public PlaceholderDrawable(String text, int textSize) {
        this(text, textSize, ContextCompat.getColor(BaseApplication.getAppContext(), R.color.placeholder_background_color), Color.WHITE, BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.x_small_padding));
    }

    public PlaceholderDrawable(String text, int textSize, int backgroundColor, int textColor, boolean useCircle){
        // An oversized radius rounds the corners as far as the rectangle allows, so square bounds
        // draw as a circle.
        this(text, textSize, backgroundColor, textColor, (useCircle)? 999999 : BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.x_small_padding));
    }

    public PlaceholderDrawable(String text, int textSize, int backgroundColor, int textColor, int cornerRadius) {
        // Transparent base colour, so the ColorDrawable itself contributes nothing.
        super(Color.TRANSPARENT);

        this.text = text;
        this.fillPaint = new Paint();
        this.fillPaint.setColor(backgroundColor);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setDither(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.textPaint = new Paint();
        this.textPaint.setColor(textColor);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.textPaint.setTextSize(textSize);

        this.cornerRadius = cornerRadius;
        this.bounds = new RectF();

    }
}
