package com.velmemex.revolution.model.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that shows one model of type T; adapters call bind with the model at the holder's
 * position.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called again each time a recycled holder gets a new model, so it must reset every view it
     * sets.
     */
    public abstract void bind(T item);
}
