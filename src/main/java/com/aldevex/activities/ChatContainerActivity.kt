/*
 * Picks the first chat screen from the intent extras, then swaps screens as the list and contacts
 * fragments post events on the EventBus. Every swap replaces the one container and goes on the
 * back stack, so Back returns to the screen before. A contact pick pops the picker first, then
 * either adds the person to the conversation underneath or opens a conversation with them. New
 * conversations are built from ChatService's current participant plus the chosen people, unless
 * ChatService already has one with those people.
 */
package com.aldevex.activities

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import chat.participants.ChatJsonParser
import com.aldevex.BaseApplication
import com.aldevex.chat.ChatService
import com.aldevex.chat.events.ChatContactEvent
import com.aldevex.chat.events.ChatListEvent
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.fragments.ChatContactsFragment
import com.aldevex.fragments.ChatListFragment
import com.aldevex.fragments.ChatMessageFragment
import com.aldevex.fragments.FragmentUtils
import events.EventBus

/**
 * The chat screens: the conversation list, opened on the given conversation; in share-this-app mode
 * a new conversation that invites its recipients to the app; from a listing, the conversation with
 * the people its chat link names. A conversation picked in the list opens over it; a new one starts
 * with the contacts to pick its recipients from.
 */
open class ChatContainerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = FragmentUtils.CONTAINER_ID })
        // Only on a fresh start; after recreation the fragment manager restores the shown
        // fragment, and adding one again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = if (intent.getBooleanExtra(EXTRA_SHARE_THIS_APP, false)) {
                ChatMessageFragment.newInstanceWithOptions(null, true, false, true, intent.getStringExtra(EXTRA_SHARE_APP_SOURCE), null)
            } else if (intent.getBooleanExtra(EXTRA_OPEN_MESSAGE, false)) {
                // from a listing: the extra is the chat link of the people to talk to, none for a new message
                val people = intent.getStringExtra(EXTRA_CONVERSATION)?.let { ChatJsonParser.parseContacts(it) }.orEmpty()
                // A chat link that is missing or parses to no contacts gives an empty list, so the
                // fragment gets a null conversation, which is the new-message case.
                ChatMessageFragment.newInstanceWithOptions(people.takeIf { it.isNotEmpty() }?.let { conversationWith(it) }, true, true, false, null, null)
            } else {
                BaseApplication.getInstance().createFragment("ChatListFragment").apply {
                    // The list gets the conversation id from the same extra, which is null when
                    // none was passed.
                    arguments = Bundle().apply { putString("conversationId", intent.getStringExtra(EXTRA_CONVERSATION)) }
                }
            }
            supportFragmentManager.beginTransaction().add(FragmentUtils.CONTAINER_ID, fragment).commit()
        }
    }

    /** The list asks the chat server for the conversations each time the chat screens come up. */
    override fun onResume() {
        super.onResume()
        (supportFragmentManager.findFragmentById(FragmentUtils.CONTAINER_ID) as? ChatListFragment)?.reloadConversations()
    }

    /** A conversation picked in the list opens; none (the list's new button) starts with the contacts. */
    fun onEventMainThread(event: ChatListEvent) {
        // Removed at once so the sticky event is not delivered again the next time this screen
        // registers.
        EventBus.removeStickyEvent(event)
        // Other list events are ignored, and a finishing activity commits no fragment
        // transactions.
        if (event.eventType != ChatListEvent.EventType.ConversationSelected || isFinishing) return
        show(event.conversation?.let { ChatMessageFragment.newInstance(it, false) } ?: ChatContactsFragment.newInstance(null))
    }

    /** A contact picked joins the conversation it was picked for, else opens the conversation with them. */
    fun onEventMainThread(event: ChatContactEvent) {
        EventBus.removeStickyEvent(event)
        if (isFinishing) return
        if (event.eventType == ChatContactEvent.EventType.AddContact) {
            show(ChatContactsFragment.newInstance(event.conversation))
            return
        }
        val participant = event.participant ?: return
        // Pops the contacts picker off the back stack so the screen beneath it is the one found in
        // the container.
        supportFragmentManager.popBackStackImmediate()
        val open = supportFragmentManager.findFragmentById(FragmentUtils.CONTAINER_ID) as? ChatMessageFragment
        // Only a pick made for an existing conversation, with its message screen under the picker,
        // adds the person there; otherwise a conversation with that one person opens, found or
        // new.
        if (event.conversation != null && open != null) {
            open.onParticipantAdded(participant)
        } else {
            show(ChatMessageFragment.newInstance(conversationWith(listOf(participant)), false))
        }
    }

    private fun show(fragment: Fragment) {
        // Added to the back stack so Back, and the pop above, return to the screen that was
        // replaced.
        supportFragmentManager.beginTransaction().replace(FragmentUtils.CONTAINER_ID, fragment).addToBackStack(null).commit()
    }

    /** The user's conversation with these people, or a new one with them. */
    private fun conversationWith(people: Collection<ChatParticipant>): ChatConversation =
        ChatService.getInstance().findConversation(people) ?: ChatConversation().apply {
            // The user joins first, when ChatService has a current participant, so a new
            // conversation always includes them alongside the chosen people.
            ChatService.getInstance().currentParticipant?.let { addParticipant(it) }
            people.forEach { addParticipant(it) }
        }

    companion object {
        private const val EXTRA_OPEN_MESSAGE = "openMessageFragment"
        private const val EXTRA_CONVERSATION = "selectedConversation"
        private const val EXTRA_FROM_NOTIFICATION = "fromNotification"
        private const val EXTRA_SHARE_THIS_APP = "isShareThisApp"
        private const val EXTRA_SHARE_APP_SOURCE = "shareAppSource"

        /** The extras that open the chat screens on a conversation, from a notification or from within the app. */
        @JvmStatic
        fun createExtras(conversationId: String?, fromNotification: Boolean): Bundle = Bundle().apply {
            // A null id is stored as it is; the list then opens with no conversation selected.
            putString(EXTRA_CONVERSATION, conversationId)
            putBoolean(EXTRA_FROM_NOTIFICATION, fromNotification)
        }
    }
}
