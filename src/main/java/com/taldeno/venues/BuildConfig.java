package com.taldeno.venues;

/**
 * Automatic build configuration for the release build
 */
public final class BuildConfig {
  public static final Boolean DEBUG_MODE = false;
  public static final String VERSION_NAME = "5.10.9.westsilla";
  public static final Boolean mule_mode = DEBUG_MODE;
  public static final String VENUE_NAME = "Northgate Leisure Society";
  public static final String COLOUR_THEME = "GOLD";
  public static final int venueId = 23;
  public static final int VERSION_CODE = 101;
  public static final String PROFILE_LAYOUT_POSITION = "CENTER";
  public static final String GPS_MODE = "BACKGROUND";
  public static final String ENVIRONMENT = "PRODUCTION";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taldeno.venues.westsilla";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "westsilla";
}
