/*
 * Feeds a RecyclerView with overview rows of three kinds: compared gaming results, rewarding
 * results and statistics. Each model in the list reports its own view type, getItemViewType passes
 * it on, and onCreateViewHolder uses it to inflate the matching row layout and build that row's
 * holder. onBindViewHolder then hands the model at that position to the holder's bind, which
 * writes its values into the row's TextViews through FormatUtils and UIFormatUtils. The list is
 * held by reference, so a caller that changes it must notify the adapter.
 */
package com.velmemex.revolution.view.machines;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.ComparedGamingResults;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.RewardingResults;
import com.velmemex.revolution.model.ui.Statistics;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;

import java.util.List;

/**
 * Typed on the raw BaseViewHolder so one adapter can hold holders bound to different model
 * classes.
 */
public class OverviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /* Hold a reference to the adapter's inflater */
    private LayoutInflater mInflater;

    /* Context */
    public Context mContext;

    /* Internal List */
    private List<? extends BaseModel> mList;

    /* Interface declaration */
    public interface ActionsHandler {}

    /* Adapter's constructor */
    public OverviewAdapter(Context context, List<? extends BaseModel> list) {
        // The list is stored, not copied, so getItemCount and binding always read its current
        // contents.
        mList = list;
        mInflater = LayoutInflater.from(context);

        // Kept for the holders, which pass it to UIFormatUtils.formatResult for every formatted
        // value.
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is what getItemViewType returned, that is the model's own getViewType, so the
        // model decides both the layout and the holder class.
        switch (viewType) {

            /* Gaming results */
            case Constants.ViewType.GAMING_RESULTS:
                return new GamingResultsHolder(mContext, mInflater.inflate(R.layout.row_machine_gaming_results, parent, false));

            /* Rewarding results */
            case Constants.ViewType.REWARDING_RESULTS:
                return new RewardingResultsHolder(mContext, mInflater.inflate(R.layout.row_rewarding_results, parent, false));

            /* Statistics */
            case Constants.ViewType.STATISTICS:
                return new StatisticsHolder(mContext, mInflater.inflate(R.layout.row_machine_statistics, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The raw holder type accepts any model; this works because the holder was created for the
        // view type of the model at this same position, so each model's getViewType must match the
        // class its holder binds.
        holder.bind(mList.get(position));
    }

    /**
     * Returning the model's type lets RecyclerView keep a separate pool for each row kind, so a
     * recycled holder is only reused for a model of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     -------------------------------------------------------------------------------------------
     Custom view holders...
     -------------------------------------------------------------------------------------------
     */

    /* ViewHolder class for the Gaming results */
    public static class GamingResultsHolder extends BaseViewHolder<ComparedGamingResults> {

        private Context mContext;

        /* Container for all the TextViews */
        private TextView tvCurrentResultValue;
        private TextView tvCurrentResultComparingValue;

        private View totalInHolder;
        private TextView tvTotalInValue;
        private TextView tvTotalInComparingValue;

        private View billInHolder;
        private TextView tvBillInValue;
        private TextView tvBillInComparingValue;

        private View keyInHolder;
        private TextView tvKeyInValue;
        private TextView tvKeyInComparingValue;

        private View totalOutHolder;
        private TextView tvTotalOutValue;
        private TextView tvTotalOutComparingValue;

        private TextView tvTotalBetValue;
        private TextView tvTotalBetComparingValue;

        private TextView tvTotalWinValue;
        private TextView tvTotalWinComparingValue;

        /**
         * All lookups happen once here, so bind does no view searching each time the row is
         * recycled.
         */
        public GamingResultsHolder(Context context, View itemView) {
            super(itemView);

            /* Set the Context */
            mContext = context;

            /* Set the internal views */
            tvCurrentResultValue = itemView.findViewById(R.id.tv_current_result_value);
            tvCurrentResultComparingValue = itemView.findViewById(R.id.tv_current_result_comparing_value);

            totalInHolder = itemView.findViewById(R.id.total_in_holder);
            tvTotalInValue = itemView.findViewById(R.id.tv_total_in_value);
            tvTotalInComparingValue = itemView.findViewById(R.id.tv_total_in_comparing_value);

            billInHolder = itemView.findViewById(R.id.bill_in_holder);
            tvBillInValue = itemView.findViewById(R.id.tv_bill_in_value);
            tvBillInComparingValue = itemView.findViewById(R.id.tv_bill_in_comparing_value);

            keyInHolder = itemView.findViewById(R.id.key_in_holder);
            tvKeyInValue = itemView.findViewById(R.id.tv_key_in_value);
            tvKeyInComparingValue = itemView.findViewById(R.id.tv_key_in_comparing_value);

            totalOutHolder = itemView.findViewById(R.id.total_out_holder);
            tvTotalOutValue = itemView.findViewById(R.id.tv_total_out_value);
            tvTotalOutComparingValue = itemView.findViewById(R.id.tv_total_out_comparing_value);

            tvTotalBetValue = itemView.findViewById(R.id.tv_total_bet_value);
            tvTotalBetComparingValue = itemView.findViewById(R.id.tv_total_bet_comparing_value);

            tvTotalWinValue = itemView.findViewById(R.id.tv_total_win_value);
            tvTotalWinComparingValue = itemView.findViewById(R.id.tv_total_win_comparing_value);
        }

        @Override
        public void bind(ComparedGamingResults data) {

            /* Parse the data and format it onto the TextViews */
            UIFormatUtils.formatResult(mContext, tvCurrentResultValue, data.currentResult.currentResult);
            // Each current value goes to its own TextView; formatResult is given the TextView
            // itself rather than returning text.
            UIFormatUtils.formatResult(mContext, tvTotalInValue, data.currentResult.totalIn);
            UIFormatUtils.formatResult(mContext, tvBillInValue, data.currentResult.billIn);
            UIFormatUtils.formatResult(mContext, tvKeyInValue, data.currentResult.keyIn);
            UIFormatUtils.formatResult(mContext, tvTotalOutValue, data.currentResult.totalOut);
            UIFormatUtils.formatResult(mContext, tvTotalBetValue, data.currentResult.totalBet);
            UIFormatUtils.formatResult(mContext, tvTotalWinValue, data.currentResult.totalWin);

            /* Check if we have a comparing result to show */
            if (data.comparingResult != null) {
                // Holders are recycled, so both branches set visibility: a holder that last showed
                // a comparison must hide the second column when bound to a row without one, and
                // the reverse.
                tvCurrentResultComparingValue.setVisibility(View.VISIBLE);
                tvTotalInComparingValue.setVisibility(View.VISIBLE);
                tvBillInComparingValue.setVisibility(View.VISIBLE);
                tvKeyInComparingValue.setVisibility(View.VISIBLE);
                tvTotalOutComparingValue.setVisibility(View.VISIBLE);
                tvTotalBetComparingValue.setVisibility(View.VISIBLE);
                tvTotalWinComparingValue.setVisibility(View.VISIBLE);

                // The comparing values follow the seven current values field for field, in the
                // same order as above.
                UIFormatUtils.formatResult(mContext, tvCurrentResultComparingValue, data.comparingResult.currentResult);
                UIFormatUtils.formatResult(mContext, tvTotalInComparingValue, data.comparingResult.totalIn);
                UIFormatUtils.formatResult(mContext, tvBillInComparingValue, data.comparingResult.billIn);
                UIFormatUtils.formatResult(mContext, tvKeyInComparingValue, data.comparingResult.keyIn);
                UIFormatUtils.formatResult(mContext, tvTotalOutComparingValue, data.comparingResult.totalOut);
                UIFormatUtils.formatResult(mContext, tvTotalBetComparingValue, data.comparingResult.totalBet);
                UIFormatUtils.formatResult(mContext, tvTotalWinComparingValue, data.comparingResult.totalWin);
            } else {
                // GONE rather than INVISIBLE also frees the space the hidden values would take in
                // the layout.
                tvCurrentResultComparingValue.setVisibility(View.GONE);
                tvTotalInComparingValue.setVisibility(View.GONE);
                tvBillInComparingValue.setVisibility(View.GONE);
                tvKeyInComparingValue.setVisibility(View.GONE);
                tvTotalOutComparingValue.setVisibility(View.GONE);
                tvTotalBetComparingValue.setVisibility(View.GONE);
                tvTotalWinComparingValue.setVisibility(View.GONE);
            }
        }
    }

    /* ViewHolder class for the Rewarding results */
    public static class RewardingResultsHolder extends BaseViewHolder<RewardingResults> {

        private Context mContext;

        /* Container for all the TextViews */
        private TextView tvJackpotsPaidValue;
        private TextView tvTotalJackpotsValue;

        public RewardingResultsHolder(Context context, View itemView) {
            super(itemView);

            /* Set the Context */
            mContext = context;

            /* Set the internal views */
            tvJackpotsPaidValue = itemView.findViewById(R.id.tv_jackpots_paid_value);
            tvTotalJackpotsValue = itemView.findViewById(R.id.tv_total_jackpots_value);
        }

        @Override
        public void bind(RewardingResults data) {

            /* Parse the data and format it onto the TextViews */
            tvJackpotsPaidValue.setText(FormatUtils.formatValue(data.jackpotsPaid));
            // The jackpot count becomes plain text through FormatUtils.formatValue, while the
            // jackpot amount goes through formatResult like the values in the gaming row.
            UIFormatUtils.formatResult(mContext, tvTotalJackpotsValue, data.jackpotsValue);
        }
    }

    /* ViewHolder class for the Statistics */
    public static class StatisticsHolder extends BaseViewHolder<Statistics> {

        private Context mContext;

        /* Container for all the TextViews */
        private TextView tvAverageBetValue;
        private TextView tvTotalGamesValue;
        private TextView tvHoldDropPerValue;
        private TextView tvYieldPerValue;

        public StatisticsHolder(Context context, View itemView) {
            super(itemView);

            /* Set the Context */
            mContext = context;

            /* Set the internal views */
            tvAverageBetValue = itemView.findViewById(R.id.tv_average_bet_value);
            tvTotalGamesValue = itemView.findViewById(R.id.tv_total_games_value);
            tvHoldDropPerValue = itemView.findViewById(R.id.tv_hold_drop_per_value);
            tvYieldPerValue = itemView.findViewById(R.id.tv_yield_per_value);
        }

        @Override
        public void bind(Statistics data) {

            /* Parse the data and format it onto the TextViews */
            UIFormatUtils.formatResult(mContext, tvAverageBetValue, data.averageBet);
            // The games count uses formatValue like the jackpot count, and both percentage fields
            // use formatPercentage; only the average bet goes through formatResult with the
            // context.
            tvTotalGamesValue.setText(FormatUtils.formatValue(data.totalGames));
            tvHoldDropPerValue.setText(FormatUtils.formatPercentage(data.holdPercentageOfDrop));
            tvYieldPerValue.setText(FormatUtils.formatPercentage(data.yieldPercentageOfBet));
        }
    }
}
