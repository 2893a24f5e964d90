/*
 * Runs MainOverviewActivity under Robolectric against TestBackend after signing in, and checks the
 * header, the four tabs (main cards, jackpots, top played slots, events), paging, pull to refresh,
 * restoring a recreated screen and the double back press that leaves. setUp hangs a
 * finished-request listener on the Volley queue, so the URL of each answered or cancelled request
 * lands in requests, and requestsTo counts them per endpoint. Each test first calls open, then
 * waits with TestBackend.await for the row count an answer gives, because answers arrive
 * asynchronously. The row helpers scroll a position into view before reading it, since
 * RecyclerView binds only the positions it lays out.
 */
package com.velmemex.revolution.view.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.net.VolleySingleton;
import com.velmemex.revolution.utils.DateHelper;
import com.velmemex.revolution.view.custom.DateIntervalPickerView;
import com.velmemex.revolution.view.custom.actionbar.ActionBarView;
import com.velmemex.revolution.view.gaming_results.GamingResultsActivity;
import com.velmemex.revolution.view.machines.MachineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The company overview against the stand-in, for March 2026 (company-wide: 16 slots, 13 online).
 */
@RunWith(RobolectricTestRunner.class)
public class MainOverviewActivityTest {

  /**
   * Kept beside the activity so a test can recreate the screen; after recreate, activity must be
   * read again from it.
   */
  private ActivityController<MainOverviewActivity> controller;
  private MainOverviewActivity activity;
  /** URLs of the requests answered (or cancelled) since the listener was added. */
  private final List<String> requests = new CopyOnWriteArrayList<>();

