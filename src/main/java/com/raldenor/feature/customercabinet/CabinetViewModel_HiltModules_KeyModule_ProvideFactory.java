/*
 * Turns CabinetViewModel's KeyModule flag into a Factory<Boolean>. get calls provide, provide
 * calls KeyModule.provide, and create returns one shared instance.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class CabinetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CabinetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CabinetViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on first access, creating INSTANCE exactly once.
   */
  private static final class InstanceHolder {
    private static final CabinetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CabinetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
