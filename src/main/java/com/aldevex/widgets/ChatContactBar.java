/*
 * Runs a recipient bar for a chat: typed text is reported as a search query, a valid phone number
 * typed into the field becomes a participant handed to the listener, and participants appear as
 * chips in a flow container. Chips added through addParticipant are editable and can be closed,
 * which removes the view and reports the participant id, while setParticipants replaces everything
 * with read-only chips. A single ContactBarListener receives every event, and each event is
 * dropped while it is null. Mode changes go through showReadOnly, showEditable or setReadOnlyMode,
 * which switch the input, the "to" label, the add button and the chip container together.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ContactResolver;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.util.DrawableUtil;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.KeyboardUtils;

import java.util.Set;

public class ChatContactBar extends RelativeLayout implements BackKeyEditText.BackKeyListener, ContactChip.ChipListener {
    /**
     * Receives all bar events; every call site checks it for null, so with no listener the bar
     * still shows chips but reports nothing, and commitText never succeeds.
     */
    ContactBarListener contactBarListener;
    /**
     * Its back key is routed to onBackKey, and its text drives both the query callback and
     * phone-number commits.
     */
    BackKeyEditText editText;
    TextView disabledContactTextView;
    /**
     * Holds one ContactChip per participant; updateChipVisibility hides it when it has no
     * children.
     */
    FlowLayout chipContainer;

    /**
     * Read-only exactly when the conversation already has an id; the conversation itself must not
     * be null.
     */
    public void setReadOnlyMode(ChatConversation wbChatConversation) {
        setReadOnlyMode(wbChatConversation.getId() != null);
    }

    public ChatContactBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatContactBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each chip carries its participant as the view tag, so onChipClose can recover it without a
     * separate map. The label falls back to the phone number when the name is null or empty, and
     * visibility is refreshed after each add so the container appears with its first chip.
     */
    private void addChip(ChatParticipant participant, boolean isReadOnly) {
        ContactChip chip = new ContactChip(getContext());
        chip.setChipListener(this);
        chip.setTag(participant);
        chip.setIsReadOnly(isReadOnly);

        String text = participant.getName();
        if (!TextUtils.isEmpty(text)) {
            chip.setText(text);
        } else {
            chip.setText(participant.getPhoneNumber());
        }
        FlowLayout.LayoutParams params = chipContainer.generateDefaultLayoutParams();
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.x_small_padding);

        chipContainer.addView(chip, params);
        updateChipVisibility();
    }

    /**
     * The chip container and disabled label are looked up last, so nothing run directly in this
     * method may use them; the listeners set here only fire later.
     */
    private void init(Context context) {
        inflate(context, R.layout.widget_chat_contact_bar, this);
        ImageView btnAddContact = findViewById(R.id.btn_add_contact);
        if (btnAddContact != null) {
            btnAddContact.setImageDrawable(DrawableUtil.getTintedDrawable(getContext(), R.drawable.ic_add_contact, ContextCompat.getColor(getContext(), R.color.primary_color)));
            btnAddContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contactBarListener != null) {
                        contactBarListener.onAddContactClicked();
                    }
                    KeyboardUtils.hideKeyboard(v);
                    HsAnalytics.trackSimpleEvent("chat", "find contact");
                }
            });
        }
        editText = findViewById(R.id.back_key_edit_text);
        editText.setListener(this);
        if (editText != null) {
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus changes in either direction try to commit the typed text, so a valid
                    // number is added both when the field gains focus and when it loses it.
                    commitPendingText();
                }
            });
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Key events other than ACTION_UP are passed on unhandled, so a hardware Enter
                    // commits once, on release; a null event comes from the soft keyboard's Done
                    // action and commits at once.
                    if (event != null && (event.getAction() != KeyEvent.ACTION_UP)) {
                        return false;
                    }
                    commitPendingText();
                    // The action is consumed even when the text is not a valid number.
                    return true;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (contactBarListener != null) {
                        // only the part after the last comma is the current query
                        String query = s.toString();
                        int startIndex = query.lastIndexOf(",") + 1;
                        // "Ann, Bo" gives startIndex 4 and the query "Bo". With no comma
                        // startIndex is 0 and the full text is sent untrimmed. With a trailing
                        // comma, as in "Ann,", startIndex equals the length and the full text is
                        // also sent.
                        if (startIndex > 0 && startIndex < query.length()) {
                            query = query.substring(startIndex, query.length()).trim();
                        }

                        contactBarListener.onQueryChanged(query);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        disabledContactTextView = findViewById(R.id.disabled_contact_text_view);
        chipContainer = findViewById(R.id.contact_chip_container);
    }

    /**
     * The listener is told even when the container is missing; participant must not be null
     * because its id is read.
     */
    private void removeChip(ContactChip chip, ChatParticipant participant) {
        if (chipContainer != null) {
            chipContainer.removeView(chip);
            updateChipVisibility();
        }
        if (contactBarListener != null) {
            contactBarListener.onParticipantRemoved(participant.getParticipantId());
        }
    }

    /**
     * Requires chipContainer to be non-null.
     */
    private void updateChipVisibility() {
        boolean hasChildren = chipContainer.getChildCount() > 0;
        chipContainer.setVisibility(hasChildren ? VISIBLE : GONE);
    }

    /**
     * The back key reports the dismissal first, then moves focus away; if focus really leaves the
     * input, its focus listener also tries to commit the pending text.
     */
    @Override
    public void onBackKey() {
        if (contactBarListener != null) {
            contactBarListener.onEditorDismissed();
        }
        releaseFocus();
    }

    @Override
    public void onChipClose(ContactChip chip) {
        // Chips without a participant tag are ignored.
        ChatParticipant tag = (ChatParticipant) chip.getTag();
        if (tag != null) {
            removeChip(chip, tag);
        }
    }

    /**
     * Returns whether a participant was produced; an empty or non-phone entry returns false and
     * leaves the text in place.
     */
    public boolean commitPendingText() {
        Editable editable = editText.getText();
        return editable != null && commitText(editable);
    }

    /**
     * Succeeds only for text PhoneUtils accepts as a phone number, and only with a listener set.
     * The participant is built from the normalized number plus a display name looked up from the
     * raw text, then passed to onParticipantAdded; no chip is added and the field is not cleared
     * here.
     */
    protected boolean commitText(CharSequence text) {
        if (PhoneUtils.isValidPhone(text.toString(), true) && contactBarListener != null) {
            String name = ContactResolver.lookupDisplayName(getContext(), text.toString());
            String number = PhoneUtils.normalizePhone(text.toString());
            ChatParticipant participant = new ChatParticipant(number, "", "", "",
                    number, "");
            participant.setName(name);
            contactBarListener.onParticipantAdded(participant);
            return true;
        }
        return false;
    }

    /**
     * updateChipVisibility runs before setReadOnlyMode(true), which then forces the container
     * visible, so in this mode the container shows whether or not it has chips.
     */
    public void showReadOnly() {
        editText.setVisibility(GONE);
        disabledContactTextView.setVisibility(VISIBLE);
        View btnAdd = findViewById(R.id.btn_add_contact);
        btnAdd.setVisibility(GONE);

        updateChipVisibility();

        setReadOnlyMode(true);
    }

    /**
     * setReadOnlyMode(false) hides the container, so updateChipVisibility must come after it to
     * show the container again when chips exist.
     */
    public void showEditable() {
        editText.setVisibility(VISIBLE);
        disabledContactTextView.setVisibility(GONE);
        View btnAdd = findViewById(R.id.btn_add_contact);
        btnAdd.setVisibility(VISIBLE);

        setReadOnlyMode(false);

        updateChipVisibility();
    }

    public void focusInput() {
        editText.requestFocus();
        KeyboardUtils.showKeyboard(editText);
    }

    public void releaseFocus() {
        // Focus moves to the view with the platform content id only if this bar's findViewById
        // finds one; otherwise nothing happens.
        View view = findViewById(android.R.id.content);
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Skips null, the current user and the shared null participant, using ChatParticipant.equals.
     * Clearing the text afterwards fires onTextChanged, so the listener gets an empty query.
     */
    public void addParticipant(ChatParticipant participant, ChatParticipant currentUser) {
        ChatParticipant nullParticipant = ChatParticipant.getNullParticipant();
        if (participant == null || participant.equals(currentUser) || participant.equals(nullParticipant)) {
            return;
        }
        addChip(participant, false);
        editText.setText("");
    }

    /**
     * Replaces all chips with read-only ones, using the same filters as addParticipant. The field
     * is cleared before the null check, so a null set still empties both the chips and the input.
     */
    public void setParticipants(Set<ChatParticipant> participants, ChatParticipant currentUser) {
        ChatParticipant nullParticipant = ChatParticipant.getNullParticipant();

        chipContainer.removeAllViews();

        editText.setText("");

        if (participants == null) {
            return;
        }

        for (ChatParticipant participant : participants) {
            if (participant == null || participant.equals(currentUser) || participant.equals(nullParticipant)) {
                continue;
            }
            addChip(participant, true);
        }
    }

    public void setContactBarListener(ContactBarListener listener) {
        contactBarListener = listener;
    }

    /**
     * Chips stay in place in both modes; only their close buttons are toggled. The container is
     * made visible when read-only and hidden when editable regardless of its children, which is
     * why showEditable runs updateChipVisibility afterwards.
     */
    public void setReadOnlyMode(boolean isReadOnly) {
        if (editText != null) {
            editText.setVisibility(isReadOnly ? GONE : VISIBLE);
        }

        if (chipContainer != null) {
            for (int i = 0; i < chipContainer.getChildCount(); ++i) {
                View child = chipContainer.getChildAt(i);
                if (child instanceof ContactChip) {
                    ContactChip chip = (ContactChip) child;
                    chip.setIsReadOnly(isReadOnly);
                }
            }
            chipContainer.setVisibility(isReadOnly ? VISIBLE : GONE);
        }

        View labelTo = findViewById(R.id.to);
        if (labelTo != null) {
            labelTo.setVisibility(isReadOnly ? GONE : VISIBLE);
        }
        View buttonAdd = findViewById(R.id.btn_add_contact);
        if (buttonAdd != null) {
            buttonAdd.setVisibility(isReadOnly ? GONE : VISIBLE);
        }
    }

    public interface ContactBarListener {
        void onQueryChanged(CharSequence query);

        void onParticipantAdded(ChatParticipant participant);

        void onAddContactClicked();

        /**
         * Receives getParticipantId of the participant tagged on the closed chip.
         */
        void onParticipantRemoved(String participantId);

        /**
         * Called when the back key is pressed in the input field.
         */
        void onEditorDismissed();
    }

}
