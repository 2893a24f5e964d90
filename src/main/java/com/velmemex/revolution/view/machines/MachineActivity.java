/*
 * Shows one machine's detail screen: a header with the machine number, a date interval and live
 * online-slot and result figures, above a four-tab strip whose container holds one tab fragment at
 * a time. Location, machine, live figures, tab and dates come from the launching intent on first
 * load or from saved state afterwards, with dates kept as "dd_MM_yyyy" strings across that round
 * trip. Tab fragments read the shared dates, user and ids back through the callback getters. A
 * date chosen in the picker overwrites startDate and endDate and then makes only the visible tab
 * fetch again.
 */
package com.velmemex.revolution.view.machines;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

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

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles the picker's click action and serves as the callback through which each of the four tab
 * fragments reads this screen's shared state.
 */
public class MachineActivity extends BaseActivity implements DateIntervalPickerView.IDateIntervalPickerActions, OverviewTabFragment.FragmentCallback, HistoryJackpotsTabFragment.FragmentCallback, EventsTabFragment.FragmentCallback, MetersTabFragment.FragmentCallback
{

	private TabLayout tabLayout;
	private TabLayout.Tab tabMain;
	private TabLayout.Tab tabJackpots;
	private TabLayout.Tab tabEvents;
	private TabLayout.Tab tabMeters;
	private FrameLayout contentContainer;

	private TextView tvName;
	private TextView tvOnline;
	private TextView tvResult;
	private DateIntervalPickerView dateIntervalPickerView;
	private String locationId;
	private String locationName;
	private Machine machine;
	/**
	 * Live figures passed in by the launcher; either may be null, and the header then shows zero
	 * for it.
	 */
	private Operational currentOperational;
	private GamingResults liveResults;

	/**
	 * Index of the shown tab, 0 to 3 in the order setupUI adds the tabs; onStart opens the
	 * fragment for it.
	 */
	private int selectedTab;

	/**
	 * The interval every tab fetches for; when no end is given or the end fails to parse, endDate
	 * equals startDate, so the interval covers only the start date.
	 */
	private Date startDate, endDate;

	/**
	 * Each tab's fragment is created on its first selection and kept, so switching back to a tab
	 * reuses the same instance.
	 */
	private OverviewTabFragment overviewTabFragment;
	private HistoryJackpotsTabFragment jackpotsTabFragment;
	private EventsTabFragment eventsTabFragment;
	private MetersTabFragment metersTabFragment;
	/**
	 * One picker instance is reused across clicks; its options are rebuilt each time in
	 * onItemClicked.
	 */
	private SublimePickerFragment pickerFrag;
	private SublimePickerFragment comparingDatesPickerFrag;

