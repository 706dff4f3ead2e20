/*
 * Extends the zoom view for square cropping: it forces center-crop scaling and draws a dashed
 * white circle over the image. getCroppedBitmap renders the view with that overlay suppressed into
 * a square bitmap, scaled to the source's resolution at the current zoom. An optional progress
 * reveal dims the view and sweeps a clockwise wedge from the top, redrawing the image inside it,
 * while onDraw steps animatedProgress toward progress and invalidates itself until it catches up.
 * progressEnabled, progress and animatedProgress are shared by the setters, layout and onDraw, and
 * only the first two survive state saving.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import logging.Logger;

/**
 * Zoomable image view with a dashed circular crop outline and an optional
 * animated progress reveal.
 */
public class CropImageView extends ZoomImageView {

    private static final String TAG = CropImageView.class.getSimpleName();

    /**
     * Dashed 12px stroke; the circle radius leaves 6px, half the stroke, so the outline stays
     * inside the view.
     */
    private Paint borderPaint;
    private Paint fillPaint;
    private boolean progressEnabled;
    private RectF outerRect;
    /**
     * Square around the view's centre whose inscribed circle reaches the view's corners, so a
     * wedge drawn on it covers the whole view at 100%.
     */
    private RectF expandedRect;
    /**
     * Target reveal in percent, where 100 maps to a full 360-degree sweep.
     */
    private double progress;
    /**
     * Percentage currently drawn; it trails progress and advances by 1.2 per frame.
     */
    private double animatedProgress;
    private Path innerPath;
    private Path outerPath;
    /**
     * Keeps the reveal drawn even after progressEnabled is cleared.
     */
    private boolean progressComplete;
    /**
     * While true, onDraw skips the circle and overlay so they do not appear in the cropped bitmap.
     */
    private boolean generatingBitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progressEnabled = progressEnabled;
        ss.progress = progress;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        progressEnabled = ss.progressEnabled;
        // Restored progress is drawn at once instead of re-animating from 0.
        animatedProgress = progress = ss.progress;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setScaleType(ScaleType.CENTER_CROP);

