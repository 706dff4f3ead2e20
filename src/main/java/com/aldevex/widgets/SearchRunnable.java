/*
 * Holds the watcher and the query captured when it was created. It reads the watcher's
 * pendingSearch and listener fields directly, so it must stay in the same package. Text typed
 * after it was created is not part of its query.
 */
package com.aldevex.widgets;

/**
 * The search that SearchTextWatcher posts after typing pauses: it hands the query to the watcher's
 * listener.
 */
class SearchRunnable implements Runnable {

    final SearchTextWatcher watcher;
    final CharSequence query;

    SearchRunnable(SearchTextWatcher watcher, CharSequence query) {
        this.watcher = watcher;
        this.query = query;
    }

    @Override
    public void run() {
        // The flag is cleared first, so the watcher no longer counts a search as waiting once this
        // one has run, even if onSearch throws.
        watcher.pendingSearch = false;
        watcher.listener.onSearch(query.toString());
    }
}
