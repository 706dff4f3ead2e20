/*
 * Serializable response whose status and token are both optional and default to null.
 */
package com.aldevex.db.network

import kotlinx.serialization.Serializable

@Serializable
class NetworkLogResponse(val status: String? = null, val token: Int? = null)
