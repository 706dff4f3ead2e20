/*
 * A holder with no logic: the three values are set once in the constructor and are only read back
 * after that.
 */
package com.aldevex.chat.on_boarding.models;

import com.google.gson.JsonElement;

/**
 * What an on-boarding request to the chat server gave: the script step to go on with (null for
 * none), the reply's value, and whether the server refused the request (its script then says
 * how to go on).
 */
public class OnBoardingResult {

    private final OnBoardingAction action;
    private final JsonElement value;
    /**
     * Kept alongside the value, which is stored even when this is true.
     */
    private final boolean failed;

    public OnBoardingResult(OnBoardingAction action, JsonElement value, boolean failed) {
        this.action = action;
        this.value = value;
        this.failed = failed;
    }

    public OnBoardingAction getAction() {
        return action;
    }

    public JsonElement getValue() {
        return value;
    }

    public boolean isFailed() {
        return failed;
    }
}
