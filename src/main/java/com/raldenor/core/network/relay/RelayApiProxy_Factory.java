/*
 * Creates RelayApiProxy objects for Dagger through the no-argument constructor; create() hands out
 * one shared factory instead of a new one per call.
 */
package com.raldenor.core.network.relay;

import dagger.internal.Factory;

public final class RelayApiProxy_Factory implements Factory<RelayApiProxy> {
  @Override
  public RelayApiProxy get() {
    return newInstance();
  }

  public static RelayApiProxy_Factory create() {
    return RelayApiProxy_Factory.InstanceHolder.INSTANCE;
  }

  public static RelayApiProxy newInstance() {
    return new RelayApiProxy();
  }

  /**
   * The single factory is built lazily, on first access to this holder class.
   */
  private static final class InstanceHolder {
    private static final RelayApiProxy_Factory INSTANCE = new RelayApiProxy_Factory();
  }
}
