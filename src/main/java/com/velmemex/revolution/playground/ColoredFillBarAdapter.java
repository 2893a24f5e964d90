/*
 * Shows machine results as rows, each with a label and a colored fill bar scaled against the
 * largest result in the list. The constructor resets a static maximum to zero and then scans the
 * data set for the highest value. Each row holder reads that shared maximum when it binds, so
 * every bar in every instance is measured on the same scale. The model's own view type decides
 * which holder onCreateViewHolder builds.
 */
package com.velmemex.revolution.playground;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.view.custom.ColoredFillBar;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.math.BigDecimal;
import java.util.List;

public class ColoredFillBarAdapter extends EndlessRVAdapter {


    /**
     * Shared by all adapters and holders. It starts at zero, so it stays zero when every result is
     * negative.
     */
    public static BigDecimal maxValue;


    public ColoredFillBarAdapter(Context context, List<? extends BaseModel> dataSet){
        super(context, dataSet);
        maxValue = BigDecimal.ZERO;
        updateMaxValue();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // MACHINE_RESULT_BY_PRODUCER must match the view type the row models report. Any other
            // type falls through to the base adapter.
            case Constants.ViewType.MACHINE_RESULT_BY_PRODUCER:
                return new MachineResultByProducerHolder(mContext, mInflater.inflate(R.layout.row_result_by_comparing, parent, false));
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
     * Only raises maxValue and never lowers it, so it has to be reset to zero first when items are
     * removed. Every item must be a UIMachineResultByProducer with a non-null currentResult. For
     * example, results 3, 7 and 5 leave maxValue at 7.
     */
    public void updateMaxValue() {
        for (UIMachineResultByProducer uiMachineResultByProducer : (List<UIMachineResultByProducer>)(List)mList) {
            BigDecimal newValue = uiMachineResultByProducer.result.currentResult;
            if (newValue.compareTo(maxValue) > 0)
                maxValue = newValue;
        }
    }

    public static class MachineResultByProducerHolder extends BaseViewHolder<UIMachineResultByProducer> {

        private Context mContext;

        private TextView tvValue;
        private ColoredFillBar cfbValue;

        public MachineResultByProducerHolder(Context context, View view) {
            super(view);
            this.mContext = context;
            tvValue = view.findViewById(R.id.tv_value);
            cfbValue = view.findViewById(R.id.cfb_value);
        }

        @Override
        public void bind(UIMachineResultByProducer model) {
            tvValue.setText(model.machine.manufacturer);
            // The static maxValue is read at bind time. Rows bound after updateMaxValue get the
            // new scale, while rows already bound keep the old one until they are rebound.
            cfbValue.setMaxValue(maxValue);
            cfbValue.setValue(model.result.currentResult);
        }
    }
}
