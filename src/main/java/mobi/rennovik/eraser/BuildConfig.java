package mobi.rennovik.eraser;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobi.rennovik.eraserpro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 137;
  public static final String VERSION_NAME = "6.3.10";
}
