/*
 * Mirrors a GraphQL enum as Kotlin constants, each holding the exact string it is sent as.
 */
package com.aldevex.type

import com.apollographql.apollo3.api.EnumType

/**
 * The status of an AccountMergeRequest
 */
enum class AccountMergeRequestStatus(val rawValue: String) {
    COMPLETE("COMPLETE"),
    OPEN("OPEN"),
    RECEIVER_DENIED("RECEIVER_DENIED"),
    REQUESTER_DENIED("REQUESTER_DENIED"),
    REQUESTER_SNOOZED("REQUESTER_SNOOZED"),
    REQUESTER_SNOOZED_EXPIRED("REQUESTER_SNOOZED_EXPIRED"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        val type: EnumType = EnumType("AccountMergeRequestStatus")
        /**
         * Scans all constants for a case-sensitive rawValue match, so "OPEN" gives OPEN, while
         * "open" or any unlisted value gives UNKNOWN__ instead of throwing.
         */
        fun fromRawValue(rawValue: String): AccountMergeRequestStatus =
                values().find { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
