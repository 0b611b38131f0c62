/*
 * Holds MarketplaceViewModel's fully qualified name as the BindsModule entry's string map key.
 */
package com.raldenor.feature.marketplace;

public final class MarketplaceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.marketplace.MarketplaceViewModel";

  static MarketplaceViewModel keepFieldType;
}
