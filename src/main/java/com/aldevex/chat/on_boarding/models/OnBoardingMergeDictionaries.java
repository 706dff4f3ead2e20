/*
 * Builds one object in two passes. First come the objects in the incoming array, or the incoming
 * value itself when it is not an array. Then come the node's own objects. Each pass copies fields
 * over what is already there, so the node's objects override the value's. The node's objects are
 * parcelled as JSON text and parsed back.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldevex.chat.exceptions.ChatPermissionException;

import java.util.Map;

/**
 * A script step merging a list of objects into one object, later fields winning, together with the
 * objects the node gives: node ["MERGE_DICTIONARIES", {..}, ...].
 */
public class OnBoardingMergeDictionaries implements OnBoardingAction {

    private JsonArray dictionaries = new JsonArray();
    private OnBoardingAction next;

    public OnBoardingMergeDictionaries(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        // Non-object items are dropped here, so ["MERGE_DICTIONARIES", 1, {"a":2}] keeps only
        // {"a":2}.
        for (int i = 1; i < actionNode.size(); i++) {
            if (actionNode.get(i).isJsonObject())
                dictionaries.add(actionNode.get(i));
        }
    }

    protected OnBoardingMergeDictionaries(Parcel in) {
        dictionaries = JsonParser.parseString(in.readString()).getAsJsonArray();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.MERGE_DICTIONARIES;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        JsonObject result = new JsonObject();
        // For example, value [{"a":1},{"a":2,"b":3}] with node object {"b":4} gives {"a":2,"b":4}.
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray())
                merge(result, element);
        } else {
            merge(result, value);
        }
        for (JsonElement element : dictionaries)
            merge(result, element);
        next.evaluate(result, listener);
    }

    private static void merge(JsonObject result, JsonElement element) {
        // Nulls, arrays and primitives add nothing, so a value of 5 yields just the node's
        // objects.
        if (element == null || !element.isJsonObject())
            return;
        for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet())
            result.add(field.getKey(), field.getValue().deepCopy());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(dictionaries.toString());
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingMergeDictionaries> CREATOR = new Creator<OnBoardingMergeDictionaries>() {
        @Override
        public OnBoardingMergeDictionaries createFromParcel(Parcel in) {
            return new OnBoardingMergeDictionaries(in);
        }

        @Override
        public OnBoardingMergeDictionaries[] newArray(int size) {
            return new OnBoardingMergeDictionaries[size];
        }
    };
}
