/*
 * Shows a bitmap that the user can pinch-zoom, double-tap to zoom and drag, drawing it through its
 * own currentMatrix instead of the image view's normal drawing. originalMatrix holds the fitted
 * layout matrix and counts as scale 1. onTouchEvent feeds the scale detector first and the gesture
 * detector only when no pinch is active, and both edit currentMatrix directly. After a pinch ends
 * or a drag lifts, restoreScale and settle animate the "imageMatrix" property, whose overridden
 * setter copies each frame into currentMatrix. Setting an image or a layout change resets both
 * matrices.
 */
package com.aldevex.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import logging.Logger;

public class ZoomImageView extends AppCompatImageView {
    private static final String TAG = ZoomImageView.class.getSimpleName();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    boolean panning;
    /**
     * Upper bound for getScaleFactor. getMaxScale returns this field unless a subclass overrides
     * it.
     */
    private float maxScale = 5f;

    /**
     * currentMatrix is what onDraw uses; originalMatrix is the baseline that scale factors are
     * measured against.
     */
    final Matrix currentMatrix = new Matrix();
    final Matrix originalMatrix = new Matrix();

    /**
     * Last pinch or double-tap focus; animateShrink uses it as the pivot.
     */
    float focusX = 0;
    float focusY = 0;

    private ObjectAnimator animator;

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Copies all nine values each call; an index outside 0..8 returns 0 instead of throwing.
     */
    private static float getMatrixValue(Matrix matrix, int index) {
        final float[] values = new float[9];
        matrix.getValues(values);
        float result = 0;
        if(index >= 0 && index < 9) {
            result = values[index];
        }
        return result;
    }

    /**
     * Returns the horizontal shift that closes a gap at an edge. An image narrower than the view is
     * centred instead. If the left edge sits inside the view (tx > 0), it shifts back by -tx. If
     * the right edge stops short, it shifts right by the gap. For example, with tx=-300, width 500
     * and scaledWidth 700, end is -800 < -700, so dx = -(700-800) = 100.
     */
    private float getDeltaX() {
        final float tx = getMatrixValue(currentMatrix, Matrix.MTRANS_X);
        final float scale = getMatrixValue(currentMatrix, Matrix.MSCALE_X);

        // Needs a drawable to be set.
        final float scaledWidth = getDrawable().getIntrinsicWidth() * scale;

        final float end = tx - getWidth();
        float dx = 0;
        if(scaledWidth < getWidth()) {
            dx = (getWidth() - scaledWidth) / 2 - tx;
        } else if(tx > 0) {
            dx = 0 - tx;
        } else if(end < -scaledWidth) {
            dx = 0 - (scaledWidth + end);
        } else {
            dx = 0;
        }
        return dx;
    }

    /**
     * Vertical counterpart of getDeltaX, using the X scale because every scale here is uniform.
     * With ty=-100, height 800 and scaledHeight 600, the image is shorter than the view, so dy =
     * (800-600)/2 - (-100) = 200 centres it.
     */
    private float getDeltaY() {
        final float ty = getMatrixValue(currentMatrix, Matrix.MTRANS_Y);
        final float scale = getMatrixValue(currentMatrix, Matrix.MSCALE_X);
        final float scaledHeight = getDrawable().getIntrinsicHeight() * scale;
        float dy = 0;
        float dh = getHeight();
        final float end = ty - dh;

        if(scaledHeight < dh) {
            dy = (dh - scaledHeight) / 2 - ty;
        } else if(ty > 0) {
            dy = 0 - ty;
        } else if(end < -scaledHeight) {
            dy = 0 - (scaledHeight + end);
        } else {
            dy = 0;
        }
        Logger.debug("Scale height: " + scaledHeight + " " + dh + " " + end);
        Logger.debug("dy = " + dy);
        return dy;

    }


    // region Lifecycle
    protected void init(Context context) {
        // Runs once from the constructor; both detectors report back to the inner listeners below.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        maxScale = getMaxScale();
    }

