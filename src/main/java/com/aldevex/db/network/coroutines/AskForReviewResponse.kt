/*
 * Decodes the server's review-prompt answer; a missing "askforreview" field decodes as false.
 */
package com.aldevex.db.network.coroutines

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AskForReviewResponse(
    @SerialName(value = "askforreview") val askForReview: Boolean = false
)
