/*
 * Static accessors over the application's shared preferences, with each key named by a constant
 * above. The push group keeps a token and a separate registered flag, and isPushTokenSet needs
 * both. The success and failure methods only change the flag, while resetTokenState and
 * clearStoredToken remove the token. The chat group pairs event bus registration with a flag for
 * the conversation list, and stores the active conversation, the unread total and per-conversation
 * view times. clear removes every key named here, including all the per-conversation entries.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.chat.models.ChatConversation;

import java.util.List;

import events.EventBus;

/**
 * The app's stored chat and push state: the push token and whether it is registered with the chat
 * server, the conversation on screen, the unread count, when each conversation was last viewed,
 * and the last search. The chat screens register here for chat events while they are showing.
 */
public class AppPreferences {
    private static final String PUSH_TOKEN = "pushToken";
    private static final String PUSH_REGISTERED = "pushRegistered";
    private static final String ACTIVE_CONVERSATION_ID = "activeConversationId";
    private static final String CHAT_LIST_VISIBLE = "chatListVisible";
    private static final String UNREAD_COUNT = "unreadMessageCount";
    /**
     * This is a prefix, not a full key: markConversationViewed appends the conversation id, so id
     * "42" is stored under "conversationViewed_42". clear finds these keys by the prefix.
     */
    private static final String CONVERSATION_VIEWED = "conversationViewed_";
    private static final String LAST_SEARCH = "lastSearch";

    private static SharedPreferences prefs() {
        return BaseApplication.getSharedPrefs();
    }

    //region Push token

    public static String getStoredToken() {
        return prefs().getString(PUSH_TOKEN, null);
    }

    public static void storeToken(String token) {
        prefs().edit().putString(PUSH_TOKEN, token).apply();
    }

    public static void clearStoredToken() {
        prefs().edit().remove(PUSH_TOKEN).apply();
    }

    public static String getRegistrationId() {
        return getStoredToken();
    }

    public static boolean isPushTokenSet() {
        // A stored token alone is not enough. Before any success, or after onRegistrationFailed,
        // the flag is false, so this returns false even with a token present.
        return !TextUtils.isEmpty(getStoredToken()) && prefs().getBoolean(PUSH_REGISTERED, false);
    }

    // Forgets the token and its registration, before a new token is registered
    public static void resetTokenState() {
        prefs().edit().remove(PUSH_TOKEN).remove(PUSH_REGISTERED).apply();
    }

    public static void markRegistered() {
        prefs().edit().putBoolean(PUSH_REGISTERED, true).apply();
    }

    public static void onRegistrationSucceeded() {
        markRegistered();
    }

    public static void handleRegisterSuccess() {
        markRegistered();
    }

    public static void onRegistrationFailed() {
        prefs().edit().putBoolean(PUSH_REGISTERED, false).apply();
    }

    public static void handleRegisterError() {
        onRegistrationFailed();
    }

    //endregion

    //region Chat screens

    /**
     * Registers a chat screen for chat events while it shows; conversationList tells whether it is
     * the conversation list (true) or a conversation (false).
     */
    public static void register(Object screen, boolean conversationList) {
        EventBus.register(screen);
        // Only the conversation list sets the visibility flag; a conversation screen is registered
        // on the bus without touching it.
        if (conversationList)
            prefs().edit().putBoolean(CHAT_LIST_VISIBLE, true).apply();
    }

    public static void unregister(Object screen, boolean conversationList) {
        EventBus.unregister(screen);
        if (conversationList)
            prefs().edit().putBoolean(CHAT_LIST_VISIBLE, false).apply();
    }

    // The id of the conversation on screen; empty or null when none is
    public static String getActiveConversationId() {
        return prefs().getString(ACTIVE_CONVERSATION_ID, null);
    }

    public static void setActiveConversationId(String conversationId) {
        prefs().edit().putString(ACTIVE_CONVERSATION_ID, conversationId).apply();
    }

    public static boolean hasUnread(List<ChatConversation> conversations) {
        if (conversations != null) {
            for (ChatConversation conversation : conversations) {
                if (conversation != null && conversation.hasUnreadMessages())
                    return true;
            }
        }
        return false;
    }

    // Stores the number of unread messages over the conversations
    public static void updateUnreadCount(Context context, List<ChatConversation> conversations) {
        // A null list or null entries add nothing, so an empty or null list stores 0. With
        // conversations holding 2 and 3 unread messages, the stored count is 5.
        int count = 0;
        if (conversations != null) {
            for (ChatConversation conversation : conversations) {
                if (conversation != null)
                    count += conversation.getUnreadMessageCount();
            }
        }
        prefs().edit().putInt(UNREAD_COUNT, count).apply();
    }

    // Stores when the conversation was last viewed
    public static void markConversationViewed(Context context, ChatConversation conversation) {
        // Without an id there is no key to write, so such a conversation is ignored.
        if (conversation == null || TextUtils.isEmpty(conversation.getId()))
            return;
        // The stored value is wall-clock milliseconds at the time of the call.
        prefs().edit().putLong(CONVERSATION_VIEWED + conversation.getId(), System.currentTimeMillis()).apply();
    }

    //endregion

    public static void setLastSearch(String search) {
        prefs().edit().putString(LAST_SEARCH, search).apply();
    }

    // Forgets everything stored here (on sign-out)
    public static void clear() {
        SharedPreferences.Editor editor = prefs().edit();
        // The per-conversation keys are not known in advance, so every stored key is scanned for
        // the prefix. Their removals share one editor with the fixed keys, and all of them are
        // applied together.
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(CONVERSATION_VIEWED))
                editor.remove(key);
        }
        editor.remove(PUSH_TOKEN).remove(PUSH_REGISTERED).remove(ACTIVE_CONVERSATION_ID).remove(CHAT_LIST_VISIBLE)
            .remove(UNREAD_COUNT).remove(LAST_SEARCH).apply();
    }
}
