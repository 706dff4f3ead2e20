/*
 * Checked exception with two forms. The boolean constructor records only whether on-boarding
 * restarts, leaving the action and value null and the permissions empty. The other form keeps the
 * step, its value and the permissions to request, and never asks for a restart.
 */
package com.aldevex.chat.exceptions;

import com.google.gson.JsonElement;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;

/**
 * An on-boarding step cannot go on: either the on-boarding session has to start over, or the
 * step needs Android permissions the user has not granted yet (the step and its value are kept
 * so it can run again once they are).
 */
public class ChatPermissionException extends Exception {

    private final boolean restartOnBoarding;
    private OnBoardingAction currentAction;
    private JsonElement currentValue;
    /**
     * Starts as an empty array, so the restart form never hands out null; the other constructor
     * stores the varargs array as given.
     */
    private String[] permissions = new String[0];

    public ChatPermissionException(boolean restartOnBoarding) {
        this.restartOnBoarding = restartOnBoarding;
    }

    public ChatPermissionException(OnBoardingAction currentAction, JsonElement currentValue, String... permissions) {
        this.restartOnBoarding = false;
        this.currentAction = currentAction;
        this.currentValue = currentValue;
        this.permissions = permissions;
    }

    public boolean shouldRestartOnBoarding() {
        return restartOnBoarding;
    }

    public OnBoardingAction getCurrentAction() {
        return currentAction;
    }

    public JsonElement getCurrentValue() {
        return currentValue;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
