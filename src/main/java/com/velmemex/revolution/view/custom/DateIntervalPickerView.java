/*
 * Displays a date or date range as a tappable label and passes the stored dates to a handler when
 * tapped. init inflates the layout, binds the views, renders the initial empty state and then
 * attaches the click listener. Every date setter stores its value and re-renders through
 * formatDisplayValue. The view picks no dates itself: it only shows what it is given and reports
 * it on tap.
 */
package com.velmemex.revolution.view.custom;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.utils.DateHelper;

import java.util.Date;

public class DateIntervalPickerView extends RelativeLayout {

    public interface IDateIntervalPickerActions {
        void onItemClicked(Date startDate, Date endDate);
    }

    private Context mContext;

    private TextView tvStartDate;
    private TextView tvEndDate;

    /**
     * Click target; if the layout has no view with this id, taps are not handled.
     */
    private View baseView;

    private Date startDate;
    private Date endDate;

    private IDateIntervalPickerActions actionsHandler;

    public DateIntervalPickerView(Context context) {
        super(context);
        init(context, null);
    }

    public DateIntervalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DateIntervalPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DateIntervalPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        initValues(attrs);

        inflate(mContext, R.layout.view_date_interval_picker, this);

        baseView = findViewById(R.id.baseView);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);

        setupUI();
        setupActions();
    }

    private void initValues(AttributeSet attrs) {
    }

    private void setupUI() {
        formatDisplayValue();
    }

    private void setupActions() {
        if(baseView != null) {
            baseView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps are ignored until a handler is set; the dates are passed as stored and
                    // either may be null.
                    if(actionsHandler != null)
                        actionsHandler.onItemClicked(startDate, endDate);
                }

            });
        }
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        formatDisplayValue();
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        formatDisplayValue();
    }

    /**
     * Sets both dates with a single re-render, while setStartDate followed by setEndDate would
     * briefly render a one-date state.
     */
    public void setInterval(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;

        formatDisplayValue();
    }

    /**
     * Renders one of three cases: no dates shows a prompt; one date, or equal dates, shows a
     * single label; otherwise it shows a start and end range.
     */
    private void formatDisplayValue() {
        if(startDate == null && endDate == null) {
            tvEndDate.setVisibility(GONE);
            tvStartDate.setText(mContext.getString(R.string.choose_label));
        } else if(startDate == null || endDate == null || startDate.compareTo(endDate) == 0) {
            tvEndDate.setVisibility(GONE);
            // One day: the date that is set. The start label reads "today" only in this single-day
            // case; in a range it is always formatted.
            Date date = startDate != null ? startDate : endDate;
            if(DateUtils.isToday(date.getTime()))
                tvStartDate.setText(mContext.getString(R.string.today_label));
            else
                tvStartDate.setText(DateHelper.formatSimple(date));
        } else {
            // The end label is made visible again because an earlier single-date render may have
            // hidden it.
            tvEndDate.setVisibility(VISIBLE);
            tvStartDate.setText(DateHelper.formatSimple(startDate));
            if(DateUtils.isToday(endDate.getTime()))
                tvEndDate.setText(mContext.getString(R.string.today_label));
            else
                tvEndDate.setText(DateHelper.formatSimple(endDate));
        }
    }

    public void setActionsHandler(IDateIntervalPickerActions actionsHandler) {
        this.actionsHandler = actionsHandler;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
