/*
 * An immutable message with no logic. The @JvmOverloads constructor lets Java callers leave out
 * shouldReset, which then defaults to false.
 */
package com.aldevex.events

import com.aldevex.models.Agent

/**
 * The branded agent changed ([Type.BRANDED], [agent] null when the branding was removed) or has
 * messages to show ([Type.MESSAGES]); with [shouldReset] the main screen returns to the map.
 */
class AgentEvent @JvmOverloads constructor(
    val agent: Agent?,
    val type: Type,
    val shouldReset: Boolean = false
) {
    enum class Type { BRANDED, MESSAGES }
}
