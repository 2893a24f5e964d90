/*
 * Turns a list of models into RecyclerView rows of two kinds, location-result rows and section
 * rows, and also supplies the sticky-header data that StickHeaderItemDecoration asks for. Each
 * model's getViewType picks the holder in onCreateViewHolder, and onBindViewHolder hands the model
 * to that holder's bind. For the sticky header, getHeaderPositionForItem finds an item's header,
 * getHeaderLayout gives its layout and bindHeaderData fills it the way StickySectionHolder.bind
 * does. Row clicks go to the OnRVItemClickedListener and section clicks to OnHeaderClick, and
 * either listener may be null.
 */
package com.velmemex.revolution.playground;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UILocationResult;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.gaming_results.OnRVItemClickedListener;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.List;

/**
 * View type LOCATION_RESULTS is a location row and STICKY_SECTION is a sticky section. Any other
 * type from a model is not handled by onCreateViewHolder.
 */
public class SectionsAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * This is the caller's own list, kept by reference. The wildcard type stops the adapter from
     * adding to it, so the owner changes it and must notify the adapter afterwards.
     */
    private List<? extends BaseModel> mList;
    private LayoutInflater mInflater;
    public Context mContext;
    private OnRVItemClickedListener mListener;
    private OnHeaderClick mHeaderListener;

    /**
     * Receives the section model when a section is tapped, either on an in-list section row or on
     * the header view filled by bindHeaderData.
     */
    public interface OnHeaderClick {
        void onHeaderClick(BaseModel result);
    }

    public SectionsAdapter(Context context, List<? extends BaseModel> objects, OnRVItemClickedListener onRVItemClicked, OnHeaderClick onHeaderClicked) {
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
            case Constants.ViewType.LOCATION_RESULTS: {
                // Rows are inflated against the parent but not attached (false), because
                // RecyclerView attaches them itself.
                return new LocationResultsHolder(mContext, mInflater.inflate(R.layout.row_location_result, parent, false), mListener);
            }
            case Constants.ViewType.STICKY_SECTION: {
                return new StickySectionHolder(mContext, mInflater.inflate(R.layout.row_value2, parent, false), mHeaderListener);
            }
        }
        // Only types LOCATION_RESULTS and STICKY_SECTION produce a holder, so every model in the
        // list must report one of them.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        BaseModel object = mList.get(position);
        // The bind call is unchecked, so a LOCATION_RESULTS model that is not a UILocationResult
        // fails with ClassCastException inside LocationResultsHolder.bind.
        holder.bind(object);
    }

    @Override
    public int getItemViewType(int position) {
        // The model decides its own type, and that value is what onCreateViewHolder switches on to
        // pick a holder.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * For [section, row, row, section, row], item 2 walks 2, 1, 0 and returns 0, while item 4
     * stops at 3. In [row, section], item 0 steps to -1, is clamped and returns 0 even though
     * position 0 is not a header. The starting position must be a valid index because isHeader
     * reads the list directly.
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

    @Override
    public int getHeaderLayout(int headerPosition) {

        // A return value of -1 marks a position that has no sticky layout. Type STICKY_SECTION must
        // always pair with row_value2, the same layout that onCreateViewHolder inflates.
        if (mList.get(headerPosition).getViewType() == Constants.ViewType.STICKY_SECTION) {
            return R.layout.row_value2;
        } else {
            return -1;
        }
    }

    /**
     * Fills the header view supplied by the decoration the same way StickySectionHolder.bind fills
     * an in-list row, so both show val1 and val2 of the same section model.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
        View rootView = header.findViewById(R.id.root_view);
        TextView tvValue1 = header.findViewById(R.id.tv_value1);
        TextView tvValue2 = header.findViewById(R.id.tv_value2);
        // Every STICKY_SECTION model must be a TestStickySection, or this cast fails.
        TestStickySection section = (TestStickySection) mList.get(headerPosition);
        tvValue1.setText(section.val1);
        tvValue2.setText(section.val2);
        // The handler re-reads mList at headerPosition when tapped, so if the list changed in the
        // meantime the listener receives whatever model sits at that index then. A null header
        // listener makes the tap do nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHeaderListener != null) mHeaderListener.onHeaderClick(mList.get(headerPosition));
            }
        });
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // A position counts as a header purely by its view type, so any STICKY_SECTION model
        // anywhere in the list starts a new section.
        return mList.get(itemPosition).getViewType() == Constants.ViewType.STICKY_SECTION;
    }

    /**
     * Holds one in-list section row. Holders are recycled, so bind replaces the click listener on
     * every call, capturing the model just bound instead of an earlier one.
     */
    public static class StickySectionHolder extends BaseViewHolder<TestStickySection> {
        private Context mContext;

        private TextView tvValue1;
        private TextView tvValue2;

        private OnHeaderClick mListener;

        private View rootView;

        public StickySectionHolder(Context context, View itemView, OnHeaderClick listener) {
            super(itemView);
            mContext = context;
            this.rootView = itemView.findViewById(R.id.root_view);
            this.tvValue1 = itemView.findViewById(R.id.tv_value1);
            this.tvValue2 = itemView.findViewById(R.id.tv_value2);
            mListener = listener;
        }

        @Override
        public void bind(final TestStickySection object) {
            this.tvValue1.setText(object.val1);
            this.tvValue2.setText(object.val2);
            this.rootView.setOnClickListener(new View.OnClickListener() {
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
     * Holds one location row. Its listener is set only in the constructor, so every bind of a
     * given holder takes the same branch of the click check.
     */
    public static class LocationResultsHolder extends BaseViewHolder<UILocationResult> {
        private Context mContext;

        private TextView tvLocation;
        private AppCompatTextView tvBetValue;
        private AppCompatTextView tvInValue;
        private AppCompatTextView tvResult;

        private OnRVItemClickedListener mListener;

        private View rootView;

        public LocationResultsHolder(Context context, View itemView, OnRVItemClickedListener listener) {
            super(itemView);
            mContext = context;
            this.rootView = itemView.findViewById(R.id.root_view);
            this.tvLocation = itemView.findViewById(R.id.tv_location_line);
            this.tvBetValue = itemView.findViewById(R.id.tv_bet_value);
            this.tvInValue = itemView.findViewById(R.id.tv_in_value);
            this.tvResult = itemView.findViewById(R.id.tv_result_value);
            mListener = listener;
        }

        @Override
        public void bind(final UILocationResult object) {
            this.tvLocation.setText(object.location.address.getDisplayAddress());
            this.tvBetValue.setText(FormatUtils.formatResult(object.result.totalBet));
            this.tvInValue.setText(FormatUtils.formatResult(object.result.totalIn));
            this.tvResult.setText(FormatUtils.formatResult(object.result.currentResult));
            // The background colour comes from the model's operational status colour resource,
            // resolved against the holder's context.
            this.rootView.setBackgroundColor(ContextCompat.getColor(mContext, object.operational.getStatusColorRes()));
            // setOnClickListener also makes the view clickable. Without a listener, the row is set
            // non-clickable so taps are not handled as clicks.
            if (mListener != null) {
                rootView.setClickable(true);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemClicked(object);
                    }
                });
            } else {
                rootView.setClickable(false);
            }
        }
    }
}