        expandedRect = new RectF();
        outerRect = new RectF();
        innerPath = new Path();
        outerPath = new Path();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(12);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{12, 12}, 0));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
    }

    @Override
    protected float getMaxScale() {
        // Zoom is capped at the shorter intrinsic side divided by 100, e.g. 10 for a 1500x1000
        // image; without a drawable the cap is 1.
        if (getDrawable() != null) {
            float width = getDrawable().getIntrinsicWidth();
            float height = getDrawable().getIntrinsicHeight();
            if (height > width) {
                return width / 100;
            } else {
                return height / 100;
            }
        } else {
            return 1;
        }
    }

    /**
     * Needs a drawable and a laid-out view. The view is drawn at its own width into a
     * width-by-width bitmap, so only the top square of a taller view is captured, and the result
     * is then scaled without filtering.
     */
    public Bitmap getCroppedBitmap() {
        setGeneratingBitmap(true);
        float currentScale = getScaleFactor();

        // The output side is the shorter of the intrinsic width and height divided by scale,
        // capped at 1000px.
        float intrinsicWidth = getDrawable().getIntrinsicWidth();
        float intrinsicHeight = getDrawable().getIntrinsicHeight();

        // A 3000x2000 image at scale 1.5 gives 2000 / 1.5 = 1333, capped to 1000; at scale 4 it
        // gives 500.
        int newWidth = (int)(intrinsicHeight / currentScale);
        if (intrinsicHeight > intrinsicWidth) {
            // force aspect ratio of 1:1
            newWidth = (int)(intrinsicWidth / currentScale);
        }
        if (newWidth > 1000) {
            newWidth = 1000;
        }

        int width = getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw runs with generatingBitmap set, so onDraw returns right after the image is painted.
        draw(canvas);

        setGeneratingBitmap(false);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newWidth, false);
        Logger.debug("Output size: " + newWidth + ", " + newWidth);

        return scaled;
    }

    /**
     * The parcel holds a byte for progressEnabled and then a double for progress; the reading
     * constructor must keep the same order.
     */
    protected static class SavedState extends BaseSavedState {
        boolean progressEnabled;
        double progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.progressEnabled = in.readByte() == (byte) 1;
            this.progress = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (progressEnabled ? 1 : 0));
            dest.writeDouble(progress);
        }

        //required field that makes Parcelables from a Parcel
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Also clears both paths, while the rects keep their bounds.
     */
    private void resetProgress() {
        progress = 0;
        animatedProgress = 0;
        outerPath.reset();
        innerPath.reset();
    }

    /**
     * For a 400x300 view, the side is (int)(400 * 1.414) = 565 and the offsets are 82 and 132,
     * giving (-82, -132, 483, 433). Resetting animatedProgress restarts the sweep from the top.
     */
    private void resetRects() {
        outerRect.set(0, 0, getWidth(), getHeight());
        int roundedWidth = (int) (Math.max(getWidth(), getHeight()) * Math.sqrt(2));
        int difference_x = (roundedWidth - getWidth()) / 2;
        int difference_y = (roundedWidth - getHeight()) / 2;
        expandedRect.set(0 - difference_x, 0 - difference_y, roundedWidth - difference_x, roundedWidth - difference_y);
        animatedProgress = 0;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rects depend on the view size, so they are rebuilt after every layout while the
        // reveal is on.
        if (progressEnabled) {
            resetRects();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Every requested type is replaced with CENTER_CROP; init passes CENTER_CROP, so
        // construction logs no warning.
        if (scaleType != ScaleType.CENTER_CROP) {
            Logger.warn("CropImageView requires a 1:1 aspect ratio so scale type of CENTER_CROP must be used. " +
            "It will be set automatically if not specified in the XML attributes.");
        }
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Expects a percentage; later frames animate from animatedProgress toward it.
     */
    public void setProgress(double percent) {
        progress = percent;
        invalidate();
    }

    /**
     * Enabling sizes the rects and restarts the sweep at 0. Disabling clears progress and both
     * paths and redraws with no reveal unless progressComplete is set.
     */
    public void setProgressEnabled(boolean isEnabled) {
        progressEnabled = isEnabled;
        if (isEnabled) {
            resetRects();
        } else {
            resetProgress();
            invalidate();
        }
    }

    /**
     * Switches the image matrix between the zoom view's current and original matrices.
     */
    public void setProgressComplete(boolean isComplete) {
        progressComplete = isComplete;
        if (isComplete) {
            setImageMatrix(getCurrentMatrix());
        } else {
            setImageMatrix(getOriginalMatrix());
        }
    }

    protected void setGeneratingBitmap(boolean generatingBitmap) {
        this.generatingBitmap = generatingBitmap;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half sizes, used as the circle's centre and radius.
        final int width = getWidth() / 2;
        final int height = getHeight() / 2;

        // Drawables that are not BitmapDrawable are treated as absent.
        BitmapDrawable drawable = getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) getDrawable() : null;
        if (drawable != null) {

            if (generatingBitmap) {
                return;
            }

            canvas.drawCircle(width, height, width - 6, borderPaint);

            // The reveal is drawn while complete, while enabled, or while the sweep still trails
            // progress.
            if (progressComplete || progressEnabled || animatedProgress < progress) {
                // An animatedProgress of 25 sweeps 90 degrees, starting at 270 (the top) and
                // running clockwise.
                float segmentSize = (float) (animatedProgress * 360) / 100;
                // Dims the whole view with black at alpha 100 of 255 before the wedges are drawn.
                canvas.drawARGB(100, 0, 0, 0);
                innerPath.reset();
                innerPath.moveTo(expandedRect.centerX(), expandedRect.centerY());
                innerPath.addArc(expandedRect, 270, segmentSize);
                innerPath.lineTo(expandedRect.centerX(), expandedRect.centerY());
                // The white wedge spans the expanded square, so inside the sweep the corners
                // outside the view's inscribed ellipse turn white.
                canvas.drawPath(innerPath, fillPaint);
                outerPath.reset();
                outerPath.moveTo(outerRect.centerX(), outerRect.centerY());
                outerPath.addArc(outerRect, 270, segmentSize);
                outerPath.lineTo(outerRect.centerX(), outerRect.centerY());

                canvas.clipPath(outerPath);
                final Bitmap bitmap = drawable.getBitmap();
                // The bitmap is redrawn with the current zoom matrix, clipped to the inner wedge,
                // so the swept part shows the image above the dim layer.
                canvas.drawBitmap(bitmap, getCurrentMatrix(), null);
                // Advances by 1.2 per frame until it reaches progress or 100; reaching 60 takes
                // about 50 redraws.
                if (animatedProgress < 100 && animatedProgress < progress) {
                    animatedProgress += 1.2;
                    invalidate();
                }
                // Once the reveal is off and the sweep has caught up, progress and the paths are
                // cleared, so the next frame draws no reveal unless progressComplete is set.
                if (!progressEnabled && animatedProgress >= progress) {
                    resetProgress();
                }
            }
        }
    }
}
