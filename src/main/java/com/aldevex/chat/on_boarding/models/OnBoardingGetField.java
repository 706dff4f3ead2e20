/*
 * Narrows the value to one member of an object before handing it on. The member name is fixed when
 * the node is parsed and is saved to a Parcel ahead of next. Whatever the lookup finds, the next
 * step always receives a non-null element.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step going on with one field of the value: node ["GET_FIELD", name]; JSON null when
 * the value has no such field.
 */
public class OnBoardingGetField implements OnBoardingAction {

    /**
     * Null when the node has no primitive second item, and then every run passes on JSON null.
     */
    private String name;
    private OnBoardingAction next;

    public OnBoardingGetField(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            name = actionNode.get(1).getAsString();
    }

    protected OnBoardingGetField(Parcel in) {
        name = in.readString();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.GET_FIELD;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // The result is null here in four cases: the value is missing, it is not an object, there
        // is no name, or there is no such field. For example, {"a":1} looked up with name "b"
        // gives null.
        JsonElement field = value != null && value.isJsonObject() && name != null ? value.getAsJsonObject().get(name) : null;
        // Replacing Java null with JSON null gives later steps a real element that they can test
        // with isJsonNull.
        next.evaluate(field != null ? field : JsonNull.INSTANCE, listener);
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

    public static final Creator<OnBoardingGetField> CREATOR = new Creator<OnBoardingGetField>() {
        @Override
        public OnBoardingGetField createFromParcel(Parcel in) {
            return new OnBoardingGetField(in);
        }

        @Override
        public OnBoardingGetField[] newArray(int size) {
            return new OnBoardingGetField[size];
        }
    };
}
