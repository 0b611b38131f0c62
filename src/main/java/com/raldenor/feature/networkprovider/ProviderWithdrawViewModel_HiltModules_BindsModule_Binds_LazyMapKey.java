/*
 * Holds the lazy class key's name string for ProviderWithdrawViewModel, next to a null field typed
 * to that class.
 */
package com.raldenor.feature.networkprovider;

public final class ProviderWithdrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProviderWithdrawViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.raldenor.feature.networkprovider.ProviderWithdrawViewModel";
}
