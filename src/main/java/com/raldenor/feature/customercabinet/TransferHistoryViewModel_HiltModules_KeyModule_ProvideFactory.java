/*
 * Wraps KeyModule's map value for TransferHistoryViewModel as a Dagger factory: get() boxes the
 * result of provide(), which delegates to KeyModule.provide() and so always yields true.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class TransferHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TransferHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TransferHistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom makes the JVM build INSTANCE exactly once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final TransferHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TransferHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
