/*
 * Supplies KeyModule's boolean marker as a Dagger Factory. get() boxes the true returned by
 * provide(), and create() hands out a single shared instance.
 */
package com.raldenor.feature.networkprovider;

import dagger.internal.Factory;

public final class ProviderWithdrawViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProviderWithdrawViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProviderWithdrawViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization runs only once, on the first create(), so every caller gets this same
   * factory object.
   */
  private static final class InstanceHolder {
    private static final ProviderWithdrawViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProviderWithdrawViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
