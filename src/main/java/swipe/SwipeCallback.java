/*
 * ItemTouchHelper callback for rows that can only be swiped. getSwipeDirs turns swiping off while
 * the list's tag is Boolean.TRUE, and onMove refuses every drag. onSwiped forwards to the optional
 * listener. onChildDraw paints the background and icon under the moving row before the superclass
 * moves the row. The icon drawable is loaded on first draw and reused after that.
 */
package swipe;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-dismiss for list rows: the row uncovers a colored background with an icon on the side it leaves, and a
 * finished swipe goes to the listener. Rows are not swiped while the list's tag is Boolean.TRUE (the list sets it
 * during selection mode).
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    public interface Listener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }

    private final int backgroundColorRes;
    private final int iconRes;
    private final Listener listener;
    private final Paint backgroundPaint = new Paint();
    private Drawable icon;

    public SwipeCallback(int dragDirs, int swipeDirs, @ColorRes int backgroundColorRes, @DrawableRes int iconRes, Listener listener) {
        super(dragDirs, swipeDirs);
        this.backgroundColorRes = backgroundColorRes;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // equals on Boolean.TRUE is false for a null tag or a tag of another type, so only an
        // explicit TRUE disables swiping.
        if (Boolean.TRUE.equals(recyclerView.getTag())) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onSwiped(viewHolder, direction);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            View itemView = viewHolder.itemView;
            backgroundPaint.setColor(ContextCompat.getColor(recyclerView.getContext(), backgroundColorRes));
            // The painted band is the strip the row has left. On a row from 0 to 1080, dX 120
            // paints 0 to 120, and dX -120 paints 960 to 1080.
            int left = dX > 0 ? itemView.getLeft() : itemView.getRight() + (int) dX;
            int right = dX > 0 ? itemView.getLeft() + (int) dX : itemView.getRight();
            c.drawRect(left, itemView.getTop(), right, itemView.getBottom(), backgroundPaint);

            if (icon == null) {
                icon = ContextCompat.getDrawable(recyclerView.getContext(), iconRes);
            }
            if (icon != null) {
                int iconHeight = icon.getIntrinsicHeight();
                int iconWidth = icon.getIntrinsicWidth();
                // The same margin is used across as well as down, so the icon sits as far from the
                // row's edge as from its top. A 96-high row with a 48-high icon gives a margin of
                // 24.
                int margin = (itemView.getHeight() - iconHeight) / 2;
                int iconTop = itemView.getTop() + margin;
                int iconLeft = dX > 0 ? itemView.getLeft() + margin : itemView.getRight() - margin - iconWidth;
                icon.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
                c.save();
                // Clipping to the band hides the part of the icon the row has not yet uncovered,
                // so the icon appears gradually as the row moves.
                c.clipRect(left, itemView.getTop(), right, itemView.getBottom());
                icon.draw(c);
                c.restore();
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
