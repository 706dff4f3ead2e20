package com.aldevex.chat.tasks;

import android.os.AsyncTask;

import com.aldevex.chat.ChatClient;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.http.exceptions.NotFoundException;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * Task to post message in the event of inline reply.
 */
public class ReplyTask extends AsyncTask<String, Void, Exception>
{
    public interface ReplyCallback
    {
        void onReplySent();
        void onReplyFailed();
    }

    private String conversationId;

    private ReplyCallback callback;
    public ReplyTask(String conversationId, ReplyCallback callback)
    {
        this.conversationId = conversationId;
        this.callback = callback;
    }

    @Override
    protected Exception doInBackground(String... messages)
    {
        // If the conversation doesn't exist yet, try fetching the latest
        ChatConversation conversation = ChatService.getInstance().getConversation(conversationId);
        // A missing conversation triggers one refresh of the conversation list before lookup is
        // tried again.
        if(conversation == null)
        {
            if(!ChatClient.newInstance().fetchConversations().hasError())
            {
                // Try again
                conversation = ChatService.getInstance().getConversation(conversationId);
            }
        }

        // If the conversation is still null, we don't know how to send the body.
        if(conversation == null)
            return new NotFoundException("Unable to find matching conversation");

        // Create a new ChatMessage from the body.
        String body = messages[0];
        ChatMessage message = new ChatMessage(ChatService.getInstance().getCurrentParticipant(), body, "");
        // The sent time is set one second in the past, for example 12:00:00 becomes 11:59:59.
        Date sentTime = new Date(Calendar.getInstance().getTimeInMillis() - 1000L); // One second in the past
        message.setSentTime(sentTime);

        // Send the reply to all recipients in the conversation
        Set<ChatParticipant> participants = conversation.getRecipients();
        ChatParticipant[] participantsArray = participants.toArray(new ChatParticipant[participants.size()]);

        ChatResult<ChatMessage> postResult = ChatClient.newInstance().sendMessage(message, participantsArray);
        // A null exception means success, and onPostExecute maps it to onReplySent.
        return postResult.getException();
    }

    @Override
    protected void onPostExecute(Exception exception)
    {
        if(callback != null)
        {
            if(exception == null)
                callback.onReplySent();
            else
                callback.onReplyFailed();
        }
    }
}
