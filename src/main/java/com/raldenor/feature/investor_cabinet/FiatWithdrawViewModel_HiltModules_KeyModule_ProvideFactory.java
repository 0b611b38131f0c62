/*
 * Returns the Boolean key entry for FiatWithdrawViewModel via KeyModule.provide(), through a
 * single lazily created factory.
 */
package com.raldenor.feature.investor_cabinet;

import dagger.internal.Factory;

public final class FiatWithdrawViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FiatWithdrawViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FiatWithdrawViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization creates INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final FiatWithdrawViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FiatWithdrawViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
