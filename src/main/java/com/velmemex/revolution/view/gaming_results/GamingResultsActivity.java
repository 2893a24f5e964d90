/*
 * Shows per-location gaming results for a chosen date range, with a header of online slots and
 * total result above a paged list that two tabs render through different adapters over one shared
 * row list. State comes from the launching intent or the saved bundle; setupUI then builds the
 * tabs, the list, the scroll-driven paging and the pull-to-refresh. fetchData requests one page,
 * parses each returned object into a row, and flags whether more pages follow. Picking a new range
 * in the date picker dialog replaces the dates and reloads from page 0, and tapping a row opens
 * that location with the same range.
 */
package com.velmemex.revolution.view.gaming_results;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.config.Config;
import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.operational.LocationOperational;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.result.LocationResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.GamingResults;
import com.velmemex.revolution.model.ui.UILocationResult;
import com.velmemex.revolution.model.ui.UIPaginationRow;
import com.velmemex.revolution.model.ui.UIStaticHeader;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.custom.DateIntervalPickerView;
import com.velmemex.revolution.view.custom.datepicker.SublimePickerFragment;
import com.velmemex.revolution.view.location.LocationActivity;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GamingResultsActivity extends BaseActivity implements DateIntervalPickerView.IDateIntervalPickerActions {
    /**
     * Bundle keys for the page counter and the selected tab; the remaining saved values use
     * literal keys that match the intent extras.
     */
    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_TAB = "ARG_TAB";

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Single list handed to both adapters, so rows loaded once appear under either tab; it holds
     * header, location and pagination rows as BaseModel.
     */
    private List<BaseModel> data;
    /**
     * Page to request next: fetchData sets it, and a full page moves it up by one.
     */
    private int currentPage;
    /**
     * Guards the scroll listener so only one page request runs at a time; it is cleared once a
     * response has been applied or has failed.
     */
    private boolean isLoading;
    /**
     * Set only when the last page returned exactly the pagination limit, which is the only thing
     * that allows scrolling to load another page.
     */
    private boolean hasMoreItems;

    private LocationResultsAdapter mResultsAdapter;
    private LocationStatusAdapter mStatusAdapter;
    private StickHeaderItemDecoration locationResultsHeader;
    private UIStaticHeader locationResultsHeaderObject;
    private StickHeaderItemDecoration locationStatusHeader;
    private UIStaticHeader locationStatusHeaderObject;

    private Date startDate;
    private Date endDate;

    private GamingResults liveResults;
    private Operational currentOperational;

    private TabLayout tabLayout;
    private int selectedTab;
    private TabLayout.Tab tabResults, tabStatus;

    private TextView tvName;
    private TextView tvOnline;
    private TextView tvResult;
    private DateIntervalPickerView dateIntervalPickerView;
    private SublimePickerFragment pickerFrag;
    private SublimeOptions pickerOptions;

    private SwipeRefreshLayout swipeRefreshLayout;
    // pagination cell
    private UIPaginationRow paginationRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflated during creation uses it.
        setTheme(R.style.AppTheme_Theme1);
        super.onCreate(savedInstanceState);
        // setupUI reads the bound views and selectedTab, so bindViews and onActivityLoad must both
        // have run by the time super.onCreate returns.
        setupUI();
    }

    @Override
    public void onActivityLoad(Bundle savedInstanceState) {
        super.onActivityLoad(savedInstanceState);
        // A fresh start reads the intent extras and a restore reads the saved bundle. Both use the
        // same keys, and both parse dates with the dd_MM_yyyy pattern.
        if(savedInstanceState == null){
            currentPage = 0;
            selectedTab = 0;
            liveResults = getIntent().getParcelableExtra("ARG_LIVE_STATS");
            currentOperational = getIntent().getParcelableExtra("ARG_LIVE_OPERATIONAL");
            // A missing or unparseable date is swallowed and leaves the field null, which the
            // fallbacks below then handle.
            try { startDate = DateHelper.parse(getIntent().getStringExtra("ARG_START_DATE"), "dd_MM_yyyy"); }
            catch (Exception e) {}
            try {  endDate = DateHelper.parse(getIntent().getStringExtra("ARG_END_DATE"), "dd_MM_yyyy"); }
            catch (Exception e) {}
        } else {
            currentPage = savedInstanceState.getInt(ARG_PAGE);
            selectedTab = savedInstanceState.getInt(ARG_TAB, 0);
            liveResults = savedInstanceState.getParcelable("ARG_LIVE_STATS");
            currentOperational = savedInstanceState.getParcelable("ARG_LIVE_OPERATIONAL");
            try { startDate = DateHelper.parse(savedInstanceState.getString("ARG_START_DATE"), "dd_MM_yyyy"); }
            catch (Exception e) {}
            try {  endDate = DateHelper.parse(savedInstanceState.getString("ARG_END_DATE"), "dd_MM_yyyy"); }
            catch (Exception e) {}
        }
        // With no start date the range defaults to now. With no end date it becomes a single day,
        // reusing the same Date object as the start.
        if(startDate == null) {
            startDate = Calendar.getInstance().getTime();
        }
        if(endDate == null) {
            endDate = startDate;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_PAGE, currentPage);
        // The tab is read from the TabLayout rather than from selectedTab, so the position on
        // screen is what gets restored.
        outState.putInt(ARG_TAB, tabLayout.getSelectedTabPosition());
        outState.putParcelable("ARG_LIVE_STATS", liveResults);
        outState.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
        // Dates are stored as strings and parsed back in onActivityLoad with dd_MM_yyyy, so
        // formatCacheDate's output has to match that pattern.
        outState.putString("ARG_START_DATE", DateHelper.formatCacheDate(startDate));
        outState.putString("ARG_END_DATE", DateHelper.formatCacheDate(endDate));
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_gaming_results;
    }

    @Override
    public void bindViews() {
        tvName = findViewById(R.id.tv_name);
        tvOnline = findViewById(R.id.tv_online);
        tvResult = findViewById(R.id.tv_result);
        dateIntervalPickerView = findViewById(R.id.dp_date_picker);
        tabLayout = findViewById(R.id.tabLayout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.rv_list);
    }

    @Override
    public String getActivityTitle() {
        // When the company name is null or empty, the title falls back to the n/a label.
        return TextUtils.isEmpty(appUser.company.name) ? getString(R.string.n_a_label) : appUser.company.name;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header text is refreshed on every start.
        setHeaderData();
        // Data is fetched only while the list is empty, so coming back from a location screen
        // keeps the rows already loaded instead of reloading page 0.
        if(data.isEmpty()) {
            fetchData(0);
        }
    }

    private void setupUI() {
        // prepare date range picker
        dateIntervalPickerView.setActionsHandler(this);
        // prepare tabs
        tabResults = tabLayout.newTab();
        // Both tabs use the same custom layout and differ only in their text; their order gives
        // the positions 0 and 1 that onChooseTab switches on.
        tabResults.setCustomView(R.layout.tab_item);
        tabResults.setText(getString(R.string.tab_results));
        tabLayout.addTab(tabResults);
        tabStatus = tabLayout.newTab();
        tabStatus.setCustomView(R.layout.tab_item);
        tabStatus.setText(getString(R.string.tab_status));
        tabLayout.addTab(tabStatus);
        // Only real selection changes are acted on; tapping the current tab again does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onChooseTab(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // prepare list
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.lite_divider_theme2));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Both adapters and their sticky header decorations are created up front, so switching
        // tabs only swaps which ones are attached.
        initResultsAdapter();
        initStatusAdapter();
        // Paging trigger: when the last visible position is the final item and another page
        // exists, the page held in currentPage is requested. For example, with 21 items and
        // position 20 visible, the next page is fetched.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                if (!isLoading) {
                    if (lastVisibleItem == itemCount - 1 && hasMoreItems) {
                        isLoading = true;
                        fetchData(currentPage);
                    }
                }
            }
        });
        // choose tab
        if(selectedTab == 0) {
            onChooseTab(0);
        } else {
         // Selecting the restored tab runs the listener above, which applies it.
         tabLayout.getTabAt(selectedTab).select();
        }
        // setup swipe refresh
        swipeRefreshLayout.setColorSchemeResources(R.color.color2);
        // Pull-to-refresh restarts from page 0, which clears the list in fetchData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = true;
                fetchData(0);
            }
        });
        // setup pagination row
        paginationRow = new UIPaginationRow();
    }

    /**
     * Records the tab so that fetchData knows which header row to insert and which adapter to
     * notify; positions other than 0 and 1 change only selectedTab.
     */
    private void onChooseTab (int position) {
        selectedTab = position;
        switch (position) {
            case 0: onResultsTab(); break;
            case 1: onStatusTab(); break;
        }
    }

    /**
     * Only one sticky header decoration is attached at a time. The other tab's decoration is
     * removed first, because both would otherwise draw over the same list.
     */
    private void onResultsTab() {
        // set list adapter with stick header
        if(locationStatusHeader != null) mRecyclerView.removeItemDecoration(locationStatusHeader);
        if(locationResultsHeader != null) mRecyclerView.addItemDecoration(locationResultsHeader);
        mRecyclerView.setAdapter(mResultsAdapter);
    }

    private void onStatusTab() {
        // set list adapter with stick header
        if(locationStatusHeader != null) mRecyclerView.addItemDecoration(locationStatusHeader);
        if(locationResultsHeader != null) mRecyclerView.removeItemDecoration(locationResultsHeader);
        mRecyclerView.setAdapter(mStatusAdapter);
    }

    /**
     * Lazy and idempotent: it creates the shared list, adapter, header row and decoration only if
     * they are missing. A tapped row is cast to UILocationResult and opens that location.
     */
    private void initResultsAdapter() {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (mResultsAdapter == null) {
            mResultsAdapter = new LocationResultsAdapter(this, data, new OnRVItemClickedListener() {
                @Override
                public void onItemClicked(BaseModel model) {
                    onLocationResult((UILocationResult) model);
                }
            });
        }
        if (locationResultsHeaderObject == null) {
            locationResultsHeaderObject = new UIStaticHeader();
        }
        if (locationResultsHeader == null) {
            locationResultsHeader = new StickHeaderItemDecoration(mResultsAdapter);
        }
    }

    /**
     * Mirrors initResultsAdapter for the status tab and hands it the same data list, so both
     * adapters show identical rows.
     */
    private void initStatusAdapter() {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (mStatusAdapter == null) {
            mStatusAdapter = new LocationStatusAdapter(this, data, new OnRVItemClickedListener() {
                @Override
                public void onItemClicked(BaseModel model) {
                    onLocationResult((UILocationResult) model);
                }
            });
        }
        if (locationStatusHeaderObject == null) {
            locationStatusHeaderObject = new UIStaticHeader();
        }
        if (locationStatusHeader == null) {
            locationStatusHeader = new StickHeaderItemDecoration(mStatusAdapter);
        }
    }

    private void setHeaderData(){
        setLocationName();
        setDateInterval();
        setStatistics();
    }

    private void setLocationName(){
        tvName.setText(getString(R.string.gaming_results_label));
    }

    private void setDateInterval() {
        dateIntervalPickerView.setInterval(startDate, endDate);
    }

    private void setStatistics() {
        setOnlineSlots();
        setTotalResult();
    }

    private void setOnlineSlots() {
        // With no operational data, the out-of format is filled with zeros instead of slot counts.
        UIFormatUtils.formatKeyValue(instance, tvOnline, getString(R.string.online_label),
                currentOperational == null ? String.format(getString(R.string.format_out_of), 0, 0) :
                        String.format(getString(R.string.format_out_of),
                                currentOperational.onlineSlots,
                                currentOperational.totalSlots), ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
    }

    private void setTotalResult() {
        // With no live results, zero is formatted as the total result.
        UIFormatUtils.formatKeyValue(instance, tvResult, getString(R.string.result_label),
                FormatUtils.formatResult(liveResults == null ? new BigDecimal(0) : liveResults.currentResult),
                ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
    }

    private void onLocationResult(UILocationResult locationResult){
        // The location's external id and name go to the location screen together with the current
        // range, formatted the same way as for saved state.
        Bundle bundle = new Bundle();
        bundle.putString("ARG_LOCATION_ID", locationResult.location.externalId);
        bundle.putString("ARG_LOCATION_NAME", locationResult.location.name);
        bundle.putString("ARG_START_DATE", DateHelper.formatCacheDate(startDate));
        bundle.putString("ARG_END_DATE", DateHelper.formatCacheDate(endDate));
        startActivityClearTop(LocationActivity.class, bundle);
    }

    /**
     * The request currently in flight. It is kept so that a new fetch can cancel the previous one
     * before its response arrives.
     */
    private Request fetchResultsRequest;

    /**
     * The order is: post the list reset or pagination row, hide the swipe spinner, cancel any
     * earlier request, then start the new one. Page 0 clears the list and shows a progress dialog;
     * a later page appends the pagination row as a loading cell.
     */
    private void fetchData(final int page) {
        currentPage = page;
        isLoading = true;
        // List changes and adapter notifications are posted to the main queue rather than done
        // directly. This keeps them out of the scroll callback, which is one of the places that
        // calls this method. Not to the RecyclerView's queue: before the list is attached (the
        // first load, from onStart) that one holds them until after a quick answer has been shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentPage == 0) {
                    data.clear();
                    showProgressDialog(getString(R.string.please_wait_fetching_data));
                } else {
                    data.add(paginationRow);
                }
                switch (selectedTab) {
                    case 0: mResultsAdapter.notifyDataSetChanged(); break;
                    case 1: mStatusAdapter.notifyDataSetChanged(); break;
                }
            }
        });
        // Loading progress is shown by the dialog or the pagination row, so the swipe spinner is
        // stopped immediately.
        swipeRefreshLayout.setRefreshing(false);
        stopPendingRequests();
        if (fetchResultsRequest != null) fetchResultsRequest.cancel();
        // The callbacks below modify data directly, so they must be delivered on the main thread
        // alongside the posted list changes.
        fetchResultsRequest = CasinoRequests.getMainResultsByLocation(this, appUser.externalId, appUser.company.externalId,
                startDate, endDate, page, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(final String response) {
                        hideProgressDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // first remove pagination row
                            if (!data.isEmpty()) {
                                data.remove(data.size() - 1);
                            }
                            // Each element needs a location object. Missing operational data or a
                            // missing gaming result falls back to an empty instance, and any other
                            // failure skips just that row.
                            for (int i=0; i<jsonArray.length(); i++) {
                                try {
                                    Location location = new Location(jsonArray.getJSONObject(i).getJSONObject("location"));

                                    LocationOperational operational = null;
                                    try {
                                        operational = new LocationOperational(jsonArray.getJSONObject(i).getJSONObject("operational"));
                                    } catch (Exception e1) {
                                        operational = new LocationOperational();
                                    }

                                    LocationResult result = null;
                                    try {
                                        result = new LocationResult(jsonArray.getJSONObject(i).getJSONObject("gaming_result"));
                                    } catch (JSONException e) {
                                        result = new LocationResult();
                                    }

                                    data.add(new UILocationResult(location, operational, result));
                                } catch (Exception e) {}
                            }

                            // A full page means another may follow. For example, if the limit were
                            // 20 and page 0 returned 20 rows, currentPage would become 1 and
                            // scrolling to the end would request page 1; 7 rows would stop paging.
                            if (jsonArray.length() == Config.PAGINATION_LIMIT) {
                                currentPage++;
                                hasMoreItems = true;
                            } else {
                                hasMoreItems = false;
                            }
                        } catch (JSONException e) {
                            // When the response is not a JSON array, the format error is shown and
                            // paging flags stay as they were, but header placement and
                            // notification below still run.
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }

                        // add headers and statics
                        data.remove(locationResultsHeaderObject); data.remove(locationStatusHeaderObject);
                        switch (selectedTab) {
                            case 0: if(!data.isEmpty()) { data.add(0, locationResultsHeaderObject); } break;
                            case 1: if(!data.isEmpty()) { data.add(0, locationStatusHeaderObject); } break;
                        }

                        // The notification and the clearing of isLoading are posted to the list,
                        // so a scroll fired by the layout change cannot start another fetch before
                        // the list has been updated.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (selectedTab) {
                                    case 0: mResultsAdapter.notifyDataSetChanged(); break;
                                    case 1: mStatusAdapter.notifyDataSetChanged(); break;
                                }
                                isLoading = false;
                            }
                        });
                    }

                    @Override
                    public void onError(String errorResult) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorResult)));
                        isLoading = false;
                        // The pagination row is removed by identity, because after a failure it is
                        // the only row this fetch added. The adapter currently attached is the one
                        // notified.
                        data.remove(paginationRow);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFatal(VolleyError fatalResult) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, fatalResult));
                        isLoading = false;
                        data.remove(paginationRow);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    private void stopPendingRequests() {
        if (fetchResultsRequest != null) {
            fetchResultsRequest.cancel();
        }
    }

    // DateIntervalPickerView.IDateIntervalPickerActions -----------------------------------------------

    @Override
    public void onItemClicked(final Date startDate, final Date endDate) {
        // The fragment is reused across taps. Its callback and options are set again each time, so
        // it always opens with the current range.
        if (pickerFrag == null) {
            pickerFrag = new SublimePickerFragment();
        }
        pickerFrag.setCallback(mFragmentCallback);

        pickerOptions = new SublimeOptions();
        pickerOptions.setCanPickDateRange(true);
        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();
        // The earliest selectable date is 1 January 2000, at the
        // current time of day. The latest is now.
        minCalendar.set(2000, Calendar.JANUARY, 1);
        long minValue = minCalendar.getTime().getTime();
        long maxValue = maxCalendar.getTime().getTime();
        pickerOptions.setDateRange(minValue, maxValue);

        // The dialog opens on the view's current interval: both ends when both are set, only the
        // start when the end is missing, and the picker's default when nothing is set.
        if (dateIntervalPickerView.getStartDate() != null) {
            Calendar startCalendar = DateHelper.getCalendarFromDate(dateIntervalPickerView.getStartDate());
            if (dateIntervalPickerView.getEndDate() != null) {
                Calendar endCalendar = DateHelper.getCalendarFromDate(dateIntervalPickerView.getEndDate());
                pickerOptions.setDateParams(startCalendar, endCalendar);
            } else {
                pickerOptions.setDateParams(new SelectedDate(startCalendar));
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);

        // Skipping show() while the fragment is already added keeps a second tap from adding it
        // again.
        if (!pickerFrag.isAdded())
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Applies a picked range to both the fields and the header view and then reloads; setting a
     * time or recurrence has no effect here.
     */
    private SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // A selection without a start date changes nothing and triggers no request.
            if (selectedDate.getStartDate() != null) {
                startDate = selectedDate.getStartDate().getTime();
                // A single picked day becomes a one-day range, with endDate set to the same Date
                // as startDate.
                if (selectedDate.getEndDate() != null) {
                    dateIntervalPickerView.setInterval(selectedDate.getStartDate().getTime(), selectedDate.getEndDate().getTime());
                    endDate = selectedDate.getEndDate().getTime();
                } else {
                    dateIntervalPickerView.setStartDate(selectedDate.getStartDate().getTime());
                    endDate = startDate;
                }
                // request data
                fetchData(0);
            }
        }

        @Override
        public void onCancelled() {
        }
    };
}
