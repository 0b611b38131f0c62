/*
 * Supplies MemGuardViewModel's class name as a string key for the BindsModule map entry.
 */
package com.raldenor.feature.referral.memguard;

public final class MemGuardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MemGuardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.raldenor.feature.referral.memguard.MemGuardViewModel";
}
