/*
 * Turns a chat server reply into a list of conversations. parse reads the JSON, takes the value
 * array, and fills a new ChatConversation for each object entry through
 * ConversationParser.readConversation. A reply with no value array becomes an exception rather
 * than an empty list.
 */
package chat.participants;

import com.aldevex.chat.models.ChatConversation;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of conversations (the conversation list, the recent contacts) from the chat
 * server's reply {success, value: [conversation]}; each is read as ConversationParser reads one.
 */
public class ContactListParser implements ResponseParser<ApiTypeResultList<ChatConversation>> {

    @Override
    public ApiTypeResultList<ChatConversation> parse(InputStream stream) throws IOException, AldeVexException {
        JSONObject json = ResponseParser.parseJson(stream);
        // An empty value array is not an error and yields an empty list.
        JSONArray value = json != null ? json.optJSONArray("value") : null;
        if (value == null)
            throw json != null ? ChatJsonParser.toErrorException(json) : new AldeVexException("No conversations in the chat server's reply");
        List<ChatConversation> conversations = new ArrayList<ChatConversation>();
        for (int i = 0; i < value.length(); i++) {
            JSONObject conversation = value.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list may be shorter than the
            // array.
            if (conversation != null)
                conversations.add(ConversationParser.readConversation(conversation, new ChatConversation()));
        }
        return new ApiTypeResultList<ChatConversation>(conversations);
    }
}
