/*
 * Copies the node's fixed fields onto the value and passes on the result, with node fields winning
 * on clashes. A value that is not an object is replaced by an empty one, so the step always
 * outputs an object. The fields are parcelled as JSON text and parsed back.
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
 * A script step setting fields on (a copy of) the value: node ["SET_FIELDS", {name: value, ...}].
 */
public class OnBoardingSetFields implements OnBoardingAction {

    private JsonObject fields = new JsonObject();
    private OnBoardingAction next;

    public OnBoardingSetFields(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        // Without an object as the second item, the field set stays empty. The step then just
        // copies an object value, or turns anything else into {}.
        if (actionNode.size() > 1 && actionNode.get(1).isJsonObject())
            fields = actionNode.get(1).getAsJsonObject();
    }

    protected OnBoardingSetFields(Parcel in) {
        fields = JsonParser.parseString(in.readString()).getAsJsonObject();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.SET_FIELDS;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // For example, value {"a":1,"b":2} with node {"b":3} gives {"a":1,"b":3}, and value "x"
        // gives {"b":3}.
        JsonObject result = value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
        // Both copies are deep, so later steps that edit the result change neither the incoming
        // value nor the stored fields.
        for (Map.Entry<String, JsonElement> field : fields.entrySet())
            result.add(field.getKey(), field.getValue().deepCopy());
        next.evaluate(result, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fields.toString());
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingSetFields> CREATOR = new Creator<OnBoardingSetFields>() {
        @Override
        public OnBoardingSetFields createFromParcel(Parcel in) {
            return new OnBoardingSetFields(in);
        }

        @Override
        public OnBoardingSetFields[] newArray(int size) {
            return new OnBoardingSetFields[size];
        }
    };
}
