/*
 * Extends ScrollView to report vertical gestures to an optional listener while normal scrolling
 * goes on. While the view is scrolled to the top, a downward drag is reported as a fraction of
 * pullRange. Otherwise movement direction gives swipe-down or swipe-up calls, and lifting the
 * finger gives a release call.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.aldevex.R;

public class MortgageCalculatorScrollView extends ScrollView {
    public interface OverScrollListener {

        void onSwipeDown();

        void onOverScroll(float percentage);

        void onRelease();

        void onSwipeUp();
    }

    private OverScrollListener overScrollListener;

    /**
     * The pull distance that maps to a fraction of 1.0: the screen height minus the graph height
     * dimension. Example: with a 1920-pixel screen and a 600-pixel graph it is 1320, so a
     * 132-pixel pull reports 0.1.
     */
    private float pullRange;
    private float pullStartY;
    private float touchStartY;
    private float lastY;

    public MortgageCalculatorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPullRange(context);
    }

    private void initPullRange(Context context) {
        pullRange = context.getResources().getDisplayMetrics().heightPixels - context.getResources().getDimension(R.dimen.mortgage_calculator_graph_height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float yDiff = Math.abs(ev.getY() - touchStartY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                pullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that stay within the touch slop of the down point are ignored and leave
                // lastY unchanged.
                if (yDiff < touchSlop) {
                    break;
                }

                boolean scrolledToTop = getScrollY() == 0;
                if (pullStartY > 0) {
                    float percentage = (ev.getY() - pullStartY) / pullRange;
                    // Pulls below 1% of the range are not reported as progress; they fall through
                    // to the direction checks.
                    if (scrolledToTop && percentage >= 0.01) {
                        //At the top and still pulling down, so update the progress
                        if (overScrollListener != null) {
                            overScrollListener.onOverScroll(percentage);
                        }
                    }
                    else if (ev.getY() > lastY && overScrollListener != null) {
                        overScrollListener.onSwipeDown();
                    }
                    else if (ev.getY() < lastY && overScrollListener != null) {
                        overScrollListener.onSwipeUp();
                    }
                } else if (scrolledToTop) {
                    if (overScrollListener != null) {
                        //No pull in progress, so reset any progress
                        overScrollListener.onRelease();
                    }
                }
                // Compared with the next move event to tell whether the swipe is going down or up.
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (overScrollListener != null) {
                    overScrollListener.onRelease();
                }
                break;
        }

        // Every event still reaches ScrollView, so normal scrolling keeps working alongside the
        // callbacks.
        return super.onTouchEvent(ev);
    }

    public void setOverScrollListener(OverScrollListener l) {
        overScrollListener = l;
    }
}
