/*
 * Robolectric tests that drive three screens and check what they show and which activities they
 * start: results by location, one location, and a location's gaming results. The data comes from
 * TestBackend, which each test signs into first. Screens are built with extras through start,
 * startMarch, controlMarch or locationInMarch. Helpers then find shown texts by walking the view
 * tree, select tabs, tap rows and fill the two-date picker dialog, idling the main looper so
 * posted work lands before the next check. Several helpers are public static so
 * MachineActivityTest reuses them. Pause, stop and recreate go through the ActivityController, and
 * runUntil steps the looper one task at a time to catch a request in flight.
 */
package com.velmemex.revolution.view.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.view.location.gaming_results.GamingResultsActivity;
import com.velmemex.revolution.view.location.gaming_results.ResultsByMachineTabFragment;
import com.velmemex.revolution.view.machines.MachineActivity;
import com.velmemex.revolution.view.statistics.LocationStatisticsActivity;

import org.json.JSONArray;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Results by location, the location screen and its gaming results, for location 21 in March 2026
 * unless said otherwise. The tall screen lets every row of a list be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h5000dp")
public class LocationScreensTest {

  /**
   * An address text expected as a row of results by location; tapping its row opens location 21,
   * as tappingALocationOpensItWithTheRange checks.
   */
  private static final String BUCURESTI = "Bd. Unirii 12, Bucuresti, Romania";

  @Before
  public void setUp() throws Exception {
    // Signs in to TestBackend before each test, so every screen below starts from that state.
    TestBackend.signIn();
  }

  /**
   * Builds the activity from an intent whose extras are taken from the varargs in key, value
   * pairs, and runs it through setup to a resumed, visible screen. extras must have an even
   * length: ("A", "1", "B", "2") gives two string extras, while an odd count makes extras[i + 1]
   * throw ArrayIndexOutOfBoundsException.
   */
  public static <T extends Activity> T start(Class<T> type, String... extras) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
    for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /**
   * Opens the screen for the given location id and range 1 to 31 March 2026, with dates written as
   * day_month_year.
   */
  public static <T extends Activity> T startMarch(Class<T> type, String location) {
    return start(type, "ARG_LOCATION_ID", location, "ARG_LOCATION_NAME", "Grand Casino Bucuresti",
        "ARG_START_DATE", "01_03_2026", "ARG_END_DATE", "31_03_2026");
  }

  /** As startMarch, but hands back the controller, to recreate the screen as a rotation does. */
  public static <T extends Activity> ActivityController<T> controlMarch(Class<T> type, String location) {
    // Unlike startMarch, no ARG_LOCATION_NAME extra is put here.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ARG_LOCATION_ID", location)
        .putExtra("ARG_START_DATE", "01_03_2026").putExtra("ARG_END_DATE", "31_03_2026");
    // setup has already run, so the caller gets a resumed screen and can call recreate, pause or
    // resume on the controller.
    return Robolectric.buildActivity(type, intent).setup();
  }

  /**
   * Collects the text of every shown TextView under view, depth first in layout order, with the
   * view itself first. isShown drops views that are hidden or sit under a hidden parent. Button
   * and EditText extend TextView, so their texts count too. Tests use the order to check that one
   * row comes before another.
   */
  private static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
    // The instanceof test in the loop condition ends the loop at once for a leaf view, so only
    // groups are walked.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }

