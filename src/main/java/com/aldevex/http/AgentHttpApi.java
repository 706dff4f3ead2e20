/*
 * Fetches one agent by appending agentId to the configured base URL and mapping the reply with
 * AgentMapper. It returns the first entry of the result list, or a new empty Agent when the result
 * or its list is null or empty, so callers get null only if an exception is thrown.
 */
package com.aldevex.http;

import app.brand.BrandConfig;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.AgentMapper;
import com.aldevex.models.Agent;
import com.aldevex.models.ApiTypeResultList;

import java.io.IOException;

public class AgentHttpApi extends BaseHttpService {
    public Agent getAgent(String agentId) throws IOException, AldeVexException {
        BrandConfig config = BrandConfig.getInstance();
        String url = config.getString("mraAgentGetUrlBase") + agentId;
        ApiTypeResultList<Agent> agentResult = getObject(url, new AgentMapper());

        if (agentResult != null &&  agentResult.getResultList() != null && agentResult.getResultList().size() > 0) {
            return agentResult.getResultList().get(0);
        } else {
            return new Agent();
        }
    }
}
