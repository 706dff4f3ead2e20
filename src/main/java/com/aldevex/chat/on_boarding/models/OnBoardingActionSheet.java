/*
 * A script step that shows a form and waits. evaluate hands the step to the listener for display,
 * and the step after it runs only when onEvent arrives with the form's result. The sheet type
 * comes from the node's second element, and a missing, non-primitive or unknown name leaves it
 * null. Parcelling writes the type by ordinal and then the next step, so the whole rest of the
 * chain is saved with it.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.aldevex.chat.exceptions.ChatPermissionException;

import java.util.Locale;

/**
 * A script step that opens a form over the chat (sign in, confirm or verify the phone number,
 * create an account, pick the MLS ...): node ["ACTION_SHEET", sheet type]. The form's result is
 * the value the next step goes on with.
 */
public class OnBoardingActionSheet implements OnBoardingAction, OnBoardingEventListener {

    private ActionSheetType sheetType;
    private OnBoardingAction next;

    public OnBoardingActionSheet(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        // Only a primitive second element is read as the name. A missing element, an object or an
        // array leaves sheetType null.
        if (actionNode.size() > 1 && actionNode.get(1).isJsonPrimitive())
            sheetType = ActionSheetType.getSheetType(actionNode.get(1).getAsString());
    }

    protected OnBoardingActionSheet(Parcel in) {
        int type = in.readInt();
        // -1 marks a null type. Saved parcels hold ordinals, so reordering or inserting constants
        // changes which type an existing parcel reads back as.
        sheetType = type != -1 ? ActionSheetType.values()[type] : null;
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    public enum ActionSheetType {
        CONFIRM,
        VERIFY,
        CREATE_ACCOUNT,
        CHOOSE_MLS,
        LOGIN,
        MLS_CREDENTIALS,
        SSO_SESSION,
        BROKER_LOGIN;

        // The sheet a script node names ("login", "choose-mls", "CHOOSE_MLS" ...); null when unknown
        static ActionSheetType getSheetType(String name) {
            // Unlike getActionType this has no null check, so name must not be null. The
            // constructor passes only getAsString of a primitive.
            String key = name.trim().toUpperCase(Locale.US).replace('-', '_').replace(' ', '_');
            for (ActionSheetType type : values()) {
                if (type.name().equals(key))
                    return type;
            }
            return null;
        }
    }

    // Which form to open
    public ActionSheetType getSheetType() {
        return sheetType;
    }

    @Override
    public ActionType getType() {
        return ActionType.ACTION_SHEET;
    }

    // The listener shows this step
    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) {
        listener.onActionReceived(this, value, true);
    }

    // The step is answered: the step after it goes on with the answer
    @Override
    public void onEvent(JsonElement value, OnBoardingActionListener listener, boolean completed) throws ChatPermissionException {
        // The completed flag plays no part here. With no next step the chain ends at this answer.
        if (next != null)
            next.evaluate(value, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(sheetType != null ? sheetType.ordinal() : -1);
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingActionSheet> CREATOR = new Creator<OnBoardingActionSheet>() {
        @Override
        public OnBoardingActionSheet createFromParcel(Parcel in) {
            return new OnBoardingActionSheet(in);
        }

        @Override
        public OnBoardingActionSheet[] newArray(int size) {
            return new OnBoardingActionSheet[size];
        }
    };
}
