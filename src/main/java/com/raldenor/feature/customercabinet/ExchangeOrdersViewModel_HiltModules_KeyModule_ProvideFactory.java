/*
 * Supplies ExchangeOrdersViewModel's KeyModule flag as a Factory<Boolean>. Since get always yields
 * true and the class has no fields, create returns one instance shared by all callers.
 */
package com.raldenor.feature.customercabinet;

import dagger.internal.Factory;

public final class ExchangeOrdersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result from provide.
    return provide();
  }

  public static ExchangeOrdersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ExchangeOrdersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ExchangeOrdersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExchangeOrdersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
