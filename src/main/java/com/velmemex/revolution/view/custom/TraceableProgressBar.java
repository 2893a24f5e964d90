/*
 * A ProgressBar that reports each setProgress call to a single registered listener. The fill and
 * progress views in this package register one, and ColoredProgressBar uses it to retint the bar
 * whenever progress changes.
 */
package com.velmemex.revolution.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TraceableProgressBar extends ProgressBar {

    public interface ProgressListener {

        void onProgressChanged(int value);

    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops notifications.
     */
    private ProgressListener progressListener;

    public TraceableProgressBar(Context context) {
        super(context);
    }

    public TraceableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TraceableProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TraceableProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs) {
        initValues(attrs);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setProgress(int progress) {
        // The superclass stores the progress first, so the listener sees the updated bar. The
        // listener gets the value as passed, which can differ from getProgress() once ProgressBar
        // clamps it to its range.
        super.setProgress(progress);

        if(progressListener != null)
            progressListener.onProgressChanged(progress);
    }

    private void initValues(AttributeSet attrs) {
    }
}
