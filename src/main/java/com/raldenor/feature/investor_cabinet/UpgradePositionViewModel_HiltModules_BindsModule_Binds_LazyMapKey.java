/*
 * Holds UpgradePositionViewModel's qualified name as BindsModule's lazy map key, so it must follow
 * any rename of that class.
 */
package com.raldenor.feature.investor_cabinet;

public final class UpgradePositionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UpgradePositionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.UpgradePositionViewModel";
}
