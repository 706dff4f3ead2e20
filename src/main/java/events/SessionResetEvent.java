/*
 * An immutable bus event that carries one reset flag.
 */
package events;

/** Posted when the user's session changes; {@link #isReset()} when it was reset. */
public class SessionResetEvent {
    private final boolean reset;

    public SessionResetEvent(boolean reset) {
        this.reset = reset;
    }

    public boolean isReset() {
        return reset;
    }
}
