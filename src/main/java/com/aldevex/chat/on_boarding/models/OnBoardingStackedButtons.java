/*
 * Reuses OnBoardingButtons for parsing the node and for parcelling, overriding only the type and
 * how each button is built. Each button is handed to ChatButton together with the index it is
 * given.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.widgets.ChatButton;

/**
 * Reply buttons shown stacked, each a shade lighter than the one before: node
 * ["STACKED_BUTTONS", {label, action}, ...].
 */
public class OnBoardingStackedButtons extends OnBoardingButtons {

    public OnBoardingStackedButtons(JsonArray actionNode, OnBoardingAction next) {
        super(actionNode, next);
    }

    protected OnBoardingStackedButtons(Parcel in) {
        super(in);
    }

    @Override
    protected ChatButton createButton(JsonElement button, OnBoardingAction next, int index) {
        // getAsJsonObject throws IllegalStateException when an entry is not a JSON object.
        return new ChatButton(button.getAsJsonObject(), next, index);
    }

    @Override
    public ActionType getType() {
        return ActionType.STACKED_BUTTONS;
    }

    public static final Creator<OnBoardingStackedButtons> CREATOR = new Creator<OnBoardingStackedButtons>() {
        @Override
        public OnBoardingStackedButtons createFromParcel(Parcel in) {
            return new OnBoardingStackedButtons(in);
        }

        @Override
        public OnBoardingStackedButtons[] newArray(int size) {
            return new OnBoardingStackedButtons[size];
        }
    };
}
