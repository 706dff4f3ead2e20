package com.aldevex.commute

import android.content.Context
import androidx.core.content.ContextCompat
import com.aldevex.R
import java.util.Locale

object CommuteTimeHelper {

    /*
     * Format a time number of a day into text.
     *
     * @param timeNumber the number of 15 minute steps after 6:00 AM
     * @param twoLines a flag denoting whether the meridiem will be placed on the
     *      same line as the time or on a second line
     */
    @Suppress("ConstantConditionIf")
    @JvmStatic
    fun formatClockTime(timeNumber: Int, twoLines: Boolean = false): String {
        // Step 0 maps to 6:00 AM: (0 + 24) * 15 = 360 minutes. Step 14 gives 570 minutes, which is
        // 9:30 AM.
        val minutesPastMidnight = (timeNumber + 24) * 15

        val hours = minutesPastMidnight / 60
        val minutes = minutesPastMidnight % 60

        // Hours 0–11 are AM and 12 or more are PM. Step 24 gives 720 minutes, which formats as
        // "12:00 PM".
        val x = hours / 12

        val amOrPm = if (x == 0) "AM" else "PM"

        // Hour 12 stays 12 rather than becoming 0. Only 13 and above wrap, so 13 becomes 1.
        val hours12 = if (hours < 13) hours else hours % 12

        val locale = Locale.getDefault()

        return if (twoLines) {
            String.format(locale, "%d:%02d \n%s", hours12, minutes, amOrPm)
        } else {
            String.format(locale, "%d:%02d %s", hours12, minutes, amOrPm)
        }
    }

    @JvmStatic
    fun formatClockTimeOneLine(timeNumber: Int): String {
        return formatClockTime(timeNumber, false)
    }

    /*
     * Format a time number of a day into text.
     *
     * @param timeNumber the number of 15 minute steps after 6:00 AM
     */
    fun formatTimeOfDay(timeNumber: Int): String {
        // Same step scale as formatClockTime, but in 24-hour form with zero seconds. Step 14 gives
        // "09:30:00".
        val minutes = (timeNumber + 24) * 15

        val hours = minutes / 60
        val minutesRemainder = minutes % 60

        return String.format(Locale.getDefault(), "%02d:%02d:00", hours, minutesRemainder)
    }

    @JvmStatic
    fun formatMinutes(minutes: Int): String {
        return String.format(Locale.getDefault(), "%d min", minutes)
    }

    fun getTypeFillColor(context: Context, position: Int): Int {
        // Any position other than 0 or 1, including -1, falls through to the third color.
        return when (position) {
            0 -> ContextCompat.getColor(context, R.color.commute_type_one_fill)
            1 -> ContextCompat.getColor(context, R.color.commute_type_two_fill)
            else -> ContextCompat.getColor(context, R.color.commute_type_three_fill)
        }
    }

    @JvmStatic
    fun getTypeColor(context: Context, position: Int): Int {
        // Matches getTypeFillColor: positions other than 0 or 1 use the third color.
        return when (position) {
            0 -> ContextCompat.getColor(context, R.color.commute_type_one)
            1 -> ContextCompat.getColor(context, R.color.commute_type_two)
            else -> ContextCompat.getColor(context, R.color.commute_type_three)
        }
    }
}
