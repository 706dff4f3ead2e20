/*
 * Maps a login-verification JSON response onto Kotlin properties through kotlinx.serialization,
 * with @SerialName mapping the JSON keys to property names. Every field is nullable and defaults
 * to null, so keys missing from the JSON decode as null instead of failing. cachedSession and
 * username use their property names as keys.
 */
package com.aldevex.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyLoginResponse(
    @SerialName("status")
    val status: String? = null,
    @SerialName("error_message")
    val error: String? = null,
    val cachedSession: Boolean? = null,
    @SerialName("phpsessionid")
    val phpSessionId: String? = null,
    @SerialName("first_name")
    val firstName: String? = null,
    @SerialName("last_name")
    val lastName: String? = null,
    val username: String? = null,
    @SerialName("account_type")
    val accountType: String? = null,
    @SerialName("search_context")
    val searchContext: String? = null,
    @SerialName("UUID")
    val uuid: String? = null,
    @SerialName("can_be_deleted")
    val canBeDeleted: Boolean? = null
)
