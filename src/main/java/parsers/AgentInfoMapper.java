/*
 * Fills an AgentInfo from a login body. The stream overload reads the text, and the string
 * overload maps each key onto a setter: null for missing or JSON-null strings, and false or 0 for
 * missing flags and counts.
 */
package parsers;

import com.aldevex.http.HttpUtils;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.AgentInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a login response into an AgentInfo: {"status", "error_message", "agent_id",
 * "numeric_agent_id", "first_name", "last_name", "email_address", "username", "account_type",
 * "search_context", "api_token", "UUID", "phpsessionid", "can_be_deleted", "branded_user_count"}.
 * A body that is not a JSON object gives an AgentInfo with nothing set.
 */
public class AgentInfoMapper implements ResponseParser<AgentInfo> {
    @Override
    public AgentInfo parse(InputStream stream) throws IOException {
        return parse(HttpUtils.readStream(stream));
    }

    public AgentInfo parse(String text) {
        AgentInfo info = new AgentInfo();
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // Unparseable text returns the fresh AgentInfo untouched rather than null.
            return info;
        }
        info.setStatus(string(json, "status"));
        info.setErrorMessage(string(json, "error_message"));
        // The guarded fields keep whatever the new AgentInfo holds when the key is missing or
        // null, while unguarded fields such as status and api_token are set to null.
        if (string(json, "agent_id") != null)
            info.setAgentID(string(json, "agent_id"));
        info.setNumericAgentId(string(json, "numeric_agent_id"));
        if (string(json, "first_name") != null)
            info.setFirstName(string(json, "first_name"));
        if (string(json, "last_name") != null)
            info.setLastName(string(json, "last_name"));
        if (string(json, "email_address") != null)
            info.setEmailAddress(string(json, "email_address"));
        if (string(json, "username") != null)
            info.setUsername(string(json, "username"));
        if (string(json, "account_type") != null)
            info.setRole(string(json, "account_type"));
        info.setSearchContext(string(json, "search_context"));
        info.setApiToken(string(json, "api_token"));
        info.setUuid(string(json, "UUID"));
        info.setPhpSessionId(string(json, "phpsessionid"));
        // optBoolean also accepts the strings "true" and "false" in any case; anything else counts
        // as false.
        info.setCanBeDeleted(json.optBoolean("can_be_deleted"));
        info.setBrandedUserCount(json.optInt("branded_user_count"));
        return info;
    }

    private static String string(JSONObject json, String key) {
        // isNull is true for a missing key too, so an absent key and JSON null both give null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
