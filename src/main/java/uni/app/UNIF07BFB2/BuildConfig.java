package uni.app.UNIF07BFB2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.app.UNIF07BFB2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 115;
  public static final String VERSION_NAME = "1.1.5";
  public static final String UTSVersion = "46303742464232";
  public static final String OAK = "YOUR_OAK_HERE";
}
