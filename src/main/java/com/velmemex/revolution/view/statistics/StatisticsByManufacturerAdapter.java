/*
 * Shows one row per manufacturer as a label and a ColoredFillBar, scaled against the largest value
 * of the chosen statistic across the whole list. updateMaxValue walks every
 * UIStatisticsByManufacturer in the list and stores per-field maxima, plus the lowest current
 * result, in two static objects. Each MachineStatisticsByManufacturerHolder reads those objects in
 * bind. updateValues has to run after the list changes and before rows are rebound, or the bars
 * are scaled against values from the old list. The statistic to draw is asked from the Callback on
 * every bind, so a tab change needs only a rebind.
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
import com.velmemex.revolution.view.custom.ColoredFillBar;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.text.NumberFormat;
import java.util.List;

public class StatisticsByManufacturerAdapter extends EndlessRVAdapter
{
    /**
     * Asked on every bind for the statistic to draw, matched against the Constants.StatisticsTabs
     * values; the fragment answers with the host's current tab, or 0 once it is detached.
     */
    public interface Callback {
        int getStatisticsToDisplay();
    }

    private Callback mCallback;

    /**
     * Static, so every adapter instance shares these and the static holder class reads them
     * directly; each updateMaxValue call replaces both objects, so any instance recomputing them
     * changes the scale for all rows.
     */
    public static MachineStatisticsResult maxValues;
    /**
     * Only its currentResult is set here: the lowest current result, used as the scale for rows
     * whose result is negative.
     */
    public static MachineStatisticsResult maxNegativeValues;

    public StatisticsByManufacturerAdapter(Context context, List<? extends BaseModel> dataSet, Callback callback) {
        super(context, dataSet);
        mCallback = callback;
        updateMaxValue();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;
        // Only the manufacturer row type is built here; any other type, such as a pagination row,
        // gets its holder from EndlessRVAdapter.
        switch (viewType) {
            case Constants.ViewType.STATISTICS_BY_MANUFACTURER: //statistics by manufacturer row
                vh = new MachineStatisticsByManufacturerHolder(mContext, mInflater.inflate(R.layout.row_statistics_by_comparing, parent, false), mCallback);
                break;
            default:
                vh = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return vh;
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

    public void updateMaxValue()
    {
        // Fresh default objects drop maxima left from an earlier list. The results are relative to
        // those defaults: if they start at 0, rows with current results 5, -3 and 8 leave 8 in
        // maxValues and -3 in maxNegativeValues.
        maxValues = new MachineStatisticsResult();
        maxNegativeValues = new MachineStatisticsResult();

        for (Object nextValue : mList)
        {
            // Other models in the list, such as the loading footer, are skipped.
            if (nextValue instanceof UIStatisticsByManufacturer)
            {
                MachineStatisticsResult stats = ((UIStatisticsByManufacturer) nextValue).result;

                if (stats.currentResult.compareTo(maxValues.currentResult) > 0)
                    maxValues.currentResult = stats.currentResult;

                // Compared with less-than, so this keeps the minimum, which replaces the default
                // only when a result is below it.
                if (stats.currentResult.compareTo(maxNegativeValues.currentResult) < 0)
                    maxNegativeValues.currentResult = stats.currentResult;

                if (stats.totalBet.compareTo(maxValues.totalBet) > 0)
                    maxValues.totalBet = stats.totalBet;

                if (stats.totalIn.compareTo(maxValues.totalIn) > 0)
                    maxValues.totalIn = stats.totalIn;

                if (stats.totalOut.compareTo(maxValues.totalOut) > 0)
                    maxValues.totalOut = stats.totalOut;

                if (stats.totalGames.compareTo(maxValues.totalGames) > 0)
                    maxValues.totalGames = stats.totalGames;

                if (stats.averageBet.compareTo(maxValues.averageBet) > 0)
                    maxValues.averageBet = stats.averageBet;
            }
        }
    }

    /**
     * The fragment calls this before notifyDataSetChanged, so rebound rows see the maxima of the
     * current list.
     */
    public void updateValues()
    {
        updateMaxValue();
    }

    public static class MachineStatisticsByManufacturerHolder extends BaseViewHolder<UIStatisticsByManufacturer> {
        private Context mContext;
        private TextView tvValue;
        private ColoredFillBar cfbValue;
        private Callback mCallback;

		/**
		 * Built in each holder with the default locale: exactly two fraction digits for most
		 * statistics, none for game counts.
		 */
		private NumberFormat decimalFormat = null;
		private NumberFormat integerFormat = null;

        public MachineStatisticsByManufacturerHolder(Context context, View itemView, Callback callback) {
            super(itemView);

            mContext = context;
            mCallback = callback;

            tvValue = itemView.findViewById(R.id.tv_value);
            cfbValue = itemView.findViewById(R.id.cfb_value);

            if (decimalFormat == null) {
            	decimalFormat = NumberFormat.getNumberInstance();
            	decimalFormat.setMinimumFractionDigits(2);
				decimalFormat.setMaximumFractionDigits(2);
            }

            if (integerFormat == null)
			{
				integerFormat = NumberFormat.getNumberInstance();
				integerFormat.setMaximumFractionDigits(0);
			}
        }

        @Override
        public void bind(UIStatisticsByManufacturer data) {
            tvValue.setText(data.manufacturer);
            // Set back to the decimal format on every bind because holders are recycled, and the
            // games case swaps in the integer format, which would otherwise stay on the row.
            cfbValue.setNumberFormat(decimalFormat);
            // A tab value that matches no case leaves the bar's previous max and value in place;
            // only the label and the format change.
            switch (mCallback.getStatisticsToDisplay())
            {
                case Constants.StatisticsTabs.RESULT: //Current Result
                    // A negative result is scaled against the most negative one.
                    cfbValue.setMaxValue(data.result.currentResult.signum() < 0 ? maxNegativeValues.currentResult : maxValues.currentResult);
                    cfbValue.setValue(data.result.currentResult);
                    break;
                case Constants.StatisticsTabs.BET: //Total Bet
                    cfbValue.setMaxValue(maxValues.totalBet);
                    cfbValue.setValue(data.result.totalBet);
                    break;
                case Constants.StatisticsTabs.IN: //Total In
                    cfbValue.setMaxValue(maxValues.totalIn);
                    cfbValue.setValue(data.result.totalIn);
                    break;
                case Constants.StatisticsTabs.OUT: //Total Out
                    cfbValue.setMaxValue(maxValues.totalOut);
                    cfbValue.setValue(data.result.totalOut);
                    break;
                case Constants.StatisticsTabs.GAMES: //Total Games
                    cfbValue.setNumberFormat(integerFormat);
                    cfbValue.setMaxValue(maxValues.totalGames);
                    cfbValue.setValue(data.result.totalGames);
                    break;
                case Constants.StatisticsTabs.AVG_BET: //Average Bet
                    cfbValue.setMaxValue(maxValues.averageBet);
                    cfbValue.setValue(data.result.averageBet);
                    break;
            }
        }
    }

}
