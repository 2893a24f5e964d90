/*
 * Lays out one bar row per month of machine statistics in an endless list. The adapter scans its
 * items for UIStatisticsByMonth entries and records the largest and smallest current result in two
 * static results, which are recomputed at construction and on updateValues. Each row holder reads
 * those statics in bind, so one scale is shared by every row and by every instance of this
 * adapter. The limits must be refreshed before rows are rebound after the data changes.
 */
package com.velmemex.revolution.view.statistics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.result.MachineStatisticsResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIStatisticsByMonth;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.view.custom.DoubleColoredFillBar;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.text.NumberFormat;
import java.util.List;

public class StatisticsResultByMonthAdapter extends EndlessRVAdapter {
    private static int statisticsToDisplay = 0;
    /**
     * Static so the nested static holder can read it; every adapter instance replaces this same
     * shared reference.
     */
    public static MachineStatisticsResult maxValues;
    public static MachineStatisticsResult maxNegativeValues;
    private Callback mCallback;

    public interface Callback {
        int getStatisticsToDisplay();
    }

    /**
     * The limits are computed here before any row can be bound, so bind never reads null statics.
     */
    public StatisticsResultByMonthAdapter(Context context, List<? extends BaseModel> dataSet, Callback callback) {
        super(context, dataSet);
        this.mCallback = callback;
        updateMaxValue();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only month rows get this holder; any other view type is built by the superclass.
        switch (viewType) {
            case Constants.ViewType.STATISTICS_BY_MONTH:
                return new MachineResultStatisticsByMonthHolder(mContext,
                        mInflater.inflate(R.layout.row_result_by_comparing, parent, false), mCallback);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * The type comes from each model, so onCreateViewHolder picks the holder item by item.
     */
    public int getItemViewType(int position) {
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces both limit objects with fresh results, then keeps the largest value of each field
     * and, for currentResult only, also the smallest. Items of other types are skipped. Example:
     * current results 50, -20 and 30, with defaults not beyond them, give a positive limit of 50
     * and a negative limit of -20.
     */
    public void updateMaxValue() {
        maxValues = new MachineStatisticsResult();
        maxNegativeValues = new MachineStatisticsResult();

        for (Object object : mList) {

            if (object instanceof UIStatisticsByMonth) {
                // compareTo is called on each field of r, so r and the fields compared below must
                // not be null.
                MachineStatisticsResult r = ((UIStatisticsByMonth) object).result;

                if (r.currentResult.compareTo(maxValues.currentResult) > 0)
                    maxValues.currentResult = r.currentResult;

                // Only currentResult gets a lower limit; the other totals are tracked upward only.
                if (r.currentResult.compareTo(maxNegativeValues.currentResult) < 0)
                    maxNegativeValues.currentResult = r.currentResult;

                if (r.totalBet.compareTo(maxValues.totalBet) > 0)
                    maxValues.totalBet = r.totalBet;

                if (r.totalIn.compareTo(maxValues.totalIn) > 0)
                    maxValues.totalIn = r.totalIn;

                if (r.totalOut.compareTo(maxValues.totalOut) > 0)
                    maxValues.totalOut = r.totalOut;

                if (r.totalGames.compareTo(maxValues.totalGames) > 0)
                    maxValues.totalGames = r.totalGames;

                if (r.averageBet.compareTo(maxValues.averageBet) > 0)
                    maxValues.averageBet = r.averageBet;
            }
        }
    }

    /**
     * Recomputes the limits only and does not notify the adapter, so rows already on screen keep
     * the old scale until they are rebound.
     */
    public void updateValues() {
        updateMaxValue();
    }

    public static class MachineResultStatisticsByMonthHolder extends BaseViewHolder<UIStatisticsByMonth> {
        private Context mContext;
        private Callback mCallback;
        private TextView tvValue;
        private DoubleColoredFillBar dcfbValue;

        private NumberFormat decimalFormat;
        private NumberFormat integerFormat;


        public MachineResultStatisticsByMonthHolder(Context context, View itemView, Callback callback) {
            super(itemView);
            this.mContext = context;
            this.mCallback = callback;

            tvValue = itemView.findViewById(R.id.tv_value);
            dcfbValue = itemView.findViewById(R.id.dcfb_value);

            if (decimalFormat == null) {
                // getNumberInstance follows the default locale; with exactly two fraction digits,
                // 1234.5 is shown as 1,234.50 in an English locale.
                decimalFormat = NumberFormat.getNumberInstance();
                decimalFormat.setMinimumFractionDigits(2);
                decimalFormat.setMaximumFractionDigits(2);
            }

            if (integerFormat == null) {
                integerFormat = NumberFormat.getNumberInstance();
                integerFormat.setMaximumFractionDigits(0);
            }
        }

        @Override
        public void bind(UIStatisticsByMonth uiStatisticsByMonth) {
            // The row label is the month's full name and its two-digit year.
            tvValue.setText(DateHelper.format(uiStatisticsByMonth.date, "MMMM - yy"));

            // The bar gets the shared limits from the static results and then this month's current
            // result; the other totals in the result are not shown in this row.
            dcfbValue.setNumberFormat(decimalFormat);
            dcfbValue.setMaxPositiveValue(maxValues.currentResult);
            dcfbValue.setMaxNegativeValue(maxNegativeValues.currentResult);
            dcfbValue.setValue(uiStatisticsByMonth.result.currentResult);
        }
    }
}
