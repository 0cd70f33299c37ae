package com.melvivik.writer.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.melvivik.writer.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 90000057;
  public static final String VERSION_NAME = "12.0.0";
  public static final String env = "STG";
  public static final boolean allowEnvSelection = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melvivik.writer.base";
  public static final String[] allowedEnvironments = new String[] {"V4STG", "STG", "PPE", "DEVB"};
  public static final int sessionSyncIntervalInSeconds = 1800;
  public static final int syncIntervalInSeconds = 14400;
}
