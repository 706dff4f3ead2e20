package app.log

/**
 * Data class representing a logged network call
 */
data class NetworkLogEntry(
    val id: String,
    val isOutgoing: Boolean,
    val url: String,
    val payload: String?,
    val headers: List<String>,
    val duration: Long?,
    val timestamp: Long
)
