/*
 * RecyclerView adapter over the conversation list obtained from ChatService, with two separate
 * kinds of selection. One is a single highlighted selectedConversation, used when the adapter is
 * selectable. The other is a set of checked positions collected in selection mode, for batch
 * deletion. While newConversationPending is true, a placeholder conversation sits at index 0. Taps
 * arrive from ChatViewHolder through the ItemClickListener methods. Whenever the highlighted
 * conversation changes on its own, a ChatListEvent is posted on EventBus so other screens can
 * follow.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.events.ChatListEvent;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import events.EventBus;

import logging.Logger;

/**
 * Each holder receives this adapter as its listener, so row taps end up in onItemClick and
 * onItemLongClick.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatViewHolder> implements ChatViewHolder.ItemClickListener {
    public interface SelectionListener {
        void onSelectionChanged(boolean modeEnabled, int itemsSelected);
    }

    private Context context;
    private ChatParticipant currentParticipant;
    private List<ChatConversation> conversations;
    private ChatConversation selectedConversation;
    /**
     * Holds adapter positions rather than conversations, in the order they were toggled, until
     * removeSelectedConversations sorts them.
     */
    private List<Integer> selectedPositions;
    /**
     * When false, selectedConversation is still stored, but rows are never highlighted and no
     * refresh is triggered for it.
     */
    private boolean selectable;
    /**
     * True while a placeholder conversation occupies index 0; set by addNewConversationPlaceholder
     * and cleared by removePlaceholderConversations.
     */
    private boolean newConversationPending;

    // 是否开启编辑模式，例如可以选择删除等等
    private boolean selectionMode;
    // 选择监听
    private SelectionListener selectionListener;

    public ChatListAdapter(Context context, boolean selectable, SelectionListener selectionListener) {
        this.context = context;
        // 初始化选择集合
        this.selectedPositions = new ArrayList<Integer>();
        // 拿到自己的身份信息，生成对话title时会用到
        this.currentParticipant = ChatService.getInstance().getCurrentParticipant();
        // 将拿到Chat对话列表
        this.conversations = ChatService.getInstance().getConversations();
        // 是否可以被选择
        this.selectable = selectable;
        // 选择状态监听器
        this.selectionListener = selectionListener;
    }

    /**
     * Integer.valueOf forces List.remove(Object); a plain int would remove by index instead of by
     * value.
     */
    private void toggleSelection(int position) {
        // 当前条目是否已经被选中
        if (this.selectedPositions.contains(position)) {
            // 将身份为selected的去掉
            this.selectedPositions.remove(Integer.valueOf(position));
        } else {
            // 如果身份当前列表中没有，就添加上
            this.selectedPositions.add(Integer.valueOf(position));
        }
        // 刷新当前条目状态
        notifyItemChanged(position);
    }

    /**
     * Out-of-range positions, including -1 from RecyclerView.NO_POSITION, give null instead of
     * throwing.
     */
    public ChatConversation getConversation(int position) {
        // 如果给定了有效的条目
        if (position < this.conversations.size() && position >= 0) {
            return this.conversations.get(position);
        }
        return null;
    }

    public int indexOfConversation(ChatConversation conversation) {
        if (conversation != null) {
            // 返回数组中特定的引索（存不存在，不存在返回-1）
            return this.conversations.indexOf(conversation);
        }
        return -1;
    }

    public ChatConversation getSelectedConversation() {
        return selectedConversation;
    }

    public boolean hasSelectedConversation() {
        // 判空
        return selectedConversation != null;
    }

    public boolean isNewConversationPending() {
        return newConversationPending;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Only signals the move to RecyclerView; the list itself must already hold the conversations
     * in their new order.
     */
    public void moveSelectedConversation(ChatConversation conversation) {
        // 如果是可以被选择的
        if (selectable) {
            int index = indexOfConversation(conversation);
            int sIndex = indexOfConversation(selectedConversation);
            if (index > -1 && sIndex > -1) {
                // 通知选中条目已经移动到新位置
                notifyItemMoved(sIndex, index);
            }
        }
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        ChatConversation conversation = conversations.get(position);
        // 是否是新的未读消息
        boolean isNewMessage = conversation.hasUnreadMessages();
        if (holder.itemView != null) {
            // 条目被设置为selected的条件
            // 1、当前是可以用来选中的
            // 2、当前条目是已经选中的
            // 3、当前正在等待新的会话时，第一条是新会话。
            holder.itemView.setSelected(selectable && (conversation.equals(selectedConversation) ||
                    (position == 0 && newConversationPending)));
        }

        if (holder.titleView != null) {
            if (currentParticipant == null) {
                // 如果一开始没拿到自己的身份信息，那么现在尝试重新拿
                currentParticipant = ChatService.getInstance().getCurrentParticipant();
            }
            TextView titleView = holder.titleView;
            titleView.setText(conversation.getConversationTitle(currentParticipant));
            // Title, message and timestamp all switch to bold together whenever the conversation
            // has unread messages.
            titleView.setTypeface(null, isNewMessage ? Typeface.BOLD : Typeface.NORMAL);
        }

        if (holder.messageView != null) {
            TextView messageView = holder.messageView;
            // 显示最后一条消息的内容
            messageView.setText(conversation.getLastMessageText());
            messageView.setTypeface(null, isNewMessage ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (holder.timestampView != null) {
            // 显示最后一条消息的时间戳
            TextView timestampView = holder.timestampView;
            timestampView.setText(conversation.getTimeStamp());
            timestampView.setTypeface(null, isNewMessage ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (holder.checkBox != null) {
            CheckBox checkBox = holder.checkBox;
            int i = selectionMode ? View.VISIBLE : View.GONE;
            // 如果是编辑模式，那么存在checkbox，如果不是编辑模式就传入gone
            checkBox.setVisibility(i);
            // 如果处于编辑模式，再检测是否有当前条目是被selected的
            checkBox.setChecked(selectedPositions.contains(position));
        }
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position, List payloads) {
        // Any non-empty payload takes this path, and its contents are never read;
        // toggleSelectionMode uses it to refresh checkboxes without rebinding text.
        if (payloads != null && payloads.size() > 0) {
            // 有payload时只刷新checkbox
            if (holder.checkBox != null) {
                holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                holder.checkBox.setChecked(selectedPositions.contains(position));
            }
        } else {
            // 只有当payload为空的参数，才能执行后续的展示条目的方法，否则只会去做刷新逻辑
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 初始化简单条目
        View v = LayoutInflater.from(context)
                .inflate(R.layout.list_chat_item, parent, false);
        // 初始化带有点击监听的持有者条目
        ChatViewHolder chatViewHolder = new ChatViewHolder(v, this);
        return chatViewHolder;
    }

    public void removeConversation(ChatConversation conversation) {
        // 如果已经有了这个conversation
        int index = indexOfConversation(conversation);
        if (index > -1) {
            // The selection is handed to a neighbour while the removed item is still in the list,
            // so both indices are still valid. Example with 3 items: removing the selected one at
            // index 2 selects index 1, and removing index 0 selects index 1.
            if (selectable && getItemCount() > 1) {
                int sIndex = indexOfConversation(selectedConversation);
                if (index == sIndex) {
                    // 优先选择下一条，已是最后一条时选择上一条
                    int newIndex = index + 1 >= getItemCount() ? index - 1 : index + 1;
                    // 当前所选择的conversation，做一些列表控制的事情
                    ChatConversation newSelection = getConversation(newIndex);
                    setSelectedConversation(newSelection);
                    EventBus.post(new ChatListEvent(newSelection, false));
                }
            }
            // 移除了这个conversation
            conversations.remove(index);
            // 需要刷新一下index
            notifyItemRemoved(index);
        }
    }

    /**
     * 删除所选择了的所有chat实例
     */
    protected void removeSelectedConversations() {
        if (selectedPositions.size() > 0) {
            // 检查当前选中的对话是否在删除列表中
            boolean selectionRemoved = selectedPositions.contains(indexOfConversation(selectedConversation));
            Collections.sort(selectedPositions);
            // 从index最大的开始删除，避免前面的删除改变后面条目的index
            for (int i = selectedPositions.size() - 1; i >= 0; --i) {
                // 从大到小，依次移除对应的指针条目
                int index = selectedPositions.get(i);
                conversations.remove(index);
                notifyItemRemoved(index);
            }
            // The first remaining conversation replaces a selection that was deleted, and
            // listeners are told through EventBus.
            if (selectable && selectionRemoved && conversations.size() > 0) {
                // 当前所选择的第一条，做一些列表控制的事情
                ChatConversation firstConversation = conversations.get(0);
                setSelectedConversation(firstConversation);
                EventBus.post(new ChatListEvent(firstConversation, false));
            }
        }
    }

    /**
     * Drops every placeholder, moves the highlight to the first remaining conversation, and ends
     * the pending state, even when no placeholder was found.
     */
    public void removePlaceholderConversations() {
        Iterator<ChatConversation> iterator = conversations.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ChatConversation conversation = iterator.next();
            if (conversation.isPlaceholderConversation()) {
                iterator.remove();
                notifyItemRemoved(index);
            }
            ++index;
        }

        if (conversations.size() > 0) {
            // 选中第一条对话
            setSelectedConversation(conversations.get(0));
        }
        newConversationPending = false;
    }

    public void insertConversation(ChatConversation conversation, int index) {
        // Negative indices and conversations already in the list (by equals) are ignored, so the
        // same conversation cannot appear twice.
        if (index > -1 && !conversations.contains(conversation)) {
            // 插入到index位置
            conversations.add(index, conversation);
            notifyItemInserted(index);
        }
    }

    public void setNewConversationPending(boolean pending) {
        this.newConversationPending = pending;
    }

    /**
     * When selectable, only conversations present in the list are accepted, and both the old and
     * the new row are refreshed so the highlight moves. When not selectable, any value, including
     * null, is stored without refreshing anything.
     */
    public void setSelectedConversation(ChatConversation conversation) {
        if (selectable) {
            int index = indexOfConversation(conversation);
            int sIndex = indexOfConversation(selectedConversation);
            if (index > -1) {
                // 更新上次的数据
                notifyItemChanged(sIndex);
                selectedConversation = conversation;
                // 更新选择的数据
                notifyItemChanged(index);
            }
        } else {
            selectedConversation = conversation;
        }
    }

    /**
     * 通过chatID匹配本地的聊天对话列表，可以的话设置为当前选择项
     */
    public void selectConversationById(String chatId) {
        if (chatId != null) {
            for (ChatConversation conversation : conversations) {
                if (chatId.equals(conversation.getId())) {
                    setSelectedConversation(conversation);
                    return;
                }
            }
        }
    }

    /**
     * Runs in a fixed order: flip the mode, refresh the checkboxes, optionally delete the checked
     * rows, clear positions only when leaving the mode, then report to the listener. Positions are
     * kept when entering the mode, so a row toggled just beforehand by a long press starts out
     * checked.
     */
    public void toggleSelectionMode(boolean delete) {
        // 状态取反
        selectionMode = !selectionMode;
        Logger.debug("Conversations size: " + conversations.size());
        // 有数据时才刷新
        if (conversations.size() > 0) {
            List<Boolean> payloads = new ArrayList<>();
            payloads.add(Boolean.TRUE);
            // 带payload刷新，只更新checkbox
            notifyItemRangeChanged(0, conversations.size(), payloads);
        }

        // 需要将要删除的列表移除
        int selectionCount = 0;
        if (delete) {
            // The count is captured before removeSelectedConversations, and it is the number the
            // listener receives; it stays 0 when nothing is deleted.
            selectionCount = selectedPositions.size();
            removeSelectedConversations();
        }
        // 将选择块全部设置为空代表可以开始重新选择了
        if (!selectionMode) {
            selectedPositions.clear();
        }

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectionMode, selectionCount);
        }
    }

    public void refreshSelectedConversation() {
        int index = indexOfConversation(selectedConversation);
        if (index > -1) {
            // 刷新所选择的条目
            notifyItemChanged(index);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Logger.debug("View was selected at position " + position);
        // 从adapter里面拿到当前的数据conversation
        final ChatConversation conversation = getConversation(position);
        // In selection mode a tap only checks or unchecks the row; otherwise it opens the
        // conversation.
        if (selectionMode) {
            // 如果是处于编辑模式下
            toggleSelection(position);
        } else {
            // 如果是处于非编辑模式，就进入到聊天页面
            if (conversation == null || conversation.isPlaceholderConversation() ||
                    (selectable && conversation.equals(selectedConversation))) {
                return;
            }
            if (isNewConversationPending()) {
                // 移除占位对话
                removePlaceholderConversations();
            }
            setSelectedConversation(conversation);
            if (!ChatService.getInstance().isConnected()) {
                conversation.setMessages(null);
            }
            KeyboardUtils.hideKeyboard(view);
            // Posted after the selection changes so receivers see the new conversation as
            // selected.
            EventBus.post(new ChatListEvent(conversation, false));
            HsAnalytics.trackLabeledEvent("chat",
                    "open a chat", "from conversation list");
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Opened",
                    "source", "from conversation list"));
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onItemLongClick(View view, int position) {
        Logger.debug("View was long pressed at position " + position);
        ChatConversation pressed = getConversation(position);
        // A pending placeholder is discarded first, and listeners get the new first conversation,
        // or null if the list is now empty.
        if (newConversationPending) {
            // 移除占位对话
            removePlaceholderConversations();
            ChatConversation conversation = null;
            if (conversations.size() > 0) {
                conversation = conversations.get(0);
            }
            EventBus.post(new ChatListEvent(conversation, false));
            // Recomputed because removing the placeholder shifts rows up; a press at 3 becomes 2,
            // and a press on the placeholder itself gives -1, so nothing is toggled.
            position = indexOfConversation(pressed);
        }
        // 被圈圈选择
        if (position > -1) {
            toggleSelection(position);
        }
        // Toggling the row before entering the mode means the pressed row is already checked once
        // the checkboxes appear.
        if (!selectionMode) {
            // 未处于编辑模式时，长按开启编辑模式
            toggleSelectionMode(false);
        }
    }

    /**
     * Allows at most one placeholder. It clears the old highlight, puts the placeholder at index
     * 0, selects it, and marks the pending state, which onBindViewHolder also uses to highlight
     * row 0.
     */
    public void addNewConversationPlaceholder() {
        // 已经有了一个placeholderConversation跳出,不会响应以后的动作
        if (newConversationPending) {
            return;
        }

        ChatConversation placeholder = ChatConversation.getNewConversationPlaceholder();
        int selectionIndex = indexOfConversation(selectedConversation);
        selectedConversation = null;
        // 刷新之前选中的条目，取消其选中状态
        notifyItemChanged(selectionIndex);
        conversations.add(0, placeholder);
        // 将placeholderConversation设置为当前选中
        setSelectedConversation(placeholder);
        newConversationPending = true;
        // 刷新数据，添加占位条目展示
        notifyItemInserted(0);
    }

    public List<ChatConversation> getConversations() {
        return conversations;
    }

    /**
     * Entries follow the order of selectedPositions, and an out-of-range position yields a null
     * entry; returns null rather than an empty array when nothing is checked.
     */
    public ChatConversation[] getSelectedConversations() {
        if (selectedPositions.size() > 0) {
            ChatConversation[] conversations =
                    new ChatConversation[selectedPositions.size()];
            for (int i = 0; i < selectedPositions.size(); ++i) {
                conversations[i] = getConversation(selectedPositions.get(i));
            }
            return conversations;
        }
        return null;
    }
}
