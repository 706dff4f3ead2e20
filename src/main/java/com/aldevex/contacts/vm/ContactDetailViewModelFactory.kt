/*
 * Builds a ContactDetailViewModel from the application and contact identifiers given at
 * construction, whatever modelClass and extras are passed to create.
 */
package com.aldevex.contacts.vm

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class ContactDetailViewModelFactory(
    private val application: Application,
    private val contactId: String?,
    private val contactName: String?,
    private val refId: String
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Any requested modelClass gets the same ContactDetailViewModel type back, cast to T.
        @Suppress("UNCHECKED_CAST")
        return ContactDetailViewModel(application, contactId, contactName, refId) as T
    }
}
