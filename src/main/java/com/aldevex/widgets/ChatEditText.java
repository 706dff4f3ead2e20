/*
 * Wraps a message input with a send button and a property toggle. Sending, by the IME Send action
 * or the button, reports the field's text to the listener when the text is non-empty or the toggle
 * is active. The toggle state lives in propertyActive; turning it off from the active state first
 * asks the listener to remove the property, and setToggleState restyles the send text and toggle
 * icon to match. setKeyboardType maps an onboarding keyboard type onto the field's input type.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldevex.R;
import com.aldevex.chat.on_boarding.models.OnBoardingUserInput;

import compat.DrawableResources;

public class ChatEditText extends LinearLayout {
    /**
     * init null-checks this field, but setText, setHint and setKeyboardType use it directly and
     * need the layout to contain it.
     */
    ActionEditText inputField;
    ChatEditTextListener listener;
    /**
     * True while the toggle shows the remove icon; it lets an empty message still be sent.
     */
    boolean propertyActive;

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_chat_edit_text, this);
        inputField = findViewById(R.id.action_edit_text);
        if (inputField != null) {
            inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Only key releases or null events from soft keyboard actions send, so a
                    // hardware Enter sends once.
                    if (event != null && (event.getAction() != KeyEvent.ACTION_UP)) {
                        return false;
                    }
                    sendMessage(textView);
                    return true;
                }
            });
        }
        View sendButton = findViewById(R.id.send_button);
        if (sendButton != null) {
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessage(inputField);
                }
            });
        }

        View propertyButton = findViewById(R.id.toggle_property);
        if (propertyButton != null) {
            propertyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removal is requested only when going from active to inactive; activating
                    // notifies nobody.
                    if (propertyActive) {
                        if (listener != null) {
                            listener.onPropertyRemoveRequested();
                        }
                    }
                    setToggleState(!propertyActive);
                }
            });
        }
    }

    public void hideToggle(){
        findViewById(R.id.toggle_property).setVisibility(GONE);
    }

    /**
     * Reports valid in every case.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * The valid flag passed on is always true, and nothing is cleared here, so the field keeps its
     * text after a send unless the caller clears it.
     */
    void sendMessage(TextView textView) {
        if (textView != null) {
            CharSequence text = textView.getText();
            if (!TextUtils.isEmpty(text) || propertyActive) {
                if (listener != null) {
                    listener.onMessageSent(text, true);
                }
            }
        }
    }

    /**
     * For NAME, NUMBER and STANDARD, the async flag adds a password variation so typed characters
     * are masked; PHONE and EMAIL ignore it. A null keyboardType throws from the switch.
     */
    public void setKeyboardType(OnBoardingUserInput.KeyboardType keyboardType, boolean async) {
        switch (keyboardType) {
            case PHONE:
                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case NAME:
                if (async) {
                    inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    inputField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
                break;
            case NUMBER:
                if (async) {
                    inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                } else {
                    inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
            case EMAIL:
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case STANDARD:
                if (async) {
                    inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
        }
    }

    /**
     * Both views must exist in the layout. The flag is stored before restyling, so the state stays
     * set even if a lookup fails later.
     */
    public void setToggleState(boolean active) {
        TextView send = findViewById(R.id.send_button);
        ImageView toggle = findViewById(R.id.toggle_property);
        propertyActive = active;
        if (active) {
            send.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color));
            toggle.setImageDrawable(DrawableResources.getDrawable(
                    getContext(),
                    R.drawable.icv_chat_listing_remove
            ));
        } else {
            send.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_send_button_text));
            toggle.setImageDrawable(DrawableResources.getDrawable(
                    getContext(),
                    R.drawable.icv_chat_listing_add
            ));
        }
    }

    String validation;

    /**
     * Null only when the layout has no input field.
     */
    public CharSequence getMessage() {
        return inputField == null ? null : inputField.getText();
    }

    public void setChatEditTextListener(ChatEditTextListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        inputField.setHint(hint);
    }

    /**
     * Forwards to the inner input instead of this layout, so focus events report the input view;
     * nothing happens when the input is missing.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        if (inputField != null) {
            inputField.setOnFocusChangeListener(listener);
        }
    }

    public void setText(CharSequence text) {
        inputField.setText(text);
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }


    /**
     * onMessageSent gets the field's current text, which may be empty when the property toggle is
     * active.
     */
    public interface ChatEditTextListener {
        void onMessageSent(CharSequence message, boolean valid);

        void onPropertyRemoveRequested();
    }
}
