/*
 * Builds a new observable list from the given email entries, skipping any entry whose address
 * matches one already kept, and returns it. A null input yields a list with nothing added.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList
import livedata.LiveDataFactory
import app.observable.ObservableListWrapper

class DistinctContactsMapper : Function<ObservableList<ContactDetailViewModel.Email>?, ObservableListWrapper<ContactDetailViewModel.Email>?> {
    override fun apply(contacts: ObservableList<ContactDetailViewModel.Email>?): ObservableListWrapper<ContactDetailViewModel.Email>? {
        val observableList = LiveDataFactory.observableListOf<ContactDetailViewModel.Email>()
        val wrapped: MutableList<ContactDetailViewModel.Email> = observableList.value
        // Keep only the first entry for each email address
        contacts?.forEach { contact: ContactDetailViewModel.Email ->
            var dupe = false

            // This linear scan over the kept entries makes the whole pass quadratic in list size.
            // For addresses [a, b, a], the third entry matches the first and is skipped, so the
            // earlier entry wins and order is kept.
            for (c in wrapped){
                if(c.contactEmailAddress.emailAddress == contact.contactEmailAddress.emailAddress){
                    dupe = true
                    break
                }
            }
            if(!dupe){
                wrapped.add(contact)
            }
        }
        return observableList
    }
}
