/*
 * Lists per-manufacturer results in a RecyclerView. Each row shows the manufacturer name and its
 * currentResult on a DoubleColoredFillBar scaled by the largest and the most negative result in
 * the list. updateMaxValue scans every UIStatisticsByManufacturer row into the public static
 * maxValues and maxNegativeValues. The holder reads those values while binding, so updateValues
 * has to run before the list is redrawn after its rows change.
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
import com.velmemex.revolution.model.ui.UIStatisticsByManufacturer;
import com.velmemex.revolution.view.custom.DoubleColoredFillBar;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.text.NumberFormat;
import java.util.List;

public class StatisticsResultByManufacturerAdapter extends EndlessRVAdapter {

    /**
     * These are static, so all instances of this adapter share them; they are separate from the
     * fields of the same name in StatisticsByMonthAdapter. The holder here reads only the two
     * currentResult values.
     */
    public static MachineStatisticsResult maxValues;
    public static MachineStatisticsResult maxNegativeValues;
    private Callback mCallback;

    public StatisticsResultByManufacturerAdapter(Context context, List<? extends BaseModel> list, Callback callback) {
        super(context, list);
        this.mCallback = callback;
        // The maxima are computed at construction, so rows bound before any updateValues call
        // already have a scale.
        updateMaxValue();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only manufacturer rows get the result holder; other view types fall through to
        // EndlessRVAdapter.
        switch (viewType) {
            case Constants.ViewType.STATISTICS_BY_MANUFACTURER:
                return new MachineResultStatisticsByManufacturerHolder(mContext, mInflater.inflate(R.layout.row_result_by_comparing, parent, false), mCallback);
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
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Starts from fresh MachineStatisticsResult objects and keeps the strictly larger value for
     * each field, and for currentResult also the strictly smaller one; rows of other types are
     * skipped. With results 300, -120 and -15, the positive end becomes 300 and the negative end
     * -120, provided the fresh starting value lies between them.
     */
    public void updateMaxValue() {
        maxValues = new MachineStatisticsResult();
        maxNegativeValues = new MachineStatisticsResult();
        for (final BaseModel model : mList) {
            if (model instanceof UIStatisticsByManufacturer) {
                UIStatisticsByManufacturer row = ((UIStatisticsByManufacturer) model);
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
     * Called before the adapter is notified, so the bars are scaled to the current rows.
     */
    public void updateValues() {
        updateMaxValue();
    }

    public interface Callback {
        public int getStatisticsToDisplay();

    }

    public static class MachineResultStatisticsByManufacturerHolder extends BaseViewHolder<UIStatisticsByManufacturer> {

        private Context mContext;
        private Callback mCallback;
        private TextView tvValue;
        private DoubleColoredFillBar dcfbValue;
        private NumberFormat decimalFormat, integerFormat;


        public MachineResultStatisticsByManufacturerHolder(Context context, View itemView, Callback callback) {
            super(itemView);
            this.mContext = context;
            this.mCallback = callback;
            tvValue = itemView.findViewById(R.id.tv_value);
            dcfbValue = itemView.findViewById(R.id.dcfb_value);

            // bind applies decimalFormat, which prints two fraction digits in the default locale,
            // so 1234.5 shows as 1,234.50 in an English locale.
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
        public void bind(UIStatisticsByManufacturer uiStatisticsByManufacturer) {
            // The label is the manufacturer string itself, whereas the month rows format a date.
            tvValue.setText(uiStatisticsByManufacturer.manufacturer);
            dcfbValue.setNumberFormat(decimalFormat);

            dcfbValue.setMaxPositiveValue(maxValues.currentResult);
            dcfbValue.setMaxNegativeValue(maxNegativeValues.currentResult);
            dcfbValue.setValue(uiStatisticsByManufacturer.result.currentResult);

        }
    }
}
