/*
 * Supplies KeyModule's constant true to Dagger. get() boxes the boolean from provide(), and
 * provide() delegates to KeyModule.provide(). create() returns one shared instance kept in a
 * nested holder, built on the first create() call.
 */
package com.raldenor.feature.networkprovider;

import dagger.internal.Factory;

public final class NetworkProviderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NetworkProviderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NetworkProviderViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NetworkProviderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NetworkProviderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
