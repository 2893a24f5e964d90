/*
 * Adds platform URL parts and login limits; its PASSWORD_MIN_LENGTH of 4 hides the inherited 8
 * when read through Config.
 */
package com.velmemex.revolution.config;

public class Config extends BaseConfig {

  public static final String defaultLanguage = "ENGLISH";

  public static final String BASE_PLATFORM_URL = "http://";
  public static final String DOMAIN = "platform.example";

  public static final int USERNAME_MIN_LENGTH = 4;
  public static final int PASSWORD_MIN_LENGTH = 4;

}
