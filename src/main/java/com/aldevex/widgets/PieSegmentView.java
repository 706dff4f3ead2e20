/*
 * Draws one pie slice as a determinate ProgressBar: a gradient drawable tinted with the segment
 * colour is its progress drawable, with a maximum of 100. Slice values from XML or setPiePortion
 * are halved into progress, while fillPie sets 100 directly. setRotationAngle turns the slice, and
 * animateScale resizes it at once.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.aldevex.R;

public class PieSegmentView extends ProgressBar {

    private int piePortion;
    private int segmentColor;

    public PieSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the colour and value from the MortgageCalculatorGraphView attribute set; both
        // default to 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MortgageCalculatorGraphView, 0, 0);
        try {
            segmentColor = a.getInteger(R.styleable.MortgageCalculatorGraphView_mc_color, 0);
            piePortion = toProgress(a.getInteger(R.styleable.MortgageCalculatorGraphView_mc_progress, 0));
        } finally {
            a.recycle();
        }

        setupPie();
    }

    /**
     * Halves and rounds a slice value into progress; for example, 75 gives 37.5, which rounds to
     * 38 out of 100.
     */
    private int toProgress(double pieSliceValue) {
        return (int) Math.round(pieSliceValue * 0.50);
    }

    private void setupPie() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setIndeterminate(false);
        setMax(100);
        setProgress(piePortion);

        // The cast needs mc_pie to resolve to a GradientDrawable.
        GradientDrawable pieSegmentDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.mc_pie);
        pieSegmentDrawable.setColor(segmentColor);
        setProgressDrawable(pieSegmentDrawable);
    }

    public void fillPie() {
        // Sets progress straight to the maximum, skipping the halving in toProgress.
        piePortion = 100;
        setProgress(piePortion);
    }

    public void setRotationAngle(float angle) {
        // The angle is negated, so 90 turns the view to -90 degrees.
        this.setRotation(angle * -1.0f);
    }

    public void animateScale(float toSize) {
        // The width is read at call time and is 0 before layout. A zero duration with fillAfter
        // applies the scale at once and keeps it.
        Animation anim = new PieScaleAnimation(toSize, getWidth());
        anim.setDuration(0);
        anim.setFillAfter(true);
        startAnimation(anim);
    }

    public int getPiePortion() {
        return piePortion;
    }

    public void setPiePortion(double portion) {
        piePortion = toProgress(portion);
        setProgress(piePortion);
    }

    public void setSegmentColor(int color) {
        // Recolours the current drawable without updating segmentColor.
        GradientDrawable piePart = (GradientDrawable) getProgressDrawable();
        if (piePart != null) {
            piePart.setColor(color);
        }
    }

    class PieScaleAnimation extends Animation {

        private float scale;
        private float width;

        public PieScaleAnimation(float scale, float width) {
            this.scale = scale;
            this.width = width;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            matrix.postScale(scale, scale);
            // After scaling, moves down by half the difference between width/scale and width; for
            // example, width 200 at scale 0.5 gives (400 - 200) / 2 = 100 px.
            matrix.postTranslate(0, (((width / scale) - width) / 2));
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }
    }

}
