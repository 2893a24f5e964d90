/*
 * Shows a scrollable, pull-to-refresh list of the most played slot machines for the user, location
 * and date range from the host's FragmentCallback, loaded one page at a time. fetchData clears or
 * extends the shared data list, cancels the previous request and asks CasinoRequests for a page.
 * Each returned entry is parsed into a UITopPlayedMachine holding the machine, its gaming result
 * and its location, and the adapter is then notified. currentPage, isLoading and hasMoreItems tie
 * the scroll listener, the callbacks and onPause/onResume together, so each load runs on its own
 * and a cancelled load is started again on resume. Tapping for details in a row goes through
 * MachinesActionHandler to the host's onViewSlotDetails.
 */
package com.velmemex.revolution.view.location;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.velmemex.revolution.R;
import com.velmemex.revolution.config.Config;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UIPaginationRow;
import com.velmemex.revolution.model.ui.UITopPlayedMachine;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.machines.MachinesActionHandler;
import com.velmemex.revolution.view.overview.TopPlayedMachinesAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment showing a paginated list of the top played slot machines.
 */
public class TopPlayedSlotsTabFragment extends Fragment {

    /**
     * Context captured in onCreate and used for the layout manager, the adapter, resources and
     * requests.
     */
    public Context instance;
    /**
     * Host activity cast to BaseActivity in onCreate; it shows the progress dialog and the error
     * messages.
     */
    public BaseActivity activity;
    /**
     * Host callback cast in onAttach; it supplies the request parameters and receives detail
     * requests from the rows.
     */
    private FragmentCallback mListener;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Created once in initAdapter and kept across view recreation, with data as its backing list.
     */
    private RecyclerView.Adapter mAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Zero-based page to request next; a full page moves it on by one, and it is saved under
     * "ARG_PAGE".
     */
    private int currentPage;
    /**
     * Blocks the scroll listener from starting a second load while one is running.
     */
    private boolean isLoading;
    /**
     * Updated only by a successful response; until then the scroll listener fetches no further
     * page.
     */
    private boolean hasMoreItems;
    /**
     * List shared with the adapter; it is changed in place, so it must stay the same object.
     */
    private List<BaseModel> data;
    /**
     * Newest request, cancelled before a new one and in onPause, and checked in onResume.
     */
    private Request fetchDataRequest;

    public interface FragmentCallback {
        User getAppUser();

        String getLocationId();

        Date getStartDate();

        Date getEndDate();

        /**
         * Called from the adapter's action handler with the details of the slot that was tapped.
         */
        void onViewSlotDetails(String clientId, String locationId, String locationName, Machine machine);
    }


    /**
     * Footer row added during later page loads and removed by identity when a load fails.
     */
    private UIPaginationRow paginationRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getContext();
        activity = (BaseActivity) getActivity();

        if (savedInstanceState == null) {
            currentPage = 0;
        } else {
            // Restores the page saved by onSaveInstanceState.
            currentPage = savedInstanceState.getInt("ARG_PAGE");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("ARG_PAGE", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.rv_list);
        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on onViewCreated having created data; a list that already has rows is kept
        // without a new request.
        if (data.isEmpty()) {
            fetchData(0);
        }
    }

