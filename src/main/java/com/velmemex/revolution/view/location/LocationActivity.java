/*
 * Runs a location's detail screen: a header with the location name, online slots and current
 * result, a date-interval picker, and four tabs whose fragments read the location id, user and
 * dates back through the callback getters. On first creation the opening state comes from intent
 * extras; after recreation it comes from the saved bundle, with dates stored as strings in the
 * "dd_MM_yyyy" pattern. onCreate builds the tab strip and onStart shows the selected tab's
 * fragment and fills the header. A range chosen in the picker dialog replaces the shared dates and
 * asks only the visible tab to refetch. Fragments push fresh live figures back through
 * refreshLiveResults, and taps on slots or gaming results open other activities with the same
 * extra keys.
 */
package com.velmemex.revolution.view.location;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.ui.GamingResults;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.custom.DateIntervalPickerView;
import com.velmemex.revolution.view.custom.datepicker.SublimePickerFragment;
import com.velmemex.revolution.view.location.gaming_results.GamingResultsActivity;
import com.velmemex.revolution.view.machines.MachineActivity;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class LocationActivity extends BaseActivity implements DateIntervalPickerView.IDateIntervalPickerActions,
        OverviewTabFragment.FragmentCallback, JackpotsTabFragment.FragmentCallback,
        TopPlayedSlotsTabFragment.FragmentCallback, EventsTabFragment.FragmentCallback {

    private TextView tvName;
    private TextView tvOnline;
    private TextView tvResult;
    private DateIntervalPickerView dateIntervalPickerView;
    private TabLayout tabLayout;
    private FrameLayout contentContainer;
    private TabLayout.Tab tabMain;
    private TabLayout.Tab tabJackpots;
    private TabLayout.Tab tabTopPlayingSlots;
    private TabLayout.Tab tabEvents;

    private OverviewTabFragment overviewTabFragment;
    private JackpotsTabFragment jackpotsTabFragment;
    private TopPlayedSlotsTabFragment topPlayedSlotsTabFragment;
    private EventsTabFragment eventsTabFragment;

    /**
     * Kept across clicks so the same dialog fragment is reused; its callback and options are set
     * again before each show.
     */
    private SublimePickerFragment pickerFrag;
    private SublimeOptions pickerOptions;
    private SublimePickerFragment comparingDatesPickerFrag;
    /**
     * Index of the shown tab, 0 to 3 in the order setupUI adds the tabs; onChooseTab and fetchData
     * switch on it and onSaveInstanceState persists it.
     */
    private int selectedTab;

    private String locationId;
    private String locationName;
    /**
     * Live figures for the header, taken from extras or the saved bundle, replaced by
     * refreshLiveResults and forwarded unchanged when a slot is opened.
     */
    private Operational currentOperational;
    private GamingResults liveResults;
    /**
     * The interval shared with the fragments through getStartDate and getEndDate; when only one
     * day is chosen, endDate is set to the same value as startDate.
     */
    private Date startDate;
    private Date endDate;

    @Override
    public int getContentView() {
        return R.layout.activity_location;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Theme2);
        // setupUI dereferences the bound views and reads selectedTab, so both must be set by the
        // time super.onCreate returns.
        super.onCreate(savedInstanceState);
        setupUI();
        setLocationName();
    }

    @Override
    public void onActivityLoad(Bundle savedInstanceState) {
        super.onActivityLoad(savedInstanceState);
        if (savedInstanceState == null) {
            // A fresh launch starts on the first tab no matter which tab was open in any earlier
            // screen.
            locationId = getIntent().getStringExtra("ARG_LOCATION_ID");
            locationName = getIntent().getStringExtra("ARG_LOCATION_NAME");
            selectedTab = 0;
            liveResults = getIntent().getParcelableExtra("ARG_LIVE_STATS");
            currentOperational = getIntent().getParcelableExtra("ARG_LIVE_OPERATIONAL");
            if (getIntent().hasExtra("ARG_START_DATE")) {
                try {
                    // A missing or unparsable start date falls back to the current moment for both
                    // ends, so the interval is never left unset by a bad extra.
                    startDate = DateHelper.parse(getIntent().getStringExtra("ARG_START_DATE"), "dd_MM_yyyy");
                } catch (Exception ignore) {
                    startDate = endDate = Calendar.getInstance().getTime();
                }
            } else {
                startDate = endDate = Calendar.getInstance().getTime();
            }
            if (getIntent().hasExtra("ARG_END_DATE")) {
                try {
                    // A missing or unparsable end date collapses the interval to the single start
                    // day.
                    endDate = DateHelper.parse(getIntent().getStringExtra("ARG_END_DATE"), "dd_MM_yyyy");
                } catch (Exception ignore) {
                    endDate = startDate;
                }
            } else {
                endDate = startDate;
            }
        } else {
            locationId = savedInstanceState.getString("ARG_LOCATION_ID");
            locationName = savedInstanceState.getString("ARG_LOCATION_NAME");
            selectedTab = savedInstanceState.getInt("ARG_TAB", 0);
            liveResults = savedInstanceState.getParcelable("ARG_LIVE_STATS");
            currentOperational = savedInstanceState.getParcelable("ARG_LIVE_OPERATIONAL");
            try {
                // On restore both dates are read back from the strings written by
                // onSaveInstanceState; if the start fails, the end is still parsed separately and
                // only falls back to the start if it fails as well.
                startDate = DateHelper.parse(savedInstanceState.getString("ARG_START_DATE"), "dd_MM_yyyy");
            } catch (Exception ignore) {
                startDate = Calendar.getInstance().getTime();
                endDate = Calendar.getInstance().getTime();
            }
            try {
                endDate = DateHelper.parse(savedInstanceState.getString("ARG_END_DATE"), "dd_MM_yyyy");
            } catch (Exception ignore) {
                endDate = startDate;
            }
        }
        // Every tab needs the location id, so without one the screen closes and shows a generic
        // error; finish does not return early, so the message is still shown.
        if (TextUtils.isEmpty(locationId)) {
            finish();
            showImportantMessage(getString(R.string.unknown_error));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The position is taken from the strip itself; it matches selectedTab because every
        // selection goes through onChooseTab.
        outState.putInt("ARG_TAB", tabLayout.getSelectedTabPosition());
        outState.putString("ARG_LOCATION_ID", locationId);
        outState.putString("ARG_LOCATION_NAME", locationName);
        outState.putParcelable("ARG_LIVE_STATS", liveResults);
        outState.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
        // The pattern holds day, month and year only, so any time of day in the dates is not
        // written to the bundle.
        outState.putString("ARG_START_DATE", DateHelper.format(startDate, "dd_MM_yyyy"));
        outState.putString("ARG_END_DATE", DateHelper.format(endDate, "dd_MM_yyyy"));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindViews() {
        tvName = findViewById(R.id.tv_name);
        tvOnline = findViewById(R.id.tv_online);
        tvResult = findViewById(R.id.tv_result);
        dateIntervalPickerView = findViewById(R.id.dp_date_picker);
        tabLayout = findViewById(R.id.tabLayout);
        contentContainer = findViewById(R.id.content_container);
    }

    @Override
    public String getActivityTitle() {
        // The bar title is the user's company name, or the n/a label when that name is empty.
        return TextUtils.isEmpty(appUser.company.name)
                ? getString(R.string.n_a_label) : appUser.company.name;
    }

    private void setupUI() {
        dateIntervalPickerView.setActionsHandler(this);
        // The four tabs are added in the order 0 to 3 that onChooseTab and fetchData expect;
        // adding, removing or reordering one means updating both switches.
        tabMain = tabLayout.newTab();
        tabMain.setCustomView(R.layout.tab_item);
        tabMain.setText(getString(R.string.tab_main));
        tabLayout.addTab(tabMain);

        tabJackpots = tabLayout.newTab();
        tabJackpots.setCustomView(R.layout.tab_item);
        tabJackpots.setText(getString(R.string.tab_jackpots));
        tabLayout.addTab(tabJackpots);

        tabTopPlayingSlots = tabLayout.newTab();
        tabTopPlayingSlots.setCustomView(R.layout.tab_item);
        tabTopPlayingSlots.setText(getString(R.string.tab_top_played_slots));
        tabLayout.addTab(tabTopPlayingSlots);

        tabEvents = tabLayout.newTab();
        tabEvents.setCustomView(R.layout.tab_item);
        tabEvents.setText(getString(R.string.tab_events));
        tabLayout.addTab(tabEvents);
        // The strip marks the restored tab; onStart shows its content.
        tabLayout.getTabAt(selectedTab).select();

        // The listener is attached only after the restored tab is selected, so that selection
        // commits no fragment transaction of its own.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each new selection stores the position and swaps the matching fragment into the
                // container; reselecting a tab does nothing.
                onChooseTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the machine or gaming-results screens, so
        // the visible fragment is committed again and the header is redrawn from the current
        // fields.
        onChooseTab(selectedTab);
        setHeaderData();
    }

    private void setHeaderData() {
        setLocationName();
        setDateInterval();
        setStatistics();
    }

    private void setDateInterval() {
        dateIntervalPickerView.setInterval(startDate, endDate);
    }

    private void setLocationName() {
        // An empty or null name shows the n/a label instead of a blank header.
        tvName.setText(TextUtils.isEmpty(locationName) ? getString(R.string.n_a_label) : locationName);
    }

    private void setStatistics() {
        setOnlineSlots();
        setTotalResult();
    }

    public void setOnlineSlots() {
        // With no operational data yet, the out-of format is filled with zeros rather than left
        // empty.
        UIFormatUtils.formatKeyValue(instance, tvOnline, getString(R.string.online_label), currentOperational == null ? String.format(getString(R.string.format_out_of), 0, 0) : String.format(getString(R.string.format_out_of), currentOperational.onlineSlots, currentOperational.totalSlots), ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
    }

    public void setTotalResult() {
        // A null live result is shown as a result of zero.
        UIFormatUtils.formatKeyValue(instance, tvResult, getString(R.string.result_label),
                FormatUtils.formatResult(liveResults == null ? new BigDecimal(0) : liveResults.currentResult),
                ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
    }

    private void onChooseTab(int position) {
        selectedTab = position;
        // A position outside 0 to 3 is still stored, but no fragment is shown.
        switch (position) {
            case 0:
                onOverviewTab();
                break;
            case 1:
                onJackpotsTab();
                break;
            case 2:
                onTopPlayingTab();
                break;
            case 3:
                onEventsTab();
                break;
        }
    }

    private void fetchData() {
        // Only the visible tab is told to reload; hidden tabs keep their old data until they are
        // shown again. The fragment is not null here because onChooseTab created it when this tab
        // was selected.
        switch (selectedTab) {
            case 0:
                overviewTabFragment.fetchData();
                break;
            case 1:
                jackpotsTabFragment.fetchData();
                break;
            case 2:
                // The two list tabs take a numeric argument and are passed 0 here.
                topPlayedSlotsTabFragment.fetchData(0);
                break;
            case 3:
                eventsTabFragment.fetchData(0);
                break;
        }
    }

    private void onOverviewTab() {
        // Tab fragments are created lazily and kept in fields, so moving back to a tab reuses the
        // same instance; after the activity is recreated the fields start null and new instances
        // are made.
        if (overviewTabFragment == null) {
            overviewTabFragment = new OverviewTabFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whichever tab fragment is in the container, so only one tab's fragment
        // is attached at a time.
        fragmentTransaction.replace(R.id.content_container, overviewTabFragment);
        fragmentTransaction.commit();
    }

    private void onJackpotsTab() {
        if (jackpotsTabFragment == null) {
            jackpotsTabFragment = new JackpotsTabFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_container, jackpotsTabFragment);
        fragmentTransaction.commit();
    }

    private void onTopPlayingTab() {
        if (topPlayedSlotsTabFragment == null) {
            topPlayedSlotsTabFragment = new TopPlayedSlotsTabFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_container, topPlayedSlotsTabFragment);
        fragmentTransaction.commit();
    }

    private void onEventsTab() {
        if (eventsTabFragment == null) {
            eventsTabFragment = new EventsTabFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_container, eventsTabFragment);
        fragmentTransaction.commit();
    }

    private SublimePickerFragment.Callback
            mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // A result without a start date is ignored, so neither the view nor the dates change
            // and nothing is refetched.
            if (selectedDate.getStartDate() != null) {
                startDate = selectedDate.getStartDate().getTime();
                if (selectedDate.getEndDate() != null) {
                    // Both the picker view and the fields are updated, so the view and what the
                    // fragments read stay in step.
                    dateIntervalPickerView.setInterval(selectedDate.getStartDate().getTime(),
                            selectedDate.getEndDate().getTime());
                    endDate = selectedDate.getEndDate().getTime();
                } else {
                    dateIntervalPickerView.setStartDate(selectedDate.getStartDate().getTime());
                    // A single-day pick collapses the interval to that day, the same rule used
                    // when loading extras.
                    endDate = startDate;
                }
                // The interval has just changed, so the visible tab reloads for the new range.
                fetchData();
            }
        }
    };

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public User getAppUser() {
        return appUser;
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    @Override
    public void onViewSlotDetails(String clientId, String locationId, String locationName, Machine machine) {
        // The location id and name come from the caller's arguments rather than the activity's
        // fields, while the live stats and operational figures are this screen's current header
        // values.
        Bundle args = new Bundle();
        args.putString("ARG_LOCATION_ID", locationId);
        args.putString("ARG_LOCATION_NAME", locationName);
        args.putParcelable("ARG_MACHINE", machine);
        args.putParcelable("ARG_LIVE_STATS", liveResults);
        args.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
        startActivityClearTop(MachineActivity.class, args);
    }

    @Override
    public void onGamingResultsDetails(GamingResults gamingResult, Operational operational, Date startDate, Date endDate) {
        Bundle args = new Bundle();
        args.putString("ARG_LOCATION_ID", getLocationId());
        args.putString("ARG_LOCATION_NAME", locationName);
        args.putParcelable("ARG_LIVE_STATS", gamingResult);
        args.putParcelable("ARG_LIVE_OPERATIONAL", operational);
        // These dates go through formatCacheDate, not the "dd_MM_yyyy" pattern used for this
        // activity's own saved state.
        args.putString("ARG_START_DATE", DateHelper.formatCacheDate(startDate));
        args.putString("ARG_END_DATE", DateHelper.formatCacheDate(endDate));
        startActivityClearTop(GamingResultsActivity.class, args);
    }

    @Override
    public void refreshLiveResults(Operational operational, GamingResults gamingResults) {
        // Both values are replaced together and the online and result lines redrawn; a null value
        // falls back to the zero display.
        currentOperational = operational;
        liveResults = gamingResults;
        setStatistics();
    }

    @Override
    public void onItemClicked(Date startDate, Date endDate) {
        if (pickerFrag == null) {
            pickerFrag = new SublimePickerFragment();
        }
        // The callback is set again on each click so a reused fragment always reports to this
        // activity.
        pickerFrag.setCallback(mFragmentCallback);

        // The options are rebuilt on every click so the range limits and the preselected interval
        // reflect the current state.
        pickerOptions = new SublimeOptions();
        // Range picking is enabled and only the date picker is shown, so the dialog returns a
        // start and, if chosen, an end date.
        pickerOptions.setCanPickDateRange(true);

        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);

        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        Calendar endCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        // The selectable range runs from 1 January 2000 to now, keeping the current time of day.
        startCalendar.set(2000, Calendar.JANUARY, 1);
        pickerOptions.setDateRange(startCalendar.getTime().getTime(), endCalendar.getTime().getTime());

        // The preselected range is read from the picker view; if the view has no start date, the
        // dialog opens with no preselection.
        if (dateIntervalPickerView.getStartDate() != null) {
            Calendar startDatePicker = DateHelper.getCalendarFromDate(dateIntervalPickerView.getStartDate());
            if (dateIntervalPickerView.getEndDate() != null) {
                Calendar endDatePicker = DateHelper.getCalendarFromDate(dateIntervalPickerView.getEndDate());
                pickerOptions.setDateParams(startDatePicker, endDatePicker);
            } else {
                // With only a start date in the view, the dialog preselects that single day.
                pickerOptions.setDateParams(new SelectedDate(startDatePicker));
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
        pickerFrag.setArguments(bundle);

        // Theme 0 keeps the default dialog theme.
        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);

        // The check avoids adding the same dialog fragment again while it is already showing, for
        // example after a quick second tap.
        if (!pickerFrag.isAdded()) pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }
}
