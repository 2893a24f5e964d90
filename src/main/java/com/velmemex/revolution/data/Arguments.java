/*
 * Keys for values passed between screens in Bundles or Intent extras; each string equals its
 * constant name, so two constants share a key only if their names match.
 */
package com.velmemex.revolution.data;

public class Arguments {

  public static final String ARG_PARCELABLE = "ARG_PARCELABLE";
  public static final String ARG_LOCATION_ID = "ARG_LOCATION_ID";
  public static final String ARG_LOCATION_NAME = "ARG_LOCATION_NAME";
  public static final String ARG_MACHINE = "ARG_MACHINE";
  public static final String ARG_LIVE_OPERATIONAL = "ARG_LIVE_OPERATIONAL";
  public static final String ARG_LIVE_STATS = "ARG_LIVE_STATS";
  /**
   * ARG_TEXT, ARG_TEXT1 and ARG_TEXT2 are separate keys, so one screen can receive up to three
   * distinct texts.
   */
  public static final String ARG_TEXT = "ARG_TEXT";
  public static final String ARG_TEXT1 = "ARG_TEXT1";
  public static final String ARG_TEXT2 = "ARG_TEXT2";
  public static final String ARG_TITLE = "ARG_TITLE";
  public static final String ARG_PAGE = "ARG_PAGE";
  public static final String ARG_TAB = "ARG_TAB";
  public static final String ARG_START_DATE = "ARG_START_DATE";
  public static final String ARG_END_DATE = "ARG_END_DATE";
  public static final String ARG_SHOULD_LOGOUT = "ARG_SHOULD_LOGOUT";
  public static final String ARG_SWITCH = "ARG_SWITCH";
}
