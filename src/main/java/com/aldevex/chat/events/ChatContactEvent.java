/*
 * Immutable-style carrier that pairs the chosen participant with the conversation it concerns,
 * tagged with the contact action that happened. All fields are final and set once in the
 * constructor. The shared-element list of view and transition-name pairs is stored as passed, not
 * copied.
 */
package com.aldevex.chat.events;

import android.util.Pair;
import android.view.View;

import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;

import java.util.List;

/**
 * Posted by the contact screens: a contact or a phone number was picked for a conversation, or a
 * contact is to be added to it. Shared elements are the views to animate into the next screen.
 */
public class ChatContactEvent {

    /**
     * The three contact actions an event can report; the getters return whatever the constructor
     * received, whichever type is set.
     */
    public enum EventType {
        ContactSelected,
        PhoneSelected,
        AddContact
    }

    private final ChatParticipant participant;
    private final ChatConversation conversation;
    private final EventType eventType;
    /**
     * Each pair is a view and its transition name; the list is kept by reference, so later changes
     * by the poster show through the getter.
     */
    private final List<Pair<View, String>> sharedElements;

    public ChatContactEvent(ChatParticipant participant, ChatConversation conversation, EventType eventType, List<Pair<View, String>> sharedElements) {
        this.participant = participant;
        this.conversation = conversation;
        this.eventType = eventType;
        this.sharedElements = sharedElements;
    }

    public ChatParticipant getParticipant() {
        return participant;
    }

    public ChatConversation getConversation() {
        return conversation;
    }

    public EventType getEventType() {
        return eventType;
    }

    public List<Pair<View, String>> getSharedElements() {
        return sharedElements;
    }
}
