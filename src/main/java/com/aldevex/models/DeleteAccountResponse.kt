package com.aldevex.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model class for the response to an account deletion.
 */
@Serializable
data class DeleteAccountResponse(
    val status: String? = null,
    @SerialName("error_message")
    val error: String? = null,
    val message: String? = null
)