  /**
   * Signs in before any activity is built, so the first requests a screen sends already go out
   * signed in.
   */
  @Before
  public void setUp() throws Exception {
    TestBackend.signIn();
    // The queue is read from VolleySingleton's private requestQueue field through reflection, and
    // the listener is added to the instance the singleton returns for the application, which is
    // the queue the screen's requests go through.
    Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
    queue.setAccessible(true);
    ((RequestQueue) queue.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication())))
        .addRequestFinishedListener((Request<Object> request) -> requests.add(request.getUrl()));
  }

  /**
   * Passing null for start leaves both range extras out, so the screen uses its own default range;
   * headerShowsTheRangeAndThePickedRangeReloadsIt relies on that to see the today label.
   */
  private void open(String start, String end) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainOverviewActivity.class);
    if (start != null) {
      intent.putExtra("ARG_START_DATE", start).putExtra("ARG_END_DATE", end);
    }
    // setup() runs the activity through create, start and resume. Calling open again replaces both
    // controller and activity.
    controller = Robolectric.buildActivity(MainOverviewActivity.class, intent).setup();
    activity = controller.get();
  }

  /**
   * Runs the tasks already posted to the main looper, such as layout passes, tab callbacks and
   * fragment transactions, which otherwise wait.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private RecyclerView list() {
    return activity.findViewById(R.id.rv_list);
  }

  /**
   * Counts the adapter's items, not the rows laid out, so it includes positions that are off
   * screen.
   */
  private int rows() {
    return list().getAdapter().getItemCount();
  }

  /** The given row of the visible list, scrolled into view. */
  private View row(int position) {
    // The idle after the scroll lets the layout pass bind the position; without it
    // findViewHolderForAdapterPosition can return null for a row that was off screen.
    list().scrollToPosition(position);
    idle();
    return list().findViewHolderForAdapterPosition(position).itemView;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /**
   * Selecting a tab only posts the work of switching, so idle runs it before the test waits on the
   * new list.
   */
  private void selectTab(int index) {
    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).select();
    idle();
  }

  /** Scrolls to the last row, as the person does to load the next page, and waits for the answer. */
  private void scrollToEnd(int expectedRows) throws Exception {
    // Reaching the last position is what asks for the next page. For example, the top played list
    // grows from 10 rows to 16, and the jackpot history from 11 to 21.
    list().scrollToPosition(rows() - 1);
    TestBackend.await(() -> rows() == expectedRows);
  }

  /**
   * Matching by suffix counts every request to that endpoint whatever comes before its name in the
   * URL.
   */
  private int requestsTo(String endpoint) {
    int count = 0;
    for (String url : requests) if (url.endsWith(endpoint)) count++;
    return count;
  }

  @Test
  public void headerShowsTheRangeAndThePickedRangeReloadsIt() throws Exception {
    // the framework's "today" (DateUtils) reads Robolectric's clock, the screen's reads the real one
    SystemClock.setCurrentTimeMillis(new Date().getTime());
    // With no range given, the start field shows the today label instead of a formatted date.
    open(null, null);
    assertEquals(activity.getString(R.string.today_label), text(R.id.tv_start_date));

    // Reopens the screen with an explicit range; dates go in as dd_MM_yyyy and the header shows
    // them as dd.MM.yyyy.
    open("01_03_2026", "31_03_2026");
    // The main tab always has four cards, so a count of 4 means the answer has been bound.
    TestBackend.await(() -> rows() == 4);
    assertEquals("27,636.27", text(row(0), R.id.tv_current_result_value));
    // the header keeps the live (today's) result whatever the range
    String live = text(R.id.tv_result);
    assertTrue(live.startsWith("Result: "));
    assertEquals("Velmemex Gaming SRL", text(R.id.tv_name));
    assertEquals("Online: 13 out of 16", text(R.id.tv_online));
    assertEquals("01.03.2026", text(R.id.tv_start_date));
    assertEquals("31.03.2026", text(R.id.tv_end_date));

    // Tapping the date area opens the range picker as a dialog fragment tagged SUBLIME_PICKER;
    // idle commits that fragment before it is looked up.
    activity.findViewById(R.id.baseView).performClick();
    idle();
    // DatePicker months count from 0, so month 5 is the sixth month, which the header then shows
    // as 06.
    Dialog picker = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("SUBLIME_PICKER")).getDialog();
    ((DatePicker) picker.findViewById(R.id.dp_start)).updateDate(2026, 5, 1);
    ((DatePicker) picker.findViewById(R.id.dp_end)).updateDate(2026, 5, 30);
    picker.findViewById(R.id.btn_ok).performClick();
    // The count stays 4 across the reload, so the wait also needs the first card's new value; the
    // count alone would pass on the old answer.
    TestBackend.await(() -> rows() == 4 && text(row(0), R.id.tv_current_result_value).equals("24,522.25"));
    assertEquals("01.06.2026", text(R.id.tv_start_date));
    assertEquals("30.06.2026", text(R.id.tv_end_date));
    // The live result in the header is not refetched for the picked range, so it keeps the text it
    // had before.
    assertEquals(live, text(R.id.tv_result));
  }

  @Test
  public void anEndDateSetAloneShowsAsTheDay() throws Exception {
    open(null, null);
    // A fresh picker that has only an end date shows that date in its start field, formatted as
    // DateHelper.formatSimple does.
    DateIntervalPickerView picker = new DateIntervalPickerView(activity);
    Date end = DateHelper.parse("31_03_2026", "dd_MM_yyyy");
    picker.setEndDate(end);
    assertEquals(DateHelper.formatSimple(end), ((TextView) picker.findViewById(R.id.tv_start_date)).getText().toString());
  }

  /**
   * The four cards are, in order, gaming results, jackpots, operational counts and averages, each
   * read from its own row.
   */
  @Test
  public void mainTabShowsTheSumsOpensDetailsAndRefreshes() throws Exception {
    open("01_03_2026", "31_03_2026");
    TestBackend.await(() -> rows() == 4);
    View results = row(0);
    assertEquals("27,636.27", text(results, R.id.tv_current_result_value));
    assertEquals("196,961.69", text(results, R.id.tv_total_in_value));
    assertEquals("172,718.01", text(results, R.id.tv_bill_in_value));
    assertEquals("24,243.68", text(results, R.id.tv_key_in_value));
    assertEquals("169,325.42", text(results, R.id.tv_total_out_value));
    assertEquals("537,426.13", text(results, R.id.tv_total_bet_value));
    assertEquals("509,789.86", text(results, R.id.tv_total_win_value));
    assertEquals("35", text(row(1), R.id.tv_jackpots_paid_value));
    assertEquals("12,392.86", text(row(1), R.id.tv_total_jackpots_value));
    assertEquals("2", text(row(2), R.id.tv_online_locations_value));
    assertEquals("13", text(row(2), R.id.tv_online_slots_value));
    assertEquals("8", text(row(2), R.id.tv_occupancy_value));
    assertEquals("1.54", text(row(3), R.id.tv_average_bet_value));
    assertEquals("348,666", text(row(3), R.id.tv_total_games_value));
    assertEquals("14.03%", text(row(3), R.id.tv_hold_drop_per_value));

    // The details button starts GamingResultsActivity and passes the range on unchanged, in the
    // dd_MM_yyyy form it came in.
    row(0).findViewById(R.id.btn_details).performClick();
    Intent details = shadowOf(activity).getNextStartedActivity();
    assertEquals(GamingResultsActivity.class.getName(), details.getComponent().getClassName());
    assertEquals("01_03_2026", details.getStringExtra("ARG_START_DATE"));
    assertEquals("31_03_2026", details.getStringExtra("ARG_END_DATE"));

    // Counting before the refresh makes the wait below look for exactly one more request, not for
    // any answer at all.
    int before = requestsTo("get_main_results.php");
    // SwipeRefreshLayout's private mListener is read through reflection and called directly, which
    // does what a pull gesture triggers without simulating the touches.
    Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
    refresh.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) refresh.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    TestBackend.await(() -> requestsTo("get_main_results.php") == before + 1);
    assertEquals("27,636.27", text(row(0), R.id.tv_current_result_value));
  }

  @Test
  public void aRestoredTabIsMarkedAndTheFirstTabShowsMainAgain() throws Exception {
    open("01_03_2026", "31_03_2026");
    selectTab(2);
    TestBackend.await(() -> rows() == 10);
    // recreate destroys and rebuilds the activity as a configuration change would, carrying the
    // selected tab over in saved state.
    controller.recreate();
    activity = controller.get();
    // Right after recreation the list or its adapter can still be null, so the wait checks both
    // before counting rows.
    TestBackend.await(() -> list() != null && list().getAdapter() != null && rows() == 10);
    assertEquals("Slot 4", text(row(0), R.id.tv_name));
    assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getSelectedTabPosition());

    // Going back to the first tab must show the four main cards again, not keep the restored slot
    // list.
    selectTab(0);
    TestBackend.await(() -> rows() == 4);
    assertEquals("27,636.27", text(row(0), R.id.tv_current_result_value));
  }

  @Test
  public void jackpotsTabSwitchesBetweenHistoryAndPending() throws Exception {
    open("01_03_2026", "31_03_2026");
    selectTab(1);
    // history: the sticky header, then the hits of March, newest first, 10 a page
    TestBackend.await(() -> rows() == 11);
    // Row 0 is the header, so the newest hit is row 1.
    assertEquals("173.93", text(row(1), R.id.tv_value));
    assertEquals("Mystery Silver", text(row(1), R.id.tv_name));
    assertEquals("29.03.2026", text(row(1), R.id.tv_date));
    // A full first page of 10 hits asks for the next page of 10: 1 header + 20 hits = 21 rows.
    scrollToEnd(21);

    ((RadioButton) activity.findViewById(R.id.tab_pending)).performClick();
    // The pending list has no header row; its first row is already a jackpot.
    TestBackend.await(() -> rows() == 5);
    assertEquals("Mystery Gold", text(row(0), R.id.tv_name));
    assertEquals("1,715.13", text(row(0), R.id.tv_current_value));
  }

  @Test
  public void topPlayedSlotsPageAndOpenTheMachine() throws Exception {
    open("01_03_2026", "31_03_2026");
    selectTab(2);
    TestBackend.await(() -> rows() == 10);
    View top = row(0);
    assertEquals("Slot 4", text(top, R.id.tv_name));
    assertEquals("33,879.38", text(top, R.id.tv_total_bet_value));
    assertEquals("41,701", text(top, R.id.tv_total_games_value));

    // A tap on a slot row starts MachineActivity with the Machine as a parcelable and the location
    // id as a string.
    top.findViewById(R.id.row_view).performClick();
    Intent machine = shadowOf(activity).getNextStartedActivity();
    assertEquals(MachineActivity.class.getName(), machine.getComponent().getClassName());
    assertEquals(1004, ((Machine) machine.getParcelableExtra("ARG_MACHINE")).localId);
    assertEquals("21", machine.getStringExtra("ARG_LOCATION_ID"));
  }

  @Test
  public void eventsFilterByTheChosenChip() throws Exception {
    open("01_03_2026", "31_03_2026");
    selectTab(3);
    TestBackend.await(() -> rows() == 10);
    assertEquals("Door open", text(row(0), R.id.tv_name));

    ActionBarView bar = activity.findViewById(R.id.action_bar);
    // The search field suggests the event names; the loop finds the position of "Power off" in its
    // adapter.
    ListAdapter suggestions = bar.getInputField().getAdapter();
    int powerOff = -1;
    for (int i = 0; i < suggestions.getCount(); i++) if (suggestions.getItem(i).equals("Power off")) powerOff = i;
    // The item-click listener is called directly as a tap on a suggestion would; the code under
    // test is expected not to use the parent or view arguments, which are null here.
    bar.getInputField().getOnItemClickListener().onItemClick(null, null, powerOff, powerOff);
    TestBackend.await(() -> rows() > 0 && text(row(0), R.id.tv_name).equals("Power off"));
    // Every loaded row must be a "Power off" event, and the action bar keeps the chosen name as
    // its value.
    for (int i = 0; i < rows(); i++) assertEquals("Power off", text(row(i), R.id.tv_name));
    assertEquals("Power off", bar.getValue());

    // The action icon clears the filter, bringing back the unfiltered first page of 10 starting
    // with "Door open".
    bar.findViewById(R.id.iv_action_item_icon).performClick();
    TestBackend.await(() -> rows() == 10 && text(row(0), R.id.tv_name).equals("Door open"));

    // Typing a name and sending the search action filters the same way as picking a suggestion.
    bar.displayInput("Bill jam");
    bar.getInputField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    TestBackend.await(() -> rows() > 0 && text(row(0), R.id.tv_name).equals("Bill jam"));
    assertEquals("Bill jam", bar.getValue());
  }

  @Test
  public void backTwiceWithinTwoSecondsLeaves() throws Exception {
    open("01_03_2026", "31_03_2026");
    // The first press only shows the exit toast, and the activity is not finishing.
    activity.onBackPressed();
    assertEquals(activity.getString(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aLateSecondBackPressAsksAgain() throws Exception {
    open("01_03_2026", "31_03_2026");
    activity.onBackPressed();
    // Sleeps 2.3 seconds of real time, past the two-second window, so the second press counts as a
    // new first press and asks again.
    Thread.sleep(2300);
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
  }

  /**
   * A first page of 10 is full, so reaching its end asks for a second; that one holds 6, fewer
   * than 10, so the list grows to 16 and no further page is requested.
   */
  @Test
  public void aFullPageAsksForTheNextAndAShortOneStops() throws Exception {
    open("01_03_2026", "31_03_2026");
    selectTab(2);
    TestBackend.await(() -> rows() == 10);
    scrollToEnd(16);
    TestBackend.await(() -> requestsTo("get_top_played_slots.php") == 2);
    // Scrolling back to the top and then to the end again reaches the end of the list a second
    // time.
    list().scrollToPosition(0);
    idle();
    list().scrollToPosition(rows() - 1);
    // About 30 idle and sleep rounds give a third request, if one were sent, time to be answered
    // before the counts are checked.
    for (int i = 0; i < 30; i++) {
      idle();
      Thread.sleep(10);
    }
    assertEquals(2, requestsTo("get_top_played_slots.php"));
    assertEquals(16, rows());
  }
}
