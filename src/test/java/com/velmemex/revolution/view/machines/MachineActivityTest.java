/*
 * Robolectric tests for the machine screen. Each test reaches it by tapping a top played slot on
 * the location screen with LocationScreensTest's helpers, then builds it from the intent that tap
 * started, with the range overwritten. They check the main, jackpots, events and meters tabs, a
 * second compared range, paging that fails or pauses mid-page, and state kept across recreate. The
 * Volley queue held by VolleySingleton is read by reflection, so tests can stop it to hold
 * requests in flight or listen for finished requests to see which URL was fetched.
 */
package com.velmemex.revolution.view.machines;

import static com.velmemex.revolution.view.location.LocationScreensTest.awaitTexts;
import static com.velmemex.revolution.view.location.LocationScreensTest.idle;
import static com.velmemex.revolution.view.location.LocationScreensTest.pick;
import static com.velmemex.revolution.view.location.LocationScreensTest.selectTab;
import static com.velmemex.revolution.view.location.LocationScreensTest.tapRow;
import static com.velmemex.revolution.view.location.LocationScreensTest.tapTopPlayedSlot;
import static com.velmemex.revolution.view.location.LocationScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;
import com.velmemex.revolution.net.VolleySingleton;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The machine screen for plain slot 1003 ("Slot 3", location 21) and roulette slot 1007, opened
 * from the location's top played slots, over March 2026 unless said otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h5000dp")
public class MachineActivityTest {

  @Before
  public void setUp() throws Exception {
    // Signs in to TestBackend before each test, since the location screen is loaded first every
    // time.
    TestBackend.signIn();
  }

  private static MachineActivity open(String number, String start, String end) throws Exception {
    // Uses the class's tall qualifiers, so every row of a list can be laid out.
    return controller(number, start, end, null).get();
  }

  /** Qualifiers, when given, size the machine screen (the location screen before it keeps the tall one). */
  private static ActivityController<MachineActivity> controller(String number, String start, String end, String qualifiers) throws Exception {
    // The location screen is built and tapped first. Its intent already carries the location and
    // the machine, and only the range is replaced.
    Intent intent = tapTopPlayedSlot(number);
    intent.putExtra("ARG_START_DATE", start).putExtra("ARG_END_DATE", end);
    // Qualifiers change only after the location screen exists, so only the machine screen gets the
    // new size.
    if (qualifiers != null) RuntimeEnvironment.setQualifiers(qualifiers);
    return Robolectric.buildActivity(MachineActivity.class, intent).setup();
  }

  /** A phone-sized screen, where a page of ten rows runs past the bottom. */
  private static final String PHONE = "w480dp-h800dp";

  private static int rows(MachineActivity screen) {
    // Counts adapter rows, including any header or loading row, not only those laid out.
    return ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount();
  }

  /** Scrolls to the top and back to the last row, as a person does to load the next page. */
  private static void scrollToEnd(MachineActivity screen) {
    RecyclerView list = screen.findViewById(R.id.rv_list);
    // Going to the top first makes the jump to the last row a fresh scroll that the list's paging
    // reacts to; each idle lets layout and scroll callbacks run.
    list.scrollToPosition(0);
    idle();
    list.scrollToPosition(rows(screen) - 1);
    idle();
  }

