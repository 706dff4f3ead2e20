/*
 * Holds the two ids the branded-agent check returns; isValid only looks at the agent id, so an
 * answer with no message id still counts as valid, while a null or empty agent id does not.
 */
package com.aldevex.apis.mra.model;

import android.text.TextUtils;

import com.aldevex.models.BaseModel;

/**
 * The answer of the branded-agent check: the agent the app is branded for and the id of the
 * agent's welcome message.
 */
public class BrandedAgent extends BaseModel {
    private String agentId;
    private String messageId;

    public BrandedAgent(String agentId, String messageId) {
        this.agentId = agentId;
        this.messageId = messageId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Valid when the check named an agent. */
    public boolean isValid() {
        return !TextUtils.isEmpty(agentId);
    }
}
