/*
 * Refreshes an agent without blocking the caller: the update check is recorded at once on the
 * calling thread, and the fetch runs on a new thread named AgentUpdater.
 */
package agentinfo;

import com.aldevex.exceptions.AldeVexException;

import java.io.IOException;

import app.agent2.AgentBranding;
import logging.Logger;

/**
 * Refreshes the branded agent's details from the server.
 */
public final class AgentUpdater {

    private AgentUpdater() {}

    /**
     * Records the check, then fetches the agent on a background thread and saves its branding.
     *
     * @param agentId - the id of the agent to refresh.
     * @param log - passed on as the fromPush flag when saving the branding.
     */
    public static void updateAgent(final String agentId, final boolean log) {
        // This is marked before the thread starts, so the check counts even when the fetch later
        // fails.
        AgentBranding.markAgentUpdateChecked();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AgentBranding.fetchAgent(agentId, log);
                } catch (IOException | AldeVexException e) {
                    // A failure is only logged with the agent id. It is not retried, and the
                    // caller is never told.
                    Logger.error(e, "Unable to update agent %s", agentId);
                }
            }
        }, "AgentUpdater").start();
    }
}
