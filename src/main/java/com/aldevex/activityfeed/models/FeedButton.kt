package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * The button of a feed event: its text and the action a tap runs.
 */
@Serializable
data class FeedButton(
    val text: String? = null,
    val action: FeedAction? = null,
)
