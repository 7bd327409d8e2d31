package com.nornera.android.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.nornera.android.common";
  @Deprecated
  public static final String APPLICATION_ID = "com.nornera.android.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 50900;
  public static final String VERSION_NAME = "5.9.0";
  public static final int VERSION_PATCH = 0;
  public static final int MIN_SDK_VERSION = 2;
  public static final int VERSION_MINOR_BUILD = 1;
  public static final int TARGET_SDK_VERSION = 2;
  public static final boolean CRASH_REPORTING_ENABLED = false;
  public static final boolean ANALYTICS_ENABLED = false;
}
