/*
 * Creates a DistributedLedgerNodeIdentity from an Android Context and a DeviceIdProvider. create()
 * captures both providers, and get() resolves them in that order on every call. newInstance()
 * calls the constructor, so an identity can also be built directly from concrete objects.
 */
package com.raldenor.feature.validatorcabinet;

import android.content.Context;

import com.raldenor.core.network.auth.DeviceIdProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DistributedLedgerNodeIdentity_Factory implements Factory<DistributedLedgerNodeIdentity> {
  private final Provider<Context> contextProvider;

  /**
   * This field holds the Provider wrapper rather than a DeviceIdProvider itself, and get() unwraps
   * it.
   */
  private final Provider<DeviceIdProvider> deviceIdProvider;

  public DistributedLedgerNodeIdentity_Factory(Provider<Context> contextProvider,
      Provider<DeviceIdProvider> deviceIdProvider) {
    this.contextProvider = contextProvider;
    this.deviceIdProvider = deviceIdProvider;
  }

  @Override
  public DistributedLedgerNodeIdentity get() {
    return newInstance(contextProvider.get(), deviceIdProvider.get());
  }

  public static DistributedLedgerNodeIdentity_Factory create(Provider<Context> contextProvider,
      Provider<DeviceIdProvider> deviceIdProvider) {
    return new DistributedLedgerNodeIdentity_Factory(contextProvider, deviceIdProvider);
  }

  public static DistributedLedgerNodeIdentity newInstance(Context context,
      DeviceIdProvider deviceIdProvider) {
    return new DistributedLedgerNodeIdentity(context, deviceIdProvider);
  }
}
