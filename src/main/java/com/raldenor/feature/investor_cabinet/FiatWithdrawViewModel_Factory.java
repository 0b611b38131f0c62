/*
 * Creates FiatWithdrawViewModel, which takes no dependencies, so one stateless factory is shared
 * through a lazily initialized holder.
 */
package com.raldenor.feature.investor_cabinet;

import dagger.internal.Factory;

public final class FiatWithdrawViewModel_Factory implements Factory<FiatWithdrawViewModel> {
  @Override
  public FiatWithdrawViewModel get() {
    // A new view model is built on every call, even though the factory itself is shared.
    return newInstance();
  }

  public static FiatWithdrawViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FiatWithdrawViewModel newInstance() {
    return new FiatWithdrawViewModel();
  }

  /**
   * Initialized when create() first reaches this class.
   */
  private static final class InstanceHolder {
    private static final FiatWithdrawViewModel_Factory INSTANCE = new FiatWithdrawViewModel_Factory();
  }
}
