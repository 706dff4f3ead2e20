/*
 * Handles inline replies typed into chat notifications. createReplyIntent builds the broadcast
 * that targets this receiver and carries the reply action and a conversation ID. onReceive reads
 * the typed text through FcmListenerService and hands it to a ReplyTask. A successful send cancels
 * that conversation's notification. Missing input or a failed send shows a toast and posts the
 * notification again.
 */
package com.aldevex.chat.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.aldevex.chat.tasks.ReplyTask;

public class MessageBroadcastReceiver extends BroadcastReceiver
{
    private static final String ACTION_REPLY = "key_replyAction";
    private static final String KEY_CONVERSATION_ID = "key_conversationId";

    /**
     * Creates an inline reply intent.
     */
    public static Intent createReplyIntent(Context applicationContext, String conversationId)
    {
        Intent intent = new Intent(applicationContext, MessageBroadcastReceiver.class);
        // Lets the broadcast reach the app even while its package is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(MessageBroadcastReceiver.ACTION_REPLY);
        intent.putExtra(MessageBroadcastReceiver.KEY_CONVERSATION_ID, conversationId);
        return intent;
    }

    /**
     * Notifies the user that an error occurred sending the inline reply.
     */
    void showReplyError(Context context, String conversationId)
    {
        Toast.makeText(context, "An error occurred. Please try replying from app", Toast.LENGTH_LONG).show();
        FcmListenerService.postNotification(context, conversationId);
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String action = intent.getAction();

        // Intents with any other action are ignored.
        if (MessageBroadcastReceiver.ACTION_REPLY.equals(action))
        {
            // Get the message text and conversation ID from the intent, and post it using the ReplyTask.
            final String message = (String) FcmListenerService.getInlineReplyText(intent);
            final String conversationId = intent.getStringExtra(MessageBroadcastReceiver.KEY_CONVERSATION_ID);

            // A null or empty ID or text takes the error path without any network call, and
            // conversationId may then be null when passed on.
            if(TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(message))
            {
                showReplyError(context, conversationId);
            }
            else
            {
                // The callbacks run on the main thread after the task finishes, and they use the
                // context and conversationId captured from this call.
                new ReplyTask(conversationId, new ReplyTask.ReplyCallback()
                {
                    @Override
                    public void onReplySent()
                    {
                        FcmListenerService.cancelConversationNotification(context, conversationId);
                    }

                    @Override
                    public void onReplyFailed()
                    {
                        showReplyError(context, conversationId);
                    }
                }).execute(message);
            }
        }
    }
}
