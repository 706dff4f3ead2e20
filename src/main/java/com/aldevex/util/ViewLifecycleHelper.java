/*
 * Registers itself on the view's tree observer in start and unregisters in stop, so the width rule
 * runs on every layout pass in between. Each pass compares the screen width in pixels with the 600
 * dp cap. It then sets the view's layout width to the cap or back to match-parent. Calls to start
 * and stop should come in pairs so that no listener stays registered.
 */
package com.aldevex.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * On tablets, keeps a screen's content view a phone-wide column in the middle of the screen while
 * the screen is started (between start and stop).
 */
public class ViewLifecycleHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    // The widest the content gets, in dp
    private static final int MAX_WIDTH_DP = 600;

    private final Activity activity;
    private final View view;

    public ViewLifecycleHelper(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void start() {
        if (view != null) {
            // Does nothing for a null view; onGlobalLayout depends on this because it uses view
            // without a check.
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void stop() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // Converts dp to pixels. At density 2.0 the cap is 1200 px, so a 1600 px wide screen gets
        // a 1200 px column, while a 1080 px screen stays full width.
        int maxWidth = Math.round(MAX_WIDTH_DP * activity.getResources().getDisplayMetrics().density);
        int width = activity.getResources().getDisplayMetrics().widthPixels > maxWidth ? maxWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        // Params change only when the width differs. setLayoutParams requests a new layout, which
        // fires this listener again, so without this check every pass would start another.
        if (params.width != width) {
            params.width = width;
            // Centring only applies when the parent is a FrameLayout; in other parents the column
            // sits wherever the parent places it.
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
            }
            view.setLayoutParams(params);
        }
    }
}
