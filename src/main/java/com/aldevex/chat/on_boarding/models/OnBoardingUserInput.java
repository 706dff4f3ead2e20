/*
 * Parses a user-input script node into display options and links it to the step that follows.
 * Evaluating the step hands it to the listener as completed, so the screen can show the field.
 * When the typed answer arrives through onEvent, it becomes the value passed to the next step's
 * evaluate, and with no next step the chain stops here. writeToParcel and the parcel constructor
 * share one field order, so the step and the chain after it survive being parcelled.
 */
package com.aldevex.chat.on_boarding.models;

import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldevex.chat.exceptions.ChatPermissionException;

import java.util.Locale;

/**
 * A script step asking the user to type an answer: node ["USER_INPUT", {hint, keyboard,
 * validation, chat-only, password}]. The typed text is the value the next step goes on with; a
 * chat-only input may be left with back, answering "".
 */
public class OnBoardingUserInput implements OnBoardingAction, OnBoardingEventListener {

    public enum KeyboardType {
        STANDARD,
        NAME,
        EMAIL,
        PHONE,
        NUMBER
    }

    private String hint;
    private KeyboardType keyboardType = KeyboardType.STANDARD;
    private String validation;
    private boolean chatOnly;
    private boolean passwordField;
    private OnBoardingAction next;

    public OnBoardingUserInput(JsonArray actionNode, OnBoardingAction next) {
        this.next = next;
        // The options object is optional. A node with only the type, or whose second element is
        // not an object, keeps the defaults: no hint or validation, the STANDARD keyboard and both
        // flags false.
        if (actionNode.size() > 1 && actionNode.get(1).isJsonObject()) {
            JsonObject options = actionNode.get(1).getAsJsonObject();
            hint = getString(options, "hint");
            validation = getString(options, "validation");
            String keyboard = getString(options, "keyboard");
            if (keyboard != null) {
                for (KeyboardType type : KeyboardType.values()) {
                    // The value is trimmed and upper-cased in a fixed locale, so " phone " selects
                    // PHONE. A name that matches no constant leaves STANDARD.
                    if (type.name().equals(keyboard.trim().toUpperCase(Locale.US)))
                        keyboardType = type;
                }
            }
            chatOnly = getBoolean(options, "chat-only");
            passwordField = getBoolean(options, "password");
        }
    }

    protected OnBoardingUserInput(Parcel in) {
        hint = in.readString();
        // Fields must be read in the order writeToParcel writes them. The keyboard is stored as
        // its ordinal, so reordering the enum changes which type a stored number maps back to.
        keyboardType = KeyboardType.values()[in.readInt()];
        validation = in.readString();
        chatOnly = in.readInt() != 0;
        passwordField = in.readInt() != 0;
        next = in.readParcelable(OnBoardingAction.class.getClassLoader());
    }

    private static String getString(JsonObject options, String name) {
        JsonElement element = options.get(name);
        // Returns null for a missing key or a JSON null, object or array. A number or boolean
        // comes back as its text.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static boolean getBoolean(JsonObject options, String name) {
        JsonElement element = options.get(name);
        // Returns false unless the key holds a primitive that Gson reads as true, such as true or
        // the string "true". The number 1 reads as false.
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    public String getHint() {
        return hint;
    }

    public KeyboardType getKeyboardType() {
        return keyboardType;
    }

    public String getValidation() {
        return validation;
    }

    public boolean isChatOnly() {
        return chatOnly;
    }

    // Typed characters are masked
    public boolean isPasswordField() {
        return passwordField;
    }

    @Override
    public ActionType getType() {
        return ActionType.USER_INPUT;
    }

    // The listener shows the input field
    @Override
    public void evaluate(JsonElement value, OnBoardingActionListener listener) {
        listener.onActionReceived(this, value, true);
    }

    // The answer is in: the step after this goes on with it
    @Override
    public void onEvent(JsonElement value, OnBoardingActionListener listener, boolean completed) throws ChatPermissionException {
        // The completed flag is not consulted, so every answer moves the chain on.
        if (next != null)
            next.evaluate(value, listener);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(hint);
        out.writeInt(keyboardType.ordinal());
        out.writeString(validation);
        out.writeInt(chatOnly ? 1 : 0);
        out.writeInt(passwordField ? 1 : 0);
        out.writeParcelable(next, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnBoardingUserInput> CREATOR = new Creator<OnBoardingUserInput>() {
        @Override
        public OnBoardingUserInput createFromParcel(Parcel in) {
            return new OnBoardingUserInput(in);
        }

        @Override
        public OnBoardingUserInput[] newArray(int size) {
            return new OnBoardingUserInput[size];
        }
    };
}
