/*
 * Shows a list of event rows in a RecyclerView through the endless adapter base, creating an
 * EventsHolder for items whose model reports the events view type and handing any other view type
 * to the base class. Each holder gets the adapter's location id when it is created and uses it in
 * bind to decide whether the address line appears. Binding fills a row from a UIEvent with date,
 * time, a relative time in parentheses, event name, machine description and, optionally, the
 * location address.
 */
package com.velmemex.revolution.view.overview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIEvent;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.util.List;

public class EventsAdapter extends EndlessRVAdapter {
	/**
	 * Fixed at construction and passed to every new holder; a non-empty value hides the address
	 * line in all rows.
	 */
	protected String locationId;
	
    public EventsAdapter(Context context, List<? extends BaseModel> list, String locationId) {
        super(context, list);
        this.locationId = locationId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case Constants.ViewType.EVENTS:
                return new EventsHolder(mContext, mInflater.inflate(R.layout.row_event, parent, false), locationId);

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
        // The view type comes from each model item, so the list can mix models and
        // onCreateViewHolder picks the holder by that value.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //----------
    //--VIEW HOLDERS----------------------------------------------------------------------
    //----------

    public static class EventsHolder extends BaseViewHolder<UIEvent> {
        private Context mContext;
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvTimeSince;
        private TextView tvName;
        private TextView tvLocationLine1;
        private TextView tvLocationLine2;
        private String mLocationId;

        public EventsHolder(Context context, View itemView, String locationId) {
            super(itemView);
            mContext = context;
            mLocationId = locationId;
            tvDate = itemView.findViewById(R.id.tv_date);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTimeSince = itemView.findViewById(R.id.tv_time_since);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLocationLine1 = itemView.findViewById(R.id.tv_location_line1);
            tvLocationLine2 = itemView.findViewById(R.id.tv_location_line2);
        }

        @Override
        public void bind(UIEvent e) {
            tvDate.setText(DateHelper.formatDate(e.event.date));
            tvTime.setText(DateHelper.formatTime(e.event.date));
            
            // The past form is used when getTimeAgo returns non-null, otherwise getTimeUntil. Both
            // branches set the text, so a reused holder never keeps the previous row's relative
            // time.
            if (DateHelper.getTimeAgo(mContext, e.event.date.getTime()) != null) {
                tvTimeSince.setText(String.format(mContext.getString(R.string.format_paranthesys), DateHelper.getTimeAgo(mContext, e.event.date.getTime())));
            }
            else {
                //Event is in the future
            	tvTimeSince.setText(String.format(mContext.getString(R.string.format_paranthesys), DateHelper.getTimeUntil(mContext, e.event.date.getTime())));
            }

            tvName.setText(e.event.name);
            tvLocationLine1.setText(e.machine.formatShortDescription(mContext));
            
            // Visibility is set in both branches because holders are reused across rows. INVISIBLE
            // keeps the line's space, so rows keep the same height with or without an address.
            if (!TextUtils.isEmpty(mLocationId)) {
                tvLocationLine2.setVisibility(View.INVISIBLE);   
            }
            else {
                tvLocationLine2.setVisibility(View.VISIBLE);
                tvLocationLine2.setText(e.location.address.getDisplayAddress());
            }

        }
    }

}
