/*
 * Supplies the true entry that KeyModule contributes for AuthLocaleViewModel: get boxes provide's
 * result, and provide just calls KeyModule.provide. Because the factory is stateless, create hands
 * back the single instance InstanceHolder creates on first use.
 */
package com.raldenor.feature.auth;

import dagger.internal.Factory;

public final class AuthLocaleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuthLocaleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuthLocaleViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AuthLocaleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuthLocaleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
