/*
 * Carries an optional title and list of string ids, each nullable and defaulting to null.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedListingsList(
    val title: String? = null,
    val ids: List<String>? = null
)
