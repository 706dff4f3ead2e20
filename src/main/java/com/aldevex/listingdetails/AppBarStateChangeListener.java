/*
 * Turns the app bar's vertical scroll offset into one of three states and tells a subclass only
 * about changes. The library calls onOffsetChanged whenever the offset changes. That method
 * compares the new state with the stored one and calls onStateChanged only when they differ.
 */
package com.aldevex.listingdetails;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so an offset that first lands in the middle range produces no callback.
     */
    private State currentState = State.IDLE;
    private final int collapseThreshold;

    public AppBarStateChangeListener(int collapseThreshold) {
        this.collapseThreshold = collapseThreshold;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // A zero offset always means expanded. With a scroll range of 300 and a threshold of 20,
        // offsets of -280 and below count as collapsed, and -100 is idle.
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - collapseThreshold) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
