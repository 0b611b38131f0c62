package com.raldenor.feature.admin.screens;

// Holds the class name used as the lazy map key for UserDetailsViewModel.
public final class UserDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UserDetailsViewModel keepFieldType;

  /**
   * Must equal UserDetailsViewModel's fully qualified name. Update it if the class is renamed or
   * moved.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.admin.screens.UserDetailsViewModel";
}
