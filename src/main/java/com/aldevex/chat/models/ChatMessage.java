/*
 * Model of a single message whose identity is its server message id, with a header flag so all
 * loading rows compare equal. Constructors taking a ChatParticipant store it and use its id as the
 * sender uuid; the string forms keep only the uuid. Once a message is sent, clone copies the
 * server's id, conversation id, time and status onto the local message. getStatusMessage and its
 * colour read statusState to decide the line shown under it, and the parcel constructor reads
 * fields in the order writeToParcel writes them.
 */
package com.aldevex.chat.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.chat.ChatService;
import com.aldevex.models.BaseModel;
import com.aldevex.search.HomeAnnotation;

import java.text.DateFormat;
import java.util.Date;

/**
 * One message of a chat conversation: who sent it, its text, the listing it shares (if any), when
 * it was sent and where it stands in sending. Status states: 0 sending, 1 delivered, 2 seen,
 * 3 error, 4 not sent, 5 no status (group conversations).
 */
public class ChatMessage extends BaseModel implements Parcelable {

    public static final int STATUS_SENDING = 0;
    public static final int STATUS_DELIVERED = 1;
    public static final int STATUS_SEEN = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NOT_SENT = 4;
    public static final int STATUS_NONE = 5;

    private String messageId;
    private String conversationId;
    private String text;
    private ChatParticipant sender;
    private String senderUuid;
    private String senderName;
    private Date sentTime;
    private ChatProperty property;
    /**
     * New messages start as delivered unless a factory or setter says otherwise.
     */
    private int statusState = STATUS_DELIVERED;
    private boolean showStatusMessage;
    private boolean hasBeenRead;
    private boolean shareAppMessage;
    private boolean header;

    public ChatMessage(ChatParticipant sender, String text, String messageId) {
        // Sent time defaults to the moment of construction.
        this(sender, text, messageId, null, new Date(), null);
    }

    public ChatMessage(ChatParticipant sender, String text, String messageId, Date sentTime) {
        this(sender, text, messageId, null, sentTime, null);
    }

    public ChatMessage(ChatParticipant sender, String text, String messageId, ChatProperty property, Date sentTime, String conversationId) {
        // A null sender leaves the uuid null too; the participant is kept only by this constructor
        // family.
        this(sender != null ? sender.getId() : null, text, messageId, property, sentTime, conversationId);
        this.sender = sender;
    }

    public ChatMessage(String senderUuid, String text, String messageId) {
        this(senderUuid, text, messageId, null, new Date(), null);
    }

    public ChatMessage(String senderUuid, String text, String messageId, Date sentTime) {
        this(senderUuid, text, messageId, null, sentTime, null);
    }

    public ChatMessage(String senderUuid, String text, String messageId, ChatProperty property, Date sentTime, String conversationId) {
        this.senderUuid = senderUuid;
        this.text = text;
        this.messageId = messageId;
        this.property = property;
        this.sentTime = sentTime;
        this.conversationId = conversationId;
    }

    protected ChatMessage(Parcel in) {
        messageId = in.readString();
        conversationId = in.readString();
        text = in.readString();
        sender = in.readParcelable(ChatParticipant.class.getClassLoader());
        senderUuid = in.readString();
        senderName = in.readString();
        long time = in.readLong();
        // -1 marks a null send time.
        sentTime = time != -1 ? new Date(time) : null;
        property = in.readParcelable(ChatProperty.class.getClassLoader());
        statusState = in.readInt();
        showStatusMessage = in.readInt() != 0;
        hasBeenRead = in.readInt() != 0;
        shareAppMessage = in.readInt() != 0;
        header = in.readInt() != 0;
    }

    // The "loading messages" row at the top of a conversation; all header rows are equal
    public static ChatMessage getHeaderMessage(String text) {
        // The cast selects the string constructor; a header has no sender, id or time, so its
        // equality rests on the flag alone.
        ChatMessage message = new ChatMessage((String) null, text, null, null, null, null);
        message.header = true;
        return message;
    }

    // A message holding the listing being shared, shown as a draft until it is sent
    public static ChatMessage getPropertyDraftMessage(ChatParticipant sender, HomeAnnotation annotation) {
        ChatProperty property = new ChatProperty(annotation);
        property.setDraft(true);
        // The empty message id means the draft equals only itself until clone gives it the server
        // id.
        ChatMessage message = new ChatMessage(sender, "", "", property, new Date(), null);
        // Drafts show no status line of their own.
        message.statusState = STATUS_NONE;
        return message;
    }

