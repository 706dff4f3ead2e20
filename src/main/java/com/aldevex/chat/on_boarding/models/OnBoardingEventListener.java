/*
 * Callback for on-boarding events, receiving each event's JSON value, an action listener and a
 * completion flag, and allowed to throw ChatPermissionException.
 */
package com.aldevex.chat.on_boarding.models;

import com.google.gson.JsonElement;
import com.aldevex.chat.exceptions.ChatPermissionException;

/*
 * Listener to track events emitted while on-boarding.
 */
public interface OnBoardingEventListener {
    void onEvent(JsonElement eventValue, OnBoardingAction.OnBoardingActionListener actionListener, boolean completed) throws ChatPermissionException;
}
