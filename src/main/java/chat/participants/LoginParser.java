/*
 * Wraps the login reply's JSON object, unchanged, in a LoginReply model, so the HTTP layer's
 * ResponseParser contract yields it without reading any of its fields.
 */
package chat.participants;

import com.aldevex.http.ResponseParser;
import com.aldevex.models.BaseModel;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the chat server's login reply as it is: {success, value, script, errors}.
 */
public class LoginParser implements ResponseParser<LoginParser.LoginReply> {

    public static class LoginReply extends BaseModel {
        private final JSONObject json;

        LoginReply(JSONObject json) {
            this.json = json;
        }

        // The reply, or null when it was not a JSON object
        public JSONObject getJson() {
            return json;
        }
    }

    public LoginParser() {
    }

    @Override
    public LoginReply parse(InputStream stream) throws IOException {
        // No field is checked and nothing is thrown for a failed login; callers read success and
        // errors from getJson() themselves.
        return new LoginReply(ResponseParser.parseJson(stream));
    }
}
