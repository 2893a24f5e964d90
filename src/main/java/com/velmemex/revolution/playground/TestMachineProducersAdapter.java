/*
 * Feeds a RecyclerView from one flat list of models and also serves as the source for
 * StickHeaderItemDecoration. The view type of the model at each position picks the holder and
 * layout, and the holder then binds that model. A producer row builds its nested rows at bind
 * time: first its producer group, then each further game, with each group followed by one row per
 * machine. The decoration finds the section above a row through isHeader and
 * getHeaderPositionForItem, then draws it with getHeaderLayout and bindHeaderData, reading the
 * same list the rows use.
 */
package com.velmemex.revolution.playground;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.playground.model.TestMachine;
import com.velmemex.revolution.playground.model.TestMachineProducer;
import com.velmemex.revolution.playground.model.UIStickyMachineProducerSection;
import com.velmemex.revolution.playground.model.UITestMachineProducer;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.gaming_results.OnRVItemClickedListener;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.math.BigDecimal;
import java.util.List;

/**
 * View type SLOT_MACHINE_PRODUCER_RESULTS is a producer row and STICKY_SECTION is a sticky producer
 * section. Any other type from a model is not handled by onCreateViewHolder.
 */
public class TestMachineProducersAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * The caller's list itself, not a copy, so rows read whatever it holds when they are bound.
     */
    private List<? extends BaseModel> mList;
    private LayoutInflater mInflater;
    public Context mContext;
    /**
     * Either listener may be null; producer rows are then not clickable and header taps do
     * nothing.
     */
    private OnRVItemClickedListener mListener;
    private SectionsAdapter.OnHeaderClick mHeaderListener;

    public TestMachineProducersAdapter(Context context, List<? extends BaseModel> objects, OnRVItemClickedListener onRVItemClicked,
                                       SectionsAdapter.OnHeaderClick onHeaderClicked) {
        mList = objects;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mListener = onRVItemClicked;
        mHeaderListener = onHeaderClicked;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case Constants.ViewType.SLOT_MACHINE_PRODUCER_RESULTS: {
                // Not attached here, because the RecyclerView adds the view itself; parent is
                // passed only so its layout params apply.
                return new MachineProducerHolder(mContext, mInflater.inflate(R.layout.row_machine_by_manufacturer_with_total, parent, false), mListener);
            }
            case Constants.ViewType.STICKY_SECTION: {
                return new StickySectionHolder(mContext, mInflater.inflate(R.layout.row_machine_by_manufacturer_header, parent, false), mHeaderListener);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The holder is raw, so any model is accepted here, but the model's view type must match
        // the holder made for it or the typed bind fails on its cast.
        BaseModel object = mList.get(position);
        holder.bind(object);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Example with [header, row, row, header, row]: item 2 checks 2, 1 and then 0, and returns 0;
     * item 4 returns 3. With no header above, the walk reaches -1 and returns 0 even when position
     * 0 is not a header. The position given must be inside the list, since isHeader reads it.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walk back to the nearest header; falls back to the first position
        while (!this.isHeader(itemPosition)) {
            itemPosition -= 1;
            if (itemPosition < 0) {
                itemPosition = 0;
                break;
            }
        }

        return itemPosition;
    }

    /**
     * Gives -1 for any other position, such as the 0 that getHeaderPositionForItem returns when no
     * header precedes the item.
     */
    @Override
    public int getHeaderLayout(int headerPosition) {
        // Type STICKY_SECTION pairs with the same layout that onCreateViewHolder inflates for it.
        if (mList.get(headerPosition).getViewType() == Constants.ViewType.STICKY_SECTION) {
            return R.layout.row_machine_by_manufacturer_header;
        } else {
            return -1;
        }
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // These ids belong to row_machine_by_manufacturer_header, the same ones
        // StickySectionHolder binds, so the pinned header looks like the section row.
        TextView tvName = header.findViewById(R.id.tv_name);
        TextView tvProfit = header.findViewById(R.id.tv_profit);
        // Every STICKY_SECTION model here is a UIStickyMachineProducerSection.
        UIStickyMachineProducerSection section = (UIStickyMachineProducerSection) mList.get(headerPosition);
        tvName.setText(section.name);
        tvProfit.setText(FormatUtils.formatPercentage(section.profit));
        // The listener reads the list at click time, so it reports whatever model is then at
        // headerPosition, while StickySectionHolder reports the model it was bound with.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHeaderListener != null) mHeaderListener.onHeaderClick(mList.get(headerPosition));
            }
        });
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return mList.get(itemPosition).getViewType() == Constants.ViewType.STICKY_SECTION;
    }

    /**
     * Binds a section row in the list itself; the pinned copy at the top is drawn by
     * bindHeaderData instead.
     */
    public static class StickySectionHolder extends BaseViewHolder<UIStickyMachineProducerSection> {
        private Context mContext;

        private TextView tvName;
        private TextView tvProfit;

        private SectionsAdapter.OnHeaderClick mListener;

        public StickySectionHolder(Context context, View itemView, SectionsAdapter.OnHeaderClick listener) {
            super(itemView);
            mContext = context;
            this.tvName = itemView.findViewById(R.id.tv_name);
            this.tvProfit = itemView.findViewById(R.id.tv_profit);
            mListener = listener;
        }

        @Override
        public void bind(final UIStickyMachineProducerSection object) {
            this.tvName.setText(object.name);
            this.tvProfit.setText(FormatUtils.formatPercentage(object.profit));
            // A new listener on each bind replaces the one left from the holder's previous row.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onHeaderClick(object);
                    }
                }
            });
        }
    }

    /**
     * Binds a producer row: its top line comes from the row's own totals, and its container holds
     * one child row per group and per machine.
     */
    public static class MachineProducerHolder extends BaseViewHolder<UITestMachineProducer> {
        private Context mContext;

        private TextView tvStatus;
        private TextView tvBetValue;
        private TextView tvResultValue;
        private ViewGroup container;

        private OnRVItemClickedListener mListener;

        public MachineProducerHolder(Context context, View itemView, OnRVItemClickedListener listener) {
            super(itemView);
            mContext = context;
            this.tvStatus = itemView.findViewById(R.id.tv_status);
            this.tvBetValue = itemView.findViewById(R.id.tv_bet_value);
            this.tvResultValue = itemView.findViewById(R.id.tv_result_value);
            this.container = itemView.findViewById(R.id.container);
            mListener = listener;
        }

        @Override
        public void bind(final UITestMachineProducer object) {
            // format_out_of receives the online and total counts, in that order, as in each
            // group's summary row.
            this.tvStatus.setText(String.format(mContext.getString(R.string.format_out_of),
                    object.onlineMachines, object.totalMachines));
            this.tvBetValue.setText(FormatUtils.formatResult(object.totalBet));
            this.tvResultValue.setText(FormatUtils.formatResult(object.currentResult));

            // A recycled holder still holds the previous row's game rows.
            container.removeAllViews();
            // Example: a producer group with 2 machines and one game with 3 machines adds 1 + 2 +
            // 1 + 3 = 7 child rows. producer, games and every machines list must be non-null,
            // since they are read without checks.
            inflateGame(object.producer);
            for (TestMachineProducer game : object.games) {
                inflateGame(game);
            }

            // Clickability is set in both branches, because a recycled view may keep the old state.
            if (mListener != null) {
                itemView.setClickable(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemClicked(object);
                    }
                });
            } else {
                itemView.setClickable(false);
            }
        }

        /**
         * Adds one summary row for the game, then one row per machine of it.
         */
        private void inflateGame(TestMachineProducer game) {
            addRow(game.name, String.format(mContext.getString(R.string.format_out_of), game.onlineMachines, game.totalMachines),
                    game.totalBet, game.currentResult);
            for (TestMachine machine : game.machines) {
                addRow(machine.name, String.format(mContext.getString(R.string.format_number), machine.number),
                        machine.totalBet, machine.currentResult);
            }
        }

        private void addRow(String name, String status, BigDecimal bet, BigDecimal result) {
            // Inflated against container without attaching, so the container's layout params
            // apply, then added by hand; a null bet or result shows as 0.00 through formatResult.
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_machine_by_manufacturer, container, false);
            ((TextView) view.findViewById(R.id.tv_name)).setText(name);
            ((TextView) view.findViewById(R.id.tv_status)).setText(status);
            ((TextView) view.findViewById(R.id.tv_bet_value)).setText(FormatUtils.formatResult(bet));
            ((TextView) view.findViewById(R.id.tv_result_value)).setText(FormatUtils.formatResult(result));
            container.addView(view);
        }
    }
}
