package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * The saved search an action opens; url is the search's link.
 */
@Serializable
data class FeedSavedSearch(
    val id: String? = null,
    val name: String? = null,
    val url: String? = null,
)
