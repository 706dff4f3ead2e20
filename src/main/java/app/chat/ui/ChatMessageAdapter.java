/*
 * Backs a RecyclerView chat list with an ArrayList of ChatMessage items and picks one of seven row
 * layouts for each item from its header, system, progress, property and sender state. Binding
 * works at two depths. A full bind fills in text, sender name, timestamps, avatar, property card
 * and photo pager. A bind that carries a payload, such as the one notifyStatusChanged sends,
 * refreshes only the status icon and status text. The set of shown timestamps and the scroll flag
 * persist across binds, so where timestamps appear depends on which rows were bound earlier. Every
 * list change is followed by the matching RecyclerView notification.
 */
package app.chat.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.WebImagePagerAdapter;

import com.aldevex.R;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.models.ChatProgressMessage;
import com.aldevex.chat.models.ChatProperty;
import com.aldevex.util.TextViewHelper;
import com.aldevex.util.TimeFormatter;
import com.aldevex.widgets.WebImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {

    /**
     * getItemViewType returns this for a null entry in the list.
     */
    private static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;
    private static final int TYPE_PROPERTY_SENT = 2;
    private static final int TYPE_PROPERTY_RECEIVED = 3;
    private static final int TYPE_PROGRESS = 4;
    private static final int TYPE_HEADER = 5;
    private static final int TYPE_SYSTEM = 6;

    Context context;
    private List<ChatMessage> messages;

    private boolean readOnly;
    /**
     * appendMessage sets this, and a later full bind clears it at the end of onBindViewHolder.
     */
    private boolean scrollToNewMessage;
    /**
     * The theme's listPreferredItemHeight in pixels, truncated to an int once in init.
     */
    private int itemHeight;
    private int pendingPosition = 0;
    private Set<ChatParticipant> participants;
    /**
     * Ids of messages whose timestamp was shown. Entries are only ever added, and clearMessages
     * leaves the set as it is. A message recorded here keeps its timestamp on every rebind, and it
     * also anchors the every-five count for the rows below it.
     */
    private Set<String> shownTimestampIds = new HashSet<>();
    ChatMessageViewHolder.ItemClickListener itemClickListener;
    private ChatService chatService;

    /**
     * Builds an adapter that is not read-only, so status icons, status text and timestamps can
     * appear.
     */
    public ChatMessageAdapter(Context context, ChatConversation conversation, ChatMessageViewHolder.ItemClickListener itemClickLister) {
        this(context, conversation, false, itemClickLister);
    }

    /**
     * A null conversation gives an empty list and null participants; sender names then stay
     * hidden.
     */
    public ChatMessageAdapter(Context context, ChatConversation conversation, boolean readOnly, ChatMessageViewHolder.ItemClickListener itemClickListener) {
        if (conversation != null) {
            init(context, conversation.getMessages(), conversation.getParticipants(), readOnly, itemClickListener);
        } else {
            init(context, null, null, readOnly, itemClickListener);
        }
    }

    // Resolves the theme's preferred list item height in pixels
    private float getPreferredItemHeight(Context context) {
        final TypedValue value = new TypedValue();
        final DisplayMetrics metrics = new DisplayMetrics();
        // Passing true resolves theme references, so value.data holds a packed dimension.
        // complexToDimension converts it with the display metrics; for example, 64dp at density
        // 2.0 gives 128.0 px.
        context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return TypedValue.complexToDimension(value.data, metrics);
    }

    /**
     * Copies the incoming Set into a new ArrayList, so the adapter owns its list, and row order
     * follows the Set's iteration order. A null or empty set leaves the list empty.
     */
    private void init(Context context, Set<ChatMessage> messages, Set<ChatParticipant> participants, boolean readOnly, ChatMessageViewHolder.ItemClickListener itemClickListener) {
        this.context = context;
        this.chatService = ChatService.getInstance();
        this.messages = new ArrayList<>();

        if (messages != null && messages.size() > 0)
            this.messages.addAll(messages);

        this.participants = participants;
        this.itemHeight = (int) getPreferredItemHeight(this.context);
        this.readOnly = readOnly;
        this.itemClickListener = itemClickListener;

        // Stable ids come from getItemId, which uses each message's hashCode.
        setHasStableIds(true);
    }

    /**
     * "on-boarding" messages count as sent by the local user. Without a user (the chat reset when the
     * onboarding's sign-in ends, while its list may still lay out) no other message is the user's.
     */
    private boolean isLocalSender(String senderId) {
        // The constant comes first in the equals call, so a null senderId falls through to the
        // null check and gives false.
        return "on-boarding".equals(senderId) ||
                senderId != null && senderId.equals(chatService.getUserId());
    }

    /**
     * Fills a property card: the text bubble and error views it shows, the price, address, info
     * and draft views, and a photo pager whose listener is rebuilt on every full bind.
     */
    private void bindPropertyMessage(final ChatMessageViewHolder holder, final ChatMessage chatMessage) {
        final ChatProperty prop = chatMessage.getProperty();

        // This uses hasError(), unlike the propHasError flag in onBindViewHolder, which means only
        // that the message has text.
        final boolean propHasError = chatMessage.hasError();
        final boolean isSentWithText = !TextUtils.isEmpty(chatMessage.getText());
        final boolean isLocalUserMessage = isLocalSender(chatMessage.getSenderUuid());

        // update text chat bubbles first
        if (holder.sentMessageLayout != null)
            holder.sentMessageLayout.setVisibility(isSentWithText && isLocalUserMessage ? View.VISIBLE : View.GONE);

        if (holder.propertyStatusIcon != null)
            holder.propertyStatusIcon.setVisibility(propHasError && !isSentWithText ? View.VISIBLE : View.GONE);

        if (holder.propertyStatusMessage != null)
            holder.propertyStatusMessage.setVisibility(propHasError && !isSentWithText ? View.VISIBLE : View.GONE);

        if (holder.receivedMessageLayout != null)
            holder.receivedMessageLayout.setVisibility(isSentWithText && !isLocalUserMessage ? View.VISIBLE : View.GONE);

        // now set remaining property messages independent of status
        if (holder.listPrice != null) {
            holder.listPrice.setText(prop.getListPrice());
        }

        if (holder.address != null) {
            holder.address.setText(prop.getAddress());
        }

        if (holder.propertyInfo != null) {
            holder.propertyInfo.setText(prop.getPropertyInfo());
        }

        if (holder.draftText != null) {
            if (prop.isDraft()) {
                holder.draftText.setVisibility(View.VISIBLE);
            } else {
                holder.draftText.setVisibility(View.GONE);
            }
        }

        if (holder.draftLine != null) {
            holder.draftLine.setVisibility(prop.isDraft() ? View.VISIBLE : View.GONE);
        }

        // fade the property info out while paging through the photos
        final View propertyInfoContainer = holder.propertyInfoContainer;
        // A new pager adapter is built on every full bind; the previous adapter's listener is
        // removed before the new one is added.
        ViewPager viewPager = holder.imagePager;
        if (viewPager != null) {
            List<String> images = prop.getImageUrls();
            final int size = images.size();
            WebImagePagerAdapter.PagerListener listener = null;
            // The listener exists only when there are images. With none, the pager adapter gets a
            // null listener and the counter is not set.
            if (size > 0) {
                listener = new WebImagePagerAdapter.PagerListener() {
                    // Set while the fade-out runs, so scroll callbacks during the fade do not
                    // start it again.
                    boolean animating;
                    final Runnable fadeInRunnable = new Runnable() {
                        @Override
                        public void run() {
                            propertyInfoContainer.animate()
                                    .alpha(1f)
                                    .setDuration(300)
                                    .start();
                        }
                    };

                    @Override
                    public void onPageChanged(int position, int count) {
                        // The counter is one-based, and the index is stored on the property so a
                        // later bind can restore the page.
                        setPageCounter(holder.imageCountText, position + 1, count);
                        prop.setSelectedImageIndex(position);
                    }
                    @Override
                    public void onPageScrolling(int position) {
                        // Draft properties keep their info visible. Otherwise any pending fade-in
                        // is cancelled, and the info fades to zero alpha over 300 ms.
                        if (!prop.isDraft() && !animating) {
                            propertyInfoContainer.removeCallbacks(fadeInRunnable);
                            propertyInfoContainer.animate()
                                    .alpha(0f)
                                    .setDuration(300)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            animating = true;
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            animating = false;
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                            animating = false;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    })
                                    .start();
                        }
                    }

                    @Override
                    public void onPageSettled(int position) {
                        if (!prop.isDraft()) {
                            // The info fades back 2000 ms after the pager settles, unless a new
                            // scroll removes the runnable first.
                            propertyInfoContainer.postDelayed(fadeInRunnable, 2000);
                        }
                    }

                    @Override
                    public void onImageClicked(View v, int position) {
                        if (itemClickListener != null && !prop.isDraft()) {
                            itemClickListener.onItemClick(v, holder.getAdapterPosition());
                        }
                    }
                };
                // Restores the page the user last viewed without animating.
                viewPager.setCurrentItem(prop.getSelectedImageIndex(), false);
            }
            /* update pager adapter */
            final WebImagePagerAdapter pagerAdapter = new WebImagePagerAdapter(images, listener);
            if (viewPager.getAdapter() instanceof WebImagePagerAdapter) {
                viewPager.removeOnPageChangeListener((WebImagePagerAdapter) viewPager.getAdapter());
            }
            viewPager.addOnPageChangeListener(pagerAdapter);
            viewPager.setAdapter(pagerAdapter);
            if (size > 0) {
                // Right after a new adapter is set, the counter reads "1 of N".
                setPageCounter(holder.imageCountText, 1, size);
            }
        }
    }

    /**
     * Sets one icon on both status views. The plain status icon keeps its space when hidden, while
     * the property status icon collapses.
     */
    private void bindStatusIcon(final ChatMessageViewHolder holder, final boolean showStatus, final boolean propHasError, final int icon) {
        if (holder.statusIcon != null) {
            holder.statusIcon.setImageResource(icon);
            holder.statusIcon.setVisibility(showStatus ? View.VISIBLE : View.INVISIBLE);
        }
        // When the message has text (propHasError here), the property status icon is left
        // untouched.
        if (holder.propertyStatusIcon != null && !propHasError) {
            holder.propertyStatusIcon.setImageResource(icon);
            holder.propertyStatusIcon.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the same text and color to both status message views and, like bindStatusIcon, skips
     * the property one when the message has text.
     */
    private void bindStatusText(final ChatMessageViewHolder holder, final boolean showStatus, final boolean propHasError, final String message, final int color) {
        if (holder.statusMessage != null) {
            holder.statusMessage.setText(message);
            holder.statusMessage.setTextColor(color);
            holder.statusMessage.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        }
        if (holder.propertyStatusMessage != null && !propHasError) {
            holder.propertyStatusMessage.setText(message);
            holder.propertyStatusMessage.setTextColor(color);
            holder.propertyStatusMessage.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Appends in the Set's iteration order with no duplicate check, then refreshes the whole list.
     */
    public void addMessages(Set<ChatMessage> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public boolean hasMessage(ChatMessage message) {
        // The lookup goes through ChatMessage.equals.
        return messages.contains(message);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public ChatMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public void onBindViewHolder(final ChatMessageViewHolder holder, final int position) {
        // A null payload list means a full bind.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(final ChatMessageViewHolder holder, final int position, List<Object> payloads) {
        final ChatMessage chatMessage = messages.get(position);

        // if this is the header message, just show the header string
        if (chatMessage.isHeader()) {
            if (!TextUtils.isEmpty(chatMessage.getText())) {
                // A header row only shows its text, or the loading-messages string when the text
                // is empty, and skips all status binding.
                holder.loadingText.setText(chatMessage.getText());
            } else {
                holder.loadingText.setText(R.string.loading_messages);
            }
            return;
        }

        final int status = chatMessage.getStatusState();
        // STATUS_NONE never shows a status icon, and read-only lists never show one either.
        final boolean showStatus = !readOnly && status != ChatMessage.STATUS_NONE;
        // True when the message has text. The status helpers then leave the property status views
        // to bindPropertyMessage.
        final boolean propHasError = !TextUtils.isEmpty(chatMessage.getText());

        // manipulate the status icon for the message
        switch(status) {
            case ChatMessage.STATUS_SENDING:
                bindStatusIcon(holder, showStatus, propHasError, R.drawable.icv_chat_message_sending);
                break;
            case ChatMessage.STATUS_DELIVERED:
                bindStatusIcon(holder, showStatus, propHasError, R.drawable.icv_chat_message_delivered);
                break;

            case ChatMessage.STATUS_SEEN:
                bindStatusIcon(holder, showStatus, propHasError, R.drawable.icv_chat_message_seen);
                break;
            // STATUS_ERROR and STATUS_NOT_SENT share the error icon; any other status leaves the
            // recycled icon unchanged.
            case ChatMessage.STATUS_ERROR:
            case ChatMessage.STATUS_NOT_SENT:
                bindStatusIcon(holder, showStatus, propHasError, R.drawable.icv_chat_message_error);
                break;
            case ChatMessage.STATUS_NONE:
                // The delivered icon is set, but showStatus is false for STATUS_NONE, so it stays
                // hidden.
                bindStatusIcon(holder, showStatus, propHasError, R.drawable.icv_chat_message_delivered);
                break;
        }

        // set optional text status message
        final boolean showStatusMessage = !readOnly && chatMessage.showStatusMessage();
        bindStatusText(holder, showStatusMessage, propHasError, chatMessage.getStatusMessage(), chatMessage.getStatusMessageTextColor());

        // a payload means only the status views are updated; bind everything else on a full bind
        if (payloads == null || payloads.isEmpty()) {

            if (chatMessage.hasProperty()) {
                // This runs after the status helpers, so on a full bind its visibility choices for
                // the property status views replace theirs.
                bindPropertyMessage(holder, chatMessage);
            }

            if (holder.messageText != null) {
                holder.messageText.setText(chatMessage.getText());

                if (!isLocalSender(chatMessage.getSenderUuid())) {
                    // Only text from other senders is linkified.
                    TextViewHelper.linkify(holder.messageText, 7);
                }
            }

            if (holder.senderName != null) {
                // Sender names appear only when there are more than two participants, and never on
                // the local user's messages.
                if (participants != null && participants.size() > 2 && !isLocalSender(chatMessage.getSenderUuid())) {
                    holder.senderName.setText(chatMessage.getSenderName());
                    holder.senderName.setVisibility(View.VISIBLE);
                } else {
                    holder.senderName.setVisibility(View.GONE);
                }
            }

            if (holder.timestampText != null) {
                // show a timestamp every 5 messages
                boolean show = !readOnly && chatMessage.getSentTime() != null;
                // If this message's timestamp was shown before, the search is skipped and show
                // stays true.
                if (show && !shownTimestampIds.contains(chatMessage.getMessageId())) {
                    int shownTimestampPosition = 0;
                    // Walks back from this row to find an anchor. The loop stops at index 1
                    // because each step reads the row at i - 1.
                    for (int i = position; i > 0; i--) {
                        // A message at i without a sent time is skipped.
                        if (messages.get(i).getSentTime() == null) {
                            continue;
                        }
                        long baseTime = messages.get(i).getSentTime().getTime();
                        ChatMessage previous = messages.get(i - 1);
                        if (previous.getSentTime() != null) {
                            long previousTime = previous.getSentTime().getTime();

                            // show a new timestamp if the time between the two messages is > 30min
                            long difMin = TimeUnit.MILLISECONDS.toMinutes(baseTime - previousTime);
                            // Example: if this message came 31 minutes after the previous one, the
                            // anchor is this row, 0 % 5 is 0, and the timestamp shows. toMinutes
                            // truncates, so a gap of 30 minutes 59 seconds counts as 30 and does
                            // not qualify.
                            if (difMin > 30) {
                                shownTimestampPosition = i;
                                break;
                            }

                            // do not calculate with already shown timestamps
                            if (shownTimestampIds.contains(previous.getMessageId())) {
                                // A shown timestamp on an earlier message becomes the anchor.
                                shownTimestampPosition = i - 1;
                                break;
                            }
                        }
                    }
                    // only show every 5 messages
                    show = (position - shownTimestampPosition) % 5 == 0;
                }

                if (show) {
                    Date date = chatMessage.getSentTime();
                    holder.timestampText.setText(TimeFormatter.format(date, null));
                    holder.timestampText.setVisibility(View.VISIBLE);
                    // A message with an empty id is never recorded, so its timestamp is recomputed
                    // on each bind.
                    if (!TextUtils.isEmpty(chatMessage.getMessageId())) {
                        shownTimestampIds.add(chatMessage.getMessageId());
                    }
                } else {
                    holder.timestampText.setVisibility(View.GONE);
                }
            }

            if (holder.avatar != null && chatMessage.getSender() != null) {
                // With no avatar resource the avatar loads from its URL; otherwise the drawable
                // resource is used.
                if (chatMessage.hasNoAvatarResource()) {
                    holder.avatar.loadImage(chatMessage.getAvatarUrl());
                } else {
                    final Drawable avatar = ContextCompat.getDrawable(context, chatMessage.getAvatarResource());
                    holder.avatar.setDrawableInternal(avatar, true);
                }
            }

            if (holder.progressBubble != null) {
                // The cast expects the progress bubble's background to be an AnimationDrawable. An
                // animation that is already running is left alone on rebind.
                AnimationDrawable frameAnimation = (AnimationDrawable) holder.progressBubble.getBackground();
                if (!frameAnimation.isRunning()) {
                    frameAnimation.start();
                }
            }

            if (scrollToNewMessage) {
                // The flag stays set only for a received row in a read-only list; any other full
                // bind clears it.
                if (!readOnly || getItemViewType(position) != TYPE_RECEIVED) {
                    scrollToNewMessage = false;
                }
            }
        }
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false takes layout params from the parent without adding the
        // view to it; RecyclerView attaches it later.
        View layout = null;
        switch (viewType) {
        case TYPE_SENT:
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.list_chat_message_sent_item, parent, false);
            break;
        case TYPE_RECEIVED:
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.list_chat_message_received_item, parent, false);
            break;
        case TYPE_PROPERTY_SENT:
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.list_chat_message_property_sent_item, parent, false);
            break;
        case TYPE_PROPERTY_RECEIVED:
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.list_chat_message_property_received_item, parent, false);
            break;
        case TYPE_PROGRESS:
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.list_chat_message_progress_item, parent, false);
            break;
        case TYPE_HEADER:
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.list_chat_loading_message_item, parent, false);
            // Header rows are forced visible whatever the layout file sets.
            layout.setVisibility(View.VISIBLE);
            break;
        case TYPE_SYSTEM:
            layout = LayoutInflater.from(context)
                    .inflate(R.layout.list_chat_message_system_item, parent, false);
            break;
        }

        return new ChatMessageViewHolder(layout, itemClickListener);
    }

    public void removeHeader() {
        // Removal goes through equals, so this finds the header only if ChatMessage.equals treats
        // a null-text header as equal to the one that was inserted.
        removeMessage(ChatMessage.getHeaderMessage(null));
    }

    public void removeMessageAt(int position) {
        // Throws for an out-of-range position, and nothing is notified in that case.
        messages.remove(position);
        notifyItemRemoved(position);
    }

    public void removeMessage(ChatMessage message) {
        // The index is read before removal because remove shifts later items. An absent message
        // gives -1, but then remove returns false and nothing is notified.
        final int position = messages.indexOf(message);
        if (messages.remove(message)) {
            notifyItemRemoved(position);
        }
    }

    public void clearMessages() {
        // The size is taken before clear so the removed range covers every former item.
        int size = messages.size();
        messages.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Writes a counter such as "3 of 8" using the default locale's digits. A null view is ignored.
     */
    void setPageCounter(TextView counterView, int from, int to) {

        if (counterView != null) {

            String currentText =
                    String.format(Locale.getDefault(), "%d of %d", from, to);
            counterView.setText(currentText);
        }
    }

    public void replaceMessage(ChatMessage toReplace, ChatMessage replacement) {
        if (messages.contains(toReplace)) {
            // The replacement takes the old message's index, and the plain notifyItemChanged
            // triggers a full rebind of that row.
            int position = messages.indexOf(toReplace);
            messages.remove(position);
            messages.add(position, replacement);
            notifyItemChanged(position);
        }
    }

    /**
     * The payload notifyStatusChanged sends, so that onBindViewHolder rebinds only the status icon
     * and status text.
     */
    public static final String STATUS_VIEW_ONLY_UPDATE = "status_view_only_update";
    public void notifyStatusChanged(ChatMessage chatMessage) {
        if (messages.contains(chatMessage)) {
            final int position = messages.indexOf(chatMessage);
            notifyItemChanged(position, STATUS_VIEW_ONLY_UPDATE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        ChatMessage item = messages.get(position);
        // The int hashCode is widened to a long. A null item gets 0, so equal messages share an
        // id.
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: header, system and progress messages take precedence over
        // the property and sender split.
        ChatMessage current = messages.get(position);
        if (current == null) {
            return TYPE_UNKNOWN;
        }
        if (current.isHeader()) {
            return TYPE_HEADER;
        }
        if (current.isSystemMessage()) {
            return TYPE_SYSTEM;
        }
        if (current instanceof ChatProgressMessage) {
            return TYPE_PROGRESS;
        }
        if (current.hasProperty()) {
            return isLocalSender(current.getSenderUuid()) ? TYPE_PROPERTY_SENT : TYPE_PROPERTY_RECEIVED;
        } else {
            return isLocalSender(current.getSenderUuid()) ? TYPE_SENT : TYPE_RECEIVED;
        }
    }

    public void insertHeader(String text) {
        // Headers always go in at index 0.
        insertMessage(0, ChatMessage.getHeaderMessage(text));
    }

    public void insertMessage(int position, ChatMessage message) {
        messages.add(position, message);
        notifyItemInserted(position);
    }

    public void appendMessage(ChatMessage message) {
        // Appending at getItemCount() adds to the end and marks a new message for scrolling.
        scrollToNewMessage = true;
        insertMessage(getItemCount(), message);
    }
}
