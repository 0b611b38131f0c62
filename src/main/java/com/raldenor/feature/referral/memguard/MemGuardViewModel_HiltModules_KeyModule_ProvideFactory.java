/*
 * Factory for KeyModule's boolean map entry. get() and the static provide() both delegate to
 * KeyModule.provide(), which returns true. create() returns one shared instance held in
 * InstanceHolder.
 */
package com.raldenor.feature.referral.memguard;

import dagger.internal.Factory;

public final class MemGuardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemGuardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemGuardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MemGuardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemGuardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
