/*
 * Tracks whether every email entry holds a non-blank address, recomputed when any entry's email
 * LiveData emits.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.aldevex.contacts.vm.ContactDetailViewModel.Email

private class PhoneEmptyLiveData(emails: List<Email>?) :
    MediatorLiveData<Boolean>() {
    private val observer = Observer<String> {
        value = emails == null || emails.all { !it.email.value.isNullOrBlank() }
    }

    /**
     * A null or empty list adds no source, so the value stays unset.
     */
    init {
        emails?.forEach {
            addSource(it.email, observer)
        }
    }
}
