package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import com.aldevex.BaseApplication
import app.contacts.toContact
import entity.ContactEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Queues the contact for deletion.
 */
fun deleteContactTask(contact: AgentContactDetail) {
    // The contact is converted to an entity and its deletion queued on the IO dispatcher, not run here.
    GlobalScope.launch(Dispatchers.IO) {
        BaseApplication.app.database.contactDao.delete(ContactEntity(contact.toContact()))
    }
}
