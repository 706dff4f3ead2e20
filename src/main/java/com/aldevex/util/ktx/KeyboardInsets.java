/*
 * Grows a view's bottom margin, bottom padding or both so that the view clears the on-screen
 * keyboard, and puts back the view's first values once the keyboard goes away. applyKeyboardInsets
 * registers an Insetter listener on the view. On each insets pass, the listener calls
 * isKeyboardDisplayed. That check compares the window's visible frame with the root view's height
 * and decides between the system window bottom inset and the initial bottom value.
 */
package com.aldevex.util.ktx;

import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

import dev.chrisbanes.insetter.Insetter;
import dev.chrisbanes.insetter.OnApplyInsetsListener;

public class KeyboardInsets {

    public static void applyKeyboardInsets(final View view, final boolean applyMargin, final boolean applyPadding) {
        // The listener is invoked on each insets
        // pass with the view's original paddings and margins.
        Insetter.builder().setOnApplyInsetsListener(new OnApplyInsetsListener() {

            @Override
            public void onApplyInsets(@NonNull View v, @NonNull WindowInsetsCompat insets, @NonNull dev.chrisbanes.insetter.ViewState initialState) {
                boolean keyboardVisible = isKeyboardDisplayed(v);
                // While the keyboard shows, padding and margin both take the same system bottom
                // inset. Otherwise each one returns to its own initial value. For example, with an
                // inset of 800px both become 800, and once the keyboard hides, a padding that
                // started at 16 goes back to 16.
                int bottomPadding = keyboardVisible ? insets.getSystemWindowInsetBottom() : initialState.getPaddings().getBottom();
                int bottomMargin = keyboardVisible ? insets.getSystemWindowInsetBottom() : initialState.getMargins().getBottom();
                String tag = "Insetter";
                if (applyMargin) {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    // Views whose layout params carry no margins are left alone, even when
                    // applyMargin is true.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)params;
                        // Skipping an unchanged margin avoids calling setLayoutParams, which would
                        // request another layout pass.
                        if (mParams.bottomMargin != bottomMargin) {
                            mParams.bottomMargin = bottomMargin;
                            v.setLayoutParams(params);
                            if (Log.isLoggable(tag, Log.DEBUG)) {
                                Log.d(tag, String.format(Locale.US, "applyInsetsWhenKeyboardDisplayed. Applied margin to %s: bottom=%d}", v, bottomMargin));
                            }
                        }
                    }
                }
                if (applyPadding) {
                    // Padding is written on every pass, and the current left, top and right
                    // paddings are kept.
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
                    if (Log.isLoggable(tag, Log.DEBUG)) {
                        Log.d(tag, String.format(Locale.US, "applyInsetsWhenKeyboardDisplayed. Applied padding to %s: bottom=%d}", v, bottomPadding));
                    }
                }
            }
        }).applyToView(view);
    }

    // The keyboard counts as shown when the visible frame is more than 100dp shorter than the root view.
    private static boolean isKeyboardDisplayed(@NonNull View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // 100dp is converted to pixels for this screen, so at a density of 2.0 the threshold is
        // 200px.
        int visibleThreshold =
            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, rootView.getResources().getDisplayMetrics()));

        // For example, a root height of 1920 and a visible frame of 1100 give 820, which is above
        // 200, so the keyboard counts as shown.
        int heightDiff = rootView.getRootView().getHeight() - r.height();
        return heightDiff > visibleThreshold;
    }
}
