/*
 * Table layout that, while collapsed, limits its measured height to a fixed dimension resource. It
 * starts collapsed because expanded defaults to false. setExpanded stores the flag and requests
 * layout so that onMeasure runs again.
 */
package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.aldevex.R;

public class ExpandableTableLayout extends TableLayout {

    boolean expanded;
    /**
     * Static, so it is shared by every instance and reloaded by each constructor.
     */
    static int collapsedHeight;

    public ExpandableTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        collapsedHeight = getResources().getDimensionPixelSize(R.dimen.expanded_layout_collapsed_height);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!expanded) {
            // resolveSize still obeys the parent's spec. Under EXACTLY the parent's size wins, and
            // under AT_MOST the smaller value wins. For example, a collapsed height of 200 with
            // AT_MOST 150 gives 150.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(collapsedHeight, heightMeasureSpec));
        }
    }

    public void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
        requestLayout();
    }
}
