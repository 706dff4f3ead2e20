/*
 * Reports one analytics event per run and forwards the value untouched, so the step can sit
 * anywhere in a chain without changing results. Its only state is the event name, which is read
 * from the node and parcelled ahead of next.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step reporting a named on-boarding event to analytics and going on with the value
 * unchanged: node ["EVENT", name].
 */
public class OnBoardingEvent implements OnBoardingAction {

    /**
     * Null when the node's second item is missing or not a primitive; nothing is tracked then.
     */
    private String name;
    private OnBoardingAction next;

    public OnBoardingEvent(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            name = actionNode.get(1).getAsString();
    }

    protected OnBoardingEvent(Parcel in) {
        name = in.readString();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.EVENT;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // The first argument is always "Onboarding"; only the name differs between EVENT nodes.
        if (name != null)
            HsAnalytics.trackSimpleEvent("Onboarding", name);
        // Runs even when nothing was tracked, so a node without a name never stops the script.
        next.evaluate(value, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingEvent> CREATOR = new Creator<OnBoardingEvent>() {
        @Override
        public OnBoardingEvent createFromParcel(Parcel in) {
            return new OnBoardingEvent(in);
        }

        @Override
        public OnBoardingEvent[] newArray(int size) {
            return new OnBoardingEvent[size];
        }
    };
}
