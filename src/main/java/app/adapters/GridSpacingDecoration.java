/*
 * Sets per-item offsets for a grid RecyclerView: every item gets spacing below it, and its left
 * and right insets depend on its adapter position. When spanCount is positive, positions that are
 * a multiple of spanCount get no side inset. Other items get half the spacing on one or both
 * sides. With includeEdge the side comes from a fixed table keyed on position modulo spanCount;
 * otherwise it comes from the item's column among columnCount columns, counted after discounting
 * those multiples.
 */
package app.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.ItemDecoration} implementation that adds equal spacing between the cells of
 * a grid <code>RecyclerView</code>.
 * @see RecyclerView.ItemDecoration
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int columnCount;
    private int spacing;
    private int halfSpacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int columnCount, int spacing) {
        this(spanCount, columnCount, spacing, false);
    }

    public GridSpacingDecoration(int spanCount, int columnCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.columnCount = columnCount;
        this.spacing = spacing;
        // Integer division rounds down, so spacing 16 gives 8 per side and spacing 15 gives 7.
        this.halfSpacing = (spacing / 2);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.bottom = spacing;

        // item position
        int position = parent.getChildAdapterPosition(view);

        // With spanCount 3, positions 0, 3 and 6 land here and have no side inset; the spanCount >
        // 0 check keeps this modulo from dividing by zero.
        if (spanCount > 0 && position % spanCount == 0) {
            outRect.left = 0;
            outRect.right = 0;

        } else {
            if (includeEdge) { // Big edges on diff sides.
                // Only columns 1 to 5 are matched; for any other remainder the sides stay at zero
                // from the super call. Example: spanCount 6 and position 8 give column 2, so the
                // left inset is halfSpacing and the right is 0.
                int column = position % spanCount; // item column

                if (column == 1 || column == 3) { // Left-align column
                    outRect.left = 0;
                    outRect.right = halfSpacing;
                } else if (column == 4) { // Center column
                    outRect.left = halfSpacing;
                    outRect.right = halfSpacing;
                } else if (column == 2 || column == 5) { // Right-align column
                    outRect.left = halfSpacing;
                    outRect.right = 0;
                }

            } else { // Equal side spacing.

                // headers counts the spanCount multiples from 0 up to this position, and
                // subtracting it gives the item's index among the remaining items; columnCount
                // must be above zero. Example with spanCount 3 and columnCount 2: position 4 gives
                // headers 2 and column 0, so left 0 and right halfSpacing; position 5 gives column
                // 1, the last column, so left halfSpacing and right 0.
                int headers = ((spanCount == 0) ? 0 : (position / spanCount) + 1);

                int column = (position - headers) % columnCount;

                if (column == 0) {
                    outRect.left = 0;
                    outRect.right = halfSpacing;

                } else if (column == columnCount - 1) {
                    outRect.left = halfSpacing;
                    outRect.right = 0;

                } else {
                    outRect.left = halfSpacing;
                    outRect.right = halfSpacing;
                }
            }
        }
    }
}
