/*
 * Turns typed text into a bounded, formatted mortgage amount or percentage and reports each
 * accepted value to a ChangeListener. setEntryType attaches exactly one of two TextWatchers (none
 * for Term), and that watcher rewrites lastValue and lastFormattedValue on each edit that differs
 * from the current formatted text. Entries outside the min/max bounds are dropped, so the previous
 * value stands. setPropertyPrice derives the currency bounds from the percentage bounds and also
 * scales conversions when the entry type switches. All of this state is saved to and restored from
 * a Bundle so that rotation keeps the entry and its watcher.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.aldevex.util.MortgageSettings;

import logging.Logger;

public class MortgageCalculatorEditText extends AppCompatEditText {
    public enum EntryType {
        Currency,
        Percentage,
        Term
    }

    public enum DecimalPlaces {
        ONE,
        TWO,
        THREE,
    }

    /**
     * Current mode; null until setEntryType is first called, and it selects which watcher is
     * attached.
     */
    EntryType entryType;
    double maxCurrency;
    double minCurrency;
    double maxPercentage;
    double minPercentage;
    /**
     * Last accepted numeric value, shared by both watchers, setEntryType conversion and
     * notifyListener; an out-of-range edit leaves it untouched.
     */
    double lastValue;
    double propertyPrice;
    /**
     * Text form of lastFormattedValue's paired value; each watcher compares incoming text against
     * it to skip its own rewrites.
     */
    String lastFormattedValue;

    ChangeListener changeListener;

    private DecimalPlaces decimalPlaces = DecimalPlaces.TWO;

    public interface ChangeListener {
        void onValueChanged(EntryType entryType, double value, String formattedValue, int selection, boolean force);
        void onEditorDone();
        void onFocusChanged(boolean hasFocus);
        void onCancel();
    }

    public MortgageCalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocusListener();
    }

    public EntryType getEntryType() {
        return entryType;
    }

    /**
     * Returns null for negative input, which includes the -1 that parseCurrency yields on failure.
     */
    private String formatCurrency(double value) {
        if (value >= 0) {
            return MortgageSettings.currencyFormat.format(value);
        }

        return null;
    }

    public double getPropertyPrice() {
        return propertyPrice;
    }

    /**
     * Picks the format by decimalPlaces; negative input or a null decimalPlaces gives null.
     */
    public String formatPercentage(double value) {
        if (value >= 0 && decimalPlaces != null) {
            switch (decimalPlaces) {
                case ONE:
                    return MortgageSettings.percentFormatOneDecimal.format(value);
                case TWO:
                    return MortgageSettings.percentFormatTwoDecimal.format(value);
                case THREE:
                    return MortgageSettings.percentFormatThreeDecimal.format(value);
            }
        }

        return null;
    }

    private void initFocusListener() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (changeListener != null) changeListener.onFocusChanged(hasFocus);
            }
        });
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        switch (actionCode) {
            case EditorInfo.IME_ACTION_DONE:
                if (changeListener != null) changeListener.onEditorDone();
                break;
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Any back-key event is consumed here, so the back press does not reach the activity while
        // this field is focused.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Closing the keyboard with the back button commits the entry instead of reverting it
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

            if (changeListener != null) {
                // onCancel is sent before onEditorDone, so a listener sees the cancel first and
                // then the completion.
                changeListener.onCancel();
                changeListener.onEditorDone();
            }

            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public void reapplyFormattedText() {
        setText(lastFormattedValue);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // NOTE: State must be restored before the value is reapplied.
        // This guarantees that the formatted text is set correctly.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;

            // The superclass state travels nested under "instanceState" and is unwrapped so super
            // receives its own Parcelable.
            state = bundle.getParcelable("instanceState");

            entryType = (EntryType)bundle.getSerializable("entryType");
            lastValue = bundle.getDouble("lastValue");
            lastFormattedValue = bundle.getString("lastFormattedValue");
            maxCurrency = bundle.getDouble("maxCurrency");
            minCurrency = bundle.getDouble("minCurrency");
            maxPercentage = bundle.getDouble("maxPercentage");
            minPercentage = bundle.getDouble("minPercentage");
            propertyPrice = bundle.getDouble("propertyPrice");

            // The key is optional because onSaveInstanceState only writes it when decimalPlaces is
            // non-null.
            if (bundle.containsKey("decimalPlaces")) decimalPlaces = DecimalPlaces.valueOf(bundle.getString("decimalPlaces"));
        }

        super.onRestoreInstanceState(state);

        reapplyFormattedText();

        // Watchers are not saved, so this re-attaches the right one; since the type equals the
        // current one, no conversion runs and lastFormattedValue is re-read from the restored
        // text.
        if (entryType != null) setEntryType(entryType);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Keys written here must match those read in onRestoreInstanceState.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putSerializable("entryType", entryType);
        bundle.putDouble("lastValue", lastValue);
        bundle.putString("lastFormattedValue", lastFormattedValue);
        bundle.putDouble("maxCurrency", maxCurrency);
        bundle.putDouble("minCurrency", minCurrency);
        bundle.putDouble("maxPercentage", maxPercentage);
        bundle.putDouble("minPercentage", minPercentage);
        bundle.putDouble("propertyPrice", propertyPrice);
        if (decimalPlaces != null) bundle.putString("decimalPlaces", decimalPlaces.name());
        return bundle;
    }

    private TextWatcher currencyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both bounds zero means no bounds were configured, and edits are ignored.
            if (minCurrency == 0 && maxCurrency == 0) return;
            if (! s.toString().equals(lastFormattedValue)) {
                // Put cursor back to where the user intended it to be
                int selection = getSelectionEnd();
                boolean atEnd = selection == s.length();

                // Remember the previous value so that a change can be detected
                double previousValue = lastValue;

                // If the string is already in a valid currency format, parse it directly;
                // otherwise strip it down to its digits and recalculate the value
                if ((s.toString().matches("^\\p{Sc}[0-9]{1,3}(,[0-9]{3})*") || s.toString().matches("^\\p{Sc}[0-9]+"))
                        && ! s.toString().matches("^\\p{Sc}0.+")) {
                    // Accepts forms like "$1,234" or "$1234"; a "$0" followed by more characters
                    // is sent to the cleanup branch instead.
                    double value = parseCurrency(s.toString());
                    // If the value is out of range the fields keep their old values, and
                    // setTextSilently below writes the old text back, reverting the edit.
                    if (value >= minCurrency && value <= maxCurrency) {
                        lastFormattedValue = MortgageSettings.currencyFormat.format(value);
                        lastValue = value;
                    }
                } else {
                    // Leading zeros are stripped only when the raw text itself starts with zeros;
                    // then every non-digit goes, e.g. "$1,2345" becomes "12345", re-prefixed to
                    // "$12345" and parsed as 12345.
                    String s2 = s.toString().replaceFirst("^0+(?!$)", "").replaceAll("[^\\d]", "");
                    if (s2.length() > 0) {
                        s2 =  "$" + s2;
                        double value = parseCurrency(s2);
                        if (value >= minCurrency && value <= maxCurrency) {
                            lastFormattedValue = MortgageSettings.currencyFormat.format(value);
                            lastValue = value;
                        }
                    } else {
                        lastFormattedValue = "$0";
                        lastValue = 0;
                    }
                }

                // Set the value internally (but silently)
                setTextSilently(lastFormattedValue, false);
                if (changeListener != null) {
                    int newSelection;

                    // Only a mid-text cursor on a non-zero value is repositioned; otherwise it
                    // goes to the end.
                    if (! atEnd && lastValue != 0) {
                        // Move the cursor forward to the next digit
                        newSelection = getText().length();
                        // Clamps the old cursor to the last index when the reformatted text is
                        // shorter.
                        selection = newSelection <= selection ? newSelection - 1 : selection;
                        char selectionChar = getText().charAt(selection);
                        Logger.debug("Selection: " + selectionChar + " at " + selection);
                        // Steps right past separators such as commas until a digit or the end of
                        // text is reached.
                        while (!Character.isDigit(selectionChar) && ++selection < newSelection) {
                            selectionChar = lastFormattedValue.charAt(selection);
                            Logger.debug("Selection: " + selectionChar + " at " + selection);
                        }
                        newSelection = selection;
                    } else {
                        newSelection = getText().length();
                    }

                    // The listener only hears about a real change in value, not a mere reformat.
                    if (lastValue != previousValue) {
                        changeListener.onValueChanged(entryType, lastValue, lastFormattedValue, newSelection, false);
                    }
                }
            }
        }
    };

    /**
     * Strips "$" and commas and parses an int; empty text gives 0, while unparseable text or a
     * value beyond int range gives -1, which fails any non-negative minimum.
     */
    protected int parseCurrency(String s) {
        String s2 = s.replaceAll("[$,]", "");
        int value = -1;

        try {
            if (s2.length() == 0) s2 = "0";
            value = Integer.parseInt(s2);
        } catch (Exception ex) {
            // Unparseable input yields -1
        }

        return value;
    }

    private TextWatcher percentageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both bounds zero means no bounds were configured, and edits are ignored.
            if (minPercentage == 0 && maxPercentage == 0) return;
            if (! s.toString().equals(lastFormattedValue)) {
                // Put cursor back to where the user intended it to be
                int selection = getSelectionEnd();

                // If the string is already in a valid percent format, parse it directly;
                // otherwise clean it up and recalculate the value
                if (s.toString().matches("^[0-9]+(\\.[0-9]{0,3})?%$")
                        && ! s.toString().matches("^0[0-9].*")) {
                    double i = parsePercentage(s.toString());

                    if (i >= minPercentage && i <= maxPercentage) {
                        lastFormattedValue = formatPercentage(i);
                        lastValue = i;
                    }
                } else {
                    // Remove all invalid characters from the string
                    String s2 = s.toString().replaceFirst("^0+(?!$)", "").replaceAll("[^\\d\\.]", "");

                    // More than one period: fall back to the last formatted value
                    if (s2.indexOf(".") != s2.lastIndexOf(".")) {
                        // Reverts to the digits and point of the last accepted text.
                        s2 = lastFormattedValue.replaceAll("[^\\d\\.]", "");
                    }

                    if (s2.length() > 0) {

                        StringBuilder sb = new StringBuilder(s2);

                        // Strip all characters beyond the third decimal place
                        int index;
                        // A leading point gets a zero, e.g. ".5" becomes "0.5".
                        if (sb.length() > 0 && sb.charAt(0) == '.') sb.insert(0, "0");
                        if ((index = sb.indexOf(".")) >= 0) {
                            // Keeps at most three digits after the point: "5.1234" becomes
                            // "5.123", which parses to 5.123.
                            while (sb.length() - index > 4) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                        }

                        sb.append("%");
                        double i = parsePercentage(sb.toString());

                        if (i >= minPercentage && i <= maxPercentage) {
                            lastFormattedValue = formatPercentage(i);
                            lastValue = i;
                        }
                    } else {
                        lastFormattedValue = "0.0%";
                        lastValue = 0;
                    }
                }

                // This watcher never writes the text itself; it hands the formatted string and a
                // cursor clamped to its length to the listener on every differing edit, even if
                // the value did not change.
                if (changeListener != null) {
                    int newSelection = Math.max(0, Math.min(selection, lastFormattedValue.length()));
                    changeListener.onValueChanged(entryType, lastValue, lastFormattedValue, newSelection, false);
                }
            }
        }
    };

    /**
     * Drops "%" and parses a double; empty gives 0, and unparseable text gives -1.
     */
    protected double parsePercentage(String s) {
        String s2 = s.replaceAll("[%]", "");
        double value = -1;

        try {
            if (s2.length() == 0) s2 = "0";
            value = Double.parseDouble(s2);
        } catch (Exception ex) {
            // Unparseable input yields -1
        }

        return value;
    }

    public void setChangeListener(ChangeListener l) {
        changeListener = l;
    }

    public void setDecimalPlaces(DecimalPlaces decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * Callers must pass a non-null type; the equals call and the switch both dereference it.
     */
    public void setEntryType(EntryType entryType) {
        // Always remove both listeners
        removeTextChangedListener(currencyWatcher);
        removeTextChangedListener(percentageWatcher);

        // The current text is the source for any conversion below.
        lastFormattedValue = getText().toString();

        // Convert the last value entered into the new entry type
        if (this.entryType != null && !entryType.equals(this.entryType)) {
            switch (entryType) {
                case Currency:
                    double percentage = parsePercentage(lastFormattedValue);
                    // E.g. "5.00%" on a 200000 property parses to 5.0 and becomes 5.0 * 200000 /
                    // 100 = 10000.
                    lastValue = percentage * propertyPrice / 100;
                    lastFormattedValue = formatCurrency(lastValue);
                    break;
                case Percentage:
                    double currency = parseCurrency(lastFormattedValue);
                    // E.g. "$40,000" on a 200000 property parses to 40000 and becomes 40000 /
                    // 200000 * 100 = 20.
                    lastValue = (currency / propertyPrice) * 100;
                    lastFormattedValue = formatPercentage(lastValue);
                    break;
            }
        }

        this.entryType = entryType;
        switch (entryType) {
            case Currency:
                addTextChangedListener(currencyWatcher);
                break;
            case Percentage:
                addTextChangedListener(percentageWatcher);
                break;
        }
    }

    public void setMaxAmount(double d) {
        maxCurrency = d;
    }

    public void setMaxPercentage(double d) {
        maxPercentage = d;
    }

    public void setMinAmount(double d) {
        minCurrency = d;
    }

    public void setMinPercentage(double d) {
        minPercentage = d;
    }

    /**
     * Call after setMinPercentage and setMaxPercentage, since the currency bounds are derived from
     * them here.
     */
    public void setPropertyPrice(double propertyPrice) {
        this.propertyPrice = propertyPrice;

        // E.g. a 20% maximum on a 300000 price gives a currency maximum of 60000.
        maxCurrency = (maxPercentage * propertyPrice) / 100;
        minCurrency = (minPercentage * propertyPrice) / 100;
    }

    public void setTextSilently(CharSequence text, boolean ignoreListener) {
        // This is a reference comparison, not a content comparison.
        if (text == getText()) return;

        // With ignoreListener true, the attached watcher still runs on this setText.
        if (ignoreListener) {
            setText(text);
        } else {
            // Temporarily remove text change listeners before silently setting the value.
            // This ensures that the value isn't changed automatically.
            if (getEntryType() == EntryType.Currency) {
                removeTextChangedListener(currencyWatcher);
                setText(text);
                addTextChangedListener(currencyWatcher);
            } else if (getEntryType() == EntryType.Percentage) {
                removeTextChangedListener(percentageWatcher);
                setText(text);
                addTextChangedListener(percentageWatcher);
            }
        }
    }

    public void notifyListener() {
        if (changeListener != null) {
            // force is true and selection is 0, so listeners can tell this replay apart from a
            // watcher-driven change.
            changeListener.onValueChanged(entryType, lastValue, lastFormattedValue, 0, true);
        }
    }
}
