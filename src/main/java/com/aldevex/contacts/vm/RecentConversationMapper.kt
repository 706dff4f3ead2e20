/*
 * Turns a contact detail that may be null into a LiveData that loads the recent conversation on
 * Dispatchers.IO and emits the result once.
 */
package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers

internal class RecentConversationMapper : Function<AgentContactDetail?, LiveData<RecentConversation?>?> {
    override fun apply(contactDetail: AgentContactDetail?): LiveData<RecentConversation?> {
        return liveData(Dispatchers.IO) {
            emit(loadRecentConversation(contactDetail))
        }
    }
}
