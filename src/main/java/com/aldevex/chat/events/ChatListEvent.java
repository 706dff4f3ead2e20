/*
 * Event from the conversation list that takes one of two shapes, chosen by the constructor used. A
 * selection carries the conversation and whether it was already the selected one. A load result
 * carries success, whether any conversations exist and an optional conversation to show. Fields a
 * shape does not set keep their Java defaults, false or null.
 */
package com.aldevex.chat.events;

import com.aldevex.chat.models.ChatConversation;

/**
 * Posted by the conversation list: a conversation was picked (null for a new one), or the list
 * finished loading.
 */
public class ChatListEvent {

    public enum EventType {
        ConversationSelected,
        ListLoaded
    }

    private final EventType eventType;
    private final ChatConversation conversation;
    /**
     * Set only by the selection constructor; load events leave it false.
     */
    private boolean alreadySelected;
    private boolean successful;
    private boolean hasConversations;

    // A conversation was picked; alreadySelected tells whether it was the one selected before
    public ChatListEvent(ChatConversation conversation, boolean alreadySelected) {
        this.eventType = EventType.ConversationSelected;
        this.conversation = conversation;
        this.alreadySelected = alreadySelected;
    }

    // The list finished loading
    public ChatListEvent(boolean successful, boolean hasConversations) {
        // Delegates with a null conversation, so the event type and flags are assigned in one
        // place.
        this(successful, hasConversations, null);
    }

    // The list finished loading, and the given conversation is to be shown
    public ChatListEvent(boolean successful, boolean hasConversations, ChatConversation conversation) {
        this.eventType = EventType.ListLoaded;
        this.successful = successful;
        this.hasConversations = hasConversations;
        this.conversation = conversation;
    }

    public EventType getEventType() {
        return eventType;
    }

    public ChatConversation getConversation() {
        return conversation;
    }

    public boolean isAlreadySelected() {
        return alreadySelected;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean hasConversations() {
        return hasConversations;
    }

    // The load ended without a result
    public boolean isTimeout() {
        // Meaningful only for ListLoaded events; selection events never set successful, so this
        // reads true for them.
        return !successful;
    }
}
