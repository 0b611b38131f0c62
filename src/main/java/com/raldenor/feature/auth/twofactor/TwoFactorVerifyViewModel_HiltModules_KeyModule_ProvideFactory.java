/*
 * Exposes KeyModule's true flag as a Factory<Boolean>. create returns one shared instance, and get
 * and provide both forward to KeyModule.provide.
 */
package com.raldenor.feature.auth.twofactor;

import dagger.internal.Factory;

public final class TwoFactorVerifyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TwoFactorVerifyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TwoFactorVerifyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized on first access, so INSTANCE is built lazily and only once.
   */
  private static final class InstanceHolder {
    private static final TwoFactorVerifyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TwoFactorVerifyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
