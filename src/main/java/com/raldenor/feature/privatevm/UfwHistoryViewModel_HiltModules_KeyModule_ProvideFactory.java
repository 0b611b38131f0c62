/*
 * Supplies KeyModule's constant true as a boxed Boolean through one shared factory. create()
 * returns the holder's instance, and get() delegates to KeyModule.provide().
 */
package com.raldenor.feature.privatevm;

import dagger.internal.Factory;

public final class UfwHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UfwHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UfwHistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder, and so builds INSTANCE, only on the first create() call.
   */
  private static final class InstanceHolder {
    private static final UfwHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UfwHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
