/*
 * Builds one ChatButton for each object element after the node's type name. Each button gets the
 * next step to fall back on, and the step hands itself to the listener, which shows the buttons.
 * Subclasses can override createButton to build buttons differently; it receives the button's
 * position among the node's elements. Only the button list is parcelled.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.widgets.ChatButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A script step offering reply buttons: node ["BUTTON", {label, action}, ...]; a button without
 * its own action goes on with the step after this one.
 */
public class OnBoardingButtons implements OnBoardingAction {

    protected final ArrayList<ChatButton> buttons = new ArrayList<ChatButton>();

    public OnBoardingButtons(JsonArray actionNode, OnBoardingAction next) {
        // Starts at 1 to skip the type name. Non-object elements are skipped but still counted in
        // the index, so in ["BUTTON", "x", {...}] the object gets index 1.
        for (int i = 1; i < actionNode.size(); i++) {
            JsonElement button = actionNode.get(i);
            if (button.isJsonObject())
                buttons.add(createButton(button, next, i - 1));
        }
    }

    protected OnBoardingButtons(Parcel in) {
        // Restores each button through ChatButton.CREATOR. The step keeps no next reference of its
        // own.
        in.readTypedList(buttons, ChatButton.CREATOR);
    }

    protected ChatButton createButton(JsonElement button, OnBoardingAction next, int index) {
        return new ChatButton(button.getAsJsonObject(), next);
    }

    public List<ChatButton> getButtons() {
        return buttons;
    }

    @Override
    public ActionType getType() {
        return ActionType.BUTTON;
    }

    // The listener shows the buttons
    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) {
        listener.onActionReceived(this, value, true);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(buttons);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingButtons> CREATOR = new Creator<OnBoardingButtons>() {
        @Override
        public OnBoardingButtons createFromParcel(Parcel in) {
            return new OnBoardingButtons(in);
        }

        @Override
        public OnBoardingButtons[] newArray(int size) {
            return new OnBoardingButtons[size];
        }
    };
}
