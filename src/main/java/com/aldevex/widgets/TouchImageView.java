/*
 * The zoom state is a scale factor plus zoomMatrix. Pinches and double taps both go through
 * zoomBy, which switches to a matrix scale type on the first zoom. Drags shift the same matrix,
 * and applyZoomMatrix pulls it back into the view before it is set. Returning to scale 1 always
 * goes through setScaleType, which restores the resting scale type. While zoomed, onTouchEvent
 * lets the parent take a swipe only once the picture has nothing left to pan horizontally.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Web image that can be pinched or double-tapped to zoom (up to MAX_SCALE) and dragged while
 * zoomed. A single tap outside the drawn image is reported to the OutsideImageListener.
 */
public class TouchImageView extends WebImage {

    public interface OutsideImageListener {
        void onOutsideImageClick();
    }

    /**
     * Upper bound for scale: four times the resting size.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * The factor a double tap applies from rest, giving scale 2.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The zoom transform, kept apart from the view's image matrix and copied into it by
     * applyZoomMatrix.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * getBounds reuses this rectangle on every call, so a returned rectangle changes on the next
     * call.
     */
    private final RectF imageBounds = new RectF();
    /**
     * Zoom relative to the resting scale type. A value of 1 means unzoomed, and isZoomed is true
     * only above 1.
     */
    private float scale = 1f;
    /**
     * The scale type to return to when zoom ends. It is never MATRIX, because setScaleType stores
     * only other types.
     */
    private ScaleType restingScaleType;
    private OutsideImageListener outsideImageListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        restingScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the scale by that step's factor, around the point
                // between the fingers.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture, so
                // taps, double taps and scrolls are recognised.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The tap is tested against the drawn picture's bounds; with no drawable, the
                // whole view counts as the image.
                if (outsideImageListener != null && !getDisplayedBounds().contains(e.getX(), e.getY())) {
                    outsideImageListener.onOutsideImageClick();
                    return true;
                }
                // Taps on the picture, or any tap when no listener is set, go to the view's normal
                // click handling.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom goes back to rest, and an unzoomed picture
                // doubles in size around the tap.
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                // The distances are how far the finger moved since the last event, so negating
                // them moves the picture with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyZoomMatrix();
                return true;
            }
        });
    }

    public void setOnOutsideImageListener(OutsideImageListener listener) {
        outsideImageListener = listener;
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // A MATRIX type is not recorded and leaves scale unchanged; any other type ends the zoom
        // and becomes the resting type.
        if (scaleType != ScaleType.MATRIX) {
            restingScaleType = scaleType;
            scale = 1f;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts unzoomed
        if (scale != 1f && restingScaleType != null) {
            setScaleType(restingScaleType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (isZoomed()) {
            // The parent may not intercept while the picture can still pan either way. Unzoomed,
            // nothing is requested and the parent keeps its own handling.
            getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(1) || canScrollHorizontally(-1));
        }
        // Always claims the event, so the whole gesture stays with this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed()) {
            return false;
        }
        RectF bounds = getDisplayedBounds();
        // One pixel of slack keeps rounding from reporting a pan that is not there. For example, a
        // right edge at 1000.5 in a 1000 px view counts as nothing left to pan.
        return direction < 0 ? bounds.left < -1f : bounds.right > getWidth() + 1f;
    }

    private void resetZoom() {
        // Goes through the override, which also sets scale back to 1. FIT_CENTER is used if no
        // resting type was recorded.
        setScaleType(restingScaleType != null ? restingScaleType : ScaleType.FIT_CENTER);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the matrix the resting scale type draws with
            zoomMatrix.set(getImageMatrix());
            // Calling super skips the override, so the switch leaves restingScaleType and scale
            // untouched.
            super.setScaleType(ScaleType.MATRIX);
        }
        // Example: at scale 1.5, a factor of 3 would give 4.5, which is capped at 4, so the matrix
        // is scaled by 4 / 1.5 about the focus point.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // Pinching down to the resting size or below ends the zoom instead of shrinking the
        // picture.
        if (newScale == 1f) {
            resetZoom();
            return;
        }
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        applyZoomMatrix();
    }

    /**
     * Keeps the zoomed picture covering the view where it is larger than it, centred where not.
     */
    private void applyZoomMatrix() {
        RectF bounds = getBounds(zoomMatrix);
        float dx = 0, dy = 0;
        // Example for a 1000 px wide view: a picture 800 px wide with its left edge at 50 gets dx
        // = (1000 - 800) / 2 - 50 = 50, which centres it. A 2000 px picture with its left edge at
        // 30 gets dx = -30, so no gap shows.
        if (bounds.width() <= getWidth()) {
            dx = (getWidth() - bounds.width()) / 2f - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2f - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        // Runs after every scale or drag, so each zoom or pan ends with the picture placed by
        // these rules.
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(zoomMatrix);
    }

    private RectF getDisplayedBounds() {
        return getBounds(getImageMatrix());
    }

    private RectF getBounds(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // With no drawable, the bounds are the whole view.
            imageBounds.set(0, 0, getWidth(), getHeight());
        } else {
            imageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(imageBounds);
            // The image matrix works inside the padding, so the offset turns the result into view
            // coordinates, the ones touch events use.
            imageBounds.offset(getPaddingLeft(), getPaddingTop());
        }
        return imageBounds;
    }
}
