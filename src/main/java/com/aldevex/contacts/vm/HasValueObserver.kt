/*
 * Reports whether the observed contact detail exists and carries an id.
 */
package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

private class HasValueObserver(private val liveData: MediatorLiveData<Boolean>) :
    Observer<AgentContactDetail?> {
    override fun onChanged(value: AgentContactDetail?) {
        // False both for a null detail and for a detail whose id is null.
        liveData.value = value?.id != null
    }
}
