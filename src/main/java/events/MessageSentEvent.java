/*
 * A bus event for changes to chat messages and conversations. Three public constructors fill one
 * private constructor with fixed flag patterns, and the derived checks combine those flags. A send
 * result sets outgoing. A conversation update sets update, and a reload signal sets batch and
 * update as given.
 */
package events;

import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;

/**
 * Posted on the bus when a chat message was sent (successfully or not), when a conversation was
 * marked as read, and when the sync scheduler asks the chat screens to reload (a batch update).
 */
public class MessageSentEvent {
    private final boolean success;
    private final ChatMessage message;
    private final ChatConversation conversation;
    /**
     * True only for events built by the send-result constructor, which isNewConversation and
     * isConversationChanged depend on.
     */
    private final boolean outgoing;
    private final boolean batch;
    private final boolean update;
    private final boolean markedRead;

    /** The result of sending {@code message} in {@code conversation}. */
    public MessageSentEvent(boolean success, ChatMessage message, ChatConversation conversation) {
        // A send result: outgoing is set, while batch, update and markedRead are cleared.
        this(success, message, conversation, true, false, false, false);
    }

    /** {@code conversation} was updated; {@code markedRead} when it was marked as read. */
    public MessageSentEvent(boolean markedRead, ChatConversation conversation) {
        // A conversation update: success is false, there is no message, update is true and
        // markedRead is as given.
        this(false, null, conversation, false, false, true, markedRead);
    }

    /** A reload signal without a message: {@code batch} for a scheduled sync, {@code update} to reload. */
    public MessageSentEvent(boolean success, boolean batch, boolean update) {
        // Carries no message or conversation and is not outgoing, so isNewConversation and
        // isConversationChanged are always false for it.
        this(success, null, null, false, batch, update, false);
    }

    private MessageSentEvent(boolean success, ChatMessage message, ChatConversation conversation,
                             boolean outgoing, boolean batch, boolean update, boolean markedRead) {
        this.success = success;
        this.message = message;
        this.conversation = conversation;
        this.outgoing = outgoing;
        this.batch = batch;
        this.update = update;
        this.markedRead = markedRead;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns the same value as isSuccess.
     */
    public boolean isSuccessful() {
        return success;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public ChatConversation getConversation() {
        return conversation;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isBatch() {
        return batch;
    }

    public boolean isUpdate() {
        return update;
    }

    /**
     * Returns the same value as isUpdate.
     */
    public boolean isMessageUpdate() {
        return update;
    }

    public boolean isMarkedRead() {
        return markedRead;
    }

    /** A sent message that made the conversation appear on the server. */
    public boolean isNewConversation() {
        // Needs a successful send result whose conversation is still a placeholder. A failed send,
        // a null conversation or any other constructor gives false.
        return outgoing && success && conversation != null && conversation.isPlaceholderConversation();
    }

    /** A sent message changes its conversation's last message and time. */
    public boolean isConversationChanged() {
        // True for every successful send result, whether or not the conversation is new.
        return outgoing && success;
    }
}
