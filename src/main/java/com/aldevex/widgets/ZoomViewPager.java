/*
 * Overrides only ViewPager's two touch entry points and passes each event to the superclass
 * unchanged inside a try. When the superclass throws IllegalArgumentException, the event is
 * reported as not handled; any other exception still propagates.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager for zoomable pages. Pages that can still pan report it through
 * canScrollHorizontally, which keeps the pager from taking the drag; multi-touch events that the
 * pager's own tracking rejects with an IllegalArgumentException during a pinch are ignored.
 */
public class ZoomViewPager extends ViewPager {

    public ZoomViewPager(Context context) {
        super(context);
    }

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child page, so the pager does not take
            // over a pinch in progress.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event counts as unhandled and is dropped; the paging state stays as the
            // superclass left it.
            return false;
        }
    }
}
