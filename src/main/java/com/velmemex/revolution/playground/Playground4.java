/*
 * Shows a pull-to-refresh list of rows whose value lists differ in length (3, 5 or 7 entries),
 * filled from hard-coded groups. setupUI builds the RecyclerView over the shared data list, which
 * both the refresh listener and fetchData change before calling notifyDataSetChanged. Pulling to
 * refresh toggles between loading rows into an empty list and clearing a filled one.
 */
package com.velmemex.revolution.playground;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.playground.model.UIDynamicRow;
import com.velmemex.revolution.view.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows with dynamic size
 */
public class Playground4 extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DynamicSizeRowsAdapter mAdapter;
    private List<BaseModel> data;

    @Override
    public int getContentView() {
        // The layout is shared with the other playground screens, so bindViews depends on it
        // keeping the swipe_refresh_layout and rv_list ids.
        return R.layout.activity_playground3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI dereferences the views found in bindViews, so they must be bound by the time
        // super.onCreate returns.
        setupUI();
    }

    @Override
    public void bindViews() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.rv_list);
    }

    private void setupUI() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps this same list instance, so later adds and clears on data are what it
        // renders once notified.
        data = new ArrayList<>();
        mAdapter = new DynamicSizeRowsAdapter(this, data);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.thick_divider_theme1));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty list triggers a load; a filled list is cleared, and the spinner is
                // stopped here because no fetch follows.
                if (data.isEmpty()) {
                    fetchData();
                } else {
                    data.clear();
                    mAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    private void fetchData() {
        // The spinner stops immediately because the first three rows are added synchronously.
        swipeRefreshLayout.setRefreshing(false);
        UIDynamicRow row1 = new UIDynamicRow();
        row1.name = "GROUP 1";
        // Copying Arrays.asList into a raw ArrayList gives each row its own resizable list. Row1
        // has 3 entries and rows 2 and 3 have 7 each, so the rows differ only in value count,
        // since inValue and outValue are identical for all.
        row1.values = new ArrayList(Arrays.asList("value 1", "value 2", "value3"));
        row1.inValue = new BigDecimal("100000");
        row1.outValue = new BigDecimal("500000");

        UIDynamicRow row2 = new UIDynamicRow();
        row2.name = "GROUP 2";
        row2.values = new ArrayList(Arrays.asList("value 1", "value 2", "value3","value 2", "value3","value 2", "value3"));
        row2.inValue = new BigDecimal("100000");
        row2.outValue = new BigDecimal("500000");

        UIDynamicRow row3 = new UIDynamicRow();
        row3.name = "GROUP 3";
        row3.values = new ArrayList(Arrays.asList("value 1", "value 2", "value3","value 2", "value3","value 2", "value3"));
        row3.inValue = new BigDecimal("100000");
        row3.outValue = new BigDecimal("500000");

        data.add(row1);
        data.add(row2);
        data.add(row3);
        // One notification covers all three additions; the adapter sees three rows at this point.
        mAdapter.notifyDataSetChanged();

        // After two seconds on the main thread, two rows with 5 and 7 values are appended, taking
        // the list from three rows to five. The post is not cancelled, so a refresh that clears
        // the list in between leaves only these two rows.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                UIDynamicRow row1 = new UIDynamicRow();
                row1.name = "GROUP 4";
                row1.values = new ArrayList(Arrays.asList("value 1", "value 2", "value3","value 2", "value3"));
                row1.inValue = new BigDecimal("100000");
                row1.outValue = new BigDecimal("500000");

                UIDynamicRow row2 = new UIDynamicRow();
                row2.name = "GROUP 5";
                row2.values = new ArrayList(Arrays.asList("value 1", "value 2", "value3","value 2", "value3","value 2", "value3"));
                row2.inValue = new BigDecimal("100000");
                row2.outValue = new BigDecimal("500000");

                data.add(row1);
                data.add(row2);
                mAdapter.notifyDataSetChanged();
            }
        }, 2000);

    }

    @Override
    public String getActivityTitle() {
        return null;
    }

}
