package com.fenravex.clinicaldevelopment.myclinicaldiary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenravex.clinicaldevelopment.myclinicaldiary";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1111;
  public static final String VERSION_NAME = "1.11.0";
}
