/*
 * Shows a pull-to-refresh list of fill-bar rows built from hard-coded producer results. setupUI
 * wires the RecyclerView, its adapter and the refresh listener over one shared list, data. Both
 * the refresh toggle and fetchData change that list and then call notifyDataSetChanged. A data
 * observer calls updateMaxValue on the adapter after each full data-set change. Pulling to refresh
 * alternates: an empty list is filled by fetchData, and a filled one is cleared.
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
import com.velmemex.revolution.view.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Colored fill bar sub view with a maximum value
 */
public class Playground3 extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ColoredFillBarAdapter mAdapter;
    /**
     * Shared backing list that the adapter is constructed over, so every add or clear here must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private List<BaseModel> data;

    @Override
    public int getContentView() {
        return R.layout.activity_playground3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI dereferences mRecyclerView and swipeRefreshLayout, so those views must already
        // be bound by the time super.onCreate returns.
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
        data = new ArrayList<>();
        mAdapter = new ColoredFillBarAdapter(this, data);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.invisible_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAdapter);
        // Only onChanged is overridden, so updateMaxValue runs for notifyDataSetChanged but not
        // for item-range notifications such as notifyItemInserted; this class only ever notifies
        // with notifyDataSetChanged.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mAdapter.updateMaxValue();
                super.onChanged();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list state chooses the action: an empty list is loaded, while a filled one
                // is cleared and the spinner is stopped here because no fetch follows.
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
        // The spinner is stopped at once because the first rows are added synchronously; the
        // delayed batch below runs without it.
        swipeRefreshLayout.setRefreshing(false);
        UIMachineResultByProducer machine1 = new UIMachineResultByProducer();
        machine1.machine.manufacturer = "Producer 1";
        machine1.result.currentResult = new BigDecimal("100000");

        UIMachineResultByProducer machine2 = new UIMachineResultByProducer();
        machine2.machine.manufacturer = "Producer 2";
        machine2.result.currentResult = new BigDecimal("200000");

        UIMachineResultByProducer machine3 = new UIMachineResultByProducer();
        machine3.machine.manufacturer = "Producer 3";
        machine3.result.currentResult = new BigDecimal("150000");

        data.add(machine1);
        data.add(machine2);
        data.add(machine3);
        mAdapter.notifyDataSetChanged();

        // Two seconds later, on the main thread, three more rows are appended rather than
        // replacing the first three. The list grows to six and its largest currentResult rises
        // from 200000 to 300000. The post is not cancelled by a clear, so a refresh inside that
        // window empties the list and then still receives these three rows.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                UIMachineResultByProducer machine1 = new UIMachineResultByProducer();
                machine1.machine.manufacturer = "Producer 1";
                machine1.result.currentResult = new BigDecimal("50000");

                UIMachineResultByProducer machine2 = new UIMachineResultByProducer();
                machine2.machine.manufacturer = "Producer 2";
                machine2.result.currentResult = new BigDecimal("300000");

                UIMachineResultByProducer machine3 = new UIMachineResultByProducer();
                machine3.machine.manufacturer = "Producer 3";
                machine3.result.currentResult = new BigDecimal("250000");

                data.add(machine1);
                data.add(machine2);
                data.add(machine3);
                mAdapter.notifyDataSetChanged();
            }
        }, 2000);

    }

    @Override
    public String getActivityTitle() {
        return null;
    }

}
