/*
 * Holds the class name used as the lazy map key for BindsModule's binding.
 */
package com.raldenor.feature.referral;

public final class ReferralViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.referral.ReferralViewModel";

  static ReferralViewModel keepFieldType;
}
