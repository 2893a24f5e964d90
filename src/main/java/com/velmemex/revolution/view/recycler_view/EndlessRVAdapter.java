/*
 * Feeds a RecyclerView from a list of BaseModel items. Each item chooses its own row type through
 * getViewType and is handed to its holder's bind.
 */
package com.velmemex.revolution.view.recycler_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;

import java.util.List;

public class EndlessRVAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The list is held by reference, so the caller's later edits show up once the adapter is
     * notified.
     */
    public List<? extends BaseModel> mList;
    public Context mContext;
    public LayoutInflater mInflater;

    public EndlessRVAdapter() {
    }

    public EndlessRVAdapter(Context context, List<? extends BaseModel> itemList) {
        this.mList = itemList;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the pagination loader row is created here
        switch (viewType) {
            case Constants.ViewType.PAGINATION_LOADING:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pagination_loader, parent, false);
                return new LoadingViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is left to the holder, which receives the raw model at this position.
        holder.bind(mList.get(position));
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the model itself, which decides which case onCreateViewHolder
        // takes.
        return mList.get(position).getViewType();
    }

}
