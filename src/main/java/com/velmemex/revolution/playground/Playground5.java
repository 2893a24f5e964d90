/*
 * Shows a pull-to-refresh list split into two sections, each a section model followed by six
 * producer rows, with sticky section headers drawn by StickHeaderItemDecoration. The shared data
 * list mixes UIStickyMachineProducerSection and UITestMachineProducer models.
 * TestMachineProducersAdapter renders that list and also acts as the header source handed to the
 * decoration. The refresh listener and fetchData both change data and then call
 * notifyDataSetChanged, and pulling to refresh toggles between loading and clearing.
 */
package com.velmemex.revolution.playground;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.playground.model.TestMachine;
import com.velmemex.revolution.playground.model.TestMachineProducer;
import com.velmemex.revolution.playground.model.UIStickyMachineProducerSection;
import com.velmemex.revolution.playground.model.UITestMachineProducer;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A list with sticky sections inside the recycler view.
 */
public class Playground5 extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TestMachineProducersAdapter mAdapter;
    /**
     * Shared backing list: the adapter holds this same instance, so each add or clear must be
     * followed by a notify call before the view reflects it.
     */
    private List<BaseModel> data;

    @Override
    public int getContentView() {
        return R.layout.activity_playground3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI dereferences the views found in bindViews, so they must already be bound when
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
        data = new ArrayList<>();
        // The adapter must exist before the decorations, because StickHeaderItemDecoration is
        // constructed around it on the next lines.
        mAdapter = new TestMachineProducersAdapter(this, data, null, null);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.invisible_divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        // The sticky decoration is given the adapter itself, so it reads section positions from
        // the same list. It is added after the divider decoration, and RecyclerView draws
        // decorations in the order they were added.
        mRecyclerView.addItemDecoration(new StickHeaderItemDecoration(mAdapter));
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
        // All fourteen models are added synchronously in one pass, with no delayed batch, so the
        // spinner can stop right away.
        swipeRefreshLayout.setRefreshing(false);
        // Each section model is added just before its rows. With six rows per section, the headers
        // land at positions 0 and 7 of the fourteen-item list, and each row between them belongs
        // to the header above it.
        UIStickyMachineProducerSection section1 = new UIStickyMachineProducerSection("Producer 1" , 0.45);
        data.add(section1);


        // Double-brace initialization creates an anonymous ArrayList subclass whose instance
        // initializer adds one TestMachine, so each producer gets its own one-element list.
        TestMachineProducer producer1 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        // Each producer is wrapped in its UI model along with a fresh, empty raw ArrayList. All
        // twelve rows are built from identical arguments, so they differ only as separate
        // instances.
        UITestMachineProducer producer1ui = new UITestMachineProducer(producer1,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer1ui);
        TestMachineProducer producer2 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer2ui = new UITestMachineProducer(producer2,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer2ui);
        TestMachineProducer producer3 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer3ui = new UITestMachineProducer(producer3,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer3ui);
        TestMachineProducer producer4 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer4ui = new UITestMachineProducer(producer4,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer4ui);

        TestMachineProducer producer5 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer5ui = new UITestMachineProducer(producer5,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer5ui);

        TestMachineProducer producer6 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer6ui = new UITestMachineProducer(producer6,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer6ui);

        // The second header goes in at position 7, after section1 at 0 and its six rows at
        // positions 1 to 6.
        UIStickyMachineProducerSection section2 = new UIStickyMachineProducerSection("Producer 2" , 0.5);
        data.add(section2);

        TestMachineProducer producer11 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer11ui = new UITestMachineProducer(producer11,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer11ui);
        TestMachineProducer producer21 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer21ui = new UITestMachineProducer(producer21,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer21ui);
        TestMachineProducer producer31 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer31ui = new UITestMachineProducer(producer31,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer31ui);
        TestMachineProducer producer41 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer41ui = new UITestMachineProducer(producer41,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer41ui);

        TestMachineProducer producer51 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer51ui = new UITestMachineProducer(producer51,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer51ui);

        TestMachineProducer producer61 = new TestMachineProducer("Game 1", 2, 45, BigDecimal.TEN, BigDecimal.TEN, new ArrayList<TestMachine>() {{
            add(new TestMachine("name", 1, BigDecimal.TEN, BigDecimal.TEN));
        }});
        UITestMachineProducer producer61ui = new UITestMachineProducer(producer61,0.55,2,4, BigDecimal.TEN,BigDecimal.TEN, new ArrayList());
        data.add(producer61ui);

        // A single notifyDataSetChanged covers all fourteen additions, headers included.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public String getActivityTitle() {
        return null;
    }

}
