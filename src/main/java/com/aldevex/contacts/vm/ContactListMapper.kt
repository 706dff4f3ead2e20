/*
 * Turns a possibly null contact into LiveData holding one Email entry for each non-null address on
 * that contact. In every case the list it returns has at least one entry.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import app.agent.AgentContactDetail
import app.contacts.newEmail
import livedata.LiveDataFactory

class ContactListMapper : Function<AgentContactDetail?, LiveData<List<ContactDetailViewModel.Email>>?> {
    override fun apply(contact: AgentContactDetail?): LiveData<List<ContactDetailViewModel.Email>>? {
        // A null contact or a null address list leaves list null. For addresses [a, null, b], the
        // null is dropped and two entries result.
        val list = (contact?.contactEmailAddresses)?.filterNotNull()?.map {
            ContactDetailViewModel.Email(
                it
            )
        }
        // Without any email address, offer a single blank entry
        if (list.isNullOrEmpty()) return LiveDataFactory.liveDataOf(listOf(ContactDetailViewModel.Email(newEmail())))


        return LiveDataFactory.liveDataOf(list)
    }
}
