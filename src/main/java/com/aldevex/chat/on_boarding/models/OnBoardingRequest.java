/*
 * Marks the point where the chain pauses. evaluate does not call next; it passes this step and the
 * value to the listener, and the chain resumes only when onEvent is called with the reply's value.
 * Uri, method and the flag are exposed through getters, and getNext gives the following step.
 * Fields are parcelled in the order uri, method, flag, next, and the Parcel constructor must read
 * them in that same order.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.chat.exceptions.ChatPermissionException;
import com.aldevex.http.BaseHttpService;

import java.util.Locale;

/**
 * A script step that sends the current value to the chat server: node ["REQUEST", uri, method]
 * (uri defaults to the profile, method to POST). With the script flag the server's reply script
 * runs before the next step; without it (REQUEST_NO_SCRIPT) the next step follows directly.
 */
public class OnBoardingRequest implements OnBoardingAction, OnBoardingEventListener {

    private String uri;
    /**
     * This default stays when the node gives no method. The method is stored as a name, so any
     * text survives parcelling until getMethod checks it.
     */
    private String method = BaseHttpService.HttpMethod.POST.name();
    /**
     * The type is REQUEST either way, so this flag alone tells the two node forms apart.
     */
    private final boolean withScript;
    private OnBoardingAction next;

    // A request to the profile, its reply script run
    public OnBoardingRequest() {
        this(true);
    }

    /**
     * Leaves uri and next null, so onEvent then has nothing to run.
     */
    public OnBoardingRequest(boolean withScript) {
        this.withScript = withScript;
    }

    public OnBoardingRequest(JsonArray actionNode, OnBoardingAction next, boolean withScript) {
        this.withScript = withScript;
        this.next = next;
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            uri = actionNode.get(1).getAsString();
        if (actionNode.size() > 2 && actionNode.get(2).isJsonPrimitive())
            method = actionNode.get(2).getAsString().toUpperCase(Locale.US);
    }

    protected OnBoardingRequest(Parcel in) {
        uri = in.readString();
        method = in.readString();
        withScript = in.readInt() != 0;
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.REQUEST;
    }

    // The path under the chat url; null for the profile
    public String getUri() {
        return uri;
    }

    public BaseHttpService.HttpMethod getMethod() {
        try {
            return BaseHttpService.HttpMethod.valueOf(method);
        } catch (IllegalArgumentException e) {
            return BaseHttpService.HttpMethod.POST;
        }
    }

    public boolean isWithScript() {
        return withScript;
    }

    public OnBoardingAction getNext() {
        return next;
    }

    // The listener starts the request
    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) {
        listener.onActionReceived(this, value, true);
    }

    // The request is done: the step after it goes on with the reply's value
    @Override
    public void onEvent(JsonElement value, OnBoardingActionListener listener, boolean completed) throws ChatPermissionException {
        // Null for steps built without a node; the script then ends here.
        if (next != null)
            next.evaluate(value, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(method);
        out.writeInt(withScript ? 1 : 0);
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingRequest> CREATOR = new Creator<OnBoardingRequest>() {
        @Override
        public OnBoardingRequest createFromParcel(Parcel in) {
            return new OnBoardingRequest(in);
        }

        @Override
        public OnBoardingRequest[] newArray(int size) {
            return new OnBoardingRequest[size];
        }
    };
}
