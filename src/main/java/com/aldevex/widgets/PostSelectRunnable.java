/*
 * Sends a SortChangeEvent carrying the clicked option's field and label to the event bus once the
 * listener's post delay has passed.
 */
package com.aldevex.widgets;

import com.aldevex.util.SortUtil;
import events.EventBus;

class PostSelectRunnable implements Runnable {

    final SortOptionClickListener listener;

    PostSelectRunnable(SortOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        EventBus.post(new SortUtil.SortChangeEvent(listener.field, listener.label));
    }
}
