/*
 * An immutable request that holds a URL and an int mode, read through public final fields.
 */
package events;

/** Asks the current activity to open {@link #url}; {@link #mode} is the title resource of the link. */
public class OpenLinkEvent {
    public final String url;
    public final int mode;

    public OpenLinkEvent(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }
}
