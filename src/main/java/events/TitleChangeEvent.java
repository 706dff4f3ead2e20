/*
 * A bus event for title changes. All the public constructors route to one private constructor that
 * normalizes the resource id, and isCleared picks out the clearing case.
 */
package events;

/**
 * Posted when a sub-screen sets the screen title, either from a string resource
 * ({@link #navigationId}, -1 when none) or as text. An event without either clears the title.
 * A title-only change keeps the map views as they are.
 */
public class TitleChangeEvent {
    public final int navigationId;
    public final CharSequence title;
    private final boolean titleOnly;

    public TitleChangeEvent(String title) {
        this(-1, title, false);
    }

    public TitleChangeEvent(int navigationId) {
        this(navigationId, null, false);
    }

    public TitleChangeEvent(String title, boolean titleOnly) {
        this(-1, title, titleOnly);
    }

    public TitleChangeEvent(int navigationId, boolean titleOnly) {
        this(navigationId, null, titleOnly);
    }

    /** {@code displayTitle} is the styled form of {@code title} and is the one shown. */
    public TitleChangeEvent(String title, CharSequence displayTitle, boolean titleOnly) {
        // Falls back to the plain title when no styled form is given; when both are null, the
        // event clears the title.
        this(-1, displayTitle != null ? displayTitle : title, titleOnly);
    }

    private TitleChangeEvent(int navigationId, CharSequence title, boolean titleOnly) {
        // Any id of 0 or below becomes -1, so 0 also means no resource: new TitleChangeEvent(0)
        // with no title is a clearing event.
        this.navigationId = navigationId > 0 ? navigationId : -1;
        this.title = title;
        this.titleOnly = titleOnly;
    }

    public boolean isCleared() {
        return navigationId == -1 && title == null;
    }

    /**
     * Always the opposite of isCleared.
     */
    public boolean isVisible() {
        return !isCleared();
    }

    public boolean isTitleOnly() {
        return titleOnly;
    }
}
