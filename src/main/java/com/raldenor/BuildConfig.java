package com.raldenor;

/**
 * BuildConfig — debug build constants.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.raldenor.debug";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "4.93.251-debug";
    public static final int VERSION_CODE = 673;
    public static final String ADMIN_HMAC_SECRET = "ADMIN_HMAC_SECRET_PLACEHOLDER";
}
