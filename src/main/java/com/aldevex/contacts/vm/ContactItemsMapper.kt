/*
 * Maps a contact detail to the list of phone entries it shows, wrapped as LiveData.
 */
package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactDetailViewModel.PhoneNumber
import app.contacts.newPhone
import livedata.LiveDataFactory

private class ContactItemsMapper :
    Function<AgentContactDetail?, LiveData<List<PhoneNumber>>> {
    /**
     * The placeholder is used for a null detail, a null list, or a list holding only nulls; [null,
     * p] gives just PhoneNumber(p).
     */
    override fun apply(input: AgentContactDetail?): LiveData<List<PhoneNumber>> {
        // Without any phone numbers, show a single empty entry
        val numbers = input?.contactPhoneNumbers
            ?.filterNotNull()
            ?.map { PhoneNumber(it) }
            ?.takeIf { it.isNotEmpty() }
            ?: listOf(PhoneNumber(newPhone()))
        return LiveDataFactory.just(numbers)
    }
}
