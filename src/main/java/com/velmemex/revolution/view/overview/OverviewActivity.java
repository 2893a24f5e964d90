/*
 * Drives a dashboard screen: a header with the company name, the selected date range, the online
 * slots and today's result, above one RecyclerView whose adapter is swapped by four tabs (main
 * overview, jackpots with a pending/history switch, top played slots, events). Each fetch sends a
 * range-bound request through CasinoRequests, parses the JSON into model objects, refills that
 * tab's list and notifies its adapter. On the main tab a live today-only fetch comes first, and a
 * range fetch follows when the range is not today. An optional compare range, chosen from the
 * action bar, is fetched separately and paired with the primary results in the overview's first
 * row. Request handles are kept in fields so most fetches first cancel everything in flight, which
 * keeps late responses for an old tab or range out, and the tab and range are restored from intent
 * extras or saved state in dd_MM_yyyy form.
 */
package com.velmemex.revolution.view.overview;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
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
import com.velmemex.revolution.model.Event;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.jackpot.HistoryJackpot;
import com.velmemex.revolution.model.jackpot.PendingJackpot;
import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.ActionBarItem;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.ComparedGamingResults;
import com.velmemex.revolution.model.ui.GamingResults;
import com.velmemex.revolution.model.ui.RewardingResults;
import com.velmemex.revolution.model.ui.Statistics;
import com.velmemex.revolution.model.ui.UIEvent;
import com.velmemex.revolution.model.ui.UIHistoryJackpot;
import com.velmemex.revolution.model.ui.UIPendingJackpot;
import com.velmemex.revolution.model.ui.UIStaticHeader;
import com.velmemex.revolution.model.ui.UITopPlayedMachine;
import com.velmemex.revolution.net.CasinoRequests;
import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIFormatUtils;
import com.velmemex.revolution.view.BaseActivity;
import com.velmemex.revolution.view.SplashScreenActivity;
import com.velmemex.revolution.view.custom.DateIntervalPickerView;
import com.velmemex.revolution.view.custom.actionbar.ActionBarView;
import com.velmemex.revolution.view.custom.datepicker.SublimePickerFragment;
import com.velmemex.revolution.view.gaming_results.GamingResultsActivity;
import com.velmemex.revolution.view.machines.MachinesActionHandler;
import com.velmemex.revolution.view.recycler_view.StickHeaderItemDecoration;
import com.velmemex.revolution.view.statistics.StatisticsActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the interval picker's actions, so a tap on the header range arrives in onItemClicked
 * and opens the main range picker.
 */
public class OverviewActivity extends BaseActivity implements DateIntervalPickerView.IDateIntervalPickerActions {
    /**
     * Keys shared by the launching intent's extras and the saved instance state; dates stored
     * under them are dd_MM_yyyy strings, so only the day survives a round trip, not the time of
     * day.
     */
    private static final String ARG_START_DATE = "ARG_START_DATE";
    private static final String ARG_END_DATE = "ARG_END_DATE";
    private static final String ARG_TAB = "ARG_TAB";

    /**
     * Tab indices equal the positions at which setupUI adds the tabs; the tab listener passes
     * tab.getPosition() to onChooseTab, which switches on these values, so the addTab order and
     * these numbers must change together.
     */
    private static final int TAB_MAIN = 0;
    private static final int TAB_JACKPOTS = 1;
    private static final int TAB_TOP_PLAYING_SLOTS = 2;
    private static final int TAB_EVENTS = 3;

    private TextView tvName;
    private TextView tvOnline;
    private TextView tvResult;
    private DateIntervalPickerView dateIntervalPickerView;
    private TabLayout tabLayout;
    private View switchContainer;
    private RadioGroup jackpotsTabGroup;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ActionBarView actionBarView;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Each list is handed to its adapter when created and afterwards only cleared and refilled in
     * place before the adapter is notified; none of these fields is reassigned after its init
     * method runs.
     */
    private List<BaseModel> overviewData;
    private RecyclerView.Adapter mOverviewAdapter;

    private List<BaseModel> topPlayedSlotsData;
    private RecyclerView.Adapter mTopPlayingSlotsAdapter;

    private List<BaseModel> eventsData;
    private RecyclerView.Adapter mEventsAdapter;

    private List<BaseModel> historyJackpotsData;
    private HistoryJackpotsAdapter mHistoryJackpotsAdapter;
    /**
     * Sticky header decoration for the history jackpots list; it is attached only while the
     * history sub-tab is shown and removed when any other tab is opened.
     */
    private StickHeaderItemDecoration historyJackpotHeader;

    private List<BaseModel> pendingJackpotsData;
    private RecyclerView.Adapter mPendingJackpotsAdapter;

    /**
     * Latest parsed sections of the main results response. A section whose key is missing or fails
     * to parse keeps its previous value, because each parse sits in its own try block.
     */
    private Operational currentOperational;
    private GamingResults currentGamingResults;
    /**
     * comparingGamingResults holds the compare range's figures; comparedGamingResults is the pair
     * shown as the overview's first row and is replaced by both setupLiveData and
     * setupComparingData.
     */
    private GamingResults comparingGamingResults;
    private ComparedGamingResults comparedGamingResults;
    private RewardingResults currentRewardingResults;
    private Statistics currentStatistics;
    /**
     * Today's gaming results, written only by fetchLiveResults; the header total always reads this
     * field.
     */
    private GamingResults liveGamingResults;

    /**
     * The selected range. onActivityLoad sets both before any fetch, falling back to the current
     * moment, and endDate falls back to startDate, so a single day has equal start and end.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Index of the active tab, one of the TAB_ constants; fetchData uses it to pick which request
     * to run and setupActionBar to pick which action bar to build.
     */
    private int selectedTab;

