/*
 * Supplies the Boolean key-map entry for BuyPositionViewModel by delegating to
 * KeyModule.provide(), and shares one stateless factory instance.
 */
package com.raldenor.feature.investor_cabinet;

import dagger.internal.Factory;

public final class BuyPositionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BuyPositionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BuyPositionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built when create() first touches this class, and the JVM's class
   * initialization makes that creation happen once.
   */
  private static final class InstanceHolder {
    private static final BuyPositionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BuyPositionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
