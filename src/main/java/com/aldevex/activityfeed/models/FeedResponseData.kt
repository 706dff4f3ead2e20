package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * One page of the feed: its events, the group actions to splice in on refresh, and whether more
 * pages follow.
 */
@Serializable
data class FeedResponseData(
    val events: List<FeedEvent>? = null,
    val groupActions: List<FeedEvent>? = null,
    val hasMore: Boolean? = null,
)
