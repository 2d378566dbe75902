/*
 * Shows a date picker dialog and reports the chosen year, month and day to one optional listener
 * as a Calendar. The dialog opens on the date set through setCurrentDate, or on today when none is
 * set. Callers set the date and listener before the dialog is shown.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * One Calendar is shared by every instance and created when the class loads. Each pick
     * overwrites only year, month and day, so the time of day stays as it was at class load. A
     * listener that keeps the object also sees later picks.
     */
    private static final Calendar sharedCalendar = Calendar.getInstance();
    private Date currentDate;

    private OnDateSetListener dateSetListener = null;

    public DatePickerFragment() {
    }

    public static interface OnDateSetListener {
        public void onDateSet(Calendar calendar);
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        if(currentDate != null) {
            calendar.setTime(currentDate);
        }
        int year = calendar.get(Calendar.YEAR);
        // Month is zero-based in both Calendar and DatePickerDialog, so it passes through
        // unchanged: March is 2.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), getTheme(),
                this, year, month, day);
    }

    /**
     * Called when the user sets a date in the picker dialog
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        sharedCalendar.set(Calendar.YEAR, year);
        sharedCalendar.set(Calendar.MONTH, month);
        sharedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (dateSetListener != null) {
            dateSetListener.onDateSet(sharedCalendar);
        }
    }

    public void setCurrentDate(Date date) {
        this.currentDate = date;
    }

    public void setOnDateSetListener(OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }
}
