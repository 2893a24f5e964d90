/*
 * Renders the gaming-results-by-machine list, picking a row holder from each model's view type.
 * The row types are a sticky section header, a combined roulette total, one row per roulette with
 * its machines nested inside, and one slots row with its machines nested inside. The inflater,
 * context and list fields are inherited from EndlessRVAdapter, and unknown view types fall through
 * to it. For StickHeaderItemDecoration it reports which positions are headers and, for any item,
 * the header position above it. Group holders rebuild their nested machine rows on every bind from
 * the model's parallel machines and machineResults lists.
 */
package com.velmemex.revolution.view.location.gaming_results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIRouletteMachineResult;
import com.velmemex.revolution.model.ui.UIRouletteMachineTotalResult;
import com.velmemex.revolution.model.ui.UISlotsByMachineResult;
import com.velmemex.revolution.utils.UIFormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

public class ResultsByMachineAdapter extends EndlessRVAdapter implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * The superclass keeps the list, and this class reads it back through mList;
     * ResultsByMachineTabFragment passes its own data list here.
     */
    public ResultsByMachineAdapter(Context context, List<? extends BaseModel> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type has its own layout. Inflating with attachToRoot false leaves attaching
        // the row to RecyclerView.
        switch (viewType) {
            case Constants.ViewType.STICKY_SECTION:
                View headerView = mInflater.inflate(R.layout.row_results_by_machine_header, parent, false);
                return new ResultsByMachineAdapter.StickySectionHolder(mContext, headerView);
            case Constants.ViewType.SLOT_MACHINE_TOTAL_RESULTS:
                View rowSlotView = mInflater.inflate(R.layout.row_slot_result_by_machine, parent, false);
                return new ResultsByMachineAdapter.SlotMachineResultHolder(mContext, rowSlotView);
            case Constants.ViewType.ROULETTE_MACHINE_TOTAL_RESULTS:
                View rowRouletteTotalView = mInflater.inflate(R.layout.row_total_result_by_machine, parent, false);
                return new ResultsByMachineAdapter.RouletteMachineTotalResultHolder(mContext, rowRouletteTotalView);
            case Constants.ViewType.ROULETTE_MACHINE_RESULTS:
                View rowRouletteView = mInflater.inflate(R.layout.row_roulette_result_by_machine, parent, false);
                return new ResultsByMachineAdapter.RouletteMachineResultHolder(mContext, rowRouletteView);
            default:
                // Types not handled here are created by EndlessRVAdapter.
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is left wholly to the superclass.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each model names its own row type, so the rows follow exactly the order of the list the
        // fragment builds.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // walk back to the nearest header, falling back to position 0
        int currentPos = itemPosition;
        // Every step calls isHeader, which reads mList, so itemPosition must be a valid index.
        // With rows header(0), total(1), R1(2) and slots(3), item 3 checks 3, 2 and 1 and stops at
        // 0.
        do {
            if (this.isHeader(currentPos)) {
                break;
            }
            // Decrementing before the bound check means a walk that runs past 0 returns 0, not -1,
            // whether or not row 0 is a header.
            if (--currentPos < 0) {
                currentPos = 0;
                break;
            }
        } while (currentPos >= 0);
        return currentPos;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // Only STICKY_SECTION rows have a header layout, the same one onCreateViewHolder inflates
        // for them; any other type gives -1.
        switch (mList.get(headerPosition).getViewType()) {
            case Constants.ViewType.STICKY_SECTION:
                return R.layout.row_results_by_machine_header;
            default:
                return -1;
        }
    }

    /**
     * Nothing is bound, so the pinned header shows only what its layout holds.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // A position outside the list makes List.get throw IndexOutOfBoundsException.
        switch (mList.get(itemPosition).getViewType()) {
            case Constants.ViewType.STICKY_SECTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Row for the single slots group: totals are read from data.result, followed by one nested row
     * per slot machine.
     */
    public static class SlotMachineResultHolder extends BaseViewHolder<UISlotsByMachineResult> {
        private Context mContext;

        private TextView tvName;
        private TextView tvBetValue;
        private TextView tvInValue;
        private TextView tvResultValue;
        private ViewGroup container;

        public SlotMachineResultHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;

            tvName = itemView.findViewById(R.id.tv_name);
            tvBetValue = itemView.findViewById(R.id.tv_bet_value);
            tvInValue = itemView.findViewById(R.id.tv_in_value);
            tvResultValue = itemView.findViewById(R.id.tv_result_value);
            container = itemView.findViewById(R.id.container);
        }

        @Override
        public void bind(final UISlotsByMachineResult data) {
            // The name is the fixed slots label and is not read from the model.
            tvName.setText(mContext.getString(R.string.slots_label));
            UIFormatUtils.formatResult(mContext, tvBetValue, data.result.totalBet);
            UIFormatUtils.formatResult(mContext, tvInValue, data.result.totalIn);
            UIFormatUtils.formatResult(mContext, tvResultValue, data.result.currentResult);

            inflateSubItems(mContext, container, data);
        }

        private void inflateSubItems(Context context, ViewGroup container, UISlotsByMachineResult data) {
            // Holders are recycled, so nested rows from the previous bind are removed first;
            // otherwise each rebind would append another copy of every machine row.
            container.removeAllViews();

            // A static holder cannot reach the adapter's mInflater, so it takes the layout
            // inflater service from the context.
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Index i pairs machines.get(i) with machineResults.get(i); if machineResults is
            // shorter than machines, get throws.
            for (int i = 0; i < data.machines.size(); i++) {
                View subView = inflater.inflate(R.layout.row_roulette_slot_result_by_machine,
                        container, false);
                Machine machine = data.machines.get(i);
                MachineResult machineResult = data.machineResults.get(i);

                TextView tvNameView = subView.findViewById(R.id.tv_name);
                TextView tvRouletteBetValue = subView.findViewById(R.id.tv_bet_value);
                TextView tvRouletteInValue = subView.findViewById(R.id.tv_in_value);
                TextView tvRouletteResultValue = subView.findViewById(R.id.tv_result_value);
                // row_view carries the status colour. Online machines get a transparent background
                // and primary_text_color_light text. Any other machine gets the status_online
                // colour with dark_color2 text, and both branches set all four text colours.
                View viewRow = subView.findViewById(R.id.row_view);

                //set online/offline status
                if (machine.isOnline) {
                    viewRow.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                    //set values color
                    tvNameView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvRouletteBetValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvRouletteInValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvRouletteResultValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                } else {
                    viewRow.setBackgroundColor(ContextCompat.getColor(context, R.color.status_online));

                    //set values color
                    tvNameView.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvRouletteBetValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvRouletteInValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvRouletteResultValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                }

                // The nested name comes from the machine itself, while the group row above shows
                // the slots label.
                tvNameView.setText(machine.formatRouletteSlotName());
                UIFormatUtils.formatResult(mContext, tvRouletteBetValue, machineResult.totalBet);
                UIFormatUtils.formatResult(mContext, tvRouletteInValue, machineResult.totalIn);
                UIFormatUtils.formatResult(mContext, tvRouletteResultValue, machineResult.currentResult);

                // Only slot sub-rows get this inset: main_margin left and right, half_margin top
                // and bottom. getDimension returns float pixels, which are truncated to int.
                subView.setPadding((int) mContext.getResources().getDimension(R.dimen.main_margin),
                        (int) mContext.getResources().getDimension(R.dimen.half_margin),
                        (int) mContext.getResources().getDimension(R.dimen.main_margin),
                        (int) mContext.getResources().getDimension(R.dimen.half_margin));

                container.addView(subView);
            }
        }
    }

    /**
     * Row for one roulette: its name and totals come from the group, and its machines are listed
     * below in the same nested style as the slots row.
     */
    public static class RouletteMachineResultHolder extends BaseViewHolder<UIRouletteMachineResult> {
        private Context mContext;

        private TextView tvName;
        private TextView tvBetValue;
        private TextView tvInValue;
        private TextView tvResultValue;
        private ViewGroup container;

        public RouletteMachineResultHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;

            tvName = itemView.findViewById(R.id.tv_name);
            tvBetValue = itemView.findViewById(R.id.tv_bet_value);
            tvInValue = itemView.findViewById(R.id.tv_in_value);
            tvResultValue = itemView.findViewById(R.id.tv_result_value);
            container = itemView.findViewById(R.id.container);
        }

        @Override
        public void bind(final UIRouletteMachineResult data) {
            // The fragment sets roulette from the first machine it groups under this roulette.
            tvName.setText(data.roulette.formatName());
            UIFormatUtils.formatResult(mContext, tvBetValue, data.result.totalBet);
            UIFormatUtils.formatResult(mContext, tvInValue, data.result.totalIn);
            UIFormatUtils.formatResult(mContext, tvResultValue, data.result.currentResult);

            inflateSubItems(mContext, container, data);
        }

        private void inflateSubItems(Context context, ViewGroup container, UIRouletteMachineResult data) {
            // Recycled holders would otherwise keep the nested rows of the roulette they showed
            // before.
            container.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Same pairing as the slots holder: index i of machines and of machineResults describe
            // one machine.
            for (int i = 0; i < data.machines.size(); i++) {
                View subView = inflater.inflate(R.layout.row_roulette_slot_result_by_machine, container, false);
                Machine machine = data.machines.get(i);
                MachineResult machineResult = data.machineResults.get(i);

                TextView tvNameView = subView.findViewById(R.id.tv_name);
                TextView tvRouletteBetValue = subView.findViewById(R.id.tv_bet_value);
                TextView tvRouletteInValue = subView.findViewById(R.id.tv_in_value);
                TextView tvRouletteResultValue = subView.findViewById(R.id.tv_result_value);
                View viewRow = subView.findViewById(R.id.row_view);

                //set online/offline status
                if (machine.isOnline) {
                    viewRow.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                    //set values color
                    tvNameView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvRouletteBetValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvRouletteInValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvRouletteResultValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                } else {
                    viewRow.setBackgroundColor(ContextCompat.getColor(context, R.color.status_online));

                    //set values color
                    tvNameView.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvRouletteBetValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvRouletteInValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvRouletteResultValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                }

                tvNameView.setText(machine.formatRouletteSlotName());
                UIFormatUtils.formatResult(mContext, tvRouletteBetValue, machineResult.totalBet);
                UIFormatUtils.formatResult(mContext, tvRouletteInValue, machineResult.totalIn);
                UIFormatUtils.formatResult(mContext, tvRouletteResultValue, machineResult.currentResult);

                // Unlike slot sub-rows, these keep the padding their layout defines.
                container.addView(subView);
            }
        }
    }

    /**
     * Single combined row for all roulettes. ResultsByMachineTabFragment adds it only when at
     * least one roulette group exists, and it has no nested rows.
     */
    public static class RouletteMachineTotalResultHolder extends BaseViewHolder<UIRouletteMachineTotalResult> {
        private Context mContext;

        private TextView tvName;
        private TextView tvBetValue;
        private TextView tvInValue;
        private TextView tvResultValue;

        public RouletteMachineTotalResultHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;

            tvName = itemView.findViewById(R.id.tv_name);
            tvBetValue = itemView.findViewById(R.id.tv_bet_value);
            tvInValue = itemView.findViewById(R.id.tv_in_value);
            tvResultValue = itemView.findViewById(R.id.tv_result_value);
        }

        @Override
        public void bind(final UIRouletteMachineTotalResult data) {
            // The label is fixed, and the figures come from data.result of the combined model,
            // which the fragment builds from the list of roulette groups.
            tvName.setText(mContext.getString(R.string.roulette_label));
            UIFormatUtils.formatResult(mContext, tvBetValue, data.result.totalBet);
            UIFormatUtils.formatResult(mContext, tvInValue, data.result.totalIn);
            UIFormatUtils.formatResult(mContext, tvResultValue, data.result.currentResult);
        }
    }

    /**
     * Holder for the header row; it keeps no views and bind does nothing, so the row shows its
     * layout unchanged.
     */
    public static class StickySectionHolder extends BaseViewHolder<Object> {
        private Context mContext;

        public StickySectionHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;
        }

        @Override
        public void bind(final Object data) {

        }
    }
}
