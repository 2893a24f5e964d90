/*
 * Shows a percentage or a number beside a bar whose tint moves from a start color to an end color
 * as progress grows. initValues reads both colors from XML, defaulting to green and red. init then
 * inflates the layout and registers a listener on the TraceableProgressBar. Each setter writes the
 * label and then sets progress. The bar reports the new progress back through the listener, and
 * updateTintColor recomputes and applies both layer tints. The color setters only store the
 * colors, so a change appears at the next progress update.
 */
package com.velmemex.revolution.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.velmemex.revolution.R;
import com.velmemex.revolution.utils.FormatUtils;
import com.velmemex.revolution.utils.UIUtils;

import java.text.NumberFormat;

public class ColoredProgressBar extends RelativeLayout {

    private Context mContext;

    private TraceableProgressBar pbValue;
    private TextView tvValue;

    private int colorStart;
    private int colorEnd;
    /**
     * Scale from a fraction to progress: 0.42 becomes 42.
     */
    private float proportion = 100;

    public ColoredProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColoredProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ColoredProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        initValues(attrs);

        inflate(mContext, R.layout.view_progress_bar, this);

        pbValue = findViewById(R.id.cpb_value);
        tvValue = findViewById(R.id.tv_value);

        setupUI();
    }

    private void initValues(AttributeSet attrs) {
        this.colorStart = ContextCompat.getColor(getContext(), R.color.green);
        this.colorEnd = ContextCompat.getColor(getContext(), R.color.red);

        if(attrs != null) {
            TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredProgressBar,
                    0, 0);

            try {
                // Styleable index 1 holds the start color and index 0 the end color.
                this.colorStart = typedArray.getColor(1,
                        colorStart);
                this.colorEnd = typedArray.getColor(0,
                        colorEnd);
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void setupUI() {
        pbValue.setProgressListener(new TraceableProgressBar.ProgressListener() {
            @Override
            public void onProgressChanged(int value) {
                // Retinting on every progress change keeps the color matched to the value being
                // shown.
                updateTintColor(value);
            }
        });
    }

    public void setPercentageValue(double value) {
        tvValue.setText(FormatUtils.formatPercentage(value));
        // The cast truncates, so 0.999 becomes 99.9 and then 99.
        pbValue.setProgress((int) ((value) * proportion));
    }

    public void setValue(double value, NumberFormat numberFormat) {
        tvValue.setText(numberFormat.format(value));
        // The value is used as progress without scaling; the tint treats 100 as fully the end
        // color.
        pbValue.setProgress((int) value);
    }

    public void setColorStart(int colorStart) {
        this.colorStart = colorStart;
    }

    public void setColorEnd(int colorEnd) {
        this.colorEnd = colorEnd;
    }

    private void updateTintColor(int normalizedValue) {
        // Progress maps to a color fraction: 50 gives 0.5, halfway between the start and end
        // colors.
        int tintColor = interpolateColor(colorStart, colorEnd, (float) normalizedValue / 100);
        int backTintColor = UIUtils.getColorWithAlpha(.7f, tintColor);

        // The progress drawable must be a LayerDrawable with the background at index 0 and the
        // fill at index 1, or this cast throws ClassCastException.
        LayerDrawable layerDrawable = ((LayerDrawable) pbValue.getProgressDrawable());
        Drawable backDrawable = layerDrawable.getDrawable(0);
        Drawable progressDrawable = layerDrawable.getDrawable(1);

        if(backDrawable != null)
            DrawableCompat.setTint(backDrawable, backTintColor);

        if(progressDrawable != null)
            DrawableCompat.setTint(progressDrawable, tintColor);
    }

    /**
     * Interpolates hue, saturation and brightness separately in HSV. Hue moves linearly and does
     * not wrap at 360, so going from hue 120 to hue 0 at 0.5 gives hue 60.
     */
    private int interpolateColor(int colorStart, int colorEnd, float fraction) {

        float[] hsvStart = new float[3];
        float[] hsvEnd = new float[3];

        Color.colorToHSV(colorStart, hsvStart);
        Color.colorToHSV(colorEnd, hsvEnd);

        for (int i = 0; i < 3; i++) {
            // Writing the result into hsvEnd is sound because each index is read before it is
            // overwritten.
            hsvEnd[i] = interpolate(hsvStart[i], hsvEnd[i], fraction);
        }

        return Color.HSVToColor(hsvEnd);
    }

    private float interpolate(float start, float end, float fraction) {
        return start + fraction * (end - start);
    }

}
