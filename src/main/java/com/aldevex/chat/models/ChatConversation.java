/*
 * Model of one chat thread that keeps participants and messages in LinkedHashSets, so insertion
 * order is display order and duplicates collapse by the elements' equals. Much of the logic asks
 * ChatService for the current participant or user id to separate the current user from the
 * recipients, so those results depend on who is signed in at call time. Values derived from
 * messages (last message, timestamps, unread list, property draft) are computed by scanning the
 * messages set, which may be null. Equality and hashing go by server id, and the parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.aldevex.chat.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.aldevex.chat.ChatService;
import com.aldevex.models.BaseModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A chat thread: its server id, the people in it (the current user among them), the messages
 * loaded so far in the order they came, and the counts the server reports. A placeholder
 * conversation is one being composed that the server does not know yet.
 */
public class ChatConversation extends BaseModel implements Parcelable {

    private String id;
    /**
     * Insertion order is kept; getConversationTitle and getChatToUrl walk it in that order.
     */
    private Set<ChatParticipant> participants = new LinkedHashSet<ChatParticipant>();
    /**
     * May be null, not just empty: the parcel constructor, copy and setMessages can leave it null,
     * so every reader checks first, and addMessage recreates it.
     */
    private Set<ChatMessage> messages = new LinkedHashSet<ChatMessage>();
    private boolean placeholderConversation;
    private int totalMessages;
    private int unreadMessageCount;
    private boolean messageUpdated;
    private String brandedAgentId;
    private boolean preferred;
    /**
     * Null means never set; getLastMessageReadAt then falls back to the last message's time.
     */
    private Date lastMessageReadAt;

    public ChatConversation() {
    }

    protected ChatConversation(Parcel in) {
        id = in.readString();
        // Read order must match writeToParcel field by field, or every later value is read from
        // the wrong slot.
        List<ChatParticipant> participantList = in.createTypedArrayList(ChatParticipant.CREATOR);
        participants.addAll(participantList);
        // A 0 flag marks a null messages set, keeping null distinct from empty across the parcel.
        if (in.readInt() != 0) {
            int count = in.readInt();
            for (int i = 0; i < count; i++)
                messages.add((ChatMessage) in.readParcelable(ChatMessage.class.getClassLoader()));
        } else {
            messages = null;
        }
        placeholderConversation = in.readInt() != 0;
        totalMessages = in.readInt();
        unreadMessageCount = in.readInt();
        messageUpdated = in.readInt() != 0;
        brandedAgentId = in.readString();
        preferred = in.readInt() != 0;
        long readAt = in.readLong();
        // -1 is the marker written for a null date.
        lastMessageReadAt = readAt != -1 ? new Date(readAt) : null;
    }

    // A new conversation still to be addressed: the current user and the contact to be chosen
    public static ChatConversation getNewConversationPlaceholder() {
        ChatConversation conversation = new ChatConversation();
        conversation.placeholderConversation = true;
        // The current user may be unknown; the placeholder then holds only the participant still
        // to be chosen.
        ChatParticipant current = ChatService.getInstance().getCurrentParticipant();
        if (current != null)
            conversation.participants.add(current);
        conversation.participants.add(ChatParticipant.getPlaceholderParticipant());
        return conversation;
    }

