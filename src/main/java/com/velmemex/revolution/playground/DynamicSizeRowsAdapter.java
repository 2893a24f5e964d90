/*
 * Displays rows that each carry a name, an in value, an out value and a varying number of slot
 * cells. getItemViewType returns the model's own type, and onCreateViewHolder builds a
 * UIDynamicRowHolder for ROULETTE_METERS. bind fills the three texts and then rebuilds one cell
 * per value inside the row's container. Cells are inflated at bind time, so rows with different
 * numbers of values share one holder type.
 */
package com.velmemex.revolution.playground;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.playground.model.UIDynamicRow;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.util.List;
import java.util.Random;

public class DynamicSizeRowsAdapter extends EndlessRVAdapter {

    public DynamicSizeRowsAdapter(Context context, List<? extends BaseModel> dataSet) {
        super(context, dataSet);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // ROULETTE_METERS must match the view type the UIDynamicRow models report. Other types go
            // to the base adapter.
            case Constants.ViewType.ROULETTE_METERS:
                return new UIDynamicRowHolder(mContext, mInflater.inflate(R.layout.row_roulette_meters, parent, false));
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

    public static class UIDynamicRowHolder extends BaseViewHolder<UIDynamicRow> {

        private Context mContext;

        private TextView tvName, tvInValue, tvOutValue;
        private ViewGroup container;

        public UIDynamicRowHolder(Context context, View view) {
            super(view);
            this.mContext = context;

            tvName = view.findViewById(R.id.tv_name);
            tvInValue = view.findViewById(R.id.tv_in_value);
            tvOutValue = view.findViewById(R.id.tv_out_value);
            container = view.findViewById(R.id.container);
        }

        @Override
        public void bind(UIDynamicRow model) {
            tvName.setText(model.name);
            tvInValue.setText(FormatUtils.formatResult(model.inValue));
            tvOutValue.setText(FormatUtils.formatResult(model.outValue));
            inflateSubItems(mContext, container, model);
        }

        /**
         * Clears the container first because a recycled holder still holds the cells of the row it
         * showed before; without this, cells would pile up across binds. An empty values list
         * leaves the container empty.
         */
        private void inflateSubItems(Context context, ViewGroup container, UIDynamicRow uiDynamicRow) {
            container.removeAllViews();

            for (String value : uiDynamicRow.values) {
                // Inflated with attachToRoot false so the cell takes its layout params from the
                // container, and then added explicitly at the end of the loop.
                View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.cell_roulette_slot,
                                container, false);

                TextView tvValue = view.findViewById(R.id.tv_value);
                // The highlight is picked by a fresh coin flip for each cell on every bind. The
                // same row can therefore show different highlighted cells when it is scrolled back
                // into view.
                boolean colored = new Random().nextBoolean();
                tvValue.setText(value);
                int color;
                if (colored)
                    color = ContextCompat.getColor(context, R.color.status_partial_occupied);
                else
                    color = ContextCompat.getColor(context, android.R.color.transparent);
                tvValue.setBackgroundColor(color);

                container.addView(view);
            }
        }
    }
}
