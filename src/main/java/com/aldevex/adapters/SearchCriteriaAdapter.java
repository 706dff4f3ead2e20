/*
 * Turns a list of search criteria items into ListView rows, inflating one layout per row type and
 * filling it from the item's text, toggle, option and slider values. Every getView call inflates a
 * new row and ignores the recycled view. Radio buttons on toggle-switch rows and the seek bar on
 * slider rows report back through OnCriteriaChangeListener, passing the item captured when the row
 * was built. The adapter never writes to the items, so the listener decides how a choice is stored
 * and when the list is redrawn.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.aldevex.R;
import com.aldevex.models.SearchCriteriaItem;

import java.util.List;

public class SearchCriteriaAdapter extends BaseAdapter {
    private List<SearchCriteriaItem> items;
    private LayoutInflater inflater;
    private OnCriteriaChangeListener listener;

    /**
     * Both callbacks get the item the row was built for; the int is the option index, 0 or 1, for
     * toggle switches and the seek bar progress for sliders, never the list position.
     */
    public interface OnCriteriaChangeListener {
        /**
         * Triggered after the user clicks on a single selection option (UIType: Toggle Switch)
         */
        public void onOptionSelected(SearchCriteriaItem item, int index);
        /**
         * Triggered after the user has released a slider (UIType: Slider)
         */
        public void onSliderReleased(SearchCriteriaItem item, int index);
    }

    /**
     * The list is stored, not copied, so later edits by the caller change what getCount and
     * getView read.
     */
    public SearchCriteriaAdapter(Context context, List<SearchCriteriaItem> items, OnCriteriaChangeListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem and getView don't check for null and rely on that
        // count.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The incoming view is replaced in every branch below, so no state from a recycled row
        // carries over.
        final SearchCriteriaItem item = items.get(position);

        switch(item.getRowType()) {
            case AutofillTextRow: {
                view = inflater.inflate(R.layout.searchcriteria_autofilltextrow, parent, false);
                AutoCompleteTextView textField = view.findViewById(R.id.search_criteria_autofill_text);
                textField.setHint(item.getText());
                break;
            }
            case CheckedRow: {
                view = inflater.inflate(R.layout.searchcriteria_checkedrow, parent, false);
                CheckedTextView checkedTextView = view.findViewById(R.id.search_criteria_checked_text);
                checkedTextView.setText(item.getText());
                // The check mark is always the off drawable; the item's checked state isn't
                // applied here.
                checkedTextView.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                break;
            }
            case ToggleRow: {
                view = inflater.inflate(R.layout.searchcriteria_togglerow, parent, false);
                TextView toggleTextView = view.findViewById(R.id.search_criteria_toggle_text);
                toggleTextView.setText(item.getText());
                SwitchCompat toggleSwitch = view.findViewById(R.id.search_criteria_toggle_button);
                toggleSwitch.setChecked(item.getToggled());
                break;
            }
            case ToggleSwitch: {
                view = inflater.inflate(R.layout.searchcriteria_toggleswitch, parent, false);
                view.setClickable(false);
                RadioButton option1 = view.findViewById(R.id.option_1);
                option1.setText(item.getText());
                // One radio button is checked only when the selected index is 0 or 1; any other
                // index leaves both unchecked.
                option1.setChecked(item.getSelectedOptionIndex() == 0);
                option1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View radioButton) {
                        // The fixed index 0 is reported; the adapter doesn't change either
                        // button's check state itself.
                        listener.onOptionSelected(item, 0);
                    }
                });
                RadioButton option2 = view.findViewById(R.id.option_2);
                // The second option's label comes from the selected option text, not from a
                // separate option list.
                option2.setText(item.getSelectedOptionText());
                option2.setChecked(item.getSelectedOptionIndex() == 1);
                option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View radioButton) {
                        listener.onOptionSelected(item, 1);
                    }
                });
                break;
            }
            case SliderRow: {
                view = inflater.inflate(R.layout.searchcriteria_sliderrow, parent, false);
                TextView sliderTextView = view.findViewById(R.id.search_criteria_slider_text);
                sliderTextView.setText(item.getText());
                final SeekBar sliderSeekBar = view.findViewById(R.id.search_criteria_slider);
                // The progress is set again after setMax because a seek bar clamps progress to its
                // current max.
                sliderSeekBar.setProgress(item.getSliderPosition());
                final String[] labels = item.getSliderLabels();
                // Without labels the slider keeps its default range and gets no change or touch
                // listeners.
                if (labels != null) {
                    // The range maps one step per label: with four labels max is 3 and progress 2
                    // shows labels[2].
                    sliderSeekBar.setMax(labels.length - 1);
                    sliderSeekBar.setProgress(item.getSliderPosition());
                    TextView valueTextView = view.findViewById(R.id.search_criteria_slider_value_text);
                    // The stored slider position must lie within 0 to labels.length - 1, or this
                    // lookup throws.
                    valueTextView.setText(labels[item.getSliderPosition()]);
                    sliderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        // Only user drags update the value text, found through the seek bar's
                        // parent so the listener holds no row view.
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser) {
                                ViewGroup parentViewGroup = (ViewGroup) seekBar.getParent();
                                TextView textView = parentViewGroup.findViewById(R.id.search_criteria_slider_value_text);
                                if (textView != null)
                                    textView.setText(labels[progress]);
                            }
                        }
                        public void onStartTrackingTouch(SeekBar seekBar) {}
                        // The listener fires once per release with the final progress, not on each
                        // intermediate step.
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (listener != null)
                                listener.onSliderReleased(item, seekBar.getProgress());
                        }
                    });
                    // ACTION_DOWN and ACTION_UP toggle the parent's intercept flag around a drag;
                    // the event is then passed straight to the seek bar and always consumed.
                    sliderSeekBar.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN: {
                                    // prevent the parent ListView from absorbing the touch event
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    // re-enable the parent touch event handling
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                                }
                            }
                            // handle the touch ourselves
                            view.onTouchEvent(event);
                            return true;
                        }
                    });
                }
                break;
            }
            case SpinnerRow:
            case MultiSelectRow:
            // These three types share the default layout and also show the currently selected
            // option text.
            case DateRow: {
                view = inflater.inflate(R.layout.searchcriteria_defaultrow, parent, false);
                TextView textView = view.findViewById(R.id.search_criteria_default_text);
                textView.setText(item.getText());
                textView = view.findViewById(R.id.search_criteria_selected_option_text);
                textView.setText(item.getSelectedOptionText());
                break;
            }
            // Any other row type shows only its label.
            default: {
                view = inflater.inflate(R.layout.searchcriteria_defaultrow, parent, false);
                TextView textView = view.findViewById(R.id.search_criteria_default_text);
                textView.setText(item.getText());
                break;
            }
        }
        return view;
    }
}
