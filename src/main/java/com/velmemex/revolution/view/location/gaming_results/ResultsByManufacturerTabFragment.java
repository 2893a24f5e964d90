/*
 * Turns a JSON array of machine results into the manufacturer list shown by
 * ResultsByManufacturerAdapter. The host found in onAttach supplies the array through getData in
 * onStart, and is asked for fresh data through fetchData on pull-to-refresh. updateResults groups
 * machines by manufacturer and then by game type, and computes each manufacturer's totals and its
 * share of the overall result. It then writes one section item followed by one cell item per
 * manufacturer into the list the adapter shows.
 */
package com.velmemex.revolution.view.location.gaming_results;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velmemex.revolution.R;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UIMachineByManufacturerCell;
import com.velmemex.revolution.model.ui.UIMachineByManufacturerSection;
import com.velmemex.revolution.model.ui.UIMachinesByGame;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ResultsByManufacturerTabFragment extends Fragment {
	public Context instance;
	public BaseActivity activity;

	private RecyclerView mRecyclerView;
	private ResultsByManufacturerAdapter mAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager mLayoutManager;
	private StickHeaderItemDecoration stickyHeader;
	/**
	 * Backing list given to the adapter; it is cleared and refilled in place rather than replaced.
	 */
	private List<BaseModel> data;

	// Container Activity or parent fragment must implement this interface
	private FragmentCallback mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getContext();
		activity = (BaseActivity) getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		mRecyclerView = view.findViewById(R.id.rv_list);

		setupUI();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Data is pulled on every start, so returning to this tab shows whatever the host
		// currently holds.
		if(mListener != null)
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
				// The spinner is hidden at once. Clearing the list and asking the host to fetch
				// run later, from the RecyclerView's message queue.
				swipeRefreshLayout.setRefreshing(false);// cancel the Visual indication of a refresh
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
		if(mListener == null) return;// do not have data source;

		if(data == null) {
			data = new ArrayList<>();
		}

		// The adapter and the sticky decoration are created once and reused when the view is
		// recreated; only the new RecyclerView needs them attached again.
		if(mAdapter == null) {
			mAdapter = new ResultsByManufacturerAdapter(instance, data);
		}

		if(stickyHeader == null) {
			stickyHeader = new StickHeaderItemDecoration(mAdapter);
		}

		// add our sticky header item decoration
		mRecyclerView.addItemDecoration(stickyHeader);

		mRecyclerView.setAdapter(mAdapter);
	}

	private void stopPendingRequests() {

	}

	public void updateResults(JSONArray arrCurrentResultSet) {
		// The list is emptied first, so a null array leaves nothing to show.
		data.clear();

		if(arrCurrentResultSet == null) {
			return;
		}

		BigDecimal totalResultValue = BigDecimal.ZERO;
		ArrayList<UIMachineByManufacturerCell> manufacturerCellData = new ArrayList<>();

		// Each element must hold a slot object and a gaming_result object; an element that throws
		// while being read is skipped by the empty catch.
		for(int i=0; i<arrCurrentResultSet.length(); i++) {
			try {
				Machine machine = new Machine(arrCurrentResultSet.getJSONObject(i).getJSONObject("slot"));
				MachineResult machineResult = new MachineResult(arrCurrentResultSet.getJSONObject(i).getJSONObject("gaming_result"));
				// Every parsed result is added to the grand total, which later gives each
				// manufacturer's share.
				totalResultValue = totalResultValue.add(machineResult.currentResult);

				int index = -1;
				// The linear search keeps manufacturers in the order they first appear in the
				// array.
				for(int j=0; j < manufacturerCellData.size(); j++){
					if(manufacturerCellData.get(j).manufacturer.equals(machine.manufacturer)){
						index = j;
						break;
					}
				}

				if (index >= 0) {
					UIMachineByManufacturerCell cell = manufacturerCellData.get(index);
					// Inside a known manufacturer, machines are grouped again by game type, and
					// the group is created the first time a game type is seen.
					UIMachinesByGame gameCell = cell.getMachinesByGame(machine.gameType);

					if(gameCell == null) {
						gameCell = new UIMachinesByGame();
						gameCell.gameType = machine.gameType;
						gameCell.machines.add(machine);
						gameCell.machinesResults.add(machineResult);
						cell.machinesByGames.add(gameCell);
					} else {
						gameCell.machines.add(machine);
						gameCell.machinesResults.add(machineResult);
					}
				} else {
					UIMachineByManufacturerCell cell = new UIMachineByManufacturerCell();
					cell.manufacturer = machine.manufacturer;

					UIMachinesByGame gameCell = new UIMachinesByGame();
					gameCell.gameType = machine.gameType;
					gameCell.machines.add(machine);
					gameCell.machinesResults.add(machineResult);
					cell.machinesByGames.add(gameCell);

					manufacturerCellData.add(cell);
				}
			} catch (Exception ex) {}
		}

		for(UIMachineByManufacturerCell cellData : manufacturerCellData) {
			// Totals must be computed before the share below reads cellData.result.
			cellData.computeTotals();

			double profitValue = 0;
			// The share is the manufacturer's result divided by the grand total, at two decimals
			// with half-even rounding, so 250 of 1000 gives 0.25. A zero total leaves the share at
			// 0 and avoids division by zero. A negative total can push the share outside 0 to 1:
			// 300 of -100 gives -3.00.
			if (totalResultValue.compareTo(BigDecimal.ZERO) !=0)
				profitValue = cellData.result.currentResult.divide(totalResultValue, 2, BigDecimal.ROUND_HALF_EVEN).doubleValue();

			// Adding the section before its cell is the order the adapter's header search depends
			// on.
			data.add(new UIMachineByManufacturerSection(cellData.manufacturer, profitValue));
			data.add(cellData);
		}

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

		// The host context is checked first; when this fragment is nested, as under
		// ResultsTabFragment's child manager, the parent fragment can supply the data instead. If
		// neither implements the callback, attaching fails.
		if (context instanceof FragmentCallback) {
			mListener = (FragmentCallback) context;
		} else if(getParentFragment()!= null && getParentFragment() instanceof FragmentCallback){
			mListener = (FragmentCallback) getParentFragment();
		}  else {
			throw new RuntimeException(context.toString() + " must implement FragmentCallback");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface FragmentCallback {
		JSONArray getData();
		void fetchData();
	}
}
