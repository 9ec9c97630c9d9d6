package com.talvaro.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvaro.main";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eltator_dev";
  public static final int VERSION_CODE = 465;
  public static final String VERSION_NAME = "4.6.5";
  public static final String FLAVOR_NAME = "tanwandev";
}
