/*
 * Carries the position of the tapped open house over the event bus; the index is exposed both as a
 * public field and through getIndex.
 */
package com.aldevex.listingdetails.events;

/**
 * Posted when an open house date is tapped; index is the position of the date in the open house
 * list, or -1 when no date was picked.
 */
public class OpenHouseDateEvent {
    public final int index;

    public OpenHouseDateEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
