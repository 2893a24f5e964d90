/*
 * Field-less marker row that reports the PAGINATION_LOADING view type.
 */
package com.velmemex.revolution.model.ui;

public class UIPaginationRow implements BaseModel {
    @Override
    public int getViewType() {
        return Constants.ViewType.PAGINATION_LOADING;
    }
}
