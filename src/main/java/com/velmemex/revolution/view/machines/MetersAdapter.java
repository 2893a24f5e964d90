/*
 * Turns a list of models into recycler rows, building a meters row for the MACHINE_METERS view
 * type and handing any other type to EndlessRVAdapter. Each row's view type is read from its
 * model, so the list decides which holder is made. MetersHolder looks up its text views once and
 * fills them from the machine description and result totals of a UIMachineMeters.
 */
package com.velmemex.revolution.view.machines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIMachineMeters;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.util.List;

public class MetersAdapter extends EndlessRVAdapter
{

	public MetersAdapter(Context context, List<? extends BaseModel> list)
	{
		super(context, list);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			// Inflated without attaching to the parent, so the RecyclerView adds the row itself.
			case Constants.ViewType.MACHINE_METERS:
				return new MetersHolder(mContext, mInflater.inflate(R.layout.row_machine_meters, parent, false));
		}
		// Types other than MACHINE_METERS fall through to the base adapter's holders.
		return super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each model supplies its own view type, so a list can mix meters rows with row types the
		// base adapter builds.
		return mList.get(position).getViewType();
	}

	@Override
	public int getItemCount()
	{
		// The count is exactly the list size; no extra row is added here.
		return mList.size();
	}

	/**
	 * Holds one meters row; the bound item needs non-null machine and result objects, since bind
	 * reads fields from both.
	 */
	public static class MetersHolder extends BaseViewHolder<UIMachineMeters>
	{

		private TextView tvManufacturer;
		private TextView tvGameType;
		private TextView tvDenomination;
		private TextView tvCurrentCreditValue;
		private TextView tvBetValue;
		private TextView tvWinValue;
		private TextView tvYieldValue;
		private TextView tvInValue;
		private TextView tvOutValue;
		private TextView tvBillInValue;
		private TextView tvJackpotValue;
		private TextView tvTotalGamesValue;
		private TextView tvMechanicalInValue;
		private TextView tvMechanicalOutValue;
		private Context mContext;

		/**
		 * View lookups happen once per holder, and RecyclerView reuses the holder for every item
		 * later bound to it.
		 */
		public MetersHolder(Context mContext, View itemView)
		{
			super(itemView);
			this.mContext = mContext;
			tvManufacturer = itemView.findViewById(R.id.tv_manufacturer);
			tvGameType = itemView.findViewById(R.id.tv_game);
			tvDenomination = itemView.findViewById(R.id.tv_denomination);
			tvCurrentCreditValue = itemView.findViewById(R.id.tv_current_credit_value);
			tvBetValue = itemView.findViewById(R.id.tv_bet_value);
			tvWinValue = itemView.findViewById(R.id.tv_win_value);
			tvYieldValue = itemView.findViewById(R.id.tv_yield_value);
			tvInValue = itemView.findViewById(R.id.tv_in_value);
			tvOutValue = itemView.findViewById(R.id.tv_out_value);
			tvBillInValue = itemView.findViewById(R.id.tv_bill_in_value);
			tvJackpotValue = itemView.findViewById(R.id.tv_jackpot_value);
			tvTotalGamesValue = itemView.findViewById(R.id.tv_total_games_value);
			tvMechanicalInValue = itemView.findViewById(R.id.tv_mechanical_in_value);
			tvMechanicalOutValue = itemView.findViewById(R.id.tv_mechanical_out_value);

		}

		@Override
		public void bind(UIMachineMeters item)
		{
			tvManufacturer.setText(item.machine.manufacturer);
			tvGameType.setText(item.machine.gameType);
			// Denomination is shown as its raw string value, while money totals go through
			// formatResult, the yield through formatPercentage and the game count through
			// formatValue.
			tvDenomination.setText(String.valueOf(item.machine.denomination));
			tvCurrentCreditValue.setText(FormatUtils.formatResult(item.result.currentCredit));
			tvBetValue.setText(FormatUtils.formatResult(item.result.totalBet));
			tvWinValue.setText(FormatUtils.formatResult(item.result.totalWin));
			tvYieldValue.setText(FormatUtils.formatPercentage(item.result.yieldPercentOfBet));
			tvInValue.setText(FormatUtils.formatResult(item.result.totalIn));
			tvOutValue.setText(FormatUtils.formatResult(item.result.totalOut));
			tvBillInValue.setText(FormatUtils.formatResult(item.result.billIn));
			tvJackpotValue.setText("JACKPOT ???");
			tvTotalGamesValue.setText(FormatUtils.formatValue(item.result.totalGames));
			tvMechanicalInValue.setText("MECH IN ???");
			tvMechanicalOutValue.setText("MECH OUT ???");
		}
	}
}
