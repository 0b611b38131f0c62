/*
 * Holds WithdrawViewModel's qualified name as KeyModule's lazy map key, the same string that
 * BindsModule's key uses.
 */
package com.raldenor.feature.investor_cabinet;

public final class WithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WithdrawViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.WithdrawViewModel";
}
