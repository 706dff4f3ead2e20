/*
 * Lays out a list of ChatButtons in one of two modes chosen by setButtonType before setButtons.
 * Type 1 adds each button as a full-width view tinted with its color, while type 0 packs buttons
 * into horizontal rows by measured width, at most two per row. setButtons always clears first.
 * Each ChatButton's cached view is reused, so it must be detached from old rows before being added
 * again. Clicks pass the ChatButton to the listener, and hide and show flip only leaf views.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.aldevex.R;

import java.util.List;

public class ChatButtonContainer extends LinearLayout {

    private LayoutInflater inflater;
    private int buttonType;

    public ChatButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void addButtonRows(List<ChatButton> buttons, ChatButtonListener listener) {
        LinearLayout currentRow = newRow();
        // Uses the current laid-out width; before layout getWidth is 0, so every later button
        // overflows a non-empty row and each button gets its own row.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int currentWidth = 0;

        float minMargin = getResources().getDimension(R.dimen.chat_button_margin);
        float buttonPadding;
        // Two or more buttons use the multiple-button horizontal padding, a single button the
        // single-button one.
        if (buttons.size() > 1) {
            buttonPadding = getResources().getDimension(R.dimen.chat_button_padding_x_multiple);
        }
        else {
            buttonPadding = getResources().getDimension(R.dimen.chat_button_padding_x_single);
        }

        for (int i = 0; i < buttons.size(); i++) {
            final ChatButton chatButton = buttons.get(i);
            Button currentButton = chatButton.createButton(this.inflater);
            Button previousButton = null;
            Button nextButton = null;

            if (i > 0) {
                ChatButton previousChatButton = buttons.get(i - 1);
                previousButton = previousChatButton.createButton(this.inflater);
            }

            if ((i + 1) < buttons.size()) {
                ChatButton nextChatButton = buttons.get(i + 1);
                nextButton = nextChatButton.createButton(this.inflater);
            }

            // Neighbours are measured through the same cached views, and a missing neighbour
            // measures 0.
            int buttonWidth = measureButtonWidth(currentButton, minMargin, buttonPadding);
            int prevButtonWidth = measureButtonWidth(previousButton, minMargin, buttonPadding);
            int nextButtonWidth = measureButtonWidth(nextButton, minMargin, buttonPadding);

            // A new row starts when the button would overflow a non-empty row, when the row
            // already holds two, or when both neighbours exist and the next is narrower than the
            // previous (the float product is 1 only then). For widths 100, 150, 80 in a wide
            // container: button 0 starts row one; button 1 has previous 100 and next 80, so it
            // starts row two; button 2 has no next and joins it, giving [100] and [150, 80].
            boolean addNewLine = currentWidth + buttonWidth > maxWidth && currentRow.getChildCount() > 0;
            addNewLine = addNewLine || currentRow.getChildCount() == 2;

            // If we have a next button and a previous button.
            // And the next button is smaller than the previous button then add a single button row.
            float isNextAndPreviousButton = (previousButton != null && nextButton != null) ? 1f : 0f;
            float isNextButtonSmaller = nextButtonWidth < prevButtonWidth ? 1f : 0f;
            addNewLine = addNewLine || isNextAndPreviousButton * isNextButtonSmaller > 0;

            if (addNewLine) {
                LayoutParams rowParams = (LayoutParams) currentRow.getLayoutParams();
                // Only finished rows get this spacing, so the row added after the loop keeps a 0
                // bottom margin; the cast happens before doubling, so a 7.5 margin gives 14.
                rowParams.bottomMargin = (int) minMargin * 2;

                addView(currentRow);

                currentRow = newRow();
                currentWidth = 0;
            }

            // The listener is set on each call, so a later setButtons with a different listener
            // replaces it on the reused view.
            currentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChatButtonClick(chatButton);
                    }
                }
            });

            // detach the cached button from any row it was added to before
            if (currentButton.getParent() instanceof ViewGroup) {
                ((ViewGroup) currentButton.getParent()).removeView(currentButton);
            }

            currentRow.addView(currentButton);
            currentWidth += buttonWidth;
        }

        if (currentRow.getChildCount() > 0) {
            addView(currentRow);
        }
    }

    private View createButtonView(final ChatButton chatButtonHolder, int margin, final ChatButtonListener listener) {
        // The cast requires the chat button layout to inflate an AppCompatButton.
        AppCompatButton button = (AppCompatButton) chatButtonHolder.createButton(inflater);
        int backgroundColor = chatButtonHolder.getBackgroundColor();
        // One empty state set matches every state, so the tint is the button's color in all
        // states.
        ViewCompat.setBackgroundTintList(button, new ColorStateList(new int[][]{new int[]{}}, new int[]{backgroundColor}));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChatButtonClick(chatButtonHolder);
                }
            }
        });

        // Full width with equal margins on both sides and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        button.setLayoutParams(params);
        return button;
    }

    private LinearLayout newRow() {
        LinearLayout newRow = new LinearLayout(getContext());
        // Vertical only for buttonType 1; addButtonRows, the only caller, runs for type 0.
        int orientation = this.buttonType == 1 ?
                LinearLayout.VERTICAL :
                LinearLayout.HORIZONTAL;

        newRow.setOrientation(orientation);
        newRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        newRow.setClipChildren(false);
        newRow.setClipToPadding(false);
        newRow.setGravity(Gravity.CENTER_HORIZONTAL);

        return newRow;
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // 0 is the row mode, so a container is row-based until setButtonType changes it.
        buttonType = 0;
    }

    private void clearAll() {
        // Rows are emptied before removal so the cached buttons lose their parents and can be
        // added again on the next setButtons.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                ((ViewGroup) child).removeAllViews();
            }
        }

        removeAllViews();
    }

    /**
     * Will update the leftMargin, rightMargin, and paddingX;
     * Will return the actual width of a measured button
     * @param margin of the button
     * @param paddingX of the button
     */
    private int measureButtonWidth(Button button, float margin, float paddingX) {
        // Null stands for a missing neighbour and counts as 0 width.
        if (button == null) {
            return 0;
        }

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.leftMargin = (int) margin;
        buttonParams.rightMargin = (int) margin;

        // The params and padding set here stay on the button and are the ones in effect when it is
        // added to a row.
        button.setLayoutParams(buttonParams);

        int paddingXInt = (int) paddingX;
        button.setPadding(paddingXInt, button.getPaddingTop(), paddingXInt, button.getPaddingBottom());

        button.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // Measured with no width limit, then both margins are added; a measured 120 with a margin
        // of 8.6 gives 120 + 2 × 8 = 136.
        return button.getMeasuredWidth() + 2 * (int) margin;
    }

    private void setAllVisibility(ViewGroup target, boolean visible) {
        for (int i = 0; i < target.getChildCount(); i++) {
            View child = target.getChildAt(i);
            // Recurses into rows and sets only non-group views, so the container and its rows keep
            // their own visibility.
            if (child instanceof ViewGroup) {
                setAllVisibility((ViewGroup) child, visible);
            }
            else {
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void clear() {
        clearAll();
    }

    public void hide() {
        setAllVisibility(this, false);
    }

    /**
     * Will show the buttons after they have been generated
     */
    public void show() {
        setAllVisibility(this, true);
    }

    public void setButtons(List<ChatButton> buttons, ChatButtonListener listener) {
        clearAll();

        // Types other than 0 and 1 leave the container empty after the clear.
        if (buttonType == 1) {
            int margin = (int) getResources().getDimension(R.dimen.normal_padding);

            for (int i = 0; i < buttons.size(); i++) {
                final ChatButton chatButtonHolder = buttons.get(i);

                View newButtonView = createButtonView(chatButtonHolder, margin, listener);
                addView(newButtonView);
            }
        }
        else if (buttonType == 0) {
            addButtonRows(buttons, listener);
        }
    }

    public void setButtonType(int buttonType) {
        // Takes effect at the next setButtons call; current children are not rebuilt.
        this.buttonType = buttonType;
    }

    public interface ChatButtonListener {
        void onChatButtonClick(ChatButton button);
    }
}
