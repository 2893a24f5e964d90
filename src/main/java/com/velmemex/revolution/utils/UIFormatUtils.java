package com.velmemex.revolution.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmemex.revolution.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Formats values straight onto TextViews, with fonts and colours.
 */
public class UIFormatUtils {

  /**
   * One Typeface per asset path, loaded once and kept for the life of the process.
   */
  private static final Map<String, Typeface> typefaces = new HashMap<>();

  /**
   * Sets "key" + separator + "value", for example "Result: 1,234.50", with the key and separator
   * in the regular asset font and the value in the bold one.
   */
  public static void formatKeyValue(Context context, TextView textView, String key, String value, String separator,
      String regularFontAsset, String boldFontAsset) {
    String keyPart = key + separator;
    // With key "Result" and separator ": ", the first 8 characters are regular and the rest bold.
    SpannableString text = new SpannableString(keyPart + value);
    // EXCLUSIVE_EXCLUSIVE: text inserted at a span's edge does not take that span's font.
    text.setSpan(new FontSpan(getTypeface(context, regularFontAsset)), 0, keyPart.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    text.setSpan(new FontSpan(getTypeface(context, boldFontAsset)), keyPart.length(), text.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(text);
  }

  /**
   * Sets the amount as FormatUtils.formatResult writes it, red when negative and green otherwise
   * (zero and a missing value included).
   */
  public static void formatResult(Context context, TextView textView, BigDecimal value) {
    textView.setText(FormatUtils.formatResult(value));
    boolean negative = value != null && value.signum() < 0;
    textView.setTextColor(ContextCompat.getColor(context, negative ? R.color.red : R.color.green));
  }

  private static Typeface getTypeface(Context context, String asset) {
    Typeface typeface = typefaces.get(asset);
    if (typeface == null) {
      // Throws when the asset is missing; nothing is cached for a path that failed.
      typeface = Typeface.createFromAsset(context.getAssets(), asset);
      typefaces.put(asset, typeface);
    }
    return typeface;
  }

  /**
   * Draws its text in the given typeface (TypefaceSpan takes a Typeface only from API 28).
   */
  private static class FontSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    FontSpan(Typeface typeface) {
      this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
      // Set in both methods, so text is measured and drawn with the same font widths.
      paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
      paint.setTypeface(typeface);
    }
  }

}
