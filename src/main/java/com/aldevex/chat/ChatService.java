/*
 * Keeps the app's single chat state, created lazily by getInstance: the current participant, the
 * loaded conversations, the on-boarding conversation, the listing waiting to be shared and a
 * stashed message. Every change to the conversation list is made under a lock on that list and
 * then reported to the one Listener, while unread changes are stored through AppPreferences and
 * announced with a ChatEvent on the event bus. The user counts as in demo mode while the current
 * participant has the on-boarding id; reset clears everything at sign-out.
 */
package com.aldevex.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.chat.exceptions.ChatAuthenticationException;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import events.EventBus;
import prefs.AppPreferences;

/**
 * The app's chat state, one for the app: who the user is in chat, the conversations loaded from
 * the chat server, the listing waiting to be shared, and the unread count shown on the chat
 * badge. Until the user has signed in to chat, the user is the local on-boarding participant
 * and chat runs in demo mode (nothing goes to the server).
 */
public class ChatService {

    // The on-boarding participant stands for the user until chat sign-in
    private static final String ON_BOARDING_USER_ID = "on-boarding";
    // The chat service itself, sender of the system messages
    private static final String SYSTEM_USER_ID = "system";
    private static final String ON_BOARDING_ACTIVITY = "com.aldevex.activities.ChatOnBoardingActivity";
    /**
     * One shared participant with the system id and an empty name; getOnboardingConversation adds
     * this same instance.
     */
    private static final ChatParticipant SERVICE_PARTICIPANT = new ChatParticipant(SYSTEM_USER_ID, "");

    private static ChatService instance;

    /**
     * Final and never replaced: setConversations and reset change its contents in place, so the
     * list handed out by getConversations and to the listener stays the live one. Every change
     * here locks on it.
     */
    private final List<ChatConversation> conversations = new ArrayList<ChatConversation>();
    private ChatParticipant currentParticipant;
    private ChatConversation onboardingConversation;
    private HomeAnnotation pendingAnnotation;
    private ChatMessage stashedMessage;
    private Listener listener;

    /**
     * Told when the loaded conversations change.
     */
    public interface Listener {
        void onConversationsChanged(List<ChatConversation> conversations);
    }

    /**
     * Posted on the event bus when the unread count was worked out again.
     */
    public static class ChatEvent {
    }

    private ChatService() {
    }

    /**
     * Synchronized on the class, so two threads calling at once still get one instance.
     */
    public static synchronized ChatService getInstance() {
        if (instance == null)
            instance = new ChatService();
        return instance;
    }

    public static String getSystemUserId() {
        return SYSTEM_USER_ID;
    }

    public static ChatParticipant getServiceParticipant() {
        return SERVICE_PARTICIPANT;
    }

    /**
     * The chat server wants the user to sign in again: opens the on-boarding chat with the script
     * the server sent.
     */
    public static void handleAuthenticationError(Activity activity, ChatAuthenticationException error, boolean allowCancellation) {
        // No screen opens for a missing or finishing activity.
        if (activity == null || activity.isFinishing())
            return;
        // With a null error both the script and the value go out as null extras; the value is sent
        // as its toString text.
        String value = error != null && error.getValue() != null ? error.getValue().toString() : null;
        // Named, not linked, so that chat's state does not pull in the screens; the extras are
        // those ChatOnBoardingActivity.buildArguments makes.
        Intent intent = new Intent();
        intent.setClassName(activity, ON_BOARDING_ACTIVITY);
        intent.putExtra("nextAction", error != null ? error.getScript() : null);
        intent.putExtra("nextValue", value);
        intent.putExtra("allowCancellation", allowCancellation);
        activity.startActivity(intent);
    }

    //region User

    public ChatParticipant getCurrentParticipant() {
        return currentParticipant;
    }

    public void setCurrentParticipant(ChatParticipant participant) {
        this.currentParticipant = participant;
    }

    public String getUserId() {
        return currentParticipant != null ? currentParticipant.getId() : null;
    }

    // Signed in to the chat server
    public boolean isConnected() {
        // Example: participant id "on-boarding" gives demo true and connected false; any other id
        // gives connected true; no participant gives both false.
        return currentParticipant != null && !isDemoMode();
    }

    // Only the on-boarding participant is there; messages stay on the device
    public boolean isDemoMode() {
        return currentParticipant != null && ON_BOARDING_USER_ID.equals(currentParticipant.getId());
    }

    //endregion

    //region Conversations

