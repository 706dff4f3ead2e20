/*
 * Sets offsets for each cell so that grid columns share the horizontal gap evenly and every row
 * after the first is pushed down by the vertical gap.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cells of a list or grid of [spanCount] columns: [horizontalSpacingRes] between
 * columns and [verticalSpacingRes] between rows, both dimension resources.
 */
class SpacingItemDecoration(
    context: Context,
    private val spanCount: Int,
    @DimenRes horizontalSpacingRes: Int,
    @DimenRes verticalSpacingRes: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Both sizes are resolved to whole pixels once, when the decoration is built.
     */
    private val horizontalSpacing = context.resources.getDimensionPixelSize(horizontalSpacingRes)
    private val verticalSpacing = context.resources.getDimensionPixelSize(verticalSpacingRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position, such as one being removed, gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        // Assumes items fill the columns left to right in adapter order. With 3 columns and a 30
        // px gap, columns 0, 1 and 2 get left/right offsets of 0/20, 10/10 and 20/0, so each cell
        // gives up 20 px.
        val column = position % spanCount
        // Each column gives away the same share of the gaps, so all cells keep one width.
        outRect.left = column * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        // Only the first spanCount positions form the top row, which gets no top space.
        if (position >= spanCount) {
            outRect.top = verticalSpacing
        }
    }
}
