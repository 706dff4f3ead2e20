/*
 * Cancels the boundaries download through TaskUtils once the map view is detached from its window.
 * Reattaching does nothing, so a cancelled download is not restarted.
 */
package com.aldevex.listingdetails.widgets;

import android.view.View;

import boundaries.BoundariesTask;
import tasks.TaskUtils;

class MapDirectionsWidget$MapReadyCallback$DetachListener implements View.OnAttachStateChangeListener {

    final BoundariesTask boundariesTask;
    final MapDirectionsWidget$MapReadyCallback readyCallback;

    MapDirectionsWidget$MapReadyCallback$DetachListener(MapDirectionsWidget$MapReadyCallback readyCallback, BoundariesTask boundariesTask) {
        this.readyCallback = readyCallback;
        this.boundariesTask = boundariesTask;
    }

    @Override
    public void onViewAttachedToWindow(View view) {}

    @Override
    public void onViewDetachedFromWindow(View view) {
        TaskUtils.cancel(boundariesTask, true);
    }

}
