package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the MultiStateView library (com.kennyc.view), which no registry serves, written
 * from its callers. The children declared in XML are the content; each other state gets the view
 * registered with setViewForState. Only the view of the current state is shown, the others are
 * hidden.
 */
public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;

    private final SparseArray<View> stateViews = new SparseArray<>();
    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        // Unlike the library, this stub reads no state views or initial state from attrs.
        super(context, attrs);
    }

    /**
     * Inflates the layout as the view of the given state, replacing any view set for it before.
     */
    public void setViewForState(int layoutRes, int state) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        View previous = stateViews.get(state);
        if (previous != null) removeView(previous);
        stateViews.put(state, view);
        addView(view);
        setViewState(viewState);
    }

    public void setViewState(int state) {
        viewState = state;
        View stateView = stateViews.get(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child that is no state view belongs to the content.
            boolean shown = state == VIEW_STATE_CONTENT ? stateViews.indexOfValue(child) < 0 : child == stateView;
            child.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
