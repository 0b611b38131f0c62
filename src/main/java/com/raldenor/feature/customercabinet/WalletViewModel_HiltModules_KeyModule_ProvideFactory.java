/*
 * Serves the constant true that WalletViewModel's KeyModule registers: get() boxes provide(), and
 * provide() forwards to the module.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class WalletViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created on the first create() call. Class initialization runs only once, so all
   * callers get this single factory.
   */
  private static final class InstanceHolder {
    private static final WalletViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
