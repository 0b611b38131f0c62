/*
 * Wraps KeyModule's map value for SwapViewModel as a Dagger factory: get() boxes the result of
 * provide(), which delegates to KeyModule.provide() and so always yields true.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class SwapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SwapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SwapViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom makes the JVM build INSTANCE exactly once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final SwapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SwapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
