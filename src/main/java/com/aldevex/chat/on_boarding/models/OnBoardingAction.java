/*
 * Every on-boarding script step keeps this contract: it has a type and an evaluate method.
 * evaluate takes the value from the step before and carries the script on through the listener.
 * Steps are Parcelable and hold the step after them, so a chain of steps saves and restores as one
 * nested parcel. The listener's error and completion callbacks have empty defaults, so a listener
 * need only handle onActionReceived.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.aldevex.chat.exceptions.ChatPermissionException;

import java.util.Locale;

/**
 * One step of the on-boarding script the chat server sends: script nodes are arrays whose first
 * element names the step type ("MESSAGE", "BUTTON", ...). A step is evaluated against the
 * current value and reports to the listener what comes next.
 */
public interface OnBoardingAction extends Parcelable {

    ActionType getType();

    void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException;

    enum ActionType {
        CONSTANT,
        WAIT_FOR_FIRST_LAUNCH_DETAILS,
        GET_FIELD,
        USER_INPUT,
        BUTTON,
        STACKED_BUTTONS,
        LIST,
        IDENTITY,
        GUESS_NAME,
        DICTIONARY,
        SET_FIELDS,
        REMOVE_FIELDS,
        MERGE_DICTIONARIES,
        DEEP_LINK_WHEN_COMPLETE,
        MESSAGE,
        ACTION_SHEET,
        REQUEST,
        REQUEST_NO_SCRIPT,
        GET_PREF,
        SET_PREF,
        SUPPORTS,
        EVENT,
        ACTIONS,
        CHOOSE_AUTH_TYPE,
        TERMINATOR,
        UNKNOWN;

        // The type a script node names ("message", "set-pref", "SET_PREF" ...); null when unknown
        public static ActionType getActionType(String name) {
            if (name == null)
                return null;
            // Upper-cases the name and turns hyphens and spaces into underscores before the exact
            // match, so " set-pref " and "Set Pref" both give SET_PREF. A name with no match gives
            // null rather than UNKNOWN, so callers must handle null.
            String key = name.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
            for (ActionType type : values()) {
                if (type.name().equals(key))
                    return type;
            }
            return null;
        }
    }

    /**
     * Told what the script does: the next step to show, a step that failed, a step that finished
     * (with the step it led to, or null).
     */
    interface OnBoardingActionListener {
        void onActionReceived(OnBoardingAction action, JsonElement value, boolean animate);

        default void onError(Exception exception, OnBoardingAction action, JsonElement value) {
        }

        default void onActionComplete(OnBoardingAction completedAction, JsonElement value, OnBoardingAction nextAction) {
        }
    }
}
