/*
 * Serializable lead record; every field is nullable and defaults to null.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedLead(
    val leadID: String? = null,
    val leadName: String? = null,
    val sourceType: String? = null,
)
