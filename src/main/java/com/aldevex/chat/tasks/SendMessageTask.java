package com.aldevex.chat.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.aldevex.chat.ChatClient;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.exceptions.AldeVexException;

import java.util.Set;

import events.EventBus;
import events.MessageSentEvent;
import logging.Logger;
import prefs.AppPreferences;

/**
 * Task to send a message to a collection of participants.
 * Sends the message to the recipients of the conversation.
 */
public class SendMessageTask extends AsyncTask<ChatMessage, Void, Boolean>
{
    private SendMessageCallback callback;
    private ChatMessage message;
    private ChatConversation conversation = new ChatConversation();

    public SendMessageTask(ChatConversation conversation, SendMessageCallback callback)
    {
        // The task works on its own copy, so the caller's conversation does not see the message
        // count change.
        this.conversation.copy(conversation);
        this.callback = callback;
    }

    /**
     * Send the specified message to the specified participants, update its status
     * accordingly, and return whether the message was sent successfully.
     */
    private boolean sendToParticipants(ChatMessage message, ChatParticipant... participants)
    {
        // A cancelled task skips the remaining sends and counts each skipped one as a failure.
        if(isCancelled())
            return false;
        
        ChatResult<ChatMessage> result = ChatClient.newInstance().sendMessage(message, participants);
        Exception exception = result.getException();
        boolean sent = false;

        if(exception == null)
        {
            // Update the message with the data retrieved from the server
            ChatMessage retMsg = result.getResult();
            // The local message takes on the fields the server returned.
            message.clone(retMsg);

            // STATUS_NOT_SENT counts as not sent, even when no exception occurred.
            sent = message.getStatusState() != ChatMessage.STATUS_NOT_SENT;

            // Mark the ID of the active conversation
            if(AppPreferences.getActiveConversationId() == null || TextUtils.isEmpty(AppPreferences.getActiveConversationId()))
                AppPreferences.setActiveConversationId(message.getConversationId());

            // increase msg count
            if(this.conversation != null)
            {
                int totalCount = this.conversation.getTotalMessages();
                // Incremented once per successful request, so sending a share one participant at a
                // time adds one per participant.
                this.conversation.setTotalMessages(totalCount + 1);
            }

        } else if (exception instanceof AldeVexException)
            Logger.log(exception.getMessage());

        return sent;
    }

    @Override
    protected Boolean doInBackground(ChatMessage... params)
    {
        boolean sent = false;
        ChatMessage message = params[0];
        if(message != null)
        {
            this.message = message;

            if(ChatService.getInstance().isDemoMode())
                sent = true;
            else
            {
                Set<ChatParticipant> participants = this.conversation.getRecipients();
    
                // If this is an app share and participants > 1, send individually, otherwise send to all at once
                if(message.isShareAppMessage() && participants.size() > 1)
                {
                    // Send the message individually to each participant
                    sent = true;
                    // With &=, a single failed send makes the whole result false, but every
                    // participant is still tried.
                    for (ChatParticipant participant : participants)
                        sent &= sendToParticipants(message, participant);
                }
    
                else
                {
                    // Everyone else receives a single request addressed to all recipients.
                    ChatParticipant[] participantsArray = participants.toArray(new ChatParticipant[participants.size()]);
                    sent = sendToParticipants(message, participantsArray);
                }
            }


            // Clear the app share flag (but keep it on if we detect the send failed)
            if(message.isShareAppMessage())
                message.setIsShareAppMessage(!sent);

            // Clear the stashed message
            ChatService.getInstance().setStashedMessage(null);
        }

        // The stashed message is cleared even when sending failed.
        return sent;
    }

    @Override
    protected void onPostExecute(Boolean sent)
    {
        // The callback takes priority; the event bus is used only when no callback was given.
        if (callback != null)
            callback.onMessageSent(sent, this.message, this.conversation);
        else
            EventBus.post(new MessageSentEvent(sent, this.message, this.conversation));
    }

    public interface SendMessageCallback
    {
        void onMessageSent(boolean sent, ChatMessage message, ChatConversation conversation);
    }
}
