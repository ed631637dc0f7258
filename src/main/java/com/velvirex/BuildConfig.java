package com.velvirex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvirex.velvirex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "velvirex";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.1";
}
