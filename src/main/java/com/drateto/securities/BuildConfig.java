package com.drateto.securities;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.drateto.securities";
  public static final String APPLICATION_ID = "com.drateto.securities";
  public static final String BUILD_TYPE = "release";
}
