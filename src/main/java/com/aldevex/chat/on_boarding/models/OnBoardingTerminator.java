/*
 * Marks the end of an on-boarding script. It carries no data, so it writes nothing to a parcel and
 * its creator simply builds a new instance. Evaluating it passes the step and the incoming value
 * to the listener, flagged as completed.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonElement;

/**
 * The end of an on-boarding script: evaluating it hands it to the listener, which ends the
 * on-boarding session.
 */
public class OnBoardingTerminator implements OnBoardingAction {

    public OnBoardingTerminator() {
    }

    @Override
    public ActionType getType() {
        return ActionType.TERMINATOR;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) {
        // A null listener is allowed here, and evaluation then does nothing.
        if (listener != null)
            listener.onActionReceived(this, value, true);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingTerminator> CREATOR = new Creator<OnBoardingTerminator>() {
        @Override
        public OnBoardingTerminator createFromParcel(Parcel in) {
            return new OnBoardingTerminator();
        }

        @Override
        public OnBoardingTerminator[] newArray(int size) {
            return new OnBoardingTerminator[size];
        }
    };
}
