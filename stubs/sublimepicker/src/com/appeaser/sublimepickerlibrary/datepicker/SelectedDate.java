package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/**
 * Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), which no registry
 * serves, written from its callers. A picked day or range: a single day is held as a range that
 * starts and ends on it, as in the library.
 */
public class SelectedDate {

    private final Calendar mStartDate;
    private final Calendar mEndDate;

    public SelectedDate(Calendar date) {
        this(date, date);
    }

    public SelectedDate(Calendar startDate, Calendar endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public Calendar getStartDate() {
        return mStartDate;
    }

    public Calendar getEndDate() {
        return mEndDate;
    }
}
