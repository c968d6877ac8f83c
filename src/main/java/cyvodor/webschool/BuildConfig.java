package cyvodor.webschool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "erp.skoolerp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skoolerp";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "3.19";
}
