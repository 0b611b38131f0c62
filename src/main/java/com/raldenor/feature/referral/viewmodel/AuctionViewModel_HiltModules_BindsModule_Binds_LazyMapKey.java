/*
 * Supplies AuctionViewModel's class name as a string key for the BindsModule map entry.
 */
package com.raldenor.feature.referral.viewmodel;

public final class AuctionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuctionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.referral.viewmodel.AuctionViewModel";
}
