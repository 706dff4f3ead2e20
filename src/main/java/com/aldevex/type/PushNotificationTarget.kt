/*
 * Mirrors the GraphQL enum naming which screen a push notification opens, pairing each constant
 * with its wire string and resolving strings through fromRawValue.
 */
package com.aldevex.type

import com.apollographql.apollo3.api.EnumType

/**
 * Target Screen for Push Notification
 */
enum class PushNotificationTarget(val rawValue: String) {
    ACTIVITY_FEED("ACTIVITY_FEED"),
    ACTIVITY_FEED_AD_FINISHED("ACTIVITY_FEED_AD_FINISHED"),
    ACTIVITY_FEED_NEW_AD("ACTIVITY_FEED_NEW_AD"),
    ACTIVITY_FEED_REQUEST_INFO("ACTIVITY_FEED_REQUEST_INFO"),
    ACTIVITY_FEED_SAVED_SEARCH_CREATED("ACTIVITY_FEED_SAVED_SEARCH_CREATED"),
    ACTIVITY_FEED_SAVED_SEARCH_MATCH("ACTIVITY_FEED_SAVED_SEARCH_MATCH"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType("PushNotificationTarget")
        /**
         * Any string without an exact match gives UNKNOWN__ rather than an exception, so callers
         * must handle that constant.
         */
        fun fromRawValue(rawValue: String): PushNotificationTarget =
                values().find { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
