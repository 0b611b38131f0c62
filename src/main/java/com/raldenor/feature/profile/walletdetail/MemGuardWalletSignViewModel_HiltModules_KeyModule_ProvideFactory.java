/*
 * Supplies the KeyModule boolean as a Factory<Boolean>: it delegates to KeyModule.provide, and
 * get() boxes the result.
 */
package com.raldenor.feature.profile.walletdetail;

import dagger.internal.Factory;

public final class MemGuardWalletSignViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemGuardWalletSignViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance. The holder class is initialised on the first create() call, and
    // JVM class initialisation makes that one-time setup thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemGuardWalletSignViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MemGuardWalletSignViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemGuardWalletSignViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
