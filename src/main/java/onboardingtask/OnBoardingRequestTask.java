/*
 * Runs one on-boarding step as an AsyncTask. doInBackground sends the request built from the
 * action and value through a new ChatClient, using the given username and password. onPostExecute
 * runs on the main thread and reports to the callback either the error, or the completed action
 * with the reply's value and next action.
 */
package onboardingtask;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.aldevex.chat.ChatClient;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingRequest;
import com.aldevex.chat.on_boarding.models.OnBoardingResult;

/**
 * Sends an on-boarding request step with its value to the chat server off the main thread, signed
 * in with the given credentials, and tells the callback the step the reply leads to, or the error.
 */
public class OnBoardingRequestTask extends AsyncTask<Void, Void, ChatResult<OnBoardingResult>> {

    /**
     * Called on the main thread, with the step and value that were sent, so the caller knows which
     * request the outcome belongs to.
     */
    public interface Callback {
        void onError(Exception exception, OnBoardingAction action, JsonElement value);

        void onActionComplete(OnBoardingAction completedAction, JsonElement value, OnBoardingAction nextAction);
    }

    private final Callback callback;
    private final JsonElement value;
    private final OnBoardingAction action;
    private final String username;
    private final String password;

    public OnBoardingRequestTask(Callback callback, JsonElement value, OnBoardingAction action, String username, String password) {
        this.callback = callback;
        this.value = value;
        this.action = action;
        this.username = username;
        this.password = password;
    }

    @Override
    protected ChatResult<OnBoardingResult> doInBackground(Void... voids) {
        // An action that is not an OnBoardingRequest is sent as a new default OnBoardingRequest.
        OnBoardingRequest request = action instanceof OnBoardingRequest ? (OnBoardingRequest) action : new OnBoardingRequest();
        return ChatClient.newInstance().sendOnBoardingRequest(request.getUri(), request.getMethod(), value,
                request.isWithScript(), request.getNext(), 0, username, password);
    }

    @Override
    protected void onPostExecute(ChatResult<OnBoardingResult> result) {
        // A cancelled task or a missing callback reports nothing.
        if (callback == null || isCancelled())
            return;
        if (result.hasError()) {
            callback.onError(result.getError(), action, value);
        } else {
            OnBoardingResult onBoardingResult = result.getResult();
            // A reply without a result passes back the value that was sent, with null as the next
            // action.
            callback.onActionComplete(action,
                    onBoardingResult != null ? onBoardingResult.getValue() : value,
                    onBoardingResult != null ? onBoardingResult.getAction() : null);
        }
    }
}
