/*
 * Shows statistics in six tabs under a header with online slots, the current result and a date
 * interval, and hosts one StatisticsTabFragment that reads its inputs back through the
 * FragmentCallback getters. State comes from the launching intent on first start, or from the
 * saved bundle after recreation, and onSaveInstanceState writes it back under the same keys.
 * Choosing a tab stores the position and asks the fragment to update. Picking dates in the
 * SublimePickerFragment stores the new interval and asks the fragment to fetch again.
 */
package com.velmemex.revolution.view.statistics;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.model.User;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.ui.Constants;
import com.velmemex.revolution.model.ui.GamingResults;
import com.velmemex.revolution.model.ui.UILocationResult;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.custom.DateIntervalPickerView;
import com.velmemex.revolution.view.custom.datepicker.SublimePickerFragment;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class StatisticsActivity extends BaseActivity implements
        StatisticsTabFragment.FragmentCallback,
        DateIntervalPickerView.IDateIntervalPickerActions {

    private TabLayout.Tab tabResult;
    private TabLayout.Tab tabBet;
    private TabLayout.Tab tabIn;
    private TabLayout.Tab tabOut;
    private TabLayout.Tab tabGames;
    private TabLayout.Tab tabAvgBet;

    private TextView tvName;
    private TextView tvOnline;
    private TextView tvResult;

    private DateIntervalPickerView dateIntervalPickerView;

    private TabLayout tabLayout;


    private String locationId;
    private String locationName;

    /**
     * An index from Constants.StatisticsTabs, which the fragment reads through getCurrentTab.
     */
    private int selectedTab;
    /**
     * Either of these may be null, and the header then shows zeros.
     */
    private GamingResults liveResults;
    private Operational currentOperational;


    private SublimeOptions pickerOptions;

    /**
     * After onActivityLoad both dates are non-null, and the picker callback only ever assigns
     * non-null values.
     */
    private Date startDate;
    private Date endDate;
    private SublimePickerFragment pickerFrag;

    private StatisticsTabFragment statisticsTabFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views inflated there use it, and
        // subclasses override setupTheme to pick another.
        setupTheme();
        super.onCreate(savedInstanceState);
        // setupUI uses tabLayout, dateIntervalPickerView and selectedTab, so bindViews and
        // onActivityLoad must already have run inside super.onCreate.
        setupUI();
    }

    public void setupTheme() {
        setTheme(R.style.AppTheme_Theme1);
    }

    @Override
    public void onActivityLoad(Bundle savedInstanceState) {
        super.onActivityLoad(savedInstanceState);
        // A null bundle means a fresh launch, so values come from the intent. Otherwise they come
        // from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            selectedTab = getIntent().getIntExtra("ARG_TAB", 0);
            locationId = getIntent().getStringExtra("ARG_LOCATION_ID");
            locationName = getIntent().getStringExtra("ARG_LOCATION_NAME");
            liveResults = getIntent().getParcelableExtra("ARG_LIVE_STATS");
            currentOperational = getIntent().getParcelableExtra("ARG_LIVE_OPERATIONAL");

            // If parsing throws, the date stays null and the defaults below apply.
            try {
                startDate = DateHelper.parse(getIntent().getStringExtra("ARG_START_DATE"), "dd_MM_yyyy");
            } catch (Exception e) {
            }

            try {
                endDate = DateHelper.parse(getIntent().getStringExtra("ARG_END_DATE"), "dd_MM_yyyy");
            } catch (Exception e) {
            }

        } else {
            selectedTab = savedInstanceState.getInt("ARG_TAB", 0);
            locationId = savedInstanceState.getString("ARG_LOCATION_ID");
            locationName = savedInstanceState.getString("ARG_LOCATION_NAME");
            liveResults = savedInstanceState.getParcelable("ARG_LIVE_STATS");
            currentOperational = savedInstanceState.getParcelable("ARG_LIVE_OPERATIONAL");

            try {
                startDate = DateHelper.parse(savedInstanceState.getString("ARG_START_DATE"), "dd_MM_yyyy");
            } catch (Exception e) {
            }

            try {
                endDate = DateHelper.parse(savedInstanceState.getString("ARG_END_DATE"), "dd_MM_yyyy");
            } catch (Exception e) {
            }
        }
        // Example: with no date extras, startDate becomes now and endDate points to that same Date
        // instance, giving a one-day interval.
        if (startDate == null) {
            startDate = Calendar.getInstance().getTime();
        }

        if (endDate == null) {
            endDate = startDate;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tab is read from tabLayout rather than selectedTab, and onActivityLoad reads it back
        // under the same key.
        outState.putInt("ARG_TAB", tabLayout.getSelectedTabPosition());
        outState.putString("ARG_LOCATION_ID", locationId);
        outState.putString("ARG_LOCATION_NAME", locationName);
        outState.putParcelable("ARG_LIVE_STATS", liveResults);
        outState.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
        // Dates are written with formatCacheDate but read back with the "dd_MM_yyyy" pattern. A
        // value that fails to parse falls back to today.
        outState.putString("ARG_START_DATE", DateHelper.formatCacheDate(startDate));
        outState.putString("ARG_END_DATE", DateHelper.formatCacheDate(endDate));
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_statistics;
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
        // The title is the location name first, then the company name, and finally the n/a label.
        if (!TextUtils.isEmpty(locationName)) {
            return locationName;
        }
        return TextUtils.isEmpty(appUser.company.name) ? getString(R.string.n_a_label) : appUser.company.name;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the header shows the current fields each time the screen becomes
        // visible again.
        setHeaderData();
    }

    private void setupUI() {
        dateIntervalPickerView.setActionsHandler(this);

        tabResult = tabLayout.newTab();
        tabResult.setCustomView(R.layout.tab_item);
        tabResult.setText(getString(R.string.tab_result));
        // Each tab's constant is both its insertion index and, when it equals selectedTab, the one
        // selected. For example, selectedTab equal to BET selects tabBet.
        tabLayout.addTab(tabResult, Constants.StatisticsTabs.RESULT, selectedTab == Constants.StatisticsTabs.RESULT);

        tabBet = tabLayout.newTab();
        tabBet.setCustomView(R.layout.tab_item);
        tabBet.setText(getString(R.string.tab_bet));
        tabLayout.addTab(tabBet, Constants.StatisticsTabs.BET, selectedTab == Constants.StatisticsTabs.BET);

        tabIn = tabLayout.newTab();
        tabIn.setCustomView(R.layout.tab_item);
        tabIn.setText(getString(R.string.tab_in));
        tabLayout.addTab(tabIn, Constants.StatisticsTabs.IN, selectedTab == Constants.StatisticsTabs.IN);

        tabOut = tabLayout.newTab();
        tabOut.setCustomView(R.layout.tab_item);
        tabOut.setText(getString(R.string.tab_out));
        tabLayout.addTab(tabOut, Constants.StatisticsTabs.OUT, selectedTab == Constants.StatisticsTabs.OUT);

        tabGames = tabLayout.newTab();
        tabGames.setCustomView(R.layout.tab_item);
        tabGames.setText(getString(R.string.tab_games));
        tabLayout.addTab(tabGames, Constants.StatisticsTabs.GAMES, selectedTab == Constants.StatisticsTabs.GAMES);

        tabAvgBet = tabLayout.newTab();
        tabAvgBet.setCustomView(R.layout.tab_item);
        tabAvgBet.setText(getString(R.string.tab_avg_bet));
        tabLayout.addTab(tabAvgBet, Constants.StatisticsTabs.AVG_BET, selectedTab == Constants.StatisticsTabs.AVG_BET);

        // The listener is added after all the tabs, so the selection made by addTab does not call
        // onChooseTab; only later changes do.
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

        // A single fragment is created per activity instance. commit is asynchronous, so the
        // fragment is not yet attached when setupUI returns.
        if (statisticsTabFragment == null) {
            statisticsTabFragment = new StatisticsTabFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_container, statisticsTabFragment);
        ft.commit();

        // Moves the indicator to the restored tab without waiting for a user scroll.
        tabLayout.setScrollPosition(selectedTab, 0, true);
    }

    private void onChooseTab(int position) {
        // Stored before updateData so that getCurrentTab already returns the new position.
        selectedTab = position;
        statisticsTabFragment.updateData();
    }

    private void setHeaderData() {
        setLocationName();
        setDateInterval();
        setStatistics();
    }

    private void setLocationName() {
        // Shows the fixed statistics label, not locationName.
        tvName.setText(getString(R.string.statistics_label));
    }

    private void setDateInterval() {
        dateIntervalPickerView.setInterval(startDate, endDate);
    }

    private void setStatistics() {
        setOnlineSlots();
        setTotalResult();
    }

    private void setOnlineSlots() {
        // Example: 12 online slots out of 20 fills format_out_of with 12 and 20, and a null
        // currentOperational fills it with 0 and 0.
        UIFormatUtils.formatKeyValue(
                instance, tvOnline, getString(R.string.online_label),
                String.format(getString(R.string.format_out_of),
                        (currentOperational == null) ? 0 : currentOperational.onlineSlots,
                        (currentOperational == null) ? 0 : currentOperational.totalSlots),
                ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");


    }

    private void setTotalResult() {
        // A null liveResults is formatted as a zero result.
        UIFormatUtils.formatKeyValue(
                instance, tvResult, getString(R.string.result_label),
                FormatUtils.formatResult(liveResults == null ? new BigDecimal(0) : liveResults.currentResult),
                ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
    }

    private void fetchData() {
        // Does nothing if the fragment has not been created yet.
        if (statisticsTabFragment != null) {
            statisticsTabFragment.fetchData();
        }
    }

    //Datepicker

    @Override
    public void onItemClicked(Date startDate, Date endDate) {
        // The parameters are ignored and the picker is seeded from dateIntervalPickerView instead.
        // The picker fragment is reused across clicks.
        if (pickerFrag == null) {
            pickerFrag = new SublimePickerFragment();
        }
        pickerFrag.setCallback(mFragmentCallback);
        // Fresh options are built on each click so the range and seeded dates reflect the current
        // state.
        pickerOptions = new SublimeOptions();

        pickerOptions.setCanPickDateRange(true);
        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        Calendar todayCalendar = Calendar.getInstance();
        Calendar minCalendar = Calendar.getInstance();
        // The earliest date that can be picked is 1 January 2000, and the latest is now.
        minCalendar.set(2000, Calendar.JANUARY, 1);
        // The date range is passed in epoch milliseconds.
        pickerOptions.setDateRange(minCalendar.getTime().getTime(), todayCalendar.getTime().getTime());

        // With a start and an end the picker opens on that range. With only a start it opens on a
        // single date, and with neither it uses its own default.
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
        // The picker fragment receives its options through its arguments under this key.
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        // Checking isAdded stops a second tap from showing the same fragment twice.
        if (!pickerFrag.isAdded()) {
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    }

    private SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // A selection without a start date is ignored entirely.
            if (selectedDate.getStartDate() != null) {
                startDate = selectedDate.getStartDate().getTime();

                if (selectedDate.getEndDate() != null) {

                    dateIntervalPickerView.setInterval(selectedDate.getStartDate().getTime(), selectedDate.getEndDate().getTime());
                    endDate = selectedDate.getEndDate().getTime();
                } else {
                    dateIntervalPickerView.setStartDate(selectedDate.getStartDate().getTime());
                    endDate = startDate;
                }
                // Asks the fragment to fetch again, and the fragment reads the new dates through
                // getStartDate and getEndDate.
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
    public int getCurrentTab() {
        return selectedTab;
    }

    private void onLocationResult(UILocationResult locationResult) {
    }

}
