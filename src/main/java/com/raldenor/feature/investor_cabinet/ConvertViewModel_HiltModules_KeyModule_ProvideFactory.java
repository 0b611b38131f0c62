/*
 * Provides the Boolean key entry for ConvertViewModel by forwarding to KeyModule.provide(),
 * through one shared factory instance.
 */
package com.raldenor.feature.investor_cabinet;

import dagger.internal.Factory;

public final class ConvertViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConvertViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConvertViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created on first use of create(); JVM class initialization ensures one instance.
   */
  private static final class InstanceHolder {
    private static final ConvertViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConvertViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
