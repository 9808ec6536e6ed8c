package cc.sollanor.open;

public final class BuildConfig {
  public static final String APPLICATION_ID = "cc.sollanor.open";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "2.1.11";
}
