/*
 * Loads a chat conversation in the background through ChatClient and reports it to a listener only
 * when it holds something new. The first constructor requests a page of pageSize messages. The
 * second sets offset to -1 and pageSize to 0, and when quiet it fetches only updates instead.
 * Unless quiet, onPreExecute and onPostExecute bracket the load with onLoadStart and onLoadEnd. A
 * result that hasNewMessages judges new is stored in ChatService before the listener sees it.
 */
package com.aldevex.chat.tasks;

import android.os.AsyncTask;

import com.aldevex.chat.ChatClient;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;

public class ConversationLoadTask extends AsyncTask<ChatConversation, Void, ChatResult<ChatConversation>>
{
    /**
     * Interface to define callback methods for loading a conversation.
     */
    public interface ConversationLoadListener{
        /**
         * Callback for loading.
         */
        void onConversationLoaded(ChatConversation conversation, int offset, int count, boolean newMsgAvailable);
        /**
         * Callback for Error on Load
         */
        void onError(Exception exception);

        /**
         * Callback on Load Start
         */
        void onLoadStart(String message);

        /**
         * Callback on Load End
         */
        void onLoadEnd();
    }
    private boolean forceRefresh;
    private boolean quiet = false;
    private boolean latestOnly;
    private ConversationLoadListener listener;
    private int offset;
    private int pageSize;
    /**
     * Message count the caller already holds; it is compared with the fetched count and passed to
     * the listener as its count argument.
     */
    private int knownCount;

    public ConversationLoadTask(int knownMessagesCount, int offset, int pageSize,ConversationLoadListener listener)
    {
        this.listener = listener;
        this.pageSize = pageSize;
        this.offset = offset;
        this.knownCount = knownMessagesCount;
    }

    public ConversationLoadTask(int knownCount, boolean quiet, boolean forceRefresh,ConversationLoadListener listener)
    {
        this(knownCount,-1,0,listener);
        this.forceRefresh = forceRefresh;
        this.quiet = quiet;
        // Only the quiet form fetches updates alone; setQuiet later changes quiet but leaves
        // latestOnly as it was set here.
        this.latestOnly = quiet;
    }


    /**
     * Checks the message-updated flag first and resets it on the conversation, so that flag
     * reports true only once; forceRefresh comes next, then a rise in count. For example, known 20
     * with 25 fetched gives true, 20 fetched gives false, and an empty list never counts as new by
     * count.
     */
    private boolean hasNewMessages(ChatConversation conversation,int knownMsgCount) {
        if (conversation != null && conversation.getMessages() != null) {
            if (conversation.wasMessageUpdated()) {
                conversation.setMessageUpdated(false);
                return true;
            }
            int currentMessageCount = conversation.getMessages().size();
            if (forceRefresh) return true;
            if (currentMessageCount > 0 && currentMessageCount > knownMsgCount)
                return true;
        }
        return false;
    }

    public void setQuiet(boolean quiet)
    {
        this.quiet = quiet;
    }

    @Override
    protected void onPreExecute() {
        if(!quiet && listener != null)
            listener.onLoadStart(null);
    }

    @Override
    protected ChatResult<ChatConversation> doInBackground(ChatConversation... conversations)
    {
        ChatResult<ChatConversation> conversationResult = new ChatResult<>();

        // In demo mode, or with a null conversation, the empty ChatResult is returned without any
        // request.
        if(!ChatService.getInstance().isDemoMode())
        {
            ChatConversation conversation = conversations[0];
            if (conversation != null) {
                conversationResult = latestOnly ? ChatClient.newInstance().fetchConversationUpdates(conversation) :
                        ChatClient.newInstance().fetchConversation(conversation, pageSize);
            }
        }
        return conversationResult;
    }

    @Override
    protected void onPostExecute(ChatResult<ChatConversation> conversationResult) {
        
        if(listener != null)
        {
            if(!quiet)
                listener.onLoadEnd();
            if(conversationResult.hasError())
            {
                listener.onError(conversationResult.getException());
            }
            else
            {
                ChatConversation conversation = conversationResult.getResult();
                if(hasNewMessages(conversation,knownCount))
                {
                    ChatService.getInstance().updateConversation(conversation);
                    listener.onConversationLoaded(conversation, offset, knownCount, latestOnly);

                }
            }
        }
    }
}
