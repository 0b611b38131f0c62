/*
 * Holds the ProfileViewModel class name, used as the string map key for BindsModule.binds.
 */
package com.raldenor.feature.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType = null;
}
