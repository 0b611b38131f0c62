/*
 * Builds a WifiInfoProvider for the dependency graph from an Android Context, which is held as a
 * Provider and resolved only when get runs.
 */
package com.raldenor.core.connectivity.provider;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiInfoProvider_Factory implements Factory<WifiInfoProvider> {
  private final Provider<Context> contextProvider;

  public WifiInfoProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WifiInfoProvider get() {
    // Each call resolves the Context anew and constructs a separate WifiInfoProvider; nothing is
    // cached here.
    return newInstance(contextProvider.get());
  }

  public static WifiInfoProvider_Factory create(Provider<Context> contextProvider) {
    return new WifiInfoProvider_Factory(contextProvider);
  }

  public static WifiInfoProvider newInstance(Context context) {
    return new WifiInfoProvider(context);
  }
}
