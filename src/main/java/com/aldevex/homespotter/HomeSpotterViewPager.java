/*
 * Makes a ViewPager wrap its content: when its height is not fixed, it measures its current pages
 * at their natural height and fixes its own height to the tallest.
 */
package com.aldevex.homespotter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Property detail pager of the HomeSpotter overlay. Laid out with a wrap-content height, it takes
 * the height of its tallest page.
 */
public class HomeSpotterViewPager extends ViewPager {

    public HomeSpotterViewPager(Context context) {
        super(context);
    }

    public HomeSpotterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only AT_MOST and UNSPECIFIED heights are recomputed; an exact height from the parent
        // passes through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            // Only pages the pager holds as children at this moment count: with pages of 120 and
            // 200 px the height becomes 200, and with no children it becomes 0.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
