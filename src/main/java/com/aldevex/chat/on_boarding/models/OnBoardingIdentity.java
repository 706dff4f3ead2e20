/*
 * Hands the incoming value to the next step without reading or changing it, acting as a no-op link
 * in the chain. Its only state is next, which the Parcel constructor and writeToParcel read and
 * write on their own.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step passing the value on unchanged: node ["IDENTITY"].
 */
public class OnBoardingIdentity implements OnBoardingAction {

    private OnBoardingAction next;

    /**
     * Takes no node because an IDENTITY node carries no arguments.
     */
    public OnBoardingIdentity(OnBoardingAction next) {
        this.next = next;
    }

    protected OnBoardingIdentity(Parcel in) {
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.IDENTITY;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // Even a Java null value passes on as it is, unlike steps that turn it into JSON null.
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

    public static final Creator<OnBoardingIdentity> CREATOR = new Creator<OnBoardingIdentity>() {
        @Override
        public OnBoardingIdentity createFromParcel(Parcel in) {
            return new OnBoardingIdentity(in);
        }

        @Override
        public OnBoardingIdentity[] newArray(int size) {
            return new OnBoardingIdentity[size];
        }
    };
}
