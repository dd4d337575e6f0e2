package net.dorlazo.smartbike;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calderia.smartbike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "calderia";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.02";
  public static final boolean LOG_DEBUG = false;
}
