/*
 * Builds a CarrierInfoProvider for the dependency graph from an Android Context, which is held as
 * a Provider and resolved only when get runs.
 */
package com.raldenor.core.connectivity.provider;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CarrierInfoProvider_Factory implements Factory<CarrierInfoProvider> {
  private final Provider<Context> contextProvider;

  public CarrierInfoProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CarrierInfoProvider get() {
    // The Context is looked up again on every call and not stored, so each get returns a new
    // CarrierInfoProvider.
    return newInstance(contextProvider.get());
  }

  public static CarrierInfoProvider_Factory create(Provider<Context> contextProvider) {
    return new CarrierInfoProvider_Factory(contextProvider);
  }

  public static CarrierInfoProvider newInstance(Context context) {
    return new CarrierInfoProvider(context);
  }
}
