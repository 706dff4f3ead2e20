package app.log

/**
 * Data class representing a logged lifecycle event
 */
data class LifecycleLogEntry(
    val id: String,
    val name: String,
    val simpleName: String,
    val eventType: String,
    val hasSavedInstanceState: Boolean?,
    val timestamp: Long
)
