/*
 * Shows per-machine mechanical meter results in a swipe-to-refresh list. The host is an activity
 * or parent fragment that implements FragmentCallback; onAttach finds it, and it supplies the raw
 * JSON array through getData. A swipe clears the rows and asks the host to fetchData.
 * updateResults turns each entry into a Machine carrying its MechanicalMeters plus a
 * MachineResult, groups roulette machines by roulette and gathers the rest into one slots group.
 * It then fills the data list that the adapter renders. The adapter, the sticky header decoration
 * and the header model are created once and reused when the view is rebuilt.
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
import com.velmemex.revolution.model.MechanicalMeters;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UIRouletteMachineResult;
import com.velmemex.revolution.model.ui.UISlotsByMachineResult;
import com.velmemex.revolution.model.ui.UIStaticHeader;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MetersByMachineTabFragment extends Fragment {
    /**
     * Contract the host must meet; onAttach throws a RuntimeException when neither the context nor
     * the parent fragment implements it.
     */
    public interface FragmentCallback {
        void fetchData();

        JSONArray getData();
    }


    /**
     * Context captured in onCreate and used to build the layout manager and the adapter.
     */
    public Context instance;
    public BaseActivity activity;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private StickHeaderItemDecoration stickyHeader;

    private MetersByMachineAdapter mAdapter;

    /**
     * Passed to the adapter once, then only cleared and refilled in place and never reassigned.
     */
    private List<BaseModel> data;

    /**
     * One header instance, reinserted at index 0 on every update.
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

    @Override
    public void onStart() {
        super.onStart();

        // Loads the host's data only when the list is empty, so a restart with rows already
        // present keeps them. data is non-null here because onAttach sets the listener before
        // onViewCreated runs initAdapter.
        if (mListener != null && data.isEmpty()) {
            updateResults(mListener.getData());
        }
    }

    private void setupUI() {
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        initAdapter();

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once, and the list stays empty until updateResults is
                // called again with new data.
                swipeRefreshLayout.setRefreshing(false);
                data.clear();
                mAdapter.notifyDataSetChanged();
                mListener.fetchData();
            }
        });
    }

    private void initAdapter() {
        // Without a host nothing is created, and the adapter stays null.
        if (mListener == null) {
            return;
        }

        // These null checks keep the same list, adapter, decoration and header when the view is
        // recreated, so existing rows carry over.
        if (data == null) {
            data = new ArrayList<>();
        }

        if (mAdapter == null) {
            mAdapter = new MetersByMachineAdapter(instance, data);
        }

        if (stickyHeader == null) {
            stickyHeader = new StickHeaderItemDecoration(mAdapter);
        }

        if (headerObject == null) {
            headerObject = new UIStaticHeader();
        }

        // Attached to whichever RecyclerView instance onViewCreated has just found.
        mRecyclerView.addItemDecoration(stickyHeader);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void updateResults(JSONArray responseArray) {
        //init data arrays
        data.clear();
        // Clearing and notifying come first, so earlier rows are gone even when the null return
        // below is taken.
        mAdapter.notifyDataSetChanged();
        // Before the first fetch the host has no results (null), and the list stays empty.
        if (responseArray == null) return;

        ArrayList<UIRouletteMachineResult> roulettes = new ArrayList<>();
        UISlotsByMachineResult slotsList = new UISlotsByMachineResult();

        for (int i = 0; i < responseArray.length(); i++) {
            try {
                // A missing key or a bad object throws and skips the whole entry. For example, an
                // entry with slot and gaming_result but no mechanical_meters is dropped, because
                // the exception comes before either list is touched.
                Machine machine = new Machine(responseArray.getJSONObject(i).getJSONObject("slot"));
                MachineResult machineResult = new MachineResult(responseArray.getJSONObject(i).getJSONObject("gaming_result"));
                machine.mechanicalMeters = new MechanicalMeters(responseArray.getJSONObject(i).getJSONObject("mechanical_meters"));

                // Roulette slots are grouped by a linear search using equals on roulette, which
                // keeps first-seen order. Entries A (roulette R1), B (plain slot), C (R1) and D
                // (R2) give groups R1 {A, C} and R2 {D}, with B in the slots group.
                if (machine.isRouletteSlot()) {
                    int index = -1;
                    for (int j = 0; j < roulettes.size(); j++) {
                        if (roulettes.get(j).roulette.equals(machine.roulette)) {
                            index = j;
                            break;
                        }
                    }

                    if (index >= 0) {
                        // machines and machineResults are parallel lists that the holders read at
                        // the same index, so they are always appended together.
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

        // Totals are computed only after grouping, so each group sums all of its machines.
        for (UIRouletteMachineResult result : roulettes) {
            result.computeTotals();
        }

        //add roulettes
        if (!roulettes.isEmpty()) {
            data.addAll(roulettes);
        }

        //add slot results
        slotsList.computeTotals();
        // The slots group is added even when it has no machines, so the list is never empty at
        // this point and the header is always inserted. The example above yields header, R1, R2,
        // slots.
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
        // The context is tried as host first, then the parent fragment; a host with neither fails
        // at attach time.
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
        // Once cleared, onStart skips loading and initAdapter skips building.
        mListener = null;
    }

    private void stopPendingRequests() {
    }

    private FragmentCallback mListener;

}
