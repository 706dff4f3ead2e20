/*
 * Two cases of one sealed type, each holding a nullable contact detail, so a when over them can be
 * exhaustive.
 */
package invite

import app.agent.AgentContactDetail

/**
 * What the invite-to-app dialog is told: the contact to invite, or a newer version of it.
 */
sealed class InviteEvent {
    data class SetContact(val contact: AgentContactDetail?) : InviteEvent()
    data class UpdateContact(val contact: AgentContactDetail?) : InviteEvent()
}
