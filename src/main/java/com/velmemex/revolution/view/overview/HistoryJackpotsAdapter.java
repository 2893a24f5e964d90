/*
 * Shows a history of jackpot rows split into sections. Header rows are recognised by the
 * sticky-section view type, and jackpot rows are bound from UIHistoryJackpot models. Besides
 * creating holders by each item's view type, it answers the sticky header decoration's queries:
 * which header position covers an item, which layout to draw for it, and whether a position is a
 * header. Jackpot rows show date, time, relative time, hit value, display name, machine
 * description and address, and the last three fall back to a dash when building them throws.
 */
package com.velmemex.revolution.view.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIHistoryJackpot;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

public class HistoryJackpotsAdapter extends EndlessRVAdapter implements StickHeaderItemDecoration.StickyHeaderInterface {
    public HistoryJackpotsAdapter(Context context, List<? extends BaseModel> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case Constants.ViewType.HISTORY_JACKPOT:
                return new HistoryJackpotHolder(mContext, mInflater.inflate(R.layout.row_history_jackpot, parent, false));

            case Constants.ViewType.STICKY_SECTION:
                return new StickySectionHolder(mContext, mInflater.inflate(R.layout.row_history_jackpots_header, parent, false));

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
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Walks backward from itemPosition to the nearest header at or above it. With headers at 0 and
     * 3, position 4 checks 4, then 3, and returns 3. If no header is found the result stays 0.
     * itemPosition must be a valid index, because isHeader reads the list before any bound is
     * checked.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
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
        // Returns -1 for any position that is not a sticky section, so callers must pass a header
        // position, such as one from getHeaderPositionForItem.
        if (mList.get(headerPosition).getViewType() == Constants.ViewType.STICKY_SECTION)
            return R.layout.row_history_jackpots_header;
        else {
            return -1;
        }
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {

    }

    @Override
    public boolean isHeader(int itemPosition) {
        return mList.get(itemPosition).getViewType() == Constants.ViewType.STICKY_SECTION;
    }

    //----------
    //--VIEW HOLDERS----------------------------------------------------------------------
    //----------

    public static class StickySectionHolder extends BaseViewHolder<Object> {
        private Context mContext;

        /**
         * Header rows are inflated from a fixed layout with no model data, so bind has nothing to
         * set.
         */
        public StickySectionHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
        }

        @Override
        public void bind(Object o) {

        }
    }

    public static class HistoryJackpotHolder extends BaseViewHolder<UIHistoryJackpot> {
        private Context mContext;
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvTimeSince;
        private TextView tvName;
        private TextView tvLocationLine1;
        private TextView tvLocationLine2;
        private TextView tvValue;

        public HistoryJackpotHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            tvDate = itemView.findViewById(R.id.tv_date);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTimeSince = itemView.findViewById(R.id.tv_time_since);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLocationLine1 = itemView.findViewById(R.id.tv_location_line1);
            tvLocationLine2 = itemView.findViewById(R.id.tv_location_line2);
            tvValue = itemView.findViewById(R.id.tv_value);
        }

        @Override
        public void bind(UIHistoryJackpot uiHistoryJackpot) {
            tvDate.setText(DateHelper.formatDate(uiHistoryJackpot.jackpot.hitDate));
            tvTime.setText(DateHelper.formatTime(uiHistoryJackpot.jackpot.hitDate));
            
            // The result of getTimeAgo picks the branch: null switches to getTimeUntil, and in the
            // non-null case getTimeAgo is called a second time for the text.
            if (DateHelper.getTimeAgo(mContext, uiHistoryJackpot.jackpot.hitDate.getTime()) != null) {
                tvTimeSince.setText(String.format(mContext.getString(R.string.format_paranthesys), DateHelper.getTimeAgo(mContext, uiHistoryJackpot.jackpot.hitDate.getTime())));
            }
            else {
                //Event is in the future
            	tvTimeSince.setText(String.format(mContext.getString(R.string.format_paranthesys), DateHelper.getTimeUntil(mContext, uiHistoryJackpot.jackpot.hitDate.getTime())));
            }

            tvValue.setText(FormatUtils.formatResult(uiHistoryJackpot.jackpot.hitValue));
            // Name, machine line and address are each guarded separately, so a failure building
            // one shows '-' only in that field and leaves the others filled. Date, time and value
            // are not guarded, so an exception there reaches the caller.
            try {
                tvName.setText(uiHistoryJackpot.jackpot.formatDisplayName());
            }
            catch (Exception e) {
                tvName.setText("-");
            }
            
            try {
                tvLocationLine1.setText(uiHistoryJackpot.machine.formatShortDescription(mContext));
            }
            catch (Exception e) {
                tvLocationLine1.setText("-");
            }
            
            try {
                tvLocationLine2.setText(uiHistoryJackpot.location.address.getDisplayAddress());
            }
            catch (Exception e) {
                tvLocationLine2.setText("-");
            }
        }
    }
}