    /**
     * If an image setter runs during the superclass constructor, this class's field initializers
     * have not run and the matrices are still null; the check skips the reset in that case.
     */
    private void resetMatrices() {
        if(originalMatrix != null) {
            currentMatrix.set(getImageMatrix());
            originalMatrix.set(currentMatrix);
            focusX = 0;
            focusY = 0;
            animator = null;
            maxScale = getMaxScale();
        }
    }
    // endregion

    // region Accessors
    protected float getMaxScale() {
        return maxScale;
    }

    public Matrix getCurrentMatrix() {
        return currentMatrix;
    }

    public Matrix getOriginalMatrix() {
        return originalMatrix;
    }

    /**
     * Ratio of current to fitted X scale, so 1 means the fitted size. With an original of 0.5 and
     * a current of 1.25, the result is 2.5.
     */
    protected float getScaleFactor() {
        final float originalScale = getMatrixValue(originalMatrix, Matrix.MSCALE_X);
        final float currentScale = getMatrixValue(currentMatrix, Matrix.MSCALE_X);
        return currentScale / originalScale;
    }
    // endregion

    // region Animation
    private void animateMatrix(Matrix startMatrix, Matrix endMatrix) {
        animator = ObjectAnimator.ofObject(this, "imageMatrix", new MatrixEvaluator(), startMatrix, endMatrix);
        animator.setDuration(350);
        animator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!cancelled) {
                    restoreScale();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.start();
    }

    private void animateToOriginal() {
        Logger.debug("fillAnimation()");
        animateMatrix(currentMatrix, originalMatrix);
    }

    /**
     * Returns true only when it started an animation. A ratio below 1 animates back to the fitted
     * matrix, and a ratio above maxScale shrinks to exactly maxScale.
     */
    protected boolean restoreScale() {
        final float scale = getScaleFactor();
        if(scale < 1) {
            animateToOriginal();
            return true;
        } else if(scale > maxScale) {
            animateShrink();
            return true;
        }

        return false;
    }

    /**
     * Multiplies the scale by 1.75 about the tap with no limit check; the restoreScale at the
     * animation's end corrects any overshoot. From a ratio of 1, three double taps give 1.75, 3.06
     * and 5.36, and the last exceeds 5, so a shrink follows.
     */
    protected void zoomInAt(float x, float y) {
        Logger.debug("zoomAnimation(" + x + ", " + y + ")");
        final Matrix endMatrix = new Matrix();
        endMatrix.set(currentMatrix);
        endMatrix.postScale(1.75f, 1.75f, x, y);
        animateMatrix(currentMatrix, endMatrix);
    }

    private void animateShrink() {
        Logger.debug("shrinkAnimation()");
        final float originalScale = getMatrixValue(originalMatrix, Matrix.MSCALE_X);
        final float currentScale = getMatrixValue(currentMatrix, Matrix.MSCALE_X);
        // Brings the ratio back to exactly maxScale. With an original of 0.5, a current of 3
        // (ratio 6) and a max of 5, the factor is 5*0.5/3 ≈ 0.833, and the new scale 2.5 is a
        // ratio of 5.
        final float factor = maxScale * originalScale / currentScale;
        final Matrix endMatrix = new Matrix();
        endMatrix.set(currentMatrix);
        endMatrix.postScale(factor, factor, focusX, focusY);
        animateMatrix(currentMatrix, endMatrix);

    }

    private void clampTranslation() {
        final float dx = getDeltaX();
        final float dy = getDeltaY();
        Logger.debug("dx/dy = " + dx + ", " + dy);
        // Animates only when an edge gap or centring shift exists.
        if(dx != 0 || dy != 0) {
            final Matrix endMatrix = new Matrix();
            endMatrix.set(currentMatrix);
            endMatrix.postTranslate(dx, dy);
            animateMatrix(currentMatrix, endMatrix);
        }
    }

