/*
 * Supplies ReferralTreeViewModel's fully qualified class name as a string key for the BindsModule
 * map entry.
 */
package com.raldenor.feature.referral.tree;

public final class ReferralTreeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ReferralTreeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.referral.tree.ReferralTreeViewModel";
}
