package app.log

/**
 * Data class representing a logged crash
 */
data class CrashLogEntry(
    val id: String,
    val exception: String,
    val stacktrace: String,
    val timestamp: Long
)
