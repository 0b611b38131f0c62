/*
 * Wraps KeyModule's map value for ReadOnlyOrdersViewModel as a Dagger factory: get() boxes the
 * result of provide(), which delegates to KeyModule.provide() and so always returns true.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class ReadOnlyOrdersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReadOnlyOrdersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReadOnlyOrdersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom makes the JVM create the single instance on the first create() call.
   */
  private static final class InstanceHolder {
    private static final ReadOnlyOrdersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReadOnlyOrdersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
