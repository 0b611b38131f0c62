/*
 * Dagger factory for the KeyModule boolean entry: get() and provide() both pass through to
 * KeyModule.provide(), so every call yields true.
 */
package com.raldenor.feature.advertisercabinet;

import dagger.internal.Factory;

public final class AdvertiserCabinetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdvertiserCabinetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same instance, which is created once when InstanceHolder is first
    // initialized.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdvertiserCabinetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AdvertiserCabinetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdvertiserCabinetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