	private SublimeOptions pickerOptions;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.AppTheme_Theme2);
		super.onCreate(savedInstanceState);

		// setupUI and setMachineNumber use the bound views and the machine, so both must already be
		// set when these lines run.
		setupUI();
		setMachineNumber();
	}

	@Override
	public void onActivityLoad(Bundle savedInstanceState)
	{
		super.onActivityLoad(savedInstanceState);

		// A null bundle means a fresh launch, so everything is read from the intent and the first
		// tab is chosen; otherwise the values written by onSaveInstanceState are restored.
		if (savedInstanceState == null)
		{
			locationId = getIntent().getStringExtra("ARG_LOCATION_ID");
			locationName = getIntent().getStringExtra("ARG_LOCATION_NAME");
			machine = getIntent().getParcelableExtra("ARG_MACHINE");
			selectedTab = 0;
			liveResults = getIntent().getParcelableExtra("ARG_LIVE_STATS");
			currentOperational = getIntent().getParcelableExtra("ARG_LIVE_OPERATIONAL");
			// A missing or unparsable start date falls back to the current moment, so the screen
			// always has a start.
			try
			{
				if (getIntent().hasExtra("ARG_START_DATE"))
					startDate = DateHelper.parse(getIntent().getStringExtra("ARG_START_DATE"), "dd_MM_yyyy");
				else
					startDate = Calendar.getInstance().getTime();
			} catch (Exception e)
			{
				startDate = Calendar.getInstance().getTime();
			}
			// The end falls back to the start, so an intent with only a start date yields an
			// interval from that date to the same date.
			if (getIntent().hasExtra("ARG_END_DATE"))
			{
				try
				{
					endDate = DateHelper.parse(getIntent().getStringExtra("ARG_END_DATE"), "dd_MM_yyyy");
				} catch (Exception e)
				{
					endDate = startDate;
				}
			}
			else
				endDate = startDate;
		}
		else
		{
			locationId = savedInstanceState.getString("ARG_LOCATION_ID");
			locationName = savedInstanceState.getString("ARG_LOCATION_NAME");
			machine = savedInstanceState.getParcelable("ARG_MACHINE");
			selectedTab = savedInstanceState.getInt("ARG_TAB", 0);
			liveResults = savedInstanceState.getParcelable("ARG_LIVE_STATS");
			currentOperational = savedInstanceState.getParcelable("ARG_LIVE_OPERATIONAL");
			// A restored start that fails to parse becomes now; the end parse below still runs
			// and, if it fails too, copies the start.
			try
			{
				startDate = DateHelper.parse(savedInstanceState.getString("ARG_START_DATE"), "dd_MM_yyyy");
			} catch (Exception e)
			{
				startDate = Calendar.getInstance().getTime();
				endDate = Calendar.getInstance().getTime();
			}
			try
			{
				endDate = DateHelper.parse(savedInstanceState.getString("ARG_END_DATE"), "dd_MM_yyyy");
			} catch (Exception e)
			{
				endDate = startDate;
			}
		}
		// Without a location id the screen cannot continue: it finishes and shows an unknown-error
		// message.
		if (TextUtils.isEmpty(locationId))
		{
			finish();
			showImportantMessage(getString(R.string.unknown_error));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Records the strip's current tab so onActivityLoad restores it into selectedTab.
		outState.putInt("ARG_TAB", tabLayout.getSelectedTabPosition());
		outState.putString("ARG_LOCATION_ID", locationId);
		outState.putString("ARG_LOCATION_NAME", locationName);
		outState.putParcelable("ARG_MACHINE", machine);
		outState.putParcelable("ARG_LIVE_STATS", liveResults);
		outState.putParcelable("ARG_LIVE_OPERATIONAL", currentOperational);
		// Dates are written in the same "dd_MM_yyyy" pattern that onActivityLoad parses; any other
		// pattern would make the restore fall back to the current moment.
		outState.putString("ARG_START_DATE", DateHelper.format(startDate, "dd_MM_yyyy"));
		outState.putString("ARG_END_DATE", DateHelper.format(endDate, "dd_MM_yyyy"));

		super.onSaveInstanceState(outState);
	}

	@Override
	public int getContentView()
	{
		return R.layout.activity_location;
	}

	@Override
	public void bindViews()
	{
		tvName = findViewById(R.id.tv_name);
		tvOnline = findViewById(R.id.tv_online);
		tvResult = findViewById(R.id.tv_result);
		dateIntervalPickerView = findViewById(R.id.dp_date_picker);
		tabLayout = findViewById(R.id.tabLayout);
		contentContainer = findViewById(R.id.content_container);
	}

	@Override
	public String getActivityTitle()
	{
		// A missing or empty location name shows a not-available label as the title.
		return TextUtils.isEmpty(locationName) ? getString(R.string.n_a_label) : locationName;
	}

	private void setupUI()
	{
		// Routes the picker's clicks to onItemClicked on this activity.
		dateIntervalPickerView.setActionsHandler(this);

		// Tabs are added in the order 0 Main, 1 Jackpots, 2 Events, 3 Meters, and onChooseTab and
		// fetchData both index by that order.
		tabMain = tabLayout.newTab();
		tabMain.setCustomView(R.layout.tab_item);
		tabMain.setText(getString(R.string.tab_main));
		tabLayout.addTab(tabMain);

		tabJackpots = tabLayout.newTab();
		tabJackpots.setCustomView(R.layout.tab_item);
		tabJackpots.setText(getString(R.string.tab_jackpots));
		tabLayout.addTab(tabJackpots);

		tabEvents = tabLayout.newTab();
		tabEvents.setCustomView(R.layout.tab_item);
		tabEvents.setText(getString(R.string.tab_events));
		tabLayout.addTab(tabEvents);

		tabMeters = tabLayout.newTab();
		tabMeters.setCustomView(R.layout.tab_item);
		tabMeters.setText(getString(R.string.tab_meters));
		tabLayout.addTab(tabMeters);
		// The strip marks the tab restored in onActivityLoad; onStart shows its content.
		tabLayout.getTabAt(selectedTab).select();

		// The listener is attached after the initial select, so restoring the tab does not start a
		// fragment transaction here.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				onChooseTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Runs on every start, so returning to the screen re-commits the selected tab's fragment
		// and refreshes the header.
		onChooseTab(selectedTab);
		setHeaderData();
	}

	private void setHeaderData()
	{
		setMachineNumber();
		setDateInterval();
		setStatistics();
	}

	private void setDateInterval()
	{
		dateIntervalPickerView.setInterval(startDate, endDate);
	}

	private void setMachineNumber()
	{
		// Dereferences machine, which onActivityLoad fills from the intent or saved state.
		tvName.setText(machine.formatMachineNumber(instance));
	}

	@Override
	public void refreshLiveResults(Operational operational, GamingResults results)
	{

	}

	private void setStatistics()
	{
		setOnlineSlots();
		setTotalResult();
	}

	public void setOnlineSlots()
	{
		// Fills the out-of format with online and total slots, for example 12 and 40; with no
		// operational data both are 0. The label uses the regular font and the value the semibold
		// one.
		UIFormatUtils.formatKeyValue(instance, tvOnline, getString(R.string.online_label), String.format(getString(R.string.format_out_of),
				(currentOperational == null) ? 0 : currentOperational.onlineSlots,
				(currentOperational == null) ? 0 : currentOperational.totalSlots),
				": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
	}

	public void setTotalResult()
	{
		// With no live results the value is formatted from a zero BigDecimal rather than left
		// blank.
		UIFormatUtils.formatKeyValue(instance, tvResult, getString(R.string.result_label), FormatUtils.formatResult((liveResults == null) ? new BigDecimal(0) : liveResults.currentResult), ": ", "fonts/OpenSans-Regular.ttf", "fonts/OpenSans-Semibold.ttf");
	}

	private void onChooseTab(int position)
	{
		// selectedTab is stored before switching so a later fetchData targets the new tab; a
		// position outside 0 to 3 changes no fragment.
		selectedTab = position;
		switch (position)
		{
			case 0:
				onOverviewTab();
				break;
			case 1:
				onJackpotsTab();
				break;
			case 2:
				onEventsTab();
				break;
			case 3:
				onMetersTab();
				break;
		}
	}

	private void fetchData()
	{
		// Only the visible tab reloads, and the jackpot and event fragments receive 0 as their
		// argument. The fragment for selectedTab exists because onChooseTab created it when that
		// tab was shown.
		switch (selectedTab)
		{
			case 0:
				overviewTabFragment.fetchData();
				break;
			case 1:
				jackpotsTabFragment.fetchData(0);
				break;
			case 2:
				eventsTabFragment.fetchData(0);
				break;
			case 3:
				metersTabFragment.fetchData();
				break;
		}
	}

	private void onOverviewTab()
	{
		if (overviewTabFragment == null)
			overviewTabFragment = new OverviewTabFragment();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// replace removes whatever fragment is in content_container, so only one tab's content is
		// attached at a time.
		fragmentTransaction.replace(R.id.content_container, overviewTabFragment);
		fragmentTransaction.commit();
	}

	private void onJackpotsTab()
	{
		if (jackpotsTabFragment == null)
			jackpotsTabFragment = new HistoryJackpotsTabFragment();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.content_container, jackpotsTabFragment);
		fragmentTransaction.commit();
	}

	private void onEventsTab()
	{
		if (eventsTabFragment == null)
			eventsTabFragment = new EventsTabFragment();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.content_container, eventsTabFragment);
		fragmentTransaction.commit();

	}

	private void onMetersTab()
	{
		if (metersTabFragment == null)
			metersTabFragment = new MetersTabFragment();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.content_container, metersTabFragment);
		fragmentTransaction.commit();
	}

	@Override
	public Date getStartDate()
	{
		return startDate;
	}

	@Override
	public Date getEndDate()
	{
		return endDate;
	}

	@Override
	public User getAppUser()
	{
		return appUser;
	}

	@Override
	public String getLocationId()
	{
		return locationId;
	}

	@Override
	public String getRouletteId()
	{
		// Exactly one of getRouletteId and getSlotId returns the machine's localId, chosen by
		// isRouletteSlot; the other returns null.
		return (machine.isRouletteSlot()) ? String.valueOf(machine.localId) : null;
	}

	@Override
	public String getSlotId()
	{
		return (!machine.isRouletteSlot()) ? String.valueOf(machine.localId) : null;
	}

	@Override
	public String getMachineId()
	{
		return String.valueOf(machine.localId);
	}

	@Override
	public void onGamingResultsDetails(GamingResults gamingResults, Operational operational, Date start, Date end)
	{
		// Hands the tab's figures and interval to the gaming results screen; dates here go through
		// formatCacheDate rather than the dd_MM_yyyy pattern used for this screen's own state.
		Bundle bundle = new Bundle();
		bundle.putString("ARG_LOCATION_ID", getLocationId());
		bundle.putString("ARG_LOCATION_NAME", locationName);
		bundle.putParcelable("ARG_LIVE_STATS", gamingResults);
		bundle.putParcelable("ARG_LIVE_OPERATIONAL", operational);
		bundle.putString("ARG_START_DATE", DateHelper.formatCacheDate(start));
		bundle.putString("ARG_END_DATE", DateHelper.formatCacheDate(end));
		startActivityClearTop(GamingResultsActivity.class, bundle);
	}

	/**
	 * Receives the picker's choice; the hour, minute and recurrence arguments are ignored.
	 */
	private SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback()
	{
		@Override
		public void onCancelled()
		{

		}

		@Override
		public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule)
		{
			// A selection with no start date leaves the interval unchanged and fetches nothing.
			if (selectedDate.getStartDate() != null)
			{
				startDate = selectedDate.getStartDate().getTime();
				if (selectedDate.getEndDate() != null)
				{
					dateIntervalPickerView.setInterval(selectedDate.getStartDate().getTime(), selectedDate.getEndDate().getTime());
					endDate = selectedDate.getEndDate().getTime();
				}
				else
				{
					// A single picked day sets both start and end to that day.
					dateIntervalPickerView.setStartDate(selectedDate.getStartDate().getTime());
					endDate = startDate;
				}
				// Reloads only after both dates are set, since the fragments can read them back
				// through getStartDate and getEndDate.
				fetchData();
			}
		}
	};

	@Override
	public void onItemClicked(Date start, Date end)
	{
		if (pickerFrag == null)
			pickerFrag = new SublimePickerFragment();
		pickerFrag.setCallback(mFragmentCallback);

		// Options are rebuilt on every click so the picker opens on the view's current interval.
		pickerOptions = new SublimeOptions();
		pickerOptions.setCanPickDateRange(true);
		pickerOptions.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
		pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_DATE_PICKER);
		Calendar today = Calendar.getInstance();
		Calendar min = Calendar.getInstance();
		// The earliest date is 1 January 2000. The allowed range
		// ends at the current moment.
		min.set(2000, Calendar.JANUARY, 1);
		// Both bounds are passed as epoch milliseconds, so dates after the moment of the click
		// cannot be picked.
		pickerOptions.setDateRange(min.getTime().getTime(), today.getTime().getTime());

		// With no start in the view the picker opens on its default; with a start but no end it
		// preselects that single day.
		if (dateIntervalPickerView.getStartDate() != null)
		{
			Calendar calStart = DateHelper.getCalendarFromDate(dateIntervalPickerView.getStartDate());
			if (dateIntervalPickerView.getEndDate() != null)
			{
				Calendar calEnd = DateHelper.getCalendarFromDate(dateIntervalPickerView.getEndDate());
				pickerOptions.setDateParams(calStart, calEnd);
			}
			else
			{
				SelectedDate selectedDate = new SelectedDate(calStart);
				pickerOptions.setDateParams(selectedDate);
			}
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable("SUBLIME_OPTIONS", pickerOptions);
		pickerFrag.setArguments(bundle);
		pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
		// A second click while the dialog is already added returns here instead of showing it
		// again.
		if (pickerFrag.isAdded())
			return;
		pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
	}
}
