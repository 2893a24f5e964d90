/*
 * Runs StatisticsActivity and LocationStatisticsActivity through their real tab fragments against
 * TestBackend, checking the measure tabs, bar scaling, grouping by manufacturer or by month,
 * refresh with the backend down and back up, loads cut short by lifecycle changes, a failed later
 * page, picking a range and the location theme. The Config qualifier gives a 2400dp tall screen,
 * so every row of these short lists is laid out at once and rows can read all children. start
 * passes the tab, location, range and the live header values as extras and waits until every row
 * is laid out. rows reads each row's label and shown value, and fill reads the progress of a row's
 * bar.
 */
package com.velmemex.revolution.view.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;
import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.ui.GamingResults;
import com.velmemex.revolution.view.custom.DoubleColoredFillBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The statistics screens through the real activities and fragments against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class StatisticsActivityTest {

  /**
   * Each screen sends its requests as soon as it is set up, so signing in comes first.
   */
  @Before
  public void setUp() throws Exception {
    TestBackend.signIn();
  }

  /** Opens the screen as a Main tab row does, with dates as "dd_MM_yyyy", and waits for the list. */
  private static StatisticsActivity open(Class<? extends StatisticsActivity> screen, int tab, String locationId,
      String start, String end) throws Exception {
    return start(screen, tab, locationId, start, end).get();
  }

  /** As open, but returns the controller, to pause or stop the screen. */
  private static ActivityController<? extends StatisticsActivity> start(Class<? extends StatisticsActivity> screen,
      int tab, String locationId, String start, String end) throws Exception {
    // The header's result and online counts come from these extras: the tests expect "Result:
    // 1,234.50" and "Online: 14 out of 16" exactly as built here.
    GamingResults live = new GamingResults();
    live.currentResult = new BigDecimal("1234.5");
    Operational operational = new Operational();
    operational.onlineSlots = 14;
    operational.totalSlots = 16;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ARG_TAB", tab)
        .putExtra("ARG_LOCATION_ID", locationId).putExtra("ARG_START_DATE", start).putExtra("ARG_END_DATE", end)
        .putExtra("ARG_LIVE_STATS", live).putExtra("ARG_LIVE_OPERATIONAL", operational);
    // tab selects the measure tab the screen opens on, and locationId stays null for the
    // company-wide screen.
    ActivityController<? extends StatisticsActivity> controller = Robolectric.buildActivity(screen, intent).setup();
    awaitRows(controller.get());
    return controller;
  }

  private static RecyclerView list(StatisticsActivity activity) {
    return activity.findViewById(R.id.rv_list);
  }

  /** Waits until the list shows all its rows. */
  private static void awaitRows(StatisticsActivity activity) throws Exception {
    TestBackend.await(() -> {
      RecyclerView list = list(activity);
      return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
          && list.getChildCount() == list.getAdapter().getItemCount();
    });
  }

  /** Each row as "label|shown value". */
  private static List<String> rows(StatisticsActivity activity) {
    List<String> rows = new ArrayList<>();
    RecyclerView list = list(activity);
    for (int i = 0; i < list.getChildCount(); i++) {
      ViewGroup row = (ViewGroup) list.getChildAt(i);
      TextView label = row.findViewById(R.id.tv_value);
      TextView value = row.getChildAt(1).findViewById(R.id.tv_value);
      rows.add(label.getText() + "|" + value.getText());
    }
    return rows;
  }

  /** The fill of row i's bar (id cpb_value, cpb_positive_value or cpb_negative_value). */
  private static int fill(StatisticsActivity activity, int i, int barId) {
    return ((ProgressBar) list(activity).getChildAt(i).findViewById(barId)).getProgress();
  }

  private static String text(StatisticsActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void selectTab(StatisticsActivity activity, int position) {
    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The by-manufacturer or by-month fragment that shows. */
  private static Fragment shown(StatisticsActivity activity) {
    Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    return tabs.getChildFragmentManager().findFragmentById(R.id.content_container);
  }

  /** Switches to the by-month list of a 2026 range and waits for its twelve rows. */
  private static void showMonths(StatisticsActivity activity) throws Exception {
    ((RadioGroup) activity.findViewById(R.id.rg_group_by)).check(R.id.tab_by_month);
    shadowOf(Looper.getMainLooper()).idle();
    TestBackend.await(() -> list(activity).getAdapter().getItemCount() == 12);
  }

  /**
   * Calls SwipeRefreshLayout's private mListener as a pull would, then idles so the posted work
   * runs.
   */
  private static void pullToRefresh(StatisticsActivity activity) throws Exception {
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void opensOnTheNamedTabWithTheHeaderAndSwitchesMeasures() throws Exception {
    // Tab 2 is "In"; the header name is "Statistics" and the rows are manufacturers in
    // alphabetical order.
    StatisticsActivity activity = open(StatisticsActivity.class, 2, null, "01_03_2026", "31_03_2026");

    TabLayout tabs = activity.findViewById(R.id.tabLayout);
    assertEquals("In", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    assertEquals("Statistics", text(activity, R.id.tv_name));
    assertEquals("Online: 14 out of 16", text(activity, R.id.tv_online));
    assertEquals("Result: 1,234.50", text(activity, R.id.tv_result));
    assertEquals(List.of("Aristo|29,806.31", "EGM Tech|34,957.57", "Igtec|8,064.32", "Interbloc|59,636.70",
        "Novastar|64,496.79"), rows(activity));

    // Tab 4 shows whole counts without decimals.
    selectTab(activity, 4);
    assertEquals(List.of("Aristo|33,379", "EGM Tech|104,046", "Igtec|34,751", "Interbloc|27,357",
        "Novastar|149,133"), rows(activity));

    selectTab(activity, 0);
    // The result tab draws a two-sided DoubleColoredFillBar, since a result can be negative.
    assertTrue(((ViewGroup) list(activity).getChildAt(0)).getChildAt(1) instanceof DoubleColoredFillBar);
    assertEquals("Novastar|11,828.16", rows(activity).get(4));
  }

  @Test
  public void barsScaleToTheLargestValueAndNegativeResultsFillTheLeftSide() throws Exception {
    // On 26 March 2026 Interbloc lost 108.67 and Novastar won the most, 784.77.
    StatisticsActivity activity = open(StatisticsActivity.class, 0, null, "26_03_2026", "26_03_2026");
    assertEquals("Interbloc|-108.67", rows(activity).get(3));
    // The only loss fills its left bar to 100, not 13 (108.67 / 784.77 ≈ 0.138), so losses are not
    // scaled against the largest win.
    assertEquals(100, fill(activity, 3, R.id.cpb_negative_value));
    assertEquals(0, fill(activity, 3, R.id.cpb_positive_value));
    assertEquals(100, fill(activity, 4, R.id.cpb_positive_value));
    // 36.12 / 784.77 ≈ 0.046, that is 4.6%, shown as 4, so the fill is rounded down rather than to
    // the nearest.
    assertEquals(4, fill(activity, 2, R.id.cpb_positive_value)); // Igtec 36.12 of 784.77
    assertEquals(0, fill(activity, 2, R.id.cpb_negative_value));

    selectTab(activity, 1); // Bet: Novastar 6,430.57 is the largest
    assertEquals(100, fill(activity, 4, R.id.cpb_value));
    // 3,448.26 / 6,430.57 ≈ 0.536, so 53.
    assertEquals(53, fill(activity, 1, R.id.cpb_value)); // EGM Tech 3,448.26
  }

  @Test
  public void switchesToMonthsAndPullToRefreshReloads() throws Exception {
    // A full-year range groups by manufacturer into 5 rows.
    StatisticsActivity activity = open(StatisticsActivity.class, 0, null, "01_01_2026", "31_12_2026");
    assertEquals(5, list(activity).getAdapter().getItemCount());

    ((RadioGroup) activity.findViewById(R.id.rg_group_by)).check(R.id.tab_by_month);
    shadowOf(Looper.getMainLooper()).idle();
    // The month rows run newest first: December is at row 0 and January at row 11.
    TestBackend.await(() -> list(activity).getAdapter().getItemCount() == 12 && list(activity).getChildCount() == 12);
    List<String> months = rows(activity);
    assertEquals("December - 26|21,636.60", months.get(0));
    assertEquals("January - 26|24,869.45", months.get(11));

    // With the backend off, a pull to refresh empties the list and tells why; back on, it reloads.
    TestBackend.down();
    try {
      pullToRefresh(activity);
      TestBackend.await(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
      assertEquals(0, list(activity).getAdapter().getItemCount());
    } finally {
      TestBackend.up();
    }
    pullToRefresh(activity);
    awaitRows(activity);
    // After the outage, the reload shows exactly the rows shown before it.
    assertEquals(months, rows(activity));
  }

  @Test
  public void aLoadCutShortByLeavingTheScreenRunsAgainOnReturn() throws Exception {
    ActivityController<? extends StatisticsActivity> controller = start(StatisticsActivity.class, 0, null,
        "01_01_2026", "31_12_2026");
    StatisticsActivity activity = controller.get();
    ((StatisticsByManufacturerTabFragment) shown(activity)).fetchData(0); // as a pull to refresh does
    // Pausing right after a load starts cuts it short; on resume the load must run again, leaving
    // all 5 rows and no loading dialog showing.
    controller.pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
    awaitRows(activity);
    assertEquals(5, list(activity).getAdapter().getItemCount());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    ((RadioGroup) activity.findViewById(R.id.rg_group_by)).check(R.id.tab_by_month);
    // Runs the pending swap to the by-month fragment now, so the pause below interrupts that
    // fragment's first load.
    shown(activity).getFragmentManager().executePendingTransactions();
    controller.pause().resume();
    TestBackend.await(() -> list(activity).getAdapter().getItemCount() == 12);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void aFailedLaterPageLeavesNoLoadingRow() throws Exception {
    StatisticsActivity activity = open(StatisticsActivity.class, 1, null, "01_01_2026", "31_12_2026");
    showMonths(activity);

    TestBackend.down();
    try {
      ((StatisticsByMonthTabFragment) shown(activity)).fetchData(1);
      TestBackend.await(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
      assertEquals(12, list(activity).getAdapter().getItemCount());

      ((RadioGroup) activity.findViewById(R.id.rg_group_by)).check(R.id.tab_by_manufacturer);
      shadowOf(Looper.getMainLooper()).idle();
      // Clearing the toast makes the wait below see the toast for this second failure, not the one
      // already shown.
      ShadowToast.reset();
      ((StatisticsByManufacturerTabFragment) shown(activity)).fetchData(1);
      TestBackend.await(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
      assertEquals(5, list(activity).getAdapter().getItemCount());
    } finally {
      TestBackend.up();
    }
  }

  @Test
  public void theByMonthListStaysAfterTheAppComesBack() throws Exception {
    ActivityController<? extends StatisticsActivity> controller = start(StatisticsActivity.class, 2, null,
        "01_01_2026", "31_12_2026");
    StatisticsActivity activity = controller.get();
    showMonths(activity);

    // A full background and return cycle must keep the by-month choice, its fragment and its 12
    // rows without a reload.
    controller.pause().stop().restart().start().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(R.id.tab_by_month, ((RadioGroup) activity.findViewById(R.id.rg_group_by)).getCheckedRadioButtonId());
    assertTrue(shown(activity) instanceof StatisticsByMonthTabFragment);
    assertEquals(12, list(activity).getAdapter().getItemCount());
  }

  @Test
  public void pickingADateRangeReloadsTheList() throws Exception {
    StatisticsActivity activity = open(StatisticsActivity.class, 2, null, "01_03_2026", "31_03_2026");

    activity.findViewById(R.id.baseView).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
    ((DatePicker) picker.getDialog().findViewById(R.id.dp_start)).updateDate(2026, 5, 1);
    ((DatePicker) picker.getDialog().findViewById(R.id.dp_end)).updateDate(2026, 5, 30);
    picker.getDialog().findViewById(R.id.btn_ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The count stays 5 across the reload, so the wait also looks for the new first value.
    TestBackend.await(() -> rows(activity).size() == 5 && rows(activity).get(0).equals("Aristo|29,569.67"));

    assertEquals("Novastar|57,853.37", rows(activity).get(4));
    assertEquals("01.06.2026", text(activity, R.id.tv_start_date));
    assertEquals("30.06.2026", text(activity, R.id.tv_end_date));
  }

  @Test
  public void locationStatisticsShowOneLocationInItsOwnTheme() throws Exception {
    // The location screen gets location id "23" and shows only that location's manufacturers.
    StatisticsActivity activity = open(LocationStatisticsActivity.class, 2, "23", "01_06_2026", "30_06_2026");
    assertEquals(List.of("EGM Tech|4,204.44", "Igtec|3,349.23"), rows(activity));

    ((RadioGroup) activity.findViewById(R.id.rg_group_by)).check(R.id.tab_by_month);
    shadowOf(Looper.getMainLooper()).idle();
    // A range inside a single month gives one month row.
    TestBackend.await(() -> rows(activity).size() == 1 && rows(activity).get(0).startsWith("June"));
    assertEquals("June - 26|7,553.67", rows(activity).get(0));

    TypedValue primary = new TypedValue();
    // The location screen applies its own theme, whose colorPrimary resolves to color2.
    activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
    assertEquals(ContextCompat.getColor(activity, R.color.color2), primary.data);
  }
}
