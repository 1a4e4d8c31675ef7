package nl.galvotor.selfideoclip.shared;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.galvotor.selfideoclip.driefm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "driefm";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2";
  @Deprecated
  public static final String PACKAGE_NAME = "nl.galvotor.selfideoclip.driefm";
}
