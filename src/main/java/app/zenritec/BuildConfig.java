package app.zenritec;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.zenritec.myket";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myket";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2.0.0";
  public static final String BASE_URL = "https://langapp.example/app?source=myket";
  public static final String STORE = "myket";
  public static final String MYKET_RSA_PUBLIC_KEY = "";
}
