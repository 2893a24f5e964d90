/*
 * Shows a location overview as a RecyclerView list whose rows come in four layouts. Each BaseModel
 * reports its own view type, which picks both the row layout and the holder class that fills it;
 * onBindViewHolder then passes the item at that position to the holder's bind. The gaming results
 * row shows current values next to comparison values and forwards taps to an ActionsHandler
 * supplied by the caller. The adapter keeps the caller's list reference, so the caller must notify
 * the adapter after changing that list.
 */
package com.velmemex.revolution.view.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.ComparedGamingResults;
import com.velmemex.revolution.model.ui.RewardingResults;
import com.velmemex.revolution.model.ui.Statistics;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;

import java.util.List;

/**
 * Holds no per-row state of its own; every row's content is derived from the list item at bind
 * time.
 */
public class OverviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Passed to every holder, which uses it for string resources and for the formatting helpers.
     */
    public Context mContext;
    private LayoutInflater mInflater;
    /**
     * Items may be of different BaseModel subclasses; each item's view type must match its class
     * so that the holder built for it can bind it.
     */
    private List<? extends BaseModel> mList;
    /**
     * May be null; only GamingResultsHolder receives it, and it checks for null on every click.
     */
    private ActionsHandler mActionsHandler;

    /**
     * The inflater is created once from the context and reused for every row created later.
     */
    public OverviewAdapter(Context context, List<? extends BaseModel> list, ActionsHandler actionsHandler) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mActionsHandler = actionsHandler;
        mContext = context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types as returned by BaseModel.getViewType()
        switch (viewType) {
            case Constants.ViewType.GAMING_RESULTS:
                // The last argument is false because RecyclerView attaches the row view to the
                // parent itself.
                return new GamingResultsHolder(mContext, mInflater.inflate(R.layout.row_gaming_results, parent, false), mActionsHandler);
            case Constants.ViewType.OPERATIONAL:
                return new OperationalHolder(mContext, mInflater.inflate(R.layout.row_operational, parent, false));
            case Constants.ViewType.REWARDING_RESULTS:
                return new RewardingResultsHolder(mContext, mInflater.inflate(R.layout.row_rewarding_results, parent, false));
            case Constants.ViewType.STATISTICS:
                return new StatisticsHolder(mContext, mInflater.inflate(R.layout.row_statistics, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The holder is used as a raw type, so this call depends on getItemViewType and
        // onCreateViewHolder pairing each view type with the holder written for that model class.
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item, so items of different kinds can be mixed in any order
        // in the list.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Implemented by the screen that owns the list, which receives taps from the gaming results
     * row.
     */
    public interface ActionsHandler {

        void onGamingResultsDetails();

        /**
         * Receives one of the fixed strings "TOTAL_IN", "BILL_IN", "KEY_IN" or "TOTAL_OUT",
         * depending on which line of the gaming results row was tapped.
         */
        void onViewStatistics(String balanceType);
    }

    /**
     * Shows each gaming figure twice: the value for the current period and the value it is
     * compared against.
     */
    public static class GamingResultsHolder extends BaseViewHolder<ComparedGamingResults> {

        private Context mContext;

        private ActionsHandler mActionsHandler;

        private TextView tvCurrentResultValue;
        private TextView tvCurrentResultComparingValue;

        /**
         * Containers around the matching value views; four of them are made clickable in bind,
         * while bet and win have no container.
         */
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
        private MaterialButton btnDetails;

        /**
         * Looks up all views once, when the holder is created, so rebinding a recycled row only
         * rewrites text and listeners.
         */
        public GamingResultsHolder(Context context, View itemView, ActionsHandler actionsHandler) {
            super(itemView);
            mContext = context;

            mActionsHandler = actionsHandler;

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

            btnDetails = itemView.findViewById(R.id.btn_details);

        }

        @Override
        public void bind(ComparedGamingResults item) {
            // Each current figure is written into its TextView by UIFormatUtils.formatResult
            // rather than returned as text.
            UIFormatUtils.formatResult(mContext, tvCurrentResultValue, item.currentResult.currentResult);
            UIFormatUtils.formatResult(mContext, tvTotalInValue, item.currentResult.totalIn);
            UIFormatUtils.formatResult(mContext, tvBillInValue, item.currentResult.billIn);
            UIFormatUtils.formatResult(mContext, tvKeyInValue, item.currentResult.keyIn);
            UIFormatUtils.formatResult(mContext, tvTotalOutValue, item.currentResult.totalOut);
            UIFormatUtils.formatResult(mContext, tvTotalBetValue, item.currentResult.totalBet);
            UIFormatUtils.formatResult(mContext, tvTotalWinValue, item.currentResult.totalWin);

            // Both branches write all seven comparison fields, so a recycled row never keeps
            // comparison values from the item it showed before.
            if (item.comparingResult != null) {
                UIFormatUtils.formatResult(mContext, tvCurrentResultComparingValue, item.comparingResult.currentResult);
                UIFormatUtils.formatResult(mContext, tvTotalInComparingValue, item.comparingResult.totalIn);
                UIFormatUtils.formatResult(mContext, tvBillInComparingValue, item.comparingResult.billIn);
                UIFormatUtils.formatResult(mContext, tvKeyInComparingValue, item.comparingResult.keyIn);
                UIFormatUtils.formatResult(mContext, tvTotalOutComparingValue, item.comparingResult.totalOut);
                UIFormatUtils.formatResult(mContext, tvTotalBetComparingValue, item.comparingResult.totalBet);
                UIFormatUtils.formatResult(mContext, tvTotalWinComparingValue, item.comparingResult.totalWin);
            } else {
                // With no comparison data, each comparison column shows the N/A label string.
                tvCurrentResultComparingValue.setText(mContext.getString(R.string.n_a_label));
                tvTotalInComparingValue.setText(mContext.getString(R.string.n_a_label));
                tvBillInComparingValue.setText(mContext.getString(R.string.n_a_label));
                tvKeyInComparingValue.setText(mContext.getString(R.string.n_a_label));
                tvTotalOutComparingValue.setText(mContext.getString(R.string.n_a_label));
                tvTotalBetComparingValue.setText(mContext.getString(R.string.n_a_label));
                tvTotalWinComparingValue.setText(mContext.getString(R.string.n_a_label));
            }

            // Listeners are reassigned on every bind but do not depend on the item; the handler is
            // checked when the tap happens, not when the row is bound.
            btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionsHandler != null) {
                        mActionsHandler.onGamingResultsDetails();
                    }
                }
            });

            // Tapping the Total In line asks the handler for statistics on "TOTAL_IN"; the three
            // listeners below follow the same pattern with their own key.
            totalInHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionsHandler != null) {
                        mActionsHandler.onViewStatistics("TOTAL_IN");
                    }
                }
            });

            billInHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionsHandler != null) {
                        mActionsHandler.onViewStatistics("BILL_IN");
                    }
                }
            });

            keyInHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionsHandler != null) {
                        mActionsHandler.onViewStatistics("KEY_IN");
                    }
                }
            });

            totalOutHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionsHandler != null) {
                        mActionsHandler.onViewStatistics("TOTAL_OUT");
                    }
                }
            });
        }
    }

    /**
     * Shows the three operational counts of online locations, online slots and occupancy.
     */
    public static class OperationalHolder extends BaseViewHolder<Operational> {

        private Context mContext;

        private TextView tvOnlineLocationsLabel;
        private TextView tvOnlineLocationsValue;

        private TextView tvOnlineSlotsLabel;
        private TextView tvOnlineSlotsValue;

        private TextView tvOccupancyLabel;
        private TextView tvOccupancyValue;


        public OperationalHolder(Context context, View itemView) {
            super(itemView);
            // Held for consistency with the other holders; bind here does not read it.
            mContext = context;

            tvOnlineLocationsLabel = itemView.findViewById(R.id.tv_online_locations_label);
            tvOnlineLocationsValue = itemView.findViewById(R.id.tv_online_locations_value);

            tvOnlineSlotsLabel = itemView.findViewById(R.id.tv_online_slots_label);
            tvOnlineSlotsValue = itemView.findViewById(R.id.tv_online_slots_value);

            tvOccupancyLabel = itemView.findViewById(R.id.tv_occupancy_label);
            tvOccupancyValue = itemView.findViewById(R.id.tv_occupancy_value);
        }

        @Override
        public void bind(Operational item) {
            // Counts are shown with String.valueOf and no grouping, so 1234 appears as "1234".
            tvOnlineLocationsValue.setText(String.valueOf(item.onlineLocations));
            tvOnlineSlotsValue.setText(String.valueOf(item.onlineSlots));
            tvOccupancyValue.setText(String.valueOf(item.occupancyCount));
        }
    }

    /**
     * Shows the number of jackpots paid and their total value, each formatted in a different way.
     */
    public static class RewardingResultsHolder extends BaseViewHolder<RewardingResults> {

        private Context mContext;

        private TextView tvJackpotsPaidValue;
        private TextView tvTotalJackpotsValue;

        public RewardingResultsHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;

            tvJackpotsPaidValue = itemView.findViewById(R.id.tv_jackpots_paid_value);
            tvTotalJackpotsValue = itemView.findViewById(R.id.tv_total_jackpots_value);
        }

        @Override
        public void bind(RewardingResults item) {
            // The paid count goes through FormatUtils.formatValue, which returns text, while the
            // total value below goes through UIFormatUtils.formatResult, which writes into the
            // view itself.
            tvJackpotsPaidValue.setText(FormatUtils.formatValue(item.jackpotsPaid));
            UIFormatUtils.formatResult(mContext, tvTotalJackpotsValue, item.jackpotsValue);
        }
    }

    /**
     * Shows average bet, total games played and hold as a percentage of drop.
     */
    public static class StatisticsHolder extends BaseViewHolder<Statistics> {

        private Context mContext;

        private TextView tvAverageBetValue;
        private TextView tvTotalGamesValue;
        private TextView tvHoldDropPerValue;

        public StatisticsHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;

            tvAverageBetValue = itemView.findViewById(R.id.tv_average_bet_value);
            tvTotalGamesValue = itemView.findViewById(R.id.tv_total_games_value);
            tvHoldDropPerValue = itemView.findViewById(R.id.tv_hold_drop_per_value);
        }

        @Override
        public void bind(Statistics item) {
            // The average bet uses the same result formatting as the money figures in the gaming
            // results row.
            UIFormatUtils.formatResult(mContext, tvAverageBetValue, item.averageBet);
            tvTotalGamesValue.setText(FormatUtils.formatValue(item.totalGames));
            // FormatUtils.formatPercentage turns the hold share into display text, which is then
            // set directly on the view.
            tvHoldDropPerValue.setText(FormatUtils.formatPercentage(item.holdPercentageOfDrop));
        }
    }
}
