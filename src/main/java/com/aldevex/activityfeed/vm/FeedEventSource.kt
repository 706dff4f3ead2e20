/*
 * Contract for objects exposing one FeedEvent through a read-only property.
 */
package com.aldevex.activityfeed.vm

import com.aldevex.activityfeed.models.FeedEvent

interface FeedEventSource {
    val event: FeedEvent
}
