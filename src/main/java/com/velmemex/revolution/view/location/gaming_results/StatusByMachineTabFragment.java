package com.velmemex.revolution.view.location.gaming_results;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UIRouletteMachineResult;
import com.velmemex.revolution.model.ui.UIRouletteMachineTotalResult;
import com.velmemex.revolution.model.ui.UISlotsByMachineResult;
import com.velmemex.revolution.model.ui.UIStaticHeader;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * StatusByMachineTabFragment class extends the Fragment class
 */

public class StatusByMachineTabFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private StatusByMachineAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private StickHeaderItemDecoration stickyHeader;

    private UIStaticHeader headerObject;
    private List<BaseModel> data;

    private FragmentCallback mListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    public BaseActivity activity;
    public Context instance;

    /**
     * Called to do initial creation of the fragment
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getContext();
        activity = (BaseActivity) getActivity();
    }

    /**
     * Called to retrieve per-instance state from a fragment
     *
     * @param outState Bundle in which to place the saved state
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates and returns a view hierarchy so the fragment can display a user interface
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to
     * @param savedInstanceState If non-null, this fragment is being re-created from a previous saved state as given here
     * @return View : the created view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    /**
     * Called immediately after onCreateView has returned, but before any saved state has been restored in to the view
     *
     * @param view               the view generated in onCreateView() method
     * @param savedInstanceState If non-null, this fragment is being re-created from a previous saved state as given here
     */

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.rv_list);

        // call set up UI
        setupUI();
    }

    /**
     * Called when the Fragment is visible to the user
     */

    @Override
    public void onStart() {
        super.onStart();

        // Loads cached data only when the list is empty, so returning to the fragment does not
        // rebuild rows that are already shown. data is set in initAdapter, which returns early
        // without a listener; the listener check guards that case.
        if (mListener != null && data.isEmpty()) {
            updateResults(mListener.getData());
        }
    }

    /**
     * Sets up the list and the swipe refresh widget
     */

    private void setupUI() {
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        initAdapter();

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                swipeRefreshLayout.setRefreshing(false);

                // Posted so the list is not cleared and notified while RecyclerView is still
                // handling the refresh gesture or layout.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        data.clear();
                        mAdapter.notifyDataSetChanged();
                        // New results are expected to come back through updateResults.
                        mListener.fetchData();
                    }
                });
            }
        });
    }

    /**
     * Initialize the adapter for the recycler view
     */

    private void initAdapter() {
        // Without a listener nothing is set up, leaving data, mAdapter and stickyHeader null;
        // later calls that use them would fail.
        if (mListener == null) {
            return;
        }

        if (data == null) {
            data = new ArrayList<>();
        }

        if (mAdapter == null) {
            // The adapter holds this same list object, so later clear and add calls on data show
            // up after notifyDataSetChanged without passing a new list.
            mAdapter = new StatusByMachineAdapter(instance, data);
        }

        if (stickyHeader == null) {
            stickyHeader = new StickHeaderItemDecoration(mAdapter);
        }

        if (headerObject == null) {
            headerObject = new UIStaticHeader();
        }

        // Each call adds the decoration again; setupUI runs once per view creation, on a new
        // RecyclerView each time.
        mRecyclerView.addItemDecoration(stickyHeader);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Parses the results we get from a JSON response into models to be used in the UI
     *
     * @param results the JSON data
     */

    public void updateResults(JSONArray results) {
        // Clears and rebuilds the shared list; the adapter is told at the end. Before the first
        // fetch the host has no results (null), and the list stays as it is.
        if (results == null) return;
        data.clear();

        ArrayList<UIRouletteMachineResult> rouletteResult = new ArrayList<>();
        UISlotsByMachineResult slotsResult = new UISlotsByMachineResult();

        // Each entry must hold a "slot" object and a "gaming_result" object. An entry that fails
        // to parse is skipped, so one bad entry does not drop the whole list.
        for (int i = 0; i < results.length(); i++) {
            try {
                Machine machine = new Machine(results.getJSONObject(i).getJSONObject("slot"));
                MachineResult result = new MachineResult(results.getJSONObject(i).getJSONObject("gaming_result"));
                result.lastBet = machine.lastBet;
                if (machine.isRouletteSlot()) {
                    int position = -1;
                    for (int j = 0; j < rouletteResult.size(); j++) {
                        // Roulette slots are grouped by their roulette using equals, kept in
                        // first-seen order; a linear search is used, so cost grows with the number
                        // of roulettes.
                        if (rouletteResult.get(j).roulette.equals(machine.roulette)) {
                            position = j;
                            break;
                        }
                    }
                    if (position >= 0) {
                        UIRouletteMachineResult rouletteItem = rouletteResult.get(position);
                        rouletteItem.machines.add(machine);
                        rouletteItem.machineResults.add(result);
                    } else {
                        UIRouletteMachineResult rouletteItem = new UIRouletteMachineResult();
                        rouletteItem.roulette = machine.roulette;
                        rouletteItem.machines.add(machine);
                        rouletteItem.machineResults.add(result);
                        rouletteResult.add(rouletteItem);
                    }
                } else {
                    slotsResult.machines.add(machine);
                    slotsResult.machineResults.add(result);
                }
            } catch (Exception e) {
                // ignore single item entry
            }
        }

        // update totals for all roulettes
        for (UIRouletteMachineResult item : rouletteResult) {
            item.computeTotals();
        }

        // Order of rows: header, roulette totals, each roulette, then slots. The totals and
        // roulette rows appear only when at least one roulette slot was found.
        if (!rouletteResult.isEmpty()) {
            // add totals for roulettes if any
            data.add(new UIRouletteMachineTotalResult(rouletteResult));

            // add roulette results
            data.addAll(rouletteResult);
        }

        slotsResult.computeTotals();
        // The slots row is always added, even with no slot machines, so data is never empty here
        // and the header below is always inserted.
        data.add(slotsResult);

        if (!data.isEmpty()) {
            // The static header goes at index 0 so the sticky decoration finds it for every item.
            data.add(0, headerObject);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the fragment is no longer resumed
     */

    @Override
    public void onPause() {
        super.onPause();
        stopPendingRequests();
    }

    /**
     * Called when a fragment is first attached to its context
     *
     * @param context the context object for the fragment
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is preferred; a parent fragment is accepted as a fallback. Attaching
        // with neither throws, so this fragment cannot run without a callback.
        if (context instanceof FragmentCallback) {
            mListener = (FragmentCallback) context;
        } else {
            if (getParentFragment() != null && getParentFragment() instanceof FragmentCallback) {
                mListener = (FragmentCallback) getParentFragment();
            } else {
                throw new RuntimeException(context.toString() + " must implement FragmentCallback");
            }
        }
    }

    /**
     * Called when the fragment is no longer attached to its parent activity
     */

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to its host after detaching; onStart and
        // initAdapter check it for null.
        mListener = null;
    }

    /**
     * TODO: stop pending requests
     */

    private void stopPendingRequests() {

    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an interaction in this fragment to be communicated to the activity and potentially other fragments contained in that activity
     */

    public interface FragmentCallback {
        void fetchData();

        JSONArray getData();
    }
}
