package com.velmemex.revolution.view.recycler_view;

import android.view.View;

import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.UIPaginationRow;

/**
 * The pagination loader row (row_pagination_loader): a spinner with nothing to bind.
 */
public class LoadingViewHolder extends BaseViewHolder<UIPaginationRow> {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The row shows only its spinner, so binding has nothing to set.
     */
    @Override
    public void bind(UIPaginationRow item) {
    }
}
