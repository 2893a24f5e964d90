package com.velmemex.revolution.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.velmemex.revolution.config.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date parsing and formatting shared by the screens, the cache keys and the API params.
 */
public class DateHelper {

  /**
   * Dates in the backend's answers, for example "2026-03-14T18:30:00.000Z", in UTC.
   */
  public static final String MONGO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  /**
   * The form in which screens hand dates to each other and to the cache.
   */
  public static final String CACHE_DATE_FORMAT = "dd_MM_yyyy";

  public static String format(Date date, String pattern) {
    // A new formatter per call, since SimpleDateFormat is not thread-safe; the device's time zone
    // applies.
    return new SimpleDateFormat(pattern, Config.defaultLocale).format(date);
  }

  /**
   * Throws on null or malformed input.
   */
  public static Date parse(String date, String pattern) throws ParseException {
    if (date == null) {
      throw new ParseException("No date", 0);
    }
    SimpleDateFormat format = new SimpleDateFormat(pattern, Config.defaultLocale);
    // Strict: "32_01_2026" fails instead of rolling over into February.
    format.setLenient(false);
    return format.parse(date);
  }

  public static Date parseMongoDate(String date) throws ParseException {
    if (date == null) {
      throw new ParseException("No date", 0);
    }
    SimpleDateFormat format = new SimpleDateFormat(MONGO_DATE_FORMAT, Config.defaultLocale);
    // The trailing 'Z' is matched as a literal, so the zone must be set here or the time would be
    // read as device time.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.parse(date);
  }

  public static String formatCacheDate(Date date) {
    // The day in the device's time zone, for example 14_03_2026.
    return format(date, CACHE_DATE_FORMAT);
  }

  public static String formatSimple(Date date) {
    return format(date, "dd.MM.yyyy");
  }

  public static String formatDate(Date date) {
    return formatDate(date, "dd.MM.yyyy");
  }

  public static String formatDate(Date date, String pattern) {
    return date == null ? "" : format(date, pattern);
  }

  public static String formatTime(Date date) {
    return date == null ? "" : format(date, "HH:mm");
  }

  public static Calendar getCalendarFromDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    // A new Calendar in the device's zone and locale, set to the date's instant.
    calendar.setTime(date);
    return calendar;
  }

  /**
   * For example "5 minutes ago"; null when the time is still to come.
   */
  public static String getTimeAgo(Context context, long time) {
    long now = System.currentTimeMillis();
    // Callers must handle the null a future time gives.
    if (time > now) {
      return null;
    }
    return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
  }

  /**
   * For example "in 5 minutes", for a time still to come.
   */
  public static String getTimeUntil(Context context, long time) {
    return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
  }

}
