/*
 * Reads one stored string preference and passes it on as the new value, discarding the incoming
 * one. Together with SET_PREF, this lets a script carry data across steps and runs. The preference
 * name is read from the node and parcelled before next.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.aldevex.BaseApplication;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step going on with a stored preference: node ["GET_PREF", name]; JSON null when none is
 * stored.
 */
public class OnBoardingGetPref implements OnBoardingAction {

    /**
     * Null when the node has no primitive second item; evaluate then always passes JSON null.
     */
    private String name;
    private OnBoardingAction next;

    public OnBoardingGetPref(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            name = actionNode.get(1).getAsString();
    }

    protected OnBoardingGetPref(Parcel in) {
        name = in.readString();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.GET_PREF;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // Values come back only as strings. A number 3 saved by SET_PREF returns as "3", and an
        // object saved as JSON text returns as that text inside a string, not as an object.
        String pref = name != null ? BaseApplication.getSharedPrefs().getString(name, null) : null;
        next.evaluate(pref != null ? new JsonPrimitive(pref) : JsonNull.INSTANCE, listener);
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

    public static final Creator<OnBoardingGetPref> CREATOR = new Creator<OnBoardingGetPref>() {
        @Override
        public OnBoardingGetPref createFromParcel(Parcel in) {
            return new OnBoardingGetPref(in);
        }

        @Override
        public OnBoardingGetPref[] newArray(int size) {
            return new OnBoardingGetPref[size];
        }
    };
}
