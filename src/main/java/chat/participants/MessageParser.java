/*
 * Turns a chat server reply into a ChatMessage. parse unwraps the reply's value object and, when
 * it is missing, throws the error built from the reply; the package-visible static parseMessage
 * maps a single message object. Only plain-text content survives, and the sender is read either as
 * a participant object or as a bare string. For outgoing replies, parse then replaces the sender
 * with ChatService's current participant.
 */
package chat.participants;

import android.text.TextUtils;

import com.aldevex.chat.ChatService;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Reads a chat message from the chat server's reply {success, value: message}. A message is
 * {id, conversation, sender: participant, sent-at: ms, status: "delivered"|"seen"|"error",
 * read, content: [{type: "text/plain", text}, ...], tags: {invite}}. Messages the user sent
 * ("outgoing") have the user as sender.
 */
public class MessageParser implements ResponseParser<ChatMessage> {

    /**
     * Fixed per parser instance; it decides only whether parse swaps in the current participant as
     * sender.
     */
    private final boolean outgoing;

    public MessageParser(boolean outgoing) {
        this.outgoing = outgoing;
    }

    @Override
    public ChatMessage parse(InputStream stream) throws IOException, AldeVexException {
        JSONObject json = ResponseParser.parseJson(stream);
        JSONObject value = json != null ? json.optJSONObject("value") : null;
        // A reply without a value object becomes the exception ChatJsonParser builds from that
        // reply, for example one with success false and errors; a reply that is not a JSON object
        // at all becomes a plain AldeVexException.
        if (value == null)
            throw json != null ? ChatJsonParser.toErrorException(json) : new AldeVexException("No message in the chat server's reply");
        // A null conversation here means only the message's own conversation field can supply one.
        ChatMessage message = parseMessage(value, null);
        // Without a current participant the parsed sender stays; otherwise the message is rebuilt
        // from its text, id, sent time and conversation.
        if (outgoing && ChatService.getInstance().getCurrentParticipant() != null)
            message = new ChatMessage(ChatService.getInstance().getCurrentParticipant(), message.getText(), message.getMessageId(), null, message.getSentTime(), message.getConversationId());
        return message;
    }

    // A message of the given conversation (or the one the message names)
    static ChatMessage parseMessage(JSONObject json, String conversationId) {
        // All text/plain parts are joined with line breaks, and parts of any other type are
        // skipped; for example, parts "Hi", an image, then "there" give "Hi", a line break,
        // "there".
        StringBuilder text = new StringBuilder();
        JSONArray content = json.optJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.length(); i++) {
                JSONObject part = content.optJSONObject(i);
                if (part != null && "text/plain".equals(part.optString("type"))) {
                    if (text.length() > 0)
                        text.append("\n");
                    text.append(part.optString("text"));
                }
            }
        }
        // The conversationId argument is used only when the message has no conversation field.
        String conversation = json.optString("conversation", conversationId);
        // sent-at is read as epoch milliseconds; a message without it is stamped with the time of
        // parsing.
        Date sentAt = json.has("sent-at") ? new Date(json.optLong("sent-at")) : new Date();
        JSONObject senderJson = json.optJSONObject("sender");
        // A sender given as an object is read by ConversationParser; anything else leaves this
        // null.
        ChatParticipant sender = senderJson != null ? ConversationParser.parseParticipant(senderJson) : null;
        // When sender is not an object, its string form (null when absent) goes to the other
        // ChatMessage constructor.
        ChatMessage message = sender != null
                ? new ChatMessage(sender, text.toString(), json.optString("id"), null, sentAt, conversation)
                : new ChatMessage(json.optString("sender", null), text.toString(), json.optString("id"), null, sentAt, conversation);
        // Any other non-empty status, "delivered" included, maps to delivered; an empty or missing
        // status leaves the constructor's default.
        String status = json.optString("status");
        if ("seen".equals(status))
            message.setStatusState(ChatMessage.STATUS_SEEN);
        else if ("error".equals(status))
            message.setStatusState(ChatMessage.STATUS_ERROR);
        else if (!TextUtils.isEmpty(status))
            message.setStatusState(ChatMessage.STATUS_DELIVERED);
        // A missing read flag counts as unread.
        message.setHasBeenRead(json.optBoolean("read", false));
        JSONObject tags = json.optJSONObject("tags");
        // Only an invite tag set to true marks the message; other tags are ignored.
        if (tags != null && tags.optBoolean("invite", false))
            message.setIsShareAppMessage(true);
        return message;
    }
}
