package com.aldevex.contacts.vm

import app.agent.AgentContactDetail

/**
 * Prefers the second detail, but never lets it appear when the first is still null.
 */
private object MergeContactDetails: Function2<AgentContactDetail?, AgentContactDetail?, AgentContactDetail?> {
    override fun invoke(cd1: AgentContactDetail?, cd2: AgentContactDetail?): AgentContactDetail? {
        // The second detail replaces the first only when the first is present
        return cd2?.takeIf { cd1 != null} ?: cd1
    }
}
