package com.velmemex.revolution.view.machines;

import static com.velmemex.revolution.view.location.LocationScreensTest.awaitTexts;
import static com.velmemex.revolution.view.location.LocationScreensTest.pick;
import static com.velmemex.revolution.view.location.LocationScreensTest.selectTab;
import static com.velmemex.revolution.view.location.LocationScreensTest.tapRow;
import static com.velmemex.revolution.view.location.LocationScreensTest.tapTopPlayedSlot;
import static com.velmemex.revolution.view.location.LocationScreensTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/**
 * The machine screen for plain slot 1003 ("Slot 3", location 21) and roulette slot 1007, opened
 * from the location's top played slots, over March 2026 unless said otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h5000dp")
public class MachineActivityTest {

  @Before
  public void setUp() throws Exception {
    TestBackend.signIn();
  }

  private static MachineActivity open(String number, String start, String end) throws Exception {
    Intent intent = tapTopPlayedSlot(number);
    intent.putExtra("ARG_START_DATE", start).putExtra("ARG_END_DATE", end);
    return Robolectric.buildActivity(MachineActivity.class, intent).setup().get();
  }

  @Test
  public void mainShowsResultsRewardingAndStatisticsThenComparesASecondRange() throws Exception {
    MachineActivity screen = open("3", "01_03_2026", "31_03_2026");
    awaitTexts(screen, "Slot 3", "2,828.24", "15,727.55", "590.00", "24,619", "17.98%", "5.49%");
    tapRow(withText(screen.findViewById(R.id.action_bar), screen.getString(R.string.choose_date_label)));
    pick(screen, "COMPARING_SUBLIME_PICKER", 2026, 1, 1, 2026, 1, 28);
    awaitTexts(screen, "01.02.2026 - 28.02.2026", "1,669.66", "13,468.65", "2,828.24");
  }

  @Test
  public void jackpotsTabPagesThroughTheMachinesHistoryJackpots() throws Exception {
    MachineActivity screen = open("3", "01_01_2026", "30_06_2026");
    selectTab(screen, 1);
    // 14 hits: the newest ten on the first page, the Mystery Gold hit and three more on the next
    List<String> shown = awaitTexts(screen, "338.52", "632.41", "252.71");
    assertEquals(13, Collections.frequency(shown, "Mystery Silver"));
  }

  @Test
  public void eventsTabKeepsOnlyTheEventsOfTheSearchChip() throws Exception {
    MachineActivity screen = open("3", "01_03_2026", "31_03_2026");
    selectTab(screen, 2);
    awaitTexts(screen, "Power on", "Bill jam", "Door open");
    TextView input = screen.findViewById(R.id.et_action_bar_input);
    input.setText("Bill jam");
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    View list = screen.findViewById(R.id.rv_list);
    TestBackend.await(() -> withText(list, "Power on") == null && withText(list, "Bill jam") != null);
    assertNotNull(withText(screen.findViewById(R.id.action_bar), "Bill jam"));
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
  public void rouletteMachineShowsItsSlotThenTheMetersOfEveryRouletteSlot() throws Exception {
    MachineActivity screen = open("7", "01_03_2026", "31_03_2026");
    awaitTexts(screen, "Slot 7", "2,166.26", "413.15");
    selectTab(screen, 3);
    awaitTexts(screen, "50,685.70", "35,537.86", "47,403.97");
  }
}
