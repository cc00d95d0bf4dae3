package com.evralin.shaihei;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evralin.shaihei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR_SUFFIX = "_360";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.2";
}
