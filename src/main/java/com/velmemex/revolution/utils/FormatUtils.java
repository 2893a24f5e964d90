package com.velmemex.revolution.utils;

import com.velmemex.revolution.config.Config;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Text forms of amounts, counts and percentages.
 */
public class FormatUtils {

  private static DecimalFormat decimalFormat(String pattern) {
    // Symbols come from Config.defaultLocale, so separators do not follow the device locale.
    return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Config.defaultLocale));
  }

  /**
   * An amount with two decimals, for example "-1,234.50".
   */
  public static String formatResult(BigDecimal value) {
    // DecimalFormat rounds half-even by default, so 1.005 gives "1.00" and 1.015 gives "1.02".
    return decimalFormat("#,##0.00").format(value == null ? BigDecimal.ZERO : value);
  }

  /**
   * A count, for example "12,345".
   */
  public static String formatValue(BigInteger value) {
    return decimalFormat("#,##0").format(value == null ? BigInteger.ZERO : value);
  }

  /**
   * A fraction as a percentage: 0.1234 gives "12.34%".
   */
  public static String formatPercentage(BigDecimal value) {
    return formatPercentage(value == null ? 0 : value.doubleValue());
  }

  public static String formatPercentage(double value) {
    // The pattern has no grouping: 12.5 gives "1250.00%".
    return decimalFormat("0.00").format(value * 100) + "%";
  }

}
