/*
 * Builds the overview screen's list. Each model in the list reports its own view type, and
 * onCreateViewHolder maps that type to one of four row holders, each with its own layout.
 * onBindViewHolder then hands the model at that position to the holder's bind. Only the
 * gaming-results row receives the shared ActionsHandler, and its clickable areas forward taps to
 * it. The other three holders only write formatted numbers into text views. The list is stored as
 * given, so its current contents decide the row count and each row's layout.
 */
package com.velmemex.revolution.view.overview;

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

public class OverviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

  /**
   * Read directly by getItemCount, getItemViewType and onBindViewHolder, so it is the caller's
   * list, not a copy. Every element's getViewType must match one of the four types handled in
   * onCreateViewHolder.
   */
  private List<? extends BaseModel> mList;
  private LayoutInflater mInflater;
  /**
   * Passed on only to GamingResultsHolder. It may be null; that holder checks it before each tap
   * is forwarded.
   */
  private ActionsHandler mActionsHandler;
  /**
   * Handed to each holder. The gaming, rewarding and statistics holders use it for formatting and
   * for string resources. The same context also produced mInflater.
   */
  public Context mContext;

  public OverviewAdapter(Context context, List<? extends BaseModel> list,
      ActionsHandler actionsHandler) {
    mList = list;
    mInflater = LayoutInflater.from(context);
    mActionsHandler = actionsHandler;
    mContext = context;
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Switches on the value from getItemViewType, which is the model's own getViewType. For
    // example, a model reporting Constants.ViewType.STATISTICS gets a StatisticsHolder inflated
    // from row_statistics. Every layout is inflated with attachToRoot false because the
    // RecyclerView attaches the row itself.
    switch (viewType) {
      case Constants.ViewType.GAMING_RESULTS:
        return new GamingResultsHolder(mContext,
            mInflater.inflate(R.layout.row_gaming_results, parent, false), mActionsHandler);
      case Constants.ViewType.REWARDING_RESULTS:
        return new RewardingResultsHolder(mContext,
            mInflater.inflate(R.layout.row_rewarding_results, parent, false));
      case Constants.ViewType.OPERATIONAL:
        return new OperationalHolder(mContext,
            mInflater.inflate(R.layout.row_operational, parent, false));
      case Constants.ViewType.STATISTICS:
        return new StatisticsHolder(mContext,
            mInflater.inflate(R.layout.row_statistics, parent, false));
    }
    return null;
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    // The holder was created from this same model's view type, so bind normally receives the model
    // class that holder expects. A model whose view type does not match its class would fail with
    // a ClassCastException inside bind.
    holder.bind(mList.get(position));
  }

  @Override
  public int getItemViewType(int position) {
    return mList.get(position).getViewType();
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  // Handlers/Listeners
  public interface ActionsHandler {

    /**
     * Called when any of the six gaming-result value areas is tapped: current result, total in,
     * bill in, key in, total out or total bet.
     */
    void onGamingResultsDetails();

    /**
     * Receives a result type as a string; the gaming-results row's details button passes
     * "CURRENT_RESULT".
     */
    void onViewStatistics(String resultType);
  }

  // ViewHolders
  public static class GamingResultsHolder extends BaseViewHolder<ComparedGamingResults> {

    private ActionsHandler mActionsHandler;
    private Context mContext;
    /**
     * Clickable containers around each value pair. Total win has no container here, so its values
     * are not wired to any tap.
     */
    private View currentResultHolder;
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
    private View totalBetHolder;
    private TextView tvTotalBetValue;
    private TextView tvTotalBetComparingValue;
    private TextView tvTotalWinValue;
    private TextView tvTotalWinComparingValue;
    private MaterialButton btnDetails;

    /**
     * Looks every view up once, so bind, which runs each time the holder is recycled, only writes
     * text and listeners.
     */
    public GamingResultsHolder(Context context, @NonNull View itemView,
        ActionsHandler actionsHandler) {
      super(itemView);
      mContext = context;
      mActionsHandler = actionsHandler;

      currentResultHolder = itemView.findViewById(R.id.current_result_holder);
      tvCurrentResultValue = itemView.findViewById(R.id.tv_current_result_value);
      tvCurrentResultComparingValue = itemView
          .findViewById(R.id.tv_current_result_comparing_value);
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
      totalBetHolder = itemView.findViewById(R.id.total_bet_holder);
      tvTotalBetValue = itemView.findViewById(R.id.tv_total_bet_value);
      tvTotalBetComparingValue = itemView.findViewById(R.id.tv_total_bet_comparing_value);
      tvTotalWinValue = itemView.findViewById(R.id.tv_total_win_value);
      tvTotalWinComparingValue = itemView.findViewById(R.id.tv_total_win_comparing_value);
      btnDetails = itemView.findViewById(R.id.btn_details);
    }

    /**
     * Fills the current column from currentResult and the comparing column from comparingResult,
     * sending each amount through UIFormatUtils.formatResult with its target view. currentResult
     * is dereferenced without a check; comparingResult may be null.
     */
    @Override
    public void bind(ComparedGamingResults comparedGamingResults) {
      // MAIN RESULT
      UIFormatUtils.formatResult(mContext, tvCurrentResultValue,
          comparedGamingResults.currentResult.currentResult);
      UIFormatUtils.formatResult(mContext, tvTotalInValue,
          comparedGamingResults.currentResult.totalIn);
      UIFormatUtils.formatResult(mContext, tvBillInValue,
          comparedGamingResults.currentResult.billIn);
      UIFormatUtils.formatResult(mContext, tvKeyInValue,
          comparedGamingResults.currentResult.keyIn);
      UIFormatUtils.formatResult(mContext, tvTotalOutValue,
          comparedGamingResults.currentResult.totalOut);
      UIFormatUtils.formatResult(mContext, tvTotalBetValue,
          comparedGamingResults.currentResult.totalBet);
      UIFormatUtils.formatResult(mContext, tvTotalWinValue,
          comparedGamingResults.currentResult.totalWin);

      // COMPARING RESULT
      if (comparedGamingResults.comparingResult != null) {
        UIFormatUtils.formatResult(mContext, tvCurrentResultComparingValue,
            comparedGamingResults.comparingResult.currentResult);
        UIFormatUtils.formatResult(mContext, tvTotalInComparingValue,
            comparedGamingResults.comparingResult.totalIn);
        UIFormatUtils.formatResult(mContext, tvBillInComparingValue,
            comparedGamingResults.comparingResult.billIn);
        UIFormatUtils.formatResult(mContext, tvKeyInComparingValue,
            comparedGamingResults.comparingResult.keyIn);
        UIFormatUtils.formatResult(mContext, tvTotalOutComparingValue,
            comparedGamingResults.comparingResult.totalOut);
        UIFormatUtils.formatResult(mContext, tvTotalBetComparingValue,
            comparedGamingResults.comparingResult.totalBet);
        UIFormatUtils.formatResult(mContext, tvTotalWinComparingValue,
            comparedGamingResults.comparingResult.totalWin);
      } else {
        // Holders are recycled. Without this branch, a row with no comparing data would keep the
        // comparing values from the last model it showed, so every comparing field is overwritten
        // with the n/a label.
        tvCurrentResultComparingValue.setText(mContext.getString(R.string.n_a_label));
        tvTotalInComparingValue.setText(mContext.getString(R.string.n_a_label));
        tvBillInComparingValue.setText(mContext.getString(R.string.n_a_label));
        tvKeyInComparingValue.setText(mContext.getString(R.string.n_a_label));
        tvTotalOutComparingValue.setText(mContext.getString(R.string.n_a_label));
        tvTotalBetComparingValue.setText(mContext.getString(R.string.n_a_label));
        tvTotalWinComparingValue.setText(mContext.getString(R.string.n_a_label));
      }

      // INTERACTION
      btnDetails.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Listeners are set again on every bind and replace the previous ones. The null check
          // lets this row work when no handler was supplied. Note that the details button asks for
          // statistics of the current result, not for onGamingResultsDetails.
          if (mActionsHandler != null) {
            mActionsHandler.onViewStatistics("CURRENT_RESULT");
          }
        }
      });

      // All six value containers lead to the same details callback, so a tap anywhere on a value
      // pair acts as one target.
      currentResultHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mActionsHandler != null) {
            mActionsHandler.onGamingResultsDetails();
          }
        }
      });

      totalInHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mActionsHandler != null) {
            mActionsHandler.onGamingResultsDetails();
          }
        }
      });

      billInHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mActionsHandler != null) {
            mActionsHandler.onGamingResultsDetails();
          }
        }
      });

      keyInHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mActionsHandler != null) {
            mActionsHandler.onGamingResultsDetails();
          }
        }
      });

      totalOutHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mActionsHandler != null) {
            mActionsHandler.onGamingResultsDetails();
          }
        }
      });

      totalBetHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mActionsHandler != null) {
            mActionsHandler.onGamingResultsDetails();
          }
        }
      });
    }
  }

  /**
   * Shows the number of paid jackpots as a plain count and the jackpot total as a formatted
   * amount.
   */
  public static class RewardingResultsHolder extends BaseViewHolder<RewardingResults> {

    private Context mContext;
    private TextView tvJackpotsPaidValue;
    private TextView tvTotalJackpotsValue;

    public RewardingResultsHolder(Context context, @NonNull View itemView) {
      super(itemView);
      mContext = context;

      tvJackpotsPaidValue = itemView.findViewById(R.id.tv_jackpots_paid_value);
      tvTotalJackpotsValue = itemView.findViewById(R.id.tv_total_jackpots_value);
    }

    @Override
    public void bind(RewardingResults rewardingResults) {
      // The count goes through FormatUtils.formatValue. The amount uses UIFormatUtils.formatResult
      // with the context and view, the same routine used for the gaming results.
      tvJackpotsPaidValue.setText(FormatUtils.formatValue(rewardingResults.jackpotsPaid));
      UIFormatUtils.formatResult(mContext, tvTotalJackpotsValue, rewardingResults.jackpotsValue);
    }
  }

  /**
   * Writes the online-location, online-slot and occupancy counts as plain decimal text through
   * String.valueOf, with no number formatting.
   */
  public static class OperationalHolder extends BaseViewHolder<Operational> {

    private Context mContext;
    private TextView tvOnlineLocationsLabel;
    private TextView tvOnlineLocationsValue;
    private TextView tvOnlineSlotsLabel;
    private TextView tvOnlineSlotsValue;
    private TextView tvOccupancyLabel;
    private TextView tvOccupancyValue;

    public OperationalHolder(Context context, @NonNull View itemView) {
      super(itemView);
      mContext = context;

      tvOnlineLocationsLabel = itemView.findViewById(R.id.tv_online_locations_label);
      tvOnlineLocationsValue = itemView.findViewById(R.id.tv_online_locations_value);
      tvOnlineSlotsLabel = itemView.findViewById(R.id.tv_online_slots_label);
      tvOnlineSlotsValue = itemView.findViewById(R.id.tv_online_slots_value);
      tvOccupancyLabel = itemView.findViewById(R.id.tv_occupancy_label);
      tvOccupancyValue = itemView.findViewById(R.id.tv_occupancy_value);
    }

    @Override
    public void bind(Operational operational) {
      tvOnlineLocationsValue.setText(String.valueOf(operational.onlineLocations));
      tvOnlineSlotsValue.setText(String.valueOf(operational.onlineSlots));
      tvOccupancyValue.setText(String.valueOf(operational.occupancyCount));
    }
  }

  public static class StatisticsHolder extends BaseViewHolder<Statistics> {

    private Context mContext;
    private TextView tvAverageBetValue;
    private TextView tvTotalGamesValue;
    private TextView tvHoldDropPerValue;

    public StatisticsHolder(Context context, @NonNull View itemView) {
      super(itemView);
      mContext = context;

      tvAverageBetValue = itemView.findViewById(R.id.tv_average_bet_value);
      tvTotalGamesValue = itemView.findViewById(R.id.tv_total_games_value);
      tvHoldDropPerValue = itemView.findViewById(R.id.tv_hold_drop_per_value);
    }

    /**
     * Uses a different helper for each value: the average bet as an amount, total games as a
     * count, and hold as a percentage of drop.
     */
    @Override
    public void bind(Statistics statistics) {
      UIFormatUtils.formatResult(mContext, tvAverageBetValue, statistics.averageBet);
      tvTotalGamesValue.setText(FormatUtils.formatValue(statistics.totalGames));
      tvHoldDropPerValue.setText(FormatUtils.formatPercentage(statistics.holdPercentageOfDrop));
    }
  }
}
