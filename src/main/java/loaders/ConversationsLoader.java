/*
 * An AsyncTask that fetches the conversations on a background thread and passes the outcome to a
 * callback on the main thread. doInBackground makes the request, and onPostExecute chooses between
 * the error and the result.
 */
package loaders;

import android.os.AsyncTask;

import com.aldevex.chat.ChatClient;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.models.ChatConversation;

import java.util.List;

/**
 * Fetches the user's chat conversations from the chat server and hands them, or the error, to the
 * callback on the main thread.
 */
public class ConversationsLoader extends AsyncTask<Void, Void, ChatResult<List<ChatConversation>>> {

    public interface ConversationsLoadCallback {
        void onConversationsLoaded(List<ChatConversation> result);

        void onError(Exception error);
    }

    /**
     * May be null, in which case the outcome is dropped.
     */
    private final ConversationsLoadCallback callback;

    public ConversationsLoader(ConversationsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ChatResult<List<ChatConversation>> doInBackground(Void... params) {
        // Runs on the background thread and creates a new ChatClient for each run.
        return ChatClient.newInstance().fetchConversations();
    }

    @Override
    protected void onPostExecute(ChatResult<List<ChatConversation>> result) {
        if (callback == null) {
            return;
        }
        // An error takes precedence: onConversationsLoaded is called only when hasError is false.
        if (result.hasError()) {
            callback.onError(result.getError());
        } else {
            callback.onConversationsLoaded(result.getResult());
        }
    }
}
