package com.aldevex.models;

/**
 * Holds an agent contact's primary and secondary values.
 */
public class AgentContact {
    /**
     * Only the primary value can be read back; the secondary is set but never exposed.
     */
    private String primaryValue;
    private String secondaryValue;

    public String getPrimaryValue() {
        return primaryValue;
    }

    public void setSecondaryValue(String val) {
        secondaryValue = val;
    }

    public void setPrimaryValue(String val) {
        primaryValue = val;
    }
}
