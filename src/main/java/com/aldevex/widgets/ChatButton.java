/*
 * Holds one chat on-boarding choice: a label and the action run when an event arrives through
 * onEvent. A button is built directly or from JSON, where the index sets a background color that
 * in turn chooses the stacked or plain layout. createButton inflates an Android Button once and
 * reuses it. Only the label and action are parceled, so a button recreated from a parcel has color
 * 0 and no cached view.
 */
package com.aldevex.widgets;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.aldevex.R;
import com.aldevex.chat.exceptions.ChatPermissionException;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingEventListener;
import com.aldevex.chat.on_boarding.models.OnBoardingTerminator;
import chat.participants.ChatJsonParser;

public class ChatButton implements OnBoardingEventListener, Parcelable {

    private String label;
    private OnBoardingAction action;
    private Button cachedButton;
    private int backgroundColor;

    public static final Parcelable.Creator<ChatButton> CREATOR = new Parcelable.Creator<ChatButton>() {
        public ChatButton createFromParcel(Parcel in) {
            String label = in.readString();
            // Reads in the order writeToParcel writes: label, then action.
            OnBoardingAction action = in.readParcelable(OnBoardingAction.class.getClassLoader());

            return new ChatButton(label, action);
        }

        public ChatButton[] newArray(int size) {
            return new ChatButton[size];
        }
    };

    public ChatButton(String newLabel) {
        this.label = newLabel;
    }

    public ChatButton(String newLabel, OnBoardingAction newAction) {
        this.label = newLabel;
        this.action = newAction;
    }

    public ChatButton(JsonObject buttonData, OnBoardingAction defaultAction) {
        this(buttonData, defaultAction, -1);
    }

    public ChatButton(JsonObject buttonData, OnBoardingAction defaultAction, int buttonIndex) {
        // The JSON must carry a "label"; an "action" array is parsed with defaultAction, and
        // without one the button gets an OnBoardingTerminator.
        this.label = buttonData.get("label").getAsString();

        if (buttonData.has("action")) {
            this.action = ChatJsonParser.createAction(buttonData.get("action").getAsJsonArray(), defaultAction);
        } else {
            this.action = new OnBoardingTerminator();
        }

        backgroundColor = colorForIndex(buttonIndex);
    }

    private int colorForIndex(int index) {
        // -1 gives transparent, 0 to 2 each get their own opaque color, and every other index,
        // including other negatives, gets white.
        if (index == -1) {
            return Color.TRANSPARENT;
        }
        else if (index == 0) {
            return 0xffD4D4D4;
        }
        else if (index == 1) {
            return 0xffE8E8E8;
        }
        else if (index == 2) {
            return 0xffF7F7F7;
        }
        else {
            return Color.WHITE;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean isMatch = false;

        if (o != null) {
            if (o instanceof ChatButton) {
                ChatButton b = (ChatButton) o;

                // Equality uses label and action only; cachedButton and backgroundColor are
                // ignored.
                if (b.action.equals(this.action) && b.label.equals(this.label)) {
                    isMatch = true;
                }

            }
        }

        return isMatch;
    }

    public boolean isStacked() {
        // Color.TRANSPARENT is 0, so index -1 and the two string constructors give false, while
        // any index of 0 or more gives a non-zero opaque color and true.
        return this.backgroundColor != 0;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public int hashCode() {
        // Computed as (label hash × 31 + cached button hash or 0) × 31 + action hash.
        int hash = label.hashCode() * 31;
        hash += cachedButton != null ? cachedButton.hashCode() : 0;
        hash *= 31;
        hash += action.hashCode();

        return hash;
    }

    public String getLabel() {
        return this.label;
    }

    public void clearCachedButton() {
        this.cachedButton = null;
    }

    /**
     * Will either return the previously created Button or inflate a new one
     * @param inflater to use for creating new Buttons
     */
    @SuppressLint("InflateParams")
    public Button createButton(LayoutInflater inflater) {
        // A view is inflated only when none is cached, from the stacked layout when isStacked is
        // true; clearCachedButton forces a new one on the next call.
        if (this.cachedButton == null) {
            int buttonResId = isStacked() ? R.layout.view_chat_button_stacked : R.layout.view_chat_button;
            // Inflated with no parent, so the caller must add it to a layout; the text is reset on
            // every call.
            cachedButton = (Button) inflater.inflate(buttonResId , null);
        }

        cachedButton.setText(label);

        return this.cachedButton;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeParcelable(action, flags);
    }

    //region OnBoardignEventListenerImplementation

    @Override
    public void onEvent(JsonElement jsonValue, OnBoardingAction.OnBoardingActionListener listener, boolean isBatch) throws ChatPermissionException {
        // isBatch is not used, and without an action the event is ignored.
        if (this.action != null) {
            action.evaluate(jsonValue, listener);
        }
    }

    //endregion
}
