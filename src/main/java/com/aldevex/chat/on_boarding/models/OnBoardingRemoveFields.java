/*
 * Drops the named members from an object value, working on a deep copy so the incoming object
 * stays unchanged for anything else holding it. The names come from every primitive item after the
 * type name, and they are parcelled as a string list ahead of next.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldevex.chat.exceptions.ChatPermissionException;

import java.util.ArrayList;

/**
 * A script step removing fields from (a copy of) the value: node ["REMOVE_FIELDS", name, ...].
 */
public class OnBoardingRemoveFields implements OnBoardingAction {

    /**
     * Final and created up front because the Parcel constructor fills it in place with
     * readStringList.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private OnBoardingAction next;

    public OnBoardingRemoveFields(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        for (int i = 1; i < actionNode.size(); i++) {
            if (actionNode.get(i).isJsonPrimitive())
                names.add(actionNode.get(i).getAsString());
        }
    }

    protected OnBoardingRemoveFields(Parcel in) {
        in.readStringList(names);
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.REMOVE_FIELDS;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // A value that is not an object goes on unchanged, as the very same instance.
        if (value == null || !value.isJsonObject()) {
            next.evaluate(value, listener);
            return;
        }
        JsonObject result = value.getAsJsonObject().deepCopy();
        // Names that are not present are ignored. {"a":1,"b":2} with ["REMOVE_FIELDS","a","c"]
        // gives {"b":2}.
        for (String name : names)
            result.remove(name);
        next.evaluate(result, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(names);
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingRemoveFields> CREATOR = new Creator<OnBoardingRemoveFields>() {
        @Override
        public OnBoardingRemoveFields createFromParcel(Parcel in) {
            return new OnBoardingRemoveFields(in);
        }

        @Override
        public OnBoardingRemoveFields[] newArray(int size) {
            return new OnBoardingRemoveFields[size];
        }
    };
}