    private void setupUI() {
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(instance, R.drawable.thick_divider_theme1)
        );
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        initAdapter();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // E.g. with 30 rows, position 29 becoming visible asks for currentPage, provided
                // the last page was full and no load is running.
                if (!isLoading && lastVisibleItem == totalItemCount - 1) {
                    if (hasMoreItems) {
                        isLoading = true;
                        fetchData(currentPage);
                    }
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Spinner hidden at once; a page 0 load shows the progress dialog in its
                        // place.
                        swipeRefreshLayout.setRefreshing(false);
                        fetchData(0);
                    }
                }
        );

        // Built after initAdapter; only the Runnable posted by fetchData uses it.
        paginationRow = new UIPaginationRow();
    }

    private void initAdapter() {
        // List and adapter are reused when the view is rebuilt, keeping rows already loaded.
        if (data == null) {
            data = new ArrayList<>();
        }
        if (mAdapter == null) {
            // Detail taps from a row are forwarded to the host; the null check drops them while no
            // listener is set.
            mAdapter = new TopPlayedMachinesAdapter(instance, data, new MachinesActionHandler() {
                @Override
                public void onSlotDetails(String clientId, String locationId, String locationName, Machine machine) {
                    if (mListener != null) {
                        mListener.onViewSlotDetails(clientId, locationId, locationName, machine);
                    }
                }
            });
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    public void fetchData(final int page) {
        currentPage = page;
        // Set before the posted work runs, so scroll events arriving meanwhile start nothing.
        isLoading = true;
        // Posted so that the list change and the notification run outside any scroll callback that
        // called fetchData.
        mRecyclerView.post(new Runnable() {
            public void run() {
                if (currentPage == 0) {
                    data.clear();
                    activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
                } else {
                    data.add(paginationRow);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Cancels the older request, so a refresh replaces a page load that is still running.
        stopPendingRequests();

        fetchDataRequest = CasinoRequests.getTopPlayingMachines(
                instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                mListener.getStartDate(),
                mListener.getEndDate(),
                currentPage,
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String result) {
                        activity.hideProgressDialog();
                        // Removes the last row, the footer that a later page added before the
                        // request.
                        if (!data.isEmpty()) {
                            data.remove(data.size() - 1);
                        }

                        try {
                            JSONArray resultArray = new JSONArray(result);
                            for (int i = 0; i < resultArray.length(); i++) {
                                try {
                                    // Each element needs a "slot" object holding "sala" and a
                                    // "gaming_result" object; if any part fails to parse, only
                                    // that entry is skipped.
                                    Machine machine = new Machine(resultArray.getJSONObject(i).getJSONObject("slot"));
                                    MachineResult machineResult = new MachineResult(resultArray.getJSONObject(i).getJSONObject("gaming_result"));
                                    // The result row takes lastBet from the slot object, so the
                                    // value shown with the result comes from the slot data.
                                    machineResult.lastBet = machine.lastBet;
                                    Location location = new Location(
                                            resultArray.getJSONObject(i).getJSONObject("slot").getJSONObject("sala")
                                    );
                                    data.add(new UITopPlayedMachine(machine, machineResult, location));
                                } catch (Exception ex) {
                                    // skip malformed entries
                                }
                            }

                            // a full page of 10 rows means more may follow
                            if (resultArray.length() == Config.PAGINATION_LIMIT) {
                                // e.g. page 0 coming back full sets currentPage to 1 for the next
                                // scroll load; a shorter page stops pagination.
                                currentPage++;
                                hasMoreItems = true;
                            } else {
                                hasMoreItems = false;
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON array shows a format error, adds nothing
                            // and leaves hasMoreItems unchanged.
                            activity.showImportantMessage(
                                    CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR"))
                            );
                        }

                        mRecyclerView.post(new Runnable() {
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                // Cleared after the adapter update so that the next scroll check
                                // sees the new row count.
                                isLoading = false;
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(
                                CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorMsg))
                        );
                        isLoading = false;
                        // Earlier rows remain; the footer goes, so the next scroll to the end can
                        // try the same page again.
                        data.remove(paginationRow);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(
                                CloudAPIUtils.getVolleyErrorMessage(instance, error)
                        );
                        isLoading = false;
                        data.remove(paginationRow);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled is started again.
        if (isLoading && fetchDataRequest != null && fetchDataRequest.isCanceled()) {
            // The old footer is removed because fetchData appends another one for any page above
            // 0.
            data.remove(paginationRow);
            fetchData(currentPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPendingRequests();
        // A cancelled request delivers no callback, so the dialog is closed here rather than by
        // onSuccess.
        if (isLoading) activity.hideProgressDialog();
    }

    private void stopPendingRequests() {
        if (fetchDataRequest != null) {
            fetchDataRequest.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Only the host context is checked, not a parent fragment; a host that does not
            // implement FragmentCallback causes a ClassCastException carrying a descriptive
            // message.
            mListener = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TopPlayingSlotsTabFragmentCallback");
        }
    }

}
