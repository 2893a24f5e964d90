/*
 * Lists the most-played machines on top of EndlessRVAdapter, which provides mContext, mInflater
 * and mList. Models reporting TOP_PLAYED_SLOTS get a TopPlayingMachineHolder, which fills in the
 * name, producer, location and result amounts, and highlights a positive total bet. Other view
 * types, and all binding, go to EndlessRVAdapter. Tapping a row passes the machine's client id,
 * location id, the location name and the machine itself to the MachinesActionHandler given to the
 * constructor.
 */
package com.velmemex.revolution.view.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UITopPlayedMachine;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.machines.MachinesActionHandler;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.math.BigDecimal;
import java.util.List;

public class TopPlayedMachinesAdapter extends EndlessRVAdapter {

  /**
   * Handed to every TopPlayingMachineHolder. It may be null, since the holder checks it before
   * forwarding a tap.
   */
  protected MachinesActionHandler machinesActionHandler;

  public TopPlayedMachinesAdapter(Context context,
      List<? extends BaseModel> list, MachinesActionHandler machinesActionHandler) {
    super(context, list);
    this.machinesActionHandler = machinesActionHandler;
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    switch (viewType) {
      case Constants.ViewType.TOP_PLAYED_SLOTS:
        return new TopPlayingMachineHolder(mContext,
            mInflater.inflate(R.layout.row_top_played_machine, parent, false),
            machinesActionHandler);
    }
    // View types other than TOP_PLAYED_SLOTS are created by EndlessRVAdapter.
    return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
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

  // ViewHolders
  public static class TopPlayingMachineHolder extends BaseViewHolder<UITopPlayedMachine> {

    private Context mContext;
    private MachinesActionHandler machinesActionHandler;
    private View rowView;
    private TextView tvName;
    private TextView tvProducer;
    private TextView tvLocation;
    private TextView tvCurrentCredit;
    private TextView tvLastBet;
    private TextView tvTotalBet;
    private TextView tvTotalIn;
    private TextView tvTotalGames;

    /**
     * Finds all views once, so that each later bind only writes text, backgrounds and a listener.
     */
    public TopPlayingMachineHolder(Context context, @NonNull View itemView,
        MachinesActionHandler machinesActionHandler) {
      super(itemView);
      mContext = context;
      this.machinesActionHandler = machinesActionHandler;

      rowView = itemView.findViewById(R.id.row_view);
      tvName = itemView.findViewById(R.id.tv_name);
      tvProducer = itemView.findViewById(R.id.tv_producer);
      tvLocation = itemView.findViewById(R.id.tv_location_line);
      tvCurrentCredit = itemView.findViewById(R.id.tv_current_credit_value);
      tvLastBet = itemView.findViewById(R.id.tv_last_bet_value);
      tvTotalBet = itemView.findViewById(R.id.tv_total_bet_value);
      tvTotalIn = itemView.findViewById(R.id.tv_total_in_value);
      tvTotalGames = itemView.findViewById(R.id.tv_total_games_value);
    }


    @Override
    public void bind(final UITopPlayedMachine topPlayedMachine) {
      tvName.setText(topPlayedMachine.machine.formatMachineNumber(mContext));
      tvProducer.setText(topPlayedMachine.machine.formatProducer(mContext));
      tvLocation.setText(topPlayedMachine.location.address.getDisplayAddress());
      tvCurrentCredit.setText(FormatUtils.formatResult(topPlayedMachine.result.currentCredit));
      tvLastBet.setText(FormatUtils.formatResult(topPlayedMachine.result.lastBet));
      tvTotalBet.setText(FormatUtils.formatResult(topPlayedMachine.result.totalBet));
      // BigDecimal has no > operator, so compareTo is used. For example, a totalBet of 12.50
      // compares as 1 and gets the positive background, while 0 or any negative amount takes the
      // else branch.
      if (topPlayedMachine.result.totalBet.compareTo(BigDecimal.ZERO) > 0) {
        tvTotalBet.setBackground(
            ContextCompat.getDrawable(mContext, R.drawable.positive_value_bg));
      } else {
        // Holders are recycled, so without clearing, a row reused from a positive-bet machine
        // would keep the highlight.
        tvTotalBet.setBackground(null);
      }
      tvTotalIn.setText(FormatUtils.formatResult(topPlayedMachine.result.totalIn));
      tvTotalGames.setText(FormatUtils.formatValue(topPlayedMachine.result.totalGames));

      // A new listener on each bind makes the tap report the machine this row currently shows, not
      // one from an earlier bind.
      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (machinesActionHandler != null) {
            machinesActionHandler.onSlotDetails(topPlayedMachine.machine.clientId,
                topPlayedMachine.machine.locationId, topPlayedMachine.location.name,
                topPlayedMachine.machine);
          }
        }
      });
    }
  }
}
