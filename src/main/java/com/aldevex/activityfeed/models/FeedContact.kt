package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * The contact an action points at.
 */
@Serializable
data class FeedContact(
    val id: String? = null,
    val email: String? = null,
)
