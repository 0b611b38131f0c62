/*
 * Wraps KeyModule's map value for TerminalViewModel as a Dagger factory: get() boxes the result of
 * provide(), which delegates to KeyModule.provide() and always returns true.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class TerminalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TerminalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TerminalViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom makes the JVM create INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final TerminalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TerminalViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
