/*
 * Hands off to AgentUpdater, so the move is recorded as an update check at once, and the fetch,
 * with its fromPush flag, runs on AgentUpdater's background thread.
 */
package app.branding;

import agentinfo.AgentUpdater;

/**
 * Moves the app's branding to another agent when the server says the branded agent's branding has
 * moved there.
 */
public final class BrandSwitcher {

    private BrandSwitcher() {}

    /**
     * Fetches the new agent on a background thread and brands the app with it.
     *
     * @param agentId - the id of the agent the branding moved to.
     * @param fromPush - passed on as the fromPush flag when saving the branding.
     */
    public static void moveBrandingTo(String agentId, boolean fromPush) {
        AgentUpdater.updateAgent(agentId, fromPush);
    }
}