  /** With the backend off the next page fails; back on, the next scroll loads it, and no loading row is left. */
  private static void failNextPageThenLoadIt(MachineActivity screen, int firstPage, int all) throws Exception {
    // Starts only once the first page is in, so the scroll below asks for the second.
    TestBackend.await(() -> rows(screen) == firstPage);
    ShadowToast.reset();
    TestBackend.down();
    try {
      scrollToEnd(screen);
      // This toast text is the one expected while the backend is down.
      TestBackend.await(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      TestBackend.up();
    }
    // Back at firstPage means the loading row added by the scroll was removed.
    assertEquals(firstPage, rows(screen));
    scrollToEnd(screen);
    TestBackend.await(() -> rows(screen) >= all);
    // Waits for at least all rows, then asserts exactly all, so a page loaded twice or a leftover
    // loading row fails.
    assertEquals(all, rows(screen));
  }

  private static RequestQueue queue() throws Exception {
    // requestQueue is private, so reflection reads the instance's queue to stop it or listen to
    // it.
    Field field = VolleySingleton.class.getDeclaredField("requestQueue");
    field.setAccessible(true);
    return (RequestQueue) field.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()));
  }

  /** Holds every request in the queue, as a slow network does, until the queue is started again. */
  private static RequestQueue holdRequests() throws Exception {
    RequestQueue queue = queue();
    // A stopped RequestQueue keeps newly added requests queued without dispatching them until
    // start is called.
    queue.stop();
    return queue;
  }

  /** The screen pauses while the next page is on its way; on resume that page still arrives. */
  private static void pauseDuringNextPage(ActivityController<MachineActivity> controller, int firstPage, int all) throws Exception {
    MachineActivity screen = controller.get();
    TestBackend.await(() -> rows(screen) == firstPage);
    // Requests stay held through the scroll, the pause and the resume. finally restarts the queue,
    // so the page is answered only after resume and the list must then reach all rows.
    RequestQueue queue = holdRequests();
    try {
      scrollToEnd(screen);
      controller.pause().resume();
    } finally {
      queue.start();
    }
    TestBackend.await(() -> rows(screen) == all);
  }

  @Test
  public void mainShowsResultsRewardingAndStatisticsThenComparesASecondRange() throws Exception {
    MachineActivity screen = open("3", "01_03_2026", "31_03_2026");
    awaitTexts(screen, "Slot 3", "2,828.24", "15,727.55", "590.00", "24,619", "17.98%", "5.49%");
    tapRow(withText(screen.findViewById(R.id.action_bar), screen.getString(R.string.choose_date_label)));
    // February 2026 as the compared range; its values show beside the March ones, which stay.
    pick(screen, "COMPARING_SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);
    awaitTexts(screen, "01.02.2026 - 28.02.2026", "1,669.66", "13,468.65", "2,828.24");
  }

  @Test
  public void pickingARangeWhileComparingReloadsTheMainColumnToo() throws Exception {
    MachineActivity screen = open("3", "01_03_2026", "31_03_2026");
    awaitTexts(screen, "2,828.24");
    tapRow(withText(screen.findViewById(R.id.action_bar), screen.getString(R.string.choose_date_label)));
    pick(screen, "COMPARING_SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);
    awaitTexts(screen, "1,669.66");
    screen.findViewById(R.id.baseView).performClick();
    // Picking February as the main range too makes both columns show February: the March figure
    // disappears and the February one appears twice.
    pick(screen, "SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);
    View content = screen.findViewById(android.R.id.content);
    TestBackend.await(() -> withText(content, "2,828.24") == null);
    assertEquals(2, Collections.frequency(awaitTexts(screen, "1,669.66"), "1,669.66"));
  }

  @Test
  public void recreatedScreenMarksTheRestoredTabAndTappingMainShowsIt() throws Exception {
    ActivityController<MachineActivity> controller = controller("3", "01_03_2026", "31_03_2026", null);
    selectTab(controller.get(), 3);
    // recreate gives back the same controller, and get returns the rebuilt activity.
    MachineActivity screen = controller.recreate().get();
    awaitTexts(screen, "51,499.82");
    assertEquals(3, ((TabLayout) screen.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    selectTab(screen, 0);
    awaitTexts(screen, "2,828.24");
  }

  @Test
  public void jackpotsTabPagesThroughTheMachinesHistoryJackpots() throws Exception {
    MachineActivity screen = open("3", "01_01_2026", "30_06_2026");
    selectTab(screen, 1);
    // 14 hits: the newest ten on the first page, the Mystery Gold hit and three more on the next
    List<String> shown = awaitTexts(screen, "338.52", "632.41", "252.71");
    // 13 of the 14 hits are Mystery Silver and the other is the Mystery Gold one, so this count
    // shows both pages were loaded.
    assertEquals(13, Collections.frequency(shown, "Mystery Silver"));
  }

  @Test
  public void eventsTabKeepsOnlyTheEventsOfTheSearchChip() throws Exception {
    MachineActivity screen = open("3", "01_03_2026", "31_03_2026");
    selectTab(screen, 2);
    awaitTexts(screen, "Power on", "Bill jam", "Door open");
    TextView input = screen.findViewById(R.id.et_action_bar_input);
    input.setText("Bill jam");
    // The search action turns the typed text into a chip in the action bar, and the list keeps
    // only the events with that text.
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    View list = screen.findViewById(R.id.rv_list);
    TestBackend.await(() -> withText(list, "Power on") == null && withText(list, "Bill jam") != null);
    assertNotNull(withText(screen.findViewById(R.id.action_bar), "Bill jam"));
  }

  // Jackpots: the header and ten hits, then the header and all 14. Events: ten, then twenty.
  @Test
  public void jackpotsAndEventsNextPageThatFailsLeavesNoLoadingRowAndTheNextScrollLoadsIt() throws Exception {
    // PHONE makes a page overflow the screen, so scrollToEnd reaches the last row and asks for the
    // next page.
    MachineActivity screen = controller("3", "01_01_2026", "30_06_2026", PHONE).get();
    selectTab(screen, 1);
    failNextPageThenLoadIt(screen, 11, 15);
    selectTab(screen, 2);
    failNextPageThenLoadIt(screen, 10, 20);
  }

  @Test
  public void jackpotsAndEventsNextPageCutShortByAPauseArrivesOnResume() throws Exception {
    ActivityController<MachineActivity> controller = controller("3", "01_01_2026", "30_06_2026", PHONE);
    selectTab(controller.get(), 1);
    // Pausing while the next jackpot page is held must not lose it: 11 rows become 15 after
    // resume, and events go from 10 to 20.
    pauseDuringNextPage(controller, 11, 15);
    selectTab(controller.get(), 2);
    pauseDuringNextPage(controller, 10, 20);
  }

  @Test
  public void metersTabShowsTheMachinesMetersAndPickingARangeReloadsIt() throws Exception {
    MachineActivity screen = open("3", "01_03_2026", "31_03_2026");
    selectTab(screen, 3);
    awaitTexts(screen, "Meters", "Novastar", "Hot Fruits 40", "51,499.82", "12,582.02", "24,619");
    screen.findViewById(R.id.baseView).performClick();
    pick(screen, "SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);
    assertFalse(awaitTexts(screen, "44,130.37", "01.02.2026").contains("51,499.82"));
  }

  @Test
  public void metersTabAsksForTheSlotMetersNotTheTopPlayedSlots() throws Exception {
    MachineActivity screen = open("3", "01_03_2026", "31_03_2026");
    awaitTexts(screen, "2,828.24");
    List<String> urls = new CopyOnWriteArrayList<>();
    // Records the URL of each request that finishes after the main tab has loaded; the list allows
    // adds from any thread.
    queue().addRequestFinishedListener((Request<Object> request) -> urls.add(request.getUrl()));
    selectTab(screen, 3);
    awaitTexts(screen, "51,499.82");
    assertEquals(1, urls.size());
    // Selecting the meters tab must make exactly one request, for the slot meters.
    assertTrue(urls.get(0).endsWith("/get_slot_meters.php"));
  }

  @Test
  public void metersFetchCutShortByAPauseHidesItsDialogAndArrivesOnResume() throws Exception {
    ActivityController<MachineActivity> controller = controller("3", "01_03_2026", "31_03_2026", null);
    awaitTexts(controller.get(), "2,828.24");
    // Requests are held so the meters fetch is still in flight when the screen pauses.
    RequestQueue queue = holdRequests();
    try {
      selectTab(controller.get(), 3);
      controller.pause();
      // The progress dialog must be hidden at pause. After resume and the queue's restart, the
      // meters arrive and no dialog is left showing.
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
      controller.resume();
    } finally {
      queue.start();
    }
    awaitTexts(controller.get(), "51,499.82");
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void rouletteMachineShowsItsSlotThenTheMetersOfEveryRouletteSlot() throws Exception {
    MachineActivity screen = open("7", "01_03_2026", "31_03_2026");
    // Slot 7 is the roulette slot 1007; the main tab shows its own figures.
    awaitTexts(screen, "Slot 7", "2,166.26", "413.15");
    selectTab(screen, 3);
    // Its meters tab lists values for every roulette slot, three of them checked here.
    awaitTexts(screen, "50,685.70", "35,537.86", "47,403.97");
  }
}
