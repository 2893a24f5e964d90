/*
 * Shows a BigDecimal amount as text beside a bar that fills in proportion to a maximum. Each
 * constructor runs init, which reads the fill color from XML, inflates the layout, defaults the
 * maximum, value and number format, and then tints the bar. Callers set the maximum (and
 * optionally a format), then call setValue. setValue writes the formatted label and turns the
 * value into a 0–100 progress in normalizeValue. updateValue repeats this for the stored value
 * after the maximum or format changes.
 */
package com.velmemex.revolution.view.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class ColoredFillBar extends RelativeLayout {

    private Context mContext;

    private TraceableProgressBar pbValue;
    private TextView tvValue;

    private NumberFormat numberFormat;

    private BigDecimal maxValue;
    private BigDecimal value;

    private int fillColor;

    public ColoredFillBar(Context context) {
        super(context);
        init(context, null);
    }

    public ColoredFillBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColoredFillBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ColoredFillBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        // initValues reads mContext, so the assignment above must come first; the fillColor it
        // produces is only applied later in setupUI.
        initValues(attrs);

        inflate(mContext, R.layout.view_fill_bar, this);
        pbValue = findViewById(R.id.cpb_value);
        tvValue = findViewById(R.id.tv_value);

        // During construction maxValue is still null, so this sets it to 1; with that maximum a
        // value of 0.5 fills half the bar.
        if(maxValue == null || maxValue.compareTo(BigDecimal.ZERO) == 0)
            maxValue = BigDecimal.ONE;

        if(value == null) {
            value = BigDecimal.ZERO;
        }

        if(numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance();
            // The default format follows the device locale and keeps at most two decimals, so
            // 1234.567 prints as "1,234.57" in an English locale.
            numberFormat.setMaximumFractionDigits(2);
        }

        setupUI();
    }

    private void initValues(AttributeSet attrs) {
        this.fillColor = ContextCompat.getColor(getContext(), R.color.green);

        if(attrs != null) {
            // Styleable index 0 is the fill color; when the attribute is absent, the green default
            // read above stays.
            TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredFillBar,
                    0, 0);

            try {
                this.fillColor = typedArray.getColor(0,
                        fillColor);
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                // Recycling in finally returns the TypedArray even when getColor throws.
                typedArray.recycle();
            }
        }
    }

    private void setupUI() {
        pbValue.setProgressTintList(ColorStateList.valueOf(fillColor));
        pbValue.setProgressListener(new TraceableProgressBar.ProgressListener() {

            @Override
            public void onProgressChanged(int value) {
            }

        });
    }

    public void setMaxValue(BigDecimal maxValue) {
        this.maxValue = maxValue;
    }

    public void setMaxValue(BigInteger maxValue) {
        this.maxValue = new BigDecimal(maxValue);
    }

    /**
     * Re-renders the stored value, so a maximum or format set after setValue shows up without
     * passing the value again.
     */
    public void updateValue() {
        setValue(value);
    }

    public void setValue(BigDecimal value) {
        this.value = value;

        // The label shows the raw amount, not the percentage that drives the bar.
        tvValue.setText(numberFormat.format(value));
        pbValue.setProgress(normalizeValue(value));
    }

    public void setValue(BigInteger value) {
        this.value = new BigDecimal(value);

        tvValue.setText(numberFormat.format(value));
        pbValue.setProgress(normalizeValue(new BigDecimal(value)));
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    private int normalizeValue(BigDecimal value) {
        // A zero maximum draws an empty bar, avoiding division by zero. A negative value fills
        // by its share of a negative maximum; against a maximum of the other sign it gives
        // negative progress, which ProgressBar clamps to 0.
        if(maxValue.compareTo(BigDecimal.ZERO) == 0)
            return 0;

        // The value is divided to two decimals, truncating toward zero, then scaled to a
        // percentage: 37.5 / 50 gives 0.75 and then 75, and 1 / 3 gives 0.33 and then 33. A value
        // above the maximum yields more than 100.
        return value
                    .divide(maxValue, 2, RoundingMode.DOWN)
                    .multiply(BigDecimal.valueOf(100))
                    .intValue();
    }

    /**
     * Unlike the XML attribute, this retints the bar at once.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        pbValue.setProgressTintList(ColorStateList.valueOf(fillColor));
    }
}
