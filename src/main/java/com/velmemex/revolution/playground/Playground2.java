/*
 * Demonstrates a sectioned list with sticky headers inside a multi-state container with
 * pull-to-refresh. setupUI builds the adapter over a data list held by the activity. It adds a
 * divider and a StickHeaderItemDecoration built on that same adapter, and starts in the empty
 * state because the list is new. Pulls alternate between fetchData, which fills the list with
 * three headed sections, and clearing it to show the error view. The data list, the adapter
 * notification and the container state change together on both paths.
 */
package com.velmemex.revolution.playground;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.operational.LocationOperational;
import com.velmemex.revolution.model.result.LocationResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UILocationResult;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.gaming_results.OnRVItemClickedListener;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class Playground2 extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MultiStateView container;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list passed to the adapter and changed only in place, with each change followed by
     * notifyDataSetChanged.
     */
    private List<BaseModel> data;
    private SectionsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupUI();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_playground2;
    }

    @Override
    public void bindViews() {
        // setupUI uses all three of these views, so each must exist in activity_playground2.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.rv_list);
        container = findViewById(R.id.multiStateView);
    }

    @Override
    public String getActivityTitle() {
        return null;
    }

    private void setupUI() {
        // Registers the layouts for the empty and error states before any setViewState call
        // selects them.
        container.setViewForState(R.layout.view_empty, MultiStateView.VIEW_STATE_EMPTY);
        container.setViewForState(R.layout.view_error, MultiStateView.VIEW_STATE_ERROR);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        data = new ArrayList<>();
        // Row clicks show a fixed message. Header clicks cast the model to TestStickySection and
        // show its val1, so only TestStickySection models may reach the header callback, or the
        // cast throws ClassCastException.
        mAdapter = new SectionsAdapter(this, data, new OnRVItemClickedListener() {
            @Override
            public void onItemClicked(BaseModel model) {
                showMessage("-----!!!!!-----");
            }
        }, new SectionsAdapter.OnHeaderClick() {
            @Override
            public void onHeaderClick(BaseModel model) {
                showImportantMessage(((TestStickySection)model).val1);
            }
        });

        // The divider is built from the recycler's own context and uses a custom drawable. It is
        // added before the sticky header decoration, so RecyclerView runs the two decorations in
        // that order.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.lite_divider_theme2));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mRecyclerView.addItemDecoration(new StickHeaderItemDecoration(mAdapter));
        mRecyclerView.setAdapter(mAdapter);

        // data was created empty just above, so first setup always lands in the empty state.
        if(data.isEmpty()){
            container.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        } else {
            container.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh toggles. An empty list is filled; a filled list is cleared, the
                // spinner is stopped and the error view is shown. For example, the first pull adds
                // 59 items, the second clears them to the error state, and the third fills them
                // again.
                if(data.isEmpty()){
                    fetchData();
                }else{
                    data.clear();
                    mAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    container.setViewState(MultiStateView.VIEW_STATE_ERROR);
                }
            }
        });
    }

    /**
     * Stops the refresh spinner at once because the items are built synchronously. It then appends
     * 3 headers followed by 12, 29 and 15 result rows, 59 items in all, before one
     * notifyDataSetChanged and the switch to the content state.
     */
    private void fetchData() {
        swipeRefreshLayout.setRefreshing(false);
        // Each TestStickySection opens a section, and the UILocationResult rows after it follow
        // until the next header. Each row is built from newly constructed Location,
        // LocationOperational and LocationResult objects.
        data.add(new TestStickySection("header 1", "value 1"));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        // The second header lands at index 13, after header 1 at index 0 and its 12 rows. Its 29
        // rows take indices 14 to 42.
        data.add(new TestStickySection("header 2", "value 2"));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        // The third header sits at index 43, followed by 15 rows at 44 to 58, the last index of
        // the 59-item list.
        data.add(new TestStickySection("header 3", "value 3"));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        data.add(new UILocationResult(new Location(), new LocationOperational(), new LocationResult()));
        // Sends one full-set notification after all additions rather than one per item. The state
        // switches to content only afterwards, so the list is already populated when it is shown.
        mAdapter.notifyDataSetChanged();
        container.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }
}
