/*
 * Holds the views of one chat row, looked up once by id so the adapter can bind without searching
 * the layout again. Each chat layout has only some of these ids, so any field may be null, and the
 * adapter checks each one before use. Taps on the whole row go to the shared ItemClickListener
 * with the row's adapter position.
 */
package app.chat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.R;
import com.aldevex.widgets.WebImage;

/**
 * The adapter fills these package-private view fields directly.
 */
public class ChatMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView messageText;
    TextView senderName;
    TextView listPrice;
    TextView address;
    TextView propertyInfo;
    TextView timestampText;
    TextView loadingText;

    ViewPager imagePager;
    TextView imageCountText;
    View propertyInfoContainer;
    View progressBubble;

    ImageView statusIcon;
    TextView statusMessage;
    WebImage avatar;

    View sentMessageLayout;
    View receivedMessageLayout;
    ImageView propertyStatusIcon;
    TextView propertyStatusMessage;

    View draftText;
    View draftLine;

    private ItemClickListener itemClickListener;

    public ChatMessageViewHolder(View itemView, ChatMessageViewHolder.ItemClickListener listener) {
        super(itemView);
        // The listener may be null, and onClick then does nothing.
        itemClickListener = listener;

        messageText = itemView.findViewById(R.id.chat_message);
        senderName = itemView.findViewById(R.id.sender_title);
        avatar = itemView.findViewById(R.id.user_avatar);
        progressBubble = itemView.findViewById(R.id.chat_bubble_progress);
        propertyStatusIcon = itemView.findViewById(R.id.property_status_icon);
        statusIcon = itemView.findViewById(R.id.status_icon);
        propertyStatusMessage = itemView.findViewById(R.id.property_status_message);
        statusMessage = itemView.findViewById(R.id.status_message);
        sentMessageLayout = itemView.findViewById(R.id.sent_message_text_layout);
        receivedMessageLayout = itemView.findViewById(R.id.received_message_text_layout);

        listPrice = itemView.findViewById(R.id.list_price);
        address = itemView.findViewById(R.id.address);
        propertyInfo = itemView.findViewById(R.id.property_info);
        timestampText = itemView.findViewById(R.id.chat_property_timestamp);
        // Property layouts use chat_property_timestamp. Other layouts fall back to chat_timestamp,
        // so one field serves both.
        if (timestampText == null) {
            timestampText = itemView.findViewById(R.id.chat_timestamp);
        }

        draftText = itemView.findViewById(R.id.draft_text_view);
        draftLine = itemView.findViewById(R.id.draft_line);

        imagePager = itemView.findViewById(R.id.web_image_pager);
        imageCountText = itemView.findViewById(R.id.image_count_text);
        propertyInfoContainer = itemView.findViewById(R.id.property_info_container);
        loadingText = itemView.findViewById(R.id.loading_list_text);
        // The whole row is clickable, not just its inner views.
        itemView.setOnClickListener(this);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // getAdapterPosition may be NO_POSITION while the row is being removed or re-laid out,
            // and it is passed on unchanged.
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
