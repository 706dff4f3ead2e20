package app.log

/**
 * Data class representing a logged event
 */
data class LogEntry(
    val id: String,
    val label: String?,
    val message: String,
    val payload: String?,
    val isPersisted: Boolean,
    val timestamp: Long
)
