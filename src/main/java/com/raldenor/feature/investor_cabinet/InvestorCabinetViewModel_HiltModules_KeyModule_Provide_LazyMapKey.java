/*
 * Gives InvestorCabinetViewModel's class name for the key-module map entry, with a typed field
 * referencing the class.
 */
package com.raldenor.feature.investor_cabinet;

public final class InvestorCabinetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static InvestorCabinetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.InvestorCabinetViewModel";
}
