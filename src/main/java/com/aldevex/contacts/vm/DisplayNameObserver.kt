/*
 * Keeps a MediatorLiveData title in step with the observed contact detail.
 */
package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.contacts.displayName

private class DisplayNameObserver(
    private val liveData: MediatorLiveData<String?>,
    private val application: Application,
    private val viewModel: ContactDetailViewModel
) :
    Observer<AgentContactDetail?> {
    override fun onChanged(value: AgentContactDetail?) {
        // A null detail, or a null display name, falls back to viewModel.getContactTitle().
        liveData.value = value?.displayName(application) ?: viewModel.getContactTitle()
    }
}
