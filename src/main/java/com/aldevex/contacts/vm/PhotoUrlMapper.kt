/*
 * Maps a contact detail to its photo URL, giving null when the detail itself is null.
 */
package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import androidx.arch.core.util.Function

class PhotoUrlMapper : Function<AgentContactDetail?, String?> {

    override fun apply(agent: AgentContactDetail?): String? = agent?.photoUrl
}
