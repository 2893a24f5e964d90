/*
 * Loads per-manufacturer gaming statistics from CasinoRequests.getStatistics one page at a time
 * and shows them in a RecyclerView. The host, reached through FragmentCallback, supplies the user,
 * location, date range and current tab. Rows go into one list that two adapters share, and the tab
 * picks the adapter: StatisticsResultByManufacturerAdapter for the result tab,
 * StatisticsByManufacturerAdapter for any other. Page 0 loads on start and on swipe refresh;
 * scrolling to the last row loads the next page while the last answer was a full page. onAttach
 * must set mListener before the view is set up, because initAdapter calls it.
 */
package com.velmemex.revolution.view.statistics;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.velmemex.revolution.model.ui.UIStatisticsByManufacturer;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.view.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatisticsByManufacturerTabFragment extends Fragment
{
    /**
     * Provided by the activity or the parent fragment; getCurrentTab decides which adapter is
     * shown and which statistic the bars measure.
     */
    public interface FragmentCallback {
        int getCurrentTab();
        User getAppUser();
        String getLocationId();
        Date getStartDate();
        Date getEndDate();
    }

    private FragmentCallback mListener;
    private StatisticsByManufacturerAdapter mAdapter;
    /**
     * Reads the same data list as mAdapter, so switching adapters needs no copying or reloading.
     */
    private StatisticsResultByManufacturerAdapter mResultsAdapter;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Request fetchDataRequest;
    private List<BaseModel> data;
    /**
     * Set when a request starts and cleared when it finishes or fails; it keeps the scroll
     * listener from starting a second load, and tells onPause and onResume whether a load was cut
     * off.
     */
    private boolean isLoading;
    /**
     * Index of the next page to request; only a full page moves it forward.
     */
    private int currentPage;
    /**
     * Starts false, so no paging happens until a first full page has arrived.
     */
    private boolean hasMoreItems;

    /**
     * One footer instance is reused, so remove(paginationRow) finds the row that fetchData
     * appended.
     */
    private UIPaginationRow paginationRow;

    public BaseActivity activity;
    public Context instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getContext();
        activity = (BaseActivity)getActivity();

        if (savedInstanceState == null) {
            currentPage = 0;
        } else {
            // Only the page index is saved, not the rows, so data starts empty again and onStart
            // reloads from page 0.
            currentPage = savedInstanceState.getInt("ARG_PAGE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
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

        // data is created in initAdapter during onViewCreated, which runs before onStart, so it is
        // not null here; a list that already holds rows is kept without a reload.
        if (data.isEmpty()) {
            fetchData(0);
        }
    }

    private void setupUI() {
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(instance, R.drawable.invisible_divider);
        horizontalDecoration.setDrawable(horizontalDivider);
        mRecyclerView.addItemDecoration(horizontalDecoration);

        // Depends on mListener, already set by onAttach, to choose the starting adapter.
        initAdapter();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // Loads only when the very last row is visible; isLoading, set here and in
                // fetchData, keeps further scroll events from starting another load while one
                // runs.
                if (!isLoading && lastVisibleItem == totalItemCount - 1 && hasMoreItems) {
                    isLoading = true;
                    fetchData(currentPage);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()  {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because page 0 shows its own progress
                // dialog.
                swipeRefreshLayout.setRefreshing(false);
                fetchData(0);
            }
        });

        paginationRow = new UIPaginationRow();
    }

    private void initAdapter() {
        if (data == null) {
            data = new ArrayList<>();
        }

        if (mAdapter == null) {
            mAdapter = new StatisticsByManufacturerAdapter(instance, data, new StatisticsByManufacturerAdapter.Callback() {
                @Override
                public int getStatisticsToDisplay() {
                    if (mListener != null) {
                        return mListener.getCurrentTab();
                    }
                    return 0;
                }
            });
        }

        if (mResultsAdapter == null) {
            mResultsAdapter = new StatisticsResultByManufacturerAdapter(instance, data, new StatisticsResultByManufacturerAdapter.Callback() {
                @Override
                public int getStatisticsToDisplay() {
                    return 0;
                }
            });
        }

        if (mListener.getCurrentTab() != Constants.StatisticsTabs.RESULT) {
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mRecyclerView.setAdapter(mResultsAdapter);
        }
    }

    /**
     * The page is an index, not a row count. Page 0 clears the list and shows a progress
     * dialog, while later pages append a pagination row as a loading footer.
     */
    public void fetchData(int page)
    {
        // currentPage is overwritten first, so a load of page 0 also restarts paging from the
        // beginning.
        currentPage = page;
        isLoading = true;
        
        // The list is changed inside a post, so it happens on the UI thread after the current
        // layout pass and not during a scroll callback. The post goes to the main queue, not the
        // RecyclerView's: before the list is attached (the first load, from onStart) that one
        // holds it until after a quick answer has been added, and the clear then wipes the rows.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentPage == 0) {
                    data.clear();

                    activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
                }
                else
                {
                    // Later pages get the footer row at the end; onSuccess removes it again before
                    // appending the new rows.
                    data.add(paginationRow);
                }

                if (mListener.getCurrentTab() != Constants.StatisticsTabs.RESULT) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mResultsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Only one load is kept running: a new fetch cancels the previous request before sending
        // its own.
        stopPendingRequests();
         /** Add a new request with the current page **/
        fetchDataRequest = CasinoRequests.getStatistics(instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                "manufacturer",
                mListener.getStartDate(),
                mListener.getEndDate(),
                "{\"manufacturer\":1}",
                currentPage,
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();

                        // On later pages the last element is the footer appended by the post; on
                        // page 0 the post cleared the list, so it is empty and nothing is removed.
                        if (!data.isEmpty()) {
                            data.remove(data.size() - 1);
                        }

                        try {
                            JSONArray machinesJSON = new JSONArray(response);

                            for (int i = 0; i < machinesJSON.length(); i++) {
                                // Each array element carries a manufacturer name and a
                                // gaming_results object, which together become one row.
                                MachineStatisticsResult stats = new MachineStatisticsResult(machinesJSON.getJSONObject(i).getJSONObject("gaming_results"));
                                String manufacturer = machinesJSON.getJSONObject(i).getString("manufacturer");
                                UIStatisticsByManufacturer uiStatisticsByManufacturer = new UIStatisticsByManufacturer(manufacturer, stats);

                                data.add(uiStatisticsByManufacturer);
                            }

                            // A page of exactly PAGINATION_LARGE_LIMIT rows means more may follow,
                            // so the page index advances; a shorter page, including an empty one,
                            // ends paging.
                            if (machinesJSON.length() == Config.PAGINATION_LARGE_LIMIT) {
                                currentPage++;
                                hasMoreItems = true;
                            } else {
                                hasMoreItems = false;
                            }

                        } catch (JSONException e) {
                            // A parse error skips the page check, so rows parsed before the bad
                            // element stay, and currentPage and hasMoreItems keep their earlier
                            // values.
                            activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }

                        // Recomputes the maxima and refreshes whichever adapter matches the tab.
                        updateData();

                        // When the first page comes back, the adapter is set again to match the
                        // current tab.
                        if (page == 0) {
                            // The check uses the page argument, because currentPage has already
                            // advanced after a full page.
                            updateAdapter();
                        }

                        // Cleared only after the rows are in, so the scroll listener can then ask
                        // for the next page.
                        isLoading = false;
                    }

                    @Override
                    public void onError(String errorCode) {
                        activity.hideProgressDialog();

                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorCode)));

                        isLoading = false;
                        // On a failed later page the footer is dropped; on page 0 there is none
                        // and remove finds nothing. With isLoading false, scrolling to the end can
                        // try again.
                        data.remove(paginationRow);
                        updateData();
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();

                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));

                        isLoading = false;
                        // Handled as in onError, with the message built from the VolleyError
                        // itself.
                        data.remove(paginationRow);
                        updateData();
                    }
                });
    }


    public void updateData() {
        // Posted to the RecyclerView so the work runs on the UI thread after any layout in
        // progress; updateValues must come before notifyDataSetChanged so rebound rows use the new
        // scale.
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

    /**
     * Both adapters read the same list, so swapping them changes only how the rows are drawn.
     */
    public void updateAdapter() {
        if (mListener.getCurrentTab() != Constants.StatisticsTabs.RESULT) {
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mRecyclerView.setAdapter(mResultsAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isLoading stays true after the cancel, so onResume can tell that a load was cut off.
        stopPendingRequests();
        // The dialog is hidden here because the load it belongs to has just been stopped.
        if (isLoading) activity.hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled is started again.
        if (isLoading && fetchDataRequest != null && fetchDataRequest.isCanceled()) {
            // The footer is taken out first because fetchData appends a new one for later pages; a
            // refetch of page 0 clears the list anyway.
            data.remove(paginationRow);
            fetchData(currentPage);
        }
    }

    private void stopPendingRequests() {
        if (fetchDataRequest != null) {
            fetchDataRequest.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is tried first, then the parent fragment; if neither implements
        // FragmentCallback, attaching fails at once.
        if (context instanceof FragmentCallback) {
            mListener = (FragmentCallback) context;
        } else if(getParentFragment() != null &&  getParentFragment() instanceof FragmentCallback) {
            mListener = (FragmentCallback) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the adapter callback falls back to tab 0.
        mListener = null;
    }
}
