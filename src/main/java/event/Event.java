/*
 * One flag guards the content, and nothing ever resets it.
 */
package event;

/**
 * A one-shot value for LiveData: observers take the content once through
 * {@link #getContentIfNotHandled()} (or {@link #getContent()}), so a configuration change or a
 * second observer does not act on it again; {@link #peekContent()} reads it without taking it.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public boolean getHasBeenHandled() {
        return hasBeenHandled;
    }

    /** The content, or null once it has been taken. */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) return null;
        hasBeenHandled = true;
        return content;
    }

    /**
     * Takes the content exactly as getContentIfNotHandled does and sets the flag. Only peekContent
     * reads the content without taking it.
     */
    public T getContent() {
        return getContentIfNotHandled();
    }

    /**
     * Leaves the flag unchanged, so the content can still be taken afterwards.
     */
    public T peekContent() {
        return content;
    }
}
