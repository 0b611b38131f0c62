package com.raldenor.core.network;

/**
 * Build-time fields of the network module.
 */
public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";

  public static final String LIBRARY_PACKAGE_NAME = "com.raldenor.core.network";

  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String API_BASE_URL = "https://api.service.example/";

  public static final String API_FALLBACK_URL = "https://dl.service.example/";
}