    /**
     * Handles of in-flight requests, kept so stopPendingRequests can cancel them;
     * fetchComparingResults is the one fetch that cancels only its own previous request.
     */
    private Request fetchLiveResultsRequest;
    private Request fetchResultsRequest;
    private Request fetchComparingResultsRequest;
    private Request fetchHistoryJackpotsRequest;
    private Request fetchPendingJackpotsRequest;
    private Request fetchTopPlayingSlotsRequest;
    private Request fetchEventsRequest;

    private TabLayout.Tab tabMain;
    private TabLayout.Tab tabJackpots;
    private TabLayout.Tab tabTopPlayingSlots;
    private TabLayout.Tab tabEvents;

    /**
     * defaultCompareItem is the chip shown while no compare range is displayed; dateCompareItem
     * replaces it to show the chosen compare range. Both are created once and reused, so
     * removeActionItem can find them again.
     */
    private ActionBarItem defaultCompareItem;
    private ActionBarItem dateCompareItem;

    /**
     * Rebuilt on every picker opening and shared by both pickers; each fragment receives it
     * through its arguments bundle.
     */
    private SublimeOptions pickerOptions;
    private SublimePickerFragment pickerFrag;
    private SublimePickerFragment comparingDatesPickerFrag;

    /**
     * The compare range; null until the compare picker returns a start date. A single picked day
     * sets both to the same value.
     */
    private Date compareStartDate;
    private Date compareEndDate;

