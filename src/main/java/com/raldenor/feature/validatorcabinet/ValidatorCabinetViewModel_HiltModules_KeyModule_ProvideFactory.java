/*
 * Hands the Boolean from KeyModule.provide(), which is always true, to Dagger through one shared
 * factory instance.
 */
package com.raldenor.feature.validatorcabinet;

import dagger.internal.Factory;

public final class ValidatorCabinetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ValidatorCabinetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ValidatorCabinetViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when create() first touches this holder class, and JVM class
   * initialization ensures that happens once.
   */
  private static final class InstanceHolder {
    private static final ValidatorCabinetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ValidatorCabinetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
