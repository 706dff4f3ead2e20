/*
 * Works like the action sheet step. evaluate shows the step through the listener, and onEvent
 * later runs the next step with the chosen sign-in type as its value. The node carries no options,
 * so the only state is the next step, which is parcelled as a nested Parcelable.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step letting the user choose how to sign in: node ["CHOOSE_AUTH_TYPE"]. The chosen
 * type is the value the next step goes on with.
 */
public class OnBoardingChooseAuthType implements OnBoardingAction, OnBoardingEventListener {

    private OnBoardingAction next;

    /**
     * The node is not read, because the step needs only the next step.
     */
    public OnBoardingChooseAuthType(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
    }

    protected OnBoardingChooseAuthType(Parcel in) {
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.CHOOSE_AUTH_TYPE;
    }

    // The listener shows this step
    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) {
        listener.onActionReceived(this, value, true);
    }

    // The step is answered: the step after it goes on with the answer
    @Override
    public void onEvent(JsonElement value, OnBoardingActionListener listener, boolean completed) throws ChatPermissionException {
        // The completed flag does not matter here. With no next step the answer is not passed on.
        if (next != null)
            next.evaluate(value, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingChooseAuthType> CREATOR = new Creator<OnBoardingChooseAuthType>() {
        @Override
        public OnBoardingChooseAuthType createFromParcel(Parcel in) {
            return new OnBoardingChooseAuthType(in);
        }

        @Override
        public OnBoardingChooseAuthType[] newArray(int size) {
            return new OnBoardingChooseAuthType[size];
        }
    };
}
