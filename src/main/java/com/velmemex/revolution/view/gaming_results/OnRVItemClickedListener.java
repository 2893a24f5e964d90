/*
 * Callback through which the location adapters report which row model the user tapped.
 */
package com.velmemex.revolution.view.gaming_results;

import com.velmemex.revolution.model.ui.BaseModel;

public interface OnRVItemClickedListener {

    void onItemClicked(BaseModel object);
}
