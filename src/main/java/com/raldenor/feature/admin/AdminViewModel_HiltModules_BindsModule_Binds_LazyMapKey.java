package com.raldenor.feature.admin;

// Holds the class name used as the lazy map key for AdminViewModel.
public final class AdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AdminViewModel keepFieldType;

  /**
   * Must equal AdminViewModel's fully qualified name. Update it if the class is renamed or moved.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.admin.AdminViewModel";
}
