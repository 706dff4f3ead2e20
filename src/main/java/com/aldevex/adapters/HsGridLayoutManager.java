/*
 * Grid layout manager whose smooth scrolls reuse one LinearSmoothScroller. The scroller takes its
 * direction from this manager's scroll vector and caps each computed scroll time at 300 ms. The
 * manager also turns on predictive item animations.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class HsGridLayoutManager extends GridLayoutManager {
    private LinearSmoothScroller smoothScroller;

    public HsGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);

        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return HsGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // A computed time of 800 ms is clamped to 300, while 120 ms stays as it is, so
                // distant targets are still reached quickly.
                return Math.min(300, super.calculateTimeForScrolling(dx));
            }
        };
    }

    @Override
    public void smoothScrollToPosition(
            RecyclerView recyclerView,
            RecyclerView.State state,
            int position) {
        // The single shared scroller is given the new target and restarted on each call; the
        // recyclerView and state arguments are not used.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
