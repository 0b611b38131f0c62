/*
 * Supplies FinanceNotificationBus objects through a no-argument constructor, building a new one on
 * every get. create returns the single factory held in InstanceHolder, created on first use.
 */
package com.raldenor.core.common.messaging;

import dagger.internal.Factory;

public final class FinanceNotificationBus_Factory implements Factory<FinanceNotificationBus> {
  @Override
  public FinanceNotificationBus get() {
    return newInstance();
  }

  public static FinanceNotificationBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FinanceNotificationBus newInstance() {
    return new FinanceNotificationBus();
  }

  /**
   * Initialised once by the JVM when first touched, so every create call returns this same object.
   */
  private static final class InstanceHolder {
    private static final FinanceNotificationBus_Factory INSTANCE = new FinanceNotificationBus_Factory();
  }
}
