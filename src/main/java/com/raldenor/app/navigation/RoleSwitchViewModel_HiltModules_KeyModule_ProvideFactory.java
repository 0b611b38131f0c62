/*
 * Supplies KeyModule's Boolean map value; create() returns one shared factory held in a holder
 * class that is initialized on first use.
 */
package com.raldenor.app.navigation;

import dagger.internal.Factory;

public final class RoleSwitchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RoleSwitchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to KeyModule.provide(), which always returns true, so get() always yields
    // Boolean.TRUE after autoboxing.
    return RoleSwitchViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RoleSwitchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RoleSwitchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
