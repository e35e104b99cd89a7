package com.lanmezo.corporate;

/** The application's build details (package = applicationId), as the Android build generates them. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmezo.corporate";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 40400;
  public static final String VERSION_NAME = "4.4.0";
  public static final int VERSION_BUILD = 0;
  public static final String BUILD_DATE = "2021-05-21 15:50:50 UTC";
  public static final String GIT_SHA = "312c1eb";
}
