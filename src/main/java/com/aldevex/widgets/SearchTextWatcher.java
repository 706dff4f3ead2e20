/*
 * Debounces typing for a ProgressEditText. Each change cancels any queued search on the owner's
 * handler. Text of three or more characters queues a SearchRunnable 200 ms later; shorter text
 * reports onSearchCleared, but only when a search was active.
 */
package com.aldevex.widgets;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final ProgressEditText owner;
    final ProgressEditText.SearchListener listener;
    /**
     * Records that a search is queued, so the next change knows it must cancel it.
     */
    boolean pendingSearch;

    SearchTextWatcher(ProgressEditText owner, ProgressEditText.SearchListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (pendingSearch) {
            // Passing null removes every callback and message on the owner's handler, not only
            // this watcher's runnable.
            owner.handler.removeCallbacksAndMessages(null);
        }
        // For example, typing "ab" schedules nothing, and "abc" searches after 200 ms unless
        // another change comes first. Deleting back to "ab" then calls onSearchCleared once.
        if (s.length() >= 3) {
            owner.handler.postDelayed(new SearchRunnable(this, s), 200);
            pendingSearch = true;
            owner.searchActive = true;
        }
        else {
            if (owner.searchActive) {
                listener.onSearchCleared();
            }
            pendingSearch = false;
            owner.searchActive = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
