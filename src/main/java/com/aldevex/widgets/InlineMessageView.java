/*
 * Inline chat composer that stays hidden until a chat conversation is confirmed for a recipient,
 * and then lets the user type and send a message into that conversation. lookupRecipient runs a
 * background lookup that turns agent ids into a conversation id. applyRecipient shows the view
 * only when the chat service knows that conversation. Pressing send locks the input, builds a
 * message (with an optional listing annotation) and hands it to a SendMessageTask, whose callback
 * either switches to the sent state or unlocks the input with a toast. Both tasks are cancelled
 * when the view leaves the window.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatProperty;
import com.aldevex.chat.tasks.SendMessageTask;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.HttpUtils;
import com.aldevex.search.HomeAnnotation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.brand.BrandConfig;
import tasks.TaskUtils;

public class InlineMessageView extends LinearLayout implements ActionEditText.ActionListener, SendMessageTask.SendMessageCallback {

    /**
     * Host callbacks: onSent is only ever called with true, after a successful send, and only on
     * the listener given to setStatusListener; onRecipientResolved goes to the listener passed to
     * lookupRecipient.
     */
    public interface StatusListener {
        void onSent(boolean success);
        void onRecipientResolved(boolean hasConversation);
    }

    /**
     * Stored by applyRecipient and read again by createAndSendMessage to find the conversation to
     * send into.
     */
    String chatConversationId;
    String hsAgentId;
    String mlsAgentId;
    String listingId;
    String analyticsSource;
    HomeAnnotation homeAnnotation;
    ActionEditText messageInput;
    ProgressTextView sendButton;
    /**
     * Both task references are kept so onDetachedFromWindow can cancel whichever is still running.
     */
    SendMessageTask sendMessageTask;
    RecipientLookupTask recipientLookupTask;
    StatusListener statusListener;

    public InlineMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InlineMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * When the input reports back, focus moves to this container instead.
     */
    @Override
    public void onBack(View editText) {
        requestFocus();
    }

    @Override
    public void onMessageSent(boolean success, ChatMessage message, ChatConversation conversation) {
        if (success) {
            onSendSuccess();
        } else {
            showSendError(new Exception("Unknown error while sending message"));
        }
        if (!TextUtils.isEmpty(hsAgentId) && !TextUtils.isEmpty(mlsAgentId)) {
            HsAnalytics.trackLabeledEvent(hsAgentId, mlsAgentId, listingId);
            if (analyticsSource != null) {
                HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Message Sent", "source", analyticsSource));
            }
        }
    }

    /**
     * Throws IllegalStateException if the inflated layout lacks the send button or the input; the
     * success view is looked up later in setSentState and may be absent.
     */
    void initViews(Context context) {
        inflate(context, R.layout.view_inline_message, this);
        sendButton = findViewById(R.id.btn_send_message);
        messageInput = findViewById(R.id.message_input);
        if(sendButton == null || messageInput == null) {
            throw new IllegalStateException("InlineMessageView must include both a send button with an id of 'btn_send_message', a message input view with an id of 'message_input' and an optional success message view with an id of 'success_message'");
        }
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        messageInput.setImeListener(this);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is visible only while the input holds at least one character, so
                // an empty message cannot be started from the button.
                sendButton.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no-op
            }
        });
        // initially hidden until can be verified
        this.setVisibility(GONE);
    }

    /**
     * Does nothing when the brand config disables chat; in that case the listener is never called
     * and the view stays hidden.
     */
    public void lookupRecipient(String hsAgentId, String mlsAgentId, StatusListener listener) {
        if (BrandConfig.getInstance().getBoolean("mraEnableChat")) {
            recipientLookupTask = new RecipientLookupTask(listener);
            recipientLookupTask.execute(hsAgentId, mlsAgentId);
        }
    }

    /**
     * Undoes the locking done in sendMessage so the user can retry; the typed text is left in
     * place.
     */
    void showSendError(Exception ex) {
        sendButton.setIsLoading(false);
        sendButton.setClickable(true);
        messageInput.setEnabled(true);
        Toast.makeText(getContext(), "There was a problem sending the message. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the input before switching to the sent state, so a later setSentState(false) starts
     * with an empty field.
     */
    void onSendSuccess() {
        messageInput.setText("");
        setSentState(true);
        if (statusListener != null) {
            statusListener.onSent(true);
        }
    }

    /**
     * Must be called before a send for the send to be tracked; values are stored as given.
     */
    public void setAnalyticsParams(String hsAgentId, String mlsAgentId, String listingId, String source) {
        this.hsAgentId = hsAgentId;
        this.mlsAgentId = mlsAgentId;
        this.listingId = listingId;
        this.analyticsSource = source;
    }

    /**
     * Attempt to verify a conversation exists with the specified recipient
     * @param chatConversationId The chat recipient id to apply to this instance
     * @return <code>true</code> if applied successfully
     */
    public boolean applyRecipient(String chatConversationId) {
        // The id is stored even when the check below fails, so a later send still uses it.
        this.chatConversationId = chatConversationId;
        // True only when the chat service returns a conversation for the id and the id is
        // non-empty; a false result leaves visibility unchanged.
        if (ChatService.getInstance().getConversation(chatConversationId) != null && !TextUtils.isEmpty(chatConversationId)) {
            this.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * The button is made unclickable and the input disabled before the task starts, so repeated
     * taps cannot start a second send while one is running.
     */
    void sendMessage() {
        sendButton.updateLoading(true, "Sending");
        sendButton.setClickable(false);
        messageInput.setEnabled(false);
        createAndSendMessage();
    }

    void createAndSendMessage() {
        ChatConversation conversation = ChatService.getInstance().getConversation(chatConversationId);
        // create the message
        final ChatMessage message = new ChatMessage(
                ChatService.getInstance().getUserId(),
                messageInput.getText().toString(),
                ""
        );
        if (homeAnnotation != null) {
            // attach the listing annotation when one is set
            message.setProperty(new ChatProperty(homeAnnotation));
        }
        // create SendMessageTask to handle sending
        sendMessageTask = new SendMessageTask(conversation, this);
        // Runs asynchronously; the outcome comes back through onMessageSent on this view.
        sendMessageTask.execute(message);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled AsyncTask skips onPostExecute, so applyRecipient and the lookup listener are
        // not reached after detach.
        TaskUtils.cancelTask(recipientLookupTask, true);
        TaskUtils.cancelTask(sendMessageTask, true);
    }

    public void setHint(String hint) {
        messageInput.setHint(hint);
    }

    public void setHomeAnnotationToAttach(HomeAnnotation homeAnnotation) {
        this.homeAnnotation = homeAnnotation;
    }

    public void setSendToHint(String agentName) {
        // For example, agentName "Ana" gives the hint "Send Ana a text message...".
        String hintText = String.format(Locale.getDefault(), "Send %s a text message...", agentName);
        messageInput.setHint(hintText);
    }

    /**
     * Set a confirmation state within this view. You should _always_ explicitly
     * set this state after a message has been sent
     * @param sent <code>true</code> if a message has been sent
     */
    public void setSentState(boolean sent) {
        // The success view is optional; without it only the input and button are toggled.
        View sendMessageSuccess = findViewById(R.id.success_message);
        if (sendMessageSuccess != null) {
            sendMessageSuccess.setVisibility(sent ? VISIBLE : GONE);
        }
        messageInput.setVisibility(sent ? GONE : VISIBLE);
        sendButton.setVisibility(sent ? GONE : VISIBLE);
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    // Async

    private class RecipientLookupTask extends AsyncTask<String, Void, String> {
        /**
         * The listener passed to lookupRecipient, held separately from statusListener.
         */
        StatusListener listener;

        public RecipientLookupTask(StatusListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            String chatRecipientId = null;
            try {
                String hsAgentId = params[0];
                String mlsAgentId = params[1];
                String customerShortCode = BrandConfig.getInstance().getString("mraCustomerShortCode");
                // A request is made when the hs id is present, or when both the mls id and the
                // brand short code are present.
                if (!TextUtils.isEmpty(hsAgentId) || (!TextUtils.isEmpty(mlsAgentId) && !TextUtils.isEmpty(customerShortCode))) {
                    StringBuilder url = new StringBuilder(BaseApplication.getBaseMraUrl() + "/agent/chat_recipient_id/" + customerShortCode );
                    url.append("?hs_agent_id=").append(hsAgentId);
                    url.append("&mls_agent_id=").append(mlsAgentId);
                    BaseHttpService httpService = BaseHttpService.create();
                    return parseRecipientId(httpService.executeRequest(url.toString()));
                }
            } catch (AldeVexException | JSONException | IOException e) {
                e.printStackTrace();
            }
            return chatRecipientId;
        }

        @Override
        protected void onPostExecute(String chatRecipientId) {
           boolean success = applyRecipient(chatRecipientId);
            if (listener != null) {
                listener.onRecipientResolved(success);
            }
        }


        /**
         * Returns null for a null stream, and for a missing or JSON-null key, since isNull is true
         * in both cases. For example, {"chat_recipient_id":"c7"} gives "c7".
         */
        String parseRecipientId(InputStream is) throws JSONException {
            String chatRecipientId = null;
            if (is != null) {
                String response = HttpUtils.readStream(is);
                JSONObject json = new JSONObject(response);
                if (!json.isNull("chat_recipient_id")) {
                    chatRecipientId = json.optString("chat_recipient_id", null);
                }
            }
            return chatRecipientId;
        }
    }
}
