package com.aldevex.activityfeed.vm

import org.threeten.bp.OffsetDateTime

/**
 * Display fields for one feed event, plus the time it occurred.
 */
interface FeedEventDetails {
    val timestamp: OffsetDateTime
    val headline: String
    val detail: String
    val summary: String
}
