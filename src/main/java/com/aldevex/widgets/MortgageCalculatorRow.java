/*
 * Shows one input row of a mortgage calculator: a label, a slider and one or two formatted input
 * fields for a single value that is held both as a currency amount and as a percentage of a
 * property price. The price is read from the primary field, and every setter recomputes the other
 * form of the value from it. updateDisplay writes both forms into the fields, and it changes a
 * field only when the text differs. An optional locked amount can replace the current amount
 * through applyLockedAmount. All this state is saved to a Bundle and read back on restore.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldevex.R;
import com.aldevex.util.MortgageSettings;

public class MortgageCalculatorRow extends RelativeLayout {
    /**
     * Forwards each SeekBar progress change, with the SeekBar's fromUser flag passed through
     * unchanged.
     */
    public interface OnSliderProgressListener {
        void onProgress(int progress, boolean fromUser);
    }

    MortgageCalculatorEditText editText;
    MortgageCalculatorEditText secondaryEditText;
    /**
     * Controls whether the secondary field and its divider are shown, and whether updateDisplay
     * writes into the secondary field.
     */
    boolean useExtraEditText;
    SeekBar slider;
    View extraDivider;

    /**
     * The amount is in currency units, and the percentage is in percent units, so 20 means 20% of
     * the property price.
     */
    double amount = 0.0;
    double percentage = 0.0;
    /**
     * A value above zero counts as a lock; zero or less means no amount is locked.
     */
    double lockedAmount = 0.0;

    /**
     * Comes from the mc_label attribute and is null when that attribute is absent.
     */
    String labelText = "";
    String periodText = "";

    public MortgageCalculatorRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public MortgageCalculatorRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout must be inflated before any of the findViewById calls below can find the
        // child views.
        inflate(context, R.layout.view_mortgage_calculator_row, this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MortgageCalculatorRow, defStyleAttr, 0);
            labelText = a.getString(R.styleable.MortgageCalculatorRow_mc_label);
            ((TextView) findViewById(R.id.mc_row_label)).setText(labelText);
            // The TypedArray must be recycled once the label has been read from it.
            a.recycle();
        }

        slider = findViewById(R.id.mc_row_slider);
        setSliderColor(slider);

        editText = findViewById(R.id.mc_row_edit_text_1);
        secondaryEditText = findViewById(R.id.mc_row_edit_text_2);
        // The secondary field and its divider stay hidden until setUseExtraEditText(true) is
        // called.
        secondaryEditText.setVisibility(GONE);

        extraDivider = findViewById(R.id.mc_row_edit_text_divider);
        extraDivider.setVisibility(GONE);
    }

    /**
     * Tints only layer index 2 of the progress drawable, and leaves drawables with fewer than
     * three layers unchanged. For a StateListDrawable it uses reflection to call
     * getStateDrawableIndex with the current state, then getStateDrawable with the index that
     * comes back, to reach the LayerDrawable for that state.
     */
    private void setSliderColor(SeekBar slider) {
        int tintColor = ContextCompat.getColor(getContext(), R.color.primary_color);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        Drawable d = slider.getProgressDrawable();
        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) d;
            if (layerDrawable.getNumberOfLayers() > 2) {
                layerDrawable.getDrawable(2).setColorFilter(filter);
            }
        } else if (d instanceof StateListDrawable) {
            try {
                StateListDrawable listDrawable = (StateListDrawable) d;
                int[] sliderState = listDrawable.getState();
                LayerDrawable layerDrawable = (LayerDrawable) StateListDrawable.class.getMethod("getStateDrawable", int.class)
                        .invoke(listDrawable, StateListDrawable.class.getMethod("getStateDrawableIndex", int[].class).invoke(listDrawable, sliderState));

                if (layerDrawable.getNumberOfLayers() > 2) {
                    layerDrawable.getDrawable(2).setColorFilter(filter);
                }
            } catch (Exception e) {
                //no need to crash the app; the slider simply stays untinted
            }
        }
    }

    public void refreshEditText() {
        editText.reapplyFormattedText();
    }

    /**
     * Derives the percentage from the primary field's property price; it redraws the fields only
     * when update is true.
     */
    public void setAmount(double amount, boolean update) {
        this.amount = amount;

        // A zero property price leaves the percentage at zero; example: 50000 of
        // 250000 gives 20.
        this.percentage = editText.getPropertyPrice() != 0 ? (amount / editText.getPropertyPrice()) * 100 : 0.;
        if (update) {
            updateDisplay();
        }
    }

    /**
     * The two entry types are always set opposite each other, so the secondary field shows the
     * other form of the same value.
     */
    public void setCurrencyFirst() {
        editText.setEntryType(MortgageCalculatorEditText.EntryType.Currency);
        secondaryEditText.setEntryType(MortgageCalculatorEditText.EntryType.Percentage);
    }

    public void setPercentageFirst() {
        editText.setEntryType(MortgageCalculatorEditText.EntryType.Percentage);
        secondaryEditText.setEntryType(MortgageCalculatorEditText.EntryType.Currency);
    }

    public void setPercentage(double percentage, boolean update) {
        this.percentage = percentage;
        // Example: 20 percent of a 250000 price gives an amount of 50000.
        this.amount = (this.percentage * editText.getPropertyPrice()) / 100.;
        if (update) {
            updateDisplay();
        }
    }

    /**
     * Sets the entry type, the percentage bounds and the decimal places first, then the change
     * listener, and the id last.
     */
    public void configureEditText(int id, MortgageCalculatorEditText.EntryType type, double minPercentage, double maxPercentage, MortgageCalculatorEditText.DecimalPlaces decimalPlaces, MortgageCalculatorEditText.ChangeListener listener) {
        editText.setEntryType(type);
        editText.setMinPercentage(minPercentage);
        editText.setMaxPercentage(maxPercentage);
        editText.setDecimalPlaces(decimalPlaces);
        setEditTextListener(listener);
        setEditTextId(id);
    }

    public double getAmount() {
        return this.amount;
    }

    public MortgageCalculatorEditText getEditText() {
        return this.editText;
    }

    public double getPercentage() {
        return this.percentage;
    }

    public MortgageCalculatorEditText getSecondaryEditText() {
        return this.secondaryEditText;
    }

    public void configureSecondaryEditText(int id, MortgageCalculatorEditText.EntryType type, double minPercentage, double maxPercentage, MortgageCalculatorEditText.DecimalPlaces decimalPlaces, MortgageCalculatorEditText.ChangeListener listener) {
        secondaryEditText.setEntryType(type);
        secondaryEditText.setMinPercentage(minPercentage);
        secondaryEditText.setMaxPercentage(maxPercentage);
        secondaryEditText.setDecimalPlaces(decimalPlaces);
        setSecondaryEditTextListener(listener);
        setSecondaryEditTextId(id);
    }

    public void configureSlider(int max, int progress, OnSliderProgressListener listener) {
        slider.setMax(max);
        // The listener passed here is attached only after setProgress, so it does not receive this
        // initial progress.
        slider.setProgress(progress);
        setSliderListener(listener);
    }

    /**
     * Returns early until the primary field has an entry type. In Currency mode the primary field
     * shows the amount, the secondary field shows the percentage and the period label is shown;
     * Percentage mode swaps the two forms and clears the period label.
     */
    public void updateDisplay() {
        if (editText == null || editText.getEntryType() == null) {
            return;
        }

        TextView periodLabel = findViewById(R.id.mc_row_period);
        String currencyText = MortgageSettings.currencyFormat.format(amount);
        String percentageText = editText.formatPercentage(percentage);

        switch (editText.getEntryType()) {
            case Currency:
                if (editText.getText() != null && !currencyText.equals(editText.getText().toString())) { //Only set the field if the display value is actually different
                    editText.setText(currencyText);
                }
                if (secondaryEditText.getText() != null && useExtraEditText && !percentageText.equals(secondaryEditText.getText().toString())) {
                    secondaryEditText.setTextSilently(percentageText, false);
                }
                // When an amount is locked, the primary field's listener is notified even if its
                // text was left unchanged.
                if (lockedAmount > 0) {
                    editText.notifyListener();
                }

                periodLabel.setText(periodText);
                break;
            case Percentage:
                if (editText.getText() != null && !percentageText.equals(editText.getText().toString())) { //Only set the field if the display value is actually different
                    editText.setText(percentageText);
                }
                if (secondaryEditText.getText() != null && useExtraEditText && !currencyText.equals(secondaryEditText.getText().toString())) {
                    secondaryEditText.setTextSilently(currencyText, false);
                }

                periodLabel.setText("");
                break;
        }
    }

    /**
     * Changes nothing when no amount is locked, and never redraws, so callers need to call
     * updateDisplay afterwards. Example: a locked 30000 against a 200000 price gives a percentage
     * of 15, while a price of zero or less sets both values to zero.
     */
    public void applyLockedAmount() {
        if (lockedAmount > 0) {
            if (editText.getPropertyPrice() > 0) {
                amount = lockedAmount;
                percentage = (amount / editText.getPropertyPrice()) * 100.;
            }
            else {
                amount = 0.;
                percentage = 0.;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle built by onSaveInstanceState is unpacked here. Any other Parcelable goes
        // straight to the superclass, and the keys read here must match the keys written there.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            state = bundle.getParcelable("instanceState");

            useExtraEditText = bundle.getBoolean("useExtraEditText");
            amount = bundle.getDouble("currentAmount");
            percentage = bundle.getDouble("currentPercentage");
            lockedAmount = bundle.getDouble("lockedAmount");
            labelText = bundle.getString("labelText");
            periodText = bundle.getString("periodText");

            //Visibility is applied in a posted task, after the restore pass has run
            post(new Runnable() {
                @Override
                public void run() {
                    secondaryEditText.setVisibility(useExtraEditText ? VISIBLE : GONE);
                    extraDivider.setVisibility(useExtraEditText ? VISIBLE : GONE);
                }
            });

        }

        // The superclass receives the inner state that was saved under "instanceState", not the
        // wrapping Bundle.
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The superclass state is nested under its own key, so the restore code can unwrap it.
        state.putParcelable("instanceState", super.onSaveInstanceState());
        state.putBoolean("useExtraEditText", useExtraEditText);
        state.putDouble("currentAmount", amount);
        state.putDouble("currentPercentage", percentage);
        state.putDouble("lockedAmount", lockedAmount);
        state.putString("labelText", labelText);
        state.putString("periodText", periodText);
        state.putInt("sliderMax", slider.getMax());

        return state;
    }

    public void setEditTextId(int editTextId) {
        editText.setId(editTextId);
    }

    public void setEditTextListener(MortgageCalculatorEditText.ChangeListener editTextListener) {
        editText.setChangeListener(editTextListener);
    }

    /**
     * Stores the lock only; applyLockedAmount must be called for it to change the amount and
     * percentage.
     */
    public void setLockedAmount(double lockedAmount) {
        this.lockedAmount = lockedAmount;
    }

    /**
     * Takes effect on the next updateDisplay in Currency mode.
     */
    public void setPeriodText(String text) {
        periodText = text;
    }

    /**
     * Keeps the percentage fixed and recomputes the amount from it. Example: 10 percent of a
     * 300000 price gives 30000. Both fields receive the new price.
     */
    public void setPropertyPrice(double propertyPrice) {
        if (editText == null) {
            return;
        }

        editText.setPropertyPrice(propertyPrice);
        secondaryEditText.setPropertyPrice(propertyPrice);
        amount = (percentage * propertyPrice) / 100.;
    }

    public void setSecondaryEditTextId(int editTextId) {
        secondaryEditText.setId(editTextId);
    }

    public void setSecondaryEditTextListener(MortgageCalculatorEditText.ChangeListener editTextListener) {
        secondaryEditText.setChangeListener(editTextListener);
    }

    /**
     * Replaces any SeekBar listener set earlier. The listener is called without a null check, so
     * it must be non-null.
     */
    public void setSliderListener(final OnSliderProgressListener listener) {
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgress(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * SeekBar reports a progress change made this way with fromUser set to false.
     */
    public void setSliderProgress(int progress) {
        slider.setProgress(progress);
    }

    /**
     * Applies the visibility at once; the secondary field is filled on the next updateDisplay.
     */
    public void setUseExtraEditText(boolean useExtraEditText) {
        this.useExtraEditText = useExtraEditText;
        secondaryEditText.setVisibility(useExtraEditText ? VISIBLE : GONE);
        extraDivider.setVisibility(useExtraEditText ? VISIBLE : GONE);
    }
}
