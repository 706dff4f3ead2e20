/*
 * An immutable bus event with three flags about a chat push, set once in the constructor and read
 * through getters.
 */
package events;

/**
 * Posted when a chat push arrives while chat screens are listening, instead of a notification:
 * {@code success} for a delivered message, {@code batch} for part of a sync, {@code update} to
 * reload the conversation.
 */
public class ChatPushEvent {
    private final boolean success;
    private final boolean batch;
    private final boolean update;

    /**
     * The three flags are independent, and the constructor does not check that only one of them is
     * set.
     */
    public ChatPushEvent(boolean success, boolean batch, boolean update) {
        this.success = success;
        this.batch = batch;
        this.update = update;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isBatch() {
        return batch;
    }

    public boolean isUpdate() {
        return update;
    }
}
