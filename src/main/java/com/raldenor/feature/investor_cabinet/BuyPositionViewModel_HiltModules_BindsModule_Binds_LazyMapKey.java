/*
 * Holds the class-name string used as the lazy map key for BuyPositionViewModel in the binds map,
 * plus a static field of that type tying the string to the class.
 */
package com.raldenor.feature.investor_cabinet;

public final class BuyPositionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static BuyPositionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.BuyPositionViewModel";
}
