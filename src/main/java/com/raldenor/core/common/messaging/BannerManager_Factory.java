/*
 * Supplies BannerManager objects through a no-argument constructor, building a new one on every
 * get, while create returns the single stateless factory held in InstanceHolder.
 */
package com.raldenor.core.common.messaging;

import dagger.internal.Factory;

public final class BannerManager_Factory implements Factory<BannerManager> {
  @Override
  public BannerManager get() {
    return newInstance();
  }

  public static BannerManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BannerManager newInstance() {
    return new BannerManager();
  }

  private static final class InstanceHolder {
    private static final BannerManager_Factory INSTANCE = new BannerManager_Factory();
  }
}
