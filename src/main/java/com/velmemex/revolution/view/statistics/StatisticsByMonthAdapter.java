/*
 * Lists monthly statistics rows in a RecyclerView, drawing one value per month as a ColoredFillBar
 * sized against the largest value of the same kind in the list. updateMaxValue scans every
 * UIStatisticsByMonth row into the public static maxValues and maxNegativeValues. The holders read
 * those statics when they bind, so the scan must run before the list is redrawn. Which value a row
 * shows is asked of the Callback on every bind, so a tab change needs only a redraw. A second
 * holder draws the result on a DoubleColoredFillBar, which is given both the positive and the
 * negative maximum.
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
import com.velmemex.revolution.view.custom.ColoredFillBar;
import com.velmemex.revolution.view.custom.DoubleColoredFillBar;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.text.NumberFormat;
import java.util.List;

public class StatisticsByMonthAdapter extends EndlessRVAdapter {

    /**
     * These are static, so every instance of this adapter and every holder share one copy, and the
     * last adapter to run updateMaxValue sets the scale all bound rows use. Of maxNegativeValues,
     * only currentResult is ever written.
     */
    public static MachineStatisticsResult maxValues;
    public static MachineStatisticsResult maxNegativeValues;
    private static int statisticsToDisplay;
    private Callback mCallback;

    /**
     * The maxima are computed at construction, so rows bound before the first updateValues call
     * already have a scale.
     */
    public StatisticsByMonthAdapter(Context context, List<? extends BaseModel> list, Callback callback) {
        super(context, list);
        this.mCallback = callback;
        updateMaxValue();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only month rows get the single-bar holder; a model that reports any other view type is
        // left to EndlessRVAdapter.
        switch (viewType) {
            case Constants.ViewType.STATISTICS_BY_MONTH:
                return new MachineStatisticsByMonthHolder(mContext, mInflater.inflate(R.layout.row_statistics_by_comparing, parent, false), mCallback);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the model itself, so each BaseModel in the list decides which
        // holder onCreateViewHolder builds.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Rebuilds both maxima from fresh MachineStatisticsResult objects, then keeps the strictly
     * larger value for each field; only currentResult also tracks the smallest value. Rows of
     * other model types are skipped. For currentResult values 120, -40 and 75,
     * maxValues.currentResult ends at 120 and maxNegativeValues.currentResult at -40, as long as
     * the fresh object's starting value lies between them. On an empty list both keep their
     * starting values.
     */
    public void updateMaxValue() {
        maxValues = new MachineStatisticsResult();
        maxNegativeValues = new MachineStatisticsResult();
        for (final BaseModel model : mList) {
            if (model instanceof UIStatisticsByMonth) {
                UIStatisticsByMonth row = ((UIStatisticsByMonth) model);
                if (row.result.currentResult.compareTo(maxValues.currentResult) > 0)
                    maxValues.currentResult = row.result.currentResult;
                if (row.result.currentResult.compareTo(maxNegativeValues.currentResult) < 0)
                    maxNegativeValues.currentResult = row.result.currentResult;
                if (row.result.totalBet.compareTo(maxValues.totalBet) > 0)
                    maxValues.totalBet = row.result.totalBet;
                if (row.result.totalIn.compareTo(maxValues.totalIn) > 0)
                    maxValues.totalIn = row.result.totalIn;
                if (row.result.totalOut.compareTo(maxValues.totalOut) > 0)
                    maxValues.totalOut = row.result.totalOut;
                if (row.result.totalGames.compareTo(maxValues.totalGames) > 0)
                    maxValues.totalGames = row.result.totalGames;
                if (row.result.averageBet.compareTo(maxValues.averageBet) > 0)
                    maxValues.averageBet = row.result.averageBet;
            }
        }
    }

    /**
     * The fragment calls this before notifyDataSetChanged, so bound rows see maxima that match the
     * current list.
     */
    public void updateValues() {
        updateMaxValue();
    }

    /**
     * Asked on every bind for the statistic to show; the answer is compared with
     * Constants.StatisticsTabs.
     */
    public interface Callback {
        public int getStatisticsToDisplay();

    }

    public static class MachineStatisticsByMonthHolder extends BaseViewHolder<UIStatisticsByMonth> {

        private Context mContext;
        private Callback mCallback;
        private TextView tvValue;
        private ColoredFillBar cfbValue;
        private NumberFormat decimalFormat, integerFormat;


        public MachineStatisticsByMonthHolder(Context context, View itemView, Callback callback) {
            super(itemView);
            this.mContext = context;
            this.mCallback = callback;
            tvValue = itemView.findViewById(R.id.tv_value);
            cfbValue = itemView.findViewById(R.id.cfb_value);

            // Both formats use the default locale through NumberFormat.getNumberInstance.
            // decimalFormat always prints two fraction digits, so 3.5 shows as 3.50 in an English
            // locale. integerFormat drops fractions with half-even rounding, so 12.5 shows as 12.
            if (decimalFormat == null) {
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
            tvValue.setText(DateHelper.format(uiStatisticsByMonth.date, "MMMM - yy"));
            // The decimal format is set first on every bind, because a recycled holder may still
            // carry the integer format from the games case.
            cfbValue.setNumberFormat(decimalFormat);

            // The tab is read fresh on each bind, so rows recycled after a tab change show the new
            // statistic. A tab id that matches no case leaves the bar with whatever max and value
            // it held before.
            switch (mCallback.getStatisticsToDisplay()) {

                case Constants.StatisticsTabs.RESULT:
                    // A negative result is scaled against the most negative one.
                    cfbValue.setMaxValue(uiStatisticsByMonth.result.currentResult.signum() < 0 ? maxNegativeValues.currentResult : maxValues.currentResult);
                    cfbValue.setValue(uiStatisticsByMonth.result.currentResult);
                    break;
                case Constants.StatisticsTabs.BET:
                    cfbValue.setMaxValue(maxValues.totalBet);
                    cfbValue.setValue(uiStatisticsByMonth.result.totalBet);
                    break;
                case Constants.StatisticsTabs.IN:
                    cfbValue.setMaxValue(maxValues.totalIn);
                    cfbValue.setValue(uiStatisticsByMonth.result.totalIn);
                    break;
                case Constants.StatisticsTabs.OUT:
                    cfbValue.setMaxValue(maxValues.totalOut);
                    cfbValue.setValue(uiStatisticsByMonth.result.totalOut);
                    break;
                case Constants.StatisticsTabs.GAMES:
                    // Games are whole counts, so this is the only case that swaps in the integer
                    // format.
                    cfbValue.setNumberFormat(integerFormat);
                    cfbValue.setMaxValue(maxValues.totalGames);
                    cfbValue.setValue(uiStatisticsByMonth.result.totalGames);
                    break;
                case Constants.StatisticsTabs.AVG_BET:
                    cfbValue.setMaxValue(maxValues.averageBet);
                    cfbValue.setValue(uiStatisticsByMonth.result.averageBet);
                    break;

            }

        }
    }


    /**
     * bind never consults the callback and always draws currentResult.
     */
    public static class MachineResultStatisticsByMonthHolder extends BaseViewHolder<UIStatisticsByMonth> {

        private Context mContext;
        private Callback mCallback;
        private TextView tvValue;
        private DoubleColoredFillBar dcfbValue;
        private NumberFormat decimalFormat, integerFormat;


        public MachineResultStatisticsByMonthHolder(Context context, View itemView, Callback callback) {
            super(itemView);
            this.mContext = context;
            this.mCallback = callback;
            tvValue = itemView.findViewById(R.id.tv_value);
            dcfbValue = itemView.findViewById(R.id.dcfb_value);

            if (decimalFormat == null) {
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
            tvValue.setText(DateHelper.format(uiStatisticsByMonth.date, "MMMM - yy"));
            dcfbValue.setNumberFormat(decimalFormat);

            // Unlike the single-bar holder, which picks one maximum by the sign of the value, this
            // bar is given both maxima and the raw value.
            dcfbValue.setMaxPositiveValue(maxValues.currentResult);
            dcfbValue.setMaxNegativeValue(maxNegativeValues.currentResult);
            dcfbValue.setValue(uiStatisticsByMonth.result.currentResult);

        }
    }
}
