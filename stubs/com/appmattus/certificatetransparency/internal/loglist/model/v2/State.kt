// Stand-in for com.appmattus.certificatetransparency.internal.loglist.model.v2.State (certificatetransparency,
// not served here): a log's state, told apart by the "type" field.
package com.appmattus.certificatetransparency.internal.loglist.model.v2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class State {
    abstract val timestamp: String

    @Serializable
    @SerialName("pending")
    data class Pending(override val timestamp: String) : State()

    @Serializable
    @SerialName("qualified")
    data class Qualified(override val timestamp: String) : State()

    @Serializable
    @SerialName("usable")
    data class Usable(override val timestamp: String) : State()

    @Serializable
    @SerialName("readonly")
    data class ReadOnly(override val timestamp: String) : State()

    @Serializable
    @SerialName("retired")
    data class Retired(override val timestamp: String) : State()

    @Serializable
    @SerialName("rejected")
    data class Rejected(override val timestamp: String) : State()
}
