/*
 * Reads one agent from the server through a new AgentHttpApi on each call, and hands it straight
 * back to the caller without touching any shared state.
 */
package agents;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.AgentHttpApi;
import com.aldevex.models.Agent;

import java.io.IOException;

/**
 * Looks up an agent on the server without changing the app's branding.
 */
public final class AgentLookup {

    private AgentLookup() {}

    /**
     * Fetches the agent with the given id. This method MUST be called on a background thread.
     */
    public static Agent getAgent(String agentId) throws IOException, AldeVexException {
        return new AgentHttpApi().getAgent(agentId);
    }
}
