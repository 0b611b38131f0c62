/*
 * Supplies the boolean from TokenInfoViewModel_HiltModules.KeyModule.provide as a Dagger Factory.
 * create always returns the one shared instance in InstanceHolder, which is built when that nested
 * class is first used. get boxes the boolean that provide returns.
 */
package com.raldenor.feature.profile;

import dagger.internal.Factory;

public final class TokenInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TokenInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TokenInfoViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TokenInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TokenInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