    // Takes on the fields the server returned for this message once it was sent
    public void clone(ChatMessage message) {
        if (message == null)
            return;
        messageId = message.messageId;
        conversationId = message.conversationId;
        // A null server time keeps the local one.
        if (message.sentTime != null)
            sentTime = message.sentTime;
        // Text, sender, property and read flags stay those of the local message.
        statusState = message.statusState;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getText() {
        return text;
    }

    public ChatParticipant getSender() {
        return sender;
    }

    public String getSenderUuid() {
        return senderUuid;
    }

    public String getSenderName() {
        // The participant's display name wins; the stored senderName is the fallback.
        if (sender != null && !TextUtils.isEmpty(sender.getDisplayName()))
            return sender.getDisplayName();
        return senderName;
    }

    public Date getSentTime() {
        return sentTime;
    }

    public void setSentTime(Date sentTime) {
        this.sentTime = sentTime;
    }

    public ChatProperty getProperty() {
        return property;
    }

    public void setProperty(ChatProperty property) {
        this.property = property;
    }

    public boolean hasProperty() {
        return property != null;
    }

    public int getStatusState() {
        return statusState;
    }

    public void setStatusState(int statusState) {
        this.statusState = statusState;
    }

    public boolean hasError() {
        // Both failure states count as errors and get the error text and colour.
        return statusState == STATUS_ERROR || statusState == STATUS_NOT_SENT;
    }

    // Puts a message that failed back into the sending state
    public void resendMessage() {
        // Also hides the status line until it is asked for again.
        statusState = STATUS_SENDING;
        showStatusMessage = false;
    }

    public boolean showStatusMessage() {
        return showStatusMessage;
    }

    public void setShowStatusMessage(boolean showStatusMessage) {
        this.showStatusMessage = showStatusMessage;
    }

    // The line shown under the message: sending, the send error, or when it was sent
    public String getStatusMessage() {
        switch (statusState) {
            case STATUS_SENDING:
                return BaseApplication.getAppResources().getString(R.string.sending_message);
            case STATUS_ERROR:
            case STATUS_NOT_SENT:
                return BaseApplication.getAppResources().getString(R.string.there_was_an_error_sending_your_message);
            default:
                // Delivered, seen, none and any other value show the send date and time, medium
                // date with short time in the device locale, or nothing when there is no time.
                return sentTime != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(sentTime) : "";
        }
    }

    public int getStatusMessageTextColor() {
        return hasError() ? BaseApplication.getAppResources().getColor(R.color.default_error_text_color) : Color.GRAY;
    }

    public boolean hasBeenRead() {
        return hasBeenRead;
    }

    public void setHasBeenRead(boolean hasBeenRead) {
        this.hasBeenRead = hasBeenRead;
    }

    public boolean isShareAppMessage() {
        return shareAppMessage;
    }

    public void setIsShareAppMessage(boolean shareAppMessage) {
        this.shareAppMessage = shareAppMessage;
    }

    public boolean isHeader() {
        return header;
    }

    // Messages of the chat service itself
    public boolean isSystemMessage() {
        return ChatService.getSystemUserId().equals(senderUuid);
    }

    public String getAvatarUrl() {
        return sender != null ? sender.getAvatarUrl() : null;
    }

    // The chat service speaks with the app's logo; everyone else with their photo
    public int getAvatarResource() {
        // 0 means no drawable, which hasNoAvatarResource tests.
        return isSystemMessage() ? R.drawable.logo : 0;
    }

    public boolean hasNoAvatarResource() {
        return getAvatarResource() == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ChatMessage))
            return false;
        ChatMessage other = (ChatMessage) o;
        // A header equals only another header and never a real message, whatever the ids.
        if (header || other.header)
            return header && other.header;
        // Without a message id a message equals only itself.
        return !TextUtils.isEmpty(messageId) && messageId.equals(other.messageId);
    }

    @Override
    public int hashCode() {
        // All headers share one hash to agree with equals, so a set of messages holds at most one
        // header row.
        if (header)
            return 1;
        return !TextUtils.isEmpty(messageId) ? messageId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(messageId);
        out.writeString(conversationId);
        out.writeString(text);
        out.writeParcelable(sender, flags);
        out.writeString(senderUuid);
        out.writeString(senderName);
        // -1 stands for a null time and is read back as null.
        out.writeLong(sentTime != null ? sentTime.getTime() : -1);
        out.writeParcelable(property, flags);
        out.writeInt(statusState);
        out.writeInt(showStatusMessage ? 1 : 0);
        out.writeInt(hasBeenRead ? 1 : 0);
        out.writeInt(shareAppMessage ? 1 : 0);
        out.writeInt(header ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
