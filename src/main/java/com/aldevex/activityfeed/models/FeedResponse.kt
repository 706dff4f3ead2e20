/*
 * Wraps a decoded feed reply, with status and data both required when decoding.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedResponse(
    val status: String,
    val data: FeedResponseData
)
