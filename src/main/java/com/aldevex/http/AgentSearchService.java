/*
 * Searches the agent roster for a free-text term with one GET request and returns the mapped list
 * of agents. The URL is the base search path plus the brand's customer short code, and is narrowed
 * to the signed-in agent when the app is branded for an office agent.
 */
package com.aldevex.http;

import android.content.SharedPreferences;

import com.aldevex.BaseApplication;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.RosterAgentResultMapper;
import com.aldevex.models.RosterAgent;

import app.agent2.AgentBranding;
import app.brand.BrandConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentSearchService extends BaseHttpService {
    private static final String agentSearchBaseUrl = BaseApplication.getBaseMraUrl() + "/agent/search_agents/";

    public List<RosterAgent> searchAgents(String searchTerm) throws AldeVexException, IOException {
        String customerNum = BrandConfig.getInstance().getString("mraCustomerShortCode");
        String url = agentSearchBaseUrl + customerNum;

        if (AgentBranding.isAppBranded() && AgentBranding.isOfficeAgent()) {
            SharedPreferences prefs = BaseApplication.getSharedPrefs();
            // A missing stored id defaults to "", which leaves the URL ending in "/", as in
            // ".../search_agents/ABC/".
            String agentId = prefs.getString("agentId", "");

            url += "/" + agentId;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("q", searchTerm);

        return getWithParams(url, params, new RosterAgentResultMapper()).getResultList();
    }
}
