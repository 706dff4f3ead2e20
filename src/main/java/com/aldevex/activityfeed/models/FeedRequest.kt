/*
 * Builds a feed request where only limit must be given, and every other field has a default.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedRequest(
    val feedGroup: String = "agent_activity",
    val limit: Int,
    val version: Int = 3,
    val eventIdCursor: String? = null,
    val direction: String? = null,
)
