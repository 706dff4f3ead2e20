/*
 * Maps the JSON object from ResponseParser.parseJson onto a BrandedAgent, or returns null when
 * there is no object.
 */
package parsers;

import com.aldevex.apis.mra.model.BrandedAgent;
import com.aldevex.http.ResponseParser;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the branded-agent check: {"agent_id": "...", "message_id": "..."}; null when the body is
 * not a JSON object.
 */
public class BrandedAgentMapper implements ResponseParser<BrandedAgent> {
    @Override
    public BrandedAgent parse(InputStream stream) throws IOException {
        JSONObject json = ResponseParser.parseJson(stream);
        if (json == null) {
            return null;
        }
        // A missing or JSON-null key gives null; any other value is taken in its string form.
        return new BrandedAgent(json.isNull("agent_id") ? null : json.optString("agent_id"),
                json.isNull("message_id") ? null : json.optString("message_id"));
    }
}
