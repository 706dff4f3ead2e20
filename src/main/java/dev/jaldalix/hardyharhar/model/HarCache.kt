package dev.jaldalix.hardyharhar.model

import kotlinx.serialization.Serializable

/**
 * Represents a possible cache entry for a request.
 *
 * @property beforeRequest The state of a cache entry before the request.
 * Set to 'null' if this information is unavailable.
 * @property afterRequest The state of a cache entry after the request. Set
 * to 'null' if this information is unavailable.
 * @property comment The comment provided by the end user.
 */
@Serializable
data class HarCache (
    val beforeRequest: HarCacheRequest?,
    val afterRequest: HarCacheRequest?,
    val comment: String?
) {
    /**
     * Nested cache states print through HarCacheRequest's own toString, and an unavailable state
     * shows as "null", so the output does not tell a missing state apart from a literal string.
     */
    override fun toString(): String =
        "HarCache [beforeRequest = $beforeRequest, afterRequest = $afterRequest, comment = $comment]"
}
