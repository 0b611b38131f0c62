/*
 * Supplies KeyModule's true marker as a Dagger Factory. create() always returns one shared
 * instance, which the nested holder class creates on first use, and get() boxes the value that
 * KeyModule.provide() returns.
 */
package com.raldenor.feature.topup;

import dagger.internal.Factory;

public final class TopupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TopupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