  public static View withText(View view, String text) {
    // Returns the first shown TextView, depth first, whose text equals text, or null if none does.
    // contentEquals compares the characters of the CharSequence, so styled text matches too.
    if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = withText(((ViewGroup) view).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  /** Waits until the screen shows all the texts, and returns what it shows. */
  public static List<String> awaitTexts(Activity activity, String... expected) throws Exception {
    // The content frame holds the views set by setContentView, so texts are read from there.
    View root = activity.findViewById(android.R.id.content);
    try {
      // Polls until every expected text is among the shown ones; a text listed twice in expected
      // needs only one match.
      TestBackend.await(() -> texts(root).containsAll(List.of(expected)));
    } catch (AssertionError e) {
      // When await gives up with an AssertionError, it is rethrown with the texts that were shown,
      // so a failure reports what the screen held.
      throw new AssertionError("shown: " + texts(root), e);
    }
    // Texts are read again after the wait, so the list matches the screen at return.
    return texts(root);
  }

  public static void idle() {
    // Runs every task already due on the main looper without moving the clock, so layouts, adapter
    // updates and other posted work run before the caller checks.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void selectTab(Activity activity, int position) {
    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
    // Selecting the tab fires the TabLayout listener, and idling lets the switch of content run.
    // getTabAt gives null for a position past the last tab, which would throw above.
    idle();
  }

  /** Taps the row holding the view: its nearest ancestor that listens for clicks. */
  public static void tapRow(View view) {
    while (!view.hasOnClickListeners()) view = (View) view.getParent();
    // The loop above climbs from the view to its nearest ancestor with a click listener, so
    // tapping a row's text clicks the row. If no ancestor listens, the climb ends in a cast or
    // null exception. idle then lets what the click posts run.
    view.performClick();
    idle();
  }

  /** Picks start..end (year, month 0-11, day) in the picker shown under the tag and presses OK. */
  public static void pick(FragmentActivity activity, String tag, int... ymdYmd) {
    // Idles first because a dialog shown by a preceding click is added by a posted fragment
    // transaction and can't be found by tag before it runs. Months count from 0, so (2026, 1, 1,
    // 2026, 1, 28) picks 1 to 28 February 2026, shown as 01.02.2026 and 28.02.2026.
    idle();
    // tag is SUBLIME_PICKER for the main range or COMPARING_SUBLIME_PICKER for the compared one.
    // If nothing was shown under it, findFragmentByTag gives null and the next lines fail.
    DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    ((DatePicker) picker.getDialog().findViewById(R.id.dp_start)).updateDate(ymdYmd[0], ymdYmd[1], ymdYmd[2]);
    ((DatePicker) picker.getDialog().findViewById(R.id.dp_end)).updateDate(ymdYmd[3], ymdYmd[4], ymdYmd[5]);
    // OK is pressed only after both pickers are set; the idle that follows lets the reload it
    // triggers start.
    picker.getDialog().findViewById(R.id.btn_ok).performClick();
    idle();
  }

  /** Opens the machine with that number from location 21's top played slots. */
  public static Intent tapTopPlayedSlot(String number) throws Exception {
    // Tab 2 of the location screen lists the top played slots, whose rows read "Slot " plus the
    // number, so "3" finds "Slot 3".
    LocationActivity screen = startMarch(LocationActivity.class, "21");
    selectTab(screen, 2);
    awaitTexts(screen, "Slot " + number);
    tapRow(withText(screen.findViewById(R.id.content_container), "Slot " + number));
    // Only the intent the tap started is returned, with no machine screen built, so callers can
    // add extras before building it themselves.
    return shadowOf(screen).getNextStartedActivity();
  }

  // ------------------------------------------------------------------ results by location

  private static ActivityController<com.velmemex.revolution.view.gaming_results.GamingResultsActivity> resultsByLocationController() {
    // Results by location use a different GamingResultsActivity from the per-location one imported
    // above, hence the full name. Only the range extras are given, with no location id.
    return Robolectric.buildActivity(com.velmemex.revolution.view.gaming_results.GamingResultsActivity.class,
        new Intent().putExtra("ARG_START_DATE", "01_03_2026").putExtra("ARG_END_DATE", "31_03_2026")).setup();
  }

  /**
   * The same screen without the controller, for tests that don't recreate it.
   */
  private static FragmentActivity resultsByLocation() {
    return resultsByLocationController().get();
  }

  @Test
  public void resultsByLocationShowResultsThenStatusPerLocation() throws Exception {
    FragmentActivity screen = resultsByLocation();
    // Tab 0 lists results per location, with two locations' addresses and March figures.
    awaitTexts(screen, BUCURESTI, "141,108.92", "18,682.15", "Str. Lapusneanu 40, Iasi, Romania");
    selectTab(screen, 1);
    // Tab 1 shows the status per location, as counts such as 4 out of 5 and an offline mark.
    awaitTexts(screen, "9 out of 9", "4 out of 5", "0 out of 2", "offline");
  }

  @Test
  public void resultsByLocationRecreatedOnStatusKeepItThenTheFirstTabShowsResults() throws Exception {
    ActivityController<com.velmemex.revolution.view.gaming_results.GamingResultsActivity> controller =
        resultsByLocationController();
    selectTab(controller.get(), 1);
    // Waits for the status data before recreating, so the check below is that the rebuilt screen
    // restores tab 1 and loads it again.
    awaitTexts(controller.get(), "9 out of 9");
    controller.recreate();
    FragmentActivity screen = controller.get();
    awaitTexts(screen, "9 out of 9", "4 out of 5", "offline");
    // The restored TabLayout must mark tab 1, not fall back to tab 0.
    assertEquals(1, ((TabLayout) screen.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    selectTab(screen, 0);
    awaitTexts(screen, BUCURESTI, "141,108.92", "18,682.15");
  }

  @Test
  public void pickingARangeReloadsResultsByLocation() throws Exception {
    FragmentActivity screen = resultsByLocation();
    awaitTexts(screen, "18,682.15");
    // baseView opens the main range picker, shown under SUBLIME_PICKER.
    screen.findViewById(R.id.baseView).performClick();
    pick(screen, "SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);
    // Picking 1 to 28 February must replace the March figure, not add to it. The February total
    // and both range ends appear, and 18,682.15 is gone.
    assertFalse(awaitTexts(screen, "16,735.70", "01.02.2026", "28.02.2026").contains("18,682.15"));
  }

  @Test
  public void tappingALocationOpensItWithTheRange() throws Exception {
    FragmentActivity screen = resultsByLocation();
    awaitTexts(screen, BUCURESTI);
    // The tapped row's intent must carry location 21 and the same March range.
    tapRow(withText(screen.findViewById(R.id.rv_list), BUCURESTI));
    Intent intent = shadowOf(screen).getNextStartedActivity();
    assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("21", intent.getStringExtra("ARG_LOCATION_ID"));
    assertEquals("01_03_2026", intent.getStringExtra("ARG_START_DATE"));
    assertEquals("31_03_2026", intent.getStringExtra("ARG_END_DATE"));
  }

  // ------------------------------------------------------------------ location screen

  @Test
  public void locationMainComparesASecondRangeUntilTheChipIsCancelled() throws Exception {
    LocationActivity screen = startMarch(LocationActivity.class, "21");
    // The main tab shows the location name and the March figures before any comparison.
    awaitTexts(screen, "Grand Casino Bucuresti", "18,682.15", "141,108.92");
    View compare = screen.findViewById(R.id.action_bar);
    tapRow(withText(compare, screen.getString(R.string.choose_date_label)));
    // Picking February as the compared range adds a chip with that range to the action bar. The
    // February values then show next to the March ones, which stay.
    pick(screen, "COMPARING_SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);
    awaitTexts(screen, "01.02.2026 - 28.02.2026", "16,735.70", "132,106.00", "18,682.15");

    // The chip is the parent of its range text, and its icon cancels the comparison.
    View chip = (View) withText(compare, "01.02.2026 - 28.02.2026").getParent();
    chip.findViewById(R.id.iv_action_item_icon).performClick();
    // Once cancelled, the choose-date label is back in the action bar.
    awaitTexts(screen, screen.getString(R.string.choose_date_label));
    TextView comparing = screen.findViewById(R.id.tv_current_result_comparing_value);
    // The compared value must stop showing the February figure; await allows for the update to
    // arrive later.
    TestBackend.await(() -> !comparing.getText().toString().equals("16,735.70"));
  }

  @Test
  public void aRecreatedLocationMarksTheRestoredTabAndTab0ShowsMainAgain() throws Exception {
    ActivityController<LocationActivity> controller = controlMarch(LocationActivity.class, "21");
    selectTab(controller.get(), 2);
    // Slot 3 proves tab 2 loaded before recreate.
    awaitTexts(controller.get(), "Slot 3");
    controller.recreate();
    // After recreate the TabLayout must still mark tab 2, its list must load again, and tab 0 must
    // then show the main figures.
    assertEquals(2, ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getSelectedTabPosition());
    awaitTexts(controller.get(), "Slot 3");
    selectTab(controller.get(), 0);
    awaitTexts(controller.get(), "18,682.15", "141,108.92");
  }

  @Test
  public void locationDetailsOpenItsGamingResultsForTheRange() throws Exception {
    LocationActivity screen = startMarch(LocationActivity.class, "21");
    awaitTexts(screen, "18,682.15");
    // btn_details starts GamingResultsActivity for the same location and start date; the test
    // reads the intent and builds no screen from it.
    screen.findViewById(R.id.btn_details).performClick();
    Intent intent = shadowOf(screen).getNextStartedActivity();
    assertEquals(GamingResultsActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("21", intent.getStringExtra("ARG_LOCATION_ID"));
    assertEquals("01_03_2026", intent.getStringExtra("ARG_START_DATE"));
  }

  @Test
  public void inAndOutRowsOpenTheMatchingStatisticsTab() throws Exception {
    LocationActivity screen = startMarch(LocationActivity.class, "21");
    awaitTexts(screen, "18,682.15");
    // Each pair is a row id and the statistics tab it must open: both in rows open tab 2, and
    // total out opens tab 3.
    int[][] rowsAndTabs = {{R.id.total_in_holder, 2}, {R.id.key_in_holder, 2}, {R.id.total_out_holder, 3}};
    for (int[] rowAndTab : rowsAndTabs) {
      screen.findViewById(rowAndTab[0]).performClick();
      // getNextStartedActivity consumes the intent, so each pass reads only the one its own click
      // started.
      Intent intent = shadowOf(screen).getNextStartedActivity();
      assertEquals(LocationStatisticsActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals(rowAndTab[1], intent.getIntExtra("ARG_TAB", -1));
      assertEquals("21", intent.getStringExtra("ARG_LOCATION_ID"));
    }
  }

  @Test
  public void tappingATopPlayedSlotOpensTheMachine() throws Exception {
    Intent intent = tapTopPlayedSlot("3");
    assertEquals(MachineActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("21", intent.getStringExtra("ARG_LOCATION_ID"));
    // The parcelled machine must be slot 1003, the one listed as Slot 3.
    assertEquals(1003, ((Machine) intent.getParcelableExtra("ARG_MACHINE")).localId);
  }

  /** Location 21 in March, with the controller that pauses, stops and resumes it. */
  private static ActivityController<LocationActivity> locationInMarch() {
    // Same extras as startMarch, including the name that controlMarch leaves out.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
        .putExtra("ARG_LOCATION_ID", "21").putExtra("ARG_LOCATION_NAME", "Grand Casino Bucuresti")
        .putExtra("ARG_START_DATE", "01_03_2026").putExtra("ARG_END_DATE", "31_03_2026");
    return Robolectric.buildActivity(LocationActivity.class, intent).setup();
  }

  /** Runs the main looper's tasks one at a time until the condition holds, so no later answer is delivered. */
  private static void runUntil(BooleanSupplier done) {
    // Checks before each task and runs at most 1000 of them, then asserts the condition. Stepping
    // stops right after the task that made it true, so answers queued behind it stay undelivered
    // until the caller pauses or idles.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
    assertTrue(done.getAsBoolean());
  }

  private static boolean progressShown() {
    // True while the latest dialog shown in this test is still showing; the pause tests use it to
    // tell that a first-page fetch is in flight.
    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
  }

  /** Shows the tab with its first page laid out. */
  private static RecyclerView firstPage(Activity screen, int tab) throws Exception {
    selectTab(screen, tab);
    RecyclerView list = screen.findViewById(R.id.rv_list);
    // Waits for at least ten adapter rows and at least one laid-out child, so a first page has
    // arrived and been bound before any scroll.
    TestBackend.await(() -> list.getAdapter().getItemCount() >= 10 && list.getChildCount() > 0);
    return list;
  }

  /** Scrolls to the end until the next page's loading row is added; returns the row count before it. */
  private static int scrollToNextPage(RecyclerView list) {
    int rows = list.getAdapter().getItemCount();
    // Scrolls far past the end so the list reaches its last row.
    list.scrollBy(0, 100000);
    // runUntil stops as soon as the count grows by one, the loading row, before the page request
    // is answered. The count from before is returned: with the backend down it must come back to
    // that, and after resume it must reach rows + 10.
    runUntil(() -> list.getAdapter().getItemCount() == rows + 1);
    return rows;
  }

  @Test
  @Config(qualifiers = "w480dp-h800dp")
  public void aLaterPageOfEventsOrJackpotHistoryThatFailsLeavesNoLoadingRow() throws Exception {
    // The 800dp height makes a first page overflow the screen, so a scroll reaches its end. Tabs 3
    // and 1 are checked in turn.
    LocationActivity screen = startMarch(LocationActivity.class, "21");
    for (int tab : new int[] {3, 1}) {
      RecyclerView list = firstPage(screen, tab);
      ShadowToast.reset();
      // With the backend down the next page fails. finally brings it back so the next tab and
      // later tests aren't affected.
      TestBackend.down();
      try {
        int rows = scrollToNextPage(list);
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A toast marks the failure, and the count back at rows means the loading row was removed.
        assertEquals(rows, list.getAdapter().getItemCount());
      } finally {
        TestBackend.up();
      }
    }
  }

  @Test
  @Config(qualifiers = "w480dp-h800dp")
  public void aLaterPageOfEventsOrJackpotHistoryCutShortByAPauseLoadsOnResume() throws Exception {
    ActivityController<LocationActivity> controller = locationInMarch();
    for (int tab : new int[] {3, 1}) {
      RecyclerView list = firstPage(controller.get(), tab);
      int rows = scrollToNextPage(list);
      // Pausing while the loading row is shown and the page is still unanswered, then resuming,
      // must still end with ten more rows than before. rows + 10 counts the page without the
      // loading row.
      controller.pause().resume();
      TestBackend.await(() -> list.getAdapter().getItemCount() == rows + 10);
    }
  }

  @Test
  public void aFirstPageOfTopPlayedSlotsOrPendingJackpotsCutShortByAPauseLoadsOnResume() throws Exception {
    ActivityController<LocationActivity> controller = locationInMarch();
    LocationActivity screen = controller.get();
    awaitTexts(screen, "18,682.15");
    ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(2).select();
    runUntil(LocationScreensTest::progressShown);
    // Pause and resume while the fetch is in flight; the slots must still load and the dialog must
    // be gone.
    controller.pause().resume();
    awaitTexts(screen, "Slot 3");
    assertFalse(progressShown());

    selectTab(screen, 1);
    // Waits for the jackpots tab's own first load to end, so the next progress seen belongs to the
    // pending list.
    TestBackend.await(() -> !progressShown());
    screen.findViewById(R.id.tab_pending).performClick();
    runUntil(LocationScreensTest::progressShown);
    controller.pause().resume();
    awaitTexts(screen, "Mystery Gold", "Mystery Silver");
    assertFalse(progressShown());
  }

  @Test
  public void theJackpotsTabKeepsThePendingListWhenTheScreenStopsAndStartsAgain() throws Exception {
    ActivityController<LocationActivity> controller = locationInMarch();
    LocationActivity screen = controller.get();
    selectTab(screen, 1);
    screen.findViewById(R.id.tab_pending).performClick();
    awaitTexts(screen, "Mystery Gold", "Mystery Silver");
    // A full stop and restart, not just a pause. Afterwards the pending radio button must still be
    // checked and the list must hold the two pending jackpots.
    controller.pause().stop().restart().resume();
    idle();
    assertEquals(R.id.tab_pending, ((RadioGroup) screen.findViewById(R.id.rg_jackpots)).getCheckedRadioButtonId());
    RecyclerView list = screen.findViewById(R.id.rv_list);
    TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
  }

  // ------------------------------------------------------------------ location gaming results

  private static Activity machineResults(String location) throws Exception {
    Activity screen = startMarch(GamingResultsActivity.class, location);
    // Waits for the Slots heading, which both locations used here show, so callers start from a
    // loaded results list.
    awaitTexts(screen, "Slots");
    return screen;
  }

  @Test
  public void resultsByMachineListTheRouletteTotalThenEachRouletteWithItsSlotsThenPlainSlots() throws Exception {
    List<String> shown = awaitTexts(machineResults("21"), "Roulette 901", "Interbloc 9", "Novastar 3", "-80.09");
    // The roulette total heading comes before the first roulette, and a roulette's slots come
    // before the plain Slots heading.
    assertTrue(shown.indexOf("Roulette") < shown.indexOf("Roulette 901"));
    assertTrue(shown.indexOf("Interbloc 9") < shown.indexOf("Slots"));
    assertTrue(shown.contains("4,321.85"));   // 1007 + 1008 + 1009
    assertTrue(shown.contains("14,360.30"));  // 1001 .. 1006
  }

  @Test
  @Config(qualifiers = "w480dp-h640dp")
  public void resultsDeliveredToTheShownMachineListReachItBeforeAScroll() throws Exception {
    FragmentActivity screen = startMarch(GamingResultsActivity.class, "21");
    awaitTexts(screen, "Roulette 901");
    // The results fragment sits in the activity's content_container and holds the machine fragment
    // in its own content_container.
    Fragment results = screen.getSupportFragmentManager().findFragmentById(R.id.content_container);
    ((ResultsByMachineTabFragment) results.getChildFragmentManager().findFragmentById(R.id.content_container))
        .updateResults(new JSONArray());
    ((RecyclerView) screen.findViewById(R.id.rv_list)).scrollBy(0, 5000);
    idle();
    // After empty results are handed straight to the shown machine fragment and the list scrolls
    // on a 640dp screen, Roulette 901 must no longer be shown.
    assertFalse(awaitTexts(screen, "Slots").contains("Roulette 901"));
  }

  @Test
  public void resultsByManufacturerShowEachSharesOfTheResultThenGamesAndMachines() throws Exception {
    Activity screen = machineResults("21");
    // tab_by_manufacturer switches the gaming results to the per-manufacturer view.
    screen.findViewById(R.id.tab_by_manufacturer).performClick();
    idle();
    List<String> shown = awaitTexts(screen,
        "Novastar", "43.00%", "EGM Tech", "12.00%", "Aristo", "22.00%", "Interbloc", "23.00%");
    int novastar = shown.indexOf("Novastar");
    // Fixed offsets into the shown texts: the fifth and sixth after a manufacturer's name must be
    // a game and its machine count. A change to the row's text views would move them.
    assertEquals(List.of("Pharaoh's Book", "2 out of 2"), shown.subList(novastar + 5, novastar + 7));
    // Machine numbers and game names interleave: No. 2, then its game, then No. 3.
    assertTrue(shown.indexOf("No. 2") < shown.indexOf("Hot Fruits 40"));
    assertTrue(shown.indexOf("Hot Fruits 40") < shown.indexOf("No. 3"));
  }

  @Test
  public void statusByMachineShowsOnlineCreditsAndLastBet() throws Exception {
    Activity screen = machineResults("21");
    selectTab(screen, 1);
    // Tab 1 shows each machine with its online state, credits and last bet.
    awaitTexts(screen, "Roulette 901", "EGM Tech 5", "Online", "257.83", "1.88");
  }

  @Test
  public void aRecreatedGamingResultsMarksTheRestoredTabAndTab0ShowsResultsAgain() throws Exception {
    ActivityController<GamingResultsActivity> controller = controlMarch(GamingResultsActivity.class, "21");
    awaitTexts(controller.get(), "Slots");
    selectTab(controller.get(), 1);
    // The credits and last-bet values prove the status tab loaded before recreate.
    awaitTexts(controller.get(), "257.83", "1.88");
    controller.recreate();
    // The restored TabLayout must mark tab 1, and going back to tab 0 must load the results again.
    assertEquals(1, ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getSelectedTabPosition());
    awaitTexts(controller.get(), "257.83", "1.88");
    selectTab(controller.get(), 0);
    awaitTexts(controller.get(), "Slots", "-80.09");
  }

  @Test
  public void metersByMachineShowMechanicalMetersAndRouletteTotals() throws Exception {
    Activity screen = machineResults("21");
    selectTab(screen, 2);
    // Tab 2 shows the mechanical meters of each slot and the meter totals of each roulette.
    awaitTexts(screen, "Roulette 901", "59,636.70", "55,314.85", "Novastar 3", "354820", "312013");
  }

  @Test
  public void withoutRoulettesOrResultsThereIsNoRouletteRowAndEveryShareIsZero() throws Exception {
    // Location 22 over March 2025 has no roulettes and no results.
    Activity screen = start(GamingResultsActivity.class,
        "ARG_LOCATION_ID", "22", "ARG_START_DATE", "01_03_2025", "ARG_END_DATE", "31_03_2025");
    List<String> shown = awaitTexts(screen, "Slots", "Novastar 1", "EGM Tech 3");
    assertFalse(shown.contains("Roulette"));
    screen.findViewById(R.id.tab_by_manufacturer).performClick();
    idle();
    shown = awaitTexts(screen, "Novastar", "EGM Tech", "0.00%");
    // Any percentage other than 0.00% fails the test.
    assertFalse(shown.stream().anyMatch(text -> text.endsWith("%") && !text.equals("0.00%")));
  }
}
