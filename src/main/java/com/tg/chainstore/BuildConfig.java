package com.tg.chainstore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tg.chainstore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2017;
  public static final String VERSION_NAME = "2.0.1.7";
  public static final boolean IS_SHOW_IP = true;
  public static final String WS_IP = "";

}
