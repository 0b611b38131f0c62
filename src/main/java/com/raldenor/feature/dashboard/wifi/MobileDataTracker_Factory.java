/*
 * Supplies MobileDataTracker, which takes no dependencies; create() returns one shared factory
 * kept in a lazily loaded holder class, yet each get() constructs a new tracker.
 */
package com.raldenor.feature.dashboard.wifi;

import dagger.internal.Factory;

public final class MobileDataTracker_Factory implements Factory<MobileDataTracker> {
  @Override
  public MobileDataTracker get() {
    return newInstance();
  }

  public static MobileDataTracker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MobileDataTracker newInstance() {
    return new MobileDataTracker();
  }

  private static final class InstanceHolder {
    private static final MobileDataTracker_Factory INSTANCE = new MobileDataTracker_Factory();
  }
}
