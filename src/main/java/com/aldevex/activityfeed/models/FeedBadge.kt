package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * The status badge of a listing preview; the colors are "#RRGGBB" strings.
 */
@Serializable
data class FeedBadge(
    val text: String? = null,
    val backgroundColor: String? = null,
    val textColor: String? = null,
)
