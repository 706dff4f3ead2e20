package com.aldevex.chat.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The chat user's profile as the chat server's login and profile replies give it in their
 * "value": who the user is, and the web session id to keep.
 */
@Serializable
data class ChatProfile(
    val id: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val agentId: String? = null,
    val accountType: String? = null,
    val role: String? = null,
    @SerialName("php-session-id")
    val phpSessionId: String? = null
)
