/*
 * Shows machine event rows inside a list that can also hold other row kinds. Each item reports its
 * own view type: only the EVENTS type is built here, and any other type is passed to the parent
 * adapter. The row count and each row's type both come from the parent's mList, so the list the
 * owner hands in drives what is drawn. EventsHolder fills the date, time, name and a relative time
 * in parentheses from the event's date.
 */
package com.velmemex.revolution.view.machines;

import android.content.Context;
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

    public EventsAdapter(Context context, List<? extends BaseModel> items) {
        super(context, items);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is no default branch, so any view type other than EVENTS drops through to the
        // parent's onCreateViewHolder below.
        switch (viewType) {
            case Constants.ViewType.EVENTS:
                // The context is passed into the holder because bind needs it for the
                // relative-time helpers and the format string resource.
                return new EventsHolder(mContext, mInflater.inflate(R.layout.row_machine_event, parent, false));
        }

        return super.onCreateViewHolder (parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item names its own row type, so the switch in onCreateViewHolder picks the matching
        // holder for that position.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static class EventsHolder extends BaseViewHolder<UIEvent> {

        private Context mContext;

        private TextView tvDate;
        private TextView tvTime;
        private TextView tvTimeSince;
        private TextView tvName;

        public EventsHolder(Context context, View itemView) {
            super(itemView);

            mContext = context;

            tvDate = itemView.findViewById(R.id.tv_date);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTimeSince = itemView.findViewById(R.id.tv_time_since);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(UIEvent data) {
            tvDate.setText(DateHelper.formatDate(data.event.date));
            tvTime.setText(DateHelper.formatTime(data.event.date));
            tvName.setText(data.event.name);

            // When getTimeAgo gives null, the time until the date is shown instead. Either text is
            // wrapped by the format_paranthesys string.
            if (DateHelper.getTimeAgo(mContext, data.event.date.getTime()) != null) {
                tvTimeSince.setText(String.format(mContext.getString(R.string.format_paranthesys), DateHelper.getTimeAgo(mContext, data.event.date.getTime())));
            } else {
                tvTimeSince.setText(String.format(mContext.getString(R.string.format_paranthesys), DateHelper.getTimeUntil(mContext, data.event.date.getTime())));
            }
        }
    }
}
