/*
 * Presents location models as status rows, each showing the address, a localised status label and
 * online against total slots, interleaved with sticky section rows. Each model names its view
 * type; onCreateViewHolder maps that type to a holder or hands it to EndlessRVAdapter. The
 * StickyHeaderInterface methods tell StickHeaderItemDecoration which section row heads any
 * position and which layout to draw for it. Taps on status rows are reported through the listener
 * passed in.
 */
package com.velmemex.revolution.view.gaming_results;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UILocationResult;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

public class LocationStatusAdapter extends EndlessRVAdapter implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Given to each status holder; null makes every status row non-clickable.
     */
    private OnRVItemClickedListener mListener;

    public LocationStatusAdapter(Context mContext, List<? extends BaseModel> mList, OnRVItemClickedListener mListener) {
        super(mContext, mList);
        this.mListener = mListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Status rows and section rows each inflate their own layout; all other view types are
        // created by EndlessRVAdapter.
        switch (viewType) {
            case Constants.ViewType.LOCATION_RESULTS: {
                return new LocationStatusHolder(mContext, mInflater.inflate(R.layout.row_location_status, parent, false), mListener);
            }
            case Constants.ViewType.STICKY_SECTION: {
                return new StickySectionHolder(mContext, mInflater.inflate(R.layout.row_location_status_header, parent, false));
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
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
     * Scans backward from itemPosition to the first section row at or above it. For rows [result,
     * section, result, result], row 3 gives 1, while row 0 has no section row above it and gets
     * the default of 0.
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
     * Yields the status header layout only for a section row, and -1 otherwise.
     */
    @Override
    public int getHeaderLayout(int headerPosition) {
        return mList.get(headerPosition).getViewType() == Constants.ViewType.STICKY_SECTION ? R.layout.row_location_status_header : -1;
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return mList.get(itemPosition).getViewType() == Constants.ViewType.STICKY_SECTION;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {

    }

    /**
     * Fills one row from a UILocationResult: the address, the status text from
     * operational.getStatus, and the slot count.
     */
    public static class LocationStatusHolder extends BaseViewHolder<UILocationResult> {

        private Context mContext;
        private TextView tvLocation;
        private TextView tvStatus;
        private TextView tvSlots;
        private View rootView;

        private OnRVItemClickedListener mListener;

        public LocationStatusHolder(Context mContext, View itemView, OnRVItemClickedListener mListener) {
            super(itemView);
            this.mContext = mContext;
            rootView = itemView.findViewById(R.id.root_view);
            tvLocation = itemView.findViewById(R.id.tv_location_line);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvSlots = itemView.findViewById(R.id.tv_slots);
            this.mListener = mListener;
        }

        @Override
        public void bind(final UILocationResult object) {
            tvLocation.setText(object.location.address.getDisplayAddress());
            tvStatus.setText(object.operational.getStatus(mContext));
            // The format_out_of string receives onlineSlots first and totalSlots second, so a
            // location with three of eight slots online passes 3 and 8.
            tvSlots.setText(String.format(mContext.getString(R.string.format_out_of), object.operational.onlineSlots, object.operational.totalSlots));
            // Text colour follows the background: light for ONLINE, dark for OFFLINE or
            // PARTIAL_ONLINE. Any other status keeps the colours the reused row already had.
            rootView.setBackgroundColor(ContextCompat.getColor(mContext, object.operational.getStatusColorRes()));

            switch (object.operational.status) {
                case "ONLINE": {
                    tvLocation.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color_light));
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color_light));
                    tvSlots.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color_light));
                    break;
                }
                case "OFFLINE":
                case "PARTIAL_ONLINE": {
                    tvLocation.setTextColor(ContextCompat.getColor(mContext, R.color.dark_color2));
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.dark_color2));
                    tvSlots.setTextColor(ContextCompat.getColor(mContext, R.color.dark_color2));
                    break;
                }
            }


            // Whether rows respond to taps is decided by the adapter-wide listener; each click
            // reports the model bound in this call.
            if (mListener != null) {
                rootView.setClickable(true);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClicked(object);
                    }
                });
            } else {
                rootView.setClickable(false);
            }
        }
    }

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
