/*
 * Wraps whatever value arrives in a one-field object and passes that object on, so later steps
 * such as GET_FIELD or MERGE_DICTIONARIES can reach it by name. The name is read from the node
 * once and is parcelled ahead of next.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step putting the value under a name in a new object: node ["DICTIONARY", name].
 */
public class OnBoardingDictionary implements OnBoardingAction {

    /**
     * Null when the node has no primitive second item; evaluate then passes on an empty object.
     */
    private String name;
    private OnBoardingAction next;

    public OnBoardingDictionary(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            name = actionNode.get(1).getAsString();
    }

    protected OnBoardingDictionary(Parcel in) {
        name = in.readString();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.DICTIONARY;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        JsonObject result = new JsonObject();
        if (name != null)
            result.add(name, value != null ? value.deepCopy() : JsonNull.INSTANCE);
        next.evaluate(result, listener);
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

    public static final Creator<OnBoardingDictionary> CREATOR = new Creator<OnBoardingDictionary>() {
        @Override
        public OnBoardingDictionary createFromParcel(Parcel in) {
            return new OnBoardingDictionary(in);
        }

        @Override
        public OnBoardingDictionary[] newArray(int size) {
            return new OnBoardingDictionary[size];
        }
    };
}
