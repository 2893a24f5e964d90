/*
 * Shows a string array with one TextView row per element inflated from row_value. A row's position
 * is used directly as the array index, so the row count is the array length.
 */
package com.velmemex.revolution.view.overview;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velmemex.revolution.R;

public class TestOverviewAdapter extends RecyclerView.Adapter<TestOverviewAdapter.MyViewHolder> {

  private String[] mDataset;

  public static class MyViewHolder extends RecyclerView.ViewHolder {

    public TextView mTextView;

    public MyViewHolder(TextView v) {
      super(v);
      mTextView = v;
    }

  }

  public TestOverviewAdapter(String[] myDataset) {
    mDataset = myDataset;
  }

  @NonNull
  @Override
  public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The cast requires the root view of row_value to be a TextView; any other root throws a
    // ClassCastException here.
    TextView v = (TextView) LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_value, parent, false);
    return new MyViewHolder(v);
  }

  @Override
  public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
    holder.mTextView.setText(mDataset[position]);
  }

  @Override
  public int getItemCount() {
    return mDataset.length;
  }
}
