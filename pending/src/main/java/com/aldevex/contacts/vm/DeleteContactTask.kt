package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import com.aldevex.BaseApplication
import app.contacts.toContact
import entity.ContactEntity

/**
 * Queues the contact for deletion.
 */
fun deleteContactTask(contact: AgentContactDetail) {
    // The contact is converted to an entity and queued, not deleted here.
    BaseApplication.app.contacts.database.enqueue(
        ContactEntity(contact.toContact())
    )
}
