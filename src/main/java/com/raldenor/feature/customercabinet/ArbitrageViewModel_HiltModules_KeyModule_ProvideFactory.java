/*
 * Serves the constant true from ArbitrageViewModel_HiltModules.KeyModule as a Factory<Boolean>. It
 * holds no state, so create reuses a single instance kept in InstanceHolder.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class ArbitrageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArbitrageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static, so callers can read the flag without a factory object.
   */
  public static boolean provide() {
    return ArbitrageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ArbitrageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArbitrageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
