/*
 * Serializable listing reference; each field is nullable and defaults to null.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedListing(
    val addr: String? = null,
    val mlsID: Int? = null,
    val mlsNumber: String? = null,
)
