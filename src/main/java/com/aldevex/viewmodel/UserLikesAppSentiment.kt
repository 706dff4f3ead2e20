/*
 * A three-valued answer whose toString gives the key, so putting a value into a string writes
 * "true", "false" or "unknown" instead of the constant name.
 */
package com.aldevex.viewmodel

/**
 * Whether the user said they like the app, as stored and sent to the review check
 * (`user_likes_app`): the key is the value written, and also what toString gives.
 */
enum class UserLikesAppSentiment(val key: String) {
    TRUE("true"),
    FALSE("false"),
    UNKNOWN("unknown");

    override fun toString(): String {
        return key
    }
}
