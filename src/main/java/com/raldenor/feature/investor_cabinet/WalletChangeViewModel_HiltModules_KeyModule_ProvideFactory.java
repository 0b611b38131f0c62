/*
 * Supplies KeyModule's Boolean entry for WalletChangeViewModel as a Dagger factory;
 * KeyModule.provide returns true, so get always yields Boolean.TRUE.
 */
package com.raldenor.feature.investor_cabinet;

import dagger.internal.Factory;

public final class WalletChangeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletChangeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletChangeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Holder-class idiom: the JVM builds this single instance the first time create is called, so
     * creation is lazy and thread-safe.
     */
    private static final WalletChangeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletChangeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
