/*
 * Reads the search results as text and passes them to a Gson set up to ignore fields declared in
 * Agent, returning a mutable list that is never null.
 */
package com.aldevex.mappers;

import com.aldevex.http.HttpUtils;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;
import com.aldevex.models.RosterAgent;
import com.aldevex.models.Agent;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the agent search: a JSON array of roster agents in RosterAgent's serialized names; an
 * unreadable body gives an empty list. Only RosterAgent's own fields are read: the Agent fields it
 * inherits (agent_id, first_name...) carry the same names.
 */
public class RosterAgentResultMapper implements ResponseParser<ApiTypeResultList<RosterAgent>> {
    @Override
    public ApiTypeResultList<RosterAgent> parse(InputStream stream) {
        try {
            RosterAgent[] agents = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // RosterAgent declares the same JSON names as Agent, and Gson rejects a class
                    // whose fields share a serialized name with its superclass's fields, so
                    // Agent's copies are skipped and RosterAgent's own fields receive the values.
                    return f.getDeclaringClass() == Agent.class;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create().fromJson(HttpUtils.readStream(stream), RosterAgent[].class);
            // An empty body makes Gson return null, which falls through to the empty list.
            if (agents != null) {
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
                return new ApiTypeResultList<>(new ArrayList<>(Arrays.asList(agents)));
            }
        } catch (JsonParseException e) {
            // an unreadable body gives no agents
        }
        return new ApiTypeResultList<>(new ArrayList<>());
    }
}
