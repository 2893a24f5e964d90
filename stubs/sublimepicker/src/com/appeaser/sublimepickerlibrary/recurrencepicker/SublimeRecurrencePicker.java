package com.appeaser.sublimepickerlibrary.recurrencepicker;

/**
 * Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), which no registry
 * serves, written from its callers. Only the recurrence option type is used: the app picks dates,
 * never a recurrence.
 */
public class SublimeRecurrencePicker {

    public enum RecurrenceOption {
        /**
         * Only DOES_NOT_REPEAT exists here; the library also has DAILY, WEEKLY, MONTHLY, YEARLY
         * and CUSTOM.
         */
        DOES_NOT_REPEAT
    }
}
