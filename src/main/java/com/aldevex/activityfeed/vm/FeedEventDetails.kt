/*
 * Contract exposing an event's optional timestamp plus toolbar and header date labels.
 */
package com.aldevex.activityfeed.vm

import org.threeten.bp.OffsetDateTime

interface FeedEventDetails {
    val dateTime: OffsetDateTime?
    val dateToolbarText: String
    val dateHeaderText: String?
    val dateHeaderSmallText: String?
}
