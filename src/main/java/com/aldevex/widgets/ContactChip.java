/*
 * Builds a small horizontal chip from an inflated layout, showing a label and a close button that
 * reports the chip itself to its ChipListener. Read-only mode only hides the close button; the
 * label text comes from android:text in XML or from setText.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevex.R;

/**
 * Chip showing a contact name, with an optional close button when editable.
 */
public class ContactChip extends LinearLayout {
    boolean readOnly;
    CharSequence text;
    ChipListener chipListener;
    View closeButton;
    TextView labelView;

    /**
     * Code-created chips pass null attributes, so styling comes from the contactChipStyle theme
     * attribute and they start with no text.
     */
    public ContactChip(Context context) {
        this(context, null);
    }

    public ContactChip(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.contactChipStyle);
    }

    public ContactChip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only android:text is read, and the array is recycled before init.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContactChip, defStyle, 0);
        text = a.getText(R.styleable.ContactChip_android_text);
        a.recycle();

        init(context);
    }

    private void init(Context context) {

        inflate(context, R.layout.widget_contact_chip, this);
        setBackgroundResource(R.drawable.bg_widget_contact_chip);
        // The minimum height is 32dp converted to pixels, e.g. 96px at density 3.0.
        setMinimumHeight((int)(context.getResources().getDisplayMetrics().density * 32));
        setOrientation(HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.small_padding);
        setPadding(padding, 0, padding, 0);

        // The close button and label are looked up by platform ids in the inflated layout, and
        // each is optional.
        closeButton = findViewById(android.R.id.closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chipListener != null) {
                        chipListener.onChipClose(ContactChip.this);
                    }
                }
            });
        }
        labelView = findViewById(android.R.id.text1);
        if (labelView != null) {
            labelView.setText(text);
        }
    }

    public void setChipListener(ChipListener listener) {
        chipListener = listener;
    }

    /**
     * The flag is stored even when there is no close button.
     */
    public void setIsReadOnly(boolean isReadOnly) {
        readOnly = isReadOnly;
        if (closeButton != null) {
            closeButton.setVisibility(isReadOnly ? GONE: VISIBLE);
        }
    }

    /**
     * A null text is stored but leaves the previous label on screen.
     */
    public void setText(CharSequence text) {
        this.text = text;
        if (labelView != null && text != null) {
            labelView.setText(text);
        }
    }

    public interface ChipListener {
        void onChipClose(ContactChip chip);
    }
}
