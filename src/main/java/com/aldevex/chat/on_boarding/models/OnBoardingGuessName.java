/*
 * Turns a text value into a name object. The part before the first "@", or the whole text when
 * there is no "@", is split on dots, underscores, hyphens, plus signs and whitespace, and only the
 * first and last pieces are tested. A middle piece is ignored, so "jane.m.doe" still gives Jane
 * and Doe. The step has no settings and parcels only next.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldevex.chat.exceptions.ChatPermissionException;

import java.util.Locale;

/**
 * A script step guessing a name from an email address value ("jane.doe@..." gives
 * {"first-name": "Jane", "last-name": "Doe"}); an object with no fields when nothing can be guessed:
 * node ["GUESS_NAME"].
 */
public class OnBoardingGuessName implements OnBoardingAction {

    private OnBoardingAction next;

    public OnBoardingGuessName(OnBoardingAction next) {
        this.next = next;
    }

    protected OnBoardingGuessName(Parcel in) {
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    @Override
    public ActionType getType() {
        return ActionType.GUESS_NAME;
    }

    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) throws ChatPermissionException {
        JsonObject result = new JsonObject();
        // A null or non-primitive value becomes "", which splits into one empty piece and so
        // yields {}.
        String text = value != null && value.isJsonPrimitive() ? value.getAsString().trim() : "";
        int at = text.indexOf('@');
        String local = at >= 0 ? text.substring(0, at) : text;
        String[] parts = local.split("[._\\-+\\s]+");
        if (parts.length >= 1 && isName(parts[0]))
            result.addProperty("first-name", capitalize(parts[0]));
        // Requiring two pieces keeps "jane@x" from filling last-name with the same piece as
        // first-name.
        if (parts.length >= 2 && isName(parts[parts.length - 1]))
            result.addProperty("last-name", capitalize(parts[parts.length - 1]));
        next.evaluate(result, listener);
    }

    private static boolean isName(String part) {
        // A piece must be two or more letters and nothing else. So "j.doe" gives only last-name
        // "Doe", and "jane2" gives nothing.
        return part.length() > 1 && part.matches("\\p{L}+");
    }

    private static String capitalize(String part) {
        // isName has already ensured at least two characters, so both substrings exist. Case rules
        // follow the default locale.
        return part.substring(0, 1).toUpperCase(Locale.getDefault()) + part.substring(1).toLowerCase(Locale.getDefault());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingGuessName> CREATOR = new Creator<OnBoardingGuessName>() {
        @Override
        public OnBoardingGuessName createFromParcel(Parcel in) {
            return new OnBoardingGuessName(in);
        }

        @Override
        public OnBoardingGuessName[] newArray(int size) {
            return new OnBoardingGuessName[size];
        }
    };
}
