/*
 * Shows a status bar with a property count, a title, a reset or clear button and a message line. A
 * ViewSwitcher fades between child 0, the normal bar, and child 1, the message. Messages may hide
 * themselves after 2500 ms through a shared runnable, and an untimed progress message is shown
 * while updating. The reset button posts a ClearEvent to the event bus that says whether it was in
 * clear mode. Texts and flags are saved and restored through a Bundle, and a pending auto-hide is
 * scheduled again after restore.
 */
package com.aldevex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.aldevex.R;
import events.EventBus;

/**
 * StatusBarView is a LinearLayout that shows a property count, a title and brief status messages.
 *
 */
public class StatusBarView extends LinearLayout {

    //region Constants

    private static final String TAG = StatusBarView.class.getSimpleName();

    //endregion

    //region Fields


    private TextView propertyCountText;
    private TextView titleText;
    private TextView resetText;
    private TextView messageText;
    /**
     * True when a title is set, so the button acts as clear rather than reset map; it is sent in
     * ClearEvent.
     */
    private boolean showingClearButton;
    private boolean updating;
    /**
     * Set only by a timed message; while it is true, setUpdating is ignored so the progress text
     * cannot replace it.
     */
    private boolean hasMessage;
    private ViewSwitcher viewSwitcher;
    /**
     * A single instance, so removeCallbacks can cancel any pending hide before a new one is
     * queued.
     */
    private Runnable hideRunnable;

    //endregion

    //region Initialization


    public StatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.statusBarStyle);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_status_bar, this);

        // Child 0 is the normal bar and child 1 is the message; showMessage and hideMessage rely
        // on that order.
        viewSwitcher = findViewById(R.id.view_switcher);
        viewSwitcher.setInAnimation(context, android.R.anim.fade_in);
        viewSwitcher.setOutAnimation(context, android.R.anim.fade_out);


        propertyCountText = findViewById(R.id.left_text);
        titleText = findViewById(R.id.title_text);
        resetText = findViewById(R.id.right_text);
        messageText = findViewById(R.id.fading_message_text);

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideMessage();
            }
        };

        resetText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new ClearEvent(showingClearButton));
            }
        });
    }

    /**
     * With a title, the button reads border_clear or clear depending on forBorder; with no title
     * it reads reset_map.
     */
    private void updateResetButton(boolean forSearch, boolean forBorder) {
        int borderClearId = R.string.border_clear;
        int clearId = R.string.clear;
        int resetId = R.string.reset_map;
        resetText.setText(forSearch ? getContext().getString(forBorder ? borderClearId : clearId)
                                    : getContext().getString(resetId));
        showingClearButton = forSearch;
    }

    //endregion

    //region Operations

    public void setUpdating(boolean updating) {
        // Acts only when the state really changes and no timed message is showing. In that case
        // the flag stays unchanged, so a later call still sees the old state.
        if (this.updating != updating && !hasMessage) {
            if (updating) {
                // Shown without hideAfter, so hasMessage stays false and setUpdating(false) can
                // hide it later.
                showMessage(getResources().getString(R.string.map_progress_message), false, false);
            } else {
                hideMessage();
            }
            this.updating = updating;
        }
    }

    public void hideMessage() {
        viewSwitcher.removeCallbacks(hideRunnable);
        // Cancels any pending hide, then goes back to child 0; this is safe to call when no
        // message is showing.
        viewSwitcher.setDisplayedChild(0);
        hasMessage = false;
    }

    public void setTitle(CharSequence text, boolean forBorder) {
        // An empty or null title turns the button back into reset map.
        updateResetButton(!TextUtils.isEmpty(text), forBorder);
        titleText.setText(text);
    }

    /**
     * Empty text keeps the previous message. For example, after setUpdating(true) child 1 shows
     * the progress text, and then showMessage("Saved", true, false) finds the next view is child
     * 0. It swaps the text in place and schedules a hide 2500 ms later.
     */
    public synchronized void showMessage(CharSequence text, boolean hideAfter, boolean forceShow) {

        if (!TextUtils.isEmpty(text)) {
            messageText.setText(text);
        }

        // A timed message is already up, so its pending hide is cancelled and the new text reuses
        // the shown view; the timer restarts below if hideAfter is set.
        if (hasMessage) {
            viewSwitcher.removeCallbacks(hideRunnable);
            viewSwitcher.clearAnimation();
        } else if (forceShow || (viewSwitcher.getNextView() == viewSwitcher.getChildAt(1))) {
            viewSwitcher.showNext();
        }

        // Without hideAfter the message stays until hideMessage is called, and hasMessage is not
        // set.
        if (hideAfter) {
            viewSwitcher.postDelayed(hideRunnable, 2500);
            hasMessage = true;
        }
    }

    public void setPropertyCount(CharSequence text) {
        propertyCountText.setText(text);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Restores the texts and flags, then schedules the hide again if a timed message was
        // saved; the displayed child itself is not restored here.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            Parcelable superState = bundle.getParcelable("instanceState");

            propertyCountText.setText(bundle.getString("propertyCount"));
            titleText.setText(bundle.getString("titleText"));
            resetText.setText(bundle.getString("resetText"));
            messageText.setText(bundle.getString("messageText"));
            showingClearButton = bundle.getBoolean("isClearButton");
            updating = bundle.getBoolean("isUpdating");
            hasMessage = bundle.getBoolean("hasMessage");
            if (hasMessage) {
                viewSwitcher.postDelayed(hideRunnable, 2500);
            }

            // Hands the parent's own saved state to super, since the Bundle is this view's own
            // wrapper around it.
            state = superState;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putString("propertyCount", propertyCountText.getText().toString());
        bundle.putString("titleText", titleText.getText().toString());
        bundle.putString("resetText", resetText.getText().toString());
        bundle.putString("messageText", messageText.getText().toString());
        bundle.putBoolean("isClearButton", showingClearButton);
        bundle.putBoolean("isUpdating", updating);
        bundle.putBoolean("hasMessage", hasMessage);
        return bundle;
    }

    /**
     * Posted on a reset-button tap; isClear is true when a title was set, which means clear was
     * shown instead of reset map.
     */
    public class ClearEvent {
        private boolean clearMode;
        private boolean opposite;

        ClearEvent(boolean isClearMode) {
            this.clearMode = isClearMode;
            opposite = !isClearMode;
        }

        public boolean isClear() {
            return clearMode;
        }
    }

    //endregion
}
