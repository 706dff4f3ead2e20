package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import com.aldevex.chat.ChatClient
import com.aldevex.chat.models.ChatConversation

/** A contact's most recent chat conversation. */
typealias RecentConversation = ChatConversation

/**
 * Loads the conversation by SMS with each of the contact's phone numbers (its five latest
 * messages) and returns the one with the latest message; null without a contact, numbers or chat.
 */
internal fun loadRecentConversation(contactDetail: AgentContactDetail?): RecentConversation? =
    contactDetail?.contactPhoneNumbers
        ?.mapNotNull { it?.phoneNumber }
        ?.mapNotNull { ChatClient.newInstance().fetchNewConversation(it, 5, true).result }
        ?.maxByOrNull { it.lastMessageSentAt.time }
