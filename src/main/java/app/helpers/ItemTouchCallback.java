/*
 * Lets ItemTouchHelper drag rows of a RecyclerView in any direction and forwards each move to the
 * listener, which reorders its data. getMovementFlags enables up, down, start and end for dragging
 * and no swipe directions. isLongPressDragEnabled returns false, which turns off ItemTouchHelper's
 * own long-press start, so drags begin through startDrag calls.
 */
package app.helpers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list whose adapter is a {@link ReorderListener}. Drags are started by the
 * adapter (long press on a row), and a swiped row is reported as removed.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ReorderListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onItemRemoved(int position);
    }

    private final ReorderListener listener;

    public ItemTouchCallback(ReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Each call carries the dragged row's and the target row's positions in this adapter.
        // Returning true tells ItemTouchHelper the move happened, so it keeps tracking the drag
        // from the new slot.
        listener.onItemMoved(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemRemoved(viewHolder.getBindingAdapterPosition());
    }
}
