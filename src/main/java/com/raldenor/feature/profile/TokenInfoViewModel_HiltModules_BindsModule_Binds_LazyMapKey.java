/*
 * Holds the TokenInfoViewModel class name, used as the string map key for BindsModule.binds.
 */
package com.raldenor.feature.profile;

public final class TokenInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.profile.TokenInfoViewModel";

  static TokenInfoViewModel keepFieldType = null;
}
