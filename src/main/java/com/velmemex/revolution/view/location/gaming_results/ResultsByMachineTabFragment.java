/*
 * Shows gaming results per machine in a swipe-to-refresh list fed by a host that implements
 * FragmentCallback. The host is an activity or parent fragment found in onAttach. Every onStart
 * rebuilds the rows from the host's getData array, and a swipe posts a task that clears the rows
 * and calls fetchData. updateResults turns each JSON entry into a Machine and a MachineResult,
 * groups roulette machines by roulette and gathers the other machines into one slots group. It
 * lays them out after the header in the list that ResultsByMachineAdapter draws.
 */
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
 * Tab that lists gaming results per machine. Unlike the meters tab, it adds a combined roulette
 * total row.
 */
public class ResultsByMachineTabFragment extends Fragment {

    /**
     * getData's array is the only input to the list; in this class fetchData is requested only
     * from a swipe.
     */
    public interface FragmentCallback {
        void fetchData();

        JSONArray getData();
    }

    /**
     * Context captured in onCreate and used for the layout manager and the adapter.
     */
    public Context instance;
    public BaseActivity activity;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private StickHeaderItemDecoration stickyHeader;

    private ResultsByMachineAdapter mAdapter;

    /**
     * Passed to the adapter once, afterwards only cleared and refilled in place and never
     * reassigned.
     */
    private List<BaseModel> data;

    /**
     * One header instance, reinserted at index 0 on each update.
     */
    private UIStaticHeader headerObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this.getContext();
        activity = (BaseActivity) this.getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.rv_list);
        setupUI();
    }

    /**
     * The list is rebuilt from the host's current data on every start, which includes returning
     * to this tab after a replace.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds even when rows already exist. With a null array the current rows stay, because
        // updateResults returns before clearing.
        if (mListener != null)
            updateResults(mListener.getData());
    }

    private void setupUI() {
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        initAdapter();

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once.
                swipeRefreshLayout.setRefreshing(false);
                // Clearing, notifying and fetchData run later on the main thread's queue, after
                // onRefresh has returned. The list stays empty until updateResults runs again.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        data.clear();
                        mAdapter.notifyDataSetChanged();
                        mListener.fetchData();
                    }
                });
            }
        });
    }

    private void initAdapter() {
        // Without a host nothing is built, and mAdapter stays null.
        if (mListener == null) {
            return;
        }

        // These null checks keep the list, adapter, decoration and header across view recreation;
        // only the new RecyclerView gets them attached again.
        if (data == null) {
            data = new ArrayList<>();
        }

        if (mAdapter == null) {
            mAdapter = new ResultsByMachineAdapter(instance, data);
        }

        if (stickyHeader == null) {
            stickyHeader = new StickHeaderItemDecoration(mAdapter);
        }

        if (headerObject == null) {
            headerObject = new UIStaticHeader();
        }

        mRecyclerView.addItemDecoration(stickyHeader);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void updateResults(JSONArray responseArray) {
        // Before the first fetch the host has no results (null), and the list stays empty.
        if (responseArray == null) return;
        //init data arrays
        data.clear();

        ArrayList<UIRouletteMachineResult> roulettes = new ArrayList<>();
        UISlotsByMachineResult slotsList = new UISlotsByMachineResult();

        for (int i = 0; i < responseArray.length(); i++) {
            try {
                // A missing slot or gaming_result key, or a constructor that throws, skips the
                // entry before it reaches any group.
                Machine machine = new Machine(responseArray.getJSONObject(i).getJSONObject("slot"));
                MachineResult machineResult = new MachineResult(responseArray.getJSONObject(i).getJSONObject("gaming_result"));

                // Grouping example: A (roulette R1), B (slot), C (R1) and D (R2) give groups R1
                // {A, C} and R2 {D} in first-seen order, with B in the slots group.
                if (machine.isRouletteSlot()) {
                    int index = -1;
                    for (int j = 0; j < roulettes.size(); j++) {
                        if (roulettes.get(j).roulette.equals(machine.roulette)) {
                            index = j;
                            break;
                        }
                    }

                    if (index >= 0) {
                        // machines and machineResults stay parallel because the holders read both
                        // at the same index, so they are always appended together.
                        roulettes.get(index).machines.add(machine);
                        roulettes.get(index).machineResults.add(machineResult);
                    } else {
                        UIRouletteMachineResult uiResult = new UIRouletteMachineResult();
                        uiResult.roulette = machine.roulette;
                        uiResult.machines.add(machine);
                        uiResult.machineResults.add(machineResult);
                        roulettes.add(uiResult);
                    }
                } else {
                    slotsList.machines.add(machine);
                    slotsList.machineResults.add(machineResult);
                }
            } catch (Exception e) {
                //do nothing, just ignore
            }
        }

        // Each group's totals are computed before the groups are handed to the combined total row.
        for (UIRouletteMachineResult result : roulettes) {
            result.computeTotals();
        }

        //add roulettes
        if (!roulettes.isEmpty()) {
            // The combined row goes before the groups; for the example, the final list is header,
            // total, R1, R2, slots.
            data.add(new UIRouletteMachineTotalResult(roulettes));
            data.addAll(roulettes);
        }

        //add slot results
        slotsList.computeTotals();
        // The slots group is added even with no machines, so the header check below always passes.
        data.add(slotsList);

        //add header
        if (!data.isEmpty()) {
            data.add(0, headerObject);
        }

        //notify changes
        mAdapter.notifyDataSetChanged();
        
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPendingRequests();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallback) {
            mListener = (FragmentCallback) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof FragmentCallback){
            mListener = (FragmentCallback) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void stopPendingRequests() {
    }

    private FragmentCallback mListener;

}
