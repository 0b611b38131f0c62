/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>; get() boxes the primitive true on each
 * call.
 */
package com.raldenor.app.ui;

import dagger.internal.Factory;

public final class InAppMessageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InAppMessageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no state, so create() always returns one shared instance, built when
    // InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InAppMessageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final InAppMessageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InAppMessageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
