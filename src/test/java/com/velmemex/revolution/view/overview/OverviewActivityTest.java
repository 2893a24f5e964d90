/*
 * Runs OverviewActivity, started with a range in its intent, and checks its header, range cards,
 * date picking, the comparing range, the four tabs and restoring a recreated screen. The expected
 * values are not written into the tests: api posts the same query straight to the backend over
 * HTTP, and money formats its numbers with FormatUtils, so each assertion compares screen text
 * with the backend's own JSON. setUp signs in, builds the activity and waits for the four main
 * cards before each test. row forces a measure and layout at a fixed size so the view holders for
 * the positions read exist.
 */
package com.velmemex.revolution.view.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.utils.FormatUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * OverviewActivity, started directly with a March 2026 range, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

  private ActivityController<OverviewActivity> controller;
  private OverviewActivity activity;
  private RecyclerView list;

  /**
   * Every test starts from the main tab with its four cards bound, so none of them has to wait for
   * the first load itself.
   */
  @Before
  public void setUp() throws Exception {
    TestBackend.signIn();
    Intent intent = new Intent().putExtra("ARG_START_DATE", "01_03_2026").putExtra("ARG_END_DATE", "31_03_2026");
    controller = Robolectric.buildActivity(OverviewActivity.class, intent).setup();
    activity = controller.get();
    list = activity.findViewById(R.id.rv_list);
    TestBackend.await(() -> list.getAdapter().getItemCount() == 4);
  }

  /** The stand-in's answer for the company over the given days. */
  private static Object api(String endpoint, String days) throws Exception {
    // The base URL comes from the revolution.base_url system property. setDoOutput makes the
    // connection send a request body, which HttpURLConnection sends as a POST.
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("revolution.base_url")
        + "/api/1.0/velmemex_10/" + endpoint + ".php").openConnection();
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) {
      // Form-encoded body: fixed db, user and client ids, followed by the range and paging
      // parameters the caller passes in days.
      out.write(("db=casino&user_id=101&client_id=7&" + days).getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = c.getInputStream()) {
      // Only the result member is returned; it is a JSONObject for get_main_results and a
      // JSONArray for the list endpoints, and each caller casts to the type it expects.
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("result");
    }
  }

  /**
   * The first page of the test range, with skip 0 and limit 10, as the screen asks for when a list
   * first loads.
   */
  private static final String MARCH = "start_date=2026-03-01&end_date=2026-03-31&skip=0&limit=10";

  /**
   * A missing key reads as 0 and is formatted with the same FormatUtils.formatResult the screen
   * uses, so the strings can be compared directly.
   */
  private static String money(JSONObject json, String key) {
    return FormatUtils.formatResult(BigDecimal.valueOf(json.optDouble(key, 0)));
  }

  /** The text of the view with the id in the list's row at the position, after a layout pass. */
  private String row(int position, int id) {
    // An exact 1080 by 6000 pixel measure, followed by a layout pass, binds the rows that fit in
    // that height without going through the main looper; a position past that height would have no
    // view holder.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 6000);
    return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private void pullToRefresh() throws Exception {
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
  }

  /** Picks the days (months from 0) in the date picker dialog just shown, and taps OK. */
  private void pick(String tag, int y1, int m1, int d1, int y2, int m2, int d2) {
    // Idling first commits the dialog fragment that the tap posted, so it can be found by tag.
    // Here its views are reached through getView.
    shadowOf(Looper.getMainLooper()).idle();
    View picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    ((DatePicker) picker.findViewById(R.id.dp_start)).updateDate(y1, m1, d1);
    ((DatePicker) picker.findViewById(R.id.dp_end)).updateDate(y2, m2, d2);
    picker.findViewById(R.id.btn_ok).performClick();
  }

  private void selectTab(int index) {
    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void opensWithHeaderAndRangeThenShowsTheRangeCards() throws Exception {
    assertEquals("Velmemex Gaming SRL", text(R.id.tv_name));
    assertEquals("Online: 13 out of 16", text(R.id.tv_online));
    assertTrue(text(R.id.tv_result).startsWith("Result: "));
    assertTrue(text(R.id.tv_start_date).contains("2026"));
    assertTrue(text(R.id.tv_end_date).contains("2026"));

    // The refresh goes out, and the wait runs until the first card shows the backend's own in_out
    // value for the range.
    pullToRefresh();
    JSONObject march = ((JSONObject) api("get_main_results", MARCH)).getJSONObject("gaming_result");
    TestBackend.await(() -> money(march, "in_out").equals(row(0, R.id.tv_current_result_value)));
    assertEquals(money(march, "total_in"), row(0, R.id.tv_total_in_value));

    // a range picked in the date picker replaces the first one
    activity.findViewById(R.id.baseView).performClick();
    // Months count from 0, so 3 is the fourth month, and the request below asks for the same days.
    pick("SUBLIME_PICKER", 2026, 3, 1, 2026, 3, 30);
    JSONObject april = ((JSONObject) api("get_main_results", "start_date=2026-04-01&end_date=2026-04-30"))
        .getJSONObject("gaming_result");
    TestBackend.await(() -> money(april, "in_out").equals(row(0, R.id.tv_current_result_value)));
    // The end date field shows the picked day formatted by DateHelper.formatSimple.
    assertEquals(DateHelper.formatSimple(DateHelper.parse("30_04_2026", "dd_MM_yyyy")), text(R.id.tv_end_date));
  }

  @Test
  public void opensOnTheCardsOfTheRangeItWasGiven() throws Exception {
    JSONObject march = ((JSONObject) api("get_main_results", MARCH)).getJSONObject("gaming_result");
    TestBackend.await(() -> money(march, "in_out").equals(row(0, R.id.tv_current_result_value)));
    assertEquals(money(march, "total_in"), row(0, R.id.tv_total_in_value));
  }

  @Test
  public void compareChipPutsASecondRangeBesideTheFirst() throws Exception {
    // The first chip in the actions row is the one that chooses a comparing range.
    ViewGroup chips = activity.findViewById(R.id.actions_container);
    assertEquals(activity.getString(R.string.choose_date_label),
        ((TextView) chips.getChildAt(0).findViewById(R.id.tv_action_item_name)).getText().toString());
    // The click goes to the chip's root_view, which opens a second picker tagged
    // COMPARING_SUBLIME_PICKER.
    chips.getChildAt(0).findViewById(R.id.root_view).performClick();

    pick("COMPARING_SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);

    JSONObject february = ((JSONObject) api("get_main_results", "start_date=2026-02-01&end_date=2026-02-28"))
        .getJSONObject("gaming_result");
    // The comparing range fills its own value column beside the first range's.
    TestBackend.await(() -> money(february, "in_out").equals(row(0, R.id.tv_current_result_comparing_value)));
    // The picked range replaces the chip's label with the range text, containing " - ", instead of
    // adding a second chip.
    assertEquals(1, chips.getChildCount());
    assertTrue(((TextView) chips.getChildAt(0).findViewById(R.id.tv_action_item_name)).getText().toString()
        .contains(" - "));
  }

  @Test
  public void jackpotsTabSwitchesBetweenHistoryAndPending() throws Exception {
    selectTab(1);
    // The history/pending switch is shown only on the jackpots tab.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.switchContainer).getVisibility());
    JSONArray history = (JSONArray) api("get_history_jackpots", MARCH);
    // the history list opens with its static header row
    TestBackend.await(() -> list.getAdapter().getItemCount() == history.length() + 1);
    // Row 0 is the header, so the first hit in the backend's answer is at row 1.
    assertEquals(money(history.getJSONObject(0).getJSONObject("jackpot"), "hit_value"), row(1, R.id.tv_value));

    activity.findViewById(R.id.tab_pending).performClick();
    JSONArray pending = (JSONArray) api("get_pending_jackpots", MARCH);
    // The adapter type is checked too: the history adapter could have the same count, and the wait
    // must only pass once the pending adapter is in place.
    TestBackend.await(() -> list.getAdapter() instanceof PendingJackpotsAdapter
        && list.getAdapter().getItemCount() == pending.length());
    assertEquals(pending.getJSONObject(0).getJSONObject("jackpot").getString("name"), row(0, R.id.tv_name));
  }

  @Test
  public void topPlayedTabListsTheSlotsOfTheRange() throws Exception {
    selectTab(2);
    JSONArray top = (JSONArray) api("get_top_played_slots", MARCH);
    TestBackend.await(() -> list.getAdapter() instanceof TopPlayedMachinesAdapter
        && list.getAdapter().getItemCount() == top.length());
    // The top played tab hides the action bar; the events tab uses it for search.
    assertEquals(View.GONE, activity.findViewById(R.id.action_bar).getVisibility());
    assertEquals(money(top.getJSONObject(0).getJSONObject("gaming_result"), "total_bet"),
        row(0, R.id.tv_total_bet_value));
  }

  @Test
  public void aRestoredTabIsSelectedAndListedAndTheFirstTabShowsMain() throws Exception {
    selectTab(2);
    JSONArray top = (JSONArray) api("get_top_played_slots", MARCH);
    TestBackend.await(() -> list.getAdapter().getItemCount() == top.length());
    controller.recreate();
    activity = controller.get();
    // Recreation builds new views, so the list field must be read again from the new activity.
    list = activity.findViewById(R.id.rv_list);
    TestBackend.await(() -> list.getAdapter() instanceof TopPlayedMachinesAdapter
        && list.getAdapter().getItemCount() == top.length());
    assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    selectTab(0);
    JSONObject march = ((JSONObject) api("get_main_results", MARCH)).getJSONObject("gaming_result");
    TestBackend.await(() -> money(march, "in_out").equals(row(0, R.id.tv_current_result_value)));
  }

  @Test
  public void eventsTabListsEventsAndOpensTheSearchInput() throws Exception {
    selectTab(3);
    JSONArray events = (JSONArray) api("get_all_events", MARCH);
    TestBackend.await(() -> list.getAdapter() instanceof EventsAdapter
        && list.getAdapter().getItemCount() == events.length());
    // The backend names the event's name field "nume", and that value is what the row shows as its
    // name.
    assertEquals(events.getJSONObject(0).getJSONObject("event").getString("nume"), row(0, R.id.tv_name));

    assertEquals(activity.getString(R.string.search_label), text(R.id.tv_action_name));
    // The bar starts on the search label; tapping its action icon shows the text input.
    activity.findViewById(R.id.iv_action_bar_action).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.et_action_bar_input).getVisibility());
  }
}
