/*
 * Exception carrying what is needed to resume after a refused login. It holds the on-boarding
 * action to run and the JSON value from the login reply, both stored as given, under a fixed
 * message.
 */
package com.aldevex.chat.exceptions;

import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.exceptions.AldeVexException;

import org.json.JSONObject;

/**
 * The chat server refused the login and sent the on-boarding script the user has to go through
 * (with the login reply's value) to sign in again.
 */
public class ChatAuthenticationException extends AldeVexException {

    private final OnBoardingAction script;
    private final JSONObject value;

    public ChatAuthenticationException(OnBoardingAction script, JSONObject value) {
        super("Chat authentication required");
        this.script = script;
        this.value = value;
    }

    public OnBoardingAction getScript() {
        return script;
    }

    public JSONObject getValue() {
        return value;
    }
}
