/*
 * Holds one address row: it looks up the text view once, makes itself the click listener for the
 * whole row, and forwards the tapped adapter position to the listener, where AddressAdapter
 * filters out NO_POSITION.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;

public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private AddressClickListener listener;
    public TextView text;

    public AddressViewHolder(View itemView, AddressClickListener listener) {
        super(itemView);
        text = itemView.findViewById(R.id.text_1);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public interface AddressClickListener {
        void onItemClick(int position);
    }
}
