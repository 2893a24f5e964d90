/*
 * Shows gaming results for one location over a date interval: a header with the location name, the
 * interval, online slots and total result, and three tabs whose fragments show the fetched machine
 * list. Location data and dates come from the intent on first creation and from saved state after
 * recreation, with dates carried as "dd_MM_yyyy" strings. onStart fills the header and fetches
 * once while no data is held. The JSON array is kept in data and pushed to whichever tab is
 * selected. Choosing a new range in the picker dialog stores the dates and fetches again.
 */
package com.velmemex.revolution.view.location.gaming_results;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.ui.GamingResults;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.custom.DateIntervalPickerView;
import com.velmemex.revolution.view.custom.datepicker.SublimePickerFragment;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class GamingResultsActivity extends BaseActivity
        implements DateIntervalPickerView.IDateIntervalPickerActions,
        ResultsTabFragment.FragmentCallback,
        StatusByMachineTabFragment.FragmentCallback,
        MetersByMachineTabFragment.FragmentCallback{


    /**
     * Key for the selected tab position; it is used only in saved state, never read from the
     * intent.
     */
    public static final String ARG_TAB = "ARG_TAB";

    /**
     * Keys shared by the launching intent and the saved-state bundle, so both branches of
     * onActivityLoad read the same names.
     */
    public static final String ARG_LOCATION_ID = "ARG_LOCATION_ID";
    public static final String ARG_LOCATION_NAME = "ARG_LOCATION_NAME";
    public static final String ARG_LIVE_STATS = "ARG_LIVE_STATS";
    public static final String ARG_LIVE_OPERATIONAL = "ARG_LIVE_OPERATIONAL";

    /**
     * Dates under these keys are strings parsed with the "dd_MM_yyyy" pattern; an unparseable or
     * missing value leaves the date to the defaults in onActivityLoad.
     */
    public static final String ARG_START_DATE = "ARG_START_DATE";
    public static final String ARG_END_DATE = "ARG_END_DATE";

    /**
     * Position of the tab whose fragment is shown: 0 is results, 1 is status, 2 is meters.
     * fetchData uses it to pick the fragment that receives new data.
     */
    private int selectedTab;

    private TextView tvName;
    private TextView tvOnline;
    private TextView tvResult;
    private DateIntervalPickerView dateIntervalPickerView;
    private TabLayout tabLayout;

    private TabLayout.Tab tabResults;
    private TabLayout.Tab tabStatus;
    private TabLayout.Tab tabMeters;

    private SublimePickerFragment pickerFrag;
    private SublimeOptions pickerOptions;

    private ResultsTabFragment resultsTabFragment;
    private StatusByMachineTabFragment statusTabFragment;
    private MetersByMachineTabFragment metersTabFragment;

    private String locationId;
    private String locationName;

    private Date startDate;
    private Date endDate;

    /**
     * Null until the first fetchData, then an empty array while the request runs, then the parsed
     * response. It is not saved, so a recreated activity fetches again on onStart.
     */
    private JSONArray data;

    private GamingResults liveResults;
    private Operational currentOperational;

    /**
     * Kept so that a new fetch can cancel the request still in flight, and its late response
     * cannot overwrite newer data.
     */
    private Request fetchResultsRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the views created from the
        // layout.
        setTheme(R.style.AppTheme_Theme2);
        super.onCreate(savedInstanceState);
        // setupUI uses the bound views and selectedTab, so it runs only after super.onCreate.
        setupUI();
    }

    @Override
    public void onActivityLoad(Bundle savedInstanceState) {
        super.onActivityLoad(savedInstanceState);

        if(null == savedInstanceState){
            selectedTab = 0;
            locationId = getIntent().getStringExtra(ARG_LOCATION_ID);
            locationName = getIntent().getStringExtra(ARG_LOCATION_NAME);
            liveResults = getIntent().getParcelableExtra(ARG_LIVE_STATS);
            currentOperational = getIntent().getParcelableExtra(ARG_LIVE_OPERATIONAL);
            try{
                // A parse failure is swallowed and startDate stays null, which the defaults below
                // then cover.
                startDate = DateHelper.parse(getIntent().getStringExtra(ARG_START_DATE), "dd_MM_yyyy");
            }catch(Exception e){

            }
            try{
                endDate = DateHelper.parse(getIntent().getStringExtra(ARG_END_DATE), "dd_MM_yyyy");
            }catch(Exception e){

            }
        }else{
            // After recreation the saved tab is restored, so setupUI reselects it instead of tab
            // 0.
            selectedTab = savedInstanceState.getInt(ARG_TAB, 0);
            locationId = savedInstanceState.getString(ARG_LOCATION_ID);
            locationName  = savedInstanceState.getString(ARG_LOCATION_NAME);
            liveResults = savedInstanceState.getParcelable(ARG_LIVE_STATS);
            currentOperational = savedInstanceState.getParcelable(ARG_LIVE_OPERATIONAL);
            try{
                startDate = DateHelper.parse(savedInstanceState.getString(ARG_START_DATE), "dd_MM_yyyy");
            }catch(Exception e){

            }
            try{
                endDate = DateHelper.parse(savedInstanceState.getString(ARG_END_DATE), "dd_MM_yyyy");
            }catch(Exception e){

            }
        }

        // Missing dates default to a single day. For example, with no date extras, both startDate
        // and endDate become the current time.
        if(startDate == null) startDate = Calendar.getInstance().getTime();
        if(endDate == null) endDate = startDate;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The position is read from the TabLayout, which reflects what the user sees at save time.
        outState.putInt(ARG_TAB, tabLayout.getSelectedTabPosition());

        outState.putString(ARG_LOCATION_ID, locationId);
        outState.putString(ARG_LOCATION_NAME, locationName);
        outState.putParcelable(ARG_LIVE_STATS, liveResults);
        outState.putParcelable(ARG_LIVE_OPERATIONAL, currentOperational);

        outState.putString(ARG_START_DATE, DateHelper.formatCacheDate(startDate));
        outState.putString(ARG_END_DATE, DateHelper.formatCacheDate(endDate));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindViews() {
        tvName = findViewById(R.id.tv_name);
        tvOnline = findViewById(R.id.tv_online);
        tvResult = findViewById(R.id.tv_result);
        dateIntervalPickerView = findViewById(R.id.dp_date_picker);
        tabLayout = findViewById(R.id.tabLayout);
    }

    @Override
    public String getActivityTitle() {
        String title;

        // Falls back to the "n/a" label when the company name is null or empty.
        if (TextUtils.isEmpty(appUser.company.name))
            title = getString(R.string.n_a_label);
        else
            title = appUser.company.name;
        return title;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is refreshed on every start, but data is fetched only while none is held.
        // Because fetchData sets data to an empty array before the request, a failed request is
        // not retried by a later onStart.
        setHeaderData();
        if(data == null){
            fetchData();
        }
    }

    private void setupUI(){


        dateIntervalPickerView.setActionsHandler(this);

        // Tabs are added in the order results, status, meters, so their positions match the cases
        // in onChooseTab.
        tabResults = tabLayout.newTab();
        tabResults.setCustomView(R.layout.tab_item);
        tabResults.setText(getString(R.string.tab_results));
        tabLayout.addTab(tabResults);

        tabStatus = tabLayout.newTab();
        tabStatus.setCustomView(R.layout.tab_item);
        tabStatus.setText(getString(R.string.tab_status));
        tabLayout.addTab(tabStatus);

        tabMeters = tabLayout.newTab();
        tabMeters.setCustomView(R.layout.tab_item);
        tabMeters.setText(getString(R.string.tab_meters));
        tabLayout.addTab(tabMeters);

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

        // Tab 0 is already selected when the first tab is added, so the listener never fires for
        // it and the fragment is shown directly. Any other saved tab is selected, and the
        // listener shows it.
        if(selectedTab == 0){
            onChooseTab(0);
        }else{
            tabLayout.getTabAt(selectedTab).select();
        }
    }

    private void onChooseTab(int position){
        // Recorded before switching, so a response arriving later is routed to the fragment now on
        // screen. Positions other than 0 to 2 change nothing else.
        selectedTab = position;

        switch(position){
            case 0:{
                onResultsTab();
                break;
            }

            case 1:{
                onStatusTab();
                break;
            }

            case 2:{
                onMetersTab();
                break;
            }
        }

    }

    private void onResultsTab(){
        // Each fragment is created once and reused, so switching tabs keeps the same instance. The
        // fetchData callback relies on the selected tab's fragment existing, which this guarantees
        // once the tab has been chosen.
        if(null == resultsTabFragment) resultsTabFragment = new ResultsTabFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whichever tab fragment is in the container before adding this one, so
        // only one tab's content is shown at a time.
        transaction.replace(R.id.content_container, resultsTabFragment);
        transaction.commit();
    }

    private void onStatusTab(){
        if(null == statusTabFragment) statusTabFragment = new StatusByMachineTabFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_container, statusTabFragment);
        transaction.commit();
    }

    private void onMetersTab(){
        if(null == metersTabFragment) metersTabFragment = new MetersByMachineTabFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_container, metersTabFragment);
        transaction.commit();
    }

    private void setHeaderData(){
        setLocationName();
        setDateInterval();
        setStatistics();
    }

    private void setLocationName(){
        tvName.setText(TextUtils.isEmpty(locationName)?getString(R.string.n_a_label):locationName);
    }

    private void setDateInterval(){
        dateIntervalPickerView.setInterval(startDate, endDate);
    }

    private void setStatistics(){
        setOnlineSlots();
        setTotalResult();
    }

    private void setOnlineSlots(){
        // With no operational data, the value is the "out of" format filled with 0 and 0.
        // Otherwise, for example, 5 online of 8 total fills the same format with 5 and 8. The
        // label and value use the regular and semibold fonts.
        UIFormatUtils.formatKeyValue(instance, tvOnline,
                getString(R.string.online_label),
                (currentOperational == null)?String.format(getString(R.string.format_out_of),
                        0, 0):
                        String.format(getString(R.string.format_out_of),
                                currentOperational.onlineSlots,
                                currentOperational.totalSlots),
                ": ",
                "fonts/OpenSans-Regular.ttf",
                "fonts/OpenSans-Semibold.ttf");
    }

    private void setTotalResult(){
        // A missing liveResults shows as a formatted zero instead of failing on null.
        UIFormatUtils.formatKeyValue(instance, tvResult,
                getString(R.string.result_label),
                FormatUtils.formatResult((liveResults == null)?new BigDecimal(0):liveResults.currentResult),
                ": ",
                "fonts/OpenSans-Regular.ttf",
                "fonts/OpenSans-Semibold.ttf");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_location;
    }


    /**
     * After onActivityLoad these dates are never null, because of the defaults applied there.
     */
    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public User getAppUser() {
        return appUser;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Returns null before the first fetch and an empty array while a request is pending.
     */
    public JSONArray getData() {
        return data;
    }

    @Override
    public void fetchData() {
        // Clearing data first means anything reading getData during the request sees an empty
        // list, not the previous interval's machines.
        data = new JSONArray();
        showProgressDialog(getString(R.string.please_wait_fetching_data));
        stopPendingRequests();
        if(null != fetchResultsRequest) fetchResultsRequest.cancel();

        // A page below 0 sends no skip or limit, so every machine of the interval comes back in
        // one response.
        int page = -1;

        // The user and company external ids, location and interval define the query. Each of the
        // three callbacks hides the progress dialog shown above.
        fetchResultsRequest = CasinoRequests.getTopPlayingMachines(this, appUser.externalId,
                appUser.company.externalId, locationId, startDate, endDate, page,
                new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String response) {
                        hideProgressDialog();
                        try {
                            // The results tab reads data itself through getData, while the status
                            // and meters tabs are handed the array directly.
                            data = new JSONArray(response);
                            switch(selectedTab){
                                case 0: {
                                    resultsTabFragment.updateResults();
                                    break;
                                }
                                case 1:{
                                    statusTabFragment.updateResults(data);
                                    break;
                                }
                                case 2:{
                                    metersTabFragment.updateResults(data);
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            // On a malformed response, data keeps the empty array set at the start
                            // of fetchData.
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String errorBody) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, new CloudAPIError(errorBody)));
                    }

                    @Override
                    public void onFatal(VolleyError fatal) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, fatal));
                    }
                });
    }

    private void stopPendingRequests(){
        if(null != fetchResultsRequest) fetchResultsRequest.cancel();
    }

    /**
     * The parameters are not used; the preselected range is read from dateIntervalPickerView
     * instead.
     */
    @Override
    public void onItemClicked(Date startDate, Date endDate) {
        if (null == pickerFrag) pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentCallback);

        // Options
        pickerOptions = new SublimeOptions();
        pickerOptions.setCanPickDateRange(true);

        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);

        // Show only the date picker
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        // Limit the dates that can be selected via the UI
        Calendar todayCalendar = Calendar.getInstance();
        // Selectable dates run from 1 February 2000 to the current moment, so future dates cannot
        // be picked.
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.set(2000, Calendar.FEBRUARY, 1);
        pickerOptions.setDateRange(minCalendar.getTime().getTime(), todayCalendar.getTime().getTime());


        // With both dates the range is preselected, with only a start date a single day is
        // preselected, and with no start date nothing is preselected.
        if(null != dateIntervalPickerView.getStartDate()){
            Calendar startDateCalendar = DateHelper.getCalendarFromDate(dateIntervalPickerView.getStartDate());
            if(null != dateIntervalPickerView.getEndDate()){
                Calendar endDateCalendar = DateHelper.getCalendarFromDate(dateIntervalPickerView.getEndDate());
                pickerOptions.setDateParams(startDateCalendar, endDateCalendar);
            }else{
                pickerOptions.setDateParams(new SelectedDate(startDateCalendar));
            }
        }


        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);

        // Prevents showing the same dialog fragment twice if the view is tapped again while it is
        // open.
        if(!pickerFrag.isAdded()){
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }

    }


    /**
     * Receives the dialog's result. Cancelling keeps the current dates and data.
     */
    private SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {

        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // The time of day and recurrence arguments are ignored; only the selected dates are
            // used. With no start date, the method returns without changing dates or fetching.
            if(null != selectedDate.getStartDate()){
                startDate = selectedDate.getStartDate().getTime();
                if(null != selectedDate.getEndDate()){
                    dateIntervalPickerView.setInterval(selectedDate.getStartDate().getTime(),
                            selectedDate.getEndDate().getTime());
                    endDate = selectedDate.getEndDate().getTime();
                }else{
                    // A single picked day becomes an interval of that day alone, so endDate equals
                    // startDate.
                    dateIntervalPickerView.setStartDate(selectedDate.getStartDate().getTime());
                    endDate = startDate;
                }
            }else return;


            // The header picker was already updated above, so only the data needs refreshing for
            // the new interval.
            fetchData();
        }

    };


}
