package com.velmemex.revolution.view.custom.datepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.velmemex.revolution.R;

import java.util.Calendar;

/**
 * Date picker dialog, set up by the SublimeOptions in its "SUBLIME_OPTIONS" argument. It picks one
 * day, or a start and an end day (dp_start, dp_end) when the options allow a range, within the
 * options' date range. OK (btn_ok) answers through the Callback with the days at midnight, start
 * first; Cancel (btn_cancel) and back answer onCancelled.
 */
public class SublimePickerFragment extends DialogFragment {

    /**
     * The dialog picks only dates, so onDateTimeRecurrenceSet always gets hour and minute 0,
     * DOES_NOT_REPEAT and a null rule.
     */
    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }

    private Callback mCallback;
    private DatePicker dpStart;
    private DatePicker dpEnd;
    private boolean canPickDateRange;

    /**
     * Not kept across re-creation: callers set it again before every show.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sublime_picker, container, false);
        dpStart = view.findViewById(R.id.dp_start);
        dpEnd = view.findViewById(R.id.dp_end);
        Button btnOk = view.findViewById(R.id.btn_ok);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        // Missing arguments or missing options fall back to default SublimeOptions, so the code
        // below always has options to read.
        SublimeOptions options = getArguments() == null ? null : getArguments().getParcelable("SUBLIME_OPTIONS");
        if (options == null) {
            options = new SublimeOptions();
        }
        canPickDateRange = options.canPickDateRange();
        dpEnd.setVisibility(canPickDateRange ? View.VISIBLE : View.GONE);

        // A -1 in either slot leaves that side unbounded. Both pickers get the same bounds.
        long[] dateRange = options.getDateRange();
        for (DatePicker datePicker : new DatePicker[]{dpStart, dpEnd}) {
            if (dateRange[0] != -1) datePicker.setMinDate(dateRange[0]);
            if (dateRange[1] != -1) datePicker.setMaxDate(dateRange[1]);
        }
        // Opens on the dates given, or on today; the pickers keep them within the range.
        SelectedDate selectedDate = options.getDateParams();
        if (selectedDate == null) {
            selectedDate = new SelectedDate(Calendar.getInstance());
        }
        setDate(dpStart, selectedDate.getStartDate());
        // The end picker is filled even while hidden. It is read only when a range can be picked.
        setDate(dpEnd, selectedDate.getEndDate());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateSet();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports to the callback here because dismiss() does not go through
                // onCancel; without this line the callback would never hear of it.
                if (mCallback != null) mCallback.onCancelled();
                dismiss();
            }
        });
        return view;
    }

    /**
     * Back, or any other cancel of the dialog, lands here. Without a callback nothing is reported.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) mCallback.onCancelled();
    }

    private void onDateSet() {
        Calendar start = getDate(dpStart);
        SelectedDate selectedDate;
        if (canPickDateRange) {
            Calendar end = getDate(dpEnd);
            // An end picked before the start makes the range run from the end to the start.
            selectedDate = end.before(start) ? new SelectedDate(end, start) : new SelectedDate(start, end);
        } else {
            // With a single day there is no end picker to read.
            selectedDate = new SelectedDate(start);
        }
        if (mCallback != null) {
            // The answer comes before dismiss(), so the callback runs while the fragment is still
            // attached.
            mCallback.onDateTimeRecurrenceSet(selectedDate, 0, 0,
                    SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
        }
        dismiss();
    }

    /**
     * DatePicker months run 0 to 11 like Calendar.MONTH, so they pass straight through.
     */
    private static void setDate(DatePicker datePicker, Calendar calendar) {
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar getDate(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so every day comes out at midnight with zero
        // milliseconds. That way two picks of the same day compare equal in before().
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar;
    }
}
