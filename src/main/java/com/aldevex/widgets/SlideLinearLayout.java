/*
 * Lets a LinearLayout be offset by fractions of its own size, setting translation to width or
 * height times the fraction. Before the first layout the size is zero, so the fraction is stored
 * and a one-time pre-draw listener applies it again once the size is known. The getters return the
 * stored fractions.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class SlideLinearLayout extends LinearLayout {

    /**
     * Stored fractions; these are what the getters return, even while the translation is still
     * waiting for layout.
     */
    float xFraction = 0f;
    float yFraction = 0f;
    /**
     * One listener field serves both axes. Once it is set, the null checks stop another listener
     * from being created.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getXFraction() {
        return xFraction;
    }

    public float getYFraction() {
        return yFraction;
    }

    public void setXFraction(float fraction) {
        xFraction = fraction;
        // At width zero, multiplying would give zero translation, so the work is put off until the
        // next pre-draw pass.
        if (getWidth() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removes itself first, then calls the setter again with the latest stored
                        // value, so the last fraction set before layout is the one applied.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, width 400 and fraction -0.5 give a translationX of -200, which moves
            // the view half its width to the left.
            setTranslationX(getWidth() * fraction);
        }
    }

    public void setYFraction(float fraction) {
        yFraction = fraction;
        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, height 300 and fraction 1 give a translationY of 300, which moves the
            // view down by its full height.
            setTranslationY(getHeight() * fraction);
        }
    }

}
