/*
 * Returns a ProgressTextView to its idle state by turning its loading flag off; a null view is
 * ignored.
 */
package com.aldevex.util;

import com.aldevex.widgets.ProgressTextView;

/**
 * Helpers for progress buttons.
 */
public class ProgressViewUtils {

    /**
     * Back to the resting state: no spinner, and the view's own text.
     */
    public static void resetProgressView(ProgressTextView view) {
        if (view != null) {
            view.setIsLoading(false);
        }
    }
}
