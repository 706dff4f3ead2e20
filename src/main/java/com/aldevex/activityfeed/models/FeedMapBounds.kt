/*
 * Holds four required double values, so decoding fails if any is absent.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
class FeedMapBounds(
    val ltmx: Double,
    val lnmx: Double,
    val ltmn: Double,
    val lnmn: Double
)
