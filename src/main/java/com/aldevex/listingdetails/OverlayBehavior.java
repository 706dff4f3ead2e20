/*
 * Makes its child a CoordinatorLayout touch barrier while the child is shown.
 */
package com.aldevex.listingdetails;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior for a panel laid over the listing details content: while the panel is visible, views
 * behind it get no touches.
 */
public class OverlayBehavior extends CoordinatorLayout.Behavior<View> {

    public OverlayBehavior() {
        super();
    }

    @Override
    public boolean blocksInteractionBelow(@NonNull CoordinatorLayout parent, @NonNull View child) {
        // INVISIBLE and GONE panels stop blocking, so touches reach the content again.
        return child.getVisibility() == View.VISIBLE;
    }
}
