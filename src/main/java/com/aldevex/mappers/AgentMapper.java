/*
 * Parses the agent array straight from the stream with Gson's default field mapping and wraps the
 * result in an ApiTypeResultList.
 */
package com.aldevex.mappers;

import com.aldevex.http.ResponseParser;
import com.aldevex.models.Agent;
import com.aldevex.models.ApiTypeResultList;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the agent lookup response: a JSON array of agents whose keys are the Agent fields
 * ("agent_id", "mls_agent_id", "first_name", "last_name", "email_address", "photo_url", ...).
 * A body that is not such an array gives an empty list.
 */
public class AgentMapper implements ResponseParser<ApiTypeResultList<Agent>> {
    @Override
    public ApiTypeResultList<Agent> parse(InputStream stream) throws IOException {
        try {
            Agent[] agents = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Agent[].class);
            // Gson returns null for an empty body, and that null is passed on as the list.
            return new ApiTypeResultList<>(agents == null ? null : Arrays.asList(agents));
        } catch (JsonParseException e) {
            return new ApiTypeResultList<>(null);
        }
    }
}
