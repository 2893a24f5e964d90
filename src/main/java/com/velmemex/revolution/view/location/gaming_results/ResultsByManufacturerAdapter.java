/*
 * Displays manufacturer-grouped gaming results as a list with sticky headers. Each item reports
 * its own view type, and onCreateViewHolder builds either a section header holder or a
 * manufacturer cell holder; any other type goes to the base adapter. The StickyHeaderInterface
 * methods let the decoration find the closest section at or above any position and redraw that
 * section's name and percentage over the top of the list. A manufacturer cell shows its online
 * count and totals, then builds its inner rows by hand: for each game, a summary row, then one row
 * per machine, then a divider.
 */
package com.velmemex.revolution.view.location.gaming_results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIMachineByManufacturerCell;
import com.velmemex.revolution.model.ui.UIMachineByManufacturerSection;
import com.velmemex.revolution.model.ui.UIMachinesByGame;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

/**
 * Items are expected in pairs of section then cell, because the header search walks backwards from
 * a position to the nearest section.
 */
public class ResultsByManufacturerAdapter extends EndlessRVAdapter implements StickHeaderItemDecoration.StickyHeaderInterface {

    public ResultsByManufacturerAdapter(Context context, List<? extends BaseModel> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1800: manufacturer cell, 10000: manufacturer section header
        switch (viewType) {
            case Constants.ViewType.RESULT_BY_MANUFACTURER:
                // The cell layout contains a container that inflateSubItems fills each time the
                // cell is bound.
                return new MachineByManufacturerHolder(mContext,
                        mInflater.inflate(R.layout.row_machine_by_manufacturer_with_total, parent, false));
            case Constants.ViewType.STICKY_SECTION:
                return new StickySectionHolder(mContext,
                        mInflater.inflate(R.layout.row_machine_by_manufacturer_header, parent, false));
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
        // Each model supplies its own view type, so the order of mList alone decides which holder
        // is used at each position.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // Counts every model, headers included, since sections are ordinary items in the list.
        return mList.size();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Stays 0 when no section is found at or above the given position.
        int headerPosition = 0;
        // Starts at the item itself, so a section returns its own position. With [section, cell,
        // section, cell], position 3 checks 3, then 2, and returns 2, while position 1 returns 0.
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // Returning -1 for anything but a section marks the position as having no header layout.
        // The layout is the one the section holder inflates, so the pinned copy matches the
        // in-list row.
        if (mList.get(headerPosition).getViewType() == Constants.ViewType.STICKY_SECTION) {
            return R.layout.row_machine_by_manufacturer_header;
        } else return -1;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        TextView tvManufacturerName = header.findViewById(R.id.tv_name);
        TextView tvManufacturerProfit = header.findViewById(R.id.tv_profit);

        // The cast relies on headerPosition pointing at a section, which holds when it comes from
        // getHeaderPositionForItem over a list that begins with a section.
        UIMachineByManufacturerSection section = (UIMachineByManufacturerSection) mList.get(headerPosition);

        tvManufacturerName.setText(section.name);
        tvManufacturerProfit.setText(FormatUtils.formatPercentage(section.profit));
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return mList.get(itemPosition).getViewType() == Constants.ViewType.STICKY_SECTION;
    }


    /**
     * In-list copy of a manufacturer section; it binds the same two fields as bindHeaderData, so
     * the row and its pinned copy look alike.
     */
    public static class StickySectionHolder extends BaseViewHolder<UIMachineByManufacturerSection> {
        private Context mContext;

        private TextView tvName;
        private TextView tvProfit;

        public StickySectionHolder(Context context, View view) {
            super(view);
            mContext = context;

            tvName = view.findViewById(R.id.tv_name);
            tvProfit = view.findViewById(R.id.tv_profit);
        }

        @Override
        public void bind(final UIMachineByManufacturerSection section) {
            tvName.setText(section.name);
            tvProfit.setText(FormatUtils.formatPercentage(section.profit));
        }
    }

    /**
     * Binds one manufacturer's summary figures, then rebuilds that manufacturer's nested game and
     * machine rows on every bind.
     */
    public static class MachineByManufacturerHolder extends BaseViewHolder<UIMachineByManufacturerCell> {
        private Context mContext;

        private TextView tvStatus;
        private TextView tvBetValue;
        private TextView tvResultValue;
        private ViewGroup container;

        public MachineByManufacturerHolder(Context context, View view) {
            super(view);
            mContext = context;

            tvStatus = view.findViewById(R.id.tv_status);
            tvBetValue = view.findViewById(R.id.tv_bet_value);
            tvResultValue = view.findViewById(R.id.tv_result_value);
            container = view.findViewById(R.id.container);
        }

        @Override
        public void bind(final UIMachineByManufacturerCell cell) {
            // format_out_of receives the online count and then the total, for example 3 and 5
            // machines.
            tvStatus.setText(String.format(mContext.getString(R.string.format_out_of),
                    cell.onlineMachines,
                    cell.totalMachines));

            // The totals on the cell come from cell.result, which must be filled in before
            // binding. The fragment does this with computeTotals before adding the cell.
            UIFormatUtils.formatResult(mContext, tvBetValue, cell.result.totalBet);
            UIFormatUtils.formatResult(mContext, tvResultValue, cell.result.currentResult);

            inflateSubItems(mContext, container, cell);
        }

        private void inflateSubItems(Context context, ViewGroup container, UIMachineByManufacturerCell cell) {
            // Holders are recycled, so rows left from a previously bound manufacturer are removed
            // first; without this, each rebind would append another full set.
            container.removeAllViews();
            final LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Rows are added in order: the game summary, its machines, then a divider, repeated
            // per game, so the last game is also followed by a divider.
            for(UIMachinesByGame machinesByGame : cell.machinesByGames) {
                inflateGame(context, layoutInflater, container, machinesByGame);
                for(int i=0; i< machinesByGame.machines.size(); i++) {
                    Machine sub = machinesByGame.machines.get(i);
                    // machines and machinesResults are parallel lists read with the same index, so
                    // the results list must be at least as long as the machines list or get(i)
                    // throws.
                    MachineResult subResult = machinesByGame.machinesResults.get(i);

                    View view = layoutInflater.inflate(R.layout.row_machine_by_manufacturer, container, false);

                    TextView tvMachineName = view.findViewById(R.id.tv_name);
                    TextView tvMachineStatus = view.findViewById(R.id.tv_status);
                    TextView tvMachineBetValue = view.findViewById(R.id.tv_bet_value);
                    TextView tvMachineResultValue = view.findViewById(R.id.tv_result_value);

                    // Machine rows switch to the light body style, which sets them apart from the
                    // game summary row that keeps the layout's own style.
                    tvMachineName.setTextAppearance(context, R.style.Text_Body1_Light);
                    tvMachineStatus.setTextAppearance(context, R.style.Text_Body1_Light);
                    tvMachineBetValue.setTextAppearance(context, R.style.Text_Body1_Light);
                    tvMachineResultValue.setTextAppearance(context, R.style.Text_Body1_Light);

                    // The name shows the machine number through format_number, and the status
                    // label is picked from the online flag.
                    tvMachineName.setText(String.format(context.getString(R.string.format_number), sub.number));
                    tvMachineStatus.setText(context.getString(sub.isOnline ? R.string.online_label : R.string.offline_label));
                    UIFormatUtils.formatResult(context, tvMachineBetValue, subResult.totalBet);
                    UIFormatUtils.formatResult(context, tvMachineResultValue, subResult.currentResult);

                    container.addView(view);
                }

                // A plain View with a drawable background serves as the divider: full width minus
                // main_margin on each side, and divider_height tall.
                View divider = new View(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) mContext.getResources().getDimension(R.dimen.divider_height)
                );
                layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.main_margin);
                layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.main_margin);
                divider.setLayoutParams(layoutParams);
                divider.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.main_margin),
                        0,
                        (int) mContext.getResources().getDimension(R.dimen.main_margin));
                divider.setBackground(ContextCompat.getDrawable(mContext, R.drawable.lite_divider_theme1));

                container.addView(divider);
            }
        }

        /**
         * Summary row for one game, reusing the machine row layout. Its name is the game type, and
         * its counts and figures come from the game group, whose result must be filled in before
         * binding, as with the cell.
         */
        private void inflateGame(Context context, LayoutInflater layoutInflater, ViewGroup container, UIMachinesByGame machinesByGame) {
            View view = layoutInflater.inflate(R.layout.row_machine_by_manufacturer, container, false);

            TextView tvMachineName = view.findViewById(R.id.tv_name);
            TextView tvMachineStatus = view.findViewById(R.id.tv_status);
            TextView tvMachineBetValue = view.findViewById(R.id.tv_bet_value);
            TextView tvMachineResultValue = view.findViewById(R.id.tv_result_value);

            tvMachineName.setText(machinesByGame.gameType);
            tvMachineStatus.setText(String.format(context.getString(R.string.format_out_of),
                    machinesByGame.onlineMachines,
                    machinesByGame.totalMachines));

            UIFormatUtils.formatResult(context, tvMachineBetValue, machinesByGame.result.totalBet);
            UIFormatUtils.formatResult(context, tvMachineResultValue, machinesByGame.result.currentResult);

            container.addView(view);
        }
    }
}
