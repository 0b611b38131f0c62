/*
 * Builds AppVersionProviderImpl through its no-argument constructor, with nothing injected. get()
 * returns a new instance on each call.
 */
package com.raldenor.app.version;

import dagger.internal.Factory;

public final class AppVersionProviderImpl_Factory implements Factory<AppVersionProviderImpl> {
  @Override
  public AppVersionProviderImpl get() {
    return newInstance();
  }

  public static AppVersionProviderImpl_Factory create() {
    // The factory has no fields, so every caller shares one instance from the lazy holder class.
    return InstanceHolder.INSTANCE;
  }

  public static AppVersionProviderImpl newInstance() {
    return new AppVersionProviderImpl();
  }

  private static final class InstanceHolder {
    private static final AppVersionProviderImpl_Factory INSTANCE = new AppVersionProviderImpl_Factory();
  }
}
