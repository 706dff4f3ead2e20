/*
 * Holds state for inviting a contact: a photo URL read lazily from preferences with its derived
 * visibility, a contact kept in a MediatorLiveData, and a one-shot finish event. Contact changes
 * arrive through onTriggerEvent, which runs on viewModelScope, so setValue happens on the main
 * thread. emitFinish publishes the finish signal.
 */
package com.aldevex.contacts.vm

import android.app.Application
import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MediatorLiveData

import app.agent.AgentContactDetail
import invite.InviteEvent

import com.aldevex.BaseApplication
import com.aldevex.viewmodel.ViewModelBase
import com.aldevex.R

import event.Event
import logging.Logger

import kotlinx.coroutines.launch

internal class InviteToAppViewModel(application: Application) : ViewModelBase(application) {

    val avatarUrl: String?                  by lazy {
        // This is read only once, on first access, so later changes to the preference are not
        // seen.
        BaseApplication.pref().getString("agentPhoto", "").also {
            Logger.debug("Avatar url: $it") }
    }
    /**
     * A null or blank URL hides the avatar with GONE; any other value makes it VISIBLE.
     */
    val avatarVisibility: Int               by lazy { if (avatarUrl.isNullOrBlank()) { View.GONE } else View.VISIBLE }
    val avatarPlaceholderRes: Int           = R.drawable.ic_avatar_placeholder
    val canInvite: Boolean                  = true
    val finishEvent: MutableLiveData<Event<Boolean>>   = dev.jaldalix.ktx.mutableLiveData()

    var contact = MediatorLiveData<AgentContactDetail>()
        private set

    private fun postContact(contact: AgentContactDetail) {
        this.contact.setValue(contact)
    }

    private fun postContactUpdate(contact: AgentContactDetail) {
        this.contact.setValue(contact)
    }

    fun onTriggerEvent(event: InviteEvent) {
        viewModelScope.launch {
            try {
                when(event){
                    is InviteEvent.SetContact -> {
                        // A null contact in either event is ignored and the current value stays
                        // unchanged.
                        event.contact?.let {
                            postContact(it) }
                    }
                    is InviteEvent.UpdateContact -> {
                        event.contact?.let {
                            postContactUpdate(it) }
                    }
                    else -> {
                        // other events are not handled here
                    }
                }
            }catch (e: Exception) {
                // The exception is logged and not rethrown, so the launched coroutine ends
                // quietly.
                Logger.error("onTriggerEvent: Exception $e, ${e.cause}")
            }
        }
    }

    fun emitFinish() {
        finishEvent.setValue(  Event(true))
    }
}
