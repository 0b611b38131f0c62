/*
 * Factory for KeyModule's boolean map entry. get() and the static provide() both delegate to
 * KeyModule.provide(), which returns true. create() returns one shared instance held in
 * InstanceHolder.
 */
package com.raldenor.feature.referral.viewmodel;

import dagger.internal.Factory;

public final class AuctionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuctionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuctionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AuctionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuctionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