    /**
     * Receives the main range picker's result and applies it to startDate and endDate.
     */
    private SublimePickerFragment.Callback mFragmentCallback =
            new SublimePickerFragment.Callback() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                                    int hourOfDay, int minute,
                                                    SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                    String recurrenceRule) {
                    // A selection without a start date is ignored; otherwise the header view and
                    // both fields are updated and the current tab is refetched.
                    if (selectedDate.getStartDate() != null) {
                        startDate = selectedDate.getStartDate().getTime();
                        if (selectedDate.getEndDate() != null) {
                            dateIntervalPickerView.setInterval(selectedDate.getStartDate().getTime(),
                                    selectedDate.getEndDate().getTime());
                            endDate = selectedDate.getEndDate().getTime();
                        } else {
                            // A single picked day becomes a one-day range with endDate equal to
                            // startDate, which shouldFetchLive then treats as live when that day
                            // is today.
                            dateIntervalPickerView.setStartDate(selectedDate.getStartDate().getTime());
                            endDate = startDate;
                        }
                        // fetchData cancels all pending requests first, so a Volley response for
                        // the old range is not delivered after this.
                        fetchData();
                    }
                }
            };

    /**
     * Receives the compare picker's result; it changes only the compare range, never startDate or
     * endDate.
     */
    private SublimePickerFragment.Callback mCompareDateFragmentCallback =
            new SublimePickerFragment.Callback() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                                    int hourOfDay, int minute,
                                                    SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                    String recurrenceRule) {
                    if (selectedDate.getStartDate() != null) {
                        compareStartDate = selectedDate.getStartDate().getTime();
                        if (selectedDate.getEndDate() != null) {
                            compareEndDate = selectedDate.getEndDate().getTime();
                        } else {
                            compareEndDate = compareStartDate;
                        }
                        // The chip label is updated before the fetch, so it shows the new compare
                        // range even if the request later fails.
                        setComparingDates();
                        fetchComparingResults();
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme affects only views inflated after it, so it is applied before super.onCreate.
        setTheme(R.style.AppTheme_Theme1);
        super.onCreate(savedInstanceState);

        // setupUI uses the bound view fields and selectedTab, so it is called only once
        // super.onCreate has returned.
        setupUI();
    }

    @Override
    public void onActivityLoad(Bundle savedInstanceState) {
        super.onActivityLoad(savedInstanceState);

        // Fresh launch: dates come from intent extras. Recreation: the tab and dates come from the
        // saved bundle.
        if (savedInstanceState == null) {
            // A logout flag finishes this screen and opens the splash screen through
            // startActivityClearTop, without reading any dates.
            if (getIntent().getBooleanExtra("ARG_SHOULD_LOGOUT", false)) {
                finish();
                startActivityClearTop(SplashScreenActivity.class, new Bundle());
            } else {
                selectedTab = TAB_MAIN;
                // Example: with no start extra, startDate is now and endDate equals it; an end
                // extra that fails to parse also falls back to startDate, giving a one-day range.
                if (getIntent().hasExtra(ARG_START_DATE)) {
                    try {
                        startDate = DateHelper.parse(getIntent().getStringExtra(ARG_START_DATE), "dd_MM_yyyy");
                    } catch (Exception ignored) {
                        startDate = Calendar.getInstance().getTime();
                        endDate = startDate;
                    }
                } else {
                    startDate = Calendar.getInstance().getTime();
                    endDate = startDate;
                }

                if (getIntent().hasExtra(ARG_END_DATE)) {
                    try {
                        endDate = DateHelper.parse(getIntent().getStringExtra(ARG_END_DATE), "dd_MM_yyyy");
                    } catch (Exception ignored) {
                        endDate = startDate;
                    }
                } else {
                    endDate = startDate;
                }
            }
        } else {
            // A missing tab key defaults to 0, the main tab.
            selectedTab = savedInstanceState.getInt(ARG_TAB, 0);
            try {
                // If the saved start string is missing or unparseable both dates become now, and
                // the end parse below may still overwrite endDate afterwards.
                startDate = DateHelper.parse(savedInstanceState.getString(ARG_START_DATE), "dd_MM_yyyy");
            } catch (Exception ignored) {
                startDate = Calendar.getInstance().getTime();
                endDate = Calendar.getInstance().getTime();
            }

            try {
                endDate = DateHelper.parse(savedInstanceState.getString(ARG_END_DATE), "dd_MM_yyyy");
            } catch (Exception ignored) {
                endDate = startDate;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tab position is read from the TabLayout itself, and the dates use the same pattern
        // as the parse in onActivityLoad, so the day round-trips unchanged.
        outState.putInt(ARG_TAB, tabLayout.getSelectedTabPosition());
        outState.putString(ARG_START_DATE, DateHelper.format(startDate, "dd_MM_yyyy"));
        outState.putString(ARG_END_DATE, DateHelper.format(endDate, "dd_MM_yyyy"));

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_overview;
    }

    @Override
    public void bindViews() {
        tvName = findViewById(R.id.tv_name);
        tvOnline = findViewById(R.id.tv_online);
        tvResult = findViewById(R.id.tv_result);
        dateIntervalPickerView = findViewById(R.id.dp_date_picker);
        tabLayout = findViewById(R.id.tabLayout);
        switchContainer = findViewById(R.id.switchContainer);
        jackpotsTabGroup = findViewById(R.id.rg_jackpots);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.rv_list);
        actionBarView = findViewById(R.id.action_bar);
    }

    @Override
    public String getActivityTitle() {
        return null;
    }

    @Override
    public void setupToolbar() {
        // getSupportActionBar returns null when no support action bar is attached; the exception
        // is swallowed so the screen still opens without one.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first start fetches live results, then the range's results and a restored tab's
        // list (see fetchLiveResults). Later starts, for example returning from a detail screen,
        // only redraw the header from the cached live values.
        if (liveGamingResults == null) {
            fetchLiveResults();
        } else {
            setHeaderData();
        }
    }

    /**
     * Builds the tabs, list and listeners once per creation. All adapters are created before a tab
     * is chosen, because onChooseTab installs one of them on the RecyclerView.
     */
    private void setupUI() {
        dateIntervalPickerView.setActionsHandler(this);

        // Tabs are added in the TAB_ order; their positions are what the selection listener passes
        // on.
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

        // Only a change of selection switches and reloads; reselecting the current tab does
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onChooseTab(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Builds the action bar for selectedTab as set during load; onChooseTab rebuilds it on
        // every tab change.
        setupActionBar();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        // A thick themed drawable replaces the default divider; the decoration stays for every
        // list this RecyclerView shows.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.thick_divider_theme1));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        initOverviewAdapter();
        initHistoryJackpotAdapter();
        initPendingJackpotAdapter();
        initTopPlayingSlotsAdapter();
        initEventsAdapter();

        // On recreation with a non-main tab, selecting it runs the listener, which applies it. The
        // main tab is chosen explicitly because no selection event would otherwise attach its
        // adapter.
        if (selectedTab == TAB_MAIN) {
            onChooseTab(TAB_MAIN);
        } else {
            tabLayout.getTabAt(selectedTab).select();
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.color1);
        // Pull to refresh reloads only the current tab's data through fetchData, which also stops
        // the spinner immediately.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });

        // Switching between pending and history reruns the jackpots tab setup, which swaps the
        // adapter and fetches that sub-list.
        jackpotsTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onJackpotsTab();
            }
        });
    }

    /**
     * Every call starts from clearAll, so the main tab shows defaultCompareItem here even if a
     * compare range was chosen earlier; compareStartDate and compareEndDate themselves are kept.
     */
    private void setupActionBar() {
        actionBarView.clearAll();
        switch (selectedTab) {
            case TAB_MAIN:
                if (defaultCompareItem == null) {
                    defaultCompareItem = new ActionBarItem(getString(R.string.choose_date_label),
                            ContextCompat.getDrawable(this, R.drawable.ic_chevron_down_boxed),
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
                actionBarView.addActionItem(defaultCompareItem);
                actionBarView.setMode(ActionBarView.Mode.NORMAL);
                actionBarView.setActionIcon(ContextCompat.getDrawable(this, R.drawable.ic_compare));
                actionBarView.setActionBarActionIcon(null);
                actionBarView.setActionName(String.format(getString(R.string.format_action_bar_name), getString(R.string.compare_label)));
                actionBarView.setVisibility(View.VISIBLE);
                break;
            case TAB_JACKPOTS:
                // Both jackpot sub-tabs hide the action bar; with no radio button checked the id
                // is -1 and the visibility is left as it was.
                switch (jackpotsTabGroup.getCheckedRadioButtonId()) {
                    case R.id.tab_pending:
                        actionBarView.setVisibility(View.GONE);
                        break;
                    case R.id.tab_history:
                        actionBarView.setVisibility(View.GONE);
                        break;
                }
                break;
            case TAB_TOP_PLAYING_SLOTS:
                actionBarView.setVisibility(View.GONE);
                break;
            case TAB_EVENTS:
                setupSearchActionBar();
                actionBarView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts the action bar into input mode with an autocomplete field; a chosen suggestion becomes
     * an action item with a cancel icon.
     */
    private void setupSearchActionBar() {
        actionBarView.setActionIcon(ContextCompat.getDrawable(this, R.drawable.ic_search));
        actionBarView.setActionName(String.format(getString(R.string.format_action_bar_name), getString(R.string.search_label)));
        actionBarView.setActionBarActionIcon(ContextCompat.getDrawable(this, R.drawable.ic_input));
        actionBarView.setMode(ActionBarView.Mode.INPUT);
        actionBarView.attachActivity(instance);
        String[] data = {"Android", "iPhone", "WindowsMobile", "Blackberry", "WebOS", "Ubuntu", "Windows7", "Max OS X", "Linux"};

        List<String> wordList = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            wordList.add(data[i]);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, wordList);
        actionBarView.getInputField().setAdapter(adapter);
        // Picking a suggestion closes the input before showing the choice as the action item.
        actionBarView.getInputField().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionBarView.closeInputField();
                actionBarView.setActionItem(new ActionBarItem(adapter.getItem(position).toString(), ContextCompat.getDrawable(instance, R.drawable.ic_cancel)));
            }
        });
        // Tapping the item reopens the input prefilled with its name, its cancel icon removes it,
        // and the action button opens an empty input.
        actionBarView.setActionsHandler(new ActionBarView.ActionsHandler() {
            @Override
            public void onItemClicked(ActionBarItem item) {
                actionBarView.displayInput(item.name);
            }

            @Override
            public void onItemActionClicked(ActionBarItem item) {
                actionBarView.removeActionItem(item);
            }

            @Override
            public void onActionClicked() {
                actionBarView.displayInput(null);
            }

            @Override
            public void onReset() {
            }
        });
    }

    /**
     * The null guards make each init method idempotent: repeated calls keep the same list and
     * adapter instead of replacing them.
     */
    private void initOverviewAdapter() {
        if (overviewData == null) {
            overviewData = new ArrayList<>();
        }
        if (mOverviewAdapter == null) {
            mOverviewAdapter = new OverviewAdapter(this, overviewData, new OverviewAdapter.ActionsHandler() {
                @Override
                public void onGamingResultsDetails() {
                    // Detail screens get today's live results and operational data plus the
                    // selected range in the cache date format, which is not the dd_MM_yyyy format
                    // this screen uses for its own keys.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ARG_LIVE_STATS", liveGamingResults);
                    bundle.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
                    bundle.putString("ARG_START_DATE", DateHelper.formatCacheDate(startDate));
                    bundle.putString("ARG_END_DATE", DateHelper.formatCacheDate(endDate));
                    OverviewActivity.this.startActivityClearTop(GamingResultsActivity.class, bundle);
                }

                @Override
                public void onViewStatistics(String key) {
                    Bundle bundle = new Bundle();
                    // Maps a statistic key to the statistics screen's tab: TOTAL_IN gives 0,
                    // BILL_IN 1, KEY_IN 2, TOTAL_OUT 3. Any other key puts no ARG_TAB into the
                    // bundle.
                    switch (key) {
                        case "KEY_IN":
                            bundle.putInt("ARG_TAB", 2);
                            break;
                        case "BILL_IN":
                            bundle.putInt("ARG_TAB", 1);
                            break;
                        case "TOTAL_IN":
                            bundle.putInt("ARG_TAB", 0);
                            break;
                        case "TOTAL_OUT":
                            bundle.putInt("ARG_TAB", 3);
                            break;
                    }
                    bundle.putParcelable("ARG_LIVE_STATS", liveGamingResults);
                    bundle.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
                    bundle.putString("ARG_START_DATE", DateHelper.formatCacheDate(startDate));
                    bundle.putString("ARG_END_DATE", DateHelper.formatCacheDate(endDate));
                    OverviewActivity.this.startActivityClearTop(StatisticsActivity.class, bundle);
                }
            });
        }
    }

    private void initHistoryJackpotAdapter() {
        if (historyJackpotsData == null) {
            historyJackpotsData = new ArrayList<>();
        }
        if (mHistoryJackpotsAdapter == null) {
            mHistoryJackpotsAdapter = new HistoryJackpotsAdapter(this, historyJackpotsData);
        }
        // A new decoration is built on every call, bound to the history adapter.
        historyJackpotHeader = new StickHeaderItemDecoration(mHistoryJackpotsAdapter);
    }

    private void initPendingJackpotAdapter() {
        if (pendingJackpotsData == null) {
            pendingJackpotsData = new ArrayList<>();
        }
        if (mPendingJackpotsAdapter == null) {
            mPendingJackpotsAdapter = new PendingJackpotsAdapter(this, pendingJackpotsData);
        }
    }

    private void initTopPlayingSlotsAdapter() {
        if (topPlayedSlotsData == null) {
            topPlayedSlotsData = new ArrayList<>();
        }
        if (mTopPlayingSlotsAdapter == null) {
            mTopPlayingSlotsAdapter = new TopPlayedMachinesAdapter(this, topPlayedSlotsData, new MachinesActionHandler() {
                @Override
                public void onSlotDetails(String clientId, String locationId, String locationName, Machine machine) {
                }
            });
        }
    }

    private void initEventsAdapter() {
        if (eventsData == null) {
            eventsData = new ArrayList<>();
        }
        if (mEventsAdapter == null) {
            mEventsAdapter = new EventsAdapter(this, eventsData, null);
        }
    }

    private void onChooseTab(int selectedTab) {
        // selectedTab is stored before setupActionBar runs, because that method reads it to choose
        // the action bar layout.
        this.selectedTab = selectedTab;
        setupActionBar();
        switch (selectedTab) {
            case TAB_MAIN:
                onOverviewTab();
                break;
            case TAB_JACKPOTS:
                onJackpotsTab();
                break;
            case TAB_TOP_PLAYING_SLOTS:
                onTopPlayingTab();
                break;
            case TAB_EVENTS:
                onEventsTab();
                break;
        }
    }

    /**
     * The main tab fetches nothing here; its rows are filled by fetchLiveResults or fetchResults
     * through setOverviewData.
     */
    private void onOverviewTab() {
        switchContainer.setVisibility(View.GONE);
        // The sticky header belongs to the history list only, so each non-history tab removes it.
        if (historyJackpotHeader != null) {
            mRecyclerView.removeItemDecoration(historyJackpotHeader);
        }
        mRecyclerView.setAdapter(mOverviewAdapter);
    }

    private void onJackpotsTab() {
        switchContainer.setVisibility(View.VISIBLE);
        // The checked radio button picks the sub-list, and each selection refetches it for the
        // current range.
        switch (jackpotsTabGroup.getCheckedRadioButtonId()) {
            case R.id.tab_history:
                if (historyJackpotHeader == null) {
                    historyJackpotHeader = new StickHeaderItemDecoration(mHistoryJackpotsAdapter);
                }
                mRecyclerView.addItemDecoration(historyJackpotHeader);
                mRecyclerView.setAdapter(mHistoryJackpotsAdapter);
                fetchHistoryJackpots();
                break;
            case R.id.tab_pending:
                if (historyJackpotHeader != null) {
                    mRecyclerView.removeItemDecoration(historyJackpotHeader);
                }
                mRecyclerView.setAdapter(mPendingJackpotsAdapter);
                fetchPendingJackpots();
                break;
        }
    }

    private void onTopPlayingTab() {
        switchContainer.setVisibility(View.GONE);
        if (historyJackpotHeader != null) {
            mRecyclerView.removeItemDecoration(historyJackpotHeader);
        }
        mRecyclerView.setAdapter(mTopPlayingSlotsAdapter);
        fetchTopPlayingSlots();
    }

    private void onEventsTab() {
        switchContainer.setVisibility(View.GONE);
        if (historyJackpotHeader != null) {
            mRecyclerView.removeItemDecoration(historyJackpotHeader);
        }
        mRecyclerView.setAdapter(mEventsAdapter);
        fetchEvents();
    }

    /**
     * All header pieces read fields, so this can run after any fetch to redraw from the latest
     * values.
     */
    private void setHeaderData() {
        setLocationName();
        setDateInterval();
        setStatistics();
    }

    private void setOverviewData() {
        // Rows are rebuilt in a fixed order: compared gaming results, rewarding, operational,
        // statistics; null sections are skipped, so with only operational data parsed the list has
        // one row.
        overviewData.clear();
        if (comparedGamingResults != null) {
            overviewData.add(comparedGamingResults);
        }
        if (currentRewardingResults != null) {
            overviewData.add(currentRewardingResults);
        }
        if (currentOperational != null) {
            overviewData.add(currentOperational);
        }
        if (currentStatistics != null) {
            overviewData.add(currentStatistics);
        }
        mOverviewAdapter.notifyDataSetChanged();
    }

    private void setLocationName() {
        // TextUtils.isEmpty covers both a null and an empty name, and either shows the n/a label.
        tvName.setText(TextUtils.isEmpty(appUser.company.name)
                ? getString(R.string.n_a_label)
                : appUser.company.name);
    }

    private void setDateInterval() {
        dateIntervalPickerView.setInterval(startDate, endDate);
    }

    private void setStatistics() {
        setOnlineSlots();
        setTotalResult();
    }

    private void setOnlineSlots() {
        // Shows online out of total slots: with 12 online of 40, 12 and 40 are passed to
        // format_out_of; without operational data both are 0.
        UIFormatUtils.formatKeyValue(instance, tvOnline, getString(R.string.online_label),
                currentOperational == null
                        ? String.format(getString(R.string.format_out_of), 0, 0)
                        : String.format(getString(R.string.format_out_of), currentOperational.onlineSlots, currentOperational.totalSlots),
                ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
    }

    private void setTotalResult() {
        // The header total always shows today's live result, not the selected range's, and zero
        // before live data arrives.
        UIFormatUtils.formatKeyValue(instance, tvResult, getString(R.string.result_label),
                FormatUtils.formatResult(liveGamingResults == null ? BigDecimal.ZERO : liveGamingResults.currentResult),
                ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
    }

    /**
     * Loads today's results for the header and overview, then decides which follow-up fetch the
     * range and tab need.
     */
    private void fetchLiveResults() {
        stopPendingRequests();
        showProgressDialog(getString(R.string.please_wait_fetching_data));

        if (fetchLiveResultsRequest != null) {
            fetchLiveResultsRequest.cancel();
        }

        // The live request always covers today to today, regardless of the selected range. Its
        // result goes into liveGamingResults, which onStart uses to decide whether a fetch is
        // needed at all. As it cancels every other request, the range's own results (when the
        // range is not today) and then a restored tab's list are fetched after it.
        fetchLiveResultsRequest = CasinoRequests.getMainResults(this, appUser.externalId,
                appUser.company.externalId, null, null,
                Calendar.getInstance().getTime(), Calendar.getInstance().getTime(), new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String data) {
                        // The dialog is hidden first on every outcome. A JSONException here can
                        // come only from the top-level parse, since each section's own failure is
                        // swallowed.
                        hideProgressDialog();
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                            try {
                                // Only this fetch writes liveGamingResults; the other three
                                // sections share fields with fetchResults, so whichever response
                                // arrives last wins.
                                liveGamingResults = new GamingResults(json.getJSONObject("gaming_result"));
                            } catch (Exception ignored) {
                            }
                            try {
                                currentRewardingResults = new RewardingResults(json.getJSONObject("rewarding_result"));
                            } catch (Exception ignored) {
                            }
                            try {
                                currentOperational = new Operational(json.getJSONObject("operational"));
                            } catch (Exception ignored) {

                            }
                            try {
                                currentStatistics = new Statistics(json.getJSONObject("statistics"));
                            } catch (Exception ignored) {

                            }
                            setHeaderData();
                            setupLiveData();
                            setOverviewData();
                            // With a today range on the main tab nothing more is requested, as the
                            // live figures are already that range's figures. Neither follow-up
                            // loops back: fetchResults, and fetchData on a non-main tab, never
                            // start another live fetch.
                            if (!shouldFetchLive()) {
                                fetchResults();
                            } else if (selectedTab != TAB_MAIN) {
                                fetchData();
                            }
                        } catch (JSONException e) {
                            // A malformed body shows a format error; the header and the overview
                            // rows keep their earlier values.
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                    new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(message)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                });
    }

    private void fetchResults() {
        stopPendingRequests();
        showProgressDialog(getString(R.string.please_wait_fetching_data));

        if (fetchResultsRequest != null) {
            fetchResultsRequest.cancel();
        }

        // Same response shape as the live fetch but for the selected range; its gaming results go
        // to currentGamingResults instead of liveGamingResults.
        fetchResultsRequest = CasinoRequests.getMainResults(this, appUser.externalId,
                appUser.company.externalId, null, null,
                startDate, endDate, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String data) {
                        hideProgressDialog();
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                            try {
                                currentGamingResults = new GamingResults(json.getJSONObject("gaming_result"));
                            } catch (Exception ignored) {
                            }
                            try {
                                currentRewardingResults = new RewardingResults(json.getJSONObject("rewarding_result"));
                            } catch (Exception ignored) {
                            }
                            try {
                                currentOperational = new Operational(json.getJSONObject("operational"));
                            } catch (Exception ignored) {

                            }
                            try {
                                currentStatistics = new Statistics(json.getJSONObject("statistics"));
                            } catch (Exception ignored) {

                            }
                            setHeaderData();
                            // setupLiveData rebuilds the default pair here, replacing any pair an
                            // earlier compare fetch had set.
                            setupLiveData();
                            setOverviewData();
                            // Runs after the main results so a restored non-main tab also gets its
                            // list; fetchData then only fetches that list.
                            if (selectedTab != TAB_MAIN) {
                                fetchData();
                            }
                        } catch (JSONException e) {
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                    new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(message)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                });
    }

    /**
     * It does not call stopPendingRequests, so it can run alongside a range or list request; it
     * cancels only its own previous call.
     */
    private void fetchComparingResults() {
        showProgressDialog(getString(R.string.please_wait_fetching_data));

        if (fetchComparingResultsRequest != null) {
            fetchComparingResultsRequest.cancel();
        }

        fetchComparingResultsRequest = CasinoRequests.getMainResults(this, appUser.externalId,
                appUser.company.externalId, null, null,
                compareStartDate, compareEndDate, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String data) {
                        hideProgressDialog();
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                            try {
                                // Only gaming_result is read; if it is missing,
                                // comparingGamingResults keeps the previous compare figures.
                                comparingGamingResults = new GamingResults(json.getJSONObject("gaming_result"));
                            } catch (Exception ignored) {
                            }
                            setHeaderData();
                            // Pairs the primary results with the compare results, replacing the
                            // default pair from setupLiveData.
                            setupComparingData();
                            setOverviewData();
                        } catch (JSONException e) {
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                    new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(message)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                });
    }

    private void fetchHistoryJackpots() {
        showProgressDialog(getString(R.string.please_wait_fetching_data));
        stopPendingRequests();

        // The handle is overwritten without its own cancel because stopPendingRequests has just
        // cancelled the previous one.
        fetchHistoryJackpotsRequest = CasinoRequests.getHistoryJackpots(OverviewActivity.this,
                appUser.externalId, appUser.company.externalId, null, null,
                startDate, endDate, 0, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String data) {
                        hideProgressDialog();
                        // The list is cleared before parsing, so a malformed body leaves an empty
                        // list rather than stale rows.
                        historyJackpotsData.clear();
                        try {
                            JSONArray json = new JSONArray(data);
                            for (int i = 0; i < json.length(); i++) {
                                try {
                                    // Each element needs jackpot, sala and slot objects; an
                                    // element missing any of them is skipped without affecting the
                                    // rest.
                                    historyJackpotsData.add(new UIHistoryJackpot(
                                            new HistoryJackpot(json.getJSONObject(i).getJSONObject("jackpot")),
                                            new Location(json.getJSONObject(i).getJSONObject("sala")),
                                            new Machine(json.getJSONObject(i).getJSONObject("slot"))
                                    ));
                                } catch (Exception ignored) {
                                }
                            }
                            // The static header is prepended only when at least one row parsed:
                            // three valid elements give four items with the header first, and none
                            // gives an empty list.
                            if (!historyJackpotsData.isEmpty()) {
                                historyJackpotsData.add(0, new UIStaticHeader());
                            }
                            mHistoryJackpotsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Notifying even on failure makes the RecyclerView drop the rows
                            // cleared above.
                            mHistoryJackpotsAdapter.notifyDataSetChanged();
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                    new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(message)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                });
    }

    private void fetchPendingJackpots() {
        showProgressDialog(getString(R.string.please_wait_fetching_data));
        stopPendingRequests();

        fetchPendingJackpotsRequest = CasinoRequests.getPendingJackpots(OverviewActivity.this,
                appUser.externalId, appUser.company.externalId, null,
                startDate, endDate, 0, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String data) {
                        hideProgressDialog();
                        pendingJackpotsData.clear();
                        try {
                            JSONArray json = new JSONArray(data);
                            for (int i = 0; i < json.length(); i++) {
                                try {
                                    // Pending rows need jackpot and sala objects; there is no slot
                                    // and no header row here.
                                    pendingJackpotsData.add(new UIPendingJackpot(
                                            new PendingJackpot(json.getJSONObject(i).getJSONObject("jackpot")),
                                            new Location(json.getJSONObject(i).getJSONObject("sala"))
                                    ));
                                } catch (Exception ignored) {
                                }
                            }
                            mPendingJackpotsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            mPendingJackpotsAdapter.notifyDataSetChanged();
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                    new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(message)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                });
    }

    private void fetchTopPlayingSlots() {
        showProgressDialog(getString(R.string.please_wait_fetching_data));
        stopPendingRequests();

        fetchTopPlayingSlotsRequest = CasinoRequests.getTopPlayingMachines(OverviewActivity.this,
                appUser.externalId, appUser.company.externalId, null,
                startDate, endDate, 0, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String data) {
                        hideProgressDialog();
                        topPlayedSlotsData.clear();
                        try {
                            JSONArray json = new JSONArray(data);
                            for (int i = 0; i < json.length(); i++) {
                                try {
                                    // A row needs slot, gaming_result and sala objects; rows keep
                                    // the order of the response array.
                                    topPlayedSlotsData.add(new UITopPlayedMachine(
                                            new Machine(json.getJSONObject(i).getJSONObject("slot")),
                                            new MachineResult(json.getJSONObject(i).getJSONObject("gaming_result")),
                                            new Location(json.getJSONObject(i).getJSONObject("sala"))
                                    ));
                                } catch (Exception ignored) {
                                }
                            }
                            mTopPlayingSlotsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            mTopPlayingSlotsAdapter.notifyDataSetChanged();
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                    new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(message)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                });
    }

    private void fetchEvents() {
        showProgressDialog(getString(R.string.please_wait_fetching_data));
        stopPendingRequests();

        fetchEventsRequest = CasinoRequests.getEvents(OverviewActivity.this,
                appUser.externalId, appUser.company.externalId, null, null,
                startDate, endDate, null, 0, new CloudAPIUtils.APIResult() {
                    @Override
                    public void onSuccess(String data) {
                        hideProgressDialog();
                        eventsData.clear();
                        try {
                            JSONArray json = new JSONArray(data);
                            for (int i = 0; i < json.length(); i++) {
                                try {
                                    // An event row needs event, slot and sala objects; an
                                    // incomplete element is skipped.
                                    eventsData.add(new UIEvent(
                                            new Event(json.getJSONObject(i).getJSONObject("event")),
                                            new Machine(json.getJSONObject(i).getJSONObject("slot")),
                                            new Location(json.getJSONObject(i).getJSONObject("sala"))
                                    ));
                                } catch (Exception ignored) {
                                }
                            }
                            mEventsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            mEventsAdapter.notifyDataSetChanged();
                            showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                    new CloudAPIError("BAD_FORMAT_ERROR")));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance,
                                new CloudAPIError(message)));
                    }

                    @Override
                    public void onFatal(VolleyError error) {
                        hideProgressDialog();
                        showImportantMessage(CloudAPIUtils.getVolleyErrorMessage(instance, error));
                    }
                });
    }

    /**
     * Builds the overview's default pair when no compare result is applied.
     */
    private void setupLiveData() {
        // If neither ranged nor live results have arrived, the method returns early and leaves
        // comparedGamingResults as it was. Otherwise, falling back to the live figures means the ranged
        // branch below always has a non-null primary.
        if (currentGamingResults == null) {
            if (liveGamingResults != null) {
                currentGamingResults = liveGamingResults;
            } else {
                return;
            }
        }
        // For a one-day range of today the live figures are the primary; the second argument is
        // built from the primary together with currentOperational.
        if (startDate.compareTo(endDate) == 0 && DateUtils.isToday(startDate.getTime())) {
            comparedGamingResults = new ComparedGamingResults(liveGamingResults,
                    new GamingResults(liveGamingResults, currentOperational));
        } else {
            comparedGamingResults = new ComparedGamingResults(currentGamingResults,
                    new GamingResults(currentGamingResults, currentOperational));
        }
    }

    private void setupComparingData() {
        // With neither ranged nor live results there is nothing to compare against, so
        // comparedGamingResults stays unchanged.
        if (currentGamingResults == null) {
            if (liveGamingResults != null) {
                currentGamingResults = liveGamingResults;
            } else {
                return;
            }
        }
        if (startDate.compareTo(endDate) == 0 && DateUtils.isToday(startDate.getTime())) {
            // comparingGamingResults may still be null if the compare response had no usable
            // gaming_result and none was set before.
            comparedGamingResults = new ComparedGamingResults(liveGamingResults, comparingGamingResults);
        } else {
            comparedGamingResults = new ComparedGamingResults(currentGamingResults, comparingGamingResults);
        }

    }

    private void fetchData() {
        stopPendingRequests();
        // The pull-to-refresh spinner stops at once; the progress dialog each fetch shows
        // indicates loading instead.
        swipeRefreshLayout.setRefreshing(false);
        switch (selectedTab) {
            case TAB_MAIN:
                // A one-day range of today goes through the live fetch, any other range through
                // fetchResults. Example: a one-day range saved and restored parses both ends from
                // equal strings to equal values, so if that day is today it goes live.
                if (shouldFetchLive()) {
                    fetchLiveResults();
                } else {
                    fetchResults();
                }
                break;
            case TAB_JACKPOTS:
                switch (jackpotsTabGroup.getCheckedRadioButtonId()) {
                    case R.id.tab_pending:
                        fetchPendingJackpots();
                        break;
                    case R.id.tab_history:
                        fetchHistoryJackpots();
                        break;
                }
                break;
            case TAB_TOP_PLAYING_SLOTS:
                fetchTopPlayingSlots();
                break;
            case TAB_EVENTS:
                fetchEvents();
                break;
        }
    }

    private boolean shouldFetchLive() {
        // Equality compares milliseconds, so a start and end on the same day but at different
        // times count as a range and use fetchResults.
        return startDate.compareTo(endDate) == 0 && DateUtils.isToday(startDate.getTime());
    }

    /**
     * Cancels all seven tracked requests, including the compare request that fetchComparingResults
     * leaves running.
     */
    private void stopPendingRequests() {
        if (fetchLiveResultsRequest != null) {
            fetchLiveResultsRequest.cancel();
        }
        if (fetchResultsRequest != null) {
            fetchResultsRequest.cancel();
        }
        if (fetchComparingResultsRequest != null) {
            fetchComparingResultsRequest.cancel();
        }
        if (fetchHistoryJackpotsRequest != null) {
            fetchHistoryJackpotsRequest.cancel();
        }
        if (fetchPendingJackpotsRequest != null) {
            fetchPendingJackpotsRequest.cancel();
        }
        if (fetchTopPlayingSlotsRequest != null) {
            fetchTopPlayingSlotsRequest.cancel();
        }
        if (fetchEventsRequest != null) {
            fetchEventsRequest.cancel();
        }
    }

    protected String getComparingDateValue() {
        StringBuilder stringBuilder = new StringBuilder();
        // Requires compareStartDate to be set; a missing end, or an end equal to the start, is
        // shown as a single day.
        if (compareEndDate == null || compareStartDate.compareTo(compareEndDate) == 0) {
            if (DateUtils.isToday(compareStartDate.getTime())) {
                // Example: a single day that is today shows the today label; a range ending today
                // shows the formatted start, then " - ", then the today label. The start of a
                // range is always shown formatted.
                return getString(R.string.today_label);
            } else {
                return DateHelper.formatSimple(compareStartDate);
            }
        } else {
            stringBuilder.append(DateHelper.formatSimple(compareStartDate));
            stringBuilder.append(" - ");
            if (DateUtils.isToday(compareEndDate.getTime())) {
                stringBuilder.append(getString(R.string.today_label));
            } else {
                stringBuilder.append(DateHelper.formatSimple(compareEndDate));
            }
            return stringBuilder.toString();
        }
    }

    protected void setComparingDates() {
        String compareInterval = getComparingDateValue();
        // The date item is built once; later calls only change its name, so its handler stays the
        // same object.
        if (dateCompareItem == null) {
            dateCompareItem = new ActionBarItem();
            dateCompareItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_cancel);

            dateCompareItem.actionHandler = new ActionBarItem.ActionHandler() {
                @Override
                public void onItemClicked(ActionBarItem item) {
                    showComparingDatePicker();
                }

                @Override
                public void onItemActionClicked(ActionBarItem item) {
                    // Cancelling swaps back to the default chip but keeps compareStartDate and
                    // compareEndDate, so the picker reopens on the last compare range and the
                    // overview keeps that pair until setupLiveData next runs.
                    actionBarView.removeActionItem(dateCompareItem);
                    actionBarView.addActionItem(defaultCompareItem);
                }
            };
        }
        dateCompareItem.name = compareInterval;

        // The default chip is removed first, then the date chip with its new name is handed to
        // updateActionItem.
        actionBarView.removeActionItem(defaultCompareItem);
        actionBarView.updateActionItem(dateCompareItem);
    }

    /**
     * Opens the compare range picker, reusing one fragment instance across openings.
     */
    private void showComparingDatePicker() {

        if (comparingDatesPickerFrag == null) {
            comparingDatesPickerFrag = new SublimePickerFragment();
        }
        // The callback is set on every opening, so this fragment always reports to the compare
        // callback.
        comparingDatesPickerFrag.setCallback(mCompareDateFragmentCallback);

        pickerOptions = new SublimeOptions();
        pickerOptions.setCanPickDateRange(true);
        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        // The allowed range runs from the first of January of the year set on min up to now, so
        // future days cannot be picked; min keeps the current time of day.
        Calendar max = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.set(2000, Calendar.JANUARY, 1);
        pickerOptions.setDateRange(min.getTime().getTime(), max.getTime().getTime());

        // Preselects the previous compare range, or a single day when only a start exists; with no
        // compare range yet the picker opens on its own default.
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
        bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);

        comparingDatesPickerFrag.setArguments(bundle);
        comparingDatesPickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        // show is skipped while the fragment is already added, so a second tap while it is open
        // does not add it again.
        if (!comparingDatesPickerFrag.isAdded()) {
            comparingDatesPickerFrag.show(getSupportFragmentManager(), "COMPARING_SUBLIME_PICKER");
        }
    }

    /**
     * Opens the main range picker; its result goes through mFragmentCallback into startDate and
     * endDate.
     */
    @Override
    public void onItemClicked(Date startDate, Date endDate) {
        if (pickerFrag == null) {
            pickerFrag = new SublimePickerFragment();
        }
        pickerFrag.setCallback(mFragmentCallback);

        pickerOptions = new SublimeOptions();
        pickerOptions.setCanPickDateRange(true);
        pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);

        Calendar max = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.set(2000, Calendar.JANUARY, 1);
        pickerOptions.setDateRange(min.getTime().getTime(), max.getTime().getTime());

        // Preselection comes from the interval view, which setDateInterval and the picker callback
        // keep in step with startDate and endDate.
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
        // As with the compare picker, show is skipped while this fragment is already added.
        if (!pickerFrag.isAdded()) {
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    }
}
