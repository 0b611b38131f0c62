/*
 * Holds FiatWithdrawViewModel's class name as the lazy key for the key-module entry, with a typed
 * field referencing the class.
 */
package com.raldenor.feature.investor_cabinet;

public final class FiatWithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FiatWithdrawViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.FiatWithdrawViewModel";
}
