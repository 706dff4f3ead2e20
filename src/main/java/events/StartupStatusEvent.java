/*
 * An immutable bus event that carries one int status code, read through status().
 */
package events;

/** Posted by the startup service with the state startup has reached. */
public class StartupStatusEvent {
    private final int status;

    public StartupStatusEvent(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }
}
