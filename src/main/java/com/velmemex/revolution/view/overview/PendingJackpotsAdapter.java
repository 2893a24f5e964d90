/*
 * Lists pending jackpots on top of EndlessRVAdapter, which supplies the mContext, mInflater and
 * mList fields used here. Models reporting PENDING_JACKPOT get a PendingJackpotHolder. Every other
 * view type, and all binding, is left to EndlessRVAdapter. Each row shows the jackpot name, a
 * progress bar, the location, and the current, minimum and maximum hit amounts.
 */
package com.velmemex.revolution.view.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.BaseViewHolder;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIPendingJackpot;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.view.custom.ColoredProgressBar;
import com.velmemex.revolution.view.recycler_view.EndlessRVAdapter;

import java.util.List;

public class PendingJackpotsAdapter extends EndlessRVAdapter {

  public PendingJackpotsAdapter(Context context,
      List<? extends BaseModel> list) {
    super(context, list);
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    switch (viewType) {
      case Constants.ViewType.PENDING_JACKPOT:
        return new PendingJackpotHolder(mContext,
            mInflater.inflate(R.layout.row_pending_jackpot, parent, false));
    }
    // Any view type other than PENDING_JACKPOT is created by EndlessRVAdapter's own
    // onCreateViewHolder.
    return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    // Binding is delegated wholly to EndlessRVAdapter; nothing row-specific happens here.
    super.onBindViewHolder(holder, position);
  }

  @Override
  public int getItemViewType(int position) {
    // The model's own view type decides between this adapter's jackpot row and the rows
    // EndlessRVAdapter creates.
    return mList.get(position).getViewType();
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  // ViewHolders
  public static class PendingJackpotHolder extends BaseViewHolder<UIPendingJackpot> {

    private Context mContext;
    private TextView tvName;
    private ColoredProgressBar pbValue;
    private TextView tvLocation;
    private TextView tvCurrentValue;
    private TextView tvMinHitValue;
    private TextView tvMaxHitValue;

    public PendingJackpotHolder(Context context, @NonNull View itemView) {
      super(itemView);
      mContext = context;
      tvName = itemView.findViewById(R.id.tv_name);
      pbValue = itemView.findViewById(R.id.pb_value);
      tvLocation = itemView.findViewById(R.id.tv_location_line);
      tvCurrentValue = itemView.findViewById(R.id.tv_current_value);
      tvMinHitValue = itemView.findViewById(R.id.tv_min_hit_value);
      tvMaxHitValue = itemView.findViewById(R.id.tv_max_hit_value);
    }

    @Override
    public void bind(UIPendingJackpot pendingJackpot) {
      tvName.setText(pendingJackpot.jackpot.name);
      // The bar is driven by jackpot.value, passed through doubleValue(), while the current-value
      // text below comes from the separate displayValue field.
      pbValue.setPercentageValue(pendingJackpot.jackpot.value.doubleValue());
      // Any exception while reading the location chain, such as a null location or address, is
      // caught. The row then shows "-", so one incomplete record does not stop the row from
      // binding.
      try {
        tvLocation.setText(pendingJackpot.location.address.getDisplayAddress());
      } catch (Exception e) {
        tvLocation.setText("-");
      }

      tvCurrentValue.setText(FormatUtils.formatResult(pendingJackpot.jackpot.displayValue));
      tvMinHitValue.setText(FormatUtils.formatResult(pendingJackpot.jackpot.minHitValue));
      tvMaxHitValue.setText(FormatUtils.formatResult(pendingJackpot.jackpot.maxHitValue));
    }
  }

}
