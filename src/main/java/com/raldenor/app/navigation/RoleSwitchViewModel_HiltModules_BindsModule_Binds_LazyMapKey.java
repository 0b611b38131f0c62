/*
 * Holds the fully qualified class name that keys the BindsModule map entry lazily.
 */
package com.raldenor.app.navigation;

public final class RoleSwitchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.app.navigation.RoleSwitchViewModel";

  static RoleSwitchViewModel keepFieldType;
}