    /**
     * Scale correction takes priority. When it starts, the translation is not clamped in this
     * call, and the follow-up at animation end runs restoreScale, not this method.
     */
    protected void settle() {
        if(!restoreScale()) {
            clampTranslation();
        }
    }

    /**
     * Interpolates each of the nine matrix entries linearly and returns a new Matrix per frame. At
     * fraction 0.5, scales of 1 and 2 give 1.5.
     */
    class MatrixEvaluator implements TypeEvaluator<Matrix> {
        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            final float[] startData = new float[9];
            final float[] endData = new float[9];
            final float[] newData = new float[9];
            startValue.getValues(startData);
            endValue.getValues(endData);
            for(int i = 0; i < newData.length; i++) {
                newData[i] = startData[i] * (1f - fraction) + endData[i] * fraction;
            }
            final Matrix matrix = new Matrix();
            matrix.setValues(newData);
            return matrix;
        }
    }
    // endregion

    // region Gestures
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Claims the down event so the detector goes on to report scrolls and double taps.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            focusX = event.getX();
            focusY = event.getY();
            zoomInAt(event.getX(), event.getY());
            return true;
        }

        /**
         * The distances are the previous position minus the current one, so negating them moves
         * the image with the finger. Marking panning makes the next lift call settle.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            panning = true;
            currentMatrix.postTranslate(-distanceX, -distanceY);
            invalidate();
            return true;
        }
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final Matrix transformMatrix = new Matrix();

            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();

            final float scaleFactor =  detector.getScaleFactor();

            // The pivot is twice the new focus minus the previous one, which adds the focus
            // movement to the zoom. With a previous focus of 100 and a new focus of 110, the pivot
            // is 120. The locals shadow the fields, hence the qualified access.
            transformMatrix.postScale(scaleFactor, scaleFactor, focusX - ZoomImageView.this.focusX + focusX, focusY - ZoomImageView.this.focusY + focusY);
            currentMatrix.postConcat(transformMatrix);
            ZoomImageView.this.focusX = focusX;
            ZoomImageView.this.focusY = focusY;
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Seeding the fields makes the first onScale pivot equal the focus itself, because 2f
            // - f = f.
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only enforces the scale limits; translation is clamped later by settle, when a drag
            // lifts.
            restoreScale();
        }
    }
    // endregion

    // region Overrides
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On a size change, takes the image view's computed fit as the new baseline and drops any
        // zoom.
        if(changed) {
            currentMatrix.set(getImageMatrix());
            originalMatrix.set(currentMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch stops the running animation so the finger takes over from the current frame.
        if(event.getAction() == MotionEvent.ACTION_DOWN && animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean result = scaleDetector.onTouchEvent(event);
        Logger.debug("mScaleDetector result: " + result);

        // The gesture detector sees events only outside a pinch, so panning and double taps do not
        // run during scaling.
        if(!scaleDetector.isInProgress()) {
            Logger.debug("mIsPanning ACTION_UP? " + panning + " " + event.getAction());
            if(panning && event.getAction() == MotionEvent.ACTION_UP) {
                panning = false;
                settle();
            }
            result = gestureDetector.onTouchEvent(event) || result;
            // This logs the combined result of both detectors.
            Logger.debug("mGestureDetector result: " + result);
        }

        // Unclaimed events fall back to the image view's default handling.
        if(!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawables that are not BitmapDrawable are not drawn.
        BitmapDrawable drawable = getDrawable() instanceof BitmapDrawable ? (BitmapDrawable)getDrawable() : null;
        if(drawable != null) {
            // super.onDraw is not called, so the image view's own scaleType drawing never appears;
            // only currentMatrix positions the bitmap.
            canvas.drawBitmap(drawable.getBitmap(), currentMatrix, null);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrices();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrices();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Also the setter the "imageMatrix" animator calls on each frame, which keeps
        // currentMatrix in step with the animation.
        super.setImageMatrix(matrix);
        currentMatrix.set(matrix);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrices();
    }

    // endregion
}
