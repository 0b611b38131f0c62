/*
 * Provides InvestorCabinetViewModel's Boolean key entry by forwarding to KeyModule.provide(),
 * sharing one stateless factory.
 */
package com.raldenor.feature.investor_cabinet;

import dagger.internal.Factory;

public final class InvestorCabinetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InvestorCabinetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InvestorCabinetViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built once, when create() first loads this holder class.
   */
  private static final class InstanceHolder {
    private static final InvestorCabinetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InvestorCabinetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
