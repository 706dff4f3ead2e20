package com.aldevex.mappers;

import com.aldevex.http.HttpUtils;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;
import com.aldevex.models.RosterAgent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the agent search: a JSON array of roster agents in RosterAgent's serialized names; an
 * unreadable body gives an empty list.
 */
public class RosterAgentResultMapper implements ResponseParser<ApiTypeResultList<RosterAgent>> {
    @Override
    public ApiTypeResultList<RosterAgent> parse(InputStream stream) {
        try {
            RosterAgent[] agents = new Gson().fromJson(HttpUtils.readStream(stream), RosterAgent[].class);
            if (agents != null) {
                return new ApiTypeResultList<>(new ArrayList<>(Arrays.asList(agents)));
            }
        } catch (JsonParseException e) {
            // an unreadable body gives no agents
        }
        return new ApiTypeResultList<>(new ArrayList<>());
    }
}
