/*
 * Shows a summary list for the host's date range. It fetches results from the cloud, keeps the
 * gaming, rewarding, operational and statistics models in fields, and feeds them to a RecyclerView
 * through OverviewAdapter. The host activity must implement FragmentCallback, which supplies the
 * user, location id and date range, and receives the live results after every successful load.
 * fetchData picks one of three requests: a comparison range if one is set, the live current moment
 * if the host range is a single instant today, or otherwise the host range. Each successful
 * response runs setupData and then setData. An action bar item opens a range picker that sets or
 * clears the comparison dates and triggers a new fetch.
 */
package com.velmemex.revolution.view.location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.ui.ActionBarItem;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.ComparedGamingResults;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.GamingResults;
import com.velmemex.revolution.model.ui.RewardingResults;
import com.velmemex.revolution.model.ui.Statistics;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.custom.actionbar.ActionBarView;
import com.velmemex.revolution.view.custom.datepicker.SublimePickerFragment;
import com.velmemex.revolution.view.statistics.LocationStatisticsActivity;
import com.velmemex.revolution.view.statistics.StatisticsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OverviewTabFragment extends Fragment {

    /*======================================= Class inner class ==============================================*/

    public interface FragmentCallback {
        /**
         * Called from setData after every successful fetch; either argument can be null when that
         * part has not been parsed yet.
         */
        void refreshLiveResults(Operational operational, GamingResults gamingResults);

        /**
         * Invoked from the adapter's details action with the live results, not the period results,
         * plus the host's current range.
         */
        void onGamingResultsDetails(GamingResults gamingResults, Operational operational, Date startDate, Date endDate);

        User getAppUser();

        /**
         * A null or empty id sends the statistics action to StatisticsActivity instead of
         * LocationStatisticsActivity.
         */
        String getLocationId();

        /**
         * Together with getEndDate, decides between the live and the period fetch: the two must be
         * equal to the millisecond and fall on today for the live path.
         */
        Date getStartDate();

        Date getEndDate();

    }

    /*======================================= Class UI Elements ==============================================*/

    public BaseActivity activity;
    /**
     * Captured in onCreate and used for every resource, drawable and request call, so those calls
     * assume the fragment was created first.
     */
    public Context instance;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ActionBarView actionBarView;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    /*======================================= Class Variables ==============================================*/

    private FragmentCallback mListener;

    /**
     * The same list instance is handed to the adapter, so setData can clear and refill it in place
     * and then only notify the adapter.
     */
    private List<BaseModel> data;

    /**
     * Results for the host range. Filled by fetchResults, or taken once from liveGamingResults in
     * setupData when it is still null.
     */
    private GamingResults currentGamingResults;

    /**
     * Results fetched for the current moment. While this stays null, every onStart fetches again.
     */
    private GamingResults liveGamingResults;
    private RewardingResults currentRewardingResults;
    private Operational currentOperational;
    private Statistics currentStatistics;

    private Request fetchLiveResultsRequest;
    private Request fetchResultsRequest;

    /**
     * When either comparison date is set, fetchData requests only the comparison range and reuses
     * the results already held for the main side.
     */
    private Date compareStartDate;
    private Date compareEndDate;

    /**
     * Results for the comparison range; set to null when a comparison response has no parsable
     * gaming section.
     */
    private GamingResults comparingGamingResults;
    private Request fetchComparingResultsRequest;

    /**
     * The first row of the list, rebuilt by setupData from the main results and either the
     * comparison results or a derived GamingResults.
     */
    private ComparedGamingResults comparedGamingResults;
    private ActionBarItem defaultCompareItem;
    private ActionBarItem dateCompareItem;
    private SublimeOptions pickerOptions;

    /**
     * Created once and reused, so its callback and arguments are reset on each opening.
     */
    private SublimePickerFragment comparingDatesPickerFrag;

    /*======================================= Class Constructors ==============================================*/

    public OverviewTabFragment() {
        // Required empty public constructor
    }

    /*======================================= Class Life Cycle Implementation ==============================================*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are cached here and dereferenced later without checks, which assumes the fragment
        // is attached to a BaseActivity by this point.
        instance = getContext();
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // x-- Init UI --x
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.rv_list);
        actionBarView = view.findViewById(R.id.action_bar);
        // Runs only after the three views are found, because setupUI and setupActionBar
        // dereference them.
        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the reload when live results already exist. When the period path was used,
        // liveGamingResults stays null, so each start refetches.
        if (liveGamingResults == null)
            fetchData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast when the host does not implement the callback, because the rest of the
            // code calls mListener without checking it.
            mListener = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OverviewTabFragmentCallback");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*======================================= Class UI Implementation ==============================================*/

    private void setupUI() {
        // X-- Init Action Bar --x
        setupActionBar();
        // X-- Init RecyclerView --x
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the default one for the vertical decoration; the
        // decoration is added again each time the view is set up.
        itemDecorator.setDrawable(ContextCompat.getDrawable(instance, R.drawable.thick_divider_theme1));
        mRecyclerView.addItemDecoration(itemDecorator);
        // Must run before any fetch completes, since setData calls mAdapter.notifyDataSetChanged.
        initAdapter();

        // x---- Set up Swipe Refresh to reload data ----x
        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because every fetch shows a blocking progress
                // dialog of its own.
                swipeRefreshLayout.setRefreshing(false);
                fetchData();
            }
        });
    }

    private void setupActionBar() {
        actionBarView.clearAll();
        // clearAll empties the bar on each view setup. The default item is created lazily and
        // kept, so recreating the view reuses the same instance.
        if (defaultCompareItem == null) {
            defaultCompareItem = new ActionBarItem(getString(R.string.choose_date_label),
                    ContextCompat.getDrawable(instance, R.drawable.ic_chevron_down_boxed),
                    new ActionBarItem.ActionHandler() {
                        @Override
                        public void onItemClicked(ActionBarItem item) {
                            showComparingDatePicker();
                        }

                        @Override
                        public void onItemActionClicked(ActionBarItem item) {
                            showComparingDatePicker();
                        }
                    });
        }

        // After a view is recreated with comparison dates still set, the date label item is shown
        // instead of the default choose-date item.
        if (compareStartDate != null) {
            setComparingDates();
        } else {
            actionBarView.addActionItem(defaultCompareItem);
        }
        actionBarView.setMode(ActionBarView.Mode.NORMAL);
        actionBarView.setActionIcon(ContextCompat.getDrawable(instance, R.drawable.ic_compare));
        actionBarView.setActionBarActionIcon(null);
        actionBarView.setActionName(String.format(getString(R.string.format_action_bar_name), getString(R.string.compare_label)));
        actionBarView.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // Rebuilds the list in a fixed order: comparison row, rewarding, operational, statistics.
        // A section whose model is null is simply left out, so the row count varies from zero to
        // four.
        data.clear();

        if (comparedGamingResults != null)
            data.add(comparedGamingResults);

        if (currentRewardingResults != null)
            data.add(currentRewardingResults);

        if (currentOperational != null)
            data.add(currentOperational);

        if (currentStatistics != null)
            data.add(currentStatistics);

        // The host is told about the live results on every refresh, including refreshes from
        // period or comparison fetches.
        mListener.refreshLiveResults(currentOperational, liveGamingResults);

        // A full-change notification is used because the list is rebuilt from scratch each time.
        mAdapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        // The list and adapter are created only once, so they survive view recreation and keep
        // showing the last data until the next fetch.
        if (data == null)
            data = new ArrayList<>();

        // The adapter's actions read the fragment's fields when clicked, so they always use the
        // latest fetched models rather than values captured at creation.
        if (mAdapter == null)
            mAdapter = new OverviewAdapter(instance, data, new OverviewAdapter.ActionsHandler() {
                @Override
                public void onGamingResultsDetails() {
                    if (mListener != null)
                        mListener.onGamingResultsDetails(liveGamingResults, currentOperational, mListener.getStartDate(), mListener.getEndDate());
                }

                @Override
                public void onViewStatistics(String resultValue) {
                    Bundle bundle = new Bundle();
                    // Maps a result key to a statistics tab. Example: "KEY_IN" opens the IN tab.
                    // Any unknown key leaves ARG_TAB unset.
                    switch (resultValue) {
                        case "CURRENT_RESULT":
                            bundle.putInt("ARG_TAB", Constants.StatisticsTabs.RESULT);
                            break;
                        case "BILL_IN":
                        case "KEY_IN":
                        case "TOTAL_IN":
                            bundle.putInt("ARG_TAB", Constants.StatisticsTabs.IN);
                            break;
                        case "TOTAL_BET":
                            bundle.putInt("ARG_TAB", Constants.StatisticsTabs.BET);
                            break;
                        case "TOTAL_OUT":
                            bundle.putInt("ARG_TAB", Constants.StatisticsTabs.OUT);
                            break;
                        default:
                            break;
                    }
                    bundle.putParcelable("ARG_LIVE_STATS", liveGamingResults);
                    bundle.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
                    bundle.putString("ARG_LOCATION_ID", mListener.getLocationId());
                    bundle.putString("ARG_START_DATE", DateHelper.formatCacheDate(mListener.getStartDate()));
                    bundle.putString("ARG_END_DATE", DateHelper.formatCacheDate(mListener.getEndDate()));
                    // TextUtils.isEmpty treats null as empty too, so a host without a location
                    // opens the general statistics screen.
                    if (TextUtils.isEmpty(mListener.getLocationId())) {
                        activity.startActivityClearTop(StatisticsActivity.class, bundle);
                    } else {
                        activity.startActivityClearTop(LocationStatisticsActivity.class, bundle);
                    }
                }
            });
        // The adapter is reattached to each newly created RecyclerView, since the adapter itself
        // persists across views.
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setupData() {
        // Precondition for building the view data: at least one of the period results or the live
        // results must exist. If neither does, comparedGamingResults keeps its previous value and
        // setData() shows whatever it held before.
        if (currentGamingResults == null) {
            // The live results are adopted only while currentGamingResults is null; once set, only
            // fetchResults replaces it, and later live fetches don't.
            if (liveGamingResults != null) {
                currentGamingResults = liveGamingResults;
            } else return;
        }
        // With a comparison range set, the main side is the live results when the host range is a
        // single instant today, and the period results otherwise. Without one, the main side is
        // paired with a GamingResults built from itself and the operational data.
        if (compareStartDate != null || compareEndDate != null) {
            // Compare Gaming Results with others
            if (mListener.getStartDate().compareTo(mListener.getEndDate()) == 0
                    && DateUtils.isToday(mListener.getStartDate().getTime()))
                comparedGamingResults = new ComparedGamingResults(liveGamingResults, comparingGamingResults);
            else
                comparedGamingResults = new ComparedGamingResults(currentGamingResults, comparingGamingResults);
        } else {
            if (mListener.getStartDate().compareTo(mListener.getEndDate()) == 0
                    && DateUtils.isToday(mListener.getStartDate().getTime()))
                comparedGamingResults = new ComparedGamingResults(liveGamingResults, new GamingResults(liveGamingResults, currentOperational));
            else
                comparedGamingResults = new ComparedGamingResults(currentGamingResults, new GamingResults(currentGamingResults, currentOperational));
        }
    }

    /*======================================= Class Access & Controller Methods ==============================================*/

    public void fetchData() {
        // Cancels the live and period requests before choosing a branch; fetchComparingResults
        // cancels its own earlier request.
        stopPendingRequests();
        // Comparison takes priority. Example: with a comparison range set and a host range of
        // today, only the comparison fetch runs and the live results already held are reused.
        if (compareStartDate != null || compareEndDate != null) {
            // Fetch comparing gaming results
            fetchComparingResults();
        } else if (shouldFetchLive()) {
            // Fetch gaming results
            fetchLiveResults();
        } else {
            // Fetch gaming results
            fetchResults();
        }
    }

    private void fetchLiveResults() {
        activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        if (fetchLiveResultsRequest != null)
            fetchLiveResultsRequest.cancel();
        // Start and end are both the current instant. The null argument is passed in the same
        // position in all three fetches.
        fetchLiveResultsRequest = CasinoRequests.getMainResults(instance, mListener.getAppUser().externalId, mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                null,
                Calendar.getInstance().getTime(),
                Calendar.getInstance().getTime(),
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();
                        try {
                            // Get the unique JSON result
                            JSONObject jsonObject = new JSONObject(response);
                            // Each section is parsed on its own, and a failure is swallowed. A
                            // missing or bad section keeps the value from the previous fetch, and
                            // setData still runs.
                            try {
                                // Retrieve GamingResults
                                liveGamingResults = new GamingResults(jsonObject.getJSONObject("gaming_result"));
                            } catch (Exception e) {
                            }
                            try {
                                // Retrieve RewardingResults
                                currentRewardingResults = new RewardingResults(jsonObject.getJSONObject("rewarding_result"));
                            } catch (Exception e) {
                            }
                            try {
                                // Retrieve Operational
                                currentOperational = new Operational(jsonObject.getJSONObject("operational"));
                            } catch (Exception e) {
                            }
                            try {
                                // Retrieve Statistics
                                currentStatistics = new Statistics(jsonObject.getJSONObject("statistics"));
                            } catch (Exception e) {
                            }
                            // Organize data package
                            setupData();
                            // Update view with data package
                            setData();
                        } catch (JSONException e) {
                            // Only a response that is not a JSON object reaches here. The dialog
                            // was already hidden, and the list is not refreshed.
                            activity.showImportantMessage(CloudAPIUtils
                                    .getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String response) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils
                                .getVolleyErrorMessage(instance, new CloudAPIError(response)));
                    }

                    @Override
                    public void onFatal(VolleyError volleyError) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, volleyError));
                    }
                });
    }

    private void fetchResults() {
        activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        if (fetchResultsRequest != null)
            fetchResultsRequest.cancel();
        fetchResultsRequest = CasinoRequests.getMainResults(instance, mListener.getAppUser().externalId, mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                null,
                mListener.getStartDate(),
                mListener.getEndDate(),
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();
                        try {
                            // Get the unique JSON result
                            JSONObject jsonObject = new JSONObject(response);
                            try {
                                // Retrieve GamingResults
                                currentGamingResults = new GamingResults(jsonObject.getJSONObject("gaming_result"));
                            } catch (Exception e) {
                            }
                            try {
                                // Retrieve RewardingResults
                                currentRewardingResults = new RewardingResults(jsonObject.getJSONObject("rewarding_result"));
                            } catch (Exception e) {
                            }
                            try {
                                // Retrieve Operational
                                currentOperational = new Operational(jsonObject.getJSONObject("operational"));
                            } catch (Exception e) {
                            }
                            try {
                                // Retrieve Statistics
                                currentStatistics = new Statistics(jsonObject.getJSONObject("statistics"));
                            } catch (Exception e) {
                            }
                            // Organize data package
                            setupData();
                            // Update view with data package
                            setData();
                        } catch (JSONException e) {
                            activity.showImportantMessage(CloudAPIUtils
                                    .getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String response) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils
                                .getVolleyErrorMessage(instance, new CloudAPIError(response)));
                    }

                    @Override
                    public void onFatal(VolleyError volleyError) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, volleyError));
                    }
                });
    }

    private void fetchComparingResults() {
        activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        if (fetchComparingResultsRequest != null)
            fetchComparingResultsRequest.cancel();
        fetchComparingResultsRequest = CasinoRequests.getMainResults(instance, mListener.getAppUser().externalId, mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                null,
                compareStartDate,
                compareEndDate,
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();
                        try {
                            // Get the unique JSON result
                            JSONObject jsonObject = new JSONObject(response);
                            try {
                                // Retrieve GamingResults
                                comparingGamingResults = new GamingResults(jsonObject.getJSONObject("gaming_result"));
                            } catch (Exception e) {
                                // Unlike the main fetches, a missing gaming section clears the
                                // earlier comparison results instead of keeping them.
                                comparingGamingResults = null;
                            }
                            // Organize data package
                            setupData();
                            // Update view with data package
                            setData();
                        } catch (JSONException e) {
                            activity.showImportantMessage(CloudAPIUtils
                                    .getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String response) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils
                                .getVolleyErrorMessage(instance, new CloudAPIError(response)));
                    }

                    @Override
                    public void onFatal(VolleyError volleyError) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, volleyError));
                    }
                });
    }

    private boolean shouldFetchLive() {
        // Equality means the same millisecond. Example: start and end both today at midnight gives
        // true; today at midnight to today at 23:59 gives false, so the period fetch runs.
        return mListener.getStartDate().compareTo(mListener.getEndDate()) == 0
                && DateUtils.isToday(mListener.getStartDate().getTime());
    }

    private void stopPendingRequests() {
        // The comparison request is not in this list; it is cancelled only when a new comparison
        // fetch starts.
        if (fetchLiveResultsRequest != null)
            fetchLiveResultsRequest.cancel();
        if (fetchResultsRequest != null)
            fetchResultsRequest.cancel();
    }

    /*======================================= Class Comparison implementation ==============================================*/

    private void showComparingDatePicker() {
        // The callback is reassigned on every opening, so a reused picker reports back to this
        // fragment's current handler.
        if (comparingDatesPickerFrag == null)
            comparingDatesPickerFrag = new SublimePickerFragment();

        comparingDatesPickerFrag.setCallback(mCompareDateFragmentCallback);

        // The options are rebuilt on every opening, so selectable ranges and preselected dates
        // always reflect the current state.
        pickerOptions = new SublimeOptions();
        pickerOptions.setCanPickDateRange(true);
        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        Calendar cal = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.set(2000, Calendar.JANUARY, 1);
        // Picks are limited to the range from the fixed earliest day to the present moment, so
        // future days cannot be chosen.
        pickerOptions.setDateRange(min.getTime().getTime(), cal.getTime().getTime());

        {
            // Preselects the previous comparison range, or a single day when only the start is
            // known.
            if (compareStartDate != null) {
                Calendar startCal = DateHelper.getCalendarFromDate(compareStartDate);
                if (compareEndDate != null) {
                    Calendar endCal = DateHelper.getCalendarFromDate(compareEndDate);
                    pickerOptions.setDateParams(startCal, endCal);
                } else {
                    pickerOptions.setDateParams(new SelectedDate(startCal));
                }
            }

        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
        comparingDatesPickerFrag.setArguments(bundle);
        comparingDatesPickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        // Prevents a second show call while the picker is already on screen, for example after a
        // double tap.
        if (!comparingDatesPickerFrag.isAdded()) {
            comparingDatesPickerFrag.show(activity.getSupportFragmentManager(), "COMPARING_SUBLIME_PICKER");
        }
    }

    protected void setComparingDates() {
        String value = getComparingDateValue();
        // The date item is created once. Tapping it reopens the picker, and its action icon
        // cancels the comparison.
        if (dateCompareItem == null) {
            dateCompareItem = new ActionBarItem();
            dateCompareItem.icon = ContextCompat.getDrawable(instance, R.drawable.ic_cancel);
            dateCompareItem.actionHandler = new ActionBarItem.ActionHandler() {
                @Override
                public void onItemClicked(ActionBarItem item) {
                    showComparingDatePicker();
                }

                @Override
                public void onItemActionClicked(ActionBarItem item) {
                    // The date item is swapped back for the default one and both dates are
                    // cleared, so the next fetchData takes the live or period branch.
                    actionBarView.removeActionItem(dateCompareItem);
                    actionBarView.addActionItem(defaultCompareItem);
                    compareStartDate = null;
                    compareEndDate = null;
                    fetchData();
                }
            };
        }
        // The label is refreshed every call, so choosing a new range updates the existing item
        // rather than adding another.
        dateCompareItem.name = value;
        actionBarView.removeActionItem(defaultCompareItem);
        actionBarView.updateActionItem(dateCompareItem);
    }

    protected String getComparingDateValue() {
        StringBuilder value = new StringBuilder();
        // Needs compareStartDate to be non-null. A range shows "start - end", with the today label
        // when the end is today.
        if (compareEndDate != null && compareStartDate.compareTo(compareEndDate) != 0) {
            value.append(DateHelper.formatSimple(compareStartDate)).append(" - ");
            if (DateUtils.isToday(compareEndDate.getTime()))
                value.append(getString(R.string.today_label));
            else
                value.append(DateHelper.formatSimple(compareEndDate));
        } else {
            // Used when there is no end, or the end equals the start, as it does after a
            // single-day pick in the picker callback.
            if (DateUtils.isToday(compareStartDate.getTime()))
                value = new StringBuilder(getString(R.string.today_label));
            else
                value = new StringBuilder(DateHelper.formatSimple(compareStartDate));
        }
        return value.toString();
    }

    /**
     * Receives the picker result. Cancelling changes nothing, and the comparison state stays as it
     * was.
     */
    private SublimePickerFragment.Callback mCompareDateFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // A result with no start date is ignored, so the previous comparison, if any, stays
            // active.
            if (selectedDate.getStartDate() != null) {
                compareStartDate = selectedDate.getStartDate().getTime();
                if (selectedDate.getEndDate() != null) {
                    compareEndDate = selectedDate.getEndDate().getTime();
                } else {
                    // A single-day pick sets the end equal to the start, so getComparingDateValue
                    // shows one date and the fetch covers that day.
                    compareEndDate = compareStartDate;
                }
                setComparingDates();
                fetchData();
            }
        }
    };
}
