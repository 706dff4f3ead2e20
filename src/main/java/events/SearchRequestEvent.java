/*
 * An immutable bus event with a new-search flag and a source string, read through getters.
 */
package events;

/** A search request from {@link #getSource()}; a new search clears the current results. */
public class SearchRequestEvent {
    private final boolean newSearch;
    private final String source;

    public SearchRequestEvent(boolean newSearch, String source) {
        this.newSearch = newSearch;
        this.source = source;
    }

    public boolean isNewSearch() {
        return newSearch;
    }

    public String getSource() {
        return source;
    }
}
