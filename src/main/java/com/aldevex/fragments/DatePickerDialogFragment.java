/*
 * Shows a DatePicker inside an alert dialog and reports the picked day to a DateSetListener when
 * Done is pressed. Callers set the initial date through one of the setSelected methods before the
 * content view is built. createContentView then applies that date, defaulting to today, along with
 * an optional minimum date. Both dates survive recreation through onSaveInstanceState and
 * onCreate.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;

import com.aldevex.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends BaseDialogFragment {
    public static final String TAG = DatePickerDialogFragment.class.getSimpleName();

    protected String title2;
    protected DatePicker datePicker;
    private DateSetListener dateSetListener;

    private Calendar minDate;
    private Calendar selectedDate;

    public static interface DateSetListener {
        public void onDateSet(DatePickerDialogFragment dialog, Calendar date);
    }

    /**
     * Starts from the current time and overwrites only year, month and day, so the reported
     * Calendar keeps the current time of day. For example, picking 3 March while the clock reads
     * 14:05 reports 3 March at 14:05. Nothing happens when no listener is set.
     */
    protected void notifyDateSelected(DialogInterface dialogInterface){
        if(dateSetListener!=null){
            Calendar dateSet = Calendar.getInstance();
            dateSet.set(Calendar.YEAR, datePicker.getYear());
            dateSet.set(Calendar.MONTH, datePicker.getMonth());
            dateSet.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            dateSetListener.onDateSet(this, dateSet);
        }
    }

    public void setTitle(String title) {
        this.title2 = title;
    }

    @Override
    protected void configureBuilder(com.google.android.material.dialog.MaterialAlertDialogBuilder builder) {
        // Cancel has no listener, so it closes the dialog without notifying anyone.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDateSelected(dialog);
            }
        });
    }

    public void setDateSetListener(DateSetListener listener){
        this.dateSetListener = listener;
    }

    /**
     * All three setters end in selectedDate, which is read only in createContentView, so a call
     * made after the view is built does not change the picker.
     */
    public void setSelectedDateMillis(long timeMillis){
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeMillis);
        setSelectedCalendar(date);
    }

    public void setSelectedCalendar(Calendar date){
        this.selectedDate = date;
    }

    public void setSelectedDate(Date date){
        setSelectedDateMillis(date.getTime());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        datePicker = (DatePicker) inflater.inflate(R.layout.dialog_datepicker, parent, false);
        if(selectedDate==null) {
            selectedDate = Calendar.getInstance();
        }
        if(minDate!=null){
            datePicker.setMinDate(minDate.getTimeInMillis());

            // Move the calendar view 24 months ahead and then back to the minimum date
            CalendarView dateView = datePicker.getCalendarView();
            if(dateView!=null){
                minDate.add(Calendar.MONTH, 24);
                dateView.setDate(minDate.getTimeInMillis(), false, true);
                minDate.add(Calendar.MONTH, -24);
                dateView.setDate(minDate.getTimeInMillis(), false, true);
            }
        }
        // Calendar months are zero-based, as DatePicker expects, so MONTH passes through
        // unchanged.
        datePicker.updateDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH));
        return datePicker;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Alert mode is switched on at every creation, before any saved state is read.
        setAlertMode(true);
        if(savedInstanceState!=null){
            // -1 marks "not set" on save: no minimum date is restored, and the selected date
            // defaults to now.
            long minDateTime = savedInstanceState.getLong("min_date");
            if(minDateTime!=-1L) {
                minDate = Calendar.getInstance();
                minDate.setTimeInMillis(minDateTime);
            }

            long selectedDateTime = savedInstanceState.getLong("selected_date");
            // Without saved state the fields keep whatever the setters stored; with saved state,
            // selectedDate is always replaced.
            selectedDate = Calendar.getInstance();
            if(selectedDateTime!=-1L){
                selectedDate.setTimeInMillis(selectedDateTime);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // -1 marks a missing date, and onCreate checks for it when restoring.
        outState.putLong("min_date", minDate!=null ? minDate.getTimeInMillis() : -1);
        outState.putLong("selected_date", selectedDate!=null ? selectedDate.getTimeInMillis() : -1);
    }
}
