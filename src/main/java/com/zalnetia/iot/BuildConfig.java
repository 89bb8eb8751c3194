package com.zalnetia.iot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalnetia.iot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nm";
  public static final int VERSION_CODE = 400;
  public static final String VERSION_NAME = "4.0.0";
  public static final String DOMAIN = "https://cloud.example";
}
