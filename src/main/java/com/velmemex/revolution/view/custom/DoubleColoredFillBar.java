/*
 * Shows a signed BigDecimal as text plus two bars: one fills for positive values against
 * maxPositiveValue, the other for negative values against maxNegativeValue. init reads two colors
 * from XML, inflates the layout, and defaults both maximums and the value to zero and the format
 * to two decimals. setValue chooses a bar by sign, fills it with a 0–100 share and empties the
 * other, so at most one bar shows progress. Callers set both maximums before setValue, or call
 * updateValue afterwards. Until then both normalizers return 0 and the bars stay empty.
 */
package com.velmemex.revolution.view.custom;

import android.content.Context;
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

public class DoubleColoredFillBar extends RelativeLayout {

    private Context mContext;

    private TraceableProgressBar pbPositiveValue;
    private TraceableProgressBar pbNegativeValue;
    private TextView tvValue;

    private NumberFormat numberFormat;

    private BigDecimal maxPositiveValue;
    private BigDecimal maxNegativeValue;
    private BigDecimal value;

    private int fillColor;
    private int fillColorNegative;

    public DoubleColoredFillBar(Context context) {
        super(context);
        init(context, null);
    }

    public DoubleColoredFillBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DoubleColoredFillBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DoubleColoredFillBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        initValues(attrs);

        inflate(mContext, R.layout.view_double_fill_bar, this);
        pbPositiveValue = findViewById(R.id.cpb_positive_value);
        pbNegativeValue = findViewById(R.id.cpb_negative_value);
        tvValue = findViewById(R.id.tv_value);

        // Unlike the single bar, a missing or zero maximum stays zero, which leaves that bar empty
        // rather than dividing by one.
        if(maxPositiveValue == null || maxPositiveValue.compareTo(BigDecimal.ZERO) == 0)
            maxPositiveValue = BigDecimal.ZERO;

        if(maxNegativeValue == null || maxNegativeValue.compareTo(BigDecimal.ZERO) == 0)
            maxNegativeValue = BigDecimal.ZERO;

        if(value == null) {
            value = BigDecimal.ZERO;
        }

        if(numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);
        }

        setupUI();
    }

    private void initValues(AttributeSet attrs) {
        this.fillColor = ContextCompat.getColor(getContext(), R.color.green);
        this.fillColorNegative = ContextCompat.getColor(getContext(), R.color.red);

        if(attrs != null) {
            TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredFillBar,
                    0, 0);

            try {
                // Styleable index 0 is the positive color and index 1 the negative color.
                this.fillColor = typedArray.getColor(0,
                        fillColor);
                this.fillColorNegative = typedArray.getColor(1,
                        fillColorNegative);
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void setupUI() {
        pbPositiveValue.setProgressListener(new TraceableProgressBar.ProgressListener() {

            @Override
            public void onProgressChanged(int value) {
            }

        });
        pbNegativeValue.setProgressListener(new TraceableProgressBar.ProgressListener() {

            @Override
            public void onProgressChanged(int value) {
            }

        });
    }

    public void setMaxPositiveValue(BigDecimal maxPositiveValue) {
        this.maxPositiveValue = maxPositiveValue;
    }

    public void setMaxPositiveValue(BigInteger maxPositiveValue) {
        this.maxPositiveValue = new BigDecimal(maxPositiveValue);
    }

    /**
     * The negative maximum may be given with either sign: for a value of -20, a maximum of -50 or
     * 50 both give 40 once the result is made absolute.
     */
    public void setMaxNegativeValue(BigDecimal maxNegativeValue) {
        this.maxNegativeValue = maxNegativeValue;
    }

    public void setMaxNegativeValue(BigInteger maxNegativeValue) {
        this.maxNegativeValue = new BigDecimal(maxNegativeValue);
    }

    /**
     * Re-renders the stored value, so maximums or a format set after setValue take effect.
     */
    public void updateValue() {
        setValue(value);
    }

    public void setValue(BigDecimal value) {
        this.value = value;

        tvValue.setText(numberFormat.format(value));
        // Zero takes the positive branch, where it normalizes to 0, so both bars end up empty.
        if(value.compareTo(BigDecimal.ZERO) < 0) {
            pbNegativeValue.setProgress(normalizeNegativeValue(value));
            // Clearing the opposite bar keeps a sign change from leaving the old fill visible.
            pbPositiveValue.setProgress(0);
        } else {
            pbPositiveValue.setProgress(normalizeValue(value));
            pbNegativeValue.setProgress(0);
        }
    }

    public void setValue(BigInteger value) {
        this.value = new BigDecimal(value);

        tvValue.setText(numberFormat.format(value));
        if(value.compareTo(BigInteger.ZERO) < 0) {
            pbNegativeValue.setProgress(normalizeNegativeValue(new BigDecimal(value)));
            pbPositiveValue.setProgress(0);
        } else {
            pbPositiveValue.setProgress(normalizeValue(new BigDecimal(value)));
            pbNegativeValue.setProgress(0);
        }
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    private int normalizeValue(BigDecimal value) {
        if(maxPositiveValue.compareTo(BigDecimal.ZERO) == 0)
            return 0;

        // The value is divided to two decimals, truncating toward zero, then scaled: 30 / 120
        // gives 0.25 and then 25, and 1 / 3 gives 0.33 and then 33.
        return value
                    .divide(maxPositiveValue, 2, RoundingMode.DOWN)
                    .multiply(BigDecimal.valueOf(100))
                    .intValue();
    }

    private int normalizeNegativeValue(BigDecimal value) {
        if(maxNegativeValue.compareTo(BigDecimal.ZERO) == 0)
            return 0;

        // Taking the absolute value after truncation gives a positive progress for either sign of
        // the maximum: -1 / 3 gives -0.33, then -33, then 33.
        return Math.abs(
                value
                    .divide(maxNegativeValue, 2, RoundingMode.DOWN)
                    .multiply(BigDecimal.valueOf(100))
                    .intValue());
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillColorNegative(int fillColorNegative) {
        this.fillColorNegative = fillColorNegative;
    }

}
