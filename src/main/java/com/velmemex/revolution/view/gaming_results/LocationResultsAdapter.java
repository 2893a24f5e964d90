/*
 * Adapts a list of location result models into a RecyclerView with two row kinds: result rows,
 * which show a location's address with its formatted bet, in and result totals, and sticky section
 * rows. Each model reports its own view type, and onCreateViewHolder uses it to pick a holder; any
 * type it does not know is passed to EndlessRVAdapter. The StickyHeaderInterface methods let
 * StickHeaderItemDecoration find the nearest section row at or above any position, and the layout
 * to draw for it. Taps on result rows go to the listener given at construction.
 */
package com.velmemex.revolution.view.gaming_results;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UILocationResult;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

public class LocationResultsAdapter extends EndlessRVAdapter implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Shared by every result holder this adapter creates; when it is null, rows are bound as
     * non-clickable.
     */
    private OnRVItemClickedListener mListener;

    public LocationResultsAdapter(Context mContext, List<? extends BaseModel> mList, OnRVItemClickedListener mListener) {
        super(mContext, mList);
        this.mListener = mListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the two known view types get holders here; any other type, such as a loading row,
        // is left to the superclass.
        switch (viewType) {
            case Constants.ViewType.LOCATION_RESULTS: {
                return new LocationResultsHolder(mContext, mInflater.inflate(R.layout.row_location_result, parent, false), mListener);
            }
            case Constants.ViewType.STICKY_SECTION: {
                return new StickySectionHolder(mContext, mInflater.inflate(R.layout.row_location_results_header, parent, false));
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
    }

    // Returns the type of a view at the specific position
    public int getItemViewType(int position) {
        return mList.get(position).getViewType(); // viewType set on UI Object
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Walks upward from the given row until it meets a section row and returns that index. With
     * rows [section, result, result, section, result], row 4 yields 3 and row 2 yields 0. If no
     * section row lies at or above the row, the result is 0, whatever kind of row sits there.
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

    /**
     * Returns -1 for a position that is not a section row, so callers should pass a position
     * obtained from getHeaderPositionForItem.
     */
    @Override
    public int getHeaderLayout(int headerPosition) {
        return mList.get(headerPosition).getViewType() == Constants.ViewType.STICKY_SECTION ? R.layout.row_location_results_header : -1;
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return mList.get(itemPosition).getViewType() == Constants.ViewType.STICKY_SECTION;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {

    }

    /**
     * Binds one location result; the three amounts all go through FormatUtils.formatResult.
     */
    public static class LocationResultsHolder extends BaseViewHolder<UILocationResult> {

        private Context mContext;
        private TextView tvLocation;
        private AppCompatTextView tvBetValue;
        private AppCompatTextView tvInValue;
        private AppCompatTextView tvResult;
        private View rootView;

        private OnRVItemClickedListener mListener;

        public LocationResultsHolder(Context mContext, View itemView, OnRVItemClickedListener mListener) {
            super(itemView);
            this.mContext = mContext;
            rootView = itemView.findViewById(R.id.root_view);
            tvLocation = itemView.findViewById(R.id.tv_location_line);
            tvBetValue = itemView.findViewById(R.id.tv_bet_value);
            tvInValue = itemView.findViewById(R.id.tv_in_value);
            tvResult = itemView.findViewById(R.id.tv_result_value);
            this.mListener = mListener;
        }

        @Override
        public void bind(final UILocationResult object) {
            tvLocation.setText(object.location.address.getDisplayAddress());
            tvBetValue.setText(FormatUtils.formatResult(object.result.totalBet));
            tvInValue.setText(FormatUtils.formatResult(object.result.totalIn));
            tvResult.setText(FormatUtils.formatResult(object.result.currentResult));
            // The background comes from the model's status colour, and the switch below then picks
            // a text colour that reads on it. ONLINE gets light text, while OFFLINE and
            // PARTIAL_ONLINE get dark text. A status outside these three leaves whatever text
            // colours the reused row already had.
            rootView.setBackgroundColor(ContextCompat.getColor(mContext, object.operational.getStatusColorRes()));

            switch (object.operational.status){
                case "ONLINE":{
                    tvLocation.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color_light));
                    tvBetValue.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color_light));
                    tvInValue.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color_light));
                    tvResult.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color_light));
                    break;
                }
                case "OFFLINE":
                case "PARTIAL_ONLINE":{
                    tvLocation.setTextColor(ContextCompat.getColor(mContext, R.color.dark_color2));
                    tvBetValue.setTextColor(ContextCompat.getColor(mContext, R.color.dark_color2));
                    tvInValue.setTextColor(ContextCompat.getColor(mContext, R.color.dark_color2));
                    tvResult.setTextColor(ContextCompat.getColor(mContext, R.color.dark_color2));
                    break;
                }
            }



            // The listener is fixed for the adapter's lifetime, so either every result row
            // responds to taps or none does. A click passes the bound model, which is captured as
            // final for the anonymous listener.
            if (mListener != null) {
                rootView.setClickable(true);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {mListener.onItemClicked(object);
                    }
                });
            } else {
                rootView.setClickable(false);
            }
        }
    }

    /**
     * Holder for section rows; it binds no data, so what the row shows comes from its layout
     * alone.
     */
    public static class StickySectionHolder extends BaseViewHolder<Object> {

        private Context mContext;

        public StickySectionHolder(Context mContext, View itemView) {
            super(itemView);
            this.mContext = mContext;
        }

        @Override
        public void bind(Object object) {

        }
    }
}
