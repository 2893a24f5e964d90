package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;

import java.util.Calendar;

/**
 * Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), which no registry
 * serves, written from its callers. What the picker shows: whether a range may be picked, the
 * selectable dates and the dates selected when it opens. It travels in the picker's arguments.
 */
public class SublimeOptions implements Parcelable {

    public enum Picker {
        DATE_PICKER
    }

    public static final int ACTIVATE_DATE_PICKER = 0x01;

    private Picker mPickerToShow = Picker.DATE_PICKER;
    private int mDisplayOptions = ACTIVATE_DATE_PICKER;
    private boolean mCanPickDateRange;
    // -1 when unset: no bound
    private long mMinDate = -1;
    private long mMaxDate = -1;
    // -1 when unset: the picker opens on today
    private long mStartDate = -1;
    private long mEndDate = -1;

    public SublimeOptions() {
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        mPickerToShow = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        // This stub stores any value, while the library throws IllegalArgumentException for
        // invalid display options.
        mDisplayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
        mCanPickDateRange = canPickDateRange;
        return this;
    }

    public boolean canPickDateRange() {
        return mCanPickDateRange;
    }

    /**
     * The first and last selectable moments, in milliseconds.
     */
    public SublimeOptions setDateRange(long minDate, long maxDate) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        return this;
    }

    /**
     * {min, max}, each -1 when not set.
     */
    public long[] getDateRange() {
        return new long[]{mMinDate, mMaxDate};
    }

    public SublimeOptions setDateParams(Calendar startCal, Calendar endCal) {
        return setDateParams(new SelectedDate(startCal, endCal));
    }

    public SublimeOptions setDateParams(SelectedDate selectedDate) {
        mStartDate = selectedDate.getStartDate().getTimeInMillis();
        mEndDate = selectedDate.getEndDate().getTimeInMillis();
        return this;
    }

    /**
     * The dates selected when the picker opens, or null when none were set.
     */
    public SelectedDate getDateParams() {
        if (mStartDate == -1) {
            return null;
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(mStartDate);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(mEndDate);
        return new SelectedDate(start, end);
    }

    protected SublimeOptions(Parcel in) {
        mPickerToShow = Picker.values()[in.readInt()];
        mDisplayOptions = in.readInt();
        mCanPickDateRange = in.readByte() != 0;
        mMinDate = in.readLong();
        mMaxDate = in.readLong();
        mStartDate = in.readLong();
        mEndDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPickerToShow.ordinal());
        dest.writeInt(mDisplayOptions);
        dest.writeByte((byte) (mCanPickDateRange ? 1 : 0));
        dest.writeLong(mMinDate);
        dest.writeLong(mMaxDate);
        dest.writeLong(mStartDate);
        dest.writeLong(mEndDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
