/*
 * Holds a wait-for-first-launch step with its delay and the step after it. Evaluating it gives the
 * step to the listener as completed. The listener later answers through onEvent, whose value
 * becomes the input of the next step; when there is no next step, the chain ends. The delay and
 * the next step are parcelled in that fixed order.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step that waits for what the first launch brings (e.g. the link the app was installed
 * from) before going on: node ["WAIT_FOR_FIRST_LAUNCH_DETAILS", seconds].
 */
public class OnBoardingWaitForFirstLaunch implements OnBoardingAction, OnBoardingEventListener {

    private long delaySeconds;
    private OnBoardingAction next;

    public OnBoardingWaitForFirstLaunch(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        // Only a numeric second element sets the delay, so a missing, string or object value
        // leaves 0. getAsLong drops any fraction, so 2.9 becomes 2.
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive() && actionNode.get(1).getAsJsonPrimitive().isNumber())
            delaySeconds = actionNode.get(1).getAsLong();
    }

    protected OnBoardingWaitForFirstLaunch(Parcel in) {
        // Must read in the order writeToParcel writes: the delay first, then the next step.
        delaySeconds = in.readLong();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    // How long to wait, in seconds
    public long getDelaySeconds() {
        return delaySeconds;
    }

    @Override
    public ActionType getType() {
        return ActionType.WAIT_FOR_FIRST_LAUNCH_DETAILS;
    }

    // The listener shows this step
    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) {
        listener.onActionReceived(this, value, true);
    }

    // The step is answered: the step after it goes on with the answer
    @Override
    public void onEvent(JsonElement value, OnBoardingActionListener listener, boolean completed) throws ChatPermissionException {
        // The completed flag is ignored, so any answer continues the chain.
        if (next != null)
            next.evaluate(value, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(delaySeconds);
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingWaitForFirstLaunch> CREATOR = new Creator<OnBoardingWaitForFirstLaunch>() {
        @Override
        public OnBoardingWaitForFirstLaunch createFromParcel(Parcel in) {
            return new OnBoardingWaitForFirstLaunch(in);
        }

        @Override
        public OnBoardingWaitForFirstLaunch[] newArray(int size) {
            return new OnBoardingWaitForFirstLaunch[size];
        }
    };
}
