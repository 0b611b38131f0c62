/*
 * Holds InvestorMarketViewModel's fully qualified name as the string map key for the BindsModule
 * entry.
 */
package com.raldenor.feature.investor_cabinet.market;

public final class InvestorMarketViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.market.InvestorMarketViewModel";

  static InvestorMarketViewModel keepFieldType;
}
