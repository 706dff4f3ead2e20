/*
 * Decodes one feed entry with kotlinx.serialization and exposes its timestamp as a date-time.
 * Every field is nullable and defaults to null, and getDateTime is the only value derived from
 * them.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

/**
 * One activity feed entry as the feed server sends it. Every field defaults, so an entry missing
 * any key still decodes. timestamp is in epoch seconds; position places a group action in the
 * page it is spliced into.
 */
@Serializable
data class FeedEvent(
    val id: String? = null,
    val title: String? = null,
    val action: FeedAction? = null,
    val eventType: String? = null,
    val header: String? = null,
    val subHeader: String? = null,
    val type: String? = null,
    val analyticsEventId: String? = null,
    val timestamp: Long? = null,
    val text: String? = null,
    val listingPreview: FeedListingPreview? = null,
    val button: FeedButton? = null,
    val mapPreview: MapPreview? = null,
    val position: Int? = null,
) {
    /**
     * Reads timestamp as seconds since the epoch at the UTC offset: for example, 60 gives one
     * minute past the epoch at offset Z. A null timestamp gives null rather than a date.
     */
    fun getDateTime(): OffsetDateTime? {
        return timestamp?.let { OffsetDateTime.ofInstant(Instant.ofEpochSecond(it), ZoneOffset.UTC) }
    }
}
