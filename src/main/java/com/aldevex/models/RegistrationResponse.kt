/*
 * Serializable response model holding an optional email, which is null when the field is absent.
 */
package com.aldevex.models

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationResponse(
    val email: String? = null
)
