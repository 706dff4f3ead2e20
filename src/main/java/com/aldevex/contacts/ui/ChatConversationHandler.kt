/*
 * Click callback that ignores its view and contact item and posts the bound conversation, wrapped
 * in an Event, to the fragment view model's messageEvents.
 */
package com.aldevex.contacts.ui

import android.view.View
import items.ContactItem
import com.aldevex.chat.models.ChatConversation
import event.Event

private class ChatConversationHandler(
    private val fragment: ContactDetailFragment,
    private val conversation: ChatConversation
) : (View, ContactItem) -> Unit {

    override fun invoke(view: View, contactItem: ContactItem) {
        fragment.viewModel.messageEvents.value = Event(conversation)
    }
}
