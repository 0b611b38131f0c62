/*
 * Holds the class name used as the lazy map key for KeyModule's entry.
 */
package com.raldenor.feature.referral;

public final class ReferralViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.referral.ReferralViewModel";

  static ReferralViewModel keepFieldType;
}
