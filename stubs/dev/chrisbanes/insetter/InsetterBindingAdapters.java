// Stands in for dev.chrisbanes:insetter-dbx (the data-binding adapters of Insetter; not served here): applies
// the system-window and system-gesture insets to a view's padding and margins per side, on top of the values
// the view had before, through the served Insetter.
package dev.chrisbanes.insetter;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class InsetterBindingAdapters {
    private InsetterBindingAdapters() {
    }

    public static void applyInsetsFromBooleans(View v,
            final boolean padSystemWindowLeft, final boolean padSystemWindowTop,
            final boolean padSystemWindowRight, final boolean padSystemWindowBottom,
            final boolean marginSystemWindowLeft, final boolean marginSystemWindowTop,
            final boolean marginSystemWindowRight, final boolean marginSystemWindowBottom,
            final boolean padSystemGestureLeft, final boolean padSystemGestureTop,
            final boolean padSystemGestureRight, final boolean padSystemGestureBottom,
            final boolean marginSystemGestureLeft, final boolean marginSystemGestureTop,
            final boolean marginSystemGestureRight, final boolean marginSystemGestureBottom) {
        Insetter.Companion.builder().setOnApplyInsetsListener(new OnApplyInsetsListener() {
            @Override
            public void onApplyInsets(View view, WindowInsetsCompat insets, ViewState initialState) {
                Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
                Insets gest = insets.getInsets(WindowInsetsCompat.Type.systemGestures());
                ViewDimensions p = initialState.getPaddings();
                view.setPadding(
                        p.getLeft() + (padSystemWindowLeft ? sys.left : 0) + (padSystemGestureLeft ? gest.left : 0),
                        p.getTop() + (padSystemWindowTop ? sys.top : 0) + (padSystemGestureTop ? gest.top : 0),
                        p.getRight() + (padSystemWindowRight ? sys.right : 0) + (padSystemGestureRight ? gest.right : 0),
                        p.getBottom() + (padSystemWindowBottom ? sys.bottom : 0) + (padSystemGestureBottom ? gest.bottom : 0));
                boolean anyMargin = marginSystemWindowLeft || marginSystemWindowTop || marginSystemWindowRight
                        || marginSystemWindowBottom || marginSystemGestureLeft || marginSystemGestureTop
                        || marginSystemGestureRight || marginSystemGestureBottom;
                if (anyMargin && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    ViewDimensions m = initialState.getMargins();
                    lp.leftMargin = m.getLeft() + (marginSystemWindowLeft ? sys.left : 0) + (marginSystemGestureLeft ? gest.left : 0);
                    lp.topMargin = m.getTop() + (marginSystemWindowTop ? sys.top : 0) + (marginSystemGestureTop ? gest.top : 0);
                    lp.rightMargin = m.getRight() + (marginSystemWindowRight ? sys.right : 0) + (marginSystemGestureRight ? gest.right : 0);
                    lp.bottomMargin = m.getBottom() + (marginSystemWindowBottom ? sys.bottom : 0) + (marginSystemGestureBottom ? gest.bottom : 0);
                    view.setLayoutParams(lp);
                }
            }
        }).applyToView(v);
    }

    /**
     * app:layout_edgeToEdge: lays the view out behind the system bars, through the system UI flags that
     * Insetter's setEdgeToEdgeSystemUiFlags set (the served Insetter 0.6.1 keeps that method only to throw).
     */
    @SuppressWarnings("deprecation")
    public static void setEdgeToEdgeFlags(View view, boolean enabled) {
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        view.setSystemUiVisibility((view.getSystemUiVisibility() & ~flags) | (enabled ? flags : 0));
    }
}
