/*
 * Supplies DmBannerBus objects through a no-argument constructor, building a new one on every get,
 * while create returns the single stateless factory held in InstanceHolder.
 */
package com.raldenor.core.common.messaging;

import dagger.internal.Factory;

public final class DmBannerBus_Factory implements Factory<DmBannerBus> {
  @Override
  public DmBannerBus get() {
    return newInstance();
  }

  public static DmBannerBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DmBannerBus newInstance() {
    return new DmBannerBus();
  }

  private static final class InstanceHolder {
    private static final DmBannerBus_Factory INSTANCE = new DmBannerBus_Factory();
  }
}
