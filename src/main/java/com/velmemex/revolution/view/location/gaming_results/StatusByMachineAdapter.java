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
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

/**
 * Adapter class for the {@link StatusByMachineTabFragment}
 */

public class StatusByMachineAdapter extends EndlessRVAdapter implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Constructor for the StatusByMachineAdapter class
     *
     * @param context the context object for the application
     * @param data    the data that should be rendered
     */

    public StatusByMachineAdapter(Context context, List<? extends BaseModel> data) {
        super(context, data);
    }

    /**
     * Create a BaseModel VH
     *
     * @param parent   parent view
     * @param viewType view type id
     * @return BaseViewHolder : the new view holder
     */

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1500: roulette, 1600: roulette totals, 1700: slots, 10000: sticky header
        switch (viewType) {
            // View type ids must match the values the models return from getViewType(); 10000 is
            // also the value isHeader and getHeaderLayout test, so changing it here alone breaks
            // the sticky header.
            case Constants.ViewType.SLOT_MACHINE_TOTAL_RESULTS:
                return new SlotMachineResultHolder(mContext, mInflater.inflate(R.layout.row_slot_result_by_status, parent, false));
            case Constants.ViewType.ROULETTE_MACHINE_RESULTS:
                return new RouletteMachineResultHolder(mContext, mInflater.inflate(R.layout.row_roulette_result_by_status, parent, false));
            case Constants.ViewType.ROULETTE_MACHINE_TOTAL_RESULTS:
                return new RouletteMachineTotalResultHolder(mContext, mInflater.inflate(R.layout.row_total_result_by_status, parent, false));
            case Constants.ViewType.STICKY_SECTION:
                return new StickySectionHolder(mContext, mInflater.inflate(R.layout.row_status_by_machine_header, parent, false));
            default:
                // Any other id falls through to the base endless adapter, which supplies its own
                // rows such as a loading footer.
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Binds data to a BaseViewHolder
     *
     * @param holder   the view holder to bind the data to
     * @param position the data's position in the arraylist
     */

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * Returns the view type id for the given position
     *
     * @param position the position of the desired data in the arraylist
     * @return int : the view type id
     */

    @Override
    public int getItemViewType(int position) {
        // The model decides its own row type, so a model added to the list must return one of the
        // ids handled in onCreateViewHolder or the base adapter.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the header's position for a given view
     *
     * @param itemPosition the view's position
     * @return int : the header's position
     */

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Find the first header position given an item position.

        int headerPosition = itemPosition;
        // Walks backwards from the item until a header row is found. The loop body runs at least
        // once, so isHeader is called on itemPosition itself, which must be a valid index.
        do {
            if (this.isHeader(headerPosition)) {
                break;
            }

            headerPosition--;
        } while (headerPosition >= 0);

        // When no header exists above the item, position 0 is returned even if that row is not a
        // header; getHeaderLayout then reports -1 for it.
        if (headerPosition < 0) {
            headerPosition = 0;
        }

        return headerPosition;
    }

    /**
     * Returns the header's layout
     *
     * @param headerPosition the header's position
     * @return int : the header's layout id
     */

    @Override
    public int getHeaderLayout(int headerPosition) {
        // Provides the layout respective to the header position.

        if (mList.get(headerPosition).getViewType() == Constants.ViewType.STICKY_SECTION) {
            return R.layout.row_status_by_machine_header;
        } else {
            // -1 tells the decoration there is no header layout for this position.
            return -1;
        }
    }

    /**
     * Indicates whether a position is a header or not
     *
     * @param itemPosition the position of the desired view
     * @return boolean : true/false, indicates whether the view is a header or not
     */

    @Override
    public boolean isHeader(int itemPosition) {
        // Checks whether the adapter item at provided position is a header.

        return mList.get(itemPosition).getViewType() == Constants.ViewType.STICKY_SECTION;
    }

    /**
     * Binds the header for a header view
     *
     * @param header         the header's view
     * @param headerPosition the header's position
     */

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Binds data to a header.
    }

    /**
     * StickySectionHolder class extends the BaseViewHolder class
     */

    public static class StickySectionHolder extends BaseViewHolder<Object> {

        /**
         * Kept for parity with the other holders; bind does not use it.
         */
        private Context mContext;

        /**
         * Constructor for the StickySectionHolder class
         *
         * @param context the context object
         * @param view    the XML layout for this particular header
         */

        public StickySectionHolder(Context context, View view) {
            super(view);
            this.mContext = context;
        }

        /**
         * Binds data to the view holder
         *
         * @param data object : the data being passed
         */

        @Override
        public void bind(Object data) {

        }
    }

    /**
     * RouletteMachineTotalResultHolder class extends the BaseViewHolder class
     */

    public static class RouletteMachineTotalResultHolder extends BaseViewHolder<UIRouletteMachineTotalResult> {

        private Context mContext;
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvCurrentCredit;
        private TextView tvLastAccessDate;

        /**
         * Constructor for the RouletteMachineTotalResultHolder class
         *
         * @param context the context object
         * @param view    the XML layout for this particular row
         */

        public RouletteMachineTotalResultHolder(Context context, View view) {
            super(view);
            this.mContext = context;
            tvName = view.findViewById(R.id.tv_name);
            tvStatus = view.findViewById(R.id.tv_status);
            tvCurrentCredit = view.findViewById(R.id.tv_current_credit_value);
            tvLastAccessDate = view.findViewById(R.id.tv_last_access_date);
        }

        /**
         * Binds data to the view holder
         *
         * @param data object : the data being passed
         */

        @Override
        public void bind(UIRouletteMachineTotalResult data) {
            tvName.setText(mContext.getString(R.string.roulette_label));
            // For the totals row the status column holds the count of online machines, not an
            // online or offline label.
            tvStatus.setText(String.valueOf(data.totalOnline));
            // Rows are recycled, so unused columns are cleared to drop text left from an earlier
            // bind.
            tvCurrentCredit.setText("");
            tvLastAccessDate.setText("");
        }
    }

    /**
     * RouletteMachineResultHolder class extends the BaseViewHolder class
     */
    public static class RouletteMachineResultHolder extends BaseViewHolder<UIRouletteMachineResult> {

        private Context mContext;
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvCurrentCredit;
        private TextView tvLastAccessDate;
        private ViewGroup container;

        /**
         * Constructor for the RouletteMachineResultHolder class
         *
         * @param context the context object
         * @param view    the XML layout for this particular row
         */

        public RouletteMachineResultHolder(Context context, View view) {
            super(view);
            this.mContext = context;
            tvName = view.findViewById(R.id.tv_name);
            tvStatus = view.findViewById(R.id.tv_status);
            tvCurrentCredit = view.findViewById(R.id.tv_current_credit_value);
            tvLastAccessDate = view.findViewById(R.id.tv_last_access_date);

            container = view.findViewById(R.id.container);
        }

        /**
         * Binds data to the view holder
         *
         * @param data object : the data being passed
         */

        @Override
        public void bind(UIRouletteMachineResult data) {
            // Each roulette row shows its own name and online count, then lists its slots below in
            // the container.
            tvName.setText(data.roulette.formatName());
            tvStatus.setText(String.valueOf(data.totalOnline));
            tvCurrentCredit.setText("");
            tvLastAccessDate.setText("");

            // build slots for this roulette
            inflateSubItems(mContext, container, data);
        }

        /**
         * Draws the slots under their roulette
         *
         * @param context the context object
         * @param parent the container for the slot rows
         * @param roulette the data used to inflate the slots
         */

        private void inflateSubItems(Context context, ViewGroup parent, UIRouletteMachineResult roulette) {
            // Clearing first is required because recycled holders keep the child rows from their
            // previous roulette; without it rows would pile up on every rebind.
            parent.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // machines and machineResults are parallel lists and must have equal length; index i
            // of one pairs with index i of the other, so a shorter machineResults throws here.
            for (int i = 0; i < roulette.machines.size(); i++) {
                View child = inflater.inflate(R.layout.row_roulette_slot_result_by_status, parent, false);

                Machine machine = roulette.machines.get(i);
                MachineResult result = roulette.machineResults.get(i);

                TextView tvName = child.findViewById(R.id.tv_name);
                TextView tvStatus = child.findViewById(R.id.tv_status);
                TextView tvCurrentCredit = child.findViewById(R.id.tv_current_credit_value);
                TextView tvLastAccessDate = child.findViewById(R.id.tv_last_access_date);

                View rowView = child.findViewById(R.id.row_view);

                // Both branches set every color explicitly so that a freshly inflated row never
                // keeps a style that depends on layout defaults.
                if (machine.isOnline) {
                    rowView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                    tvName.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvCurrentCredit.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvLastAccessDate.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                } else {
                    // Offline machines get the status_online background with dark text; the
                    // resource names stand as they are.
                    rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.status_online));

                    tvName.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvCurrentCredit.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvLastAccessDate.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                }

                tvName.setText(machine.formatRouletteSlotName());
                tvStatus.setText(mContext.getString(machine.isOnline ? R.string.online_label : R.string.offline_label));
                tvCurrentCredit.setText(FormatUtils.formatResult(result.currentCredit));
                // lastOnlineDate is shown as day.month.year, hours:minutes, e.g. 05.03.2021,
                // 14:07.
                tvLastAccessDate.setText(DateHelper.formatDate(machine.lastOnlineDate, "dd.MM.yyyy, HH:mm"));

                parent.addView(child);
            }

        }
    }

    /**
     * SlotMachineResultHolder class extends the BaseViewHolder class
     */

    public static class SlotMachineResultHolder extends BaseViewHolder<UISlotsByMachineResult> {

        private Context mContext;
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvCurrentCredit;
        private TextView tvLastAccessDate;
        private TextView tvLastBetValue;
        private ViewGroup container;

        /**
         * Constructor for the SlotMachineResultHolder class
         *
         * @param context the context object
         * @param view    the XML layout for this particular row
         */

        public SlotMachineResultHolder(Context context, View view) {
            super(view);
            this.mContext = context;
            tvName = view.findViewById(R.id.tv_name);
            tvStatus = view.findViewById(R.id.tv_status);
            tvCurrentCredit = view.findViewById(R.id.tv_current_credit_value);
            tvLastAccessDate = view.findViewById(R.id.tv_last_access_date);
            tvLastBetValue = view.findViewById(R.id.tv_last_bet_value);

            container = view.findViewById(R.id.container);
        }

        /**
         * Binds data to the view holder
         *
         * @param data object : the data being passed
         */

        @Override
        public void bind(UISlotsByMachineResult data) {
            tvName.setText(mContext.getString(R.string.slots_label));
            tvStatus.setText(String.valueOf(data.totalOnline));
            tvCurrentCredit.setText("");
            tvLastAccessDate.setText("");
            // The slots summary row also has a last bet column, cleared like the others because
            // the row is recycled.
            tvLastBetValue.setText("");

            // build a row for each slot
            inflateSubItems(mContext, container, data);
        }

        /**
         * Draws a slot item
         *
         * @param context the context object
         * @param parent the layout parent for each item
         * @param slots the data used to inflate each slot
         */

        private void inflateSubItems(Context context, ViewGroup parent, UISlotsByMachineResult slots) {
            // Same clearing as for roulettes: the holder is reused, so the previous slot rows must
            // be removed before new ones are added.
            parent.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the shared roulette slot row layout, which must also contain tv_last_bet_value
            // or tvLastBet below is null.
            for (int i = 0; i < slots.machines.size(); i++) {
                View child = inflater.inflate(R.layout.row_roulette_slot_result_by_status, parent, false);

                Machine machine = slots.machines.get(i);
                MachineResult result = slots.machineResults.get(i);

                TextView tvName = child.findViewById(R.id.tv_name);
                TextView tvStatus = child.findViewById(R.id.tv_status);
                TextView tvCurrentCredit = child.findViewById(R.id.tv_current_credit_value);
                TextView tvLastBet = child.findViewById(R.id.tv_last_bet_value);
                TextView tvLastAccessDate = child.findViewById(R.id.tv_last_access_date);
                View rowView = child.findViewById(R.id.row_view);

                if (machine.isOnline) {
                    rowView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                    tvName.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvCurrentCredit.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvLastBet.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                    tvLastAccessDate.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color_light));
                } else {
                    rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.status_online));

                    tvName.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvStatus.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvCurrentCredit.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvLastBet.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                    tvLastAccessDate.setTextColor(ContextCompat.getColor(context, R.color.dark_color2));
                }

                tvName.setText(machine.formatRouletteSlotName());
                tvStatus.setText(mContext.getString(machine.isOnline ? R.string.online_label : R.string.offline_label));
                tvCurrentCredit.setText(FormatUtils.formatResult(result.currentCredit));
                tvLastAccessDate.setText(DateHelper.formatDate(machine.lastOnlineDate, "dd.MM.yyyy, HH:mm"));
                // lastBet here is the value copied from the Machine in updateResults, not one
                // parsed from the gaming result.
                tvLastBet.setText(FormatUtils.formatResult(result.lastBet));
                parent.addView(child);
            }
        }
    }
}
