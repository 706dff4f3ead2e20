/*
 * Holds the views of one chat list row and forwards its taps and long presses, with the row's
 * current adapter position, to an ItemClickListener, which ChatListAdapter supplies as itself.
 */
package app.chat.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;

public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public TextView titleView;
    public TextView messageView;
    public TextView timestampView;
    public CheckBox checkBox;
    private ItemClickListener adapter;

    public ChatViewHolder(View itemView, ItemClickListener adapter) {
        super(itemView);
        // findViewById returns null for any id the inflated layout lacks, which is why the adapter
        // null-checks each of these fields.
        titleView = itemView.findViewById(R.id.chat_title);
        messageView = itemView.findViewById(R.id.chat_message);
        timestampView = itemView.findViewById(R.id.chat_timestamp);
        checkBox = itemView.findViewById(android.R.id.checkbox);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
            // changing; the adapter's getConversation turns that into null.
            adapter.onItemClick(view, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter != null) {
            adapter.onItemLongClick(view, getAdapterPosition());
        }
        // Returning true consumes the long press, so the view does not also fire a click.
        return true;
    }
}
