/*
 * Runs the top-level overview screen: a header with the company name, online slot count and live
 * result, a date interval picker, and four tabs whose fragments share one content container.
 * onActivityLoad restores the selected tab and the start and end dates, setupUI builds the tab
 * strip, and onStart swaps in the chosen tab's fragment and redraws the header. Fragments read the
 * interval through the callback getters, push live figures back through refreshLiveResults and ask
 * this screen to open detail screens. Picking a new interval updates the dates and makes the
 * visible tab's fragment fetch again, and leaving with back takes two presses.
 */
package com.velmemex.revolution.view.overview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.cache.SessionManager;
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
import com.velmemex.revolution.view.gaming_results.GamingResultsActivity;
import com.velmemex.revolution.view.location.EventsTabFragment;
import com.velmemex.revolution.view.location.JackpotsTabFragment;
import com.velmemex.revolution.view.location.OverviewTabFragment;
import com.velmemex.revolution.view.location.TopPlayedSlotsTabFragment;
import com.velmemex.revolution.view.machines.MachineActivity;
import com.velmemex.revolution.view.popups.ConfirmationPopup;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainOverviewActivity extends BaseActivity implements DateIntervalPickerView.IDateIntervalPickerActions,
        OverviewTabFragment.FragmentCallback, JackpotsTabFragment.FragmentCallback,
        TopPlayedSlotsTabFragment.FragmentCallback, EventsTabFragment.FragmentCallback {

    /**
     * Inclusive interval shown in the picker and read by the fragments through getStartDate and
     * getEndDate; when only one day is chosen, endDate equals startDate.
     */
    private Date startDate, endDate;
    private TextView tvName;
    private TextView tvOnline;
    private TextView tvResult;

    /**
     * Latest figures pushed by a fragment through refreshLiveResults; both stay null until then,
     * and the header shows zeros in that case.
     */
    private Operational currentOperational;
    private GamingResults liveGamingResults;

    private DateIntervalPickerView dateIntervalPickerView;

    private TabLayout.Tab tabMain;
    private TabLayout.Tab tabJackpots;
    private TabLayout.Tab tabTopPlayingSlots;
    private TabLayout.Tab tabEvents;

    private TabLayout tabLayout;

    /**
     * Index of the visible tab, 0 to 3 in the order the tabs are added in setupUI; onChooseTab and
     * fetchData both switch on it.
     */
    private int selectedTab;

    /**
     * Created lazily on first use and then reused, so switching back to a tab puts the same
     * fragment instance into the container again.
     */
    private OverviewTabFragment overviewTabFragment;
    private JackpotsTabFragment jackpotsTabFragment;
    private TopPlayedSlotsTabFragment topPlayedSlotsTabFragment;
    private EventsTabFragment eventsTabFragment;

    private SublimePickerFragment pickerFrag;
    private SublimeOptions pickerOptions;

    private Timer backPressedTimer;
    /**
     * Written by the timer thread in onBackPressed as well as the UI thread, hence volatile; it is
     * 1 only inside the two-second window after a first back press.
     */
    private volatile int backPressedCount = 0;
    private Toast backPressedToast;

    private ConfirmationPopup confirmationPopup;

    /**
     * Receives the picker result; a result without a start date changes nothing and fetches
     * nothing.
     */
    private SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
            // Do nothing for now
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            if (selectedDate.getStartDate() != null) {
                startDate = selectedDate.getStartDate().getTime();

                // A range sets both ends in the picker view, while a single day sets only the
                // start and makes the interval one day long.
                if (selectedDate.getEndDate() != null) {
                    dateIntervalPickerView.setInterval(selectedDate.getStartDate().getTime(), selectedDate.getEndDate().getTime());
                    endDate = selectedDate.getEndDate().getTime();
                } else {
                    dateIntervalPickerView.setStartDate(selectedDate.getStartDate().getTime());
                    endDate = startDate;
                }
                // Reloads only the fragment of the visible tab, which reads the new dates through
                // the getters.
                fetchData();
            }
        }
    };



    @Override
    public int getContentView() {
        return R.layout.activity_main_overview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the layout inflated during
        // creation.
        setTheme(R.style.AppTheme_Theme1);
        super.onCreate(savedInstanceState);
        // setupUI reads dateIntervalPickerView, tabLayout and selectedTab, so the views and the
        // restored tab must already be set when it runs.
        setupUI();
        setLocationName();
    }

    @Override
    public void onActivityLoad(Bundle savedInstanceState) {
        super.onActivityLoad(savedInstanceState);

        // On a fresh start the tab is 0 and the dates come from the intent extras in dd_MM_yyyy
        // form; a missing or unparseable start falls back to now, and a missing or unparseable end
        // falls back to the start, giving a one-day interval.
        if (savedInstanceState == null) {
            this.selectedTab = 0;
            if (getIntent().hasExtra("ARG_START_DATE")) {
                try {
                    this.startDate = DateHelper.parse(getIntent().getStringExtra("ARG_START_DATE"), "dd_MM_yyyy");
                } catch (Exception ex) {
                    this.startDate = Calendar.getInstance().getTime();
                    this.endDate = this.startDate;
                }
            } else {
                this.startDate = Calendar.getInstance().getTime();
                this.endDate = this.startDate;
            }

            if (getIntent().hasExtra("ARG_END_DATE")) {
                try {
                    this.endDate = DateHelper.parse(getIntent().getStringExtra("ARG_END_DATE"), "dd_MM_yyyy");
                } catch (Exception ex) {
                    this.endDate = this.startDate;
                }
            } else {
                this.endDate = this.startDate;
            }
        } else {
            // After recreation the values saved in onSaveInstanceState are parsed back; a bad
            // start resets both ends to now before the end is parsed again.
            this.selectedTab = savedInstanceState.getInt("ARG_TAB", 0);
            try {
                this.startDate = DateHelper.parse(savedInstanceState.getString("ARG_START_DATE"), "dd_MM_yyyy");
            } catch (Exception ex) {
                this.startDate = Calendar.getInstance().getTime();
                this.endDate = Calendar.getInstance().getTime();
            }
            try {
                this.endDate = DateHelper.parse(savedInstanceState.getString("ARG_END_DATE"), "dd_MM_yyyy");
            } catch (Exception ex) {
                this.endDate = this.startDate;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Takes the tab from the strip rather than selectedTab; the dates keep only day, month and
        // year, so any time of day is lost across recreation.
        outState.putInt("ARG_TAB", tabLayout.getSelectedTabPosition());
        outState.putString("ARG_START_DATE", DateHelper.format(this.startDate, "dd_MM_yyyy"));
        outState.putString("ARG_END_DATE", DateHelper.format(this.endDate, "dd_MM_yyyy"));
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
        // Falls back to the not-available label when the company name is empty.
        return TextUtils.isEmpty(appUser.company.name) ? getString(R.string.n_a_label) : appUser.company.name;
    }

    @Override
    public void setupToolbar() {
        // The up arrow is turned off; any exception, such as when there is no support action bar,
        // is ignored.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception ignore) {
        }
    }

    private void setupUI() {
        // The picker view calls back onItemClicked when tapped.
        this.dateIntervalPickerView.setActionsHandler(this);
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

        // Added after the initial select, so that select fires no callback and the fragment is
        // placed only once, from onStart; later taps switch fragments through onChooseTab.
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the selected tab's fragment is put into the container again each
        // time the screen returns to the foreground.
        onChooseTab(this.selectedTab);
        setHeaderData();
    }

    private void setHeaderData() {
        this.setLocationName();
        this.setDateInterval();
        this.setStatistics();
    }

    private void setDateInterval() {
        this.dateIntervalPickerView.setInterval(startDate, endDate);
    }

    private void setLocationName() {
        this.tvName.setText(TextUtils.isEmpty(appUser.company.name) ? getString(R.string.n_a_label) : appUser.company.name);
    }

    private void setStatistics() {
        this.setOnlineSlots();
        this.setTotalResult();
    }

    public void setOnlineSlots() {
        // Without operational data the text reads as zero out of zero; otherwise it shows online
        // slots against total slots from currentOperational.
        UIFormatUtils.formatKeyValue(this.instance,
                this.tvOnline,
                getString(R.string.online_label),
                this.currentOperational == null ? String.format(getString(R.string.format_out_of), 0, 0)
                        : String.format(getString(R.string.format_out_of), this.currentOperational.onlineSlots, this.currentOperational.totalSlots),
                ": ",
                "fonts/OpenSans-Regular.ttf",
                "fonts/OpenSans-Semibold.ttf");
    }

    public void setTotalResult() {
        // A null liveGamingResults is shown as a zero result through the same formatter as real
        // values.
        UIFormatUtils.formatKeyValue(this.instance,
                this.tvResult,
                getString(R.string.result_label),
                FormatUtils.formatResult(this.liveGamingResults == null ? new BigDecimal(0) : this.liveGamingResults.currentResult),
                ": ",
                "fonts/OpenSans-Regular.ttf",
                "fonts/OpenSans-Semibold.ttf");
    }

    /**
     * selectedTab is stored first, even for an index outside 0 to 3, which then shows no fragment.
     */
    private void onChooseTab(int index) {
        this.selectedTab = index;
        switch (index) {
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
        // Each case relies on onChooseTab having already created the fragment for selectedTab; the
        // top played and events fragments are passed 0 while the other two take no argument.
        switch (this.selectedTab) {
            case 0:
                this.overviewTabFragment.fetchData();
                break;
            case 1:
                this.jackpotsTabFragment.fetchData();
                break;
            case 2:
                this.topPlayedSlotsTabFragment.fetchData(0);
                break;
            case 3:
                this.eventsTabFragment.fetchData(0);
                break;
        }
    }

    private void onOverviewTab() {
        // replace removes whatever fragment the container holds, so only one tab's content is
        // attached at a time.
        if (this.overviewTabFragment == null)
            this.overviewTabFragment = new OverviewTabFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content_container, this.overviewTabFragment);
        fragmentTransaction.commit();
    }

    private void onJackpotsTab() {
        if (this.jackpotsTabFragment == null)
            this.jackpotsTabFragment = new JackpotsTabFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content_container, this.jackpotsTabFragment);
        fragmentTransaction.commit();
    }

    private void onTopPlayingTab() {
        if (this.topPlayedSlotsTabFragment == null)
            this.topPlayedSlotsTabFragment = new TopPlayedSlotsTabFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content_container, this.topPlayedSlotsTabFragment);
        fragmentTransaction.commit();
    }

    private void onEventsTab() {
        if (this.eventsTabFragment == null)
            this.eventsTabFragment = new EventsTabFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content_container, this.eventsTabFragment);
        fragmentTransaction.commit();
    }

    @Override
    public Date getStartDate() {
        return this.startDate;
    }

    @Override
    public Date getEndDate() {
        return this.endDate;
    }

    /**
     * The four callback methods below give the fragments their shared inputs: the interval, the
     * signed-in user and the location id, which is null here.
     */
    @Override
    public User getAppUser() {
        return this.appUser;
    }

    @Override
    public String getLocationId() {
        return null;
    }

    @Override
    public void onViewSlotDetails(String clientId, String locationId, String locationName, Machine machine) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_LOCATION_ID", locationId);
        bundle.putString("ARG_LOCATION_NAME", locationName);
        bundle.putParcelable("ARG_MACHINE", machine);
        bundle.putParcelable("ARG_LIVE_STATS", this.liveGamingResults);
        bundle.putParcelable("ARG_LIVE_OPERATIONAL", this.currentOperational);
        this.startActivityClearTop(MachineActivity.class, bundle);
    }

    @Override
    public void onGamingResultsDetails(GamingResults results, Operational operational, Date startDate, Date endDate) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_LIVE_STATS", results);
        bundle.putParcelable("ARG_LIVE_OPERATIONAL", operational);
        // Unlike onSaveInstanceState, the dates go out through formatCacheDate rather than the
        // dd_MM_yyyy pattern.
        bundle.putString("ARG_START_DATE", DateHelper.formatCacheDate(startDate));
        bundle.putString("ARG_END_DATE", DateHelper.formatCacheDate(endDate));
        this.startActivityClearTop(GamingResultsActivity.class, bundle);
    }

    @Override
    public void refreshLiveResults(Operational operational, GamingResults results) {
        // Stores the fragment's figures and redraws only the online and result lines of the
        // header.
        this.currentOperational = operational;
        this.liveGamingResults = results;
        this.setStatistics();
    }

    @Override
    public void onItemClicked(Date startDate, Date endDate) {
        // The picker fragment is reused across taps, and the callback is set again on every open.
        if (pickerFrag == null) {
            pickerFrag = new SublimePickerFragment();
        }
        pickerFrag.setCallback(mFragmentCallback);


        // Options
        pickerOptions = new SublimeOptions();
        pickerOptions.setCanPickDateRange(true);
        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        Calendar cMax = Calendar.getInstance();
        Calendar cMin = Calendar.getInstance();
        // 1 January 2000 becomes the earliest
        // selectable date; the latest is the current moment.
        cMin.set(2000, Calendar.JANUARY, 1);
        pickerOptions.setDateRange(cMin.getTime().getTime(), cMax.getTime().getTime());

        // Preselect the interval currently shown in the picker view
        Calendar calendar = null;

        // The preselection comes from the picker view, not from the method parameters; with no
        // start date nothing is preselected, and a start without an end preselects a single day.
        if (dateIntervalPickerView.getStartDate() != null) {
            calendar = DateHelper.getCalendarFromDate(dateIntervalPickerView.getStartDate());


            if (dateIntervalPickerView.getEndDate() != null) {
                Calendar calendarEndDate = DateHelper.getCalendarFromDate(dateIntervalPickerView.getEndDate());
                pickerOptions.setDateParams(calendar, calendarEndDate);
            } else {
                pickerOptions.setDateParams(new SelectedDate(calendar));
            }
        }


        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        // Skips show when the dialog is already attached, so a second tap does not add it twice.
        if (!pickerFrag.isAdded()) {
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only sign-out is handled here; other items go to the base class.
        if (item.getItemId() == R.id.action_signout) {
            this.onRequestSignOut();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onRequestSignOut() {
        try {
            // A popup still showing from an earlier request is dismissed before a new one is
            // created, so at most one is on screen.
            if (this.confirmationPopup != null && this.confirmationPopup.isAdded()) {
                this.confirmationPopup.dismiss();
            }

            this.confirmationPopup = ConfirmationPopup.newInstance(
                    getString(R.string.warning_title),
                    getString(R.string.confirm_sign_out),
                    getString(R.string.action_cancel),
                    getString(R.string.action_sign_out),
                    null);

            this.confirmationPopup.setCancelable(true);
            // Cancel closes the dialog; confirm signs out and finishes this screen without
            // dismissing the dialog itself.
            this.confirmationPopup.mListener = new ConfirmationPopup.ConfirmationActionHandler() {
                @Override
                public void onCancel(ConfirmationPopup dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(ConfirmationPopup dialog) {
                    onSignOut();
                }
            };

            this.confirmationPopup.show(this.getSupportFragmentManager(), "RationalePermissionPopup");
        } catch (Exception ignored) {
        }
    }

    public void onSignOut() {
        // The session is ended before finish so the user is logged out even though the activity is
        // closing.
        SessionManager.getInstance().logoutUser(MainOverviewActivity.this);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // A second press within the window closes the screen at once and hides the prompt; for
        // example, presses one and a half seconds apart exit, while presses two and a half seconds
        // apart show the prompt again.
        if (backPressedCount == 1) {
            backPressedToast.cancel();
            backPressedCount = 0;
            this.finish();
        } else {
            // The timer runs on its own thread and after two seconds resets the count to zero,
            // ending the window opened by this press.
            backPressedTimer = new Timer();
            backPressedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressedTimer.cancel();
                    backPressedTimer = null;
                    backPressedCount = 0;
                }
            }, 2000L);

            String text = this.instance.getResources().getString(R.string.exit_prompt);
            backPressedToast = Toast.makeText(this.instance, text, Toast.LENGTH_SHORT);
            backPressedToast.show();

            // Raised after the toast is shown, so the next press within two seconds takes the exit
            // branch.
            backPressedCount++;
        }
    }
}
