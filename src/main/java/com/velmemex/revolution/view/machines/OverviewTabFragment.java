/*
 * Shows one machine's results as a card list: it fetches results for the host activity's date
 * range from the server, or a live snapshot when that range is exactly today. It can also fetch a
 * second, user-picked comparison range and render the two side by side. fetchData chooses which
 * requests to send, and each success callback parses the response into fields. setupData then
 * builds the comparison card, and setData refills the list that the adapter shares. The host must
 * implement FragmentCallback, which supplies the user, location, machine and main range, and
 * receives live results on every refresh. Comparison dates come from a date-range picker dialog
 * and appear as an action bar item whose cancel icon drops the comparison.
 */
package com.velmemex.revolution.view.machines;

import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created before its host's data is known; every server call reads user, location, machine and the
 * main date range from mListener at call time, so a later host change is picked up on the next
 * fetch.
 */
public class OverviewTabFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ActionBarView actionBarView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Host activity, used for the progress dialog, error messages and the fragment manager that
     * shows the picker.
     */
    public BaseActivity activity;

    /**
     * Filled only by a today-only fetch. onStart keeps calling fetchData on every start until a
     * live fetch has set it.
     */
    private GamingResults liveGamingResults;
    /**
     * Filled by a range fetch. setupData falls back to the live snapshot while this is still null.
     */
    private GamingResults currentGamingResults;
    /**
     * Results for the comparison range; it stays null until a comparing fetch parses a
     * gaming_result.
     */
    private GamingResults comparingGamingResults;
    /**
     * Built by setupData; the first card in the list.
     */
    private ComparedGamingResults comparedGamingResults;
    private RewardingResults currentRewardingResults;
    private Statistics currentStatistics;

    /**
     * The adapter holds this exact list instance, so setData clears and refills it in place and
     * initAdapter creates it only once.
     */
    private List<BaseModel> data;

    /**
     * Each request is kept so it can be cancelled before a new one of the same kind is sent.
     */
    private Request fetchLiveResultsRequest;
    private Request fetchResultsRequest;
    private Request fetchComparingResultsRequest;

    /**
     * Both null means no comparison is active. The picker callback always sets both, making end
     * equal to start for a single day.
     */
    private Date compareStartDate;
    private Date compareEndDate;

    /**
     * Shown in the action bar while a comparison is active; created lazily by setComparingDates.
     */
    private ActionBarItem dateCompareItem;
    /**
     * Shown while no comparison is active; created once and reused each time the action bar is
     * rebuilt.
     */
    private ActionBarItem defaultCompareItem;

    public Context instance;

    private SublimeOptions pickerOptions;
    /**
     * Reused across openings so the isAdded check can stop a second copy of the dialog.
     */
    private SublimePickerFragment comparingDatesPickerFrag;

    /**
     * Set in onAttach, before onCreate, so every later lifecycle method can use it.
     */
    private FragmentCallback mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once for drawables and the adapter. Later calls use this value instead of
        // calling getContext again.
        instance = getContext();
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_overview, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view
                .findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.rv_list);
        actionBarView = view.findViewById(R.id.action_bar);

        // Must run after the three views above are found, since setupUI and setupActionBar use
        // them directly.
        setupUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results parsed earlier survive while the fragment instance lives, so a restart does not
        // refetch once a live snapshot exists.
        if (liveGamingResults == null) {
            fetchData();
        }
    }

    private void setupUI() {
        setupActionBar();
        mLayoutManager = new LinearLayoutManager(instance);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // add a divider after each item for more clarity
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(instance, R.drawable.thick_divider_theme1));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Attaches the shared data list; it starts empty until the first successful fetch calls
        // setData.
        initAdapter();

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is stopped at once, because progress is shown by the
                        // activity's dialog instead.
                        swipeRefreshLayout.setRefreshing(false);
                        fetchData();
                    }
                });
    }

    private void setupActionBar() {
        // Rebuilt from scratch, so calling this again does not duplicate items.
        actionBarView.clearAll();

        if (defaultCompareItem == null) {
            defaultCompareItem = new ActionBarItem(
                    getString(R.string.choose_date_label),
                    ContextCompat.getDrawable(instance, R.drawable.ic_chevron_down_boxed), new ActionBarItem.ActionHandler() {
                // The label and its chevron both open the comparison picker.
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
        // If a comparison was chosen before the view was recreated, its date item is shown instead
        // of the default item.
        if (compareStartDate != null) {
            setComparingDates();
        } else {
            actionBarView.addActionItem(defaultCompareItem);
        }
        actionBarView.setMode(ActionBarView.Mode.NORMAL);
        actionBarView.setActionIcon(ContextCompat.getDrawable(instance, R.drawable.ic_compare));
        actionBarView.setActionBarActionIcon(null);
        // The action name is the compare label inserted into a format string resource.
        actionBarView.setActionName(String.format(getString(R.string.format_action_bar_name), getString(R.string.compare_label)));

        actionBarView.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // Cards are added in a fixed order: comparison, rewarding, statistics. A section that was
        // never parsed is left out, so the list can be empty.
        data.clear();
        if (comparedGamingResults != null) {
            data.add(comparedGamingResults);
        }

        if (currentRewardingResults != null) {
            data.add(currentRewardingResults);
        }

        if (currentStatistics != null) {
            data.add(currentStatistics);
        }
        // Pushes the live snapshot to the host on every rebuild, even after a range fetch. The
        // operational argument is always null here, and liveGamingResults may be null.
        mListener.refreshLiveResults(null, liveGamingResults);
        mAdapter.notifyDataSetChanged();
    }

    //region init

    private void initAdapter() {
        // Both checks keep the list and adapter from earlier views, so the new RecyclerView shows
        // the same data after view recreation.
        if (data == null) {
            data = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new OverviewAdapter(instance, data);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    //endregion

    private void setupData() {
        // Until a range fetch has succeeded, the live snapshot stands in as the current results.
        // If neither exists yet, comparedGamingResults keeps its previous value and setData shows whatever
        // was built before.
        if (currentGamingResults == null) {
            // before date was set , set immediately live
            if (liveGamingResults == null) {
                return;
            }
            currentGamingResults = liveGamingResults;
        }

        // Four cases, decided by whether a comparison is active and whether the main range is
        // exactly today. For example, with start and end both today at the same instant, the live
        // snapshot is shown; otherwise the range results are. The comparing side is null when no
        // comparison dates are set.
        if (compareStartDate == null && compareEndDate == null) {
            // compareTo returns 0 only when both dates have the same millisecond, so a same-day
            // range with different times counts as a range. This test is the same as
            // shouldFetchLive.
            if (mListener.getStartDate().compareTo(mListener.getEndDate()) == 0 && DateUtils.isToday(mListener.getStartDate().getTime())) {
                comparedGamingResults = new ComparedGamingResults(liveGamingResults, null);
            } else {
                comparedGamingResults = new ComparedGamingResults(currentGamingResults, null);
            }
        } else {
            if (mListener.getStartDate().compareTo(mListener.getEndDate()) == 0 && DateUtils.isToday(mListener.getStartDate().getTime())) {
                comparedGamingResults = new ComparedGamingResults(liveGamingResults, comparingGamingResults);
            } else {
                comparedGamingResults = new ComparedGamingResults(currentGamingResults, comparingGamingResults);
            }
        }
    }

    //region server interaction

    public void fetchData() {
        // Cancels only the live and range requests; fetchComparingResults cancels its own earlier
        // request. The comparing and main requests can run at the same time. Each success calls
        // setupData and setData, so the list reflects whichever response arrives last.
        stopPendingRequests();
        if (compareStartDate != null || compareEndDate != null) {
            fetchComparingResults();
        }
        if (shouldFetchLive()) {
            fetchLiveResults();
        } else {
            fetchResults();
        }
    }

    private void fetchLiveResults() {
        // Called by fetchData only when the main range is exactly today.
        activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        if (fetchLiveResultsRequest != null) {
            fetchLiveResultsRequest
                    .cancel();
        }
        // Both start and end are the current time, which asks the server for a today-only
        // snapshot.
        fetchLiveResultsRequest = CasinoRequests.getMainResults(instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                mListener.getMachineId(),
                Calendar.getInstance().getTime(),
                Calendar.getInstance().getTime(),
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();
                        // The inner catches swallow any failure, including a missing key. A
                        // missing section keeps its previous value instead of clearing it.
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);

                            try {
                                liveGamingResults = new GamingResults(obj.getJSONObject("gaming_result"));
                            } catch (Exception e) {

                            }
                            try {
                                currentRewardingResults = new RewardingResults(obj.getJSONObject("rewarding_result"));
                            } catch (Exception e) {

                            }

                            try {
                                currentStatistics = new Statistics(obj.getJSONObject("statistics"));
                            } catch (Exception e) {

                            }
                            // setupData must run first so setData has an up-to-date comparison
                            // card to add.
                            setupData();
                            setData();
                        } catch (JSONException e) {
                            activity.showImportantMessage(CloudAPIUtils
                                    .getVolleyErrorMessage(
                                            instance, new CloudAPIError(
                                                    "BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String errorCode) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(errorCode)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                error));
                    }
                });
    }

    private void fetchResults() {
        // Same handling as fetchLiveResults, but it fills currentGamingResults from the host's
        // main date range.
        activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        if (fetchResultsRequest != null) {
            fetchResultsRequest
                    .cancel();
        }
        fetchResultsRequest = CasinoRequests.getMainResults(instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                mListener.getMachineId(),
                mListener.getStartDate(),
                mListener.getEndDate(),
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);

                            try {
                                // Once set, this replaces the live fallback in setupData for
                                // ranges that are not exactly today.
                                currentGamingResults = new GamingResults(obj.getJSONObject("gaming_result"));
                            } catch (Exception e) {

                            }
                            try {
                                currentRewardingResults = new RewardingResults(obj.getJSONObject("rewarding_result"));
                            } catch (Exception e) {

                            }

                            try {
                                currentStatistics = new Statistics(obj.getJSONObject("statistics"));
                            } catch (Exception e) {

                            }
                            // setupData is called again here so it can pair the new results with
                            // any comparing results.
                            setupData();
                            setData();
                        } catch (JSONException e) {
                            activity.showImportantMessage(CloudAPIUtils
                                    .getVolleyErrorMessage(
                                            instance, new CloudAPIError(
                                                    "BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String errorCode) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(errorCode)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                error));
                    }
                });
    }

    private void fetchComparingResults() {
        // Only gaming_result is read from this response; rewarding results and statistics always
        // come from the main fetch.
        activity.showProgressDialog(getString(R.string.please_wait_fetching_data));
        if (fetchComparingResultsRequest != null) {
            fetchComparingResultsRequest
                    .cancel();
        }
        // Uses the picked comparison range, which may be a single day with the same start and end.
        fetchComparingResultsRequest = CasinoRequests.getMainResults(instance,
                mListener.getAppUser().externalId,
                mListener.getAppUser().company.externalId,
                mListener.getLocationId(),
                mListener.getMachineId(),
                compareStartDate,
                compareEndDate,
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        activity.hideProgressDialog();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);

                            try {
                                // A failed parse leaves the previous comparing results in place,
                                // or null if there were none.
                                comparingGamingResults = new GamingResults(obj.getJSONObject("gaming_result"));
                            } catch (Exception e) {

                            }

                            // Rebuilds the card so the comparison appears even if the main request
                            // is still pending.
                            setupData();
                            setData();
                        } catch (JSONException e) {
                            activity.showImportantMessage(CloudAPIUtils
                                    .getVolleyErrorMessage(
                                            instance, new CloudAPIError(
                                                    "BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String errorCode) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(errorCode)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        activity.hideProgressDialog();
                        activity.showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                error));
                    }
                });
    }

    //endregion

    //region helper functions

    private boolean shouldFetchLive() {
        // For example, start and end both today at 00:00 gives true. A Monday-to-Tuesday range
        // gives false, and start equal to end on yesterday's date also gives false.
        return mListener.getStartDate().compareTo(mListener.getEndDate()) == 0 && DateUtils.isToday(mListener.getStartDate().getTime());
    }

    private void stopPendingRequests() {
        // Each request is null until its first send, so both checks are needed.
        if (fetchLiveResultsRequest != null) {
            fetchLiveResultsRequest.cancel();
        }
        if (fetchResultsRequest != null) {
            fetchResultsRequest.cancel();
        }
    }

    //endregion

    //region date picker

    private void showComparingDatePicker() {
        // Created once; later calls only refresh its callback and arguments.
        if (comparingDatesPickerFrag == null) {
            comparingDatesPickerFrag = new SublimePickerFragment();
        }
        comparingDatesPickerFrag.setCallback(mCompareDateFragmentCallback);
        // Options
        pickerOptions = new SublimeOptions();
        // Range picking is on, so the callback can receive separate start and end dates.
        pickerOptions.setCanPickDateRange(true);
        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        // Set params
        Calendar maxEndDate = Calendar.getInstance();

        // Earliest selectable date
        Calendar minStartDate = Calendar.getInstance();
        minStartDate.set(2000, Calendar.JANUARY, 1);

        // Both bounds are passed as epoch milliseconds.
        pickerOptions.setDateRange(minStartDate.getTime().getTime(), maxEndDate.getTime().getTime());

        // Preselects the current comparison so reopening the picker shows it; with no comparison,
        // the picker opens without a preset.
        if (compareStartDate != null) {
            Calendar startCalendar = DateHelper.getCalendarFromDate(compareStartDate);
            if (compareEndDate != null) {
                Calendar endCalendar = DateHelper.getCalendarFromDate(compareEndDate);
                pickerOptions.setDateParams(startCalendar, endCalendar);
            } else {
                pickerOptions.setDateParams(new SelectedDate(startCalendar));
            }
        }
        Bundle bundle = new Bundle();
        // The options are handed to the picker fragment as its arguments under this key.
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
        comparingDatesPickerFrag.setArguments(bundle);

        // The dialog is shown without a title bar.
        comparingDatesPickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);

        // Show
        if (!comparingDatesPickerFrag.isAdded()) {
            // The check stops a second show while the dialog is already on screen.
            comparingDatesPickerFrag.show(activity.getSupportFragmentManager(), "COMPARING_SUBLIME_PICKER");
        }
    }

    /**
     * Cancel does nothing, so dismissing the picker keeps any comparison that is already set.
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
            // A selection without a start date is ignored, and the state stays as it was.
            if (selectedDate.getStartDate() != null) {
                compareStartDate = selectedDate.getStartDate().getTime();
                if (selectedDate.getEndDate() != null) {
                    compareEndDate = selectedDate.getEndDate().getTime();
                } else {
                    // A single picked day becomes a one-day range; for example, picking only the
                    // 5th gives start and end both on the 5th.
                    compareEndDate = compareStartDate;
                }
                // The label is updated before fetching, so it changes at once while results load.
                setComparingDates();
                fetchData();
            }
        }
    };

    protected void setComparingDates() {
        // Requires compareStartDate to be non-null, which holds on both call paths.
        String comparingDate = getComparingDateValue();
        if (dateCompareItem == null) {
            // Built once. Tapping its name reopens the picker, and its cancel icon clears the
            // comparison.
            dateCompareItem = new ActionBarItem();
            dateCompareItem.icon = ContextCompat.getDrawable(instance, R.drawable.ic_cancel);
            dateCompareItem.actionHandler = new ActionBarItem.ActionHandler() {
                @Override
                public void onItemClicked(ActionBarItem item) {
                    showComparingDatePicker();
                }

                @Override
                public void onItemActionClicked(ActionBarItem item) {
                    // Puts the default item back, clears both dates and refetches. The next
                    // setupData then pairs the main results with null.
                    actionBarView.removeActionItem(dateCompareItem);
                    actionBarView.addActionItem(defaultCompareItem);
                    compareStartDate = null;
                    compareEndDate = null;
                    fetchData();
                }
            };
        }
        // The name is refreshed on every call so it matches the latest picked dates.
        dateCompareItem.name = comparingDate;
        // Removes the default item so only one compare item is shown.
        actionBarView.removeActionItem(defaultCompareItem);
        actionBarView.updateActionItem(dateCompareItem);
    }

    protected String getComparingDateValue() {
        StringBuilder result = new StringBuilder();
        // Same start and end gives a single label. For example, if both are today the result is
        // the today label; a range from three days ago to today gives the formatted start, then "
        // - ", then the today label.
        if (compareEndDate == null || compareStartDate.compareTo(compareEndDate) == 0) {
            // isToday compares calendar days in the device's time zone, not exact instants.
            if (DateUtils.isToday(compareStartDate.getTime())) {
                result.append(getString(R.string.today_label));
            } else {
                result.append(DateHelper.formatSimple(compareStartDate));
            }
        } else {
            result.append(DateHelper.formatSimple(compareStartDate)).append(" - ");
            if (DateUtils.isToday(compareEndDate.getTime())) {
                result.append(getString(R.string.today_label));
            } else {
                result.append(DateHelper.formatSimple(compareEndDate));
            }
        }
        return result.toString();
    }

    //endregion

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentCallback; otherwise attaching fails at once with a
        // ClassCastException that names the host.
        try {
            mListener = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OverviewTabFragmentCallback");
        }
    }

    /**
     * Contract the host activity fulfils. Its getters are read on every fetch, and setData calls
     * refreshLiveResults.
     */
    public interface FragmentCallback {
        void onGamingResultsDetails(GamingResults currentResults, Operational currentOperational, Date startDate, Date endDate);

        /**
         * setData calls this with a null operational and a live result that may be null.
         */
        void refreshLiveResults(Operational liveOperational, GamingResults liveGamingResult);

        User getAppUser();

        String getMachineId();

        String getLocationId();

        Date getStartDate();

        Date getEndDate();
    }
}
