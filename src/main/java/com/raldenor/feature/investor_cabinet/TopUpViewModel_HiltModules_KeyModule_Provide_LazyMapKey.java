/*
 * Holds TopUpViewModel's qualified name as KeyModule's lazy map key, the same string that
 * BindsModule's key uses.
 */
package com.raldenor.feature.investor_cabinet;

public final class TopUpViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TopUpViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.TopUpViewModel";
}
