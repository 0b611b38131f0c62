/*
 * Holds the same class-name string for the KeyModule entry, matching the BindsModule key.
 */
package com.raldenor.app.navigation;

public final class RoleSwitchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.app.navigation.RoleSwitchViewModel";

  static RoleSwitchViewModel keepFieldType;
}
