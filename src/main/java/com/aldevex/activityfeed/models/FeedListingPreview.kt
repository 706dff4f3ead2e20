/*
 * Serializable listing-preview data with null defaults; formatDetails joins the detail strings
 * into one styled line, colouring separators from a resource resolved through the given Context.
 */
package com.aldevex.activityfeed.models

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.aldevex.R
import kotlinx.serialization.Serializable

@Serializable
data class FeedListingPreview(
    val images: List<String>? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val details: List<String>? = null,
    val badge: FeedBadge? = null,
) {
    fun formatDetails(context: Context): Spannable {
        val detailsText = SpannableStringBuilder()
        // Null or empty details yield an empty Spannable; ["a","b"] becomes "a | b" with only the
        // separator coloured.
        details?.forEachIndexed { i, detail ->
            if (i != 0) {
                val separatorColor = ContextCompat.getColor(context, R.color.listing_preview_separator)
                val separatorSpan = ForegroundColorSpan(separatorColor)
                // The exclusive end keeps the separator colour from spreading into the detail
                // appended next.
                detailsText.append(" | ", separatorSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            detailsText.append(detail)
        }
        return detailsText
    }
}
