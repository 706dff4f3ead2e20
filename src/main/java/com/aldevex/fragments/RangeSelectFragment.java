/*
 * Shows an alert dialog for choosing a minimum and maximum from option lists and reports the
 * choice as a RangeValue. The caller sets the lists, an initial range and a listener before the
 * dialog is shown. createContentView uses two spinners when both lists exist, otherwise one
 * spinner for whichever list is set. In each spinner, position 0 is a "no minimum" or "no maximum"
 * label, so an option's list index is its spinner position minus one. Item listeners nudge the
 * other spinner when a choice would put the minimum above the maximum. The Done button calls
 * applyRange, and the lists plus the range are saved in instance state.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.aldevex.R;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;
import com.aldevex.search.RangeValue;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class RangeSelectFragment extends BaseDialogFragment
{
    public static final String TAG = RangeSelectFragment.class.getSimpleName();

    /**
     * When both lists are non-null the dialog uses two spinners. When one is null, a single
     * spinner shows the other list.
     */
    protected OptionList minValues;
    protected OptionList maxValues;

    private RangeSelectListener listener;
    /**
     * Holds the initial selection, and is overwritten with the result by applyRange. It is saved
     * across recreation.
     */
    private RangeValue selectedRange;

    protected Spinner firstSpinner;
    protected Spinner secondSpinner;
    protected String label;

    protected View rootView;

    // if both the min and max spinners have list items, then check to make sure they are consistent
    private void attachSpinnerListeners()
    {
        if (firstSpinner == null || secondSpinner == null)
        {
            return;
        }

        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // adjust max if min is higher
                adjustSecondSpinner(parent, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // adjust min if max is lower
                adjustFirstSpinner(parent, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    public interface RangeSelectListener
    {
        void onRangeSelected(RangeSelectFragment dialog, RangeValue range);
    }

    /**
     * A spinner at position 0 leaves its end of the range null, meaning no limit. Example: the
     * first spinner at position 3 selects minValues item 2.
     */
    public void applyRange(DialogInterface dialog)
    {
        // nothing to apply without a listener
        if (listener == null)
        {
            return;
        }

        OptionItem minItem = null;
        OptionItem maxItem = null;

        int minIdx;
        int maxIdx;

        // get min value string
        if (firstSpinner != null)
        {
            minIdx = firstSpinner.getSelectedItemPosition();
            if (minIdx > 0)
            {
                minIdx -= 1;
                if (minValues != null)
                {
                    minItem = minValues.getItem(minIdx);
                }
                // otherwise no min values configured so use the max values
                else
                {
                    // Single-spinner mode built from maxValues: the first spinner's choice becomes
                    // the maximum.
                    maxItem = maxValues.getItem(minIdx);
                }
            }
        }

        // get max value string
        if (secondSpinner != null)
        {
            maxIdx = secondSpinner.getSelectedItemPosition();
            if (maxIdx > 0)
            {
                maxIdx -= 1;
                maxItem = maxValues.getItem(maxIdx);
            }
        }

        // create a range value
        selectedRange = new RangeValue(minItem, maxItem);

        // apply the range
        listener.onRangeSelected(this, selectedRange);
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setMaxValues(OptionList maxValues)
    {
        this.maxValues = maxValues;
    }

    public void setMinValues(OptionList minValues)
    {
        this.minValues = minValues;
    }

    public void setListener(RangeSelectListener listener)
    {
        this.listener = listener;
    }

    public void setSelectedRange(RangeValue selectedRange)
    {
        this.selectedRange = selectedRange;
    }

    /**
     * Requires both lists to be non-null. Each spinner gets its list's labels with the no-limit
     * label supplied. A missing range, or any negative index from findIndex, selects position 0.
     */
    protected void populateSpinners(RangeValue values)
    {
        Resources res = getResources();
        int valueIdx;

        // create the proper array including the no min/max string
        String[] minVals = minValues.getLabels(res.getString(R.string.no_minimum));
        if (values != null)
        {
            valueIdx = minValues.findIndex(values.getMin());
        } else
        {
            valueIdx = -1;
        }
        setupSpinner(firstSpinner, minVals, valueIdx);

        // create the proper array including the no min/max string
        String[] maxVals = maxValues.getLabels(res.getString(R.string.no_maximum));
        if (values != null)
        {
            valueIdx = maxValues.findIndex(values.getMax());
        } else
        {
            valueIdx = -1;
        }
        setupSpinner(secondSpinner, maxVals, valueIdx);

        // attach listeners to the fields
        attachSpinnerListeners();
    }

    /**
     * idx is an index into the option list, not a spinner position. Example: idx 2 selects
     * position 3; idx -1 selects position 0.
     */
    protected void setupSpinner(Spinner spinner, String[] values, int idx)
    {
        if (spinner == null)
        {
            return;
        }

        ArrayAdapter<String> minAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, values);
        minAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(minAdapter);

        if (idx >= 0)
        {
            // + 1 to skip the "no min/max" entry at the top
            spinner.setSelection(idx + 1);
        }
        else
        {
            spinner.setSelection(0);
        }
    }

    /**
     * Prefers maxValues when it is set, pairing it with the "no maximum" label and
     * values.getMax(). Otherwise it uses minValues with values.getMin(). The second spinner is
     * hidden and its field nulled, so applyRange and attachSpinnerListeners skip it.
     */
    protected void populateSingleSpinner(RangeValue values)
    {
        Resources res = getResources();

        // create the proper array including the no min/max string
        String noLimit = res.getString(R.string.no_minimum);
        OptionList limit;
        int val = -1;
        if (maxValues != null)
        {
            noLimit = res.getString(R.string.no_maximum);
            limit = maxValues;
            if (values != null)
            {
                val = limit.findIndex(values.getMax());
            }
        }
        else
        {
            limit = minValues;
            if (values != null)
            {
                val = limit.findIndex(values.getMin());
            }
        }
        String[] vals = limit.getLabels(noLimit);

        setupSpinner(firstSpinner, vals, val);

        // remove second spinner
        if (secondSpinner != null)
        {
            secondSpinner.setVisibility(View.GONE);
            secondSpinner = null;
        }
    }

    /**
     * Runs when the maximum changes. The two spinners' positions are compared directly, and only
     * when both are above 0. Example: the minimum at 5 and the maximum moved to 3 sets the minimum
     * to 2.
     */
    protected void adjustFirstSpinner(AdapterView<?> parent, View view, int position)
    {
        int compareVal = firstSpinner.getSelectedItemPosition();

        if (position > 0 && compareVal > 0)
        {
            if (compareVal > position)
            {
                firstSpinner.setSelection(position - 1);
            }
        }
    }

    /**
     * Runs when the minimum changes, and only when both positions are above 0. If the minimum
     * reaches the last position, the maximum is reset to no limit. If the minimum is above the
     * maximum, the maximum moves to the minimum plus one. Example: with 6 entries, a minimum at 5
     * resets the maximum; a minimum at 3 with the maximum at 2 moves the maximum to 4.
     */
    protected void adjustSecondSpinner(AdapterView<?> parent, View view, int currentIdx)
    {
        int compareVal = secondSpinner.getSelectedItemPosition();

        if (compareVal > 0 && currentIdx > 0)
        {
            if (currentIdx >= parent.getCount() - 1)
            {
                // reset to "none"
                secondSpinner.setSelection(0);
            }
            else if (currentIdx > compareVal)
            {
                secondSpinner.setSelection(currentIdx + 1);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The spinners are looked up before populating, because both populate paths read the
        // spinner fields.
        rootView = inflater.inflate(R.layout.dialog_range_select, container, false);
        firstSpinner = rootView.findViewById(R.id.first_range_value_spinner);
        secondSpinner = rootView.findViewById(R.id.second_range_value_spinner);

        // if we have min and max values then we have a min/max spinner, otherwise only one spinner is needed
        if (minValues != null && maxValues != null)
        {
            populateSpinners(selectedRange);
        }
        else
        {
            populateSingleSpinner(selectedRange);
        }

        return rootView;
    }

    // BaseDialogFragment required getScreenName()
    @Override
    public String getScreenName()
    {
        return TAG;
    }

    // BaseDialogFragment required getToolbarTitle()
    @Override
    public int getToolbarTitle()
    {
        return 0;
    }

    @Override
    protected void configureBuilder(MaterialAlertDialogBuilder builder)
    {
        // Cancel only closes the dialog; the range is applied only through Done.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                applyRange(dialog);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // only supporting alert mode
        setAlertMode(true);

        // if we've been saved then get the options back
        if (savedInstanceState != null)
        {
            minValues = savedInstanceState.getParcelable("min_values");
            maxValues = savedInstanceState.getParcelable("max_values");
            selectedRange = savedInstanceState.getParcelable("selected_items");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // save the option values and selected range
        outState.putParcelable("min_values", minValues);
        outState.putParcelable("max_values", maxValues);
        outState.putParcelable("selected_items", selectedRange);
    }
}
