/*
 * Shows monthly statistics for the host's location and date range as a paged RecyclerView. Each
 * page is loaded with CasinoRequests.getStatistics, and every JSON entry becomes a
 * UIStatisticsByMonth row. The host, either the activity or a parent fragment, supplies the user,
 * dates, location and current tab through FragmentCallback. The tab decides which of two adapters
 * draws the shared data list. Scrolling to the last row loads the next page and pulling down
 * reloads page 0, with currentPage, isLoading and hasMoreItems carrying the paging state between
 * the request callbacks and the scroll listener.
 */
package com.velmemex.revolution.view.statistics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.result.MachineStatisticsResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.UIPaginationRow;
import com.velmemex.revolution.model.ui.UIStatisticsByMonth;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.view.BaseActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatisticsByMonthTabFragment extends Fragment {

    // Store instance variables
    public Context instance;
    /**
     * This field is cast in onCreate, so the host activity must be a BaseActivity; its progress
     * dialog and message methods are used on every load.
     */
    public BaseActivity activity;
    private FragmentCallback mListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private StatisticsByMonthAdapter mAdapter;
    private StatisticsResultByMonthAdapter mResultsAdapter;
    private LinearLayoutManager mLayoutManager;
    private UIPaginationRow paginationRow;
    private List<BaseModel> data;
    /**
     * The page the next scroll-triggered load asks for; fetchData sets it, and it advances by one
     * after a full page arrives.
     */
    private int currentPage;
    private Request fetchDataRequest;
    /**
     * isLoading blocks further scroll loads until a response or error clears it, and it stays true
     * through onPause so onResume can tell a load was cut off. hasMoreItems is true only when the
     * last page came back full.
     */
    private boolean isLoading, hasMoreItems;

    public StatisticsByMonthTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = getContext();
        activity = (BaseActivity) getActivity();

        // A saved page is restored under the same "ARG_PAGE" key that onSaveInstanceState writes.
        if (savedInstanceState == null)
            currentPage = 0;

        else currentPage = savedInstanceState.getInt("ARG_PAGE");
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

        // data is created by initAdapter during onViewCreated, which comes before onStart. Loading
        // only when the list is empty keeps the rows already fetched when the fragment is started
        // again.
        if (data.isEmpty())
            fetchData(0);
    }

    private void setupUI() {
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(instance, R.drawable.invisible_thick_divider));
        mRecyclerView.addItemDecoration(itemDecoration);

        initAdapter();

        // Fires when the last visible position is the final item. With 20 items, having position
        // 19 on screen while no load is running starts a load of currentPage, but only if the
        // previous page was full.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                if (!isLoading && lastVisibleItem == totalItemCount - 1) {
                    if (hasMoreItems) {
                        isLoading = true;
                        fetchData(currentPage);
                    }
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because a page-0 load shows the progress
                // dialog instead.
                swipeRefreshLayout.setRefreshing(false);
                fetchData(0);
            }
        });

        // One row object is reused for every page load, so data.remove(paginationRow) finds the
        // same instance that fetchData added.
        paginationRow = new UIPaginationRow();
    }

    private void initAdapter() {

        if (data == null)
            data = new ArrayList<>();

        // The adapters are created once and kept if the view is rebuilt, and each receives the
        // same data list.
        if (mAdapter == null) {
            mAdapter = new StatisticsByMonthAdapter(instance, data, new StatisticsByMonthAdapter.Callback() {

                @Override
                public int getStatisticsToDisplay() {
                    // After onDetach has cleared mListener, bound rows are told tab 0 instead of
                    // calling through a null listener.
                    if (mListener != null)
                        return mListener.getCurrentTab();
                    else return 0;
                }
            });
        }

        if (mResultsAdapter == null) {
            mResultsAdapter = new StatisticsResultByMonthAdapter(instance, data, new StatisticsResultByMonthAdapter.Callback() {
                @Override
                public int getStatisticsToDisplay() {
                    return 0;
                }
            });
        }

        // Every tab except RESULT uses the single-bar adapter; mListener is set in onAttach, which
        // runs before the view exists.
        if (mListener.getCurrentTab() != Constants.StatisticsTabs.RESULT)
            mRecyclerView.setAdapter(mAdapter);
        else
            mRecyclerView.setAdapter(mResultsAdapter);

    }

    /**
     * Page 0 clears the list and shows a dialog; later pages add a loading row at the end instead.
     * The list is changed inside a posted Runnable, so that runs after this method returns. It is
     * posted to the main queue, not the RecyclerView's: before the list is attached (the first
     * load, from onStart) that one holds it until after a quick answer has been added.
     */
    public void fetchData(int page) {
        // The requested page is recorded first. On success it becomes the next page only if this
        // page came back full: a full page 2 moves currentPage to 3, while a short one leaves it
        // at 2 and stops scroll loads.
        currentPage = page;
        isLoading = true;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentPage == 0) {
                    data.clear();
                    activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
                } else {
                    data.add(paginationRow);
                }

                if (mListener.getCurrentTab() != Constants.StatisticsTabs.RESULT)
                    mAdapter.notifyDataSetChanged();
                else
                    mResultsAdapter.notifyDataSetChanged();
            }
        });
        // Any earlier request is cancelled before fetchDataRequest is replaced, so only the newest
        // load delivers rows.
        stopPendingRequests();

        fetchDataRequest = CasinoRequests.getStatistics(instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                "date",
                mListener.getStartDate(),
                mListener.getEndDate(),
                "{\"date\":-1}",
                page,
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();
                        // On later pages the posted Runnable has already appended paginationRow,
                        // so the last element is that row. On page 0 the list was cleared and the
                        // check skips the removal.
                        if (!data.isEmpty())
                            data.remove(data.size() - 1);

                        try {
                            JSONArray arr = new JSONArray(response);
                            for (int i = 0; i < arr.length(); i++) {
                                // A date that fails to parse drops only that entry. A
                                // JSONException from a malformed entry jumps to the outer catch,
                                // which keeps the rows already added and leaves hasMoreItems as it
                                // was.
                                try {
                                    MachineStatisticsResult result = new MachineStatisticsResult(arr.getJSONObject(i).getJSONObject("gaming_results"));
                                    Date date = DateHelper.parseMongoDate(arr.getJSONObject(i).getString("date"));
                                    UIStatisticsByMonth statisticsByMonth = new UIStatisticsByMonth(date, result);
                                    data.add(statisticsByMonth);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The count includes entries skipped above, so a full page with one
                            // bad date still counts as full.
                            if (arr.length() == Config.PAGINATION_LARGE_LIMIT) {
                                currentPage++;
                                hasMoreItems = true;
                            } else hasMoreItems = false;
                        } catch (JSONException e) {
                            activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                        updateData();
                        // The adapter is reattached when the result came back for page 0, so the
                        // current tab's adapter takes effect.
                        if (page == 0)
                            updateAdapter();
                        // This is cleared only once the new rows are in data, so the scroll
                        // listener cannot start the next page first.
                        isLoading = false;
                    }

                    @Override
                    public void onError(String errorCode) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorCode)));
                        isLoading = false;
                        // The removal does nothing on page 0, where no loading row was added.
                        // currentPage stays at the failed page, so a later scroll retries it if
                        // hasMoreItems is still true.
                        data.remove(paginationRow);
                        updateData();
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                        isLoading = false;
                        data.remove(paginationRow);
                        updateData();
                    }
                });
    }

    public void updateData() {
        // Holders read the adapter's maxima while binding, so updateValues runs before
        // notifyDataSetChanged in the same posted step, after the caller's list changes.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mListener.getCurrentTab() != Constants.StatisticsTabs.RESULT) {
                    mAdapter.updateValues();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mResultsAdapter.updateValues();
                    mResultsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void updateAdapter() {
        // Attaching an adapter makes the RecyclerView rebind its rows with that adapter's holders.
        if (mListener.getCurrentTab() != Constants.StatisticsTabs.RESULT)
            mRecyclerView.setAdapter(mAdapter);
        else
            mRecyclerView.setAdapter(mResultsAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // isLoading is left true so onResume can see a cancelled load to restart; the dialog is
        // hidden only when a load was running.
        stopPendingRequests();
        if (isLoading) activity.hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled is started again.
        if (isLoading && fetchDataRequest != null && fetchDataRequest.isCanceled()) {
            // The old loading row is removed first because fetchData appends a new one for any
            // page above 0.
            data.remove(paginationRow);
            fetchData(currentPage);
        }
    }

    private void stopPendingRequests() {
        if (fetchDataRequest != null)
            fetchDataRequest.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is checked before the parent fragment; a host that is neither makes
        // attaching fail with a RuntimeException.
        if (context instanceof FragmentCallback) {
            mListener = (FragmentCallback) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof FragmentCallback) {
            mListener = (FragmentCallback) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * getCurrentTab values are compared with Constants.StatisticsTabs; the other methods supply
     * the request's user, company, location and date range.
     */
    public interface FragmentCallback {

        public User getAppUser();

        public Date getStartDate();

        public Date getEndDate();

        public String getLocationId();

        public int getCurrentTab();
    }
}
