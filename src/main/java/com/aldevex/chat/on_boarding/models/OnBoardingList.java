/*
 * Ignores the incoming value and starts the next step with a fixed array taken from the node's
 * items after the type name. The array is parcelled as JSON text and parsed back, so the items
 * keep their JSON form across the trip.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step going on with a list of the given items: node ["LIST", item, ...].
 */
public class OnBoardingList implements OnBoardingAction {

    private JsonArray items = new JsonArray();
    private OnBoardingAction next;

    public OnBoardingList(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        // Starting at 1 skips the type name. ["LIST","a",{"b":1}] stores ["a",{"b":1}], and a node
        // holding only the name stores [].
        for (int i = 1; i < actionNode.size(); i++)
            items.add(actionNode.get(i));
    }

    protected OnBoardingList(Parcel in) {
        items = JsonParser.parseString(in.readString()).getAsJsonArray();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.LIST;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // A deep copy on each run stops later steps that edit the array from changing the stored
        // items for the next run.
        next.evaluate(items.deepCopy(), listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(items.toString());
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingList> CREATOR = new Creator<OnBoardingList>() {
        @Override
        public OnBoardingList createFromParcel(Parcel in) {
            return new OnBoardingList(in);
        }

        @Override
        public OnBoardingList[] newArray(int size) {
            return new OnBoardingList[size];
        }
    };
}
