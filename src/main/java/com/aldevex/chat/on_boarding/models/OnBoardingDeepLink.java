/*
 * Saves a link for later and then hands the very same value to the next step, so the step never
 * changes what the script carries. The link comes from the node when its second item is a string,
 * number or boolean, and otherwise from the value at run time. The Parcel constructor reads link
 * and then next, in the order writeToParcel writes them.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.BaseApplication;
import com.aldevex.chat.exceptions.ChatPermissionException;

/**
 * A script step keeping a link to open once on-boarding is complete, under the preference
 * "onBoardingDeepLink", and going on with the value unchanged: node ["DEEP_LINK_WHEN_COMPLETE", url]
 * (without a url the value is the link).
 */
public class OnBoardingDeepLink implements OnBoardingAction {

    /**
     * Null when the node has no primitive second item; evaluate then falls back to the value.
     */
    private String link;
    private OnBoardingAction next;

    public OnBoardingDeepLink(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            link = actionNode.get(1).getAsString();
    }

    protected OnBoardingDeepLink(Parcel in) {
        link = in.readString();
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.DEEP_LINK_WHEN_COMPLETE;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        // The node's link wins over the value. A primitive value such as 42 becomes "42", while an
        // object, an array or JSON null gives no url.
        String url = link != null ? link : value != null && value.isJsonPrimitive() ? value.getAsString() : null;
        // With no url the stored preference is left as it was, so an earlier link survives.
        if (url != null)
            BaseApplication.getSharedPrefs().edit().putString("onBoardingDeepLink", url).apply();
        next.evaluate(value, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(link);
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingDeepLink> CREATOR = new Creator<OnBoardingDeepLink>() {
        @Override
        public OnBoardingDeepLink createFromParcel(Parcel in) {
            return new OnBoardingDeepLink(in);
        }

        @Override
        public OnBoardingDeepLink[] newArray(int size) {
            return new OnBoardingDeepLink[size];
        }
    };
}
