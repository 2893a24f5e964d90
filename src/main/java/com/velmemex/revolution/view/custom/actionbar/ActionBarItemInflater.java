/*
 * Builds one row view per ActionBarItem inside a container and keeps those rows in step with the
 * public items list. inflate() rebuilds every row from items, while addItem, updateItem and
 * removeItem change one row at a time. Each row is tagged with its item's id, so later calls find
 * the row with UIUtils.getViewByTag instead of keeping view references. Clicks on a row or its
 * icon are passed to the ActionsHandler given at construction.
 */
package com.velmemex.revolution.view.custom.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.ActionBarItem;
import com.velmemex.revolution.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionBarItemInflater {

    public Context context;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Shared list that inflate() reads; callers may replace it, and inflate() then rebuilds rows
     * from the new list.
     */
    public List<ActionBarItem> items;
    /**
     * Read each time a row is inflated, so rows built while it is null stay unclickable even if it
     * is set later.
     */
    public ActionsHandler actionsHandler;

    /**
     * Interface method which will be called by Action Bar item inflater
     */
    public interface ActionsHandler {
        void onItemClick(ActionBarItem item);

        void onItemActionClick(ActionBarItem item);
    }

    public ActionBarItemInflater(Context context, LayoutInflater inflater, ViewGroup container, ActionsHandler actionsHandler) {
        this.context = context;
        this.inflater = inflater;
        this.container = container;
        this.actionsHandler = actionsHandler;

        items = new ArrayList<>();
    }

    public void inflate() {
        if (container == null) return;
        if (items == null) return;
        // Clearing first keeps repeated inflate() calls from stacking duplicate rows.
        container.removeAllViews();
        for (final ActionBarItem item : items) {
            inflateItem(item);
        }
    }

    private View inflateItem(final ActionBarItem item) {
        // attachToRoot is false so the row can be tagged before addView appends it.
        View contentView = inflater.inflate(R.layout.view_action_bar_item, container, false);
        final TextView tvName = contentView.findViewById(R.id.tv_action_item_name);
        AppCompatImageView ivIcon = contentView.findViewById(R.id.iv_action_item_icon);
        View root = contentView.findViewById(R.id.root_view);

        if (actionsHandler != null) {
            root.setClickable(true);
            root.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_feedback));
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionsHandler.onItemClick(item);
                }
            });
            // The icon has its own listener, so tapping it reports onItemActionClick with the same
            // item instead of onItemClick.
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionsHandler.onItemActionClick(item);
                }
            });
        } else {
            root.setClickable(false);
            root.setBackground(null);
        }

        tvName.setText(item.name);
        ivIcon.setImageDrawable(item.icon);
        // The id tag is the key that updateItem and removeItem later search for.
        contentView.setTag(R.id.FORM_VIEW_TAG, item.id);
        container.addView(contentView);
        return contentView;
    }

    /**
     * Add item to the Action Bar items list
     *
     * @param item Action Bar item
     * @return added item view
     */
    public View addItem(ActionBarItem item) {
        if (container == null) return null;
        // Removing before adding moves an existing equal item to the end: items [A, B] plus
        // addItem(A) gives [B, A].
        items.remove(item);
        items.add(item);
        return inflateItem(item);
    }

    public void updateItem(ActionBarItem item) {
        if (container == null) return;
        View itemView = UIUtils.getViewByTag(item.id, container);
        // An item with no row yet is added and appended instead of being updated.
        if (itemView == null) {
            addItem(item);
        } else {
            final TextView tvName = itemView.findViewById(R.id.tv_action_item_name);
            AppCompatImageView ivIcon = itemView.findViewById(R.id.iv_action_item_icon);
            tvName.setText(item.name);
            ivIcon.setImageDrawable(item.icon);
        }
    }

    /**
     * Remove item from Action Bar items list
     *
     * @param item Action Bar item
     */
    public void removeItem(ActionBarItem item) {
        // Only the row view is removed; the items list keeps the entry.
        if (container == null) return;
        View itemView = UIUtils.getViewByTag(item.id, container);
        if (itemView == null) return;
        container.removeView(itemView);
    }
}
