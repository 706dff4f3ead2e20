/*
 * Answers whether a step type name is recognised. It discards the incoming value and passes a
 * boolean to the next step, which lets a script test for a step type before relying on it. The
 * name is parcelled before next.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step asking whether this app knows a script step type: node ["SUPPORTS", type]; goes on
 * with true or false.
 */
public class OnBoardingSupports implements OnBoardingAction {

    /**
     * Null when the node's second item is missing or not a primitive.
     */
    private String name;
    private OnBoardingAction next;

    public OnBoardingSupports(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            name = actionNode.get(1).getAsString();
    }

    protected OnBoardingSupports(Parcel in) {
        name = in.readString();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.SUPPORTS;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        ActionType type = ActionType.getActionType(name);
        // Both a null lookup result and ActionType.UNKNOWN count as unsupported and give false;
        // any other type gives true.
        next.evaluate(new JsonPrimitive(type != null && type != ActionType.UNKNOWN), listener);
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

    public static final Creator<OnBoardingSupports> CREATOR = new Creator<OnBoardingSupports>() {
        @Override
        public OnBoardingSupports createFromParcel(Parcel in) {
            return new OnBoardingSupports(in);
        }

        @Override
        public OnBoardingSupports[] newArray(int size) {
            return new OnBoardingSupports[size];
        }
    };
}
