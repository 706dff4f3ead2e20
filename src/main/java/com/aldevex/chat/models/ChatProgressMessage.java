/*
 * Lazily creates one shared message from the system user with empty text. getInstance is
 * synchronized, so concurrent first calls cannot build two, and every later call gets that same
 * object.
 */
package com.aldevex.chat.models;

import com.aldevex.chat.ChatService;

/**
 * The "typing" bubble shown while the chat waits for the next message; there is only one.
 */
public class ChatProgressMessage extends ChatMessage {

    private static ChatProgressMessage instance;

    private ChatProgressMessage() {
        super(ChatService.getSystemUserId(), "", null);
    }

    public static synchronized ChatProgressMessage getInstance() {
        if (instance == null)
            instance = new ChatProgressMessage();
        return instance;
    }
}