    public List<ChatConversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<ChatConversation> conversations) {
        // Cleared and refilled under the lock; a null list leaves it empty. The listener is told
        // after the lock is released.
        synchronized (this.conversations) {
            this.conversations.clear();
            if (conversations != null)
                this.conversations.addAll(conversations);
        }
        notifyListener();
    }

    public ChatConversation getConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId))
            return null;
        synchronized (conversations) {
            for (ChatConversation conversation : conversations) {
                if (conversationId.equals(conversation.getId()))
                    return conversation;
            }
        }
        return null;
    }

    // Stores the conversation in place of the one with its id, or first when it is new
    public void updateConversation(ChatConversation conversation) {
        if (conversation == null || TextUtils.isEmpty(conversation.getId()))
            return;
        synchronized (conversations) {
            // indexOf finds the stored one through ChatConversation's equals; a miss inserts at
            // index 0, so new conversations show first. A null conversation or empty id is ignored
            // without telling the listener.
            int index = conversations.indexOf(conversation);
            if (index >= 0)
                conversations.set(index, conversation);
            else
                conversations.add(0, conversation);
        }
        notifyListener();
    }

    public void removeConversations(ChatConversation... removed) {
        if (removed == null)
            return;
        synchronized (conversations) {
            // Conversations not in the list are passed over, yet the listener is told even when
            // nothing was removed.
            for (ChatConversation conversation : removed)
                conversations.remove(conversation);
        }
        notifyListener();
    }

    // The conversation with exactly these people (the current user aside), if there is one
    public ChatConversation findConversation(Collection<ChatParticipant> participants) {
        // The participants are copied into a set, so the caller's collection is untouched, and the
        // current user is taken out; participants must not be null. Placeholder conversations
        // never match, and a match needs getRecipients to equal that set.
        Set<ChatParticipant> wanted = new LinkedHashSet<ChatParticipant>(participants);
        wanted.remove(currentParticipant);
        synchronized (conversations) {
            for (ChatConversation conversation : conversations) {
                if (!conversation.isPlaceholderConversation() && conversation.getRecipients().equals(wanted))
                    return conversation;
            }
        }
        return null;
    }

    // Everyone the user chats with, once each
    public List<ChatParticipant> getContacts() {
        // The LinkedHashSet drops repeats by ChatParticipant equality and keeps first-seen order;
        // the returned list is a new copy.
        Set<ChatParticipant> contacts = new LinkedHashSet<ChatParticipant>();
        synchronized (conversations) {
            for (ChatConversation conversation : conversations)
                contacts.addAll(conversation.getRecipients());
        }
        return new ArrayList<ChatParticipant>(contacts);
    }

    // The conversation with the chat service that signs the user in
    public ChatConversation getOnboardingConversation() {
        // Built once and kept: the current participant is added only if set at that moment, so one
        // set later is missing until reset clears this and it is built again.
        if (onboardingConversation == null) {
            onboardingConversation = new ChatConversation();
            if (currentParticipant != null)
                onboardingConversation.addParticipant(currentParticipant);
            onboardingConversation.addParticipant(SERVICE_PARTICIPANT);
        }
        return onboardingConversation;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        // The listener gets the live list itself, not a copy, and is called on whatever thread
        // made the change.
        if (listener != null)
            listener.onConversationsChanged(conversations);
    }

    //endregion

    //region Unread

    // Chat badge: some conversation has unread messages
    public boolean hasUnreadMessages() {
        return AppPreferences.hasUnread(conversations);
    }

    public void markAllRead() {
        // Zeroes each count under the lock, then refreshUnreadCount stores the result and tells
        // the badge.
        synchronized (conversations) {
            for (ChatConversation conversation : conversations)
                conversation.setUnreadMessageCount(0);
        }
        refreshUnreadCount();
    }

    // Stores the unread count and tells the screens showing the badge
    public void refreshUnreadCount() {
        // Stores through AppPreferences first and posts the ChatEvent only after that call
        // returns; markAllRead and reset both end here.
        AppPreferences.updateUnreadCount(BaseApplication.getAppContext(), conversations);
        EventBus.post(new ChatEvent());
    }

    //endregion

    //region Listing to share

    public HomeAnnotation getPendingAnnotation() {
        return pendingAnnotation;
    }

    public void setPendingAnnotation(HomeAnnotation annotation) {
        this.pendingAnnotation = annotation;
    }

    //endregion

    // The message being written when the chat screen went away
    public void setStashedMessage(ChatMessage message) {
        this.stashedMessage = message;
    }

    // Forgets the chat user and everything loaded for them (sign-out)
    public void reset() {
        synchronized (conversations) {
            conversations.clear();
        }
        // The listener is not told about the emptied list; only the ChatEvent from
        // refreshUnreadCount goes out. Clearing onboardingConversation makes the next
        // getOnboardingConversation build a fresh one.
        currentParticipant = null;
        onboardingConversation = null;
        pendingAnnotation = null;
        stashedMessage = null;
        refreshUnreadCount();
    }
}
