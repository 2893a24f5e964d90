/*
 * Shows a paged list of jackpot history entries from a cloud API, filtered by user, company,
 * location, machine and date range that the host activity or parent fragment supplies through
 * FragmentCallback. onViewCreated builds the RecyclerView, and onStart loads page 0 when the list
 * is empty. Scrolling to the last row or pulling to refresh calls fetchData, which changes the
 * list, sends the request and parses the JSON reply back into that same list. currentPage,
 * hasMoreItems and isLoading are shared by the scroll listener, the request callbacks and the
 * pause and resume hooks, which cancel an in-flight load and start it again.
 */
package com.velmemex.revolution.view.machines;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.velmemex.revolution.model.jackpot.HistoryJackpot;
import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.UIHistoryJackpot;
import com.velmemex.revolution.model.ui.UIPaginationRow;
import com.velmemex.revolution.model.ui.UIStaticHeader;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.overview.HistoryJackpotsAdapter;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryJackpotsTabFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; fetchData reads the user, location, machine and
     * dates from it, so fetchData can only run while the fragment is attached.
     */
    private FragmentCallback mListener;
    public Context instance;
    public BaseActivity activity;

    /**
     * Passed to the adapter when the adapter is built and only changed in place after that, never
     * reassigned.
     */
    private List<BaseModel> data;
    private StickHeaderItemDecoration stickyHeader;
    private LinearLayoutManager mLayoutManager;
    private HistoryJackpotsAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Kept so a newer fetch or onPause can cancel it, and so onResume can tell whether a load was
     * cancelled.
     */
    private Request fetchHistoryJackpotsRequest;

    /**
     * Page to request next; onSuccess increments it after a full page, and it is kept across
     * recreation through the saved state.
     */
    private int currentPage;
    /**
     * Starts false and becomes true only after a page returns exactly Config.PAGINATION_LIMIT
     * items; the scroll listener fetches only while it is true.
     */
    private boolean hasMoreItems;
    /**
     * Loading row appended to the end of the list while a page after 0 is fetched.
     */
    private UIPaginationRow paginationRow;
    /**
     * Set by fetchData and cleared when a response is handled, so scroll events cannot start a
     * second load.
     */
    private boolean isLoading;
    /**
     * Sticky header row, put at index 0 after a first page that has rows.
     */
    private UIStaticHeader headerObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = getContext();
        activity = (BaseActivity) getActivity();

        if (savedInstanceState == null) {
            currentPage = 0;
        } else {
            currentPage = savedInstanceState.getInt("ARG_PAGE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the page number is saved; the rows themselves are fetched again.
        outState.putInt("ARG_PAGE", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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

        // data is created in onViewCreated, before onStart, so it is non-null here; a list kept
        // across a recreated view is not fetched again.
        if (data.isEmpty())
            fetchData(0);
    }

    private void setupUI() {
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Items separator
        DividerItemDecoration itemDecorator = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable d = ContextCompat.getDrawable(instance, R.drawable.thick_divider_theme1);
        itemDecorator.setDrawable(d);
        mRecyclerView.addItemDecoration(itemDecorator);

        // specify an adapter
        initAdapter();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // Example: with 21 rows, the last visible position 20 equals 21 - 1, so the page
                // in currentPage is requested.
                if (!isLoading && lastVisibleItem == totalItemCount - 1 && hasMoreItems) {
                    isLoading = true;
                    fetchData(currentPage);
                }
            }
        });

        // Color of the swipe refresh
        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the swipe spinner at once, because fetchData(0) shows its own progress
                // dialog.
                swipeRefreshLayout.setRefreshing(false);
                fetchData(0);
            }
        });

        // Created once, so a recreated view still finds the row the kept list holds.
        if (paginationRow == null)
            paginationRow = new UIPaginationRow();
    }

    private void initAdapter() {
        // Each object is created only once, so a recreated view reuses the same list, adapter,
        // decoration and header.
        if (data == null)
            data = new ArrayList<>();

        if (mAdapter == null)
            mAdapter = new HistoryJackpotsAdapter(instance, data);

        if (stickyHeader == null)
            stickyHeader = new StickHeaderItemDecoration(mAdapter);

        if (headerObject == null)
            headerObject = new UIStaticHeader();

        mRecyclerView.addItemDecoration(stickyHeader);
        mRecyclerView.setAdapter(mAdapter);
    }


    public void fetchData(int page) {
        // Every fetch records its page here, so the scroll listener and onResume later request
        // this page again.
        currentPage = page;

        isLoading = true;

        // The list changes at once, before any response can be handled; only the adapter is told
        // from the RecyclerView's message queue.
        if (currentPage == 0) {
            data.clear();
            activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        } else
            data.add(paginationRow);

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });

        // Cancelling before the field is replaced keeps one request at a time, so an older
        // response cannot write into the list.
        stopPendingRequests();
        fetchHistoryJackpotsRequest = CasinoRequests.getHistoryJackpots(
                instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                mListener.getMachineId(),
                mListener.getStartDate(),
                mListener.getEndDate(),
                page,
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();

                        // Drops the last row, the pagination row added for pages after 0. On a
                        // first page the list was cleared by fetchData, so it is empty here.
                        if (!data.isEmpty()) {
                            data.remove(data.size() - 1);
                        }

                        // Parse JSON response to objects
                        JSONArray historyJackpots;
                        try {
                            historyJackpots = new JSONArray(response);
                            // Fill jackpot list
                            for (int i = 0; i < historyJackpots.length(); i++) {
                                try {
                                    // Each element needs jackpot, sala and slot objects. An
                                    // element missing any of them is skipped, yet it still counts
                                    // toward historyJackpots.length() in the full-page check
                                    // below.
                                    HistoryJackpot jackpot = new HistoryJackpot(historyJackpots.getJSONObject(i).getJSONObject("jackpot"));
                                    Location loc = new Location(historyJackpots.getJSONObject(i).getJSONObject("sala"));
                                    Machine slot = new Machine(historyJackpots.getJSONObject(i).getJSONObject("slot"));

                                    data.add(new UIHistoryJackpot(jackpot, loc, slot));
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }

                            if (currentPage == 0) {
                                // Added only when rows arrived, so an empty first page shows no
                                // header.
                                if (!data.isEmpty())
                                    data.add(0, headerObject);
                                else
                                    data.remove(headerObject);
                            }

                            // A full page means more items may be available
                            if (historyJackpots.length() == Config.PAGINATION_LIMIT) {
                                // Example: page 0 comes back full, so currentPage becomes 1 and
                                // the next scroll to the end asks for page 1; a short page leaves
                                // currentPage alone and stops further scroll loads.
                                currentPage++;
                                hasMoreItems = true;
                            } else {
                                hasMoreItems = false;
                            }

                        } catch (JSONException e) {
                            // Any rows parsed before the error stay in the list, and hasMoreItems
                            // keeps its earlier value.
                            activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }

                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                // Cleared only after the adapter is told, so the scroll listener
                                // compares against the updated item count.
                                isLoading = false;
                            }
                        });
                    }

                    @Override
                    public void onError(String code) {
                        activity.hideProgressDialog();
                        // currentPage is not changed on failure, so the same page is asked for
                        // again on the next load.
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(code)));
                        isLoading = false;
                        // Removed by identity; on page 0 the row was never added and nothing
                        // changes.
                        data.remove(paginationRow);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFatal(VolleyError err) {
                        // Same recovery as onError, for failures that only give a VolleyError.
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, err));
                        isLoading = false;
                        data.remove(paginationRow);
                        mAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause leaves isLoading as it was if a request was running, so onResume
        // starts that load again.
        stopPendingRequests();
        // The request's callbacks will not hide the dialog now that the request is cancelled, so
        // it is hidden here.
        if (isLoading) activity.hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled is started again.
        if (isLoading && fetchHistoryJackpotsRequest != null && fetchHistoryJackpotsRequest.isCanceled()) {
            // fetchData adds the pagination row again for later pages, so it is removed first to
            // avoid a second copy.
            data.remove(paginationRow);
            fetchData(currentPage);
        }
    }

    private void stopPendingRequests() {
        if (fetchHistoryJackpotsRequest != null)
            fetchHistoryJackpotsRequest.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked first, then the parent fragment; when neither implements
        // FragmentCallback, attaching fails with an exception.
        if (context instanceof FragmentCallback) {
            mListener = (FragmentCallback) context;
        } else {
            if (getParentFragment() != null && getParentFragment() instanceof FragmentCallback) {
                mListener = (FragmentCallback) getParentFragment();
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement FragmentCallback");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference; a fetch started after this point would fail when it reads the
        // listener.
        mListener = null;
    }

    /**
     * Supplies the user, whose external id and company id go into the request, and the location,
     * machine and date range filters used for every page.
     */
    public interface FragmentCallback {

        User getAppUser();

        String getLocationId();

        String getMachineId();

        Date getStartDate();

        Date getEndDate();
    }
}
