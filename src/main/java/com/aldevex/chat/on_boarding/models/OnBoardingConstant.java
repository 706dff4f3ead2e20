/*
 * Runs the next step at once with a fixed JSON value in place of the value it receives, and shows
 * nothing itself. The constant is parcelled as JSON text and parsed back, and the next step
 * follows it in the parcel.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step replacing the value with a fixed one: node ["CONSTANT", value].
 */
public class OnBoardingConstant implements OnBoardingAction {

    private final JsonElement constant;
    private OnBoardingAction next;

    public OnBoardingConstant(JsonElement constant, OnBoardingAction next) {
        this.next = next;
        this.constant = constant;
    }

    protected OnBoardingConstant(Parcel in) {
        // The round trip through toString and parseString gives an equal JSON tree, not the same
        // object. A JsonNull constant is written as "null" and reads back as JsonNull.
        constant = JsonParser.parseString(in.readString());
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.CONSTANT;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // The incoming value is dropped. next is called without a check, so it must be set.
        next.evaluate(constant, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(constant.toString());
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingConstant> CREATOR = new Creator<OnBoardingConstant>() {
        @Override
        public OnBoardingConstant createFromParcel(Parcel in) {
            return new OnBoardingConstant(in);
        }

        @Override
        public OnBoardingConstant[] newArray(int size) {
            return new OnBoardingConstant[size];
        }
    };
}
