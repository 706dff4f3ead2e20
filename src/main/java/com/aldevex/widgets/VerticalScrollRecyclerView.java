/*
 * Lets horizontal gestures pass to child views by declining to intercept a touch stream once its
 * accumulated horizontal travel outweighs its vertical travel; otherwise RecyclerView's own
 * interception decides.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalScrollRecyclerView extends RecyclerView {
    private float totalDeltaX;
    private float totalDeltaY;
    private float lastX;
    private float lastY;

    public VerticalScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the totals and records the starting point.
                totalDeltaY = 0.0f;
                totalDeltaX = 0.0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY();
                final float deltaX = ev.getX();
                // Totals add absolute step distances, so back-and-forth motion still counts; steps
                // of (5, 2) then (3, 4) give 8 horizontal against 6 vertical.
                totalDeltaX += Math.abs(deltaX - lastX);
                totalDeltaY += Math.abs(deltaY - lastY);
                lastX = deltaX;
                lastY = deltaY;
                if (totalDeltaX > totalDeltaY) {
                    // Only when the accumulated horizontal movement exceeds the vertical movement
                    // is the user taken to be moving horizontally, so the event is not intercepted.
                    return false;
                }
        }
        // Other actions, and moves that are still mostly vertical, fall through to RecyclerView.
        return super.onInterceptTouchEvent(ev);
    }
}
