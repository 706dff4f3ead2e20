package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * The web application an action opens at url.
 */
@Serializable
data class FeedApplication(
    val url: String? = null,
)
