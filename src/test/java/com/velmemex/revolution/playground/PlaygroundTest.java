/*
 * Runs the demo screens in Robolectric, with a user stored in the session before every test. No
 * test touches the screen the way a user would: pullToRefresh calls the refresh layout's private
 * listener through reflection, and layout measures and lays the list out by hand at 1080 pixels
 * wide so that its visible rows get bound. Values that arrive later are reached by advancing the
 * main looper's clock with idleFor. The last test draws the list, then reads the sticky header
 * decoration's cached views through reflection to see which section it pinned.
 */
package com.velmemex.revolution.playground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velmemex.revolution.R;
import com.velmemex.revolution.TestBackend;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The demo screens, each started directly as the manifest declares them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {

  @Before
  public void setUp() throws Exception {
    TestBackend.signIn();
  }

  private static void pullToRefresh(Activity activity) throws Exception {
    // Reaches SwipeRefreshLayout's private listener field by name, so the test depends on that
    // library field keeping the name mListener.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    // Idling runs whatever the refresh posted, so the list is filled before the caller's
    // assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lays the list out so that its visible rows are bound. */
  private static RecyclerView layout(Activity activity) {
    return layout(activity, 1920);
  }

  private static RecyclerView layout(Activity activity, int height) {
    RecyclerView list = activity.findViewById(R.id.rv_list);
    // Both sizes are EXACTLY, so the list gets these bounds and binds only the rows that fit into
    // them.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, height);
    return list;
  }

  private static View row(RecyclerView list, int position) {
    // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
    // makes this throw, so callers lay the list out first.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private static int fill(View bar, int id) {
    return ((ProgressBar) bar.findViewById(id)).getProgress();
  }

  @Test
  public void playgroundShowsTheBarsSearchesAndAppendsBars() {
    Activity activity = Robolectric.buildActivity(Playground.class).setup().get();
    // Each bar is read through the progress of the ProgressBar inside it; a diverging bar keeps
    // separate negative and positive progress bars.
    assertEquals(25, fill(activity.findViewById(R.id.pb2), R.id.cpb_value));
    assertEquals(50, fill(activity.findViewById(R.id.cfb1), R.id.cpb_value));
    assertEquals("500", text(activity.findViewById(R.id.cfb1), R.id.tv_value));
    assertEquals(50, fill(activity.findViewById(R.id.dcfb1), R.id.cpb_negative_value));
    assertEquals(50, fill(activity.findViewById(R.id.dcfb2), R.id.cpb_positive_value));

    // The action bar's action button shows the search input.
    activity.findViewById(R.id.iv_action_bar_action).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.et_action_bar_input).getVisibility());

    // btn_action appends one bar to the container, which then holds the highest value, so its fill
    // reads 100.
    activity.findViewById(R.id.btn_action).performClick();
    ViewGroup container = activity.findViewById(R.id.container);
    assertEquals(1, container.getChildCount());
    assertEquals(100, fill(container.getChildAt(0), R.id.cpb_value));
    // the first bar is rescaled to the appended bars' maximum
    assertEquals(25, fill(activity.findViewById(R.id.cfb1), R.id.cpb_value));
  }

  @Test
  public void playground2RefreshSwitchesBetweenSectionsAndTheErrorState() throws Exception {
    Activity activity = Robolectric.buildActivity(Playground2.class).setup().get();
    RecyclerView list = activity.findViewById(R.id.rv_list);
    ViewGroup states = activity.findViewById(R.id.multiStateView);
    // Before any refresh the list is GONE, and the state view's second child shows the empty text;
    // the assertions depend on the child order of multiStateView.
    assertEquals(View.GONE, list.getVisibility());
    assertEquals("No data", ((TextView) states.getChildAt(1)).getText().toString());

    // The first refresh fills the list with 59 rows, the first of which is the header of section
    // 1.
    pullToRefresh(activity);
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(59, list.getAdapter().getItemCount());
    assertEquals("header 1", text(row(layout(activity), 0), R.id.tv_value1));

    // The next refresh ends in the error state: the list is hidden again and the third child shows
    // unknown_error.
    pullToRefresh(activity);
    assertEquals(View.GONE, list.getVisibility());
    TextView error = (TextView) states.getChildAt(2);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals(activity.getString(R.string.unknown_error), error.getText().toString());
  }

  @Test
  public void playground3ScalesTheFillBarsAndAddsASecondBatchAfterTwoSeconds() throws Exception {
    Activity activity = Robolectric.buildActivity(Playground3.class).setup().get();
    pullToRefresh(activity);
    RecyclerView list = layout(activity);
    assertEquals(3, list.getAdapter().getItemCount());
    // Row 1 holds the largest value, so it fills 100, and row 0, with half that value, fills 50.
    assertEquals("Producer 2", text(row(list, 1), R.id.tv_value));
    assertEquals(100, fill(row(list, 1).findViewById(R.id.cfb_value), R.id.cpb_value));
    assertEquals(50, fill(row(list, 0).findViewById(R.id.cfb_value), R.id.cpb_value));

    // Advances the looper clock by two seconds so that the delayed second batch is posted, which
    // brings the list to six rows.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    list = layout(activity);
    assertEquals(6, list.getAdapter().getItemCount());
    // the second batch's 300000 is the new maximum
    assertEquals(100, fill(row(list, 4).findViewById(R.id.cfb_value), R.id.cpb_value));
    // Row 1, the largest value of the first batch, falls from 100 to 66 once 300000 becomes the
    // maximum.
    assertEquals(66, fill(row(list, 1).findViewById(R.id.cfb_value), R.id.cpb_value));
  }

  @Test
  public void playground4RowsHoldAsManyCellsAsTheirValues() throws Exception {
    Activity activity = Robolectric.buildActivity(Playground4.class).setup().get();
    pullToRefresh(activity);
    RecyclerView list = layout(activity);
    assertEquals("GROUP 1", text(row(list, 0), R.id.tv_name));
    assertEquals(3, ((ViewGroup) row(list, 0).findViewById(R.id.container)).getChildCount());
    // The first row adds three cells to its container and the second adds seven, one per value.
    assertEquals(7, ((ViewGroup) row(list, 1).findViewById(R.id.container)).getChildCount());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // The delayed rows are counted in the adapter without laying the list out again.
    assertEquals(5, list.getAdapter().getItemCount());
  }

  @Test
  public void playground5PinsTheProducerSectionOfTheTopRow() throws Exception {
    Activity activity = Robolectric.buildActivity(Playground5.class).setup().get();
    pullToRefresh(activity);
    RecyclerView list = layout(activity);
    assertEquals(14, list.getAdapter().getItemCount());
    assertEquals("Producer 1", text(row(list, 0), R.id.tv_name));
    View producer = row(list, 1);
    // The producer row's status reads "2 out of 4".
    assertEquals("2 out of 4", text(producer, R.id.tv_status));
    // the game's summary row, then one row for its machine
    assertEquals(2, ((ViewGroup) producer.findViewById(R.id.container)).getChildCount());

    // a short list, so that a row of the second section can come to the top
    ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(9, 0);
    // Laying out at a height of 200 applies the pending scroll, and the next line checks that
    // position 9 now sits at the top.
    list = layout(activity, 200);
    assertEquals(9, list.getChildAdapterPosition(list.getChildAt(0)));
    // Drawing runs onDrawOver of the decorations, which binds the pinned header for the section
    // that holds the top row.
    list.draw(new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888)));
    // Decoration index 1 is assumed to be the sticky header decoration; its mHeaderViews cache
    // holds one view per header layout, and valueAt(0) takes the only one inflated here.
    Field headers = list.getItemDecorationAt(1).getClass().getDeclaredField("mHeaderViews");
    headers.setAccessible(true);
    View pinned = ((SparseArray<View>) headers.get(list.getItemDecorationAt(1))).valueAt(0);
    assertEquals("Producer 2", text(pinned, R.id.tv_name));
  }
}
