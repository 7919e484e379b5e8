package by.melvono.etalonline;

public final class BuildConfig {
    public static final String APPLICATION_ID = "by.melvono.etalonline";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 20000009;
    public static final String VERSION_NAME = "2.0.9";
}
