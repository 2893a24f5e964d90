/*
 * Adapts the per-machine meter list: each model item's view type picks one of three holders, and
 * any other type falls back to the base adapter. A slot group row lists every slot machine with
 * its mechanical in and out meters. A roulette row shows the roulette's formatted total in and out
 * and lists the names of its machines. In both, online machines are drawn on a transparent
 * background and offline ones on the status_online colour with dark text. The adapter also answers
 * the sticky-header decoration by treating section items as headers and walking back from any
 * position to the nearest one.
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
import com.velmemex.revolution.model.ui.UISlotsByMachineResult;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

public class MetersByMachineAdapter extends EndlessRVAdapter implements StickHeaderItemDecoration.StickyHeaderInterface{

    public MetersByMachineAdapter(Context context, List<? extends BaseModel> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            // slot machines result
            case Constants.ViewType.SLOT_MACHINE_TOTAL_RESULTS:{
                holder = new SlotMachineResultHolder(mContext, mInflater.inflate(R.layout.row_slot_result_by_meters, parent, false));
                break;
            }
            // roulette machines result
            case Constants.ViewType.ROULETTE_MACHINE_RESULTS:{
                holder = new RouletteMachineResultHolder(mContext, mInflater.inflate(R.layout.row_roulette_result_by_meters, parent, false));
                break;
            }
            // sticky section header
            case Constants.ViewType.STICKY_SECTION:{
                holder = new StickySectionHolder(mContext, mInflater.inflate(R.layout.row_meters_by_machine_header, parent, false));
                break;
            }
            default: {
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is left entirely to the base adapter.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the model item itself, so the list content decides which holder
        // is created.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // Counts exactly the model items; this adapter adds no extra rows.
        return mList.size();
    }

    static public class SlotMachineResultHolder extends BaseViewHolder<UISlotsByMachineResult>  {

        private TextView tvName;
        private TextView tvInValue;
        private TextView tvOutValue;

        private Context mContext;

        private ViewGroup container;

        public SlotMachineResultHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;
            tvName = itemView.findViewById(R.id.tv_name);
            tvInValue = itemView.findViewById(R.id.tv_in_value);
            tvOutValue = itemView.findViewById(R.id.tv_out_value);
            container = itemView.findViewById(R.id.container);
        }

        @Override
        public void bind(UISlotsByMachineResult item) {
            // The group row shows only a fixed label, and its in and out totals are cleared; the
            // per-machine values appear in the sub-rows.
            tvName.setText(mContext.getString(R.string.slots_label));
            tvInValue.setText("");
            tvOutValue.setText("");

            inflateSubItems(mContext, container, item);
        }

        private void inflateSubItems(Context context, ViewGroup container, UISlotsByMachineResult item){
            // Holders are recycled, so previous sub-rows must be removed or rows from an earlier
            // item would pile up.
            container.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // machines and machineResults are read by the same index, so machineResults needs at
            // least as many entries as machines, or get throws.
            for(int i = 0; i < item.machines.size(); i++){
                View slotView = inflater.inflate(R.layout.row_roulette_slot_result_by_meters,
                        container, false);
                Machine machine = item.machines.get(i);
                MachineResult result = item.machineResults.get(i);

                TextView tvName = slotView.findViewById(R.id.tv_name);
                TextView tvInValue = slotView.findViewById(R.id.tv_in_value);
                TextView tvOutValue = slotView.findViewById(R.id.tv_out_value);
                View rowView = slotView.findViewById(R.id.row_view);

                if(machine.isOnline){
                    rowView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvInValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvOutValue.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                }else{
                    rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.status_online));
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvInValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvOutValue.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                }

                tvName.setText(machine.formatRouletteSlotName());
                // The mechanical meters are shown with toString, not with the currency formatting
                // used for roulette totals.
                tvInValue.setText(machine.mechanicalMeters.in.toString());
                tvOutValue.setText(machine.mechanicalMeters.out.toString());
                // Padding is main_margin on the sides and half_margin on the top and bottom.
                slotView.setPadding(
                        (int)mContext.getResources().getDimension(R.dimen.main_margin),
                        (int)mContext.getResources().getDimension(R.dimen.half_margin),
                        (int)mContext.getResources().getDimension(R.dimen.main_margin),
                        (int)mContext.getResources().getDimension(R.dimen.half_margin)
                );
                container.addView(slotView);
            }
        }
    }

    static public class RouletteMachineResultHolder extends BaseViewHolder<UIRouletteMachineResult>  {

        private TextView tvName;
        private TextView tvInValue;
        private TextView tvOutValue;

        private Context mContext;

        private ViewGroup container;

        public RouletteMachineResultHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;
            tvName = itemView.findViewById(R.id.tv_name);
            tvInValue = itemView.findViewById(R.id.tv_in_partial_value);
            tvOutValue = itemView.findViewById(R.id.tv_out_partial_value);
            container = itemView.findViewById(R.id.container);
        }

        @Override
        public void bind(UIRouletteMachineResult item) {
            tvName.setText(item.roulette.formatName());
            // Roulette totals go through FormatUtils.formatResult, unlike the raw meter strings
            // shown in slot sub-rows.
            tvInValue.setText(FormatUtils.formatResult(item.result.totalIn));
            tvOutValue.setText(FormatUtils.formatResult(item.result.totalOut));

            inflateSubItems(mContext, container, item);
        }

        private void inflateSubItems(Context context, ViewGroup container, UIRouletteMachineResult item){
            // Clears the sub-rows of the item this recycled holder showed before.
            container.removeAllViews();

            for(int i = 0; i < item.machines.size(); i++){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The lite layout is used here: each roulette machine shows only its name and
                // online colouring, with no meters.
                View slotView = inflater.inflate(R.layout.row_roulette_slot_result_by_meters_lite,
                        container, false);
                Machine machine = item.machines.get(i);

                TextView tvName = slotView.findViewById(R.id.tv_name);
                View rowView = slotView.findViewById(R.id.row_view);

                if(machine.isOnline){
                    rowView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                }else{
                    rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.status_online));
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                }

                tvName.setText(machine.formatRouletteSlotName());
                container.addView(slotView);
            }
        }
    }

    /**
     * Section headers carry no data, so bind has nothing to set.
     */
    static public class StickySectionHolder extends BaseViewHolder<Object>  {

        private Context mContext;

        public StickySectionHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;
        }

        @Override
        public void bind(Object item) {

        }

    }



    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backward from itemPosition until a header is found. For example, with headers at 0
        // and 4, item 6 checks 6, 5, then 4 and returns 4. If no header is found, it returns 0.
        int headerPosition = 0;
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

        switch(getItemViewType(headerPosition)){
            // sticky section header
            case Constants.ViewType.STICKY_SECTION:{
                return R.layout.row_meters_by_machine_header;
            }
            // -1 is returned for any position that is not a sticky section.
            default: return -1;
        }
    }

    /**
     * Left empty because the header layout has no per-section content.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {

    }

    @Override
    public boolean isHeader(int itemPosition) {

        // Only STICKY_SECTION items count as headers.
        switch(getItemViewType(itemPosition)){
            // sticky section header
            case Constants.ViewType.STICKY_SECTION:{
                return true;
            }

            default: return false;
        }
    }
}
