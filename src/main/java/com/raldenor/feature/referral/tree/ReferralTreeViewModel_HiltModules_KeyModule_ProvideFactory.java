/*
 * Factory for KeyModule's boolean map entry. get() and the static provide() both delegate to
 * KeyModule.provide(), which returns true. create() returns one shared instance held in
 * InstanceHolder.
 */
package com.raldenor.feature.referral.tree;

import dagger.internal.Factory;

public final class ReferralTreeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReferralTreeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReferralTreeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ReferralTreeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReferralTreeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
