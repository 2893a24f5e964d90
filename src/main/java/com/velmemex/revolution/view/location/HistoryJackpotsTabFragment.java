/*
 * Shows a paged list of jackpot history records for one location and date range, loaded from the
 * cloud API and extended as the user scrolls to the end. The user, location and dates come from a
 * FragmentCallback, which is the host context or else the parent fragment. Every load goes through
 * fetchData: page 0 clears the list and shows a progress dialog, while a later page adds a
 * pagination row that the response then replaces. The list, page counter and the isLoading and
 * hasMoreItems flags are shared by the scroll and refresh listeners, the request callbacks and the
 * lifecycle methods. Those lifecycle methods cancel a request on pause and start it again on
 * resume.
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
    public Context instance;
    public BaseActivity activity;
    private FragmentCallback mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private HistoryJackpotsAdapter mAdapter;
    private StickHeaderItemDecoration stickyHeader;
    private UIStaticHeader headerObject;
    private UIPaginationRow paginationRow;

    /**
     * The same list object is passed to the adapter, so it is changed here and then announced with
     * notifyDataSetChanged. It holds an optional header, UIHistoryJackpot rows and, while a later
     * page loads, the pagination row at the end.
     */
    private List<BaseModel> data;
    /**
     * Page to request next. After a full page it is incremented, so a scroll load asks for the
     * page after the last one received. It is restored from saved state under ARG_PAGE.
     */
    private int currentPage;
    /**
     * Stops the scroll listener from starting a second load while one is in flight; it is cleared
     * only by a callback.
     */
    private boolean isLoading;
    /**
     * True only when the last response held exactly Config.PAGINATION_LIMIT records.
     */
    private boolean hasMoreItems;
    /**
     * Kept so stopPendingRequests can cancel it and onResume can tell that a load was cut short.
     */
    private Request fetchHistoryJackpotsRequest;

    public HistoryJackpotsTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getContext();
        activity = (BaseActivity) getActivity();
        if (savedInstanceState == null)
            currentPage = 0;
        else
            currentPage = savedInstanceState.getInt("ARG_PAGE");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("ARG_PAGE", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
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
        // data is created in initAdapter during onViewCreated, so it exists by now. Only an empty
        // list triggers the first load, so returning to a filled list does not reload it.
        if (data.isEmpty())
            fetchData(0);
    }

    @SuppressWarnings("ConstantConditions")
    private void setupUI() {
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(instance, R.drawable.thick_divider_theme1));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);

        initAdapter();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // can load more data
                if (!isLoading && lastVisibleItem == totalItemCount - 1 && hasMoreItems) {
                    isLoading = true;
                    fetchData(currentPage);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because a page-0 load shows the progress
                // dialog instead.
                swipeRefreshLayout.setRefreshing(false);
                fetchData(0);
            }
        });

        // One shared instance, added by fetchData and removed by the callbacks and onResume.
        paginationRow = new UIPaginationRow();
    }

    private void initAdapter() {
        if (data == null)
            data = new ArrayList<>();
        if (mAdapter == null)
            mAdapter = new HistoryJackpotsAdapter(instance, data);
        if (stickyHeader == null)
            stickyHeader = new StickHeaderItemDecoration(mAdapter);
        if (headerObject == null)
            headerObject = new UIStaticHeader();

        // Added on every view creation, while the adapter and decoration objects persist in fields
        // across view recreation.
        mRecyclerView.addItemDecoration(stickyHeader);

        mRecyclerView.setAdapter(mAdapter);
    }

    public void fetchData(int page) {
        currentPage = page;
        isLoading = true;
        // The list changes are posted to the RecyclerView's queue, so they are applied outside the
        // scroll callback that may have called this method.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(currentPage == 0) {
                    data.clear();
                    activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
                } else
                    data.add(paginationRow);
                mAdapter.notifyDataSetChanged();
            }
        });

        // A refresh or new page replaces any request still in flight, so only the latest request's
        // callbacks update the list.
        stopPendingRequests();
        // Dates and IDs are read from the callback on every call, so a changed range applies from
        // the next load on.
        fetchHistoryJackpotsRequest = CasinoRequests.getHistoryJackpots(instance, mListener.getAppUser().externalId, mListener.getAppUser().company.externalId, mListener.getLocationId(), null, mListener.getStartDate(), mListener.getEndDate(), page, new CloudAPIUtils.APIResult() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgressDialog();
                // For a later page the last element is the pagination row added above; it is
                // dropped before the new rows are appended.
                if (!data.isEmpty())
                    data.remove(data.size() - 1);
                try {
                    JSONArray array = new JSONArray(response);

                    for (int index = 0; index < array.length(); index++) {
                        // Each record is parsed on its own, so a malformed entry is skipped
                        // without losing the rest of the page.
                        try {
                            HistoryJackpot jackpot = new HistoryJackpot(array.getJSONObject(index).getJSONObject("jackpot"));
                            Location location = new Location(array.getJSONObject(index).getJSONObject("sala"));
                            Machine machine = new Machine(array.getJSONObject(index).getJSONObject("slot"));
                            data.add(new UIHistoryJackpot(jackpot, location, machine));
                        } catch (Exception ignore) {
                        }
                    }

                    // The header goes at the top only on the first page and only when at least one
                    // row was parsed.
                    if (currentPage == 0) {
                        if(!data.isEmpty())
                            data.add(0, headerObject);
                        else
                            data.remove(headerObject);
                    }

                    // a full page means more records may follow
                    if (array.length() == Config.PAGINATION_LIMIT) {
                        // Example: with a limit of 20, a 20-record response moves currentPage from
                        // 0 to 1 and allows a scroll load, while 12 records end paging.
                        currentPage++;
                        hasMoreItems = true;
                    } else
                        hasMoreItems = false;
                } catch (JSONException e) {
                    // A body that is not a JSON array shows a format error; hasMoreItems keeps its
                    // previous value.
                    activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                }
                // isLoading is cleared only after the adapter is notified, so the scroll listener
                // sees the new item count before it can load again.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        isLoading = false;
                    }
                });
            }

            @Override
            public void onError(String code) {
                activity.hideProgressDialog();
                activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(code)));
                // currentPage was not advanced, so scrolling to the end again retries the same
                // page.
                isLoading = false;
                data.remove(paginationRow);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFatal(VolleyError error) {
                activity.hideProgressDialog();
                activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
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
        if (isLoading && fetchHistoryJackpotsRequest != null && fetchHistoryJackpotsRequest.isCanceled()) {
            data.remove(paginationRow);
            fetchData(currentPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPendingRequests();
        // The dialog may be showing only while a load is in progress, so it is hidden then.
        if (isLoading) activity.hideProgressDialog();
    }

    private void stopPendingRequests() {
        if (fetchHistoryJackpotsRequest != null)
            fetchHistoryJackpotsRequest.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks for the callback on the host context first, then on the parent fragment, and fails
        // at attach time when neither provides it.
        if (context instanceof FragmentCallback)
            mListener = (FragmentCallback) context;
        else if (getParentFragment() != null && getParentFragment() instanceof FragmentCallback)
            mListener = (FragmentCallback) getParentFragment();
        else
            throw new RuntimeException(context.toString() + " must implement FragmentCallback");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Supplies the user, location and date range sent with each history request.
     */
    public interface FragmentCallback {
        User getAppUser();
        String getLocationId();

        Date getStartDate();
        Date getEndDate();
    }
}
