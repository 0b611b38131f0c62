/*
 * Wraps KeyModule's map value for ProxyViewModel as a Dagger factory: get() boxes the result of
 * provide(), which delegates to KeyModule.provide() and so always yields true.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class ProxyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProxyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProxyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom makes the JVM build INSTANCE exactly once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final ProxyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProxyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
