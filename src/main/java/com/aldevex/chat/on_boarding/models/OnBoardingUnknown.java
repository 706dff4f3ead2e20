/*
 * Gives unknown script steps the UNKNOWN type and an empty parcel form, while each subclass
 * supplies its own evaluate.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

/**
 * A step of a type the app does not know; what it does is up to the subclass.
 */
public abstract class OnBoardingUnknown implements OnBoardingAction {

    @Override
    public ActionType getType() {
        return ActionType.UNKNOWN;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
