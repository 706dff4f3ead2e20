/*
 * Formats a ZonedDateTime three ways for the activity feed: two texts through Android's DateUtils
 * and one through a fixed pattern. The DateUtils texts go through epoch milliseconds, so they show
 * the day in the device's time zone. The pattern text uses the ZonedDateTime's own zone.
 */
package com.aldevex.util

import android.content.Context
import android.text.format.DateUtils
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Date texts of the activity feed: the toolbar title, and the large and small parts of a day header.
 */
object DateFormatter {
    /**
     * Built once and reused, since DateTimeFormatter instances are immutable.
     */
    private val smallHeaderFormat = DateTimeFormatter.ofPattern("MMM d")

    /** The full date, as the toolbar shows it while the feed is scrolled to that day ("December 13, 2026"). */
    fun toolbarDateText(dateTime: ZonedDateTime, context: Context): String =
        DateUtils.formatDateTime(
            context,
            dateTime.toInstant().toEpochMilli(),
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        )

    /** The day relative to today ("Today", "Yesterday", "3 days ago", or the date further back). */
    fun headerDateText(dateTime: ZonedDateTime, context: Context): String =
        DateUtils.getRelativeTimeSpanString(
            dateTime.toInstant().toEpochMilli(),
            System.currentTimeMillis(),
            DateUtils.DAY_IN_MILLIS
        ).toString()

    /** The short month and day ("Dec 13"). */
    fun headerSmallDateText(dateTime: ZonedDateTime): String = smallHeaderFormat.format(dateTime)
}
