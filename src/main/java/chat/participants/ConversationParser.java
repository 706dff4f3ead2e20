/*
 * Merges one conversation from a chat server reply into a ChatConversation, either the one passed
 * in or a new one when that is null. parse finds the value object, counts the messages already
 * loaded, and calls readConversation, which sets fields only for keys present in the JSON and
 * merges the messages. With updates on, parse then records whether the merge added any.
 * ContactListParser uses the static readConversation too, so every conversation is read the same
 * way.
 */
package chat.participants;

import android.text.TextUtils;

import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a conversation from the chat server's reply {success, value: conversation} into the
 * conversation asked for. A conversation is {id, participants: [participant], messages: [message],
 * total, unread, last-read-at: ms, branded-agent-id, preferred}; a participant is {id, firstName,
 * lastName, email, phone, photoUrl, agentId, displayname}. The messages read join the ones already
 * loaded (older pages and updates alike), in the order they were sent; with "updates" the
 * conversation is marked as updated when new ones came.
 */
public class ConversationParser implements ResponseParser<ChatConversation> {

    private final ChatConversation conversation;
    private final boolean updates;

    public ConversationParser(ChatConversation conversation, boolean updates) {
        this.conversation = conversation != null ? conversation : new ChatConversation();
        this.updates = updates;
    }

    @Override
    public ChatConversation parse(InputStream stream) throws IOException, AldeVexException {
        JSONObject json = ResponseParser.parseJson(stream);
        JSONObject value = json != null ? json.optJSONObject("value") : null;
        if (value == null)
            throw json != null ? ChatJsonParser.toErrorException(json) : new AldeVexException("No conversation in the chat server's reply");
        // This is the size before the merge. For example, with 20 messages loaded and a reply
        // holding 3 new and 2 repeated ones, the merged list has 23, so the flag becomes true; a
        // reply of repeats only leaves 20 and false.
        int before = conversation.getMessages() != null ? conversation.getMessages().size() : 0;
        readConversation(value, conversation);
        if (updates)
            conversation.setMessageUpdated(conversation.getMessages() != null && conversation.getMessages().size() > before);
        return conversation;
    }

    /**
     * Fills the given conversation in place and returns it; keys missing from json leave the
     * matching fields as they were, except preferred.
     */
    static ChatConversation readConversation(JSONObject json, ChatConversation conversation) {
        // optString gives an empty string for a missing id, so the current id and placeholder flag
        // are then kept.
        String id = json.optString("id");
        if (!TextUtils.isEmpty(id)) {
            conversation.setId(id);
            conversation.setIsPlaceHolderConversation(false);
        }
        JSONArray participants = json.optJSONArray("participants");
        if (participants != null) {
            List<ChatParticipant> list = new ArrayList<ChatParticipant>();
            for (int i = 0; i < participants.length(); i++) {
                JSONObject participant = participants.optJSONObject(i);
                if (participant != null)
                    list.add(parseParticipant(participant));
            }
            conversation.setParticipants(list);
        }
        // Messages are parsed after the id is set, so each one gets this reply's conversation id.
        JSONArray messages = json.optJSONArray("messages");
        if (messages != null) {
            Set<ChatMessage> all = new LinkedHashSet<ChatMessage>();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message != null)
                    all.add(MessageParser.parseMessage(message, conversation.getId()));
            }
            // Existing messages go in after the parsed ones, and a LinkedHashSet keeps the first
            // of two entries that are equal by equals and hashCode, so a repeated message keeps
            // its freshly parsed copy.
            if (conversation.getMessages() != null)
                all.addAll(conversation.getMessages());
            List<ChatMessage> sorted = new ArrayList<ChatMessage>(all);
            // Collections.sort is stable, so messages that compare equal keep their set order,
            // with parsed ones before previously loaded ones.
            Collections.sort(sorted, (a, b) -> {
                Date x = a.getSentTime(), y = b.getSentTime();
                return x == null || y == null ? 0 : x.compareTo(y);
            });
            conversation.setMessages(sorted);
        }
        // Each count is set only if its key is present; last-read-at holds milliseconds since the
        // epoch, which becomes a Date.
        if (json.has("total"))
            conversation.setTotalMessages(json.optInt("total"));
        if (json.has("unread"))
            conversation.setUnreadMessageCount(json.optInt("unread"));
        if (json.has("last-read-at"))
            conversation.setLastMessageReadAt(new Date(json.optLong("last-read-at")));
        if (json.has("branded-agent-id"))
            conversation.setBrandedAgentId(json.optString("branded-agent-id"));
        // Unlike the fields above, preferred is always overwritten and becomes false when the key
        // is missing.
        conversation.setPreferred(json.optBoolean("preferred", false));
        return conversation;
    }

    static ChatParticipant parseParticipant(JSONObject json) {
        ChatParticipant participant = new ChatParticipant(json.optString("id", null), json.optString("firstName", null),
                json.optString("lastName", null), json.optString("email", null), json.optString("phone", null));
        participant.setPhotoUrl(json.optString("photoUrl", null));
        participant.setAgentId(json.optString("agentId", null));
        String displayName = json.optString("displayname", null);
        // An empty or missing display name leaves whatever the constructor set.
        if (!TextUtils.isEmpty(displayName))
            participant.setDisplayName(displayName);
        return participant;
    }
}
