/*
 * App-wide constants for paging sizes, password length, client credential placeholders, font asset
 * paths and the default locale.
 */
package com.velmemex.revolution.config;

import java.util.Locale;

public class BaseConfig {

  public static final int PAGINATION_LIMIT = 10;
  public static final int PAGINATION_LARGE_LIMIT = 20;
  public static final int PASSWORD_MIN_LENGTH = 8;

  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String SOURCE = "android";
  public static final String APP = "";
  public static final String DATABASE = "casino";
  public static final String SECRET = "YOUR_CLIENT_SECRET";
  public static final String SOURCE_SCHEME = "http";

  public static final String FONT_FAMILY = "OpenSans";
  /**
   * Built once at class load: with FONT_FAMILY OpenSans this gives fonts/OpenSans-Regular.ttf, and
   * BOLD_FONT gives fonts/OpenSans-Semibold.ttf.
   */
  public static final String REGULAR_FONT = String.format("fonts/%s-Regular.ttf", FONT_FAMILY);
  public static final String BOLD_FONT = String.format("fonts/%s-Semibold.ttf", FONT_FAMILY);

  public static final Locale defaultLocale = new Locale("en", "US");

}
