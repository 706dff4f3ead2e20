/*
 * Marks a conversation's unread messages as read on a background thread, then recomputes its
 * unread count and stores it in ChatService. The callback fires only if at least one unread
 * message was processed.
 */
package com.aldevex.chat.tasks;

import android.os.AsyncTask;

import com.aldevex.chat.ChatClient;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;

import logging.Logger;

/**
 * Task to mark the unread messages of a conversation as read.
 * Check response and update the unread message count accordingly.
 */
public class UnreadCountTask extends AsyncTask<ChatConversation, Void, ChatConversation>
{
    private UnreadCountCallback callback;
    private boolean hasUnread = false;

    public UnreadCountTask(UnreadCountCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected ChatConversation doInBackground(ChatConversation... args)
    {
        if(args.length > 0)
        {
            ChatConversation conversation = args[0];
            for (ChatMessage message : conversation.getUnreadMessages()) {
                ChatResult<ChatMessage> chatResult;
                hasUnread = true;
                // Marks user's message as READ
                chatResult = ChatClient.newInstance().markRead(message);
                // modifyUnreadCount(true) is applied only for messages whose markRead call
                // returned a result.
                if (chatResult.getResult() != null) {
                    conversation.modifyUnreadCount(true);
                }
            }

            // The stored count is reset from the current unread list's size, whatever the
            // per-message adjustments did.
            conversation.setUnreadMessageCount(conversation.getUnreadMessages().size());
            Logger.log("Unread count = " + conversation.getUnreadMessageCount());
            ChatService.getInstance().updateConversation(conversation);
            return conversation;
        }

        return null;

    }

    @Override
    public void onPostExecute(ChatConversation result)
    {
        // hasUnread stays false when there are no arguments or no unread messages, so a null
        // result never reaches the callback.
        if(hasUnread && callback != null)
            callback.onUnreadCountUpdated(result);
    }

    public interface UnreadCountCallback
    {
        void onUnreadCountUpdated(ChatConversation conversation);
    }
}
