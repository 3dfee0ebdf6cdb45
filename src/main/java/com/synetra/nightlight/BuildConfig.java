package com.synetra.nightlight;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.synetra.nightlight";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "2.10.0";
  public static final boolean IS_PRO = false;
  public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
  public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
}
