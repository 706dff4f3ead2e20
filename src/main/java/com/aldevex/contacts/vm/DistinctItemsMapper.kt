/*
 * Drops repeated phone numbers from a list of entries, keeping their order and the first of each,
 * and wraps the result as LiveData.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactDetailViewModel.PhoneNumber
import app.contacts.newPhone
import livedata.LiveDataFactory

private class DistinctItemsMapper :
    Function<List<PhoneNumber>?,
        LiveData<List<PhoneNumber>>> {
    override fun apply(input: List<PhoneNumber>?): LiveData<List<PhoneNumber>> {
        // Entries without a phone number are always kept
        val seen = mutableSetOf<String>()
        // Only non-null numbers enter seen, so numbers [1, 2, 1, null, null] keep 1, 2 and both
        // nulls; an empty result becomes one newPhone() entry.
        val nums = input?.mapNotNull { entry ->
            if (entry.contactPhoneNumber.phoneNumber in seen) {
                null
            } else {
                entry.contactPhoneNumber.phoneNumber?.let { seen.add(it) }
                entry
            }
        }
            ?.takeIf { it.isNotEmpty() }
            ?: listOf(PhoneNumber(newPhone()))
        return LiveDataFactory.just(nums)
    }
}
