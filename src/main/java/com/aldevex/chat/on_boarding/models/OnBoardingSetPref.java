/*
 * Writes the value into shared preferences under a name fixed by the node, then forwards the same
 * value, so storing is only a side effect. The preference name is parcelled ahead of next.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.BaseApplication;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step storing the value as a preference and going on with it unchanged: node
 * ["SET_PREF", name]; a JSON null value removes the preference.
 */
public class OnBoardingSetPref implements OnBoardingAction {

    private String name;
    private OnBoardingAction next;

    public OnBoardingSetPref(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            name = actionNode.get(1).getAsString();
    }

    protected OnBoardingSetPref(Parcel in) {
        name = in.readString();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.SET_PREF;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // Without a name nothing is written, but the chain still goes on.
        if (name != null) {
            SharedPreferences.Editor editor = BaseApplication.getSharedPrefs().edit();
            // A Java null counts the same as JSON null, so both clear the preference.
            if (value == null || value.isJsonNull())
                editor.remove(name);
            else
                editor.putString(name, value.isJsonPrimitive() ? value.getAsString() : value.toString());
            // apply writes to disk in the background but updates the in-memory store at once, so a
            // later GET_PREF in the same run sees the new value.
            editor.apply();
        }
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

    public static final Creator<OnBoardingSetPref> CREATOR = new Creator<OnBoardingSetPref>() {
        @Override
        public OnBoardingSetPref createFromParcel(Parcel in) {
            return new OnBoardingSetPref(in);
        }

        @Override
        public OnBoardingSetPref[] newArray(int size) {
            return new OnBoardingSetPref[size];
        }
    };
}
