/*
 * Supplies KeyModule's constant true to Dagger. get() boxes the result of provide(), and provide()
 * delegates to KeyModule.provide(). create() returns one shared instance from a nested holder,
 * built on the first call.
 */
package com.raldenor.feature.marketplace;

import dagger.internal.Factory;

public final class MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MarketplaceViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
