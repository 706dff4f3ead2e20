/*
 * Wraps a seek bar and a text label into a time picker whose label shows the formatted progress
 * value and, when label tracking is on, slides sideways to follow the thumb. The constructor reads
 * the interval count and tracking flag from XML attributes, inflates the child layout and
 * registers this view as the seek bar's listener. Every progress change, from a drag or from
 * setProgress, rewrites and repositions the label, while the external listener hears only the
 * value at the end of a touch.
 */
package com.aldevex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.commute.CommuteTimeHelper;

/**
 * View that implements a time slider based on a `SeekBar` element. Layout can be configured with
 * the `labelTracking` attributes and the number of intervals supported is configurable using
 * the `maxIntervals` attributes.
 */
public class TimeSliderView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    public static final String TAG = TimeSliderView.class.getSimpleName();

    private TextView timeLabel;
    private SeekBar seekBar;
    private TimeSliderChangedListener listener;

    private boolean labelTracking;

    public interface TimeSliderChangedListener {
        void onTimeSelected(View view, int time);
    }

    public TimeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int[] resIds = R.styleable.TimeSliderView;

        int intervals = 0;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, resIds, 0, 0);
        if (typedArray != null) {
            // Without the attribute the seek bar gets a maximum of 48; if no typed array is
            // returned the maximum stays 0.
            intervals = typedArray.getInteger(R.styleable.TimeSliderView_maxIntervals, 48);
            labelTracking = typedArray.getBoolean(R.styleable.TimeSliderView_labelTracking, false);

            typedArray.recycle();
        }

        initView(context, intervals);
    }

    private void initView(Context context, int intervals) {
        inflate(context, R.layout.widget_time_slider, this);

        timeLabel = findViewById(R.id.label_current_time);
        seekBar = findViewById(R.id.seek_bar_current_time);
        if (seekBar != null) {
            seekBar.setMax(intervals);
            seekBar.setOnSeekBarChangeListener(this);
        }
    }

    private void updateProgress(int progress) {
        updateLabel(progress);
        positionLabel(progress);
    }

    private void updateLabel(int progress) {
        if (timeLabel != null) {
            // The second argument is true exactly when the label is not tracking the thumb.
            timeLabel.setText(CommuteTimeHelper.formatClockTime(progress, !labelTracking));
        }
    }

    private void positionLabel(int progress) {
        if (timeLabel != null) {
            if (labelTracking) {
                //account for progress and padding in seek bar
                int width = (int) ((progress / (float) seekBar.getMax()) * getSeekBarWidthNoPadding());
                // Example: progress 12 of a 48 maximum on a 500 px seek bar with 20 px padding on
                // each side gives 0.25 × 460 = 115 px of translation.
                timeLabel.setTranslationX(width);
            }
        }
    }

    private int getSeekBarWidthNoPadding() {
        return seekBar != null ? seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight() : 0;
    }

    /**
     * Updates the label to align to the new bounds of the widget.
     */
    public void refreshLabel() {
        positionLabel(getProgress());

        if (timeLabel != null) {
            timeLabel.invalidate();
        }
    }

    /**
     * Obtains the currently selected progress value ("time")
     *
     * @return current progress value, or 0
     */
    public int getProgress() {
        return seekBar != null ? seekBar.getProgress() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // The seek bar has no width before its first layout, so the label offset is recomputed
            // whenever the bounds change.
            refreshLabel();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for drags and programmatic changes alike, so fromUser is ignored.
        updateProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Only the end of a touch reports to the listener, so values passed mid-drag and
            // setProgress calls are never reported.
            listener.onTimeSelected(this, seekBar.getProgress());
        }
    }

    /**
     * Sets the currently selected time of the slider
     *
     * @param time time value to select
     */
    public void setProgress(int time) {
        if (seekBar != null) {
            seekBar.setProgress(time);
        }

        // Updating the label here as well keeps it in step even when the seek bar is absent or
        // does not report the change.
        updateLabel(time);
        positionLabel(time);
    }

    public void setTimeSliderChangedListener(TimeSliderChangedListener listener) {
        this.listener = listener;
    }
}
