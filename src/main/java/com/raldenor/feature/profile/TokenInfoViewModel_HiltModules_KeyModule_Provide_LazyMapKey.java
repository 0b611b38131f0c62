/*
 * Holds the TokenInfoViewModel class name, used as the string map key for KeyModule.provide.
 */
package com.raldenor.feature.profile;

public final class TokenInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.profile.TokenInfoViewModel";

  static TokenInfoViewModel keepFieldType = null;
}
