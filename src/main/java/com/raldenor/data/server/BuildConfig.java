package com.raldenor.data.server;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String LIBRARY_PACKAGE_NAME = "com.raldenor.data.server";

  public static final String BUILD_TYPE = "debug";

  public static final long PLAY_INTEGRITY_CLOUD_PROJECT_NUMBER = 0L;
}
