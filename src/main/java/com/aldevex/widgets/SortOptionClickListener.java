/*
 * Handles a tap on one sort row. It sets the title text at once, toggles the owner's option list
 * and, 250 ms later, posts the sort-change event through PostSelectRunnable.
 */
package com.aldevex.widgets;

import android.view.View;
import android.widget.TextView;

import com.aldevex.search.SortField;

class SortOptionClickListener implements View.OnClickListener {
    final PropertyListSortView owner;
    final TextView textView;
    final String label;
    final SortField field;

    SortOptionClickListener(PropertyListSortView owner, TextView textView, String label, SortField field) {
        this.owner = owner;
        this.textView = textView;
        this.label = label;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        textView.setText(label);
        owner.showOptions(owner.sortOptions);
        // The delay is posted on the owner view, so the event fires after the list animation
        // starts rather than in the middle of the click.
        owner.postDelayed(new PostSelectRunnable(this), 250);
    }
}
