/*
 * Stores PremiumViewModel's class name as the lazy binds-map key, tied to the class by a static
 * field of that type.
 */
package com.raldenor.feature.investor_cabinet;

public final class PremiumViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PremiumViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.investor_cabinet.PremiumViewModel";
}
