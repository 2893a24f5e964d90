/*
 * Central names for preference files and keys. SHARED_PREFS_NAME is the same file SessionManager
 * opens, so getSharedPreferences here reaches the same store, including the USER entry, and
 * clearSession erases whatever was written there.
 */
package com.velmemex.revolution.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

  public static final String SHARED_PREFS_NAME = "shared_prefs";
  /**
   * Names a second file that nothing here opens, so keys kept in it are untouched by clearSession,
   * which only clears shared_prefs.
   */
  public static final String CACHED_PREFS_NAME = "cached_prefs";
  public static final String USER = "user";
  public static final String FCM_TOKEN = "fcm_token";
  public static final String SEEN_TUTORIAL = "SEEN_TUTORIAL";
  public static final String SHOW_COUNTER_OFFER_INFO = "SHOW_COUNTER_OFFER_INFO";
  public static final String SHOW_REGULAR_SELL_INFO = "SHOW_REGULAR_SELL_INFO";
  public static final String SHOW_EXCLUSIVE_SELL_INFO = "SHOW_EXCLUSIVE_SELL_INFO";
  public static final String SHOW_REJECT_OFFER_INFO = "SHOW_REJECT_OFFER_INFO";

  /**
   * One key per story list state; each string equals its constant name, so the keys stay distinct
   * as long as the names do.
   */
  public static final String LAST_INTERACTION_LOCAL_STORIES = "LAST_INTERACTION_LOCAL_STORIES";
  public static final String LAST_INTERACTION_IN_SALE_STORIES = "LAST_INTERACTION_IN_SALE_STORIES";
  public static final String LAST_INTERACTION_PENDING_STORIES = "LAST_INTERACTION_PENDING_STORIES";
  public static final String LAST_INTERACTION_SOLD_STORIES = "LAST_INTERACTION_SOLD_STORIES";
  public static final String LAST_INTERACTION_REJECTED_STORIES = "LAST_INTERACTION_REJECTED_STORIES";
  public static final String LAST_INTERACTION_EXPIRED_STORIES = "LAST_INTERACTION_EXPIRED_STORIES";

  public static SharedPreferences getSharedPreferences(Context context) {
    return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
  }

}