    // Takes over everything of the given conversation
    public void copy(ChatConversation conversation) {
        if (conversation == null)
            return;
        id = conversation.id;
        // Fresh sets, so later adds or removes on either conversation do not reach the other's
        // collections; the participant and message objects themselves are shared.
        participants = new LinkedHashSet<ChatParticipant>(conversation.participants);
        messages = conversation.messages != null ? new LinkedHashSet<ChatMessage>(conversation.messages) : null;
        placeholderConversation = conversation.placeholderConversation;
        totalMessages = conversation.totalMessages;
        unreadMessageCount = conversation.unreadMessageCount;
        messageUpdated = conversation.messageUpdated;
        brandedAgentId = conversation.brandedAgentId;
        preferred = conversation.preferred;
        lastMessageReadAt = conversation.lastMessageReadAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPlaceholderConversation() {
        return placeholderConversation;
    }

    public void setIsPlaceHolderConversation(boolean placeholderConversation) {
        this.placeholderConversation = placeholderConversation;
    }

    //region Participants

    public Set<ChatParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(Collection<ChatParticipant> participants) {
        // Always a new set: the caller's collection is copied, and null leaves the conversation
        // with no participants.
        this.participants = new LinkedHashSet<ChatParticipant>();
        if (participants != null)
            this.participants.addAll(participants);
    }

    public void addParticipant(ChatParticipant participant) {
        if (participant != null)
            participants.add(participant);
    }

    // The recipients are replaced by the given ones; the current user stays in
    public void updateParticipants(Collection<ChatParticipant> recipients) {
        ChatParticipant current = ChatService.getInstance().getCurrentParticipant();
        Set<ChatParticipant> updated = new LinkedHashSet<ChatParticipant>();
        // The current user is kept only if already a participant, so a conversation without the
        // current user stays without it.
        if (current != null && participants.contains(current))
            updated.add(current);
        if (recipients != null)
            updated.addAll(recipients);
        participants = updated;
    }

    // Everyone in the conversation but the current user
    public Set<ChatParticipant> getRecipients() {
        ChatParticipant current = ChatService.getInstance().getCurrentParticipant();
        // Works on a copy so removing the current user leaves participants untouched; with no
        // known current user everyone is returned.
        Set<ChatParticipant> recipients = new LinkedHashSet<ChatParticipant>(participants);
        if (current != null)
            recipients.remove(current);
        return recipients;
    }

    // There is someone to send to, and no one still to be chosen
    public boolean hasValidParticipants() {
        Set<ChatParticipant> recipients = getRecipients();
        // Example: recipients {placeholder} fail, {Ann} passes, {Ann, null participant} fails.
        return !recipients.isEmpty()
                && !recipients.contains(ChatParticipant.getPlaceholderParticipant())
                && !recipients.contains(ChatParticipant.getNullParticipant());
    }

    public boolean isGroupConversation() {
        // Counts recipients only, so a chat between the user and one other person is not a group.
        return getRecipients().size() > 1;
    }

    // The names of the others, e.g. "Ann Lee, Bob Stone"
    public String getConversationTitle(ChatParticipant currentParticipant) {
        StringBuilder title = new StringBuilder();
        for (ChatParticipant participant : participants) {
            // A null currentParticipant matches nothing here, so only the placeholder is skipped.
            if (participant.equals(currentParticipant) || participant.equals(ChatParticipant.getPlaceholderParticipant()))
                continue;
            String name = participant.getDisplayName();
            // Falls back to the address; a participant with neither is left out rather than adding
            // an empty entry or a stray comma.
            if (TextUtils.isEmpty(name))
                name = participant.getAddress();
            if (TextUtils.isEmpty(name))
                continue;
            if (title.length() > 0)
                title.append(", ");
            title.append(name);
        }
        return title.toString();
    }

    /**
     * The recipients as a chat link parameter: one "profile=..&sms=..&email=..&agent_mls_id=..&mls_id=.."
     * group per recipient, groups separated by "/", the whole url encoded (read back by
     * ChatJsonParser.parseContacts).
     */
    public String getChatToUrl() {
        // Example: recipients with profile p1 and email e1, and with only sms 555, build
        // profile=p1&email=e1/sms=555 before encoding, so the separators come out percent-encoded.
        StringBuilder url = new StringBuilder();
        for (ChatParticipant participant : getRecipients()) {
            if (url.length() > 0)
                url.append("/");
            StringBuilder contact = new StringBuilder();
            appendParam(contact, "profile", participant.getProfileId());
            appendParam(contact, "sms", participant.getPhone());
            appendParam(contact, "email", participant.getEmail());
            appendParam(contact, "agent_mls_id", participant.getAgentMlsId());
            appendParam(contact, "mls_id", participant.getMlsId());
            url.append(contact);
        }
        try {
            // URLEncoder also turns spaces into '+' and '/' into %2F, so the whole string is a
            // single parameter value.
            return URLEncoder.encode(url.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this unencoded fallback is
            // not reached in practice.
            return url.toString();
        }
    }

    private static void appendParam(StringBuilder builder, String name, String value) {
        // Null or empty values leave out the whole name=value pair, not just the value.
        if (TextUtils.isEmpty(value))
            return;
        if (builder.length() > 0)
            builder.append("&");
        builder.append(name).append("=").append(value);
    }

    //endregion

    //region Messages

    public Set<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(Collection<ChatMessage> messages) {
        // Null stays null rather than becoming an empty set; otherwise the input is copied.
        this.messages = messages != null ? new LinkedHashSet<ChatMessage>(messages) : null;
    }

    public void addMessage(ChatMessage message) {
        // Recreates the set when it was null, so adding always succeeds.
        if (messages == null)
            messages = new LinkedHashSet<ChatMessage>();
        // Set semantics: a message equal to one already present (same id, or a header when a
        // header is present) is not added and keeps its old position.
        messages.add(message);
    }

    public void removeMessage(ChatMessage message) {
        if (messages != null)
            messages.remove(message);
    }

    public void clearMessages() {
        if (messages != null)
            messages.clear();
    }

    public ChatMessage getLastMessage() {
        // Sets have no last-element accessor, so the whole set is walked; insertion order makes
        // the final element the latest added.
        ChatMessage last = null;
        if (messages != null) {
            for (ChatMessage message : messages)
                last = message;
        }
        return last;
    }

    public String getLastMessageText() {
        ChatMessage last = getLastMessage();
        return last != null && last.getText() != null ? last.getText() : "";
    }

    // When the last message was sent, relative to now ("5 minutes ago")
    public String getTimeStamp() {
        ChatMessage last = getLastMessage();
        if (last == null || last.getSentTime() == null)
            return "";
        // Computed against the current clock, so the text changes each time it is asked for.
        return DateUtils.getRelativeTimeSpanString(last.getSentTime().getTime()).toString();
    }

    // When the last message was sent; the epoch when there is none
    public Date getLastMessageSentAt() {
        ChatMessage last = getLastMessage();
        // Never returns null; the epoch is earlier than any real send time.
        return last != null && last.getSentTime() != null ? last.getSentTime() : new Date(0);
    }

    // The send time of the oldest message loaded, where the previous page starts
    public Date getFirstMessageTime() {
        if (messages != null) {
            // Takes the first message in set order that has a time; header rows are built with no
            // time and are skipped.
            for (ChatMessage message : messages) {
                if (message.getSentTime() != null)
                    return message.getSentTime();
            }
        }
        // With no timed message, the current time is returned.
        return new Date();
    }

    // Newer messages than this are fetched as updates
    public Date getLastMessageReadAt() {
        // Precedence: explicit read time, then the last message's send time, then the epoch.
        if (lastMessageReadAt != null)
            return lastMessageReadAt;
        ChatMessage last = getLastMessage();
        if (last != null && last.getSentTime() != null)
            return last.getSentTime();
        return new Date(0);
    }

    public void setLastMessageReadAt(Date lastMessageReadAt) {
        this.lastMessageReadAt = lastMessageReadAt;
    }

    public int getTotalMessages() {
        return totalMessages;
    }

    public void setTotalMessages(int totalMessages) {
        this.totalMessages = totalMessages;
    }

    public boolean wasMessageUpdated() {
        return messageUpdated;
    }

    public void setMessageUpdated(boolean messageUpdated) {
        this.messageUpdated = messageUpdated;
    }

    //endregion

    //region Unread

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean hasUnreadMessages() {
        return unreadMessageCount > 0;
    }

    // One message more read (true) or unread (false); the count does not go below zero
    public void modifyUnreadCount(boolean read) {
        // Example: read on a count of 0 stays 0; unread on a count of 2 gives 3.
        unreadMessageCount = read ? Math.max(0, unreadMessageCount - 1) : unreadMessageCount + 1;
    }

    // The messages of others not read yet
    public List<ChatMessage> getUnreadMessages() {
        List<ChatMessage> unread = new ArrayList<ChatMessage>();
        if (messages == null)
            return unread;
        // With a null user id, no message is excluded as the user's own.
        String userId = ChatService.getInstance().getUserId();
        for (ChatMessage message : messages) {
            // Header rows and messages already marked read are never counted.
            if (!message.hasBeenRead() && !message.isHeader()
                    && (userId == null || !userId.equals(message.getSenderUuid())))
                unread.add(message);
        }
        return unread;
    }

    //endregion

    //region Property draft

    // The listing waiting to be sent: the property of the last message while it is a draft
    public ChatProperty getPendingPropertyDraft() {
        ChatMessage last = getLastMessage();
        // Only the last message is checked, so a draft that is no longer last is not found.
        if (last != null && last.hasProperty() && last.getProperty().isDraft())
            return last.getProperty();
        return null;
    }

    public boolean hasPendingPropertyDraft() {
        return getPendingPropertyDraft() != null;
    }

    public void removePendingPropertyDraft() {
        // getLastMessage is called again and returns the same last message that was just checked,
        // which is the draft.
        if (hasPendingPropertyDraft())
            removeMessage(getLastMessage());
    }

    //endregion

    public String getBrandedAgentId() {
        return brandedAgentId;
    }

    public void setBrandedAgentId(String brandedAgentId) {
        this.brandedAgentId = brandedAgentId;
    }

    public boolean hasBrandedAgentId() {
        return !TextUtils.isEmpty(brandedAgentId);
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    // Conversations the server knows are the same when their ids are
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ChatConversation))
            return false;
        ChatConversation other = (ChatConversation) o;
        // Without an id a conversation equals only itself, so two placeholders are never equal.
        return !TextUtils.isEmpty(id) && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the id hash when there is an id, identity otherwise. Setting the id
        // changes the hash, so it should not be set while the conversation sits in a hashed
        // collection.
        return !TextUtils.isEmpty(id) ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        // Written as a typed list because Parcel has no set form; the reader rebuilds the set in
        // the same order.
        out.writeTypedList(new ArrayList<ChatParticipant>(participants));
        if (messages != null) {
            out.writeInt(1);
            out.writeInt(messages.size());
            for (ChatMessage message : messages)
                out.writeParcelable(message, flags);
        } else {
            out.writeInt(0);
        }
        out.writeInt(placeholderConversation ? 1 : 0);
        out.writeInt(totalMessages);
        out.writeInt(unreadMessageCount);
        out.writeInt(messageUpdated ? 1 : 0);
        out.writeString(brandedAgentId);
        out.writeInt(preferred ? 1 : 0);
        // -1 stands for null and is turned back into null by the parcel constructor.
        out.writeLong(lastMessageReadAt != null ? lastMessageReadAt.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatConversation> CREATOR = new Creator<ChatConversation>() {
        @Override
        public ChatConversation createFromParcel(Parcel in) {
            return new ChatConversation(in);
        }

        @Override
        public ChatConversation[] newArray(int size) {
            return new ChatConversation[size];
        }
    };
}
