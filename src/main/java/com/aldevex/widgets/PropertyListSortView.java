/*
 * Shows the current sort method and, on tap, a collapsible list with one checked row per sort
 * field from SortUtil. Choosing a row hands off to SortOptionClickListener, which updates the
 * title, toggles the list and posts a delayed sort-change event. selectField checks the row whose
 * tag equals the given field and unchecks all others.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.search.SortField;
import com.aldevex.util.SortUtil;
import com.aldevex.util.ViewUtils;

public class PropertyListSortView extends LinearLayout {

    /**
     * Holds one CheckedTextView per sort field, each tagged with its SortField; selectField
     * depends on those tags.
     */
    LinearLayout sortOptions;

    public PropertyListSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML constructor passes no field, so no row starts out checked until selectField is
        // called.
        init(context, null);
    }

    public PropertyListSortView(Context context, SortField field) {
        super(context);
        init(context, field);
    }

    private void init(Context context, SortField field) {
        inflate(context, R.layout.widget_property_list_sort, this);

        sortOptions = findViewById(R.id.sort_options);
        findViewById(R.id.current_sort_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is toggled from its visibility: when visible, showOptions is called;
                // otherwise hideOptions runs.
                if (sortOptions.getVisibility()== View.VISIBLE) {
                    showOptions(sortOptions);
                } else {
                    hideOptions(sortOptions);
                }
            }
        });
        TextView currentSortMethod = findViewById(R.id.current_sort_method);
        populateOptions(context, currentSortMethod, field);
    }

    /**
     * Inflates one row per field without attaching it, so the row gets sortOptions' layout params,
     * then adds it explicitly. Each row's listener captures its label, its field and the shared
     * title view.
     */
    private void populateOptions(Context context, TextView titleText, SortField field) {
        SortField[] sortFields = SortUtil.getSortFields(getResources());
        LayoutInflater inflater = LayoutInflater.from(context);
        String labelString;
        CheckedTextView rowText;

        for (SortField sortField : sortFields) {
            // The label is built once here and reused by the row and its listener, so the title
            // later shows the same text as the row.
            labelString = SortUtil.getSortLabel(getContext(), sortField, false);
            rowText = (CheckedTextView)inflater.inflate(R.layout.list_property_sort_item, sortOptions, false);
            if (rowText != null) {
                rowText.setTag(sortField);
                rowText.setText(labelString);
                rowText.setChecked(sortField.equals(field));
                rowText.setOnClickListener(new SortOptionClickListener(this, titleText, labelString, sortField));
                sortOptions.addView(rowText);
            }
        }
    }

    void showOptions(View optionsView) {
        ViewUtils.collapseView(optionsView, true);
    }

    void hideOptions(View optionsView) {
        ViewUtils.expandView(optionsView);
    }

    /**
     * Calls equals on sortField, so the argument must not be null; the loop skips children that
     * are not CheckedTextViews.
     */
    public void selectField(SortField sortField) {
        if (sortOptions != null) {
            for (int i=0; i < sortOptions.getChildCount(); i++) {
                View v = sortOptions.getChildAt(i);
                if ((v != null) && (v instanceof CheckedTextView)) {
                    CheckedTextView ctv = (CheckedTextView)v;
                    boolean match = sortField.equals(v.getTag());
                    ctv.setChecked(match);
                }
            }
        }
    }
}
