package com.velmemex.revolution.view.recycler_view;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pins the header of the section at the top of the list over the rows, and pushes it up as the
 * next section's header scrolls into it. The adapter tells where the headers are.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {

        /**
         * The position of the header of the section holding the item.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * The layout of the header at that position, or -1 when the position has no header.
         */
        int getHeaderLayout(int headerPosition);

        /**
         * Fills the pinned header view with the data of the header at that position.
         */
        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface mListener;
    // one pinned view per header layout, inflated once and bound again on every draw
    private final SparseArray<View> mHeaderViews = new SparseArray<>();

    public StickHeaderItemDecoration(@NonNull StickyHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Child 0 is the topmost row on screen. An empty list pins nothing.
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A row being removed has no adapter position, and nothing is pinned for that frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        int headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        // no header at or above the top row
        if (layoutResId == -1) {
            return;
        }
        // The cached view is rebound on every frame, so it always shows the section now at the
        // top.
        View header = getHeaderView(parent, layoutResId);
        mListener.bindHeaderData(header, headerPosition);
        // Measuring comes after binding, so the height fits the bound content.
        fixLayoutSize(parent, header);

        // the next header, once it reaches the pinned one, pushes it up
        View childInContact = getChildInContact(parent, header.getBottom());
        if (childInContact != null) {
            int position = parent.getChildAdapterPosition(childInContact);
            // The pinned header's own row is excluded, so it never pushes itself up.
            if (position != RecyclerView.NO_POSITION && position != headerPosition && mListener.isHeader(position)) {
                // For example, a 60 px header with the next header's top at 40 is drawn at -20,
                // bottom to top with it.
                drawHeader(c, header, childInContact.getTop() - header.getHeight());
                return;
            }
        }
        drawHeader(c, header, 0);
    }

    private View getHeaderView(RecyclerView parent, int layoutResId) {
        View header = mHeaderViews.get(layoutResId);
        if (header == null) {
            header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            mHeaderViews.put(layoutResId, header);
        }
        return header;
    }

    /**
     * The row that covers the given height, counted from the top of the list.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Top is inclusive and bottom exclusive: a row ending exactly at the point does not
            // count, and the row starting there does.
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                return child;
            }
        }
        return null;
    }

    private void drawHeader(Canvas c, View header, int top) {
        // save and restore keep the translation from reaching later drawing on this canvas.
        c.save();
        c.translate(0, top);
        header.draw(c);
        c.restore();
    }

    /**
     * Measures the header to the list's width and its own height, and lays it out at the top.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the header take its own height, whatever the list's height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // The header is inflated against the list, so it has layout params to read here.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        // The header is always laid out at 0,0; drawHeader supplies the vertical offset.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
