package com.cydara.mmedia.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ie.her.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "her";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "2.10.0.62";
}
